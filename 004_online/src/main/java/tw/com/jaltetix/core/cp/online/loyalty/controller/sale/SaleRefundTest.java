/*
 * Runs a sale from sale_7607.xml and then a refund of it through the SaleRefund controller on the
 * same context, checking that both end with a passing rcode. The service is started inside the
 * test and shut down in a finally block, so it stops even when an assertion fails.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.util.Date;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.util.ISOUtil;

public class SaleRefundTest extends TestCase{

	public SaleRefundTest(String arg0) {
		super(arg0);
	}
	protected void setUp() throws Exception {
		super.setUp();
		
	}
	protected void tearDown() throws Exception {
		
		super.tearDown();
	}
	
	public void testProcessBiz() throws Exception{
		DefMainMock.initDefMainNoSocket("loyalty");
		try {
			saleTest7606();
		} finally {
			DefMain main = ((DefMain) DefMain.getBean("Main"));
			main.shutdownService();
		}
	}
	
	/**
	 * Turns the sale's context into a refund. FF21 carries 7606, and FF34 carries MTI 0200, code
	 * 7607, the amount padded to ten characters and the sale's invoice number. That is 30
	 * characters in all, so the invoice number must be 12.
	 */
	private void saleTest7606() throws Exception{
		LMSContext ctx = saleTest7607();
		BerTLV tlv = ctx.getLMSMsg();
		String invoNo = tlv.getHexStr(0xFF2F);
		
		//trans orig mti,proccode,and teamnial
		tlv.addHexStr(0xFF21, String.valueOf(7606));
		StringBuffer strb = new StringBuffer();
		strb.append("0200");
		strb.append("7607");
		String  amt = tlv.getHexStr(0xFF2B);
		strb.append(ISOUtil.padLeft(amt==null?"":amt, 10, '0') );
		strb.append(tlv.getHexStr(0xFF2F));
		tlv.addHexStr(0xFF34, strb.toString());
		assertTrue(strb.toString(),30==strb.toString().length());
		
		//renew txntime
		ctx.setTimeTxInit(new Date());
		//renew trace and invoice no.
		tlv.delByTag(0xFF2F);
		UnitTestUtil.fillTrace(ctx);
		UnitTestUtil.fillLMSInvoiceNo(ctx);
		//cool trick to verify lmsInvoiceno is autofilled.
		assertFalse(invoNo.equals(ctx.getLMSMsg().getHexStr(0xFF2F)));
		
		BaseController salerefund= (BaseController)DefMain.getBean("SaleRefund");
		salerefund.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
	}
	/**
	 * Runs the sale and hands back its context with the sale's tags still in it.
	 */
	private LMSContext saleTest7607() throws Exception{
		LMSContext ctx = UnitTestUtil.readToContext("sale_7607.xml");
		BaseController sale= (BaseController)DefMain.getBean("Sale");
		sale.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		return ctx;
	}
}
