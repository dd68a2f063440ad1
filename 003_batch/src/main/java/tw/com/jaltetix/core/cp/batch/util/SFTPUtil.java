package tw.com.jaltetix.core.cp.batch.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.SftpClientFactory;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.log4j.Logger;

import tw.com.jaltetix.util.CipherUtil;

public class SFTPUtil {

	private static final Logger logger = Logger.getLogger(SFTPUtil.class);

	private static String FTP_CONFIG = "config/ftp.properties";
	private static String SITE_IP_IDENTIFIER = ".ftp.site.ip";
	private static String SITE_PORT_IDENTIFIER = ".ftp.site.port";
	private static String SITE_USERNAME_IDENTIFIER = ".ftp.site.username";
	private static String SITE_PASSWORD_IDENTIFIER = ".ftp.site.password";

	private Properties prop;
	private String host; // SFTP server IP
	private int port; // SFTP server Port number
	private String username; // SFTP Server's Username
	private String password; // SFTP Server's Password
	/**
	 * 999 lies outside codes 0 to 8, so getReplyString() returns null until a command has set a
	 * code.
	 */
	private int ReplyCode = 999; // Reply Code
	public ChannelSftp sftpClient;

	public SFTPUtil(String host, int port, String username, String password) {

		this.host = host;
		this.port = port;
		this.username = username;
		// The constructor takes the password encrypted and keeps it decrypted; use
		// setNoEncryptPassword to supply a plain-text password instead.
		this.password = new String(CipherUtil.decrypt(password));
		sftpClient = new ChannelSftp();
	}

	/**
	 * Host, port and credentials of a site of config/ftp.properties ("default" when null or
	 * empty), as FTPSUtil reads them.
	 */
	public SFTPUtil(String site) {
		if (site == null || site.equals("")) {
			site = "default";
		}
		prop = new Properties();
		try (FileInputStream fis = new FileInputStream(FTP_CONFIG)) {
			prop.load(fis);
			host = prop.getProperty(site + SITE_IP_IDENTIFIER);
			port = Integer.parseInt(prop.getProperty(site + SITE_PORT_IDENTIFIER));
			username = prop.getProperty(site + SITE_USERNAME_IDENTIFIER);
			password = new String(CipherUtil.decrypt(prop.getProperty(site + SITE_PASSWORD_IDENTIFIER)));
		} catch (java.io.IOException ie) {
			logger.warn("load ftp.properties fail:" + ie);
		}
		sftpClient = new ChannelSftp();
	}

	public void setNoEncryptPassword(String password) {
		this.password = password;
	}

	/**
	 * SFTP Connect
	 */
	public void connect() throws Exception {

		// The constructor always creates a ChannelSftp, so an old channel is dropped here before
		// connect() replaces it with a new one.
		if (sftpClient != null) {
			sftpClient.disconnect();
			try {
				sftpClient.getSession().disconnect();
			} catch (JSchException e) {
				// a channel that never connected has no session
			}
		}
		FileSystemOptions fso = new FileSystemOptions();
		try {
			// With strict host key checking set to "yes", the server's host key must already be
			// known locally, or the connection is refused.
			SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(fso, "yes");
			Session session = SftpClientFactory.createConnection(host, port, username.toCharArray(),
					password.toCharArray(), fso);
			Channel channel;
			try {
				channel = session.openChannel("sftp");
				channel.connect();
			} catch (JSchException e) {
				session.disconnect();
				throw e;
			}

			this.sftpClient = (ChannelSftp) channel;
			if (!sftpClient.isConnected()) {
				ReplyCode = CODE6; // 未連線到伺服器
				throw new Exception("SFTPconnect Error");
			} else
				ReplyCode = CODE0; // 指出順利完成
		} catch (FileSystemException e) {
			// On FileSystemException connect() returns normally with only ReplyCode set to 6, so
			// callers must check getReplyCode() after connecting.
			ReplyCode = CODE6; // 連線錯誤
		}
	}

	/**
	 * SFTP Logout
	 */
	public boolean logout() throws Exception {
		// quit() closes only the sftp channel; the SSH session stays open until disconnect().
		sftpClient.quit();

		if (sftpClient.isClosed()) {
			ReplyCode = CODE0;
			return true;
		} else {
			ReplyCode = CODE4;
			return false;
		}
	}

	/**
	 * SFTP Disconnect
	 */
	public void disconnect() throws Exception {
		// Disconnecting the session ends every channel on it, not just this one.
		sftpClient.getSession().disconnect();

		if (sftpClient.getSession().isConnected()) {
			ReplyCode = CODE4;
		} else {
			ReplyCode = CODE0;
		}
	}

