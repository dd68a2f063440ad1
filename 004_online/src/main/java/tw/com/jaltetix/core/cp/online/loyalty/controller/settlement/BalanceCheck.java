/*
 * Checks a terminal's settlement totals against the host's own records and writes the result into
 * the context's batch info. doAction first calls selectTermBatch to find the latest TB_TERM_BATCH
 * row for this merchant, terminal and batch that holds the same EDC totals; if that row was
 * already cut with "0000", it is returned unchanged. Otherwise eleven groups are counted through
 * selectGroup, netted into host totals and compared with the EDC totals, giving settle flag "1" on
 * a match or "9" with rcode 1911 on a mismatch. setSettleGroup must be called before doAction,
 * because selectGroup reads each group's P_CODE list from that object.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * 
 * Settlement平衡檢核
 * doAction:
 *   判斷若當日已結帳，則直接將當日結果回傳
 *   將 host sale、host refund、host redeem、host redeem refund 各群組的差額(筆數及金額)，
 *   與 edc總額 作比較，必須相等，否則回覆 1911
 * 
 * </pre>
 */
public class BalanceCheck implements IBizAction {
	private static final Logger logger = Logger.getLogger(BalanceCheck.class);
	/**
	 * Maps each group name to its P_CODE list and tells which groups sum redeem amounts;
	 * selectGroup dereferences it, so it must be set before doAction.
	 */
	private SettlementGroup settleGroup;
	/**
	 * Only the row with the greatest settle date||time is a candidate, and it is returned only if
	 * its ten EDC columns equal the bound values; when the latest row holds other EDC totals,
	 * nothing is returned even if an older row matches. Bind order is merchant, terminal, batch
	 * (outer query), the same three (subquery), then the ten EDC values; selectTermBatch reads
	 * columns 0-15 in this select order.
	 */
	private static final String sqlSelectTermBatch = "Select term_settle_date, term_settle_time, "
			+ "CUT_DATE,CUT_TIME,CUT_RCODE,TXN_SRC," + "HOST_LMS_CNT,HOST_LMS_AMT,"
			+ "HOST_LMS_REFUND_CNT,HOST_LMS_REFUND_AMT," + "HOST_SVC_CNT,HOST_SVC_AMT,"
			+ "HOST_SVC_REFUND_CNT,HOST_SVC_REFUND_AMT," + "HOST_LMS_REDEEM_AMT,HOST_LMS_REDEEM_REFUND_AMT "
			+ "From TB_TERM_BATCH Where merch_id=? and term_id=? and batch_no=? "
			+ "and term_settle_date||term_settle_time = " + "(select max(term_settle_date||term_settle_time) from TB_TERM_BATCH "
			+ "Where merch_id=? and term_id=? and batch_no=?) "
			+ "and EDC_LMS_CNT=? and EDC_LMS_AMT=? and EDC_LMS_REFUND_CNT=? and EDC_LMS_REFUND_AMT=? "
			+ "and EDC_SVC_CNT=? and EDC_SVC_AMT=? and EDC_SVC_REFUND_CNT=? and EDC_SVC_REFUND_AMT=? "
			+ "and EDC_LMS_REDEEM_AMT=? and EDC_LMS_REDEEM_REFUND_AMT=?";
	/**
	 * Counts and sums TXN_AMT of status 1/C/R rows that are either unsettled (date and time both
	 * null) or stamped with the bound settle date and time, from TB_ONL_TXN plus TB_ONL_TXN_ERR
	 * rows of ERR_TYPE 'A' whose rcode has err_handle_flag=1. UNION drops rows equal in all five
	 * selected columns, so two identical transactions count once. Both %s take the same P_CODE
	 * list; NVL turns an empty sum into 0.0.
	 */
	private static final String sqlSelectGroup = "select count(*),NVL(sum(TXN_AMT),0.0) "
			+ "from ((select card_no, expiry_date, lms_invoice_no, txn_amt, txn_redeem_amt from TB_ONL_TXN where MERCH_ID=? and TERM_ID=? and BATCH_NO=? "
			+ "and ((TERM_SETTLE_DATE IS NULL and TERM_SETTLE_TIME IS NULL)or(TERM_SETTLE_DATE =? and TERM_SETTLE_TIME=?)) "
			+ "and STATUS in('1','C','R') and P_CODE in(%s) ) union "
			+ "(select card_no, expiry_date, lms_invoice_no, txn_amt, txn_redeem_amt from TB_ONL_TXN_ERR where MERCH_ID=? and TERM_ID=? and BATCH_NO=? "
			+ "and ((TERM_SETTLE_DATE IS NULL and TERM_SETTLE_TIME IS NULL)or(TERM_SETTLE_DATE =? and TERM_SETTLE_TIME=?)) "
			+ "and STATUS in('1','C','R') and P_CODE in(%s) and ERR_TYPE='A' and ONL_RCODE in (select rcode from TB_RCODE where err_handle_flag=1)) )";
	/**
	 * Same filter as sqlSelectGroup, but it sums TXN_REDEEM_AMT instead of TXN_AMT.
	 */
	private static final String sqlSelectRedeemGroup = "select count(*),NVL(sum(TXN_REDEEM_AMT),0.0) "
			+ "from ((select card_no, expiry_date, lms_invoice_no, txn_amt, txn_redeem_amt from TB_ONL_TXN where MERCH_ID=? and TERM_ID=? and BATCH_NO=? "
			+ "and ((TERM_SETTLE_DATE IS NULL and TERM_SETTLE_TIME IS NULL)or(TERM_SETTLE_DATE =? and TERM_SETTLE_TIME=?)) "
			+ "and STATUS in('1','C','R') and P_CODE in(%s) ) union "
			+ "(select card_no, expiry_date, lms_invoice_no, txn_amt, txn_redeem_amt from TB_ONL_TXN_ERR where MERCH_ID=? and TERM_ID=? and BATCH_NO=? "
			+ "and ((TERM_SETTLE_DATE IS NULL and TERM_SETTLE_TIME IS NULL)or(TERM_SETTLE_DATE =? and TERM_SETTLE_TIME=?)) "
			+ "and STATUS in('1','C','R') and P_CODE in(%s) and ERR_TYPE='A' and ONL_RCODE in (select rcode from TB_RCODE where err_handle_flag=1)) )";
	/**
	 * The 960000 form reads only TB_UPLOAD_TXN, so it has five placeholders and one %s.
	 */
	private static final String sqlSelectGroup96 = "select count(*),NVL(sum(TXN_AMT),0.0) from TB_UPLOAD_TXN where MERCH_ID=? and TERM_ID=? and BATCH_NO=? "
			+ "and ((TERM_SETTLE_DATE IS NULL and TERM_SETTLE_TIME IS NULL)or(TERM_SETTLE_DATE =? and TERM_SETTLE_TIME=?)) "
			+ "and STATUS in('1','C','R') and P_CODE in(%s)";
	/**
	 * Redeem-amount form of sqlSelectGroup96.
	 */
	private static final String sqlSelectRedeemGroup96 = "select count(*),NVL(sum(TXN_REDEEM_AMT),0.0) from TB_UPLOAD_TXN where MERCH_ID=? and TERM_ID=? and BATCH_NO=? "
			+ "and ((TERM_SETTLE_DATE IS NULL and TERM_SETTLE_TIME IS NULL)or(TERM_SETTLE_DATE =? and TERM_SETTLE_TIME=?)) "
			+ "and STATUS in('1','C','R') and P_CODE in(%s)";

