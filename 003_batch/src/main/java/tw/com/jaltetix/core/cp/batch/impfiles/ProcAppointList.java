/*
 * Runs one batch pass over TB_APPOINT_LIST on a single "batch" connection. It requires a batch
 * config value, inserts one "L" term batch row, then handles rows that were added but not yet
 * processed, then rows that were cancelled after a successful add. Each row is mapped into the
 * shared appointListInfo field. A row may first get pb maintenance behind a savepoint. It is then
 * passed to AddCancelAppointListBean, whose SQL runs on the same connection. A failed row is
 * rolled back to its savepoint, stamped with an error code and time, and counted, and the loop
 * goes on. Commits happen every recordsPerCommit rows, and the run's rcode is always reported at
 * the end.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.beans.TermBatchBean;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsUtil;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbAppointListInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.svc.cp.batch.util.PbUtils;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 處理 TB_APPOINT_LIST 中的新增與取消累計記錄
 * 每次執行只產生 1 筆 TERM_BATCH
 */
public class ProcAppointList extends AbstractBatchBasic {

	private static Logger log = Logger.getLogger(ProcAppointList.class);
	/**
	 * spring.xml 的路徑
	 */
	private static final String SPRING_PATH = "config" + File.separator + "batch" +
		File.separator + "ProcAppointList" + File.separator + "spring.xml";
	/**
	 * Opened in process and released in its finally block. Every helper uses this connection, so
	 * the helpers only work while a process call is running.
	 */
	protected Connection conn = null;
	/**
	 * Null until insertTermBatchInfo runs; then handed to every row's AddCancelAppointListBean, so
	 * it must be set before either loop.
	 */
	protected TbTermBatchInfo termBatchInfo = null;
	/**
	 * Read from batch config in process, which aborts when it is empty; passed unchanged to each
	 * row's bean.
	 */
	protected String autoBalUpdate = "";
	protected static final String APPOINT_LIST_CANCEL_AUTO_BAL_UPDATE =
		"APPOINT_LIST_CANCEL_AUTO_BAL_UPDATE";
	/**
	 * Set by main from Layer2Util.getBatchDate before run; used for the term batch and for every
	 * row's bean.
	 */
	protected String batchDate = "";
	/**
	 * acct region id 範圍開頭
	 */
	protected int acctRegionIdStart = 0;
	/**
	 * acct region id 範圍結尾
	 */
	protected int acctRegionIdEnd = 8;
	/**
	 * Like the acct region range, this cust range is only passed through to each row's bean; the
	 * default is 0 to 8.
	 */
	protected int custRegionIdStart = 0;
	protected int custRegionIdEnd = 8;
	/**
	 * 透過此參數設定每執行N筆便commit，並暫停一下
	 */
	protected int recordsPerCommit = 1000;
	/**
	 * commit後暫停的時間 (毫秒)
	 */
	protected int sleepPerCommit = 500;
	/**
	 * Holds the row currently being handled and is overwritten on every loop pass;
	 * handleOneAppointList and updateErrorAppointListInfo read it, so map2Info must assign it
	 * first.
	 */
	protected TbAppointListInfo appointListInfo = null;
	/**
	 * Taken before the current row's pb maintenance (null when it has none); a failed row rolls
	 * back to it.
	 */
	protected Savepoint pbSavepoint = null;
	/**
	 * 本次執行過程狀態
	 */
	protected String thisRcode = "0000";
	/**
	 * @return recordsPerCommit
	 */
	public int getRecordsPerCommit() {
		return recordsPerCommit;
	}
	/**
	 * @param recordsPerCommit the recordsPerCommit to set
	 */
	public void setRecordsPerCommit(int recordsPerCommit) {
		// A value of 0 makes the handleCount % recordsPerCommit checks in both loops throw
		// ArithmeticException.
		this.recordsPerCommit = recordsPerCommit;
	}
	/**
	 * @return sleepPerCommit
	 */
	public int getSleepPerCommit() {
		return sleepPerCommit;
	}
	/**
	 * @param sleepPerCommit the sleepPerCommit to set
	 */
	public void setSleepPerCommit(int sleepPerCommit) {
		// Passed to Thread.sleep after every commit; a negative value makes Thread.sleep throw
		// IllegalArgumentException.
		this.sleepPerCommit = sleepPerCommit;
	}
	/**
	 * @return the acctRegionIdEnd
	 */
	public int getAcctRegionIdEnd() {
		return acctRegionIdEnd;
	}
	/**
	 * @param acctRegionIdEnd the acctRegionIdEnd to set
	 */
	public void setAcctRegionIdEnd(int acctRegionIdEnd) {
		this.acctRegionIdEnd = acctRegionIdEnd;
	}
	/**
	 * @return the acctRegionIdStart
	 */
	public int getAcctRegionIdStart() {
		return acctRegionIdStart;
	}
	/**
	 * @param acctRegionIdStart the acctRegionIdStart to set
	 */
	public void setAcctRegionIdStart(int acctRegionIdStart) {
		this.acctRegionIdStart = acctRegionIdStart;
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
		this.batchDate = batchDate;
	}
	/**
	 * @return the custRegionIdEnd
	 */
	public int getCustRegionIdEnd() {
		return custRegionIdEnd;
	}
	/**
	 * @param custRegionIdEnd the custRegionIdEnd to set
	 */
	public void setCustRegionIdEnd(int custRegionIdEnd) {
		this.custRegionIdEnd = custRegionIdEnd;
	}
	/**
	 * @return the custRegionIdStart
	 */
	public int getCustRegionIdStart() {
		return custRegionIdStart;
	}
	/**
	 * @param custRegionIdStart the custRegionIdStart to set
	 */
	public void setCustRegionIdStart(int custRegionIdStart) {
		this.custRegionIdStart = custRegionIdStart;
	}
	/**
	 * 處理前的準備，預設不做任何事
	 */
	protected void preprocess() throws Exception {
		
	}
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic#process(java.lang.String[])
	 */
	@Override
	public void process(String[] strings) throws Exception {
		// The finally block reports thisRcode and releases the connection even if the config check
		// or any stage throws.
		try {
			// Reset so a reused instance does not carry an error code from an earlier run.
			thisRcode = "0000";
			// 取得 DB 連線
			conn = DBService.getDBService().getConnection("batch");
			// 取得迴圈是否執行 UPDATE 的條件
			autoBalUpdate = Layer2Util.getBatchConfig(APPOINT_LIST_CANCEL_AUTO_BAL_UPDATE);
			// A missing or empty config value stops the run before any term batch or row is
			// written.
			if(StringUtil.isEmpty(autoBalUpdate)) {
				throw new Exception("no TB_SYS_CONFIG setting for '"
					+ APPOINT_LIST_CANCEL_AUTO_BAL_UPDATE + "'!");
			}
			// A hook for subclasses, run after the config is read and before the term batch
			// insert. The cancel pass runs after the add pass has committed its rows, so the
			// cancel query sees those commits.
			preprocess();
			// 處理 term batch
			insertTermBatchInfo();
			// 處理 新增 累計記錄
			processAddAppointList();
			// 處理 取消 累計記錄
			processCancelAppointList();
		} finally {
			setRcode(thisRcode);
			ReleaseResource.releaseDB(conn);
		}
	}
	/**
	 * 建立 term batch bean info 進 DB
	 * @throws Exception
	 */
	protected void insertTermBatchInfo() throws Exception {
		// The batch number comes from the "L" sequence on the same connection as the insert.
		String termBatchNo = SequenceGenerator.getBatchNoByType(conn, "L");
		termBatchInfo = Layer2Util.initTermBatch("L", termBatchNo, batchDate);
		// 建立 term batch bean
		TermBatchBean bean = new TermBatchBean();
		bean.setTermBatchInfo(termBatchInfo);
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		// executeSqls is told not to commit, so whether the insert is durable depends on the
		// connection's commit mode or a later commit on this connection.
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(false);
		sqlsInfo.addSql(bean.getInsertSql());
		log.info("insertTermBatchInfo sqlsInfo:" + sqlsInfo);
		ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
		// Read back from the bean so every row gets the term batch info as the insert left it.
		termBatchInfo = bean.getTermBatchInfo();
	}
	/**
	 * 根據 spring.xml 建立 ProcAppointList 實體
	 */
	public static ProcAppointList getInstance() {
		// A new Spring context is built on each call, with the relative path resolved against the
		// working directory. The bean "procAppointList" must be this class or a subclass, or the
		// cast throws ClassCastException.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		ProcAppointList instance = (ProcAppointList) apContext.getBean("procAppointList");
		return instance;		
	}
	/**
	 * TB_APPOINT_LIST 的欄位依序列出
	 * @return 依序列出的欄位名稱
	 */
	protected String getFieldNames() {
		// Column order must match the indexes 1 to 32 used in map2Info. Adding or moving a column
		// here means shifting every index after it there.
		StringBuffer fieldNames = new StringBuffer();
		fieldNames.append("APPOINT_TYPE");
		fieldNames.append(", APPOINT_ID");
		fieldNames.append(", EXPIRY_DATE");
		fieldNames.append(", LMS_INVOICE_NO");
		fieldNames.append(", AWARD_TYPE");
		fieldNames.append(", PROG_ID");
		fieldNames.append(", CAL_BASE_DAY");
		fieldNames.append(", BONUS_ID");
		fieldNames.append(", BONUS_SDATE");
		fieldNames.append(", BONUS_EDATE");
		fieldNames.append(", BONUS_QTY");
		fieldNames.append(", INFILE");
		fieldNames.append(", ADD_DATE");
		fieldNames.append(", ADD_TIME");
		fieldNames.append(", CANCEL_DATE");
		fieldNames.append(", CANCEL_TIME");
		fieldNames.append(", BATCH_ADD_DATE");
		fieldNames.append(", BATCH_ADD_TIME");
		fieldNames.append(", BATCH_ADD_RCODE");
		fieldNames.append(", BATCH_CANCEL_DATE");
		fieldNames.append(", BATCH_CANCEL_TIME");
		fieldNames.append(", BATCH_CANCEL_RCODE");
		fieldNames.append(", APPOINT_LIST_DESC");
		fieldNames.append(", UPT_USERID");
		fieldNames.append(", UPT_DATE");
		fieldNames.append(", UPT_TIME");
		fieldNames.append(", APRV_USERID");
		fieldNames.append(", APRV_DATE");
		fieldNames.append(", APRV_TIME");
		fieldNames.append(", AL_SERNO");
		fieldNames.append(", PAR_MON");
		fieldNames.append(", PAR_DAY");
		return fieldNames.toString();
	}
	/**
	 * 產生處理"新增"累計記錄的 where 部份
	 * @return
	 */
	protected String getAddWhere() {
		// Selects added rows the batch has not touched. A row that failed earlier already has
		// BATCH_ADD_DATE set and a non-"0000" rcode, so it is not picked up again. A null rcode
		// also fails the = '0000' test under SQL null rules.
		StringBuffer where = new StringBuffer();
		// 只處理有新增的累計記錄
		where.append("ADD_DATE IS NOT NULL");
		where.append(" AND ");
		where.append("ADD_TIME IS NOT NULL");
		where.append(" AND ");
		// 批次尚未處理過新增
		where.append("BATCH_ADD_DATE IS NULL");
		where.append(" AND ");
		where.append("BATCH_ADD_TIME IS NULL");
		where.append(" AND ");
		// 只要上次沒有異常即可
		where.append("BATCH_ADD_RCODE = " + StringUtil.toSqlValueWithSQuote("0000"));
		return where.toString();
	}
	/**
	 * 產生處理"取消"累計記錄的 where 部份
	 * @return
	 */
	protected String getCancelWhere() {
		// Selects rows that have a cancel timestamp, whose batch add finished with "0000", and
		// whose batch cancel has not been recorded yet. A row that failed its add never reaches
		// the cancel pass.
		StringBuffer where = new StringBuffer();
		// 只處理有新增和有取消的累計記錄
		where.append("ADD_DATE IS NOT NULL");
		where.append(" AND ");
		where.append("ADD_TIME IS NOT NULL");
		where.append(" AND ");
		where.append("CANCEL_DATE IS NOT NULL");
		where.append(" AND ");
		where.append("CANCEL_TIME IS NOT NULL");
		where.append(" AND ");
		// 批次已經處理過新增
		where.append("BATCH_ADD_DATE IS NOT NULL");
		where.append(" AND ");
		where.append("BATCH_ADD_TIME IS NOT NULL");
		where.append(" AND ");
		// 批次新增沒有異常
		where.append("BATCH_ADD_RCODE = " + StringUtil.toSqlValueWithSQuote("0000"));
		where.append(" AND ");
		// 批次尚未處理過取消
		where.append("BATCH_CANCEL_DATE IS NULL");
		where.append(" AND ");
		where.append("BATCH_CANCEL_TIME IS NULL");
		where.append(" AND ");
		// 只要上次沒有異常即可
		where.append("BATCH_CANCEL_RCODE = " + StringUtil.toSqlValueWithSQuote("0000"));
		return where.toString();
	}
	/**
	 * 將 result set 的資料帶入 TbAppointListInfo，不考慮資料是否正確、合理
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private TbAppointListInfo map2Info(ResultSet rs) throws SQLException {
		// Every string column that is NULL becomes "", so later code can test for empty instead of
		// null. BONUS_QTY (column 11) is the exception: it stays a BigDecimal and may be null.
		String rs1 = null;
		TbAppointListInfo info = new TbAppointListInfo();
		rs1 = rs.getString(1);
		if(rs1 == null) {
			info.setAppointType("");
		} else {
			info.setAppointType(rs1);
		}
		rs1 = rs.getString(2);
		if(rs1 == null) {
			info.setAppointId("");
		} else {
			info.setAppointId(rs1);
		}
		rs1 = rs.getString(3);
		if(rs1 == null) {
			info.setExpiryDate("");
		} else {
			info.setExpiryDate(rs1);
		}
		rs1 = rs.getString(4);
		if(rs1 == null) {
			info.setLmsInvoiceNo("");
		} else {
			info.setLmsInvoiceNo(rs1);
		}
		rs1 = rs.getString(5);
		if(rs1 == null) {
			info.setAwardType("");
		} else {
			info.setAwardType(rs1);
		}
		rs1 = rs.getString(6);
		if(rs1 == null) {
			info.setProgId("");
		} else {
			info.setProgId(rs1);
		}
		rs1 = rs.getString(7);
		if(rs1 == null) {
			info.setCalBaseDay("");
		} else {
			info.setCalBaseDay(rs1);
		}
		rs1 = rs.getString(8);
		if(rs1 == null) {
			info.setBonusId("");
		} else {
			info.setBonusId(rs1);
		}
		rs1 = rs.getString(9);
		if(rs1 == null) {
			info.setBonusSdate("");
		} else {
			info.setBonusSdate(rs1);
		}
		rs1 = rs.getString(10);
		if(rs1 == null) {
			info.setBonusEdate("");
		} else {
			info.setBonusEdate(rs1);
		}
		info.setBonusQty(rs.getBigDecimal(11));
		rs1 = rs.getString(12);
		if(rs1 == null) {
			info.setInfile("");
		} else {
			info.setInfile(rs1);
		}
		rs1 = rs.getString(13);
		if(rs1 == null) {
			info.setAddDate("");
		} else {
			info.setAddDate(rs1);
		}
		rs1 = rs.getString(14);
		if(rs1 == null) {
			info.setAddTime("");
		} else {
			info.setAddTime(rs1);
		}
		rs1 = rs.getString(15);
		if(rs1 == null) {
			info.setCancelDate("");
		} else {
			info.setCancelDate(rs1);
		}
		rs1 = rs.getString(16);
		if(rs1 == null) {
			info.setCancelTime("");
		} else {
			info.setCancelTime(rs1);
		}
		rs1 = rs.getString(17);
		if(rs1 == null) {
			info.setBatchAddDate("");
		} else {
			info.setBatchAddDate(rs1);
		}
		rs1 = rs.getString(18);
		if(rs1 == null) {
			info.setBatchAddTime("");
		} else {
			info.setBatchAddTime(rs1);
		}
		rs1 = rs.getString(19);
		if(rs1 == null) {
			info.setBatchAddRcode("");
		} else {
			info.setBatchAddRcode(rs1);
		}
		rs1 = rs.getString(20);
		if(rs1 == null) {
			info.setBatchCancelDate("");
		} else {
			info.setBatchCancelDate(rs1);
		}
		rs1 = rs.getString(21);
		if(rs1 == null) {
			info.setBatchCancelTime("");
		} else {
			info.setBatchCancelTime(rs1);
		}
		rs1 = rs.getString(22);
		if(rs1 == null) {
			info.setBatchCancelRcode("");
		} else {
			info.setBatchCancelRcode(rs1);
		}
		rs1 = rs.getString(23);
		if(rs1 == null) {
			info.setAppointListDesc("");
		} else {
			info.setAppointListDesc(rs1);
		}
		rs1 = rs.getString(24);
		if(rs1 == null) {
			info.setUptUserid("");
		} else {
			info.setUptUserid(rs1);
		}
		rs1 = rs.getString(25);
		if(rs1 == null) {
			info.setUptDate("");
		} else {
			info.setUptDate(rs1);
		}
		rs1 = rs.getString(26);
		if(rs1 == null) {
			info.setUptTime("");
		} else {
			info.setUptTime(rs1);
		}
		rs1 = rs.getString(27);
		if(rs1 == null) {
			info.setAprvUserid("");
		} else {
			info.setAprvUserid(rs1);
		}
		rs1 = rs.getString(28);
		if(rs1 == null) {
			info.setAprvDate("");
		} else {
			info.setAprvDate(rs1);
		}
		rs1 = rs.getString(29);
		if(rs1 == null) {
			info.setAprvTime("");
		} else {
			info.setAprvTime(rs1);
		}
		rs1 = rs.getString(30);
		if(rs1 == null) {
			info.setAlSerno("");
		} else {
			info.setAlSerno(rs1);
		}
		rs1 = rs.getString(31);
		if(rs1 == null) {
			info.setParMon("");
		} else {
			info.setParMon(rs1);
		}
		rs1 = rs.getString(32);
		if(rs1 == null) {
			info.setParDay("");
		} else {
			info.setParDay(rs1);
		}
		return info;
	}
	/**
	 * 處理新增的累計記錄
	 * @throws Exception
	 */
	protected void processAddAppointList() throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		int handleCount = 0;
		// 先取出所有符合條件的 TB_APPOINT_LIST
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append(getFieldNames());
		sql.append(" FROM TB_APPOINT_LIST");
		sql.append(" WHERE ");
		sql.append(getAddWhere());
		// Starts as false so the finally block has a value to restore even if getAutoCommit
		// throws.
		boolean autoCommit = false;
		try {
			// 記錄目前 connection 的狀態
			autoCommit = conn.getAutoCommit();
			// 改為不自動 commit
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			// Each row gets its own try block. Only failures outside it, such as a failed next()
			// or commit, end the pass.
			while(rs.next()) {
				try {
					appointListInfo = map2Info(rs);
					// Cleared so that a failed row never rolls back to the savepoint taken for the
					// previous row.
					pbSavepoint = null;
					// 根據 bean 的 propertie 查看版本是否有 pbmFlag
					boolean flag = false;
					try{
						// A reflection probe: the flag becomes true only if TbMemberInfo exposes a
						// readable pbmFlag property. Any exception leaves the flag false and skips
						// pb maintenance. The probe runs again for every row.
						BeanUtils.getProperty(new TbMemberInfo(), "pbmFlag");
						flag = true;
					}catch(Exception ignore){}
					if(flag && "C".equals(appointListInfo.getAppointType())) {
						// JDBC setSavepoint needs auto-commit off, which was set above. The
						// savepoint lets handleOneAppointList undo this row's pb change when its
						// bean step fails.
						pbSavepoint = conn.setSavepoint();
						// The add pass passes the bonus quantity as it is, and the cancel pass
						// passes it negated; for BONUS_QTY 50 that is +50.0 here and -50.0 there.
						String pbRcode = PbUtils.pbMaintain(conn,
							appointListInfo.getAppointId(),
							appointListInfo.getExpiryDate(),
							appointListInfo.getBonusId(),
							appointListInfo.getBonusQty().doubleValue());

						// This exception goes straight to the row catch below, so
						// handleOneAppointList is not called for the row and no error columns are
						// written for it.
						if(!"0000".equals(pbRcode))
							throw new Exception("error when maintain pb,rcode:" + pbRcode);
					}
					handleOneAppointList("P");
				} catch(Exception ignore) {
					// A row failure marks the run 2001 and the loop continues; a later outer
					// failure overwrites this with 2999.
					thisRcode = "2001";
					log.warn("handleOneAppointList error:" +
						ignore.getMessage(), ignore);
				}
				// 檢查是否需要 commit
				handleCount++;
				// Failed rows count too. With recordsPerCommit 1000 and 2500 rows, commits happen
				// after rows 1000 and 2000, and the last 500 rows are committed after the loop.
				if(handleCount % recordsPerCommit == 0) {
					conn.commit();
					Thread.sleep(sleepPerCommit);
				}
			}
			// 最後(不足整數)的資料 commit
			if(handleCount % recordsPerCommit != 0) {
				// With zero rows, 0 % n is 0, so no final commit or sleep takes place.
				conn.commit();
				Thread.sleep(sleepPerCommit);
			}
		} catch(Exception outer) {
			// Rows handled since the last commit are not committed on this path; the exception
			// goes back to process.
			thisRcode = "2999";
			log.warn("processAddAppointList error:" +
				outer.getMessage(), outer);
			throw outer;
		} finally {
			// 恢復 connection 的狀態
			try {
				// If this switches auto-commit back on, JDBC commits the open transaction,
				// including rows still pending after an outer failure.
				conn.setAutoCommit(autoCommit);
			} catch(Exception ignore) {}
			// The connection is passed as null so that only the statement and result set are
			// closed; process releases the connection itself.
			ReleaseResource.releaseDB(null, stmt, rs);
		}
	}
	/**
	 * 處理取消的累計記錄
	 * @throws Exception
	 */
	protected void processCancelAppointList() throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		int handleCount = 0;
		// 先取出所有符合條件的 TB_APPOINT_LIST
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append(getFieldNames());
		sql.append(" FROM TB_APPOINT_LIST");
		sql.append(" WHERE ");
		// Same flow as the add pass, but with the cancel filter, a negated quantity for pb
		// maintenance, and sign "M".
		sql.append(getCancelWhere());
		boolean autoCommit = false;
		try {
			// 記錄目前 connection 的狀態
			autoCommit = conn.getAutoCommit();
			// 改為不自動 commit
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			while(rs.next()) {
				try {
					appointListInfo = map2Info(rs);
					pbSavepoint = null;
					// 根據 bean 的 propertie 查看版本是否有 pbmFlag
					boolean flag = false;
					try{
						BeanUtils.getProperty(new TbMemberInfo(), "pbmFlag");
						flag = true;
					}catch(Exception ignore){}					
					if(flag && "C".equals(appointListInfo.getAppointType())) {
						pbSavepoint = conn.setSavepoint();
						String pbRcode = PbUtils.pbMaintain(conn,
							appointListInfo.getAppointId(),
							appointListInfo.getExpiryDate(),
							appointListInfo.getBonusId(),
							-appointListInfo.getBonusQty().doubleValue());
						if(!"0000".equals(pbRcode))
							throw new Exception("error when maintain pb,rcode:" + pbRcode);
					}					
					// "M" makes a failure record its code in the BATCH_CANCEL_* columns.
					handleOneAppointList("M");
				} catch(Exception ignore) {
					thisRcode = "2001";
					log.warn("handleOneAppointList error:" +
						ignore.getMessage(), ignore);
				}
				// 檢查是否需要 commit
				handleCount++;
				if(handleCount % recordsPerCommit == 0) {
					conn.commit();
					Thread.sleep(sleepPerCommit);
				}
			}
			// 最後(不足整數)的資料 commit
			if(handleCount % recordsPerCommit != 0) {
				conn.commit();
				Thread.sleep(sleepPerCommit);
			}
		} catch(Exception outer) {
			thisRcode = "2999";
			log.warn("processCancelAppointList error:" +
				outer.getMessage(), outer);
			throw outer;
		} finally {
			// 恢復 connection 的狀態
			try {
				conn.setAutoCommit(autoCommit);
			} catch(Exception ignore) {}
			ReleaseResource.releaseDB(null, stmt, rs);
		}
	}
	/**
	 * 處理單一筆的累計異動記錄
	 * @param sign "P" 為新增，"M" 為取消
	 * @throws Exception
	 */
	protected void handleOneAppointList(String sign) throws Exception {
		AddCancelAppointListBean acalBean = null;
		try {
			acalBean = new AddCancelAppointListBean();
			// The bean works on the shared connection, so its statements join the current
			// transaction and can be undone by pbSavepoint.
			acalBean.setConnection(conn);
			// acalBean 初始化
			acalBean.setBatchDate(batchDate);
			acalBean.setAcctRegionIdStart(acctRegionIdStart);
			acalBean.setAcctRegionIdEnd(acctRegionIdEnd);
			acalBean.setCustRegionIdStart(custRegionIdStart);
			acalBean.setCustRegionIdEnd(custRegionIdEnd);
			// 判斷是新增或取消累計記錄
			acalBean.setSign(sign);
			acalBean.setAppointListInfo(appointListInfo);
			// 設定政策
			acalBean.setAutoBalUpdateString(autoBalUpdate);
			acalBean.setTermBatchInfo(termBatchInfo);
			// 執行
			ExecuteSqlsInfo sqlsInfo = acalBean.process();
			log.info("handleOneAppointList sqlsInfo:" + sqlsInfo);
			ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
		} catch(Exception ex) {
			// The row's pb maintenance is undone with it.
			if(pbSavepoint != null) {
				// Undoes everything on this row since the savepoint, including the pb change and
				// any partial bean SQL; earlier rows in the same commit group are kept.
				conn.rollback(pbSavepoint);
			}
			// 記錄錯誤碼與處理時間後寫回 DB
			String dateTime = DateUtil.getTodayString();
			// The first 8 characters are taken as the date and the next 6 as the time; a string
			// shorter than 14 characters throws StringIndexOutOfBoundsException.
			String date = dateTime.substring(0, 8);
			String time = dateTime.substring(8, 14);
			// Only "P" or "M" sets error columns; any other sign still runs the update, with the
			// row unchanged.
			if("P".equals(sign)) {
				appointListInfo.setBatchAddRcode(acalBean.getErrorRcode());
				appointListInfo.setBatchAddDate(date);
				appointListInfo.setBatchAddTime(time);
			} else if("M".equals(sign)) {
				appointListInfo.setBatchCancelRcode(acalBean.getErrorRcode());
				appointListInfo.setBatchCancelDate(date);
				appointListInfo.setBatchCancelTime(time);
			}
			// Written after the rollback so the error stamp survives; the rethrow then lets the
			// caller count the row as 2001.
			updateErrorAppointListInfo();
			throw ex;
		}
	}
	/**
	 * 更新 appointListInfo 進 DB
	 * @throws SQLException
	 */
	public void updateErrorAppointListInfo() throws SQLException {
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		sqlsInfo.setCommit(false);
		// The update runs under a savepoint and without a commit; the caller's commit groups make
		// it durable.
		sqlsInfo.setSavepoint(true);
		sqlsInfo.addSql(appointListInfo.toUpdateSQL());
		log.info("updateErrorAppointListInfo sqlsInfo:" + sqlsInfo);
		ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
	}
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		ProcAppointList procAppointList = null;
		try {
			// The batch date is fetched before the instance is built and applied to it whichever
			// way it is created.
			String batchDate = Layer2Util.getBatchDate();
			// 有 spring.xml 時由 spring 建立實體
			File f = new File(SPRING_PATH);
			// When the spring file exists, its configured bean, including region ranges and commit
			// settings, is used; otherwise the field defaults apply.
			if(f.exists() && f.isFile()){
				procAppointList = getInstance();
			} else {
				procAppointList = new ProcAppointList();
			}
			procAppointList.setBatchDate(batchDate);
			// 執行
			procAppointList.run(args);
		} catch(Exception ignore) {
			// Failures are logged and the process exits with a non-zero status.
			log.warn("ProcAppointList run fail:" + ignore.getMessage(), ignore);
			// Exits with status 1 only when construction or run throws; a normal return leaves the
			// exit to the JVM.
			System.exit(1);
		}
	}
}
