package tw.com.jaltetix.core.cp.batch.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.jaltetix.util.date.DateUtil;

/**
 * <pre>
 * Class Name:  DateUtils
 * DESCRIPTION：批次日期函式 (日期 yyyyMMdd，月份 yyyyMM，時間 HHmmss)
 * </pre>
 */
public class DateUtils {

	/**
	 * @return date 之前 days 天的日期
	 */
	public static String getPreviousDate(String date, int days) {
		return DateUtil.addDate(date, -days);
	}

	/**
	 * @return yyyyMM 的前一個月 yyyyMM
	 */
	public static String getPreviousMonth(String yyyyMM) {
		return DateUtil.addMonth(yyyyMM + "01", -1).substring(0, 6);
	}

	public static String getSystemDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getSystemTime() {
		return new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());
	}
}
