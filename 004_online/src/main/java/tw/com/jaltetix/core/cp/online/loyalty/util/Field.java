package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * Message field numbers follow the ISO 8583 data element numbering. Index 0 stands for the message
 * type, and 48 and 58 are private-use fields.
 */
public class Field {
	
	// Field 0 : Message type
	public static final int MESSAGE_TYPE 	= 0;

	// Field 2 : PAN (Card Number)
	public static final int PAN 			= 2;

	// Field 3 : Processing Code
	public static final int PROC_CODE 		= 3;

	// Field 4 : Transaction Amount
	public static final int TX_AMT 			= 4;

	// Field 11 : Trace Number / STAN
	public static final int TRACE_NBR 		= 11;

	// Field 12 : Local Time
	public static final int LOCAL_TIME 		= 12;

	// Field 13 : Local Date
	public static final int LOCAL_DATE 		= 13;

	// Field 14 : Expiration Date
	public static final int EXPIRY 			= 14;

	// Field 22 : POS Entry Mode
	public static final int POS_ENTRY 		= 22;

	// Field 24 : Network International ID
	public static final int NII 			= 24;

	// Field 25 : POS Condition Code
	public static final int POS_COND 		= 25;

	// Field 37 : Retrieval Reference Number
	public static final int RRN 			= 37;

	// Field 38 : Authorization Identification Response
	public static final int AUTH_ID 		= 38;

	// Field 39 : Response Code
	public static final int RESP_CODE 		= 39;

	// Field 41 : Terminal Id
	public static final int TERMINAL_ID 	= 41;

	// Field 42 : Merchant Id
	public static final int MERCHANT_ID 	= 42;

	//Common
	public static final int PRIVATE_48 		= 48;

	//Reserved for LMS
	public static final int PRIVATE_58 		= 58;
}
