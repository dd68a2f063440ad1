/*
 * Batch job that takes pending online-transaction error rows whose type is in the configured list
 * and whose response code is flagged for error handling. It drops adjacent rows that share a
 * card/expiry/invoice/date/time key and hands each remaining row to the mediator. process uses one
 * non-autocommit connection and counts the matching rows to decide how many fetch passes of
 * maxRecord rows to make. It commits once at the end, or rolls back and rethrows on any exception.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.online.IBatchMediator;
import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnErrMgr;
import tw.com.jaltetix.util.ReleaseResource;

public class ProcOnlTxnErr extends AbstractBatchBasic {
	private static final Logger LOG = Logger.getLogger(ProcOnlTxnErr.class);
	private static final String SPRING_PATH = FilenameUtils.separatorsToSystem("config/batch/ErrorHandle/ProcOnlTxnErr/spring.xml");

	private String[] types = {"A"};
	private int maxRecord = 5000;
	private BatchMediatorFactory factory = new BatchMediatorFactoryImpl();
	
	private Connection connection;
	private IBatchMediator mediator;
	
	@Override
	public void process(String[] args) throws Exception {
		try {
			this.connection = BatchUtil.getConnection();
			this.connection.setAutoCommit(false);
			this.mediator = this.factory.getMediator();
			int count = new TbOnlTxnErrMgr(this.connection).getCount(getCondition());
			// Number of fetch passes, rounded up: 12001 rows with maxRecord 5000 gives
			// ceil(2.4002) = 3, while zero rows gives 0 passes and only the commit runs.
			int times = (int) Math.ceil(((double) count) / maxRecord);
			
			for(int i=0;i<times;i++) {
				// Each pass runs the same condition again and fetches rows 1 to maxRecord.
				for(TbOnlTxnErrInfo info: getListAfterFilter(getOnlineTxnErrorList(this.connection))) {
					this.mediator.process(info);
				}
			}
			this.connection.commit();
		} catch (Exception e) {
			LOG.warn("Exception when process online txn error",e);
			if (this.connection != null) {
				this.connection.rollback();
			}
			throw e;
		} finally {
			ReleaseResource.releaseDB(this.connection);
		}	
	}
	
	/**
	 * Keeps a row only when its key differs from the row just before it, so duplicates are removed
	 * only when they sit next to each other; the first row is always kept.
	 */
	private List<TbOnlTxnErrInfo> getListAfterFilter(List<TbOnlTxnErrInfo> list) throws SQLException {
		List<TbOnlTxnErrInfo> filterList = new ArrayList<TbOnlTxnErrInfo>();
		String previousKey = "";
		for(TbOnlTxnErrInfo info : list) {
			String thisKey = this.getKey(info);
			if(!previousKey.equals(thisKey)) {
				previousKey = thisKey;
				filterList.add(info);
			}
		}
		LOG.info(new StringBuilder("After filter count:").append(filterList.size()));
		return filterList;
	}
	
	private String getKey(TbOnlTxnErrInfo info) {
		StringBuilder sb = new StringBuilder("");
		sb.append(info.getCardNo());
		sb.append(":");
		sb.append(info.getExpiryDate());
		sb.append(":");
		sb.append(info.getLmsInvoiceNo());
		sb.append(":");
		sb.append(info.getTxnDate());
		sb.append(":");
		sb.append(info.getTxnTime());
		return sb.toString();
	}
	
	private List<TbOnlTxnErrInfo> getOnlineTxnErrorList(Connection connection) throws SQLException {
		Vector<TbOnlTxnErrInfo> result = new Vector<TbOnlTxnErrInfo>();
		// Fetches at most maxRecord rows starting at row 1; the column list passed last is the
		// same five fields that getKey joins.
		new TbOnlTxnErrMgr(connection).queryMultiple(this.getCondition(), 1, this.maxRecord, result, "CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, TXN_DATE, TXN_TIME");
		return result;
	}
	
	/**
	 * With the default types this yields ERR_TYPE IN ('A') AND ...; the final clause keeps only
	 * rows whose ERR_PROC_DATE is null.
	 */
	private String getCondition() {
		StringBuilder sb = new StringBuilder();
		sb.append("ERR_TYPE IN (");
		String separator = "";
		for(String type : this.types) {
			sb.append(separator);
			sb.append(new StringBuilder("'").append(type).append("'"));
			separator = ",";
		}
		sb.append(") AND ONL_RCODE IN (SELECT RCODE FROM TB_RCODE WHERE ERR_HANDLE_FLAG = '1') AND ERR_PROC_DATE IS NULL");
		return sb.toString();
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

	public void setMaxRecord(int maxRecord) {
		this.maxRecord = maxRecord;
	}

	public void setFactory(BatchMediatorFactory factory) {
		this.factory = factory;
	}

	public static void main(String[] args) {
		ProcOnlTxnErr.getInstance().run(args);
	}
	
	/**
	 * Takes bean procOnlTxnErr from the Spring file only when that path is an existing regular
	 * file, so its setters can replace types, maxRecord and factory; otherwise the defaults hold.
	 */
	private static ProcOnlTxnErr getInstance() {
		File file = new File(SPRING_PATH);
		if(file.exists() && file.isFile()) {
			return (ProcOnlTxnErr) new FileSystemXmlApplicationContext(SPRING_PATH).getBean("procOnlTxnErr");
		} else {
			return new ProcOnlTxnErr();
		}
	}

}
