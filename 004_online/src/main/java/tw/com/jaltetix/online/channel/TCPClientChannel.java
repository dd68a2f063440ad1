/*
 * Keeps one outgoing TCP connection alive. startService sets state 2 and starts a connector
 * thread; while the state stays 2, that thread opens a new connection whenever the current one is
 * absent or closed. Each new connection gets its own read thread. The volatile socketChannel is
 * shared by the connector, the read thread (through closed) and senders (through current).
 * stopService sets state 3, interrupts the connector and closes the current connection.
 */
package tw.com.jaltetix.online.channel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

import tw.com.jaltetix.online.Context;

/**
 * A channel that connects to endPoint and, while started, connects again every periodReconnect
 * milliseconds when the connection is lost.
 */
public class TCPClientChannel extends AbstractTCPChannel implements Runnable {

	private static final Logger logger = Logger.getLogger(TCPClientChannel.class);

	private InetSocketAddress endPoint;
	private long periodReconnect = 5000L;
	private volatile SocketChannel socketChannel;
	private Thread connector;

	public boolean isConnected(SocketChannel socketChl) {
		return socketChl != null && socketChl.isOpen() && socketChl.isConnected();
	}

	public boolean isChannelReady() {
		return state == 2 && isConnected(current());
	}

	protected SocketChannel getSocketChannel(Context ctx) {
		return current();
	}

	/**
	 * Reads the volatile field once so the null and open checks and the return all see the same
	 * channel; a closed channel is reported as no channel.
	 */
	private SocketChannel current() {
		SocketChannel sc = socketChannel;
		return (sc != null && sc.isOpen()) ? sc : null;
	}

	public void run() {
		while (state == 2) {
			// The check comes before the sleep, so the first connect is tried at once rather than
			// after periodReconnect.
			if (!isConnected(current())) {
				connect();
			}
			try {
				Thread.sleep(periodReconnect);
			} catch (InterruptedException e) {
				// An interrupt from stopService ends the loop during the sleep instead of waiting
				// out periodReconnect.
				break;
			}
		}
	}

	private void connect() {
		try {
			final SocketChannel sc = SocketChannel.open(endPoint);
			// The field is set before the read thread starts, so the connection is already current
			// when its first message is read.
			socketChannel = sc;
			logger.info(getId() + " connected to " + endPoint);
			new Thread(getId() + "-read") {
				public void run() {
					readLoop(sc);
				}
			}.start();
		} catch (IOException e) {
			logger.warn(getId() + " cannot connect to " + endPoint + ": " + e.getMessage());
		}
	}

	protected void closed(SocketChannel sc) {
		// Only the current connection is cleared, so the late close of an older connection cannot
		// drop a newer one.
		if (socketChannel == sc) {
			socketChannel = null;
		}
		super.closed(sc);
	}

	public void startService() {
		state = 2;
		connector = new Thread(this, getId() + "-connect");
		connector.start();
	}

	public void stopService() {
		state = 3;
		if (connector != null) {
			connector.interrupt();
		}
		// The field is cleared before closing, so senders see no connection while it closes and
		// closed(sc) finds nothing to clear.
		SocketChannel sc = socketChannel;
		socketChannel = null;
		close(sc);
	}

	public void shutdownService() {
		stopService();
		// Set after stopService, so a shutdown ends in state 4 rather than the 3 that stopService
		// leaves.
		state = 4;
	}

	public InetSocketAddress getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(InetSocketAddress endPoint) {
		this.endPoint = endPoint;
	}

	public long getPeriodReconnect() {
		return periodReconnect;
	}

	public void setPeriodReconnect(long periodReconnect) {
		this.periodReconnect = periodReconnect;
	}
}
