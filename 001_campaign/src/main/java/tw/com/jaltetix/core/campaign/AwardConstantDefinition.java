/*
 * Shared constants for the award matching code: small int codes for step outcomes, period kinds
 * and timing, string and char values that card, customer and program attributes are matched
 * against, and four-character result codes. Every field is static final and initialised with a
 * constant, so Java copies each value into the classes that read it. Changing a value therefore
 * means rebuilding every class that uses it, not only this one.
 */
package tw.com.jaltetix.core.campaign;

/**
 * No instance state exists here; every member is a static field read through the class name.
 */
public class AwardConstantDefinition {
	
	/**
	 * OK through FALSE are five distinct ints, 0 to 4; TRUE and FALSE are int codes, not booleans,
	 * so they are compared with == and cannot stand as an if condition.
	 */
	public static final int OK = 0;
	public static final int CONTINUE = 1;
	public static final int BREAK = 2;
	public static final int TRUE = 3; 
	public static final int FALSE = 4;
	
	/**
	 * A String, so it is compared with equals; == would test identity, not text.
	 */
	public static final String MAINTAIN_AWARD_CNT_QTY_ACCUMULATION = "No";
	
	/**
	 * These user strings are lower case and equals is case-sensitive, so ONLINE_USER ("online")
	 * never equals ONLINE ("Online") declared below.
	 */
	public static final String CAMPAIGN_USER = "campaign";   
	
	public static final String ONLINE_USER = "online";
	public static final String OWNER_USER = "owner";
	
	public static final String AWARD = "A";
	
	public static final String ONUS = "OnUs";
	public static final String OFFUS = "OffUs";

  public static final String ONLINE = "Online";
  public static final String BATCH = "Batch";
  
  /**
   * Written as Unicode escapes rather than ASCII, so the source file encoding cannot alter them;
   * input must carry exactly these characters to match.
   */
  public static final String PRIMARY_CARD = "\u6b63\u5361";
  public static final String SECONDARY_CARD = "\u9644\u5361";
  
  public static final String PLATINUM = "Platinum";
  public static final String GOLDEN = "Golden";
  public static final String REGULAR = "Regular";
  
  public static final String VISA = "Visa";
  public static final String MASTER = "Master";
  public static final String JCB = "JCB";
  
  /**
   * Also Unicode escapes, so matching input must contain the same characters, not an ASCII
   * spelling.
   */
  public static final String WITH_HYLOYAL_APPLET = "\u6709";
  public static final String WITHOUT_HYLOYAL_APPLET = "\u6c92\u6709";
    
  /**
   * The CUST_ and ASSOCIATOR_ values are identical strings: "VIP".equals(CUST_VIP) and
   * "VIP".equals(ASSOCIATOR_VIP) are both true, so a value alone cannot tell which set it came
   * from.
   */
  public static final String CUST_VIP = "VIP"; 
  public static final String CUST_MIDDLE = "Middle"; 
  public static final String CUST_NORMAL = "Normal"; 	
  
  public static final String ASSOCIATOR_VIP = "VIP";   
  public static final String ASSOCIATOR_MIDDLE = "Middle"; 
  public static final String ASSOCIATOR_NORMAL = "Normal";
  
  public static final String MARRIAGED = "\u5df2\u5a5a";
  public static final String NOT_MARRIAGED = "\u672a\u5a5a";   
  
  public static final String MALE = "Male";
  public static final String FEMALE = "Female";
  
  /**
   * A char, so it is compared with == against a char; comparing it with a String does not compile.
   */
  public static final char SINGLE = 'S'; 
  
  /**
   * The values 1, 7 and 8 are not consecutive, so code that checks them has to name each one
   * rather than test a range.
   */
  public static final int AS_PROG_TIME = 1;
  public static final int AFTER_CREDIT_CARD_APPROVED = 7;
  public static final int AFTER_CREDIT_CARD_ACTIVED = 8;
  
  /**
   * CYCLE and PERIAL_TYPE_CYCLE hold the same letter as char and as String: a String field is
   * matched with PERIAL_TYPE_CYCLE.equals(x), a char with x == CYCLE, and 'C' == "C" does not
   * compile.
   */
  public static final char CYCLE = 'C';
  public static final String PERIAL_TYPE_CYCLE = "C";
  public static final char PROGRESSIVE_M = 'M';
  public static final char PROGRESSIVE_F = 'F';
  
  /**
   * MONTHS_OF_YEAR through HOURS_OF_DAY and HHMMSS_OF_DAY run 0 to 10 with no gaps or duplicates,
   * so a switch over them needs eleven cases.
   */
  public static final int MONTHS_OF_YEAR = 0;
  public static final int MMDD_OF_YEAR = 1;
  public static final int MONTH_OF_BIRTHDAY = 2; 
  public static final int WEEK_OF_BIRTHDAY = 3; 
  public static final int MMDD_OF_BIRTHDAY = 4; 
  public static final int HOROSCOPE_OF_BIRTHDAY = 5; 
  public static final int DD_OF_BIRTHDAY = 6;
  /**
   * Without public, DAYS_OF_MONTH is package-private: only classes in
   * tw.com.jaltetix.core.campaign can read it, unlike its neighbours.
   */
  static final int DAYS_OF_MONTH = 7;
  public static final int DAYS_OF_WEEK = 8; 
  public static final int HOURS_OF_DAY = 9;
  public static final int HHMMSS_OF_DAY = 10;
  
