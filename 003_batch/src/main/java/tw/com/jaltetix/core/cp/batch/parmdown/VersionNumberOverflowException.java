/*
 * Checked exception that carries only a message string, with no cause or extra fields.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

public class VersionNumberOverflowException extends Exception {

	private static final long serialVersionUID = 1020789093676756619L;

	public VersionNumberOverflowException(String message) {
		super(message);
	}

}
