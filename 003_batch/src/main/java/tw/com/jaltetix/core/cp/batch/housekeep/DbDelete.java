/*
 * Deletes aged rows from database tables, driven by housekeeping configuration records whose
 * HOUSEKEEP_TYPE is 'D', optionally limited to one table. process opens a connection for runUser
 * and loads the matching configs ordered by EXTNUM_PARMON descending, then TABLE_NAME. It moves
 * tables ending in _DTL to the front and passes each config to handleOneConfigInfo. A config's
 * cut-off date is batchDate minus its time value in days, and HouseKeepingUtil fills its delete
 * condition from that date and conditionMappings. The handlers share the conn field, so they work
 * only inside process, after the connection is opened.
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

/**
 * 
 * DbDelete
 * 
 */
public class DbDelete extends AbstractBatchBasic {
	private static Logger log = Logger.getLogger(DbDelete.class);
	private static final String SPRING_PATH = "config/batch/housekeeping/DbDelete/spring.xml";

	protected String batchDate = "";
	protected String tableName = "";
	/**
	 * Extra placeholder mappings passed to HouseKeepingUtil.convertConditionMappings together with
	 * the cut-off date when a delete condition is built.
	 */
	protected Properties conditionMappings = null;

	protected Connection conn = null;
	/**
	 * Filled by process with the ordered configs; also read to decide the return code.
	 */
	protected Vector configInfos = null;
	/**
	 * Number of deleted rows between commits in ROWID mode; the setter keeps it positive so the
	 * modulo check never divides by zero.
	 */
	protected int recordsPerCommit = 1000;
	/**
	 * True deletes row by row via ROWID with periodic commits; false runs one DELETE for the whole
	 * condition in a single transaction.
	 */
	protected boolean usingRowid = true;
	protected String runUser = "batch";

	/**
	 * @return runUser
	 */
	public String getRunUser() {
		return runUser;
	}

	/**
	 * @param runUser
	 *            要設定的 runUser
	 */
	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	/**
	 * @return usingRowid
	 */
	public boolean isUsingRowid() {
		return usingRowid;
	}

	/**
	 * @param usingRowid
	 *            要設定的 usingRowid
	 */
	public void setUsingRowid(boolean usingRowid) {
		this.usingRowid = usingRowid;
	}

	/**
	 * @return recordsPerCommit
	 */
	public int getRecordsPerCommit() {
		return recordsPerCommit;
	}

	/**
	 * @param recordsPerCommit
	 *            要設定的 recordsPerCommit
	 */
	public void setRecordsPerCommit(int recordsPerCommit) {
		// Zero or negative values are ignored and the previous value stays.
		if (recordsPerCommit > 0) {
			this.recordsPerCommit = recordsPerCommit;
		}
	}

	/**
	 * 取得批對日期
	 * 
	 * @return batchDate
	 */
	public String getBatchDate() {
		return batchDate;
	}

	/**
	 * 設定批對日期
	 * 
	 * @param batchDate
	 */
	public void setBatchDate(String batchDate) {
		// An empty or invalid date falls back to the first eight characters of today's date
		// string.
		if (!StringUtil.isEmpty(batchDate) && DateUtil.isValidDate(batchDate)) {
			this.batchDate = batchDate;
		} else {
			this.batchDate = DateUtil.getTodayString().substring(0, 8);
		}
	}

	/**
	 * @return conditionMappings
	 */
	public Properties getConditionMappings() {
		return conditionMappings;
	}

	/**
	 * @param conditionMappings
	 *            要設定的 conditionMappings
	 */
	public void setConditionMappings(Properties conditionMappings) {
		this.conditionMappings = conditionMappings;
	}

	/**
	 * @return tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            要設定的 tableName
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Builds the WHERE clause for reading the configuration table; an empty tableName selects
	 * every 'D' config, otherwise the name is quoted with toSqlValueWithSQuote.
	 */
	private String getWhereCondition() {
		// 固定條件
		StringBuffer where = new StringBuffer();
		where.append(
				"HOUSEKEEP_TYPE = " + StringUtil.toSqlValueWithSQuote("D"));
		// 使用者給予之其他條件
		if (!StringUtil.isEmpty(tableName)) {
			where.append(" AND TABLE_NAME = " + StringUtil.toSqlValueWithSQuote(tableName));
		}
		// returns
		return where.toString();
	}

	/**
	 * 依設定表中之一筆設定刪除資料
	 * 
	 * @param configInfo
	 * @throws Exception
	 */
	public void handleOneConfigInfo(TbHousekeepConfigInfo configInfo) throws Exception {
		if (usingRowid) {
			handleOneConfigInfoUsingRowid(configInfo);
		} else {
			handleOneConfigInfoNoUsingRowid(configInfo);
		}
	}

