/*
 * Checks that Mediator hands a message to the controller that accepts it and returns that
 * controller's response. It also checks that Mediator returns null, sending nothing, when no
 * controller accepts the message. The anonymous sender records each response, so the test can see
 * what was sent.
 */
package tw.com.jaltetix.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MediatorTest {

	/** Accepts messages of one MTI and answers them with its own response code. */
	static class Ctrl extends AbstractController {
		private final String mti;
		private final String respCode;

		Ctrl(String mti, String respCode) {
			this.mti = mti;
			this.respCode = respCode;
		}

		public boolean isProcess(Context ctx) {
			return mti.equals(ctx.getIsoMsg().getMTI());
		}

		public Context process(Context ctx, IContextSender sender) {
			Context resp = ctx.generateResponse(respCode);
			sender.send(resp, this);
			return resp;
		}
	}

	@Test
	public void dispatchToAcceptingController() {
		final List<Context> sent = new ArrayList<Context>();
		Mediator mediator = new Mediator();
		// The 0400 controller comes first but rejects 0200, so the 0200 controller answers.
		mediator.setCtrlerList(Arrays.asList(new Ctrl("0400", "04"), new Ctrl("0200", "00")));
		Context ctx = new Context();
		ctx.getIsoMsg().setMTI("0200");
		ctx.setScrChannel(new IContextSender() {
			public boolean send(Context resp, AbstractController ctrler) {
				return sent.add(resp);
			}
		});
		Context resp = mediator.onMessage(ctx);
		// generateResponse turns 0200 into 0210, sets field 39 and links the response back to its
		// request.
		assertEquals("0210", resp.getIsoMsg().getMTI());
		assertEquals("00", resp.getIsoMsg().getString(39));
		assertSame(ctx, resp.getOrgCtx());
		assertSame(resp, sent.get(0));

		ctx.getIsoMsg().setMTI("0800");
		// No controller takes 0800, so nothing is returned and the sent list keeps its one entry.
		assertNull(mediator.onMessage(ctx));
		assertEquals(1, sent.size());
	}
}
