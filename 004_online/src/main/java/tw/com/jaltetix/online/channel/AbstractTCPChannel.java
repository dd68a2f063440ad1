package tw.com.jaltetix.online.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOUtil;

import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IContextSender;
import tw.com.jaltetix.online.IOLogger;
import tw.com.jaltetix.online.IService;
import tw.com.jaltetix.online.Mediator;
import tw.com.jaltetix.online.packager.TCPPackager;

/**
 * A TCP channel carrying framed ISO messages (header) packed by pkger. Each message read is
 * unpacked into a Context that remembers its connection and this channel, logged by ioLogger and
 * handed to receiveChannel on the jobExecutor; receiveChannel passes it to the mediator. A
 * response is sent back on the connection its request came from.
 */
public abstract class AbstractTCPChannel implements IContextSender, IService {

	private static final Logger logger = Logger.getLogger(AbstractTCPChannel.class);

	/**
	 * Key of the connection in a context's srcMsgProperties.
	 */
	public static final String CONNECTION = "SocketChannel";

	private String id;
	private TpduHeader header = new TpduHeader();
	private TCPPackager pkger;
	private IJobExecutor jobExecutor;
	private Mediator mediator;
	private IOLogger ioLogger;
	/**
	 * Time limit in milliseconds given to each message received; 0 means none.
	 */
	private long timeout = 0L;
	protected volatile int state = -1;

	private final Object syncLock = new Object();
	private volatile BlockingQueue<Context> waiter;
	private volatile Context waitingFor;

	public abstract boolean isChannelReady();

	/**
	 * @return the connection to send ctx on, or null
	 */
	protected abstract SocketChannel getSocketChannel(Context ctx);

	/**
	 * Passes a received message to the mediator.
	 */
	protected void receiveChannel(Context ctx) {
		if (mediator != null) {
			mediator.onMessage(ctx);
		} else {
			logger.info(id + " received:\n" + ctx);
		}
	}

	/**
	 * Sends ctx on its connection.
	 * @return false when there is no connection or writing fails
	 */
	public boolean send(Context ctx) {
		SocketChannel sc = getSocketChannel(ctx);
		if (sc == null) {
			logger.warn(id + ": no connection to send on");
			return false;
		}
		byte[] body = pkger.pack(ctx);
		if (body == null) {
			return false;
		}
		byte[] frame = header.pack(ctx.getHeader(), body, isResponse(ctx));
		try {
			synchronized (sc) {
				ByteBuffer buf = ByteBuffer.wrap(frame);
				while (buf.hasRemaining()) {
					sc.write(buf);
				}
			}
		} catch (IOException e) {
			logger.error(id + ": cannot send", e);
			return false;
		}
		ctx.setRawData(ISOUtil.hexString(body));
		logger.debug(id + " sent:\n" + ctx.getIsoMsg().dump());
		logIO(ctx);
		return true;
	}

	public boolean send(Context ctx, AbstractController ctrler) {
		return send(ctx);
	}

	/**
	 * Sends ctx and waits up to timeout milliseconds for the response.
	 * @return the response, or null when none came
	 */
	public Context send(Context ctx, long timeout) {
		synchronized (syncLock) {
			BlockingQueue<Context> q = new ArrayBlockingQueue<Context>(1);
			waitingFor = ctx;
			waiter = q;
			try {
				if (!send(ctx)) {
					return null;
				}
				Context resp = q.poll(timeout, TimeUnit.MILLISECONDS);
				if (resp == null) {
					logger.warn(id + ": no response within " + timeout + " ms");
				}
				return resp;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			} finally {
				waiter = null;
				waitingFor = null;
			}
		}
	}

	/**
	 * Reads messages from sc until it closes.
	 */
	protected void readLoop(SocketChannel sc) {
		try {
			byte[][] frame;
			while ((frame = header.read(sc)) != null) {
				try {
					dispatch(sc, frame[0], frame[1]);
				} catch (RuntimeException e) {
					logger.error(id + ": cannot handle " + ISOUtil.hexString(frame[1]), e);
				}
			}
		} catch (IOException e) {
			if (state == 2) {
				logger.warn(id + ": connection lost: " + e.getMessage());
			}
		} finally {
			closed(sc);
		}
	}

	private void dispatch(SocketChannel sc, byte[] tpdu, byte[] body) {
		final Context ctx = pkger.unpack(tpdu, body);
		if (ctx.getRcodeUnpackError().equals(ctx.getRcode())) {
			logger.warn(id + ": processGarbage " + ISOUtil.hexString(body));
			return;
		}
		ctx.setScrChannel(this);
		ctx.getSrcMsgProperties().put(CONNECTION, sc);
		ctx.setTimeoutValue(timeout);
		logger.info(id + " received:\n" + ctx.getIsoMsg().dump());
		logIO(ctx);
		BlockingQueue<Context> q = waiter;
		if (q != null && isResponse(ctx) && answers(waitingFor, ctx) && q.offer(ctx)) {
			return;
		}
		if (jobExecutor != null) {
			jobExecutor.execute(new Runnable() {
				public void run() {
					handle(ctx);
				}
			});
		} else {
			handle(ctx);
		}
	}

	/**
	 * A failure to log does not stop the message.
	 */
	private void logIO(Context ctx) {
		if (ioLogger != null) {
			try {
				ioLogger.insert(ctx);
			} catch (RuntimeException e) {
				logger.error(id + ": cannot log the message", e);
			}
		}
	}

	/**
	 * Runs the message, noting when its execution began (the time before it is its queue time).
	 */
	private void handle(Context ctx) {
		ctx.setTimeTxExec(new Date());
		try {
			receiveChannel(ctx);
		} catch (RuntimeException e) {
			logger.error(id + ": " + ctx, e);
		}
	}

	/**
	 * Called when a connection has ended.
	 */
	protected void closed(SocketChannel sc) {
		close(sc);
	}

	protected static void close(SocketChannel sc) {
		try {
			if (sc != null) {
				sc.close();
			}
		} catch (IOException e) {
			logger.debug("", e);
		}
	}

	private static boolean answers(Context req, Context resp) {
		if (req == null) {
			return false;
		}
		String a = req.getIsoMsg().getString(11);
		String b = resp.getIsoMsg().getString(11);
		return a == null || b == null || a.equals(b);
	}

	private static boolean isResponse(Context ctx) {
		return ctx.getIsoMsg().hasField(0) && ctx.getIsoMsg().isResponse();
	}

	public void initService() {
		state = 1;
	}

	public String getServiceName() {
		return id;
	}

	public int getServiceState() {
		return state;
	}

	public void setServiceState(int state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public TpduHeader getHeader() {
		return header;
	}

	public void setHeader(TpduHeader header) {
		this.header = header;
	}

	public TCPPackager getPkger() {
		return pkger;
	}

	public void setPkger(TCPPackager pkger) {
		this.pkger = pkger;
	}

	public IJobExecutor getJobExecutor() {
		return jobExecutor;
	}

	public void setJobExecutor(IJobExecutor jobExecutor) {
		this.jobExecutor = jobExecutor;
	}

	public Mediator getMediator() {
		return mediator;
	}

	public void setMediator(Mediator mediator) {
		this.mediator = mediator;
	}

	public IOLogger getIoLogger() {
		return ioLogger;
	}

	public void setIoLogger(IOLogger ioLogger) {
		this.ioLogger = ioLogger;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "channel " + id;
	}
}
