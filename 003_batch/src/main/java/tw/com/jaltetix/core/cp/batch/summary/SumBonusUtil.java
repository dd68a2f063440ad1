/*
 * Summarises each bonus's daily point movements from TB_TRANS_DTL into balance rows (TB_BONUS_SUM)
 * and per-SUM_TYPE quantity rows (TB_BONUS_SUM_DTL), then stamps the summarised transaction rows
 * with the batch date. makeSumBonusInfos builds one SumBonusInfo per BONUS_ID,
 * getSumBonusResultInfo runs the balance query and the detail query for it, and
 * handleSumBonusResultInfo inserts both lists and marks the transactions in a single transaction.
 * The read queries and the mark all filter on BONUS_SUM_DATE IS NULL, so rows are picked up until
 * a commit stamps them. Opening balances come from the latest earlier TB_BONUS_SUM row, and the
 * two insertPridian methods copy the previous day's rows forward for keys that have no row on the
 * given date.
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
import tw.com.jaltetix.service.db.info.TbBonusSumDtlInfo;
import tw.com.jaltetix.service.db.info.TbBonusSumInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusSumDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusSumMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

public class SumBonusUtil {

	private static Logger log = Logger.getLogger(SumBonusUtil.class);

	
	/**
	 * Builds one SumBonusInfo per BONUS_ID. Every entry shares the same pcode and txncode list
	 * instances. A failed query is logged and yields an empty list, so nothing is summed or
	 * marked; an empty TB_BONUS also yields an empty list.
	 */
	public static List makeSumBonusInfos(String batchDate) {
		//取得所有參加彙總的 pcode
		String pcodeSQL = "SELECT P_CODE FROM TB_P_CODE_DEF WHERE POOL_FLAG='1' ORDER BY P_CODE";
		// The same vector is reused for the results of all three queries in turn.
		Vector v = null;

		try {
			v = BatchUtil.getInfoList(pcodeSQL,"batch");
		} catch (Exception ignore) {
			log.warn(new StringBuilder("makeSumBonusInfos (sql:").append(pcodeSQL).append(") error:").append(ignore.getMessage()).toString()
					,ignore);
			// A pcode query failure returns before any SumBonusInfo is built.
			return new ArrayList();
		}

		List pcodes = new ArrayList();

		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector) v.get(i);
			String pcode = (String) row.get(0);
			pcodes.add(pcode);
		}

		//取得參與彙總的 txncodes
		String txtcodeSQL = "SELECT TXN_CODE,SIGN FROM TB_TXN_DEF WHERE SIGN IN ('P','M') AND SUM_TYPE <> 'N' ORDER BY TXN_CODE";
		// Only transaction codes whose SIGN is 'P' or 'M' and whose SUM_TYPE is not 'N' take part.
		// Only the code column is kept in the list.
		try {
			v = BatchUtil.getInfoList(txtcodeSQL,"batch");
		} catch (Exception ignore) {
			log.warn(new StringBuilder("makeSumBonusInfos (sql:").append(txtcodeSQL).append(") error:").append(ignore.getMessage()).toString()
					,ignore);
			return new ArrayList();
		}

		List txncodes = new ArrayList();

		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector) v.get(i);
			String txncode = (String) row.get(0);
			String sign = (String) row.get(1);

			txncodes.add(txncode);
		}

		//取得所有BONUS_ID
		List sumBonusInfos = new ArrayList();
		String BonusSQL = "SELECT BONUS_ID FROM TB_BONUS";
		try {
			v = BatchUtil.getInfoList(BonusSQL,"batch");
		} catch (Exception ignore) {
			// Unlike the two queries above, a failure here falls through with an empty vector. The
			// loop then adds nothing and the method returns an empty list.
			v = new Vector();
			log.warn(new StringBuilder("makeSumBonusInfos (sql:").append(BonusSQL).append(") error:").append(ignore.getMessage()).toString()
					,ignore);
		}

		for (int i = 0; i < v.size(); i++) {
			Vector row = (Vector) v.get(i);
			String Bonus_ID = (String) row.get(0);
			SumBonusInfo info = new SumBonusInfo();
			info.setBatchDate(batchDate);
			info.setBonusId(Bonus_ID);
			info.setPcodes(pcodes);
			info.setTxncodes(txncodes);
			sumBonusInfos.add(info);
		}
		return sumBonusInfos;
	}
	
	
	/**
	 * Joins the codes as quoted, comma-separated SQL literals, e.g. [A01, B02] gives 'A01', 'B02'.
	 * Values are wrapped in single quotes as they stand. A null or empty list gives the word null,
	 * so the IN clause becomes IN (null), which matches no row.
	 */
	private static String getPcodeList(List pcodes) {
		if ((pcodes == null) || (pcodes.size() == 0)) {
			return "null";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < pcodes.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append("'");
				sb.append(pcodes.get(i));
				sb.append("'");
			}
			return sb.toString();
		}
	}
	
	
	/**
	 * Builds the same quoted, comma-separated form as getPcodeList, with the same "null" result
	 * for a null or empty list.
	 */
	private static String getTxncodesList(List txncodes) {
		if ((txncodes == null) || (txncodes.size() == 0)) {
			return "null";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < txncodes.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append("'");
				sb.append(txncodes.get(i));
				sb.append("'");
			}
			return sb.toString();
		}
	}

	
	/**
	 * Builds the same quoted, comma-separated form as the two methods above.
	 */
	private static String getDbtxncodesList(List dbtxncodes) {
		if ((dbtxncodes == null) || (dbtxncodes.size() == 0)) {
			return "null";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < dbtxncodes.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append("'");
				sb.append(dbtxncodes.get(i));
				sb.append("'");
			}
			return sb.toString();
		}
	}

	
	/**
	 * Returns CLOSE_BAL from the summary row with the latest PROC_DATE before the batch date for
	 * this card product, bonus and bonus period. The sort is inside the subquery and ROWNUM = 1 is
	 * applied outside it, so the newest row is taken after ordering rather than an arbitrary first
	 * row. A SQL NULL CLOSE_BAL also comes back as null from getBigDecimal, which the caller
	 * treats the same as a failed query.
	 */
	public static Number getOpenbalInfo(Connection conn,SumBonusInfo info,
			String Card_Product,String Bonus_Sdate,String Bonus_Edate) {
		Statement stmt = null;
		ResultSet rs = null;
		// Stays 0 when no earlier summary row matches the key, and becomes null when the query
		// fails. A first summary for a card product and bonus period therefore opens at 0.
		Number Openbal = 0;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT CLOSE_BAL FROM ")
		   .append("( SELECT CLOSE_BAL FROM TB_BONUS_SUM ")
		   .append("WHERE PROC_DATE < '").append(info.getBatchDate()).append("'")
		   .append(" AND CARD_PRODUCT = '").append(Card_Product).append("'")
		   .append(" AND BONUS_ID = '").append(info.getBonusId()).append("'")
		   .append(" AND BONUS_SDATE = '").append(Bonus_Sdate).append("' AND BONUS_EDATE = '").append(Bonus_Edate).append("'")
		   .append(" ORDER BY PROC_DATE DESC)")
		   .append(" WHERE ROWNUM = 1");

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			if (rs != null && rs.next()) {
				Openbal = rs.getBigDecimal("CLOSE_BAL");
			}
		} catch (SQLException se) {
			Openbal = null;
			log.error(new StringBuilder("getOpenBalInfos error:").append(sql.toString()).toString(), se);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		return Openbal;
	}

	
	/**
	 * Returns the FROM/WHERE part shared by the balance query. It joins transactions to
	 * TB_TXN_DEF, with SIGN turned into 1 for 'P', -1 for 'M' and 0 otherwise, and to TB_CARD on
	 * card number plus expiry date to get CARD_PRODUCT. Rows are limited to the batch date's
	 * partition and settle date, the listed pcodes and txncodes, this bonus, and rows not yet
	 * summarised.
	 */
	private static String getBonusSumInfosSQLGeneral(SumBonusInfo info) {

		StringBuffer sb = new StringBuffer();
		sb.append(" FROM TB_TRANS_DTL,")
		  .append("(SELECT TXN_CODE,(CASE WHEN SIGN = 'P' THEN 1 WHEN SIGN = 'M' THEN -1 ELSE 0 END) SIGN FROM TB_TXN_DEF) TB_TXN_DEF, ")
		  .append("(SELECT CARD_NO, EXPIRY_DATE, CARD_PRODUCT FROM TB_CARD) TB_CARD ");
		sb.append(" WHERE ").append(Layer2Util.makeParMonDayCond(info.getBatchDate(), "", false));
		sb.append(" AND SETTLE_PROC_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));

		String pcodes = getPcodeList(info.getPcodes());
		sb.append(" AND P_CODE IN (").append(pcodes).append(")");
		sb.append(" AND BONUS_ID IN (").append(StringUtil.toSqlValueWithSQuote(info.getBonusId())).append(")");
		sb.append(" AND TB_TRANS_DTL.TXN_CODE = TB_TXN_DEF.TXN_CODE");
		String txncodes = getTxncodesList(info.getTxncodes());
		sb.append(" AND TB_TRANS_DTL.TXN_CODE IN (").append(txncodes).append(")");
		sb.append(" AND TB_TRANS_DTL.CARD_NO = TB_CARD.CARD_NO");
		sb.append(" AND TB_TRANS_DTL.EXPIRY_DATE = TB_CARD.EXPIRY_DATE") ;
		//被彙總過之後就要寫上彙總清分日 :: 給查詢過濾用
		sb.append(" AND BONUS_SUM_DATE IS NULL");

		return sb.toString();
	}

	
	/**
	 * Nets each group's quantity through the sign. For example, 'P' rows of 100 and 'M' rows of 30
	 * in one card product and bonus period give BONUS_QTY 70.
	 */
	private static String getBonusSumInfosSQL(SumBonusInfo info) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT")
			.append(" TB_CARD.CARD_PRODUCT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,").append("SUM(BONUS_QTY * SIGN) AS BONUS_QTY");

		String general = getBonusSumInfosSQLGeneral(info);
		sql.append(general);

		//最底部再加group by統計 & order by
		sql.append(" GROUP BY TB_CARD.CARD_PRODUCT,BONUS_ID,BONUS_SDATE,BONUS_EDATE");
		sql.append(" ORDER BY TB_CARD.CARD_PRODUCT,BONUS_ID, BONUS_SDATE");
		return sql.toString();
	}


	//期初餘額取前一筆已彙總記錄的 CLOSE_BAL，期末餘額 = 期初餘額 + 本次增減
	public static List getBonusSumInfos(Connection conn, SumBonusInfo info) {
		// A null info returns null, which getSumBonusResultInfo treats as a failure.
		if (info == null) {
			return null;
		}

		Statement stmt = null;
		ResultSet rs = null;
		List BonusSumDtlInfos = new ArrayList();

		String sql = getBonusSumInfosSQL(info);

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			// Expects an eight-character yyyyMMdd batch date; characters 5–6 become the month and
			// 7–8 the day. A shorter value throws StringIndexOutOfBoundsException, which the
			// SQLException handler does not catch.
			String month = info.getBatchDate().substring(4, 6);
			String day = info.getBatchDate().substring(6, 8);

			while (rs.next()) {
				TbBonusSumInfo BonusSumInfo = new TbBonusSumInfo();
				BonusSumInfo.setProcDate(info.getBatchDate());
				BonusSumInfo.setCardProduct(rs.getString("CARD_PRODUCT"));
				BonusSumInfo.setBonusId(info.getBonusId());
				BonusSumInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
				BonusSumInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
				// Each group issues its own opening-balance query on the same connection while
				// this result set is still open.
				Number Openbal = getOpenbalInfo(conn,info,
							rs.getString("CARD_PRODUCT"),rs.getString("BONUS_SDATE"),rs.getString("BONUS_EDATE")); 
				if (Openbal == null) {
					// Turning the lookup failure into an exception discards the whole list through
					// the catch below, so callers never get a partial set of balances.
					throw new SQLException("getOpenbalInfo failed");
				}
				BonusSumInfo.setOpenBal(Openbal); 
				
				Number bonus_qty = rs.getBigDecimal("BONUS_QTY");
				// The closing balance is the opening balance plus the group's net quantity,
				// computed in double. For example, an opening of 500 and a net of -70 close at
				// 430.0.
				Number close = new Double(Openbal.doubleValue() + bonus_qty.doubleValue());
						
				BonusSumInfo.setCloseBal(close);
				BonusSumInfo.setParMon(month);
				BonusSumInfo.setParDay(day);

				BonusSumDtlInfos.add(BonusSumInfo);
			}
		} catch (SQLException se) {
			// A null result tells the caller that the query failed.
			BonusSumDtlInfos = null;
			log.error(new StringBuilder("getBonusSumDtlInfos error:").append(sql).toString(), se);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return BonusSumDtlInfos;
	}

	
	/**
	 * Same joins and filters as the balance query. It also carries the transaction's SUM_TYPE and
	 * joins TB_P_CODE_DEF so the pcode's own SUM_TYPE is available as P_SUM_TYPE.
	 */
	private static String getBonusSumDtlInfosSQLGeneral(SumBonusInfo info) {
		StringBuffer sb = new StringBuffer();
		sb.append(" FROM TB_TRANS_DTL,")
		  //SIGN 為 'M' 時視為支出(-1)，'P' 為收入(1)
		  .append("(SELECT TXN_CODE,SUM_TYPE,(CASE WHEN SIGN = 'M' THEN -1 WHEN SIGN = 'P' THEN 1 ELSE 0 END)SIGN FROM TB_TXN_DEF) TB_TXN_DEF, ")
		  .append("(SELECT CARD_NO, EXPIRY_DATE, CARD_PRODUCT FROM TB_CARD) TB_CARD ")
		  .append(", (SELECT P_CODE, SUM_TYPE AS P_SUM_TYPE FROM TB_P_CODE_DEF) TB_P_CODE_DEF ");
		sb.append(" WHERE ").append(Layer2Util.makeParMonDayCond(info.getBatchDate(), "", false));
		sb.append(" AND SETTLE_PROC_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		String pcodes = getPcodeList(info.getPcodes());
		sb.append(" AND TB_TRANS_DTL.P_CODE IN (").append(pcodes).append(")");
		sb.append(" AND BONUS_ID IN (").append(StringUtil.toSqlValueWithSQuote(info.getBonusId())).append(")");
		sb.append(" AND TB_TRANS_DTL.TXN_CODE = TB_TXN_DEF.TXN_CODE");
		sb.append(" AND TB_TRANS_DTL.P_CODE = TB_P_CODE_DEF.P_CODE");
		String txncodes = getTxncodesList(info.getTxncodes());
		sb.append(" AND TB_TRANS_DTL.TXN_CODE IN (").append(txncodes).append(")");
		sb.append(" AND TB_TRANS_DTL.CARD_NO = TB_CARD.CARD_NO");
		sb.append(" AND TB_TRANS_DTL.EXPIRY_DATE = TB_CARD.EXPIRY_DATE") ;
		sb.append(" AND BONUS_SUM_DATE IS NULL") ;
		return sb.toString();
	}

	
	private static String getBonusSumDtlInfosSQL(SumBonusInfo info) {

		StringBuffer sql = new StringBuffer();

		// The inner query nets quantities per transaction SUM_TYPE and pcode P_SUM_TYPE, then
		// relabels the pairs. For example, D with D becomes 'DC', while D with C stays 'D'. The
		// outer query groups again on the new label, so inner rows that end up with the same label
		// are added together.
		sql.append("SELECT CARD_PRODUCT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM_TYPE,SUM(BONUS_QTY) AS BONUS_QTY FROM ")
		   .append("(SELECT")
		   .append(" TB_CARD.CARD_PRODUCT AS CARD_PRODUCT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,")
		   //交易與 P_CODE 的 SUM_TYPE 皆為 'D' 時歸為 'DC'
		   .append("(CASE WHEN SUM_TYPE = 'D' AND P_SUM_TYPE = 'D' THEN 'DC'ELSE SUM_TYPE END) SUM_TYPE,")
		   .append("SUM(BONUS_QTY * SIGN) AS BONUS_QTY");

		String general = getBonusSumDtlInfosSQLGeneral(info);

		sql.append(general);

		//最底部再加group by統計
		sql.append(" GROUP BY TB_CARD.CARD_PRODUCT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM_TYPE,P_SUM_TYPE");
		sql.append(" ORDER BY TB_CARD.CARD_PRODUCT,BONUS_ID, BONUS_SDATE)");
		sql.append(" GROUP BY CARD_PRODUCT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM_TYPE");

		// The full SQL is logged at info level on every call.
		log.info(new StringBuilder("select condition : ").append(sql.toString()).toString());
		return sql.toString();
	}

	
	public static List getBonusSumDtlInfos(Connection conn, SumBonusInfo info) {
		if (info == null) {
			return null;
		}

		Statement stmt = null;
		ResultSet rs = null;
		List BonusSumDtlInfos = new ArrayList();

		String sql = getBonusSumDtlInfosSQL(info);

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			String month = info.getBatchDate().substring(4, 6);
			String day = info.getBatchDate().substring(6, 8);

			while (rs.next()) {
				TbBonusSumDtlInfo BonusSumDtlInfo = new TbBonusSumDtlInfo();
				BonusSumDtlInfo.setProcDate(info.getBatchDate());
				BonusSumDtlInfo.setCardProduct(rs.getString("CARD_PRODUCT"));
				BonusSumDtlInfo.setBonusId(info.getBonusId());
				BonusSumDtlInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
				BonusSumDtlInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
				BonusSumDtlInfo.setSumType(rs.getString("SUM_TYPE"));

			    Number bonus_qty = rs.getBigDecimal("BONUS_QTY");
			    // Quantities of types D and DC are stored with the sign flipped, and the value
			    // becomes a Double. For example, a net of -70 is stored as 70.0.
			    if(rs.getString("SUM_TYPE").equals("D") || rs.getString("SUM_TYPE").equals("DC"))
			    {
			      bonus_qty = Double.parseDouble(bonus_qty.toString()) * -1;
			    }
			    BonusSumDtlInfo.setBonusQty(bonus_qty);
				BonusSumDtlInfo.setParMon(month);
				BonusSumDtlInfo.setParDay(day);

				BonusSumDtlInfos.add(BonusSumDtlInfo);
			}
		} catch (SQLException se) {
			BonusSumDtlInfos = null;
			log.error(new StringBuilder("getBonusSumDtlInfos error:").append(sql).toString(), se);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return BonusSumDtlInfos;
	}


	/**
	 * Reads only and writes nothing. The balance list is built before the detail list, and either
	 * one being null makes the whole result null, so handleSumBonusResultInfo gets both lists or
	 * nothing.
	 */
	public static SumBonusResultInfo getSumBonusResultInfo(Connection conn, SumBonusInfo info) {
		if (info == null) {
			return null;
		}

		List BonusSumInfos = getBonusSumInfos(conn, info);

		if (BonusSumInfos == null) {
			log.info("BonusSumInfos is null!");
			return null;
		}

		List BonusSumDtlInfos = getBonusSumDtlInfos(conn, info);

		if (BonusSumDtlInfos == null) {
			log.info("BonusSumDtlInfos is null!");
			return null;
		}


		SumBonusResultInfo resultInfo = new SumBonusResultInfo();
		resultInfo.setSumBonusInfo(info);
		resultInfo.setBonusSumInfos(BonusSumInfos);
		resultInfo.setBonusSumDtlInfos(BonusSumDtlInfos);

		return resultInfo;
	}

	
	/**
	 * Opens a "batch" connection, delegates to the overload below, and releases the connection
	 * afterwards. Any exception, including a failure to get a connection, gives false.
	 */
	public static boolean handleSumBonusResultInfo(SumBonusResultInfo resultInfo) {
		Connection conn = null;
		boolean ret = false;

		try {
			conn = DBService.getDBService().getConnection("batch");
			ret = handleSumBonusResultInfo(conn, resultInfo);
		} catch (Exception ignore) {
			ret = false;
		} finally {
			ReleaseResource.releaseDB(conn);
		}

		return ret;
	}

	
	/**
	 * Inserts every balance row, then every detail row, then marks the transactions, and commits
	 * only after all three succeed. Because the mark shares the commit, rows are never summarised
	 * without being stamped. After a rollback they keep BONUS_SUM_DATE null and are picked up
	 * again on the next run. The caller's auto-commit setting is saved first and restored in the
	 * finally block.
	 */
	public static boolean handleSumBonusResultInfo(Connection conn,	SumBonusResultInfo resultInfo) {
		if (resultInfo == null) {
			return false;
		}

		boolean autoCommit = false;
		boolean ret = false;

		try {

			// get local autocommit
			autoCommit = conn.getAutoCommit();
			// set local conn to manully commit
			conn.setAutoCommit(false);

			TbBonusSumMgr cpsmgr = new TbBonusSumMgr(conn);

			for (int i = 0; i < resultInfo.getBonusSumInfos().size(); i++) {
				TbBonusSumInfo info = (TbBonusSumInfo) resultInfo.getBonusSumInfos().get(i);
				cpsmgr.insert(info);
			}

			TbBonusSumDtlMgr cpsdtlmgr = new TbBonusSumDtlMgr(conn);

			for (int i = 0; i < resultInfo.getBonusSumDtlInfos().size(); i++) {
				TbBonusSumDtlInfo info = (TbBonusSumDtlInfo) resultInfo.getBonusSumDtlInfos().get(i);
				cpsdtlmgr.insert(info);
			}

			//將未彙總的交易批次資料，以"0000"宣告已彙總
			if (updateTransDtlByBonus(conn, resultInfo.getSumBonusInfo(), "0000") < 0) {
				throw new SQLException("updateTransDtlByBonus failed");
			}
			conn.commit();
			ret = true;
		} catch (Exception e) {
			ret = false;
			log.error(new StringBuilder("handleSumBonusResultInfo error:")
			.append(e.getMessage()).toString(),e);

			if (conn == null) {
			} else {
				try {
					conn.rollback();
				} catch (Exception ignore) {
				}
			}
		} finally {

			if (conn == null) {
			} else {
				try {
					//restore conn autocommit value
					conn.setAutoCommit(autoCommit);
				} catch (Exception ignore) {
				}
			}

		}
		return ret;
	}


	/*
	 * 只更新尚未彙總(BONUS_SUM_DATE 為空)的交易明細
	 */
	public static int updateTransDtlByBonus(Connection conn, SumBonusInfo info,	String rcode) {

		// A null info returns 0, which handleSumBonusResultInfo accepts as success.
		if (info == null) {
			return 0;
		}

		Statement stmt = null;
		ResultSet rs = null;
		int updateCount = 0;

		// update tb_trans_dtl

		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE TB_TRANS_DTL");
		//更新
		sql.append(" SET BONUS_SUM_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" ,BONUS_SUM_RCODE = ").append(StringUtil.toSqlValueWithSQuote(rcode));
		sql.append(" WHERE ").append(Layer2Util.makeParMonDayCond(info.getBatchDate(), "", false));
		sql.append(" AND BONUS_ID = ").append(StringUtil.toSqlValueWithSQuote(info.getBonusId()));
		sql.append(" AND BONUS_SUM_DATE IS NULL");
		sql.append(" AND SETTLE_PROC_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));

		try {
			log.info(new StringBuilder("update sql:").append(sql).toString());
			stmt = conn.createStatement();
			updateCount = stmt.executeUpdate(sql.toString());
			log.info(new StringBuilder("updateTransDtlByBonus update:")
					.append(updateCount).append(" recs.").toString());
		} catch (Exception ignore) {
			// -1 marks a failed update, as opposed to 0 rows matched.
			updateCount = -1;
			log.error(new StringBuilder("updateTransDtlByBonus error:").append(sql.toString()).toString(),ignore);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		return updateCount;
	}



	
	/**
	 * Stamps the batch date and result code on TB_TRANS rows for the batch date's partition and
	 * settle date that are still unsummarised, across all bonus ids. It returns the updated row
	 * count, or -1 on failure.
	 */
	public static int updateTransByBonus(Connection conn, String BatchDate,	String rcode) {

		Statement stmt = null;
		ResultSet rs = null;
		int updateCount = 0;

		// update tb_trans

		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE TB_TRANS");
		sql.append(" SET BONUS_SUM_DATE = ").append(StringUtil.toSqlValueWithSQuote(BatchDate));
		sql.append(" ,BONUS_SUM_RCODE = ").append(StringUtil.toSqlValueWithSQuote(rcode));
		sql.append(" WHERE ").append(Layer2Util.makeParMonDayCond(BatchDate, "", false));
		sql.append(" AND SETTLE_PROC_DATE = ").append(StringUtil.toSqlValueWithSQuote(BatchDate));
		sql.append(" AND BONUS_SUM_DATE IS NULL");

		try {
			stmt = conn.createStatement();
			updateCount = stmt.executeUpdate(sql.toString());
			log.info(new StringBuilder("updateTransByBonus update:")
					.append(updateCount).append(" recs.").toString());
		} catch (Exception ignore) {
			updateCount = -1;
			log.error(new StringBuilder("updateTransByBonus error:")
			 .append(sql.toString()).toString(),ignore);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		return updateCount;
	}



	
	/**
	 * 新增前一日的分群彙總檔
	 * */
	public static int insertPridianBonusSumInfos(Connection cnn, String date)	throws SQLException {
		// Copies each earlier-day TB_BONUS_SUM row to the given date with both OPEN_BAL and
		// CLOSE_BAL set to its CLOSE_BAL, so a key with no activity keeps its balance. For
		// example, a close of 430 gives a new row opening and closing at 430. The original
		// SYS_DATE and SYS_TIME are kept. The date must have at least eight characters for the
		// PAR_MON and PAR_DAY substrings.
		int iCount = 0;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO TB_BONUS_SUM (PROC_DATE, BONUS_ID, CLOSE_BAL, PAR_MON, PAR_DAY, BONUS_SDATE, BONUS_EDATE, OPEN_BAL, SYS_DATE, SYS_TIME, CARD_PRODUCT)")
			.append("SELECT '").append(date).append("',")
			.append(" BONUS_ID, CLOSE_BAL, '")
			.append(date.substring(4, 6)).append("', '")
			.append(date.substring(6, 8)).append("', ")
			.append(" BONUS_SDATE, BONUS_EDATE, CLOSE_BAL, SYS_DATE, SYS_TIME, CARD_PRODUCT")
		.append(" FROM TB_BONUS_SUM");
		String general = getPriBonusSumInfosSQLGeneral(date, "TB_BONUS_SUM");
		sql.append(general);
		try {
			stmt = cnn.createStatement();
			log.debug(sql.toString());
			iCount = stmt.executeUpdate(sql.toString());
		} catch (SQLException e) {
			// The rollback covers all uncommitted work on the connection. The rethrown exception
			// keeps only the message, not the cause or SQL state.
			cnn.rollback();
			throw new SQLException(e.getMessage());
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		return iCount;
	}

	
	/**
	 * 取得產生SQL中where的條件
	 * */
	private static String getPriBonusSumInfosSQLGeneral(String date, String tableName) {
		StringBuffer sb = new StringBuffer();
		// Takes source rows dated BatchUtil.getSomeDay(date, -1). The multi-column NOT IN skips
		// any bonus, period and card product key that already has a row on the target date, so
		// keys the day's summary has already written are not copied again.
		sb.append(" WHERE PROC_DATE= ").append("'").append(BatchUtil.getSomeDay(date, -1)).append("'");
		//排除當天已有資料者
		sb.append(" AND (BONUS_ID, BONUS_SDATE, BONUS_EDATE, CARD_PRODUCT)");
		sb.append(" NOT IN (SELECT BONUS_ID, BONUS_SDATE,BONUS_EDATE,CARD_PRODUCT");
		sb.append(" FROM ").append(tableName);
		sb.append(" WHERE PROC_DATE='").append(date).append("')");
		return sb.toString();
	}

	
	/**
	 * 新增前一日的分群彙總明細檔
	 * */
	public static int insertPridianBonusSumDtlInfos(Connection cnn,	String date) throws SQLException {
		int iCount = 0;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// Copies the earlier day's detail rows to the given date with BONUS_QTY set to '0', so a
		// carried-over key shows no movement. Exclusion and error handling work the same way as in
		// insertPridianBonusSumInfos.
		sql.append("INSERT INTO TB_BONUS_SUM_DTL (PROC_DATE, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, SUM_TYPE, SYS_DATE, SYS_TIME, PAR_MON, PAR_DAY, CARD_PRODUCT) ")
		.append("SELECT '").append(date).append("',")
		.append(" BONUS_ID, BONUS_SDATE, BONUS_EDATE,'0' , SUM_TYPE, SYS_DATE, SYS_TIME, '")
			.append(date.substring(4, 6)).append("', '")
		.append(date.substring(6, 8)).append("' , CARD_PRODUCT ");
		sql.append(" FROM TB_BONUS_SUM_DTL");
		String general = getPriBonusSumInfosSQLGeneral(date, "TB_BONUS_SUM_DTL");
		sql.append(general);
		try {
			stmt = cnn.createStatement();
			log.debug(sql.toString());
			iCount = stmt.executeUpdate(sql.toString());
		} catch (SQLException e) {
			cnn.rollback();
			throw new SQLException(e.getMessage());
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		return iCount;
	}

}
