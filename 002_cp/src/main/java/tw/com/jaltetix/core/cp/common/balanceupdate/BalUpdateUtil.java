/*
 * Copies one transaction's header row and its bonus detail rows from a chosen source table pair
 * into TB_BAL_UPDATE and TB_BAL_UPDATE_DTL. The rows are matched by card number, expiry date and
 * LMS invoice number. getBalUpdateSQL and getBalUpdateDtlSQL build INSERT ... SELECT text, and
 * getBalUpdateDtlSQLs decides how many detail statements an advice flag needs. insertBalUpdate
 * runs them on the caller's connection through ExecuteSqlsUtil with commit and savepoint turned
 * off, so committing or rolling back is the caller's job. The per-source wrappers only fix the
 * table names, the paper-coupon choice and the handle type.
 */
package tw.com.jaltetix.core.cp.common.balanceupdate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsUtil;
import tw.com.jaltetix.util.string.StringUtil;

public class BalUpdateUtil
{
	private static Logger log = Logger.getLogger(BalUpdateUtil.class);

	/** handle type not ignore */
	public static final int HANDLETYPE_NOIGNORE = 0;

	/** handle type ignore */
	public static final int HANDLETYPE_IGNORE = 1;

	/**
	 * Builds one INSERT ... SELECT that copies the identifying and terminal columns of the rows in
	 * tableName matching the key, replacing the source transaction date and time with sysDate and
	 * sysTime. Every matching source row is copied, and when none matches nothing is inserted.
	 */
	public String getBalUpdateSQL(String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate, String sysTime, String tableName)
	{
		// sysDate needs at least 8 characters or substring throws StringIndexOutOfBoundsException;
		// characters 4-5 become PAR_MON and 6-7 PAR_DAY, e.g. "ABCD1234" gives "12" and "34".
		String parMon = sysDate.substring(4, 6);
		String parDay = sysDate.substring(6, 8);

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO TB_BAL_UPDATE");
		sql.append(" (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, ACQ_MEM_ID, ISS_MEM_ID, MERCH_ID, STORE_COUNTER_ID, TERM_ID, POS_ID, POS_SERNO, BATCH_NO, P_CODE, TXN_DATE, TXN_TIME, PAR_MON, PAR_DAY)");
		sql.append(" SELECT");
		sql.append(" CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, ACQ_MEM_ID, ISS_MEM_ID, MERCH_ID, STORE_COUNTER_ID, TERM_ID, POS_ID, POS_SERNO, BATCH_NO, P_CODE,");
		sql.append(" '" + sysDate + "', '" + sysTime + "', '" + parMon + "', '" + parDay + "'");
		sql.append(" FROM " + tableName);
		sql.append(" WHERE");
		sql.append(" CARD_NO = " + StringUtil.toSqlValueWithSQuote(cardNo));
		sql.append(" AND");
		sql.append(" EXPIRY_DATE = " + StringUtil.toSqlValueWithSQuote(expiryDate));
		sql.append(" AND");
		sql.append(" LMS_INVOICE_NO = " + StringUtil.toSqlValueWithSQuote(lmsInvoiceNo));

		return sql.toString();
	}

	/**
	 * Builds one INSERT ... SELECT copying detail rows of tableName (aliased A) for the key, with
	 * STATUS fixed to '0' and SIGN read from the TB_TXN_DEF row whose TXN_CODE matches the source
	 * row. Here sysDate only feeds the partition columns.
	 */
	public String getBalUpdateDtlSQL(String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate, String bonusNature, boolean includePaperCoupon, String tableName)
	{
		String parMon = sysDate.substring(4, 6);
		String parDay = sysDate.substring(6, 8);
		String bonusType = "";
		// The bonus must be of type 'C', or of type 'C' or 'P' when paper coupons are included;
		// this text is spliced into the TB_BONUS subquery below.
		if (includePaperCoupon)
			bonusType = "'C', 'P'";
		else
			bonusType = "'C'";
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO TB_BAL_UPDATE_DTL");
		sql.append(" (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, STATUS, SIGN, PAR_MON, PAR_DAY)");
		sql.append(" SELECT");
		sql.append(" CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, '0', (SELECT B.SIGN FROM TB_TXN_DEF B WHERE B.TXN_CODE = A.TXN_CODE),");
		sql.append(" '" + parMon + "', '" + parDay + "'");
		sql.append(" FROM " + tableName + " A");
		sql.append(" WHERE");
		sql.append(" CARD_NO = " + StringUtil.toSqlValueWithSQuote(cardNo));
		sql.append(" AND");
		sql.append(" EXPIRY_DATE = " + StringUtil.toSqlValueWithSQuote(expiryDate));
		sql.append(" AND");
		sql.append(" LMS_INVOICE_NO = " + StringUtil.toSqlValueWithSQuote(lmsInvoiceNo));
		sql.append(" AND");
		sql.append(" BONUS_ID IN (SELECT BONUS_ID FROM TB_BONUS WHERE BONUS_TYPE IN (" + bonusType + ")");
		// An empty bonusNature adds no nature filter, so every bonus of the allowed types
		// qualifies; otherwise only bonuses of that nature do.
		if (!StringUtil.isEmpty(bonusNature))
		{
			sql.append(" AND");
			sql.append(" BONUS_NATURE = " + StringUtil.toSqlValueWithSQuote(bonusNature));
		}
		sql.append(")");
		sql.append(" AND");
		// Skips detail rows whose concatenated bonus id, start date and end date already exist in
		// TB_BAL_UPDATE_DTL for the same key. As a result, running both the 'P' and 'C'
		// statements, or rerunning one, does not insert the same detail twice.
		sql.append(" BONUS_ID||BONUS_SDATE||BONUS_EDATE NOT IN (SELECT BONUS_ID||BONUS_SDATE||BONUS_EDATE FROM TB_BAL_UPDATE_DTL");
		sql.append(" WHERE");
		sql.append(" CARD_NO = " + StringUtil.toSqlValueWithSQuote(cardNo));
		sql.append(" AND");
		sql.append(" EXPIRY_DATE = " + StringUtil.toSqlValueWithSQuote(expiryDate));
		sql.append(" AND");
		sql.append(" LMS_INVOICE_NO = " + StringUtil.toSqlValueWithSQuote(lmsInvoiceNo));
		sql.append(" )");

		return sql.toString();
	}

