/*
 * Verifies the value in TLV tag FF28 by having TCTPAdapter generate the expected one from card
 * number, expiry, tags FF27 and FF29, and the card's key version and key group, then comparing the
 * two; a mismatch sets 1109. Setting the skiphsm system flag bypasses the whole check.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.KeyInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCTPAdapter;
import tw.com.jaltetix.core.cp.online.loyalty.util.TPInfo;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.util.SystemUtil;

public class TPValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(TPValidator.class);
	
	public Context validate(Context ctx) {
		logger.debug("validate TPValidator ");
		boolean skipHsm =SystemUtil.getBoolean("skiphsm", false);
		if (skipHsm) {
			return ctx;
		}
		BerTLV tlv = ((LMSContext)ctx).getLMSMsg();
	    String pan = ((LMSContext)ctx).getLMSCardNbr();
	    String expir = ((LMSContext)ctx).getLMSCardExpirationDate();
	    String tp = tlv.getHexStr(0xFF28);
	    String atc = tlv.getHexStr(0xFF27);
	    String termDateTime = tlv.getHexStr(0xFF29);
	    TPInfo tpInfo = new TPInfo();
	    tpInfo.setAtc(atc);
	    tpInfo.setCardNo(pan);
	    tpInfo.setExpiryDate(expir);
	    tpInfo.setTermDateTime(termDateTime);
		KeyInfo keyInfo = new KeyInfo();
	    keyInfo.setCardNo(pan);
	    keyInfo.setExpiryDate(expir);
	    // Reads the card record cached in the context, which CardValidator fills when it looks the
	    // card up.
	    keyInfo.setKeyVersion(((LMSContext)ctx).getCardInfo().getKeyVersion());
	    try {
			keyInfo.setKeyGroupId(((LMSContext)ctx).getCardProduct().getKeyGroupId());
		} catch (SQLException e) {
			// Without the key group no value can be generated, so a failed product lookup ends
			// validation with 1001.
			ctx.setRcode("1001");
			return ctx;
		}
	    // If any of these inputs is missing the comparison is skipped and the context passes; a
	    // missing FF28 alone still fails below.
	    if (atc != null && pan != null && expir != null && termDateTime != null) {
	    	TCTPAdapter.getInstant().generateTP((LMSContext)ctx, tpInfo, keyInfo);	
	    	if (tp == null || !tp.equals(tpInfo.getTp())) {
	    		logger.warn("generateTp error:" + tpInfo.getRcode());
	    		ctx.setRcode("1109");
	    	}
	    }
		return ctx;
	}
}
