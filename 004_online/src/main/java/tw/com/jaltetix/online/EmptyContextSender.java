package tw.com.jaltetix.online;

import org.apache.log4j.Logger;

/**
 * Sends nothing: the response is only logged. For callers without a channel.
 */
public class EmptyContextSender implements IContextSender {

	private static final Logger logger = Logger.getLogger(EmptyContextSender.class);

	public boolean send(Context ctx, AbstractController ctrler) {
		logger.debug("response not sent:\n" + ctx);
		return true;
	}
}
