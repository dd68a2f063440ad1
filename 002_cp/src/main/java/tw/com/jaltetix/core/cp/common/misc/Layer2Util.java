/*
 * Static lookups shared by batch and accounting code. Most methods run on the caller's Connection,
 * wrapping a table manager or a single query, and return null when no row is found. getBatchConfig
 * and isPlusSign instead borrow a connection from the batch pool and release it themselves.
 * isPlusSign caches each transaction code's sign in a shared map. getBalSql uses that sign to
 * build an UPDATE or INSERT that adds a bonus quantity to a card, account or customer balance row.
 * The SQL is returned as text and never executed here.
 */
package tw.com.jaltetix.core.cp.common.misc;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.AbstractTbInfo;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbAssociatorInfo;
import tw.com.jaltetix.service.db.info.TbAssociatorPK;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;
import tw.com.jaltetix.service.db.info.TbBonusBasePK;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardPK;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbCustPK;
import tw.com.jaltetix.service.db.info.TbInctlInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbMerchGroupInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbRedeemProgInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermPK;
import tw.com.jaltetix.service.db.mgr.AbstractTbMgr;
import tw.com.jaltetix.service.db.mgr.TbAcctBalMgr;
import tw.com.jaltetix.service.db.mgr.TbAssociatorMgr;
import tw.com.jaltetix.service.db.mgr.TbAwardProgMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusBaseMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardBalMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.service.db.mgr.TbCardProductMgr;
import tw.com.jaltetix.service.db.mgr.TbCustBalMgr;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.service.db.mgr.TbMemberMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.service.db.mgr.TbRedeemProgMgr;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.number.NumberUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * Class Name:  Layer2Util
 * DESCRIPTION：批次與帳務共用的查詢：系統設定 (TB_SYS_CONFIG 的 PARM / VALUE)、批次日期、
 *              卡、會員、紅利、活動資料，未知代碼，以及紅利餘額的 SQL。
 * </pre>
 */
public class Layer2Util {

	private static Logger log = Logger.getLogger(Layer2Util.class);

	/**
	 * Only getBatchConfig and isPlusSign open connections from this pool; every other method uses
	 * the connection passed in.
	 */
	private static final String POOL = "batch";

	/** 交易代碼是否為加項 (TB_TXN_DEF.SIGN = 'P') */
	private static final HashMap<String, Boolean> plusSigns = new HashMap<String, Boolean>();

	/**
	 * @return TB_SYS_CONFIG 中 PARM 為 key 的 VALUE，沒有設定或查詢失敗時為 null
	 */
	public static String getBatchConfig(String key) {
		Connection conn = null;
		try {
			conn = DBService.getDBService().getConnection(POOL);
			// Only a SQLException turns into null; any other exception propagates to the caller.
			return PreparedStatementUtils.executeQuerySingleValue(conn, "SELECT VALUE FROM TB_SYS_CONFIG WHERE PARM = ?", key);
		} catch (SQLException e) {
			log.warn("getBatchConfig(" + key + ") error:" + e.getMessage(), e);
			return null;
		} finally {
			// The finally block releases the connection on both the return and the error path.
			ReleaseResource.releaseDB(conn);
		}
	}

	/**
	 * @return -Ddate 的批次日期 (yyyyMMdd)，未指定或不合法時為今天
	 */
	public static String getBatchDate() {
		// A valid value such as -Ddate=20250615 is returned as is; a missing or malformed one
		// falls through to today.
		String date = System.getProperty("date");
		if (DateUtil.isValidDate(date)) {
			return date;
		}
		// This keeps the first eight characters, the date part of the timestamp string.
		return DateUtil.getTodayString().substring(0, 8);
	}

	public static String getUnknownMemberId() {
		return "00000000";
	}

	public static String getUnknownMerchId() {
		return "000000000000000";
	}

	public static String getUnknownTermId() {
		return "00000000";
	}

	public static String getUnknownCardNo() {
		return "0000000000000000";
	}

	public static String getUnknownExpiryDate() {
		return "00000000";
	}

