package tw.com.jaltetix.online;

/**
 * Rewrites a response before it is sent.
 */
public interface IFilter {

	public Context process(Context ctx);
}
