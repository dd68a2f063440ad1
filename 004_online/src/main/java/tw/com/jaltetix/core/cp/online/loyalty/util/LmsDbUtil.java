/*
 * Database helpers for the loyalty online host. They look up member, card, terminal, merchant,
 * customer, bonus and transaction rows. They reconcile pending TB_BAL_UPDATE_DTL rows against what
 * the card can still hold: P and M points, electronic coupons, and paper coupons capped at three.
 * They also copy award, subtotal and redemption records from an old card to a new one, and write
 * offline award records. Most transaction-level methods take an LMSContext, which supplies the
 * card, the request message tags, the host date and time and the connection, and which holds the
 * coupon lists these methods trim in place. Pending detail rows have status '0'. When a row is
 * handed to the card it is set to '1' and stamped with a download invoice number and time.
 * Overflow that does not fit is passed back to the context as new status '0' detail rows for a
 * later transaction to pick up.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardCouponInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardPointsInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF3D;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.ol.campaign.OfflineAwardExtend;
import tw.com.jaltetix.ol.campaign.OfflineTbAwardPbnldInfo;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAwardAccpgInfo;
import tw.com.jaltetix.service.db.info.TbAwardCrdpgInfo;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbMerchGroupRlnInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbRedeemPbnldInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardAccpgMgr;
import tw.com.jaltetix.service.db.mgr.TbAwardCrdpgMgr;
import tw.com.jaltetix.service.db.mgr.TbAwardPbnldMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardProductMgr;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.service.db.mgr.TbMemberMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchGroupRlnMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnErrMgr;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;
import tw.com.jaltetix.service.db.mgr.TbRedeemPbnldMgr;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.service.db.mgr.TbTxnTraceMgr;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.ISOUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Holds no per-call state. Every method is static and works only through the Connection or
 * LMSContext it receives, so concurrent transactions share nothing here but the logger and the SQL
 * text constants.
 */
public class LmsDbUtil {
	private static final Logger logger = Logger.getLogger(LmsDbUtil.class);

	// 找到"此筆交易"所對應的收單員資料
	// term id, merch id -> mem id
	private static final String sqlGetAcquireInfo = "select A.mem_id, A.region_id, A.coupon_flag " +
			"from TB_MEMBER A, TB_TERM B " +
			"Where A.mem_id=B.mem_id and B.term_id=? and B.merch_id=? and substr(A.mem_type,2,1)='1'";

	/**
	 * Uses the same join and acquirer filter as the query above it (the second character of
	 * mem_type is '1') but returns only mem_id. getAcquireInfo uses it and then loads the full
	 * member row in a separate call.
	 */
	private static final String sqlGetAcquireId = "select A.mem_id " +
			"from TB_MEMBER A, TB_TERM B " +
			"Where A.mem_id=B.mem_id and B.term_id=? and B.merch_id=? and substr(A.mem_type,2,1)='1'";
	// 得到RRFunc客制活動調整內容
	private static final String sqlGetRRFunc = "Select A.TXN_AMT,A.MERCH_RANGE,B.BONUS_ID,B.BONUS_SDATE,B.BONUS_EDATE,B.BONUS_QTY From TB_REDEEM_FUNC A,TB_REDEEM_FUNC_DTL B Where A.iss_mem_id in (?,?) and A.acq_mem_id=? and A.p_code=? and A.func_id=? "+
	 "and A.status='1' and A.valid_sdate<=? and A.valid_edate>=? and A.iss_mem_id=B.iss_mem_id and A.acq_mem_id=B.acq_mem_id and A.func_id=B.func_id ";

	/**
	 *	the sql statements for PRIVATE PROG(card_product)
	 */
	
	// 取得卡種及支援的點數型態(dollar_base / head_base)
	private static final String sqlGetBonusBase =	"select B.balance_type " +
	"from TB_CARD A, TB_BONUS_BASE B  " +
	"Where A.card_product=B.card_product and B.bonus_base=? and A.card_no=? and A.expiry_date=?";
	
	// 依卡號、效期、紅利id、sign加總未處理的紅利數
	private static final String SqlSelGetBalUpdatePoint = "Select sum(bonus_qty) from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id=? and sign=? and status='0'";

	/**
	 *	更新TB_BAL_UPDATE_DTL，將未處理的點數資料標記為已下載
	 */
	private static final String SqlUpdGetBalUpdatePoint = "Update TB_BAL_UPDATE_DTL set dw_lms_invoice_no=?, dw_txn_date=?, dw_txn_time=?, status='1' where card_no=? and expiry_date=? and bonus_id in (?, ?, ?, ?) and sign=? and status='0'";

	// M紅利，依卡號、效期、紅利id取得未處理的明細
	private static final String sqlSelMGetBalUpdatePoint = "Select lms_invoice_no, bonus_qty, bonus_edate from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id=? and sign='M' and status='0'";

	/**
	 * Marks one pending detail row as downloaded, identified by its own lms_invoice_no, bonus id
	 * and sign. Unlike SqlUpdGetBalUpdatePoint it has no status='0' condition, so it also restamps
	 * a row that is already at '1'.
	 */
	private static final String sqlUpdNUpdateRepairDtl = "Update TB_BAL_UPDATE_DTL set dw_lms_invoice_no=?,dw_txn_date=?, dw_txn_time=?, status='1' where card_no=? and expiry_date=? and lms_invoice_no=? and bonus_id=? and sign=?";

	/**
	 *	Repair紙本回饋券
	 * 	根據卡號，效期，bonus_id like '8%'的bal_update，回饋資料TB_BAL_UPDATE_DTL，
	 *	找到該筆active的紙本回饋券
	 *
	 *		[0] : 回饋券bonus_id
	 *		[1] : 回饋券bonus_sdate
	 *		[2] : 回饋券bonus_edate
	 *		[3] : 回饋券bonus_qty
	 */
	private static final String sqlGetRepairPaperCoupon = "Select bonus_id, bonus_sdate, bonus_edate, bonus_qty from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id like '8%' and status='0' and sign='P' ";

	/**
	 *	Repair點數(Point)
	 *	根據卡號，效期，bonus_id like '6%'的bal_update，回饋資料TB_BAL_UPDATE_DTL，
	 *	找到該卡該紅利(bonus_id)所有的未到期(has not expired)的sum(bonus_qty)之和
	 *
	 *		[0] : bonus_id
	 *		[1] : bonus_sdate
	 *		[2] : bonus_edate
	 *		[3] : sum(bonus_qty)
	 */
	private static final String sqlGetRepairP = "Select bonus_id, bonus_sdate, bonus_edate, sum(bonus_qty) from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id like '6%' and status='0' " +
	"and sign='P' and TO_CHAR(SYSDATE,'YYYYMMDD') >=bonus_sdate and TO_CHAR(SYSDATE,'YYYYMMDD')<= bonus_edate " +
	"group by bonus_id, bonus_sdate, bonus_edate order by bonus_edate";

	/**
	 *	Repair點數(Redeem)
	 *	根據卡號，效期，bonus_id like '6%'的bal_update，回饋資料TB_BAL_UPDATE_DTL，
	 *	找到該卡該紅利(bonus_id)所有的未到期(has not expired)的資料
	 *
	 *		[0] : bonus_id
	 *		[1] : bonus_sdate
	 *		[2] : bonus_edate
	 *		[3] : bonus_qty
	 */
	private static final String sqlGetRepairM = "Select bonus_id, bonus_sdate, bonus_edate, bonus_qty from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id like '6%' and status='0' and sign='M' and "+
	"TO_CHAR(SYSDATE,'YYYYMMDD') >=bonus_sdate and TO_CHAR(SYSDATE,'YYYYMMDD')<= bonus_edate";

	/**
	 *	Repair資料update status
	 */
	private static final String sqlUpdateRepairStatus = "update TB_BAL_UPDATE_DTL set dw_lms_invoice_no=?, dw_txn_date=?, dw_txn_time=?, status='1' where card_no=? and expiry_date=? and bonus_id =? and bonus_sdate=? and bonus_edate=? and status='0' and sign=?  ";

	/**
	 *	更新TB_ONL_TXN.status
	 */
	private static final String sqlUpdateOnlTxnStatus = "UPDATE TB_ONL_TXN SET status=? WHERE card_no=? and expiry_date=? and lms_invoice_no=?";
	/**
	 * Carries the same statement text as sqlUpdateOnlTxnStatus. updateUploadTxnStatus binds it
	 * with the same four parameters in the same order: status, card, expiry, invoice.
	 */
	private static final String sqlUpdateUploadTxnStatus = "UPDATE TB_ONL_TXN SET status=? WHERE card_no=? and expiry_date=? and lms_invoice_no=?";

	/**
	 *	將TB_BAL_UPDATE_DTL status等於whereStatus的
	 *	回饋紙本券的資料，改成新的status
	 */
	private static final String sqlUpdatePaperCouponBalUpdate = "Update TB_BAL_UPDATE_DTL " +
	"Set status=? " +
	"Where card_no=? and expiry_date=? and lms_invoice_no=? and status=? and substr(bonus_id,1,1)='8'";

/**
 * Loads the issuer member row by MEM_ID where the first character of MEM_TYPE is '1'. The id is
 * inlined into the WHERE text with each single quote doubled, so an id such as O'K becomes O''K
 * and stays a single literal. String.valueOf turns a null issNo into the text "null", which is
 * then searched as an id.
 */
public static TbMemberInfo getIssuerInfo(String issNo, Connection conn) throws SQLException {
	TbMemberInfo member = null;
	Vector result = new Vector();
	TbMemberMgr memberMgr = new TbMemberMgr(conn);
	StringBuilder where;

	where = new StringBuilder(" MEM_ID='").append(String.valueOf(issNo).replace("'", "''")).append("' AND substr(MEM_TYPE,1,1)='1'");
	int count = memberMgr.queryMultiple(where.toString(), result);

	// Zero matches and several matches both leave member null, so a caller cannot tell these two
	// cases apart from the result.
	if (count == 1)
		member = (TbMemberInfo) result.get(0);

	return member;
}

	/**
	 * Resolves the acquiring member for a terminal. sqlGetAcquireId joins TB_TERM to TB_MEMBER on
	 * term_id and merch_id and keeps members whose MEM_TYPE has '1' in the second position. The
	 * mem_id it yields is then loaded in full through querySingle. Parameters are added terminal
	 * first, merchant second, to match the placeholder order.
	 */
	public static TbMemberInfo getAcquireInfo(String termId, String merchId, Connection conn) throws SQLException {
		TbMemberInfo member = null;
		Vector params = new Vector();
		params.add(termId);
		params.add(merchId);
		String memid = DbUtil.getString(sqlGetAcquireId, params, conn);
		
		TbMemberMgr mgr = new TbMemberMgr(conn);
		member =mgr.querySingle(memid);
		
		return member;
	}


