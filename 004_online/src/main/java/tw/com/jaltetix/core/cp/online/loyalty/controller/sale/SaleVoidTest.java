/*
 * Runs a sale from sale_7607.xml and then a void of it with pcode 7608, using the DefMain
 * controller beans. After each step it checks only that the response code passes.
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

public class SaleVoidTest extends TestCase {

	public SaleVoidTest(String arg0) { 
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();		
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
		
	public void testProcessBiz() throws Exception {
		// The service is started inside the test rather than in setUp, and the finally block shuts
		// it down even when a step throws.
		DefMainMock.initDefMainNoSocket("loyalty");
		try {
			saleTest7608();
		} finally {
			DefMain main = (DefMain) DefMain.getBean("Main");
			main.shutdownService();
		}
	}
	private void saleTest7608() throws Exception {
		LMSContext ctx = saleTest7607(); 
		
		BerTLV tlv = ctx.getLMSMsg();
		String invoNo = tlv.getHexStr(0xFF2F);
		
		tlv.addHexStr(0xFF21, String.valueOf(7608));
		StringBuffer strb = new StringBuffer();
		strb.append("0200");//mti
		strb.append("7607");
		String amt = tlv.getHexStr(0xFF2B);		
		// FF34 has the same layout as in the reversal test: 4 + 4 + 10 characters plus the
		// 12-character invoice make 30.
		strb.append(ISOUtil.padLeft(amt==null?"":amt,10,'0'));
		strb.append(tlv.getHexStr(0xFF2F));
		tlv.addHexStr(0xFF34, strb.toString());
		assertTrue(strb.toString(), 30 == strb.toString().length());
		ctx.setTimeTxInit(new Date());
		// Dropping FF2F lets fillLMSInvoiceNo assign the void a new invoice number, different from
		// the sale's.
		tlv.delByTag(0xFF2F);
		
		UnitTestUtil.fillTrace(ctx);
		UnitTestUtil.fillLMSInvoiceNo(ctx);
		assertFalse(invoNo.equals(ctx.getLMSMsg().getHexStr(0xFF2F)));
		BaseController salevoid=(BaseController) DefMain.getBean("SaleVoid");
		salevoid.process(ctx, UnitTestUtil.getContextSender());
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
	}
	private LMSContext saleTest7607() throws Exception {
		LMSContext ctx = UnitTestUtil.readToContext("sale_7607.xml");
				
		BaseController sale = (BaseController) DefMain.getBean("Sale");
		sale.process(ctx, UnitTestUtil.getContextSender());
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		ctx.setLmsPcode(null); 
		return ctx;
	}
}
