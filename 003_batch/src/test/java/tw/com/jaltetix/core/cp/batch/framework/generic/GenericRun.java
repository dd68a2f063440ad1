package tw.com.jaltetix.core.cp.batch.framework.generic;

import java.io.FileReader;
import java.sql.Connection;

import org.h2.tools.RunScript;

import tw.com.jaltetix.util.DbUtil;

/**
 * Test support: a job of config/batch/generic run as its user runs it, on its example rows.
 */
public class GenericRun {

	public static final String DIR = "config/batch/generic/";

	public static void seed(Connection conn, String seed) throws Exception {
		RunScript.execute(conn, new FileReader(DIR + seed));
		conn.commit();
	}

	/**
	 * Loads the seed, runs GenericBatchProcessor on the job's spring.xml for the date.
	 * 
	 * @return the rcode the run recorded in TB_BATCH_RESULT
	 */
	public static String run(Connection conn, String seed, String job, String date) throws Exception {
		seed(conn, seed);
		return run(conn, job, date);
	}

	public static String run(Connection conn, String job, String date) throws Exception {
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		conn.commit();
		System.setProperty("date", date);
		GenericBatchProcessor.main(new String[] { DIR + job + "/spring.xml" });
		System.clearProperty("date");
		return value(conn, "select RCODE from TB_BATCH_RESULT");
	}

	/**
	 * @return the first column of the first row joined with the other columns by "|", or null
	 */
	public static String value(Connection conn, String sql) throws Exception {
		String[] row = DbUtil.getRow(sql, conn);
		return row == null ? null : String.join("|", row);
	}
}
