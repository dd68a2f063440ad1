package tw.com.jaltetix.core.cp.online.iso.field;

import org.jpos.iso.ISOComponent;

import tw.com.jaltetix.iso.field.IFB_LLLHBINARY;

/**
 * Packager for LLLH binary fields whose unpacked component is a TLVBinaryField rather than the
 * parent's default field type.
 */
public class IFB_LLLHBINARY_TLV extends IFB_LLLHBINARY {
	
	public IFB_LLLHBINARY_TLV() {
		super();	
	}
	
	public IFB_LLLHBINARY_TLV(int len, String description) {
		super(len, description);
	}
	
	/**
	 * jPOS calls this when unpacking, so every field this packager decodes becomes a
	 * TLVBinaryField.
	 */
	public ISOComponent createComponent(int fieldNumber) {
		return new TLVBinaryField (fieldNumber);
	}

}
