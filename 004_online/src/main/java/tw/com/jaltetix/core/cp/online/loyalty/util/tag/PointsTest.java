/*
 * JUnit checks for the string constructor of Points, reading each 10-character field as an amount
 * with two implied decimals.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import junit.framework.TestCase;

public class PointsTest extends TestCase {

	public PointsTest(String arg) {
		super(arg);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testPointsString() {
		// Only 20 characters are given, so slots 2 and 3 are never parsed and keep their default
		// of 0.
		Points p = new Points("00000111000000011200");

		assertTrue(p.getPoint(0)==111.00);
		assertTrue(p.getPoint(1)==112.00);
		assertTrue(p.getPoint(2)==0.00);
		assertTrue(p.getPoint(3)==0.00);
	}

	public void testNewPoint() {
		// The second field, 0000010000, reads as 100.00.
		Points p = new Points("0000000000000001000000000000000000000000");

		assertTrue(p.getPoint(0)==0.00);
		assertTrue(p.getPoint(1)==100.00);
		assertTrue(p.getPoint(2)==0.00);
		assertTrue(p.getPoint(3)==0.00);
	}	
}
