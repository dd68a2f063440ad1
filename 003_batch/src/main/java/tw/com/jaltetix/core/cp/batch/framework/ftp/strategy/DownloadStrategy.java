/*
 * Builds the list of remote files a configured FTP, SFTP or FTPS download should fetch, then
 * downloads or deletes those files one at a time. For each protocol, a public listing method looks
 * for placeholder digit runs in the configured remote path. It walks the matching numbered
 * directories on the server level by level. Each resulting remote/local directory pair goes to a
 * private helper that filters that directory's listing by file-name regex and by a 60-character
 * name limit. The TransferFileInfo entries it returns carry the remote path, temp-directory local
 * path, name and size that transfer and delete later rely on, so listing has to run first. The
 * SFTP listing also reads every personalization-factory row when the path contains PERSO_FACTORY.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPFileData;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.service.db.info.TbPersoFactoryInfo;
import tw.com.jaltetix.service.db.mgr.TbPersoFactoryMgr;

/**
 * Download side of the transfer strategy; besides constants it keeps only the direction string,
 * and all other state lives in the client helpers and info records passed into each call.
 */
public class DownloadStrategy implements TransferStrategy {

	private static final Logger LOG = Logger.getLogger(DownloadStrategy.class);
	/**
	 * Reply code the FTP and FTPS transfers must report after get; 226 is the standard FTP reply
	 * for a completed transfer whose data connection was closed, and any other value makes
	 * transfer throw.
	 */
	private static final int FTP_SUCCESS_TRANSFER_REPLY_CODE = 226;
	/**
	 * Reply code the SFTP helper must report after get; any other value makes the SFTP transfer
	 * throw.
	 */
	private static final int SFTP_SUCCESS_TRANSFER_REPLY_CODE = 0;
	/**
	 * Longest file name, in characters, that the listing helpers accept; a longer name is logged
	 * as an error and left out of the result, so it is never downloaded.
	 */
	private static final int FULL_FILE_NAME_LONG = 60;
	/** 判斷 RemotePath 是否有替換符 */
	private static final String MEMBER_REPLACE_PATTERN = ".*0{8}.*";
	/**
	 * Literal found with indexOf to split both paths at the store-code level; its length, 8, also
	 * sets how many consecutive digits a directory name must contain before it is walked.
	 */
	private static final String MEMBER_REPLACE_MARK_PATTERN = "00000000"; //商店代號
	/**
	 * Regex for five consecutive 2s anywhere in the remote path; it is tested first, so a path
	 * holding this run always takes the enterprise-level branch even when it also holds the other
	 * markers.
	 */
	private static final String MEMBER_GROUP_REPLACE_PATTERN = ".*2{5}.*";
	/**
	 * Split point for the enterprise level; a directory is expanded at this level only if its name
	 * contains five consecutive digits.
	 */
	private static final String MEMBER_GROUP_REPLACE_MARK_PATTERN = "22222"; //企業代號
	/**
	 * Regex for fifteen consecutive 1s; when combined with the other markers this level is
	 * expanded last, innermost.
	 */
	private static final String MERCH_REPLACE_PATTERN = ".*1{15}.*";
	/**
	 * Split point for the merchant level; a directory name must contain fifteen consecutive digits
	 * to be expanded here.
	 */
	private static final String MERCH_REPLACE_MARK_PATTERN = "111111111111111"; //商戶代號
	/**
	 * Text that the SFTP listing's plain branch replaces with each personalization factory's
	 * remote folder, in both the remote and the local path.
	 */
	private static final String PERSO_FACTORY_RREMOTE = "PERSO_FACTORY";
	/**
	 * Direction label reported by getTransferDirction; it stays null until setDownloadDirection is
	 * called.
	 */
	private String downloadDirection;

	@Override
	public String getTransferDirction() {
		return downloadDirection;
	}

