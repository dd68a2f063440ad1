/*
 * Decides whether files are listed for transfer by testing the remote and local paths against
 * three digit-run patterns. For each pattern, both paths must agree on whether they contain the
 * run. If any pattern matches one path but not the other, the overload logs a warning and returns
 * an empty list without calling the wrapped strategy, so nothing is transferred for that
 * configuration. When all three patterns agree, the wrapped strategy's list is returned unchanged.
 * The FTP, SFTP and FTPS overloads apply the same test.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.validation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class LocalPathValidator extends DelegateTransferStrategy {

    private static final Logger LOG = Logger.getLogger(LocalPathValidator.class);

	/**
	 * Matches any path with fifteen consecutive '1' characters. The leading and trailing ".*" are
	 * needed because String.matches must match the whole string.
	 */
	private static final String MERCH_REPLACE_PATTERN = ".*1{15}.*";

	/**
	 * Matches any path with eight consecutive '0' characters anywhere in it.
	 */
	private static final String MEMBER_REPLACE_PATTERN = ".*0{8}.*";

	/**
	 * Matches any path with at least five consecutive '2' characters; a run of six also matches.
	 */
	private static final String MEMBER_GROUP_REPLACE_PATTERN = ".*2{5}.*";

	public LocalPathValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection conn, String prcsDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil) throws Exception {
        // Each clause is true when exactly one of the two paths matches. E.g. remote "/out/22222/"
        // with local "/in/" makes the first clause true, while both paths containing "00000000"
        // leaves the second clause false. A null path throws NullPointerException here.
        if ((ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN))
        		|| (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN))
        		|| (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN))) {
        	
            LOG.warn("remote path:" + ftpInfo.getRemotePath() + " contains 22222, 00000000 or 111111111111111, but local path:" + fileInfo.getLocalPath() + " not contains!");
            
        	// A new empty list means no files are listed for this configuration, and nothing is
        	// thrown.
        	return new ArrayList<TransferFileInfo>();
        } else {
            // The paths agree on all three patterns, so the file list comes entirely from the
            // wrapped strategy.
            return transferStrategy.getTransferFileInfos(conn, prcsDate, ftpInfo, fileInfo, ftpUtil);
        }
	}

	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection conn, String prcsDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil) throws Exception {
        // Same symmetric test as the FTP overload, then delegates with the SFTP client.
        if ((ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN))
        		|| (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN))
        		|| (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN))) {
        	
            LOG.warn("remote path:" + ftpInfo.getRemotePath() + " contains 22222, 00000000 or 111111111111111, but local path:" + fileInfo.getLocalPath() + " not contains!");
            
        	return new ArrayList<TransferFileInfo>();
        } else {
            return transferStrategy.getTransferFileInfos(conn, prcsDate, ftpInfo, fileInfo, sftpUtil);
        }
	}
	
	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection conn, String prcsDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpUtil) throws Exception {
        // Same test for the FTPS client; here the parameter named ftpUtil holds an FTPSUtil.
        if ((ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN))
        		|| (ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN))
        		|| (ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN) != fileInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN))) {
        	
            LOG.warn("remote path:" + ftpInfo.getRemotePath() + " contains 22222, 00000000 or 111111111111111, but local path:" + fileInfo.getLocalPath() + " not contains!");
            
        	return new ArrayList<TransferFileInfo>();
        } else {
            return transferStrategy.getTransferFileInfos(conn, prcsDate, ftpInfo, fileInfo, ftpUtil);
        }		
	}
}
