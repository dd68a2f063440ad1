/*
 * JUnit 3 tests of Tag, the fixed-width field string used by the tag actions. They cover reading
 * slices as text, as int and as a scaled double, and writing zero-padded values.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import junit.framework.TestCase;

public class TagTest extends TestCase {
    
    public TagTest(String arg0) {
        super(arg0);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {

        super.tearDown();
    }

    public void testGetStr() {
        Tag tag = new Tag(new int[]{3,4,5},"123ABCD00501");
        assertEquals("123", tag.getStr(0));
        assertEquals("ABCD", tag.getStr(1));
        assertEquals("00501", tag.getStr(2));
    }

    public void testGetInt() {
        Tag tag = new Tag(new int[]{3,4,5},"123ABCD00501");
        assertEquals(123, tag.getInt(0));
        try {
            // getInt on a slice that is not all digits has to throw; if it returns instead, fail
            // ends the test.
            assertEquals("ABCD", tag.getInt(1));
            fail("It must throw Exception.");
        } catch (Exception e) {
            
        }
        assertEquals(501, tag.getInt(2));
    }

    public void testGetDouble() {
        Tag tag = new Tag(new int[]{3,4,5},"123223400501");
        assertEquals(123.0d, tag.getDouble(0,0));
        // The decimals argument shifts the decimal point: "2234" with one decimal reads as 223.4,
        // and "00501" with two reads as 5.01.
        assertEquals(223.4d, tag.getDouble(1,1));
        assertEquals(5.01d, tag.getDouble(2,2));

    }
    
    public void testSet() {
        Tag tag = new Tag(new int[] { 6, 10 });
        tag.setInt(0, 2);
        tag.setDouble(1, 1.11, 2);
        // setInt(0, 2) in width 6 gives "000002", and setDouble with 1.11 and two decimals fills
        // width 10 as "0000000111".
        assertEquals("0000020000000111", tag.toTag());
    }
}
