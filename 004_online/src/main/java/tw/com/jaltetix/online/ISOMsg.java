package tw.com.jaltetix.online;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * jPOS's ISOMsg with the MTI helpers free of checked exceptions, getInt and a dump to a String.
 */
public class ISOMsg extends org.jpos.iso.ISOMsg {

	private static final long serialVersionUID = 2487413601256487320L;

	/**
	 * @return the MTI, or null when field 0 is not set
	 */
	public String getMTI() {
		return (String) getValue(0);
	}

	public void setMTI(String mti) {
		set(0, mti);
	}

	/**
	 * The third MTI digit is even for a request (0200) and odd for a response (0210).
	 */
	public boolean isRequest() {
		return Character.getNumericValue(getMTI().charAt(2)) % 2 == 0;
	}

	public boolean isResponse() {
		return !isRequest();
	}

	/**
	 * Makes the MTI the response to the request it holds: 0200 gives 0210.
	 */
	public void setResponseMTI() {
		String mti = getMTI();
		setMTI(mti.substring(0, 2) + (Character.getNumericValue(mti.charAt(2)) + 1) + mti.substring(3));
	}

	/**
	 * @throws NumberFormatException when the field is missing or not a decimal number
	 */
	public int getInt(int fldno) {
		return Integer.parseInt(getString(fldno));
	}

	public String dump() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(out);
		dump(ps, "");
		ps.flush();
		return out.toString();
	}
}
