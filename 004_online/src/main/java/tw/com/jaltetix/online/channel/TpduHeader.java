package tw.com.jaltetix.online.channel;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.jpos.iso.ISOUtil;

/**
 * The frame of a terminal message: a binary length, the TPDU and the ISO message. headerLength
 * counts the length bytes and the TPDU (7 = 2 + 5); withTpduByteLength says whether the length
 * counts the TPDU too. A message without its own TPDU is sent with defaultTpduHex; a response
 * gets the TPDU of its request with destination and source swapped.
 */
public class TpduHeader {

	private int headerLength = 7;
	private boolean withTpduByteLength = true;
	private byte[] defaultTpdu = ISOUtil.hex2byte("6000000000");

	private int getLengthBytes() {
		return headerLength - defaultTpdu.length;
	}

	/**
	 * Reads one frame.
	 * @return the TPDU and the message, or null at the end of the stream
	 */
	public byte[][] read(SocketChannel sc) throws IOException {
		byte[] len = readFully(sc, getLengthBytes(), true);
		if (len == null) {
			return null;
		}
		int n = 0;
		for (int i = 0; i < len.length; i++) {
			n = (n << 8) | (len[i] & 0xFF);
		}
		int tpduLength = defaultTpdu.length;
		byte[] tpdu = readFully(sc, tpduLength, false);
		byte[] body = readFully(sc, withTpduByteLength ? n - tpduLength : n, false);
		return new byte[][] { tpdu, body };
	}

	/**
	 * @return the frame for the message body
	 */
	public byte[] pack(byte[] tpdu, byte[] body, boolean response) {
		byte[] t = (tpdu != null && tpdu.length == defaultTpdu.length) ? tpdu.clone() : defaultTpdu.clone();
		if (response && t.length == 5) {
			byte[] dest = { t[1], t[2] };
			t[1] = t[3];
			t[2] = t[4];
			t[3] = dest[0];
			t[4] = dest[1];
		}
		int n = withTpduByteLength ? t.length + body.length : body.length;
		int lengthBytes = getLengthBytes();
		byte[] frame = new byte[lengthBytes + t.length + body.length];
		for (int i = lengthBytes - 1; i >= 0; i--, n >>= 8) {
			frame[i] = (byte) n;
		}
		System.arraycopy(t, 0, frame, lengthBytes, t.length);
		System.arraycopy(body, 0, frame, lengthBytes + t.length, body.length);
		return frame;
	}

	private static byte[] readFully(SocketChannel sc, int n, boolean eofAllowed) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(Math.max(n, 0));
		while (buf.hasRemaining()) {
			if (sc.read(buf) < 0) {
				if (eofAllowed && buf.position() == 0) {
					return null;
				}
				throw new EOFException("connection closed in the middle of a message");
			}
		}
		return buf.array();
	}

	public int getHeaderLength() {
		return headerLength;
	}

	public void setHeaderLength(int headerLength) {
		this.headerLength = headerLength;
	}

	public boolean isWithTpduByteLength() {
		return withTpduByteLength;
	}

	public void setWithTpduByteLength(boolean withTpduByteLength) {
		this.withTpduByteLength = withTpduByteLength;
	}

	public void setDefaultTpduHex(String defaultTpduHex) {
		this.defaultTpdu = ISOUtil.hex2byte(defaultTpduHex);
	}
}
