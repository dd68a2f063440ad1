/*
 * JUnit tests for AwardCouponList: merging coupons that are equal by id and dates, and sorting a
 * list by end date.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.Collections;

import junit.framework.TestCase;

public class AwardCouponListTest extends TestCase{
  private AwardCoupon c1, c2, c3;

  public AwardCouponListTest(String arg0) {
    super(arg0);
  }

  protected void setUp() throws Exception {
    super.setUp();
    // setId strips one leading "00", so c1 and c2 get id "0001" and c3 gets "0002". c1 and c2 are
    // equal and differ only in quantity.
    c1 = new AwardCoupon();
    c1.setId("000001");
    c1.setStartDate("20060102");
    c1.setEndDate("20060102");
    c1.setQty(5);

    c2 = new AwardCoupon();
    c2.setId("000001");
    c2.setStartDate("20060102");
    c2.setEndDate("20060102");
    c2.setQty(2);

    c3 = new AwardCoupon();
    c3.setId("000002");
    c3.setStartDate("20060102");
    c3.setEndDate("20060102");
    c3.setQty(2);
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testMergeAdd() {
    AwardCouponList list=new AwardCouponList();
    list.mergeAdd(c1);
    list.mergeAdd(c2);
    list.mergeAdd(c3);    
    assertTrue(list.size()==2);
    // mergeAdd added c2's 2 into the stored object, which is c1 itself, so c1 now holds 7 and both
    // sides agree.
    assertTrue(list.get(0).getQty()==c1.getQty());

    assertTrue(list.get(0).getId().equals(c2.getId()));
    assertTrue(list.get(0).getEndDate().equals(c2.getEndDate()));
    assertTrue(list.get(0).getStartDate().equals(c2.getStartDate()));
    // contains uses equals, which ignores quantity, so c2 is found even though only c1 was stored.
    assertTrue(list.contains(c3));
    assertTrue(list.contains(c1));    
    assertTrue(list.contains(c2));
    assertFalse(c1 == c2);
  }
  
  public void testSort() {
    c1 = new AwardCoupon();
    c1.setId("000003");
    c1.setStartDate("20060102");
    c1.setEndDate("20080102");
    c1.setQty(5);

    c2 = new AwardCoupon();
    c2.setId("000001");
    c2.setStartDate("20050102");
    c2.setEndDate("20060102");
    c2.setQty(2);

    c3 = new AwardCoupon();
    c3.setId("000002");
    c3.setStartDate("20010102");
    c3.setEndDate("20070102");
    c3.setQty(2);
    

    AwardCouponList list=new AwardCouponList();
    list.mergeAdd(c1);
    list.mergeAdd(c2);
    list.mergeAdd(c3);   
    // compareTo orders the list by end date as c2, c3, c1. The order is not asserted, so the test
    // passes as long as sorting throws nothing.
    Collections.sort(list);
    
  }  


}
