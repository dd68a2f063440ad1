/*
 * Accepts the transaction only if the context's terminal ID has at least one TB_TERM row with
 * status 1, otherwise setting code 1103; a database error sets 1001.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.util.DbUtil;

public class TerminalValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(TerminalValidator.class);
    private static final String sqlTerm = "select count(*) from TB_TERM where TERM_ID=? and STATUS='1'";
	public Context validate(Context ctx) {
		logger.debug("validate TerminalValidator ");
    	String termid = ((LMSContext)ctx).getLmsTerminalId();
    	Vector<String> params = new Vector<String>();
    	params.add(termid);
		try {
			int cnt = DbUtil.getInteger(sqlTerm, params, ((LMSContext)ctx).getConnection());
			// Unlike the issuer check, duplicates pass: any count of one or more is accepted.
			if (cnt <=0) {
				logger.warn("INVALID TERM. number <=0");
	    		ctx.setRcode("1103");
	    	}
		} catch (SQLException e) {
			logger.error(sqlTerm, e);
			ctx.setRcode("1001");
		}		
		return ctx;
	}
}
