/*
 * Decodes the settlement batch totals tag of the incoming message into a fresh TbTermBatchInfo
 * holding the terminal-side (EDC) counts and amounts plus the batch number, and makes it the
 * context's term batch info. Fields other than these totals and the batch number are left unset on
 * the new object. doAction only logs and delegates to doBiz.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Tag;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * Builds the terminal batch totals from the settlement message.
 */
public class SettlementInfoFiller implements IBizFiller, IBizAction {
    private static final Logger logger = Logger
            .getLogger(SettlementInfoFiller.class);

    /**
     * Returns true for every context.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx)
            throws SQLException, TxException {
        logger.debug("doAction");
        doBiz(ctx);
    }

    @Override
    public void doBiz(LMSContext ctx) throws SQLException, TxException {
        String batchNo = ctx.getLMSMsg().getHexStr(LMSTag.BatchNumber);
        String settlementBatchTotalsInformation = ctx.getLMSMsg().getHexStr(LMSTag.SettlementBatchTotalsInformation);
        
        // Splits the tag value into ten fixed-width fields, width 6 for counts and 10 for amounts,
        // 84 characters in all; the index given to getInt or getDouble is the position in this
        // width list, so field 0 is the first 6 characters and field 1 the next 10.
        Tag tagFF63 = new Tag(new int[] { 6, 10, 10, 6, 10, 10, 6, 10, 6, 10 }, settlementBatchTotalsInformation);
        int edcLmsCnt = tagFF63.getInt(0);				// LMS 累計筆數
        double edcLmsAmt = tagFF63.getDouble(1, 2);		// LMS 累計點數
        // Redeem totals sit at indices 2 and 5, between the LMS count and refund fields, so the
        // index order differs from the setter order below.
        double edcLmsRedeemAmt = tagFF63.getDouble(2, 2);   // LMS 兌換累計點數
        int edcLmsRefundCnt = tagFF63.getInt(3);			// LMS 交易退貨累計筆數
        double edcLmsRefundAmt = tagFF63.getDouble(4, 2);	// LMS 交易退貨累計點數
        double edcLmsRedeemRefundAmt = tagFF63.getDouble(5, 2); // LMS 兌換退貨累計點數
        int edcSvcCnt = tagFF63.getInt(6);				// LMS 服務交易累計筆數
        double edcSvcAmt = tagFF63.getDouble(7, 2);		// LMS 服務交易累計點數
        int edcSvcRefundCnt = tagFF63.getInt(8);			// LMS 服務退貨累計筆數
        double edcSvcRefundAmt = tagFF63.getDouble(9, 2);  // LMS 服務交易退貨累計點數
        
        // Host totals are not set here.
        TbTermBatchInfo settlementInfo = new TbTermBatchInfo();
        settlementInfo.setEdcLmsCnt(new Integer(edcLmsCnt));
        settlementInfo.setEdcLmsAmt(new Double(edcLmsAmt));
        settlementInfo.setEdcLmsRedeemAmt(edcLmsRedeemAmt);
        settlementInfo.setEdcLmsRefundCnt(new Integer(edcLmsRefundCnt));
        settlementInfo.setEdcLmsRefundAmt(new Double(edcLmsRefundAmt));
        settlementInfo.setEdcLmsRedeemRefundAmt(edcLmsRedeemRefundAmt);
        
        settlementInfo.setEdcSvcCnt(new Integer(edcSvcCnt));
        settlementInfo.setEdcSvcAmt(new Double(edcSvcAmt));
        settlementInfo.setEdcSvcRefundCnt(new Integer(edcSvcRefundCnt));
        settlementInfo.setEdcSvcRefundAmt(new Double(edcSvcRefundAmt));
        
        settlementInfo.setBatchNo(batchNo);
        // Replaces any batch info already in the context, so later actions see only these totals
        // and the batch number.
        ctx.setTermBatchInfo(settlementInfo);
        return;
    }
}