	/**
	 * A null array gives false. A null element matches only a null value.
	 */
	public static boolean isInArray(String value, String[] values) {
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i] == null ? value == null : values[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Y、1、TRUE (不分大小寫) 為 true
	 */
	public static boolean isTrue(String value) {
		// The value is trimmed and upper-cased first, so " y " is true while "yes" is false.
		return value != null && isInArray(value.trim().toUpperCase(), new String[] { "Y", "1", "TRUE" });
	}

	/**
	 * @return 交易代碼的 TB_TXN_DEF.SIGN 是否為 'P' (加點)
	 */
	public static boolean isPlusSign(String txnCode) {
		// The lock is held during the database query, so concurrent callers wait even for
		// different codes.
		synchronized (plusSigns) {
			Boolean plus = plusSigns.get(txnCode);
			if (plus == null) {
				Connection conn = null;
				try {
					conn = DBService.getDBService().getConnection(POOL);
					// A code with no TB_TXN_DEF row, or with any other sign, is cached as false.
					plus = Boolean.valueOf("P".equals(PreparedStatementUtils.executeQuerySingleValue(conn,
							"SELECT SIGN FROM TB_TXN_DEF WHERE TXN_CODE = ?", txnCode)));
					plusSigns.put(txnCode, plus);
				} catch (SQLException e) {
					// A failed lookup is not cached, so the next call queries again; the error is
					// rethrown unchecked.
					throw new IllegalStateException("TB_TXN_DEF(" + txnCode + "):" + e.getMessage(), e);
				} finally {
					ReleaseResource.releaseDB(conn);
				}
			}
			return plus.booleanValue();
		}
	}

	/**
	 * 分區欄位條件。withDay 為 false 時為批次日期當月與前一個月
	 * (批次日期清算的交易可能是上個月的)，為 true 時為批次日期當天。
	 * 
	 * @param prefix 欄位前的表格別名，例："A."
	 */
	public static String makeParMonDayCond(String batchDate, String prefix, boolean withDay) {
		// batchDate needs at least eight characters, because characters 4 to 6 are the month and 6
		// to 8 are the day. Only the month and day are compared, never the year.
		String mm = batchDate.substring(4, 6);
		if (withDay) {
			// For example, 20250115 with prefix "A." gives A.PAR_MON = '01' AND A.PAR_DAY = '15'.
			return prefix + "PAR_MON = " + StringUtil.toSqlValueWithSQuote(mm) + " AND " + prefix + "PAR_DAY = "
					+ StringUtil.toSqlValueWithSQuote(batchDate.substring(6, 8));
		}
		// The day is set to 01 before subtracting a month, so a day such as the 31st cannot
		// overflow into the wrong month. From 20250115 this gives months '01' and '12'.
		String previous = DateUtil.addMonth(batchDate.substring(0, 6) + "01", -1).substring(4, 6);
		return prefix + "PAR_MON IN (" + StringUtil.toSqlValueWithSQuote(mm) + ", " + StringUtil.toSqlValueWithSQuote(previous) + ")";
	}

	public static TbCardInfo getCardInfo(Connection conn, String cardNo, String expiryDate) throws SQLException {
		TbCardPK pk = new TbCardPK();
		pk.setCardNo(cardNo);
		pk.setExpiryDate(expiryDate);
		return new TbCardMgr(conn).querySingle(pk);
	}

	/**
	 * @return 信用卡號與效期對應的卡片，沒有時為 null
	 */
	public static TbCardInfo getCardInfoByCredit(Connection conn, String creditCardNo, String creditExpiryDate) throws SQLException {
		TbCardInfo example = new TbCardInfo();
		example.setCreditCardNo(creditCardNo);
		example.setCreditExpiryDate(creditExpiryDate);
		Vector result = new Vector();
		new TbCardMgr(conn).queryMultiple(example, result);
		// Only the first match is returned; the shown query sets no order when several cards share
		// the credit card number.
		return result.isEmpty() ? null : (TbCardInfo) result.get(0);
	}

	public static TbCardProductInfo getCardProduct(Connection conn, String cardProduct) throws SQLException {
		return new TbCardProductMgr(conn).querySingle(cardProduct);
	}

	public static TbCustInfo getCustInfo(Connection conn, String regionId, String custId) throws SQLException {
		TbCustPK pk = new TbCustPK();
		pk.setRegionId(regionId);
		pk.setCustId(custId);
		return new TbCustMgr(conn).querySingle(pk);
	}

	/**
	 * @return 會員與聯名會員，任一不存在時為 null
	 */
	public static CustAssociatorInfo getCustAssociatorInfo(Connection conn, String regionId, String memId, String custId,
			String associatorId) throws SQLException {
		// The customer is keyed by region and customer id, the associator by member and associator
		// id. Both lookups run before the null check.
		TbCustInfo custInfo = getCustInfo(conn, regionId, custId);
		TbAssociatorPK pk = new TbAssociatorPK();
		pk.setMemId(memId);
		pk.setAssociatorId(associatorId);
		TbAssociatorInfo associatorInfo = new TbAssociatorMgr(conn).querySingle(pk);
		if (custInfo == null || associatorInfo == null) {
			return null;
		}
		return new CustAssociatorInfo(custInfo, associatorInfo);
	}

	public static TbBonusInfo getBonusInfo(Connection conn, String bonusId) throws SQLException {
		return new TbBonusMgr(conn).querySingle(bonusId);
	}

	/**
	 * @param bonusBase C (晶片) 或 H (主機)
	 */
	public static TbBonusBaseInfo getBonusBase(Connection conn, String cardProduct, String bonusBase) throws SQLException {
		TbBonusBasePK pk = new TbBonusBasePK();
		pk.setCardProduct(cardProduct);
		pk.setBonusBase(bonusBase);
		return new TbBonusBaseMgr(conn).querySingle(pk);
	}

	/**
	 * @return 卡片所屬卡種的紅利基礎，卡片不存在時為 null
	 */
	public static TbBonusBaseInfo getBonusBase(Connection conn, String cardNo, String expiryDate, String bonusBase) throws SQLException {
		TbCardInfo cardInfo = getCardInfo(conn, cardNo, expiryDate);
		return cardInfo == null ? null : getBonusBase(conn, cardInfo.getCardProduct(), bonusBase);
	}

	/**
	 * @return 收單會員：端末機的 MEM_ID，端末機不存在時為特店的 MEM_ID
	 */
	public static TbMemberInfo getAcquireInfo(Connection conn, String merchId, String termId) throws SQLException {
		TbTermPK pk = new TbTermPK();
		pk.setMerchId(merchId);
		pk.setTermId(termId);
		TbTermInfo termInfo = new TbTermMgr(conn).querySingle(pk);
		String memId = null;
		if (termInfo != null) {
			// If the terminal exists but its MEM_ID is null, the merchant is not consulted and the
			// result is null.
			memId = termInfo.getMemId();
		} else {
			TbMerchInfo merchInfo = new TbMerchMgr(conn).querySingle(merchId);
			memId = merchInfo == null ? null : merchInfo.getMemId();
		}
		return memId == null ? null : new TbMemberMgr(conn).querySingle(memId);
	}

	/**
	 * @return 特店所屬的特店群組 (TbMerchGroupInfo)，依群組代號排序
	 */
	public static List getMerchGroupInfos(Connection conn, String merchId) throws SQLException {
		Vector params = new Vector();
		params.add(merchId);
		// A merchant that belongs to no group gives an empty list, not null.
		Vector rows = DbUtil.select("SELECT MERCH_GROUP_ID FROM TB_MERCH_GROUP WHERE MERCH_GROUP_ID IN "
				+ "(SELECT MERCH_GROUP_ID FROM TB_MERCH_GROUP_RLN WHERE MERCH_ID = ?) ORDER BY MERCH_GROUP_ID", params, conn);
		Vector infos = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			TbMerchGroupInfo info = new TbMerchGroupInfo();
			// Only MERCH_GROUP_ID is set on each returned info; every other field stays at its
			// default.
			info.setMerchGroupId((String) ((Vector) rows.get(i)).get(0));
			infos.add(info);
		}
		return infos;
	}

