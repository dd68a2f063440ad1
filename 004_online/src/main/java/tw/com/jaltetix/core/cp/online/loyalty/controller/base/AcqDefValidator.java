/*
 * Checks that the transaction's acquiring member and issuing member are paired by exactly one row
 * in TB_ACQ_DEF. It reads both member infos from the context and counts matching rows on the
 * context's connection. Any count other than one sets response code 1183 and throws TxException.
 * The check is skipped when either member info is null or either member id is null or empty.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.util.DbUtil;

public class AcqDefValidator implements IBizAction {
    
    private static final Logger logger  = Logger.getLogger(AcqDefValidator.class);

    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("validate AcqDefValidator ");
        
        String sql="select count(*) from TB_ACQ_DEF where ACQ_MEM_ID=? and ISS_MEM_ID=? ";

        TbMemberInfo acqInfo = ctx.getAcquireInfo();
        TbMemberInfo issuerInfo = ctx.getIssuerInfo();
        if (acqInfo != null && issuerInfo != null) {
            String acqMemId = acqInfo.getMemId();
            String issMemId = issuerInfo.getMemId();
            if (acqMemId != null && acqMemId.length() > 0) {
                if (issMemId != null && issMemId.length() > 0) {
                    Vector<String> params = new Vector<String>();
                    params.add(acqMemId);
                    params.add(issMemId);
                    int cnt = DbUtil.getInteger(sql, params, ctx.getConnection());

                    // Both zero rows (no pairing) and two or more rows (duplicate pairing) fail
                    // the transaction.
                    if (cnt != 1) {
                        ctx.setRcode("1183");
                        throw new TxException("INVALID_TXN. TB_ACQ_DEF record !=1");
                    }
                }
            }
        }
    }
    
    /**
     * Always reports success without querying the database.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException    {
        return true   ;
    }
   
}