	/**
	 * 依設定表中之一筆設定刪除資料（逐筆以ROWID刪除）
	 * 
	 * @param configInfo
	 * @throws Exception
	 */
	public void handleOneConfigInfoUsingRowid(TbHousekeepConfigInfo configInfo) throws Exception {
		if (HouseKeepingUtil.isValidConfigInfo4Delete(batchDate, configInfo)) {
			// 設定截止日期
			int beforeDays = configInfo.getTimeValue().intValue();
			// A time value of 30 gives a cut-off 30 days before batchDate, which HouseKeepingUtil
			// then substitutes into the condition.
			String refDate = DateUtil.addDate(batchDate, (beforeDays * -1));
			log.info("batchDate:" + batchDate + " refDate:" + refDate);

			// 設定刪除條件，並找出rowid
			Properties props = HouseKeepingUtil.convertConditionMappings(configInfo.getExtnumParmon().intValue(),
					refDate, conditionMappings, true);
			String convertCondition = HouseKeepingUtil.convertCondition(configInfo.getDeleteCondition(), props);
			log.info("convertCondition:" + convertCondition);

			// 查詢SQL準備
			String selectSQL = "SELECT ROWID FROM " + configInfo.getTableName() + " WHERE " + convertCondition;
			log.info("selectSQL:" + selectSQL);

			// 刪除SQL執行
			Statement stmt = null;
			Statement deleteStmt = null;
			ResultSet rs = null;
			Savepoint sp = null;

			int deleteRows = 0;
			// handle the query result
			try {
				stmt = conn.createStatement();
				deleteStmt = conn.createStatement();

				rs = stmt.executeQuery(selectSQL);

				// The savepoint marks the start of the current uncommitted batch, so a failing
				// delete undoes only that batch before the full rollback below.
				sp = conn.setSavepoint();
				while (rs.next()) {
					try {
						String rowid = rs.getString(1);
						String deleteSQL = "DELETE FROM " + configInfo.getTableName() + " WHERE ROWID = "
								+ StringUtil.toSqlValueWithSQuote(rowid);

						// deleteRows accumulates the counts returned by each DELETE, so the commit
						// check below works on the running total.
						deleteRows += deleteStmt.executeUpdate(deleteSQL);

						// With 1000 per commit, commits happen after the 1000th, 2000th, and so
						// on, and a new savepoint starts the next batch; rows committed this way
						// stay deleted even if a later row fails.
						if ((deleteRows % recordsPerCommit) == 0) {
							conn.commit();
							sp = conn.setSavepoint();
							log.info("deleteRows:" + deleteRows);
						}
					} catch (Exception ignore) {
						try {
							// Roll back to the batch savepoint, then rethrow so the outer catch
							// rolls back the rest and process counts the error.
							conn.rollback(sp);
						} catch (Exception ignore2) {
						}
						throw ignore;
					}
				}
				// 確認刪除無誤
				conn.commit();
				log.info("deleteRows:" + deleteRows);
			} catch (Exception e) {
				try {
					conn.rollback();
				} catch (Exception ignore) {
				}
				throw e;
			} finally {
				// Both statements are released; the query statement goes with its result set.
				ReleaseResource.releaseDB(null, deleteStmt, null);
				ReleaseResource.releaseDB(null, stmt, rs);
			}
		} else {
			// process catches this and counts it as a failed config.
			throw new Exception("invalid configInfo!");
		}
	}

	/**
	 * 依設定表中之一筆設定刪除資料（以單一DELETE指令刪除）
	 * 
	 * @param configInfo
	 * @throws Exception
	 */
	public void handleOneConfigInfoNoUsingRowid(TbHousekeepConfigInfo configInfo) throws Exception {
		if (HouseKeepingUtil.isValidConfigInfo4Delete(batchDate, configInfo)) {
			// 設定截止日期
			int beforeDays = configInfo.getTimeValue().intValue();
			String refDate = DateUtil.addDate(batchDate, (beforeDays * -1));
			log.info("batchDate:" + batchDate + " refDate:" + refDate);

			// 設定刪除條件
			Properties props = HouseKeepingUtil.convertConditionMappings(configInfo.getExtnumParmon().intValue(),
					refDate, conditionMappings, true);
			String convertCondition = HouseKeepingUtil.convertCondition(configInfo.getDeleteCondition(), props);
			log.info("convertCondition:" + convertCondition);

			// 刪除SQL準備
			String deleteSQL = "DELETE FROM " + configInfo.getTableName() + " WHERE " + convertCondition;
			log.info("deleteSQL:" + deleteSQL);

			// 刪除SQL執行
			Statement stmt = null;

			int deleteRows = 0;
			try {
				stmt = conn.createStatement();
				// The whole condition runs as one statement, so it is committed entirely or rolled
				// back entirely.
				deleteRows = stmt.executeUpdate(deleteSQL);
				// 確認更新無誤
				conn.commit();
				log.info("deleteRows:" + deleteRows);
			} catch (Exception e) {
				try {
					conn.rollback();
				} catch (Exception ignore) {
				}
				throw e;
			} finally {
				ReleaseResource.releaseDB(null, stmt, null);
			}
		} else {
			throw new Exception("invalid configInfo!");
		}
	}

