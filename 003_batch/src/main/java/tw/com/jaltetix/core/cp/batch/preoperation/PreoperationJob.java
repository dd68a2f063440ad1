/*
 * Base for a job that writes one transaction header and its detail rows on the caller's
 * connection. action runs the steps in a fixed order. It takes an invoice number, runs the
 * subclass's preoperation, builds the header from makeTransaction plus fields copied from
 * terminalBatch, inserts it, and then inserts each detail from makeTransactionDetails.
 * lmsInvoiceNumber is set before the first hook runs, so all three hooks can read it.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.util.Collection;

import tw.com.jaltetix.core.cp.batch.framework.generic.GenericBatchJob;
import tw.com.jaltetix.core.cp.batch.util.BatchSequenceGenerator;
import tw.com.jaltetix.core.cp.batch.util.beans.TransBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TransDtlBean;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;

/**
 * 前置作業批次工作：取得 LMS 交易序號，執行 preoperation，再依 terminalBatch 寫入 TB_TRANS 及 TB_TRANS_DTL
 */
public abstract class PreoperationJob extends GenericBatchJob {

	/**
	 * Gives the source, batch number, settle time and cut time to every header this job writes. It
	 * is final, so one job always writes against the same terminal batch.
	 */
	protected final TbTermBatchInfo terminalBatch;

	/**
	 * Set again at the start of each action call, before preoperation.
	 */
	protected String lmsInvoiceNumber;

	public PreoperationJob(TbTermBatchInfo terminalBatch) {
		this.terminalBatch = terminalBatch;
	}

	@Override
	public void action(Connection connection, String batchDate) throws Exception {
		// The number comes from BatchSequenceGenerator, which uses its own connection rather than
		// the connection passed in.
		lmsInvoiceNumber = BatchSequenceGenerator.getLmsInvoiceNo(batchDate);
		preoperation(connection, batchDate);
		TbTransInfo transInfo = makeTransaction(connection);
		transInfo.setTxnSrc(terminalBatch.getTxnSrc());
		transInfo.setBatchNo(terminalBatch.getBatchNo());
		transInfo.setTermSettleDate(terminalBatch.getTermSettleDate());
		transInfo.setTermSettleTime(terminalBatch.getTermSettleTime());
		transInfo.setCutDate(terminalBatch.getCutDate());
		transInfo.setCutTime(terminalBatch.getCutTime());
		transInfo.setLmsInvoiceNo(lmsInvoiceNumber);
		// The transaction date and time are the terminal batch's settle date and time, not
		// batchDate.
		transInfo.setTxnDate(terminalBatch.getTermSettleDate());
		transInfo.setTxnTime(terminalBatch.getTermSettleTime());
		// The settle date is read as yyyyMMdd. Characters 4-5 give the partition month and
		// characters 6-7 give the day. A value shorter than 8 characters throws
		// StringIndexOutOfBoundsException here.
		transInfo.setParMon(terminalBatch.getTermSettleDate().substring(4, 6));
		transInfo.setParDay(terminalBatch.getTermSettleDate().substring(6, 8));
		TransBean transBean = new TransBean();
		transBean.setTransInfo(transInfo);
		// The header is inserted before makeTransactionDetails is called. A subclass that queries
		// this connection there can therefore already see the header row.
		DBService.getDBService().sqlAction(transBean.getInsertSql(), connection, false);
		for (TbTransDtlInfo detail : makeTransactionDetails(connection)) {
			TransDtlBean detailBean = new TransDtlBean();
			// Each detail bean gets the same transInfo, so every detail row is built against the
			// inserted header.
			detailBean.setTransInfo(transInfo);
			detailBean.setTransDtlInfo(detail);
			DBService.getDBService().sqlAction(detailBean.getInsertSql(), connection, false);
		}
	}

	protected abstract void preoperation(Connection connection, String batchDate) throws Exception;

	protected abstract TbTransInfo makeTransaction(Connection connection) throws Exception;

	protected abstract Collection<TbTransDtlInfo> makeTransactionDetails(Connection connection) throws Exception;
}
