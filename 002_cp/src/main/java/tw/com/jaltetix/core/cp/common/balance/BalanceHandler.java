package tw.com.jaltetix.core.cp.common.balance;

import java.sql.Connection;

import tw.com.jaltetix.core.cp.common.misc.DateRange;

/**
 * 
 * 本介面 Balance Handler 提供 TB_ACCT_BAL、TB_CARD_BAL、TB_CUST_BAL 之 CR_BONUS_QTY、DB_BONUS_QTY 欄位扣帳與扣折抵用之處理。<br/>
 * 
 */
public interface BalanceHandler {
	/**
	 * 回傳可處理之餘額類別，可傳入 CardBalanceHandler.CARD_BALANCE_TYPE、AccountBalanceHandler.ACCOUNT_BALANCE_TYPE、CustomBalanceHandler.CUSTOM_BALANCE_TYPE <br/>
	 * 
	 * @return
	 */
	public String getBalanceType();

	/**
	 * 
	 * 取得 BonusID 為 bonusId，BONUS_EDATE>=baseDate 於所有餘額記錄取得<b>最小</b> BONUS_EDATE 即有效起迄日期範圍DateRange。<br/>
	 * 
	 * @param conn
	 * @param bonusId
	 * @param baseDate
	 *            基準日
	 * @param ownerInfo
	 *            限定餘額記錄之 OwnerID 欄位資料，依 TB_ACCT_BAL、TB_CARD_BAL、TB_CUST_BAL 排序傳入 OwnerID 欄位值
	 * @return
	 * @throws Exception
	 */
	public DateRange getMinValidDateRange(Connection conn, String bonusId, String baseDate, String... ownerInfo) throws Exception;

	/**
	 * 同 getMinValidDateRange 只差別於以最大 BONUS_EDATE 回傳 DateRange。<br/>
	 * 
	 * @param conn
	 * @param BonusID
	 * @param baseDate
	 *            基準日
	 * @param ownerInfo
	 *            同 getMinValidDateRange
	 * @return
	 * @throws Exception
	 */
	public DateRange getMaxValidDateRange(Connection conn, String BonusID, String baseDate, String... ownerInfo) throws Exception;

	/**
	 * 
	 * 由 BonusBalanceInfo 和 BonusTxCode 新增一筆餘額。<br/>
	 * 
	 * @param conn
	 * @param bonusInfo
	 * @param BonusTxCode
	 *            Layer2Util 代號之一
	 * @param ownerInfo
	 *            同 getMinValidDateRange
	 * @throws Exception
	 */
	public void insert(Connection conn, BonusBalanceInfo bonusInfo, String BonusTxCode, String... ownerInfo) throws Exception;

	/**
	 * 
	 * 同 insert 只差別為本 method 為更新。<br/>
	 * 
	 * @param conn
	 * @param bonusInfo
	 * @param BonusTxCode
	 * @param ownerInfo
	 * @throws Exception
	 */
	public void update(Connection conn, BonusBalanceInfo bonusInfo, String BonusTxCode, String... ownerInfo) throws Exception;

	/**
	 * 
	 * 由 BonusBalanceInfo 和 BonusTxCode 新增或更新一筆餘額。<br/>
	 * 
	 * @param conn
	 * @param bonusInfo
	 * @param BonusTxCode
	 * @param ownerInfo
	 * @throws Exception
	 */
	public void insertOrUpdate(Connection conn, BonusBalanceInfo bonusInfo, String BonusTxCode, String... ownerInfo) throws Exception;
}
