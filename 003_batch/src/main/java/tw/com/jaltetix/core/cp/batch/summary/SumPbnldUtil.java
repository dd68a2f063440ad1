/*
 * Summarizes each merchant's daily bonus award and redemption records into summary rows, then
 * marks the source rows as summarized. makeSumPbnldInfos yields one SumPbnldInfo per merchant for
 * a batch date. getSumPbnldResultInfo runs four grouped queries for that merchant, over
 * TB_AWARD_PBNLD, TB_AWARD_PBNLD_NEG, TB_REDEEM_PBNLD_NEG and TB_REDEEM_PBNLD, turning each result
 * row into a TbPbnldSumInfo. handleSumPbnldResultInfo then inserts those rows and stamps
 * PBNLD_SUM_DATE on the matching source rows; since every query selects only rows whose
 * PBNLD_SUM_DATE is null, a rerun after a successful write-back finds nothing more for that
 * merchant and day. The one-argument overloads each borrow a "batch" connection, delegate to the
 * connection-taking overload and release it.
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
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbPbnldSumInfo;
import tw.com.jaltetix.service.db.mgr.TbPbnldSumMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Holds only static methods and a logger, so no state is shared between calls; each result depends
 * only on the arguments and the database.
 */
public class SumPbnldUtil {
	private static Logger log = Logger.getLogger(SumPbnldUtil.class);
	/**
	 * @函數功能: 產生SumPbnldInfo物件
	 * @函數名稱: makeSumPbnldInfos
	 * @參數: String batchDate:批次日期
	 * @回傳值: List:SumPbnldInfo物件列表
	 * @exception:
	 */
	public static List makeSumPbnldInfos(String batchDate) {
		List SumPbnldInfos = new ArrayList();
		//create merchIdSQL//
		String merchSQL = "";
		// The UNION adds the TB_SYS_CONFIG value for PARM 'UNKNOWN_MERCH' as one more merchant and
		// removes duplicates, so the scalar subquery, repeated once per TB_SYS_CONFIG row,
		// collapses to a single row; if no such PARM row exists the subquery yields NULL and a
		// null merchant ID is produced.
		merchSQL = "SELECT MERCH_ID FROM TB_MERCH"
				 + " UNION SELECT (SELECT VALUE FROM TB_SYS_CONFIG WHERE PARM ='UNKNOWN_MERCH') AS MERCH_ID FROM TB_SYS_CONFIG";

		// Each element of merchRows is cast to a Vector holding one row's columns, with MERCH_ID
		// read from index 0.
		Vector merchRows = BatchUtil.getInfoList(merchSQL, "batch");
		for (int i = 0; i < merchRows.size(); i++) {
			Vector row = (Vector) merchRows.get(i);
			String merchId = (String) row.get(0);
			SumPbnldInfo info = new SumPbnldInfo();
			// batchDate is copied unchanged into every info; later methods slice it with
			// substring(4,6) and substring(6,8), so it needs at least eight characters or those
			// calls throw StringIndexOutOfBoundsException.
			info.setBatchDate(batchDate);
			info.setMerchId(merchId);
			SumPbnldInfos.add(info);
		}
		return SumPbnldInfos;
	}
	/**
	 * The inner query also groups by P_CODE so TXN_TYPE can be derived per group: 'R' when
	 * P_CODE's fourth character is '6', otherwise 'N'. The outer query drops P_CODE and re-sums,
	 * adding the inner COUNT(*) values into TXN_CNT; for example, two inner groups with counts 3
	 * and 2 that both map to 'N' merge into one row with TXN_CNT 5.
	 */
	private static String getAwardPbnldSumInfosSQL(SumPbnldInfo info) {
  	  	StringBuffer sql = new StringBuffer();

  	  	sql.append("SELECT TXN_DATE,MERCH_ID,PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,SUM(TXN_AMT) AS TXN_AMT,SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT,SUM(TXN_CNT) AS TXN_CNT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM(BONUS_QTY) AS BONUS_QTY,TXN_TYPE");
  		sql.append(" FROM (");
		sql.append(" SELECT TXN_DATE,MERCH_ID,'A' AS PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,SUM(TXN_AMT) AS TXN_AMT,SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT,COUNT(*) AS TXN_CNT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM(BONUS_QTY) AS BONUS_QTY,(CASE WHEN SUBSTR(P_CODE,4,1) = '6' THEN 'R' ELSE 'N' END) AS TXN_TYPE");
		sql.append(" FROM TB_AWARD_PBNLD");
		// Characters 5-6 and 7-8 of the batch date filter PAR_MON and PAR_DAY, in addition to the
		// exact TXN_DATE match below.
		sql.append(" WHERE PAR_MON='").append(info.getBatchDate().substring(4, 6)).append("'");
		sql.append(" AND PAR_DAY='").append(info.getBatchDate().substring(6, 8)).append("'");
		sql.append(" AND TXN_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" AND MERCH_ID = ").append(StringUtil.toSqlValueWithSQuote(info.getMerchId()));
		// Only rows with status '0', '1' or 'R' are summed, while updatePbnldByMerch later stamps
		// every unsummed row of the merchant and date regardless of STATUS.
		sql.append(" AND STATUS IN ('0','1','R')");
		sql.append(" AND PBNLD_SUM_DATE IS NULL");
		sql.append(" GROUP BY TXN_DATE,MERCH_ID,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,BONUS_ID,BONUS_SDATE,BONUS_EDATE,P_CODE");
		sql.append(" ) GROUP BY TXN_DATE,MERCH_ID,PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,BONUS_ID,BONUS_SDATE,BONUS_EDATE,TXN_TYPE");
 	    return sql.toString();		
	}
	/**
	 * TXN_AMT and CREDIT_AUTH_AMT are negated when P_CODE's fourth character is '9', so an amount
	 * of 100 under such a code plus 30 under another code nets -70. BONUS_QTY is summed with its
	 * stored sign, and every row gets TXN_TYPE 'R'.
	 */
	private static String getAwardPbnldNegSumInfosSQL(SumPbnldInfo info) {
  	  	StringBuffer sql = new StringBuffer();

  	  	sql.append("SELECT TXN_DATE,MERCH_ID,PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,SUM(TXN_AMT) AS TXN_AMT,SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT,SUM(TXN_CNT) AS TXN_CNT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM(BONUS_QTY) AS BONUS_QTY,TXN_TYPE");
  		sql.append(" FROM (");
  		sql.append(" SELECT TXN_DATE,MERCH_ID,'A' AS PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,SUM(CASE WHEN SUBSTR(P_CODE ,4,1) = '9' THEN -1 * TXN_AMT ELSE TXN_AMT END) AS TXN_AMT,");
  		sql.append(" SUM(CASE WHEN SUBSTR(P_CODE ,4,1) = '9' THEN -1 * CREDIT_AUTH_AMT ELSE CREDIT_AUTH_AMT END) AS CREDIT_AUTH_AMT,COUNT(*) AS TXN_CNT,");
  		sql.append(" BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM(BONUS_QTY) AS BONUS_QTY,'R' AS TXN_TYPE");
		sql.append(" FROM TB_AWARD_PBNLD_NEG");
		sql.append(" WHERE PAR_MON='").append(info.getBatchDate().substring(4, 6)).append("'");
		sql.append(" AND PAR_DAY='").append(info.getBatchDate().substring(6, 8)).append("'");
		sql.append(" AND TXN_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" AND MERCH_ID = ").append(StringUtil.toSqlValueWithSQuote(info.getMerchId()));
		sql.append(" AND STATUS IN ('0','1','R')");
		sql.append(" AND PBNLD_SUM_DATE IS NULL");
		sql.append(" GROUP BY TXN_DATE,MERCH_ID,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,BONUS_ID,BONUS_SDATE,BONUS_EDATE,P_CODE)");
		sql.append(" GROUP BY TXN_DATE,MERCH_ID,PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,BONUS_ID,BONUS_SDATE,BONUS_EDATE,TXN_TYPE");		

 	    return sql.toString();		
	}
	/**
	 * Returns null when obtaining the connection fails or the inner call throws something other
	 * than SQLException; SQL errors already become null inside the inner call.
	 */
	public static List getAwardPbnldSumInfos(SumPbnldInfo info) {
		Connection conn = null;
		List PbnldSumInfos = new ArrayList();
		try {
			conn = DBService.getDBService().getConnection("batch");
			PbnldSumInfos = getAwardPbnldSumInfos(conn,"N" ,info);
		} catch (Exception ignore) {
			PbnldSumInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		return PbnldSumInfos;
	}
	/**
	 * Passes 'R', so the query runs against TB_AWARD_PBNLD_NEG instead of TB_AWARD_PBNLD.
	 */
	public static List getAwardPbnldNegSumInfos(SumPbnldInfo info) {
		Connection conn = null;
		List PbnldSumInfos = new ArrayList();
		try {
			conn = DBService.getDBService().getConnection("batch");
			PbnldSumInfos = getAwardPbnldSumInfos(conn,"R" ,info);
		} catch (Exception ignore) {
			PbnldSumInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		return PbnldSumInfos;
	}
	/**
	 * @函數功能: 依特店統計紅利回饋資料 (N:TB_AWARD_PBNLD, R:TB_AWARD_PBNLD_NEG)
	 * @函數名稱: getAwardPbnldSumInfos
	 * @參數: Connection conn 連線, String Txn_type, SumPbnldInfo
	 * @回傳值: List:TbPbnldSumInfo物件列表, 錯誤時為null
	 * @exception:
	 */
	public static List getAwardPbnldSumInfos(Connection conn, String Txn_type,SumPbnldInfo info) {
		
		// A null info returns null, which getSumPbnldResultInfo treats exactly like a query
		// failure.
		if (info == null) {
			return null;
		}
		Statement stmt = null;
		ResultSet rs = null;
		List PbnldSumInfos = new ArrayList();

		String sql = "";
		
	    // Txn_type picks the query; a null Txn_type throws NullPointerException before the try,
	    // and a value other than 'N' or 'R' leaves no query chosen.
	    if(Txn_type.equals("N")){
    	    sql = getAwardPbnldSumInfosSQL(info);
	    }else if(Txn_type.equals("R")){
    	    sql = getAwardPbnldNegSumInfosSQL(info);
	    } 

		try {
		
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// Month and day are computed once and stamped on every summary row as its PAR_MON and
			// PAR_DAY.
			String month = info.getBatchDate().substring(4, 6);
			String day  = info.getBatchDate().substring(6, 8);
			while (rs.next()) {
				TbPbnldSumInfo PbnldSumInfo = new TbPbnldSumInfo();
				// Date and merchant are taken from info rather than the result set; the query
				// filters on both, so they match every row returned.
				PbnldSumInfo.setTxnDate(info.getBatchDate());
				PbnldSumInfo.setMerchId(info.getMerchId());
				PbnldSumInfo.setProgType(rs.getString("PROG_TYPE"));
				PbnldSumInfo.setProgId(rs.getString("PROG_ID"));
				PbnldSumInfo.setCardProduct(rs.getString("CARD_PRODUCT"));
				PbnldSumInfo.setCurrencyCode(rs.getString("CURRENCY_CODE"));
				PbnldSumInfo.setTxnAmt(rs.getBigDecimal("TXN_AMT"));
				PbnldSumInfo.setTxnCnt(rs.getBigDecimal("TXN_CNT"));
				PbnldSumInfo.setCreditAuthAmt(rs.getBigDecimal("CREDIT_AUTH_AMT"));
				PbnldSumInfo.setBonusId(rs.getString("BONUS_ID"));
				PbnldSumInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
				PbnldSumInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
				PbnldSumInfo.setBonusQty(rs.getBigDecimal("BONUS_QTY"));
				PbnldSumInfo.setTxnType(rs.getString("TXN_TYPE"));
				PbnldSumInfo.setParMon(month);
				PbnldSumInfo.setParDay(day);
				
				PbnldSumInfos.add(PbnldSumInfo);
			}
			
		} catch (SQLException se) {
			// An SQLException discards any rows already read and returns null, so callers never
			// receive a partial list.
			PbnldSumInfos = null;
			log.error("getPbnldSumInfos error:" + sql,se);
		} finally {
			// Only the statement and result set are released here; the connection stays open for
			// the caller's remaining queries.
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		
		return PbnldSumInfos;
	}
	
	/**
	 * Reads TB_REDEEM_PBNLD with STATUS '1' and labels every row PROG_TYPE 'R' and TXN_TYPE 'N';
	 * getRedeemPbnldSumInfos chooses it for Txn_type 'R'. The outer query drops the inner P_CODE
	 * grouping and adds the per-code counts into TXN_CNT, giving the same totals as a single
	 * grouping without P_CODE, and amounts keep their stored sign.
	 */
	private static String getRedeemPbnldNegSumInfosSQL(SumPbnldInfo info) {
	  	  	StringBuffer sql = new StringBuffer();
	  	  	
	  		sql.append(
	  			"SELECT TXN_DATE,MERCH_ID,'R' AS PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,SUM(TXN_AMT) AS TXN_AMT,SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT,SUM(TXN_REDEEM_AMT) AS TXN_REDEEM_AMT,SUM(TXN_CNT) AS TXN_CNT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM(BONUS_QTY) AS BONUS_QTY,'N' AS TXN_TYPE");
	  		sql.append(" FROM (");
	  		sql.append(
	  		"SELECT");
	  		sql.append(" TXN_DATE,MERCH_ID,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,SUM(TXN_AMT) AS TXN_AMT,SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT,SUM(TXN_REDEEM_AMT) AS TXN_REDEEM_AMT,COUNT(*) AS TXN_CNT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM(BONUS_QTY) AS BONUS_QTY");
	  		sql.append(" FROM TB_REDEEM_PBNLD");
	  		sql.append(" WHERE PAR_MON='").append(info.getBatchDate().substring(4, 6)).append("'");
	  		sql.append(" AND PAR_DAY='").append(info.getBatchDate().substring(6, 8)).append("'");
	  		sql.append(" AND TXN_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
	  		sql.append(" AND MERCH_ID = ").append(StringUtil.toSqlValueWithSQuote(info.getMerchId()));
	  		sql.append(" AND STATUS = '1'");
	  		sql.append(" AND PBNLD_SUM_DATE IS NULL");
	  		sql.append(" GROUP BY TXN_DATE,MERCH_ID,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,BONUS_ID,BONUS_SDATE,BONUS_EDATE,P_CODE");
	  		sql.append(" )");
	  		sql.append(" GROUP BY TXN_DATE,MERCH_ID,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,BONUS_ID,BONUS_SDATE,BONUS_EDATE");		
	      return sql.toString();		
	}
	
	/**
	 * Reads TB_REDEEM_PBNLD_NEG in a single grouping level and labels rows TXN_TYPE 'R'; it is
	 * chosen for Txn_type 'N'. Unlike the award queries, no amount is negated by P_CODE.
	 */
	private static String getRedeemPbnldSumInfosSQL(SumPbnldInfo info) {
		StringBuffer sql = new StringBuffer();

		sql.append(
		"SELECT");
		sql.append(" TXN_DATE,MERCH_ID,'R' AS PROG_TYPE,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,SUM(TXN_AMT) AS TXN_AMT,SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT,SUM(TXN_REDEEM_AMT) AS TXN_REDEEM_AMT,COUNT(*) AS TXN_CNT,BONUS_ID,BONUS_SDATE,BONUS_EDATE,SUM(BONUS_QTY) AS BONUS_QTY,'R' AS TXN_TYPE");
		sql.append(" FROM TB_REDEEM_PBNLD_NEG");
		sql.append(" WHERE PAR_MON='").append(info.getBatchDate().substring(4, 6)).append("'");
		sql.append(" AND PAR_DAY='").append(info.getBatchDate().substring(6, 8)).append("'");
		sql.append(" AND TXN_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" AND MERCH_ID = ").append(StringUtil.toSqlValueWithSQuote(info.getMerchId()));
		sql.append(" AND STATUS = '1'");
		sql.append(" AND PBNLD_SUM_DATE IS NULL");
		sql.append(" GROUP BY TXN_DATE,MERCH_ID,PROG_ID,CARD_PRODUCT,CURRENCY_CODE,BONUS_ID,BONUS_SDATE,BONUS_EDATE");
 	    return sql.toString();		
	} 
	/**
	 * Passes 'N', so the rows come from TB_REDEEM_PBNLD_NEG; returns null if the connection cannot
	 * be obtained.
	 */
	public static List getRedeemPbnldSumInfos(SumPbnldInfo info) {
		Connection conn = null;
		List PbnldSumInfos = new ArrayList();
		try {
			conn = DBService.getDBService().getConnection("batch");
			PbnldSumInfos = getRedeemPbnldSumInfos(conn,"N" ,info);
		} catch (Exception ignore) {
			PbnldSumInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		return PbnldSumInfos;
	}
	/**
	 * Passes 'R', so the rows come from TB_REDEEM_PBNLD.
	 */
	public static List getRedeemPbnldNegSumInfos(SumPbnldInfo info) {
		Connection conn = null;
		List PbnldSumInfos = new ArrayList();
		try {
			conn = DBService.getDBService().getConnection("batch");
			PbnldSumInfos = getRedeemPbnldSumInfos(conn,"R" ,info);
		} catch (Exception ignore) {
			PbnldSumInfos = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		return PbnldSumInfos;
	}
	/*
	* @函數功能: 依特店統計紅利兌換資料 (N:TB_REDEEM_PBNLD_NEG, R:TB_REDEEM_PBNLD)
	* @函數名稱: getRedeemPbnldSumInfos
	* @參數: Connection conn 連線, String Txn_type, SumPbnldInfo
	* @回傳值: List:TbPbnldSumInfo物件列表, 錯誤時為null
	* @exception:
	*/
	public static List getRedeemPbnldSumInfos(Connection conn, String Txn_type,SumPbnldInfo info) {
		
		// A null info returns null, which getSumPbnldResultInfo treats as a failed query.
		if (info == null) {
			return null;
		}
		Statement stmt = null;
		ResultSet rs = null;
		List PbnldSumInfos = new ArrayList();

		String sql = "";
	    // As in the award method, a null Txn_type throws before the try, and any value besides 'N'
	    // or 'R' selects no query.
	    if(Txn_type.equals("N")){
    	    sql = getRedeemPbnldSumInfosSQL(info);
	    }else if(Txn_type.equals("R")){
    	    sql = getRedeemPbnldNegSumInfosSQL(info);
	    }
		try {
		
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			String month = info.getBatchDate().substring(4, 6);
			String day  = info.getBatchDate().substring(6, 8);
			
			while (rs.next()) {
				TbPbnldSumInfo PbnldSumInfo = new TbPbnldSumInfo();
				PbnldSumInfo.setTxnDate(info.getBatchDate());
				PbnldSumInfo.setMerchId(info.getMerchId());
				PbnldSumInfo.setProgType(rs.getString("PROG_TYPE"));
				PbnldSumInfo.setProgId(rs.getString("PROG_ID"));
				PbnldSumInfo.setCardProduct(rs.getString("CARD_PRODUCT"));
				PbnldSumInfo.setCurrencyCode(rs.getString("CURRENCY_CODE"));
				PbnldSumInfo.setTxnAmt(rs.getBigDecimal("TXN_AMT"));
				PbnldSumInfo.setCreditAuthAmt(rs.getBigDecimal("CREDIT_AUTH_AMT"));
				// Redeem summaries also carry TXN_REDEEM_AMT, a column the award queries do not
				// select.
				PbnldSumInfo.setTxnRedeemAmt(rs.getBigDecimal("TXN_REDEEM_AMT"));
				PbnldSumInfo.setTxnCnt(rs.getBigDecimal("TXN_CNT"));
				PbnldSumInfo.setBonusId(rs.getString("BONUS_ID"));
				PbnldSumInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
				PbnldSumInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
				PbnldSumInfo.setBonusQty(rs.getBigDecimal("BONUS_QTY"));
				PbnldSumInfo.setTxnType(rs.getString("TXN_TYPE"));
				PbnldSumInfo.setParMon(month);
				PbnldSumInfo.setParDay(day);
				
				PbnldSumInfos.add(PbnldSumInfo);
			}
		} catch (SQLException se) {
			// Any SQLException drops the rows read so far and returns null instead of a partial
			// list.
			PbnldSumInfos = null;
			log.error("getPbnldSumInfos error:" + sql,se);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		return PbnldSumInfos;
	}
	/**
	 * @函數功能: 統計單一特店的紅利回饋/兌換資訊
	 * @函數名稱: getSumPbnldResultInfo
	 * @參數: SumPbnldInfo
	 * @回傳值: SumPbnldResultInfo, 錯誤時為null
	 * @exception:
	 */
	public static SumPbnldResultInfo getSumPbnldResultInfo(SumPbnldInfo info) {

		Connection conn = null;
		SumPbnldResultInfo sumPbnldResultInfo = null;
		try {
			conn = DBService.getDBService().getConnection("batch");
			// All four queries share this one connection, which is released only after the result
			// is built; the lists are fully read by then, so they remain usable afterwards.
			sumPbnldResultInfo = getSumPbnldResultInfo(conn,info);
		} catch (Exception ignore) {
			sumPbnldResultInfo = null;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		return sumPbnldResultInfo;
	}
	/**
	 * @函數功能: 統計單一特店的紅利回饋/兌換資訊
	 * @函數名稱: getSumPbnldResultInfo
	 * @參數: Connection conn連線, SumPbnldInfo
	 * @回傳值: SumPbnldResultInfo, 任一統計失敗時為null
	 * @exception:
	 */
	public static SumPbnldResultInfo getSumPbnldResultInfo(Connection conn, SumPbnldInfo info) {
		if (info == null) {
			return null;
		}
	
		// The four queries run in this fixed order on the caller's connection, and the first null
		// aborts the merchant, so the result is either null or holds all four lists, any of which
		// may be empty.
		List pbnldAwardSumInfos = getAwardPbnldSumInfos(conn,"N",info);
		
		if(pbnldAwardSumInfos == null) {
			log.info("pbnldAwardSumInfos is null!");
			return null;
		}

		List pbnldAwardNegSumInfos = getAwardPbnldSumInfos(conn,"R",info);
		
		if(pbnldAwardNegSumInfos == null) {
			log.info("pbnldAwardNegSumInfos is null!");
			return null;
		}
		
		List pbnldRedeemSumInfos = getRedeemPbnldSumInfos(conn,"N",info);
		
		if(pbnldRedeemSumInfos == null) {
			log.info("pbnldRedeemSumInfos is null!");
			return null;
		}
		
		List pbnldRedeemNegSumInfos = getRedeemPbnldSumInfos(conn,"R",info);
		
		if(pbnldRedeemNegSumInfos == null) {
			log.info("pbnldRedeemNegSumInfos is null!");
			return null;
		}

		// Empty lists are kept; handleSumPbnldResultInfo still stamps the source tables when a
		// list has no rows.
		SumPbnldResultInfo resultInfo = new SumPbnldResultInfo();
		resultInfo.setSumPbnldInfo(info);
		resultInfo.setPbnldAwardSumInfos(pbnldAwardSumInfos);

		resultInfo.setPbnldAwardNegSumInfos(pbnldAwardNegSumInfos);
		resultInfo.setPbnldRedeemSumInfos(pbnldRedeemSumInfos);
		resultInfo.setPbnldRedeemNegSumInfos(pbnldRedeemNegSumInfos);
		return resultInfo;
	}

	/**
	 * @函數功能: 將單一特店的統計資訊回寫
	 * @函數名稱: handleSumPbnldResultInfo
	 * @參數: SumPbnldResultInfo(包括特店資料及統計資料)
	 * @回傳值: 處理成功/失敗為 true/false
	 * @exception:
	 */
	public static boolean handleSumPbnldResultInfo(SumPbnldResultInfo resultInfo) {
		
		Connection conn = null;
		boolean ret = false;
		try {
			conn = DBService.getDBService().getConnection("batch");
			// Any exception while obtaining the connection yields false; the inner method performs
			// its own rollback on failure.
			ret =  handleSumPbnldResultInfo(conn, resultInfo);
		} catch (Exception ignore) {
			ret = false;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		return ret;
	}
	/**
	 * @函數功能: 將單一特店的統計資訊回寫
	 * @函數名稱: handleSumPbnldResultInfo
	 * @參數: Connection conn連線,SumPbnldResultInfo(包括特店資料及統計資料)
	 * @回傳值: 處理成功/失敗為 true/false
	 * @exception:
	 */
	public static boolean handleSumPbnldResultInfo(Connection conn, SumPbnldResultInfo resultInfo) {
		// A null result, which getSumPbnldResultInfo returns when a query fails, is reported as
		// failure without touching the database.
		if (resultInfo == null) {
			return false;
		}	
		boolean ret = false;
		boolean autoCommit = false;
		try {
			// The original auto-commit mode is saved so the finally block can restore it on the
			// caller's connection.
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// Each of the four blocks below inserts one list's summary rows, then stamps that
			// list's source table and commits both together. A failure rolls back only the block
			// in progress, so earlier blocks stay committed with their source rows marked.
			TbPbnldSumMgr msmgr = new TbPbnldSumMgr(conn);
			for (int i = 0; i < resultInfo.getPbnldAwardSumInfos().size(); i++) {
				TbPbnldSumInfo info = (TbPbnldSumInfo) resultInfo.getPbnldAwardSumInfos().get(i);
				log.debug("insert:" + info);
				msmgr.insert(info);
			}
	        // update TB_AWARD_PBNLD
	        if (updatePbnldByMerch(conn, "TB_AWARD_PBNLD", resultInfo.getSumPbnldInfo(),"0000") < 0) {
	        	// A negative count from updatePbnldByMerch is turned into an SQLException so the
	        	// catch rolls back this block's inserts too.
	        	throw new SQLException("updatePbnldByMerch failed: TB_AWARD_PBNLD");
	        }
	        // Committing here makes the award inserts and the TB_AWARD_PBNLD stamp permanent
	        // before the negative-award block starts.
	        conn.commit();
			for (int i = 0; i < resultInfo.getPbnldAwardNegSumInfos().size(); i++) {
				TbPbnldSumInfo info = (TbPbnldSumInfo) resultInfo.getPbnldAwardNegSumInfos().get(i);
				log.debug("insert:" + info);
				msmgr.insert(info);
			}
	        // update TB_AWARD_PBNLD_NEG
	        if (updatePbnldByMerch(conn, "TB_AWARD_PBNLD_NEG", resultInfo.getSumPbnldInfo(),"0000") < 0) {
	        	throw new SQLException("updatePbnldByMerch failed: TB_AWARD_PBNLD_NEG");
	        }
	        conn.commit();
			for (int i = 0; i < resultInfo.getPbnldRedeemSumInfos().size(); i++) {
				TbPbnldSumInfo info = (TbPbnldSumInfo) resultInfo.getPbnldRedeemSumInfos().get(i);
				log.debug("insert:" + info);
				msmgr.insert(info);
			}
			
	        // The redeem list was read from TB_REDEEM_PBNLD_NEG, so that table is stamped here;
	        // the redeem-neg list below was read from TB_REDEEM_PBNLD and is paired with that
	        // table.
	        if (updatePbnldByMerch(conn, "TB_REDEEM_PBNLD_NEG", resultInfo.getSumPbnldInfo(),"0000") < 0) {
	        	throw new SQLException("updatePbnldByMerch failed: TB_REDEEM_PBNLD_NEG");
	        }
	        conn.commit();
			for (int i = 0; i < resultInfo.getPbnldRedeemNegSumInfos().size(); i++) {
				TbPbnldSumInfo info = (TbPbnldSumInfo) resultInfo.getPbnldRedeemNegSumInfos().get(i);
				log.debug("insert:" + info);
				msmgr.insert(info);
			}	        
	        if (updatePbnldByMerch(conn, "TB_REDEEM_PBNLD", resultInfo.getSumPbnldInfo(),"0000") < 0) {
	        	throw new SQLException("updatePbnldByMerch failed: TB_REDEEM_PBNLD");
	        }
	        conn.commit();
			// Set only after all four commits have succeeded.
			ret = true;
		} catch (Exception e) {
			ret = false;
			log.error("handleSumPbnldResultInfo error:" + e.getMessage(), e);
			if (conn != null) {
				try {
					// Rollback errors are swallowed so that the original failure, already logged,
					// decides the false result.
					conn.rollback();
				} catch (Exception ex) {
				}
			}
		} finally {
			if (conn != null) {
				try {
					// Restoring the saved mode runs on success and failure alike, since the
					// connection may be reused by the caller.
					conn.setAutoCommit(autoCommit);
				} catch (Exception ex) {
				}
			}
		}
		return ret;
	}
	/**
	 * @函數功能: 將指定資料表中該特店當日未統計的資料標記為已統計
	 * @函數名稱: updatePbnldByMerch
	 * @參數: Connection conn連線, String tableName 資料表名稱, SumPbnldInfo, String rcode 統計回應碼
	 * @回傳值: 更新筆數 ; 0:info為null ; -1:update error
	 * @exception:
	 */
	public static int updatePbnldByMerch(Connection conn, String tableName, SumPbnldInfo info, String rcode) {
		
		// A null info returns 0, which handleSumPbnldResultInfo treats as success because only
		// negative counts fail.
		if (info == null) {
			return 0;
		}

		Statement stmt = null;
		ResultSet rs = null;
		int updateCount = 0;
		StringBuffer sql = new StringBuffer();
		// tableName is appended as-is into the statement, so callers pass one of the four source
		// table names. The update sets the batch date and rcode on every unsummed row for this
		// merchant and date.
		sql.append("UPDATE ").append(tableName);
		sql.append(" SET PBNLD_SUM_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" ,PBNLD_SUM_RCODE = ").append(StringUtil.toSqlValueWithSQuote(rcode));
		sql.append(" WHERE PAR_MON='").append(info.getBatchDate().substring(4, 6)).append("'");
		sql.append(" AND PAR_DAY='").append(info.getBatchDate().substring(6, 8)).append("'");
		sql.append(" AND TXN_DATE = ").append(StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
		sql.append(" AND MERCH_ID = ").append(StringUtil.toSqlValueWithSQuote(info.getMerchId()));
		sql.append(" AND PBNLD_SUM_DATE IS NULL");

		try {
			stmt = conn.createStatement();
			// A count of 0 is normal when the merchant had no unsummed rows that day.
			updateCount = stmt.executeUpdate(sql.toString());
			log.info("updatePbnldByMerch update:" + updateCount + " recs.");
			
		} catch (Exception ignore) {
			// Any exception becomes -1, which makes handleSumPbnldResultInfo throw and roll back
			// the current block.
			updateCount = -1;
			log.error("updatePbnldByMerch error:" + sql.toString(),ignore);
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		return updateCount;
	}
}
