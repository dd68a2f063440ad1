/*
 * Unit test that replays a stored sale advice message through the "SaleAdvice" controller bean and
 * expects a successful response code.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;

public class SaleAdviceTest extends TestCase {

	public SaleAdviceTest(String arg0) {
		super(arg0);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Starts the loyalty service without a socket, runs one scenario, then shuts down, even when
	 * the assertion fails.
	 */
	public void testProcessBiz() throws Exception {
		DefMainMock.initDefMainNoSocket("loyalty");
		try {
			saleTest7607Advice();
		} finally {
			DefMain main = (DefMain) DefMain.getBean("Main");
			main.shutdownService();
		}
	}
	
	private void saleTest7607Advice() throws Exception{
	    // Loads the request context from the XML fixture and passes it to the controller along
	    // with the test sender. The response code is then checked with ctx.checkRcode.
	    LMSContext ctx = UnitTestUtil.readToContext("sale_7607_advice.xml");
	    BaseController saleAdvice = (BaseController) DefMain.getBean("SaleAdvice");
	    saleAdvice.process(ctx, UnitTestUtil.getContextSender());
	    assertTrue("rcode:" + ctx.getRcode(), ctx.checkRcode());
	}	
	
}
