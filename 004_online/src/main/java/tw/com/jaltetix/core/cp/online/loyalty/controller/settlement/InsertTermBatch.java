/*
 * Records a terminal's settlement batch in TB_TERM_BATCH from the batch info already held in the
 * context. When that info has no transaction source, the batch fields are filled from the message,
 * the host date and time, and the context's merchant and terminal ids, and a new row is inserted
 * through TbTermBatchMgr. Otherwise the existing row's host and EDC totals and settle flag are
 * updated with a parameterised statement, unless a successful cut has already been recorded.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.mgr.TbTermBatchMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

public class InsertTermBatch implements IBizAction
{
    private static final Logger logger = Logger.getLogger(InsertTermBatch.class);
    
    /**
     * Has no condition: it returns true for every context.
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }
    
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
			TxException 
	{
		logger.debug("doAction");
		
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String batchNo = ctx.getLMSMsg().getHexStr(LMSTag.BatchNumber);
		String batchDate = ctx.getLMSMsg().getHexStr(LMSTag.BatchDate);
		// The tag is given by number rather than an LMSTag constant; a null result is handled when
		// the parameter version is set below.
		String terminalParameterData = ctx.getLMSMsg().getHexStr(57190);
		
		// Must not be null, since its transaction source is read straight away.
		TbTermBatchInfo termBatchInfo = ctx.getTermBatchInfo();
		
        // An empty transaction source marks a batch that has not been stored yet, so it is
        // completed and inserted; any other value means the row exists and only its totals are
        // refreshed.
        if (null == termBatchInfo.getTxnSrc() || termBatchInfo.getTxnSrc().length() <= 0) {
			termBatchInfo.setTxnSrc("E");
			termBatchInfo.setMerchId(merchId);
			termBatchInfo.setTermId(termId);
			termBatchInfo.setBatchNo(batchNo);
			termBatchInfo.setTermUpDate(batchDate);
			// The host date is cut by position: characters at index 4 and 5 become the month and
			// everything from index 6 the day, so a host date shorter than six characters throws
			// StringIndexOutOfBoundsException.
			termBatchInfo.setParMon(ctx.getHostDate().substring(4, 6));
			termBatchInfo.setParDay(ctx.getHostDate().substring(6));
			// Keeps only the first six characters of the tag value; a value shorter than six
			// throws, and a missing tag falls back to six zeros.
			termBatchInfo.setParameterVersion(terminalParameterData != null ? terminalParameterData.substring(0,6) : "000000");
			termBatchInfo.setTermSettleDate(ctx.getHostDate());
			termBatchInfo.setTermSettleTime(ctx.getHostTime());
			
			// Uses the context's connection rather than opening its own.
			TbTermBatchMgr termBatchMgr = new TbTermBatchMgr(ctx.getConnection());
			termBatchMgr.insert(termBatchInfo);
		}
		else {
			//modify EDC_LMS_XXX fields unless CUT was already transmitted
			if (!StringUtil.isEmpty(termBatchInfo.getCutDate()) &&
				 !StringUtil.isEmpty(termBatchInfo.getCutTime()) && "0000".equals(termBatchInfo.getCutRcode())) {
				//Do nothing, result:Don't update EDC_LMS_XXX field with TLV data
			} else {
				// Reached when the cut date or time is empty or the cut response code is anything
				// other than "0000"; every params.add below must stay in the same order as the
				// placeholders appended to sqlCmd.
				Vector params = new Vector();
				StringBuffer	sqlCmd = new StringBuffer();				
				
				// update field
				sqlCmd.append("update TB_TERM_BATCH set ");
				sqlCmd.append("HOST_LMS_CNT = ?, HOST_LMS_AMT = ?, EDC_LMS_CNT = ?, EDC_LMS_AMT  = ?, ");
				// Each host value falls back to its EDC counterpart when null, so a batch with no
				// host totals yet takes the terminal's figures; for example, a null host count and
				// an EDC count of 12 write 12 to both columns.
				params.add(((termBatchInfo.getHostLmsCnt() == null) ? termBatchInfo.getEdcLmsCnt() : termBatchInfo.getHostLmsCnt()));
				params.add(((termBatchInfo.getHostLmsAmt() == null) ? termBatchInfo.getEdcLmsAmt() : termBatchInfo.getHostLmsAmt()));
				params.add(termBatchInfo.getEdcLmsCnt());
				params.add(termBatchInfo.getEdcLmsAmt());
				sqlCmd.append("HOST_LMS_REFUND_CNT = ?, HOST_LMS_REFUND_AMT = ?, EDC_LMS_REFUND_CNT = ?, EDC_LMS_REFUND_AMT  = ?, ");				
				params.add(((termBatchInfo.getHostLmsRefundCnt() == null) ? termBatchInfo.getEdcLmsRefundCnt() : termBatchInfo.getHostLmsRefundCnt()));
				params.add(((termBatchInfo.getHostLmsRefundAmt() == null) ? termBatchInfo.getEdcLmsRefundAmt() : termBatchInfo.getHostLmsRefundAmt()));				
				params.add(termBatchInfo.getEdcLmsRefundCnt());
				params.add(termBatchInfo.getEdcLmsRefundAmt());
				sqlCmd.append("HOST_SVC_CNT = ?, HOST_SVC_AMT = ?, EDC_SVC_CNT = ?, EDC_SVC_AMT  = ?, ");
				params.add(((termBatchInfo.getHostSvcCnt() == null) ? termBatchInfo.getEdcSvcCnt() : termBatchInfo.getHostSvcCnt()));
				params.add(((termBatchInfo.getHostSvcAmt() == null) ? termBatchInfo.getEdcSvcAmt() : termBatchInfo.getHostSvcAmt()));				
				params.add(termBatchInfo.getEdcSvcCnt());
				params.add(termBatchInfo.getEdcSvcAmt());
				sqlCmd.append("HOST_SVC_REFUND_CNT = ?, HOST_SVC_REFUND_AMT = ?, EDC_SVC_REFUND_CNT = ?, EDC_SVC_REFUND_AMT  = ?, ");
				params.add(((termBatchInfo.getHostSvcRefundCnt() == null) ? termBatchInfo.getEdcSvcRefundCnt() : termBatchInfo.getHostSvcRefundCnt()));
				params.add(((termBatchInfo.getHostSvcRefundAmt() == null) ? termBatchInfo.getEdcSvcRefundAmt() : termBatchInfo.getHostSvcRefundAmt()));				
				params.add(termBatchInfo.getEdcSvcRefundCnt());
				params.add(termBatchInfo.getEdcSvcRefundAmt());				
				sqlCmd.append("HOST_LMS_REDEEM_AMT = ?, HOST_LMS_REDEEM_REFUND_AMT = ?, EDC_LMS_REDEEM_AMT = ?, EDC_LMS_REDEEM_REFUND_AMT  = ?, ");
				params.add(((termBatchInfo.getHostLmsRedeemAmt() == null) ? termBatchInfo.getEdcLmsRedeemAmt() : termBatchInfo.getHostLmsRedeemAmt()));
				params.add(((termBatchInfo.getHostLmsRedeemRefundAmt() == null) ? termBatchInfo.getEdcLmsRedeemRefundAmt() : termBatchInfo.getHostLmsRedeemRefundAmt()));				
				params.add(termBatchInfo.getEdcLmsRedeemAmt());
				params.add(termBatchInfo.getEdcLmsRedeemRefundAmt());				
				sqlCmd.append("TERM_SETTLE_FLAG = ?");
				params.add(termBatchInfo.getTermSettleFlag());
				
				//WHERE
				sqlCmd.append("where MERCH_ID=? and TERM_ID=? and BATCH_NO=? and TERM_SETTLE_DATE=? and TERM_SETTLE_TIME=? ");
				// The row is matched by merchant, terminal and batch number taken from the
				// message, plus the settle date and time stored in the batch info.
				params.add(merchId);
				params.add(termId);
				params.add(batchNo);
				params.add(termBatchInfo.getTermSettleDate());
				params.add(termBatchInfo.getTermSettleTime());
				
				DbUtil.sqlAction(sqlCmd.toString(), params, ctx.getConnection());		
			}
		}
	}
}
