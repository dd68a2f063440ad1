/*
 * Holds the results of awarding and redeeming: per-counter point lists for award and redeem, plus
 * coupon lists split into paper coupons and other coupons. Every field starts non-null. The two
 * counter arrays are sized by LMSContext.getMaxPoint(), and their elements start out null. The
 * getters return the live objects and the setters store references as given, so callers share
 * state with this holder.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;

/**
 * Awarding回來的結果
 * 
 */
public class RVAwardCampaignOutput {

    /**
     * The slots start null, so callers must null-check each element by counter index before using
     * it.
     */
    PointDateList[] counterAward = new PointDateList[LMSContext.getMaxPoint()];
	/**
	 * Paper coupons are kept apart from couponAward, which excludes them.
	 */
	AwardCouponList paperCouponAward = new AwardCouponList();
	AwardCouponList couponAward = new AwardCouponList();

	/**
	 * This array is sized like counterAward, and its slots are likewise null until filled.
	 */
	PointDateList[] counterRedeem = new PointDateList[LMSContext.getMaxPoint()];
	RedeemCouponList paperCouponRedeem = new RedeemCouponList();
    RedeemCouponList couponRedeem = new RedeemCouponList();

    /**
     * @return the counterAward
     */
    public PointDateList[] getCounterAward() {
        // Returns the array itself, so writes by the caller change this object.
        return counterAward;
    }

    /**
     * @param counterAward the counterAward to set
     */
    public void setCounterAward(PointDateList[] counterAward) {
        // The array is stored as given, and its length is not checked against getMaxPoint().
        this.counterAward = counterAward;
    }

    /**
     * @return the counterRedeem
     */
	public PointDateList[] getCounterRedeem() {
        return counterRedeem;
    }

    /**
     * @param counterRedeem the counterRedeem to set
     */
	public void setCounterRedeem(PointDateList[] counterRedeem) {
        this.counterRedeem = counterRedeem;
    }

    /**
     * awaring 傳回的couponGood (不包含坊間券)
     */
    public AwardCouponList getCouponAward() {
        // Changes made to the returned list are visible to anything else holding this output.
        return couponAward;
    }

    /**
     * awaring 傳回的couponGood (不包含坊間券)
     */
    public void setCouponAward(AwardCouponList couponAward) {
        this.couponAward = couponAward;
    }

    /**
     * redeem 傳回的couponGood (不包含坊間券)
     */
    public RedeemCouponList getCouponRedeem() {
        return couponRedeem;
    }

    /**
     * redeem 傳回的couponGood (不包含坊間券)
     */
    public void setCouponRedeem(RedeemCouponList couponRedeem) {
        this.couponRedeem = couponRedeem;
    }

    /**
     * 坊間券 awarding 資訊
     */
    public AwardCouponList getPaperCouponAward() {
        return paperCouponAward;
    }

    /**
     * 坊間券 awarding 資訊
     */
    public void setPaperCouponAward(AwardCouponList paperCouponAward) {
        this.paperCouponAward = paperCouponAward;
    }

    /**
     * 坊間券 redeem 資訊
     */
    public RedeemCouponList getPaperCouponRedeem() {
        return paperCouponRedeem;
    }

    /**
     * 坊間券 redeem 資訊
     */
    public void setPaperCouponRedeem(RedeemCouponList paperCouponRedeem) {
        this.paperCouponRedeem = paperCouponRedeem;
    }

}
