package tw.com.jaltetix.core.ftp.batch.util;

import java.util.Vector;

/**
 * The SFTP client of this package: core.cp.batch.util.SFTPUtil under this package's name. Its
 * entries are core.cp.batch.util.SFTPFileData, a subclass of this package's SFTPFileData.
 */
public class SFTPUtil extends tw.com.jaltetix.core.cp.batch.util.SFTPUtil {

	public SFTPUtil(String site) {
		super(site);
	}

	public SFTPUtil(String host, int port, String username, String password) {
		super(host, port, username, password);
	}

	/**
	 * The same list, typed so that this package's callers can take it as a Vector of this
	 * package's SFTPFileData.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Vector listNames(String remoteDir) throws Exception {
		return super.listNames(remoteDir);
	}
}
