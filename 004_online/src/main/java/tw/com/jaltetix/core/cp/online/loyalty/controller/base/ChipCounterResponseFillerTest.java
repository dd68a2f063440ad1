/*
 * Checks ChipCounterResponseFiller end to end: starts the loyalty main service without sockets,
 * loads a context from an XML fixture, adds a tag 0xFF3A value holding two records, runs doBiz and
 * asserts the parsed transaction codes and point values. The service is shut down in the finally
 * block, so a failed assertion does not leave it running.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponse;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;

public class ChipCounterResponseFillerTest extends TestCase {

	public ChipCounterResponseFillerTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testProcessBiz() throws Exception {
		DefMainMock.initDefMainNoSocket("loyalty");
		try {
		LMSContext ctx = UnitTestUtil.readToContext("ChipResponseFiller.xml");
		// Four 8-character dates, tag "C1" and length "2C" (88 characters) come first, then two
		// 44-character records. The first is code 8807 with quantities 0, 1000, 2000, 3000, and
		// the second is code 8207 with 5000, 0, 0, 0; the filler divides each quantity by 100.
		String tagFF3A = "20080101" + "20080102" + "20080103" + "20080104" + "C12C" + "8807" + "0000000000" + "0000001000" + "0000002000" + "0000003000" + "8207" + "0000005000" + "0000000000" + "0000000000" + "0000000000";
		ctx.getLMSMsg().addHexStr(0xff3a, tagFF3A);
		
		ChipCounterResponseFiller filler = new ChipCounterResponseFiller();
		filler.doBiz(ctx);
			
		PointsResponseList pointResponseList = ctx.getChipCounterResponseList();
		int numList = (pointResponseList != null) ? pointResponseList.size() : 0;
		System.out.println("numList = " + numList);
			
		// Exactly two records are expected: the length 0x2C doubled is 88 characters, divided by
		// the 44-character record size.
		assertTrue(numList == 2);			
		PointsResponse pr = null;
		for(int i = 0 ; i < numList ; i++) {
			pr = pointResponseList.get(i);
			if (pr != null) {
				for (int j = 0 ; j < 4 ; j++) {
					System.out.println("TxnCode    = " + pr.getTxCode());
					System.out.println("ExpiryDate = " + pr.getDates().getDate(j));
					System.out.println("Point" + j + "      = " + pr.getPoints().getPoint(j));
					System.out.println("===========================================");
					
					// Exact double comparison holds here because each raw value is a whole
					// multiple of 100.
					if (pr.getTxCode() == 8807) {
						if  (j == 0 && pr.getPoints().getPoint(j) != 0) {							
							assertTrue(false);
							break;
						}
						if  (j == 1 && pr.getPoints().getPoint(j) != 10) {		
							assertTrue(false);
							break;
						}
						if  (j == 2 && pr.getPoints().getPoint(j) != 20) {			
							assertTrue(false);
							break;
						}
						if  (j == 3 && pr.getPoints().getPoint(j) != 30) {					
							assertTrue(false);
							break;
						}
					} else if (pr.getTxCode() == 8207) {
						if  (j == 0 && pr.getPoints().getPoint(j) != 50) {							
							assertTrue(false);
							break;
						}
						if  (j == 1 && pr.getPoints().getPoint(j) != 0) {		
							assertTrue(false);
							break;
						}
						if  (j == 2 && pr.getPoints().getPoint(j) != 0) {			
							assertTrue(false);
							break;
						}
						if  (j == 3 && pr.getPoints().getPoint(j) != 0) {					
							assertTrue(false);
							break;
						}
					} else {
						// Any other transaction code means the records were split at the wrong
						// offsets.
						assertTrue(false);
						break;
					}
				}
			}
		}
		
		} finally {
		DefMain main = (DefMain) DefMain.getBean("Main");
		main.shutdownService();
		}
	}
}
