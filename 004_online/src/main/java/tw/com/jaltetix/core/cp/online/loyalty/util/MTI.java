/*
 * Int message type codes, paired as request and response; each response is its request plus 10
 * (100→110, 800→810). They are ints, so compare them with == and expect no leading zeros when
 * printed.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

public class MTI {
	public static final int AUTH_REQUEST = 100;
	public static final int AUTH_RESPONSE = 110;
	
	public static final int FINANCIAL_REQUEST = 200;
	public static final int FINANCIAL_RESPONSE = 210;
	
	public static final int FINANCIAL_ADVICE_REQUEST = 220;
	public static final int FINANCIAL_ADVICE_RESPONSE = 230;
	
	public static final int FILE_DOWNLOAD_REQUEST = 300;
	public static final int FILE_DOWNLOAD_RESPONSE = 310;
	
	public static final int FILE_UPLOAD_REQUEST = 320;
	public static final int FILE_UPLOAD_RESPONSE = 330;
	
	public static final int REVERSAL_REQUEST = 400;
	public static final int REVERSAL_RESPONSE = 410;
	
	public static final int SETTLEMENT_REQUEST = 500;
	public static final int SETTLEMENT_RESPONSE = 510;
	
	public static final int METWORK_REQUEST = 800;
	public static final int METWORK_RESPONSE = 810;
}
