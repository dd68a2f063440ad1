/*
 * JUnit 3 test case for TagFF49 parsing and encoding.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import junit.framework.TestCase;

import tw.com.jaltetix.util.GenericChecker;
import tw.com.jaltetix.util.ISOUtil;

public class TagFF49Test extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public TagFF49Test(String arg0) {
		super(arg0);
	}

	/**
	 * Checks that parse strips the trailing F padding and reads the quantity, and that toTag
	 * rebuilds the fixed-width string. The GenericChecker results after the assertions are only
	 * printed, not asserted.
	 */
	public void testParse() {
		TagFF49 ff49 = new TagFF49("0123FFFF000001");
		assertEquals("0123", ff49.getProdCode());
		assertEquals(1, ff49.getProdQty());
		
		ff49.setProdCode("12345678");
		ff49.setProdQty(1234);
		assertEquals("12345678001234", ff49.toTag());
		
		String test = new String(ISOUtil.hex2byte("0123FFFF000001"));
		System.out.println(test);
		System.out.println(GenericChecker.checkFormat(test, false, true, false));
		System.out.println(GenericChecker.checkFormat(test, true, true, false));
		System.out.println(GenericChecker.checkFormat(test, true, true, true));
	}

}
