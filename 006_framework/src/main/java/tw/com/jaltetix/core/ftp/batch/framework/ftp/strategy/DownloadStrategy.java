/*
 * Builds the list of files to download for one configured transfer, then copies or deletes each
 * file, choosing a local file-system copy, FTPUtil, SFTPUtil or FTPSUtil by the protocol code "X",
 * "0", "1" or "2". The caller first calls getTransferFileInfos, then passes each resulting
 * TransferFileInfo to transfer, and uses delete to remove a source file. getTransferFileInfos
 * replaces runs of placeholder digits in the remote path with the matching numeric directories and
 * pairs each one with a local directory under the batch temp directory. The util argument must be
 * the class that matches the protocol code, because every method casts it without a check. A
 * remote path with no placeholder run goes to the configured DownloadPathMatcheWay list, or else
 * straight to the configured remote and local paths.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.TransferUtil;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.pathMatche.DownloadPathMatcheWay;
import tw.com.jaltetix.core.ftp.batch.util.BatchUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPFileData;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * Download side of TransferStrategy. Apart from the direction string and the matcher list, it
 * keeps no state between calls, so every expansion method builds its paths and result list in
 * local variables.
 */
public class DownloadStrategy implements TransferStrategy {

	private static final Logger LOG = Logger.getLogger(DownloadStrategy.class);
	/**
	 * Extra path matchers, tried only when the remote path has none of the three placeholder runs.
	 * The list starts empty and the setter may replace it, even with null, which every reader
	 * checks for before iterating.
	 */
	private ArrayList<DownloadPathMatcheWay> downloadPathMatcheList = new ArrayList<DownloadPathMatcheWay>();

	/**
	 * 226 is the standard FTP reply for a completed data transfer. transfer treats any other final
	 * reply from FTPUtil or FTPSUtil as a failure and throws.
	 */
	private static final int FTP_SUCCESS_TRANSFER_REPLY_CODE = 226;
	/**
	 * SFTPUtil reports a successful get with reply code 0; transfer throws for any other value.
	 */
	private static final int SFTP_SUCCESS_TRANSFER_REPLY_CODE = 0;
	/**
	 * String.matches must match the whole path, so the .* on both sides turns this into a test for
	 * eight consecutive zeros anywhere in it. The MARK constant below is the literal text whose
	 * position splits the path.
	 */
	private static final String MEMBER_REPLACE_PATTERN = ".*0{8}.*";
	/**
	 * Its length, 8, also sets the width of the digit-only directory names accepted in its place,
	 * through the pattern [0-9]{8} built in the loops.
	 */
	private static final String MEMBER_REPLACE_MARK_PATTERN = "00000000";
	/**
	 * Five consecutive 2s. This is tested before the other two marks, so a path that carries it
	 * always takes the three-level branch, and the later branches only see paths without it.
	 */
	private static final String MEMBER_GROUP_REPLACE_PATTERN = ".*2{5}.*";
	/**
	 * Split point for the five-digit level. For example, /in/22222/RPT/ has the text /in/ before
	 * the mark and /RPT/ after it, and five-digit directories such as 00001 take its place.
	 */
	private static final String MEMBER_GROUP_REPLACE_MARK_PATTERN = "22222";
	/**
	 * Fifteen consecutive 1s, the deepest level. It is resolved under a member directory, or
	 * directly under the parent when neither of the other marks is present.
	 */
	private static final String MERCH_REPLACE_PATTERN = ".*1{15}.*";
	/**
	 * Fifteen characters long, so only directory names of exactly fifteen digits replace it.
	 */
	private static final String MERCH_REPLACE_MARK_PATTERN = "111111111111111";

	/**
	 * Direction string set through setDownloadDirection and returned by both getTransferDirction
	 * and getDownloadDirection. No other method here reads it.
	 */
	private String downloadDirection;

	/**
	 * Accessor required by TransferStrategy. It returns the same field as getDownloadDirection,
	 * which is null until the setter runs.
	 */
	public String getTransferDirction() {

		return this.downloadDirection;
	}

