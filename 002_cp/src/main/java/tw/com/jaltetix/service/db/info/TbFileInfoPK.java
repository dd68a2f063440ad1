/*
 * Holds the fileName and inOut pair that TbFileInfoInfo lists as its key columns, with plain
 * accessors that check nothing.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_FILE_INFO.
 */
public class TbFileInfoPK {

	private String fileName;
	private String inOut;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getInOut() {
		return inOut;
	}

	public void setInOut(String inOut) {
		this.inOut = inOut;
	}

}
