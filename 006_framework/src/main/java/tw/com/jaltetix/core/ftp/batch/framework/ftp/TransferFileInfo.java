package tw.com.jaltetix.core.ftp.batch.framework.ftp;

/**
 * One file to transfer: its name, the remote and local directories, its size in bytes and the
 * OK-file naming rule (SUB_FILE_NAME) of its file setting.
 */
public class TransferFileInfo {

	private String name;

	private String remotePath;

	private String localPath;

	private String subFileName;

	private long size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getSubFileName() {
		return subFileName;
	}

	public void setSubFileName(String subFileName) {
		this.subFileName = subFileName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