	/**
	 * 取得調整交易資料用SQL
	 * 
	 * @param conn
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param sysTime
	 * @throws SQLException
	 */
	public void insertBalUpdateByAdjustTxn(Connection conn, String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			String sysTime) throws SQLException
	{

		// The adjust, capture, check and trans wrappers share one shape: no advice flag (so one
		// detail statement without a nature filter), paper coupons included, and exceptions from
		// execution passed to the caller.
		insertBalUpdate(conn, cardNo, expiryDate, lmsInvoiceNo, sysDate, sysTime,
				"", "TB_ADJUST_TXN", "TB_ADJUST_TXN_DTL", true, HANDLETYPE_NOIGNORE);
	}

	/**
	 * 取得請款交易資料用SQL
	 * 
	 * @param conn
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param sysTime
	 * @throws SQLException
	 */
	public void insertBalUpdateByCapTxn(Connection conn, String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			String sysTime) throws SQLException
	{
		insertBalUpdate(conn, cardNo, expiryDate, lmsInvoiceNo, sysDate, sysTime,
				"", "TB_CAP_TXN", "TB_CAP_TXN_DTL", true, HANDLETYPE_NOIGNORE);
	}

	/**
	 * 取得對帳交易資料用SQL
	 * 
	 * @param conn
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param sysTime
	 * @throws SQLException
	 */
	public void insertBalUpdateByCheckTxn(Connection conn, String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			String sysTime) throws SQLException
	{
		insertBalUpdate(conn, cardNo, expiryDate, lmsInvoiceNo, sysDate, sysTime,
				"", "TB_CHECK_TXN", "TB_CHECK_TXN_DTL", true, HANDLETYPE_NOIGNORE);
	}

	/**
	 * 取得線上交易資料用SQL
	 * 
	 * @param conn
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param sysTime
	 * @param adviceFlag
	 * @throws SQLException
	 */
	public void insertBalUpdateByOnlTxn(Connection conn, String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			String sysTime, String adviceFlag) throws SQLException
	{
		// The online and upload wrappers pass the advice flag, leave paper coupons out and use the
		// ignore handling, so nothing is written unless the flag holds a '1'.
		insertBalUpdate(conn, cardNo, expiryDate, lmsInvoiceNo, sysDate, sysTime,
				adviceFlag, "TB_ONL_TXN", "TB_ONL_TXN_DTL", false, HANDLETYPE_IGNORE);
	}

	/**
	 * 取得交易資料用SQL
	 * 
	 * @param conn
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param sysTime
	 * @throws SQLException
	 */
	public void insertBalUpdateByTrans(Connection conn, String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			String sysTime) throws SQLException
	{
		insertBalUpdate(conn, cardNo, expiryDate, lmsInvoiceNo, sysDate, sysTime,
				"", "TB_TRANS", "TB_TRANS_DTL", true, HANDLETYPE_NOIGNORE);
	}

	/**
	 * 取得上傳交易資料用SQL
	 * 
	 * @param conn
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param sysTime
	 * @param adviceFlag
	 * @throws SQLException
	 */
	public void insertBalUpdateByUploadTxn(Connection conn, String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			String sysTime, String adviceFlag) throws SQLException
	{
		insertBalUpdate(conn, cardNo, expiryDate, lmsInvoiceNo, sysDate, sysTime,
				adviceFlag, "TB_UPLOAD_TXN", "TB_UPLOAD_TXN_DTL", false, HANDLETYPE_IGNORE);
	}

