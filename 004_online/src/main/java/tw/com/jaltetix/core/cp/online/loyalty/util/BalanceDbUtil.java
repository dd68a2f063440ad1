/*
 * Reads and adjusts loyalty bonus balances kept in three tables: TB_CARD_BAL keyed by card number
 * and expiry date, TB_ACCT_BAL keyed by account and region, and TB_CUST_BAL keyed by customer and
 * region. The query methods build a SELECT ... FOR UPDATE or a SUM statement from one bonus id, or
 * from the all-ids sentinel plus a query type. They bind today's yyyyMMdd date to leave out
 * expired rows and, when asked, rows that have not started yet, and return BonusBalInfo arrays or
 * a double. The update methods read award or redeem lists and card data from an LMSContext and add
 * amounts to CR_BONUS_QTY (awards and voids) or DB_BONUS_QTY (redeems), so a balance reads as
 * bal+cr-db. Host entry points pick the table from host mode "C", "A" or "U"; chip entry points
 * write TB_CARD_BAL and return at once when the chip mode is null. All statements run on the
 * connection the caller supplies, so the FOR UPDATE row locks last as long as the caller's
 * transaction on it.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.PointCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.mgr.TbAcctBalMgr;
import tw.com.jaltetix.service.db.mgr.TbCardBalMgr;
import tw.com.jaltetix.service.db.mgr.TbCustBalMgr;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISODate;

public class BalanceDbUtil {
	private static final Logger logger = Logger.getLogger(BalanceDbUtil.class);
	/**
	 * Sentinel bonus id. When passed to the getXxxBalInfo methods, the bonus_id = ? condition is
	 * dropped and rows are chosen by queryType through a TB_BONUS subquery. With a null or unknown
	 * queryType those methods return null without querying.
	 */
	public static final String QUERY_ALL_BONUSID="0000000000";
	/**
	 * Two-letter query types filter TB_BONUS on both BONUS_TYPE (first letter, 'H' or 'C') and
	 * BONUS_NATURE (second letter, 'C' or 'P'). Host ('H') queries report bal+cr-db as qty, while
	 * chip ('C') queries report bal_bonus_qty alone.
	 */
	public static final String QUERY_TYPE_HOST_COUPON="HC";
	public static final String QUERY_TYPE_CHIP_COUPON="CC";
	public static final String QUERY_TYPE_HOST_POINT="HP";
	public static final String QUERY_TYPE_CHIP_POINT="CP";
	/**
	 * Single-letter types filter on BONUS_TYPE only, so "C" returns chip coupons and chip points
	 * together, and "H" does the same for host bonuses.
	 */
	public static final String QUERY_TYPE_CHIP="C";
	public static final String QUERY_TYPE_HOST="H";
	/**
	 * Debits only the earliest-expiring row. The subquery picks MIN(BONUS_EDATE) among the card's
	 * unexpired rows for this bonus id, so the caller must bind card number, expiry date and bonus
	 * id twice: once for the outer WHERE and once for the subquery, followed by today's date as
	 * yyyyMMdd. If two rows share that minimum end date, both are updated.
	 */
	private static final String sqlUpdateHostBonusBalanceRedeemPointC ="update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_EDATE = (select MIN(BONUS_EDATE) from TB_CARD_BAL where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_EDATE>=?)";
	/**
	 * Void counterpart of the debit above. It adds to CR_BONUS_QTY of the same earliest-expiring
	 * row instead of subtracting from DB_BONUS_QTY. A redeem of 30 followed by its void therefore
	 * leaves bal+cr-db where it started: 100 + 30 - 30 = 100. It takes the same eight placeholders
	 * in the same order.
	 */
	private static final String sqlUpdateHostBonusBalanceRedeemVoidPointC="update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_EDATE = (select MIN(BONUS_EDATE) from TB_CARD_BAL where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_EDATE>=?)";
	private static final String sqlUpdateHostBonusBalanceRedeemPointA="update TB_ACCT_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
	private static final String sqlUpdateHostBonusBalanceRedeemVoidPointA="update TB_ACCT_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
	private static final String sqlUpdateHostBonusBalanceRedeemPointU="update TB_CUST_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
	private static final String sqlUpdateHostBalRedeemVoidPointU="update TB_CUST_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
	/**
	 * the bonus expire date is sorted in ascending order
	 * 
	 * @param cardNo
	 * @param expiryDate
	 * @param bonusId
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found  
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getCardBalInfo(String cardNo,
			String expiryDate, String bonusId, Connection conn)
			throws SQLException {
		// Passes a null queryType and includeUneffective false. A real bonus id works as usual,
		// but the all-ids sentinel returns null through this overload because no query type is
		// given.
		return BalanceDbUtil.getCardBalInfo(cardNo, expiryDate, bonusId, null,false,
				conn);
	}
	/**
	 * the bonus expire date is sorted in ascending order
	 * @param cardNo
	 * @param expiryDate
	 * @param bonusId
	 * @param includeUneffective bonus that is not yet effective will be queried too
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found 
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getCardBalInfo(String cardNo,
			String expiryDate, String bonusId,boolean includeUneffective, Connection conn)
			throws SQLException {
		// Same as the overload above, except that the caller chooses whether rows not yet started
		// are included.
		return BalanceDbUtil.getCardBalInfo(cardNo, expiryDate, bonusId, null,includeUneffective,
				conn);
	}
	/**
	 * the bonus expire date is sorted in ascending order
	 * @param cardNo
	 * @param expiryDate
	 * @param bonusId
	 * @param queryType
	 *            "HC"(Host coupon),"CC"(Chip Coupon),"HP"(Host point),"CP"(Chip Point)
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found 
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getCardBalInfo(String cardNo,
			String expiryDate, String bonusId, String queryType, Connection conn)
			throws SQLException {
		// Lets the all-ids sentinel be combined with a query type while keeping the default of
		// effective rows only.
		return BalanceDbUtil.getCardBalInfo(cardNo, expiryDate, bonusId, queryType,false,
				conn);
	}
	/**
	 * the bonus expire date is sorted in ascending order
	 * @param cardNo
	 * @param expiryDate
	 * @param bonusId
	 * @param queryType
	 *            "HC"(Host coupon),"CC"(Chip Coupon),"HP"(Host point),"CP"(Chip Point)
	 * @param includeUneffective bonus that is not yet effective will be queried too
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found 
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getCardBalInfo(String cardNo,
			String expiryDate, String bonusId, String queryType,
			boolean includeUneffective, Connection conn) throws SQLException {
		// This card variant throws on null input, whereas the account and customer variants return
		// null for a null bonus id and check nothing else.
		if ((cardNo == null) || (expiryDate == null) || (bonusId == null)
				|| (conn == null)) {
			throw new IllegalArgumentException("input params is null");
		}
		BonusBalInfo[] ret = null;
		// Reads the first character before the sentinel check, so an empty bonusId throws
		// StringIndexOutOfBoundsException before any SQL is built.
		char ch = bonusId.charAt(0);
		StringBuffer sqlCmd = new StringBuffer();
		// The sentinel branch builds a type-filtered query. Its bind list has no bonus id, which
		// the parameter step below skips for the same condition.
		if( bonusId.equals(QUERY_ALL_BONUSID)){
			if( queryType==null ){
				return ret;
			}
			// In every type branch the includeUneffective form drops "bonus_sdate<=?", so rows
			// starting in the future are returned. Both forms keep "bonus_edate>=?" to exclude
			// expired rows, sort by end date then start date, and lock the rows FOR UPDATE.
			if( queryType.equals( QUERY_TYPE_HOST_COUPON)){
				if( includeUneffective ){
					// Host qty is net of credits and debits. For example, bal 100, cr 20 and db 30
					// yield qty 90.
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate,  bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='C')");
					sqlCmd.append(" Order by edate, sdate for update");
				} else {	
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate,  bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_sdate<=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='C')");
					sqlCmd.append(" Order by edate, sdate for update");
				}	
			} else if( queryType.equals(QUERY_TYPE_CHIP_COUPON)){
				if( includeUneffective ){	
					// Chip qty is bal_bonus_qty only. The same row (bal 100, cr 20, db 30) yields
					// 100 here, because cr and db are not counted for chip types.
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='C')");
					sqlCmd.append(" Order by edate, sdate for update");
				} else {
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_sdate<=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='C')");
					sqlCmd.append(" Order by edate, sdate for update");
				}
			}else if( queryType.equals(QUERY_TYPE_HOST_POINT)){
				if( includeUneffective ){	
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate,  bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='P')");
					sqlCmd.append(" Order by edate, sdate for update");
				} else {
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate,  bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_sdate<=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='P')");
					sqlCmd.append(" Order by edate, sdate for update");
				}
			} else if( queryType.equals(QUERY_TYPE_CHIP_POINT)){
				if( includeUneffective ){
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='P')");
					sqlCmd.append(" Order by edate, sdate for update");
				} else {
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_sdate<=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='P')");
					sqlCmd.append(" Order by edate, sdate for update");
				}
			} else if( queryType.equals(QUERY_TYPE_HOST)){
				if( includeUneffective ){
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate,  bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
					sqlCmd.append(" Order by edate, sdate for update");
				} else {
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate,  bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_sdate<=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
					sqlCmd.append(" Order by edate, sdate for update");
				}
			} else if( queryType.equals(QUERY_TYPE_CHIP)){
				if( includeUneffective ){
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
					sqlCmd.append(" Order by edate, sdate for update");
				} else {
					sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_sdate<=? and bonus_edate>=?");
					sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
					sqlCmd.append(" Order by edate, sdate for update");
				}
			} else {
				// An unrecognised query type returns null without touching the database.
				return ret ;
			}
		} else if (BonusID.isChipBonus(ch)) {
			if( includeUneffective ){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_id=? and bonus_edate>=? Order by edate, sdate for update");
			} else {
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
			}
		} else if (BonusID.isHostBonus(ch)) {
			if( includeUneffective ){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_id=? and bonus_edate>=? Order by edate, sdate for update");
			} else {
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty +cr_bonus_qty-db_bonus_qty as qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
			}
		} else {
			// An id that is neither chip nor host yields null, the same result as "no rows".
			return ret;
		}

		// The same date string fills every date placeholder, so a single call compares all rows
		// against one day.
		String curDate = ISODate.formatDate(new Date(), "yyyyMMdd");

		// The bind order must match the placeholders. For bonus id B with includeUneffective false
		// it is [cardNo, expiryDate, B, today, today]. For the sentinel with includeUneffective
		// true it is [cardNo, expiryDate, today].
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		if( ! bonusId.equals(QUERY_ALL_BONUSID) ){
			params.add(bonusId);
		}
		if( ! includeUneffective ){
			params.add(curDate);
		}
		// This last date binds "bonus_edate>=?", so a row whose end date is today still counts as
		// unexpired.
		params.add(curDate);

		// DbUtil.select returns one Vector per row, with columns in SELECT order: bonus_id, sdate,
		// edate, qty.
		Vector vector = DbUtil.select(sqlCmd.toString(), params, conn);

		// With no rows ret stays null instead of an empty array, so every caller must check for
		// null.
		if ((vector != null) && (vector.size() > 0)) {
			ret = new BonusBalInfo[vector.size()];

			Vector tmp = null;
			for (int i = 0; i < vector.size(); i++) {
				tmp = (Vector) vector.get(i);
				// A null row Vector leaves its slot in the array null, so the array can hold null
				// entries.
				if (tmp != null) {
					ret[i] = new BonusBalInfo();
					ret[i].setBonusId((String) tmp.get(0));
					ret[i].setStartDate((String) tmp.get(1));
					ret[i].setEndDate((String) tmp.get(2));
					ret[i].setQty(((Number) tmp.get(3)).doubleValue());
				}
			}
		}
		return ret;
	}


	/**
	 * the bonus expire date is sorted in ascending order
	 * 
	 * @param regionId
	 * @param acctId
	 * @param bonusId
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found  
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getAcctBalInfo(String regionId, String acctId,
			String bonusId, Connection conn) throws SQLException {
		return BalanceDbUtil.getAcctBalInfo(regionId, acctId, bonusId, null,false, conn);
	}
	/**
	 * the bonus expire date is sorted in ascending order
	 * @param regionId
	 * @param acctId
	 * @param bonusId
	 * @param includeUneffective  not used, only effective bonus is queried
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found 
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getAcctBalInfo(String regionId, String acctId,
			String bonusId, boolean includeUneffective,Connection conn) throws SQLException {
		return BalanceDbUtil.getAcctBalInfo(regionId, acctId, bonusId, null,includeUneffective, conn);
	}
	/**
	 * the bonus expire date is sorted in ascending order
	 * @param regionId
	 * @param acctId
	 * @param bonusId
	 * @param queryType
	 *            "HC"(Host coupon),"CC"(Chip Coupon),"HP"(Host point),"CP"(Chip Point)
	 * @param includeUneffective  not used, only effective bonus is queried
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found 
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getAcctBalInfo(String regionId, String acctId,
			String bonusId, String queryType, boolean includeUneffective,Connection conn)
			throws SQLException {
		// A null bonus id returns null here; regionId, acctId and conn are not checked before use.
		BonusBalInfo[] ret = null;
		if( bonusId==null ){
			return ret;
		}
		// As in the card variant, an empty bonusId throws at charAt(0).
		char ch = bonusId.charAt(0);
		StringBuffer sqlCmd = new StringBuffer();
		// The sentinel needs a known queryType; otherwise null is returned without a query.
		if( bonusId.equals( QUERY_ALL_BONUSID )){
			if( queryType==null ){
				return ret;
			}
			// Every account statement binds both "bonus_sdate<=?" and "bonus_edate>=?", so the
			// includeUneffective flag does not change the SQL or the bind list here.
			if( queryType.equals( QUERY_TYPE_HOST_COUPON)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='C')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_CHIP_COUPON)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='C')");
				sqlCmd.append(" Order by edate, sdate for update");
			}else if( queryType.equals(QUERY_TYPE_HOST_POINT)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='P')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_CHIP_POINT)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='P')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_HOST)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_CHIP)){		
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else {
				return ret;
			}
		} else if (BonusID.isChipBonus(ch)) {
			// Single chip id: qty is bal_bonus_qty only, ordered and locked like the card query.
			sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
		} else if (BonusID.isHostBonus(ch)) {
			// Single host id: qty is bal+cr-db for each period row.
			sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_ACCT_BAL Where acct_id=? and region_id=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
		} else {
			return ret;
		}

		String curDate = ISODate.formatDate(new Date(), "yyyyMMdd");
		Vector<String> params = new Vector<String>();
		// acctId is bound before regionId because the WHERE clause lists acct_id before region_id.
		// The argument order of this method is the reverse.
		params.add(acctId);
		params.add(regionId);

		if( ! bonusId.equals(QUERY_ALL_BONUSID)  ){
			params.add(bonusId);
		}
		// Two dates are bound in every case, the first for the start-date test and the second for
		// the end-date test.
		params.add(curDate);
		params.add(curDate);
		
		Vector records = DbUtil.select(sqlCmd.toString(), params, conn);
		if ((records != null) && (records.size() > 0)) {
			// Rows are mapped the same way as in getCardBalInfo; an empty result leaves ret null.
			ret = new BonusBalInfo[records.size()];

			Vector tmp = null;
			for (int i = 0; i < records.size(); i++) {
				tmp = (Vector) records.get(i);
				if (tmp != null) {
					ret[i] = new BonusBalInfo();
					ret[i].setBonusId((String) tmp.get(0));
					ret[i].setStartDate((String) tmp.get(1));
					ret[i].setEndDate((String) tmp.get(2));
					ret[i].setQty(((Number) tmp.get(3)).doubleValue());
				}
			}
		}
		return ret;
	}

	/**
	 * the bonus expire date is sorted in ascending order
	 * 
	 * @param regionId
	 * @param custId
	 * @param bonusId
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found   
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getCustBalInfo(String regionId, String custId,
			String bonusId, Connection conn) throws SQLException {
		return  BalanceDbUtil.getCustBalInfo(regionId, custId,bonusId,null, false, conn);
	}
	/**
	 * the bonus expire date is sorted in ascending order
	 * @param regionId
	 * @param custId
	 * @param bonusId
	 * @param includeUneffective not used, only effective bonus is queried
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found 
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getCustBalInfo(String regionId, String custId,
			String bonusId, boolean includeUneffective, Connection conn) throws SQLException {
		return  BalanceDbUtil.getCustBalInfo(regionId, custId,bonusId,null, includeUneffective,conn);
	}
	/**
	 * the bonus expire date is sorted in ascending order
	 * @param regionId
	 * @param custId
	 * @param bonusId
	 * @param queryType
	 *            "HC"(Host coupon),"CC"(Chip Coupon),"HP"(Host point),"CP"(Chip Point)
	 * @param includeUneffective not used, only effective bonus is queried
	 * @param conn
	 * @return a BonusBalInfo[]. null if not found 
	 * @throws SQLException
	 */
	public static BonusBalInfo[] getCustBalInfo(String regionId, String custId,
			String bonusId,String queryType, boolean includeUneffective, Connection conn) throws SQLException {
		BonusBalInfo[] ret = null;
		// A null bonus id short-circuits to null, as in the account variant.
		if( bonusId==null  ){
			return ret;
		}
		char ch = bonusId.charAt(0);
		StringBuffer sqlCmd = new StringBuffer();
		if( bonusId.equals( QUERY_ALL_BONUSID )){
			if( queryType==null ){
				return ret;
			}
			// Customer statements mirror the account ones on TB_CUST_BAL and likewise require rows
			// to have started by today.
			if( queryType.equals( QUERY_TYPE_HOST_COUPON)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='C')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_CHIP_COUPON)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='C')");
				sqlCmd.append(" Order by edate, sdate for update");
			}else if( queryType.equals(QUERY_TYPE_HOST_POINT)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='P')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_CHIP_POINT)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='P')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_HOST)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else if( queryType.equals(QUERY_TYPE_CHIP)){
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?");
				sqlCmd.append(" and bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
				sqlCmd.append(" Order by edate, sdate for update");
			} else{
				return ret;
			}
		} else if (BonusID.isChipBonus(ch)) {
			// Single chip id against the customer table, binding custId, regionId, bonusId and two
			// dates.
			sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
			if (bonusId.equals(QUERY_ALL_BONUSID)) {
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
			}
 		} else if (BonusID.isHostBonus(ch)) {
			// Single host id against the customer table, reporting bal+cr-db for each row.
			sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
			if (bonusId.equals(QUERY_ALL_BONUSID)) {
				sqlCmd.append("Select bonus_id, bonus_sdate as sdate, bonus_edate as edate, bal_bonus_qty+cr_bonus_qty-db_bonus_qty as qty From TB_CUST_BAL Where cust_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=? Order by edate, sdate for update");
			}
 		} else {
			return ret;
		}

		String curDate = ISODate.formatDate(new Date(), "yyyyMMdd");
		Vector<String> params = new Vector<String>();
		// custId comes first and regionId second, matching "cust_id=? and region_id=?".
		params.add(custId);
		params.add(regionId);
		if( ! bonusId.equals(QUERY_ALL_BONUSID)  ){
			params.add(bonusId);
		}
		params.add(curDate);
		params.add(curDate);
		
		// Each record becomes one BonusBalInfo in end-date order; no records leaves the result
		// null.
		Vector records = DbUtil.select(sqlCmd.toString(), params, conn);

		if ((records != null) && (records.size() > 0)) {
			ret = new BonusBalInfo[records.size()];

			Vector tmp = null;
			for (int i = 0; i < records.size(); i++) {
				tmp = (Vector) records.get(i);
				if (tmp != null) {
					ret[i] = new BonusBalInfo();
					ret[i].setBonusId((String) tmp.get(0));
					ret[i].setStartDate((String) tmp.get(1));
					ret[i].setEndDate((String) tmp.get(2));
					ret[i].setQty(((Number) tmp.get(3)).doubleValue());
				}
			}
		}
		return ret;
	}

	public static BonusBalInfo[] getHostCouponBal(String hostMode,
			TbCardInfo cardInfo, String bonusId, Connection conn)
			throws SQLException {
		// Default overload: no query type, effective rows only. The sentinel therefore yields null
		// through it.
		return getHostCouponBal( hostMode,cardInfo,bonusId,null, conn);
	
	}
	public static BonusBalInfo[] getHostCouponBal(String hostMode,
			TbCardInfo cardInfo, String bonusId,String queryType, Connection conn)
			throws SQLException {
		// Adds a query type and keeps the effective-only default.
		return getHostCouponBal( hostMode,cardInfo,bonusId,queryType,false,conn);
	}
	/**
	 * Picks the balance table from hostMode: "C" reads card rows by card number and expiry, "A"
	 * account rows by region and account, and "U" customer rows by region and customer. The match
	 * is case-sensitive here, unlike getHostBalQty. A null mode, a null bonus id or any other mode
	 * returns null.
	 */
	public static BonusBalInfo[] getHostCouponBal(String hostMode,
			TbCardInfo cardInfo, String bonusId,String queryType,boolean includeUneffective, Connection conn)
			throws SQLException {
		// All five getters run before the null checks, so cardInfo must be non-null even when
		// hostMode is null.
		String cardNo = cardInfo.getCardNo();
		String expiryDate = cardInfo.getExpiryDate();
		String regionId = cardInfo.getRegionId();
		String acctId = cardInfo.getAcctId();
		String custId = cardInfo.getCustId();

		BonusBalInfo[] bonusBalInfo = null;
		if (hostMode != null && bonusId != null) {
			if (hostMode.equals("C")) {
				bonusBalInfo = getCardBalInfo(cardNo, expiryDate, bonusId, queryType,includeUneffective,conn);
			} else if (hostMode.equals("A")) {
				bonusBalInfo = getAcctBalInfo(regionId, acctId, bonusId, queryType,includeUneffective,conn);
			} else if (hostMode.equals("U")) {
				bonusBalInfo = getCustBalInfo(regionId, custId, bonusId, queryType,includeUneffective,conn);
			}
		}
		return bonusBalInfo;
	}
	/**
	 * only effective bonus is included
	 * @param hostMode
	 * @param cardInfo
	 * @param id
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public static double getHostBalQty(String hostMode , TbCardInfo cardInfo , String id ,Connection conn) throws SQLException{
		// Effective-only form; delegates with includeUneffective false.
		return getHostBalQty(hostMode, cardInfo,id, false, conn);
	}
	/**
	 * 
	 * @param hostMode
	 * @param cardInfo
	 * @param id
	 * @param includeUneffective bonus that is not yet effective will be counted too
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public static double getHostBalQty(String hostMode , TbCardInfo cardInfo , String id ,boolean includeUneffective,Connection conn) throws SQLException{
		double balQty = 0;
		
		// Returns 0 for missing input, which callers cannot tell apart from a real zero balance.
		if( hostMode == null || cardInfo == null || id == null || id.length()<=0 ){
			logger.debug("param is null");
			return balQty;
		}
		logger.debug( String.format("getHostBalQty(%s,cardinfo,%s)",hostMode,id));
		// equalsIgnoreCase accepts "c", "a" and "u" as well. Any other mode leaves the result at
		// 0.
		if (hostMode.equalsIgnoreCase("C")) {
			balQty = getCardBalQty(cardInfo.getCardNo(), cardInfo.getExpiryDate(), id,includeUneffective, conn);
		}
		else if (hostMode.equalsIgnoreCase("A")) {
			balQty= getAcctBalQty(cardInfo.getRegionId(),cardInfo.getAcctId(), id,includeUneffective, conn);
		}
		else if (hostMode.equalsIgnoreCase("U")) {
			balQty = getCustBalQty(cardInfo.getRegionId(), cardInfo.getCustId(), id,includeUneffective, conn);
		}
		return balQty;
	}
	public static double getCardBalQty(String cardNo, String expiryDate,
			String bonusId, Connection connection) throws SQLException {
		// Effective-only default for the card sum.
		return getCardBalQty(cardNo, expiryDate, bonusId, false, connection);
	}
	
	/**only effective bonus is counted
	 * 
	 * @param cardNo
	 * @param expiryDate
	 * @param bonusId
	 * @param includeUneffective bonus that is not yet effective will be counted too
	 * @param connection
	 * @throws SQLException
	 */
	public static double getCardBalQty(String cardNo, String expiryDate,
			String bonusId, boolean includeUneffective, Connection connection) throws SQLException {
		double ret = 0;
		// Returns 0 for a null or empty bonus id; this check also guards the charAt(0) call
		// further down.
		if (bonusId == null || bonusId.length() <= 0) {
			logger.debug("bonusId==null || bonusId.length()<=0");
			return ret;
		}
		String sqlCmd2 = null ;
		
		// Sums across all matching period rows. For rows (bal 100, cr 20, db 30) and (bal 50, cr
		// 0, db 10) the result is 150 + 20 - 40 = 130. Unlike the chip branch of getCardBalInfo,
		// cr and db are counted for chip ids too.
		if( includeUneffective ){
			sqlCmd2 = "select sum(bal_bonus_qty)+sum(cr_bonus_qty)-sum(db_bonus_qty) as bonus_qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_id=? and bonus_edate>=?";
		} else {
			sqlCmd2 = "select sum(bal_bonus_qty)+sum(cr_bonus_qty)-sum(db_bonus_qty) as bonus_qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=?";
		}
		String curDate = ISODate.formatDate(new Date(), "yyyyMMdd");
		Vector<String> params = new Vector<String>();
		// Bind order is cardNo, expiryDate, bonusId, then today once or twice depending on
		// includeUneffective, matching the two statement forms above.
		params.add(cardNo);
		params.add(expiryDate);
		params.add(bonusId);
		if( ! includeUneffective ){
			params.add(curDate);
		}
		params.add(curDate);
		Number number = null ;
		// Only ids whose first character passes isPointBonus or isCouponBonus are queried, and
		// both branches run the same statement. Any other id returns 0.
		char ch = bonusId.charAt(0);
		if (BonusID.isPointBonus(ch)) {
			number = DbUtil.getNumber(sqlCmd2, params,connection);
		} else if (BonusID.isCouponBonus(ch)) {
			number = DbUtil.getNumber(sqlCmd2, params, connection);
		}
		// A null Number from getNumber, such as when there is nothing to sum, leaves the result at
		// 0.
		if ( number != null )
			ret = number.doubleValue();
		return ret;
	}

	public static double getAcctBalQty(String regionId, String acctId,
			String bonusId, Connection connection) throws SQLException {
		// Effective-only default for the account sum.
		return getAcctBalQty(regionId,acctId,bonusId,false, connection);
	}
	/**only effective bonus is counted
	 * 
	 * @param regionId
	 * @param acctId
	 * @param bonusId
	 * @param includeUneffective bonus that is not yet effective will be counted too
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	public static double getAcctBalQty(String regionId, String acctId,
			String bonusId,boolean includeUneffective, Connection connection) throws SQLException {
		double ret = 0;
		if (bonusId == null || bonusId.length() <= 0) {
			logger.debug("bonusId==null || bonusId.length()<=0");
			return ret;
		}
		String sqlCmd = null ;
		if( includeUneffective ){
			// region_id comes last in both forms, so regionId must be the final bind value.
			sqlCmd = " select sum(bal_bonus_qty)+sum(cr_bonus_qty)-sum(db_bonus_qty) as bonus_qty From TB_ACCT_BAL Where acct_id=? and bonus_id=? and bonus_edate>=? and region_id=? ";
		} else {
			sqlCmd = " select sum(bal_bonus_qty)+sum(cr_bonus_qty)-sum(db_bonus_qty) as bonus_qty From TB_ACCT_BAL Where acct_id=? and bonus_id=? and bonus_sdate<=? and bonus_edate>=? and region_id=? ";
		}
		String curDate = ISODate.formatDate(new Date(), "yyyyMMdd");
		Vector<String> params = new Vector<String>();
		// Bind order is acctId, bonusId, then today once or twice, then regionId.
		params.add(acctId);
		params.add(bonusId);
		if( ! includeUneffective ){
			params.add(curDate);
		}
		params.add(curDate);
		params.add(regionId);
		Number number = null ;
		char ch = bonusId.charAt(0);
		// Only host ids are summed from the account table; chip ids return 0 without a query.
		if (BonusID.isHostBonus(ch)) {
			number = DbUtil.getNumber(sqlCmd, params, connection);
		}
		if( number != null )
			ret = number.doubleValue();
		return ret;
	}

	public static double getCustBalQty(String regionId, String custId,
			String bonusId, Connection connection) throws SQLException {
		// Effective-only default for the customer sum.
		return getCustBalQty( regionId,  custId , bonusId, false, connection);
	}
	
	/**
	 * only effective bonus is included in count
	 * @param regionId
	 * @param custId
	 * @param bonusId
	 * @param includeUneffective bonus that is not yet effective will be included in count too
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	public static double getCustBalQty(String regionId, String custId,
			String bonusId,boolean includeUneffective, Connection connection) throws SQLException {
		double ret = 0;
		if (bonusId == null || bonusId.length() <= 0)
			return ret;

		String sqlCmd = null ;

		if( includeUneffective ){
			// Here region_id comes before the date tests, unlike the account statement, so the
			// bind order differs between the two.
			sqlCmd="select sum(bal_bonus_qty)+sum(cr_bonus_qty)-sum(db_bonus_qty) as bonus_qty From TB_CUST_BAL Where cust_id=? and bonus_id=? and region_id=? and bonus_edate>=?";
		} else {	
			sqlCmd="select sum(bal_bonus_qty)+sum(cr_bonus_qty)-sum(db_bonus_qty) as bonus_qty From TB_CUST_BAL Where cust_id=? and bonus_id=? and region_id=? and bonus_sdate<=? and bonus_edate>=?";
		}
		String curDate = ISODate.formatDate(new Date(), "yyyyMMdd");
		
		Vector<String> params = new Vector<String>();
		// Bind order is custId, bonusId, regionId, then today once or twice.
		params.add(custId);
		params.add(bonusId);
		params.add(regionId);
		if( ! includeUneffective ){
			params.add(curDate);
		}
		params.add(curDate);
		
		Number number = null ;
		char ch = bonusId.charAt(0);
		// Host ids only; any other id returns 0.
		if (BonusID.isHostBonus(ch)) {
			number = DbUtil.getNumber(sqlCmd, params, connection);
		}
		if( number!=null )
			ret = number.doubleValue();
		return ret;
	}
	
	
	/**
	 * @param hostMode
	 * @param cardInfo
	 * @param id
	 * @param sdate
	 * @param edate
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public static double getHostBalQty(String hostMode , TbCardInfo cardInfo , String id , String sdate ,String edate , Connection conn) throws SQLException{
		// Reads one exact period row instead of summing over effective rows. The mode routing
		// matches the overload above, and the same 0 result applies for missing input or an
		// unknown mode.
		double balQty = 0;
		
		if( hostMode == null || cardInfo == null || id == null || id.length()<=0 ){
			logger.debug("param is null");
			return balQty;
		}
		
		logger.debug( String.format("getHostBalQty(%s,cardinfo,%s)",hostMode,id));
		if (hostMode.equalsIgnoreCase("C")) {
			balQty = getCardBalQty(cardInfo.getCardNo(), cardInfo.getExpiryDate(), id ,sdate,edate,conn);
		}
		else if (hostMode.equalsIgnoreCase("A")) {
			balQty= getAcctBalQty(cardInfo.getRegionId(),cardInfo.getAcctId(), id, sdate, edate,conn);
		}
		else if (hostMode.equalsIgnoreCase("U")) {
			balQty = getCustBalQty(cardInfo.getRegionId(), cardInfo.getCustId(), id, sdate, edate, conn);
		}
		return balQty;
	}
	/**
	 * Matches the row by exact start and end date, with no check against today, so expired and
	 * future rows can be read. FOR UPDATE locks the row for the caller's transaction.
	 */
	public static double getCardBalQty(String cardNo, String expiryDate,
			String bonusId ,String sdate ,String edate , Connection connection) throws SQLException {
		double ret = 0;
		if (bonusId == null || bonusId.length() <= 0) {
			logger.debug("bonusId==null || bonusId.length()<=0");
			return ret;
		}
		// Computes bal+cr-db for a single row. For bal 100, cr 20, db 30 it returns 90.
		String sqlCmd2 = " select bal_bonus_qty+cr_bonus_qty-db_bonus_qty as bonus_qty From TB_CARD_BAL Where CARD_NO=? and expiry_date=? and bonus_id=? and bonus_sdate=? and bonus_edate=? for update ";
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		params.add(bonusId);
		params.add(sdate);
		params.add(edate);
		Number number = null;
		// No bonus-id classification is done here, unlike the effective-date card sum, so chip and
		// host ids are read alike.
		number = DbUtil.getNumber(sqlCmd2, params, connection);

		if (number != null)
			ret = number.doubleValue();
		return ret;
	}

	public static double getAcctBalQty(String regionId, String acctId,
			String bonusId,String sdate ,String edate ,  Connection connection) throws SQLException {
		double ret = 0;
		if (bonusId == null || bonusId.length() <= 0) {
			logger.debug("bonusId==null || bonusId.length()<=0");
			return ret;
		}
		// Binds acctId, bonusId, sdate, edate and then regionId, following the WHERE order.
		String sqlCmd = " select bal_bonus_qty+cr_bonus_qty-db_bonus_qty as bonus_qty From TB_ACCT_BAL Where acct_id=? and bonus_id=? and bonus_sdate=? and bonus_edate=? and region_id=? for update ";
		Vector<String> params = new Vector<String>();
		params.add(acctId);
		params.add(bonusId);
		params.add(sdate);
		params.add(edate);
		params.add(regionId);
		Number number = null;
		number = DbUtil.getNumber(sqlCmd, params, connection);
		if (number != null)
			ret = number.doubleValue();
		return ret;
	}

	public static double getCustBalQty(String regionId, String custId,
			String bonusId,String sdate ,String edate , Connection connection) throws SQLException {
		double ret = 0;
		if (bonusId == null || bonusId.length() <= 0)
			return ret;

		// Binds custId, bonusId, regionId, sdate and then edate, following the WHERE order.
		String sqlCmd = " select bal_bonus_qty+cr_bonus_qty-db_bonus_qty as bonus_qty From TB_CUST_BAL Where cust_id=? and bonus_id=? and region_id=? and bonus_sdate=? and bonus_edate=? for update";
		Vector<String> params = new Vector<String>();
		params.add(custId);
		params.add(bonusId);
		params.add(regionId);
		params.add(sdate);
		params.add(edate);
		Number number = null;
		number = DbUtil.getNumber(sqlCmd, params, connection);
		if (number != null)
			ret = number.doubleValue();
		return ret;
	}
	
	
	/**
	 * credits each chip coupon award to TB_CARD_BAL, inserting a new row when no matching row exists
	 * @param ctx
	 * @throws SQLException
	 */
	public static void updateChipBonusBalanceRewardCoupon(LMSContext ctx)
			throws SQLException {
		
		
		// A null chip mode means there is no chip side to update, so nothing is written.
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		// Reads the chip coupon awards; a null or empty list ends the call before any SQL runs.
		AwardCouponList chipCouponAward = ctx.getChipCouponAward();
		if( chipCouponAward == null || chipCouponAward.isEmpty() )
			return;
		
		AwardCoupon ac =null;
		
		TbCardBalInfo cardBal = null;
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		for( int i =0 ;i< chipCouponAward.size() ; i++ ){
			ac = chipCouponAward.get(i);
			// Null awards and awards with an empty id are skipped. The id must be non-null because
			// length() is called on it.
			if( ac == null || ac.getId().length() <=0 )
				continue;
			// Upsert step one: credit the row for this exact card, bonus id and period.
			String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
			Vector<String> params = new Vector<String>();
			
			// The quantity is bound as its Double.toString text, so 5 becomes "5.0".
			params.add( Double.toString(ac.getQty()));
			params.add(cardNo);
			params.add(expiryDate);
			params.add(ac.getId());
			params.add(ac.getStartDate());
			params.add(ac.getEndDate());
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			// When no row matched, a new row is inserted carrying the award as its credit. A first
			// award of 5 creates a row with cr 5; a second award of 5 for the same period updates
			// it to cr 10.
			if( sr == null || sr.getRecordCount() ==0 ){
				// insert
				cardBal =new TbCardBalInfo();
				cardBal.setCardNo(cardNo);
				cardBal.setExpiryDate(expiryDate);
				cardBal.setBonusId( ac.getId() );
				cardBal.setBonusSdate( ac.getStartDate()); 
				cardBal.setBonusEdate( ac.getEndDate() ); 
				cardBal.setCrBonusQty( ac.getQty() ); 
				// The manager was built on ctx.getConnection(), so the insert runs on the same
				// connection as the update before it.
				cardBalMgr.insert(cardBal); 
			} else {
				//successfully update
				logger.debug("update count:"+sr.getRecordCount());
			}
		}
	}
	/**
	 * Same credit-or-insert flow as updateChipBonusBalanceRewardCoupon, but fed by the chip paper
	 * coupon award list. Entries are skipped only when null; there is no empty-id check.
	 */
	public static void updateChipBonusBalanceRewardPaperCoupon(LMSContext ctx) throws SQLException{
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		if( chipPaperCouponAward == null || chipPaperCouponAward.isEmpty() )
			return;
		
		// The size is read once before the loop, so the list is expected not to change during the
		// call.
		int numPaperAward = chipPaperCouponAward.size();
		AwardCoupon ac = null;
		
		TbCardBalInfo cardBal = null;
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		for( int i = 0 ;i< numPaperAward ; i++){
			ac = chipPaperCouponAward.get(i);
			if (ac == null)
				continue ;
			
			String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
			
			Vector<String> params = new Vector<String>();
			params.add( Double.toString(ac.getQty()));
			params.add(cardNo);
			params.add(expiryDate);
			params.add(ac.getId());
			params.add(ac.getStartDate());
			params.add(ac.getEndDate());
			
			// Credits CR_BONUS_QTY on the row matching card, bonus id and exact period.
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			// A null result or zero rows falls through to inserting a fresh row with the award as
			// its credit.
			if( sr == null || sr.getRecordCount() ==0 ){
				// insert
				cardBal =new TbCardBalInfo();
				cardBal.setCardNo(cardNo);
				cardBal.setExpiryDate(expiryDate);
				cardBal.setBonusId( ac.getId() );
				
				cardBal.setBonusSdate( ac.getStartDate());	
				cardBal.setBonusEdate( ac.getEndDate() ); 
				cardBal.setCrBonusQty( ac.getQty() ); 
				cardBalMgr.insert(cardBal); 
			} else {
				//successfully update
				logger.debug("update count:"+sr.getRecordCount());
			}
		}
	}

	
	

	/**
	 * Debits chip coupon redemptions by adding to DB_BONUS_QTY on the exact period row, and
	 * inserts a row holding only the debit when none matches.
	 */
	public static void updateChipBonusBalanceRedeemCoupon(LMSContext ctx)
			throws SQLException {
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		if( chipCouponRedeem == null || chipCouponRedeem.isEmpty() )
			return;

		RedeemCoupon rc =null;
		TbCardBalInfo cardBal =null;
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		
		for( int i =0 ;i< chipCouponRedeem.size() ; i++ ){
			rc = chipCouponRedeem.get(i);
			// Null redemptions and ones with an empty id are skipped.
			if( rc == null || rc.getId().length() <=0 )
				continue ;
			String sql = "update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
			
			Vector<String> params = new Vector<String>();
			
			// The redeemed quantity goes into DB_BONUS_QTY, so it lowers bal+cr-db by that amount.
			params.add(Double.toString( rc.getQty()  ));
			params.add(cardNo);
			params.add(expiryDate);
			params.add( rc.getId() );
			params.add(rc.getStartDate());
			params.add(rc.getEndDate());
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

			// With zero rows updated a row is inserted with only DB_BONUS_QTY set. Redeeming 2
			// from a missing period therefore leaves a row that adds -2 to bal+cr-db based sums.
			if (sr.getRecordCount() == 0) {
				// insert back
				cardBal = new TbCardBalInfo();
				cardBal.setCardNo(cardNo);
				cardBal.setExpiryDate(expiryDate);
				cardBal.setBonusId( rc.getId() );
				cardBal.setBonusSdate( rc.getStartDate() );
				cardBal.setBonusEdate( rc.getEndDate() ); 
				
				cardBal.setDbBonusQty( rc.getQty() ); 
				cardBalMgr.insert(cardBal);
			} else {
				logger.debug("update count:" + sr.getRecordCount()); 
			}
		}
	}
	/**
	 * Same debit as updateChipBonusBalanceRedeemCoupon, but a missing row is an error instead of
	 * an insert. Rows already updated for earlier entries are not undone here.
	 */
	public static void updateChipBonusBalanceRedeemCouponDirectly(LMSContext ctx)
			throws SQLException, TxException {
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		// One statement is shared by every entry; only the bind values change.
		String sql = "update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		
		if( chipCouponRedeem == null || chipCouponRedeem.isEmpty() )
			return;

		RedeemCoupon rc =null;
		SqlResult sr = null;
		for( int i =0 ;i< chipCouponRedeem.size() ; i++ ){
			rc = chipCouponRedeem.get(i);
			if( rc == null || rc.getId().length() <=0 )
				continue ;
			
			Vector<String> params = new Vector<String>();
			
			params.add(Double.toString( rc.getQty()  ));
			params.add(cardNo);
			params.add(expiryDate);
			params.add( rc.getId() );
			params.add(rc.getStartDate());
			params.add(rc.getEndDate());
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			// Sets rcode "1000" on the context before throwing, so the caller can read it after
			// catching TxException.
			if (sr.getRecordCount() == 0) {
				ctx.setRcode("1000");
				throw new TxException("cannot find TB_CARD_BAL to update.");
			}
		}
	}
	/**
	 * Voids chip coupon redemptions by adding the same quantity to CR_BONUS_QTY. A redeem of 3
	 * followed by its void adds 3 to both db and cr, leaving bal+cr-db unchanged.
	 */
	public static void updateChipBonusBalanceRedeemCouponVoidDirectly(LMSContext ctx)
			throws SQLException, TxException {
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
		
		if( chipCouponRedeem == null || chipCouponRedeem.isEmpty() )
			return;

		RedeemCoupon rc =null;
		SqlResult sr = null;
		for( int i =0 ;i< chipCouponRedeem.size() ; i++ ){
			rc = chipCouponRedeem.get(i);
			if( rc == null || rc.getId().length() <=0 )
				continue ;
			
			Vector<String> params = new Vector<String>();
			
			params.add(Double.toString( rc.getQty()  ));
			params.add(cardNo);
			params.add(expiryDate);
			params.add( rc.getId() );
			params.add(rc.getStartDate());
			params.add(rc.getEndDate());
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			// A void with no matching period row sets rcode "1000" and aborts with TxException.
			if (sr.getRecordCount() == 0) {
				ctx.setRcode("1000");
				throw new TxException("cannot find TB_CARD_BAL to update.");
			}
		}
	}	
		

	/**
	 * chipBonusId is read in parallel with the award positions 0 to LMSContext.getMaxPoint()-1, so
	 * it must hold at least that many entries.
	 */
	public static void updateChipBonusBalanceRewardPoint(LMSContext ctx,
			String[] chipBonusId) throws SQLException, TxException {
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		if( chipCounterAward == null || chipCounterAward.isEmpty() )
			return;
		
		// The existence check ignores dates, so any row of this card and bonus id counts.
		String sql = "Select count(*) From TB_CARD_BAL Where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=?";
		// The update raises the credit and also overwrites BONUS_EDATE with the award's end date
		// on every matching row.
		String updSql = "Update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY + ?, BONUS_EDATE= ? Where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=?";
		Vector<String> params = new Vector<String>();
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		// The START_DATE setting becomes the start date of any row inserted below.
		String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
		for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
			
			double point = chipCounterAward.getPoint(i);
			String edate = chipCounterAward.getEdate(i);
			
			// Positions with no bonus id, a non-positive point or no end date are skipped.
			if( chipBonusId[i] == null || chipBonusId[i].length() <= 0 
					|| point <= 0 || edate == null)
				continue;
			
			// One parameter Vector is reused across iterations, so it is cleared before each bind
			// list is built.
			params.clear();
			params.add(cardNo);
			params.add(expiryDate);
			params.add(chipBonusId[i]);
			int cnt = DbUtil.getInteger(sql, params, ctx.getConnection());
			// No row yet: insert one with the START_DATE start, the award end date and the points
			// as credit.
			if (cnt == 0) {
				TbCardBalInfo cardBal = new TbCardBalInfo();
				cardBal.setCardNo(cardNo);
				cardBal.setExpiryDate(expiryDate);
				cardBal.setBonusId(chipBonusId[i]);
				cardBal.setBonusSdate(sdate);
				cardBal.setBonusEdate(edate);
				cardBal.setCrBonusQty(point);
				cardBalMgr.insert(cardBal);
			} else {
				params.clear();
				params.add(Double.toString(point));
				params.add(edate);
				params.add(cardNo);
				params.add(expiryDate);
				params.add(chipBonusId[i]);
				sr = DbUtil.sqlAction(updSql, params, ctx.getConnection());
				// An update that matches nothing right after a non-zero count sets rcode "1000"
				// and throws.
				if( sr.getRecordCount()==0 ){
					ctx.setRcode( "1000" );
					throw new TxException("cannot find TB_CARD_BAL to update.");
				}
			}
		}
	}
	/**
	 * 
	 * @param ctx
	 * @param chipBonusId
	 * @throws SQLException
	 * @throws TxException
	 */
	public static void updateChipBonusBalanceRedeemPoint(LMSContext ctx,
			String[] chipBonusId) throws SQLException, TxException {
		// Debits chip counter redemptions position by position. The redeem point list and
		// chipBonusId are read in parallel up to LMSContext.getMaxPoint().
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
		if( chipCounterRedeem == null || chipCounterRedeem.isEmpty() )
			return;
		
		// There is no date condition, so each row of this card and bonus id gets the full amount
		// added to its debit.
		String sql = "update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? ";
		
		Vector<String> params = new Vector<String>();
		SqlResult sr = null;
		// These statements go through the DBService singleton, still on the context's connection.
		DBService dbService = DBService.getDBService();
		for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
			double redeemPoint = chipCounterRedeem.getPoint(i);
			// Positions without a bonus id or with a non-positive redeem amount are skipped.
			if( chipBonusId[i] == null || chipBonusId[i].length() <= 0 
					|| redeemPoint <= 0 )
				continue;
			
			params.clear();
			// new BigDecimal(double) keeps the exact binary value and prints without a trailing
			// ".0": 15.0 binds as "15" and 12.5 as "12.5".
			BigDecimal bigDecimal = new BigDecimal( redeemPoint ) ;
			params.add( bigDecimal.toString());
			params.add(cardNo);
			params.add(expiryDate);
			params.add(chipBonusId[i]);
			sr = dbService.sqlAction(sql, params, ctx.getConnection());
			// Zero updated rows sets rcode "1000" and throws; earlier positions stay updated.
			if( sr.getRecordCount()==0 ){
				 ctx.setRcode( "1000" );
				 throw new TxException("cannot find TB_CARD_BAL to update.");
			}
		}
	}

	
	/**
	 * Reverses a chip point redemption by adding the same amounts to CR_BONUS_QTY, again matched
	 * by card, expiry and bonus id only.
	 */
	public static void updateChipBonusBalanceRedeemVoidPoint(LMSContext ctx, String[] chipBonusId) throws SQLException, TxException {
		if (ctx.getChipMode() == null)
			return;
		
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
		if( chipCounterRedeem == null || chipCounterRedeem.isEmpty() )
			return;
		
		String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? ";
		
		Vector<String> params = new Vector<String>();
		SqlResult sr = null;
		DBService dbService = DBService.getDBService();
		for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
			double redeemPoint = chipCounterRedeem.getPoint(i);
			if( chipBonusId[i] == null || chipBonusId[i].length() <= 0 
					|| redeemPoint <= 0 )
				continue;
			
			params.clear();
			// The amount is printed the same way as in the redeem method, so a redeem and its void
			// bind the same text.
			BigDecimal bigDecimal = new BigDecimal( redeemPoint ) ;
			params.add( bigDecimal.toString());
			params.add(cardNo);
			params.add(expiryDate);
			params.add(chipBonusId[i]);
			sr = dbService.sqlAction(sql, params, ctx.getConnection());
			// A void that finds no row sets rcode "1000" and aborts.
			if( sr.getRecordCount()==0 ){
				 ctx.setRcode( "1000" );
				 throw new TxException("cannot find TB_CARD_BAL to update.");
			}
			
		}
		
		
	}
	
	
	/**
	 * Routes host coupon awards to the card, account or customer table by host mode. A null or
	 * unknown mode writes nothing.
	 */
	public static void updateHostBonusBalanceRewardCoupon(LMSContext ctx)
			throws SQLException {

		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			if (hostMode.equalsIgnoreCase("C"))
				updateHostBonusBalanceRewardCouponC(ctx);
			else if (hostMode.equalsIgnoreCase("A"))
				updateHostBonusBalanceRewardCouponA(ctx);
			else if (hostMode.equalsIgnoreCase("U"))
				updateHostBonusBalanceRewardCouponU(ctx);
		}
	}
	/**
	 * Credits host coupon awards to TB_CARD_BAL by exact period, inserting a credit-only row when
	 * none matches.
	 */
	public static void updateHostBonusBalanceRewardCouponC(LMSContext ctx)
			throws SQLException {

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		
		AwardCouponList hostCouponAward = ctx.getHostCouponAward();
		if( hostCouponAward == null || hostCouponAward.isEmpty() )
			return;
		
		AwardCoupon ac =null;
		
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		// The bind Vector is shared across awards and cleared before each one.
		Vector<String> params = new Vector<String>();
		TbCardBalInfo cardBal = null ;		
		for (int i = 0; i < hostCouponAward.size(); i++) {
			
			ac = hostCouponAward.get(i);
			// Only null awards are skipped here; ac.getId() is bound as it stands.
			if (ac == null)
				continue;
			
			params.clear();
			params.add(Double.toString(ac.getQty()));
			params.add(cardNo);
			params.add(expiryDate);
			params.add(ac.getId());
			params.add(ac.getStartDate());
			params.add(ac.getEndDate());
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			
			// A null result or zero updated rows leads to inserting a row whose credit is the
			// award quantity.
			if (sr == null || sr.getRecordCount() == 0) {
				// insert
				cardBal = new TbCardBalInfo();
				cardBal.setCardNo(cardNo);
				cardBal.setExpiryDate(expiryDate);
				
				cardBal.setBonusId( ac.getId() );
				cardBal.setBonusSdate( ac.getStartDate() );
				cardBal.setBonusEdate( ac.getEndDate() ); 
				cardBal.setCrBonusQty( ac.getQty() );
				cardBalMgr.insert(cardBal);
			} else {
				// successfully update
				logger.debug("update count:" + sr.getRecordCount());
			}
		}
	}


	/**
	 * Account form of the host coupon credit. The account id and region come from the context's
	 * card data, not from the award.
	 */
	public static void updateHostBonusBalanceRewardCouponA(LMSContext ctx)
			throws SQLException {

		String sql = "update TB_ACCT_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		
		AwardCouponList hostCouponAward = ctx.getHostCouponAward();
		if( hostCouponAward == null || hostCouponAward.isEmpty() )
			return;
		
		AwardCoupon ac = null ;
		
		SqlResult sr = null;
		TbAcctBalMgr balMgr = new TbAcctBalMgr(ctx.getConnection());
		Vector<String> params = new Vector<String>() ;
		TbAcctBalInfo bal = null ;
		
		for (int i = 0; i < hostCouponAward.size(); i++) {
			ac = hostCouponAward.get(i);
			if( ac ==null )
				continue;
			
			params.clear();
			// Bind order is quantity, account id, region id, bonus id, start date, end date,
			// matching the WHERE clause.
			params.add(Double.toString(ac.getQty()));
			params.add(ctx.getCardInfo().getAcctId());
			params.add(ctx.getCardInfo().getRegionId());
			params.add(ac.getId());
			params.add(ac.getStartDate());
			params.add(ac.getEndDate());
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

			// On a miss a TB_ACCT_BAL row is inserted with the award quantity as credit.
			if (sr == null || sr.getRecordCount() == 0) {
				// insert 
				bal = new TbAcctBalInfo();
				bal.setAcctId(ctx.getCardInfo().getAcctId());
				bal.setRegionId(ctx.getCardInfo().getRegionId());
				bal.setBonusId( ac.getId() );
				bal.setBonusSdate( ac.getStartDate() );
				bal.setBonusEdate( ac.getEndDate() ); 
				bal.setCrBonusQty( ac.getQty() );
				balMgr.insert(bal);
			} else {
				// successfully update
				logger.debug("update count:" + sr.getRecordCount());
			}
		}
	}

	/**
	 * Customer form of the host coupon credit, keyed by customer id, region, bonus id and exact
	 * period.
	 */
	public static void updateHostBonusBalanceRewardCouponU(LMSContext ctx)
			throws SQLException {

		String sql = "update TB_CUST_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		AwardCouponList hostCouponAward = ctx.getHostCouponAward();
		if( hostCouponAward == null || hostCouponAward.isEmpty() )
			return;
		
		AwardCoupon ac = null ;
		
		SqlResult sr = null;
		TbCustBalMgr balMgr = new TbCustBalMgr(ctx.getConnection());
		Vector<String> params = new Vector<String>() ;
		TbCustBalInfo bal = null ;
		
		for (int i = 0; i < hostCouponAward.size(); i++) {
			ac = hostCouponAward.get(i) ;
			if( ac == null )
				continue;
			
			params.clear();
			params.add(Double.toString(ac.getQty()));
			params.add(ctx.getCardInfo().getCustId());
			params.add(ctx.getCardInfo().getRegionId());
			params.add(ac.getId());
			params.add(ac.getStartDate() );
			params.add(ac.getEndDate() );
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			// On a miss a TB_CUST_BAL row is inserted with the award quantity as credit.
			if (sr == null || sr.getRecordCount() == 0) {
				// insert
				bal = new TbCustBalInfo() ;
				bal.setCustId( ctx.getCardInfo().getCustId());
				bal.setRegionId( ctx.getCardInfo().getRegionId());
				bal.setBonusId( ac.getId() );
				bal.setBonusSdate( ac.getStartDate() );
				bal.setBonusEdate( ac.getEndDate() );
				bal.setCrBonusQty( ac.getQty()  );
				balMgr.insert(bal);
			} else {
				// successfully update
				logger.debug("update count:" + sr.getRecordCount());
			}
		}
	}
	
	/**
	 * hostMode must be non-null, since equalsIgnoreCase is called on it directly. An unrecognised
	 * mode does nothing.
	 */
	public static void updateHostBonusBalanceRedeemCoupon(LMSContext ctx)throws SQLException {
		
		String hostMode = ctx.getHostMode() ;
		if (hostMode.equalsIgnoreCase("C"))
			updateHostBonusBalanceRedeemCouponC(ctx);
		else if (hostMode.equalsIgnoreCase("A"))
			updateHostBonusBalanceRedeemCouponA(ctx);
		else if (hostMode.equalsIgnoreCase("U"))
			updateHostBonusBalanceRedeemCouponU(ctx);
	}
	
	/**
	 * Routes to the host coupon debits that throw TxException on a missing row. hostMode must be
	 * non-null.
	 */
	public static void updateHostBonusBalanceRedeemCouponDirectly(LMSContext ctx)throws SQLException, TxException {

		String hostMode = ctx.getHostMode() ;
		if (hostMode.equalsIgnoreCase("C"))
			updateHostBonusBalanceRedeemCouponCdirectly(ctx);
		else if (hostMode.equalsIgnoreCase("A"))
			updateHostBonusBalanceRedeemCouponAdirectly(ctx);
		else if (hostMode.equalsIgnoreCase("U"))
			updateHostBonusBalanceRedeemCouponUdirectly(ctx);
	
	}
	/**
	 * Routes to the host coupon void methods, which credit back redeemed coupons and throw when
	 * the row is missing. hostMode must be non-null.
	 */
	public static void updateHostBonusBalanceRedeemVoidCouponDirectly(LMSContext ctx)throws SQLException, TxException {

		String hostMode = ctx.getHostMode() ;
		if (hostMode.equalsIgnoreCase("C"))
			updateHostBonusBalanceRedeemCouponVoidCdirectly(ctx);
		else if (hostMode.equalsIgnoreCase("A"))
			updateHostBonusBalanceRedeemCouponVoidAdirectly(ctx);
		else if (hostMode.equalsIgnoreCase("U"))
			updateHostBonusBalanceRedeemCouponVoidUdirectly(ctx);
	
	}
	
	/**
	 * Debits host coupon redemptions on TB_CARD_BAL by exact period, inserting a debit-only row
	 * when nothing matches.
	 */
	public static void updateHostBonusBalanceRedeemCouponC(LMSContext ctx)
			throws SQLException {

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String sql = "update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
			return;
		
		RedeemCoupon rc =null;
		SqlResult sr = null;
		TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
		Vector<String> params = new Vector<String>() ;
		TbCardBalInfo cardBal =null;
		
		for (int i = 0; i < hostCouponRedeem.size(); i++) {
			// Null redemptions are skipped; the entry is then fetched again for binding.
			if( hostCouponRedeem.get(i) == null )
				continue;
			params.clear();
			
			rc = hostCouponRedeem.get(i) ;
			params.add(Double.toString( rc.getQty()));
			params.add(cardNo);
			params.add(expiryDate);
			params.add( rc.getId() );
			params.add( rc.getStartDate() );
			params.add( rc.getEndDate() );
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			// A miss inserts a row whose DB_BONUS_QTY is the redeemed amount, so its bal+cr-db
			// contribution is negative.
			if (sr == null || sr.getRecordCount() == 0 ) {
				// insert back
				cardBal =new TbCardBalInfo();
				cardBal.setCardNo(cardNo);
				cardBal.setExpiryDate(expiryDate);
				
				cardBal.setBonusId( rc.getId() );
				cardBal.setBonusSdate( rc.getStartDate() );
				cardBal.setBonusEdate( rc.getEndDate() );
				cardBal.setDbBonusQty( rc.getQty() );
				
				cardBalMgr.insert(cardBal);
				
			} else {
				// successfully update
				logger.debug("update count:" + sr.getRecordCount());
			}
		}
	}

	/**
	 * Debits host coupons on the card table and treats a missing period row as an error instead of
	 * inserting.
	 */
	public static void updateHostBonusBalanceRedeemCouponCdirectly(LMSContext ctx)
				throws SQLException, TxException {
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String sql = "update TB_CARD_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
			return;

		RedeemCoupon rc = null;
		SqlResult sr = null;
		Vector<String> params = new Vector<String>() ;
		
		for (int i = 0; i < hostCouponRedeem.size(); i++) {
			if( hostCouponRedeem.get(i) == null )
				continue;
			
			params.clear();
			
			rc = hostCouponRedeem.get(i) ;
			params.add(Double.toString( rc.getQty() ));
			params.add(cardNo);
			params.add(expiryDate);
			params.add( rc.getId() );
			params.add(rc.getStartDate() );
			params.add(rc.getEndDate() );
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

			// Sets rcode "1000" and throws before logging, so the debug line runs only after a
			// successful update.
			if (sr == null || sr.getRecordCount() == 0 ) {
				ctx.setRcode("1000");
				throw new TxException("cannot find TB_CARD_BAL to update.");
			} 
			logger.debug("update count:" + sr.getRecordCount());
		}
	}
	
	/**
	 * Reverses host coupon redemptions on the card table by crediting CR_BONUS_QTY of the same
	 * period row.
	 */
	public static void updateHostBonusBalanceRedeemCouponVoidCdirectly(LMSContext ctx)
			throws SQLException, TxException {
				String cardNo = ctx.getCardInfo().getCardNo();
				String expiryDate = ctx.getCardInfo().getExpiryDate();
				String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
				
				RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
				if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
					return;
		
				RedeemCoupon rc = null;
				SqlResult sr = null;
				Vector<String> params = new Vector<String>() ;
				
				for (int i = 0; i < hostCouponRedeem.size(); i++) {
					if( hostCouponRedeem.get(i) == null )
						continue;
					
					params.clear();
					
					rc = hostCouponRedeem.get(i) ;
					params.add(Double.toString( rc.getQty() ));
					params.add(cardNo);
					params.add(expiryDate);
					params.add( rc.getId() );
					params.add(rc.getStartDate() );
					params.add(rc.getEndDate() );
					
					sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

					// A void with no matching row sets rcode "1000" and throws; earlier entries
					// stay credited.
					if (sr == null || sr.getRecordCount() == 0 ) {
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CARD_BAL to update.");
					} else {
						logger.debug("update count:" + sr.getRecordCount());
					}
				}

	}

	/**
	 * Account form of the host coupon debit; a miss inserts a debit-only TB_ACCT_BAL row.
	 */
	public static void updateHostBonusBalanceRedeemCouponA(LMSContext ctx)
			throws SQLException {

		String sql = "update TB_ACCT_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
			return;

		RedeemCoupon rc = null;
		SqlResult sr = null;
		TbAcctBalMgr balMgr = new TbAcctBalMgr(ctx.getConnection());
		TbAcctBalInfo bal = null ;
		Vector<String> params = new Vector<String>() ;
		
		for (int i = 0; i < hostCouponRedeem.size(); i++) {
			if( hostCouponRedeem.get(i) == null )
				continue;
			params.clear();
			
			rc = hostCouponRedeem.get(i) ;
			params.add(Double.toString( rc.getQty()));
			params.add(ctx.getCardInfo().getAcctId());
			params.add(ctx.getCardInfo().getRegionId());
			params.add( rc.getId() );
			params.add( rc.getStartDate() );
			params.add( rc.getEndDate() );
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

			// The inserted row carries the account and region from the card data and the
			// redemption's period.
			if (sr == null || sr.getRecordCount() == 0) {
				// insert back
				bal = new TbAcctBalInfo() ;
				bal.setAcctId(ctx.getCardInfo().getAcctId());
				bal.setRegionId(ctx.getCardInfo().getRegionId());
				
				bal.setBonusId( rc.getId() );
				bal.setBonusSdate( rc.getStartDate() );
				bal.setBonusEdate( rc.getEndDate() );
				bal.setDbBonusQty( rc.getQty() );
				
				balMgr.insert(bal); 
			} else {
				// successfully update
				logger.debug("update count:" + sr.getRecordCount());
			}
		}
	}

	/**
	 * Account form of the direct debit; a missing row sets rcode "1000" and throws.
	 */
	public static void updateHostBonusBalanceRedeemCouponAdirectly(LMSContext ctx)
				throws SQLException, TxException {
		String sql = "update TB_ACCT_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
			return ;

		RedeemCoupon rc = null;
		SqlResult sr = null;
		Vector<String> params = new Vector<String>() ;
		
		for (int i = 0; i < hostCouponRedeem.size(); i++) {
			if( hostCouponRedeem.get(i) == null )
				continue;
			
			params.clear();
			
			rc = hostCouponRedeem.get(i);
			params.add(Double.toString( rc.getQty() ));
			params.add(ctx.getCardInfo().getAcctId());
			params.add(ctx.getCardInfo().getRegionId());
			params.add(rc.getId() );
			params.add(rc.getStartDate() );
			params.add(rc.getEndDate() );
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

			if (sr == null || sr.getRecordCount() == 0) {
				ctx.setRcode("1000");
				throw new TxException("cannot find TB_ACCT_BAL to update.");
			} 
			logger.debug("update count:" + sr.getRecordCount());
		}
	}
	
	/**
	 * Credits redeemed host coupons back to TB_ACCT_BAL; each entry must match an existing period
	 * row.
	 */
	public static void updateHostBonusBalanceRedeemCouponVoidAdirectly(LMSContext ctx)
				throws SQLException, TxException {
		String sql = "update TB_ACCT_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";		
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
			return ;

		RedeemCoupon rc = null;
		SqlResult sr = null;
		Vector<String> params = new Vector<String>() ;
		
		for (int i = 0; i < hostCouponRedeem.size(); i++) {
			if( hostCouponRedeem.get(i) == null )
				continue;
			
			params.clear();
			
			rc = hostCouponRedeem.get(i);
			params.add(Double.toString( rc.getQty() ));
			params.add(ctx.getCardInfo().getAcctId());
			params.add(ctx.getCardInfo().getRegionId());
			params.add(rc.getId() );
			params.add(rc.getStartDate() );
			params.add(rc.getEndDate() );
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

			if (sr == null || sr.getRecordCount() == 0) {
				ctx.setRcode("1000");
				throw new TxException("cannot find TB_ACCT_BAL to update.");
			} else {
				logger.debug("update count:" + sr.getRecordCount());
			}
			
		}
	}
	
	/**
	 * Customer form of the host coupon debit; a miss inserts a debit-only TB_CUST_BAL row.
	 */
	public static void updateHostBonusBalanceRedeemCouponU(LMSContext ctx)
			throws SQLException {

		String sql = "update TB_CUST_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
			return ;
		
		RedeemCoupon rc = null;
		SqlResult sr = null;
		TbCustBalMgr balMgr = new TbCustBalMgr(ctx.getConnection());
		TbCustBalInfo bal = null ;
		Vector<String> params = new Vector<String>() ;
		
		for (int i = 0; i < hostCouponRedeem.size(); i++) {
			if( hostCouponRedeem.get(i) == null )
				continue;
			
			params.clear();
			
			rc = hostCouponRedeem.get(i);
			params.add( Double.toString( rc.getQty() ));
			params.add(ctx.getCardInfo().getCustId());
			params.add(ctx.getCardInfo().getRegionId());
			params.add( rc.getId() );
			params.add( rc.getStartDate() );
			params.add( rc.getEndDate() );
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());

			// The fallback row stores the redemption amount as DB_BONUS_QTY for this customer,
			// region and period.
			if (sr == null || sr.getRecordCount() == 0) {
				// insert back
				bal = new TbCustBalInfo() ;
				bal.setCustId(ctx.getCardInfo().getCustId());
				bal.setRegionId(ctx.getCardInfo().getRegionId());
				
				bal.setBonusId( rc.getId() );
				bal.setBonusSdate( rc.getStartDate() );
				bal.setBonusEdate( rc.getEndDate() );
				bal.setDbBonusQty( rc.getQty() );
				
				balMgr.insert(bal);
			} else {
				// successfully update
				logger.debug("update count:" + sr.getRecordCount());
			}
		}
	}
	/**
	 * Customer form of the direct host coupon debit; a missing row sets rcode "1000" and throws.
	 */
	public static void updateHostBonusBalanceRedeemCouponUdirectly(LMSContext ctx)
				throws SQLException, TxException {
		String sql = "update TB_CUST_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
			return ;
		
		RedeemCoupon rc = null;
		SqlResult sr = null;
		Vector<String> params = new Vector<String>() ;
		
		for (int i = 0; i < hostCouponRedeem.size(); i++) {
			if( hostCouponRedeem.get(i) == null )
				continue;
			
			params.clear();
			
			rc = hostCouponRedeem.get(i);
			params.add(Double.toString( rc.getQty() ));
			params.add(ctx.getCardInfo().getCustId());
			params.add(ctx.getCardInfo().getRegionId());
			params.add(rc.getId() );
			params.add(rc.getStartDate() );
			params.add(rc.getEndDate() );
			
			sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
			if (sr == null || sr.getRecordCount() == 0) {
				ctx.setRcode("1000");
				throw new TxException("cannot find TB_CUST_BAL to update.");
			} 
			logger.debug("update count:" + sr.getRecordCount());
		}

	}	
	/**
	 * Credits redeemed host coupons back to TB_CUST_BAL; a missing row aborts with rcode "1000".
	 */
	public static void updateHostBonusBalanceRedeemCouponVoidUdirectly(LMSContext ctx)
				throws SQLException, TxException {
			String sql = "update TB_CUST_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
			RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
			if( hostCouponRedeem == null || hostCouponRedeem.isEmpty() )
				return ;
			
			RedeemCoupon rc = null;
			SqlResult sr = null;
			Vector<String> params = new Vector<String>() ;
			
			for (int i = 0; i < hostCouponRedeem.size(); i++) {
				if( hostCouponRedeem.get(i) == null )
					continue;
				
				params.clear();
				
				rc = hostCouponRedeem.get(i);
				params.add(Double.toString( rc.getQty() ));
				params.add(ctx.getCardInfo().getCustId());
				params.add(ctx.getCardInfo().getRegionId());
				params.add(rc.getId() );
				params.add(rc.getStartDate() );
				params.add(rc.getEndDate() );
				
				sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
				if (sr == null || sr.getRecordCount() == 0) {
					ctx.setRcode("1000");
					 throw new TxException("cannot find TB_CARD_BAL to update.");
				} 
				logger.debug("update count:" + sr.getRecordCount());
			}

		}
	
	/**
	 * Routes host point awards by host mode; a null or unknown mode does nothing.
	 */
	public static void updateHostBonusBalanceRewardPoint(LMSContext ctx) throws SQLException, TxException {
		
		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			if (hostMode.equalsIgnoreCase("C"))
				updateHostBonusBalanceRewardPointC(ctx);
			else if (hostMode.equalsIgnoreCase("A"))
				updateHostBonusBalanceRewardPointA(ctx);
			else if (hostMode.equalsIgnoreCase("U"))
				updateHostBonusBalanceRewardPointU(ctx);
		}
	}
	/**
	 * Credits host point awards from the host campaign award output into TB_CARD_BAL, inserting a
	 * row when no row with the same key exists.
	 */
	public static void updateHostBonusBalanceRewardPointC(LMSContext ctx) throws SQLException, TxException {

		AwardOutput awardOutputH = ctx.getHostCampaignAward();
		String sql = "update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		
		String hostMode = ctx.getHostMode();
		// The mode check repeats the dispatcher's, so direct callers with no host mode or no award
		// output also return early.
		if ((hostMode == null) || (awardOutputH == null)  ) {
			return ;
		}

		AwardContent[] awardContent = new AwardContent[0];
		// toArray with a zero-length typed array returns a correctly sized AwardContent array.
		// getAwardContentList() must not return null.
		awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent); 

		PointCoupon[] pointCoupon = null;
		String id = null;
		// An empty award array leaves the table untouched.
		if (!ArraysUtil.isEmpty(awardContent)) {
			List<PointCoupon> list = null;
			TbCardBalMgr custBalMgr = new TbCardBalMgr(ctx.getConnection());
			SqlResult sr = null;
			Vector<String> params = new Vector<String>();
			TbCardBalInfo bal = null;
			
			// The START_DATE setting is read once and used as the start date for every row written
			// in this call.
			String sdate = CacheTbSysConfig.getInstance().getValue(
			"START_DATE");
			for( int i =0 ;i < awardContent.length ;i++ ){
				// Null award contents and contents without a point coupon list are skipped.
				if( awardContent[i] == null )
					continue;
				
				list = awardContent[i].getPointCouponList();
			
				if (list != null) {
						pointCoupon = new PointCoupon[0];
						pointCoupon = list.toArray(pointCoupon);
						for (int j = 0; j < pointCoupon.length; j++) {
							// The id must be non-empty, because its first character is tested
							// below.
							id = pointCoupon[j].getId();

							logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s",
											id,
											pointCoupon[j].getStartDate(),
											pointCoupon[j].getEndDate(),
											pointCoupon[j].getQty()));
							
							// only host bonus ids are credited here
							if (id.charAt(0) == '3') {
								params.clear();
								params.add(Double.toString(pointCoupon[j].getQty()));
								params.add(cardNo);
								params.add(expiryDate);
								params.add(id);
								// Card rows are keyed with the START_DATE setting as start date,
								// not the coupon's own start date, in both the update and the
								// insert. The sdate logged above is the coupon's. The account and
								// customer variants use the same key.
								params.add(sdate);
								params.add(pointCoupon[j].getEndDate());
								// Upsert step one adds the coupon quantity to the credit of the
								// row keyed by card, bonus id, START_DATE and the coupon end date.
								sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
								
								// No row updated means none exists for that key, so one is
								// inserted with the quantity as credit. A second award with the
								// same end date then adds to that row.
								if ( sr == null || sr.getRecordCount() == 0 ) {
									// insert
									logger.debug("update count=0 go insert");
									bal = new TbCardBalInfo();
									bal.setCardNo(cardNo);
									bal.setExpiryDate(expiryDate);
									bal.setBonusId( id );
									bal.setBonusSdate(sdate);
									bal.setBonusEdate(pointCoupon[j].getEndDate());
									bal.setCrBonusQty( pointCoupon[j].getQty() );
									custBalMgr.insert(bal);
								} else {
									// successfully update
									logger.debug("update count:" + sr.getRecordCount());
								}

							}
						}
				}
			}
		}
	}
	/**
	 * Account form of the host point credit; rows are keyed by account id, region, bonus id,
	 * START_DATE and the coupon's end date.
	 */
	public static void updateHostBonusBalanceRewardPointA(LMSContext ctx) throws SQLException, TxException {
		AwardOutput awardOutputH = ctx.getHostCampaignAward();
		String sql = "update TB_ACCT_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		
		String hostMode = ctx.getHostMode();
		if ((hostMode == null) || (awardOutputH == null)  ) {
			return ;
		}

		AwardContent[] awardContent = new AwardContent[0];
		awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent); 
		PointCoupon[] pointCoupon = null;
		String id = null;
		if (!ArraysUtil.isEmpty(awardContent)) {
			List<PointCoupon> list = null;
			SqlResult sr = null;
			Vector<String> params = new Vector<String>();
			TbAcctBalMgr custBalMgr = new TbAcctBalMgr(ctx.getConnection());
			TbAcctBalInfo bal = null;
			// The start date comes from the system setting and not from the coupon.
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for( int i =0 ;i < awardContent.length ;i++ ){
				if( awardContent[i] == null )
					continue;
				list = awardContent[i].getPointCouponList();
				
				if (list != null) {
					pointCoupon = new PointCoupon[0];
					pointCoupon = list.toArray(pointCoupon);
					for (int j = 0; j < pointCoupon.length; j++) {
						id = pointCoupon[j].getId();
						logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s",
										id,
										pointCoupon[j].getStartDate(),
										pointCoupon[j].getEndDate(),
										pointCoupon[j].getQty()));

						// only host bonus ids are credited here
						if (id.charAt(0) == '3') {
							params.clear();
							params.add(Double.toString(pointCoupon[j].getQty()));
							params.add(ctx.getCardInfo().getAcctId());
							params.add(ctx.getCardInfo().getRegionId());
							params.add(id);
							// Account rows are keyed by the START_DATE setting and the coupon's end
							// date in both the update and the insert.
							params.add(sdate);
							params.add(pointCoupon[j].getEndDate());
							sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
								
							// A miss inserts a TB_ACCT_BAL row with the START_DATE start, the
							// coupon end date and the quantity as credit.
							if (sr == null || sr.getRecordCount() == 0) {
								// insert
								logger.debug("update count=0 go insert");
								bal = new TbAcctBalInfo();
								bal.setAcctId(ctx.getCardInfo().getAcctId());
								bal.setRegionId(ctx.getCardInfo().getRegionId());
								bal.setBonusId( id );
								bal.setBonusSdate( sdate );
								bal.setBonusEdate( pointCoupon[j].getEndDate() );
								bal.setCrBonusQty( pointCoupon[j].getQty() );
								custBalMgr.insert( bal );
							} else {
								// successfully update
								logger.debug("update count:" + sr.getRecordCount());
							}
	
						}
					}
				}
			}
		}
	}
	/**
	 * Customer form of the host point credit, keyed like the account form but by customer id.
	 */
	public static void updateHostBonusBalanceRewardPointU(LMSContext ctx) throws SQLException, TxException {
		AwardOutput awardOutputH = ctx.getHostCampaignAward();
		String sql = "update TB_CUST_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
		
		String hostMode = ctx.getHostMode();
		if ((hostMode == null) || (awardOutputH == null)  ) {
			return ;
		}

		AwardContent[] awardContent = new AwardContent[0];
		awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent); 
		PointCoupon[] pointCoupon = null;
		String id = null;
		if (!ArraysUtil.isEmpty(awardContent)) {
			List<PointCoupon> list = null;
			SqlResult sr = null;
			Vector<String> params = new Vector<String>();
			TbCustBalMgr custBalMgr = new TbCustBalMgr(ctx.getConnection());
			TbCustBalInfo bal = null;
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for( int i =0 ;i < awardContent.length ;i++ ){
				if( awardContent[i] == null )
					continue;
				list = awardContent[i].getPointCouponList();
				if (list != null) {
					pointCoupon = new PointCoupon[0];
					pointCoupon = list.toArray(pointCoupon);
					for (int j = 0; j < pointCoupon.length; j++) {
						id = pointCoupon[j].getId();
						logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s",
										id,
										pointCoupon[j].getStartDate(),
										pointCoupon[j].getEndDate(),
										pointCoupon[j].getQty()));

						// only host bonus ids are credited here
						if (id.charAt(0) == '3') {
							params.clear();
							params.add(Double.toString(pointCoupon[j].getQty()));
							params.add(ctx.getCardInfo().getCustId());
							params.add(ctx.getCardInfo().getRegionId());
							params.add(id);
							// Customer rows are keyed by the START_DATE setting and the coupon's end
							// date in both the update and the insert.
							params.add(sdate);
							params.add(pointCoupon[j].getEndDate());	
							sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
							
							// A miss inserts a TB_CUST_BAL row carrying the quantity as credit.
							if (sr == null || sr.getRecordCount() == 0) {
								// insert
								logger.debug("update count=0 go insert");
								bal = new TbCustBalInfo();
								bal.setCustId(ctx.getCardInfo().getCustId());
								bal.setRegionId(ctx.getCardInfo().getRegionId());
								bal.setBonusId( id  );
								bal.setBonusSdate( sdate );
								bal.setBonusEdate( pointCoupon[j].getEndDate() );
								bal.setCrBonusQty( pointCoupon[j].getQty() );
								custBalMgr.insert( bal );
							} else {
								// successfully update
								logger.debug("update count:" + sr.getRecordCount());
							}
						}
					}
				}
			}
		}
	}
		
	/**
	 * Routes host point redemptions by host mode. Each target reads ctx.getHostBonusId() itself.
	 */
	public static void updateHostBonusBalanceRedeemPoint(LMSContext ctx)throws SQLException, TxException {
		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			if (hostMode.equalsIgnoreCase("C"))
				updateHostBonusBalanceRedeemPointC(ctx);
			else if (hostMode.equalsIgnoreCase("A"))
				updateHostBonusBalanceRedeemPointA(ctx);
			else if (hostMode.equalsIgnoreCase("U"))
				updateHostBonusBalanceRedeemPointU(ctx);
		}

	}
	
	/**
	 * Routes host point voids. The bonus ids are read here once and passed to the mode-specific
	 * method.
	 */
	public static void updateHostBonusBalanceRedeemVoidPoint(LMSContext ctx) throws SQLException, TxException {
		String hostMode = ctx.getHostMode();
		if (hostMode != null) {
			String[] hostBonusId =ctx.getHostBonusId();
			if (hostMode.equalsIgnoreCase("C"))
				updateHostBonusBalanceRedeemVoidPointC(ctx ,hostBonusId );
			else if (hostMode.equalsIgnoreCase("A"))
				updateHostBonusBalanceRedeemVoidPointA(ctx ,hostBonusId );
			else if (hostMode.equalsIgnoreCase("U"))
				updateHostBonusBalanceRedeemVoidPointU(ctx ,hostBonusId );
		}
	}
	
