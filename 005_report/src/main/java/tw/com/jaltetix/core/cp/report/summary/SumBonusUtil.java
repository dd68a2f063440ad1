/*
 * Builds bonus summary rows per bonus id from transaction detail rows and records them.
 * makeSumBonusInfos reads the summable pcodes, the P/M txncodes and every bonus id, and returns
 * one job per bonus. getSumBonusResultInfo runs the grouped credit/debit sum for a job, adds each
 * BONUS_SDATE/BONUS_EDATE group's opening balance from earlier summary rows and derives its
 * closing balance. handleSumBonusResultInfo then inserts those rows and stamps the detail rows in
 * one transaction, so a later run does not pick them up again. SQL failures are logged and
 * reported as an empty list, null, false or -1 rather than thrown.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBonusSumInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusSumMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

public class SumBonusUtil {
    private static Logger log = Logger.getLogger(SumBonusUtil.class);

    /**
     * Returns one SumBonusInfo per TB_BONUS row, all sharing the same pcode and txncode lists. A
     * failing query is logged; a failed TB_P_CODE_DEF, TB_TXN_DEF or TB_BONUS read yields an empty
     * list, not an exception.
     */
    public static List makeSumBonusInfos(String batchDate) {
        // SUM_FLAG='1' selects the pcodes to summarize. ORDER BY keeps the list, and so the IN
        // clause built from it, in a stable order.
        String pcodeSQL = "SELECT P_CODE FROM TB_P_CODE_DEF WHERE SUM_FLAG='1' ORDER BY P_CODE";
        Vector v = null;
        try {
            // Each element of the result is a row Vector read by column position; only column 0,
            // cast to String, is used.
            v = BatchUtil.getInfoList(pcodeSQL, "report");
        } catch (Exception ignore) {
            log.warn("makeSumBonusInfos (sql:" + pcodeSQL + ") error:" + ignore.getMessage(), ignore);
            // Without pcodes no job can be built, so the method stops here and runs no further
            // query.
            return new ArrayList();
        }
        List pcodes = new ArrayList();
        for (int i = 0; i < v.size(); i++) {
            Vector row = (Vector) v.get(i);
            String pcode = (String) row.get(0);
            pcodes.add(pcode);
        }
        // Only txncodes with SIGN 'P' or 'M' are kept. The summary query later sums P rows as
        // credits and M rows as debits.
        String txtcodeSQL = "SELECT TXN_CODE,SIGN FROM TB_TXN_DEF WHERE SIGN IN ('P','M') ORDER BY TXN_CODE";
        try {
            v = BatchUtil.getInfoList(txtcodeSQL, "report");
        } catch (Exception ignore) {
            log.warn("makeSumBonusInfos (sql:" + txtcodeSQL + ") error:" + ignore.getMessage(), ignore);
            return new ArrayList();
        }
        List txncodes = new ArrayList();
        for (int i = 0; i < v.size(); i++) {
            Vector row = (Vector) v.get(i);
            String txncode = (String) row.get(0);
            String sign = (String) row.get(1);
            txncodes.add(txncode);
        }
        List sumBonusInfos = new ArrayList();
        
        String BonusSQL = "SELECT BONUS_ID FROM TB_BONUS";
        try {
            v = BatchUtil.getInfoList(BonusSQL, "report");
        } catch (Exception ignore) {
            v = new Vector();
            log.warn("makeSumBonusInfos (sql:" + BonusSQL + ") error:" + ignore.getMessage(), ignore);
        }
        // Bonus ids arrive in database order, since the bonus query has no ORDER BY.
        for (int i = 0; i < v.size(); i++) {
            Vector row = (Vector) v.get(i);
            String Bonus_ID = (String) row.get(0);
            
            // batchDate is stored as given. getBonusSumInfos later cuts month and day from it by
            // position, so it must be at least 8 characters.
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
     * Renders the list as quoted, comma-separated SQL literals: a list of A and B gives 'A', 'B'.
     * A null or empty list gives the word null, so P_CODE IN (null) matches no rows.
     */
    private static String getPcodeList(List pcodes) {
        if (pcodes == null || pcodes.size() == 0) {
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
     * Same rendering as getPcodeList, for the txncode list; an empty list turns the TXN_CODE
     * filter into IN (null).
     */
    private static String getTxncodesList(List txncodes) {
        if (txncodes == null || txncodes.size() == 0) {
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
     * Same quoting and empty-list rule as getPcodeList.
     */
    private static String getDbtxncodesList(List dbtxncodes) {
        if (dbtxncodes == null || dbtxncodes.size() == 0) {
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
     * Shared FROM/WHERE tail for the summary select. It joins detail rows to TB_TXN_DEF for SIGN
     * and keeps only rows that are in the batch date's partition, settled on the batch date, in
     * the job's pcodes and txncodes, for its bonus id, and not yet stamped with BONUS_SUM_DATE.
     * That last filter is what lets a rerun skip rows an earlier successful run already stamped.
     */
    private static String getBonusSumInfosSQLGeneral(SumBonusInfo info) {
        PartitionUtil pu = new PartitionUtil();
        pu.initial(info.getBatchDate());

        StringBuffer sb = new StringBuffer();
        sb.append(" FROM TB_TRANS_DTL,TB_TXN_DEF");
        sb.append(" WHERE ").append(pu.makeParMonDayCond("", false));
        // Dates and the bonus id are quoted by StringUtil.toSqlValueWithSQuote and concatenated
        // into the SQL text, not bound as parameters.
        sb.append(" AND SETTLE_PROC_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
        
        String pcodes = getPcodeList(info.getPcodes());
        sb.append(" AND P_CODE IN (" + pcodes + ")");

        sb.append(" AND BONUS_ID IN (" + StringUtil.toSqlValueWithSQuote(info.getBonusId()) + ")");
        
        // The join supplies SIGN for the CASE sums. TXN_CODE is qualified because both tables
        // carry it.
        sb.append(" AND TB_TRANS_DTL.TXN_CODE = TB_TXN_DEF.TXN_CODE");
        
        String txncodes = getTxncodesList(info.getTxncodes());
        sb.append(" AND TB_TRANS_DTL.TXN_CODE IN (" + txncodes + ")");
        sb.append(" AND BONUS_SUM_DATE IS NULL");
        
        return sb.toString();
    }

    /**
     * Groups the filtered rows by bonus id and BONUS_SDATE/BONUS_EDATE, summing BONUS_QTY into
     * CR_QTY for SIGN P and into DB_QTY for SIGN M. A group with P rows of 10 and 5 and one M row
     * of 3 gives CR_QTY 15 and DB_QTY 3.
     */
    private static String getBonusSumInfosSQL(SumBonusInfo info) {
        StringBuffer sql = new StringBuffer();
        
        sql.append("SELECT");
        sql.append(" BONUS_ID,BONUS_SDATE,BONUS_EDATE,");
        sql.append("SUM(CASE WHEN SIGN = 'P' THEN BONUS_QTY ELSE 0 END) AS CR_QTY,");
        sql.append("SUM(CASE WHEN SIGN = 'M' THEN BONUS_QTY ELSE 0 END) AS DB_QTY");
        
        String general = getBonusSumInfosSQLGeneral(info);
        sql.append(general);
        
        sql.append(" GROUP BY BONUS_ID,BONUS_SDATE,BONUS_EDATE");
        sql.append(" ORDER BY BONUS_ID, BONUS_SDATE");
        
        return sql.toString();
    }    

    /**
     * Opening balance is the CLOSE_BAL of the latest TB_BONUS_SUM row for this period dated before
     * the batch date. ROWNUM = 1 sits outside the ordered subquery so the newest row is the one
     * taken. With no earlier row 0 is returned; on a SQL error, null is returned.
     */
    public static Number getOpenbalInfo(Connection conn,SumBonusInfo info,String Bonus_Sdate,String Bonus_Edate) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Number Openbal = 0;

        String sql = 
        	"SELECT CLOSE_BAL FROM ( "+
            "SELECT CLOSE_BAL FROM TB_BONUS_SUM WHERE PROC_DATE < ?"+
            " AND BONUS_ID = ?"+
            " AND BONUS_SDATE = ?"+
            " AND BONUS_EDATE = ?"+
            " ORDER BY PROC_DATE DESC)"+
            " WHERE ROWNUM = 1";
        try {
            // Each call prepares and closes its own statement, while the caller's result set on
            // the same connection stays open.
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, info.getBatchDate());
            stmt.setString(2, info.getBonusId());
            stmt.setString(3, Bonus_Sdate);
            stmt.setString(4, Bonus_Edate);
            rs = stmt.executeQuery();
            if (rs != null) {
                if (rs.next()) {
                	// getBigDecimal returns null for a NULL CLOSE_BAL, which getBonusSumInfos then
                	// treats the same as a failed query.
                	Openbal = rs.getBigDecimal("CLOSE_BAL");
                }
            }
        } catch (SQLException se) {
            log.error("getOpenBalInfos error:" + sql, se);
            return null;
        } finally {
            ReleaseResource.releaseDB(null, stmt, rs);
        }
        
        return Openbal;
    }
    
    /**
     * Runs the grouped summary select and turns each group into a TbBonusSumInfo for the batch
     * date. Returns null for a null job or when any query fails, so one failed opening-balance
     * lookup discards the whole list. An empty list means there was nothing to summarize.
     */
    public static List getBonusSumInfos(Connection conn, SumBonusInfo info) {
        if (info == null) {
            return null;
        }
        Statement stmt = null;
        ResultSet rs = null;
        List BonusSumInfos = new ArrayList();
        
        String sql = getBonusSumInfosSQL(info);
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // Month and day for the partition fields are cut from the batch date by position,
            // characters 4-5 and 6-7. A date shorter than 8 characters throws
            // StringIndexOutOfBoundsException, which the SQLException handler below does not
            // catch.
            String month = info.getBatchDate().substring(4, 6);
            String day = info.getBatchDate().substring(6, 8);
            while (rs.next()) {
                TbBonusSumInfo BonusSumInfo = new TbBonusSumInfo();
                
                // PROC_DATE is set to the batch date, so getOpenbalInfo on a later batch date
                // finds this row through PROC_DATE < batch date.
                BonusSumInfo.setProcDate(info.getBatchDate());
                BonusSumInfo.setBonusId(info.getBonusId());
                BonusSumInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
                BonusSumInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
                
                Number cr = rs.getBigDecimal("CR_QTY");
                Number db = rs.getBigDecimal("DB_QTY");
                BonusSumInfo.setCrBonusQty(cr);
                BonusSumInfo.setDbBonusQty(db);
                
                Number Openbal = getOpenbalInfo(conn,info,
                		rs.getString("BONUS_SDATE"),rs.getString("BONUS_EDATE"));
                // Throwing here routes a failed or NULL opening balance to the catch below, which
                // turns the whole result into null.
                if (Openbal == null) {
                    throw new SQLException("opening balance query failed");
                }
                BonusSumInfo.setOpenBal(Openbal);
                
                // Closing balance = opening + credit - debit, computed in double: opening 100,
                // CR_QTY 15 and DB_QTY 3 give 112.0. It is stored as a Double even though the
                // inputs are BigDecimal.
                Number close = new Double(
                		Openbal.doubleValue() + cr.doubleValue() - db.doubleValue() );
                BonusSumInfo.setCloseBal(close);                

                BonusSumInfo.setParMon(month);
                BonusSumInfo.setParDay(day);
                
                
                BonusSumInfos.add(BonusSumInfo);
            }
        } catch (SQLException se) {
            BonusSumInfos = null;
            
            log.error("getBonusSumInfos error:" + sql, se);
            return BonusSumInfos;
        } finally {
            // Only the statement and result set are released here; the caller's connection is not
            // passed in.
            ReleaseResource.releaseDB(null, stmt, rs);
        }
        return BonusSumInfos;
    }
    
    /**
     * Wraps the rows for one job. A null job or a failed query gives null. An empty row list still
     * gives a result, so handleSumBonusResultInfo will still stamp that bonus's detail rows.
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
        
        SumBonusResultInfo resultInfo = new SumBonusResultInfo();
        resultInfo.setSumBonusInfo(info);
        resultInfo.setBonusSumInfos(BonusSumInfos);
        
        return resultInfo;
    }
    
    /**
     * Opens a "report" connection, runs the transactional overload and releases the connection. A
     * failure to get the connection yields false.
     */
    public static boolean handleSumBonusResultInfo(SumBonusResultInfo resultInfo) {
        Connection conn = null;
        boolean ret = false;
        try {
            conn = DBService.getDBService().getConnection("report");
            ret = handleSumBonusResultInfo(conn, resultInfo);
        } catch (Exception ignore) {
            ret = false;
        } finally {
            ReleaseResource.releaseDB(conn);
        }
        return ret;
    }
    
    /**
     * All inserts and the detail-row stamping commit together or roll back together. The caller's
     * auto-commit setting is saved first and restored in finally. Returns true only after the
     * commit.
     */
    public static boolean handleSumBonusResultInfo(Connection conn, SumBonusResultInfo resultInfo) {
        if (resultInfo == null) {
            return false;
        }

        boolean autoCommit = false;
        boolean ret = false;
        try {
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            
            TbBonusSumMgr cpsmgr = new TbBonusSumMgr(conn);
            // Rows are inserted in list order, and any insert failure jumps to the rollback.
            for (int i = 0; i < resultInfo.getBonusSumInfos().size(); i++) {
                TbBonusSumInfo info = (TbBonusSumInfo)resultInfo.getBonusSumInfos().get(i);
                
                cpsmgr.insert(info);
            }
            
            // Only -1, the update's failure value, aborts the transaction. An update count of 0 is
            // accepted and still commits the inserts. The rcode written is the literal "0000".
            if (updateTransDtlByBonus(conn, resultInfo.getSumBonusInfo(), "0000") < 0) {
                throw new SQLException("updateTransDtlByBonus failed");
            }
            
            conn.commit();
            ret = true;
        } catch (Exception e) {
            ret = false;
            log.error("handleSumBonusResultInfo error:" + e.getMessage(), e);
            if (conn != null) {
                try {
                    // Rollback errors are swallowed so the first failure, already logged, decides
                    // the false return.
                    conn.rollback();
                } catch (Exception ignore) {
               }
            }
        } finally {
            if (conn != null) {
                try {
                    conn.setAutoCommit(autoCommit);
                } catch (Exception ignore) {
               }
            }
        }
        
        return ret;
    }
    
    /**
     * Stamps one bonus's detail rows settled on the batch date with the batch date and rcode, so
     * the summary select's BONUS_SUM_DATE IS NULL filter skips them next time. Its WHERE has no
     * pcode or txncode filter, so it also stamps that bonus's rows outside the summed lists.
     * Returns the row count, 0 for a null job, or -1 on any error.
     */
    public static int updateTransDtlByBonus(Connection conn, SumBonusInfo info, String rcode) {
        if (info == null) {
            return 0;
        }
        
        PartitionUtil pu = new PartitionUtil();
        pu.initial(info.getBatchDate());
        
        Statement stmt = null;
        ResultSet rs = null;
        int updateCount = 0;
        
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE TB_TRANS_DTL");
        sql.append(" SET BONUS_SUM_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
        sql.append(" ,BONUS_SUM_RCODE = " + StringUtil.toSqlValueWithSQuote(rcode));
        sql.append(" WHERE ").append(pu.makeParMonDayCond("", false));
        sql.append(" AND BONUS_ID = " + StringUtil.toSqlValueWithSQuote(info.getBonusId()));
        // Rows already stamped keep their first BONUS_SUM_DATE and rcode.
        sql.append(" AND BONUS_SUM_DATE IS NULL");
        sql.append(" AND SETTLE_PROC_DATE = " + StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
        
        try {
            stmt = conn.createStatement();
            updateCount = stmt.executeUpdate(sql.toString());
            log.info("updateTransDtlByBonus update:" + updateCount + " recs.");
        } catch (Exception ignore) {
            updateCount = -1;
            log.error("updateTransDtlByBonus error:" + sql.toString(), ignore);
        } finally {
            ReleaseResource.releaseDB(null, stmt, rs);
        }
        
        return updateCount;
    }
    
    /**
     * Applies the same stamping to TB_TRANS for every row in the batch date's partition settled
     * that day, with no bonus filter. Returns the update count, or -1 on any error.
     */
    public static int updateTransByBonus(Connection conn, String BatchDate, String rcode,Boolean Rcode_flag) {
        PartitionUtil pu = new PartitionUtil();
        pu.initial(BatchDate);
        
        Statement stmt = null;
        ResultSet rs = null;
        int updateCount = 0;
        
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE TB_TRANS");
        sql.append(" SET BONUS_SUM_DATE = " + StringUtil.toSqlValueWithSQuote(BatchDate));
        sql.append(" ,BONUS_SUM_RCODE = " + StringUtil.toSqlValueWithSQuote(rcode));
        sql.append(" WHERE ").append(pu.makeParMonDayCond("", false));
        
        
        sql.append(" AND SETTLE_PROC_DATE = " + StringUtil.toSqlValueWithSQuote(BatchDate));
        sql.append(" AND BONUS_SUM_DATE IS NULL");
        try {
            stmt = conn.createStatement();
            updateCount = stmt.executeUpdate(sql.toString());
            log.info("updateTransByBonus update:" + updateCount + " recs.");
        } catch (Exception ignore) {
            updateCount = -1;
            log.error("updateTransByBonus error:" + sql.toString(), ignore);
        } finally {
            ReleaseResource.releaseDB(null, stmt, rs);
        }
        
        return updateCount;
    }   
    
}
