package tw.com.jaltetix.iso.field;

import org.jpos.iso.ISOUtil;

/**
 * One tag and its value in a BerTLV.
 */
public class BerTLVMsg {

	private final int tag;
	private final byte[] value;

	public BerTLVMsg(int tag, byte[] value) {
		this.tag = tag;
		this.value = (value != null) ? value : new byte[0];
	}

	public int getTag() {
		return tag;
	}

	/**
	 * @return the tag in hex, e.g. "FF21"
	 */
	public String getTagName() {
		String name = Integer.toHexString(tag).toUpperCase();
		return (name.length() % 2 == 1) ? "0" + name : name;
	}

	public byte[] getValue() {
		return value;
	}

	@Override
	public String toString() {
		return getTagName() + "=" + ISOUtil.hexString(value);
	}
}