	public static TbAwardProgInfo getAwardProg(Connection conn, String progId) throws SQLException {
		TbAwardProgInfo example = new TbAwardProgInfo();
		example.setProgId(progId);
		Vector result = new Vector();
		new TbAwardProgMgr(conn).queryMultiple(example, result);
		return result.isEmpty() ? null : (TbAwardProgInfo) result.get(0);
	}

	/**
	 * @return 預約名單活動 (NORMAL_APPOINT = 'A')，不是時為 null
	 */
	public static TbAwardProgInfo getAppointAwardProg(Connection conn, String progId) throws SQLException {
		// The first query only checks the NORMAL_APPOINT flag; the full row is then loaded by
		// getAwardProg.
		if (PreparedStatementUtils.executeQuerySingleValue(conn,
				"SELECT PROG_ID FROM TB_AWARD_PROG WHERE PROG_ID = ? AND NORMAL_APPOINT = 'A'", progId) == null) {
			return null;
		}
		return getAwardProg(conn, progId);
	}

	public static TbRedeemProgInfo getRedeemProg(Connection conn, String progId) throws SQLException {
		TbRedeemProgInfo example = new TbRedeemProgInfo();
		example.setProgId(progId);
		Vector result = new Vector();
		new TbRedeemProgMgr(conn).queryMultiple(example, result);
		return result.isEmpty() ? null : (TbRedeemProgInfo) result.get(0);
	}

