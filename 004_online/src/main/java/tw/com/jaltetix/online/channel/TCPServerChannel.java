package tw.com.jaltetix.online.channel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import tw.com.jaltetix.online.Context;

/**
 * The channel the terminals connect to: it listens on port (on host, or on every address when
 * host is not set) and reads each connection in its own thread; a response goes back on the
 * connection of its request.
 */
public class TCPServerChannel extends AbstractTCPChannel implements Runnable {

	private static final Logger logger = Logger.getLogger(TCPServerChannel.class);

	private String host;
	private int port;
	private volatile ServerSocketChannel server;
	private final Set<SocketChannel> connections = Collections.synchronizedSet(new HashSet<SocketChannel>());

	public boolean isChannelReady() {
		ServerSocketChannel s = server;
		return state == 2 && s != null && s.isOpen();
	}

	protected SocketChannel getSocketChannel(Context ctx) {
		return (SocketChannel) ctx.getSrcMsgProperties().get(CONNECTION);
	}

	/**
	 * Opens the port and starts accepting connections.
	 */
	public void startService() {
		try {
			server = ServerSocketChannel.open();
			server.bind(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
			port = ((InetSocketAddress) server.getLocalAddress()).getPort();
			state = 2;
			logger.info(getId() + " listening on port " + port);
			new Thread(this, getId() + "-accept").start();
		} catch (IOException e) {
			logger.error(getId() + " cannot listen on port " + port, e);
			try {
				if (server != null) {
					server.close();
				}
			} catch (IOException ex) {
				logger.debug("", ex);
			}
		}
	}

	public void run() {
		ServerSocketChannel s = server;
		while (state == 2) {
			try {
				final SocketChannel sc = s.accept();
				connections.add(sc);
				Thread t = new Thread(getId() + "-read") {
					public void run() {
						readLoop(sc);
					}
				};
				t.setDaemon(true);
				t.start();
				logger.info(getId() + " accepted " + sc.getRemoteAddress());
			} catch (IOException e) {
				if (state == 2) {
					logger.error(getId() + " accept failed", e);
				}
				if (!s.isOpen()) {
					break;
				}
			}
		}
	}

	protected void closed(SocketChannel sc) {
		connections.remove(sc);
		super.closed(sc);
	}

	/**
	 * Closes the port and every connection.
	 */
	public void stopService() {
		state = 3;
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			logger.debug("", e);
		}
		synchronized (connections) {
			for (SocketChannel sc : connections) {
				close(sc);
			}
			connections.clear();
		}
	}

	public void shutdownService() {
		stopService();
		state = 4;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port; once started, the port actually listened on
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
