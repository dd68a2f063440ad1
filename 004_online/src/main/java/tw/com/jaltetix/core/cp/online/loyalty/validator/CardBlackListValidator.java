/*
 * Rejects a card listed in the blacklist detail table: it looks up a row matching the context's
 * card number and expiry date and, when one exists, sets response code 1106, while a database
 * error sets 1001 instead. Either way the same context is returned to the caller.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.util.DbUtil;

public class CardBlackListValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(CardBlackListValidator.class);
    private static final String sqlBL = "Select rowid From TB_BLACKLIST_DTL " +
    		"Where CARD_NO=? and expiry_date=?"; 
	public Context validate(Context ctx) {
		logger.debug("validate CardBlackListValidator ");
		String pan = ((LMSContext)ctx).getLMSCardNbr();
    	String expir = ((LMSContext)ctx).getLMSCardExpirationDate();
    	String sqlCmd = String.format(sqlBL, pan, expir);
    	Vector<String> params = new Vector<String>();
    	params.add(pan);
    	params.add(expir);
    	String id;
		try {
			// Any non-null result means a matching row exists; a null means no match and leaves
			// the response code untouched.
			id = DbUtil.getString(sqlCmd, params, ((LMSContext)ctx).getConnection());
	    	if (id != null) {
	    		ctx.setRcode("1106");
	    		logger.warn("BLACK CARD");
	    	}
		} catch (SQLException e) {
			logger.error(sqlCmd, e);
			ctx.setRcode("1001");
		}
		return ctx;
	}
}
