package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * LMS 紅利編號
 *
 */

public class BonusID {
	/**
	 * The values are the first character of a bonus id; AdviceUtil filters bonus_id by its first
	 * character on '1', '6' and '8'.
	 */
	public static final char CHIP_POINT   = '1';
	public static final char CHIP_POINT2  = '2';
	public static final char HOST_POINT   = '3';
	public static final char CHIP_COUPON  = '6';
	public static final char HOST_COUPON  = '7';
	public static final char PAPER_COUPON = '8';
	public static final char PAPER_COUPON2 = '9';
	
	/**
	 * 是否為 Host 紅利
	 * @param bonusId
	 */
	public static final boolean isHostBonus(char bonusId) {
		if (bonusId == HOST_COUPON || bonusId == HOST_POINT) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * 是否為 Chip 紅利
	 * @param bonusId
	 */
	public static final boolean isChipBonus(char bonusId) {
		// Only '1' and '6' count here; '2' is a point but not a chip bonus by this test.
		if (bonusId == CHIP_COUPON || bonusId == CHIP_POINT) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * 是否為 points bonus ID
	 * @param bonusId
	 */
	public static final boolean isPointBonus(char bonusId) {
		if (bonusId == HOST_POINT || bonusId == CHIP_POINT  || bonusId == CHIP_POINT2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * 是否為 coupon bonus ID
	 * @param bonusId
	 */
	public static final boolean isCouponBonus(char bonusId) {
		// Paper coupons '8' and '9' are not counted here; use isPaperCoupon for them.
		if (bonusId == HOST_COUPON || bonusId == CHIP_COUPON ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 是否為紙本 BonusID
	 * @param bonusId
	 */
	public static final boolean  isPaperCoupon(char bonusId) {
		if (bonusId == PAPER_COUPON || bonusId ==PAPER_COUPON2 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
}
