/*
 * Reads and writes bonus balance rows in TB_ACCT_BAL. Each row is keyed by region, account, bonus
 * id and a start/end validity date pair, and holds separate credit and debit quantity columns. The
 * two range lookups pick, among rows whose end date is on or after a base date, the one that ends
 * earliest or latest. insertOrUpdate first looks for a row with the exact key through
 * isExistBalance, then either adds the quantity to that row or creates it. Layer2Util.isPlusSign
 * on the transaction code decides which quantity column is touched. ownerInfo must hold the region
 * id and then the account id.
 */
package tw.com.jaltetix.core.cp.common.balance;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.core.cp.common.misc.DateRange;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;

public class AccountBalanceHandler implements BalanceHandler {
	/**
	 * Type code that BalanceHandlerFactory matches to return this handler.
	 */
	public static final String ACCOUNT_BALANCE_TYPE = "A";

	@Override
	public String getBalanceType() {
		return ACCOUNT_BALANCE_TYPE;
	}

	/**
	 * The ALL subquery keeps only the row whose end date is no later than every qualifying end
	 * date, so with qualifying end dates D1 < D2 the D1 row's range comes back. The base date is
	 * bound twice: once for the outer filter and once inside the subquery.
	 */
	@Override
	public DateRange getMinValidDateRange(Connection conn, String BonusID, String endDate, String... ownerInfo) throws Exception {
		String sql = "select BONUS_SDATE,BONUS_EDATE from TB_ACCT_BAL c where REGION_ID=? and ACCT_ID=? and BONUS_ID=? and BONUS_EDATE>=?"
				+ " and BONUS_EDATE<= all (select BONUS_EDATE from TB_ACCT_BAL where REGION_ID=c.REGION_ID and ACCT_ID=c.ACCT_ID and BONUS_ID=c.BONUS_ID and BONUS_EDATE>=?)";

		Map<String, String> result = PreparedStatementUtils.executeQuerySingleData(conn, sql, ownerInfo[0], ownerInfo[1], BonusID, endDate, endDate);
		return new DateRange(result.get("BONUS_SDATE"), result.get("BONUS_EDATE"));
	}

	/**
	 * Mirror of the minimum lookup with >= ALL, so with qualifying end dates D1 < D2 the D2 row's
	 * range is returned.
	 */
	@Override
	public DateRange getMaxValidDateRange(Connection conn, String BonusID, String startDate, String... ownerInfo) throws Exception {
		String sql = "select BONUS_SDATE,BONUS_EDATE from TB_ACCT_BAL c where REGION_ID=? and ACCT_ID=? and BONUS_ID=? and BONUS_EDATE>=?"
				+ " and BONUS_EDATE>= all (select BONUS_EDATE from TB_ACCT_BAL where REGION_ID=c.REGION_ID and ACCT_ID=c.ACCT_ID and BONUS_ID=c.BONUS_ID and BONUS_EDATE>=?)";

		Map<String, String> result = PreparedStatementUtils.executeQuerySingleData(conn, sql, ownerInfo[0], ownerInfo[1], BonusID, startDate, startDate);
		return new DateRange(result.get("BONUS_SDATE"), result.get("BONUS_EDATE"));
	}

	/**
	 * Only one quantity column is written: the credit column when the code is a plus sign,
	 * otherwise the debit column. The bind order follows the column list, with the two owner
	 * values first.
	 */
	@Override
	public void insert(Connection conn, BonusBalanceInfo bonusInfo, String BonusTxCode, String... ownerInfo) throws Exception {
		String sql = new StringBuilder("insert into TB_ACCT_BAL(REGION_ID,ACCT_ID,BONUS_ID,BONUS_SDATE,BONUS_EDATE,")
				.append(Layer2Util.isPlusSign(BonusTxCode) ? "CR_BONUS_QTY" : "DB_BONUS_QTY").append(") values(?,?,?,?,?,?)")
				.toString();

		PreparedStatementUtils.executeUpdate(conn, sql, ownerInfo[0], ownerInfo[1], bonusInfo.getBonusId(), bonusInfo.getBonusSdate(),
				bonusInfo.getBonusEdate(), bonusInfo.getBonusQuantity());
	}

	/**
	 * Adds to the stored quantity instead of replacing it, so a credit value of 100 updated with
	 * quantity 30 becomes 130. The quantity is bound first because its placeholder comes before
	 * the WHERE clause.
	 */
	@Override
	public void update(Connection conn, BonusBalanceInfo bonusInfo, String BonusTxCode, String... ownerInfo) throws Exception {
		String sql = new StringBuilder("update TB_ACCT_BAL set ")
				.append(Layer2Util.isPlusSign(BonusTxCode) ? "CR_BONUS_QTY=CR_BONUS_QTY" : "DB_BONUS_QTY=DB_BONUS_QTY")
				.append("+? where REGION_ID=? and ACCT_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?").toString();

		PreparedStatementUtils.executeUpdate(conn, sql, bonusInfo.getBonusQuantity(), ownerInfo[0], ownerInfo[1], bonusInfo.getBonusId(),
				bonusInfo.getBonusSdate(), bonusInfo.getBonusEdate());
	}

	@Override
	public void insertOrUpdate(Connection conn, BonusBalanceInfo bonusInfo, String BonusTxCode, String... ownerInfo) throws Exception {
		if (isExistBalance(conn, bonusInfo, ownerInfo))
			update(conn, bonusInfo, BonusTxCode, ownerInfo);
		else
			insert(conn, bonusInfo, BonusTxCode, ownerInfo);
	}

	/**
	 * A non-null single value means a row with the same five key columns exists.
	 */
	private boolean isExistBalance(Connection conn, BonusBalanceInfo bonusInfo, String... ownerInfo) throws SQLException {
		String sql = "select 1 from TB_ACCT_BAL where REGION_ID=? and ACCT_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";

		if (PreparedStatementUtils.executeQuerySingleValue(conn, sql, ownerInfo[0], ownerInfo[1], bonusInfo.getBonusId(), bonusInfo.getBonusSdate(),
				bonusInfo.getBonusEdate()) != null)
			return true;
		else
			return false;
	}

}
