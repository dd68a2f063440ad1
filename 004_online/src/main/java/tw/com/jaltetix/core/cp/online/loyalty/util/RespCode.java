package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * Some names also exist in Rcode with different values: MAC_ERROR, EXPIRED_CARD, INVALID_ISSUER
 * and INVALID_TXN. Qualify them by class when both classes are imported. All values are Strings,
 * so compare them with equals.
 */
public class RespCode {
	/**
	 * Codes group by first character: 00 approval, A errors, B format errors, C checks on card,
	 * issuer, merchant, terminal, amount and balances, D transaction-state errors, E batch and
	 * block results; 95 and FF fall outside these groups.
	 */
	public static final String APPROVAL = "00";
	public static final String BATCH_UPLOAD_START = "95";
	public static final String SYSTEM_ERROR = "FF";
	public static final String DATABASE_ERROR = "A1";
	public static final String LOG_ERROR = "A2";
	public static final String DES_ERROR = "A3";
	public static final String FORMAT_ACTNO_ERROR = "B0";
	public static final String FORMAT_DATETIME_ERROR = "B1";
	public static final String FORMAT_BATCHNO_ERROR = "B2";
	public static final String FORMAT_AMOUNT_ERROR = "B3";
	public static final String FORMAT_TERMINAL_TRANSNO_ERROR = "B4";
	public static final String FORMAT_CARD_TRANSNO_ERROR = "B5";
	public static final String FORMAT_COUNT_ERROR = "B6";
	public static final String FORMAT_ISO8583_ERROR = "B7";  
	public static final String INVALID_ACTNO = "C0";
	public static final String EXPIRED_CARD = "C1";
	public static final String INVALID_ISSUER = "C2";
	public static final String INVALID_MERCHANT = "C3";
	public static final String INVALID_TERMINAL = "C4";
	public static final String INVALID_TERMINAL_FUNC = "C5";
	public static final String INVALID_AMOUNT = "C6";
	public static final String INVALID_TERMINAL_TRANSNO = "C7";
	public static final String INVALID_CARD_TRANSNO = "C8";
	/**
	 * In the C group, C0-C8 come first, then CA-CF; no constant uses C9.
	 */
	public static final String MERCHANT_RELOAD_AMT_EXPIRE = "CA";
	public static final String CARD_RELOAD_BALANCE_EXPIRE = "CB";
	public static final String ISS_RELOAD_BALANCE_EXPIRE = "CC";
	public static final String POINT_NOT_ENOUGH = "CD";
	public static final String TP_ERROR = "CE";
	public static final String MAC_ERROR = "CF";
	public static final String INVALID_TXN = "D0";
	public static final String TXN_NOT_PERMIT = "D1";
	public static final String DUPLICATE_TXN = "D2";
	public static final String DATA_NOT_EXIST = "D3";
	public static final String ORIGINAL_TXN_VOID = "D4";
	public static final String ORIGINAL_TXN_REFUND = "D5";
	public static final String ORIGINAL_TXN_REVERSALED = "D6";
	public static final String BATCH_UPLOAD_OK = "E0";
	public static final String BLOCK_CARD = "E1";
}
