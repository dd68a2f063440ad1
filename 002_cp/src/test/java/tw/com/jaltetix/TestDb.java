package tw.com.jaltetix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.h2.tools.RunScript;

import tw.com.jaltetix.service.db.DBService;

/**
 * Test support: every pool reaches one in-memory H2 database in Oracle mode that holds
 * config/db/schema.sql; and the console output of a program.
 */
public class TestDb {

	public static final String URL = "jdbc:h2:mem:loyalty;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1";

	private static boolean created;

	public static synchronized Connection open() throws Exception {
		System.setProperty("dbservice.connection.url", URL);
		if (!created) {
			RunScript.execute(URL, "sa", "", "config/db/schema.sql", StandardCharsets.UTF_8, false);
			created = true;
		}
		return DBService.getDBService().getConnection("batch");
	}

	public interface Program {
		void run() throws Exception;
	}

	/**
	 * @return what the program printed, with input as its keyboard
	 */
	public static String output(String input, Program program) throws Exception {
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		try {
			program.run();
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return buffer.toString("UTF-8");
	}
}
