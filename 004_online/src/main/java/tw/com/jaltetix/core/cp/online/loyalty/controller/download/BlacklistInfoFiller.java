/*
 * Looks up the newest blacklist version for the acquiring member and stores it in ctx for later
 * steps. doAction delegates to doBiz, which reads the member id from the acquirer info and calls
 * getHostBlacklistInfo. That query returns the version, the start and end dates joined into one
 * string, and the total record count. With no row the step sets rcode 1991 and throws TxException,
 * and doActionTest returns true, so the step always runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

/**
 * 查詢host 黑名單版號 <br>
 */
public class BlacklistInfoFiller implements IBizAction, IBizFiller {


    private static final Logger logger = Logger.getLogger(BlacklistInfoFiller.class);



    public BlacklistInfoFiller() {
        super();
    }



    public void doBiz(LMSContext ctx) throws SQLException, TxException {
        String acqMemId = ctx.getAcquireInfo().getMemId();
        BlacklistInfo blistInfo = getHostBlacklistInfo(ctx, acqMemId);
        ctx.setBlacklistInfo(blistInfo);
    }



    /**
     * 查詢host 黑名單版號
     */
    protected BlacklistInfo getHostBlacklistInfo(LMSContext ctx, String acqMemId)
            throws SQLException, TxException {
        // The subquery picks the largest BLACK_VER for the member and the outer query returns that
        // row; the member id is bound to both placeholders.
        String sql = "select BLACK_VER, CONCAT(BLACK_SDATE, BLACK_EDATE), TTL_REC from TB_BLACKLIST_VER where ACQ_MEM_ID = ? and BLACK_VER = " +
                "(select max(BLACK_VER) from TB_BLACKLIST_VER where ACQ_MEM_ID = ?)";
        Vector<String> params = new Vector<String>();
        Vector ret = null;
        params.add(acqMemId);
        params.add(acqMemId);
        ret = DbUtil.select(sql, params, ctx.getConnection());
        // Only the first returned row is used.
        if (ret != null && ret.size() > 0) {
            Vector v = (Vector) ret.get(0);
            if (v != null) {
                BlacklistInfo hBinfo = new BlacklistInfo();
                hBinfo.setBlacklistVer((String) v.get(0));
                hBinfo.setBlacklistDate((String) v.get(1));
                // The count column is kept as a Number, so callers convert it themselves.
                hBinfo.setTotalNumOfBlacklist((Number) v.get(2));
                return hBinfo;
            }
            else {
                // A null first row is treated the same as no rows: rcode 1991 and TxException.
                ctx.setRcode("1991");
                throw new TxException("Host blacklist data not exist !");
            }

        }
        else {
            ctx.setRcode("1991");
            throw new TxException("Host blacklist data not exist !");
        }

    }



    /*
     * (non-Javadoc)
     *
     * @see
     * tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doAction(tw
     * .com.jaltetix.online.AbstractController,
     * tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
     */
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        doBiz(ctx);
    }



    /*
     * (non-Javadoc)
     *
     * @see
     * tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doActionTest
     * (tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

}
