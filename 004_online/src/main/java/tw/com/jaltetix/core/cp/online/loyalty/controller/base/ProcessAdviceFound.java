/*
 * Handles an advice whose original transaction was found. It reads the invoice number and advice
 * flag from the LMS message and validates the advice against the controller's accepted processing
 * codes. It then updates the goods and issued-coupon state recorded on the original transaction.
 * The paper-coupon flag, true by default, is passed on to that update and can be changed through
 * its setter.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.AdviceUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

/**
 * <pre>
 * 處理輸出結果為全額相符時，更新原交易goods & issued coupon狀態
 */
public class ProcessAdviceFound implements IBizAction {
    private final static Logger logger = Logger.getLogger(ProcessAdviceFound.class);
    /**
     * When true, the balance update also covers paper coupons.
     */
    private boolean includePaperCoupon = true;

    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        // orig txn not null
        return ctx.getOrigTxnInfo() != null;
    }

    @Override
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
        logger.debug("doAction");
        BerTLV lmsMsg = ctx.getLMSMsg();
        String lmsInvoiceNo = lmsMsg.getHexStr(0xff2f);
        String adviceFlag = lmsMsg.getHexStr(0xff35);
        // The controller must be a BaseController; any other AbstractController causes a
        // ClassCastException here.
        int[] tmpAllowCode = ((BaseController) ctrl).getAcceptLmsProcCodeArray();

        // 檢查是否為可接受異常請求
        AdviceUtil.checkAdvice(tmpAllowCode, ctx.getOrigTxnInfo(), ctx, true);
        // 將單據中的good, issued coupon狀態更新
        AdviceUtil.insertAdviceBalUpdate(ctx, adviceFlag, lmsInvoiceNo, includePaperCoupon);
    }

    public boolean isIncludePaperCoupon() {
        return includePaperCoupon;
    }

    public void setIncludePaperCoupon(boolean includePaperCoupon) {
        this.includePaperCoupon = includePaperCoupon;
    }



}
