/*
 * Decorates another transfer strategy so that, once the wrapped transfer returns, the source copy
 * of the transferred file is cleaned up according to ftpInfo's backup flag. Flag "2" moves the
 * file into a backup directory, flag "1" deletes it, and any other flag leaves it in place. The
 * protocol code picks the branch: "X" works on the local file system through java.io.File, while
 * "0", "1" and "2" cast the util object to FTPUtil, SFTPUtil or FTPSUtil and call its rename or
 * delete. For these three remote protocols the util's reply is then logged, and an unexpected code
 * only produces a warning.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.TransferUtil;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * After download a file, delete or back it up.
 */
public class DownloadedFileDeleter extends DelegateTransferStrategy {

	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(DownloadedFileDeleter.class);

	/** The Constant FTP_SUCCESS_DELETE_REPLY_CODE. */
	private static final int FTP_SUCCESS_DELETE_REPLY_CODE = 250;

	/** The Constant SFTP_SUCCESS_DELETE_REPLY_CODE. */
	private static final int SFTP_SUCCESS_DELETE_REPLY_CODE = 0;

	/**
	 * Instantiates a new detete downloaded file strategy.
	 * 
	 * @param transferStrategy
	 *            the transfer strategy
	 */
	public DownloadedFileDeleter(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy#transfer(
	 * tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
	 * tw.com.jaltetix.service.db.info.TbFileInfoInfo, java.lang.Object,
	 * tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo)
	 */
	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
			Object util, TransferFileInfo transferFileInfo) throws Exception {
		// The wrapped transfer runs first. If it throws, the source file is neither moved nor
		// deleted.
		super.transfer(ftpInfo, fileInfo, util, transferFileInfo);

		// ftpProtocol and ftpBackupFlag must be non-null, since equals is called on them. A
		// protocol code other than X, 0, 1 or 2 falls through with no cleanup.
		LOG.info("ftpInfo.getFtpBackupFlag(): " + ftpInfo.getFtpBackupFlag());

		// local file
		if (ftpInfo.getFtpProtocol().equals("X")) {
			transfer(ftpInfo, transferFileInfo);
		} 
		// FTP
		else if (ftpInfo.getFtpProtocol().equals("0")) {
			// The cast depends on the caller passing the util that matches the protocol code. A
			// mismatch throws ClassCastException after the transfer but before any cleanup.
			FTPUtil ftpUtil = (FTPUtil) util;
			transfer(ftpInfo, ftpUtil, transferFileInfo);
		} 
		// SFTP
		else if (ftpInfo.getFtpProtocol().equals("1")) {
			SFTPUtil sftpUtil = (SFTPUtil) util;
			transfer(ftpInfo, sftpUtil, transferFileInfo);
		} 
		// FTPS
		else if (ftpInfo.getFtpProtocol().equals("2")) {
			FTPSUtil ftpsUtil = (FTPSUtil) util;
			transfer(ftpInfo, ftpsUtil, transferFileInfo);
		}
	}

	/**
	 * Transfer.
	 * 
	 * @param ftpInfo
	 *            the ftp data information
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, TransferFileInfo transferFileInfo)
			throws Exception {
		// The local file is the transfer's remotePath, passed through TransferUtil.arrangeFile,
		// followed by the file name.
		File file = new File(TransferUtil
				.arrangeFile(transferFileInfo.getRemotePath())
				+ transferFileInfo.getName());

		// backup
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// split drops trailing empty strings, so the last token is the final directory segment
			// of the configured remote path. For example, "/data/in/" gives "in". A path of only
			// "/" yields an empty array, and indexing it throws.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			// Worked example: with remotePath "/data/in/", segment "in", backup path "bak" and
			// name "a.txt", every "/in/" match becomes "/bak/", giving "/data/bak/a.txt". The
			// pattern is read as a regular expression.
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ transferFileInfo.getName();
			// renameTo reports failure by returning false instead of throwing. Here that failure
			// becomes an IOException that reaches the caller, whereas the remote branches never
			// throw on a bad reply.
			if (!file.renameTo(new File(toFile))) {
				throw new IOException("rename file failed: [" + transferFileInfo.getName() + "] " + toFile);
			}
			LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
		}
		// delete
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			// Delete failure is likewise raised as an IOException, so a local file that cannot be
			// removed fails this transfer.
			if (!file.delete()) {
				throw new IOException("delete file failed: [" + transferFileInfo.getName() + "] "
						+ transferFileInfo.getRemotePath());
			}
			LOG.info("delete file: [" + transferFileInfo.getName() + "] "
					+ transferFileInfo.getRemotePath());
		}
	}

	/**
	 * Transfer.
	 * 
	 * @param ftpInfo
	 *            the ftp data information
	 * @param ftpUtil
	 *            the ftp util
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, FTPUtil ftpUtil,
			TransferFileInfo transferFileInfo) throws Exception {
		// backup
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// Uses the same backup-path derivation as the local branch, but the FTP util performs
			// the rename from remotePath plus name to toFile.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ transferFileInfo.getName();
			ftpUtil.rename(transferFileInfo.getRemotePath(), transferFileInfo
					.getName(), toFile);
			LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
		}
		// delete 
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			ftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo
					.getName());
			LOG.info("delete file: [" + transferFileInfo.getName() + "] "
					+ transferFileInfo.getRemotePath());
		}

		// The reply is only logged and compared with 250. Any other code warns without throwing,
		// and the check also runs when the flag is neither "1" nor "2", so no rename or delete was
		// made.
		LOG.info("reply: " + ftpUtil.getReplyString());
		if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpUtil.getReplyCode()) {
			LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
		}

	}

	/**
	 * Transfer.
	 * 
	 * @param ftpInfo
	 *            the ftp data information
	 * @param sftpUtil
	 *            the sftp util
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, SFTPUtil sftpUtil,
			TransferFileInfo transferFileInfo) throws Exception {
		// backup 
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// Uses the same segment-replacement rule for the backup target as the other branches.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ transferFileInfo.getName();
			sftpUtil.rename(transferFileInfo.getRemotePath(), transferFileInfo
					.getName(), toFile);
			LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
			
		}
		// delete
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			sftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo
					.getName());
			LOG.info("delete file: [" + transferFileInfo.getName() + "] "
					+ transferFileInfo.getRemotePath());
		}

		// SFTP expects reply code 0 rather than 250. A different code is logged as a warning only.
		LOG.info("reply: " + sftpUtil.getReplyString());
		if (sftpUtil.getReplyCode() != SFTP_SUCCESS_DELETE_REPLY_CODE) {
			LOG.warn("reply code is not " + SFTP_SUCCESS_DELETE_REPLY_CODE);
		}
	}

	/**
	 * Transfer.
	 * 
	 * @param ftpInfo
	 *            the ftp data information
	 * @param ftpsUtil
	 *            the ftps util
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, FTPSUtil ftpsUtil,
			TransferFileInfo transferFileInfo) throws Exception {
		// backup
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// FTPS builds its backup target exactly as FTP does.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ transferFileInfo.getName();
			ftpsUtil.rename(transferFileInfo.getRemotePath(), transferFileInfo
					.getName(), toFile);
			LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
		} 
		// delete
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			ftpsUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo
					.getName());
			LOG.info("delete file: [" + transferFileInfo.getName() + "] "
					+ transferFileInfo.getRemotePath());
		}

		// FTPS shares the FTP success code 250. A mismatch warns and the transfer still completes.
		LOG.info("reply: " + ftpsUtil.getReplyString());
		if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpsUtil.getReplyCode()) {
			LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
		}
	}
}
