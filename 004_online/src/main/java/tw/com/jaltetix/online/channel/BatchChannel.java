package tw.com.jaltetix.online.channel;

import org.apache.log4j.Logger;

import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IContextSender;
import tw.com.jaltetix.online.Mediator;

/**
 * A channel without a connection, for messages replayed in a batch: receive hands a context to
 * the mediator, and the response is only logged.
 */
public class BatchChannel implements IContextSender {

	private static final Logger logger = Logger.getLogger(BatchChannel.class);

	private Mediator mediator;

	public void receive(Context ctx) {
		ctx.setScrChannel(this);
		mediator.onMessage(ctx);
	}

	public boolean send(Context ctx, AbstractController ctrler) {
		logger.debug("response:\n" + ctx);
		return true;
	}

	public Mediator getMediator() {
		return mediator;
	}

	public void setMediator(Mediator mediator) {
		this.mediator = mediator;
	}

	@Override
	public String toString() {
		return "BatchChannel";
	}
}
