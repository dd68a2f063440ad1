/*
 * Carries one file-info row as seven strings. The constructor passes the table name plus FILE_NAME
 * and IN_OUT to the base class, the same pair TbFileInfoPK holds. Every setter stores its argument
 * unchanged, null included.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_FILE_INFO.
 */
public class TbFileInfoInfo extends AbstractTbInfo {

	private String fileName;
	/**
	 * Kept as an ordinary string. Nothing here compiles it or checks it as a pattern.
	 */
	private String fileNamePattern;
	private String inOut;
	private String keyWord;
	private String localPath;
	/**
	 * Any string, including null or empty, is accepted. The class enforces no set of allowed flag
	 * values.
	 */
	private String okFlag;
	private String subFileName;

	public TbFileInfoInfo() {
		super("TB_FILE_INFO", "FILE_NAME", "IN_OUT");
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileNamePattern() {
		return fileNamePattern;
	}

	public void setFileNamePattern(String fileNamePattern) {
		this.fileNamePattern = fileNamePattern;
	}

	public String getInOut() {
		return inOut;
	}

	public void setInOut(String inOut) {
		this.inOut = inOut;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getOkFlag() {
		return okFlag;
	}

	public void setOkFlag(String okFlag) {
		this.okFlag = okFlag;
	}

	public String getSubFileName() {
		return subFileName;
	}

	public void setSubFileName(String subFileName) {
		this.subFileName = subFileName;
	}

}
