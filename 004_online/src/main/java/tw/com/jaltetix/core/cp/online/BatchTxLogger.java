/*
 * Wraps another TxLogger for batch replays. insert finds the error record on the context or its
 * original context, copies that record's settle date and time into the request's TbOnlTxnInfo and
 * calls the wrapped logger. It then stamps the matching TB_ONL_TXN_ERR row with today's date and
 * the context's rcode. insert expects the record under the key "TbOnlTxnErrInfo" on one of the two
 * contexts.
 */
package tw.com.jaltetix.core.cp.online;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jpos.iso.ISODate;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.logger.BaseTxLogger;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.TxLogger;
import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.util.DbUtil;

public class BatchTxLogger extends BaseTxLogger {

    private static final Logger logger = Logger.getLogger(BatchTxLogger.class);

    /**
     * The ten placeholders are bound in the exact order of params.add in insert. A row not yet
     * settled has no settle date and time, and is matched by that.
     */
    private static final String sqlUpdateTxnErr =
            "Update TB_ONL_TXN_ERR set ERR_PROC_DATE = ?, ERR_PROC_RCODE = ? Where "
                    + "card_no=? and expiry_date=? and lms_invoice_no=? and merch_id=? and term_id=? and batch_no=? and "
                    + "nvl(term_settle_date,' ') = nvl(?,' ') and nvl(term_settle_time,' ') = nvl(?,' ')";

    /**
     * Does the normal online insert; this class only adds the settle fields before it and the
     * error-table update after it.
     */
    private TxLogger txLogger;

    public BatchTxLogger(TxLogger logger) {
        this.txLogger = logger;
    }

    @Override
    public void insert(Context ctx) throws SQLException {

        TbOnlTxnErrInfo errInfo = (TbOnlTxnErrInfo) ctx.getSrcMsgProperties()
                .get("TbOnlTxnErrInfo");

        // The fallback finds the record whether insert receives the context it was put on or a
        // response whose original context carries it.
        if (errInfo == null) {
            errInfo = (TbOnlTxnErrInfo) ctx.getOrgCtx().getSrcMsgProperties()
                    .get("TbOnlTxnErrInfo");
        }

        Vector<String> params = new Vector<String>();
        String termSettleDate = errInfo.getTermSettleDate();
        String termSettleTime = errInfo.getTermSettleTime();
        String cardNo = errInfo.getCardNo();
        String expiryDate = errInfo.getExpiryDate();
        String invoiceno = errInfo.getLmsInvoiceNo();
        String merchId = errInfo.getMerchId();
        String termId = errInfo.getTermId();
        String batchNo = errInfo.getBatchNo();

        // 原txLogger.insert(ctx)
        LMSContext lmsCtxResp = (LMSContext) ctx;
        LMSContext lmsCtxReq = (LMSContext) lmsCtxResp.getOrgCtx();
        // With no original context, the response is treated as its own request, so its connection
        // and TbOnlTxnInfo are used.
        if (lmsCtxReq == null) {
            logger.debug("lmsCtxResp.getOrgCtx() is null");
            lmsCtxReq = lmsCtxResp;
        }
        TbOnlTxnInfo onlTxnInfo = lmsCtxReq.getOnlTxnInfo();

        // Without a TbOnlTxnInfo the wrapped insert is skipped, but the error row is still updated
        // below.
        if (onlTxnInfo != null) {
            onlTxnInfo.setTermSettleDate(termSettleDate);
            onlTxnInfo.setTermSettleTime(termSettleTime);
            this.txLogger.insert(lmsCtxResp);
        }

        // Update TB_ONL_TXN_ERR
        Date sysDate = new Date();
        params.clear();
        // ERR_PROC_DATE comes from the system clock at logging time, formatted as yyyyMMdd.
        String todayYYYYMMdd = ISODate.formatDate(sysDate, "yyyyMMdd");
        params.add(todayYYYYMMdd);
        params.add(ctx.getRcode());
        params.add(cardNo);
        params.add(expiryDate);
        params.add(invoiceno);
        params.add(merchId);
        params.add(termId);
        params.add(batchNo);
        // Through nvl in the SQL, a null settle date or time compares as a blank, so a row whose
        // settle date is null is matched by a null value here.
        params.add(termSettleDate);
        params.add(termSettleTime);
        // Runs on the request context's connection.
        DbUtil.sqlAction(sqlUpdateTxnErr, params, lmsCtxReq.getConnection());
    }
}
