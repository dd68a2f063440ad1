/*
 * Runs a TCPServerChannel and a TCPClientChannel over loopback with one shared TCPPackager, the
 * server passing every request to a single test controller through a Mediator. One test checks a
 * plain request and answer, including the TPDU header of the answer. The other uses two latches so
 * that one answer arrives late: after the client gave up on its request and while the next request
 * waits. It then checks that the client returns only the answer whose field 11 matches. Both tests
 * stop the client and the server in finally.
 */
package tw.com.jaltetix.online.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.jpos.iso.ISOUtil;
import org.junit.Test;

import tw.com.jaltetix.iso.Bitmap2PackagerPoolableObjectFactory;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IContextSender;
import tw.com.jaltetix.online.Mediator;
import tw.com.jaltetix.online.packager.TCPPackager;

public class TCPServerChannelTest {

	/**
	 * Shared by the server and the client, so both pack and unpack with the same pool built from
	 * config/loyalty/isoconfig.xml.
	 */
	private final TCPPackager pkger = new TCPPackager();

	/**
	 * A server on a free loopback port whose one controller answers every request.
	 */
	private TCPServerChannel startServer(AbstractController controller) throws Exception {
		// The pool is set again on each start; each test starts only one server.
		pkger.setPool(new GenericObjectPool(new Bitmap2PackagerPoolableObjectFactory("config/loyalty/isoconfig.xml")));
		Mediator mediator = new Mediator();
		mediator.setCtrlerList(Arrays.asList(controller));
		TCPServerChannel server = new TCPServerChannel();
		server.setId("server");
		server.setHost("127.0.0.1");
		server.setPkger(pkger);
		server.setMediator(mediator);
		server.setJobExecutor(new JobExecutor());
		server.startService();
		return server;
	}

	/**
	 * A client connected to the server, ready to send.
	 */
	private TCPClientChannel connect(TCPServerChannel server) throws Exception {
		TCPClientChannel client = new TCPClientChannel();
		client.setId("client");
		client.setEndPoint(new InetSocketAddress("127.0.0.1", server.getPort()));
		client.setPkger(pkger);
		client.startService();
		// Sending before the connection is ready would fail, so this polls every 50 ms; the test's
		// timeout stops it if the connection never comes.
		while (!client.isChannelReady()) {
			Thread.sleep(50);
		}
		return client;
	}

	@Test(timeout = 20000)
	public void exchangeOverLoopback() throws Exception {
		TCPServerChannel server = startServer(new AbstractController() {
			public boolean isProcess(Context ctx) {
				return true;
			}

			public Context process(Context ctx, IContextSender sender) {
				Context resp = ctx.generateResponse("00");
				sender.send(resp, this);
				return resp;
			}
		});
		TCPClientChannel client = connect(server);
		try {
			Context ctx = new Context();
			// TPDU 60 0001 0002 is sent, and 60 0002 0001 is expected back.
			ctx.setHeader(ISOUtil.hex2byte("6000010002"));
			ctx.getIsoMsg().setMTI("0200");
			ctx.getIsoMsg().set(11, "000001");
			Context resp = client.send(ctx, 10000);
			assertEquals("0210", resp.getIsoMsg().getMTI());
			assertEquals("00", resp.getIsoMsg().getString(39));
			// the response's TPDU has destination and source swapped
			assertEquals("6000020001", ISOUtil.hexString(resp.getHeader()));
		} finally {
			client.stopService();
			server.stopService();
		}
	}

	/**
	 * The answer to a request that gave up waiting comes while the next request waits: it is not
	 * taken for the answer to that one.
	 */
	@Test(timeout = 20000)
	public void lateResponseIsNotTakenForTheNextRequest() throws Exception {
		// secondArrived opens when the second request reaches the controller; firstAnswered opens
		// after an answer has been sent, which lets the second request be answered.
		final CountDownLatch secondArrived = new CountDownLatch(1);
		final CountDownLatch firstAnswered = new CountDownLatch(1);
		TCPServerChannel server = startServer(new AbstractController() {
			public boolean isProcess(Context ctx) {
				return true;
			}

			public Context process(Context ctx, IContextSender sender) {
				try {
					// the first is answered only once the second has come, and before it
					if ("000001".equals(ctx.getIsoMsg().getString(11))) {
						secondArrived.await();
					} else {
						secondArrived.countDown();
						firstAnswered.await();
					}
				} catch (InterruptedException e) {
					// Returning null on interruption sends no answer.
					return null;
				}
				Context resp = ctx.generateResponse("00");
				sender.send(resp, this);
				firstAnswered.countDown();
				return resp;
			}
		});
		TCPClientChannel client = connect(server);
		try {
			Context first = new Context();
			first.getIsoMsg().setMTI("0200");
			first.getIsoMsg().set(11, "000001");
			// The first request gives up after 200 and returns null, because its answer is held
			// back until the second request arrives.
			assertNull(client.send(first, 200));
			Context second = new Context();
			second.getIsoMsg().setMTI("0200");
			second.getIsoMsg().set(11, "000002");
			// The answer returned must carry the second request's own field 11, 000002, even
			// though the late 000001 answer reaches the client first.
			assertEquals("000002", client.send(second, 10000).getIsoMsg().getString(11));
		} finally {
			client.stopService();
			server.stopService();
		}
	}
}
