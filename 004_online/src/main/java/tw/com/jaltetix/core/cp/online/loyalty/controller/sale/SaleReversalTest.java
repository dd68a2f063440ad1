/*
 * Reverses a sale and checks the stored result. A sale from sale_7607.xml is processed, and the
 * same context is resent with MTI 0400 to the SaleReversal controller. The TB_ONL_TXN row found by
 * the sale's invoice number must then have status "9" and a reversal date and time.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.util.Vector;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;

public class SaleReversalTest extends TestCase{

	public SaleReversalTest(String arg0) {
		super(arg0);
	}
	protected void setUp() throws Exception {
		super.setUp();
		DefMainMock.initDefMainNoSocket("loyalty");
	}
	protected void tearDown() throws Exception {
		super.tearDown();
		DefMain main = ((DefMain) DefMain.getBean("Main"));
		main.shutdownService();
	}
	
	public void testReversal() throws Exception{
		
		LMSContext ctx = saleTest7607();
		
		// Captured before the reversal, so the query finds the sale's own row; only the first row
		// returned is checked.
		String invoiceno = ctx.getLMSMsg().getHexStr(0xFF2F);
		ctx.getIsoMsg().setMTI("0400");
		
		BaseController saleReversal= (BaseController)DefMain.getBean("SaleReversal");
		saleReversal.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		String sql="select status,reversal_date,reversal_time from TB_ONL_TXN where LMS_INVOICE_NO='"+invoiceno+"' ";
		Vector vec = UnitTestUtil.select(sql);
		Vector record = (Vector)vec.get(0);
		assertTrue("reversal status is 9",record.get(0).equals("9"));
		assertNotNull("reversal date:"+record.get(1),record.get(1));
		assertNotNull("reversal time:"+record.get(2),record.get(2));
		
	}
	private LMSContext saleTest7607() throws Exception{
		LMSContext ctx = UnitTestUtil.readToContext("sale_7607.xml");
		BaseController sale= (BaseController)DefMain.getBean("Sale");
		sale.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		// Clears the processing code the sale left on the context, so the reversal starts without
		// it.
		ctx.setLmsPcode(null);
		return ctx;
	}

}
