/*
 * Builds and writes back the per-merchant point summary for one batch date. makeSumMerchInfos
 * pairs every merchant with the P_CODEs flagged for summary. The query methods then total that
 * merchant's not-yet-summarized TB_TRANS rows, and their joined TB_TRANS_DTL rows, into
 * TbMerchSumInfo and TbMerchSumDtlInfo lists. handleSumMerchResultInfo inserts those lists and
 * stamps the source transactions in one transaction. Methods that take a Connection leave it open
 * for the caller, while the overloads without one borrow a "report" connection, release it, and
 * turn any exception into null or false. The queries must run before the stamp, because they only
 * read rows whose MERCH_SUM_DATE is still null.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbMerchSumDtlInfo;
import tw.com.jaltetix.service.db.info.TbMerchSumInfo;
import tw.com.jaltetix.service.db.mgr.TbMerchSumDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchSumMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 店家匯總處理的各項工具
 */

public class SumMerchUtil {

	/**
	 * Shared by every static method; SQL failures are logged here with the full statement text.
	 */
	private static Logger log = Logger.getLogger(SumMerchUtil.class);

	/**
	 * 依照指定的日期, 將應該要作店家匯總處理的各項資訊產生出來
	 * 
	 * @param batchDate
	 *            批次作業日期
	 * @return 要店家匯總處理的各項資訊
	 */
	@SuppressWarnings("unchecked")
	public static List makeSumMerchInfos(String batchDate) {
		List sumMerchInfos;

		// Only P_CODEs with SUM_FLAG '1' take part; the sorted result becomes the IN list of every
		// summary query.
		String pcodeSQL = "SELECT P_CODE FROM TB_P_CODE_DEF WHERE SUM_FLAG='1' ORDER BY P_CODE";
		Vector v = null;

		try {
			v = BatchUtil.getInfoList(pcodeSQL, "report");
		} catch (Exception ignore) {
			// If the query fails, no merchants are returned and nothing is summarized or stamped.
			log.warn("makeSumMerchInfos (sql:" + pcodeSQL + ") error:" + ignore.getMessage(), ignore);
			return new ArrayList();
		}

		// This one list instance is handed to every SumMerchInfo built below, so all merchants
		// share the same P_CODE set.
		List pcodes = new ArrayList();
		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector) v.get(i);
			String pcode = (String) row.get(0);
			pcodes.add(pcode);
		}

		sumMerchInfos = new ArrayList();
		// Unlike the P_CODE query, a failure here is softened to an empty Vector, so the method
		// still returns an empty list rather than failing.
		String merchSQL = "SELECT MEM_ID, MERCH_ID FROM TB_MERCH ORDER BY MEM_ID, MERCH_ID";
		try {
			v = BatchUtil.getInfoList(merchSQL, "report");
		} catch (Exception ignore) {
			v = new Vector();
			log.warn("makeSumMerchInfos (sql:" + merchSQL + ") error:" + ignore.getMessage(), ignore);
		}

		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector) v.get(i);
			String memId = (String) row.get(0);
			String merchId = (String) row.get(1);

			// One entry per merchant row, whether or not it has transactions; merchants with
			// nothing to summarize just yield empty result lists later.
			SumMerchInfo info = new SumMerchInfo();
			info.setBatchDate(batchDate);
			info.setAcqmemId(memId);
			info.setMerchId(merchId);
			info.setPcodes(pcodes);

			sumMerchInfos.add(info);
		}

		return sumMerchInfos;
	}

	/**
	 * 依照指定的店家, 將符合條件的點數匯總, 結果放在 List 傳回去 (List 中放的是 TbMerchSumInfo)
	 * 
	 * @param info
	 *            匯總條件
	 * @return List (TbMerchSumInfo)
	 */
	@SuppressWarnings("unchecked")
	public static List getMerchSumInfos(SumMerchInfo info) {
		Connection conn = null;
		List merchSumInfos = new ArrayList();

		try {
			conn = DBService.getDBService().getConnection("report");
			merchSumInfos = getMerchSumInfos(conn, info);
		} catch (Exception ignore) {
			// Null, not an empty list, marks failure: a failure to get a connection, or an
			// unchecked error such as a batch date shorter than eight characters, lands here.
			merchSumInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return merchSumInfos;
	}

	/**
	 * 依照 List 組成類似 SQL 中 IN (...) 的東西
	 * 
	 * @param pcodes
	 *            pcode 的 List (放的是 String)
	 * @return IN (...) 裡面的代號列表
	 */
	private static String getPcodeList(List pcodes) {
		// With no codes the literal null is returned, so the query reads P_CODE IN (null), which
		// matches no row under SQL null rules and yields an empty summary instead of invalid
		// syntax.
		if (pcodes == null || pcodes.size() == 0)
			return "null";

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pcodes.size(); i++) {
			if (i > 0)
				sb.append(", ");

			// Each code is wrapped in single quotes; for example ["A1", "B2"] becomes 'A1', 'B2'.
			sb.append("'").append(pcodes.get(i)).append("'");
		}

		return sb.toString();
	}

	/**
	 * 依照傳入的條件產生點數匯總的 SQL
	 * 
	 * @param info
	 *            匯總條件
	 * @return 點數匯總的 SQL
	 */
	private static String getMerchSumInfosSQL(SumMerchInfo info) {
		// The partition condition is derived from the batch date so the scan is limited to the
		// matching month/day partition of TB_TRANS.
		PartitionUtil pu = new PartitionUtil();
		pu.initial(info.getBatchDate());

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT");
		sql.append(" ISS_MEM_ID,ACQ_MEM_ID,P_CODE, COUNT(*) AS TXN_CNT, SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT, SUM(TXN_AMT) AS TXN_AMT, SUM(TXN_REDEEM_AMT) AS TXN_REDEEM_AMT");
		sql.append(" FROM TB_TRANS");
		sql.append(" WHERE ").append(pu.makeParMonDayCond("", false));
		sql.append(" AND SETTLE_PROC_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" AND ACQ_MEM_ID = " + StringUtil.toSqlValueWithSQuote(info.getAcqmemId()));
		sql.append(" AND MERCH_ID = " + StringUtil.toSqlValueWithSQuote(info.getMerchId()));

		String pcodes = getPcodeList(info.getPcodes());
		sql.append(" AND P_CODE IN (" + pcodes + ")");

		// 只匯總尚未做過店家匯總的交易
		sql.append(" AND MERCH_SUM_DATE IS NULL");

		// One output row per issuer, acquirer and P_CODE; ACQ_MEM_ID and MERCH_ID are fixed by the
		// WHERE clause, so in practice the grouping splits by issuer and P_CODE.
		sql.append(" GROUP BY ISS_MEM_ID,ACQ_MEM_ID,P_CODE");
		return sql.toString();
	}

	/**
	 * 依照指定的店家, 將符合條件的點數匯總, 結果放在 List 傳回去<p>
	 * (List 中放的是 TbMerchSumInfo)
	 * 
	 * @param conn
	 *            Connection
	 * @param info
	 *            匯總條件
	 * @return List (TbMerchSumInfo)
	 */
	@SuppressWarnings("unchecked")
	public static List getMerchSumInfos(Connection conn, SumMerchInfo info) {
		if (info == null)
			return null;

		Statement stmt = null;
		ResultSet rs = null;
		List merchSumInfos = new ArrayList();
		String sql = getMerchSumInfosSQL(info);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// Assumes a yyyyMMdd-style batch date: for "12345678" the month is "56" and the day
			// "78". A shorter string throws an unchecked exception that the catch below does not
			// handle.
			String month = info.getBatchDate().substring(4, 6);
			String day = info.getBatchDate().substring(6, 8);
			while (rs.next()) {
				TbMerchSumInfo merchSumInfo = new TbMerchSumInfo();
				merchSumInfo.setIssMemId(rs.getString("ISS_MEM_ID"));
				merchSumInfo.setAcqMemId(rs.getString("ACQ_MEM_ID"));
				// MERCH_ID is not selected by the query, so it is copied from the condition;
				// PROC_DATE is likewise set to the batch date.
				merchSumInfo.setMerchId(info.getMerchId());
				merchSumInfo.setProcDate(info.getBatchDate());
				merchSumInfo.setPCode(rs.getString("P_CODE"));
				merchSumInfo.setTxnCnt(rs.getBigDecimal("TXN_CNT"));
				merchSumInfo.setCreditAuthAmt(rs.getBigDecimal("CREDIT_AUTH_AMT"));
				merchSumInfo.setTxnAmt(rs.getBigDecimal("TXN_AMT"));
				merchSumInfo.setTxnRedeemAmt(rs.getBigDecimal("TXN_REDEEM_AMT"));
				merchSumInfo.setParMon(month);
				merchSumInfo.setParDay(day);

				merchSumInfos.add(merchSumInfo);
			}
		} catch (SQLException se) {
			// Returning null rather than a partial list lets getSumMerchResultInfo tell a failed
			// query apart from a merchant with no rows.
			merchSumInfos = null;
			log.error("getMerchSumInfos error:" + sql, se);
		} finally {
			// The connection is passed as null because it belongs to the caller and may still be
			// needed for the detail query and the write-back.
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return merchSumInfos;
	}

	/**
	 * 依照指定的店家, 將符合條件的點數匯總, 結果放在 List 傳回去<p>
	 * (List 中放的是 TbMerchSumDtlInfo)
	 * 
	 * @param info
	 *            匯總條件
	 * @return List (TbMerchSumDtlInfo)
	 */
	@SuppressWarnings("unchecked")
	public static List getMerchSumDtlInfos(SumMerchInfo info) {
		Connection conn = null;
		List merchSumDtlInfos = new ArrayList();

		try {
			conn = DBService.getDBService().getConnection("report");
			merchSumDtlInfos = getMerchSumDtlInfos(conn, info);
		} catch (Exception ignore) {
			merchSumDtlInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return merchSumDtlInfos;
	}

	/**
	 * Returns only the tail of a SELECT, starting at the aggregate columns and ending before GROUP
	 * BY, so the caller must put the grouping columns and a trailing comma in front. TB_TRANS is
	 * narrowed to this merchant's unsummarized rows, while TB_TRANS_DTL is narrowed only by
	 * partition, settle date and P_CODE. The two are joined on card number, expiry date, LMS
	 * invoice number and P_CODE.
	 */
	private static String getMerchSumDtlInfosSQLGeneral(SumMerchInfo info) {
		PartitionUtil pu = new PartitionUtil();
		pu.initial(info.getBatchDate());

		StringBuffer sb = new StringBuffer();
		// TXN_REDEEM_AMT is qualified with TB_TRANS_DTL because both tables carry that column.
		// COUNT(*) counts joined detail rows, so a transaction with three matching detail rows
		// adds 3.
		sb.append(" SUM(BONUS_QTY) AS BONUS_QTY, SUM(TB_TRANS_DTL.TXN_REDEEM_AMT) AS TXN_REDEEM_AMT, COUNT(*) AS TTL_CNT");
		sb.append(" FROM (SELECT * FROM TB_TRANS");
		sb.append(" WHERE ").append(pu.makeParMonDayCond("", false));
		sb.append(" AND SETTLE_PROC_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sb.append(" AND ACQ_MEM_ID = " + StringUtil.toSqlValueWithSQuote(info.getAcqmemId()));
		sb.append(" AND MERCH_ID = " + StringUtil.toSqlValueWithSQuote(info.getMerchId()));
		String pcodes = getPcodeList(info.getPcodes());
		sb.append(" AND P_CODE IN (" + pcodes + ")");
		sb.append(" AND MERCH_SUM_DATE IS NULL");
		sb.append(" ) TB_TRANS, (SELECT * FROM TB_TRANS_DTL");
		sb.append(" WHERE ").append(pu.makeParMonDayCond("", false));
		sb.append(" AND SETTLE_PROC_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sb.append(" AND P_CODE IN (" + pcodes + ")");
		sb.append(" )TB_TRANS_DTL");
		sb.append(" WHERE TB_TRANS.CARD_NO = TB_TRANS_DTL.CARD_NO");
		sb.append(" AND TB_TRANS.EXPIRY_DATE = TB_TRANS_DTL.EXPIRY_DATE");
		sb.append(" AND TB_TRANS.LMS_INVOICE_NO = TB_TRANS_DTL.LMS_INVOICE_NO");
		sb.append(" AND TB_TRANS.P_CODE = TB_TRANS_DTL.P_CODE");
		return sb.toString();
	}

	/**
	 * Groups the joined detail rows by issuer, P_CODE, TXN_CODE and the bonus ID with its start
	 * and end dates, so each bonus period gets its own total.
	 */
	private static String getMerchSumDtlInfosSQL(SumMerchInfo info) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT");
		sql.append(" TB_TRANS.ISS_MEM_ID,TB_TRANS.P_CODE, TXN_CODE, BONUS_ID,");
		sql.append(" BONUS_SDATE,BONUS_EDATE,");
		String general = getMerchSumDtlInfosSQLGeneral(info);
		sql.append(general);
		sql.append(" GROUP BY TB_TRANS.ISS_MEM_ID,TB_TRANS.P_CODE, TXN_CODE, BONUS_ID, BONUS_SDATE,BONUS_EDATE");
		return sql.toString();
	}

	/**
	 * 依照指定的店家, 將符合條件的點數匯總, 結果放在 List 傳回去<p>
	 * (List 中放的是 TbMerchSumDtlInfo)
	 * 
	 * @param conn
	 *            Connection
	 * @param info
	 *            匯總條件
	 * @return List (TbMerchSumDtlInfo)
	 */
	@SuppressWarnings("unchecked")
	public static List getMerchSumDtlInfos(Connection conn, SumMerchInfo info) {
		if (info == null)
			return null;

		Statement stmt = null;
		ResultSet rs = null;
		List merchSumDtlInfos = new ArrayList();
		String sql = getMerchSumDtlInfosSQL(info);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			String month = info.getBatchDate().substring(4, 6);
			String day = info.getBatchDate().substring(6, 8);
			while (rs.next()) {
				TbMerchSumDtlInfo merchSumDtlInfo = new TbMerchSumDtlInfo();
				merchSumDtlInfo.setIssMemId(rs.getString("ISS_MEM_ID"));
				// ACQ_MEM_ID and MERCH_ID are not selected by the detail query, so both come from
				// the condition.
				merchSumDtlInfo.setAcqMemId(info.getAcqmemId());
				merchSumDtlInfo.setMerchId(info.getMerchId());
				merchSumDtlInfo.setProcDate(info.getBatchDate());
				merchSumDtlInfo.setPCode(rs.getString("P_CODE"));
				merchSumDtlInfo.setTxnCode(rs.getString("TXN_CODE"));
				merchSumDtlInfo.setBonusId(rs.getString("BONUS_ID"));
				merchSumDtlInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
				merchSumDtlInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
				merchSumDtlInfo.setBonusQty(rs.getBigDecimal("BONUS_QTY"));
				merchSumDtlInfo.setTxnRedeemAmt(rs.getBigDecimal("TXN_REDEEM_AMT"));
				merchSumDtlInfo.setTtlCnt(rs.getBigDecimal("TTL_CNT"));
				merchSumDtlInfo.setParMon(month);
				merchSumDtlInfo.setParDay(day);

				merchSumDtlInfos.add(merchSumDtlInfo);
			}
		} catch (SQLException se) {
			// As in the header query, null signals failure, and the statement and result set are
			// closed while the caller's connection stays open.
			merchSumDtlInfos = null;
			log.error("getMerchSumDtlInfos error:" + sql, se);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return merchSumDtlInfos;
	}

	/**
	 * 依照指定的店家, 將符合條件的點數匯總, 結果放在 SumMerchResultInfo 後傳回去<p>
	 * SumMerchResultInfo 會將 SumMerchInfo, List(TbMerchSumInfo), List(TbMerchSumDtlInfo)
	 * 包在一起.
	 * 
	 * @param info
	 *            匯總條件
	 */
	public static SumMerchResultInfo getSumMerchResultInfo(SumMerchInfo info) {
		Connection conn = null;
		SumMerchResultInfo sumMerchResultInfo = null;

		try {
			conn = DBService.getDBService().getConnection("report");
			sumMerchResultInfo = getSumMerchResultInfo(conn, info);
		} catch (Exception ignore) {
			sumMerchResultInfo = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return sumMerchResultInfo;
	}

	/**
	 * 依照指定的店家, 將符合條件的點數匯總, 結果放在 SumMerchResultInfo 後傳回去<p>
	 * SumMerchResultInfo 會將 SumMerchInfo, List(TbMerchSumInfo), List(TbMerchSumDtlInfo)
	 * 包在一起.
	 * 
	 * @param conn
	 *            Connection
	 * @param info
	 *            匯總條件
	 */
	public static SumMerchResultInfo getSumMerchResultInfo(Connection conn, SumMerchInfo info) {
		if (info == null)
			return null;

		// Both queries run on the same connection before anything is written; if either fails, no
		// result is built and nothing is written back.
		@SuppressWarnings("unchecked")
		List merchSumInfos = getMerchSumInfos(conn, info);
		if (merchSumInfos == null) {
			log.info("merchSumInfos is null!");
			return null;
		}

		@SuppressWarnings("unchecked")
		List merchSumDtlInfos = getMerchSumDtlInfos(conn, info);
		if (merchSumDtlInfos == null) {
			log.info("merchSumDtlInfos is null!");
			return null;
		}

		// Empty lists are still wrapped, so a merchant with no rows produces a result whose
		// write-back only runs the stamping update.
		SumMerchResultInfo resultInfo = new SumMerchResultInfo();
		resultInfo.setSumMerchInfo(info);
		resultInfo.setMerchSumInfos(merchSumInfos);
		resultInfo.setMerchSumDtlInfos(merchSumDtlInfos);

		return resultInfo;
	}

	/**
	 * 將店家匯總的結果, 依照 SumMerchResultInfo 中的各項內容進行回寫<p>
	 * SumMerchResultInfo 會將 SumMerchInfo, List(TbMerchSumInfo), List(TbMerchSumDtlInfo)
	 * 包在一起. 這個 Method 會開一個新的 connection 來做各項動作.
	 * 
	 * @param resultInfo
	 *            要對資料庫回寫的各項資訊
	 * @return 是否正常完成
	 */
	public static boolean handleSumMerchResultInfo(SumMerchResultInfo resultInfo) {
		Connection conn = null;
		boolean ret = false;

		try {
			conn = DBService.getDBService().getConnection("report");
			ret = handleSumMerchResultInfo(conn, resultInfo);
		} catch (Exception ignore) {
			ret = false;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return ret;
	}

	/**
	 * 將店家匯總的結果, 依照 SumMerchResultInfo 中的各項內容進行回寫<p>
	 * SumMerchResultInfo 會將 SumMerchInfo, List(TbMerchSumInfo), List(TbMerchSumDtlInfo)
	 * 包在一起.
	 * 
	 * @param conn
	 *            Connection
	 * @param resultInfo
	 *            要對資料庫回寫的各項資訊
	 * @return 是否正常完成
	 */
	public static boolean handleSumMerchResultInfo(Connection conn, SumMerchResultInfo resultInfo) {
		if (resultInfo == null)
			return false;

		// The caller's auto-commit setting is saved so the finally block can restore it after the
		// forced manual transaction.
		boolean autoCommit = false;
		boolean ret = true;

		try {
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			ret = true;

			// Header rows are inserted first, then detail rows, then the source transactions are
			// stamped, all inside one transaction.
			TbMerchSumMgr msmgr = new TbMerchSumMgr(conn);
			for (int i = 0; i < resultInfo.getMerchSumInfos().size(); i++) {
				TbMerchSumInfo info = (TbMerchSumInfo) resultInfo.getMerchSumInfos().get(i);
				log.debug("insert:" + info);
				msmgr.insert(info);
			}

			TbMerchSumDtlMgr msdmgr = new TbMerchSumDtlMgr(conn);
			for (int i = 0; i < resultInfo.getMerchSumDtlInfos().size(); i++) {
				TbMerchSumDtlInfo info = (TbMerchSumDtlInfo) resultInfo.getMerchSumDtlInfos().get(i);
				log.debug("insert:" + info);
				msdmgr.insert(info);
			}

			// A -1 from the update is turned into an exception so the inserts above are rolled
			// back. The update matches on merchant, acquirer, settle date and partition, but not
			// on P_CODE, so transactions of every P_CODE for the merchant get the stamp.
			if (updateTransByMerch(conn, resultInfo.getSumMerchInfo(), "0000") < 0)
				throw new SQLException("updateTransByMerch failed");

			conn.commit();
		} catch (Exception e) {
			ret = false;
			log.error("handleSumMerchResultInfo error:" + e.getMessage(), e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (Exception ignore) {
				}
			}
		} finally {
			if (conn != null) {
				try {
					// Restores the saved mode even after a rollback, because the connection may go
					// back to a pool or be reused by the caller.
					conn.setAutoCommit(autoCommit);
				} catch (Exception ignore) {
				}
			}
		}

		return ret;
	}

	/**
	 * @param conn
	 *            DB Connection
	 * @param info
	 *            匯總條件
	 * @param rcode
	 *            回寫的店家匯總回應碼
	 * @return 所更新的筆數
	 */
	public static int updateTransByMerch(Connection conn, SumMerchInfo info, String rcode) {
		// A null condition returns 0, not -1, so the caller treats it as success with nothing
		// updated.
		if (info == null)
			return 0;

		PartitionUtil pu = new PartitionUtil();
		pu.initial(info.getBatchDate());

		Statement stmt = null;
		ResultSet rs = null;
		int updateCount = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE TB_TRANS");
		// Setting MERCH_SUM_DATE takes the rows out of every later summary query for this batch
		// date, since those queries require it to be null.
		sql.append(" SET MERCH_SUM_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" ,MERCH_SUM_RCODE = " + StringUtil.toSqlValueWithSQuote(rcode));
		sql.append(" WHERE ").append(pu.makeParMonDayCond("", false));
		sql.append(" AND ACQ_MEM_ID = " + StringUtil.toSqlValueWithSQuote(info.getAcqmemId()));
		sql.append(" AND MERCH_ID = " + StringUtil.toSqlValueWithSQuote(info.getMerchId()));
		sql.append(" AND SETTLE_PROC_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));

		// 只更新尚未做過店家匯總的交易
		sql.append(" AND MERCH_SUM_DATE IS NULL");

		try {
			stmt = conn.createStatement();
			// No commit is issued here, so the change follows the connection's transaction;
			// handleSumMerchResultInfo commits it together with the inserts.
			updateCount = stmt.executeUpdate(sql.toString());
			log.info("updateTransByMerch update:" + updateCount + " recs.");
		} catch (Exception ignore) {
			// Any failure is reported as -1 so the caller can tell it apart from a valid count of
			// zero.
			updateCount = -1;
			log.error("updateTransByMerch error:" + sql.toString(), ignore);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return updateCount;
	}

}
