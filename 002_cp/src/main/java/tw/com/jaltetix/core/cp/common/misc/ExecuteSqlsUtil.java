/*
 * Runs a batch of update statements on the caller's connection, with an optional savepoint and
 * commit.
 */
package tw.com.jaltetix.core.cp.common.misc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.apache.log4j.Logger;

import tw.com.jaltetix.util.ReleaseResource;

/**
 * 依 ExecuteSqlsInfo 執行一組 SQL
 */
public class ExecuteSqlsUtil {

	private static Logger log = Logger.getLogger(ExecuteSqlsUtil.class);

	/**
	 * 依序執行 info 的 SQL。任一失敗時，若有 savepoint 則回復到執行前，再丟出例外；
	 * 全部成功且 commit 為 true 時 commit。
	 */
	public static void executeSqls(Connection conn, ExecuteSqlsInfo info) throws SQLException {
		// The savepoint is taken before the first statement, so a rollback undoes every earlier
		// statement of this batch.
		Savepoint sp = info.isSavepoint() ? conn.setSavepoint() : null;
		Statement stmt = null;
		// This is declared outside the loop so that the warning names the statement that failed.
		String sql = null;
		try {
			stmt = conn.createStatement();
			for (int i = 0; i < info.getSqls().size(); i++) {
				sql = (String) info.getSqls().get(i);
				stmt.executeUpdate(sql);
			}
		} catch (SQLException e) {
			log.warn("executeSqls error:" + e.getMessage() + " sql:" + sql);
			if (sp != null) {
				// Without a savepoint, the statements that succeeded before the failure are not
				// rolled back here.
				conn.rollback(sp);
			}
			throw e;
		} finally {
			ReleaseResource.releaseDB(null, stmt, null);
		}
		// The commit is reached only after every statement succeeded; any failure has already
		// thrown.
		if (info.isCommit()) {
			conn.commit();
		}
	}
}
