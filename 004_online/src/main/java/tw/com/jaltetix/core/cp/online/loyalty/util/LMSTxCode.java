/*
 * Defines LMS transaction codes as int constants. Each base code ends in 7, its void in 8, its
 * refund in 6 and its refund-void in 9; for example BONUS_REDEEM is 8207, 8208, 8206 and 8209.
 * APPOINT_RELOAD here is 8817, not LMSProcCode's 7307.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

public class LMSTxCode {

	public static final int BONUS_REWARD 	= 8807;
	public static final int APPOINT_RELOAD 	= 8817;
	
	public static final int BONUS_REDEEM 		= 8207;

	public static final int BONUS_REWARD_VOID 		= 8808;
	public static final int BONUS_REWARD_REFUND_VOID  = 8809;

	public static final int BONUS_REDEEM_REFUND_VOID 	= 8209;
	public static final int BONUS_REDEEM_VOID 	= 8208;
	public static final int BONUS_REWARD_REFUND  = 8806;
	public static final int BONUS_REDEEM_REFUND  = 8206;
	
	public static final int REPAIR_ADD = 8507;
	public static final int REPAIR_SUB = 8517;
	public static final int BALANCE_TRANSFER = 8527;
	public static final int CLEAN_EXPIRED_POINT = 8967;

}
