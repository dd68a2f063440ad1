package tw.com.jaltetix.util.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the code keeps them: yyyyMMdd strings.
 */
public class DateUtil {

	/**
	 * @return now as yyyyMMddHHmmss
	 */
	public static String getTodayString() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static Date string2Date(String s, String pattern) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		fmt.setLenient(false);
		return fmt.parse(s);
	}

	public static Date parseDateTime(String s, String pattern) throws ParseException {
		return string2Date(s, pattern);
	}

	public static boolean isValidDate(String s) {
		return isValidDate(s, new String[] { "yyyyMMdd" });
	}

	/**
	 * @return whether s has exactly the length of one of the patterns and is a real date in it
	 */
	public static boolean isValidDate(String s, String[] patterns) {
		if (s == null) {
			return false;
		}
		for (String pattern : patterns) {
			try {
				if (s.length() == pattern.length()) {
					string2Date(s, pattern);
					SimpleDateFormat fmt = new SimpleDateFormat(pattern);
					fmt.setLenient(false);
					ParsePosition pos = new ParsePosition(0);
					fmt.parse(s, pos);
					if (pos.getIndex() == s.length()) {
						return true;
					}
				}
			} catch (ParseException e) {
			}
		}
		return false;
	}

	/**
	 * Expiry dates come as yyyyMMdd, yyyyMM or yyMM; the short forms become the last day of their
	 * month. Anything else comes back as it is.
	 */
	public static String normalizeDate(String s) {
		if (s == null) {
			return s;
		}
		s = s.trim();
		if (s.length() == 4 && s.matches("\\d{4}")) {
			s = "20" + s;
		}
		if (s.length() == 6 && s.matches("\\d{6}")) {
			return s + String.format("%02d", getLastDayOfMonth(s + "01"));
		}
		return s;
	}

	public static String addDate(String yyyyMMdd, int days) {
		return add(yyyyMMdd, Calendar.DATE, days);
	}

	public static String addMonth(String yyyyMMdd, int months) {
		return add(yyyyMMdd, Calendar.MONTH, months);
	}

	/**
	 * @return the number of days in the month of the date
	 */
	public static int getLastDayOfMonth(String yyyyMMdd) {
		Calendar cal = toCalendar(yyyyMMdd);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static String add(String yyyyMMdd, int field, int amount) {
		Calendar cal = toCalendar(yyyyMMdd);
		cal.add(field, amount);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	private static Calendar toCalendar(String yyyyMMdd) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1,
				yyyyMMdd.length() >= 8 ? Integer.parseInt(yyyyMMdd.substring(6, 8)) : 1);
		return cal;
	}
}
