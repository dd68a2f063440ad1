/*
 * Four-character String result codes for the loyalty logic, plus one lookup that passes a code to
 * CacheTbRcode along with a caller-supplied JDBC connection. The codes are Strings, so callers
 * must compare them with equals, not ==.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbRcode;

/**
 * @see ProcCode
 *
 */
public class Rcode {
	/**
	 * OK and FAIL are the generic outcomes. REDEEM_NO_MATCH (3912) is the only code outside the
	 * 1xxx range.
	 */
	public static final String OK = "0000";
	public static final String FAIL = "1000";
	public static final String REDEEM_NO_MATCH = "3912";
	
	/**
	 * Codes 1001 to 1007 cover SQL, version, SAM, Mifare UL UID and MAC failures; no constant uses
	 * 1006.
	 */
	public static final String SQL_FAIL = "1001";
	public static final String INVALID_VERNO = "1002";
	
	public static final String INVALID_SAM = "1003";
	public static final String MIFARE_UL_UID_NOT_FOUND = "1004";
	public static final String MIFARE_UL_UID_NOT_MATCH = "1005";
	public static final String MAC_ERROR = "1007";
	
	//LMS的預設錯誤碼
	public static final String INVALID_ISSUER = "1101";
	/**
	 * The 11xx block has four groups: 1101-1110 reject issuer, merchant, terminal, card, applet,
	 * TP or currency data; 1121-1125 report point and coupon shortfalls; 113x covers absorption
	 * account mode; 118x covers missing fields, format and transaction errors.
	 */
	public static final String INVALID_MERCH = "1102";
	public static final String INVALID_TERM = "1103";
	public static final String INVALID_CARD = "1104";
	public static final String EXPIRED_CARD = "1105";
	public static final String BLACK_CARD = "1106";
	public static final String INVALID_CARD_STATUS = "1107";
	public static final String INVALID_APPLET_VER = "1108";
	public static final String INVALID_TP = "1109";
	public static final String INVALID_CURRENCY_CODE = "1110";
	/**
	 * Host and chip shortfalls have separate codes. A caller must know which side ran short to
	 * choose between 1121/1122 and 1123/1124.
	 */
	public static final String HOST_POINT_NOT_ENOUGH = "1121";
	public static final String HOST_COUPON_NOT_ENOUGH = "1122";
	public static final String CHIP_POINT_NOT_ENOUGH = "1123";
	public static final String CHIP_COUPON_NOT_ENOUGH = "1124";
	public static final String POINT_COUPON_UNDEFINE = "1125";
	public static final String INVALID_ABSORPTION_ACCOUNT_MODE = "1131";
	public static final String UNDEFIND_ABSORPTION_ACCOUNT_MODE = "1132";
	public static final String LACK_FIELD = "1181";
	public static final String FORMATE_ERROR = "1182";
	public static final String INVALID_TXN = "1183";
	
	public static final String CALL_HSM_FAIL = "1191";
	
    /**
     * Each S-prefixed name only restates its value. Any meaning is in the trailing comment where
     * one exists.
     */
    public final static String S1141 = "1141"; //代號碼(discountcode)
    public final static String S1142 = "1142"; //附表記號(voucherchartno)
    public final static String S1143 = "1143";
    public final static String S1144 = "1144";
    public final static String S1145 = "1145";
    public final static String S1146 = "1146";
    public final static String S1147 = "1147";
    public final static String S1148 = "1148";
    public final static String S1149 = "1149";
    
    public final static String S1161 = "1161";
    public final static String S1162 = "1162";
    public final static String S1163 = "1163";
    public final static String S1164 = "1164";
    public final static String S1165 = "1165";
    public final static String S1166 = "1166";
    public final static String S1167 = "1167";
    public final static String S1168 = "1168";
    public final static String S1169 = "1169";
    
