package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.math.BigDecimal;

import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.util.ISOUtil;

/**
 * A fixed-width record. lens gives each field's width in order, and values holds the field text in
 * the same order. toTag joins the values back without separators.
 */
public class Tag implements ITag {

	private String[] values;
	private int[] lens;
//	 ---------------------------------------------------------------------------
	public Tag(int[] lens, String source) {
		this.lens = lens;
		values = new String[lens.length];
		int idx = 0;
		for (int i = 0; i < lens.length; i++) {
			values[i] = source.substring(idx, idx += lens[i]);
		}
	}
//	 ---------------------------------------------------------------------------
	public Tag(int[] lens) {
		this.lens = lens;
		values = new String[lens.length];
	}
//	 ---------------------------------------------------------------------------
	public void parse(String source) {
		int idx = 0;
		for (int i = 0; i < lens.length; i++) {
			values[i] = source.substring(idx, idx += lens[i]);
		}
	}
//	 ---------------------------------------------------------------------------
	public String toTag() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			s.append(values[i]);
		}
		return s.toString();
	}

	/**
	 * Getter for property value.
	 * 
	 * @return Value of property value.
	 * 
	 * 
	 */
	public String getStr(int pos) {
		return values[pos];
	}

	/**
	 * Setter for property value.
	 * 
	 * @param value
	 *            New value of property value.
	 * 
	 * 
	 */
	public void setStr(int pos, String value) {
		values[pos] = value;
	}

	/*
	 * Get Int Value where pos = position
	 */
	public int getInt(int pos) {
		return Integer.parseInt(values[pos]);
	}

	/*
	 * Set Int Value where pos = position p add zero pading to left
	 */
	public void setInt(int pos, int val) {
		// Left-pads with '0' to the field width. For example, 42 in a width-5 field becomes
		// "00042".
		values[pos] = ISOUtil.padLeft(String.valueOf(val), lens[pos], '0');
	}

	/*
	 * Get Long Value where pos = position
	 */
	public long getLong(int pos) {
		return Long.parseLong(values[pos]);
	}

	/*
	 * Set Long Value where pos = position p add zero pading to left
	 */
	public void setLong(int pos, long val) {
		values[pos] = ISOUtil.padLeft(String.valueOf(val), lens[pos], '0');
	}

	/*
	 * Get AMT Value where pos = position, applying the given scale
	 */
	public double getDouble(int pos, int scale) {
		// Reads the field as a whole number and moves the decimal point left by scale places. For
		// example, "0012345" with scale 2 gives 123.45.
		return BigDecimal.valueOf(getLong(pos), scale).doubleValue();
	}

	public void setDouble(int pos, double val, int scale) {
		values[pos] = AmountUtil.format(val, lens[pos], scale);
	}

}
