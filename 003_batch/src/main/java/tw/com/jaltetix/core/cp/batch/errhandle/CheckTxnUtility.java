/*
 * Builds key lists of online and upload transactions for one terminal batch and turns them into
 * INSERT ... SELECT statements that copy those rows into TB_CHECK_TXN and TB_CHECK_TXN_DTL with
 * consistency flags. Callers first call makeOnlCheckTxns and makeUploadCheckTxns with the same
 * connection and batch, then pass both lists to the public makeInsertCheckTxnSQLs, which splits
 * them into matched and unmatched entries and picks the flags for each. The statements are only
 * returned, never run here. Column lists come from the database once per source table and sit in a
 * static cache shared by all instances.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * CheckTxn Utility for patching OnlTxn and UploadTxn
 * 
 */
public class CheckTxnUtility {

	private static final Logger LOG = Logger.getLogger(CheckTxnUtility.class);
	
	/**
	 * Comma-joined column lists keyed by source table name, holding both head and detail tables;
	 * entries are never removed once added.
	 */
	private static Map<String, String> checkTxnFieldsMap = new HashMap<String, String>();
	
	/**
	 * Supplies the WHERE condition that limits every query to one terminal batch; it must be
	 * injected before any make method is called.
	 */
	private TermBatchConditionMaker termBatchConditionMaker;
	
	public List<CheckTxnInfo> makeOnlCheckTxns(Connection conn, TbTermBatchInfo tbTermBatch)
			throws SQLException {
		// Duplicates are dropped through CheckTxnInfo's equals and hashCode, so the returned order
		// is whatever the HashSet yields.
		return new ArrayList<CheckTxnInfo>(new HashSet<CheckTxnInfo>(getCheckTxnInfosByOnlTxn(conn, tbTermBatch)));
	}
	
	public List<CheckTxnInfo> makeUploadCheckTxns(Connection conn, TbTermBatchInfo tbTermBatch)
			throws SQLException {
		//avoid duplication
		List<CheckTxnInfo> uploadCheckTxns = new ArrayList<CheckTxnInfo>(new HashSet<CheckTxnInfo>(getCheckTxnsByUploadTxn(conn, tbTermBatch)));
		// Error-table rows are added only when no upload row shares their card number, expiry date
		// and invoice number, so amount and table name are ignored here; an error row matching an
		// upload row on those three keys but with another amount is dropped.
		Set<CheckTxnInfo> uploadErrCheckTxns = new HashSet<CheckTxnInfo>(getCheckTxnsByUploadTxnErr(conn, tbTermBatch));
		for (CheckTxnInfo ci : uploadErrCheckTxns) {
			if (!isInCheckTxns(ci, uploadCheckTxns)) {
				uploadCheckTxns.add(ci);
			}
		}
		
		return uploadCheckTxns;
	}
	
