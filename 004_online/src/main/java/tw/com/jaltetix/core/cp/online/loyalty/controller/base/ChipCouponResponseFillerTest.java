/*
 * Checks that ChipCouponResponseFiller splits a chip coupon response tag into coupons.
 * testProcessBiz loads a context from the ChipResponseFiller.xml fixture and stores five
 * 36-character records as tag FF3B. It then runs doBiz and reads the resulting list back from the
 * context, checking its size and every field of each coupon. The shared main service is started
 * before the context is built and is shut down in a finally block, so a failed assertion does not
 * leave it running.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;

public class ChipCouponResponseFillerTest extends TestCase {

	public ChipCouponResponseFillerTest(String arg0) {
		super(arg0);
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	
	public void testProcessBiz() throws Exception {
		// Starts the loyalty main service without a socket; it has to be running before
		// readToContext is called and before the Main bean is fetched in the finally block.
		DefMainMock.initDefMainNoSocket("loyalty");
		try {
		LMSContext ctx = UnitTestUtil.readToContext("ChipResponseFiller.xml");
		
		String tagFF3B = "";
		// each coupon record:
		// txn code(4)  |coup id(10) |   start date(6)  |end date(6)  | qty coupon(10, in hundredths);
		tagFF3B += "880761000000010701010801010000001000";	// 10 coupons
		tagFF3B += "880861000000020701010801010000002000";	// 20 coupons
		tagFF3B += "880761000000030701010801010000003000";	// 30 coupons
		tagFF3B += "880861000000040701010801010000004000";	// 40 coupons
		tagFF3B += "880761000000050701010801010000005000";	// 50 coupons
		
		//response
		ctx.getLMSMsg().addHexStr(LMSTag.ChipCouponResponseArea, tagFF3B);
		
		ChipCouponResponseFiller filler = new ChipCouponResponseFiller();
		filler.doBiz(ctx);
		
		AwardCouponList awardCouponList = ctx.getChipCouponResponseList();

		/* first check number of the coupon list */
		int numList = (awardCouponList!=null)? awardCouponList.size() : 0;
		System.out.println("numList = " + numList);
		// Five records of 4+10+6+6+10 = 36 characters make 180 characters, and 180 / 36 gives five
		// coupons.
		assertTrue(numList == 5);
		
		/* check each coupon data */
		AwardCoupon ac = null;
		for(int i=0; i<numList ; i++){
			ac = awardCouponList.get(i);
			if(ac!=null){
				System.out.println("TxnCode = "+ ac.getTxCode());
				System.out.println("ID      = "+ ac.getId());
				System.out.println("Qty     = "+ ac.getQty());
				System.out.println("SDate   = "+ ac.getStartDate());
				System.out.println("EDate   = "+ ac.getEndDate());
				System.out.println("===========================================");
				
				// Coupons are matched by id rather than by position, so each id fixes its expected
				// code, quantity and dates; any unexpected id fails the test.
				if("6100000001".equals(ac.getId())){
					if(ac.getTxCode() != 8807
							|| ac.getQty() != 10.0
							|| !"20070101".equals(ac.getStartDate())
							|| !"20080101".equals(ac.getEndDate()) ){
						assertTrue(false);
						break;
					}
				}else if("6100000002".equals(ac.getId())){
					if(ac.getTxCode() != 8808
							|| ac.getQty() != 20.0
							|| !"20070101".equals(ac.getStartDate())
							|| !"20080101".equals(ac.getEndDate()) ){
						assertTrue(false);
						break;
					}					
				}else if("6100000003".equals(ac.getId())){
					if(ac.getTxCode() != 8807
							|| ac.getQty() != 30.0
							|| !"20070101".equals(ac.getStartDate())
							|| !"20080101".equals(ac.getEndDate()) ){
						assertTrue(false);
						break;
					}					
				}else if("6100000004".equals(ac.getId())){
					if(ac.getTxCode() != 8808
							|| ac.getQty() != 40.0
							|| !"20070101".equals(ac.getStartDate())
							|| !"20080101".equals(ac.getEndDate()) ){
						assertTrue(false);
						break;
					}					
				}else if("6100000005".equals(ac.getId())){
					if(ac.getTxCode() != 8807
							|| ac.getQty() != 50.0
							|| !"20070101".equals(ac.getStartDate())
							|| !"20080101".equals(ac.getEndDate()) ){
						assertTrue(false);
						break;
					}					
				}else{
					//not match anything
					assertTrue(false);
					break;
				}
			}
		}
		
		} finally {
		//must shutdown the Main
		DefMain main = (DefMain) DefMain.getBean("Main");
		main.shutdownService();
		}
	}

}