	/**
	 * put method
	 * 
	 * @param localDir
	 *            (exam:C:\\TEST\\)
	 * @param remoteDir
	 *            (exam:remote/)
	 * @param localFilename
	 *            (exam:test.txt)
	 * @param remoteFilename
	 *            (exam:test.txt)
	 */
	public void put(String localDir, String remoteDir, String localFilename, String remoteFilename) throws Exception {
		FileInputStream inputStream = null;

		// localDir is joined to localFilename directly, so it must end with a separator, as in
		// "C:\\TEST\\" plus "test.txt".
		inputStream = new FileInputStream(localDir + localFilename);
		try {
			// The working directory stays at remoteDir afterwards, and remoteFilename is resolved
			// against it.
			if (changeWorkingDirectory(remoteDir)) {
				sftpClient.put(inputStream, remoteFilename);
				ReplyCode = CODE0;
			} else { // if remotefile is not exist.
				ReplyCode = CODE4;
				throw new Exception("File is not exist: " + remoteDir);
			}
		} catch (Exception e) {
			// Every failure ends with code 4, which replaces the code 2 that
			// changeWorkingDirectory set.
			ReplyCode = CODE4;
			throw new Exception(e);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * list file names in the specified remote name-pattern
	 * 
	 * @param remoteDir
	 *            (exam:remote/*.txt)
	 * @return names or null
	 */
	public Vector<SFTPFileData> listFiles(String remoteDir) throws Exception {

		Vector<ChannelSftp.LsEntry> rs;
		Vector<SFTPFileData> result = null;
		try {
			rs = sftpClient.ls(remoteDir);
			logger.debug(remoteDir + " ls count: [" + rs.size() + "]");
			result = new Vector<SFTPFileData>();
			for (int i = 0; i < rs.size(); i++) {
				// Stripping every dot drops any name made only of dots: "." and ".." become empty
				// and are skipped, while ".profile" becomes "profile" and is kept.
				if ((rs.get(i).getFilename().replaceAll("\\.", "").length() > 0))// 濾掉. 和..的點點
				{
					SFTPFileData sftpFileData = new SFTPFileData();
					sftpFileData.setFileName(rs.get(i).getFilename());
					sftpFileData.setFileSize(rs.get(i).getAttrs().getSize());
					// Directories are returned too, with the dir flag set, so callers must filter
					// them out when they only want files.
					sftpFileData.setCheakDir(rs.get(i).getAttrs().isDir());
					result.add(sftpFileData);
				}
			}
			ReplyCode = CODE0; // Indicates successful completion of the operation.

		} catch (Exception e) {
			ReplyCode = CODE2; // A reference was made to a file which does not exist.
			throw new Exception(e);
		}
		return result;

	}

	/**
	 * list directories in the specified remote directory
	 * 
	 * @param remoteDir
	 *            (exam:remote/)
	 * @return names or null
	 */
	public Vector<SFTPFileData> listNames(String remoteDir) throws Exception {

		Vector<ChannelSftp.LsEntry> rs = null;
		Vector<SFTPFileData> result = null;

		try {
			rs = sftpClient.ls(remoteDir);
		} catch (Exception e) {

		}

		if (rs != null) {

			// Only the first listed entry is looked at, and its size and type come from stat on
			// remoteDir itself. The result is null when ls fails or that name is only dots.
			if ((rs.get(0).getFilename().replaceAll("\\.", "").length() > 0)) { // 濾掉. 和..的點點
				result = new Vector<SFTPFileData>();

				SFTPFileData sftpFileData = new SFTPFileData();
				sftpFileData.setFileName(rs.get(0).getFilename());

				sftpFileData.setFileSize(sftpClient.stat(remoteDir).getSize());
				sftpFileData.setCheakDir(sftpClient.stat(remoteDir).isDir());
				result.add(sftpFileData);
			}
			return result;
		} else {

			return result;
		}
	}

	/**
	 * is a remote directory (true), a remote file (false)
	 * 
	 * @param path
	 *            (exam: "remote/")
	 */
	public boolean isARemoteDirectorySFTP(String path) {
		try {
			return this.sftpClient.stat(path).isDir();
		} catch (Exception e) {
			// Any stat failure, including a missing path, reports false, so callers treat
			// unreadable entries as plain files.
			return false;
		}
	}

	/**
	 * change SFTP working dir
	 * 
	 * @param remotePath
	 *            A remote file (exam: "docs/sub/something.txt" / "docs/sub/") needs a slash for end.
	 */
	public boolean changeWorkingDirectory(String remotePath) throws Exception {

		try {
			sftpClient.cd(remotePath);
			ReplyCode = CODE0; // Indicates successful completion of the operation.
			return true;
		} catch (Exception e) {
			ReplyCode = CODE2; // A reference was made to a file which does not exist.
			logger.error(remotePath + ", it is not exist");
			return false;
		}
	}

	/**
	 * make SFTP a new direct
	 * 
	 * @param currDir
	 *            exam: "docs/sub/
	 * @return true or false
	 */
	public boolean makeDirectory(String currDir) throws Exception {
		try {
			sftpClient.mkdir(currDir);
			ReplyCode = CODE0; // Indicates successful completion of the operation.
			return true;
		} catch (Exception e) {
			ReplyCode = CODE3; // The user does not have sufficient permissions to perform the operation.
			logger.error(currDir + ", make direct is false");
			throw new Exception(e);
		}
	}

	public void rename(String workingDir, String from, String to) throws Exception {
		if (changeWorkingDirectory(workingDir)) {
			// from and to are resolved against workingDir, which stays the working directory after
			// the rename.
			sftpClient.rename(from, to);
		} else {
			throw new Exception("rename fail : no such remote directory");
		}
	}

	public void delete(String remoteDir, String filename) throws Exception {
		try {
			// remoteDir and filename are joined directly, so remoteDir must end with "/".
			sftpClient.rm(remoteDir + filename);
			ReplyCode = CODE0;
		} catch (Exception e) {
			ReplyCode = CODE3;
			throw new Exception("delete remote file fail:" + remoteDir + filename);
		}
	}
	/**
	 * Get response string of the last command
	 * 
	 * @return response string
	 */
	public String getReplyString() {
		String replyString = null;

		if (ReplyCode == CODE0) {
			replyString = "Indicates successful completion of the operation.";
		} else if (ReplyCode == CODE1) {
			replyString = "An attempt to read past the end-of-file was made; or, there are no more directory entries to return.";
		} else if (ReplyCode == CODE2) {
			replyString = "A reference was made to a file which does not exist.";
		} else if (ReplyCode == CODE3) {
			replyString = "The user does not have sufficient permissions to perform the operation.";
		} else if (ReplyCode == CODE4) {
			replyString = "An error occurred, but no specific error code exists to describe the failure. This error message should always have meaningful text in the the error message field.";
		} else if (ReplyCode == CODE5) {
			replyString = "A badly formatted packet or other SFTP protocol incompatibility was detected.";
		} else if (ReplyCode == CODE6) {
			replyString = "There is no connection to the server. This error may be used locally, but must not be return by a server.";
		} else if (ReplyCode == CODE7) {
			replyString = "The connection to the server was lost. This error may be used locally, but must not be return by a server.";
		} else if (ReplyCode == CODE8) {
			replyString = "An attempted operation could not be completed by the server because the server does not support the operation. It may be returned by the server if the server does not implement an operation.";
		} else
			replyString = null;

		return replyString;
	}

	/**
	 * Get response code of the last command.
	 * 
	 * @return response code
	 */
	public int getReplyCode() {
		return ReplyCode;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = new String(CipherUtil.decrypt(password));
	}

	/**
	 * Get Single File (just save at the start level)
	 * 
	 * @param remoteDir
	 *            exam:"remote/"
	 * @param localDir
	 *            (exam:C:\\TEST\\)
	 * @param remoteFilename
	 *            (exam:test.txt)
	 * @param localFilename
	 *            (exam:test.txt)
	 * @return
	 * @throws Exception
	 */
	public int get(String remoteDir, String localDir, String remoteFilename, String localFilename) throws Exception {
		FileOutputStream fos = null;

		try {
			File file = new File(localDir + localFilename);
			// An existing local file is never overwritten. Nothing is downloaded and code 0 is
			// still returned.
			if (!file.exists()) {
				fos = new FileOutputStream(localDir + localFilename);
				try {
					sftpClient.cd(remoteDir);
					sftpClient.get(remoteFilename, fos);
				} catch (Exception e) {
					fos.close();
					fos = null;
					file.delete();
					throw e;
				}
			}

			ReplyCode = CODE0; // Indicates successful completion of the operation.
		} catch (Exception e) {
			try {
				// If pwd() fails as well, its exception is thrown instead of the original one.
				logger.error(remoteFilename + " not found in " + sftpClient.pwd());
				ReplyCode = CODE2;
			} catch (Exception e1) {
				ReplyCode = CODE2;
				throw new Exception(e1);
			}
			throw new Exception(e);
		} finally {
			if (fos != null)
				fos.close();
		}
		return ReplyCode;
	}

	/**
	 * get <b>all</b> files from remote directory to local directory
	 * 
	 * @param remoteDir
	 *            // should append "/" at the end
	 * @param localDir
	 * @throws Exception
	 */
	public int mget(String remoteDir, String localDir) throws Exception {
		// if localDir was not exists that will throw exception
		File localPath = new File(localDir);
		if (!localPath.exists()) {
			throw new Exception("local directory not exist");
		}

		if (changeWorkingDirectory(remoteDir)) {
			logger.debug("remoteDir=" + remoteDir);
			Vector<SFTPFileData> files = listFiles(remoteDir);
			for (int i = 0; i < files.size(); i++) {
				// The recursive call below changes the working directory, so this cd restores it
				// before each entry. remoteDir is entered again on every pass, so it must resolve
				// to the same place from any directory, which means an absolute path.
				sftpClient.cd(remoteDir);
				if (isARemoteDirectorySFTP(remoteDir + files.get(i).getFileName())) {
					// The child local path ends with "/" because this method joins localDir to
					// file names directly.
					String dir = localDir + files.get(i).getFileName() + "/";
					File local = new File(dir);
					if (!local.exists()) {
						local.mkdir();
					}
					mget(remoteDir + files.get(i).getFileName() + "/", dir);
					changeWorkingDirectory(sftpClient.pwd() + "/..");
				} else {
					logger.debug("local file:" + localDir + files.get(i).getFileName());
					FileOutputStream fos = null;
					fos = new FileOutputStream(localDir + files.get(i).getFileName());
					try {
						sftpClient.get(files.get(i).getFileName(), fos);
					} finally {
						fos.close();
					}
				}
			}
			return this.getReplyCode();
		} else {
			logger.warn("no such remote direcotry:" + remoteDir);
			throw new Exception("no such remote directory:" + remoteDir);
		}

	}

	/**
	 * upload <b>all</b> files from local directory to remote directory
	 * 
	 * @param localDir
	 * @param remoteDir
	 * @throws Exception
	 */
	public void mput(String localDir, String remoteDir) throws Exception {
		File[] files;
		File locDir = new File(localDir);
		if (!locDir.exists()) {
			throw new Exception("no such local directory:" + localDir);
		}
		// if remoteDir was not exists that will throw exception
		if (changeWorkingDirectory(remoteDir)) {
			FileInputStream inputStream = null;
			files = locDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					// localDir must end with a separator, and the recursive call below appends "/"
					// to keep that true.
					inputStream = new FileInputStream(localDir + files[i].getName());
					try {
						sftpClient.put(inputStream, files[i].getName());
					} finally {
						inputStream.close();
					}
				} else {
					if (!changeWorkingDirectory(files[i].getName())) {
						// 若不存在, 建立remote folder
						if (!makeDirectory(files[i].getName())) {
							throw new Exception("create remote directory fail:" + remoteDir);
						}
					} else {
						// The directory already exists and was entered by the check above, so step
						// back to the parent before the recursive call enters it again.
						changeWorkingDirectory(sftpClient.pwd() + "/..");
					}

					// The child remote path is just the directory name, resolved against the
					// current working directory, which is the parent at this point.
					mput(localDir + files[i].getName() + "/", files[i].getName());
					// Return to the parent so the next sibling name resolves in the right remote
					// directory.
					changeWorkingDirectory(sftpClient.pwd() + "/..");
				}
			}
		} else {
			logger.warn("no such remote direcotry:" + remoteDir);
			throw new Exception("no such remote directory:" + remoteDir);
		}
	}

	// protected variables
	/** CODE0 Indicates successful completion of the operation. */
	protected static final int CODE0 = 0;
	/**
	 * CODE1 An attempt to read past the end-of-file was made; or, there are no more directory entries to return.
	 */
	protected static final int CODE1 = 1;
	/** CODE2 A reference was made to a file which does not exist. */
	protected static final int CODE2 = 2;
	/** CODE3 The user does not have sufficient permissions to perform the operation. */
	protected static final int CODE3 = 3;
	/**
	 * CODE4 An error occurred, but no specific error code exists to describe the failure. This error message should always have meaningful text in
	 * the the error message field.
	 */
	protected static final int CODE4 = 4;
	/** CODE5 A badly formatted packet or other SFTP protocol incompatibility was detected. */
	protected static final int CODE5 = 5;
	/**
	 * CODE6 There is no connection to the server. This error may be used locally, but must not be return by a server.
	 */
	protected static final int CODE6 = 6;
	/**
	 * CODE7 The connection to the server was lost. This error may be used locally, but must not be return by a server.
	 */
	protected static final int CODE7 = 7;
	/**
	 * CODE8 An attempted operation could not be completed by the server because the server does not support the operation. It may be returned by the
	 * server if the server does not implement an operation.
	 */
	protected static final int CODE8 = 8;

}
