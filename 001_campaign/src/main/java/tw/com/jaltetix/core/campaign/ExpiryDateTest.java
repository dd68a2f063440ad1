/*
 * Drives AwardExtend.getPointSdateEdate with a series of transaction dates and prints the start
 * and end dates it writes back into the SdateEdateInfo, leaving the results to be read from
 * standard output. A single SdateEdateInfo is reused across every call, so each case inherits all
 * settings not changed before it.
 */
package tw.com.jaltetix.core.campaign;

import junit.framework.TestCase;

public class ExpiryDateTest extends TestCase {

	public ExpiryDateTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * The first four calls keep end define 1231 with a 12-month cycle and move the transaction
	 * date from September to the days just before, on and after the 1231 value.
	 */
	public void testExpiry() {
		AwardExtend awardExtend = new AwardExtend();
		AwardInput awardInput = new AwardInput();
		SdateEdateInfo sdateEdateInfo = new SdateEdateInfo();

		sdateEdateInfo.setSDateDefine("FIXCUTDT");
		sdateEdateInfo.setEDateDefine("1231");
		sdateEdateInfo.setCycleMonth("12");
		sdateEdateInfo.setTxnDate("20080922");
		awardExtend.getPointSdateEdate(awardInput, sdateEdateInfo, null);
		System.out.println("Sdate = " + sdateEdateInfo.getSDate());
		System.out.println("Edate = " + sdateEdateInfo.getEDate());

		sdateEdateInfo.setTxnDate("20081230");
		awardExtend.getPointSdateEdate(awardInput, sdateEdateInfo, null);
		System.out.println("Sdate = " + sdateEdateInfo.getSDate());
		System.out.println("Edate = " + sdateEdateInfo.getEDate());

		sdateEdateInfo.setTxnDate("20081231");
		awardExtend.getPointSdateEdate(awardInput, sdateEdateInfo, null);
		System.out.println("Sdate = " + sdateEdateInfo.getSDate());
		System.out.println("Edate = " + sdateEdateInfo.getEDate());

		sdateEdateInfo.setTxnDate("20090108");
		awardExtend.getPointSdateEdate(awardInput, sdateEdateInfo, null);
		System.out.println("Sdate = " + sdateEdateInfo.getSDate());
		System.out.println("Edate = " + sdateEdateInfo.getEDate());

		// In the second scenario only end define, transaction date and cycle change, so start
		// define FIXCUTDT still carries over; 20080622 and 20080703 fall on either side of 0630.
		sdateEdateInfo.setEDateDefine("0630");
		sdateEdateInfo.setTxnDate("20080622");
		sdateEdateInfo.setCycleMonth("6");
		awardExtend.getPointSdateEdate(awardInput, sdateEdateInfo, null);
		System.out.println("Sdate = " + sdateEdateInfo.getSDate());
		System.out.println("Edate = " + sdateEdateInfo.getEDate());

		sdateEdateInfo.setTxnDate("20080703");
		awardExtend.getPointSdateEdate(awardInput, sdateEdateInfo, null);
		System.out.println("Sdate = " + sdateEdateInfo.getSDate());
		System.out.println("Edate = " + sdateEdateInfo.getEDate());

	}
}
