/*
 * Refuses a transaction whose SAM ID, read as a hex string from TLV tag FF2D, is counted in
 * TB_SAM_BLACKLIST, setting code 1941; a database error sets 1001.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.util.DbUtil;

public class SAMBlackListValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(SAMBlackListValidator.class);
    private static final String sqlBL = "Select count(*) From TB_SAM_BLACKLIST Where sam_id=?"; 
	public Context validate(Context ctx) {
		logger.debug("validate SAMBlackListValidator");
		String samId = ((LMSContext)ctx).getLMSMsg().getHexStr(0xFF2D);
		Vector<String> params = new Vector<String>();
    	params.add(samId);
    	String count;
		try {
			count = DbUtil.getString(sqlBL, params, ((LMSContext)ctx).getConnection());
			// The count comes back as text, so it is trimmed before comparing with "0"; a null
			// result is treated as not listed.
			if (count != null && !"0".equals(count.trim())) {
	    		ctx.setRcode("1941");
	    		logger.warn("SAM ID IN BLACKLIST");
	    	}
		} catch (SQLException e) {
			String sqlCmd = String.format(sqlBL, samId);
			logger.error(sqlCmd, e);
			ctx.setRcode("1001");
		}
		return ctx;
	}
}
