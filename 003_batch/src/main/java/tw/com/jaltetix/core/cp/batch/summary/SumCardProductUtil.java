/*
 * Summarises one batch date's settled TB_TRANS rows per issuer and card product, and stamps the
 * rows it has summarised. makeSumCardProductInfos builds one work item per TB_CARD_PRODUCT row,
 * each carrying the batch date, issuer, card product and the P_CODE list.
 * getSumCardProductResultInfo runs an aggregate query and a detail query for an item on one
 * connection. handleSumCardProductResultInfo then inserts both result sets and updates TB_TRANS in
 * a single transaction. Every statement filters on CARD_PRODUCT_SUM_DATE IS NULL, so rows stamped
 * by an earlier run are not counted again. Overloads without a Connection open a "batch"
 * connection and release it; the Connection overloads leave closing to the caller.
 */
package tw.com.jaltetix.core.cp.batch.summary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbCardProductSumDtlInfo;
import tw.com.jaltetix.service.db.info.TbCardProductSumInfo;
import tw.com.jaltetix.service.db.mgr.TbCardProductSumDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbCardProductSumMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

public class SumCardProductUtil {

	private static Logger log = Logger.getLogger(SumCardProductUtil.class);

	/**
	 * Returns one work item per TB_CARD_PRODUCT row, all sharing the same P_CODE list. A failed
	 * query is logged and treated as empty. If either query fails, the result is an empty
	 * list.
	 */
	public static List makeSumCardProductInfos(String batchDate) {
		// Only P_CODEs with SUM_FLAG='1' are summarised, and ORDER BY fixes the order of the later
		// IN (...) list.
		String pcodeSQL = "SELECT P_CODE FROM TB_P_CODE_DEF WHERE SUM_FLAG='1' ORDER BY P_CODE";

		Vector v = null;
		try {
			v = BatchUtil.getInfoList(pcodeSQL, "batch");
		} catch (Exception ignore) {
			log.warn("makeSumCardProductInfos (sql:" + pcodeSQL + ") error:"
					+ ignore.getMessage(), ignore);
			return new ArrayList();
		}
		List pcodes = new ArrayList();
		// Reached only when the first query succeeded; each row is a Vector whose element 0 is the
		// P_CODE column.
		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector) (v.get(i));
			String pcode = (String) row.get(0);
			pcodes.add(pcode);
		}

		List sumCardProductInfos = new ArrayList();

		String cardProductSQL = "SELECT MEM_ID, CARD_PRODUCT FROM TB_CARD_PRODUCT";
		try {
			v = BatchUtil.getInfoList(cardProductSQL, "batch");
		} catch (Exception ignore) {
			// An empty Vector makes the loop below run zero times, so a failure here yields an
			// empty list instead of an exception.
			v = new Vector();
			log.warn("makeSumCardProductInfos (sql:" + cardProductSQL
					+ ") error:" + ignore.getMessage(), ignore);
		}

		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector) (v.get(i));
			String memId = (String) row.get(0);
			String cardProduct = (String) row.get(1);

			SumCardProductInfo info = new SumCardProductInfo();
			info.setBatchDate(batchDate);
			info.setIssmemId(memId);
			info.setCardProduct(cardProduct);
			// Every work item receives the same List instance, so changing one item's P_CODE list
			// changes it for all of them.
			info.setPcodes(pcodes);

			sumCardProductInfos.add(info);
		}

		return sumCardProductInfos;
	}

	/**
	 * Opens its own "batch" connection. It returns null on any exception, including connection
	 * failure, without logging; an empty list means the query ran and found no groups.
	 */
	public static List getCardProductSumInfos(SumCardProductInfo info) {

		Connection conn = null;
		List cardProductSumInfos = new ArrayList();
		try {
			conn = DBService.getDBService().getConnection("batch");
			cardProductSumInfos = getCardProductSumInfos(conn, info);
		} catch (Exception ignore) {
			cardProductSumInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return cardProductSumInfos;
	}

	/**
	 * Builds the body of an SQL IN list by quoting each element and joining with ", "; for example
	 * ["A", "B"] gives 'A', 'B'.
	 */
	private static String getPcodeList(List pcodes) {
		// "null" keeps the IN (...) clause valid while matching nothing
		if (pcodes == null || pcodes.size() == 0) {
			return "null";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pcodes.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("'").append(pcodes.get(i)).append("'");
		}
		return sb.toString();
	}

	/**
	 * Aggregates unsummarised TB_TRANS rows for the item's issuer and batch date whose card and
	 * expiry date match a TB_CARD row of the item's card product. Output is one row per acquirer,
	 * P_CODE and currency.
	 */
	private static String getCardProductSumInfosSQL(SumCardProductInfo info) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT");
		sql.append(" ACQ_MEM_ID,P_CODE, CURRENCY_CODE,COUNT(*) AS TXN_CNT, SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT, SUM(TXN_AMT) AS TXN_AMT, SUM(TXN_REDEEM_AMT) AS TXN_REDEEM_AMT, COUNT(DISTINCT TB_CARD.CARD_NO) AS TXN_CARD_CNT");

		sql.append(" FROM (SELECT * FROM TB_TRANS ");

		// Combines the date condition that Layer2Util.makeParMonDayCond builds from the batch date
		// with an exact SETTLE_PROC_DATE match.
		sql.append(" WHERE ").append(
				Layer2Util.makeParMonDayCond(info.getBatchDate(), "", false));
		sql.append(" AND SETTLE_PROC_DATE = "
				+ StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" AND ISS_MEM_ID = "
				+ StringUtil.toSqlValueWithSQuote(info.getIssmemId()));
		String pcodes = getPcodeList(info.getPcodes());
		sql.append(" AND P_CODE IN (" + pcodes + ")");
		sql.append(" AND CARD_PRODUCT_SUM_DATE IS NULL");

		sql.append(" ) TB_TRANS, (SELECT * FROM TB_CARD");
		sql.append(" WHERE CARD_PRODUCT = "
				+ StringUtil.toSqlValueWithSQuote(info.getCardProduct()));
		sql.append(" )TB_CARD");

		// The join needs CARD_NO and EXPIRY_DATE both to match, so a card number under a different
		// expiry date is not counted.
		sql.append(" WHERE TB_TRANS.CARD_NO = TB_CARD.CARD_NO");
		sql.append(" AND TB_TRANS.EXPIRY_DATE = TB_CARD.EXPIRY_DATE");

		sql.append(" GROUP BY ACQ_MEM_ID,P_CODE, CURRENCY_CODE");

		return sql.toString();
	}

	/**
	 * A null info gives null. A SQLException is logged and gives null. Other runtime exceptions,
	 * such as a batch date shorter than 8 characters, propagate after the finally block runs.
	 */
	public static List getCardProductSumInfos(Connection conn,
			SumCardProductInfo info) {
		if (info == null) {
			return null;
		}

		Statement stmt = null;
		ResultSet rs = null;

		List cardProductSumInfos = new ArrayList();

		String sql = getCardProductSumInfosSQL(info);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			// Characters 5–6 and 7–8 of the batch date become parMon and parDay. This assumes the
			// date is at least 8 characters long with month and day in those positions.
			String month = info.getBatchDate().substring(4, 6);
			String day = info.getBatchDate().substring(6, 8);
			while (rs.next()) {
				TbCardProductSumInfo cardProductSumInfo = new TbCardProductSumInfo();
				cardProductSumInfo.setIssMemId(info.getIssmemId());
				cardProductSumInfo.setAcqMemId(rs.getString("ACQ_MEM_ID"));
				cardProductSumInfo.setCardProduct(info.getCardProduct());
				cardProductSumInfo.setProcDate(info.getBatchDate());
				cardProductSumInfo.setPCode(rs.getString("P_CODE"));
				// COUNT values are read as BigDecimal to match the other numeric fields of
				// TbCardProductSumInfo.
				cardProductSumInfo.setTxnCnt(rs.getBigDecimal("TXN_CNT"));
				cardProductSumInfo
						.setCurrencyCode(rs.getString("CURRENCY_CODE"));
				cardProductSumInfo.setCreditAuthAmt(rs
						.getBigDecimal("CREDIT_AUTH_AMT"));
				cardProductSumInfo.setTxnAmt(rs.getBigDecimal("TXN_AMT"));
				cardProductSumInfo.setTxnRedeemAmt(rs
						.getBigDecimal("TXN_REDEEM_AMT"));
				cardProductSumInfo
						.setTxnCardCnt(rs.getBigDecimal("TXN_CARD_CNT"));
				cardProductSumInfo.setParMon(month);
				cardProductSumInfo.setParDay(day);

				cardProductSumInfos.add(cardProductSumInfo);
			}
		} catch (SQLException se) {
			cardProductSumInfos = null;
			log.error("getCardProductSumInfos error:" + sql, se);
		} finally {
			// Releases only the statement and result set; the caller still owns conn.
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return cardProductSumInfos;
	}

	/**
	 * Same wrapper pattern as getCardProductSumInfos: null on any exception, an empty list when no
	 * groups match.
	 */
	public static List getCardProductSumDtlInfos(SumCardProductInfo info) {

		Connection conn = null;
		List cardProductSumDtlInfos = new ArrayList();
		try {
			conn = DBService.getDBService().getConnection("batch");
			cardProductSumDtlInfos = getCardProductSumDtlInfos(conn, info);
		} catch (Exception ignore) {
			cardProductSumDtlInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return cardProductSumDtlInfos;

	}

	/**
	 * Returns the aggregate columns plus the FROM and WHERE clauses. It starts with " SUM(" so it
	 * must follow a select list that ends in a comma.
	 */
	private static String getCardProductSumDtlInfosSQLGeneral(
			SumCardProductInfo info) {
		StringBuffer sb = new StringBuffer();
		sb
				.append(" SUM(BONUS_QTY) AS BONUS_QTY, SUM(TB_TRANS_DTL.TXN_REDEEM_AMT) AS TXN_REDEEM_AMT, COUNT(*) AS TTL_CNT");
		sb.append(" FROM (SELECT * FROM TB_TRANS");
		sb.append(" WHERE ").append(
				Layer2Util.makeParMonDayCond(info.getBatchDate(), "", false));
		sb.append(" AND SETTLE_PROC_DATE = "
				+ StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sb.append(" AND ISS_MEM_ID = "
				+ StringUtil.toSqlValueWithSQuote(info.getIssmemId()));
		String pcodes = getPcodeList(info.getPcodes());
		sb.append(" AND P_CODE IN (" + pcodes + ")");
		sb.append(" AND CARD_PRODUCT_SUM_DATE IS NULL");
		// TB_TRANS_DTL gets the same date and P_CODE filters but is not filtered by issuer or
		// summary date; the join to the filtered TB_TRANS rows restricts it.
		sb.append(")TB_TRANS, (SELECT * FROM TB_TRANS_DTL");
		sb.append(" WHERE ").append(
				Layer2Util.makeParMonDayCond(info.getBatchDate(), "", false));
		sb.append(" AND SETTLE_PROC_DATE = "
				+ StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sb.append(" AND P_CODE IN (" + pcodes + ")");
		sb.append(")TB_TRANS_DTL,(SELECT * FROM TB_CARD");
		sb.append(" WHERE CARD_PRODUCT = "
				+ StringUtil.toSqlValueWithSQuote(info.getCardProduct()));
		sb.append(" )TB_CARD");

		// Detail rows join on card, expiry, LMS_INVOICE_NO and P_CODE. TTL_CNT therefore counts
		// joined detail rows, so a transaction with three detail rows adds 3.
		sb.append(" WHERE TB_TRANS.CARD_NO = TB_TRANS_DTL.CARD_NO");
		sb.append(" AND TB_TRANS.EXPIRY_DATE = TB_TRANS_DTL.EXPIRY_DATE");
		sb.append(" AND TB_TRANS.LMS_INVOICE_NO = TB_TRANS_DTL.LMS_INVOICE_NO");
		sb.append(" AND TB_TRANS.P_CODE = TB_TRANS_DTL.P_CODE");
		sb.append(" AND TB_TRANS.CARD_NO = TB_CARD.CARD_NO");
		sb.append(" AND TB_TRANS.EXPIRY_DATE = TB_CARD.EXPIRY_DATE");

		return sb.toString();
	}

	private static String getCardProductSumDtlInfosSQL(SumCardProductInfo info) {

		StringBuffer sql = new StringBuffer();

		sql.append(" SELECT");
		sql.append(" ACQ_MEM_ID,TB_TRANS.P_CODE, TXN_CODE, BONUS_ID,");
		// The trailing comma joins this list to the SUM columns that
		// getCardProductSumDtlInfosSQLGeneral supplies.
		sql.append(" BONUS_SDATE, BONUS_EDATE,");
		String general = getCardProductSumDtlInfosSQLGeneral(info);
		sql.append(general);
		// Appended after the WHERE clause from the general part, and grouped on every
		// non-aggregated select column.
		sql.append(" GROUP BY ACQ_MEM_ID,TB_TRANS.P_CODE, TXN_CODE, BONUS_ID, BONUS_SDATE, BONUS_EDATE");
		return sql.toString();
	}

	public static List getCardProductSumDtlInfos(Connection conn,
			SumCardProductInfo info) {
		if (info == null) {
			return null;
		}

		Statement stmt = null;
		ResultSet rs = null;

		List cardProductSumDtlInfos = new ArrayList();

		String sql = getCardProductSumDtlInfosSQL(info);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			// Same parMon/parDay derivation as the summary query.
			String month = info.getBatchDate().substring(4, 6);
			String day = info.getBatchDate().substring(6, 8);

			while (rs.next()) {
				TbCardProductSumDtlInfo cardProductSumDtlInfo = new TbCardProductSumDtlInfo();
				cardProductSumDtlInfo.setIssMemId(info.getIssmemId());
				cardProductSumDtlInfo.setAcqMemId(rs.getString("ACQ_MEM_ID"));
				cardProductSumDtlInfo.setCardProduct(info.getCardProduct());
				cardProductSumDtlInfo.setProcDate(info.getBatchDate());
				cardProductSumDtlInfo.setPCode(rs.getString("P_CODE"));
				cardProductSumDtlInfo.setTxnCode(rs.getString("TXN_CODE"));
				cardProductSumDtlInfo.setBonusId(rs.getString("BONUS_ID"));
				cardProductSumDtlInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
				cardProductSumDtlInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
				cardProductSumDtlInfo.setBonusQty(rs.getBigDecimal("BONUS_QTY"));
				cardProductSumDtlInfo.setTxnRedeemAmt(rs
						.getBigDecimal("TXN_REDEEM_AMT"));
				cardProductSumDtlInfo.setTtlCnt(rs.getBigDecimal("TTL_CNT"));

				cardProductSumDtlInfo.setParMon(month);
				cardProductSumDtlInfo.setParDay(day);

				cardProductSumDtlInfos.add(cardProductSumDtlInfo);
			}
		} catch (SQLException se) {
			cardProductSumDtlInfos = null;
			log.error("getCardProductSumDtlInfos error:" + sql, se);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return cardProductSumDtlInfos;
	}

	public static SumCardProductResultInfo getSumCardProductResultInfo(
			SumCardProductInfo info) {

		Connection conn = null;
		SumCardProductResultInfo sumCardProductResultInfo = null;
		try {
			conn = DBService.getDBService().getConnection("batch");
			sumCardProductResultInfo = getSumCardProductResultInfo(conn, info);
		} catch (Exception ignore) {
			sumCardProductResultInfo = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return sumCardProductResultInfo;

	}

	/**
	 * Runs the summary query and then the detail query on the same connection. If either returns
	 * null, the whole result is null, so a partial result is never handed on. Empty lists are
	 * still accepted.
	 */
	public static SumCardProductResultInfo getSumCardProductResultInfo(
			Connection conn, SumCardProductInfo info) {
		if (info == null) {
			return null;
		}

		List cardProductSumInfos = getCardProductSumInfos(conn, info);
		if (cardProductSumInfos == null) {
			log.info("cardProductSumInfos is null!");
			return null;
		}

		List cardProductSumDtlInfos = getCardProductSumDtlInfos(conn, info);
		if (cardProductSumDtlInfos == null) {
			log.info("cardProductSumDtlInfos is null!");
			return null;
		}

		SumCardProductResultInfo resultInfo = new SumCardProductResultInfo();
		resultInfo.setSumCardProductInfo(info);
		resultInfo.setCardProductSumInfos(cardProductSumInfos);
		resultInfo.setCardProductSumDtlInfos(cardProductSumDtlInfos);

		return resultInfo;

	}

	/**
	 * Opens a "batch" connection for the transactional write. It returns false on any exception,
	 * including a failure to obtain the connection.
	 */
	public static boolean handleSumCardProductResultInfo(
			SumCardProductResultInfo resultInfo) {

		boolean ret = false;
		Connection conn = null;
		try {
			conn = DBService.getDBService().getConnection("batch");

			ret = handleSumCardProductResultInfo(conn, resultInfo);

		} catch (Exception ignore) {
			ret = false;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		return ret;
	}

	/**
	 * Inserts the summary rows, then the detail rows, then stamps TB_TRANS, all in one
	 * transaction. Any exception, including a null list inside resultInfo, rolls back all three
	 * steps and returns false.
	 */
	public static boolean handleSumCardProductResultInfo(Connection conn,
			SumCardProductResultInfo resultInfo) {
		if (resultInfo == null) {
			return false;
		}

		boolean autoCommit = false;
		boolean ret = false;
		try {
			// The caller's auto-commit setting is saved here and restored in finally, so a shared
			// connection is returned in the state it arrived in.
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);

			TbCardProductSumMgr cpsmgr = new TbCardProductSumMgr(conn);
			TbCardProductSumInfo info;
			for (int i = 0; i < resultInfo.getCardProductSumInfos().size(); i++) {
				info = (TbCardProductSumInfo) resultInfo
						.getCardProductSumInfos().get(i);
				cpsmgr.insert(info);
			}
			TbCardProductSumDtlMgr cpsdmgr = new TbCardProductSumDtlMgr(conn);
			TbCardProductSumDtlInfo info2;
			for (int j = 0; j < resultInfo.getCardProductSumDtlInfos().size(); j++) {
				info2 = (TbCardProductSumDtlInfo) resultInfo
						.getCardProductSumDtlInfos().get(j);
				cpsdmgr.insert(info2);
			}
			// An update count of 0 counts as success; only the -1 error result is turned into an
			// exception to force the rollback.
			if (updateTransByCardProduct(conn, resultInfo.getSumCardProductInfo(),
					"0000") < 0) {
				throw new SQLException("updateTransByCardProduct failed");
			}
			conn.commit();
			ret = true;
		}

		catch (Exception e) {
			ret = false;
			log.error("handleSumCardProductResultInfo error:" + e.getMessage(),
					e);
			if (conn != null) {
				try {
					// A failing rollback is swallowed so that the original error, already logged,
					// decides the return value.
					conn.rollback();
				} catch (Exception ignore) {

				}
			}

		} finally {
			if (conn != null) {
				try {
					conn.setAutoCommit(autoCommit);
				} catch (Exception ignore2) {

				}
			}
		}

		return ret;
	}

	/**
	 * Stamps matching TB_TRANS rows with the batch date and rcode. It returns the number of rows
	 * updated, 0 when info is null, and -1 after logging any exception.
	 */
	public static int updateTransByCardProduct(Connection conn,
			SumCardProductInfo info, String rcode) {

		if (info == null) {
			return 0;
		}

		Statement stmt = null;
		ResultSet rs = null;

		int updateCount = 0;

		// **--------------------------------------------------**
		// **# KEY: 統計日期、Respons Code #--------------**
		// **--------------------------------------------------**
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE TB_TRANS");
		sql.append(" SET CARD_PRODUCT_SUM_DATE = "
				+ StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" ,CARD_PRODUCT_SUM_RCODE = "
				+ StringUtil.toSqlValueWithSQuote(rcode));

		// Unlike the two SELECTs, this WHERE clause has no P_CODE condition. It stamps every
		// unsummarised row of the issuer and card product for the date, even when the P_CODE list
		// is empty and nothing was summarised.
		sql.append(" WHERE ").append(
				Layer2Util.makeParMonDayCond(info.getBatchDate(), "", false));
		sql.append(" AND ISS_MEM_ID = "
				+ StringUtil.toSqlValueWithSQuote(info.getIssmemId()));
		sql.append(" AND SETTLE_PROC_DATE = "
				+ StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		// Card and expiry are matched as one concatenated string instead of two joined columns;
		// this is equal only when both column values are equal at the same split point.
		sql.append(" AND CARD_NO || EXPIRY_DATE IN");
		sql.append(" (");
		sql
				.append(" SELECT CARD_NO || EXPIRY_DATE FROM TB_CARD WHERE CARD_PRODUCT = "
						+ StringUtil.toSqlValueWithSQuote(info
								.getCardProduct()));
		sql.append(" )");
		// Restricting to unstamped rows keeps the stamps from a previous run unchanged and makes a
		// repeated call update 0 rows.
		sql.append(" AND CARD_PRODUCT_SUM_DATE IS NULL");

		try {
			stmt = conn.createStatement();

			updateCount = stmt.executeUpdate(sql.toString());
			log.info("updateTransByCardProduct update:" + updateCount
					+ " recs.");
		} catch (Exception ignore) {
			updateCount = -1;
			log.error(
					"updateTransByCardProduct error:" + sql.toString(),
					ignore);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return updateCount;
	}

}
