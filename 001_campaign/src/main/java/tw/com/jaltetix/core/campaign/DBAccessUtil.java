/*
 * Static helpers that read and write the award tables over a Connection the caller supplies; they
 * open no connection and never commit, so commit or rollback stays with the caller. Most writes go
 * through executeUpdate, which binds positional values with bindParams and closes its statement.
 * Single-column reads go through queryFirstColumn, and some calls delegate to the Tb*Mgr classes
 * or DbUtil. On a SQL failure most public methods set rcode "3401" and the exception text on the
 * caller's AwardPbnldInfo or AwardOutput, log the statement and rethrow; insertCrdpg returns false
 * instead. Update methods that add to counters treat zero affected rows as an error, so their
 * target row must be inserted first.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAwardPbnldDiscInfo;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.info.TbAwardPbnldNegInfo;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardPbnldDiscMgr;
import tw.com.jaltetix.service.db.mgr.TbAwardPbnldMgr;
import tw.com.jaltetix.service.db.mgr.TbAwardPbnldNegMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

// DBAccessUtil - Database access functions

public class DBAccessUtil {

	// logger for award
	private static Logger loggerAward = Logger.getLogger(DBAccessUtil.class);

	// database service
	public static DBService dbs = DBService.getDBService();

	/**
	 * Binds params to placeholders 1..n in array order, because JDBC parameter indexes start at
	 * one. A null is bound with setNull typed VARCHAR; every other value goes through setObject,
	 * which lets the driver pick the SQL type from the Java type. The array must match the
	 * placeholder count and order of the statement.
	 */
	private static void bindParams(PreparedStatement ps, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else {
				ps.setObject(i + 1, params[i]);
			}
		}
	}

	/**
	 * Prepares sql on the caller's connection, binds params, runs it and returns the affected row
	 * count. The finally block closes the statement whether execution succeeds or throws, while
	 * the connection stays open for the caller's next statement. Callers use a count of 0 to
	 * detect a missing target row.
	 */
	private static int executeUpdate(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			bindParams(ps, params);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Runs a query and collects column 1 of every row as text through getString, in result order.
	 * An empty list means no row matched, while a single-row aggregate such as SUM yields one
	 * element that may be null. The statement is closed in the finally block even when reading
	 * fails.
	 */
	private static List<String> queryFirstColumn(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			bindParams(ps, params);
			ResultSet rs = ps.executeQuery();
			List<String> values = new ArrayList<String>();
			while (rs.next()) {
				values.add(rs.getString(1));
			}
			rs.close();
			return values;
		} finally {
			ps.close();
		}
	}

	/**
	 * Turns value into text and doubles each single quote so it can sit inside a quoted SQL
	 * literal; for example ab'c becomes ab''c. A null value becomes the four letters null, as
	 * String.valueOf does.
	 */
	private static String quoteLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/* insert table  pbnld */
	public static boolean insertPbnld(TbAwardPbnldInfo tbAwardPbnldInfo, Connection connFromCaller, AwardPbnldInfo awardPbnldInfo) throws SQLException {

		// Inserts one TB_AWARD_PBNLD row through TbAwardPbnldMgr on the caller's connection. On
		// failure rcode "3401" and the exception text are set on awardPbnldInfo and the exception
		// is rethrown, so a caller sees either true or the exception.
		boolean returnFlag = true;  // to indicate the return status

		try {
			// insert into table award_pbnld
			TbAwardPbnldMgr tbAwardPbnldMgr = new TbAwardPbnldMgr(connFromCaller); 
			tbAwardPbnldMgr.insert(tbAwardPbnldInfo);

		} catch (SQLException e) { 
			awardPbnldInfo.setRcode("3401");
			awardPbnldInfo.setErrMsg(e.toString());
			loggerAward.error(e.toString());
			returnFlag = false;
			throw e;
		}

		return returnFlag;
	}

	/* insert table  pbnld_disc */
	public static boolean insertPbnldDisc(TbAwardPbnldDiscInfo tbAwardPbnldDiscInfo, Connection connFromCaller, AwardPbnldInfo awardPbnldInfo) throws SQLException {

		// Same contract as insertPbnld, but the row goes to the discount table through
		// TbAwardPbnldDiscMgr. Error details again land on awardPbnldInfo before the rethrow.
		boolean returnFlag = true;  // to indicate the return status

		try {
			// insert into table pbnld_disc
			TbAwardPbnldDiscMgr tbAwardPbnldDiscMgr = new TbAwardPbnldDiscMgr(connFromCaller); 
			tbAwardPbnldDiscMgr.insert(tbAwardPbnldDiscInfo);
		} catch (SQLException e) { 
			awardPbnldInfo.setRcode("3401");
			awardPbnldInfo.setErrMsg(e.toString());
			loggerAward.error(e.toString());
			returnFlag = false;
			throw e;
		}

		return returnFlag;
	}

	/* insert table  pbnld_negative / inquiry_pbnld */
	public static boolean insertPbnldNegativeOrInquiry(Connection connFromCaller, TbAwardPbnldInfo tbAwardPbnldInfo, char destTableIndex, AwardPbnldInfo awardPbnldInfo) throws SQLException {
		// Writes the same award row into one of two tables chosen by destTableIndex, with columns
		// bound by position from tbAwardPbnldInfo. Failures set rcode "3401" on awardPbnldInfo,
		// log the SQL text and are rethrown.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;
		String destTable;
		
		// '0' selects the negative table and overwrites the status on the caller's
		// tbAwardPbnldInfo with "N" before it is bound, so that object keeps status N after the
		// call. Any other character selects the inquiry table and leaves the status as passed.
		if (destTableIndex == '0') {
			destTable = "TB_AWARD_PBNLD_NEG ";
			tbAwardPbnldInfo.setStatus("N");
		} else {
			destTable = "TB_AWARD_INQUIRY_PBNLD ";
		}

		try {
			// The table names carry a trailing space for concatenation, so trim is needed before
			// comparing. negTable controls both the extra CARD_PRODUCT column and its extra
			// placeholder, giving 36 placeholders for the negative table and 35 for the inquiry
			// table.
			boolean negTable = "TB_AWARD_PBNLD_NEG".equals(destTable.trim());
			sqlCmd = "insert into " + destTable +
					"(" +
					"PROG_ID, " +
					"RULE_ID, " +
					"SERNO, " +
					"CARD_NO, " +
					"EXPIRY_DATE, " +
					"LMS_INVOICE_NO, " +
					"BONUS_ID, " +
					"BONUS_SDATE, " +
					"BONUS_EDATE, " +
					"BONUS_QTY, " +
					"PROG_FOR_WHO_ID, " +
					"TXN_SRC, " +
					"TERM_ID, " +
					"MERCH_ID, " +
					"CREDIT_AUTH_AMT, " +
					"CREDIT_AUTH_CODE, " +
					"TXN_DATE, " +
					"TXN_TIME, " +
					"P_CODE, " +
					"TXN_CODE, " +
					"VALID_SDATE, " +
					"VALID_EDATE, " +
					"VALID_STIME, " +
					"VALID_ETIME, " +
					"STATUS, " +
					"SIGN, " +
					"PAR_MON, " +
					"PAR_DAY, " +
					"DW_MERCH_ID, " +
					"DW_TERM_ID, " +
					"DW_BATCH_NO, " +
					"DW_TXN_DATE," +
					"DW_TXN_TIME, " +
					"DW_LMS_INVOICE_NO, " +
					"CURRENCY_CODE  " +
					(("TB_AWARD_PBNLD_NEG".equals(destTable.trim())) ? 
							",CARD_PRODUCT" : "") +
							")" + 
							" values " +
							"(" +
							"?,?,?,?,?," +
							"?,?,?,?,?," +
							"?,?,?,?,?," +
							"?,?,?,?,?," +
							"?,?,?,?,?," +
							"?,?,?,?,?," +
							"?,?,?,?,?" +
							(negTable ? ",?" : "") +
							")";
			// Values are added in exactly the column order of the insert list above. Adding or
			// moving a column means changing both lists together, because binding is purely
			// positional.
			List<Object> params = new ArrayList<Object>();
			params.add(tbAwardPbnldInfo.getProgId());
			params.add(tbAwardPbnldInfo.getRuleId());
			params.add(tbAwardPbnldInfo.getSerno());
			params.add(tbAwardPbnldInfo.getCardNo());
			params.add(tbAwardPbnldInfo.getExpiryDate());
			params.add(tbAwardPbnldInfo.getLmsInvoiceNo());
			params.add(tbAwardPbnldInfo.getBonusId());
			params.add(tbAwardPbnldInfo.getBonusSdate());
			params.add(tbAwardPbnldInfo.getBonusEdate());
			params.add(tbAwardPbnldInfo.getBonusQty());
			params.add(tbAwardPbnldInfo.getProgForWhoId());
			params.add(tbAwardPbnldInfo.getTxnSrc());
			params.add(tbAwardPbnldInfo.getTermId());
			params.add(tbAwardPbnldInfo.getMerchId());
			params.add(tbAwardPbnldInfo.getCreditAuthAmt());
			params.add(tbAwardPbnldInfo.getCreditAuthCode());
			params.add(tbAwardPbnldInfo.getTxnDate());
			params.add(tbAwardPbnldInfo.getTxnTime());
			params.add(tbAwardPbnldInfo.getPCode());
			params.add(tbAwardPbnldInfo.getTxnCode());
			params.add(tbAwardPbnldInfo.getValidSdate());
			params.add(tbAwardPbnldInfo.getValidEdate());
			params.add(tbAwardPbnldInfo.getValidStime());
			params.add(tbAwardPbnldInfo.getValidEtime());
			params.add(tbAwardPbnldInfo.getStatus());
			params.add(tbAwardPbnldInfo.getSign());
			// PAR_MON and PAR_DAY are not read from the info object; they are cut from TXN_DATE by
			// UsefulAPI.getSubString, with positions 4,5 and 6,7 respectively.
			params.add(UsefulAPI.getSubString(tbAwardPbnldInfo.getTxnDate(), 4, 5));
			params.add(UsefulAPI.getSubString(tbAwardPbnldInfo.getTxnDate(), 6, 7));
			params.add(tbAwardPbnldInfo.getDwMerchId());
			params.add(tbAwardPbnldInfo.getDwTermId());
			params.add(tbAwardPbnldInfo.getDwBatchNo());
			params.add(tbAwardPbnldInfo.getDwTxnDate());
			params.add(tbAwardPbnldInfo.getDwTxnTime());
			params.add(tbAwardPbnldInfo.getDwLmsInvoiceNo());
			// A currency code that StringUtil.isEmpty reports as empty is replaced by
			// getCurrencyCodeDefault, so the column receives the default instead of an empty
			// value.
			params.add(StringUtil.isEmpty(tbAwardPbnldInfo.getCurrencyCode()) ? 
					tbAwardPbnldInfo.getCurrencyCodeDefault() : 
						tbAwardPbnldInfo.getCurrencyCode());
			// Only the negative table has CARD_PRODUCT, matching the conditional column and
			// placeholder in the SQL.
			if (negTable) {
				params.add(tbAwardPbnldInfo.getCardProduct());
			}
			executeUpdate(connFromCaller, sqlCmd, params.toArray());
		} catch (SQLException e) {
			// Error details go to awardPbnldInfo, not to an AwardOutput as in the methods below,
			// and the exception is rethrown after both log lines.
			awardPbnldInfo.setRcode("3401");
			awardPbnldInfo.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	}

	/* insert table  tb_award_accpg */
	public static boolean insertAccpg(Connection connFromCaller, AccpgInfo accpgInfo, AwardOutput awardOutput) throws SQLException {

		// Inserts one TB_AWARD_ACCPG row with 17 columns bound in the listed order. Failures set
		// rcode "3401" on awardOutput, log the SQL and are rethrown.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;

		try {
			sqlCmd = "insert into TB_AWARD_ACCPG " +
					"(PROG_ID, " +
					"SERNO, " +
					"RULE_ID, " +
					"CARD_NO, " +
					"EXPIRY_DATE, " +
					"LMS_INVOICE_NO, " +
					"PROG_FOR_WHO, " +
					"TERM_ID, " +
					"MERCH_ID, " +
					"PROG_FOR_WHO_ID, " +
					"ACCUM_CNT, " +
					"ACCUM_VAL, " +
					"AWARD_CNT, " +
					"USED_ACCUM_VAL, " +
					"STATUS, " +
					"TXN_DATE, " +
					"TXN_TIME ) " +
					"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The LMS_INVOICE_NO column takes accpgInfo.getInvoiceRefNo(); every other value
			// follows its like-named column.
			executeUpdate(connFromCaller, sqlCmd,
					accpgInfo.getProgId(),
					accpgInfo.getSerno(),
					accpgInfo.getRuleId(),
					accpgInfo.getCardNo(),
					accpgInfo.getExpiryDate(),
					accpgInfo.getInvoiceRefNo(),
					accpgInfo.getProgForWho(),
					accpgInfo.getTermId(),
					accpgInfo.getMerchId(),
					accpgInfo.getProgForWhoId(),
					accpgInfo.getAccumCnt(),
					accpgInfo.getAccumVal(),
					accpgInfo.getAwardCnt(),	
					accpgInfo.getUsedAccumVal(),
					accpgInfo.getStatus(),
					accpgInfo.getTxnDate(),
					accpgInfo.getTxnTime());
		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			returnFlag = false;
			throw e;
		}

		return returnFlag;

	}

	/* insert table  crdpg */
	public static boolean insertCrdpg(Connection connFromCaller, InsertCrdpgInfo insertCrdpgInfo, AwardOutput awardOutput) {

		// Unlike the other inserts, this method declares no SQLException. A failure sets rcode
		// "3401" and the message on awardOutput, logs and returns false, so the caller must test
		// the result to learn whether the row was written.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;

		try {
			sqlCmd = "insert into TB_AWARD_CRDPG " +
					"(PROG_ID, " +
					"SERNO, " +
					"RULE_ID, " +
					"PROG_FOR_WHO_ID, " +
					"EXPIRY_DATE, " +
					"LMS_INVOICE_NO, " +
					"PROG_FOR_WHO, " +
					"ACCUM_CNT, " +
					"ACCUM_VAL, " +
					"AWARD_CNT, " +
					"USED_ACCUM_VAL, " +
					"LAST_ACCUM_VAL, " +
					"LAST_USED_ACCUM_VAL, " +
					"TXN_DATE, " +
					"TXN_TIME ) " +
					"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			loggerAward.debug("insert tb_award_crdpg: " + sqlCmd);
			// The 15 values follow the column list, and the LMS_INVOICE_NO column again takes
			// getInvoiceRefNo().
			executeUpdate(connFromCaller, sqlCmd,
					insertCrdpgInfo.getProgId(),
					insertCrdpgInfo.getSerno(),
					insertCrdpgInfo.getRuleId(),	
					insertCrdpgInfo.getProgForWhoId(),
					insertCrdpgInfo.getExpiryDate(),
					insertCrdpgInfo.getInvoiceRefNo(),
					insertCrdpgInfo.getProgForWho(),
					insertCrdpgInfo.getAccumCnt(),
					insertCrdpgInfo.getAccumVal(),
					insertCrdpgInfo.getAwardCnt(),
					insertCrdpgInfo.getUsedAccumVal(),	
					insertCrdpgInfo.getLastAccumVal(),
					insertCrdpgInfo.getLastUsedAccumVal(),	
					insertCrdpgInfo.getTxnDate(),
					insertCrdpgInfo.getTxnTime()
			);
		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			returnFlag = false;
		}

		return returnFlag;
	}

	/* update table  crdpg */
	public static boolean updateCrdpg(Connection connFromCaller, UpdateCrdpgInfo updateCrdpgInfo, AwardOutput awardOutput) throws SQLException {

		// Adds the deltas in updateCrdpgInfo to the running totals of one TB_AWARD_CRDPG row,
		// keyed by PROG_FOR_WHO_ID, EXPIRY_DATE, PROG_ID, RULE_ID and SERNO. LMS_INVOICE_NO, the
		// two LAST_ columns and the transaction date and time are overwritten instead. For
		// example, a stored ACCUM_VAL of 100 and a getAccumVal() of 30 leave 130, while
		// LAST_ACCUM_VAL simply becomes the value passed.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;

		try {
			sqlCmd = "update TB_AWARD_CRDPG " +
					"set LMS_INVOICE_NO = ?, " +
					"ACCUM_CNT = ACCUM_CNT + ?, " +
					"ACCUM_VAL = ACCUM_VAL + ?, " +
					"AWARD_CNT = AWARD_CNT + ?, " +
					"USED_ACCUM_VAL = USED_ACCUM_VAL + ?, " +
					"LAST_ACCUM_VAL =  ?, " +
					"LAST_USED_ACCUM_VAL =  ?, " +
					"TXN_DATE = ?, " +
					"TXN_TIME = ? " +
					"where PROG_FOR_WHO_ID = ? " +
					"and EXPIRY_DATE = ? " +
					"and PROG_ID = ? " +
					"and RULE_ID = ? " +
					"and SERNO = ?";

			// The five key values come last because their placeholders follow the nine SET
			// placeholders.
			int updateCount = executeUpdate(connFromCaller, sqlCmd,
					updateCrdpgInfo.getInvoiceRefNo(),
					updateCrdpgInfo.getAccumCnt(),
					updateCrdpgInfo.getAccumVal(),
					updateCrdpgInfo.getAwardCnt(),
					updateCrdpgInfo.getUsedAccumVal(),
					updateCrdpgInfo.getLastAccumVal(),	
					updateCrdpgInfo.getLastUsedAccumVal(),	
					updateCrdpgInfo.getTxnDate(),
					updateCrdpgInfo.getTxnTime(),	
					updateCrdpgInfo.getProgForWhoId(),
					updateCrdpgInfo.getExpiryDate(),
					updateCrdpgInfo.getProgId(),
					updateCrdpgInfo.getRuleId(),	
					updateCrdpgInfo.getSerno());

			// A count of 0 means no row matches the key, so the row must first be created with
			// insertCrdpg. The thrown SQLException is caught just below, which sets rcode "3401"
			// on awardOutput and rethrows it to the caller.
			if (updateCount == 0) {

				// update 0, this is an exception, should update 1
				String errMsg = String.format("update TB_AWARD_CRDPG count 0(there should be 1)");
				loggerAward.error("sql command: " + sqlCmd);
				throw new SQLException(errMsg);
			}

		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			throw e;
		}

		// returnFlag is not changed in this method, so a caller gets true or an exception.
		return returnFlag;
	}

	/* tb_award_pbnld->tb_award_pbnld_neg */
	public static boolean copyPbnldToPbnldNeg(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo) throws SQLException {

		// Records the awards of an original transaction in TB_AWARD_PBNLD_NEG under
		// getRefundCancelLmsInvoiceNo(). It loads every TB_AWARD_PBNLD row with the same card,
		// expiry date and DW_LMS_INVOICE_NO, then adds each row's BONUS_QTY to a matching negative
		// row or inserts a new one. No SQLException is caught here, so failures propagate without
		// an rcode being set.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;
		// One info object is reused for every insert in the loop; the setters below run again for
		// each inserted row, overwriting the previous row's values before the next insert.
		TbAwardPbnldNegInfo tbAwardPbnldNegInfo = new TbAwardPbnldNegInfo();
		//.	get all the records which have the same dw_lms_invoice_no
		String whereConditionString = String.format("CARD_NO = '%s' and EXPIRY_DATE = '%s' and DW_LMS_INVOICE_NO = '%s' ",
				quoteLiteral(originalTransactionInfo.getCardNo()), quoteLiteral(originalTransactionInfo.getExpiryDate()), quoteLiteral(originalTransactionInfo.getLmsInvoiceNo()));

		Vector results = new Vector();                      // Vector to save the results;
		TbAwardPbnldMgr tbAwardPbnldMgr = new TbAwardPbnldMgr(connFromCaller); 
		TbAwardPbnldNegMgr tbAwardPbnldNegMgr = new TbAwardPbnldNegMgr(connFromCaller);

		// queryMultiple takes a ready-made WHERE text instead of bound values, which is why the
		// three values went through quoteLiteral above; it fills results with TbAwardPbnldInfo
		// objects, as the cast below expects.
		tbAwardPbnldMgr.queryMultiple(whereConditionString, results);
		for (int i = 0; i < results.size(); i++) {
			TbAwardPbnldInfo tbAwardPbnldInfo = (TbAwardPbnldInfo)results.get(i);

			//.	If the primary key (card_no, exptry_date, lms_invoice_no, bonus_id, bonus_sdate, bonus_edate, prog_id) exist in tb_award_pbnld_neg , 
			//		then modify the bonus_qty in tb_award_pbnld_neg.
			sqlCmd = "update TB_AWARD_PBNLD_NEG set  " +
					"BONUS_QTY = BONUS_QTY + ? " +
					"where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ? and " +
					"BONUS_ID = ? and BONUS_SDATE = ? and BONUS_EDATE = ? and PROG_ID = ?  ";

			// The match key uses the refund-cancel invoice number instead of the row's own
			// LMS_INVOICE_NO, so calling again with the same refund-cancel number adds the
			// quantities again. For example, an existing negative BONUS_QTY of 50 plus a row
			// quantity of 20 becomes 70.
			int updateCount = executeUpdate(connFromCaller, sqlCmd,
					tbAwardPbnldInfo.getBonusQty().doubleValue(),
					tbAwardPbnldInfo.getCardNo(),
					tbAwardPbnldInfo.getExpiryDate(),
					originalTransactionInfo.getRefundCancelLmsInvoiceNo(),
					tbAwardPbnldInfo.getBonusId(),
					tbAwardPbnldInfo.getBonusSdate(),
					tbAwardPbnldInfo.getBonusEdate(),
					tbAwardPbnldInfo.getProgId()
			);

			//.	If the primary key (card_no, exptry_date, lms_invoice_no, bonus_id, bonus_sdate, bonus_edate, prog_id) not exist in tb_award_pbnld_neg , 
			//		then insert these records into tb_award_pbnld_neg with lms_invoice_no = refund_cancel_lms_invoice_no, p_code = original_p_code; and other fields are the same in tb_award_pbnld.
			if (updateCount == 0) {
				// Besides the invoice number and p_code named above, TXN_CODE, TXN_DATE, TXN_SRC
				// and TXN_TIME also come from originalTransactionInfo, not from the copied row.
				tbAwardPbnldNegInfo.setAwardDesc(tbAwardPbnldInfo.getAwardDesc());
				tbAwardPbnldNegInfo.setBonusEdate(tbAwardPbnldInfo.getBonusEdate());
				tbAwardPbnldNegInfo.setBonusId(tbAwardPbnldInfo.getBonusId());
				tbAwardPbnldNegInfo.setBonusQty(tbAwardPbnldInfo.getBonusQty());
				tbAwardPbnldNegInfo.setBonusSdate(tbAwardPbnldInfo.getBonusSdate());
				tbAwardPbnldNegInfo.setCardNo(tbAwardPbnldInfo.getCardNo());
				tbAwardPbnldNegInfo.setCreditAuthAmt(tbAwardPbnldInfo.getCreditAuthAmt());
				tbAwardPbnldNegInfo.setCreditAuthCode(tbAwardPbnldInfo.getCreditAuthCode());
				tbAwardPbnldNegInfo.setDwBatchNo(tbAwardPbnldInfo.getDwBatchNo());
				tbAwardPbnldNegInfo.setDwLmsInvoiceNo(tbAwardPbnldInfo.getDwLmsInvoiceNo());
				tbAwardPbnldNegInfo.setDwMerchId(tbAwardPbnldInfo.getDwMerchId());
				tbAwardPbnldNegInfo.setDwTermId(tbAwardPbnldInfo.getDwTermId());
				tbAwardPbnldNegInfo.setDwTxnDate(tbAwardPbnldInfo.getDwTxnDate());
				tbAwardPbnldNegInfo.setDwTxnTime(tbAwardPbnldInfo.getDwTxnTime());
				tbAwardPbnldNegInfo.setExpiryDate(tbAwardPbnldInfo.getExpiryDate());
				tbAwardPbnldNegInfo.setLmsInvoiceNo(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
				tbAwardPbnldNegInfo.setMerchId(tbAwardPbnldInfo.getMerchId());
				tbAwardPbnldNegInfo.setParDay(tbAwardPbnldInfo.getParDay());
				tbAwardPbnldNegInfo.setParMon(tbAwardPbnldInfo.getParMon());
				tbAwardPbnldNegInfo.setPCode(originalTransactionInfo.getPCode());
				tbAwardPbnldNegInfo.setProcDate(tbAwardPbnldInfo.getProcDate());
				tbAwardPbnldNegInfo.setProcTime(tbAwardPbnldInfo.getProcTime());
				tbAwardPbnldNegInfo.setProgForWhoId(tbAwardPbnldInfo.getProgForWhoId());
				tbAwardPbnldNegInfo.setProgId(tbAwardPbnldInfo.getProgId());
				tbAwardPbnldNegInfo.setRuleId(tbAwardPbnldInfo.getRuleId());
				tbAwardPbnldNegInfo.setSerno(tbAwardPbnldInfo.getSerno());
				tbAwardPbnldNegInfo.setSign(tbAwardPbnldInfo.getSign());
				tbAwardPbnldNegInfo.setStatus(tbAwardPbnldInfo.getStatus());
				tbAwardPbnldNegInfo.setTermId(tbAwardPbnldInfo.getTermId());
				tbAwardPbnldNegInfo.setTxnCode(originalTransactionInfo.getTxnCode());
				tbAwardPbnldNegInfo.setTxnDate(originalTransactionInfo.getTransDate());
				tbAwardPbnldNegInfo.setTxnSrc(originalTransactionInfo.getTxnSrc());
				tbAwardPbnldNegInfo.setTxnTime(originalTransactionInfo.getTransTime());
				tbAwardPbnldNegInfo.setValidEdate(tbAwardPbnldInfo.getValidEdate());
				tbAwardPbnldNegInfo.setValidEtime(tbAwardPbnldInfo.getValidEtime());
				tbAwardPbnldNegInfo.setValidSdate(tbAwardPbnldInfo.getValidSdate());
				tbAwardPbnldNegInfo.setValidStime(tbAwardPbnldInfo.getValidStime());
				tbAwardPbnldNegInfo.setCardProduct(tbAwardPbnldInfo.getCardProduct());
				tbAwardPbnldNegInfo.setCurrencyCode(tbAwardPbnldInfo.getCurrencyCode());
				// The insert goes through TbAwardPbnldNegMgr on the same connection as the update
				// above, so both share the caller's transaction state.
				tbAwardPbnldNegMgr.insert(tbAwardPbnldNegInfo);
			}
		}

		return returnFlag;
	}

	/*getPbnld*/
	public static boolean getPbnld(Connection connFromCaller, AwardInput awardInput, AwardOutput awardOutput,
			String customizedGetPbnldSetDwAcqBin) throws SQLException {
		// query tb_award_pbnld for all the records meet the requirement CARD_NO = pCard_no
		// and EXPIRY_DATE = pCard_exp and status in (0) and pTxn_date between VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME and SIGN = 'P'
		// to get the column list ( PROG_ID, RULE_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY)
		// if not the end of the records

		// save them in a link list

		// update tb_award_pbnld for all the records meet the requirement CARD_NO = pCard_no
		// and EXPIRY_DATE = pCard_exp and status in (0) and pTxn_date between VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME and SIGN = 'P'
		// update status 1, DW_MERCH_ID = pMerch_id, DW_TERM_ID = pTerm_id, DW_TXN_DATE = pTxn_date, DW_TXN_TIME = pTxn_time, 
		// DW_LMS_INVOICE_NO = pLms_invoice_no, DW_ACQ_BIN = pAcq_bin


		String transDateTime = String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime());
		// The select and the update use the same card, expiry, STATUS '0', SIGN 'P' and validity
		// filter, and the select must run first. The update switches matching rows to STATUS '1',
		// after which they would no longer be found. transDateTime is the transaction date
		// followed by the time, compared as text against the concatenated start and end bounds,
		// both inclusive under BETWEEN.
		String sqlString = "select PROG_ID, RULE_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY from TB_AWARD_PBNLD where CARD_NO = ? and EXPIRY_DATE = ? and STATUS in ('0') " +
				" and ? between VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME and SIGN = 'P'";
		Vector<String> selectParams = new Vector<String>();
		selectParams.add(awardInput.getCardInfo().getCardNo());
		selectParams.add(awardInput.getCardInfo().getExpiryDate());
		selectParams.add(transDateTime);

		// DbUtil.selectHash returns one HashMap per row keyed by column name, and the loop test
		// treats a null pool like an empty one. A failing select is not caught here, so it
		// propagates without setting rcode.
		Vector tbAwardPbnldRecordPool = DbUtil.selectHash(sqlString, selectParams, connFromCaller);
		for (int i = 0; tbAwardPbnldRecordPool != null && i < tbAwardPbnldRecordPool.size(); i++) {
			HashMap tbAwardPbnldRecord = (HashMap) tbAwardPbnldRecordPool.get(i);

			PointCoupon pointCoupon = new PointCoupon();
			pointCoupon.setId((String)tbAwardPbnldRecord.get("BONUS_ID"));
			pointCoupon.setStartDate((String)tbAwardPbnldRecord.get("BONUS_SDATE"));
			pointCoupon.setEndDate((String)tbAwardPbnldRecord.get("BONUS_EDATE"));
			pointCoupon.setQty(UsefulAPI.stringToDouble(tbAwardPbnldRecord.get("BONUS_QTY").toString()));

			// Each record becomes its own AwardContent carrying exactly one PointCoupon, so two
			// rows with the same PROG_ID produce two entries in the output list, not one merged
			// entry.
			AwardContent awardContent = new AwardContent();
			awardContent.getPointCouponList().add(pointCoupon);
			awardContent.setPointCouponCnt(1);
			awardContent.setProgId((String)tbAwardPbnldRecord.get("PROG_ID"));
			awardContent.setRuleId((String)tbAwardPbnldRecord.get("RULE_ID"));
			awardOutput.getAwardContentList().add(awardContent);
		}

		// customizedGetPbnldSetDwAcqBin is spliced into the SET clause verbatim. It must be empty,
		// or begin with a comma and add assignments without placeholders, because the bound values
		// below are fixed at eight and stay positional.
		sqlString = 
				" update TB_AWARD_PBNLD " +
						" set STATUS = '1', DW_MERCH_ID = ?, DW_TERM_ID = ?, DW_TXN_DATE = ?, DW_TXN_TIME = ?, DW_LMS_INVOICE_NO = ? " +
						customizedGetPbnldSetDwAcqBin + " " + 
						"where CARD_NO = ? and " +
						"EXPIRY_DATE = ? and " +
						"STATUS in ('0') and " +
						"? between VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME and " +
						"SIGN = 'P'";

		try {
			// The five SET values come first, then the three filter values in the same order as
			// the select, with transDateTime last.
			executeUpdate(connFromCaller, sqlString,
						awardInput.getMerchId(), 
						awardInput.getTermId(),
						awardInput.getTransDate(),
						awardInput.getTransTime(), 
						awardInput.getLmsInvoiceNo(),
						awardInput.getCardInfo().getCardNo(), 
						awardInput.getCardInfo().getExpiryDate(),
						transDateTime
			);
		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlString);
			loggerAward.error(e.toString());
			throw e;
		}

		return true;

	}

	/*new_tb_award_prog_lottery_log*/
	public static boolean newTbAwardProgLottLog(Connection connFromCaller, LotteryInfo lotteryInfo, AwardOutput awardOutput) throws SQLException {

		// Creates the row with SERNO '00000000' and CURRENT_WINNER_CNT '0' for the program in
		// lotteryInfo. updateTbAwardProgLottLog, and the second step of
		// updateCycleTbAwardProgLottLog, fail with zero rows until this row exists. An insert
		// failure is rethrown after rcode "3401" is set on awardOutput.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;
		//summary update : insert into tb_lottery_log (prog_id, serno, current_winner_cnt) values (pProg_id,'00000000',0)
		try {
			sqlCmd = "insert into TB_AWARD_PROG_LOTT_LOG (PROG_ID, SERNO, CURRENT_WINNER_CNT) " +
					"values (?,'00000000','0')";
			executeUpdate(connFromCaller, sqlCmd, lotteryInfo.getProgId());
		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	}

	/*new_cycle_tb_award_prog_lottery_log*/
	public static boolean newCycleTbAwardProgLottLog(Connection connFromCaller, LotteryInfo lotteryInfo, AwardOutput awardOutput) throws SQLException {

		// Creates the per-cycle row keyed by lotteryInfo.getSerno() with a count of '0'; this is
		// the row that the first update in updateCycleTbAwardProgLottLog increments.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;	

		//summary rule : insert into tb_lottery_log (prog_id, serno, current_winner_cnt) values (pprog_id,fn_get_lott_serno(pLott_cycle),0)
		try {
			sqlCmd = "insert into TB_AWARD_PROG_LOTT_LOG (PROG_ID, SERNO, CURRENT_WINNER_CNT) " +
					"values (?,?,'0')";
			executeUpdate(connFromCaller, sqlCmd, lotteryInfo.getProgId(), lotteryInfo.getSerno());
		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	}

	/*update_cycle_tb_award_prog_lottery_log*/
	public static boolean updateCycleTbAwardProgLottLog(Connection connFromCaller, LotteryInfo lotteryInfo, AwardOutput awardOutput) throws SQLException {

		// Adds one winner to two rows in order: first the cycle row keyed by
		// lotteryInfo.getSerno(), then the row with SERNO '00000000'. Both rows must exist, and a
		// zero count in either step throws after rcode "3401" is set.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;	
		String errMsg = null;	

		//summary : update tb_lottery_log set current_winner_cnt = current_winner_cnt+ 1 where prog_id = pprog_id and serno = fn_get_lott_serno(pLott_cycle)
		try {
			sqlCmd = "update TB_AWARD_PROG_LOTT_LOG set CURRENT_WINNER_CNT = CURRENT_WINNER_CNT + 1 " +
					"where PROG_ID = ? and SERNO = ?";
			int updateCount = executeUpdate(connFromCaller, sqlCmd, lotteryInfo.getProgId(), lotteryInfo.getSerno());
			// A missing cycle row stops the method before the second statement runs. If only the
			// second row is missing, the first increment has already executed on the connection,
			// and whether it stays depends on the caller committing or rolling back.
			if (updateCount == 0) {

				// update 0, this is an exception
				// there should be one update
				errMsg = String.format("update TB_AWARD_PROG_LOTT_LOG count 0 (there should be 1)");
				loggerAward.error("sql command: " + sqlCmd);
				throw new SQLException(errMsg);
			}

			//summary rule : update tb_lottery_log set current_winner_cnt = current_winner_cnt+ 1 where prog_id = pprog_id and serno = '00000000'
			sqlCmd = "update TB_AWARD_PROG_LOTT_LOG set CURRENT_WINNER_CNT = CURRENT_WINNER_CNT + 1 " +
					"where PROG_ID = ? and SERNO = '00000000'";
			updateCount = executeUpdate(connFromCaller, sqlCmd, lotteryInfo.getProgId());
			if (updateCount == 0) {

				// update 0, this is an exception
				// there should be one update
				errMsg = String.format("update TB_AWARD_PROG_LOTT_LOG count 0 (there should be 1)");
				loggerAward.error("sql command: " + sqlCmd);
				throw new SQLException(errMsg);
			}

		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			throw e;
		}
		return returnFlag;
	}

	/*update_tb_award_prog_lottery_log*/
	public static boolean updateTbAwardProgLottLog(Connection connFromCaller, LotteryInfo lotteryInfo, AwardOutput awardOutput) throws SQLException {

		// Adds one winner to the SERNO '00000000' row only, leaving any cycle rows untouched. Zero
		// matched rows throws after rcode "3401" is set on awardOutput.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;	

		//summary update : update tb_lottery_log set current_winner_cnt = current_winner_cnt+ 1 where prog_id = pprog_id and serno = '00000000'
		try {
			sqlCmd = "update TB_AWARD_PROG_LOTT_LOG set CURRENT_WINNER_CNT = CURRENT_WINNER_CNT + 1 " +
					"where PROG_ID = ? and SERNO = '00000000'";
			int updateCount = executeUpdate(connFromCaller, sqlCmd, lotteryInfo.getProgId());
			if (updateCount == 0) {

				// update 0, this is an exception
				// there should be one update
				String errMsg = String.format("update TB_AWARD_PROG_LOTT_LOG count 0 (there should be 1)");
				loggerAward.error("sql command: " + sqlCmd);
				throw new SQLException(errMsg);
			}

		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			throw e;
		}
		return returnFlag;
	}

	/*insertAwardQtyAccumulation*/
	public static boolean insertAwardQtyAccumulation(Connection connFromCaller, AwardQtyAccumulationInfo awardQtyAccumulationInfo, AwardOutput awardOutput) throws SQLException {

		// Inserts a TB_PROG_QTY_ACCU row; the BONUS_ID column takes getId() and BONUS_QTY takes
		// getQty(). getAwardQtyAccumulation sets the quantity to 0 before calling, so a row
		// created there starts from zero.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;	

		try {
			sqlCmd = "insert into TB_PROG_QTY_ACCU (PROG_ID, SERNO, BONUS_ID, BONUS_QTY ) " +
					"values (?,?,?,?)";
			executeUpdate(connFromCaller, sqlCmd,
					awardQtyAccumulationInfo.getProgId(), awardQtyAccumulationInfo.getSerno(), awardQtyAccumulationInfo.getId(), awardQtyAccumulationInfo.getQty());
		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	}

	/*updateAwardQtyAccumulation*/
	public static boolean updateAwardQtyAccumulation(Connection connFromCaller, AwardQtyAccumulationInfo awardQtyAccumulationInfo, AwardOutput awardOutput) throws SQLException {

		// Adds getQty() to BONUS_QTY of the row keyed by PROG_ID, SERNO and BONUS_ID; for example,
		// 10 stored plus 5 gives 15. A missing row throws, so the row must already exist, which
		// getAwardQtyAccumulation ensures by inserting it when absent.
		boolean returnFlag = true;  // to indicate the return status
		String sqlCmd = null;	

		try {
			sqlCmd = "update TB_PROG_QTY_ACCU set BONUS_QTY = BONUS_QTY + ?  " +
					"where PROG_ID = ? and SERNO = ? and BONUS_ID = ?";
			int updateCount = executeUpdate(connFromCaller, sqlCmd,
					awardQtyAccumulationInfo.getQty(), awardQtyAccumulationInfo.getProgId(), awardQtyAccumulationInfo.getSerno(), awardQtyAccumulationInfo.getId());
			if (updateCount == 0) {

				// update 0, this is an exception
				// there should be one update
				String errMsg = String.format("update TB_PROG_QTY_ACCU count 0 (there should be 1)");
				loggerAward.error("sql command: " + sqlCmd);
				throw new SQLException(errMsg);
			}

		} catch (SQLException e) {
			awardOutput.setRcode("3401");
			awardOutput.setErrMsg(e.toString());
			loggerAward.error("sql command: " + sqlCmd);
			loggerAward.error(e.toString());
			throw e;
		}
		return returnFlag;
	}

	/* sum of the bonus qty awarded to a prog_for_who_id within the date range */
	public static boolean getWhoAwardQtyAccumulation(Connection connFromCaller, WhoAwardQtyAccumulationInfo whoAwardQtyAccumulationInfo) {
		// Sums BONUS_QTY over TB_AWARD_PBNLD rows for one PROG_FOR_WHO_ID, PROG_ID and BONUS_ID
		// whose STATUS is '0' or '1' and whose TXN_DATE lies between the start and end dates
		// inclusive. The total is stored as the info object's qty. A query failure is only logged,
		// not rethrown, and the method returns true.
		List<String> fieldValues = null;
		String sqlCmd = 
				"select sum(BONUS_QTY) from TB_AWARD_PBNLD where PROG_FOR_WHO_ID = ? and PROG_ID = ? " +
				"and STATUS in ('0', '1') and TXN_DATE between ? and ? and BONUS_ID = ?";
		try {
			fieldValues = queryFirstColumn(connFromCaller, sqlCmd,
					whoAwardQtyAccumulationInfo.getProgForWhoId(), whoAwardQtyAccumulationInfo.getProgId(), whoAwardQtyAccumulationInfo.getStartDate(), 
					whoAwardQtyAccumulationInfo.getEndDate(), whoAwardQtyAccumulationInfo.getBonusId());
		} catch (SQLException e) {
			loggerAward.error("", e);
		}
		double bonusQty;
		// SUM over no rows still returns one row whose value is SQL NULL, so getString yields null
		// here and the total becomes 0.0.
		if(fieldValues.get(0) == null) {
			bonusQty=0.0;
		} else {
			bonusQty = UsefulAPI.stringToDouble(fieldValues.get(0));
		}
		whoAwardQtyAccumulationInfo.setQty(bonusQty);
		return true;
	}

	/*getAwardQtyAccumulation*/
	public static boolean getAwardQtyAccumulation(Connection connFromCaller, AwardQtyAccumulationInfo awardQtyAccumulationInfo, AwardOutput awardOutput) throws SQLException {
		// Reads the running quantity for PROG_ID, SERNO and BONUS_ID. When no row exists it sets
		// qty to 0 and inserts a row holding that 0, so a later updateAwardQtyAccumulation has a
		// row to add to. Query failures propagate without an rcode, while insert failures set it
		// before propagating.
		List<String> fieldValues = null;							// the fields after extraction
		String sqlCmd = 
				"select BONUS_QTY from TB_PROG_QTY_ACCU where PROG_ID = ? and SERNO = ? and BONUS_ID = ?";
		fieldValues = queryFirstColumn(connFromCaller, sqlCmd,
				awardQtyAccumulationInfo.getProgId(), awardQtyAccumulationInfo.getSerno(), awardQtyAccumulationInfo.getId());
		if (fieldValues.isEmpty()) {

			// There is no such award qty setting, this is expected. 
			// New the setting in the table.
			awardQtyAccumulationInfo.setQty(0);
			insertAwardQtyAccumulation(connFromCaller, awardQtyAccumulationInfo, awardOutput);
		} else {

			// Only the first value is read; any further rows matching the key are ignored.
			awardQtyAccumulationInfo.setQty(UsefulAPI.stringToDouble(String.valueOf(fieldValues.get(0))));
		}
		return true;
	}

	

	/*count the distinct discount transactions of the input prog_for_who_id within the date range */	
	public static boolean getDiscWhoAwardCntAccumulation(WhoAwardRedeemCntInfo whoAwardRedeemCntInfo, ProgForWhoInfo progForWhoInfo, Connection connFromCaller) {
		// Counts distinct CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO strings, so several discount rows
		// from one transaction count once. For example, three rows where two share card, expiry
		// and invoice give 2. Statuses '0' and '1' are bound as parameters, and the TXN_DATE
		// bounds are inclusive.
		String sqlCmd = "select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) from TB_AWARD_PBNLD_DISC where PROG_FOR_WHO_ID = ? and PROG_ID = ? and STATUS in (?, ?) and TXN_DATE between ? and ?";
		Vector<String> params = new Vector<String>();
		params.add(progForWhoInfo.getProgForWhoId());
		params.add(whoAwardRedeemCntInfo.getProgId());
		params.add("0");
		params.add("1");
		params.add(whoAwardRedeemCntInfo.getStartDate());
		params.add(whoAwardRedeemCntInfo.getEndDate());
		loggerAward.debug("~~~~getWhoAwardCntAccumulation.sql =  " + sqlCmd);
		// A failed query is printed to stderr and returns false.
		int cnt=0;
		try {
			cnt = DbUtil.getInteger(sqlCmd, params, connFromCaller);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		// Reached only after a successful query, so on the failure path the info object keeps
		// whatever count it already held.
		whoAwardRedeemCntInfo.setCnt(cnt);
		return true;
	}	

	/*get prog rule list*/	
	public static List<TbAwardProgRuleInfo> getProgRuleList(TbAwardProgInfo tbAwardProgInfo,ProgForWhoInfo progForWhoInfo , Connection connFromCaller) {
		// Loads every rule of the program ordered by RULE_ID and maps each one to a
		// TbAwardProgRuleInfo. The list is created only when the first row is read, so a program
		// with no rules, or a query failure that is logged and swallowed, returns null instead of
		// an empty list; callers must check for null.
		List<TbAwardProgRuleInfo> awardProgRuleList = null;	// rule records buffer
		StringBuffer sqlCmd = new StringBuffer();

		sqlCmd.append("SELECT PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, ");
		sqlCmd.append("MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG ");
		sqlCmd.append("FROM TB_AWARD_PROG_RULE ");
		sqlCmd.append("WHERE PROG_ID = ? ");
		sqlCmd.append("order by RULE_ID");


		Vector<String> params = new Vector<String>();
		params.add(tbAwardProgInfo.getProgId());
		Vector tbAwardProgRuleRecordPool = null;
		try {
			tbAwardProgRuleRecordPool = DbUtil.selectHash(sqlCmd.toString(), params, connFromCaller);
		} catch (SQLException e) {
			loggerAward.error("Get Prog Rule Fail", e);
		}
		// A null pool from a failed query counts as zero rules, so the loop body never runs.
		int ruleNum = (tbAwardProgRuleRecordPool == null) ? 0 : tbAwardProgRuleRecordPool.size();	// number of the rules
		for(int j = 0; j < ruleNum; j++){
			if (awardProgRuleList == null) {
				awardProgRuleList = new ArrayList<TbAwardProgRuleInfo>();
			}
			HashMap tbAwardProgRuleRecord = (HashMap) tbAwardProgRuleRecordPool.get(j); 
			TbAwardProgRuleInfo tbAwardProgRuleInfo = new TbAwardProgRuleInfo();

			tbAwardProgRuleInfo.setProgId((String)tbAwardProgRuleRecord.get("PROG_ID"));
			tbAwardProgRuleInfo.setRuleId((String)tbAwardProgRuleRecord.get("RULE_ID"));
			loggerAward.debug("***********MIN_CAL_UNIT_VAL = " + tbAwardProgRuleRecord.get("MIN_CAL_UNIT_VAL"));
			loggerAward.debug("***********MAX_CAL_UNIT_VAL = " + tbAwardProgRuleRecord.get("MAX_CAL_UNIT_VAL"));
			// Numeric columns are read through toString and then UsefulAPI.stringToDouble, or
			// stringToInt for MAX_MULTIPLE, so the map values can be any column type whose text
			// form parses.
			tbAwardProgRuleInfo.setMinCalUnitVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MIN_CAL_UNIT_VAL").toString()));
			tbAwardProgRuleInfo.setMaxCalUnitVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MAX_CAL_UNIT_VAL").toString()));
			tbAwardProgRuleInfo.setMaxAmount(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MAX_AMOUNT").toString()));
			tbAwardProgRuleInfo.setCalUnit((String)tbAwardProgRuleRecord.get("CAL_UNIT"));
			tbAwardProgRuleInfo.setAmountCntSingle((String)tbAwardProgRuleRecord.get("AMOUNT_CNT_SINGLE"));
			tbAwardProgRuleInfo.setMinAllowCntVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MIN_ALLOW_CNT_VAL").toString()));
			tbAwardProgRuleInfo.setFixMultiplePercent((String)tbAwardProgRuleRecord.get("FIX_MULTIPLE_PERCENT"));
			tbAwardProgRuleInfo.setMultipleBasis(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MULTIPLE_BASIS").toString()));
			tbAwardProgRuleInfo.setMaxMultiple(UsefulAPI.stringToInt(tbAwardProgRuleRecord.get("MAX_MULTIPLE").toString()));
			tbAwardProgRuleInfo.setPriority((String)tbAwardProgRuleRecord.get("PRIORITY"));
			tbAwardProgRuleInfo.setProductRange((String)tbAwardProgRuleRecord.get("PRODUCT_RANGE"));
			tbAwardProgRuleInfo.setBonusCarryFlag((String)tbAwardProgRuleRecord.get("BONUS_CARRY_FLAG"));
			// The working fields start at zero or false, so each call returns fresh rule state.
			// The crdpg fields are copied from tbAwardProgInfo and progForWhoInfo and are the same
			// for every rule in the list.
			tbAwardProgRuleInfo.setTxnVal(0.0);
			tbAwardProgRuleInfo.setAccumulationTxnVal(0.0);
			tbAwardProgRuleInfo.setUsedAccumulationTxnVal(0.0);
			tbAwardProgRuleInfo.setAwardFlag(false);
			tbAwardProgRuleInfo.setAwardMultiple(0);
			tbAwardProgRuleInfo.setProductionMatchFlag(false);
			tbAwardProgRuleInfo.setTbAwardCrdpgProgForWho(tbAwardProgInfo.getProgForWho());
			tbAwardProgRuleInfo.setTbAwardCrdpgProgForWhoId(progForWhoInfo.getProgForWhoId());
			tbAwardProgRuleInfo.setTbAwardCrdpgExpiryDate(progForWhoInfo.getExpiryDate());

			awardProgRuleList.add(tbAwardProgRuleInfo);
		}


		return awardProgRuleList;
	}


}
