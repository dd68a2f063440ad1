/*
 * Batch job that revisits term batches whose unbalance handling ran and was confirmed, and closes
 * out their unbalanced check transactions. main builds the job from a Spring file and a batch
 * date; process opens one connection with auto-commit off, selects the term batches and, for each,
 * collects TB_CHECK_TXN rows with CONSIST_FLAG '0' and status '1'. Online-origin rows become
 * status '2'; upload-origin rows go through a patcher chosen by online flag, then end as '2' or
 * '3'. Each batch's statements run in one ExecuteSqlsUtil call, and a failing batch only sets
 * rcode 2001 while the rest continue.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsUtil;
import tw.com.jaltetix.service.db.info.TbCheckTxnInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.mgr.TbCheckTxnMgr;
import tw.com.jaltetix.service.db.mgr.TbTermBatchMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * For handling the records which in TB_ONL_TXN, TB_ONL_TXN_ERR, TB_UPLOAD_TXN,
 * TB_UPLOAD_TXN_ERR, but the number or amount between them is different.
 * 
 */
public class PatchUnbalTermBatch extends AbstractBatchBasic {

	private static final String SPRING_PATH = FilenameUtils.separatorsToSystem("config/**/batch/ErrorHandle/PatchUnbalTermBatch/spring.xml");
	private static final String UPLOAD_TXN_PATCHER_MAP_KEYWORD = "uploadTxnPatcherMap";
	private static final Logger LOG = Logger
			.getLogger(PatchUnbalTermBatch.class);
	
	private Connection connection;
	private String batchDate;
	/**
	 * Time part of today's string after its first eight characters, fixed when the object is
	 * created; appended to batchDate to form the settle cutoff.
	 */
	private String batchTime = DateUtil.getTodayString().substring(8);
	/**
	 * Patchers keyed by the check transaction's online flag; must be set before process runs, and
	 * a flag with no entry gets no patch statements.
	 */
	private Map<String, UploadTxnPatcher> patcherMap;
	private TermBatchConditionMaker termBatchConditionMaker;

	@Override
	public void process(String[] args) throws Exception {

		// Per-batch failures are caught inside patchUnbalanceTermBatch, so this catch handles
		// failures in opening the connection, selecting term batches or the final commit, rolling
		// back before rethrowing.
		try {
			connection = BatchUtil.getConnection();
			connection.setAutoCommit(false);

			List<TbTermBatchInfo> termBatchs = getTermBatchs();
			for (TbTermBatchInfo tbTermBatch : termBatchs) {
				patchUnbalanceTermBatch(tbTermBatch);
			}

			connection.commit();
		} catch (Exception e) {
			LOG.warn("Exception when process online txn error", e);
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			ReleaseResource.releaseDB(connection);
		}
	}

	private void patchUnbalanceTermBatch(TbTermBatchInfo tbTermBatch) throws SQLException {
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		sqlsInfo.setCommit(true);
		sqlsInfo.setSavepoint(true);

		try {
			List<TbCheckTxnInfo> tbCheckInfos = getCheckTxns(tbTermBatch);
			for (TbCheckTxnInfo tbCheckTxn : tbCheckInfos) {
				sqlsInfo.getSqls().addAll(patchCheckTxnInfo(tbCheckTxn));
			}
			LOG.info("sqlsInfo:" + sqlsInfo);
			ExecuteSqlsUtil.executeSqls(connection, sqlsInfo );
		} catch (Exception e) {
			LOG.warn("patchUnbalTermBatch error:" + e.getMessage(), e);
			setRcode("2001");
		}
	}

	/**
	 * Only status '1' rows with a known origin table get statements, anything else returns an
	 * empty list; since getCheckTxns already filters on status '1', the origin table decides the
	 * branch.
	 */
	private List<String> patchCheckTxnInfo(TbCheckTxnInfo tbCheckTxn) throws Exception {
		if ("1".equals(tbCheckTxn.getUnbalProcStatus())
			&& ("TB_ONL_TXN".equals(tbCheckTxn.getOrigTable())
				|| "TB_ONL_TXN_ERR".equals(tbCheckTxn.getOrigTable()))) {

			return patchOnlTxnAndErr1(tbCheckTxn);
		} else if ("1".equals(tbCheckTxn.getUnbalProcStatus())
				&& ("TB_UPLOAD_TXN".equals(tbCheckTxn.getOrigTable())
					|| "TB_UPLOAD_TXN_ERR".equals(tbCheckTxn.getOrigTable()))){

			List<String> sqls = new ArrayList<String>();
			// A patcher exception does not stop the batch. None of the patcher's statements are
			// kept, and the row is marked "3" instead of "2". A status the patcher set itself stays.
			try {
				sqls.addAll(patchUploadTxnAndErr1(tbCheckTxn));

				// Still '1' means the patcher left the status alone or no patcher is mapped for
				// the flag, so the row is closed as '2'.
				if ("1".equals(tbCheckTxn.getUnbalProcStatus())) {
					tbCheckTxn.setUnbalProcStatus("2");
					sqls.add(tbCheckTxn.toUpdateSQL());
				}
			} catch (Exception e) {
				tbCheckTxn.setUnbalProcStatus("3");
				sqls.add(tbCheckTxn.toUpdateSQL());
			}
			return sqls;
		}

		return new ArrayList<String>();
	}