	/**
	 * Query-by-example lookup: the info object carries only the card product key, queryMultiple
	 * fills result with the matching rows, and the single match is returned. Zero or more than one
	 * match returns null.
	 */
	public static TbCardProductInfo getCardProduct(String cardProduct, Connection conn) throws SQLException {
		TbCardProductInfo cardProductInfo = new TbCardProductInfo();
		cardProductInfo.setCardProduct(cardProduct);
		Vector result = new Vector();

		TbCardProductMgr cardProductCtr = new TbCardProductMgr(conn);
		int count = cardProductCtr.queryMultiple(cardProductInfo, result);

		if (count == 1) {
			cardProductInfo = (TbCardProductInfo) result.get(0);
		} else {
			cardProductInfo = null;
		}
		return cardProductInfo;
	}

	/**
	 * Reads the card row and locks it with FOR UPDATE. Other transactions that try to lock or
	 * update the same card wait until the transaction on conn commits or rolls back, so call this
	 * inside the transaction that will update the card. A null or empty card number or expiry date
	 * returns null before any query runs.
	 */
	public static TbCardInfo getCardInfo(String cardNo, String expiryDate, Connection conn) throws SQLException {
		if (StringUtil.isEmpty(cardNo) || StringUtil.isEmpty(expiryDate))
			return null;

		TbCardInfo cardInfo = null;
		StringBuffer sqlCmd = new StringBuffer();

		// 鎖定該卡資料(for update)
		sqlCmd.append("select ");
		// The column order here fixes the record indexes read below: ACCT_ID is index 0 and
		// UPT_USERID is index 67. Adding, removing or moving a column means shifting every
		// record.get index that follows it.
		sqlCmd.append("ACCT_ID, ACTIVE_CARD_FLAG, ACTIVE_DATE, ACTIVE_FLAG, APRV_DATE");
		sqlCmd.append(", APRV_TIME, APRV_USERID, ASSOCIATOR_ID, BAL_TRANSFER_FLAG");
		sqlCmd.append(", BILL_CUT_DAY, BILL_VALID_DATE, CARDHOLDER_ID, CARD_FEE");
		sqlCmd.append(", CARD_LEVEL, CARD_NO, CARD_OPEN_OWNER, CARD_OWNER, CARD_PLAN");
		sqlCmd.append(", CARD_PRODUCT, CLEAN_DATE, CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE");
		sqlCmd.append(", CREDIT_CARD_NO, CREDIT_EXPIRY_DATE, CUST_ID, DELIVERY_STATUS");
		sqlCmd.append(", EXPIRY_DATE, FAIL_CODE, FIRST_RELOAD_DATE, FIRST_TXN_DATE");
		sqlCmd.append(", INACTIVE_DATE, INFILE, KEY_VERSION, LAST_CARD_NO, LAST_EDC_DATE_TIME");
		sqlCmd.append(", LAST_EXPIRY_DATE, LAST_LMS_INVOICE_NO, LAST_RELOAD_DATE, LAST_TXN_DATE");
		sqlCmd.append(", LAST_YEAR_CNS_AMT, MEM_ID, MIFARE_UL_UID, NEW_BILL_CUT_DAY, OUTFILE");
		sqlCmd.append(", PBM_PROC_DATE, PB_VALID_EDATE, PB_VALID_SDATE, PERSO_BATCH_NO");
		sqlCmd.append(", PRELOAD_AMT, PRELOAD_DW_DATE, PREVIOUS_STATUS, PRIMARY_CARD");
		sqlCmd.append(", REGION_ID, REG_DATE, REG_TIME, SHOW_CARD_NO, STATUS, STATUS_UPDATE_DATE");
		sqlCmd.append(", TOTAL_RELOAD_AMT, TOTAL_USE_AMT, UD1, UD2, UD3, UD4, UD5");
		sqlCmd.append(", UPT_DATE, UPT_TIME, UPT_USERID");
		sqlCmd.append(" from TB_CARD where CARD_NO = ? and EXPIRY_DATE = ? for update");

		Vector params = new Vector();
		params.add(cardNo);
		params.add(expiryDate);

		Vector result = DbUtil.select(sqlCmd.toString(), params, conn);

		// Only the first row is mapped. An empty or null result, or a null first record, falls
		// through to the final return null.
		if (result != null && result.size() > 0) {
			Vector record = (Vector) result.get(0);
			if (record != null) {
				cardInfo = new TbCardInfo();
				cardInfo.setAcctId((String) record.get(0));
				cardInfo.setActiveCardFlag((String) record.get(1));
				cardInfo.setActiveDate((String) record.get(2));
				cardInfo.setActiveFlag((String) record.get(3));
				cardInfo.setAprvDate((String) record.get(4));
				cardInfo.setAprvTime((String) record.get(5));
				cardInfo.setAprvUserid((String) record.get(6));
				cardInfo.setAssociatorId((String) record.get(7));
				cardInfo.setBalTransferFlag((String) record.get(8));
				cardInfo.setBillCutDay((String) record.get(9));
				cardInfo.setBillValidDate((String) record.get(10));
				cardInfo.setCardholderId((String) record.get(11));
				// CARD_FEE, LAST_YEAR_CNS_AMT, PRELOAD_AMT, TOTAL_RELOAD_AMT and TOTAL_USE_AMT are
				// cast to Number. Every other column is cast to String, so a column whose driver
				// type changes will fail its cast here.
				cardInfo.setCardFee((Number) record.get(12));
				cardInfo.setCardLevel((String) record.get(13));
				cardInfo.setCardNo((String) record.get(14));
				cardInfo.setCardOpenOwner((String) record.get(15));
				cardInfo.setCardOwner((String) record.get(16));
				cardInfo.setCardPlan((String) record.get(17));
				cardInfo.setCardProduct((String) record.get(18));
				cardInfo.setCleanDate((String) record.get(19));
				cardInfo.setCreditActiveDate((String) record.get(20));
				cardInfo.setCreditApprovalDate((String) record.get(21));
				cardInfo.setCreditCardNo((String) record.get(22));
				cardInfo.setCreditExpiryDate((String) record.get(23));
				cardInfo.setCustId((String) record.get(24));
				cardInfo.setDeliveryStatus((String) record.get(25));
				cardInfo.setExpiryDate((String) record.get(26));
				cardInfo.setFailCode((String) record.get(27));
				cardInfo.setFirstReloadDate((String) record.get(28));
				cardInfo.setFirstTxnDate((String) record.get(29));
				cardInfo.setInactiveDate((String) record.get(30));
				cardInfo.setInfile((String) record.get(31));
				cardInfo.setKeyVersion((String) record.get(32));
				cardInfo.setLastCardNo((String) record.get(33));
				cardInfo.setLastEdcDateTime((String) record.get(34));
				cardInfo.setLastExpiryDate((String) record.get(35));
				cardInfo.setLastLmsInvoiceNo((String) record.get(36));
				cardInfo.setLastReloadDate((String) record.get(37));
				cardInfo.setLastTxnDate((String) record.get(38));
				cardInfo.setLastYearCnsAmt((Number) record.get(39));
				cardInfo.setMemId((String) record.get(40));
				cardInfo.setMifareUlUid((String) record.get(41));
				cardInfo.setNewBillCutDay((String) record.get(42));
				cardInfo.setOutfile((String) record.get(43));
				cardInfo.setPbmProcDate((String) record.get(44));
				cardInfo.setPbValidEdate((String) record.get(45));
				cardInfo.setPbValidSdate((String) record.get(46));
				cardInfo.setPersoBatchNo((String) record.get(47));
				cardInfo.setPreloadAmt((Number) record.get(48));
				cardInfo.setPreloadDwDate((String) record.get(49));
				cardInfo.setPreviousStatus((String) record.get(50));
				cardInfo.setPrimaryCard((String) record.get(51));
				cardInfo.setRegionId((String) record.get(52));
				cardInfo.setRegDate((String) record.get(53));
				cardInfo.setRegTime((String) record.get(54));
				cardInfo.setShowCardNo((String) record.get(55));
				cardInfo.setStatus((String) record.get(56));
				cardInfo.setStatusUpdateDate((String) record.get(57));
				cardInfo.setTotalReloadAmt((Number) record.get(58));
				cardInfo.setTotalUseAmt((Number) record.get(59));
				cardInfo.setUd1((String) record.get(60));
				cardInfo.setUd2((String) record.get(61));
				cardInfo.setUd3((String) record.get(62));
				cardInfo.setUd4((String) record.get(63));
				cardInfo.setUd5((String) record.get(64));
				cardInfo.setUptDate((String) record.get(65));
				cardInfo.setUptTime((String) record.get(66));
				cardInfo.setUptUserid((String) record.get(67));

				return cardInfo;
			}
		}
		return null;
	}

	/**
	 * Uses the same exactly-one-row lookup as getCardProduct, keyed on bonus id. Returns null when
	 * no row or several rows match.
	 */
	public static TbBonusInfo getBonus(String bonusId, Connection conn) throws SQLException {
		TbBonusInfo bonusInfo = new TbBonusInfo();
		bonusInfo.setBonusId(bonusId);
		Vector result = new Vector();

		TbBonusMgr bonusCtr = new TbBonusMgr(conn);
		int count = bonusCtr.queryMultiple(bonusInfo, result);

		if (count == 1) {

			bonusInfo = (TbBonusInfo) result.get(0);
		} else {
			bonusInfo = null;
		}
		return bonusInfo;
	}

	/**
	 * Returns the raw rows of sqlGetRRFunc, each a Vector ordered TXN_AMT, MERCH_RANGE, BONUS_ID,
	 * BONUS_SDATE, BONUS_EDATE, BONUS_QTY. The issuer placeholder pair is bound to issid and to
	 * the fixed id "88888888", so rules stored under either issuer id match.
	 */
	public static Vector getRRFunc(String issid,String acqid,String pcode,String funcid,String date, Connection conn) throws SQLException	{

		Vector params = new Vector();
		params.add(issid);
		params.add("88888888");
		params.add(acqid);
		params.add(pcode);
		params.add(funcid);
		// date is bound twice, once for valid_sdate <= date and once for valid_edate >= date. Only
		// rules whose validity range includes date, with both ends inclusive, are returned.
		params.add(date);
		params.add(date);
		Vector result = DbUtil.select(sqlGetRRFunc, params, conn);
		return result;
	}

/**
 * 	取得點數類別(dollar/head_base)的balance_type
 * 	Request:
 * 		cardNo: 卡號
 * 		expiryDate: 效期
 * 		type: 點數類別
 *
 * 	Response:
 * 		ret: balance_type，查無時為null
 */
	public static String getBonusBase(String cardNo, String expiryDate, String type, Connection conn) throws SQLException {
		String ret = null;

		Vector params = new Vector();
		// Parameters are added in the order type, card, expiry. This follows the placeholders of
		// sqlGetBonusBase (bonus_base comes first there), not the order of this method's
		// arguments.
		params.add(type);
		params.add(cardNo);
		params.add(expiryDate);
		ret = DbUtil.getString(sqlGetBonusBase, params, conn);

		return ret;
	}

