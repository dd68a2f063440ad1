/*
 * Runs a yearly month roll-forward over tables listed in housekeeping config rows of type U,
 * optionally narrowed to one table. process opens the shared connection, loads the config rows,
 * puts tables ending in _DTL first, and hands each row to handleOneConfigInfo. For each row a
 * reference date, batchDate minus timeValue days, is expanded through HouseKeepingUtil into quoted
 * placeholder values and substituted into the row's DELETE_CONDITION. The matching rows then get
 * every column in addMonthsFieldNames (PAR_MON is always among them) set to the condition's month
 * plus 12. This is done either row by row by ROWID with savepoints and periodic commits, or as one
 * UPDATE; failures are counted into a return code.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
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

/**
 * 更新某些欄位的值至下一年的資料. 
 * 
 */
public class DbUpdate extends AbstractBatchBasic {

	private static Logger log = Logger.getLogger(DbUpdate.class);
	private static final String SPRING_PATH = "config/batch/housekeeping/DbUpdate/spring.xml";
	protected String batchDate = "";
	protected String tableName = "";
	/**
	 * Maps placeholder keys found in a config row's DELETE_CONDITION to one of the $refDate tokens
	 * of HouseKeepingUtil; a key whose value is not such a token gets no converted value.
	 */
	protected Properties conditionMappings = null;
	
	/**
	 * Key in conditionMappings whose converted value is the month that getSetStringValue shifts by
	 * 12; an absent key makes that lookup return null.
	 */
	protected String keyInConditionMappings = "";
	/**
	 * Columns set to the shifted month; process appends PAR_MON when it is missing, so the list is
	 * not empty once handling starts.
	 */
	protected List addMonthsFieldNames = null;	

	/**
	 * Opened in process and shared by both handlers, which commit and roll back on it; calling a
	 * handler before process has set it has no connection to use.
	 */
	protected Connection conn = null;
	/**
	 * Config rows in processing order: tables ending in _DTL first, then the rest.
	 */
	protected Vector configInfos = null;
	
	/**
	 * Commit interval for the ROWID path; the setter ignores zero or negative values and keeps the
	 * previous one.
	 */
	protected int recordsPerCommit = 1000;
	protected boolean usingRowid = true;
	protected String runUser = "batch";
	
		
	/**
	 * @return the runUser
	 */
	public String getRunUser() {
		return runUser;
	}
	
