package tw.com.jaltetix.svc.cp.online;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;

/**
 * The context of the stored-value server: an LMSContext that also carries the points and coupons
 * reloaded onto the card. The campaign and balance actions read them beside the redeemed ones;
 * a loyalty transaction reloads nothing, so they stay null.
 */
public class SVCContext extends LMSContext {

	protected PointDateList[] hostCounterReload;
	protected AwardCouponList hostCouponReload;
	protected AwardCouponList hostCouponReloadAward;
	protected PointsDatesArea chipCounterReload;

	public PointDateList[] getHostCounterReload() {
		return hostCounterReload;
	}

	public AwardCouponList getHostCouponReload() {
		return hostCouponReload;
	}

	public AwardCouponList getHostCouponReloadAward() {
		return hostCouponReloadAward;
	}

	public PointsDatesArea getChipCounterReload() {
		return chipCounterReload;
	}
}