	/**
	 * 	取得點數基底點數id資料
	 * 	Request:
	 * 		cardProduct: 卡種
	 *
	 * 	Response:
	 * 		ret : 	String[0]: C點數
	 * 					[0]: 		bonus_base
	 * 					[1]: 		balance_type
	 * 					[2]-[5]: 	point1_bonus_id ~ point4_bonus_id
	 * 				String[1]: H點數
	 * 					[0]: 		bonus_base
	 * 					[1]: 		balance_type
	 * 					[2]-[5]: 	point1_bonus_id ~ point4_bonus_id
	 *
	 * 				若卡種查無要支援的點數型態
	 * 				則該String[]，每個格子皆為null
	 */
	public static String[][] getBonusBase(String cardProduct, Connection conn) throws SQLException {
		// Both rows of the result are allocated up front, so the method never returns null. A base
		// with no configured row stays an array of six nulls, and a null select result returns
		// that same all-null array.
		String[][] ret = new String[2][6];
		Vector record;
		String bonusBase;

		String sqlCmd = "select bonus_base, balance_type, point1_bonus_id, point2_bonus_id, point3_bonus_id, point4_bonus_id from TB_BONUS_BASE Where card_product=? ";

		Vector params = new Vector();
		params.add(cardProduct);
		Vector result = DbUtil.select(sqlCmd, params, conn);

		if (result != null) {
			int numResult = result.size();
			for (int i = 0; i < numResult; i++) {
				record = (Vector) result.get(i);
				bonusBase = (String) record.get(0);
				// Rows whose bonus_base is neither C nor H are ignored. If two rows share a base,
				// the row read later overwrites the earlier one. Each row is copied column by
				// column, so ret[x][0] holds the base letter itself, ret[x][1] the balance type
				// and ret[x][2] to ret[x][5] the four point bonus ids.
				if (bonusBase.equals("C")) {
					for (int j = 0; j < 6; j++) {
						ret[0][j] = (String) record.get(j);
					}
				} else if (bonusBase.equals("H")) {
					for (int j = 0; j < 6; j++) {
						ret[1][j] = (String) record.get(j);
					}
				}
			}

			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Looks up only terminals with status '1' for the merchant and terminal pair. Returns null
	 * when none or more than one match.
	 */
	public static TbTermInfo getTermInfo(String merchId, String termId, Connection conn) throws SQLException {
		TbTermInfo termInfo = new TbTermInfo();
		termInfo.setMerchId(merchId);
		termInfo.setTermId(termId);
		termInfo.setStatus("1");
		TbTermMgr termCtr = new TbTermMgr(conn);
		Vector result = new Vector();

		int count = termCtr.queryMultiple(termInfo, result);

		if (count == 1) {
			termInfo = (TbTermInfo) result.get(0);
		} else {
			termInfo = null;
		}
		return termInfo;
	}

	/**
	 * Looks up the merchant only if its status is '1'. An inactive merchant and an unknown
	 * merchant both give null.
	 */
	public static TbMerchInfo getMerchInfo(String merchId, Connection conn) throws SQLException {
		TbMerchInfo merchInfo = new TbMerchInfo();
		merchInfo.setMerchId(merchId);
		merchInfo.setStatus("1");
		TbMerchMgr merchCtr = new TbMerchMgr(conn);
		Vector result = new Vector();

		int count = merchCtr.queryMultiple(merchInfo, result);

		if (count == 1) {
			merchInfo = (TbMerchInfo) result.get(0);
		} else {
			merchInfo = null;
		}
		return merchInfo;
	}

	/**
	 * Has no status filter, unlike getMerchInfo. A merchant with more than one group relation row
	 * gives a count above one and therefore null.
	 */
	public static TbMerchGroupRlnInfo getMerchGroupInfo(String merchId, Connection conn) throws SQLException {
		TbMerchGroupRlnInfo merchGroupRln = new TbMerchGroupRlnInfo();
		merchGroupRln.setMerchId(merchId);
		TbMerchGroupRlnMgr merchCtr = new TbMerchGroupRlnMgr(conn);
		Vector result = new Vector();

		int count = merchCtr.queryMultiple(merchGroupRln, result);

		if (count == 1) {
			merchGroupRln = (TbMerchGroupRlnInfo) result.get(0);
		} else {
			merchGroupRln = null;
		}
		return merchGroupRln;
	}

	/**
	 * Customer lookup keyed on both customer id and region id. Both values are logged at debug
	 * level before the query.
	 */
	public static TbCustInfo getCustInfo(String custId, String regionId, Connection conn) throws SQLException {
		logger.debug("custId:" + custId + " regionId" + regionId);
		TbCustInfo custInfo = new TbCustInfo();
		custInfo.setCustId(custId);
		custInfo.setRegionId(regionId);
		Vector result = new Vector();

		TbCustMgr cardCtr = new TbCustMgr(conn);
		int count = cardCtr.queryMultiple(custInfo, result);

		if (count == 1) {
			custInfo = (TbCustInfo) result.get(0);
		} else {
			custInfo = null;
		}
		return custInfo;
	}

	/**
	 *	the sql statements for PRIVATE PROG
	 */

/**
 *	Response:
 *		ret = Point
 *			[0]: P紅利
 *			[1]: M紅利
 */
	public static Points[] getBalUpdatePoint(LMSContext ctx) throws SQLException {
		// Each position of chipBonusId is a slot index shared with chipCounterBal,
		// chipCounterAward, chipCounterRedeem and the two returned Points. Slot i of all of them
		// refers to chipBonusId[i], and P points are worked out for every slot before any M
		// points, because the M limit depends on them.
		String[] chipBonusId = ctx.getChipBonusId();
		Points pointsP = new Points();
		Points pointsM = new Points();

		// no chip bonus id -> nothing to repair
		if (chipBonusId == null) {
			logger.debug("no chip bonusid no need BalUpdatePoint");
			return new Points[] { pointsP, pointsM };
		}

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		PointsDatesArea chipCounterBal = ctx.getChipCounterBal();
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		// The hex string of message tag 0xff2f is written as dw_lms_invoice_no on every detail row
		// this call marks as downloaded.
		String dwLmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xff2f);

		Vector params = null;
		// P紅利:
		for (int i = 0; i < chipBonusId.length; i++) {
			// A null or empty bonus id skips its slot, leaving that slot of pointsP as a new
			// Points holds it.
			if (chipBonusId[i] != null && chipBonusId[i].length() > 0) {
				params = new Vector();
				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[i]);
				params.add("P");
				// Sums every pending P row for this card, expiry and bonus id into one value.
				// Every pending P row of the slot is delivered at once, however many rows there
				// are.
				int sum = DbUtil.getInteger(SqlSelGetBalUpdatePoint, params, ctx.getConnection());
				pointsP.setPoint(i, sum);
			}
		}

		// A single update then marks the pending P rows of all four bonus ids as downloaded. It
		// runs after the sums and uses the same card, expiry, sign and status filters, so the rows
		// it marks are the rows that were summed. The host date and time from the context are
		// stamped, not the server clock.
		params = new Vector();
		params.add(dwLmsInvoiceNo);
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		params.add(cardNo);
		params.add(expiryDate);
		// A null id is bound as an empty string so each of the four IN placeholders always has a
		// value. This statement reads indexes 0 to 3 of chipBonusId directly.
		params.add(chipBonusId[0] == null ? "" : chipBonusId[0]);
		params.add(chipBonusId[1] == null ? "" : chipBonusId[1]);
		params.add(chipBonusId[2] == null ? "" : chipBonusId[2]);
		params.add(chipBonusId[3] == null ? "" : chipBonusId[3]);
		params.add("P");

		SqlResult sr = DbUtil.sqlAction(SqlUpdGetBalUpdatePoint, params, ctx.getConnection());
		logger.debug("update cnt:" + sr.getRecordCount());

		// M紅利:
		double ccb = 0;
		double cca = 0;
		double ccr = 0;

		// M rows are handed out only while the card can absorb them. sum_p is the balance the slot
		// will have, and pending M rows are taken in the order the query returns them until the
		// next row would push the total past that balance.
		for (int idx = 0; idx < chipBonusId.length; idx++) {
			if (chipBonusId[idx] != null && chipBonusId[idx].length() > 0) {
				params = new Vector();
				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[idx]);
				Vector vector = DbUtil.select(sqlSelMGetBalUpdatePoint, params, ctx.getConnection());
				Vector record = null;
				String lmsInvoiceNo = null;
				double bonusQty = 0;
				double sum_p;
				double sum_m;

				ccb = chipCounterBal != null ? chipCounterBal.getPoint(idx) : 0;
				cca = chipCounterAward != null ? chipCounterAward.getPoint(idx) : 0;
				ccr = chipCounterRedeem != null ? chipCounterRedeem.getPoint(idx) : 0;

				// bonusQty is still 0 here, so sum_p = ccb + cca - ccr + the P points just summed
				// for this slot. Example: ccb 100, cca 20, ccr 30 and 10 pending P points give
				// sum_p 100. M rows of 40, 50 and 30 then take 40 (total 40) and 50 (total 90); 30
				// would reach 120, so the loop stops with pointsM 90 for the slot.
				sum_p = Calc.add(Calc.sub(Calc.add(Calc.add(ccb, cca), bonusQty), ccr), pointsP.getPoint(idx));
				sum_m = 0;
				for (int i = 0; vector != null && i < vector.size(); i++) {
					record = (Vector) vector.get(i);
					lmsInvoiceNo = (String) record.get(0);
					bonusQty = ((Number) record.get(1)).doubleValue();

					// Each accepted M row is marked individually through updateRepairDtl by its
					// own invoice number. The loop breaks at the first row that does not fit, so
					// later rows stay pending even when a smaller one would have fitted. The query
					// has no ORDER BY, so which rows fit depends on the database's return order.
					if (sum_m + bonusQty <= sum_p) {
						sum_m = Calc.add(sum_m, bonusQty);
						updateRepairDtl(ctx.getConnection(), dwLmsInvoiceNo, cardNo, expiryDate, lmsInvoiceNo, chipBonusId[idx], "M");
					} else {
						break;
					}
				}
				pointsM.setPoint(idx, sum_m);
			}
		}

