/*
 * Carries one file-code row of three strings. The constructor passes the table name plus FILE_CODE
 * and ONUS_FLAG to the base class, the same pair that TbFileCodePK holds.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_FILE_CODE.
 */
public class TbFileCodeInfo extends AbstractTbInfo {

	private String fileCode;
	private String onusFlag;
	/**
	 * Not among the column names given in the constructor. It is stored and returned as given.
	 */
	private String pCode;

	public TbFileCodeInfo() {
		super("TB_FILE_CODE", "FILE_CODE", "ONUS_FLAG");
	}

	public String getFileCode() {
		return fileCode;
	}

	public void setFileCode(String fileCode) {
		this.fileCode = fileCode;
	}

	public String getOnusFlag() {
		return onusFlag;
	}

	public void setOnusFlag(String onusFlag) {
		this.onusFlag = onusFlag;
	}

	public String getPCode() {
		return pCode;
	}

	public void setPCode(String pCode) {
		this.pCode = pCode;
	}

}
