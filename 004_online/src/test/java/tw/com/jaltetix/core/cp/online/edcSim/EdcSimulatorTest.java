package tw.com.jaltetix.core.cp.online.edcSim;

import static org.junit.Assert.assertEquals;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.OnlineExample;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.channel.TCPServerChannel;
import tw.com.jaltetix.util.DbUtil;

/**
 * The terminal simulator against the server of loyalty.xml on this machine: its sales and then its
 * cancels are all answered before the report (which here records the count instead of writing
 * OnlineStressReport/ and ending the JVM); insmaster seeds its cards and customers.
 */
public class EdcSimulatorTest {

	@Before
	public void setUp() throws Exception {
		OnlineExample.seed();
	}

	@Test(timeout = 120000)
	public void salesThenCancelsAreAnsweredBeforeTheReport() throws Exception {
		TCPServerChannel server = (TCPServerChannel) DefMain.getBean("ServerChannel");
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.startService();
		File config = File.createTempFile("EdcSimulator", ".properties");
		config.deleteOnExit();
		FileWriter w = new FileWriter(config);
		w.write("connIP=127.0.0.1\nconnPort=" + server.getPort() + "\nedcNum=1\ntxnNum=2\ncancelTxnNum=2\n");
		w.close();
		System.setProperty("configFile", config.getPath());
		// the simulated chips count their TP instead of computing it
		System.setProperty("skiphsm", "true");
		final CountDownLatch reported = new CountDownLatch(1);
		final int[] answers = new int[1];
		try {
			new EdcSimulator() {
				@Override
				protected void generateStressReport() {
					answers[0] = totalRecvNum.get();
					reported.countDown();
				}
			};
			reported.await();
			assertEquals(4, answers[0]);
			// each logged by the server, as done or as refused
			assertEquals("7617,7617,7618,7618", value("select listagg(P_CODE, ',') within group (order by P_CODE) from"
					+ " (select P_CODE from TB_ONL_TXN where CARD_NO = '8100000000000001'"
					+ " union all select P_CODE from TB_ONL_TXN_ERR where CARD_NO = '8100000000000001')"));
		} finally {
			for (EdcDetailInfo edc : EdcSimulator.edcInfo) {
				edc.getChannel().stopService();
			}
			server.stopService();
			System.clearProperty("configFile");
			System.clearProperty("skiphsm");
		}
	}

	@Test
	public void insmasterSeedsTenCardsAndCustomers() throws Exception {
		DbUtil.sqlAction("delete from TB_CARD where CARD_NO like '66%' and EXPIRY_DATE = '29991231'", OnlineExample.conn);
		DbUtil.sqlAction("delete from TB_CUST where CUST_ID like '66%' and length(CUST_ID) = 40", OnlineExample.conn);
		OnlineExample.conn.commit();
		EdcSimulator.main(new String[] { "insmaster" });
		assertEquals("10:10", value("select count(*) || ':' || count(distinct CUST_ID) from TB_CARD"
				+ " where CARD_NO like '66%' and EXPIRY_DATE = '29991231'"));
	}
}