/**
 * Debits each position's host point redemption from the card row with the earliest end date among
 * unexpired rows, using the shared field statement and its eight placeholders.
 */
public static void updateHostBonusBalanceRedeemPointC(LMSContext ctx) throws SQLException, TxException {
		
		String[] hostBonusId = ctx.getHostBonusId();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String sql = null; 
		
		Vector<String> params = new Vector<String>();
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		// A null or empty redeem array does nothing. Both arrays are indexed up to
		// LMSContext.getMaxPoint(), so each needs at least that many entries.
		if( hostCounterRedeem != null && hostCounterRedeem.length >0  ) {
			DBService dbService = DBService.getDBService();
			SqlResult sr = null;
			for( int i =0 ;i < LMSContext.getMaxPoint() ;i++ ){
				if( hostCounterRedeem[i] == null 
						|| hostBonusId[i] == null  || hostBonusId[i].length() <= 0 )
					continue;
				sql = sqlUpdateHostBonusBalanceRedeemPointC;
				// A position's entries are summed into one debit. A list of 10 and 20 produces one
				// update adding 30 to DB_BONUS_QTY.
				double point =hostCounterRedeem[i].sum();
				// A sum of zero or less writes nothing for that position.
				if( point > 0 ){
					params.clear();
					params.add( Double.toString(point) );
					params.add(cardNo);
					params.add(expiryDate);
					params.add(hostBonusId[i]);
					// This second card number, expiry date and bonus id, and today's date, feed the
					// MIN(BONUS_EDATE) subquery. Without them the statement would have unbound placeholders.
					params.add(cardNo);
					params.add(expiryDate);
					params.add(hostBonusId[i]);
					params.add(ISODate.formatDate(new Date(), "yyyyMMdd"));
					sr = dbService.sqlAction( sql , params, ctx.getConnection());
					// No earliest unexpired row, or zero rows updated, sets rcode "1000" and
					// throws TxException.
					if( sr == null || sr.getRecordCount()==0 ){
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CARD_BAL to update.");
					} else {
						logger.debug("update count:" + sr.getRecordCount());
					}
				}
			}
		}
}
	/**
	 * Credits each position's summed redemption back to the earliest-expiring unexpired card row,
	 * mirroring the redeem method's row choice.
	 */
	public static void updateHostBonusBalanceRedeemVoidPointC(LMSContext ctx, String[] hostBonusId) throws SQLException,TxException {

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String sql = null; 
		
		Vector<String> params = new Vector<String>();
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		if( hostCounterRedeem != null && hostCounterRedeem.length >0  ) {
			DBService dbService = DBService.getDBService();
			SqlResult sr = null;
			for( int i =0 ;i < LMSContext.getMaxPoint() ;i++ ){
				if( hostCounterRedeem[i] == null 
						|| hostBonusId[i] == null || hostBonusId[i].length() <= 0 )
					continue;
				
				sql = sqlUpdateHostBonusBalanceRedeemVoidPointC;
				
				// The void sums the list the same way the redeem did, so a redeem of 10+20 is
				// voided with 30.
				double point =hostCounterRedeem[i].sum();
				if( point > 0 ){
					params.clear();
					params.add( Double.toString(point) );
					params.add(cardNo);
					params.add(expiryDate);
					params.add(hostBonusId[i]);
					params.add(cardNo);
					params.add(expiryDate);
					params.add(hostBonusId[i]);
					params.add(ISODate.formatDate(new Date(), "yyyyMMdd"));
					// The eight bind values follow the same order as in the redeem method, since
					// both statements share the same WHERE structure.
					sr = dbService.sqlAction( sql , params, ctx.getConnection());
					if( sr == null || sr.getRecordCount()==0 ){
						ctx.setRcode("1000");
						throw new TxException("cannot find TB_CARD_BAL to update.");
					} 
					logger.debug("update count:" + sr.getRecordCount());
				}
			}
		}
	}	
	
	
	/**
	 * Debits host points from TB_ACCT_BAL one redemption entry at a time instead of summing. Each
	 * entry hits the row keyed by START_DATE and that entry's end date, so entries (10, end E1)
	 * and (5, end E2) produce two updates.
	 */
	public static void updateHostBonusBalanceRedeemPointA(LMSContext ctx) throws SQLException, TxException {
				
		String[] hostBonusId = ctx.getHostBonusId();
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		
		String sql = "update TB_ACCT_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
		if( hostCounterRedeem == null || hostCounterRedeem.length <= 0 )
			return ;

		DBService dbService = DBService.getDBService();
		SqlResult sr = null;
		RedeemPoint rp = null;
		Vector<String> params = new Vector<String>();
		// The start date of each targeted row is the START_DATE setting, the same key the point
		// award methods use on insert.
		String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
		for (int i = 0; i < LMSContext.getMaxPoint() ; i++) {
			if( hostCounterRedeem[i] == null 
					|| hostBonusId[i] == null || hostBonusId[i].length() <= 0 )
				continue;

			for (int j = 0; j < hostCounterRedeem[i].size(); j++) {
				params.clear();

				rp = hostCounterRedeem[i].get(j);
				// Null entries and non-positive points are skipped; the Vector was cleared just
				// before.
				if( rp == null || rp.getPoint() <=0 )
					continue ;
				params.add(Double.toString(rp.getPoint()));
				params.add(ctx.getCardInfo().getAcctId());
				params.add(ctx.getCardInfo().getRegionId());
				params.add(hostBonusId[i]);
				params.add(sdate);
				params.add( rp.getEdate() );
				sr = dbService.sqlAction( sql , params, ctx.getConnection() );
				// An entry with no matching period row sets rcode "1000" and throws; earlier
				// entries remain debited.
				if( sr == null || sr.getRecordCount()==0 ){
					ctx.setRcode("1000");
					throw new TxException("cannot find TB_CUST_BAL to update.");
				}
				logger.debug("update count:" + sr.getRecordCount());
				
			}
		}
	}

	
	/**
	 * Credits account point redemptions back entry by entry, using the same START_DATE and
	 * end-date key as the debit.
	 */
	public static void updateHostBonusBalanceRedeemVoidPointA(LMSContext ctx, String[] hostBonusId) throws SQLException, TxException {
		  		
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();		
		String sql = "update TB_ACCT_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";		
		if( hostCounterRedeem == null || hostCounterRedeem.length <= 0 )
			return ;

		DBService dbService = DBService.getDBService();
		SqlResult sr = null;
		RedeemPoint rp = null;
		
		Vector<String> params = new Vector<String>();
		String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
		for (int i = 0; i < LMSContext.getMaxPoint() ; i++) {
			if( hostCounterRedeem[i] == null 
					|| hostBonusId[i] == null || hostBonusId[i].length() <= 0 )
				continue;

			for (int j = 0; j < hostCounterRedeem[i].size(); j++) {
				params.clear();

				rp = hostCounterRedeem[i].get(j);
				if( rp == null || rp.getPoint() <=0 )
					continue ;
				params.add(Double.toString(rp.getPoint()));
				params.add(ctx.getCardInfo().getAcctId());
				params.add(ctx.getCardInfo().getRegionId());
				params.add(hostBonusId[i]);
				params.add(sdate);
				params.add( rp.getEdate() );
				sr = dbService.sqlAction( sql , params, ctx.getConnection() );
				// A missing row during the void sets rcode "1000" and aborts.
				if( sr == null || sr.getRecordCount()==0 ){
					 ctx.setRcode("1000");
					 throw new TxException("cannot find TB_CUST_BAL to update.");
				} else {
					logger.debug("update count:" + sr.getRecordCount());
				}
			}
		}
	}
	
	/**
	 * Customer form of the per-entry host point debit, keyed by customer id, region, bonus id,
	 * START_DATE and each entry's end date.
	 */
	public static void updateHostBonusBalanceRedeemPointU(LMSContext ctx) throws SQLException, TxException {
		
		String[] hostBonusId = ctx.getHostBonusId();
		
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		String sql = "update TB_CUST_BAL set DB_BONUS_QTY = DB_BONUS_QTY+? where CUST_ID=? "
				+ "and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
		if( hostCounterRedeem == null || hostCounterRedeem.length <= 0 )
			return ;

		DBService dbService = DBService.getDBService();
		SqlResult sr = null;
		RedeemPoint rp = null;
		Vector<String> params = new Vector<String>();
		String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
		for (int i = 0; i < LMSContext.getMaxPoint() ; i++) {
			if( hostCounterRedeem[i] == null 
					|| hostBonusId[i] == null || hostBonusId[i].length() <= 0 )
				continue;

			for (int j = 0; j < hostCounterRedeem[i].size(); j++) {
				params.clear();

				rp = hostCounterRedeem[i].get(j);
				if( rp == null || rp.getPoint() <=0 )
					continue ;
				params.add(Double.toString(rp.getPoint()));
				params.add(ctx.getCardInfo().getCustId());
				params.add(ctx.getCardInfo().getRegionId());
				params.add(hostBonusId[i]);
				params.add(sdate);
				params.add( rp.getEdate() );
				sr = dbService.sqlAction( sql , params, ctx.getConnection() );
				// Zero rows updated sets rcode "1000" and throws TxException.
				if( sr == null || sr.getRecordCount()==0 ){
					ctx.setRcode("1000");
					throw new TxException("cannot find TB_CUST_BAL to update.");
				}
				logger.debug("update count:" + sr.getRecordCount());
			}
		}
	}
	
	/**
	 * Customer form of the host point void: each positive entry adds its points to CR_BONUS_QTY of
	 * the matching period row.
	 */
	public static void updateHostBonusBalanceRedeemVoidPointU(LMSContext ctx, String[] hostBonusId) throws SQLException, TxException {		
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		String sql = "update TB_CUST_BAL set CR_BONUS_QTY = CR_BONUS_QTY+? where CUST_ID=? "
				+ "and REGION_ID=? and BONUS_ID=? and BONUS_SDATE = ? and BONUS_EDATE = ?";
		if( hostCounterRedeem == null || hostCounterRedeem.length <= 0 )
			return ;

		DBService dbService = DBService.getDBService();
		SqlResult sr = null;
		RedeemPoint rp = null;
		Vector<String> params = new Vector<String>();
		String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
		for (int i = 0; i < LMSContext.getMaxPoint() ; i++) {
			if( hostCounterRedeem[i] == null 
					|| hostBonusId[i] == null || hostBonusId[i].length() <= 0 )
				continue;

			for (int j = 0; j < hostCounterRedeem[i].size(); j++) {
				params.clear();

				rp = hostCounterRedeem[i].get(j);
				if( rp == null || rp.getPoint() <=0 )
					continue ;
				params.add(Double.toString(rp.getPoint()));
				params.add(ctx.getCardInfo().getCustId());
				params.add(ctx.getCardInfo().getRegionId());
				params.add(hostBonusId[i]);
				params.add(sdate);
				params.add( rp.getEdate() );
				sr = dbService.sqlAction( sql , params, ctx.getConnection() );
				// A void with no matching customer row sets rcode "1000" and throws.
				if( sr == null || sr.getRecordCount()==0 ){
					 ctx.setRcode("1000");
					 throw new TxException("cannot find TB_CUST_BAL to update.");
				} else {
					logger.debug("update count:" + sr.getRecordCount());
				}
			}
		}
		
	}
}