	/**
	 * Expands the configured remote path into concrete directories over plain FTP and collects the
	 * matching files from each. The branch depends on which markers the path contains: the five-2
	 * run first, else the eight-0 run, else the fifteen-1 run, else the path is used as is. Each
	 * level lists the directory before the marker and keeps sub-directories whose names contain a
	 * digit run as long as the marker. The next level is listed directly inside each kept
	 * directory, so configured text between two markers is not used. connection and batchDate are
	 * not read.
	 */
	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil) throws Exception {
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String localPath = ""; //Ex: 0900500000/Q000000000000000/10010000XXXX.cas80
		String remotePath = ""; //Ex: /Q002222222222222/Q001111111111111/100XXXX/PULL
		// Holds the part of a path after the deepest marker handled so far, plus a trailing slash;
		// it is reassigned whenever a deeper marker takes over.
		String InnermostLocalPath = "";
		String InnermostRemotePath = "";

		if (ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商店代號」 and 「企業代號」
			// The file record's local path is split at the same marker, so it must contain that
			// marker too; if indexOf returned -1, substring(0, -1) would throw
			// StringIndexOutOfBoundsException.
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)) + "/");
			// Text before the marker plus a slash; for a remote path "/in/22222/PULL" this yields
			// "/in//", and the suffix computed below yields "/PULL/".
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()) + "/";

			// Moves the FTP client's working directory so the bare listFiles() lists the parent;
			// if the change fails, only a warning is logged and the method returns whatever was
			// collected, possibly an empty list.
			if (ftpUtil.ftpClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile memberGroupSftpFile : ftpUtil.ftpClient.listFiles()) {
					// Expands only directories whose names contain five consecutive digits
					// somewhere, so "G12345" qualifies while "G1234" and ordinary files do not.
					if (memberGroupSftpFile.isDirectory() && memberGroupSftpFile.getName().matches(".*[0-9]{" + MEMBER_GROUP_REPLACE_MARK_PATTERN.length() + "}.*")) {
						// When the path also holds the eight-0 run, the walk goes one level deeper
						// inside this group instead of collecting files here.
						if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)) { // 變數: 「商店代號」
							String memberGrouptLocalPath = parentLocalPath + memberGroupSftpFile.getName() + "/";
							String memberGroupRemotePath = parentRemotePath + memberGroupSftpFile.getName() + "/";
							// The suffix is now taken after the eight-0 marker, so both configured
							// paths must carry that marker after the five-2 one for the split to
							// line up.
							InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
							InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
							
							// A failed change skips only this group; the loop continues over the
							// parent listing, which was already fetched before this change.
							if (ftpUtil.ftpClient.changeWorkingDirectory(memberGroupRemotePath)) {
								for (FTPFile memberSftpFile : ftpUtil.ftpClient.listFiles()) {
									if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches(".*[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}.*")) {
										// A fifteen-1 run in the path adds the merchant level
										// below each store directory.
										if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) { // 變數: 「商戶代號」
											String memberLocalPath = memberGrouptLocalPath + memberSftpFile.getName() + "/";
											String memberRemotePath = memberGroupRemotePath + memberSftpFile.getName() + "/";
											InnermostLocalPath = fileInfo.getLocalPath().substring(
													fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
											InnermostRemotePath = ftpInfo.getRemotePath().substring(
													ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";

											if (ftpUtil.ftpClient.changeWorkingDirectory(memberRemotePath)) {
												for (FTPFile merchSftpFile : ftpUtil.ftpClient.listFiles()) {
													if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
														// Builds the concrete leaf: for group "G12345",
														// store "S12345678", merchant "X123456789012345" and
														// suffix "/PULL/", the remote path becomes the
														// parent prefix plus
														// "G12345/S12345678/X123456789012345/PULL/".
														localPath = memberLocalPath + merchSftpFile.getName() + InnermostLocalPath;
														remotePath = memberRemotePath + merchSftpFile.getName() + InnermostRemotePath;
														// Each leaf directory is listed on its own and its
														// matches are appended, so the result grows with
														// every reachable group, store and merchant
														// combination.
														transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
													}
												}
											} else {
												LOG.warn("change directory failure:" + memberRemotePath);
											}

										} else { // 變數: NULL
											// Without a merchant marker, the store directory plus
											// the suffix after the eight-0 marker is the leaf.
											localPath = memberGrouptLocalPath + memberSftpFile.getName() + InnermostLocalPath;
											remotePath = memberGroupRemotePath + memberSftpFile.getName() + InnermostRemotePath;
											transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
										}
									}
								}
							} else {
								LOG.warn("change directory failure:" + memberGroupRemotePath);
							}
						} else { // 變數: NULL
							// With only the five-2 marker, the group directory plus the suffix
							// after it is the leaf.
							localPath = parentLocalPath + memberGroupSftpFile.getName() + InnermostLocalPath;
							remotePath = parentRemotePath + memberGroupSftpFile.getName() + InnermostRemotePath;
							transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
						}
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商店代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
			
			// Same working-directory listing as above; a failed change leaves the result empty for
			// this branch.
			if (ftpUtil.ftpClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile memberSftpFile : ftpUtil.ftpClient.listFiles()) {
					if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches(".*[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}.*")) {
						if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) { // 變數: 「商戶代號」
							String memberLocalPath = parentLocalPath + memberSftpFile.getName() + "/";
							String memberRemotePath = parentRemotePath + memberSftpFile.getName() + "/";
							InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
							InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";

							if (ftpUtil.ftpClient.changeWorkingDirectory(memberRemotePath)) {
								for (FTPFile merchSftpFile : ftpUtil.ftpClient.listFiles()) {
									if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
										localPath = memberLocalPath + merchSftpFile.getName() + InnermostLocalPath;
										remotePath = memberRemotePath + merchSftpFile.getName() + InnermostRemotePath;
										transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
									}
								}
							} else {
								LOG.warn("change directory failure:" + memberRemotePath);
							}

						} else { // 變數: NULL
							localPath = parentLocalPath + memberSftpFile.getName() + InnermostLocalPath;
							remotePath = parentRemotePath + memberSftpFile.getName() + InnermostRemotePath;
							transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
						}
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商戶代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";

			if (ftpUtil.ftpClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile merchSftpFile : ftpUtil.ftpClient.listFiles()) {
					if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
						localPath = parentLocalPath + merchSftpFile.getName() + InnermostLocalPath;
						remotePath = parentRemotePath + merchSftpFile.getName() + InnermostRemotePath;
						transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else {
			// No marker: the whole configured local path goes under the temp directory, and the
			// remote path is listed unchanged with no trailing slash added. Unlike the SFTP
			// listing, PERSO_FACTORY is not substituted here.
			localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");
			remotePath = ftpInfo.getRemotePath();
			transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
		}

		return transferFileInfos;
	}

	/**
	 * Lists one remote directory by explicit path, so the working directory is not used. Each
	 * qualifying file becomes a TransferFileInfo bound to the given remote and local paths. A
	 * non-empty keyword is appended straight onto the path, so remote "/in/PULL/" with keyword
	 * "RPT" lists "/in/PULL/RPT". Keyword, subfile name and pattern have methods called on them
	 * directly, so each must be non-null.
	 */
	private List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, FTPUtil ftpUtil, String remotePath, String localPath) throws IOException, Exception {
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String listFilePath = remotePath;

		if (!fileInfo.getKeyWord().isEmpty()) {
			listFilePath += fileInfo.getKeyWord();
		}
		String subFileName = "";
		String fileNamePattern = "";
		// 判斷檔名後是否補/，補了才去掉/
		if (fileInfo.getSubFileName().contains("/")) {
			subFileName = fileInfo.getSubFileName().replaceAll("/", "");
			// Trailing-slash form: the slashes are stripped and the text replaces the pattern from
			// its last dot onward, so pattern "RPT[0-9]{8}.dat" with ".ok/" gives
			// "RPT[0-9]{8}.ok". A pattern without a dot makes lastIndexOf return -1, and substring
			// then throws.
			fileNamePattern = fileInfo.getFileNamePattern().substring(0, fileInfo.getFileNamePattern().lastIndexOf(".")) + subFileName;
		} else {
			subFileName = fileInfo.getSubFileName();
			// Plain form: the text is appended, so ".ok" turns "RPT[0-9]{8}.dat" into
			// "RPT[0-9]{8}.dat.ok"; an empty value leaves the derived pattern equal to the
			// configured one.
			fileNamePattern = fileInfo.getFileNamePattern() + subFileName;
		}

		for (FTPFile ftpFile : ftpUtil.ftpClient.listFiles(listFilePath)) {
			// A file is kept if its whole name matches either the configured regex or the derived
			// one, so a data file and its companion file can both be listed; in these regexes an
			// unescaped dot matches any character.
			if (ftpFile.isFile() && (ftpFile.getName().matches(fileInfo.getFileNamePattern()) || ftpFile.getName().matches(fileNamePattern))) {
				// A name of exactly 60 characters still passes; 61 or more is rejected.
				if (ftpFile.getName().length() <= FULL_FILE_NAME_LONG) {
					TransferFileInfo info = new TransferFileInfo();
					info.setRemotePath(remotePath);
					info.setLocalPath(localPath);
					info.setName(ftpFile.getName());
					info.setSize(ftpFile.getSize());
					// Stores the subfile name as configured, slash included, not the stripped form
					// used for matching.
					info.setSubFileName(fileInfo.getSubFileName());
					transferFileInfos.add(info);
				} else {
					LOG.error("FULL_FILE_NAME is too long!: " + remotePath + "/" + ftpFile.getName());
				}
			}
		}

		// An empty result is only logged, whether the directory is missing or nothing matched; the
		// caller receives an empty list, not an exception.
		if (transferFileInfos.isEmpty()) {
			LOG.warn("directory not exist or no fit file name of file name pattern!: " + listFilePath);
		}

		return transferFileInfos;
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// mkdirs' result is ignored, so an existing directory is fine; a directory that cannot be
		// created surfaces only through the get call or the reply check.
		new File(transferFileInfo.getLocalPath()).mkdirs();
		ftpUtil.get(transferFileInfo.getRemotePath(), transferFileInfo.getLocalPath(), transferFileInfo.getName(), transferFileInfo.getName());
		LOG.info("download file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath() + " --> " + transferFileInfo.getLocalPath());
		LOG.info("reply: " + ftpUtil.getReplyString());
		// Reads the client's last reply after get; any code other than 226 aborts this file by
		// throwing, after the reply text has been logged.
		if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpUtil.getReplyCode()) {
			throw new Exception("reply code must be: " + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpUtil.getReplyCode());
		}
	}

	/**
	 * Same marker expansion as the FTP version, but each level is listed by explicit path through
	 * SFTPUtil after changing into it, and every computed pair is logged at debug level. Its plain
	 * branch adds a case the other protocols lack: a remote path containing PERSO_FACTORY is
	 * expanded once for each row of the personalization-factory table.
	 */
	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil) throws Exception {
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String localPath = ""; //Ex: 0900500000/Q000000000000000/10010000XXXX.cas80
		String remotePath = ""; //Ex: /Q002222222222222/Q001111111111111/100XXXX/PULL
		String InnermostLocalPath = "";
		String InnermostRemotePath = "";
		if (ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商店代號」 and 「企業代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()) + "/";
			LOG.debug("parentLocalPath: " + parentLocalPath + " /   parentRemotePath: " + parentRemotePath);
			// Here the directory change acts as an existence check, because the listing below
			// names the path itself.
			if (sftpUtil.changeWorkingDirectory(parentRemotePath)) {
				for (SFTPFileData memberGroupSftpFile : sftpUtil.listFiles(parentRemotePath)) {
					// getCheakDir flags directories; entries such as "." or ".." hold no digit run
					// and are never expanded.
					if (memberGroupSftpFile.getCheakDir() && memberGroupSftpFile.getFileName().matches(".*[0-9]{" + MEMBER_GROUP_REPLACE_MARK_PATTERN.length() + "}.*")) {
						if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)) { // 變數: 「商店代號」
							String memberGrouptLocalPath = parentLocalPath + memberGroupSftpFile.getFileName() + "/";
							String memberGroupRemotePath = parentRemotePath + memberGroupSftpFile.getFileName() + "/";
							InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
							InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
							LOG.debug("memberGrouptLocalPath: " + memberGrouptLocalPath + " /   memberGroupRemotePath: " + memberGroupRemotePath);
							// A failed change skips this group and logs a warning; the parent loop
							// goes on.
							if (sftpUtil.changeWorkingDirectory(memberGroupRemotePath)) {
								for (SFTPFileData memberSftpFile : sftpUtil.listFiles(memberGroupRemotePath)) {
									if (memberSftpFile.getCheakDir() && memberSftpFile.getFileName().matches(".*[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}.*")) {
										if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) { // 變數: 「商戶代號」
											String memberLocalPath = memberGrouptLocalPath + memberSftpFile.getFileName() + "/";
											String memberRemotePath = memberGroupRemotePath + memberSftpFile.getFileName() + "/";
											InnermostLocalPath = fileInfo.getLocalPath().substring(
													fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
											InnermostRemotePath = ftpInfo.getRemotePath().substring(
													ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";

											LOG.debug("memberLocalPath: " + memberLocalPath + " /   memberRemotePath: " + memberRemotePath);
											if (sftpUtil.changeWorkingDirectory(memberRemotePath)) {
												for (SFTPFileData merchSftpFile : sftpUtil.listFiles(memberRemotePath)) {
													if (merchSftpFile.getCheakDir()
															&& merchSftpFile.getFileName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
														localPath = memberLocalPath + merchSftpFile.getFileName() + InnermostLocalPath;
														remotePath = memberRemotePath + merchSftpFile.getFileName() + InnermostRemotePath;
														LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
														// Delegates to the SFTP helper, which checks the
														// leaf directory again before listing it.
														transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
													}
												}
											} else {
												LOG.warn("change directory failure:" + memberRemotePath);
											}

										} else { // 變數: NULL
											localPath = memberGrouptLocalPath + memberSftpFile.getFileName() + InnermostLocalPath;
											remotePath = memberGroupRemotePath + memberSftpFile.getFileName() + InnermostRemotePath;
											LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
											transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
										}
									}
								}
							} else {
								LOG.warn("change directory failure:" + memberGroupRemotePath);
							}

						} else { // 變數: NULL
							localPath = parentLocalPath + memberGroupSftpFile.getFileName() + InnermostLocalPath;
							remotePath = parentRemotePath + memberGroupSftpFile.getFileName() + InnermostRemotePath;
							LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
							transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
						}
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商店代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
			LOG.debug("parentLocalPath: " + parentLocalPath + " /   parentRemotePath: " + parentRemotePath);
			if (sftpUtil.changeWorkingDirectory(parentRemotePath)) {
				// The store-level walk starts here when no five-2 run exists; it lists the parent
				// by path like the group-level walk.
				for (SFTPFileData memberSftpFile : sftpUtil.listFiles(parentRemotePath)) {
					if (memberSftpFile.getCheakDir() && memberSftpFile.getFileName().matches(".*[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}.*")) {
						if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) { // 變數: 「商戶代號」
							String memberLocalPath = parentLocalPath + memberSftpFile.getFileName() + "/";
							String memberRemotePath = parentRemotePath + memberSftpFile.getFileName() + "/";
							InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
							InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
							LOG.debug("memberLocalPath: " + memberLocalPath + " /   memberRemotePath: " + memberRemotePath);
							if (sftpUtil.changeWorkingDirectory(memberRemotePath)) {
								for (SFTPFileData merchSftpFile : sftpUtil.listFiles(memberRemotePath)) {
									if (merchSftpFile.getCheakDir() && merchSftpFile.getFileName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
										localPath = memberLocalPath + merchSftpFile.getFileName() + InnermostLocalPath;
										remotePath = memberRemotePath + merchSftpFile.getFileName() + InnermostRemotePath;
										LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
										transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
									}
								}
							} else {
								LOG.warn("change directory failure:" + memberRemotePath);
							}

						} else { // 變數: NULL
							localPath = parentLocalPath + memberSftpFile.getFileName() + InnermostLocalPath;
							remotePath = parentRemotePath + memberSftpFile.getFileName() + InnermostRemotePath;
							LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
							transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
						}
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商戶代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
			LOG.debug("parentLocalPath: " + parentLocalPath + " /   parentRemotePath: " + parentRemotePath);
			if (sftpUtil.changeWorkingDirectory(parentRemotePath)) {
				// Lists the parent by path and expands each directory containing fifteen
				// consecutive digits.
				for (SFTPFileData merchSftpFile : sftpUtil.listFiles(parentRemotePath)) {
					if (merchSftpFile.getCheakDir() && merchSftpFile.getFileName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
						localPath = parentLocalPath + merchSftpFile.getFileName() + InnermostLocalPath;
						remotePath = parentRemotePath + merchSftpFile.getFileName() + InnermostRemotePath;
						LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
						transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else {
			// 個人化廠檔案
			if (ftpInfo.getRemotePath().contains(PERSO_FACTORY_RREMOTE)) {
				// Queries every factory row through the given connection on each call; an empty
				// table yields no pairs and therefore an empty result.
				List<TbPersoFactoryInfo> persoFactoryInfos = getTbPersoFactoryInfos(connection);
				for (TbPersoFactoryInfo persoFactoryInfo : persoFactoryInfos) {
					// replaceAll treats PERSO_FACTORY as a regex and the folder as replacement
					// syntax, so every occurrence in the path is swapped, and a folder containing
					// $ or a backslash is interpreted rather than copied.
					localPath = FilenameUtils.separatorsToSystem(
							BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath().replaceAll(PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder()) + "/");
					// Example: remote "/out/PERSO_FACTORY/PULL" with folder "F01" becomes
					// "/out/F01/PULL", and the local path is rewritten the same way.
					remotePath = ftpInfo.getRemotePath().replaceAll(PERSO_FACTORY_RREMOTE, persoFactoryInfo.getRemoteFolder());
					
					LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
					transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
				}
			} else {
				// Plain path: listed as configured, with the local copy going to the temp
				// directory plus the configured local path.
				localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");
				remotePath = ftpInfo.getRemotePath();
				LOG.debug("remotePath: " + remotePath + " /   localPath: " + localPath);
				transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
			}
		}

		return transferFileInfos;
	}

	/**
	 * Unlike the FTP and FTPS helpers, this one changes into the directory first; if that fails,
	 * it logs an error and returns an empty list without listing anything.
	 */
	private List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, SFTPUtil sftpUtil, String remotePath, String localPath) throws IOException, Exception {
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();

		if (sftpUtil.changeWorkingDirectory(remotePath)) {
			// Collapses doubled slashes left by the marker joins, so "/in//123456789012345/PULL/"
			// becomes "/in/123456789012345/PULL/"; the stored remote path keeps the uncollapsed
			// form.
			String listFilePath = remotePath.replace("//", "/");
			if (!fileInfo.getKeyWord().isEmpty()) {
				listFilePath += fileInfo.getKeyWord();
			}
			String subFileName = "";
			String fileNamePattern = "";
			// 判斷檔名後是否補/，補了才去掉/
			if (fileInfo.getSubFileName().contains("/")) {
				subFileName = fileInfo.getSubFileName().replaceAll("/", "");
				fileNamePattern = fileInfo.getFileNamePattern().substring(0, fileInfo.getFileNamePattern().lastIndexOf(".")) + subFileName;
			} else {
				subFileName = fileInfo.getSubFileName();
				fileNamePattern = fileInfo.getFileNamePattern() + subFileName;
			}

			for (SFTPFileData sftpFile : sftpUtil.listFiles(listFilePath)) {
				// Any entry not flagged as a directory counts as a file here, whereas the FTP
				// helpers require isFile.
				if (!sftpFile.getCheakDir() && (sftpFile.getFileName().matches(fileInfo.getFileNamePattern()) || sftpFile.getFileName().matches(fileNamePattern))) {
					if (sftpFile.getFileName().length() <= FULL_FILE_NAME_LONG) {
						TransferFileInfo info = new TransferFileInfo();
						info.setRemotePath(remotePath);
						info.setLocalPath(localPath);
						info.setName(sftpFile.getFileName());
						// Size comes from the SFTP listing entry and is stored as reported.
						info.setSize(sftpFile.getFileSize());
						info.setSubFileName(fileInfo.getSubFileName());
						transferFileInfos.add(info);
					} else {
						LOG.error("FULL_FILE_NAME is too long!: " + remotePath + "/" + sftpFile.getFileName());
					}
				}
			}

			// Reached only after a successful directory change, so an empty list here means
			// nothing matched the patterns.
			if (transferFileInfos.isEmpty()) {
				LOG.warn("directory not exist or no fit file name of file name pattern!: " + listFilePath);
			}
		} else {
			LOG.error("No such file: " + remotePath);
		}
		return transferFileInfos;
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		new File(transferFileInfo.getLocalPath()).mkdirs();
		// Downloads under the same file name into the local directory just created.
		sftpUtil.get(transferFileInfo.getRemotePath(), transferFileInfo.getLocalPath(), transferFileInfo.getName(), transferFileInfo.getName());
		LOG.info("download file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath() + " --> " + transferFileInfo.getLocalPath());
		LOG.info("reply: " + sftpUtil.getReplyString());
		// SFTP success is signalled by a reply code of 0; any other value throws, after the reply
		// text has been logged.
		if (SFTP_SUCCESS_TRANSFER_REPLY_CODE != sftpUtil.getReplyCode()) {
			throw new Exception("reply code must be: " + SFTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + sftpUtil.getReplyCode());
		}
	}

	/**
	 * Same walk as the FTP version, issued through the FTPS client held by FTPSUtil. The client's
	 * working directory ends on the last directory it changed into. There is no PERSO_FACTORY
	 * case, so such a path is listed literally.
	 */
	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil) throws Exception {

		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String localPath = ""; //Ex: 0900500000/Q000000000000000/10010000XXXX.cas80
		String remotePath = ""; //Ex: /Q002222222222222/Q001111111111111/100XXXX/PULL
		String InnermostLocalPath = "";
		String InnermostRemotePath = "";

		if (ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商店代號」 and 「企業代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()) + "/";

			// The parent listing is fetched before any deeper change, so later directory changes
			// do not affect the loop in progress.
			if (ftpsUtil.ftpsClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile memberGroupSftpFile : ftpsUtil.ftpsClient.listFiles()) {
					if (memberGroupSftpFile.isDirectory() && memberGroupSftpFile.getName().matches(".*[0-9]{" + MEMBER_GROUP_REPLACE_MARK_PATTERN.length() + "}.*")) {
						if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)) { // 變數: 「商店代號」
							String memberGrouptLocalPath = parentLocalPath + memberGroupSftpFile.getName() + "/";
							String memberGroupRemotePath = parentRemotePath + memberGroupSftpFile.getName() + "/";
							InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
							InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";

							if (ftpsUtil.ftpsClient.changeWorkingDirectory(memberGroupRemotePath)) {
								for (FTPFile memberSftpFile : ftpsUtil.ftpsClient.listFiles()) {
									if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches(".*[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}.*")) {
										if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) { // 變數: 「商戶代號」
											String memberLocalPath = memberGrouptLocalPath + memberSftpFile.getName() + "/";
											String memberRemotePath = memberGroupRemotePath + memberSftpFile.getName() + "/";
											InnermostLocalPath = fileInfo.getLocalPath().substring(
													fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
											InnermostRemotePath = ftpInfo.getRemotePath().substring(
													ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";

											// A failed change at the store level skips only that
											// store's merchants.
											if (ftpsUtil.ftpsClient.changeWorkingDirectory(memberRemotePath)) {
												for (FTPFile merchSftpFile : ftpsUtil.ftpsClient.listFiles()) {
													if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
														localPath = memberLocalPath + merchSftpFile.getName() + InnermostLocalPath;
														remotePath = memberRemotePath + merchSftpFile.getName() + InnermostRemotePath;
														transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
													}
												}
											} else {
												LOG.warn("change directory failure:" + memberRemotePath);
											}

										} else { // 變數: NULL
											localPath = memberGrouptLocalPath + memberSftpFile.getName() + InnermostLocalPath;
											remotePath = memberGroupRemotePath + memberSftpFile.getName() + InnermostRemotePath;
											transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
										}
									}
								}
							} else {
								LOG.warn("change directory failure:" + memberGroupRemotePath);
							}

						} else { // 變數: NULL
							localPath = parentLocalPath + memberGroupSftpFile.getName() + InnermostLocalPath;
							remotePath = parentRemotePath + memberGroupSftpFile.getName() + InnermostRemotePath;
							transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
						}
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) { // 變數: 「商店代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()) + "/";

			if (ftpsUtil.ftpsClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile memberSftpFile : ftpsUtil.ftpsClient.listFiles()) {
					if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches(".*[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}.*")) {
						if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) { // 變數: 「商戶代號」
							String memberLocalPath = parentLocalPath + memberSftpFile.getName() + "/";
							String memberRemotePath = parentRemotePath + memberSftpFile.getName() + "/";
							InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
							InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";

							if (ftpsUtil.ftpsClient.changeWorkingDirectory(memberRemotePath)) {
								for (FTPFile merchSftpFile : ftpsUtil.ftpsClient.listFiles()) {
									if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
										localPath = memberLocalPath + merchSftpFile.getName() + InnermostLocalPath;
										remotePath = memberRemotePath + merchSftpFile.getName() + InnermostRemotePath;
										transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
									}
								}
							} else {
								LOG.warn("change directory failure:" + memberRemotePath);
							}

						} else { // 變數: NULL
							localPath = parentLocalPath + memberSftpFile.getName() + InnermostLocalPath;
							remotePath = parentRemotePath + memberSftpFile.getName() + InnermostRemotePath;
							transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
						}
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {
			// 變數: 「商戶代號」
			String parentLocalPath = FilenameUtils.separatorsToSystem(
					BatchUtil.getTempDirectory() + "/"
							+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN)) + "/");
			String parentRemotePath = ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN)) + "/";

			InnermostLocalPath = fileInfo.getLocalPath().substring(fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";
			InnermostRemotePath = ftpInfo.getRemotePath().substring(ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()) + "/";

			// Single-level merchant walk, identical to the FTP version.
			if (ftpsUtil.ftpsClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile merchSftpFile : ftpsUtil.ftpsClient.listFiles()) {
					if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches(".*[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}.*")) {
						localPath = parentLocalPath + merchSftpFile.getName() + InnermostLocalPath;
						remotePath = parentRemotePath + merchSftpFile.getName() + InnermostRemotePath;
						transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
					}
				}
			} else {
				LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else {
			// Plain path: listed unchanged, with the local copy placed under the temp directory.
			localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");
			remotePath = ftpInfo.getRemotePath();
			transferFileInfos.addAll(getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
		}

		return transferFileInfos;
	}

	/**
	 * Filters one directory over FTPS with the same keyword, subfile-name and length rules as the
	 * FTP helper; unlike the SFTP helper, it does not collapse doubled slashes in the listing
	 * path.
	 */
	private List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, FTPSUtil ftpsUtil, String remotePath, String localPath) throws IOException, Exception {
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String listFilePath = remotePath;

		if (!fileInfo.getKeyWord().isEmpty()) {
			listFilePath += fileInfo.getKeyWord();
		}

		String subFileName = "";
		String fileNamePattern = "";
		// 判斷檔名後是否補/，補了才去掉/
		if (fileInfo.getSubFileName().contains("/")) {
			subFileName = fileInfo.getSubFileName().replaceAll("/", "");
			fileNamePattern = fileInfo.getFileNamePattern().substring(0, fileInfo.getFileNamePattern().lastIndexOf(".")) + subFileName;
		} else {
			subFileName = fileInfo.getSubFileName();
			fileNamePattern = fileInfo.getFileNamePattern() + subFileName;
		}

		// The listing is requested by path, so the working directory set during the walk does not
		// affect which directory is read.
		for (FTPFile ftpFile : ftpsUtil.ftpsClient.listFiles(listFilePath)) {
			if (ftpFile.isFile() && (ftpFile.getName().matches(fileInfo.getFileNamePattern()) || ftpFile.getName().matches(fileNamePattern))) {
				if (ftpFile.getName().length() <= FULL_FILE_NAME_LONG) {
					TransferFileInfo info = new TransferFileInfo();
					info.setRemotePath(remotePath);
					info.setLocalPath(localPath);
					info.setName(ftpFile.getName());
					info.setSize(ftpFile.getSize());
					info.setSubFileName(fileInfo.getSubFileName());
					transferFileInfos.add(info);
				} else {
					LOG.error("FULL_FILE_NAME is too long!: " + remotePath + "/" + ftpFile.getName());
				}
			}
		}

		if (transferFileInfos.isEmpty()) {
			LOG.warn("directory not exist or no fit file name of file name pattern!: " + listFilePath);
		}

		return transferFileInfos;
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
		// Same steps as the FTP transfer: create the directory tree, download under the same name,
		// then check the reply.
		new File(transferFileInfo.getLocalPath()).mkdirs();
		ftpsUtil.get(transferFileInfo.getRemotePath(), transferFileInfo.getLocalPath(), transferFileInfo.getName(), transferFileInfo.getName());
		LOG.info("download file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath() + " --> " + transferFileInfo.getLocalPath());
		LOG.info("reply: " + ftpsUtil.getReplyString());
		// FTPS replies use FTP codes, so the same 226 success code applies.
		if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpsUtil.getReplyCode()) {
			throw new Exception("reply code must be: " + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpsUtil.getReplyCode());
		}
	}

	/**
	 * 取得所有個人化廠資訊
	 */
	private List<TbPersoFactoryInfo> getTbPersoFactoryInfos(Connection connection) throws SQLException {
		// The Vector is filled in place by queryAll and returned as a List; its order is whatever
		// queryAll loads.
		Vector<TbPersoFactoryInfo> result = new Vector<TbPersoFactoryInfo>();
		TbPersoFactoryMgr tbPersoFactoryManager = new TbPersoFactoryMgr(connection);
		tbPersoFactoryManager.queryAll(result);
		return result;
	}

	/**
	 * 刪除遠端檔案
	 * 
	 * @param ftpInfo
	 * @param fileInfo
	 * @param ftpUtil
	 * @param transferFileInfo
	 * @throws Exception
	 */
	@Override
	public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// Removes the listed file from the directory it was found in and logs it; no reply code is
		// checked, so a failure shows only if the helper throws.
		ftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
		LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
	}

	@Override
	public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// SFTP counterpart of delete; it uses the uncollapsed remote path stored during listing.
		sftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
		LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
	}

	@Override
	public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
		// FTPS counterpart; like the others, it does not check a reply code.
		ftpsUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
		LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
	}

	public String getDownloadDirection() {
		return downloadDirection;
	}

	/**
	 * Sets the value later returned by both getTransferDirction and getDownloadDirection.
	 */
	public void setDownloadDirection(String downloadDirection) {
		this.downloadDirection = downloadDirection;
	}

}
