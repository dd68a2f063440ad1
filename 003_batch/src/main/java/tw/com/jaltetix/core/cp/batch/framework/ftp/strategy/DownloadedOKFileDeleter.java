/*
 * After the wrapped strategy transfers a file, and only when the file settings' OK flag is "1",
 * derives the name of the companion OK file. It then backs that file up by the FTP backup flag:
 * "2" renames it into a backup folder, "1" deletes it, and other values leave it. The data file
 * itself is not renamed or deleted here. The three protocol overloads repeat the same steps,
 * ending with a reply log and a warning when the code differs from the protocol's success value.
 * The OK name is built the same way FileFilterImpl pairs OK files with data files.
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

public class DownloadedOKFileDeleter extends DelegateTransferStrategy {
    
    private static final Logger LOG = Logger.getLogger(DownloadedOKFileDeleter.class);
    
    // Requested file action okay, completed
    private static final int FTP_SUCCESS_DELETE_REPLY_CODE = 250;
    
    private static final int SFTP_SUCCESS_DELETE_REPLY_CODE = 0;
    
    /**
     * The constant is the receiver of equals, so a null OK flag skips the OK-file handling instead
     * of throwing.
     */
    private static final String ENABLE_OK_FLAG = "1";
    
    private FileFilter fileFilter = new FileFilterImpl();

    public DownloadedOKFileDeleter(TransferStrategy transferStrategy) {
        super(transferStrategy);
    }

    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        // The wrapped transfer runs first; if it throws, no OK file is renamed or deleted.
        this.transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
        // When the flag is not "1" nothing else happens, including the reply check.
        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
        	String subFileName="";
        	String okFilename="";
            // A suffix containing "/" means the OK file replaces the data file's extension;
            // otherwise the suffix is appended to the full name. Example with name "A.txt": suffix
            // "/.ok" gives "A" + ".ok" = "A.ok", while suffix ".ok" gives "A.txt.ok".
            if(transferFileInfo.getSubFileName().contains("/")){
            	subFileName=transferFileInfo.getSubFileName().replaceAll("/", "");
            	// In this branch a name without '.' makes lastIndexOf return -1, and substring
            	// then throws StringIndexOutOfBoundsException.
            	okFilename=transferFileInfo.getName().substring(0, transferFileInfo.getName().lastIndexOf("."))+subFileName;
            }else{
            	subFileName=transferFileInfo.getSubFileName();
            	okFilename=transferFileInfo.getName()+subFileName;
            }
	        // 0: 檔案不備份
	        if (ftpInfo.getFtpBackupFlag().equals("2") ) {        	
	        	// 2: 重新命名
	        	String[] str = ftpInfo.getRemotePath().split("/");
	        	// Same backup-path substitution as DownloadedFileDeleter, but with the OK file
	        	// name appended: "/in/data/" with backup path "bak" gives "/in/bak/A.ok".
	        	String to = transferFileInfo.getRemotePath().replaceAll("/"+str[str.length-1]+"/", "/"+ftpInfo.getFtpBackupPath()+"/")+okFilename;
	            ftpUtil.rename(transferFileInfo.getRemotePath(), okFilename, to);
	            LOG.info("rename file: [" + transferFileInfo.getName() + "] " + to);
	        } else if (ftpInfo.getFtpBackupFlag().equals("1") ) {
	        	// 1: 刪除檔案
	        	ftpUtil.delete(transferFileInfo.getRemotePath(), okFilename);
	        	LOG.info("delete file: [" + okFilename + "] " + transferFileInfo.getRemotePath());
	        }
	        // The reply is read whenever the OK flag is "1", even when the backup flag causes no
	        // rename or delete.
	        LOG.info("reply: " + ftpUtil.getReplyString());
	        // A mismatch is only logged; the method returns normally.
	        if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpUtil.getReplyCode()) {
	            LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
	        }
        }
    }
    
    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
    	// Same steps as the FTP overload, with the SFTP util and success code 0.
    	this.transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
        	String subFileName="";
        	String okFilename="";
            if(transferFileInfo.getSubFileName().contains("/")){
            	subFileName=transferFileInfo.getSubFileName().replaceAll("/", "");
            	okFilename=transferFileInfo.getName().substring(0, transferFileInfo.getName().lastIndexOf("."))+subFileName;
            }else{
            	subFileName=transferFileInfo.getSubFileName();
            	okFilename=transferFileInfo.getName()+subFileName;
            }
	        // 0: 檔案不備份
	        if (ftpInfo.getFtpBackupFlag().equals("2") ) {     	
	        	// 2: 重新命名
	        	String[] str = ftpInfo.getRemotePath().split("/");
	        	String to = transferFileInfo.getRemotePath().replaceAll("/"+str[str.length-1]+"/", "/"+ftpInfo.getFtpBackupPath()+"/")+okFilename;
	            sftpUtil.rename(transferFileInfo.getRemotePath(), okFilename, to);
	            LOG.info("rename file: [" + transferFileInfo.getName() + "] " + to);
	        } else if (ftpInfo.getFtpBackupFlag().equals("1") ) {
	        	// 1: 刪除檔案
	        	sftpUtil.delete(transferFileInfo.getRemotePath(), okFilename);
	        	LOG.info("delete file: [" + okFilename + "] " + transferFileInfo.getRemotePath());
	        }
	        LOG.info("reply: " + sftpUtil.getReplyString());
	        if (SFTP_SUCCESS_DELETE_REPLY_CODE != sftpUtil.getReplyCode()) {
	            LOG.warn("reply code is not " + SFTP_SUCCESS_DELETE_REPLY_CODE);
	        }
        }
    }
    
    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
    	// Same steps as the FTP overload; FTPS uses the FTP success code 250.
    	this.transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
        	String subFileName="";
        	String okFilename="";
            if(transferFileInfo.getSubFileName().contains("/")){
            	subFileName=transferFileInfo.getSubFileName().replaceAll("/", "");
            	okFilename=transferFileInfo.getName().substring(0, transferFileInfo.getName().lastIndexOf("."))+subFileName;
            }else{
            	subFileName=transferFileInfo.getSubFileName();
            	okFilename=transferFileInfo.getName()+subFileName;
            }
	        // 0: 檔案不備份
	        if (ftpInfo.getFtpBackupFlag().equals("2") ) {     	
	        	// 2: 重新命名
	        	String[] str = ftpInfo.getRemotePath().split("/");
	        	String to = transferFileInfo.getRemotePath().replaceAll("/"+str[str.length-1]+"/", "/"+ftpInfo.getFtpBackupPath()+"/")+okFilename;
	        	ftpsUtil.rename(transferFileInfo.getRemotePath(), okFilename, to);
	            LOG.info("rename file: [" + transferFileInfo.getName() + "] " + to);
	        } else if (ftpInfo.getFtpBackupFlag().equals("1") ) {
	        	// 1: 刪除檔案
	        	ftpsUtil.delete(transferFileInfo.getRemotePath(), okFilename);
	        	LOG.info("delete file: [" + okFilename + "] " + transferFileInfo.getRemotePath());
	        }
	        LOG.info("reply: " + ftpsUtil.getReplyString());
	        if (FTP_SUCCESS_DELETE_REPLY_CODE != ftpsUtil.getReplyCode()) {
	            LOG.warn("reply code is not " + FTP_SUCCESS_DELETE_REPLY_CODE);
	        }
        }
    }

    /**
     * Replaces the FileFilterImpl the field starts with.
     */
    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }
    
}
