/*
 * Carries one FTP-info row as five strings. The constructor passes only the table name to the base
 * class, and each setter stores its argument unchanged.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_FTP_INFO.
 */
public class TbFtpInfoInfo extends AbstractTbInfo {

	private String fileName;
	/**
	 * A plain string with no check tying it to ftpBackupPath, so either one can be set without the
	 * other.
	 */
	private String ftpBackupFlag;
	private String ftpBackupPath;
	/**
	 * Free text. No list of protocols is enforced here.
	 */
	private String ftpProtocol;
	private String remotePath;

	public TbFtpInfoInfo() {
		super("TB_FTP_INFO");
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFtpBackupFlag() {
		return ftpBackupFlag;
	}

	public void setFtpBackupFlag(String ftpBackupFlag) {
		this.ftpBackupFlag = ftpBackupFlag;
	}

	public String getFtpBackupPath() {
		return ftpBackupPath;
	}

	public void setFtpBackupPath(String ftpBackupPath) {
		this.ftpBackupPath = ftpBackupPath;
	}

	public String getFtpProtocol() {
		return ftpProtocol;
	}

	public void setFtpProtocol(String ftpProtocol) {
		this.ftpProtocol = ftpProtocol;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

}
