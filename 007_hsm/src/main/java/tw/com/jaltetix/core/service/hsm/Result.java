package tw.com.jaltetix.core.service.hsm;

/**
 * What one HSM call hands back: the return code in value (0 = OK), and per output slot its hex
 * string in stringList and its byte count in intList. YHDPSecurity sizes the lists with
 * instanceResult; the natives of HySecurity fill them themselves.
 */
public class Result {
	public int value;
	public int[] intList;
	public String[] stringList;
}
