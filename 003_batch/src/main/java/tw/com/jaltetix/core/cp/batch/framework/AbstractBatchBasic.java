/*
 * Runs a batch job inside a TB_BATCH_RESULT record: run inserts a start row, calls the subclass's
 * process, and, whenever the start row was written, updates it with end time and rcode. Subclasses
 * report partial failure through setRcode, and an exception from process turns a still-successful
 * rcode into 2999. Each record write uses its own batch connection and commits at once, apart from
 * any connection process uses.
 */
package tw.com.jaltetix.core.cp.batch.framework;

import java.sql.Connection;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.date.DateUtil;

/**
 * <pre>
 * Class Name:  AbstractBatchBasic
 * DESCRIPTION：批次基本類別。run 於 TB_BATCH_RESULT 記錄開始，執行 process，
 *              再記錄結束時間與 rcode (0000 成功；process 丟出例外而未設定 rcode 時為 2999)。
 *              -DmemId、-DjobId、-DjobTime 指定本次執行的會員與排程 (getBatchResultInfo)。
 * </pre>
 */
public abstract class AbstractBatchBasic implements IBatchResult, IBatchProcess {

	private static Logger log = Logger.getLogger(AbstractBatchBasic.class);

	public static final String SUCCESS_RCODE = "0000";
	public static final String FAIL_RCODE = "2999";

	/**
	 * Starts as success; process or run may replace it, and run writes whatever it holds at the
	 * end.
	 */
	private String rcode = SUCCESS_RCODE;
	private TbBatchResultInfo batchResultInfo = null;

	public abstract void process(String[] args) throws Exception;

	/**
	 * 執行批次：記錄開始、process、記錄結束。process 的例外於記錄後以 RuntimeException 丟出。
	 */
	public void run(String[] args) {
		TbBatchResultInfo info = null;
		try {
			// If the start row can't be written, info stays null, the exception fails the run, and
			// no end row is attempted.
			info = openBatchResult();
			batchResultInfo = info;
			process(args);
		} catch (Exception e) {
			log.error(getProgramName() + " fail:" + e.getMessage(), e);
			// A code process already set, such as 2001, is kept rather than overwritten.
			if (SUCCESS_RCODE.equals(rcode)) {
				rcode = FAIL_RCODE;
			}
			// Checked exceptions are wrapped, so run needs no throws clause.
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		} finally {
			try {
				if (info != null) {
					// A failure to write the end row is only logged, so it doesn't replace the
					// exception from process.
					closeBatchResult(rcode, info);
				}
			} catch (BatchException be) {
				log.warn(be.getMessage(), be);
			}
		}
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	/**
	 * 本次執行的 TB_BATCH_RESULT 記錄 (run 之前為 null)
	 */
	public TbBatchResultInfo getBatchResultInfo() {
		return batchResultInfo;
	}

	protected String getProgramName() {
		return getClass().getSimpleName();
	}

	public TbBatchResultInfo openBatchResult() throws BatchException {
		// For example, 20261217010015 splits into start date 20261217 and start time 010015.
		String now = DateUtil.getTodayString();
		TbBatchResultInfo info = new TbBatchResultInfo();
		info.setProgramName(getProgramName());
		info.setStartDate(now.substring(0, 8));
		info.setStartTime(now.substring(8, 14));
		// memId, jobId and jobTime come from -D options; absent ones are stored as null.
		info.setMemId(System.getProperty("memId"));
		info.setJobId(System.getProperty("jobId"));
		info.setJobTime(System.getProperty("jobTime"));
		Vector<Object> params = new Vector<Object>();
		params.add(info.getProgramName());
		params.add(info.getStartDate());
		params.add(info.getStartTime());
		params.add(info.getMemId());
		params.add(info.getJobId());
		params.add(info.getJobTime());
		executeResultSql("insert into TB_BATCH_RESULT (PROGRAM_NAME, START_DATE, START_TIME, MEM_ID, JOB_ID, JOB_TIME)"
				+ " values (?, ?, ?, ?, ?, ?)", params);
		return info;
	}

	public void closeBatchResult(String status, TbBatchResultInfo info) throws BatchException {
		String now = DateUtil.getTodayString();
		Vector<Object> params = new Vector<Object>();
		params.add(now.substring(0, 8));
		params.add(now.substring(8, 14));
		params.add(status);
		params.add(info.getProgramName());
		params.add(info.getStartDate());
		params.add(info.getStartTime());
		// The three key columns plus END_DATE is null pick the row this run opened, not one
		// already closed.
		executeResultSql("update TB_BATCH_RESULT set END_DATE = ?, END_TIME = ?, RCODE = ?"
				+ " where PROGRAM_NAME = ? and START_DATE = ? and START_TIME = ? and END_DATE is null", params);
	}

	private void executeResultSql(String sql, Vector<Object> params) throws BatchException {
		Connection conn = null;
		try {
			// A separate connection committed at once keeps the record even if process rolls back
			// its own work.
			conn = DBService.getDBService().getConnection("batch");
			DbUtil.sqlAction(sql, params, conn);
			conn.commit();
		} catch (Exception e) {
			throw new BatchException("TB_BATCH_RESULT:" + e.getMessage(), e);
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}
}