	/**
	 * main case
	 * 
	 * @param conn
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param sysTime
	 * @param adviceFlag
	 * @param txnTableName
	 * @param dtlTableName
	 * @param includePaperCoupon
	 * @param handleType
	 * @throws SQLException
	 */
	public void insertBalUpdate(Connection conn, String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			String sysTime, String adviceFlag, String txnTableName, String dtlTableName,
			boolean includePaperCoupon, int handleType)
			throws SQLException
	{
		// Both statement sets are built before the handle type is checked, so an unknown type
		// still builds them but executes nothing.
		String balSQL = getBalUpdateSQL(cardNo, expiryDate, lmsInvoiceNo, sysDate, sysTime, txnTableName);

		List balDtlSQLs = getBalUpdateDtlSQLs(cardNo, expiryDate, lmsInvoiceNo, sysDate, includePaperCoupon, adviceFlag, dtlTableName);

		// Header and detail statements go into one ExecuteSqlsInfo with the header first; an
		// SQLException from executeSqls reaches the caller.
		if (handleType == HANDLETYPE_NOIGNORE)
		{
			ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
			sqlsInfo.setCommit(false);
			sqlsInfo.setSavepoint(false);
			sqlsInfo.addSql(balSQL);
			sqlsInfo.getSqls().addAll(balDtlSQLs);
			log.info("sqlsInfo:" + sqlsInfo);
			ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
		}
		else if (handleType == HANDLETYPE_IGNORE)
		{
			ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
			sqlsInfo.setCommit(false);
			sqlsInfo.setSavepoint(false);

			char chX[] =
			{ '0', '0', '0', '0', '0', '0' };
			// A flag that is null or not exactly six characters long leaves every position '0', so
			// this branch then writes nothing.
			if (adviceFlag != null && adviceFlag.length() == 6)
			{
				for (int i = 0; i < adviceFlag.length(); i++)
				{
					chX[i] = adviceFlag.charAt(i);
				}
			}
			// Any '1' in the six positions enables writing. For example, "000001" passes here even
			// though getBalUpdateDtlSQLs produced no detail statement for it, so only the header
			// insert runs.
			if (chX[0] == '1' || chX[1] == '1' || chX[2] == '1' || chX[3] == '1'
					|| chX[4] == '1' || chX[5] == '1')
			{
				sqlsInfo.addSql(balSQL);

				log.info("sqlsInfo:" + sqlsInfo);
				// A failure of the header insert is discarded and the detail statements still run;
				// a failure in those still propagates.
				try
				{
					ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
				}
				catch (Exception ignore)
				{
					// ignore
				}

				// The same info object is reused, so its list is cleared first to keep the header
				// statement from being executed a second time.
				sqlsInfo.getSqls().clear();
				sqlsInfo.getSqls().addAll(balDtlSQLs);
				log.info("sqlsInfo:" + sqlsInfo);
				ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
			}
		}
		else
		{
			log.warn("unknown handleType:" + handleType);
		}
	}

	/**
	 * 取得餘額更新明細用SQL
	 * 
	 * @param cardNo
	 * @param expiryDate
	 * @param lmsInvoiceNo
	 * @param sysDate
	 * @param includePaperCoupon
	 * @param adviceFlag
	 * @param tableName
	 * @return SQL list
	 */

	public List getBalUpdateDtlSQLs(String cardNo, String expiryDate, String lmsInvoiceNo, String sysDate,
			boolean includePaperCoupon, String adviceFlag, String tableName)
	{
		// Returns zero, one or two detail statements depending on adviceFlag.
		List sqls = new ArrayList();
		// When StringUtil.isEmpty reports the flag empty, exactly one statement is produced, with
		// an empty nature and so no nature filter.
		if (StringUtil.isEmpty(adviceFlag))
		{
			sqls.add(getBalUpdateDtlSQL(cardNo, expiryDate, lmsInvoiceNo, sysDate, "", includePaperCoupon, tableName));
		}
		else
		{
			char chX[] =
			{ '0', '0', '0', '0', '0', '0' };

			// A non-empty flag of the wrong length keeps all positions '0', which yields an empty
			// list.
			if (adviceFlag != null && adviceFlag.length() == 6)
			{
				for (int i = 0; i < adviceFlag.length(); i++)
				{
					chX[i] = adviceFlag.charAt(i);
				}
			}
			// Positions 0 to 3 together ask for the point ('P') statement and position 4 for the
			// coupon ('C') one; position 5 is not read here. For example, "010010" yields both
			// statements and "100000" only the 'P' one.
			if (chX[0] == '1' || chX[1] == '1' || chX[2] == '1' || chX[3] == '1')
			{
				sqls.add(getBalUpdateDtlSQL(cardNo, expiryDate, lmsInvoiceNo, sysDate, "P", includePaperCoupon, tableName));
			}
			if (chX[4] == '1')
			{
				sqls.add(getBalUpdateDtlSQL(cardNo, expiryDate, lmsInvoiceNo, sysDate, "C", includePaperCoupon, tableName));
			}
		}
		return sqls;
	}
}
