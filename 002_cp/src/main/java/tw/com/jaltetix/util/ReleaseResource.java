/*
 * Closes JDBC and IO resources for callers that must not fail during cleanup, with DisposeUtil
 * closing connections and streams.
 */
package tw.com.jaltetix.util;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Closes JDBC and IO resources quietly; each argument may be null.
 */
public class ReleaseResource {

	public static void releaseDB(Connection conn) {
		releaseDB(conn, null, null);
	}

	/**
	 * Closes the result set, then the statement, then the connection, each in its own try so one
	 * failing close still lets the next run.
	 */
	public static void releaseDB(Connection conn, Statement stmt, ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (Exception ignore) {
		}
		try {
			if (stmt != null) stmt.close();
		} catch (Exception ignore) {
		}
		DisposeUtil.close(conn);
	}

	public static void releaseIO(Closeable c) {
		DisposeUtil.close(c);
	}
}
