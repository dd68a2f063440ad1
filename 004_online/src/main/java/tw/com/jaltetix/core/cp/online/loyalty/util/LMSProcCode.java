/*
 * Defines LMS processing codes as int constants, plus the characters that classify them. In each
 * redeem and sale family, the base code ends in 7, its void in 8 and its refund in 6, matching
 * SALE_CHAR, VOID_CHAR and REFUND_CHAR. CampaignInfo.setPCode compares the fourth character of a
 * code string against VOID_CHAR and REFUND_CHAR.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

public class LMSProcCode {

	/**
	 * These are chars, not ints, so they can be compared directly with String.charAt; '7' == 7
	 * would be false.
	 */
	public static final char SALE_CHAR 		= '7';
	public static final char VOID_CHAR 		= '8';
	public static final char REFUND_CHAR 	= '6';

	//Appoint Redeem
	public static final int REDEEM_POINT  		= 7207;
	public static final int REDEEM_GIFT   		= 7237;
	public static final int REDEEM_COUPON 	= 7217;

	//Appoint Redeem Void
	public static final int REDEEM_POINT_VOID  		= 7208;
	public static final int REDEEM_GIFT_VOID   		= 7238;
	public static final int REDEEM_COUPON_VOID 		= 7218;

	//Appoint Redeem refund
	public static final int REDEEM_POINT_REFUND  		= 7206;
	public static final int REDEEM_GIFT_REFUND   		= 7236;
	public static final int REDEEM_COUPON_REFUND 	= 7216;
	
	// 特約商店異動
	public static final int RELOAD_APPOINT 		= 7307;
	public static final int BALANCE_TRANSFER 	= 7317;
	
	// 硬體特店
	public static final int EDC_REFUND = 7506;
	public static final int REPAIR 				= 7507;
	public static final int CARD_REDEMPTION 	= 7577;

	public static final int SALE_LOYALTY 			= 7607;
	public static final int SALE_BONUS			= 7617;
	public static final int SALE_INSTALL 			= 7627;
	public static final int SALE_BONUS_EXCHANGE 	= 7637;
	public static final int SALE_CASH_COUPON 		= 7657;
	public static final int SALE_DISCOUNT_COUPON 	= 7667;
	public static final int SALE_CASH_EXCHANGE 		= 7677;

	public static final int SALE_LOYALTY_VOID 			= 7608;
	public static final int SALE_BONUS_VOID 			= 7618;
	public static final int SALE_INSTALL_VOID 			= 7628;
	public static final int SALE_BONUS_EXCHANGE_VOID 	= 7638;
	public static final int SALE_CASH_COUPON_VOID 		= 7658;
	public static final int SALE_DISCOUNT_COUPON_VOID 	= 7668;
	public static final int SALE_CASH_EXCHANGE_VOID 	= 7678;

	public static final int SALE_LOYALTY_REFUND 			= 7606;
	public static final int SALE_BONUS_REFUND 			= 7616;
	public static final int SALE_INSTALL_REFUND 			= 7626;
	public static final int SALE_BONUS_EXCHANGE_REFUND 	= 7636;
	public static final int SALE_CASH_COUPON_REFUND 		= 7656;
	public static final int SALE_DISCOUNT_COUPON_REFUND 	= 7666;
	public static final int SALE_CASH_EXCHANGE_REFUND 	= 7676;		

	public static final int COME_STORE_AWARD 	= 7807;
	public static final int BIRTHDAY_AWARD 		= 7877;
	/**
	 * Has the same value, 7307, as RELOAD_APPOINT, so either name matches the same code; a switch
	 * listing both as cases will not compile.
	 */
	public static final int APPOINT_RELOAD 		= 7307;
	/**
	 * Ends in 9, which matches none of the three class characters, so setPCode treats "7609" like
	 * a sale and sets the campaign flag to 1.
	 */
	public static final int SALE_REFUND_VOID = 7609;
	public static final int INQ_BALANCE 	= 7567;

}
