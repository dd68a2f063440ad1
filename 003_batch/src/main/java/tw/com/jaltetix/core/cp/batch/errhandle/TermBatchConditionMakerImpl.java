/*
 * Builds a SQL condition string that matches one terminal batch on merchant, terminal, batch
 * number, settle date and settle time. The values come either from a TbTermBatchInfo or from a map
 * keyed by the column names, and both forms produce the same text.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import java.util.Map;

import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * <pre>
 * Class Name:  TermBatchConditionMakerImpl
 * DESCRIPTION：TERM_BATCH條件生成器
 * </pre>
 */

public class TermBatchConditionMakerImpl implements TermBatchConditionMaker {

	/**
	 * 取得條件(根據TERM_BATCH資料生成)
	 * 
	 * @param termBatch
	 * @return
	 */
	@Override
	public String getTermBatchCondition(TbTermBatchInfo termBatch) {
		StringBuilder sb = new StringBuilder("");
		sb.append(new StringBuilder("MERCH_ID='").append(quote(termBatch.getMerchId())).append("' "));
		sb.append(new StringBuilder("AND TERM_ID='").append(quote(termBatch.getTermId())).append("' "));
		sb.append(new StringBuilder("AND BATCH_NO='").append(quote(termBatch.getBatchNo())).append("' "));
		sb.append(new StringBuilder("AND TERM_SETTLE_DATE='").append(quote(termBatch.getTermSettleDate())).append("' "));
		sb.append(new StringBuilder("AND TERM_SETTLE_TIME='").append(quote(termBatch.getTermSettleTime())).append("' "));
		return sb.toString();
	}

	/**
	 * Doubles each single quote so the value stays inside its literal, e.g. O'K becomes O''K; a
	 * null value becomes the text null through String.valueOf.
	 */
	private static String quote(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 取得條件(根據TERM_BATCH資料生成)
	 * 
	 * @param termBatch
	 * @return
	 */
	@Override
	public String getTermBatchCondition(Map<?,?> termBatch) {
		// A missing key yields null, so that column is compared with 'null'; every clause ends in
		// a space, which leaves a trailing space.
		StringBuilder sb = new StringBuilder("");
		sb.append(new StringBuilder("MERCH_ID='").append(quote(termBatch.get("MERCH_ID"))).append("' ")); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(new StringBuilder("AND TERM_ID='").append(quote(termBatch.get("TERM_ID"))).append("' ")); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(new StringBuilder("AND BATCH_NO='").append(quote(termBatch.get("BATCH_NO"))).append("' ")); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(new StringBuilder("AND TERM_SETTLE_DATE='").append(quote(termBatch.get("TERM_SETTLE_DATE"))).append("' ")); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(new StringBuilder("AND TERM_SETTLE_TIME='").append(quote(termBatch.get("TERM_SETTLE_TIME"))).append("' ")); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}
}