		logger.debug("pointsP:" + pointsP.toTag());
		logger.debug("pointsM:" + pointsM.toTag());
		return new Points[] { pointsP, pointsM };
	}

	/**
	 * Marks one detail row downloaded. It stamps the current server time, formatted yyyyMMddHHmmss
	 * and split into an 8-character date and a 6-character time. The bulk P update in
	 * getBalUpdatePoint uses the context's host date and time instead.
	 */
	private static void updateRepairDtl(Connection conn, String dwLmsInvoiceNo, String cardNo, String expiryDate, String lmsInvoiceNo, String bonusId, String sign)
			throws SQLException {
		Date curDate = new Date();
		String datetime = ISODate.formatDate(curDate, "yyyyMMddHHmmss");

		Vector params = new Vector();
		params.add(dwLmsInvoiceNo);
		params.add(datetime.substring(0, 8));
		params.add(datetime.substring(8));
		params.add(cardNo);
		params.add(expiryDate);
		params.add(lmsInvoiceNo);
		params.add(bonusId);
		params.add(sign);
		SqlResult sr = DbUtil.sqlAction(sqlUpdNUpdateRepairDtl, params, conn);
		logger.debug("update cnt:" + sr.getRecordCount());
	}

	/**
	 * Caps paper coupons on the context at three. The chip and host award lists are combined chip
	 * first, and every coupon beyond the third is turned into a pending P detail row and handed to
	 * ctx.addInsertBalUpdateDtlInfo, then removed from the list it came from.
	 * ctx.insertBalUpdateInfo is called once, and only when at least one coupon overflows.
	 */
	public static void insertUnDownloadablePaperCouponToBalUpdate(LMSContext ctx) throws SQLException {
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xff2f);
		
		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		int numChipPaperCoupon = 0;
		if (chipPaperCouponAward != null)
			numChipPaperCoupon = chipPaperCouponAward.size();

		AwardCouponList hostPaperCouponAward = ctx.getHostPaperCouponAward();

		// all coupone Award
		AwardCouponList allPaperCouponList = new AwardCouponList();

		if (chipPaperCouponAward != null)
			allPaperCouponList.addAll(chipPaperCouponAward);

		if (hostPaperCouponAward != null)
			allPaperCouponList.addAll(hostPaperCouponAward);
		boolean insertTbBalUpdateFlag = false;
		int numPaperCouponAward = allPaperCouponList.size();
		TbBalUpdateDtlInfo balUpdateDtl;

		// Walks from the end down to index 3, so a removal never shifts an index still to be
		// visited. Example: 2 chip and 3 host coupons give 5. i=5 handles combined index 4, which
		// is host index 2; i=4 handles index 3, which is host index 1. The chip list keeps 2
		// coupons and the host list keeps 1.
		for (int i = numPaperCouponAward; i > 3; i--) {
			if (!insertTbBalUpdateFlag) {
				ctx.insertBalUpdateInfo();
				insertTbBalUpdateFlag = true;
			}

			balUpdateDtl = new TbBalUpdateDtlInfo();
			balUpdateDtl.setCardNo(cardNo);
			balUpdateDtl.setExpiryDate(expiryDate);
			balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
			balUpdateDtl.setBonusId(allPaperCouponList.get(i - 1).getId());
			balUpdateDtl.setBonusSdate(allPaperCouponList.get(i - 1).getStartDate());
			balUpdateDtl.setBonusEdate(allPaperCouponList.get(i - 1).getEndDate());
			balUpdateDtl.setBonusQty(allPaperCouponList.get(i - 1).getQty());
			balUpdateDtl.setStatus("0");
			balUpdateDtl.setSign("P");
			balUpdateDtl.setParDay(ctx.getParDay());
			balUpdateDtl.setParMon(ctx.getParMon());
			ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
			// remove the coupon from its source list (chip coupons come first in the combined list)
			if (i - 1 >= numChipPaperCoupon) {
				if (hostPaperCouponAward != null)
					hostPaperCouponAward.remove(i - 1 - numChipPaperCoupon);
			} else {
				if (chipPaperCouponAward != null)
					chipPaperCouponAward.remove(i - 1);
			}
		}
	}

/**
 *	Response:
 *		ret = AwardCouponList
 *			不足3張部份回饋進來抓
 */
	public static AwardCouponList getBalUpdatePaperCoupon(LMSContext ctx) throws SQLException {
		// The returned list holds only coupons pulled from pending paper rows in
		// TB_BAL_UPDATE_DTL. It comes back empty whenever the context already has more than three
		// paper coupons, because the overflow is then written out instead and no repair is
		// attempted.
		AwardCouponList list = new AwardCouponList();

		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		AwardCouponList hostPaperCouponAward = ctx.getHostPaperCouponAward();

		// all coupone Award
		AwardCouponList allPaperCouponAward = new AwardCouponList();

		if (chipPaperCouponAward != null)
			allPaperCouponAward.addAll(chipPaperCouponAward);

		if (hostPaperCouponAward != null)
			allPaperCouponAward.addAll(hostPaperCouponAward);

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xff2f);

		int updateCount = 0;
		TbBalUpdateDtlInfo balUpdateDtl;
		AwardCouponList removeList = new AwardCouponList();

		// 大於3 多的紙本券寫入 TB_BAL_UPDATE_DTL
		if (allPaperCouponAward.size() > 3) {
			// ==>UDP TB_BAL_UPDATE
			ctx.insertBalUpdateInfo();
			// Unlike insertUnDownloadablePaperCouponToBalUpdate, this walks forward. The first
			// three non-null coupons are kept, and each later one becomes a pending P detail row
			// and is collected in removeList. Null entries are neither counted nor written.
			for (int i = 0; i < allPaperCouponAward.size(); i++) {
				if (allPaperCouponAward.get(i) != null) {
					if (updateCount < 3) {
						updateCount++;
					} else {
						// 多的要寫入 TbBalUpdateInfo
						balUpdateDtl = new TbBalUpdateDtlInfo();
						balUpdateDtl.setCardNo(cardNo);
						balUpdateDtl.setExpiryDate(expiryDate);
						balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
						balUpdateDtl.setBonusId(allPaperCouponAward.get(i).getId());
						balUpdateDtl.setBonusSdate(allPaperCouponAward.get(i).getStartDate());
						balUpdateDtl.setBonusEdate(allPaperCouponAward.get(i).getEndDate());
						balUpdateDtl.setBonusQty(allPaperCouponAward.get(i).getQty());
						balUpdateDtl.setStatus("0");
						balUpdateDtl.setSign("P");
						balUpdateDtl.setParDay(ctx.getParDay());
						balUpdateDtl.setParMon(ctx.getParMon());

						ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
						removeList.add(allPaperCouponAward.get(i));
					}
				}
			}

			// Removal waits until after the loop so the indexes used while walking
			// allPaperCouponAward stay valid. removeAll takes the overflow out of the chip and
			// host lists the context holds, so later steps see at most three non-null paper
			// coupons.
			if (removeList.size() > 0) {
				// Entries are removed from the combined local list and from the chip and host
				// lists held by the context.
				allPaperCouponAward.removeAll(removeList);
				if (chipPaperCouponAward != null)
					chipPaperCouponAward.removeAll(removeList);
				if (hostPaperCouponAward != null)
					hostPaperCouponAward.removeAll(removeList);
			}
			// 不進入repair
			return list;
		}
		
		// decide how many paper coupon we free use
		int couponFreeCnt = 3 - allPaperCouponAward.size();

		// Free slots are 3 minus the coupons already on hand, nulls included. Example: with one
		// coupon on hand, two slots are free; if four pending paper rows exist, the first two in
		// query order are taken and the other two stay at status '0' for a later transaction.
		AwardCouponList listPaperCoupon = getRepairPaperCoupon(cardNo, expiryDate, ctx.getConnection());
		int updCntPaperCoupon = listPaperCoupon.size();
		if (updCntPaperCoupon > couponFreeCnt) {
			for (int i = 0; i < couponFreeCnt; i++) {
				list.add(listPaperCoupon.get(i));
			}

			couponFreeCnt = 0;
		} else {
			list.addAll(listPaperCoupon);
			couponFreeCnt -= updCntPaperCoupon;
		}

		// update PaperCoupon
		Date curDate = new Date();
		// The download date and time come from the server clock, split 8 and 6 characters, not
		// from the context's host date and time.
		String datetime = ISODate.formatDate(curDate, "yyyyMMddHHmmss");
		String date = datetime.substring(0, 8);
		String time = datetime.substring(8);

		AwardCoupon ac;
		for (int i = 0; i < list.size(); i++) {
			ac = list.get(i);
			if (ac != null) {
				// Marks rows by bonus id, start date, end date and sign 'P' rather than by
				// individual row. All pending paper rows for the card that share those four values
				// are set to '1' together.
				updateRepairStatus(ctx.getConnection(), lmsInvoiceNo, date, time, cardNo, expiryDate, ac.getId(), ac.getStartDate(), ac.getEndDate(), "P");
			}
		}
		return list;
	}

