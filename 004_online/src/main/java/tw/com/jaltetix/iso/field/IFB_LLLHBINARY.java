package tw.com.jaltetix.iso.field;

/**
 * jPOS's binary field with a two-byte binary length, under the name its callers import.
 */
public class IFB_LLLHBINARY extends org.jpos.iso.IFB_LLLHBINARY {

	public IFB_LLLHBINARY() {
		super();
	}

	public IFB_LLLHBINARY(int len, String description) {
		super(len, description);
	}
}
