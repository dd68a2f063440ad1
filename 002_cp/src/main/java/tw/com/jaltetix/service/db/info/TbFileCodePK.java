/*
 * Holds the fileCode and onusFlag pair, the two columns TbFileCodeInfo names in its constructor,
 * with plain accessors that check nothing.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_FILE_CODE.
 */
public class TbFileCodePK {

	private String fileCode;
	private String onusFlag;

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

}
