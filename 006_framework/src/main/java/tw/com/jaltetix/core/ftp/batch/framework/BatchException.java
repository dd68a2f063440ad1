package tw.com.jaltetix.core.ftp.batch.framework;

/**
 * The batch error of this package: the one of core.cp.batch.framework under this package's name.
 */
public class BatchException extends tw.com.jaltetix.core.cp.batch.framework.BatchException {

	private static final long serialVersionUID = 1L;

	public BatchException(String message) {
		super(message);
	}

	public BatchException(String message, Throwable cause) {
		super(message, cause);
	}
}
