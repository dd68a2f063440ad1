/*
 * Holds an error message and a result-code string, both null until set; the code field is named
 * Rcode.
 */
package tw.com.jaltetix.core.campaign;

public class AwardPbnldInfo {	
    private String errMsg;
    private String Rcode;

	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String getRcode() {
		return Rcode;
	}
	public void setRcode(String rcode) {
		Rcode = rcode;
	}

}
