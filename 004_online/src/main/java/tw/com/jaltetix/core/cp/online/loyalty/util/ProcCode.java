/*
 * Int codes that are all distinct compile-time constants, so they can serve as switch case labels.
 * PURCHASE is 0, the same as an unset int field. PARAMETER_DOWNLOAD_FINISH is PARAMETER_DOWNLOAD
 * plus 1.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * 交易類型 
 * @see Rcode
 *
 */
public class ProcCode {
	public static final int PURCHASE            =     0;
	public static final int RELOAD              =  1000;
	public static final int ACTIVE              =  2000;
	public static final int VOID                = 20000;
	public static final int REFUND              =200000;
	public static final int REFUND_VOID         =220000;
	public static final int CARD_VERIFY         =380000;
	public static final int LMS_FINANCIAL       =888888;
	public static final int BATCH_UPLOAD_ADVICE =900000;
	public static final int PARAMETER_DOWNLOAD  =930000;
	public static final int PARAMETER_DOWNLOAD_FINISH  =930001;
	public static final int BLACKLIST_DOWNLOAD  =950000;
	public static final int SETTLEMENT          =960000;
	
}
