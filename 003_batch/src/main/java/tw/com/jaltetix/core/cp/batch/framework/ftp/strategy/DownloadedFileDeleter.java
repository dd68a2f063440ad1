/*
 * After the wrapped strategy transfers a file, backs up the remote copy according to the FTP
 * settings' backup flag: "2" renames it into a backup folder, "1" deletes it, and any other value
 * leaves it. Each of the three protocol overloads repeats the same steps. Each then logs the
 * util's reply and warns when the reply code differs from that protocol's success value. Listing
 * and delete calls are forwarded unchanged by the parent.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class DownloadedFileDeleter extends DelegateTransferStrategy {
    
    private static final Logger LOG = Logger.getLogger(DownloadedFileDeleter.class);
    
    // Requested file action okay, completed
    private static final int FTP_SUCCESS_DELETE_REPLY_CODE = 250;
    
    /**
     * SFTP reports success as 0, unlike the FTP reply 250 that the FTP and FTPS overloads check.
     */
    private static final int SFTP_SUCCESS_DELETE_REPLY_CODE = 0;

    public DownloadedFileDeleter(TransferStrategy transferStrategy) {
        super(transferStrategy);
    }

    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        // The wrapped transfer runs first; if it throws, the remote file is neither renamed nor
        // deleted.
        this.transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
        // getFtpBackupFlag is dereferenced below, so a null flag throws NullPointerException after
        // the file has already been transferred.
        LOG.info("ftpInfo.getFtpBackupFlag(): " + ftpInfo.getFtpBackupFlag());
        // 0: 檔案不備份
        if (ftpInfo.getFtpBackupFlag().equals("2") ) {        	
        	// 2: 重新命名
        	String[] str = ftpInfo.getRemotePath().split("/");
        	// The last non-empty segment of the configured remote path is swapped for the backup
        	// path inside the file's remote path, and then the name is appended. Example:
        	// "/in/data/" splits to last segment "data" because split drops trailing empty
        	// strings, so remote path "/in/data/" with backup path "bak" and name "A.txt" becomes
        	// "/in/bak/A.txt".
        	String to = transferFileInfo.getRemotePath().replaceAll("/"+str[str.length-1]+"/", "/"+ftpInfo.getFtpBackupPath()+"/")+transferFileInfo.getName();
            ftpUtil.rename(transferFileInfo.getRemotePath(), transferFileInfo.getName(), to);
            LOG.info("rename file: [" + transferFileInfo.getName() + "] " + to);
        } else if (ftpInfo.getFtpBackupFlag().equals("1") ) {
        	// 1: 刪除檔案
        	ftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
        	LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
        }
        // The reply is read whichever branch ran, including when no rename or delete was issued.
        LOG.info("reply: " + ftpUtil.getReplyString());
        // A reply other than 250 is only logged as a warning; the method still returns normally.
        if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpUtil.getReplyCode()) {
            LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
        }
    }
    
    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        // Same steps as the FTP overload, using the SFTP util and its success code of 0.
        this.transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
        LOG.info("ftpInfo.getFtpBackupFlag(): " + ftpInfo.getFtpBackupFlag());
        // 0: 檔案不備份
        if (ftpInfo.getFtpBackupFlag().equals("2") ) {     	
        	// 2: 重新命名
        	String[] str = ftpInfo.getRemotePath().split("/");
        	String to = transferFileInfo.getRemotePath().replaceAll("/"+str[str.length-1]+"/", "/"+ftpInfo.getFtpBackupPath()+"/")+transferFileInfo.getName();
            sftpUtil.rename(transferFileInfo.getRemotePath(), transferFileInfo.getName(), to);
            LOG.info("rename file: [" + transferFileInfo.getName() + "] " + to);
        } else if (ftpInfo.getFtpBackupFlag().equals("1") ) {
        	// 1: 刪除檔案
        	sftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
        	LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
        }
        LOG.info("reply: " + sftpUtil.getReplyString());
        if (SFTP_SUCCESS_DELETE_REPLY_CODE != sftpUtil.getReplyCode()) {
            LOG.warn("reply code is not " + SFTP_SUCCESS_DELETE_REPLY_CODE);
        }
    }
    
    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
        // Same steps as the FTP overload; FTPS shares the FTP success code 250.
        this.transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
        LOG.info("ftpInfo.getFtpBackupFlag(): " + ftpInfo.getFtpBackupFlag());
        // 0: 檔案不備份
        if (ftpInfo.getFtpBackupFlag().equals("2") ) {     	
        	// 2: 重新命名
        	String[] str = ftpInfo.getRemotePath().split("/");
        	String to = transferFileInfo.getRemotePath().replaceAll("/"+str[str.length-1]+"/", "/"+ftpInfo.getFtpBackupPath()+"/")+transferFileInfo.getName();
        	ftpsUtil.rename(transferFileInfo.getRemotePath(), transferFileInfo.getName(), to);
            LOG.info("rename file: [" + transferFileInfo.getName() + "] " + to);
        } else if (ftpInfo.getFtpBackupFlag().equals("1") ) {
        	// 1: 刪除檔案
        	ftpsUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
        	LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
        }
        LOG.info("reply: " + ftpsUtil.getReplyString());
        if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpsUtil.getReplyCode()) {
            LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
        }
    }
}
