package tw.com.jaltetix.core.cp.online;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Vector;

import org.h2.tools.RunScript;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.online.loyalty.CacheService;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.IContextSender;
import tw.com.jaltetix.online.Mediator;
import tw.com.jaltetix.util.DbUtil;

/**
 * The online server's beans (config/loyalty/loyalty.xml, loaded by DefMain without starting its
 * services) on the in-memory database holding config/loyalty/example.sql.
 */
public class OnlineExample {

	public static Connection conn;

	/** Loads the beans once and seeds the example again. */
	public static void seed() throws Exception {
		if (conn == null) {
			conn = TestDb.open();
		}
		System.setProperty("run.init", "false");
		System.setProperty("log4j.init", "false");
		if (!(DefMain.getBean("Mediator") instanceof LMSMediator)) {
			DefMain.main(new String[] { "loyalty", "config", "loyalty.xml" });
		}
		RunScript.execute(TestDb.URL, "sa", "", "config/loyalty/example.sql", StandardCharsets.UTF_8, false);
		((CacheService) DefMain.getBean("CacheService")).initService();
	}

	/**
	 * Offers the message of testdata/loyalty/file to the Mediator, as a terminal's message is.
	 * @return the answer, or null when none is sent
	 */
	public static LMSContext send(String file) throws Exception {
		return send(UnitTestUtil.readToContext(file));
	}

	public static LMSContext send(LMSContext ctx) {
		final Context[] answer = new Context[1];
		ctx.setScrChannel(new IContextSender() {
			public boolean send(Context resp, AbstractController ctrler) {
				answer[0] = resp;
				return true;
			}
		});
		((Mediator) DefMain.getBean("Mediator")).onMessage(ctx);
		return (LMSContext) answer[0];
	}

	/** The host points of the example card 6600000000000001 (or of cardNo's chip points). */
	public static double balance(String cardNo) throws Exception {
		Vector<String> params = new Vector<String>();
		params.add(cardNo);
		Number n = DbUtil.getNumber("select sum(BAL_BONUS_QTY + CR_BONUS_QTY - DB_BONUS_QTY) from TB_CARD_BAL where CARD_NO = ?"
				+ " and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_NATURE = 'P')", params, conn);
		return n == null ? 0 : n.doubleValue();
	}

	public static String value(String sql) throws Exception {
		return DbUtil.getString(sql, null, conn);
	}
}