/**
 *	Response:
 *		ret = AwardCouponList
 *			[0]: P回饋
 *			[1]: M回饋
 */
	public static AwardCouponList[] getBalUpdateCoupon(LMSContext ctx) throws SQLException {
		// Fills two lists from pending detail rows: index 0 with P coupons and index 1 with M
		// coupons. It uses only the slots the chip leaves free, which is LMSContext.getMaxBonus
		// minus the redeem and award coupons already on the chip. When the chip is already at or
		// over the maximum, the overflow is written out instead and both lists come back empty.
		AwardCouponList[] couponList = new AwardCouponList[2];
		couponList[0] = new AwardCouponList();
		couponList[1] = new AwardCouponList();

			String cardNo = ctx.getCardInfo().getCardNo();
			String expiryDate = ctx.getCardInfo().getExpiryDate();
			String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xff2f);

			// with chip:
			// Check且後取得(電子)回饋券

			RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
			AwardCouponList chipCouponAward = ctx.getChipCouponAward();

			int chipCouponRedeemSize = (chipCouponRedeem != null ? chipCouponRedeem.size() : 0);
			int chipCouponAwardSize = (chipCouponAward != null ? chipCouponAward.size() : 0);

			// check size over MAX BONUS
			if (LMSContext.getMaxBonus() <= chipCouponRedeemSize + chipCouponAwardSize) {
				// ==>UDP TB_BAL_UPDATE
				ctx.insertBalUpdateInfo();
				
				
				// updateCount runs across both lists, redeem first and then award, and counts only
				// non-null coupons with positive qty. When the total equals getMaxBonus, no coupon
				// exceeds the count, so only insertBalUpdateInfo runs and no detail row is added.
				// Example: a maximum of 4 with 3 redeem and 2 award coupons keeps the 3 redeem and
				// the first award, and writes the second award as a P row.
				int updateCount = 0;
				TbBalUpdateDtlInfo balUpdateDtl = null;

				if (chipCouponRedeem != null && !chipCouponRedeem.isEmpty()) {
					int size = chipCouponRedeem.size();
					RedeemCoupon rp = null;
					for (int i = 0; i < size; i++) {
						rp = chipCouponRedeem.get(i);
						if (rp != null && rp.getQty() > 0) {
							if (updateCount < LMSContext.getMaxBonus()) {
								updateCount++;
							} else {
								// 多的要寫入 TbBalUpdateInfo
								balUpdateDtl = new TbBalUpdateDtlInfo();
								balUpdateDtl.setCardNo(cardNo);
								balUpdateDtl.setExpiryDate(expiryDate);
								balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
								balUpdateDtl.setBonusId(rp.getId());
								balUpdateDtl.setBonusSdate(rp.getStartDate());
								balUpdateDtl.setBonusEdate(rp.getEndDate());
								balUpdateDtl.setBonusQty(rp.getQty());
								balUpdateDtl.setStatus("0");
								balUpdateDtl.setSign("M");
								balUpdateDtl.setParDay(ctx.getParDay());
								balUpdateDtl.setParMon(ctx.getParMon());
	
								ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
								// Overflow coupons stay in their list and carry
								// setInsertBalUpdate(true) instead of being removed. Redeem
								// overflow is written with sign 'M' and award overflow with sign
								// 'P'.
								rp.setInsertBalUpdate(true);
							}
						}
					}
				}

				if (chipCouponAward != null && !chipCouponAward.isEmpty()) {
					int size = chipCouponAward.size();
					AwardCoupon ap = null;
					for (int i = 0; i < size; i++) {
						ap = chipCouponAward.get(i);
						if (ap != null && ap.getQty() > 0) {
							if (updateCount < LMSContext.getMaxBonus()) {
								updateCount++;
							} else {
								// 多的要寫入 TbBalUpdateInfo
								balUpdateDtl = new TbBalUpdateDtlInfo();
								balUpdateDtl.setCardNo(cardNo);
								balUpdateDtl.setExpiryDate(expiryDate);
								balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
								balUpdateDtl.setBonusId(ap.getId());
								balUpdateDtl.setBonusSdate(ap.getStartDate());
								balUpdateDtl.setBonusEdate(ap.getEndDate());
								balUpdateDtl.setBonusQty(ap.getQty());
								balUpdateDtl.setStatus("0");
								balUpdateDtl.setSign("P");
								balUpdateDtl.setParDay(ctx.getParDay());
								balUpdateDtl.setParMon(ctx.getParMon());
	
								ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
								ap.setInsertBalUpdate(true);
							}
						}
					}
				}				
				
				return couponList;
			}

			// these processing codes skip the repair
			BerTLV tlv = ctx.getLMSMsg();
			// The processing code is read as a number from message tag 0xff21. For the three codes
			// listed, no repair rows are fetched and both lists are returned empty.
			int pCode = tlv.getNum(0xff21);
			if (pCode != 7807 &&
					pCode != 7307 &&
					pCode != 7877) {
				// decide how many coupon we free use
				int couponFreeCnt = LMSContext.getMaxBonus() - (chipCouponRedeemSize + chipCouponAwardSize);

				// Example: getMaxBonus 5 with one redeem and two award coupons on the chip leaves
				// two free slots. If getRepairP yields one coupon, it is taken and one slot
				// remains, which the first coupon from getRepairM then fills.
				AwardCouponList listP = getRepairP(cardNo, expiryDate, ctx.getConnection());
				int updCntP = listP.size();
				if (updCntP > couponFreeCnt) {
					for (int i = 0; i < couponFreeCnt; i++) {
						couponList[0].add(listP.get(i));
					}

					couponFreeCnt = 0;
				} else {
					couponList[0].addAll(listP);
					couponFreeCnt -= updCntP;
				}
				// mark the P repair records as downloaded
				Date curDate = new Date();
				String datetime = ISODate.formatDate(curDate, "yyyyMMddHHmmss");
				String date = datetime.substring(0, 8);
				String time = datetime.substring(8);

				AwardCoupon ac = null;
				for (int i = 0; i < couponList[0].size(); i++) {
					ac = couponList[0].get(i);
					// getRepairP rows are grouped by bonus id and date range, so this single
					// update marks every pending P row that was summed into the coupon. The
					// grouped total and the rows marked therefore stay consistent.
					updateRepairStatus(ctx.getConnection(), lmsInvoiceNo, date, time, cardNo, expiryDate, ac.getId(), ac.getStartDate(), ac.getEndDate(), "P");
				}

				// M repair is tried only when P coupons left a slot free, so pending P rows always
				// take priority over pending M rows.
				if (couponFreeCnt <= 0) {
					// no free slot left
					return couponList;
				} else {
					// sqlGetRepairM has no ORDER BY, so which M coupons fill the remaining slots
					// follows the order in which the database returns the rows.
					AwardCouponList listMDownload = getRepairM(cardNo, expiryDate, ctx.getConnection());
					int updCntM = listMDownload.size();
					logger.debug("updCntM:" + updCntM);
					if (updCntM > couponFreeCnt) {
						for (int i = 0; i < couponFreeCnt; i++) {
							couponList[1].add(listMDownload.get(i));
						}

						couponFreeCnt = 0;
					} else {
						couponList[1].addAll(listMDownload);
						couponFreeCnt -= updCntM;
					}

					for (int i = 0; i < couponList[1].size(); i++) {
						ac = couponList[1].get(i);
						// M coupons are marked with sign 'M' and the same download invoice, date
						// and time as the P coupons of this call.
						updateRepairStatus(ctx.getConnection(), lmsInvoiceNo, date, time, cardNo, expiryDate, ac.getId(), ac.getStartDate(), ac.getEndDate(), "M");
					}
				}
			}

		return couponList;
	}

/**
 *	從TB_BAL_UPDATE_DTL找出該卡所有未處理的紙本券
 */
	private static AwardCouponList getRepairPaperCoupon(String cardNo, String expiryDate, Connection conn) throws SQLException {
		// Builds one AwardCoupon per pending paper row (bonus id starting with 8, sign 'P', status
		// '0'), with no date window and no merging. A null select result gives an empty list,
		// never null.
		AwardCouponList ret = new AwardCouponList();
		Vector params = new Vector();
		params.add(cardNo);
		params.add(expiryDate);
		Vector result = DbUtil.select(sqlGetRepairPaperCoupon, params, conn);
		int numResult = result != null ? result.size() : 0;

		if (result != null) {
			Vector tmp = null;
			for (int i = 0; i < numResult; i++) {
				tmp = (Vector) result.get(i);
				if (tmp != null) {
					AwardCoupon coupon = new AwardCoupon();
					coupon.setId((String) tmp.get(0));
					coupon.setStartDate((String) tmp.get(1));
					coupon.setEndDate((String) tmp.get(2));
					coupon.setQty(((Number) tmp.get(3)).doubleValue());
					ret.add(coupon);
				}
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 *	Repair P回饋
	 */
	private static AwardCouponList getRepairP(String cardNo, String expiryDate, Connection conn) throws SQLException {
		// Rows from sqlGetRepairP are already summed per bonus id and date range, limited to
		// ranges that contain today, and ordered by end date. The coupons that expire soonest
		// therefore come first and are the ones kept when free slots run short. They enter the
		// list through mergeAdd.
		AwardCouponList awardCouponList = new AwardCouponList();
		Vector params = new Vector();
		params.add(cardNo);
		params.add(expiryDate);
		Vector vector = DbUtil.select(sqlGetRepairP, params, conn);
		Vector record = null;
		AwardCoupon awardCoupon = null;

		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				record = (Vector) vector.get(i);
				awardCoupon = new AwardCoupon(8507);
				awardCoupon.setId((String) record.get(0));
				awardCoupon.setStartDate((String) record.get(1));
				awardCoupon.setEndDate((String) record.get(2));
				awardCoupon.setQty(((Number) record.get(3)).doubleValue());
				awardCouponList.mergeAdd(awardCoupon);
			}

			return awardCouponList;
		} else {
			return awardCouponList;
		}
	}

	/**
	 *	Repair M回饋
	 */
	private static AwardCouponList getRepairM(String cardNo, String expiryDate, Connection conn) throws SQLException {
		// Follows the same pattern as getRepairP for sign 'M' rows, but the SQL neither sums nor
		// orders them. Each row is built as a RedeemCoupon, which the list accepts as an
		// AwardCoupon.
		AwardCouponList awardCouponList = new AwardCouponList();
		Vector params = new Vector();
		params.add(cardNo);
		params.add(expiryDate);
		Vector vector = DbUtil.select(sqlGetRepairM, params, conn);
		Vector record = null;
		AwardCoupon awardCoupon = null;

		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				record = (Vector) vector.get(i);
				awardCoupon = new RedeemCoupon(8517);
				awardCoupon.setId((String) record.get(0));
				awardCoupon.setStartDate((String) record.get(1));
				awardCoupon.setEndDate((String) record.get(2));
				awardCoupon.setQty(((Number) record.get(3)).doubleValue());
				awardCouponList.mergeAdd(awardCoupon);
			}
			return awardCouponList;
		} else {
			return awardCouponList;
		}

	}

/* 	更新TB_BAL_UPDATE_DTL該筆資料
 *	status = '1'
 */
public static int updateRepairStatus(Connection conn, String dwInvoiceNo, String date, String time, String cardNo, String expiryDate, String bonusid, String sdate, String edate, String sign)
		throws SQLException {

	// Only status '0' rows match. Calling it a second time for the same coupon marks nothing and
	// returns 0, and the count shows how many detail rows a grouped coupon covered.
	Vector params = new Vector();
	params.add(dwInvoiceNo);
	params.add(date);
	params.add(time);
	params.add(cardNo);
	params.add(expiryDate);
	params.add(bonusid);
	params.add(sdate);
	params.add(edate);
	params.add(sign);
	SqlResult sr = DbUtil.sqlAction(sqlUpdateRepairStatus, params, conn);
	int cnt = sr.getRecordCount();
	logger.debug("update cnt:" + cnt);

	return cnt;
}

