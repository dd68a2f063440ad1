package tw.com.jaltetix.online.packager;

import org.jpos.iso.ISOException;

import tw.com.jaltetix.online.Context;

/**
 * Turns a context's ISO message into bytes and back.
 */
public interface Packager {

	/**
	 * @return the packed ISO message, or null when it cannot be packed
	 */
	public byte[] fillRaw(Context ctx);

	/**
	 * Unpacks raw into the context's ISO message.
	 */
	public void fillIsoMsg(Context ctx, byte[] raw) throws ISOException;
}
