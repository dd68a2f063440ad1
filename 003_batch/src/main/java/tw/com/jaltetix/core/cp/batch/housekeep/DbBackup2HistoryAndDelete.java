/*
 * Archives and then purges aged rows of configured database tables as a batch job. process reads
 * housekeeping config rows ordered by table name, then handles each one in turn: it copies rows
 * matching the backup condition into the table named with tablePostfix appended, then deletes rows
 * matching the delete condition. Each row's work is committed, or rolled back to a savepoint on
 * failure. Both steps subtract historyDays from batchDate to get a reference date and fill it into
 * the condition text via HouseKeepingUtil. usingRowid chooses row-by-row ROWID statements or one
 * set-based statement, and every step shares the connection held in conn.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbHousekeepConfigInfo;
import tw.com.jaltetix.service.db.mgr.TbHousekeepConfigMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

public class DbBackup2HistoryAndDelete extends AbstractBatchBasic{
    private static Logger log = Logger.getLogger(DbBackup2HistoryAndDelete.class);
    
    /**
     * Spring XML read by getInstance, which expects a bean named "dbBackup2HistoryAndDelete" in
     * it.
     */
    private static final String SPRING_PATH = "config/batch/housekeeping/DbBackup2HistoryAndDelete/spring.xml";
   
    /**
     * Base date the age cutoff counts back from; it stays empty until setBatchDate runs, and main
     * always calls that setter.
     */
    protected String batchDate = ""; // (option) -Ddate=20100101
    
    /**
     * Appended to the upper-cased source table name to name the history table, e.g. ORDERS becomes
     * ORDERS_H.
     */
    protected String tablePostfix = "_H";
    
    /**
     * Passed unchanged to HouseKeepingUtil.convertConditionMappings for every backup and delete
     * step.
     */
    protected Properties conditionMappings = null; // it is set by IoC
    
    protected String tableName = ""; // (option) -Dtable=TABLE_NAME
    
    /**
     * Opened in process and released in its finally block; the handle methods use it without
     * opening it, so they need process to have set it.
     */
    protected Connection conn = null;
    
    protected Vector hkConfigInfos = null;
    
    protected boolean usingRowid = true; // default is using Rowid
    
    /**
     * Only sets how often the ROWID loops log progress: with 1000, a line is logged at 1000, 2000
     * and so on rows.
     */
    protected int recordsPerCommit = 1000; 
    
    /**
     * Login passed to DBService.getConnection; process turns an empty value into "batch".
     */
    protected String runUser = "batch";

    public String getRunUser() {
        return runUser;
    }

    public void setRunUser(String runUser) {
        this.runUser = runUser;
    }

    public boolean isUsingRowid() {
        return usingRowid;
    }

    public void setUsingRowid(boolean usingRowid) {
        this.usingRowid = usingRowid;
    }

    public int getRecordsPerCommit() {
        return recordsPerCommit;
    }

    public void setRecordsPerCommit(int recordsPerCommit) {
        // Zero or negative values are ignored, so the modulo in the ROWID loops never divides by
        // zero.
        if (recordsPerCommit>0) {
            this.recordsPerCommit = recordsPerCommit;
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTablePostfix() {
        return tablePostfix;
    }

    public void setTablePostfix(String tablePostfix) {
        this.tablePostfix = tablePostfix;
    }

    public Properties getConditionMappings() {
        return conditionMappings;
    }

    public void setConditionMappings(Properties conditionMappings) {
        this.conditionMappings = conditionMappings;
    }

    public String getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(String batchDate) {
        // An empty or invalid date falls back to today rather than failing, so a missing -Ddate
        // still runs.
        if (!StringUtil.isEmpty(batchDate) && DateUtil.isValidDate(batchDate)) {
            this.batchDate = batchDate;
        } else {
            // Keeps the first eight characters of DateUtil.getTodayString() as the batch date.
            this.batchDate = DateUtil.getTodayString().substring(0, 8);
        }
    }
    
    /**
     *  backup to history table, using ROWID or not depending on usingRowid
     *  
     *  @param hkConfigInfo
     */
    public void handleHKConfigInfo(TbHousekeepConfigInfo hkConfigInfo) throws Exception {
        // Both paths copy the same rows; they differ only in one statement per row versus one
        // statement for the whole set.
        if (usingRowid) {
            handleHKConfigInfoUsingRowid(hkConfigInfo);
        } else {
            handleHKConfigInfoNoUsingRowid(hkConfigInfo);
        }
    }
        
    // using rowid
    public void handleHKConfigInfoUsingRowid(TbHousekeepConfigInfo hkConfigInfo) throws Exception {
        log.info("hkConfigInfo:"+hkConfigInfo);
        
        // Rejects a non-positive age or empty condition by throwing, which process catches to roll
        // back this config row and count it as an error.
        if (hkConfigInfo.getHistoryDays().intValue()<=0 || 
                StringUtil.isEmpty(hkConfigInfo.getBackupCondition())) {
            throw new Exception("invalid hkConfigInfo!");
        }
        
        // before  historyDays days
        String refDate = DateUtil.addDate(batchDate, hkConfigInfo.getHistoryDays().intValue()*-1);  
        // 例: batchDate=20100808, historyDays=1 時 refDate 為 20100807
        log.info("batchDate:"+batchDate+" refDate:"+refDate);
        
        // 得到真正的condition 
        Properties props = HouseKeepingUtil.convertConditionMappings(
                hkConfigInfo.getExtnumParmon().intValue(),refDate,conditionMappings,true);
        // The mappings built from EXTNUM_PARMON, refDate and conditionMappings are filled into the
        // config's backup condition template to give the WHERE clause.
        String backupCondition = HouseKeepingUtil.convertCondition(
                hkConfigInfo.getBackupCondition(), props);
        log.info("backupCondition:"+backupCondition);
        
        // 取得所有欄位名
        String fieldNames = HouseKeepingUtil.getAllFieldNames(conn, hkConfigInfo.getTableName());
        
        // Collects ROWIDs of matching rows first; each row is then copied by its own INSERT ...
        // SELECT keyed on that ROWID.
        String selectSQL = "SELECT ROWID FROM "+hkConfigInfo.getTableName()+
        " WHERE " + backupCondition;
        log.info("selectSQL:"+selectSQL);
        
        Statement stmt = null;
        Statement insertStmt = null;   // for insert
        ResultSet rs = null;     
        int insertRows  = 0;        
        try {
            stmt = conn.createStatement();
            // A second statement is needed because the first one's ResultSet stays open while the
            // inserts run.
            insertStmt = conn.createStatement();
            rs = stmt.executeQuery(selectSQL);
            while (rs.next()) {
                String rowid = rs.getString(1);
                
                StringBuffer insertSQL = new StringBuffer();
                // The same column list, read from the source table, names both target and source
                // columns, so the history table must hold every source column.
                insertSQL.append("INSERT INTO "+hkConfigInfo.getTableName()+tablePostfix);
                insertSQL.append(" ("+fieldNames+")");
                insertSQL.append(" SELECT "+fieldNames);
                insertSQL.append(" FROM "+hkConfigInfo.getTableName());
                // The ROWID is embedded as a quoted string literal rather than bound as a
                // parameter.
                insertSQL.append(" WHERE ROWID = "+StringUtil.toSqlValueWithSQuote(rowid));
                
                insertRows += insertStmt.executeUpdate(insertSQL.toString());
                // insertRows counts rows actually inserted, so it grows by one per matching row
                // and triggers a log line each recordsPerCommit rows.
                if (insertRows%recordsPerCommit==0) {
                    log.info("insertRows:"+insertRows);
                }
            }
            log.info("insertRows:"+insertRows); 
        }catch (Exception ee) {
            throw ee;
        }finally{
            // Insert statement is released first, then the select statement with its ResultSet.
            ReleaseResource.releaseDB(null, insertStmt, null);
            ReleaseResource.releaseDB(null, stmt, rs);
        }
    }
    
    // no using rowid
    public void handleHKConfigInfoNoUsingRowid(TbHousekeepConfigInfo hkConfigInfo) throws Exception {
        log.info("hkConfigInfo:"+hkConfigInfo);
        
        if (hkConfigInfo.getHistoryDays().intValue()<=0 || 
                StringUtil.isEmpty(hkConfigInfo.getBackupCondition())) {
            throw new Exception("invalid hkConfigInfo!");
        }
        
        // before  historyDays days
        String refDate = DateUtil.addDate(batchDate, hkConfigInfo.getHistoryDays().intValue()*-1);  
        log.info("batchDate:"+batchDate+" refDate:"+refDate);
        
        // 得到真正的condition 
        Properties props = HouseKeepingUtil.convertConditionMappings(
                hkConfigInfo.getExtnumParmon().intValue(),refDate,conditionMappings,true);
        String backupCondition = HouseKeepingUtil.convertCondition(
                hkConfigInfo.getBackupCondition(), props);
        log.info("backupCondition:"+backupCondition);
        
        // 取得所有欄位名
        String fieldNames = HouseKeepingUtil.getAllFieldNames(conn, hkConfigInfo.getTableName());
        
        // One INSERT ... SELECT copies every matching row in a single round trip, with the same
        // column-list rule as the ROWID path.
        String insertSQL = "INSERT INTO "+hkConfigInfo.getTableName()+tablePostfix+
                    " ("+fieldNames+")"+" SELECT "+fieldNames+" FROM "+hkConfigInfo.getTableName()+
                    " WHERE " +backupCondition;
        log.info("insertSQL:"+insertSQL);
        
        Statement stmt = null;
        int insertRows = 0;
        try {
            stmt = conn.createStatement();
            // executeUpdate returns the number of rows copied, logged for the run record.
            insertRows = stmt.executeUpdate(insertSQL);
            log.info("insertRows:"+insertRows);
        }catch (Exception ee) {
            throw ee;
        }finally{
            ReleaseResource.releaseDB(null, stmt, null);
        }
    }
    
    /**
     *  delete, using ROWID or not depending on usingRowid
     *  
     *  @param configInfo
     */
    public void handleHKConfigInfo4Delete(TbHousekeepConfigInfo configInfo) throws Exception {
        // Same ROWID or set-based choice as the backup step, so both steps of a config row use one
        // style.
        if (usingRowid) {
            handleHKConfigInfo4DeleteUsingRowid(configInfo);
        } else {
            handleHKConfigInfo4DeleteNoUsingRowid(configInfo);
        }
    }
    
    // using rowid
    public void handleHKConfigInfo4DeleteUsingRowid(TbHousekeepConfigInfo configInfo) throws Exception {
        
        // before beforeDays days
       int beforeDays = configInfo.getHistoryDays().intValue();
       
       // Unlike the backup step, neither historyDays nor the delete condition is checked here;
       // e.g. batchDate 20100808 with historyDays 30 gives refDate 20100709.
       String refDate = DateUtil.addDate(batchDate, beforeDays*-1);
       
       log.info("batchDate:"+batchDate+" refDate:"+refDate);
       
       Properties props = HouseKeepingUtil.convertConditionMappings(
               configInfo.getExtnumParmon().intValue(),refDate,conditionMappings,true);
       // The delete condition is a separate template from the backup condition but is filled from
       // the same refDate mappings.
       String convertCondition = HouseKeepingUtil.convertCondition(
               configInfo.getDeleteCondition(), props);
       log.info("convertCondition:"+convertCondition);
       
       // Gathers matching ROWIDs, then deletes them one at a time with a second statement while
       // this ResultSet is still open.
       String selectSQL = "SELECT ROWID FROM "+configInfo.getTableName()+" WHERE "+convertCondition;
       log.info("selectSQL:"+selectSQL);
       
       Statement stmt = null;
       Statement deleteStmt = null;
       ResultSet rs = null;    
       int deleteRows=0;       
       try {
           stmt = conn.createStatement();
           deleteStmt = conn.createStatement();
           rs = stmt.executeQuery(selectSQL);
           while (rs.next()) {
               String rowid = rs.getString(1);
               // Each DELETE targets exactly one row by its quoted ROWID, so deleteRows grows by
               // at most one per pass.
               String deleteSQL = "DELETE FROM "+configInfo.getTableName()+
                   " WHERE ROWID = "+StringUtil.toSqlValueWithSQuote(rowid);
               deleteRows+=deleteStmt.executeUpdate(deleteSQL);
               if (deleteRows%recordsPerCommit==0) {
                   log.info("deleteRows:"+deleteRows);
               }
           }
           log.info("deleteRows:"+deleteRows);
       }catch (Exception ee) {
           throw ee;
       }finally{
           ReleaseResource.releaseDB(null, deleteStmt, null);
           // Delete statement released first, then the select statement with its ResultSet.
           ReleaseResource.releaseDB(null, stmt, rs);
       }
    }
    
    // no using rowid
    public void handleHKConfigInfo4DeleteNoUsingRowid(TbHousekeepConfigInfo configInfo) throws Exception {
        
        // before beforeDays days
       int beforeDays = configInfo.getHistoryDays().intValue();
       
       String refDate = DateUtil.addDate(batchDate, beforeDays*-1);
       
       log.info("batchDate:"+batchDate+" refDate:"+refDate);
       
       Properties props = HouseKeepingUtil.convertConditionMappings(
               configInfo.getExtnumParmon().intValue(),refDate,conditionMappings,true);
       String convertCondition = HouseKeepingUtil.convertCondition(
               configInfo.getDeleteCondition(), props);
       log.info("convertCondition:"+convertCondition);
       
       // Removes every matching row in one statement; the affected-row count is logged.
       String deleteSQL = "DELETE FROM "+configInfo.getTableName()+
                " WHERE " + convertCondition;
       log.info("deleteSQL:"+deleteSQL);
       
       Statement stmt = null;
       int deleteRows=0;            
       try {
           stmt = conn.createStatement();
           deleteRows =  stmt.executeUpdate(deleteSQL);
           log.info("deleteRows:"+deleteRows);
       }catch (Exception ee) {
           throw ee;
       }finally{
           ReleaseResource.releaseDB(null, stmt, null);
       }
    }
 
    @Override
    public void process(String[] argv) throws Exception {
        try{            
            
            // Guards against an empty injected runUser so getConnection always gets a login name.
            if (StringUtil.isEmpty(this.runUser)) {
                this.runUser = "batch"; 
            }
            conn = DBService.getDBService().getConnection(this.runUser);
            TbHousekeepConfigMgr mgr = new TbHousekeepConfigMgr(conn);
            
            // Only config rows with FUNCTION 1 or 3 and EXTNUM_PARMON 0 are handled, so the handle
            // methods always pass 0 as the EXTNUM_PARMON argument here.
            String where  = "FUNCTION IN ('1', '3') AND EXTNUM_PARMON = 0";
            // An optional -Dtable value narrows the run to that one table, added as a quoted
            // literal.
            if (!StringUtil.isEmpty(tableName)) {
                where+=" AND TABLE_NAME = "+StringUtil.toSqlValueWithSQuote(tableName);
            }
            
            hkConfigInfos = new Vector();
            // Rows are ordered by TABLE_NAME so tables are processed in a fixed order on every
            // run.
            mgr.queryMultiple(where, hkConfigInfos,"TABLE_NAME"); //固定用Table_name 排序       
            
            // An empty result returns at once with the return code unchanged; the finally block
            // still releases the connection.
            if (hkConfigInfos==null || hkConfigInfos.size()==0) {
                log.info("hkConfigInfos is null or empty!");
                return;
            }
            
            int errorCount = 0;
            for (int i=0;i<hkConfigInfos.size();i++) {
                TbHousekeepConfigInfo hkConfigInfo = (TbHousekeepConfigInfo)hkConfigInfos.get(i);
                // Upper-cased before any SQL or column lookup uses it.
                hkConfigInfo.setTableName(hkConfigInfo.getTableName().toUpperCase());
                
                // historyDays 和 timeValue 的值應該相同，若不同則使用 historyDays
                if (hkConfigInfo.getTimeValue().intValue()!=hkConfigInfo.getHistoryDays().intValue()) {
                    // A mismatch is only logged; both the backup and delete steps take the age
                    // from historyDays.
                    log.info("timeValue("+hkConfigInfo.getTimeValue().intValue()+") != historyDays("+
                            hkConfigInfo.getHistoryDays().intValue()+")");
                    log.info("just using historyDays!");
                }
                
                Savepoint sp = null;
                try {
                    // A savepoint per config row lets a failure undo just this row's backup and
                    // delete while earlier commits stand.
                    sp = conn.setSavepoint();
                    
                    log.info("start DbBackup2History action!");
                    // Backup must run before delete, or the rows would be gone before they were
                    // copied.
                    handleHKConfigInfo(hkConfigInfo);
                    log.info("end DbBackup2History action!");
                    
                    log.info("start DbDelete action!");
                    handleHKConfigInfo4Delete(hkConfigInfo);
                    log.info("end DbDelete action!");
                    
                    // Committing here makes each table's copy and purge durable together before
                    // the next config row starts.
                    conn.commit();
                }catch (Exception ee) {
                    // The error is counted and logged and the loop continues with the next config
                    // row.
                    errorCount++;
                    log.warn("handleHKConfigInfo error:"+ee.getMessage(), ee);
                    try {
                        if (sp!=null) {
                            // Falls back to a full rollback when the savepoint itself could not be
                            // set.
                            conn.rollback(sp);
                        } else {
                            conn.rollback();
                        }
                    } catch (Exception ignore){
                        // ignore
                    }
                }
            }
            
            // Return code 2999 means every config row failed, 2001 means only some did; with no
            // errors the code is left unset here.
            if (errorCount>0) {
                if (errorCount==hkConfigInfos.size()) {
                    super.setRcode("2999");
                } else {
                    super.setRcode("2001");
                }
            }
            
        }finally{
            // Releases the shared connection whether the loop ended normally, returned early or
            // threw.
            ReleaseResource.releaseDB(conn);
        }
    }
    
    /**
     *  using IoC
     */
    public static DbBackup2HistoryAndDelete getInstance() {

        // Builds a fresh Spring context on each call, so every call gets a newly configured
        // instance from the XML.
        ApplicationContext apContext = 
            new FileSystemXmlApplicationContext(SPRING_PATH);
        
        DbBackup2HistoryAndDelete instance = 
            (DbBackup2HistoryAndDelete) apContext.getBean("dbBackup2HistoryAndDelete");
        
        return instance;
    }

    /**
     * Command-line entry: reads -Ddate and -Dtable, builds the configured instance and runs it,
     * exiting with status 1 on any exception.
     */
    public static void main(String[] args) {
        
        DbBackup2HistoryAndDelete dbBackup2HistoryAndDelete = null;
        //-Ddate=20100101
        String batchDate = System.getProperty("date", ""); 
        
        // -Dtable=TABLE_NAME
        String tableName = System.getProperty("table", ""); 
        
        try{
            dbBackup2HistoryAndDelete = getInstance();
            
            // An empty or invalid date here makes setBatchDate use today's date.
            dbBackup2HistoryAndDelete.setBatchDate(batchDate);
            
            dbBackup2HistoryAndDelete.setTableName(tableName);
            
            // Arguments are handed to the inherited run method unchanged.
            dbBackup2HistoryAndDelete.run(args);
        }catch (Exception ignore) {
            log.warn("DbBackup2HistoryAndDelete run fail:"+ignore.getMessage(), ignore);
            // Only exceptions that escape run reach here; per-table failures are absorbed in
            // process and show up only in the return code.
            System.exit(1);
        }
    }
}
