/*
 * Confirms that the issuer number carried in TLV tag FF23 belongs to exactly one member whose type
 * starts with 1; zero or several matches set code 1101, and a database error sets 1001. When the
 * tag is absent the check is skipped and the context passes unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.util.DbUtil;

public class IssuerValidator implements IValidator {
	private static final Logger logger = Logger.getLogger(IssuerValidator.class);
    private static final String sqlIss = "select count(*) from TB_MEMBER where MEM_ID=? and substr(MEM_TYPE,1,1)='1' ";
	public Context validate(Context ctx) {
		logger.debug("validate IssuerValidator ");
    	BerTLV tlv = ((LMSContext)ctx).getLMSMsg();
    	String issuer_no = tlv.getHexStr(0xFF23);
    	if (issuer_no != null ) {
    		Vector<String> params = new Vector<String>();
    		params.add(issuer_no);
    		try {
				int cnt = DbUtil.getInteger(sqlIss, params, ((LMSContext)ctx).getConnection());
				// Exactly one row is required, so duplicate member rows fail just like a missing
				// one.
				if ( cnt !=1 ) {
	    			ctx.setRcode("1101");
	    			logger.warn("INVALID ISSUER. number!=1");
	    		} 
			} catch (SQLException se) {
				ctx.setRcode("1001");
				logger.error(sqlIss, se);
			}		
    	} 
		return ctx;
	}
}
