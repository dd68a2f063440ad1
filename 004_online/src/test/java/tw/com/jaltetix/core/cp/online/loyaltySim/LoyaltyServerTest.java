/*
 * Starts the server and client channels that DefMain builds as beans, and sends a message through
 * the console simulator. The test then checks the resulting rows in TB_ONL_TXN and TB_TXN_IO.
 * Other tests check that a disabled code is dropped and that BatchMediator shares the controllers
 * of the Mediator bean. Data is reseeded before each test.
 */
package tw.com.jaltetix.core.cp.online.loyaltySim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.BatchMediator;
import tw.com.jaltetix.core.cp.online.OnlineExample;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.Mediator;
import tw.com.jaltetix.online.channel.BatchChannel;
import tw.com.jaltetix.online.channel.TCPClientChannel;
import tw.com.jaltetix.online.channel.TCPServerChannel;

/**
 * The server as loyalty.xml builds it: a message sent by the console to the terminals' port is
 * answered on its connection and logged in TB_TXN_IO; an FF21 that res disables is refused.
 */
public class LoyaltyServerTest {

	@Before
	public void setUp() throws Exception {
		OnlineExample.seed();
	}

	@Test(timeout = 60000)
	public void consoleSendsToTheServerWhichAnswersAndLogs() throws Exception {
		TCPServerChannel server = (TCPServerChannel) DefMain.getBean("ServerChannel");
		TCPClientChannel client = (TCPClientChannel) DefMain.getBean("Client");
		server.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port; the client then connects to the port that
		// server.getPort() gives after the start.
		server.setPort(0);
		server.startService();
		client.setEndPoint(new InetSocketAddress("127.0.0.1", server.getPort()));
		client.startService();
		try {
			// Messages can only be sent once the client's connection is up; the test timeout ends
			// this loop if the connection never comes.
			while (!client.isChannelReady()) {
				Thread.sleep(50);
			}
			new ConsoleInputServiceSimulator().readInput("-xml sale_7607.xml -out Client");
			assertEquals("00", OnlineExample.value("select RESP_CODE from TB_ONL_TXN where LMS_INVOICE_NO = '000000000101'"));
			// the answer's IO row is written after the answer is on its way
			String io = null;
			// Polls up to 100 times at 50 ms, about 5 seconds, until the joined IO_STATUS and
			// RESP_CODE read IO00.
			for (int i = 0; i < 100 && !"IO00".equals(io); i++) {
				Thread.sleep(50);
				io = OnlineExample.value("select listagg(IO_STATUS || nvl(RESP_CODE, ''), '') within group (order by IO_STATUS)"
						+ " from TB_TXN_IO where LMS_INVOICE_NO = '000000000101'");
			}
			assertEquals("IO00", io);
		} finally {
			// Stopping both channels in finally closes the connection even when an assertion
			// fails.
			client.stopService();
			server.stopService();
		}
	}

	@Test
	public void disabledCodeIsRefused() throws Exception {
		// A disabled code gets no answer and writes no TB_ONL_TXN row for its invoice.
		assertNull(OnlineExample.send("redemption_7577.xml"));
		assertNull(OnlineExample.value("select STATUS from TB_ONL_TXN where LMS_INVOICE_NO = '000000000131'"));
	}

	@Test
	public void batchMediatorLoadsTheControllers() throws Exception {
		Mediator mediator = (Mediator) BatchMediator.getInstance();
		assertTrue(DefMain.getBean("BatchChannel") instanceof BatchChannel);
		// BatchMediator must carry the same controller list as the Mediator bean, and that list
		// includes the Sale bean.
		assertEquals(((Mediator) DefMain.getBean("Mediator")).getCtrlerList(), mediator.getCtrlerList());
		assertTrue(mediator.getCtrlerList().contains(DefMain.getBean("Sale")));
	}
}
