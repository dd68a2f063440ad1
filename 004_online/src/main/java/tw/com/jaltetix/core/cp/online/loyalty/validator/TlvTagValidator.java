/*
 * Ensures that every tag listed as mandatory for the message's MTI and processing code is present
 * in the TLV message, setting the configurable response code (1181 by default) at the first
 * missing one. An empty map, an empty message, or no list for the key lets the message pass.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.util.ArraysUtil;

public class TlvTagValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(TlvTagValidator.class);
	private Properties tags = new Properties();
	private String rcode = "1181";
	public Context validate(Context ctx) {
		BerTLV tlv = ((LMSContext)ctx).getLMSMsg();
		String sFields;
		if (tags.size() > 0 && tlv.size() > 0) {
			String mti = ctx.getIsoMsg().getMTI();
			String pCode = tlv.getHexStr(0xFF21);
			// E.g. MTI 0200 with FF21 bytes 76 07 gives key "02007607", whose value lists hex tag
			// names such as "FF21 FF22".
			String key = mti + pCode;
			logger.debug("key(MTI + pCode) = " + key);
			sFields = (String)tags.get(key);
			if (sFields != null && sFields.length() > 0) {
				logger.debug("sFields exist");
				int[] iFields = ArraysUtil.toIntArray(sFields, 16);
				int tag;
				for (int i=0; i<iFields.length; i++) {
					tag = iFields[i];
					if (!tlv.hasTag(tag)) {
						logger.warn("lack M tag:" 
								+ Integer.toHexString(tag).toUpperCase());
						ctx.setRcode(rcode);
						return ctx;
					}
				}
			}
		}
		return ctx;
	}
	
	public void setTags(Properties tags) {
		this.tags = tags;
	}  
	
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
}
