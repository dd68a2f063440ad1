/*
 * Wraps another ParameterFunction and cuts each of its values until the value's encoded byte
 * length fits a maximum. Shorter values and the list order stay unchanged.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;

/**
 * Trim string's byte length.
 */
public class MaxLengthTrimmer implements ParameterFunction {
	private final ParameterFunction function;
	private final String encoding;
	private final int maxLength;

	public MaxLengthTrimmer(ParameterFunction function, String encoding, int maxLength) {
		this.function = function;
		this.encoding = encoding;
		this.maxLength = maxLength;
	}

	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo define, TbTermInfo terminal) throws Exception {
		List<String> values = function.getValues(connection, batchDate, define, terminal);
		List<String> decoratedValues = new ArrayList<String>();
		for (String value : values) {
			// The check compares bytes in the given encoding, not characters, so a multi-byte
			// character counts as more than one.
			if (value.getBytes(encoding).length > maxLength) {
				decoratedValues.add(getByteLengthConstraintString(value, encoding, maxLength));
			} else {
			    decoratedValues.add(value);
            }
		}
		return decoratedValues;
	}

    /**
     * Removes one trailing character at a time and re-encodes until the value fits. In UTF-8 with
     * length 5, "abc中" is 6 bytes, so it loses 中 and returns "abc" (3 bytes). A length of 0
     * returns an empty string, and an unknown encoding throws UnsupportedEncodingException.
     */
    public static String getByteLengthConstraintString(String content, String encoding, int length) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(content);
        while (sb.toString().getBytes(encoding).length > length) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