    public final static String S1203 = "1203"; //該卡不允許於指定MID des. 使用
    public final static String S1204 = "1204"; //無符合之週期的期限
    public final static String S1205 = "1205"; //無符合之單次扣減點數的限制 
    public final static String S1206 = "1206"; //無符合之單一刷卡交易的金額限制 
    public final static String S1207 = "1207"; //無符合之卡片一天內的消費次數
    public final static String S1208 = "1208"; //無符合之卡片一天內的抵用券消費次數
    public final static String S1209 = "1209"; //無符合之卡片一天的消費累計金額
    public final static String S1210 = "1210"; //無符合之卡片一天的抵用券消費金額
    public final static String S1211 = "1211"; //無符合之卡片一天的消費累計點數
    
    
    public final static String S1221 = "1221";
    public final static String S1222 = "1222";
    public final static String S1223 = "1223";
    public final static String S1224 = "1224";
    
    public final static String S1241 = "1241"; //已被抵用券統編鎖定
    public final static String S1242 = "1242"; //已被抵用券MID代碼鎖定
    public final static String S1243 = "1243"; //已被抵用券卡號鎖定 && 查詢不到卡號的descard
    public final static String S1244 = "1244"; //消費金額 <交易起始金額
    
    
    public final static String S1261 = "1261"; 
    public final static String S1262 = "1262"; 
    public final static String S1263 = "1263"; 
    public final static String S1264 = "1264"; 
    
    
    /**
     * The void-related 18xx codes appear out of numeric order: 1821-1824 are declared before
     * 1801-1803.
     */
    public final static String S1821 = "1821";
    public final static String S1822 = "1822";
    public final static String S1823 = "1823";
    public final static String S1824 = "1824";
    
    public final static String S1801 = "1801"; //原交易抵用券已抵用，無法取消
    public final static String S1802 = "1802"; //原交易無抵用券id，無法取消
    public final static String S1803 = "1803"; //原交易已取消，無法再取消

    
    public final static String S1301 = "1301";
    public final static String S1302 = "1302";
    
    
    public final static String S1321 = "1321";
    public final static String S1322 = "1322";
    public final static String S1323 = "1323";
    
    public final static String S1341 = "1341";
    public final static String S1342 = "1342";
    public final static String S1343 = "1343";
    
    public final static String S1355 = "1355";
    
    
    public final static String S1901 = "1901"; //原交易無資料，無法取消
    public final static String S1902 = "1902"; //descard table 無資料
    
    public final static String S1911 = "1911"; //抵用券內碼(convid)
    
    public final static String S1921 = "1921"; //明顯錯誤資料，不處理
    
    
    public final static String S1941 = "1941"; //加入黑名單
    public final static String S1991 = "1991"; //flg 欄位錯誤 or 更新tb_vouchert table失敗
    public final static String S1992 = "1992"; //null 或空值欄位
    /**
     * S1401 is declared among the 19xx codes, but its value is 1401, so search by value rather
     * than position.
     */
    public final static String S1401 = "1401"; //已取消積點無法退貨
    
    //for ILLIGAL_CARD_STATUS
    public static String ILLIGAL_CARD_STATUS_1 = "1620";
    /**
     * The suffixes 1, 2, 3, 9 and T map to 1620 through 1624 in that order. The suffix is not the
     * last digit: ILLIGAL_CARD_STATUS_9 is 1623.
     */
    public static String ILLIGAL_CARD_STATUS_2 = "1621";
    public static String ILLIGAL_CARD_STATUS_3 = "1622";
    public static String ILLIGAL_CARD_STATUS_9 = "1623";
    public static String ILLIGAL_CARD_STATUS_T = "1624";
    
    /**
     * Returns whatever the CacheTbRcode singleton holds for rcode, passing the caller's connection
     * through. The connection is neither opened nor closed here, and any SQLException from the
     * lookup reaches the caller unchanged.
     */
    public final static String getRespCode(String rcode, Connection conn )throws SQLException {
    	return  CacheTbRcode.getInstance().getValue(rcode,conn);
	}
   
}