	/**
	 * Returns true with no checks, so doAction runs for every message.
	 */
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		// Null when no matching latest batch row exists.
		TbTermBatchInfo hostTermBatch = selectTermBatch(ctx);
		TbTermBatchInfo edcTermBatch = ctx.getTermBatchInfo();
		// A null settle date/time makes the "TERM_SETTLE_DATE = ?" branch of the group queries
		// match nothing, so only unsettled transactions are counted.
		String hostSettleDate = hostTermBatch == null ? null : hostTermBatch.getTermSettleDate();
		String hostSettleTime = hostTermBatch == null ? null : hostTermBatch.getTermSettleTime();
		
		// A cut date, a cut time and cut rcode "0000" mean the batch was already closed: the
		// stored host result is sent back as is, with no recount and no rcode change.
		if (hostTermBatch != null && !StringUtil.isEmpty(hostTermBatch.getCutDate()) && !StringUtil.isEmpty(hostTermBatch.getCutTime())
				&& "0000".equals(hostTermBatch.getCutRcode())) {
			//當日已結帳並回傳host結果
			ctx.setTermBatchInfo(hostTermBatch);
		} else {
			// The host row keeps its settle stamp and cut fields, but its host totals are replaced
			// below; without a host row, the terminal's own batch info is filled in place.
			if (hostTermBatch != null) {
				ctx.setTermBatchInfo(hostTermBatch);
			} else {
				ctx.setTermBatchInfo(edcTermBatch);
			}
			// Each call returns {count, sum}; a group with no P_CODE list gives {0, 0.0}.
			Number[] groupA = selectGroup(settleGroup.GROUP_A, hostSettleDate, hostSettleTime, ctx);
			Number[] groupB = selectGroup(settleGroup.GROUP_B, hostSettleDate, hostSettleTime, ctx);
			Number[] groupC = selectGroup(settleGroup.GROUP_C, hostSettleDate, hostSettleTime, ctx);
			Number[] groupD = selectGroup(settleGroup.GROUP_D, hostSettleDate, hostSettleTime, ctx);
			Number[] groupE = selectGroup(settleGroup.GROUP_E, hostSettleDate, hostSettleTime, ctx);
			Number[] groupF = selectGroup(settleGroup.GROUP_F, hostSettleDate, hostSettleTime, ctx);
			Number[] groupG = selectGroup(settleGroup.GROUP_G, hostSettleDate, hostSettleTime, ctx);
			Number[] groupH = selectGroup(settleGroup.GROUP_H, hostSettleDate, hostSettleTime, ctx);
			Number[] groupI = selectGroup(settleGroup.GROUP_I, hostSettleDate, hostSettleTime, ctx);
			Number[] groupJ = selectGroup(settleGroup.GROUP_J, hostSettleDate, hostSettleTime, ctx);
			Number[] groupK = selectGroup(settleGroup.GROUP_K, hostSettleDate, hostSettleTime, ctx);

			// Host figures are one group minus its offset group, e.g. A = 12 txns / 5000.0 and B =
			// 2 / 800.0 give 10 / 4200.0. Redeem amounts have no count, and K is used as is.
			int hostLmsCnt = groupA[0].intValue() - groupB[0].intValue();
			double hostLmsAmt = Calc.sub(groupA[1].doubleValue(), groupB[1].doubleValue());
			int hostLmsRefundCnt = groupC[0].intValue() - groupD[0].intValue();
			double hostLmsRefundAmt = Calc.sub(groupC[1].doubleValue(), groupD[1].doubleValue());
			int hostSvcCnt = groupE[0].intValue() - groupF[0].intValue();
			double hostSvcAmt = Calc.sub(groupE[1].doubleValue(), groupF[1].doubleValue());
			int hostSvcRefundCnt = groupG[0].intValue() - groupH[0].intValue();
			double hostSvcRefundAmt = Calc.sub(groupG[1].doubleValue(), groupH[1].doubleValue());
			double hostLmsRedeemAmt = Calc.sub(groupI[1].doubleValue(), groupJ[1].doubleValue());
			double hostLmsRedeemRefundAmt = groupK[1].doubleValue();
			// EDC totals come from edcTermBatch, the context's batch info as it was on entry, not
			// from the object that was just set.
			int edcLmsCnt = edcTermBatch.getEdcLmsCnt().intValue();
			double edcLmsAmt = edcTermBatch.getEdcLmsAmt().doubleValue();
			int edcLmsRefundCnt = edcTermBatch.getEdcLmsRefundCnt().intValue();
			double edcLmsRefundAmt = edcTermBatch.getEdcLmsRefundAmt().doubleValue();
			int edcSvcCnt = edcTermBatch.getEdcSvcCnt().intValue();
			double edcSvcAmt = edcTermBatch.getEdcSvcAmt().doubleValue();
			int edcSvcRefundCnt = edcTermBatch.getEdcSvcRefundCnt().intValue();
			double edcSvcRefundAmt = edcTermBatch.getEdcSvcRefundAmt().doubleValue();
			double edcLmsRedeemAmt = edcTermBatch.getEdcLmsRedeemAmt().doubleValue();
			double edcLmsRedeemRefundAmt = edcTermBatch.getEdcLmsRedeemRefundAmt().doubleValue();

			// These write into whichever object the branch above put on the context.
			ctx.getTermBatchInfo().setHostLmsCnt(hostLmsCnt);
			ctx.getTermBatchInfo().setHostLmsAmt(hostLmsAmt);
			ctx.getTermBatchInfo().setHostLmsRefundCnt(hostLmsRefundCnt);
			ctx.getTermBatchInfo().setHostLmsRefundAmt(hostLmsRefundAmt);
			ctx.getTermBatchInfo().setHostSvcCnt(hostSvcCnt);
			ctx.getTermBatchInfo().setHostSvcAmt(hostSvcAmt);
			ctx.getTermBatchInfo().setHostSvcRefundCnt(hostSvcRefundCnt);
			ctx.getTermBatchInfo().setHostSvcRefundAmt(hostSvcRefundAmt);
			ctx.getTermBatchInfo().setHostLmsRedeemAmt(hostLmsRedeemAmt);
			ctx.getTermBatchInfo().setHostLmsRedeemRefundAmt(hostLmsRedeemRefundAmt);

			// A batch seen for the first time is stamped with the host clock; an existing host row
			// keeps its own stamp.
			ctx.getTermBatchInfo().setTermSettleDate(hostSettleDate != null ? hostSettleDate : ctx.getHostDate());
			ctx.getTermBatchInfo().setTermSettleTime(hostSettleTime != null ? hostSettleTime : ctx.getHostTime());

			// The flag field depends on processing code 960000 in ISO field 3: TermSettleFlag2 for
			// 960000, TermSettleFlag otherwise. selectGroup checks ctx.getLmsPcode() for the same
			// value.
			boolean is96 = ctx.getIsoMsg().getString(3).equals("960000");
			// Status "1" is set whether the totals match or not.
			ctx.getTermBatchInfo().setStatus("1");
			// All ten values must agree exactly; amounts are doubles compared with ==, so any
			// difference in the last bit counts as a mismatch.
			if (edcLmsCnt == hostLmsCnt && edcLmsAmt == hostLmsAmt && edcLmsRefundCnt == hostLmsRefundCnt
					&& edcLmsRefundAmt == hostLmsRefundAmt && edcSvcCnt == hostSvcCnt && edcSvcAmt == hostSvcAmt
					&& edcSvcRefundCnt == hostSvcRefundCnt && edcSvcRefundAmt == hostSvcRefundAmt
					&& edcLmsRedeemAmt == hostLmsRedeemAmt && edcLmsRedeemRefundAmt == hostLmsRedeemRefundAmt) {
				
				if (is96)
					ctx.getTermBatchInfo().setTermSettleFlag2("1");
				else
					ctx.getTermBatchInfo().setTermSettleFlag("1");
			} else {
				if (is96)
					ctx.getTermBatchInfo().setTermSettleFlag2("9");
				else
					ctx.getTermBatchInfo().setTermSettleFlag("9");
				// A mismatch leaves flag "9" and rcode 1911 on the context for the reply.
				ctx.setRcode("1911");
			}
		}
	}

	/**
	 * Binds the identifiers twice and then the ten EDC totals, in the order sqlSelectTermBatch
	 * expects. Returns null when no row matches; otherwise it builds a new batch object with
	 * settle/cut fields from columns 0-5, host totals from columns 6-15 and EDC totals copied from
	 * the context. The casts assume the driver returns String and Number for those columns.
	 */
	protected TbTermBatchInfo selectTermBatch(LMSContext ctx) throws SQLException {
		BerTLV tlv = ctx.getLMSMsg();
		TbTermBatchInfo edcTermBatch = ctx.getTermBatchInfo();
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String batchNo = tlv.getHexStr(LMSTag.BatchNumber);
		Vector params = new Vector();
		params.add(merchId);
		params.add(termId);
		params.add(batchNo);
		params.add(merchId);
		params.add(termId);
		params.add(batchNo);
		params.add(edcTermBatch.getEdcLmsCnt());
		params.add(edcTermBatch.getEdcLmsAmt());
		params.add(edcTermBatch.getEdcLmsRefundCnt());
		params.add(edcTermBatch.getEdcLmsRefundAmt());
		params.add(edcTermBatch.getEdcSvcCnt());
		params.add(edcTermBatch.getEdcSvcAmt());
		params.add(edcTermBatch.getEdcSvcRefundCnt());
		params.add(edcTermBatch.getEdcSvcRefundAmt());
		params.add(edcTermBatch.getEdcLmsRedeemAmt());
		params.add(edcTermBatch.getEdcLmsRedeemRefundAmt());
		// Result is a Vector of rows, each a Vector of columns; only the first row is used.
		Vector vector = DbUtil.select(sqlSelectTermBatch, params, ctx.getConnection());
		if (vector == null || vector.isEmpty()) {
			return null;
		}
		Vector record = (Vector) vector.get(0);
		TbTermBatchInfo termBatchInfo = new TbTermBatchInfo();
		termBatchInfo.setMerchId(merchId);
		termBatchInfo.setTermId(termId);
		termBatchInfo.setBatchNo(batchNo);
		termBatchInfo.setTermSettleDate((String) record.get(0));
		termBatchInfo.setTermSettleTime((String) record.get(1));
		termBatchInfo.setCutDate((String) record.get(2));
		termBatchInfo.setCutTime((String) record.get(3));
		termBatchInfo.setCutRcode((String) record.get(4));
		termBatchInfo.setTxnSrc((String) record.get(5));
		termBatchInfo.setEdcLmsCnt(edcTermBatch.getEdcLmsCnt());
		termBatchInfo.setEdcLmsAmt(edcTermBatch.getEdcLmsAmt());
		termBatchInfo.setEdcLmsRefundCnt(edcTermBatch.getEdcLmsRefundCnt());
		termBatchInfo.setEdcLmsRefundAmt(edcTermBatch.getEdcLmsRefundAmt());
		termBatchInfo.setEdcSvcCnt(edcTermBatch.getEdcSvcCnt());
		termBatchInfo.setEdcSvcAmt(edcTermBatch.getEdcSvcAmt());
		termBatchInfo.setEdcSvcRefundCnt(edcTermBatch.getEdcSvcRefundCnt());
		termBatchInfo.setEdcSvcRefundAmt(edcTermBatch.getEdcSvcRefundAmt());
		termBatchInfo.setEdcLmsRedeemAmt(edcTermBatch.getEdcLmsRedeemAmt());
		termBatchInfo.setEdcLmsRedeemRefundAmt(edcTermBatch.getEdcLmsRedeemRefundAmt());
		termBatchInfo.setHostLmsCnt((Number) record.get(6));
		termBatchInfo.setHostLmsAmt((Number) record.get(7));
		termBatchInfo.setHostLmsRefundCnt((Number) record.get(8));
		termBatchInfo.setHostLmsRefundAmt((Number) record.get(9));
		termBatchInfo.setHostSvcCnt((Number) record.get(10));
		termBatchInfo.setHostSvcAmt((Number) record.get(11));
		termBatchInfo.setHostSvcRefundCnt((Number) record.get(12));
		termBatchInfo.setHostSvcRefundAmt((Number) record.get(13));
		termBatchInfo.setHostLmsRedeemAmt((Number) record.get(14));
		termBatchInfo.setHostLmsRedeemRefundAmt((Number) record.get(15));
		return termBatchInfo;
	}

	/**
	 * Builds the query for one group by choosing the TXN_AMT or TXN_REDEEM_AMT form, and the
	 * single-table 960000 form or the two-table form, then inserts the group's P_CODE list as
	 * text. Returns {count, sum}.
	 */
	private Number[] selectGroup(String group, String hostSettleDate, String hostSettleTime,
			LMSContext ctx) throws SQLException {
		// Stays {0, 0.0} when the group has no P_CODE list or the select yields no row.
		Number[] number = { 0, 0.0 };
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String batchNo = ctx.getLMSMsg().getHexStr(LMSTag.BatchNumber);
		boolean is96 = ctx.getLmsPcode().equals("960000");
		String subSql = this.settleGroup.getGroupStr(group);
		if (subSql != null) {
			Vector params = new Vector();
			params.add(merchId);
			params.add(termId);
			params.add(batchNo);
			params.add(hostSettleDate);
			params.add(hostSettleTime);
			// the TB_ONL_TXN_ERR half of the two-table queries takes them again
			if (!is96) {
				params.add(merchId);
				params.add(termId);
				params.add(batchNo);
				params.add(hostSettleDate);
				params.add(hostSettleTime);
			}
			
			String sql;
			if (this.settleGroup.isRedeemGroup(group))
				sql = is96 ? sqlSelectRedeemGroup96 : sqlSelectRedeemGroup;
			else
				sql = is96 ? sqlSelectGroup96 : sqlSelectGroup;
			// Both %s slots get the same list; the 960000 queries have one slot, so the second
			// argument goes unused.
			sql = String.format(sql, new Object[] { subSql, subSql });
			
			Vector vec = DbUtil.select(sql, params, ctx.getConnection());
			// An aggregate select yields one row even with no matches (count 0, NVL sum 0.0), so
			// an empty group reads as zero.
			if (vec != null && vec.size() > 0) {
				Vector record = (Vector) vec.get(0);
				logger.debug(group + " : " + "cnt=" + record.get(0) + " " + "amt=" + record.get(1));
				number = new Number[] { (Number) record.get(0), (Number) record.get(1) };
			}
		}
		return number;
	}

	/**
	 * Must be called before doAction.
	 */
	public void setSettleGroup(SettlementGroup settleGroup) {
		this.settleGroup = settleGroup;
	}
}
