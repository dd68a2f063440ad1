package tw.com.jaltetix.iso.field;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOUtil;

import tw.com.jaltetix.util.SystemUtil;

/**
 * A list of BER-TLV data objects, kept flat in the order received. A tag is written in as many
 * bytes as its number needs (0xFF21 in two); a length under 128 in one byte, a longer one as 0x81
 * or 0x82 followed by one or two length bytes. add replaces the value of a tag already present,
 * append adds another object with the same tag. Text is encoded with encod (the setting
 * field.charsetName, Big5 unless set).
 */
public class BerTLV implements Cloneable {

	private static final Logger logger = Logger.getLogger(BerTLV.class);

	private ArrayList<BerTLVMsg> msgs = new ArrayList<BerTLVMsg>();
	private String encod = SystemUtil.getProperty("field.charsetName", "Big5");

	/**
	 * @return the objects in data, or null when data is null or not well-formed
	 */
	public static BerTLV createInstance(byte[] data) {
		if (data == null) {
			return null;
		}
		BerTLV tlv = new BerTLV();
		int pos = 0;
		try {
			while (pos < data.length) {
				int tag = data[pos++] & 0xFF;
				if ((tag & 0x1F) == 0x1F) {
					int b;
					int n = 0;
					do {
						if (++n > 3) {
							throw new IllegalArgumentException("tag too long");
						}
						b = data[pos++] & 0xFF;
						tag = (tag << 8) | b;
					} while ((b & 0x80) != 0);
				}
				int len = data[pos++] & 0xFF;
				if (len > 0x80) {
					int n = len & 0x7F;
					if (n > 3) {
						throw new IllegalArgumentException("length too long");
					}
					len = 0;
					for (int i = 0; i < n; i++) {
						len = (len << 8) | (data[pos++] & 0xFF);
					}
				} else if (len == 0x80) {
					throw new IllegalArgumentException("indefinite length");
				}
				if (pos + len > data.length) {
					throw new IllegalArgumentException("value longer than the data");
				}
				byte[] value = new byte[len];
				System.arraycopy(data, pos, value, 0, len);
				pos += len;
				tlv.msgs.add(new BerTLVMsg(tag, value));
			}
		} catch (RuntimeException e) {
			logger.warn("bad BER-TLV data at byte " + pos + ": " + ISOUtil.hexString(data));
			return null;
		}
		return tlv;
	}

	/**
	 * Sets the value of tag: replaces the first object with that tag, or adds one at the end.
	 */
	public void add(int tag, byte[] value) {
		int idx = findIndex(tag);
		if (idx >= 0) {
			msgs.set(idx, new BerTLVMsg(tag, value));
		} else {
			msgs.add(new BerTLVMsg(tag, value));
		}
	}

	/**
	 * Sets the value of each tag of tlv.
	 */
	public void add(BerTLV tlv) {
		for (BerTLVMsg m : tlv.msgs) {
			add(m.getTag(), m.getValue());
		}
	}

	public void addHexStr(int tag, String hex) {
		add(tag, ISOUtil.hex2byte(hex));
	}

	public void addEncodStr(int tag, String str) {
		add(tag, getEncodeByte(str));
	}

	/**
	 * Adds an object at the end, even if the tag is present.
	 */
	public void append(int tag, byte[] value) {
		msgs.add(new BerTLVMsg(tag, value));
	}

	public void append(BerTLV tlv) {
		msgs.addAll(tlv.msgs);
	}

	public void appendEncodStr(int tag, String str) throws UnsupportedEncodingException {
		append(tag, str.getBytes(encod));
	}

	/**
	 * @return the objects whose tag is one of tags, in their order here, or null when there are
	 *         none
	 */
	public BerTLV copyByTag(int[] tags) {
		BerTLV copy = null;
		for (BerTLVMsg m : msgs) {
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] == m.getTag()) {
					if (copy == null) {
						copy = new BerTLV();
						copy.encod = encod;
					}
					copy.msgs.add(m);
					break;
				}
			}
		}
		return copy;
	}

	public void delByIndex(int index) {
		msgs.remove(index);
	}

	/**
	 * Removes every object with tag.
	 */
	public void delByTag(int tag) {
		for (int i = msgs.size() - 1; i >= 0; i--) {
			if (msgs.get(i).getTag() == tag) {
				msgs.remove(i);
			}
		}
	}

	/**
	 * @return the index of the first object with tag, or -1
	 */
	public int findIndex(int tag) {
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).getTag() == tag) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasTag(int tag) {
		return findIndex(tag) >= 0;
	}

	/**
	 * @return the value of the first object with tag, or null
	 */
	public byte[] getValue(int tag) {
		int idx = findIndex(tag);
		return (idx >= 0) ? msgs.get(idx).getValue() : null;
	}

	/**
	 * @return the value in hex, or null
	 */
	public String getHexStr(int tag) {
		byte[] value = getValue(tag);
		return (value != null) ? ISOUtil.hexString(value) : null;
	}

	/**
	 * @return the value as text in encod, or null
	 */
	public String getStr(int tag) {
		byte[] value = getValue(tag);
		if (value == null) {
			return null;
		}
		try {
			return new String(value, encod);
		} catch (UnsupportedEncodingException e) {
			return new String(value);
		}
	}

	/**
	 * @return the value's hex digits read as a decimal number (FF21 "7607" gives 7607), or 0 when
	 *         the tag is absent
	 */
	public int getNum(int tag) {
		String hex = getHexStr(tag);
		return (hex == null || hex.length() == 0) ? 0 : Integer.parseInt(hex);
	}

	public byte[] getEncodeByte(String str) {
		try {
			return str.getBytes(encod);
		} catch (UnsupportedEncodingException e) {
			logger.warn("unknown encoding " + encod);
			return str.getBytes();
		}
	}

	public BerTLVMsg index(int index) {
		return msgs.get(index);
	}

	public int size() {
		return msgs.size();
	}

	public byte[] pack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BerTLVMsg m : msgs) {
			int tag = m.getTag();
			for (int shift = 24; shift > 0; shift -= 8) {
				if ((tag >>> shift) != 0) {
					out.write(tag >>> shift);
				}
			}
			out.write(tag);
			int len = m.getValue().length;
			if (len >= 0x10000) {
				out.write(0x83);
				out.write(len >>> 16);
				out.write(len >>> 8);
			} else if (len >= 0x100) {
				out.write(0x82);
				out.write(len >>> 8);
			} else if (len >= 0x80) {
				out.write(0x81);
			}
			out.write(len);
			out.write(m.getValue(), 0, len);
		}
		return out.toByteArray();
	}

	public String getEncod() {
		return encod;
	}

	public void setEncod(String encod) {
		this.encod = encod;
	}

	@Override
	public Object clone() {
		try {
			BerTLV copy = (BerTLV) super.clone();
			copy.msgs = new ArrayList<BerTLVMsg>(msgs);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public String toString() {
		StringBuffer strb = new StringBuffer("BerTLV:");
		for (int i = 0; i < msgs.size(); i++) {
			if (i > 0) {
				strb.append(",");
			}
			strb.append(msgs.get(i));
		}
		return strb.toString();
	}
}
