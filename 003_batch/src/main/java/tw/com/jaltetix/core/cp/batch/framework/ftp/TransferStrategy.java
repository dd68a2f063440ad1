/*
 * Declares the operations a batch file transfer needs: report a direction, list the files to move
 * for a batch date with its FTP and file settings, move one listed file, and delete one. Each
 * operation except the direction is declared three times, once per client util (FTPUtil, SFTPUtil,
 * FTPSUtil). Callers therefore select the protocol through the static type of the util they pass.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public interface TransferStrategy {
    
    /**
     * DelegateTransferStrategy and its subclasses pass this string through unchanged.
     */
    public String getTransferDirction();
    
    // for FTP
    public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil) throws Exception;

    /**
     * Acts on one TransferFileInfo at a time; the shown deleters run this first and then rename or
     * delete a remote file.
     */
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception;
    
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception;

    // for SFTP
    public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil) throws Exception;

    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception;
    
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception;

    // for FTPS
    public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil) throws Exception;

    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception;
    
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception;
}
