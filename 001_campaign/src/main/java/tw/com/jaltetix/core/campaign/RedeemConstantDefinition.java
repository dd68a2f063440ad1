/*
 * Holds the string constants for the redeem flow: the system account name, a success code,
 * numbered error codes grouped by what failed, and two CTYPE values. The result codes group by
 * their first two digits. 35xx covers transaction input fields, 36xx card fields and 37xx customer
 * fields. 38xx covers bonus and coupon date definitions, and 39xx covers SQL failures,
 * unrecognised rule-table values and no-match results. Every value is a String, so callers must
 * compare with equals rather than ==, and must keep the exact form, such as "0000" with its
 * leading zeros.
 */
package tw.com.jaltetix.core.campaign;

/**
 * 
 * 常數宣告
 *
 */
public class RedeemConstantDefinition {
	/**
	 * 系統執行帳號
	 */
	public static final String CAMPAIGN_USER = "campaign";
	
	/** Normal process
     */
    public static final String NORMAL_PROCESSING = "0000";
       
    /**
     * 兌換傳入參數
     */	
    public static final String INVALID_REDEEM_PROG_ID = "3501";
    /**
     * From here to 3516, each code names one transaction input field that failed its check. No
     * value repeats anywhere in this class, so a new input check should take the next unused 35xx
     * number.
     */
    public static final String INVALID_REDEEM_LMS_INVOICE_NO = "3502";
    public static final String INVALID_REDEEM_ACQUIRE_ID = "3503";
    public static final String INVALID_REDEEM_MERCH_ID = "3504";
    public static final String INVALID_REDEEM_MERCH_GROUP_ID = "3505";
    public static final String INVALID_REDEEM_TERM_ID = "3506";
    public static final String INVALID_REDEEM_STORE_COUNTER_ID = "3507";
    public static final String INVALID_REDEEM_TRANS_DATE = "3508";
    public static final String INVALID_REDEEM_TRANS_TIME = "3509";
    public static final String INVALID_REDEEM_PCODE = "3510";
    public static final String INVALID_REDEEM_TXN_CODE = "3511";
    public static final String INVALID_REDEEM_CREDIT_AUTH_AMT = "3512";
    public static final String INVALID_REDEEM_CREDIT_AUTH_CODE = "3513";
    public static final String INVALID_REDEEM_TRANS_AMT = "3514";
    public static final String INVALID_REDEEM_TRANS_FROM = "3515";
    public static final String INVALID_REDEEM_ONUS = "3516";
	
    /**
     * 發卡區域Region代號：REGION_ID
     * 發卡會員卡號：ISS_MEM_ID
     * 持卡會員卡號：CARDHOLDER_ID
     * 子卡會員卡號：ASSOCIATOR_ID
     * 現有帳戶編號：ACCT_ID
     * 產品代碼：CARD_PRODUCT
     * 卡號：CARD_NO
     * 到期日 (YYYYMMDD)：EXPIRY_DATE
     * 金融卡所使用信用卡帳號：CREDIT_CARD_NO
     * 金融卡所使用信用卡帳號到期日：CREDIT_EXPIRY_DATE
     * 主子卡註記(P：主卡，S：子卡)：PRIMARY_CARD
     * 卡等級：CARD_LEVEL
     * 卡方案代號：CARD_PLAN
     */
    public static final String INVALID_REDEEM_ISSUE_REGION_ID = "3601";
    /**
     * 3602 to 3613 follow the card fields in the order of the list above, with 3601 standing for
     * REGION_ID.
     */
    public static final String INVALID_REDEEM_ISS_MEM_ID = "3602";
    public static final String INVALID_REDEEM_CARDHOLDER_ID = "3603";
    public static final String INVALID_REDEEM_ASSOCIATOR_ID = "3604";
    public static final String INVALID_REDEEM_ACCT_ID = "3605";
    public static final String INVALID_REDEEM_CARD_PRODUCT = "3606";
    public static final String INVALID_REDEEM_CARD_NO = "3607";
    public static final String INVALID_REDEEM_EXPIRY_DATE = "3608";
    public static final String INVALID_REDEEM_CREDIT_CARD_NO = "3609";
    public static final String INVALID_REDEEM_CREDIT_EXPIRY_DATE = "3610";
    public static final String INVALID_REDEEM_PRIMARY_CARD = "3611";
    public static final String INVALID_REDEEM_CARD_LEVEL = "3612";
    public static final String INVALID_REDEEM_CARD_PLAN = "3613";
    /**
     * 3614 has no entry in the field list above, so its meaning rests on its name alone.
     */
    public static final String INVALID_REDEEM_CARD_WITH_HYLOYAL_APPLET = "3614";
    
