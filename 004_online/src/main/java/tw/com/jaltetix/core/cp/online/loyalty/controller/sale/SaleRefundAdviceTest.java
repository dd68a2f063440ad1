/*
 * Drives refund advices end to end against a loyalty service started without sockets. Each test
 * first runs a sale from sale_7607.xml, then rewrites the same context into a refund advice that
 * points back at that sale through tags FF21 and FF34. One test sends the advice with no refund
 * before it and expects rcode 1824. The other runs the refund first and then the advice, and
 * expects both to pass. setUp starts the service and tearDown shuts it down, so the service is
 * started and stopped around every test.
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

public class SaleRefundAdviceTest extends TestCase{

	public SaleRefundAdviceTest(String arg0) {
		super(arg0);
	}
	protected void setUp() throws Exception {
		super.setUp();
		DefMainMock.initDefMainNoSocket("loyalty");
		
	}
	protected void tearDown() throws Exception {
		DefMain main = (DefMain) DefMain.getBean("Main");
		main.shutdownService();
		super.tearDown();
	}
	
	
	public void testSaleTest7606NotFount() throws Exception{
		LMSContext ctx = saleTest7607();
		ctx.getIsoMsg().setMTI("0220");
		BerTLV tlv = ctx.getLMSMsg();
		String invoNo = tlv.getHexStr(0xFF2F);
		
		//trans orig mti,proccode,and teamnial
		tlv.addHexStr(0xFF21, String.valueOf(7606));
		// Builds the original-transaction data: MTI 0200, code 7607, the amount left-padded with
		// '0' to ten characters, then the sale's invoice number. The length check of 30 leaves 12
		// characters for the invoice number (30 - 4 - 4 - 10). An amount of 1500 becomes
		// 0000001500.
		StringBuffer strb = new StringBuffer();
		strb.append("0200");
		strb.append("7607");
		String  amt = tlv.getHexStr(0xFF2B);
		// A missing FF2B amount becomes an empty string, so the amount part is all zeros.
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
		
		// No refund was run for this sale, so the advice is asserted to end with rcode 1824 rather
		// than a passing code.
		BaseController salerefundadvice= (BaseController)DefMain.getBean("SaleRefundAdvice");
		salerefundadvice.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),"1824".equals(ctx.getRcode()));
		
	}
	public void testSaleTest7606() throws Exception{
		LMSContext ctx = saleTest7607();
		ctx.getIsoMsg().setMTI("0220");
		
		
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
		
		// The refund is sent as a 0200 request first, so the advice below has a refund to follow.
		// The MTI is switched back to 0220 for the advice.
		BaseController salerefund= (BaseController)DefMain.getBean("SaleRefund");
		ctx.getIsoMsg().setMTI("0200");
		salerefund.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		
		
		BaseController salerefundadvice= (BaseController)DefMain.getBean("SaleRefundAdvice");
		ctx.getIsoMsg().setMTI("0220");
		// FF35 is added only after the refund has run, so it is seen by the advice alone.
		ctx.getLMSMsg().addHexStr(0xFF35, "1111");
		salerefundadvice.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		
	}
	/**
	 * Runs the sale that the refunds point back at, and fails the test unless its rcode passes
	 * checkRcode. The same context, with the sale's tags still in it, is returned for reuse.
	 */
	private LMSContext saleTest7607() throws Exception{
		LMSContext ctx = UnitTestUtil.readToContext("sale_7607.xml");
		BaseController sale= (BaseController)DefMain.getBean("Sale");
		sale.process(ctx,UnitTestUtil.getContextSender()); 
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		return ctx;
	}

}
