/*
 * Uploads files that a database query lists for one batch date, over FTP, SFTP or FTPS.
 * getOutControls selects TbOutctl rows whose file_name starts with the configured file name, whose
 * work_flag is '3' and whose sys_date is the batch date. Each getTransferFileInfos variant builds
 * one TransferFileInfo per row, putting the row's member id into the remote and local paths and
 * reading the local file size. The caller then hands each entry to the matching transfer, which
 * creates the remote directory when it cannot change into it, puts the file under the same name,
 * and throws unless the reply code shows success. The three protocol variants share the same steps
 * and constants, and delete does nothing.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;

/**
 * 根據SQL LIKE式探索檔案。 <br>
 */
public class LikeUploadStrategy implements TransferStrategy {
    private static final Logger LOG = Logger.getLogger(LikeUploadStrategy.class);
    /**
     * 226 is the FTP reply that closes the data connection after a completed transfer; the FTP and
     * FTPS transfer methods require it after each put.
     */
    private static final int FTP_SUCCESS_TRANSFER_REPLY_CODE = 226;
    /**
     * The SFTP transfer requires SFTPUtil to report 0 after a put; any other code fails the
     * upload.
     */
    private static final int SFTP_SUCCESS_TRANSFER_REPLY_CODE = 0;

    /**
     * Marker in the configured remote and local paths that getReplacePath swaps for a member id;
     * it holds only digits, so as a regex it matches itself literally.
     */
    private static final String MEMBER_REPLACE_MARK_PATTERN = "00000000";
    private static final String UPLOAD_DIRECTION = "O";


    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#getTransferDirction()
     */
    public String getTransferDirction() {
        // Always "O": every transfer method in this class uploads with put.
        return UPLOAD_DIRECTION;
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#getTransferFileInfos(java.sql.Connection, java.lang.String,
     * tw.com.jaltetix.service.db.info.TbFtpInfoInfo, tw.com.jaltetix.service.db.info.TbFileInfoInfo,
     * tw.com.jaltetix.core.cp.batch.util.FTPUtil)
     */
    public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
                                                FTPUtil ftpUtil) throws Exception {
        List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();

        // One entry per TbOutctl row, so the list comes from the database rather than from a
        // listing of the remote server, and it is empty when no row matches.
        for (TbOutctlInfo outControl : getOutControls(conn, batchDate, ftpInfo)) {
            String remotePath = ftpInfo.getRemotePath();
            // Rebuilt for each row from the temp directory and the file's local path, with a
            // trailing separator so the file name can be appended directly; separatorsToSystem
            // turns the "/" joins into the platform separator, e.g. "/tmp/batch" and "up/00000000"
            // give "/tmp/batch/up/00000000/" on Unix.
            String localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");

            // the member mark in both paths is replaced by the member id
            TransferFileInfo transferFileInfo = new TransferFileInfo();
            transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl.getMemId()));
            transferFileInfo.setLocalPath(getReplacePath(localPath, outControl.getMemId()));
            transferFileInfo.setName(outControl.getFullFileName());
            // File.length() returns 0 when the local file is missing, so a missing file gives size
            // 0 here rather than an error.
            transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
            transferFileInfos.add(transferFileInfo);
        }

        return transferFileInfos;
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#transfer(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPUtil, tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo)
                    throws Exception {

        // A false return means the remote directory could not be entered, so every level of it is
        // created before the upload.
        if (!ftpUtil.ftpClient.changeWorkingDirectory(transferFileInfo.getRemotePath())) {
            makeRemoveDirectory(ftpUtil, transferFileInfo);
        }

        // The local and remote names are the same, and the remote path is expected to exist by
        // this point.
        ftpUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo
                        .getName());

        LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> "
                 + transferFileInfo.getRemotePath());
        // The reply is logged before the check, so a failed reply is already in the log when the
        // exception is thrown.
        LOG.info("reply: " + ftpUtil.getReplyString());

        // The reply code is read after put so it reflects this upload; any value but 226 aborts
        // with an exception that reaches the caller.
        if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpUtil.getReplyCode()) {
            throw new Exception("reply code must be:" + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpUtil.getReplyCode());
        }

    }

    /**
     * Creates each level of the remote path from the root, e.g. "out/A123" calls makeDirectory on
     * "/out/" and then on "/out/A123/". Backslashes are first turned into "/" so Windows-style
     * paths split the same way. The result of each makeDirectory call is ignored, so levels that
     * already exist do not stop the loop; a level that could not be made shows up only when the
     * later put or reply check fails.
     */
    private void makeRemoveDirectory(FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
        String[] tokens = remotePath.split("/");

        String currDir = "/";
        for (int i = 0; i < tokens.length; i++) {
            currDir += tokens[i] + "/";
            ftpUtil.ftpClient.makeDirectory(currDir);
        }
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#delete(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPUtil, tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo)
                    throws Exception {
        // do nothing, not need delete
    }
    
    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#getTransferFileInfos(java.sql.Connection, java.lang.String,
     * tw.com.jaltetix.service.db.info.TbFtpInfoInfo, tw.com.jaltetix.service.db.info.TbFileInfoInfo,
     * tw.com.jaltetix.core.cp.batch.util.SFTPUtil)
     */
    public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
                                                SFTPUtil sftpUtil) throws Exception {
        List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();

        // Same mapping as the FTP variant: each entry depends only on its row and the configured
        // paths.
        for (TbOutctlInfo outControl : getOutControls(conn, batchDate, ftpInfo)) {
            String remotePath = ftpInfo.getRemotePath();
            String localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");

            // the member mark in both paths is replaced by the member id
            TransferFileInfo transferFileInfo = new TransferFileInfo();
            transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl.getMemId()));
            transferFileInfo.setLocalPath(getReplacePath(localPath, outControl.getMemId()));
            transferFileInfo.setName(outControl.getFullFileName());
            transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
            transferFileInfos.add(transferFileInfo);
        }

        return transferFileInfos;
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#transfer(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.SFTPUtil, tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo)
                    throws Exception {

        // SFTPUtil's own changeWorkingDirectory is called here, not a client field as in the FTP
        // variants; false leads to creating the path.
        if (!sftpUtil.changeWorkingDirectory(transferFileInfo.getRemotePath())) {
            makeRemoveDirectory(sftpUtil, transferFileInfo);
        }

        sftpUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo
                        .getName());

        LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> "
                 + transferFileInfo.getRemotePath());
        LOG.info("reply: " + sftpUtil.getReplyString());
        
        // Unlike the FTP variants the success code here is 0; any other value throws after the
        // reply has been logged.
        if (sftpUtil.getReplyCode() != SFTP_SUCCESS_TRANSFER_REPLY_CODE) {
            throw new Exception("reply code must be:" + SFTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + sftpUtil.getReplyCode());            
        }
    }

    /**
     * Same level-by-level creation as the FTP version, through SFTPUtil.makeDirectory, with each
     * result ignored.
     */
    private void makeRemoveDirectory(SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
        String[] tokens = remotePath.split("/");

        String currDir = "/";
        for (int i = 0; i < tokens.length; i++) {
            currDir += tokens[i] + "/";
            sftpUtil.makeDirectory(currDir);
        }
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#delete(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.SFTPUtil,
     * tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo)
                    throws Exception {
        // do nothing, not need delete
    }
    
    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#getTransferFileInfos(java.sql.Connection, java.lang.String,
     * tw.com.jaltetix.service.db.info.TbFtpInfoInfo, tw.com.jaltetix.service.db.info.TbFileInfoInfo,
     * tw.com.jaltetix.core.cp.batch.util.FTPSUtil)
     */
    public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
                                                FTPSUtil ftpsUtil) throws Exception {
        List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();

        // Same mapping as the other two variants.
        for (TbOutctlInfo outControl : getOutControls(conn, batchDate, ftpInfo)) {
            String remotePath = ftpInfo.getRemotePath();
            String localPath = FilenameUtils.separatorsToSystem(BatchUtil.getTempDirectory() + "/" + fileInfo.getLocalPath() + "/");

            // the member mark in both paths is replaced by the member id
            TransferFileInfo transferFileInfo = new TransferFileInfo();
            transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl.getMemId()));
            transferFileInfo.setLocalPath(getReplacePath(localPath, outControl.getMemId()));
            transferFileInfo.setName(outControl.getFullFileName());
            transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
            transferFileInfos.add(transferFileInfo);
        }

        return transferFileInfos;
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#transfer(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPSUtil, tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo)
                    throws Exception {

        // Uses the FTPS client for the directory check, with the same create-then-put order as the
        // FTP variant.
        if (!ftpsUtil.ftpsClient.changeWorkingDirectory(transferFileInfo.getRemotePath())) {
            makeRemoveDirectory(ftpsUtil, transferFileInfo);
        }

        ftpsUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo
                        .getName());

        LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> "
                 + transferFileInfo.getRemotePath());
        LOG.info("reply: " + ftpsUtil.getReplyString());

        // FTPS keeps the FTP success reply 226.
        if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpsUtil.getReplyCode()) {
            throw new Exception("reply code must be:" + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpsUtil.getReplyCode());
        }

    }

    /**
     * Same level-by-level creation, through the FTPS client.
     */
    private void makeRemoveDirectory(FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
        String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
        String[] tokens = remotePath.split("/");

        String currDir = "/";
        for (int i = 0; i < tokens.length; i++) {
            currDir += tokens[i] + "/";
            ftpsUtil.ftpsClient.makeDirectory(currDir);
        }
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#delete(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPSUtil,
     * tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo)
                    throws Exception {
        // do nothing, not need delete
    }

    /**
     * Only the first "00000000" is replaced, e.g. "/out/00000000/" with member "A123" becomes
     * "/out/A123/"; a path without the mark comes back unchanged. The member id is used as a regex
     * replacement string, so a "$" or "\" in it is read as a group reference or an escape.
     */
    private String getReplacePath(String path, String memberId) {
        return path.replaceFirst(MEMBER_REPLACE_MARK_PATTERN, memberId);
    }

    /**
     * Builds the WHERE condition, e.g. name "RPT01" matches a row named "RPT01_A123.txt". Both
     * values go through escapeSqlValue, which handles only quotes, so "%" or "_" inside the name
     * still act as LIKE wildcards. The Vector is handed to TbOutctlMgr.queryMultiple to fill and
     * is then returned as the list.
     */
    @SuppressWarnings("unchecked")
    private List<TbOutctlInfo> getOutControls(Connection conn, String batchDate, TbFtpInfoInfo info) throws SQLException {
        Vector<TbOutctlInfo> result = new Vector<TbOutctlInfo>();

        String condition = "file_name LIKE '" + escapeSqlValue(info.getFileName()) + "%' and work_flag='3' and sys_date='"
                           + escapeSqlValue(batchDate) + "'";
        new TbOutctlMgr(conn).queryMultiple(condition, result);

        return result;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private String escapeSqlValue(String value) {
        // For example, AB'C becomes AB''C, and a null value is passed on as null.
        return value == null ? null : value.replace("'", "''");
    }

}
