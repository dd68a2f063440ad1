/*
 * Checks that the database is reachable by opening one connection, then prints Success or Fail and
 * releases the connection.
 */
package tw.com.jaltetix.core.cp.opmenu;

import java.sql.Connection;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * 於本機啟動Server，以測試與Database Remote的連線狀態
 */
public class DbConnTest {

	public void check() {
		Connection conn = null;
		try {
			try {
				conn = DBService.getDBService().getConnection("onlines");
			} catch (Exception e) {
				if (conn == null) {
					// Reached only when getting "onlines" throws; if "batch" also throws, the
					// outer catch prints Fail.
					conn = DBService.getDBService().getConnection("batch");
				}
			}
			System.out.println("Database connect status: Success");
		} catch (Exception e) {
			System.out.println("Database connect status: Fail");
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	public static void main(String[] args) {
		DbConnTest conndb = new DbConnTest();
		conndb.check();
	}
}
