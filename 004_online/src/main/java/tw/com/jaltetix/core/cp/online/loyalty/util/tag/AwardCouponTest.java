/*
 * JUnit tests of AwardCoupon equality, which ignores quantity, and of addQty with a negative
 * amount.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class AwardCouponTest extends TestCase{
  public AwardCouponTest(String arg0) {
    super(arg0);
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testEqualsObject() {
    AwardCoupon c1 = new AwardCoupon();
    c1.setId("000001");
    c1.setStartDate("20060102");
    c1.setEndDate("20060102");
    c1.setQty(5);

    AwardCoupon c2 = new AwardCoupon();
    c2.setId("000001");
    c2.setStartDate("20060102");
    c2.setEndDate("20060102");
    c2.setQty(2);
    
    
    
    // The two coupons are equal despite quantities 5 and 2, yet a plain ArrayList keeps both
    // because add does not check for duplicates.
    assertEquals(c1, c2);
    assertTrue(c1!=c2);
    
    List<AwardCoupon> list=new ArrayList<AwardCoupon>();
    list.add(c1);
    list.add(c2);
    assertTrue(list.size()==2);
    assertTrue(list.contains(c1));
    assertTrue(list.contains(c2));
    
  }
  
  public void testAddQty(){
    AwardCoupon c1 = new AwardCoupon();
    c1.setId("000001");
    c1.setStartDate("20060102");
    c1.setEndDate("20060102");
    c1.setQty(5);

    AwardCoupon c2 = new AwardCoupon();
    c2.setId("000001");
    c2.setStartDate("20060102");
    c2.setEndDate("20060102");
    c2.setQty(2);
    
    // Adding the negated quantity subtracts it: 5 + (-2) = 3.
    c1.addQty(0-c2.getQty());
    assertTrue(c1.getQty()==3);
  }

}
