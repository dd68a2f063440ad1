/*
 * Holds an error code and its message. importLine writes the first error's code to RCODE and joins
 * every message into ERR_DESC.
 */
package tw.com.jaltetix.core.cp.batch.framework.impfiles;

/**
 * <pre>
 * Class Name:  ErrorDescInfo
 * DESCRIPTION：一個資料行錯誤：錯誤碼與說明 (ImpFilesUtil.getErrorDescInfo)。
 * </pre>
 */
public class ErrorDescInfo {

	private String rcode = "";
	private String errorMsg = "";

	public ErrorDescInfo(String rcode, String errorMsg) {
		this.rcode = rcode;
		this.errorMsg = errorMsg;
	}

	public String getRcode() {
		return rcode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String toString() {
		return errorMsg;
	}
}