/**
	 *	Original transaction setting BEGIN
	 */
	//==========================================================================
	public static TbOnlTxnInfo getOrigOnlTxn(String cardNo, String expiryDate, String origLmsInvoiceNo, Connection conn) throws SQLException {
		// Matches rows whose orig_lms_invoice_no equals the given invoice, not rows whose own
		// invoice number does (getTbOnlTxn does that). Returns null unless exactly one such row
		// exists for the card and expiry.
		TbOnlTxnInfo onlTxnInfo = new TbOnlTxnInfo();
		onlTxnInfo.setCardNo(cardNo);
		onlTxnInfo.setExpiryDate(expiryDate);
		onlTxnInfo.setOrigLmsInvoiceNo(origLmsInvoiceNo);
		Vector result = new Vector();

		TbOnlTxnMgr onlTxnCtr = new TbOnlTxnMgr(conn);
		int count = onlTxnCtr.queryMultiple(onlTxnInfo, result);

		if (count == 1) {
			onlTxnInfo = (TbOnlTxnInfo) result.get(0);
		} else {
			onlTxnInfo = null;
		}
		return onlTxnInfo;
	}

	//==========================================================================
	public static TbOnlTxnInfo getTbOnlTxn(String cardNo, String expiryDate, String lmsInvoiceNo, Connection conn) throws SQLException {
		// Looks up a transaction by its own invoice number for the card and expiry. No match and
		// several matches both return null.
		TbOnlTxnInfo onlTxnInfo = new TbOnlTxnInfo();
		onlTxnInfo.setCardNo(cardNo);
		onlTxnInfo.setExpiryDate(expiryDate);
		onlTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);
		Vector result = new Vector();

		TbOnlTxnMgr onlTxnCtr = new TbOnlTxnMgr(conn);
		int count = onlTxnCtr.queryMultiple(onlTxnInfo, result);

		if (count == 1) {
			onlTxnInfo = (TbOnlTxnInfo) result.get(0);
		} else {
			onlTxnInfo = null;
		}
		return onlTxnInfo;
	}

	//==========================================================================
	public static TbOnlTxnDtlInfo[] getTbOnlTxnDtl(String cardNo, String expiryDate, String lmsInvoiceNo, String bonusBase, Connection conn) throws SQLException {
		// Returns every detail row of the transaction, optionally narrowed to one bonus base. A
		// null or empty bonusBase leaves that field unset, so rows of every base match. Returns
		// null rather than an empty array when nothing matches.
		TbOnlTxnDtlInfo[] ret = null;
		TbOnlTxnDtlInfo onlTxnDtlInfo = new TbOnlTxnDtlInfo();
		onlTxnDtlInfo.setCardNo(cardNo);
		onlTxnDtlInfo.setExpiryDate(expiryDate);
		onlTxnDtlInfo.setLmsInvoiceNo(lmsInvoiceNo);

		if (bonusBase != null && bonusBase.length() > 0)
			onlTxnDtlInfo.setBonusBase(bonusBase);

		Vector result = new Vector();
		TbOnlTxnDtlMgr onlTxnDtlCtr = new TbOnlTxnDtlMgr(conn);
		int count = onlTxnDtlCtr.queryMultiple(onlTxnDtlInfo, result);

		if (count > 0) {
			ret = new TbOnlTxnDtlInfo[count];
			ret = (TbOnlTxnDtlInfo[]) result.toArray(ret);
		}

		return ret;
	}

	/**
	 * Trace lookup keyed on card, expiry and invoice number. Returns null unless exactly one row
	 * matches.
	 */
	public static TbTxnTraceInfo getTbTxnTrace(String cardNo, String expiryDate, String lmsInvoiceNo, Connection conn) throws SQLException {
		TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();
		txnTraceInfo.setCardNo(cardNo);
		txnTraceInfo.setExpiryDate(expiryDate);
		txnTraceInfo.setLmsInvoiceNo(lmsInvoiceNo);
		Vector result = new Vector();

		TbTxnTraceMgr onlTxnCtr = new TbTxnTraceMgr(conn);
		int count = onlTxnCtr.queryMultiple(txnTraceInfo, result);

		if (count == 1) {
			txnTraceInfo = (TbTxnTraceInfo) result.get(0);
		} else {
			txnTraceInfo = null;
		}
		return txnTraceInfo;
	}

	/**
	 *	更新status
	 */
	// 更新TB_ONL_TXN 狀態
	public static int updateOnlTxnStatus(LMSContext ctx, String status, String cardNo, String expiryDate, String origInvoiceRefNo) throws SQLException {
		// Returns the number of rows changed, so 0 means no transaction matched the card, expiry
		// and invoice number.
		Vector params = new Vector();
		params.add(status);
		params.add(cardNo);
		params.add(expiryDate);
		params.add(origInvoiceRefNo);
		SqlResult sr = DbUtil.sqlAction(sqlUpdateOnlTxnStatus, params, ctx.getConnection());

		return sr.getRecordCount();
	}

	/**
	 * Returns the changed row count in the same way as updateOnlTxnStatus.
	 */
	public static int updateUploadTxnStatus(LMSContext ctx, String status, String cardNo, String expiryDate, String origInvoiceRefNo) throws SQLException {
		Vector params = new Vector();
		params.add(status);
		params.add(cardNo);
		params.add(expiryDate);
		params.add(origInvoiceRefNo);
		SqlResult sr = DbUtil.sqlAction(sqlUpdateUploadTxnStatus, params, ctx.getConnection());

		return sr.getRecordCount();
	}

	// 更新TB_BAL_UPDATE_DTL 狀態
	public static void updatePaperCouponBalUpdate(LMSContext ctx, String status, String cardNo, String expir, String lmsInvoiceNo, String whereStatus) throws SQLException {
		// Moves the paper coupon detail rows of one invoice from whereStatus to status. Only rows
		// whose bonus_id starts with '8' are touched, and the caller supplies both the new status
		// and the expected old one. Rows already at another status are left alone.
		Vector params = new Vector();
		params.add(status);
		params.add(cardNo);
		params.add(expir);
		params.add(lmsInvoiceNo);
		params.add(whereStatus);
		SqlResult sr = DbUtil.sqlAction(sqlUpdatePaperCouponBalUpdate, params, ctx.getConnection());

		if (sr != null) {
			logger.debug("update cnt:" + sr.getRecordCount());
		}
	}


	//紙本回饋券info
	public static String getPaperCouponInfo(String bonusid, Connection conn) throws SQLException {
		// Returns bonus_name from TB_BONUS for the given id.
		String sql = "select bonus_name from TB_BONUS where bonus_id=?";
		Vector params = new Vector();
		params.add(bonusid);
		return DbUtil.getString(sql, params, conn);
	}


	//客制即時回饋上限之非積點型紅利(6)
	public static void fillHostCouponRedeem(LMSContext ctx, TagFF3D hostCouponRedeemTmp) throws TxException,
			SQLException {

		// Turns one requested host coupon redeem into per-balance RedeemCoupon entries and
		// attaches them to the context. The total host balance is checked first; a shortfall sets
		// rcode 1122 and throws before the context is changed.
		String redeemId = hostCouponRedeemTmp.getId();

		TbCardInfo cardInfo = ctx.getCardInfo();
		String hostMode = ctx.getHostMode();

		double balQty = BalanceDbUtil.getHostBalQty(hostMode, cardInfo, redeemId, ctx.getConnection());

		// 扣除之非點數(coupon)紅利數(qty)不能大於主機餘額
		if (balQty < hostCouponRedeemTmp.getQty()) {
			ctx.setRcode("1122");
			throw new TxException("HOST COUPON NOT ENOUGH");
		}

		BonusBalInfo[] bonusBalInfo = BalanceDbUtil.getHostCouponBal(hostMode, cardInfo, redeemId, ctx.getConnection());

		if (bonusBalInfo != null) {
			RedeemCouponList hostCouponRedeem = new RedeemCouponList();
			// The new list is attached to the context before it is filled. If getHostCouponBal
			// returns null, no list is set at all.
			ctx.setHostCouponRedeem(hostCouponRedeem);

			logger.debug("bonusBalInfo.length:" + bonusBalInfo.length);
			RedeemCoupon redeemCoupon = null;

			// The cast drops any fraction, so a requested qty of 5.7 is split as 5. Example: a
			// request of 5 over balances of 3 and 4 gives coupons of 3 and 2, each with the dates
			// of its own balance. Once redeemQty reaches 0, no further balances are visited; the
			// compound subtraction narrows the result back to int.
			int redeemQty = (int) hostCouponRedeemTmp.getQty();
			for (int i = 0; i < bonusBalInfo.length && redeemQty > 0; i++) {
				// Null entries and balances of zero or less are skipped. Balances are consumed in
				// the order getHostCouponBal returns them.
				if (bonusBalInfo[i] != null && bonusBalInfo[i].getQty() > 0) {
					// balQty <= qty --> 該筆餘額全部給redeem
					if (bonusBalInfo[i].getQty() <= redeemQty) {
						redeemCoupon = new RedeemCoupon();
						redeemCoupon.setId(redeemId);
						redeemCoupon.setStartDate(bonusBalInfo[i].getStartDate());
						redeemCoupon.setEndDate(bonusBalInfo[i].getEndDate());
						redeemCoupon.setQty(bonusBalInfo[i].getQty());
						hostCouponRedeem.add(redeemCoupon);

						logger.debug(redeemCoupon);

						redeemQty -= redeemCoupon.getQty();
					} else {
						redeemCoupon = new RedeemCoupon();
						redeemCoupon.setId(redeemId);
						redeemCoupon.setStartDate(bonusBalInfo[i].getStartDate());
						redeemCoupon.setEndDate(bonusBalInfo[i].getEndDate());
						redeemCoupon.setQty(redeemQty);
						hostCouponRedeem.add(redeemCoupon);

						logger.debug(redeemCoupon);

						redeemQty = 0;
					}
				}
			}

			logger.debug("hostCouponRedeem.toTag()" + hostCouponRedeem.toTag());
		}
	}
	//客制即時回饋上限之非積點型紅利(6) end



	//個人交易明細Continue Trans Detail
	//紅利點數移轉
	public static int AwardPbnldTransfer(Connection conn, BalTransferInfo balTransferInfo)throws SQLException {
		// Copies the old card's award records whose program in TB_AWARD_PROG has PROG_FOR_WHO 'c'
		// or 'C' and status '1'. Each copy is inserted under the new card and expiry, with
		// PROG_FOR_WHO_ID set to the new card number followed by the new expiry, and a generated
		// invoice number; the old rows are left as they are. Returns -1 when any of the four card
		// fields is missing or no rows match, and 1 otherwise.
		String origCardNo = null;
		String origExpiryDate = null;
		String cardNo = null;
		String expiryDate = null;
		if(balTransferInfo != null){
			origCardNo = balTransferInfo.getOrigBalanceId();
			origExpiryDate = balTransferInfo.getOrigExpiryDate();
			cardNo = balTransferInfo.getNewBalanceId();
			expiryDate = balTransferInfo.getNewExpiryDate();
		}
		
		// check source and target card
		if (origCardNo == null || origCardNo.length() <= 0 || 
				origExpiryDate == null || origExpiryDate.length() <= 0 ||
				cardNo == null || cardNo.length() <= 0 || 
				expiryDate == null || expiryDate.length() <= 0)
			return -1;
		
		Vector result = new Vector();
		TbAwardPbnldMgr awardPbnldMgr = new TbAwardPbnldMgr(conn);
		StringBuffer whereCond = new StringBuffer();
		// Values are inlined into the WHERE text with single quotes doubled, so a quote inside an
		// id stays part of the literal.
		whereCond.append(" CARD_NO='");
		whereCond.append(origCardNo.replace("'", "''"));
		whereCond.append("' and EXPIRY_DATE='");
		whereCond.append(origExpiryDate.replace("'", "''"));
		whereCond.append("' and PROG_ID in (");
		whereCond.append("select PROG_ID From TB_AWARD_PROG where PROG_FOR_WHO in ('c', 'C') and STATUS = '1'");
		whereCond.append(")");

		int count = awardPbnldMgr.queryMultiple(whereCond.toString(), result, null);
		// 沒資料return
		if (count <= 0) {
			return -1;
		}
		
		// One prefix is taken per call, so all copies from one transfer share it and differ only
		// by row index.
		String lmsInvoiceNoPrefix = getLmsInvoiceNoPrefix();
		String lmsInvoiceNo = null;
		
		TbAwardPbnldInfo awardPbnldInfo = null;
		for (int i = 0; i < count; i++) {
			awardPbnldInfo = (TbAwardPbnldInfo) result.get(i);
			if (awardPbnldInfo != null) {
				// The invoice number is the prefix followed by the row index padded to six digits.
				// For example, index 12 appends 000012.
				lmsInvoiceNo = new StringBuilder(String.valueOf(lmsInvoiceNoPrefix)).append(ISOUtil.padLeft(new StringBuilder().append(i).toString(), 6, '0')).toString();
				awardPbnldInfo.setCardNo(cardNo);
				awardPbnldInfo.setExpiryDate(expiryDate);
				awardPbnldInfo.setProgForWhoId(new StringBuilder(String.valueOf(cardNo)).append(expiryDate).toString());
				awardPbnldInfo.setLmsInvoiceNo(lmsInvoiceNo);
				awardPbnldMgr.insert(awardPbnldInfo);
			}
		}

		return 1;
	}
	
	//即時回饋(加總)
	public static int AwardCrdpgTransfer(Connection conn, BalTransferInfo balTransferInfo)throws SQLException {
		// Merges the old card's accumulation counters into the new card. Old rows are found by
		// PROG_FOR_WHO_ID equal to the old card number followed by the old expiry, then each row's
		// six counters are added onto the new card's row with the same program, rule and serial.
		// Returns -1 on missing card fields or when no rows match, and 1 otherwise.
		String origCardNo = null;
		String origExpiryDate = null;
		String cardNo = null;
		String expiryDate = null;
		if(balTransferInfo != null){
			origCardNo = balTransferInfo.getOrigBalanceId();
			origExpiryDate = balTransferInfo.getOrigExpiryDate();
			cardNo = balTransferInfo.getNewBalanceId();
			expiryDate = balTransferInfo.getNewExpiryDate();
		}
		// check source and target card
		if (origCardNo == null || origCardNo.length() <= 0 || 
				origExpiryDate == null || origExpiryDate.length() <= 0 ||
				cardNo == null || cardNo.length() <= 0 || 
				expiryDate == null || expiryDate.length() <= 0)
			return -1;
		
		Vector result = new Vector();
		TbAwardCrdpgMgr awardCrdpgMgr = new TbAwardCrdpgMgr(conn);
		StringBuffer whereCond = new StringBuffer();
		whereCond.append(" PROG_FOR_WHO_ID ='");
		whereCond.append(new StringBuilder(String.valueOf(origCardNo)).append(origExpiryDate).toString().replace("'", "''"));
		whereCond.append("' and EXPIRY_DATE='");
		whereCond.append(origExpiryDate.replace("'", "''"));
		whereCond.append("' and PROG_ID in (");
		whereCond.append("select PROG_ID From TB_AWARD_PROG where PROG_FOR_WHO in ('c', 'C') and STATUS = '1'");
		whereCond.append(")");

		int count = awardCrdpgMgr.queryMultiple(whereCond.toString(), result, null);
		// 沒資料return
		if (count <= 0) {
			return -1;
		}
		
		String lmsInvoiceNoPrefix = getLmsInvoiceNoPrefix();
		String lmsInvoiceNo = null;
		Vector<String> params = new Vector<String>();
		
		TbAwardCrdpgInfo awardCrdpgInfo = null;
		for (int i = 0; i < count; i++) {
			awardCrdpgInfo = (TbAwardCrdpgInfo) result.get(i);
			if (awardCrdpgInfo != null) {
				StringBuffer updateSql = new StringBuffer();
				updateSql.append("update TB_AWARD_CRDPG");
				updateSql.append(" set ACCUM_CNT = ACCUM_CNT + ?, ACCUM_VAL = ACCUM_VAL + ?,");
				updateSql.append(" AWARD_CNT = AWARD_CNT + ?, USED_ACCUM_VAL = USED_ACCUM_VAL + ?,");
				updateSql.append(" LAST_ACCUM_VAL = LAST_ACCUM_VAL + ?, LAST_USED_ACCUM_VAL = LAST_USED_ACCUM_VAL + ?");
				updateSql.append(" where PROG_ID = ? and RULE_ID = ?");
				updateSql.append(" and SERNO = ? and PROG_FOR_WHO_ID = ?");
				updateSql.append(" and EXPIRY_DATE = ?");

				// params is reused for every row, so it is cleared before each row's eleven values
				// are added in placeholder order. The counters are bound in their string form.
				params.clear();
				params.add(awardCrdpgInfo.getAccumCnt().toString());
				params.add(awardCrdpgInfo.getAccumVal().toString());
				params.add(awardCrdpgInfo.getAwardCnt().toString());
				params.add(awardCrdpgInfo.getUsedAccumVal().toString());
				params.add(awardCrdpgInfo.getLastAccumVal().toString());
				params.add(awardCrdpgInfo.getLastUsedAccumVal().toString());
				params.add(awardCrdpgInfo.getProgId());
				params.add(awardCrdpgInfo.getRuleId());
				params.add(awardCrdpgInfo.getSerno());
				params.add(new StringBuilder(String.valueOf(cardNo)).append(expiryDate).toString());
				params.add(expiryDate);
				//fail then Insert
				try {
					// The insert below runs only if this call throws SQLException. The exception
					// is caught and logged at debug level, not rethrown.
					DbUtil.sqlAction(updateSql.toString(), params, conn, false);
				} catch (SQLException se) {
					logger.debug("update TB_AWARD_CRDPG fail then Insert");
					lmsInvoiceNo = new StringBuilder(String.valueOf(lmsInvoiceNoPrefix)).append(ISOUtil.padLeft(new StringBuilder().append(i).toString(), 6, '0')).toString();
					awardCrdpgInfo.setProgForWhoId(new StringBuilder(String.valueOf(cardNo)).append(expiryDate).toString());
					awardCrdpgInfo.setExpiryDate(expiryDate);
					awardCrdpgInfo.setLmsInvoiceNo(lmsInvoiceNo);
					// The inserted row keeps the old row's counters, program, rule and serial, and
					// takes the new card identity and a generated invoice number.
					awardCrdpgMgr.insert(awardCrdpgInfo);
				}
				
			}
		}

		return 1;
	}

	//小計(加總)
	public static int AwardAccpgTransfer(Connection conn, BalTransferInfo balTransferInfo)throws SQLException {
		// Copies subtotal records of the old card to the new card and expiry with generated
		// invoice numbers, leaving the old rows in place. Returns -1 on missing card fields or
		// when no rows match, and 1 otherwise.
		String origCardNo = null;
		String origExpiryDate = null;
		String cardNo = null;
		String expiryDate = null;
		if(balTransferInfo != null){
			origCardNo = balTransferInfo.getOrigBalanceId();
			origExpiryDate = balTransferInfo.getOrigExpiryDate();
			cardNo = balTransferInfo.getNewBalanceId();
			expiryDate = balTransferInfo.getNewExpiryDate();
		}
		// check source and target card
		if (origCardNo == null || origCardNo.length() <= 0 || 
				origExpiryDate == null || origExpiryDate.length() <= 0 ||
				cardNo == null || cardNo.length() <= 0 || 
				expiryDate == null || expiryDate.length() <= 0)
			return -1;
		
		Vector result = new Vector();
		TbAwardAccpgMgr awardAccpgMgr = new TbAwardAccpgMgr(conn);
		StringBuffer whereCond = new StringBuffer();
		whereCond.append(" CARD_NO='");
		whereCond.append(origCardNo.replace("'", "''"));
		whereCond.append("' and EXPIRY_DATE='");
		whereCond.append(origExpiryDate.replace("'", "''"));
		// Unlike the other transfers, this filters on PROG_FOR_WHO_ID equal to the old card number
		// plus old expiry date, not on a program list.
		whereCond.append("' and PROG_FOR_WHO_ID='");
		whereCond.append(origCardNo.replace("'", "''"));
		whereCond.append(origExpiryDate.replace("'", "''"));
		whereCond.append("'");

		int count = awardAccpgMgr.queryMultiple(whereCond.toString(), result, null);
		// 沒資料return
		if (count <= 0) {
			return -1;
		}
		
		String lmsInvoiceNoPrefix = getLmsInvoiceNoPrefix();
		String lmsInvoiceNo = null;
		
		TbAwardAccpgInfo awardAccpgInfo = null;
		for (int i = 0; i < count; i++) {
			awardAccpgInfo = (TbAwardAccpgInfo) result.get(i);
			if (awardAccpgInfo != null) {
				lmsInvoiceNo = new StringBuilder(String.valueOf(lmsInvoiceNoPrefix)).append(ISOUtil.padLeft(new StringBuilder().append(i).toString(), 6, '0')).toString();
				awardAccpgInfo.setCardNo(cardNo);
				awardAccpgInfo.setExpiryDate(expiryDate);
				awardAccpgInfo.setLmsInvoiceNo(lmsInvoiceNo);
				awardAccpgMgr.insert(awardAccpgInfo);
			}
		}

		return 1;
	}

	//兌換紀錄	
	public static int RedeemPbnldTransfer(Connection conn, BalTransferInfo balTransferInfo)throws SQLException {
		// Uses the same copy scheme as AwardPbnldTransfer, but over redemption records filtered by
		// programs in TB_REDEEM_PROG. Each copy gets the new card, expiry, PROG_FOR_WHO_ID and a
		// generated invoice number.
		String origCardNo = null;
		String origExpiryDate = null;
		String cardNo = null;
		String expiryDate = null;
		if(balTransferInfo != null){
			origCardNo = balTransferInfo.getOrigBalanceId();
			origExpiryDate = balTransferInfo.getOrigExpiryDate();
			cardNo = balTransferInfo.getNewBalanceId();
			expiryDate = balTransferInfo.getNewExpiryDate();
		}
		// check source and target card
		if (origCardNo == null || origCardNo.length() <= 0 || 
				origExpiryDate == null || origExpiryDate.length() <= 0 ||
				cardNo == null || cardNo.length() <= 0 || 
				expiryDate == null || expiryDate.length() <= 0)
			return -1;
		
		Vector result = new Vector();
		TbRedeemPbnldMgr redeemPbnldMgr = new TbRedeemPbnldMgr(conn);
		StringBuffer whereCond = new StringBuffer();
		whereCond.append(" CARD_NO='");
		whereCond.append(origCardNo.replace("'", "''"));
		whereCond.append("' and EXPIRY_DATE='");
		whereCond.append(origExpiryDate.replace("'", "''"));
		whereCond.append("' and PROG_ID in (");
		whereCond.append("select PROG_ID From TB_REDEEM_PROG where PROG_FOR_WHO in ('c', 'C') and STATUS = '1'");
		whereCond.append(")");

		int count = redeemPbnldMgr.queryMultiple(whereCond.toString(), result, null);
		// 沒資料return
		if (count <= 0) {
			return -1;
		}
		
		String lmsInvoiceNoPrefix = getLmsInvoiceNoPrefix();
		String lmsInvoiceNo = null;
		
		TbRedeemPbnldInfo redeemPbnldInfo = null;
		for (int i = 0; i < count; i++) {
			redeemPbnldInfo = (TbRedeemPbnldInfo) result.get(i);
			if (redeemPbnldInfo != null) {
				lmsInvoiceNo = new StringBuilder(String.valueOf(lmsInvoiceNoPrefix)).append(ISOUtil.padLeft(new StringBuilder().append(i).toString(), 6, '0')).toString();
				redeemPbnldInfo.setCardNo(cardNo);
				redeemPbnldInfo.setExpiryDate(expiryDate);
				redeemPbnldInfo.setProgForWhoId(new StringBuilder(String.valueOf(cardNo)).append(expiryDate).toString());
				redeemPbnldInfo.setLmsInvoiceNo(lmsInvoiceNo);
				redeemPbnldMgr.insert(redeemPbnldInfo);
			}
		}

		return 1;
	}
	
	// "T" + two-digit year + three-digit day of year
	private static String getLmsInvoiceNoPrefix() {
		Calendar cal = Calendar.getInstance();
		StringBuffer ret = new StringBuffer();

		ret.append("T");
		// Calendar field 1 is YEAR and field 6 is DAY_OF_YEAR, both read in the server's default
		// time zone. substring(2) keeps the last two digits of a four-digit year, and day 7 pads
		// to 007, so the prefix is T, then two year digits, then 007.
		ret.append(Integer.toString(cal.get(1)).substring(2));
		ret.append(ISOUtil.padLeft(Integer.toString(cal.get(6)), 3, '0'));
		return ret.toString();
	}

	public static void insertOfflineAwardPbnld(LMSContext ctx, boolean isCareDuplicate) throws SQLException, TxException {
		// Writes offline award records: one per positive point slot and one per positive-qty
		// coupon of each campaign, taken from the context's offline points and coupon info. A
		// single OfflineTbAwardPbnldInfo is filled once with the transaction fields, and its
		// program, bonus, date and quantity fields are overwritten before every insert.
		logger.debug("insertOfflineAwardPbnld; isCareDuplicate = " + isCareDuplicate);

		OfflineAwardPointsInfo offlineAwardPointsInfo = ctx.getOfflineAwardPointsInfo();
		OfflineAwardCouponInfo offlineAwardCouponInfo = ctx.getOfflineAwardCouponInfo();

		String[] chipBonusId = ctx.getChipBonusId();
		
		OfflineAwardExtend offlineAwardExtend = new OfflineAwardExtend();
		OfflineTbAwardPbnldInfo tbAwardPbnldInfo = new OfflineTbAwardPbnldInfo();
		tbAwardPbnldInfo.setCardNo(ctx.getLMSCardNbr());
		tbAwardPbnldInfo.setExpiryDate(ctx.getLMSCardExpirationDate());
		tbAwardPbnldInfo.setLmsInvoiceNo(ctx.getLMSMsg().getHexStr(0xff2f));
		tbAwardPbnldInfo.setTermId(ctx.getLmsTerminalId());
		tbAwardPbnldInfo.setMerchId(ctx.getLmsMerchantId());
		tbAwardPbnldInfo.setCreditAuthAmt(ctx.getAuthAmt());
		tbAwardPbnldInfo.setCreditAuthCode("");
		tbAwardPbnldInfo.setTxnDate(ctx.getHostDate());
		tbAwardPbnldInfo.setTxnTime(ctx.getHostTime());
		tbAwardPbnldInfo.setPCode(ctx.getLMSMsg().getHexStr(0xff21));

		// for Points
		if (chipBonusId != null && offlineAwardPointsInfo != null && offlineAwardPointsInfo.getEachCampaignAward() != null) {
			Hashtable<String, PointsDatesArea> infoHash = offlineAwardPointsInfo.getEachCampaignAward();
			Enumeration<String> e = infoHash.keys();
			// insert pbnld
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			// Hashtable key enumeration has no defined order, so campaigns are written in no fixed
			// sequence. With isCareDuplicate set, the first failed insert stops all the ones after
			// it.
			while (e.hasMoreElements()) {
				String campaignId = e.nextElement();
				PointsDatesArea pda = infoHash.get(campaignId);
				if (campaignId != null && campaignId.length() > 0 && pda != null && !pda.isEmpty()) {
					tbAwardPbnldInfo.setProgId(campaignId);
					tbAwardPbnldInfo.setTxnCode(Integer.toString(8807));

					for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
						// Slot i pairs the campaign's point value with chipBonusId[i]. Slots with
						// zero or negative points, or with no chip bonus id, are skipped.
						if (pda.getPoint(i) > 0 && chipBonusId[i] != null && chipBonusId[i].length() > 0) {
							tbAwardPbnldInfo.setBonusId(chipBonusId[i]);
							tbAwardPbnldInfo.setBonusSdate(sdate);
							tbAwardPbnldInfo.setBonusEdate(pda.getEdate(i));
							tbAwardPbnldInfo.setBonusQty(pda.getPoint(i));

							boolean isInsertOk = offlineAwardExtend.offlineInsertPbnld(ctx.getConnection(), tbAwardPbnldInfo);
							// A failed insert throws only when isCareDuplicate is true, and it
							// copies the record's rcode to the context first. Otherwise the
							// failure is ignored and the loop continues.
							if (!isInsertOk && isCareDuplicate) {
								ctx.setRcode(tbAwardPbnldInfo.getRCode());
								throw new TxException("Insert Offline PBNLD Fail : " + tbAwardPbnldInfo.getRCode());
							}
						}
					}
				}
			}
		}

		// for Coupons
		if (offlineAwardCouponInfo != null && offlineAwardCouponInfo.getEachCampaignAward() != null) {
			Hashtable<String, AwardCouponList> couponAwardHash = offlineAwardCouponInfo.getEachCampaignAward();
			if (couponAwardHash != null && !couponAwardHash.isEmpty()) {
				Enumeration<String> e = couponAwardHash.keys();
				while (e.hasMoreElements()) {
					String campaignId = e.nextElement();
					AwardCouponList awardCouponList = couponAwardHash.get(campaignId);
					// Coupons need no chip bonus id, because each coupon carries its own id and
					// start and end dates.
					if (campaignId != null && campaignId.length() > 0 && !awardCouponList.isEmpty()) {
						tbAwardPbnldInfo.setProgId(campaignId);
						tbAwardPbnldInfo.setTxnCode(Integer.toString(8807));

						for (int i = 0; i < awardCouponList.size(); i++) {
							AwardCoupon awardCoupon = awardCouponList.get(i);
							if (awardCoupon != null && awardCoupon.getQty() > 0) {
								tbAwardPbnldInfo.setBonusId(awardCoupon.getId());
								tbAwardPbnldInfo.setBonusSdate(awardCoupon.getStartDate());
								tbAwardPbnldInfo.setBonusEdate(awardCoupon.getEndDate());
								tbAwardPbnldInfo.setBonusQty(awardCoupon.getQty());

								boolean isInsertOk = offlineAwardExtend.offlineInsertPbnld(ctx.getConnection(), tbAwardPbnldInfo);
								if (!isInsertOk && isCareDuplicate) {
									ctx.setRcode(tbAwardPbnldInfo.getRCode());
									throw new TxException("Insert Offline PBNLD Fail : " + tbAwardPbnldInfo.getRCode());
								}
							}
						}
					}
				}
			}
		}
	}

	//Online Transaction Fail
	public static TbOnlTxnErrInfo getTbOnlTxnErr(LMSContext ctx, String status) throws SQLException {
		// Looks up the error record of the current transaction, using the card, expiry and tag
		// 0xff2f invoice, with the given status. Returns null unless exactly one row matches.
		TbOnlTxnErrInfo onlTxnInfo = new TbOnlTxnErrInfo();
		onlTxnInfo.setCardNo(ctx.getLMSCardNbr());
		onlTxnInfo.setExpiryDate(ctx.getLMSCardExpirationDate());
		onlTxnInfo.setLmsInvoiceNo(ctx.getLMSMsg().getHexStr(0xff2f));
		onlTxnInfo.setStatus(status);
		Vector result = new Vector();

		TbOnlTxnErrMgr onlTxnErrMgr = new TbOnlTxnErrMgr(ctx.getConnection());
		int count = onlTxnErrMgr.queryMultiple(onlTxnInfo, result);

		if (count == 1) {
			onlTxnInfo = (TbOnlTxnErrInfo) result.get(0);
		} else {
			onlTxnInfo = null;
		}

		return onlTxnInfo;
	}
	//----------------
	//	null to 惡意卡blacklist
	//----------------
private static String sqlUpdateTbBlacklistSetting =
"update TB_BLACKLIST_SETTING set BLOCK_DATE='', BLOCK_TIME='' where CARD=? and EXPIRY_DATE=?";

	/**
	 * Clears BLOCK_DATE and BLOCK_TIME in the blacklist setting row of the current card and expiry
	 * from the context. The row itself is kept, and the updated row count is not checked.
	 */
	public static void updateTbBlacklistSetting(LMSContext ctx)throws SQLException{
		Vector<String> param = new Vector<String>();
		param.add(ctx.getLMSCardNbr());
		param.add(ctx.getLMSCardExpirationDate());

		DbUtil.sqlAction(sqlUpdateTbBlacklistSetting, param, ctx.getConnection());

	}
	
	
}
