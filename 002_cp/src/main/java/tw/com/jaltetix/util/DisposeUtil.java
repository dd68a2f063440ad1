package tw.com.jaltetix.util;

import java.io.Closeable;
import java.sql.Connection;

public class DisposeUtil {

	/**
	 * Rolls back what the caller left uncommitted and closes the connection.
	 */
	public static void close(Connection conn) {
		if (conn != null) {
			try {
				if (!conn.isClosed() && !conn.getAutoCommit()) {
					conn.rollback();
				}
			} catch (Exception ignore) {
			}
			try {
				conn.close();
			} catch (Exception ignore) {
			}
		}
	}

	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignore) {
			}
		}
	}
}
