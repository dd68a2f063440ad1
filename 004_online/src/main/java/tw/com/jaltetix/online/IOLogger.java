package tw.com.jaltetix.online;

/**
 * Records each message a channel receives or sends.
 */
public abstract class IOLogger {

	public abstract void insert(Context ctx);
}
