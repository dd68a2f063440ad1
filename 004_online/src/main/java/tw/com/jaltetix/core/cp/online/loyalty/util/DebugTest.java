/*
 * A JUnit 3 test that boots the loyalty service without sockets and loads a context from
 * DebugTest.xml. It hands that context to the first registered controller that accepts it, then
 * shuts the service down. It asserts nothing, so it passes unless an exception is thrown.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.util.List;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.online.IContextSender;
import tw.com.jaltetix.online.Mediator;

public class DebugTest extends TestCase {

	public DebugTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
		DefMainMock.initDefMainNoSocket("loyalty");
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		// JUnit runs tearDown after every test, including failed ones, so the service started in
		// setUp is shut down each time.
		DefMain main = (DefMain) DefMain.getBean("Main");
		main.shutdownService();
	}

	public void testDebug() throws Exception {
		LMSContext ctx = UnitTestUtil.readToContext("DebugTest.xml");
		
		Mediator mediator = (Mediator) DefMain.getBean("Mediator");
		IContextSender ctxSender = UnitTestUtil.getContextSender();

		List ctrlerList = mediator.getCtrlerList();
		if ((ctrlerList == null) || (ctrlerList.size() == 0))
			return;

		int ctrlSize = ctrlerList.size();
		AbstractController ctrler = null;
		Context ret = null;
		// Controllers are tried in list order and the loop stops at the first match, so later
		// controllers that would also accept ctx never run.
		for (int i = 0; i < ctrlSize; i++) {
			ctrler = (AbstractController)ctrlerList.get(i);
			if (ctrler.isProcess(ctx)) {
				ret = ((BaseController) ctrler).process(ctx, ctxSender);
				break;
			}
		}

	}
	
	
}
