/*
 * Binary ISO field that also exposes its bytes as a parsed BerTLV; constructors given a value
 * parse it at once, while fields built empty parse lazily on the first getBerTlv call once a value
 * exists.
 */
package tw.com.jaltetix.core.cp.online.iso.field;

import org.jpos.iso.ISOBinaryField;

import tw.com.jaltetix.iso.field.BerTLV;

public class TLVBinaryField extends ISOBinaryField {
	private BerTLV berTlv; 
	private static final long serialVersionUID = -357473896876164692L;

	public TLVBinaryField() {
		super();
	}

	public TLVBinaryField(int n) {
		super(n);
	}

	public TLVBinaryField(int n, byte[] v) {
		super(n, v);
		berTlv = BerTLV.createInstance(v);
	}

	public TLVBinaryField(int n, byte[] v, int offset, int l) {
		super(n, v, offset, l);
		berTlv = BerTLV.createInstance(super.value);
	}
	
	public BerTLV getBerTlv() {
		if (berTlv == null && super.value != null)
			berTlv = BerTLV.createInstance(super.value);
		
		return berTlv;
	}
}
