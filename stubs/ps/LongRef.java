package ps;

/**
 * Stand-in for ps.LongRef of the HSM vendor's JNI package (not to be had here): the out
 * parameter in which a YHDPCryptoJNI call reports how many bytes it wrote. Callers read value as
 * an int (hex.substring(0, value * 2)).
 */
public class LongRef {
	public int value;

	public LongRef() {
	}
}
