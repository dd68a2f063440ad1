package tw.com.jaltetix.core.ftp.batch.util;

/**
 * One entry of an SFTP listing: name, size in bytes and whether it is a directory.
 */
public class SFTPFileData {

	private String fileName;

	private long fileSize;

	private boolean cheakDir;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean getCheakDir() {
		return cheakDir;
	}

	public void setCheakDir(boolean cheakDir) {
		this.cheakDir = cheakDir;
	}
}
