/*
 * Reverses a sale's loyalty effects for a refund or void by filling the new transaction and trace
 * records from the original sale with credit and debit swapped. It also copies the sale's detail
 * rows as new detail rows and adds the quantities awarded by the sale back into the balance
 * tables. Every method reads the current message, card and dates from the shared LMSContext and
 * writes through its connection. fillTxnDb(ctx, org) depends on the base fillTxnDb(ctx) running
 * first, because it overwrites some of the fields that call sets.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;

public class TxLoggerSaleRefundVoid extends BaseTxLogger
{
	private final static Logger logger = Logger.getLogger(TxLoggerSaleRefundVoid.class);
	
	/**
	 * 填入TB_ONL_TXN資料(依原交易,借貸對調)
	 */
	public void fillTxnDb(LMSContext ctx, TbOnlTxnInfo orgOnlTxnInfo)
									throws SQLException, TxException
	{
		// Fills the common fields first, so the assignments below can override them with the
		// original transaction's values.
		fillTxnDb(ctx);

		ctx.getOnlTxnInfo().setCreditAuthAmt(orgOnlTxnInfo.getCreditAuthAmt());
		ctx.getOnlTxnInfo().setTxnAmt(orgOnlTxnInfo.getTxnAmt());
		ctx.getOnlTxnInfo().setTxnRedeemAmt(orgOnlTxnInfo.getTxnRedeemAmt());
		// Tag FF34 is optional; when it is absent the original invoice number is left as the base
		// fill set it.
		BerTLV tlv = ctx.getLMSMsg();
		// tag FF34
		String str = tlv.getHexStr(LMSTag.OriginalDataArea);
		if(str!=null){
			TagFF34 tagFF34 = new TagFF34(str);
			ctx.getOnlTxnInfo().setOrigLmsInvoiceNo(tagFF34.getInvoiceRefNo());
		}
		ctx.getOnlTxnInfo().setCurrencyCode(orgOnlTxnInfo.getCurrencyCode());

		// The bonus flags are crossed over: the original's debit flag becomes this record's credit
		// flag and the reverse, so what the sale took is now credited back.
		ctx.getOnlTxnInfo().setChipCrBonusFlag(orgOnlTxnInfo.getChipDbBonusFlag());
		ctx.getOnlTxnInfo().setChipDbBonusFlag(orgOnlTxnInfo.getChipCrBonusFlag());
		ctx.getOnlTxnInfo().setHostCrBonusFlag(orgOnlTxnInfo.getHostDbBonusFlag());
		ctx.getOnlTxnInfo().setHostDbBonusFlag(orgOnlTxnInfo.getHostCrBonusFlag());
		
		// The product code and quantity are copied only when the original's proc code is non-null;
		// otherwise the base fill's values stay.
		if (orgOnlTxnInfo.getProcCode() != null)
		{
			ctx.getOnlTxnInfo().setProductCode(orgOnlTxnInfo.getProductCode());
			ctx.getOnlTxnInfo().setProductQty(orgOnlTxnInfo.getProductQty());
		}
	}

	/**
	 * 填入交易追蹤資料(依原交易,借貸對調)
	 */
	public void fillTxnTrace(LMSContext ctx, TbTxnTraceInfo orgTxnTraceInfo)
	{
		// Builds a fresh trace record in the context; the original trace is only read.
		// Before-balances come from the current host counters, Cr/Db are the original's Db/Cr
		// swapped, and after = before + Cr - Db.
		PointDateList[] hostCounterBal = ctx.getHostCounterBal();
		PointsDatesArea chipCounterBal = ctx.getChipCounterBal();
		double[] chipCounterBalPoint = chipCounterBal!=null ? chipCounterBal.getPoints().getPoints() : new double[4];
		BerTLV tlv = ctx.getLMSMsg();

		TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();
		txnTraceInfo.setCardNo(ctx.getCardInfo().getCardNo());
		txnTraceInfo.setExpiryDate(ctx.getCardInfo().getExpiryDate());
		txnTraceInfo.setLmsInvoiceNo(tlv.getHexStr(LMSTag.LMSInvoiceNumber));
		txnTraceInfo.setAtc(tlv.getHexStr(LMSTag.ICCATC));
		txnTraceInfo.setTxnDate(ctx.getHostDate());
		txnTraceInfo.setTxnTime(ctx.getHostTime());
		// hostDate is read as yyyyMMdd, so characters 4–6 give the month and 6–8 the day; there is
		// no null check here, and a date shorter than 8 characters throws.
		txnTraceInfo.setParMon(ctx.getHostDate().substring(4, 6));
		txnTraceInfo.setParDay(ctx.getHostDate().substring(6, 8));

		if(hostCounterBal!=null){
			// Each host counter slot is summed across its dated entries, and a null slot counts as
			// 0. The array must have at least four slots.
			txnTraceInfo.setHostPoint1Before(hostCounterBal[0]!=null ? hostCounterBal[0].sum() : 0);
			txnTraceInfo.setHostPoint2Before(hostCounterBal[1]!=null ? hostCounterBal[1].sum() : 0);
			txnTraceInfo.setHostPoint3Before(hostCounterBal[2]!=null ? hostCounterBal[2].sum() : 0);
			txnTraceInfo.setHostPoint4Before(hostCounterBal[3]!=null ? hostCounterBal[3].sum() : 0);
		}
		// With no original trace, Cr and Db stay unset, and the after-balances below then equal
		// the before-balances.
		if (orgTxnTraceInfo != null)
		{
			txnTraceInfo.setHostPoint1Cr(orgTxnTraceInfo.getHostPoint1Db());
			txnTraceInfo.setHostPoint2Cr(orgTxnTraceInfo.getHostPoint2Db());
			txnTraceInfo.setHostPoint3Cr(orgTxnTraceInfo.getHostPoint3Db());
			txnTraceInfo.setHostPoint4Cr(orgTxnTraceInfo.getHostPoint4Db());
	
			txnTraceInfo.setHostPoint1Db(orgTxnTraceInfo.getHostPoint1Cr());
			txnTraceInfo.setHostPoint2Db(orgTxnTraceInfo.getHostPoint2Cr());
			txnTraceInfo.setHostPoint3Db(orgTxnTraceInfo.getHostPoint3Cr());
			txnTraceInfo.setHostPoint4Db(orgTxnTraceInfo.getHostPoint4Cr());
		}
		if(hostCounterBal!=null){
			// Example: before 100, original Db 30 and Cr 5 give Cr 30 and Db 5 here, so after =
			// 100 + 30 - 5 = 125. A null Cr or Db counts as 0.
			txnTraceInfo.setHostPoint1After(
				(hostCounterBal[0]!=null ? hostCounterBal[0].sum() : 0) +
				(txnTraceInfo.getHostPoint1Cr()!=null ? txnTraceInfo.getHostPoint1Cr().doubleValue() : 0) -
				(txnTraceInfo.getHostPoint1Db()!=null ? txnTraceInfo.getHostPoint1Db().doubleValue() : 0)
			);
	
			txnTraceInfo.setHostPoint2After(
				(hostCounterBal[1]!=null ? hostCounterBal[1].sum() : 0) +
				(txnTraceInfo.getHostPoint2Cr()!=null ? txnTraceInfo.getHostPoint2Cr().doubleValue() : 0) -
				(txnTraceInfo.getHostPoint2Db()!=null ? txnTraceInfo.getHostPoint2Db().doubleValue() : 0)
			);
	
			txnTraceInfo.setHostPoint3After(
				(hostCounterBal[2]!=null ? hostCounterBal[2].sum() : 0) +
				(txnTraceInfo.getHostPoint3Cr()!=null ? txnTraceInfo.getHostPoint3Cr().doubleValue() : 0) -
				(txnTraceInfo.getHostPoint3Db()!=null ? txnTraceInfo.getHostPoint3Db().doubleValue() : 0)
			);
	
			txnTraceInfo.setHostPoint4After(
			(hostCounterBal[3]!=null ? hostCounterBal[3].sum() : 0) +
			(txnTraceInfo.getHostPoint4Cr()!=null ? txnTraceInfo.getHostPoint4Cr().doubleValue() : 0) -
			(txnTraceInfo.getHostPoint4Db()!=null ? txnTraceInfo.getHostPoint4Db().doubleValue() : 0)
		);
		}
		// Chip before-balances are only set when chip counters exist; otherwise those fields stay
		// unset.
		if(chipCounterBal!=null){
			txnTraceInfo.setChipPoint1Before(chipCounterBalPoint[0]);
			txnTraceInfo.setChipPoint2Before(chipCounterBalPoint[1]);
			txnTraceInfo.setChipPoint3Before(chipCounterBalPoint[2]);
			txnTraceInfo.setChipPoint4Before(chipCounterBalPoint[3]);
		}
		ctx.setTxnTraceInfo(txnTraceInfo);
	}
	
	/**
	 * 寫入Reward Table(退貨)
	 */
	public void insertTxnDtl(LMSContext ctx, String cardNo, String expiryDate, String origInvoiceRefNo)
							throws SQLException
	{
		// Copies every detail row recorded for the original invoice under txn code 8806 into new
		// rows with txn code 8809, P_CODE 7609, this message's invoice number, and the host month
		// and day.
		SqlResult sr = null;
		
		BerTLV tlv = ctx.getLMSMsg();
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		String hostDate = ctx.getHostDate();
		// A null host date leaves the month and day as empty strings instead of throwing.
		String parMon = hostDate!=null ? hostDate.substring(4, 6) : "";
		String parDay = hostDate!=null ? hostDate.substring(6, 8) : "";

		Vector<String> params = new Vector<String>();

		// The order must follow the placeholders: the first three fill the SELECT list (invoice,
		// month, day), and the last three fill the WHERE clause (card, expiry, original invoice).
		params.add(lmsInvoiceNo);
		params.add(parMon);
		params.add(parDay);
		params.add(cardNo);
		params.add(expiryDate);
		params.add(origInvoiceRefNo);

		StringBuffer sqlHostAwardVoid = new StringBuffer();
		sqlHostAwardVoid.append("INSERT INTO TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE, ");
		sqlHostAwardVoid.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID, BONUS_SDATE, ");
		sqlHostAwardVoid.append("BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,PAR_MON,PAR_DAY,REGION_ID ) ");
		sqlHostAwardVoid.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, '").append(8809);
		sqlHostAwardVoid.append("', CARD_NO, EXPIRY_DATE, ?, '").append(7609).append("' , BONUS_ID, ");
		sqlHostAwardVoid.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,?,?,REGION_ID FROM TB_ONL_TXN_DTL ");
		sqlHostAwardVoid.append("WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='");
		sqlHostAwardVoid.append(8806).append("' ");
		
		// If the original invoice has no matching rows, nothing is inserted; the logged count then
		// shows 0.
		sr = DbUtil.sqlAction(sqlHostAwardVoid.toString(), params, ctx.getConnection());
		logger.debug("reward ins cnt:"+sr.getRecordCount());
	}

	/**
	 * Adds back into TB_CARD_BAL.CR_BONUS_QTY the BONUS_QTY that the original invoice recorded
	 * under txn code 8806, once per chip point slot and once per chip coupon. The update applies
	 * only in chip mode "C".
	 */
	public void updateChipBonusBalance(LMSContext ctx, String origInvoiceRefNo) throws SQLException
	{
		String chipMode = ctx.getChipMode();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String [] chipBonusId = ctx.getChipBonusId();
		
		if(chipMode == null || !chipMode.equals("C") )
		{
			// Not CardBalanceUpdate
			return;
		}
		StringBuffer sqlAward = new StringBuffer();
		// The subquery is scalar, so it must match at most one detail row. COALESCE turns no match
		// into 0, which leaves the balance unchanged. Only bonuses of type C with nature P, or of
		// type P, qualify.
		sqlAward.append("Update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
		sqlAward.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
		sqlAward.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
		sqlAward.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='C' and BONUS_NATURE='P') or BONUS_TYPE='P') ), 0) ");
		sqlAward.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
		Vector<String> params = null;

		// 點數回補
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		// The bonus start date is always the configured START_DATE, while the end date comes from
		// the award slot. chipBonusId must have at least getMaxPoint() entries.
		if(chipCounterAward != null && !chipCounterAward.isEmpty()){
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for(int i=0;i<LMSContext.getMaxPoint();i++)
			{
				// A slot with no bonus id has no balance row, so it is skipped.
				if(chipBonusId[i]==null || chipBonusId[i].length() <= 0)
				{
					continue;
				}
				// The twelve parameters fill the seven subquery placeholders first and then the
				// five outer WHERE placeholders, so both sides use the same bonus key.
				params = new Vector<String>();

				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[i]);
				params.add(sdate);	//bonus_sdate
				params.add(chipCounterAward.getEdate(i));	//bonus_edate
				params.add(origInvoiceRefNo);	//SALE的lms_invoice_no
				params.add(String.valueOf(8806));

				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[i]);
				params.add(sdate);	//bonus_sdate
				params.add(chipCounterAward.getEdate(i));	//bonus_edate

				logger.debug("params:"+params);
				DbUtil.sqlAction(sqlAward.toString(), params, ctx.getConnection());
			}
		}
		
		// 優惠券回補
		AwardCouponList chipCouponAward = ctx.getChipCouponAward();
		// Each coupon supplies its own id and date range in place of the slot bonus id and
		// START_DATE.
		if(chipCouponAward != null && !chipCouponAward.isEmpty()){
			AwardCoupon ac = null;
			for(int i=0;i<chipCouponAward.size();i++)
			{
				ac = chipCouponAward.get(i);
				if(ac==null)
				{
					continue;
				}
				params = new Vector<String>();
				params.add(cardNo);
				params.add(expiryDate);
				params.add(ac.getId());
				params.add(ac.getStartDate());
				params.add(ac.getEndDate());
				params.add(origInvoiceRefNo);	//SALE的lms_invoice_no
				params.add(String.valueOf(8806));
				
				params.add(cardNo);
				params.add(expiryDate);
				params.add(ac.getId());
				params.add(ac.getStartDate());
				params.add(ac.getEndDate());

				DbUtil.sqlAction(sqlAward.toString(), params, ctx.getConnection());
			}
		}		
	}

	/**
	 * Same add-back as the chip version, but for host bonuses of type H/P or type P. The target
	 * balance table depends on host mode: "C" uses the card, "A" uses the account and region, and
	 * "U" uses the customer and region. Any other mode, or null, returns without updating.
	 */
	public void updateHostBonusBalance(LMSContext ctx, String origInvoiceRefNo) throws SQLException
	{
		String hostMode = ctx.getHostMode();
		String acctid = ctx.getCardInfo().getAcctId();
		String custid = ctx.getCardInfo().getCustId();
		String regionid = ctx.getCardInfo().getRegionId();
		String cardno = ctx.getCardInfo().getCardNo();
		String expirydate = ctx.getCardInfo().getExpiryDate();
		String paramTmp1 = null;
		String paramTmp2 = null;
		String [] hostBonusId = ctx.getHostBonusId();
		String sqlAward = null;
		// A null host mode (a chip-only card) returns here as well.
		if(hostMode == null || !(hostMode.equals("C") || hostMode.equals("A") || hostMode.equals("U")))
		{
			// Not CardBalanceUpdate
			return;
		}
		// paramTmp1 and paramTmp2 hold the two outer WHERE keys for the chosen table. The subquery
		// always matches detail rows by card number and expiry date.
		if(hostMode.equals("C"))
		{
			StringBuffer sqlAwardC = new StringBuffer();
			sqlAwardC.append("Update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
			sqlAwardC.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
			sqlAwardC.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
			sqlAwardC.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='H' and BONUS_NATURE='P') or BONUS_TYPE='P')), 0) ");
			sqlAwardC.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
			paramTmp1 = cardno;
			paramTmp2 = expirydate;
			sqlAward = sqlAwardC.toString();
		}
		else if(hostMode.equals("A"))
		{
			StringBuffer sqlAwardA = new StringBuffer();
			sqlAwardA.append("Update TB_ACCT_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
			sqlAwardA.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
			sqlAwardA.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
			sqlAwardA.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='H' and BONUS_NATURE='P') or BONUS_TYPE='P')), 0) ");
			sqlAwardA.append("where A.acct_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
			paramTmp1 = acctid;
			paramTmp2 = regionid;
			sqlAward = sqlAwardA.toString();
		}
		else if(hostMode.equals("U"))
		{
			StringBuffer sqlAwardU = new StringBuffer();
			sqlAwardU.append("Update TB_CUST_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
			sqlAwardU.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
			sqlAwardU.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
			sqlAwardU.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where (BONUS_TYPE='H' and BONUS_NATURE='P') or BONUS_TYPE='P')), 0) ");
			sqlAwardU.append("where A.cust_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
			paramTmp1 = custid;
			paramTmp2 = regionid;
			sqlAward = sqlAwardU.toString();			
		}
		Vector<String> params = null;

		// 點數回補
		PointDateList[] hostCounterAward = ctx.getHostCounterAward();
		// A host slot can hold several dated entries, so one update runs for each entry's end
		// date. For example, a slot with two entries runs two updates that share the same start
		// date.
		if(hostCounterAward != null && !ArraysUtil.isEmpty(hostCounterAward)){
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for(int i=0;i<LMSContext.getMaxPoint();i++)
			{
				// Slots are skipped when they have no bonus id or no award list; hostBonusId must
				// have at least getMaxPoint() entries.
				if(hostBonusId[i]==null || hostBonusId[i].length() <= 0 || hostCounterAward[i]==null)
				{
					continue;
				}
				for(int j=0;j<hostCounterAward[i].size();j++)
				{
					params = new Vector<String>();

					params.add(cardno);
					params.add(expirydate);
					params.add(hostBonusId[i]);
					params.add(sdate);	//bonus_sdate
					params.add(hostCounterAward[i].get(j).getEdate());	//bonus_edate
					params.add(origInvoiceRefNo);	//SALE的lms_invoice_no
					params.add(String.valueOf(8806));

					params.add(paramTmp1);
					params.add(paramTmp2);
					params.add(hostBonusId[i]);
					params.add(sdate);	//bonus_sdate
					params.add(hostCounterAward[i].get(j).getEdate());	//bonus_edate
	
					DbUtil.sqlAction(sqlAward, params, ctx.getConnection());
				}
			}
		}
		
		// 優惠券回補
		AwardCouponList hostCouponAward = ctx.getHostCouponAward();
		// Coupons are added back into the same mode-selected table, keyed by the coupon's own id
		// and dates.
		if(hostCouponAward != null && !hostCouponAward.isEmpty()){
			AwardCoupon ac = null;
			for(int i=0;i<hostCouponAward.size();i++)
			{
				ac = hostCouponAward.get(i);
				if(ac==null)
				{
					continue;
				}
				params = new Vector<String>();
				params.add(cardno);
				params.add(expirydate);
				params.add(ac.getId());
				params.add(ac.getStartDate());
				params.add(ac.getEndDate());
				params.add(origInvoiceRefNo);	//SALE的lms_invoice_no
				params.add(String.valueOf(8806));
				
				params.add(paramTmp1);
				params.add(paramTmp2);
				params.add(ac.getId());
				params.add(ac.getStartDate());
				params.add(ac.getEndDate());

				DbUtil.sqlAction(sqlAward, params, ctx.getConnection());
			}
		}		
	}

}