	@Override
	public void process(String[] argv) throws Exception {
		try {
			// 設定執行user
			if (StringUtil.isEmpty(runUser)) {
				runUser = "batch";
			}

			// 準備資料庫連線
			conn = DBService.getDBService().getConnection(runUser);

			// 取得設定檔之條件式
			String where = getWhereCondition();

			// 解析設定檔內容
			TbHousekeepConfigMgr hkMgr = new TbHousekeepConfigMgr(conn);

			configInfos = new Vector();
			Vector tempConfigInfos = new Vector();
			// Results land in tempConfigInfos; the sort order is kept inside each group built
			// below.
			hkMgr.queryMultiple(where, tempConfigInfos, "EXTNUM_PARMON DESC, TABLE_NAME ASC");

			// 確保_DTL會被優先執行
			if (tempConfigInfos != null && tempConfigInfos.size() > 0) {
				// Two passes: first every _DTL table, then all others, so detail tables are
				// deleted before the remaining ones.
				for (int i = 0; i < tempConfigInfos.size(); i++) {
					TbHousekeepConfigInfo configInfo = (TbHousekeepConfigInfo) tempConfigInfos.get(i);
					if (configInfo.getTableName().toUpperCase().endsWith("_DTL")) {
						configInfos.add(configInfo);
					}
				}
				for (int i = 0; i < tempConfigInfos.size(); i++) {
					TbHousekeepConfigInfo configInfo = (TbHousekeepConfigInfo) tempConfigInfos.get(i);
					if (!configInfo.getTableName().toUpperCase().endsWith("_DTL")) {
						configInfos.add(configInfo);
					}
				}
			}

			// 進行刪除動作
			if (configInfos != null && configInfos.size() != 0) {
				int errorCount = 0;
				for (int i = 0; i < configInfos.size(); i++) {
					TbHousekeepConfigInfo configInfo = (TbHousekeepConfigInfo) configInfos.get(i);
					log.info("configInfo:" + configInfo);
					try {
						// Each config commits or rolls back on its own, so a failure leaves
						// earlier configs' deletions in place.
						handleOneConfigInfo(configInfo);
					} catch (Exception ignore) {
						// 因為有鑑於要盡可能把工作做好，所以遇到了錯誤不停止
						errorCount++;
						log.warn("handleOneConfigInfo error:" + ignore.getMessage(), ignore);
					}
				} // end of handle all config info

				// 經批次做完後，若全部處理錯誤，則用2999中止；若有部份處理錯誤，則用2001
				if (errorCount > 0) {
					// All configs failing sets 2999 and some failing sets 2001; no failures leave
					// the return code untouched.
					if (errorCount == configInfos.size()) {
						super.setRcode("2999");
					} else {
						super.setRcode("2001");
					}
				}
			} else {
				log.info("configInfos is empty!");
			}
		} finally {
			// 釋放資料庫連線
			ReleaseResource.releaseDB(conn);
		}
	}

	/**
	 * Builds a new Spring context from the file path on each call and returns its "dbDelete" bean
	 * with its configured properties.
	 */
	public static DbDelete getInstance() {
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		DbDelete instance = (DbDelete) apContext.getBean("dbDelete");
		return instance;
	}

	/**
	 * Reads the date and table system properties; an empty date becomes today through
	 * setBatchDate, and an empty table processes every 'D' config.
	 */
	public static void main(String args[]) {
		DbDelete dbDelete = null;
		String batchDate = System.getProperty("date", "");
		String tableName = System.getProperty("table", "");
		try {
			dbDelete = getInstance();
			dbDelete.setBatchDate(batchDate);
			dbDelete.setTableName(tableName);
			// run is inherited from AbstractBatchBasic.
			dbDelete.run(args);
		} catch (Exception ignore) {
			// Failures are logged and the process exits with a non-zero status.
			log.warn("DbDelete run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}
}