	/**
	 * Chooses the overload whose parameter type matches the util object. "X" takes the file-system
	 * variant and ignores util, while "0", "1" and "2" cast util to FTPUtil, SFTPUtil and
	 * FTPSUtil. A util of the wrong class throws ClassCastException before any listing happens.
	 * Any other code, including one that differs in case or has added spaces, is only logged. A
	 * null protocol throws NullPointerException at the first equals, because the call is made on
	 * the protocol value itself.
	 */
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo,
			TbFileInfoInfo fileInfo, Object util, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception {

		// Returned unchanged when no branch matches, so when no exception is thrown the caller
		// gets a non-null list, possibly empty.
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();

		if (ftpInfo.getFtpProtocol().equals("X")) {
			transferFileInfos = getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, batchResultInfo, jobMemIds);
		} else if (ftpInfo.getFtpProtocol().equals("0")) {
			transferFileInfos = getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, (FTPUtil) util, batchResultInfo, jobMemIds);
		} else if (ftpInfo.getFtpProtocol().equals("1")) {
			transferFileInfos = getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, (SFTPUtil) util, batchResultInfo, jobMemIds);
		} else if (ftpInfo.getFtpProtocol().equals("2")) {
			transferFileInfos = getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, (FTPSUtil) util, batchResultInfo, jobMemIds);
		} else {
			// Only logged; no exception is raised, so the caller receives the empty list and has
			// nothing to download for this entry.
			LOG.error(ftpInfo.getFileName() + " is Error: type=" + ftpInfo.getFtpProtocol());
		}
		return transferFileInfos;
	}

	/**
	 * Downloads the single file named by transferFileInfo from its remote directory into its local
	 * directory, keeping the same file name on both sides. For the network protocols, success is
	 * judged by the reply code the util reports after get, so a refusal by the server still
	 * surfaces here as an Exception, not as silent success. An unknown protocol code creates the
	 * local directory, logs the line and returns without copying anything.
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util, TransferFileInfo transferFileInfo) throws Exception {

		(new File(transferFileInfo.getLocalPath())).mkdirs();
		LOG.info("download file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath() + " --> " + transferFileInfo.getLocalPath());
		if (ftpInfo.getFtpProtocol().equals("X")) {
			// For "X" the remote directory is a path on the local file system. Commons IO copyFile
			// overwrites an existing target and throws an IOException when the source file is
			// missing.
			FileUtils.copyFile(new File(TransferUtil.arrangeFile(transferFileInfo.getRemotePath())
			        + transferFileInfo.getName()), new File(TransferUtil.arrangeFile(transferFileInfo.getLocalPath())
			        + transferFileInfo.getName()));
		} else if (ftpInfo.getFtpProtocol().equals("0")) {
			// The cast fails with ClassCastException if the dispatcher was given a util of another
			// class for this protocol code.
			FTPUtil ftpUtil = (FTPUtil) util;
			// The file name is passed twice, as the remote and the local name, so the downloaded
			// copy keeps the server's name.
			ftpUtil.get(transferFileInfo.getRemotePath(), transferFileInfo.getLocalPath(), transferFileInfo.getName(),
			        transferFileInfo.getName());
			// The reply text is logged before the check, so a failed transfer still leaves the
			// server's message in the log.
			LOG.info("reply: " + ftpUtil.getReplyString());
			// Example: a server that answers 550 because the file is unavailable gives
			// getReplyCode 550, not 226, so this throws "reply code must be: 226, but:550".
			if (DownloadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpUtil.getReplyCode()) {
				throw new Exception("reply code must be: " + DownloadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:"
				        + ftpUtil.getReplyCode());
			}
		} else if (ftpInfo.getFtpProtocol().equals("1")) {
			// Same cast rule as the FTP branch, here for the SFTP helper.
			SFTPUtil sftpUtil = (SFTPUtil) util;
			// Same call shape as the FTP branch, but the SFTP helper is checked against its own
			// success code 0, not 226.
			sftpUtil.get(transferFileInfo.getRemotePath(), transferFileInfo.getLocalPath(), transferFileInfo.getName(),
			        transferFileInfo.getName());
			LOG.info("reply: " + sftpUtil.getReplyString());
			// Any nonzero code from SFTPUtil, for example 2, fails the transfer with the expected
			// and actual codes in the message.
			if (sftpUtil.getReplyCode() != DownloadStrategy.SFTP_SUCCESS_TRANSFER_REPLY_CODE) {
				throw new Exception("reply code must be: " + DownloadStrategy.SFTP_SUCCESS_TRANSFER_REPLY_CODE
				        + ", but:" + sftpUtil.getReplyCode());
			}
		} else if (ftpInfo.getFtpProtocol().equals("2")) {
			// Same cast rule as the other network branches, here for the FTPS helper.
			FTPSUtil ftpsUtil = (FTPSUtil) util;
			// FTPS uses the FTP reply codes, so the same 226 check applies after get.
			ftpsUtil.get(transferFileInfo.getRemotePath(), transferFileInfo.getLocalPath(), transferFileInfo.getName(),
			        transferFileInfo.getName());
			LOG.info("reply: " + ftpsUtil.getReplyString());
			// The message is built like the FTP branch, so it does not show whether the failure
			// came over FTP or FTPS; the preceding log line names the file.
			if (DownloadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpsUtil.getReplyCode()) {
				throw new Exception("reply code must be: " + DownloadStrategy.FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:"
				        + ftpsUtil.getReplyCode());
			}
		}
	}

	/**
	 * Removes the source file, usually after it has been downloaded. For "X" it deletes the file
	 * in the remote directory on the local file system and throws when File.delete returns false,
	 * for example when the file is already gone. The three network branches pass the directory and
	 * name to the util's delete and then log. No reply code is read here, so a failure can only
	 * surface as an exception from the util. An unknown protocol code does nothing.
	 */
	public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util, TransferFileInfo transferFileInfo) throws Exception {

		if (ftpInfo.getFtpProtocol().equals("X")) {
			// The path is joined exactly as transfer joins it for the copy, so both methods act on
			// the same source file.
			if (!(new File(TransferUtil.arrangeFile(transferFileInfo.getRemotePath()) + transferFileInfo.getName())).delete()) {
				throw new Exception("delete file failure: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
			}
			// Logged only after a successful delete, because a failed delete has already thrown
			// above.
			LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
		} else if (ftpInfo.getFtpProtocol().equals("0")) {
			FTPUtil ftpUtil = (FTPUtil) util;
			// Unlike transfer, no reply code is read afterwards, so the log line below appears
			// whenever delete returns without an exception.
			ftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
			LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
		} else if (ftpInfo.getFtpProtocol().equals("1")) {
			SFTPUtil sftpUtil = (SFTPUtil) util;
			// Same as the FTP branch but through the SFTP helper; success is again taken to mean
			// "no exception thrown".
			sftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
			LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
		} else if (ftpInfo.getFtpProtocol().equals("2")) {
			FTPSUtil ftpsUtil = (FTPSUtil) util;
			// FTPS delete, with the same rule: no reply code check, only exceptions stop it.
			ftpsUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
			LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
		}
	}

	/**
	 * File-system variant for protocol "X". It lists directories with java.io.File to expand the
	 * placeholder runs. A remote path can carry up to three nested marks: five 2s, then eight 0s,
	 * then fifteen 1s. Each mark is replaced by every subdirectory whose name has that many
	 * digits, and the local path, which must carry the same marks, gets the same names under the
	 * batch temp directory. When jobMemIds is not null, eight-digit names are also limited to
	 * jobMemIds. Each resulting directory pair goes to TransferUtil.getTransferFileInfos with a
	 * null util, and all results are concatenated.
	 */
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo,
			TbFileInfoInfo fileInfo, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception {

		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		// The Innermost values hold the text after the deepest mark resolved so far. They are
		// overwritten as each deeper level is entered, so the tail appended to a finished pair
		// always belongs to the deepest mark the path carries.
		String InnermostLocalPath = "";
		String InnermostRemotePath = "";

		// Group mark first: this branch also resolves any member and merch marks under it.
		if (ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// The local parent is the temp directory plus the local path's text before the group
			// mark. If the local path lacks the mark, indexOf returns -1 and substring(0, -1)
			// throws StringIndexOutOfBoundsException, so fileInfo's local path must carry every
			// mark that the remote path carries.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));
			// Example: remote /in/22222/RPT/ has the mark at index 4, so the text before it, /in/,
			// becomes the parent after arrangeFile.
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));

			// Tail after the group mark, found by skipping the mark's five characters. It is used
			// as-is only when the path has no member mark; otherwise it is replaced inside the
			// loop.
			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));

			// For "X" the remote tree is a local directory. A missing parent, or one that is not a
			// directory, only logs a warning, and the method returns an empty list.
			File parentRemoteFile = new File(parentRemotePath);
			if (parentRemoteFile.isDirectory()) {
				// File.listFiles gives no guaranteed order, so the result list follows the order
				// of the file system, not the numeric order of the names.
				for (File memberGroupFile : parentRemoteFile.listFiles()) {
					// Only directories named by exactly five digits count as groups. A plain file,
					// or a folder named 0012 or ABCDE, is skipped.
					if (memberGroupFile.isDirectory() && memberGroupFile.getName().matches("[0-9]{" + MEMBER_GROUP_REPLACE_MARK_PATTERN.length() + "}")) {

						/* member 資料夾 */
						if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)) {

							// With the group level resolved, the real group name stands in for the
							// mark on both sides. Member directories are listed directly inside
							// the group directory, so the member mark is expected as the very next
							// path segment; any text between the two marks is not carried into the
							// final path.
							String memberGrouptLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberGroupFile.getName());
							String memberGroupRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberGroupFile.getName());

							// The tail moves past the member mark, so /in/22222/00000000/RPT/ now
							// ends in /RPT/ instead of /00000000/RPT/.
							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

							File memberGroupRemoteFile = new File(memberGroupRemotePath);

							// A group entry that cannot be treated as a directory only logs a
							// warning, and the remaining groups are still processed.
							if (memberGroupRemoteFile.isDirectory()) {
								for (File memberFile : memberGroupRemoteFile.listFiles()) {

									// Member names must be exactly eight digits and, when
									// jobMemIds is given, must appear in it. A null jobMemIds
									// accepts every member, while an empty list accepts none.
									// contains compares with equals, so the list must hold Strings
									// such as "00001234", not numbers.
									if (memberFile.isDirectory() && memberFile.getName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberFile.getName()))) {

										/* merch 資料夾 */
										if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

											// With the member level resolved, merch directories
											// are listed directly inside the member directory, so
											// the merch mark is expected right after the member
											// mark, as in /in/22222/00000000/111111111111111/RPT/.
											String memberLocalPath = TransferUtil.arrangeFile(memberGrouptLocalPath + memberFile.getName());
											String memberRemotePath = TransferUtil.arrangeFile(memberGroupRemotePath + memberFile.getName());
											// The tail after the fifteen-1 mark replaces the
											// member-level tail computed for this group.
											InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
											        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
											InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
											        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

											File memberRemoteFile = new File(memberRemotePath);
											// An unreadable member directory is skipped with a
											// warning; the other members of the same group still
											// go on.
											if (memberRemoteFile.isDirectory()) {
												for (File merchFile : memberRemoteFile.listFiles()) {

													// Merch names must be exactly fifteen digits. Unlike
													// members, they are not filtered by jobMemIds.
													if (merchFile.isDirectory() && merchFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

														// Worked example: for remote
														// /in/22222/00000000/111111111111111/RPT/, the group
														// 00001, member 00001234 and merch 000000000000987
														// take the three marks' places in that order,
														// followed by the /RPT/ tail, with arrangeFile
														// applied after each join. The local side gets the
														// same names under the temp directory.
														String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchFile.getName()) + InnermostLocalPath);
														String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchFile.getName()) + InnermostRemotePath);
														// TransferUtil builds the per-file entries for this
														// one directory pair. The util is null because this
														// variant has no client, and the entries from every
														// pair collect in one list.
														transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, null, remotePath, localPath));
													}
												}

											} else {
												DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
											}
										} else {
											// Group and member marks without a merch mark: the
											// pair is the group directory plus the member name
											// plus the tail after the member mark.
											String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGrouptLocalPath + memberFile.getName()) + InnermostLocalPath);
											String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGroupRemotePath + memberFile.getName()) + InnermostRemotePath);
											transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, null, remotePath, localPath));
										}
									}

								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberGroupRemotePath);
							}
						} else {
							// Group mark alone: the group directory plus the tail after the group
							// mark. For example, group 00001 turns /in/22222/RPT/ into
							// /in/00001/RPT/ (before arrangeFile).
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberGroupFile.getName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberGroupFile.getName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, null, remotePath, localPath));
						}

					}
				}
			} else {
				// Nothing is added when the parent is missing, and no exception is raised.
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Member mark without a group mark, split at the first run of eight zeros. Example:
			// remote /out/00000000/RPT/ splits into /out/ and /RPT/, and member 00001234 gives
			// /out/00001234/RPT/ once arrangeFile has joined them.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

			File parentRemoteFile = new File(parentRemotePath);
			if (parentRemoteFile.isDirectory()) {
				for (File memberFile : parentRemoteFile.listFiles()) {
					// The same eight-digit and jobMemIds test as in the group branch; only these
					// members are expanded further.
					if (memberFile.isDirectory() && memberFile.getName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberFile.getName()))) {

						/* merch 資料夾 */
						if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

							// Member and merch marks: merch directories are listed inside each
							// member directory, and the tail switches to the text after the
							// fifteen-1 mark.
							String memberLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberFile.getName());
							String memberRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberFile.getName());
							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

							File memberRemoteFile = new File(memberRemotePath);
							if (memberRemoteFile.isDirectory()) {
								for (File merchFile : memberRemoteFile.listFiles()) {

									// The fifteen-digit test again, with no member filtering at
									// this depth.
									if (merchFile.isDirectory() && merchFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

										String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchFile.getName()) + InnermostLocalPath);
										String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchFile.getName()) + InnermostRemotePath);
										transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, null, remotePath, localPath));
									}
								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
							}
						} else {
							// Member mark alone: the member directory plus the tail after the
							// member mark.
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberFile.getName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberFile.getName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, null, remotePath, localPath));
						}

					}
				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Merch mark alone: its directories sit directly under the parent, and no jobMemIds
			// filter applies because there is no member level.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

			File parentRemoteFile = new File(parentRemotePath);
			if (parentRemoteFile.isDirectory()) {
				for (File merchFile : parentRemoteFile.listFiles()) {
					if (merchFile.isDirectory() && merchFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {
						// Example: /dl/111111111111111/IN/ with merch 000000000000987 gives
						// /dl/000000000000987/IN/, joined through arrangeFile.
						String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + merchFile.getName()) + InnermostLocalPath);
						String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + merchFile.getName()) + InnermostRemotePath);
						transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, null, remotePath, localPath));
					}

				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else {
			// No mark at all: every configured matcher is asked in list order, and each one whose
			// matches returns true adds its own list, so two matching matchers both contribute.
			// contains records that at least one matcher matched.
			boolean contains = false;
			if (downloadPathMatcheList != null && downloadPathMatcheList.size() > 0) {
				for (int i = 0; i < downloadPathMatcheList.size(); i++) {
					DownloadPathMatcheWay downloadPathMatcheWay = downloadPathMatcheList.get(i);
					if (downloadPathMatcheWay.matches(ftpInfo.getRemotePath())) {
						contains = true;
						// The matcher receives a null util, the same as TransferUtil in this
						// variant, together with the connection, batch result and member filter.
						transferFileInfos.addAll(downloadPathMatcheWay.getTransferFileInfos(connection, fileInfo, ftpInfo, null, batchResultInfo, jobMemIds));
					}
				}
			}

			if (!contains) {
				// Plain pair, used only when no matcher claimed the path: the temp directory plus
				// the configured local path, and the configured remote path passed through
				// arrangeFile.
				String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(BatchUtil.getTempDirectory()) + fileInfo.getLocalPath());
				String remotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath());
				transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, null, remotePath, localPath));
			}
		}

		// The list is empty when every listing failed or no directory name qualified; neither case
		// raises an exception.
		return transferFileInfos;
	}

	/**
	 * FTP variant for protocol "0". It runs the same three-level expansion, but the listings come
	 * from the commons-net FTPClient inside ftpUtil. FTPClient.listFiles() with no argument lists
	 * the session's current directory, so each listing must follow a successful
	 * changeWorkingDirectory, whose boolean result decides between listing and a warning. These
	 * calls move the session's working directory and leave it at the last directory entered.
	 */
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo,
			TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception {

		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String InnermostLocalPath = "";
		String InnermostRemotePath = "";

		// Same branch order as the file-system variant: group mark, then member mark alone, then
		// merch mark alone, then the matchers.
		if (ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// The same requirement as the file-system variant applies: the local path must carry
			// the group mark, or substring throws.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));

			// changeWorkingDirectory returns false on a negative server reply, which leads to the
			// warning below. An IOException from a broken connection is not caught and ends the
			// whole method.
			if (ftpUtil.ftpClient.changeWorkingDirectory(parentRemotePath)) {
				// The for-each fetches this listing array once, so entering group directories
				// inside the loop does not disturb the iteration over the parent's entries.
				for (FTPFile memberGroupSftpFile : ftpUtil.ftpClient.listFiles()) {

					// Five-digit directory names only, judged from the server listing that FTPFile
					// parsed.
					if (memberGroupSftpFile.isDirectory() && memberGroupSftpFile.getName().matches("[0-9]{" + MEMBER_GROUP_REPLACE_MARK_PATTERN.length() + "}")) {

						// Tested again for each group, so the member level is only entered when
						// the configured path also has eight zeros.
						if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)) {
							String memberGrouptLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberGroupSftpFile.getName());
							String memberGroupRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberGroupSftpFile.getName());

							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

							// Entering the group directory moves the session away from the parent.
							// The outer loop still works because its array was already fetched.
							if (ftpUtil.ftpClient.changeWorkingDirectory(memberGroupRemotePath)) {
								for (FTPFile memberSftpFile : ftpUtil.ftpClient.listFiles()) {

									// Member filter: eight digits and, when jobMemIds is not null,
									// a name listed in it.
									if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberSftpFile.getName()))) {

										if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

											String memberLocalPath = TransferUtil.arrangeFile(memberGrouptLocalPath + memberSftpFile.getName());
											String memberRemotePath = TransferUtil.arrangeFile(memberGroupRemotePath + memberSftpFile.getName());
											InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
											        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
											InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
											        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

											// A third directory change on the same session. If it
											// fails for one member, a warning is logged and the
											// next member is tried.
											if (ftpUtil.ftpClient.changeWorkingDirectory(memberRemotePath)) {
												for (FTPFile merchSftpFile : ftpUtil.ftpClient.listFiles()) {

													if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

														String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchSftpFile.getName()) + InnermostLocalPath);
														String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchSftpFile.getName()) + InnermostRemotePath);
														// ftpUtil is passed here instead of null, so
														// TransferUtil gets the same session that did the
														// listing.
														transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
													}
												}
											} else {
												DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
											}

										} else {

											// Group and member without merch: the member name is
											// joined to the group directory and followed by the
											// member-level tail.
											String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGrouptLocalPath + memberSftpFile.getName()) + InnermostLocalPath);
											String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGroupRemotePath + memberSftpFile.getName()) + InnermostRemotePath);
											transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
										}

									}
								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberGroupRemotePath);
							}
						} else {
							// Group mark alone: the group directory plus the tail after the group
							// mark.
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberGroupSftpFile.getName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberGroupSftpFile.getName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
						}

					}
				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Member mark without a group mark, split at the first eight zeros. The session then
			// changes into the parent before its members are listed.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

			if (ftpUtil.ftpClient.changeWorkingDirectory(parentRemotePath)) {

				for (FTPFile memberSftpFile : ftpUtil.ftpClient.listFiles()) {

					// The same member rule as above, applied to the listing of the parent.
					if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberSftpFile.getName()))) {

						if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

							String memberLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberSftpFile.getName());
							String memberRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberSftpFile.getName());
							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

							// Each member directory is entered before its merch entries are
							// listed, because listFiles() reads whatever directory the session is
							// in.
							if (ftpUtil.ftpClient.changeWorkingDirectory(memberRemotePath)) {
								for (FTPFile merchSftpFile : ftpUtil.ftpClient.listFiles()) {

									if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

										String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchSftpFile.getName()) + InnermostLocalPath);
										String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchSftpFile.getName()) + InnermostRemotePath);
										transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
									}
								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
							}

						} else {

							// Member mark alone: the member directory plus the tail after the
							// member mark.
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberSftpFile.getName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberSftpFile.getName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
						}

					}
				}

			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Merch mark alone: its fifteen-digit directories are listed straight under the
			// parent, with no member filter.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

			// Only one directory change happens in this branch, so after the loop the session
			// stays in the parent.
			if (ftpUtil.ftpClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile merchSftpFile : ftpUtil.ftpClient.listFiles()) {
					if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {
						String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + merchSftpFile.getName()) + InnermostLocalPath);
						String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + merchSftpFile.getName()) + InnermostRemotePath);
						transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
					}

				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}
		} else {
			// Same fallback as the file-system variant: every matching matcher contributes and
			// receives ftpUtil, and the plain pair is used only when none matched.
			boolean contains = false;
			if (downloadPathMatcheList != null && downloadPathMatcheList.size() > 0) {
				for (int i = 0; i < downloadPathMatcheList.size(); i++) {
					DownloadPathMatcheWay downloadPathMatcheWay = downloadPathMatcheList.get(i);
					if (downloadPathMatcheWay.matches(ftpInfo.getRemotePath())) {
						contains = true;
						transferFileInfos.addAll(downloadPathMatcheWay.getTransferFileInfos(connection, fileInfo, ftpInfo, ftpUtil, batchResultInfo, jobMemIds));
					}
				}
			}

			if (!contains) {
				// Plain pair: the temp directory plus the configured local path, and the remote
				// path through arrangeFile.
				String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(BatchUtil.getTempDirectory()) + fileInfo.getLocalPath());
				String remotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath());
				transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpUtil, remotePath, localPath));
			}
		}
		return transferFileInfos;
	}

	/**
	 * SFTP variant for protocol "1". SFTPUtil.listFiles takes the directory path explicitly, while
	 * changeWorkingDirectory acts as the test that decides whether that directory is listed at
	 * all. Entries are SFTPFileData objects: getCheakDir takes the place of isDirectory and
	 * getFileName takes the place of getName. The fallback differs from the file-system and FTP
	 * variants: the first matching matcher's list is returned at once, and later matchers and the
	 * plain pair are not consulted.
	 */
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo,
			TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception {

		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String InnermostLocalPath = "";
		String InnermostRemotePath = "";

		if (ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// As in the other variants, the local path must carry the group mark, or substring
			// throws.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));

			// The parent is entered first, then listed by its path, so the listing itself does not
			// depend on the current directory.
			if (sftpUtil.changeWorkingDirectory(parentRemotePath)) {
				for (SFTPFileData memberGroupSftpFile : sftpUtil.listFiles(parentRemotePath)) {

					// Five-digit directory names only, with getCheakDir as the directory test.
					if (memberGroupSftpFile.getCheakDir() && memberGroupSftpFile.getFileName().matches("[0-9]{" + MEMBER_GROUP_REPLACE_MARK_PATTERN.length() + "}")) {

						if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)) {
							String memberGrouptLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberGroupSftpFile.getFileName());
							String memberGroupRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberGroupSftpFile.getFileName());

							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

							// Each group directory is entered before it is listed. A failure logs
							// a warning and moves on to the next group.
							if (sftpUtil.changeWorkingDirectory(memberGroupRemotePath)) {
								for (SFTPFileData memberSftpFile : sftpUtil.listFiles(memberGroupRemotePath)) {

									// Member filter: eight digits and, when jobMemIds is not null,
									// a name listed in it.
									if (memberSftpFile.getCheakDir() && memberSftpFile.getFileName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberSftpFile.getFileName()))) {

										if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

											// Member and merch marks: the member directory becomes
											// the parent for the fifteen-digit listing, and the
											// tail switches past the merch mark.
											String memberLocalPath = TransferUtil.arrangeFile(memberGrouptLocalPath + memberSftpFile.getFileName());
											String memberRemotePath = TransferUtil.arrangeFile(memberGroupRemotePath + memberSftpFile.getFileName());
											InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
											        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
											InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
											        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

											if (sftpUtil.changeWorkingDirectory(memberRemotePath)) {
												for (SFTPFileData merchSftpFile : sftpUtil.listFiles(memberRemotePath)) {
													// Fifteen-digit merch directories only; jobMemIds
													// does not apply at this depth.
													if (merchSftpFile.getCheakDir() && merchSftpFile.getFileName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

														String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchSftpFile.getFileName()) + InnermostLocalPath);
														String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchSftpFile.getFileName()) + InnermostRemotePath);
														// sftpUtil goes with each pair to TransferUtil, so
														// the same helper serves this directory.
														transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
													}
												}
											} else {
												DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
											}

										} else {

											// Group and member without merch: the member directory
											// plus the member-level tail.
											String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGrouptLocalPath + memberSftpFile.getFileName()) + InnermostLocalPath);
											String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGroupRemotePath + memberSftpFile.getFileName()) + InnermostRemotePath);
											transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
										}

									}
								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberGroupRemotePath);
							}
						} else {
							// Group mark alone: the group directory plus the tail after the group
							// mark.
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberGroupSftpFile.getFileName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberGroupSftpFile.getFileName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
						}

					}
				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Member mark without a group mark; the split is taken at the first run of eight
			// zeros.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

			if (sftpUtil.changeWorkingDirectory(parentRemotePath)) {

				for (SFTPFileData memberSftpFile : sftpUtil.listFiles(parentRemotePath)) {

					// The same member rule, applied to the parent's listing.
					if (memberSftpFile.getCheakDir() && memberSftpFile.getFileName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberSftpFile.getFileName()))) {

						if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

							String memberLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberSftpFile.getFileName());
							String memberRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberSftpFile.getFileName());
							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

							if (sftpUtil.changeWorkingDirectory(memberRemotePath)) {
								for (SFTPFileData merchSftpFile : sftpUtil.listFiles(memberRemotePath)) {

									if (merchSftpFile.getCheakDir() && merchSftpFile.getFileName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

										String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchSftpFile.getFileName()) + InnermostLocalPath);
										String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchSftpFile.getFileName()) + InnermostRemotePath);
										transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
									}
								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
							}

						} else {

							// Member mark alone: the member directory plus the tail after the
							// member mark.
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberSftpFile.getFileName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberSftpFile.getFileName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
						}

					}
				}

			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Merch mark alone: the parent is the text before the fifteen 1s, with the temp
			// directory prefixed on the local side.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

			// This debug line, printed only in this merch-only SFTP branch, shows both parents
			// before the listing.
			DownloadStrategy.LOG.debug("parentLocalPath: " + parentLocalPath + " /   " + "parentRemotePath: "
			        + parentRemotePath);

			// A failed change skips the listing, and the method returns an empty list.
			if (sftpUtil.changeWorkingDirectory(parentRemotePath)) {
				for (SFTPFileData merchSftpFile : sftpUtil.listFiles(parentRemotePath)) {
					if (merchSftpFile.getCheakDir() && merchSftpFile.getFileName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {
						String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + merchSftpFile.getFileName()) + InnermostLocalPath);
						String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + merchSftpFile.getFileName()) + InnermostRemotePath);
						transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
					}
				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}
		} else {

			// First match wins here: the loop returns as soon as one matcher accepts the path.
			if (downloadPathMatcheList != null && downloadPathMatcheList.size() > 0) {
				for (int i = 0; i < downloadPathMatcheList.size(); i++) {
					DownloadPathMatcheWay downloadPathMatcheWay = downloadPathMatcheList.get(i);
					if (downloadPathMatcheWay.matches(ftpInfo.getRemotePath())) {
						transferFileInfos.addAll(downloadPathMatcheWay.getTransferFileInfos(connection, fileInfo, ftpInfo, sftpUtil, batchResultInfo, jobMemIds));
						// Returns at once with the matcher's entries, so the plain pair below is
						// built only when the list is null, empty or has no matching matcher.
						return transferFileInfos;
					}
				}
			}

			// Plain pair: the temp directory plus the configured local path, with the remote path
			// through arrangeFile.
			String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(BatchUtil.getTempDirectory()) + fileInfo.getLocalPath());
			String remotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath());
			transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, sftpUtil, remotePath, localPath));
		}

		return transferFileInfos;
	}

	/**
	 * FTPS variant for protocol "2". Its structure matches the FTP variant, but the session is
	 * ftpsUtil.ftpsClient, and each listFiles() again reads the directory entered by the last
	 * successful change. The working directory stays wherever the last change left it. The
	 * fallback behaves like the SFTP variant: it stops at the first matching matcher.
	 */
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo,
			TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception {

		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String InnermostLocalPath = "";
		String InnermostRemotePath = "";

		if (ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// The local path must carry the group mark here as well, or substring throws.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) + MEMBER_GROUP_REPLACE_MARK_PATTERN.length()));

			// A false return from the change means the server refused it and leads to the warning;
			// an IOException ends the method.
			if (ftpsUtil.ftpsClient.changeWorkingDirectory(parentRemotePath)) {
				// This listing array is fetched once, before the loop enters any group directory.
				for (FTPFile memberGroupSftpFile : ftpsUtil.ftpsClient.listFiles()) {

					// Five-digit directory names only, taken from the parsed FTPFile entries.
					if (memberGroupSftpFile.isDirectory() && memberGroupSftpFile.getName().matches("[0-9]{" + MEMBER_GROUP_REPLACE_MARK_PATTERN.length() + "}")) {

						if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)) {
							String memberGrouptLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberGroupSftpFile.getName());
							String memberGroupRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberGroupSftpFile.getName());

							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

							// Enters the group directory so that the next listFiles() returns its
							// members.
							if (ftpsUtil.ftpsClient.changeWorkingDirectory(memberGroupRemotePath)) {
								for (FTPFile memberSftpFile : ftpsUtil.ftpsClient.listFiles()) {

									// Member filter: eight digits and, when jobMemIds is not null,
									// a name listed in it.
									if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberSftpFile.getName()))) {

										if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

											String memberLocalPath = TransferUtil.arrangeFile(memberGrouptLocalPath + memberSftpFile.getName());
											String memberRemotePath = TransferUtil.arrangeFile(memberGroupRemotePath + memberSftpFile.getName());
											InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
											        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
											InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
											        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

											// Enters the member directory so that the next listing
											// returns its merch entries. A failure only affects
											// this member.
											if (ftpsUtil.ftpsClient.changeWorkingDirectory(memberRemotePath)) {
												for (FTPFile merchSftpFile : ftpsUtil.ftpsClient.listFiles()) {

													if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

														String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchSftpFile.getName()) + InnermostLocalPath);
														String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchSftpFile.getName()) + InnermostRemotePath);
														// ftpsUtil goes with each pair to TransferUtil.
														transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
													}
												}
											} else {
												DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
											}

										} else {

											// Group and member without merch: the member directory
											// plus the member-level tail.
											String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGrouptLocalPath + memberSftpFile.getName()) + InnermostLocalPath);
											String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberGroupRemotePath + memberSftpFile.getName()) + InnermostRemotePath);
											transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
										}

									}
								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberGroupRemotePath);
							}
						} else {
							// Group mark alone: the group directory plus the tail after the group
							// mark.
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberGroupSftpFile.getName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberGroupSftpFile.getName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
						}

					}
				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Member mark without a group mark, split at the first eight zeros.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MEMBER_REPLACE_MARK_PATTERN) + MEMBER_REPLACE_MARK_PATTERN.length()));

			if (ftpsUtil.ftpsClient.changeWorkingDirectory(parentRemotePath)) {

				for (FTPFile memberSftpFile : ftpsUtil.ftpsClient.listFiles()) {

					// The same member rule, applied to the parent's listing.
					if (memberSftpFile.isDirectory() && memberSftpFile.getName().matches("[0-9]{" + MEMBER_REPLACE_MARK_PATTERN.length() + "}") && (jobMemIds == null || jobMemIds.contains(memberSftpFile.getName()))) {

						if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)) {

							String memberLocalPath = TransferUtil.arrangeFile(parentLocalPath + memberSftpFile.getName());
							String memberRemotePath = TransferUtil.arrangeFile(parentRemotePath + memberSftpFile.getName());
							InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
							        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
							InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
							        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

							// The member directory is entered before its merch listing, for the
							// same reason as in the group branch.
							if (ftpsUtil.ftpsClient.changeWorkingDirectory(memberRemotePath)) {
								for (FTPFile merchSftpFile : ftpsUtil.ftpsClient.listFiles()) {

									if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {

										String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberLocalPath + merchSftpFile.getName()) + InnermostLocalPath);
										String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(memberRemotePath + merchSftpFile.getName()) + InnermostRemotePath);
										transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
									}
								}
							} else {
								DownloadStrategy.LOG.warn("change directory failure:" + memberRemotePath);
							}

						} else {

							// Member mark alone: the member directory plus the tail after the
							// member mark.
							String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + memberSftpFile.getName()) + InnermostLocalPath);
							String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + memberSftpFile.getName()) + InnermostRemotePath);
							transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
						}

					}
				}

			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}

		} else if (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) {

			// Merch mark alone: the split happens at the fifteen 1s.
			String parentLocalPath = TransferUtil.arrangeFile(BatchUtil.getTempDirectory() + File.separator
					+ fileInfo.getLocalPath().substring(0, fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN)));
			String parentRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(0, ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN)));

			InnermostLocalPath = TransferUtil.arrangeFile(fileInfo.getLocalPath().substring(
			        fileInfo.getLocalPath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));
			InnermostRemotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().substring(
			        ftpInfo.getRemotePath().indexOf(MERCH_REPLACE_MARK_PATTERN) + MERCH_REPLACE_MARK_PATTERN.length()));

			// Only one change happens in this branch, so the session ends in the parent.
			if (ftpsUtil.ftpsClient.changeWorkingDirectory(parentRemotePath)) {
				for (FTPFile merchSftpFile : ftpsUtil.ftpsClient.listFiles()) {
					if (merchSftpFile.isDirectory() && merchSftpFile.getName().matches("[0-9]{" + MERCH_REPLACE_MARK_PATTERN.length() + "}")) {
						String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentLocalPath + merchSftpFile.getName()) + InnermostLocalPath);
						String remotePath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(parentRemotePath + merchSftpFile.getName()) + InnermostRemotePath);
						transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
					}

				}
			} else {
				DownloadStrategy.LOG.warn("change directory failure:" + parentRemotePath);
			}
		} else {
			// First match wins, as in the SFTP variant: later matchers are never asked once one
			// has matched.
			if (downloadPathMatcheList != null && downloadPathMatcheList.size() > 0) {
				for (int i = 0; i < downloadPathMatcheList.size(); i++) {
					DownloadPathMatcheWay downloadPathMatcheWay = downloadPathMatcheList.get(i);
					if (downloadPathMatcheWay.matches(ftpInfo.getRemotePath())) {
						transferFileInfos.addAll(downloadPathMatcheWay.getTransferFileInfos(connection, fileInfo, ftpInfo, ftpsUtil, batchResultInfo, jobMemIds));
						// Returns straight away, so the plain pair below is built only when no
						// matcher matched.
						return transferFileInfos;
					}
				}
			}

			// Plain pair: the temp directory plus the configured local path, with the remote path
			// through arrangeFile.
			String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(BatchUtil.getTempDirectory()) + fileInfo.getLocalPath());
			String remotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath());
			transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, ftpsUtil, remotePath, localPath));
		}

		return transferFileInfos;
	}

	/**
	 * Bean-style getter that returns the same field as getTransferDirction.
	 */
	public String getDownloadDirection() {

		return this.downloadDirection;
	}

	/**
	 * Sets the value that both direction getters return. Nothing is validated, and null is stored
	 * as given.
	 */
	public void setDownloadDirection(String downloadDirection) {

		this.downloadDirection = downloadDirection;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes what the fallback branches try on
	 * later calls.
	 */
	public ArrayList<DownloadPathMatcheWay> getDownloadPathMatcheList() {

		return downloadPathMatcheList;
	}

	/**
	 * Replaces the matcher list by reference, and matchers are tried in list order. Null is
	 * accepted, because each fallback checks for null before iterating.
	 */
	public void setDownloadPathMatcheList(ArrayList<DownloadPathMatcheWay> downloadPathMatcheList) {

		this.downloadPathMatcheList = downloadPathMatcheList;
	}
}
