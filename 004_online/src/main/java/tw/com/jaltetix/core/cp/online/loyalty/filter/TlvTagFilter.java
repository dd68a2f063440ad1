package tw.com.jaltetix.core.cp.online.loyalty.filter;

import java.util.Arrays;
import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IFilter;
import tw.com.jaltetix.util.ArraysUtil;

/**
 * remove optional tags in Field58 according to message code, tlv tag.
 */
public class TlvTagFilter implements IFilter {

	private static final Logger logger = Logger.getLogger(TlvTagFilter.class);

	private Properties tagsMC = new Properties();
	private Properties tags = new Properties();

	/**
	 * @param ctx Context
	 * @return LMSContext
	 */
	public Context process(Context ctx) {
		BerTLV tlv = ((LMSContext) ctx).getLMSMsg();
		String pCode = tlv.getHexStr(0xFF21);

        StringBuffer strbDebug = new StringBuffer("delete tag:");
		// tagsMC takes precedence. While it is non-empty, tags is never consulted, even when pCode
		// has no entry in tagsMC.
		if (tagsMC.size() > 0 && tlv.size() > 0 && pCode != null) {
			String sFieldsMC = (String) tagsMC.get(pCode);
			if (sFieldsMC != null && sFieldsMC.length() > 0) {
				// Each entry is a hex token, so "FF21" parses to 0xFF21 and can be compared with
				// entry tags.
				int[] iFieldsMC = ArraysUtil.toIntArray(sFieldsMC, 16);
				// The array must be sorted for the binarySearch below to work.
				Arrays.sort(iFieldsMC);
				// remove tlv entries according to tags
				int size = tlv.size();
				int tag = - 1;
				String tagName = "";
				// delete entries from end to top
				for (int i = size - 1; i >= 0; i--) {
					tag = tlv.index(i).getTag();
					tagName = tlv.index(i).getTagName();
					// for MC, retain tags
					if (Arrays.binarySearch(iFieldsMC, tag) < 0) {
						strbDebug.append(tagName).append(",");
						tlv.delByIndex(i);
					}
				}
			}

		}
		else if (tags.size() > 0 && tlv.size() > 0 && pCode != null) {
			String sFields = (String) tags.get(pCode);
			if (sFields != null && sFields.length() > 0) {
				// remove tlv entries according to tags
				int[] iFields = ArraysUtil.toIntArray(sFields, 16);
				Arrays.sort(iFields);
				// remove tlv entries according to tags
				int size = tlv.size();
				int tag = - 1;
				String tagName = "";
				// delete entries from end to top
				for (int i = size - 1; i >= 0; i--) {
					tag = tlv.index(i).getTag();
					tagName = tlv.index(i).getTagName();
					// The N list deletes tags: anything found is removed.
					if (Arrays.binarySearch(iFields, tag) >= 0) {
						strbDebug.append(tagName).append(",");
						tlv.delByIndex(i);
					}
				}
			}
		}
		// The prefix "delete tag:" is 11 characters, so this logs only when at least one tag was
		// deleted.
		if(strbDebug.length() > 12) logger.debug(strbDebug.toString());

		return ctx;
	}


	public void setTagsN(Properties tags) {
		this.tags = tags;
	}

	public void setTagsMC(Properties tagsMC) {
		this.tagsMC = tagsMC;
	}
}
