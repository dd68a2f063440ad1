/*
 * Runs one batch on a single "batch" connection in three optional stages: the recover handlers,
 * the batch handler, then one job per row from the job factory. Work is committed after each
 * handler and after each job, so a later failure can undo only uncommitted work. An exception that
 * escapes a stage is rolled back and rethrown, while a failing job is counted inside runJobs and
 * the loop goes on. The rcode is the handler's code unless jobs fail, in which case runJobs
 * overwrites it.
 */
package tw.com.jaltetix.core.cp.batch.framework.generic;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.date.DateUtil;

/**
 * <pre>
 * Class Name:  GenericBatchProcessor
 * DESCRIPTION：通用批次。main 讀取 args[0] 的 Spring 檔，執行其中 id 為 batch 的批次 (AbstractBatchBasic)。
 *              本類別依序：呼叫各 recoverHandler 回復該批次日期前次執行的資料、呼叫 batchHandler、
 *              對 jobFactory 產生的每個 BatchJob 執行 action 並標記成功 / 失敗，每步各自 commit。
 *              recoverHandler 每次執行都先呼叫：重跑某批次日期時先回復前次的結果，首次執行時沒有資料可回復。
 *              -Ddate=yyyyMMdd 指定批次日期 (預設今日)。
 *              rcode (BatchHandleResult.of)：工作全部失敗 2999，部分失敗 2001，記入 TB_BATCH_RESULT。
 * </pre>
 */
public class GenericBatchProcessor extends AbstractBatchBasic {

	private static Logger log = Logger.getLogger(GenericBatchProcessor.class);

	/**
	 * Fixed when the object is built: -Ddate if it is given, otherwise the first 8 characters of
	 * DateUtil.getTodayString().
	 */
	private String batchDate = System.getProperty("date", DateUtil.getTodayString().substring(0, 8));
	private String programName = null;
	/**
	 * Starts as an empty list, so a run with no recover handlers configured skips the loop.
	 */
	private List<RecoverHandler> recoverHandlers = new ArrayList<RecoverHandler>();
	private BatchHandler batchHandler = null;
	private CursorBatchJobFactory jobFactory = null;

	@Override
	public void process(String[] args) throws Exception {
		Connection conn = null;
		try {
			conn = DBService.getDBService().getConnection("batch");
			for (RecoverHandler recoverHandler : recoverHandlers) {
				recoverHandler.recover(conn, batchDate, getBatchResultInfo());
				// Each recovery is committed before the next handler runs, so each one sees the
				// committed result of the handlers before it.
				conn.commit();
			}
			if (batchHandler != null) {
				BatchHandleResult result = batchHandler.handle(conn, batchDate, getBatchResultInfo());
				conn.commit();
				// The handler's code becomes the run's rcode; runJobs replaces it only when at
				// least one job fails.
				setRcode(result.getRcode());
			}
			if (jobFactory != null) {
				runJobs(conn);
			}
		} catch (Exception e) {
			if (conn != null) {
				// Undoes only the work since the last commit; stages that already committed stay
				// in place.
				conn.rollback();
			}
			throw e;
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	private void runJobs(Connection conn) throws Exception {
		jobFactory.init(conn, batchDate, getBatchResultInfo());
		// PreparedStatementUtils.executeQuery returns a List, so all rows are already held in
		// memory and the commits inside the loop do not disturb the iteration.
		conn.commit();
		int total = 0;
		int failed = 0;
		while (jobFactory.hasNext()) {
			total++;
			// Stays null if jobFactory.next() throws; that row is then only counted and logged,
			// with no remarkFailure.
			BatchJob job = null;
			try {
				job = jobFactory.next();
				job.action(conn, batchDate);
				job.remarkSuccess(conn, batchDate);
				conn.commit();
			} catch (Exception e) {
				failed++;
				log.warn(job + " fail:" + e.getMessage(), e);
				// Rolls back the partial action and any success mark before remarkFailure writes
				// its mark in a fresh transaction.
				conn.rollback();
				if (job != null) {
					job.remarkFailure(conn, batchDate, new BatchJobException(String.valueOf(job), e));
					conn.commit();
				}
			}
		}
		log.info(getProgramName() + " jobs:" + total + " failed:" + failed);
		if (failed > 0) {
			// For example, 3 failures out of 10 jobs give 2001, and 10 out of 10 give 2999.
			setRcode(BatchHandleResult.of(failed, total).getRcode());
		}
	}

	@Override
	protected String getProgramName() {
		// A name set through setProgramName overrides the base class's name in the log line.
		return (programName == null) ? super.getProgramName() : programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setRecoverHandlers(List<RecoverHandler> recoverHandlers) {
		this.recoverHandlers = recoverHandlers;
	}

	public void setBatchHandler(BatchHandler batchHandler) {
		this.batchHandler = batchHandler;
	}

	public void setJobFactory(CursorBatchJobFactory jobFactory) {
		this.jobFactory = jobFactory;
	}

	public static void main(String[] args) {
		try {
			ApplicationContext apContext = new FileSystemXmlApplicationContext(args[0]);
			// The bean named batch may be any AbstractBatchBasic, not only a
			// GenericBatchProcessor.
			AbstractBatchBasic batch = (AbstractBatchBasic) apContext.getBean("batch");
			batch.run(args);
		} catch (Exception e) {
			// Exceptions are only logged here; the run's rcode is in TB_BATCH_RESULT.
			log.warn("GenericBatchProcessor run fail:" + e.getMessage(), e);
		}
	}
}