	/**
	 * 批次產生的端末批次：txnSrc 為 type，結帳與截止日為 date，時間為現在，特店與端末為未知代碼
	 */
	public static TbTermBatchInfo initTermBatch(String type, String batchNo, String date) {
		// Characters 8 to 14 of the current timestamp form the time, HHmmss, shared by the settle
		// and cut times.
		String time = DateUtil.getTodayString().substring(8, 14);
		TbTermBatchInfo info = new TbTermBatchInfo();
		info.setTxnSrc(type);
		info.setBatchNo(batchNo);
		info.setMerchId(getUnknownMerchId());
		info.setTermId(getUnknownTermId());
		info.setTermSettleDate(date);
		info.setTermSettleTime(time);
		info.setCutDate(date);
		info.setCutTime(time);
		// date must be yyyyMMdd: 20250615 gives PAR_MON "06" and PAR_DAY "15".
		info.setParMon(date.substring(4, 6));
		info.setParDay(date.substring(6, 8));
		return info;
	}

	/**
	 * 匯入檔產生的端末批次：同 initTermBatch(type, batchNo, date)，來源檔案為 inctl 的檔名
	 */
	public static TbTermBatchInfo initTermBatch(String type, String batchNo, String date, TbInctlInfo inctlInfo) {
		TbTermBatchInfo info = initTermBatch(type, batchNo, date);
		// inctlInfo must not be null.
		info.setInfile(inctlInfo.getFullFileName());
		return info;
	}

	/**
	 * These three wrappers differ only in the manager passed along; that manager's isExist decides
	 * between UPDATE and INSERT.
	 */
	public static String getCardBalSql(TbCardBalInfo info, String txnCode, double qty, Connection conn) throws SQLException {
		return getBalSql(info, new TbCardBalMgr(conn), txnCode, qty);
	}

	public static String getAcctBalSql(TbAcctBalInfo info, String txnCode, double qty, Connection conn) throws SQLException {
		return getBalSql(info, new TbAcctBalMgr(conn), txnCode, qty);
	}

	public static String getCustBalSql(TbCustBalInfo info, String txnCode, double qty, Connection conn) throws SQLException {
		return getBalSql(info, new TbCustBalMgr(conn), txnCode, qty);
	}

	/**
	 * 紅利餘額異動的 SQL：加項交易加在 CR_BONUS_QTY，其他加在 DB_BONUS_QTY；
	 * 餘額列 (以 info 的主鍵) 已存在時為 UPDATE，否則為 INSERT。
	 */
	private static String getBalSql(AbstractTbInfo info, AbstractTbMgr mgr, String txnCode, double qty) throws SQLException {
		// An unknown or failing transaction code surfaces here as the IllegalStateException from
		// isPlusSign.
		boolean plus = isPlusSign(txnCode);
		String column = plus ? "CR_BONUS_QTY" : "DB_BONUS_QTY";
		String value = NumberUtil.toSqlValue(Double.valueOf(qty));
		StringBuilder keys = new StringBuilder();
		StringBuilder keyValues = new StringBuilder();
		StringBuilder where = new StringBuilder();
		// Only fields whose column name is a key column are used, and each key value is cast to
		// String. With keys CARD_NO and EXPIRY_DATE, keys becomes "CARD_NO, EXPIRY_DATE, " and
		// where becomes "CARD_NO = '…' AND EXPIRY_DATE = '…'".
		for (Field f : info.toColumnFields()) {
			String name = AbstractTbInfo.toColumnName(f.getName());
			if (isInArray(name, info.toKeyColumns())) {
				String keyValue = StringUtil.toSqlValueWithSQuote((String) info.toColumnValue(f));
				keys.append(name).append(", ");
				keyValues.append(keyValue).append(", ");
				where.append(where.length() == 0 ? "" : " AND ").append(name).append(" = ").append(keyValue);
			}
		}
		if (mgr.isExist(info)) {
			// NVL treats a null balance as 0, so a plus code with qty 50 adds 50 to CR_BONUS_QTY
			// whatever it held before.
			return "UPDATE " + info.toTableName() + " SET " + column + " = NVL(" + column + ", 0) + " + value + " WHERE " + where;
		}
		// The trailing ", " left in keys and keyValues is what separates the key columns from the
		// two quantity columns; the side that was not chosen is inserted as 0.
		return "INSERT INTO " + info.toTableName() + " (" + keys + "CR_BONUS_QTY, DB_BONUS_QTY) VALUES (" + keyValues
				+ (plus ? value + ", 0" : "0, " + value) + ")";
	}
}
