package tw.com.jaltetix.core.cp.online;

import java.nio.charset.StandardCharsets;

import org.h2.tools.RunScript;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.online.loyalty.CacheService;
import tw.com.jaltetix.online.DefMain;

/**
 * The online example (OnlineExample) with the terminal's seed rows of
 * config/loyalty/terminal-example.sql, and its answer codes.
 */
public class TerminalExample {

	public static void seed() throws Exception {
		OnlineExample.seed();
		RunScript.execute(TestDb.URL, "sa", "", "config/loyalty/terminal-example.sql", StandardCharsets.UTF_8, false);
		((CacheService) DefMain.getBean("CacheService")).initService();
	}

	/** The response code (field 39) of the answer to testdata/loyalty/file. */
	public static String code(String file) throws Exception {
		return OnlineExample.send(file).getIsoMsg().getString(39);
	}
}