	private boolean isInCheckTxns(CheckTxnInfo checkTxnInfo, List<CheckTxnInfo> checkTxns) {
		for (CheckTxnInfo ci : checkTxns) {
			if (ci.getCardNumber().equals(checkTxnInfo.getCardNumber())
					&& ci.getExpiryDate().equals(checkTxnInfo.getExpiryDate())
						&& ci.getLmsInvoiceNumber().equals(checkTxnInfo.getLmsInvoiceNumber())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Intersection by CheckTxnInfo.equals; the surviving objects come from the online list, so
	 * their table name is TB_ONL_TXN.
	 */
	private List<CheckTxnInfo> getConsistentCheckTxns(List<CheckTxnInfo> onlCheckTxns, List<CheckTxnInfo> uploadCheckTxns) {
		Set<CheckTxnInfo> set = new HashSet<CheckTxnInfo>(onlCheckTxns);
		set.retainAll(uploadCheckTxns);

		List<CheckTxnInfo> consistentCheckTxns = new ArrayList<CheckTxnInfo>(set);
		return consistentCheckTxns;
	}
	
	/**
	 * Union of both lists minus the matched entries. Example: online {A, B} and upload {B, C} give
	 * matched {B} and unmatched {A, C}.
	 */
	private List<CheckTxnInfo> getInconsistentCheckTxns(List<CheckTxnInfo> onlCheckInfos, List<CheckTxnInfo> uploadCheckInfos, List<CheckTxnInfo> consistentList) {
		Set<CheckTxnInfo> set = new HashSet<CheckTxnInfo>();
		set.addAll(onlCheckInfos);
		set.addAll(uploadCheckInfos);

		set.removeAll(consistentList);

		List<CheckTxnInfo> inconsistentCheckTxns = new ArrayList<CheckTxnInfo>(set);
		return inconsistentCheckTxns;
	}

	/**
	 * 
	 * @param conn
	 * @param onlCheckInfos
	 * @param uploadCheckInfos
	 * @param unbalHandleType handle type of the unbalanced records: "1", "2" or "3"
	 * @return insert sqls
	 * @throws SQLException 
	 */
	public List<String> makeInsertCheckTxnSQLs(Connection conn, List<CheckTxnInfo> onlCheckInfos, List<CheckTxnInfo> uploadCheckInfos, String unbalHandleType) throws SQLException {
		List<CheckTxnInfo> consistentCheckTxns = getConsistentCheckTxns(onlCheckInfos, uploadCheckInfos);
		List<CheckTxnInfo> inconsistentCheckTxns = getInconsistentCheckTxns(onlCheckInfos, uploadCheckInfos, consistentCheckTxns);

		List<String> sqls = new ArrayList<String>();
		
		for (CheckTxnInfo ci : consistentCheckTxns) {
			// Matched rows are always written with CONSIST_FLAG '1' and UNBAL_PROC_STATUS '2',
			// whatever the handle type.
			sqls.addAll(makeInsertCheckTxnSQLs(conn, ci, "1", "2"));
		}
		for (CheckTxnInfo noInfo : inconsistentCheckTxns) {
			// Type "1": unmatched online rows get status "2", unmatched upload and upload-error
			// rows "9". Type "2" differs only for upload rows, which get "9" when an online row
			// shares their three keys and "1" otherwise. Type "3" gives "0" to every row, and any
			// other type writes nothing for unmatched rows.
			if ("1".equals(unbalHandleType)) {
				if ("TB_ONL_TXN".equals(noInfo.getTableName())) {
					sqls.addAll(makeInsertCheckTxnSQLs(conn, noInfo, "0", "2"));
				} else if ("TB_UPLOAD_TXN".equals(noInfo.getTableName())
							|| "TB_UPLOAD_TXN_ERR".equals(noInfo.getTableName())) {
						sqls.addAll(makeInsertCheckTxnSQLs(conn, noInfo, "0", "9"));
				} else {
					LOG.warn("unbalHandleType is 1 but noInfo.getTableName() is " + noInfo.getTableName());
				}
			} else if ("2".equals(unbalHandleType)) {
				if ("TB_ONL_TXN".equals(noInfo.getTableName())) {
					if (isInCheckTxns(noInfo, uploadCheckInfos)) {
						sqls.addAll(makeInsertCheckTxnSQLs(conn, noInfo, "0", "2"));
					} else {
						sqls.addAll(makeInsertCheckTxnSQLs(conn, noInfo, "0", "2"));
					}
				} else if ("TB_UPLOAD_TXN".equals(noInfo.getTableName())
							|| "TB_UPLOAD_TXN_ERR".equals(noInfo.getTableName())) {
					// A key-only match here means an online row has the same card, expiry and
					// invoice but differs in what equals compares, since exactly equal rows were
					// already taken out as matched.
					if (isInCheckTxns(noInfo, onlCheckInfos)) {
						sqls.addAll(makeInsertCheckTxnSQLs(conn, noInfo, "0", "9"));
					} else {
						sqls.addAll(makeInsertCheckTxnSQLs(conn, noInfo, "0", "1"));
					}
				} else {
					LOG.warn("unbalHandleType is 2 but noInfo.getTableName() is " + noInfo.getTableName());
				}
			} else if ("3".equals(unbalHandleType)) {
				sqls.addAll(makeInsertCheckTxnSQLs(conn, noInfo, "0", "0"));
			}
		}
		return sqls;
	}
	
	/**
	 * Returns exactly two statements, head then detail; the detail rows come from the source name
	 * plus "_DTL" (TB_UPLOAD_TXN becomes TB_UPLOAD_TXN_DTL) and are chosen by the same condition
	 * but without the rcode filter or flag columns.
	 */
	private List<String> makeInsertCheckTxnSQLs(Connection conn, CheckTxnInfo checkTxnInfo, String consistFlag, String unbalProcStatus) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		
		//Create sql to insert into TB_CHECK_TXN and TB_CHECK_TXN_DTL.
		String fields = getCheckTxnFields(conn, checkTxnInfo.getTableName());
		StringBuilder sb1 = new StringBuilder("");
		sb1.append("INSERT INTO TB_CHECK_TXN(" + fields + " , ORIG_TABLE, CONSIST_FLAG, UNBAL_PROC_STATUS) ");
		sb1.append("SELECT " + fields + " , '" + checkTxnInfo.getTableName() + "', '" + consistFlag + "', '" + unbalProcStatus + "' FROM " + checkTxnInfo.getTableName() + " ");
		sb1.append("WHERE " + checkTxnInfo.getSQLCondition());
		
		//Only keep the records whose rcode is flagged for error handling.
		if ("TB_UPLOAD_TXN_ERR".equals(checkTxnInfo.getTableName())) {
			sb1.append("AND ONL_RCODE IN (SELECT RCODE FROM TB_RCODE WHERE ERR_HANDLE_FLAG = '1')");
		}
		
		String dtlFields = getCheckTxnDtlFields(conn, checkTxnInfo.getTableName() + "_DTL");
		StringBuilder sb2 = new StringBuilder("");
		sb2.append("INSERT INTO TB_CHECK_TXN_DTL(" + dtlFields + ", ORIG_TABLE) ");
		sb2.append("SELECT " + dtlFields + ", '" + checkTxnInfo.getTableName() + "' FROM " + checkTxnInfo.getTableName() + "_DTL ");
		sb2.append("WHERE " + checkTxnInfo.getSQLCondition());
		
		sqls.add(sb1.toString());
		sqls.add(sb2.toString());
		
		return sqls;
	}
	
	/**
	 * Copies only the columns PreparedStatementUtils.getTheSameColumns reports for TB_CHECK_TXN
	 * and the source table, looked up once and then served from the cache.
	 */
	private String getCheckTxnFields(Connection conn, String fromTableName) throws SQLException {
		if (checkTxnFieldsMap.containsKey(fromTableName)) {
			return checkTxnFieldsMap.get(fromTableName);
		}
		
		String checkTxnFields;
		List<String> checkTxnFieldList = PreparedStatementUtils.getTheSameColumns(conn, "TB_CHECK_TXN", fromTableName);
		checkTxnFields = PreparedStatementUtils.columns2String(checkTxnFieldList);
		checkTxnFieldsMap.put(fromTableName, checkTxnFields);

		return checkTxnFields;
	}
	
	/**
	 * Shares the cache with getCheckTxnFields; the key carries the _DTL suffix, so head and detail
	 * entries do not collide.
	 */
	private String getCheckTxnDtlFields(Connection conn, String fromDetailTableName) throws SQLException {
		if (checkTxnFieldsMap.containsKey(fromDetailTableName)) {
			return checkTxnFieldsMap.get(fromDetailTableName);
		}
		
		String checkTxnDtlFields;
		List<String> checkTxnDtlFieldList = PreparedStatementUtils.getTheSameColumns(conn, "TB_CHECK_TXN_DTL", fromDetailTableName);
		checkTxnDtlFields = PreparedStatementUtils.columns2String(checkTxnDtlFieldList);
		checkTxnFieldsMap.put(fromDetailTableName, checkTxnDtlFields);

		return checkTxnDtlFields;
	}
	
	private List<CheckTxnInfo> getCheckTxnInfosByOnlTxn(Connection conn, TbTermBatchInfo tbTermBatch)
			throws SQLException {
		String sql = getSQLString(tbTermBatch, "TB_ONL_TXN", false);

		return getCheckTxns(conn, sql, "TB_ONL_TXN");
	}
	
	private List<CheckTxnInfo> getCheckTxnsByUploadTxn(Connection conn, TbTermBatchInfo tbTermBatch)
			throws SQLException {
		String sql = getSQLString(tbTermBatch, "TB_UPLOAD_TXN", false);

		return getCheckTxns(conn, sql, "TB_UPLOAD_TXN");
	}
	
	private List<CheckTxnInfo> getCheckTxnsByUploadTxnErr(Connection conn, TbTermBatchInfo tbTermBatch)
			throws SQLException {
		StringBuilder sb = new StringBuilder("");
		// Only this query uses DISTINCT; the rcode filter matches the one applied when the rows
		// are later copied.
		sb.append(getSQLString(tbTermBatch, "TB_UPLOAD_TXN_ERR", true));
		//Only keep the records whose rcode is flagged for error handling.
		sb.append("AND ONL_RCODE IN (SELECT RCODE FROM TB_RCODE WHERE ERR_HANDLE_FLAG = '1')");

		return getCheckTxns(conn, sb.toString(), "TB_UPLOAD_TXN_ERR");
	}
	
	/**
	 * The selected column order must match the positional reads in getCheckTxns, and the trailing
	 * space lets callers append further AND clauses.
	 */
	private String getSQLString(TbTermBatchInfo tbTermBatch, String tableName, boolean usingDistinct) {
		StringBuilder sb = new StringBuilder("");
		sb.append("SELECT ");
		if (usingDistinct) {
			sb.append("DISTINCT ");
		}
		sb.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, TXN_AMT FROM " + tableName + " ");
		sb.append("WHERE " + termBatchConditionMaker.getTermBatchCondition(tbTermBatch) + " ");
		
		return sb.toString();
	}
	
	/**
	 * Reads columns by position; a SQL NULL amount reads as 0.0 through getDouble.
	 */
	private List<CheckTxnInfo> getCheckTxns(Connection conn, String sql, String tableName) throws SQLException {
		List<CheckTxnInfo> checkTxns = new ArrayList<CheckTxnInfo>();

		Statement stat = null;
		ResultSet rs = null;

		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(sql);
			LOG.info("execute sql:" + sql);

			while (rs.next()) {
				CheckTxnInfo info = new CheckTxnInfo();
				info.setCardNumber(rs.getString(1));
				info.setExpiryDate(rs.getString(2));
				info.setLmsInvoiceNumber(rs.getString(3));
				info.setTxnAmount(rs.getDouble(4));
				info.setTableName(tableName);
				checkTxns.add(info);
			}
		} finally {
			// The connection is passed as null, leaving it open for the caller; only the statement
			// and result set are handed over.
			ReleaseResource.releaseDB(null, stat, rs);
		}
		return checkTxns;
	}

	/**
	 * Set termBatchConditionMaker.
	 * 
	 * @param termBatchConditionMaker
	 */
	public void setTermBatchConditionMaker(
			TermBatchConditionMaker termBatchConditionMaker) {
		this.termBatchConditionMaker = termBatchConditionMaker;
	}

}
