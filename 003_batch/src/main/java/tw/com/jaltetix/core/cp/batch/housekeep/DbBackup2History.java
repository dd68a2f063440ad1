/*
 * Copies rows older than a configured number of days from each housekeeping-configured table into
 * a history table named after the source table plus tablePostfix. main builds the instance from a
 * Spring XML file, sets the batch date and an optional single-table filter, and hands off to run.
 * process opens one connection held in conn, loads the config rows, and passes each one to
 * handleHKConfigInfo. That method picks a per-ROWID copy or one bulk INSERT ... SELECT, depending
 * on usingRowid. Both copy paths share conn, batchDate, conditionMappings and tablePostfix, and
 * each commits on conn itself.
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

public class DbBackup2History extends AbstractBatchBasic {
	private static Logger log = Logger.getLogger(DbBackup2History.class);
	private static final String SPRING_PATH = "config/batch/housekeeping/DbBackup2History/spring.xml" ;
	
	/**
	 * Stays empty until setBatchDate runs, and both copy methods subtract historyDays from it, so
	 * setBatchDate must be called before process.
	 */
	protected String batchDate = "";
	/**
	 * Appended to the upper-cased source name to form the target table, e.g. ORDERS becomes
	 * ORDERS_H.
	 */
	protected String tablePostfix = "_H";
	/**
	 * Passed with refDate to HouseKeepingUtil.convertConditionMappings to build the values filled
	 * into each backup condition; null until set.
	 */
	protected Properties conditionMappings = null;
	protected String tableName = "";
	/**
	 * Opened in process and released in its finally block; the copy methods rely on process having
	 * set it.
	 */
	protected Connection conn = null;
	protected Vector hkConfigInfos = null;
	protected boolean usingRowid = true ;
	/**
	 * Number of inserted rows between commits in ROWID mode.
	 */
	protected int recordsPerCommit = 1000 ;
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

	/**
	 * The value is used as a modulus, so zero or negative input is ignored and the previous value
	 * is kept.
	 */
	public void setRecordsPerCommit(int recordsPerCommit) {
		// it must larger than 0!!
		if ( recordsPerCommit > 0 )
			this.recordsPerCommit = recordsPerCommit;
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

	/**
	 * An empty or invalid date falls back to the first eight characters of today's date string, so
	 * batchDate is not left empty after this call.
	 */
	public void setBatchDate(String batchDate) {
		if ( !StringUtil.isEmpty(batchDate) && DateUtil.isValidDate(batchDate)) {
			this.batchDate = batchDate;
		} else {
			// default bacthDate is today!
			this.batchDate = DateUtil.getTodayString().substring(0, 8);
		}
	}
	
	public void handleHKConfigInfo(TbHousekeepConfigInfo hkConfigInfo) throws Exception {
		
		if ( usingRowid ) {
			this.handleHKConfigInfoUsingRowid(hkConfigInfo) ;
		} else {
			this.handleHKConfigInfoNoUsingRowid(hkConfigInfo);
		}
	}
	
	/**
	 * Selects the ROWID of every matching row, then copies the rows one at a time by ROWID, so one
	 * bad row does not stop the others. Throws before any SQL runs if historyDays is not positive
	 * or the condition is empty.
	 */
	public void handleHKConfigInfoUsingRowid(TbHousekeepConfigInfo hkConfigInfo) throws Exception {
		log.info("hkConfigInfo:" + hkConfigInfo);
		
		if ( hkConfigInfo.getHistoryDays().intValue() <= 0 || StringUtil.isEmpty(hkConfigInfo.getBackupCondition())) {
			throw new Exception("invalid hkConfigInfo!");
		}
		
		// refDate is batchDate moved back by historyDays; with historyDays 30 it falls 30 days
		// before batchDate.
		String refDate = DateUtil.addDate(batchDate, hkConfigInfo.getHistoryDays().intValue() * -1);
		log.info("batchDate:" + batchDate + " refDate:" + refDate);

		Properties props = HouseKeepingUtil.convertConditionMappings
					(hkConfigInfo.getExtnumParmon().intValue(), refDate, conditionMappings, true);
			
		String backupCondition = HouseKeepingUtil.convertCondition(hkConfigInfo.getBackupCondition(), props);
		
		log.info("backupCondition:" + backupCondition);
		
		// The same column list is used on both sides of the INSERT, so the history table must
		// accept those column names.
		String fieldNames = HouseKeepingUtil.getAllFieldNames(conn, hkConfigInfo.getTableName());

		StringBuilder selectSQL = new StringBuilder();
		selectSQL.append("SELECT ROWID FROM ").append(hkConfigInfo.getTableName())
				 .append(" WHERE ").append(backupCondition);
		log.info("selectSQL:" + selectSQL.toString());

		Statement stmt = null ;
		Statement insertStmt = null ;
		ResultSet rs = null ;
		
		Savepoint sp = null ;
		
		int insertRows = 0 ;
		int errorRows = 0 ;
		
		try {
			stmt = conn.createStatement();
			// A separate statement is needed because running the inserts on stmt would close the
			// open ResultSet.
			insertStmt = conn.createStatement();
			
			rs = stmt.executeQuery(selectSQL.toString());
			
			// Gives rollback(sp) in the row catch a target even if the first row fails before its
			// own savepoint is taken.
			sp = conn.setSavepoint() ;
			
			while (rs.next()) {
			
				try {
					String rowid = rs.getString(1);
					
					StringBuffer insertSQL = new StringBuffer() ;
					insertSQL.append("INSERT INTO ")
							 .append(hkConfigInfo.getTableName())
							 .append(this.tablePostfix) ;
					insertSQL.append(" (").append(fieldNames).append(")") ;
					insertSQL.append(" SELECT ").append(fieldNames) ;
					insertSQL.append(" FROM ").append(hkConfigInfo.getTableName()) ;
					insertSQL.append(" WHERE ROWID = ").append(StringUtil.toSqlValueWithSQuote(rowid)) ;
					
					sp = conn.setSavepoint() ;
					insertRows += insertStmt.executeUpdate(insertSQL.toString());
					
					// Commits when the running total hits a multiple of recordsPerCommit, e.g.
					// after 1000 and 2000 rows with the default; a new savepoint is taken because
					// commit releases earlier ones.
					if ( insertRows % this.recordsPerCommit == 0 ) {
						conn.commit() ;
						sp = conn.setSavepoint() ;
						
						log.info("insertRows:" + insertRows);
					}
				} catch ( Exception ignore ) { 
					errorRows++ ;
					log.warn("insert ROWID error:" + ignore.getMessage(), ignore) ;
					try {
						// Rolls back to the savepoint taken before this row's insert, so only
						// the failing row is discarded;
						// the loop then goes on with the next ROWID.
						conn.rollback(sp) ;
					} catch ( Exception ex ) {}		
				}
			} // end while
			// Commits the rows left after the last full batch, e.g. 2345 inserts leave 345 for
			// this commit.
			conn.commit() ;
			log.info("insertRows:" + insertRows);
			// The copied rows stay; a row that failed makes process count this config as failed.
			if ( errorRows > 0 ) {
				throw new Exception("insert ROWID failed for " + errorRows + " rows!");
			}
		} catch ( Exception ex ) {
			// Undoes only uncommitted work; batches already committed inside the loop stay in the
			// history table.
			try {
				conn.rollback() ;
			} catch ( Exception ignore ) {}
			throw ex ;
		} finally {
			// The null connection keeps conn open for the next config while both statements are
			// closed.
			ReleaseResource.releaseDB((Connection)null, insertStmt, (ResultSet)null);
			ReleaseResource.releaseDB((Connection)null, stmt, rs);
		}
	}
	
	/**
	 * Copies all matching rows with a single INSERT ... SELECT and one commit, so any failure
	 * rolls back the whole copy for this table.
	 */
	public void handleHKConfigInfoNoUsingRowid(TbHousekeepConfigInfo hkConfigInfo) throws Exception {
		log.info("hkConfigInfo:" + hkConfigInfo);
		
		if ( hkConfigInfo.getHistoryDays().intValue() <= 0 || StringUtil.isEmpty(hkConfigInfo.getBackupCondition())) {
			throw new Exception("invalid hkConfigInfo!");
		}

		String refDate = DateUtil.addDate(batchDate, hkConfigInfo.getHistoryDays().intValue() * -1);
		log.info("batchDate:" + batchDate + " refDate:" + refDate);

		Properties props = HouseKeepingUtil.convertConditionMappings
			(hkConfigInfo.getExtnumParmon().intValue(), refDate, conditionMappings, true);
		
		String backupCondition = HouseKeepingUtil.convertCondition(hkConfigInfo.getBackupCondition(), props);
		
		log.info("backupCondition:" + backupCondition);
		
		String fieldNames = HouseKeepingUtil.getAllFieldNames(conn, hkConfigInfo.getTableName());
		
		StringBuilder insertSQL = new StringBuilder();
		insertSQL.append("INSERT INTO ").append(hkConfigInfo.getTableName())
				 .append(this.tablePostfix) ;
		insertSQL.append(" (").append(fieldNames).append(")") ;
		insertSQL.append(" SELECT ").append(fieldNames) ;
		insertSQL.append(" FROM ").append(hkConfigInfo.getTableName()) ;
		insertSQL.append(" WHERE ").append(backupCondition) ;
		
		log.info("insertSQL:" + insertSQL.toString());
		
		Statement stmt = null ;
		int insertRows = 0 ;
		
		try {
			stmt = conn.createStatement();
			insertRows = stmt.executeUpdate(insertSQL.toString());
			
			conn.commit() ;
			log.info("insertRows:" + insertRows);
		} catch ( Exception ex ) {
			try {
				conn.rollback() ;
			} catch ( Exception ignore ) {}
			throw ex ;
		} finally {
			ReleaseResource.releaseDB((Connection)null, stmt, (ResultSet)null);
		}
	}
	
	@Override
	public void process(String[] argv) throws Exception {
		
		try {
			// Falls back to the default user if an injected value left it empty.
			if ( StringUtil.isEmpty(runUser) ) {
				runUser = "batch" ;
			}
			
			// get database connection
			conn = DBService.getDBService().getConnection(runUser);
			
			// get housekeeping config records
			TbHousekeepConfigMgr mgr = new TbHousekeepConfigMgr(conn);
			
			// function IN('1', '3') 
			// extNum_parmon ==  0
			String where = "FUNCTION IN ('1', '3') AND EXTNUM_PARMON = 0";
			
			// Restricts the config query to one table when a name was given, such as through the
			// table system property in main.
			if ( ! StringUtil.isEmpty(tableName) ) {
				where = where + " AND TABLE_NAME = " + StringUtil.toSqlValueWithSQuote(tableName) ; 
			}
			
			hkConfigInfos = new Vector();
			
			mgr.queryMultiple(where, hkConfigInfos, "TABLE_NAME");
			
			// Returns without setting an rcode; the finally block still releases the connection.
			if ( hkConfigInfos == null || hkConfigInfos.size() == 0 ) {
				
				log.info("hkConfigInfos is null or empty!") ;
				return ;
			} 
			
			int errorCount = 0 ;
			
			for ( int i = 0; i < hkConfigInfos.size(); i++ ) {
				TbHousekeepConfigInfo hkConfigInfo = (TbHousekeepConfigInfo) hkConfigInfos.get(i) ;
				// Upper-cases the name so the source and history table names in the SQL are built
				// from the same form, e.g. orders gives ORDERS_H.
				hkConfigInfo.setTableName(hkConfigInfo.getTableName().toUpperCase());
				
				// handle HKConfigInfo
				// copy matching rows into "TABLE_NAME" + tablePostfix
				try {
					// A failing config is counted and logged, and the loop moves on to the next
					// one.
					this.handleHKConfigInfo(hkConfigInfo);
				} catch ( Exception ignore ) {
					
					errorCount++ ;
					
					log.warn("handleHKConfigInfo error:" + ignore.getMessage(), ignore) ;
				}
			}
			
			// With 3 configs, 3 failures set 2999 and 1 failure sets 2001; no failures leaves the
			// rcode untouched.
			if ( errorCount > 0 ) {
				if ( errorCount == hkConfigInfos.size() ) {
					super.setRcode("2999");
				} else {
					super.setRcode("2001");
				}
			}
			
		} finally {
			// Runs on early return, normal end or exception, so the connection opened above is
			// always released.
			ReleaseResource.releaseDB(this.conn);
		}
	}
	
	/**
	 * Creates a new Spring context from SPRING_PATH on every call and returns its dbBackup2History
	 * bean.
	 */
	public static DbBackup2History getInstance() {
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		
		DbBackup2History instance =  (DbBackup2History)apContext.getBean("dbBackup2History");
		
		return instance;
	}
	
	public static void main(String[] args) {
		DbBackup2History dbBackup2History = null ;
		// Both properties default to empty; setBatchDate turns an empty date into today, and
		// process treats an empty table as no filter.
		String batchDate = System.getProperty("date", "") ;
		String tableName = System.getProperty("table", "") ;
		
		try {
			dbBackup2History = DbBackup2History.getInstance();
			dbBackup2History.setBatchDate(batchDate)  ;
			dbBackup2History.setTableName(tableName) ;
			dbBackup2History.run(args);
		} catch ( Exception ignore ) {
			log.warn("DbBackup2History run fail:" + ignore.getMessage(), ignore) ;
			// Any exception that escapes run ends the JVM with exit status 1.
			System.exit(1) ;
		}
	}

}
