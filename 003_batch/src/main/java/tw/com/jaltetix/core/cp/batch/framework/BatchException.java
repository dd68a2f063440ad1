/*
 * Checked exception for batch failures, such as a TB_BATCH_RESULT write, with an optional cause.
 */
package tw.com.jaltetix.core.cp.batch.framework;

/**
 * <pre>
 * Class Name:  BatchException
 * DESCRIPTION：批次執行錯誤
 * </pre>
 */
public class BatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public BatchException(String message) {
		super(message);
	}

	public BatchException(String message, Throwable cause) {
		super(message, cause);
	}
}