  /**
   * Result codes are four-character strings compared with equals; parsing them as numbers would
   * turn "0000" into 0 and lose the leading zeros.
   */
  public static final String MATCH_CAMPAIGN_OK = "0000";
  public static final String CARD_NO_NOT_FOUND = "1104";
  
  /**
   * The 30xx block, 3001 to 3018, covers fields of the transaction itself.
   */
  public static final String INVALID_AWARD_PROG_ID = "3001";
  public static final String INVALID_LMS_INVOICE_NO = "3002";
  public static final String INVALID_ACQUIRE_ID = "3003";
  public static final String INVALID_MERCH_ID = "3004";
  public static final String INVALID_MERCH_GROUP_ID = "3005";
  public static final String INVALID_TERM_ID = "3006";
  public static final String INVALID_STORE_COUNTER_ID = "3007";
  public static final String INVALID_TRANS_DATE = "3008";
  public static final String INVALID_TRANS_TIME = "3009";
  public static final String INVALID_PCODE = "3010";
  public static final String INVALID_TXN_CODE = "3011";
  public static final String INVALID_CREDIT_AUTH_AMT = "3012";
  public static final String INVALID_CREDIT_AUTH_CODE = "3013";
  public static final String INVALID_TRANS_AMT = "3014";
  public static final String INVALID_TRANS_FROM = "3015";
  public static final String INVALID_ONUS = "3016";
  public static final String INVALID_ACQ_BIN = "3017";
  public static final String INVALID_BIRTHDAY_DATE = "3018";
  
  /**
   * The 31xx block, 3101 to 3114, covers card fields.
   */
  public static final String INVALID_ISSUE_REGION_ID = "3101";  
  public static final String INVALID_ISS_MEM_ID = "3102";
  public static final String INVALID_CARDHOLDER_ID = "3103";
  public static final String INVALID_ASSOCIATOR_ID = "3104";
  public static final String INVALID_ACCT_ID = "3105";
  public static final String INVALID_CARD_PRODUCT = "3106";
  public static final String INVALID_CARD_NO = "3107";
  public static final String INVALID_EXPIRY_DATE = "3108";
  public static final String INVALID_CREDIT_CARD_NO = "3109";
  public static final String INVALID_CREDIT_EXPIRY_DATE = "3110";
  public static final String INVALID_PRIMARY_CARD = "3111";
  public static final String INVALID_CARD_LEVEL = "3112";
  public static final String INVALID_CARD_PLAN = "3113";
  public static final String INVALID_CARD_WITH_HYLOYAL_APPLET = "3114";
  
  /**
   * The 32xx block, 3201 to 3208, covers customer fields.
   */
  public static final String INVALID_CUST_ID = "3201";
  public static final String INVALID_PERSON_TYPE = "3202";
  public static final String INVALID_PERSON_ID = "3203";
  public static final String INVALID_CUST_LEVEL = "3204";
  public static final String INVALID_ASSOCIATOR_LEVEL = "3205";
  public static final String INVALID_GENDER = "3206";
  public static final String INVALID_BIRTHDAY = "3207";
  public static final String INVALID_MARRIAGE = "3208";
  
  /**
   * The 33xx block, 3301 to 3305, covers bonus and coupon start and end dates and a months-after
   * calculation.
   */
  public static final String INVALID_BONUS_SDATE_DEFINE = "3301";
  public static final String INVALID_BONUS_EDATE_DEFINE = "3302";
  public static final String INVALID_COUPON_SDATE_DEFINE = "3303";
  public static final String INVALID_COUPON_EDATE_DEFINE = "3304";
  public static final String GET_N_MONTHS_AFTER_SOMEDAY_ERROR = "3305";
  
  /**
   * The 34xx block, 3401 to 3415, covers SQL failures and program setup values; a new code needs a
   * value not used anywhere in the file to stay distinguishable.
   */
  public static final String SQL_ERROR = "3401";
  public static final String UNKNOWN_TB_AWARD_PROG_PERIOD_TYPE = "3402";
  public static final String UNKNOWN_TB_AWARD_PROG_PERIOD_DTL = "3403";
  public static final String UNKNOWN_TB_AWARD_PROG_PROG_FOR_WHO = "3404";
  public static final String UNKNOWN_TB_AWARD_PROG_RULE_CAL_UNIT = "3405";
  public static final String UNKNOWN_TB_AWARD_PROG_RULE_AMOUNT_CNT_SINGLE = "3406";
  public static final String UNKNOWN_TB_AWARD_PROG_RULE_PRODUCT_RANGE = "3407";
  public static final String UNKNOWN_TB_AWARD_PROG_RULE_FIX_MULTIPLE_PERCENT = "3408";
  public static final String UNKNOWN_TB_AWARD_PROG_LOTTERY_RANGE = "3409";
  public static final String UNKNOWN_TB_AWARD_PROG_RULE_BONUS_CARRY_FLAG = "3410";
  public static final String UNKNOWN_TB_AWARD_PROG_RULE_RELATION = "3411";
  public static final String TB_AWARD_PROG_NOT_EXIST = "3412";
  public static final String TB_AWARD_PROG_PROG_FOR_WHO_MISMATCH = "3413";
  public static final String TXN_DATE_TIME_OUTSIDE_AWARD_PROG_ALLOWED_DATE_TIME = "3414";
  public static final String FILE_HAS_INVALID_PROG_FOR_WHO = "3415";

  /**
   * Held as the String "15", not an int, so it is matched with equals against text.
   */
  public static final String CAMPAIGN_TYPE_DISCOUNT = "15";
	public static final String POINT_START_DATE = "00010101";
	
}
