package tw.com.jaltetix.core.cp.common.misc;

/**
 * 日期函式：即 tw.com.jaltetix.util.date.DateUtil。
 */
public class DateUtil extends tw.com.jaltetix.util.date.DateUtil {
}
