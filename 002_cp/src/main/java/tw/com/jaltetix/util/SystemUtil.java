/*
 * Looks up settings by key. A JVM system property wins over config/system.properties, which is
 * loaded once when the class loads. appendProperties copies entries into system properties, so
 * they outrank the file for later lookups.
 */
package tw.com.jaltetix.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The system settings: config/system.properties in the working directory, overridden by the
 * JVM's system properties (-Dkey=value) and by what a program appends at run time.
 */
public class SystemUtil {

	private static Logger logger = Logger.getLogger(SystemUtil.class);

	public static final String CONFIG_FILE = "config/system.properties";

	private static final Properties props = new Properties();

	static {
		InputStream in = null;
		try {
			in = new FileInputStream(CONFIG_FILE);
			props.load(in);
		} catch (Exception e) {
			// A missing or unreadable file only logs a warning; props stays empty, and lookups
			// fall back to system properties or the default.
			logger.warn("cannot read " + CONFIG_FILE + ": " + e.getMessage());
		} finally {
			DisposeUtil.close(in);
		}
	}

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	public static String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			// defaultValue applies only when the key is in neither place.
			value = props.getProperty(key, defaultValue);
		}
		return value;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getProperty(key);
		// parseBoolean accepts only "true" in any case, so a set value such as "yes" reads as
		// false, not as the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static void appendProperties(Properties p) {
		for (String key : p.stringPropertyNames()) {
			System.setProperty(key, p.getProperty(key));
		}
	}
}
