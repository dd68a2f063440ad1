/*
 * Records that a terminal is starting a blacklist download by upserting its row in
 * TB_BLACKLIST_DOWNLOAD. It relies on BlacklistInfo already being in ctx, as BlacklistInfoFiller
 * sets it, and takes the member, merchant and terminal ids and the host date and time from ctx. An
 * update keyed on merchant, terminal and version runs first, and a new row is inserted only when
 * that update changes no row. doActionTest returns true, so the step always runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * INSERT or UPDATE 黑名單下載記錄至TB_BLACKLIST_DOWNLOAD
 *
 */
public class InsertBlacklistDownload implements IBizAction {


    private static final Logger logger = Logger.getLogger(InsertBlacklistDownload.class);



    /*
     * (non-Javadoc)
     *
     * @see
     * tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doAction(tw
     * .com.jaltetix.online.AbstractController,
     * tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
     */
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
            TxException {
        if (logger.isDebugEnabled()) {
            logger.debug("doAction(AbstractController, LMSContext) - start");
        }

        // Must be non-null, and so must its total count, since both are dereferenced while
        // building the parameters.
        BlacklistInfo hBinfo = ctx.getBlacklistInfo();
        String hostDate = ctx.getHostDate();
        String hostTime = ctx.getHostTime();
        String acqMemId = ctx.getAcquireInfo().getMemId();
        String merchId = ctx.getLmsMerchantId();
        String termId = ctx.getLmsTerminalId();

        // Resets STATUS and DW_RECNO to 0 and restamps the start date and time, so downloading the
        // same version again restarts the progress for that terminal.
        String update_sql = "Update TB_BLACKLIST_DOWNLOAD " +
                "set ACQ_MEM_ID = ?, STATUS = 0, TTL_REC = ?, DW_RECNO = 0" +
                ", DW_SDATE = ?, DW_STIME = ? " +
                "where MERCH_ID = ? and TERM_ID = ? and BLACK_VER = ?";
        // Parameter order must match the placeholders: the four SET values first, then merchant,
        // terminal and version.
        Vector<String> params = new Vector<String>();
        params.add(acqMemId);
        params.add(hBinfo.getTotalNumOfBlacklist().toString());
        params.add(hostDate);
        params.add(hostTime);
        params.add(merchId);
        params.add(termId);
        params.add(hBinfo.getBlacklistVer());
        SqlResult sr = DbUtil.sqlAction(update_sql, params, ctx.getConnection());
        // For example, a terminal's first download of a new version matches no row, so the insert
        // below runs with the same values.
        if (sr.getRecordCount() == 0) {
            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO TB_BLACKLIST_DOWNLOAD (");
            sql.append("ACQ_MEM_ID");
            sql.append(", MERCH_ID");
            sql.append(", TERM_ID");
            sql.append(", BLACK_VER");
            sql.append(", STATUS");
            sql.append(", TTL_REC");
            sql.append(", DW_RECNO");
            sql.append(", DW_SDATE");
            sql.append(", DW_STIME");
            // STATUS and DW_RECNO are written as literals, matching the reset values in the
            // update.
            sql.append(") VALUES (?, ?, ?, ?, '0', ?, 0000, ?, ?)");
            Vector<String> insertParams = new Vector<String>();
            insertParams.add(acqMemId);
            insertParams.add(merchId);
            insertParams.add(termId);
            insertParams.add(hBinfo.getBlacklistVer());
            insertParams.add(String.valueOf(hBinfo.getTotalNumOfBlacklist()));
            insertParams.add(hostDate);
            insertParams.add(hostTime);

            DbUtil.sqlAction(sql.toString(), insertParams, ctx.getConnection());
        }

        if (logger.isDebugEnabled()) {
            logger.debug("doAction(AbstractController, LMSContext) - end");
        }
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