	/**
	 * @param runUser the runUser to set
	 */
	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}
	

	/**
	 * @return the keyInConditionMappings
	 */
	public String getKeyInConditionMappings() {
		return keyInConditionMappings;
	}
	
	/**
	 * @param keyInConditionMappings the keyInConditionMappings to set
	 */
	public void setKeyInConditionMappings(String keyInConditionMappings) {
		this.keyInConditionMappings = keyInConditionMappings;
	}
	
	/**
	 * @return the addMonthsFieldNames
	 */
	public List getAddMonthsFieldNames() {
		return addMonthsFieldNames;
	}
	
	/**
	 * @param addMonthsFieldNames the addMonthsFieldNames to set
	 */
	public void setAddMonthsFieldNames(List addMonthsFieldNames) {
		this.addMonthsFieldNames = addMonthsFieldNames;
	}
	
	
	/**
	 * @return the usingRowid
	 */
	public boolean isUsingRowid() {
		return usingRowid;
	}
	
	/**
	 * @param usingRowid the usingRowid to set
	 */
	public void setUsingRowid(boolean usingRowid) {
		this.usingRowid = usingRowid;
	}
	

	/**
	 * @return the recordsPerCommit
	 */
	public int getRecordsPerCommit() {
		return recordsPerCommit;
	}
	
	/**
	 * @param recordsPerCommit the recordsPerCommit to set
	 */
	public void setRecordsPerCommit(int recordsPerCommit) {
		if (recordsPerCommit > 0) {
			this.recordsPerCommit = recordsPerCommit;
		}
	}
	
	
	
	/**
	 * @return the batchDate
	 */
	public String getBatchDate() {
		return batchDate;
	}
	/**
	 * @param batchDate the batchDate to set
	 */
	public void setBatchDate(String batchDate) {
		// An empty or invalid date falls back to today cut to eight characters, matching the
		// yyyyMMdd positions that convertConditionMappings slices.
		if (StringUtil.isEmpty(batchDate) || !DateUtil.isValidDate(batchDate)) {
			this.batchDate = DateUtil.getTodayString().substring(0, 8);
		} else {
			this.batchDate = batchDate;
		}
	}

	/**
	 * @return the conditionMappings
	 */
	public Properties getConditionMappings() {
		return conditionMappings;
	}
	
	/**
	 * @param conditionMappings the conditionMappings to set
	 */
	public void setConditionMappings(Properties conditionMappings) {
		this.conditionMappings = conditionMappings;
	}

	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	private String getWhereCondition() {
		// Only type U rows are read, and TABLE_NAME is added only when a table was given; values
		// go through the single-quote helper.
		StringBuffer where = new StringBuffer();
		where.append("HOUSEKEEP_TYPE = ").append(StringUtil.toSqlValueWithSQuote("U"));
		if (!StringUtil.isEmpty(tableName)) {
			where.append(" AND TABLE_NAME = ").append(StringUtil.toSqlValueWithSQuote(tableName));
		}
		return where.toString();
	}
	
	
	/** 對一個設定檔進行update.
	 * @param configInfo 設定檔
	 * @throws Exception 當有錯誤時丟出例外
	 */
	public void handleOneConfigInfo(TbHousekeepConfigInfo configInfo) throws Exception {
		// Both paths validate, build the condition and commit or roll back on the shared
		// connection themselves; this method only picks one.
		if (usingRowid) {
			// 對一個設定檔進行以ROWID為條件的update.
			handleOneConfigInfoUsingRowid(configInfo);
		} else {
			// 對一個設定檔進行無ROWID為條件的update.
			handleOneConfigInfoNoUsingRowid(configInfo);
		}
	}

	
	/** 對一個設定檔(以ROWID作為update條件)進行update.
	 * @param configInfo 設定檔
	 * @throws Exception 當有錯誤時丟出例外
	 */
	public void handleOneConfigInfoUsingRowid(TbHousekeepConfigInfo configInfo) throws Exception {
		// A row failing the delete checks (empty condition, the 30–350 day range for unsplit U
		// rows, the history/backup rules) throws, which process counts as one failed config.
		if (!HouseKeepingUtil.isValidConfigInfo4Delete(batchDate, configInfo)) {
			throw new Exception("invalid configInfo!");
		}
		int beforeDays = configInfo.getTimeValue().intValue();
		String refDate = DateUtil.addDate(batchDate, beforeDays * -1);
		log.info("batchDate:" + batchDate + " refDate:" + refDate);
		// Values are quoted (withSQuote true) so they can be pasted into SQL, and the month is
		// shifted by EXTNUM_PARMON when that is a non-zero multiple of 12.
		Properties props = HouseKeepingUtil.convertConditionMappings(
				configInfo.getExtnumParmon().intValue(), refDate, conditionMappings, true);
		String convertCondition = HouseKeepingUtil.convertCondition(
				configInfo.getDeleteCondition(), props);
		log.info("convertCondition:" + convertCondition);
		String selectSQL = "SELECT ROWID FROM " + configInfo.getTableName() 
			+ " WHERE " + convertCondition;
		log.info("selectSQL:" + selectSQL);
		
		Statement stmt = null;
		Statement updateStmt = null;
		ResultSet rs = null;
		Savepoint sp = null;

		int updateRows = 0;
		try {
			// Built before the query runs, so a failure here reaches the outer catch before any
			// row is updated.
			String setString = getSetStringValue(props.getProperty(keyInConditionMappings));

			stmt = conn.createStatement();
			updateStmt = conn.createStatement();
			rs = stmt.executeQuery(selectSQL);
			// Savepoint taken before the loop so there is one in place before the first row.
			sp = conn.setSavepoint();
			while (rs.next()) {
				try {
					String rowid = rs.getString(1);
					// A fresh savepoint per row limits a rollback to that row's update; earlier
					// uncommitted rows in the batch stay.
					sp = conn.setSavepoint();
					String updateSQL = "UPDATE " + configInfo.getTableName()
						+ " SET " + setString
						+ " WHERE ROWID = " + StringUtil.toSqlValueWithSQuote(rowid);
					updateRows += updateStmt.executeUpdate(updateSQL);
					// Commits each time the running total hits a multiple of recordsPerCommit,
					// e.g. with 1000 after rows 1000, 2000 and so on; a new savepoint follows
					// because the commit ends the transaction.
					if ((updateRows % recordsPerCommit) == 0) {
						// 每xxx筆資料做一次commit
						conn.commit();
						sp = conn.setSavepoint();
						log.info("updateRows:" + updateRows);
					}						
				} catch (Exception ignore) {
					// A failed row is rolled back to its savepoint and skipped, without logging or
					// counting, and the loop continues with the next ROWID.
					try {
						// 當有資料更新不成功,則rollback至最近一次儲存點, 並繼續處理
						conn.rollback(sp);
					} catch (Exception ignore1) {}
				}
			} // end while
			// Commits the rows left after the last full batch.
			conn.commit();
			log.info("updateRows:" + updateRows);
		} catch (Exception e) {
			try {
				// Errors outside the per-row catch roll back everything since the last commit and
				// rethrow, so process counts the config as failed; batches already committed stay.
				conn.rollback();
			} catch (Exception ignore) {}
			throw e;
		} finally {
			// Statements and result set are released here; the connection stays open for the next
			// config.
			ReleaseResource.releaseDB(null, updateStmt, null);
			ReleaseResource.releaseDB(null, stmt, rs);
		}
	
	}

	
	
	/** 產生update的SET字串, 所有欄位設為條件月份值+12.
	 * @param monthValue 條件中的月份值
	 * @return SET字串
	 */
	public String getSetStringValue(String monthValue) {
		// 將條件中的月份值+12
		try {
			// Strips single quotes, adds 12, pads to two digits via pendingKey and re-quotes, e.g.
			// '10' gives 22; if parsing fails the warning is logged and the original value is used
			// as is.
			int imonthValue = Integer.parseInt(monthValue.replaceAll("'", "")) + 12;
			monthValue = StringUtil.toSqlValueWithSQuote(StringUtil.pendingKey(imonthValue, 2));
		} catch (Exception ignore) {
			log.warn("convert monthValue(" + monthValue + ") error:" + ignore.getMessage(), ignore);
		}


		StringBuffer setString = new StringBuffer();
		// Joins each listed column as name = month, comma separated, e.g. PAR_MON and X give
		// PAR_MON = v, X = v with the same value v.
		for (int i = 0; i < addMonthsFieldNames.size(); i++) {
			String fieldName = (String)addMonthsFieldNames.get(i);
			if (i > 0) {
				setString.append(", ");
			}
			setString.append(fieldName);
			setString.append(" = ");
			setString.append(monthValue);
		}
		
		return setString.toString();
	}

	
	/** 
	 * 對一個設定檔(不以ROWID作為update條件)進行update.
	 * @param configInfo 設定檔
	 * @throws Exception 當有錯誤時丟出例外
	 */
	public void handleOneConfigInfoNoUsingRowid(TbHousekeepConfigInfo configInfo) throws Exception {
		if (!HouseKeepingUtil.isValidConfigInfo4Delete(batchDate, configInfo)) {
			throw new Exception("invalid configInfo!");
		}
		int beforeDays = configInfo.getTimeValue().intValue();
		String refDate = DateUtil.addDate(batchDate, beforeDays * -1);

		log.info("batchDate:" + batchDate + " refDate:" + refDate);
		
		Properties props = HouseKeepingUtil.convertConditionMappings(
				configInfo.getExtnumParmon().intValue(), refDate, conditionMappings, true);
		String convertCondition = HouseKeepingUtil.convertCondition(
				configInfo.getDeleteCondition(), props);
		
		log.info("convertCondition:" + convertCondition);
		
		// Same conversion as the ROWID path, but a single UPDATE covers every row matching the
		// condition, so one failing row rolls back the whole config.
		String setString = getSetStringValue(props.getProperty(keyInConditionMappings));
		
		String updateSQL = "UPDATE " + configInfo.getTableName()
			+ " SET " + setString
			+ " WHERE " + convertCondition;
		
		log.info("updateSQL:" + updateSQL);
		
		Statement stmt = null;
		
		int updateRows = 0;
		try {
			stmt = conn.createStatement();

			updateRows = stmt.executeUpdate(updateSQL);
			// Commits only this config's update; an exception rolls it back and is rethrown to
			// process.
			conn.commit();
			
			log.info("updateRows:" + updateRows);
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception ignore) {}
			throw e;
		} finally {
			ReleaseResource.releaseDB(null, stmt, null);
		}
	
	}

	
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic#process(java.lang.String[])
	 */
	@Override
	public void process(String[] argv) throws Exception {
		try {
			if (StringUtil.isEmpty(runUser)) {
				runUser = "batch";
			}
			
			conn = DBService.getDBService().getConnection(runUser);
			
			// PAR_MON is updated whether or not the configured list names it.
			if (addMonthsFieldNames == null) {
				addMonthsFieldNames = new ArrayList();
				addMonthsFieldNames.add("PAR_MON");
			} else {
				if (!addMonthsFieldNames.contains("PAR_MON")) {
					addMonthsFieldNames.add("PAR_MON");
				}
			}
			
			
			String where = getWhereCondition();

			TbHousekeepConfigMgr hkMgr = new TbHousekeepConfigMgr(conn);
			configInfos = new Vector();
			
			Vector tempConfigInfos = new Vector();
			// Rows come ordered by EXTNUM_PARMON descending then TABLE_NAME; the two passes below
			// keep that order within each group.
			hkMgr.queryMultiple(where, tempConfigInfos, "EXTNUM_PARMON DESC, TABLE_NAME ASC");
			if (tempConfigInfos != null && tempConfigInfos.size() > 0) {
				// 先處理 _DTL 結尾的資料表, 再處理其他資料表
				for (int i = 0; i < tempConfigInfos.size(); i++) {
					TbHousekeepConfigInfo configInfo = (TbHousekeepConfigInfo)tempConfigInfos.get(i);
					if (configInfo.getTableName().toUpperCase().endsWith("_DTL")) {
						configInfos.add(configInfo);
					}
				}
				// Second pass appends the tables not ending in _DTL after all the _DTL ones.
				for (int i = 0; i < tempConfigInfos.size(); i++) {
					TbHousekeepConfigInfo configInfo = (TbHousekeepConfigInfo)tempConfigInfos.get(i);
					if (!configInfo.getTableName().toUpperCase().endsWith("_DTL")) {
						configInfos.add(configInfo);
					}
				}
			}
			

			// With no matching config rows the run ends here without setting a return code.
			if ((configInfos == null) || (configInfos.size() == 0)) {
				log.info("configInfos is empty!");
				return;
			}

			int errorCount = 0;
			for (int i = 0; i < configInfos.size(); i++) {
				TbHousekeepConfigInfo configInfo = (TbHousekeepConfigInfo)configInfos.get(i);
				log.info("configInfo:" + configInfo);
				
				// Each config is isolated: an exception is counted and logged, and the loop moves
				// on.
				try {
					// handle house keeping config info
					handleOneConfigInfo(configInfo);
				} catch (Exception ignore) {
					errorCount++;
					log.warn("handleOneConfigInfo error:" + ignore.getMessage(), ignore);
				}				
			}
			
			// Return code 2999 when every config failed, 2001 when only some did; with no failures
			// it is left unset here.
			if (errorCount > 0) {
				if (errorCount == configInfos.size()) {
					super.setRcode("2999");
				} else {
					super.setRcode("2001");
				}
			}
			
		} finally {
			// Releases the shared connection on every exit, including the early return.
			ReleaseResource.releaseDB(conn);
		}
		
		
	}

	
	public static DbUpdate getInstance() {
		// A new Spring context is built from the file-system path, resolved against the working
		// directory, on each call; the dbUpdate bean carries the configured properties.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		DbUpdate instance = (DbUpdate)apContext.getBean("dbUpdate");
		return instance;
	}

	
	public static void main(String[] args) {
		DbUpdate dbUpdate = null;
		// Batch date and table come from the date and table system properties; empty values mean
		// today and all U tables.
		String batchDate = System.getProperty("date", "");
		String tableName = System.getProperty("table", "");
		try {
			dbUpdate = DbUpdate.getInstance();
			dbUpdate.setBatchDate(batchDate);
			dbUpdate.setTableName(tableName);
			dbUpdate.run(args);
		} catch (Exception ignore) {
			// Failures are logged and the process exits with a non-zero status.
			log.warn("DbUpdate run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}

}
