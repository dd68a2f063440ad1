package tw.com.jaltetix.online.packager;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOPackager;

import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.ISOMsg;

/**
 * Packs and unpacks the ISO messages of the terminals with an ISO packager borrowed from pool; a
 * message unpacked becomes a copy of the prototype context.
 */
public class TCPPackager implements Packager {

	private static final Logger logger = Logger.getLogger(TCPPackager.class);

	private GenericObjectPool pool;
	private Context context = new Context();

	/**
	 * Fills the pool with its minimum of idle packagers.
	 */
	public void init() {
		try {
			for (int i = pool.getNumIdle(); i < pool.getMinIdle(); i++) {
				pool.addObject();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot create the ISO packager", e);
		}
	}

	/**
	 * @return the ISO message of ctx packed, without the frame header
	 */
	public byte[] pack(Context ctx) {
		return ctx.toRaw(this);
	}

	/**
	 * @param header the header (TPDU) the message came with
	 * @param body the ISO message
	 * @return a copy of the prototype context holding the message
	 */
	public Context unpack(byte[] header, byte[] body) {
		return context.createInstance(this, header, body);
	}

	public byte[] fillRaw(Context ctx) {
		ISOPackager p = null;
		try {
			p = (ISOPackager) pool.borrowObject();
			ISOMsg msg = ctx.getIsoMsg();
			msg.setPackager(p);
			return msg.pack();
		} catch (Exception e) {
			logger.error("cannot pack the message:\n" + ctx.getIsoMsg().dump(), e);
			return null;
		} finally {
			giveBack(p);
		}
	}

	public void fillIsoMsg(Context ctx, byte[] raw) throws ISOException {
		ISOPackager p = null;
		try {
			p = (ISOPackager) pool.borrowObject();
			ctx.getIsoMsg().setPackager(p);
			ctx.getIsoMsg().unpack(raw);
		} catch (ISOException e) {
			throw e;
		} catch (Exception e) {
			throw new ISOException(e);
		} finally {
			giveBack(p);
		}
	}

	private void giveBack(ISOPackager p) {
		if (p != null) {
			try {
				pool.returnObject(p);
			} catch (Exception e) {
				logger.warn("", e);
			}
		}
	}

	public GenericObjectPool getPool() {
		return pool;
	}

	public void setPool(GenericObjectPool pool) {
		this.pool = pool;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
