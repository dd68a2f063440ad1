package tw.com.jaltetix.core.cp.online.loyalty;

/**
 * A transaction cannot go on; the rcode that says why is set on the context before it is thrown.
 */
public class TxException extends Exception {

	private static final long serialVersionUID = -4016472388316127541L;

	public TxException() {
		super();
	}

	public TxException(String message) {
		super(message);
	}
}
