/*
 * Narrows another filter's cut condition by appending clauses for TERM_SETTLE_FLAG '9', a set
 * unbalance process date, process code '0000' and a set confirm date.
 */
package tw.com.jaltetix.core.cp.batch.daycut;

/**
 * 依據TERM_SETTLE_FLAG='9',UNBAL_PROC_DATE,UNBAL_PROC_RCODE,UNBAL_CONFIRM_DATE組問題單.
 * 
 *
 */
public class UnbalanceProcessedDecorator implements CutTermBatchFilter {
	
	private final CutTermBatchFilter handler;
	
	/**
	 * UnbalanceProcessedDecorator.
	 * @param cutTermBatchFilter CutTermBatchFilter
	 */
	public UnbalanceProcessedDecorator(CutTermBatchFilter cutTermBatchFilter) {
		handler = cutTermBatchFilter;
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.daycut.CutTermBatchFilter#getCutCondition()
	 */
	public String getCutCondition() throws Exception {
		// The appended text starts with "and" with no space before it, so the wrapped condition
		// must end in whitespace.
		return handler.getCutCondition() + "and TERM_SETTLE_FLAG='9' and UNBAL_PROC_DATE is not null "
				+ "and UNBAL_PROC_RCODE='" + "0000" 
				+ "' and UNBAL_CONFIRM_DATE is not null";
	}

}
