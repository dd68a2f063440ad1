/*
 * Integration test that runs a sale, voids it and then reverses the void, using the controller
 * beans obtained from DefMain. After each step it checks the response code on the context and
 * reads the affected TB_ONL_TXN rows. setUp starts the loyalty service without a socket, and
 * tearDown shuts it down.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.util.Date;
import java.util.Vector;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.util.ISOUtil;

public class SaleVoidReversalTest extends TestCase {

	public SaleVoidReversalTest(String arg0) { 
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
		
	public void test7608Reversal() throws Exception {
		LMSContext ctx = saleTest7608();
		//execute reversal
		String invoiceno = ctx.getLMSMsg().getHexStr(0xFF2F);
		// MTI 0400 turns the same void message into a reversal of that void.
		ctx.getIsoMsg().setMTI("0400");
		BaseController saleVoidReversal = (BaseController) DefMain.getBean("SaleVoidReversal");
		saleVoidReversal.process(ctx, UnitTestUtil.getContextSender());
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());	
		
		String sql = "select status,reversal_date,reversal_time from TB_ONL_TXN where LMS_INVOICE_NO='"
			+ invoiceno + "' ";		
		Vector vec = UnitTestUtil.select(sql);
		Vector record = (Vector) vec.get(0);
		// The reversed void row must now have status 9 and both a reversal date and a reversal
		// time.
		assertTrue("reversal status is 9", record.get(0).equals("9"));
		assertNotNull("reversal date:"+record.get(1),record.get(1));
		assertNotNull("reversal time:"+record.get(2),record.get(2));
		
		String ff34 = ctx.getLMSMsg().getHexStr(0xFF34);
		System.out.println("ff34:"+ff34);
		// FF34 ends with the sale's invoice number, which is 12 characters long by the layout
		// checked in saleTest7608. The sale row it finds must be back at status 1.
		String saleInvoiceno = ff34.substring(ff34.length()-12);
		sql = "select status,txn_date,txn_time from TB_ONL_TXN where LMS_INVOICE_NO='"
			+ saleInvoiceno + "' ";
		vec = UnitTestUtil.select(sql);
		record = (Vector) vec.get(0);
		assertTrue("org status is 1", record.get(0).equals("1"));
		assertNotNull("reversal date:"+record.get(1),record.get(1));
		assertNotNull("reversal time:"+record.get(2),record.get(2));
	}
	private LMSContext saleTest7608() throws Exception {
		LMSContext ctx = saleTest7607();
		
		BerTLV tlv = ctx.getLMSMsg();
		String saleInvoNo = tlv.getHexStr(0xFF2F);
		
		// FF21 becomes 7608 for the void, and FF34 carries the original's data: 0200, pcode 7607,
		// the FF2B amount left-padded with zeros to 10 characters, then the sale invoice. 4 + 4 +
		// 10 leaves 12 characters for the invoice, which gives the length of 30. A missing amount
		// pads to ten zeros.
		tlv.addHexStr(0xFF21, String.valueOf(7608));
		StringBuffer strb = new StringBuffer();
		strb.append("0200");//mti
		strb.append("7607");
		String amt = tlv.getHexStr(0xFF2B);		
		strb.append(ISOUtil.padLeft(amt==null?"":amt,10,'0'));
		strb.append(tlv.getHexStr(0xFF2F));
		tlv.addHexStr(0xFF34, strb.toString());
		assertTrue(strb.toString(), 30 == strb.toString().length());
		ctx.setTimeTxInit(new Date());
		// Removing the sale's FF2F lets fillLMSInvoiceNo give the void its own invoice number, and
		// the assertFalse below confirms that the two numbers differ.
		tlv.delByTag(0xFF2F);
		
		UnitTestUtil.fillTrace(ctx);
		UnitTestUtil.fillLMSInvoiceNo(ctx);
		assertFalse(saleInvoNo.equals(ctx.getLMSMsg().getHexStr(0xFF2F)));
				
		BaseController salevoid = (BaseController) DefMain.getBean("SaleVoid");
		salevoid.process(ctx, UnitTestUtil.getContextSender());
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		
		String sql = "select status,txn_date,txn_time from TB_ONL_TXN where LMS_INVOICE_NO='"
				+ saleInvoNo + "' ";
		Vector vec = UnitTestUtil.select(sql);
		Vector record = (Vector) vec.get(0);
		// After the void, the sale row must have status C with a positive date and time. The
		// void's own row must have status 1 and point back to the sale through
		// ORIG_LMS_INVOICE_NO.
		assertTrue("void status is C", record.get(0).equals("C"));
		assertTrue("txndate:"+record.get(1), record.get(1) != null && Integer.parseInt((String)record.get(1))>0);
		assertTrue("txndate:"+record.get(2), record.get(2) != null && Integer.parseInt((String)record.get(2))>0);
		
		String invoiceno = ctx.getLMSMsg().getHexStr(0xFF2F);
		sql = "select status,ORIG_LMS_INVOICE_NO from TB_ONL_TXN where LMS_INVOICE_NO='"
				+ invoiceno + "' ";
		vec = UnitTestUtil.select(sql);
		record = (Vector) vec.get(0);
		assertTrue("normal status is 1", record.get(0).equals("1"));
		assertEquals("ORIG_LMS_INVOICE_NO:"+record.get(1),saleInvoNo,record.get(1));
		return ctx;
	}
	private LMSContext saleTest7607() throws Exception {
		LMSContext ctx = UnitTestUtil.readToContext("sale_7607.xml");
				
		BaseController sale = (BaseController) DefMain.getBean("Sale");
		sale.process(ctx, UnitTestUtil.getContextSender());
		assertTrue("rcode:"+ctx.getRcode(),ctx.checkRcode());
		
		String invoiceno = ctx.getLMSMsg().getHexStr(0xFF2F);
		String sql = "select status,txn_date,txn_time from TB_ONL_TXN where LMS_INVOICE_NO='"+ invoiceno + "' ";
		Vector vec = UnitTestUtil.select(sql);
		Vector record = (Vector) vec.get(0);
		assertTrue("normal status is 1", record.get(0).equals("1"));
		assertTrue("txndate:"+record.get(1), record.get(1) != null && Integer.parseInt((String)record.get(1))>0);
		assertTrue("txndate:"+record.get(2), record.get(2) != null && Integer.parseInt((String)record.get(2))>0);
		// The pcode the sale left on the context is cleared before the same context is reused for
		// the void.
		ctx.setLmsPcode(null); 
		return ctx;
	}
}