	private List<String> patchOnlTxnAndErr1(TbCheckTxnInfo tbCheckTxn) {
		List<String> sqls = new ArrayList<String>();

		tbCheckTxn.setUnbalProcStatus("2");
		sqls.add(tbCheckTxn.toUpdateSQL());

		return sqls;
	}

	private List<String> patchUploadTxnAndErr1(TbCheckTxnInfo tbCheckTxn)
			throws Exception {
		// Pick the patcher by the online flag of the record
		if (patcherMap.get(tbCheckTxn.getOnlineFlag()) != null) {
			return patcherMap.get(tbCheckTxn.getOnlineFlag()).getPatchSQLs(
					connection, tbCheckTxn);
		}

		return new ArrayList<String>();
	}

	/**
	 * Rows of the batch still unbalanced and unprocessed, limited to rcode '0000' or an rcode
	 * flagged for error handling.
	 */
	private List<TbCheckTxnInfo> getCheckTxns(TbTermBatchInfo tbTermBatch) throws SQLException {

		StringBuilder sb = new StringBuilder("");
		sb.append(termBatchConditionMaker.getTermBatchCondition(tbTermBatch));
		sb.append("AND CONSIST_FLAG = '0' AND UNBAL_PROC_STATUS IN ('1') ");
		sb.append("AND (ONL_RCODE = '0000' OR ONL_RCODE IN (SELECT RCODE FROM TB_RCODE WHERE ERR_HANDLE_FLAG = '1')) ");
		Vector<TbCheckTxnInfo> checkTxnInfos = new Vector<TbCheckTxnInfo>();

		new TbCheckTxnMgr(connection).queryMultiple(sb.toString(),
				checkTxnInfos, "ORIG_TABLE, UNBAL_PROC_STATUS");

		return checkTxnInfos;
	}

	private List<TbTermBatchInfo> getTermBatchs() throws SQLException {
		Vector<TbTermBatchInfo> tbTermBatchs = new Vector<TbTermBatchInfo>();
	    new TbTermBatchMgr(connection).queryMultiple(getTermBatchCondition(), tbTermBatchs);
	    
		return tbTermBatchs;
	}

	/**
	 * Selects term batches settled at or before batchDate followed by batchTime, compared as text,
	 * with source 'E', settle flag '9', no cut date or time, and unbalance handling done with
	 * rcode '0000' and confirmed; the text comparison orders correctly only while both date parts
	 * keep a fixed width.
	 */
	private String getTermBatchCondition() {
		StringBuilder sb = new StringBuilder("");
		sb.append("TERM_SETTLE_DATE || TERM_SETTLE_TIME <= '" + batchDate
				+ batchTime + "' AND TXN_SRC = 'E' ");
		sb.append("AND TERM_SETTLE_FLAG = '9' AND CUT_DATE IS NULL AND CUT_TIME IS NULL ");
		sb.append("AND UNBAL_PROC_DATE IS NOT NULL AND UNBAL_PROC_RCODE = '0000' ");
		sb.append("AND UNBAL_CONFIRM_DATE IS NOT NULL");

		return sb.toString();
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}

	public void setPatcherMap(Map<String, UploadTxnPatcher> patcherMap) {
		this.patcherMap = patcherMap;
	}

	/**
	 * Set TermBatchConditionMaker.
	 * 
	 * @param termBatchConditionMaker
	 */
	public void setTermBatchConditionMaker(
			TermBatchConditionMaker termBatchConditionMaker) {
		this.termBatchConditionMaker = termBatchConditionMaker;
	}

	/**
	 * The system property date overrides the batch date; when it is absent or empty, the first
	 * eight characters of today's string are used. run is inherited from AbstractBatchBasic.
	 */
	public static void main(String[] args) {
		String batchDate = System.getProperty("date");
		if (StringUtil.isEmpty(batchDate)) {
			batchDate = DateUtil.getTodayString().substring(0, 8);
		}
		ApplicationContext context = new FileSystemXmlApplicationContext(SPRING_PATH);

		PatchUnbalTermBatch process = new PatchUnbalTermBatch();
		process.setBatchDate(batchDate);
		process.setPatcherMap(getUploadTxnPatcherMap(context));
		process.setTermBatchConditionMaker((TermBatchConditionMaker) context.getBean("termBatchConditionMaker"));
		process.run(args);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, UploadTxnPatcher> getUploadTxnPatcherMap(ApplicationContext context) {
		Map<String, UploadTxnPatcher> patcherMap = new HashMap<String, UploadTxnPatcher>();
		for (String beanName : context.getBeanDefinitionNames()) {
			if (beanName.toUpperCase().contains(UPLOAD_TXN_PATCHER_MAP_KEYWORD.toUpperCase())) {
				patcherMap.putAll((Map<String, UploadTxnPatcher>) context.getBean(beanName));
			}
		}
		
		return patcherMap;
	}

}