    /**
     * 會員ID：CUST_ID
     * 個人或企業 U/C/N/L：PERSON_TYPE
     * 身份證號碼(S) / 統一編號(C) / Loyal身持證號碼(L) / 公司CheckID統編/國民ID(N)：PERSON_ID
     * 會員等級：CUST_LEVEL
     * 子卡人等級		ASSOCIATOR_LEVEL
     * 性別：GENDER
     * 生日(YYYYMMDD)：BIRTHDAY
     * 婚姻狀態：MARRIAGE
     */
    public static final String INVALID_REDEEM_CUST_ID = "3701";
    /**
     * 3702 to 3708 follow the customer fields in the order of the list above, with 3701 standing
     * for CUST_ID.
     */
    public static final String INVALID_REDEEM_PERSON_TYPE = "3702";
    public static final String INVALID_REDEEM_PERSON_ID = "3703";
    public static final String INVALID_REDEEM_CUST_LEVEL = "3704";
    public static final String INVALID_REDEEM_ASSOCIATOR_LEVEL = "3705";
    public static final String INVALID_REDEEM_GENDER = "3706";
    public static final String INVALID_REDEEM_BIRTHDAY = "3707";
    public static final String INVALID_REDEEM_MARRIAGE = "3708";
    
    /**
     * BONUS_S_DATE_DEFINE
     * BONUS_E_DATE_DEFINE
     */ 
    public static final String INVALID_REDEEM_BONUS_SDATE_DEFINE = "3801";
    /**
     * The start and end date definitions get separate codes, so a failure shows which date of the
     * pair was bad.
     */
    public static final String INVALID_REDEEM_BONUS_EDATE_DEFINE = "3802";
    /**
     * COUPON_S_DATE_DEFINE
     * COUPON_E_DATE_DEFINE
     */
    public static final String INVALID_REDEEM_COUPON_SDATE_DEFINE = "3803";
    public static final String INVALID_REDEEM_COUPON_EDATE_DEFINE = "3804";   
    /**
     * 3805 shares the 38xx date range but names a failure in working out a date some months later,
     * not a bad definition field.
     */
    public static final String REDEEM_GET_N_MONTHS_AFTER_SOMEDAY_ERROR = "3805";
    
    
    /**
     * 3901 is for SQL failures. 3902 to 3911 each name the redeem program table and column whose
     * stored value was not recognised.
     */
    public static final String REDEEM_SQL_ERROR = "3901";
    public static final String UNKNOWN_TB_REDEEM_PROG_PERIOD_TYPE = "3902";
    public static final String UNKNOWN_TB_REDEEM_PROG_PERIOD_DTL = "3903";
    public static final String UNKNOWN_TB_REDEEM_PROG_PROG_FOR_WHO = "3904";
    public static final String UNKNOWN_TB_REDEEM_PROG_RULE_CAL_UNIT = "3905";
    public static final String UNKNOWN_TB_REDEEM_PROG_RULE_AMOUNT_CNT_SINGLE = "3906";
    public static final String UNKNOWN_TB_REDEEM_PROG_RULE_PRODUCT_RANGE = "3907";
    public static final String UNKNOWN_TB_REDEEM_PROG_RULE_FIX_MULTIPLE_PERCENT = "3908";
    public static final String UNKNOWN_TB_REDEEM_PROG_LOTTERY_RANGE = "3909";
    public static final String UNKNOWN_TB_REDEEM_PROG_RULE_BONUS_CARRY_FLAG = "3910";
    public static final String UNKNOWN_TB_REDEEM_PROG_RULE_RELATION = "3911";
    /**
     * 3912 is the only 39xx code that is neither an SQL nor an unknown-value error: it marks a
     * request that matched no redeem rule.
     */
    public static final String NOT_MATCH_REDEEM = "3912";
    
    /**
     * CTYPE
     */
    public static final String CTYPE_REDEEM                 = "01";
    /**
     * CTYPE values are two-digit strings, unlike the four-digit result codes above, so the two
     * sets cannot be mixed up by length.
     */
    public static final String CTYPE_BONUS_PRODUCT_REDEEM   = "02";
}
