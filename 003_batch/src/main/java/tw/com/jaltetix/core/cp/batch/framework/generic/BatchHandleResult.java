package tw.com.jaltetix.core.cp.batch.framework.generic;

/**
 * <pre>
 * Class Name:  BatchHandleResult
 * DESCRIPTION：BatchHandler 的執行結果，rcode 記入 TB_BATCH_RESULT
 * </pre>
 */
public class BatchHandleResult {

	public static final BatchHandleResult DEFAULT_SUCCESS_RESULT = new BatchHandleResult("0000");

	private final String rcode;

	public BatchHandleResult(String rcode) {
		this.rcode = rcode;
	}

	/**
	 * 0000 when nothing failed, 2999 when every item failed, 2001 when some failed.
	 */
	public static BatchHandleResult of(int failed, int total) {
		if (failed == 0) {
			return DEFAULT_SUCCESS_RESULT;
		}
		return new BatchHandleResult(failed == total ? "2999" : "2001");
	}

	public String getRcode() {
		return rcode;
	}
}
