/*
 * Fails the transaction with code 1102 when the context yields no merchant record, and with 1001
 * when obtaining that record raises a database error.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.service.db.info.TbMerchInfo;

public class MerchantValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(MerchantValidator.class);
	public Context validate(Context ctx) {
		logger.debug("validate MerchantValidator ");
		TbMerchInfo merchantInfo;
		try {
			merchantInfo = ((LMSContext)ctx).getMerchInfo();
			// A non-null record passes with no further checks.
			if (merchantInfo != null) {
			} else {
				logger.warn("INVALID_MERCHANT. number <=0");
	    		ctx.setRcode("1102");
	    	}
		} catch (SQLException e) {
			logger.error("Get Merch Info Fail !", e);
    		ctx.setRcode("1001");
		}	
		return ctx;
	}  
}
