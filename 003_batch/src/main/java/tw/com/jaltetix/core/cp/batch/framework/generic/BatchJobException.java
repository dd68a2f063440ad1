package tw.com.jaltetix.core.cp.batch.framework.generic;

/**
 * <pre>
 * Class Name:  BatchJobException
 * DESCRIPTION：批次工作執行失敗，cause 為 action 丟出的例外
 * </pre>
 */
public class BatchJobException extends Exception {

	private static final long serialVersionUID = 1L;

	public BatchJobException(String message, Throwable cause) {
		super(message, cause);
	}
}
