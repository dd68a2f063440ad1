/*
 * Wraps another filter and narrows its cut condition by appending a TERM_SETTLE_FLAG='1' clause.
 */
package tw.com.jaltetix.core.cp.batch.daycut;

public class BalancedDecorator implements CutTermBatchFilter {
	
	private final CutTermBatchFilter filter;
	
	public BalancedDecorator(CutTermBatchFilter handler) {
		filter = handler;
	}
	
	public String getCutCondition() throws Exception {
		return filter.getCutCondition() + " and TERM_SETTLE_FLAG='1'";
	}

}
