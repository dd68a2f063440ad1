/*
 * Tests two LmsUtil routines with JUnit 3. The first checks that addTagFF33 stores a promo message
 * under tag 0xFF33 of a UTF-8 BerTLV in at most 99 bytes and produces the expected lines. The
 * second pins which mixes of balance, redeem and award lists make pointNotEnough return true or
 * false.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.io.UnsupportedEncodingException;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RVAwardCampaignOutput;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.iso.field.BerTLV;

public class LmsUtilTest extends TestCase {

	/**
	 * JUnit 3 passes the test method name to TestCase, which uses it to pick the method to run.
	 */
	public LmsUtilTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testAddTagFF33() throws UnsupportedEncodingException {
		BerTLV tlv = new BerTLV();
		tlv.setEncod("UTF-8");
		// Each line is 31 UTF-8 bytes: seven 3-byte Chinese characters plus ten ASCII characters.
		// Seven lines come to 217 bytes, so the 99-byte bound below holds only if addTagFF33
		// shortens the message.
		String promoMsg = new String("1天上ABCD地下1234我是誰\n" +
				"2天上ABCD地下1234我是誰\n" +
				"3天上ABCD地下1234我是誰\n" +
				"4天上ABCD地下1234我是誰\n" +
				"5天上ABCD地下1234我是誰\n" +
				"6天上ABCD地下1234我是誰\n" +
				"7天上ABCD地下1234我是誰\n");
		LmsUtil.addTagFF33(tlv,promoMsg);
		byte [] b = tlv.getValue(0xFF33);
		assertTrue(b.length <= 99);
		// There are three '^' marks over two lines. The assertion expects five newline-separated
		// pieces, which is two lines plus one per mark; String.split drops the empty piece after
		// the final \n.
		String promoMsg2 = "1天上^ABCD地下^1234我是誰\n" +
			"2天上ABCD^地下1234我是誰\n" ;
			
		// The same tlv is reused, so the read below relies on this call replacing the value the
		// first call stored.
		LmsUtil.addTagFF33(tlv,promoMsg2);
		byte [] b2 = tlv.getValue(0xFF33);
		
		String result = new String (b2,"UTF-8");
		assertTrue(5 == result.split("\n").length);
	}

	public void testVoidHostPointNotEnough(){
		// Only some slots are filled, so pointNotEnough must accept null entries inside each
		// length-4 array.
		PointDateList[] hostCounterBal = new PointDateList[4];
		RedeemPointList[] hostCounterRedeem = new RedeemPointList[4];
		PointDateList[] hostCounterAward = new PointDateList[4];
		
		hostCounterBal[1] = new PointDateList();
		hostCounterBal[1].add(new PointDate(100.0,"00010101","20101231"));
		
		hostCounterBal[3] = new PointDateList();
		hostCounterBal[3].add(new PointDate(100.0,"00010101","20101231"));
		hostCounterBal[3].add(new PointDate(2000.0,"00010101","20101231"));
		
		hostCounterRedeem[2] = new RedeemPointList();
		RedeemPoint rp = new RedeemPoint();
		rp.setAmt(5000.0);
		rp.setPoint(5000.0);
		rp.setEdate("20091231");
		
		hostCounterRedeem[2].add(rp );
		
		hostCounterRedeem[3] = new RedeemPointList();
		RedeemPoint rp2 = new RedeemPoint();
		rp2.setAmt(500.0);
		rp2.setPoint(500.0);
		rp2.setEdate("20091231");
		
		hostCounterRedeem[3].add(rp2);
		
		LMSContext ctx = new LMSContext();
	    ctx.setHostRVAwardCampaignOutput(new RVAwardCampaignOutput());
		
		
		hostCounterAward[3] = new PointDateList();
		hostCounterAward[3].add(new PointDate(1000.0,"00010101","20101231"));
		hostCounterAward[3].add(new PointDate(1500.0,"00010101","20011231"));
		
		// The inputs are balance 100 at slot 1 and 2100 at slot 3, redeem 5000 at slot 2 and 500
		// at slot 3, and award 2500 at slot 3; with these the result must be false.
		boolean ret = LmsUtil.pointNotEnough(hostCounterBal,hostCounterRedeem,hostCounterAward,ctx);
		assertFalse(ret);
		// redeem at index 3 set to zero points
		hostCounterRedeem[3].get(0).setPoint(0.0);
		hostCounterRedeem[3].get(0).setAmt(0.0);
		ret = LmsUtil.pointNotEnough(hostCounterBal,hostCounterRedeem,hostCounterAward,ctx);
		assertTrue(ret);
		
		// no redeem list at all
		ret =LmsUtil.pointNotEnough(hostCounterBal,null,hostCounterAward,ctx);
		assertTrue(ret);
		
		// With all three arrays null, the call must return false rather than throw.
		ret =LmsUtil.pointNotEnough(null,null,null,ctx);
		assertFalse(ret);
		
		
	}
}
