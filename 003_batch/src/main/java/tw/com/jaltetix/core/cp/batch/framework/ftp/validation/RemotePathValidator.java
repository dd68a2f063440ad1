/*
 * Decides whether files are listed for transfer by testing the local and remote paths against
 * three digit-run patterns, in one direction only. If the local path contains a run that the
 * remote path lacks, the overload logs a warning and returns an empty list without calling the
 * wrapped strategy. A run present only in the remote path is allowed. Otherwise the wrapped
 * strategy's list is returned. The FTP, SFTP and FTPS overloads all apply this test.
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

public class RemotePathValidator extends DelegateTransferStrategy {

    /**
     * Receives the warning written when a configuration is skipped.
     */
    private static final Logger LOG = Logger.getLogger(RemotePathValidator.class);

	/**
	 * True for any path with fifteen consecutive '1' characters. The ".*" on both sides is needed
	 * because String.matches tests the whole string.
	 */
	private static final String MERCH_REPLACE_PATTERN = ".*1{15}.*";

	/**
	 * True for any path with eight consecutive '0' characters.
	 */
	private static final String MEMBER_REPLACE_PATTERN = ".*0{8}.*";

	/**
	 * True for any path with five or more consecutive '2' characters.
	 */
	private static final String MEMBER_GROUP_REPLACE_PATTERN = ".*2{5}.*";

	public RemotePathValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection conn, String prcsDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil) throws Exception {
        // A clause fires only when the local side has the run and the remote side does not. E.g.
        // local "/in/00000000/" with remote "/out/" is skipped, but local "/in/" with remote
        // "/out/00000000/" passes through.
        if ((fileInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN))
        		|| (fileInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN))
        		|| (fileInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN))) {
        	
            LOG.warn("local path:" + fileInfo.getLocalPath() + " contains 22222, 00000000 or 1111111111111111, but remote path:" + ftpInfo.getRemotePath() + " not contains!");
            
        	// An empty list means nothing is listed for this configuration, and no exception is
        	// thrown.
        	return new ArrayList<TransferFileInfo>();
        } else {
            // Every run found in the local path is also in the remote path, so the wrapped
            // strategy decides the file list.
            return transferStrategy.getTransferFileInfos(conn, prcsDate, ftpInfo, fileInfo, ftpUtil);
        }
	}

	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection conn, String prcsDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil) throws Exception {
        // Same one-way test as the FTP overload, delegating with the SFTP client.
        if ((fileInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN))
        		|| (fileInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN))
        		|| (fileInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN))) {
        	
            LOG.warn("local path:" + fileInfo.getLocalPath() + " contains 22222, 00000000 or 1111111111111111, but remote path:" + ftpInfo.getRemotePath() + " not contains!");
            
        	return new ArrayList<TransferFileInfo>();
        } else {
            return transferStrategy.getTransferFileInfos(conn, prcsDate, ftpInfo, fileInfo, sftpUtil);
        }
	}
	
	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection conn, String prcsDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil) throws Exception {
        // Same one-way test, delegating with the FTPS client.
        if ((fileInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN))
        		|| (fileInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN))
        		|| (fileInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN) && !ftpInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN))) {
        	
            LOG.warn("local path:" + fileInfo.getLocalPath() + " contains 22222, 00000000 or 1111111111111111, but remote path:" + ftpInfo.getRemotePath() + " not contains!");
            
        	return new ArrayList<TransferFileInfo>();
        } else {
            return transferStrategy.getTransferFileInfos(conn, prcsDate, ftpInfo, fileInfo, ftpsUtil);
        }
	}
}
