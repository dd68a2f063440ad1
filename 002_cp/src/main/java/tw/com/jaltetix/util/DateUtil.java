package tw.com.jaltetix.util;

/**
 * The date helpers under the name the online code imports.
 */
public class DateUtil extends tw.com.jaltetix.util.date.DateUtil {
}
