package tw.com.jaltetix.core.cp.online.loyalty;

import java.util.Date;

import junit.framework.TestCase;

/**
 * Checks that cloning an LMSContext keeps its raw data and source-message properties, and that a
 * response generated with code "00" still carries those properties.
 */
public class LMSContextTest extends TestCase {

	public LMSContextTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testClone() {
		LMSContext ctx = new LMSContext();
		String raw = "1234";
		ctx.setRawData(raw);
		ctx.getIsoMsg().setMTI("0200");
		// A Date is stored so the assertions can tell whether the property map reaches each copy.
		ctx.getSrcMsgProperties().put("test", new Date());
		LMSContext cctx = (LMSContext)ctx.clone();
		assertEquals(raw, cctx.getRawData());
		assertNotNull(cctx.getSrcMsgProperties().get("test"));
		
		LMSContext respCtx = (LMSContext)ctx.generateResponse("00");
		assertNotNull(respCtx.getSrcMsgProperties().get("test"));
	}
}
