/*
 * Checks the character format of each TLV tag found in a configured property map, stopping at the
 * first failure with response code 1182. Each map value's first, second and third characters set
 * the isA, isN and isS flags passed to GenericChecker. Unlisted tags, tags with no value, and an
 * empty map or message are skipped.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.iso.field.BerTLVMsg;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.util.GenericChecker;
import tw.com.jaltetix.util.ISOUtil;

public class TlvFormatValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(TlvFormatValidator.class);
    /**
     * Keyed by tag number in uppercase hex without leading zeros, as Integer.toHexString gives it,
     * e.g. 0xFF22 becomes "FF22"; each value needs at least three characters.
     */
    private Properties tags = new Properties();
    private String rcode = "1182";
    
	public Context validate(Context ctx) {
		BerTLV tlv = ((LMSContext)ctx).getLMSMsg();
	    if (tags.size() > 0 && tlv.size() > 0) {
	    	String value = null;
	    	String type = null;
	    	boolean isA=false, isN=false, isS=false, isOk=false;
	    	BerTLVMsg msg = null;
	    	String tagName = null;
	    	for (int i=0; i<tlv.size(); i++) {
		    	msg = tlv.index(i);
		    	tagName = Integer.toHexString(msg.getTag()).toUpperCase();
		    	type = (String)tags.get(tagName);
		    	if (type != null && msg.getValue() != null) {
		    		isA = (type.charAt(0)== '1'); 
		    		isN = (type.charAt(1)== '1'); 
		    		isS = (type.charAt(2)== '1'); 
		    		// With isA the raw bytes are read as text in the platform charset; otherwise
		    		// they are rendered as hex, e.g. bytes 0x12 0x34 become "1234".
		    		value = isA ? new String(msg.getValue()) : ISOUtil.hexString(msg.getValue());		    		
		    		isOk = GenericChecker.checkFormat(value, isA, isN, isS);
		    		if (!isOk) {
		    			String errmsg = "TAG %s Formate error. checkFormat(value=%s, isA=%s, isN=%s, isS=%s)";
		    			logger.warn(String.format(errmsg, 
		    					tagName, value, isA, isN, isS));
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
}
