package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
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
 * After download a file, delete or back up its ok file.
 * 
 */
public class DownloadedOKFileDeleter extends DelegateTransferStrategy {

	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(DownloadedOKFileDeleter.class);

	/** The Constant FTP_SUCCESS_DELETE_REPLY_CODE. */
	private static final int FTP_SUCCESS_DELETE_REPLY_CODE = 250;

	/** The Constant SFTP_SUCCESS_DELETE_REPLY_CODE. */
	private static final int SFTP_SUCCESS_DELETE_REPLY_CODE = 0;

	/** The Constant ENABLE_OK_FLAG. */
	private static final String ENABLE_OK_FLAG = "1";

	/** file filter */
	private FileFilter fileFilter = new FileFilterImpl();

	/**
	 * Instantiates a new detete downloaded file strategy.
	 * 
	 * @param transferStrategy
	 *            the transfer strategy
	 */
	public DownloadedOKFileDeleter(TransferStrategy transferStrategy) {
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

		// The data file is handled by the wrapped strategy first. The OK file is touched only when
		// okFlag is "1", and a null okFlag counts as disabled.
		super.transfer(ftpInfo, fileInfo, util, transferFileInfo);

		if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
			String subFileName = "";
			String okFilename = "";

			// getSubFileName must not be null. A slash after the first character means
			// "match/insert": the first regex match of the part before the slash gets the part
			// after it appended. For example, name "DATA.txt" with "DATA/_OK" gives "DATA_OK.txt".
			// The part after the slash must be non-empty, or subFileWord[1] throws.
			if (fileInfo.getSubFileName().contains("/")) {
				if ((fileInfo.getSubFileName().lastIndexOf("/")) > 0) {
					String[] subFileWord;
					subFileWord = fileInfo.getSubFileName().split("[\\/]");
					okFilename = transferFileInfo.getName().replaceFirst(
							subFileWord[0],
							subFileWord[0] + subFileWord[1]);
				} else if (fileInfo.getSubFileName().indexOf("/") == 0) {
					// Here the only slash is the leading one. The name loses its last extension
					// and gains the suffix, so "a.txt" with "/.ok" gives "a.ok", and "a" gives
					// "a.ok".
					subFileName = fileInfo.getSubFileName().replaceAll("/",
							"");
					okFilename = FilenameUtils.removeExtension(transferFileInfo.getName())
							+ subFileName;
				}
			}
			else{
				// With no slash the suffix is simply appended, so "a.txt" with ".ok" gives
				// "a.txt.ok".
				subFileName = fileInfo.getSubFileName();
				okFilename = transferFileInfo.getName() + subFileName;
			}

			// local file
			if (ftpInfo.getFtpProtocol().equals("X")) {
				// This uses the same protocol codes as the data-file cleanup. util must match the
				// protocol, or the cast throws.
				alertFile(okFilename, ftpInfo, transferFileInfo);
			} else // FTP
			if (ftpInfo.getFtpProtocol().equals("0")) {
				FTPUtil ftpUtil = (FTPUtil) util;
				alertFile(ftpUtil, okFilename, ftpInfo, transferFileInfo);
			} else // SFTP
			if (ftpInfo.getFtpProtocol().equals("1")) {
				SFTPUtil sftpUtil = (SFTPUtil) util;
				alertFile(sftpUtil, okFilename, ftpInfo, transferFileInfo);
			} else // FTPS
			if (ftpInfo.getFtpProtocol().equals("2")) {
				FTPSUtil ftpsUtil = (FTPSUtil) util;
				alertFile(ftpsUtil, okFilename, ftpInfo, transferFileInfo);
			}

		}

	}

	/**
	 * alert file
	 * 
	 * @param okFileName
	 *            the file name
	 * @param ftpInfo
	 *            the ftp data information
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void alertFile(String okFileName, TbFtpInfoInfo ftpInfo,
			TransferFileInfo transferFileInfo) throws Exception {
		// The OK file is looked for in the same directory as the data file.
		File file = new File(TransferUtil
				.arrangeFile(transferFileInfo.getRemotePath())
				+ okFileName);
		// backup
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// The backup target swaps the last segment of the configured remote path for the
			// backup path. For example, "/data/in" with backup "bak" turns "/data/in/" into
			// "/data/bak/" plus the OK file name. The pattern is a regex and every match is
			// replaced.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ okFileName;
			if (file.renameTo(new File(toFile))) {
				LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
			} else {
				LOG.warn("rename file failed: [" + okFileName + "] " + toFile);
			}
		}
		// delete
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			if (file.delete()) {
				LOG.info("delete file: [" + okFileName + "] "
						+ transferFileInfo.getRemotePath());
			} else {
				LOG.warn("delete file failed: [" + okFileName + "] "
						+ transferFileInfo.getRemotePath());
			}
		}
	}

	/**
	 * alert file use ftp serval
	 * 
	 * @param ftpUtil
	 *            the ftp util
	 * @param okFileName
	 *            the ok file name
	 * @param ftpInfo
	 *            the ftp data information
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void alertFile(FTPUtil ftpUtil, String okFileName,
			TbFtpInfoInfo ftpInfo, TransferFileInfo transferFileInfo)
			throws Exception {
		// backup
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// This uses the same backup path derivation as the local case, applied to the OK file
			// name.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ okFileName;
			ftpUtil.rename(transferFileInfo.getRemotePath(), okFileName, toFile);
			LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
		}
		// delete
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			ftpUtil.delete(transferFileInfo.getRemotePath(), okFileName);
			LOG.info("delete file: [" + okFileName + "] "
					+ transferFileInfo.getRemotePath());
		}

		// Both rename and delete are checked against 250, and a mismatch only logs a warning. When
		// the flag is neither "1" nor "2", the reply belongs to an earlier command.
		LOG.info("reply: " + ftpUtil.getReplyString());
		if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpUtil.getReplyCode()) {
			LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
		}
	}

	/**
	 * Alert file.
	 * 
	 * @param sftpUtil
	 *            the sftp util
	 * @param okFileName
	 *            the ok file name
	 * @param ftpInfo
	 *            the ftp data information
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void alertFile(SFTPUtil sftpUtil, String okFileName,
			TbFtpInfoInfo ftpInfo, TransferFileInfo transferFileInfo)
			throws Exception {
		// backup 
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// This uses the same backup path derivation as the local case.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ okFileName;
			sftpUtil.rename(transferFileInfo.getRemotePath(), okFileName, toFile);
			LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
			
		}
		// delete
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			sftpUtil.delete(transferFileInfo.getRemotePath(), okFileName);
			LOG.info("delete file: [" + okFileName + "] "
					+ transferFileInfo.getRemotePath());
		}

		// SFTP reports success as 0. A mismatch only logs a warning.
		LOG.info("reply: " + sftpUtil.getReplyString());
		if (sftpUtil.getReplyCode() != SFTP_SUCCESS_DELETE_REPLY_CODE) {
			LOG.warn("reply code is not " + SFTP_SUCCESS_DELETE_REPLY_CODE);
		}
	}

	/**
	 * Alert file.
	 * 
	 * @param ftpsUtil
	 *            the ftps util
	 * @param okFileName
	 *            the ok file name
	 * @param ftpInfo
	 *            the ftp data information
	 * @param transferFileInfo
	 *            the transfer file information
	 * @throws Exception
	 *             the exception
	 */
	public void alertFile(FTPSUtil ftpsUtil, String okFileName,
			TbFtpInfoInfo ftpInfo, TransferFileInfo transferFileInfo)
			throws Exception {
		// backup
		if (ftpInfo.getFtpBackupFlag().equals("2")) {
			// This uses the same backup path derivation as the local case.
			String[] tokens = ftpInfo.getRemotePath().split("/");
			String toFile = transferFileInfo.getRemotePath().replaceAll(
					"/" + tokens[tokens.length - 1] + "/",
					"/" + ftpInfo.getFtpBackupPath() + "/")
					+ okFileName;
			ftpsUtil.rename(transferFileInfo.getRemotePath(), okFileName, toFile);
			LOG.info("rename file: [" + transferFileInfo.getName() + "] " + toFile);
		} 
		// delete
		else if (ftpInfo.getFtpBackupFlag().equals("1")) {
			ftpsUtil.delete(transferFileInfo.getRemotePath(), okFileName);
			LOG.info("delete file: [" + okFileName + "] "
					+ transferFileInfo.getRemotePath());
		}

		// FTPS shares the FTP success code 250. A mismatch only logs a warning.
		LOG.info("reply: " + ftpsUtil.getReplyString());
		if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpsUtil.getReplyCode()) {
			LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
		}
	}

	/**
	 * Sets the file filter.
	 * 
	 * @param fileFilter
	 *            the new file filter
	 */
	public void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

}
