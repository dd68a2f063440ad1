package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.concurrent.TimeUnit;

import org.h2.tools.RunScript;

import tw.com.jaltetix.util.DbUtil;

/**
 * Test support: an import job run as its user runs it, on its example (testdata/batch/impfiles/&lt;Job&gt;.sql
 * and the input files it lists, copied into a fresh work folder's impfiles/).
 */
public class ImpRun {

	public static final String DIR = "testdata/batch/impfiles/";

	public interface Main {
		void run(String[] args) throws Exception;
	}

	/**
	 * @return the rcode the run recorded in TB_BATCH_RESULT
	 */
	public static String run(Connection conn, String job, Main main, String date, String... files) throws Exception {
		RunScript.execute(conn, new FileReader(DIR + job + ".sql"));
		return start(conn, main, date, files);
	}

	/**
	 * run without loading the example first
	 */
	public static String start(Connection conn, Main main, String date, String... files) throws Exception {
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		conn.commit();
		File work = Files.createTempDirectory("work").toFile();
		new File(work, "impfiles").mkdirs();
		for (String f : files) {
			Files.copy(new File(DIR + f).toPath(), new File(work, "impfiles/" + f).toPath());
		}
		System.setProperty("batch.work.dir", work.getPath());
		System.setProperty("date", date);
		main.run(new String[0]);
		return value(conn, "select RCODE from TB_BATCH_RESULT");
	}

	/**
	 * @return the rows' columns joined by "|", rows by ","
	 */
	public static String value(Connection conn, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object row : DbUtil.select(sql, conn)) {
			StringBuilder r = new StringBuilder();
			for (Object v : (java.util.Vector) row) {
				r.append(r.length() == 0 ? "" : "|").append(v);
			}
			sb.append(sb.length() == 0 ? "" : ",").append(r);
		}
		return sb.toString();
	}

	/**
	 * @return the file's error lines as LINE_NO:RCODE, joined by ","
	 */
	public static String errors(Connection conn, String file) throws Exception {
		return value(conn, "select cast(LINE_NO as int) || ':' || RCODE from TB_INCTL_ERR where FULL_FILE_NAME = '" + file + "' order by LINE_NO");
	}

	/**
	 * @return the URL of a new file database in dir holding config/db/schema.sql
	 */
	public static String fileDb(File dir) throws Exception {
		String url = "jdbc:h2:" + dir.getAbsolutePath() + "/db;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE;AUTO_SERVER=TRUE";
		RunScript.execute(url, "sa", "", "config/db/schema.sql", StandardCharsets.UTF_8, false);
		return url;
	}

	/**
	 * Runs a program in a new JVM in the folder dir on the database url (its output in log), as its user starts it.
	 */
	public static void java(File dir, File log, String url, String... args) throws Exception {
		String[] cmd = new String[] { "java", "-cp", System.getProperty("java.class.path"), "-Ddbservice.connection.url=" + url, "-Ddate=20240315" };
		String[] all = java.util.Arrays.copyOf(cmd, cmd.length + args.length);
		System.arraycopy(args, 0, all, cmd.length, args.length);
		new ProcessBuilder(all).directory(dir).redirectErrorStream(true).redirectOutput(log).start().waitFor(240, TimeUnit.SECONDS);
	}
}
