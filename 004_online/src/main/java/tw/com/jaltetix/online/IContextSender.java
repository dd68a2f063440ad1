package tw.com.jaltetix.online;

/**
 * Sends a controller's response back where the request came from.
 */
public interface IContextSender {

	/**
	 * @return false when the response could not be sent
	 */
	public boolean send(Context ctx, AbstractController ctrler);
}
