/*
 * Wraps another TransferStrategy and forwards every call to it unchanged, with the same arguments,
 * returning its result and letting its exceptions pass. Subclasses such as DownloadedFileDeleter
 * override only the methods they need. They call the wrapped strategy through the protected field
 * and then add their own steps after it, so wrappers can be stacked around one base strategy.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class DelegateTransferStrategy implements TransferStrategy {
    
    /**
     * The wrapped strategy, set once in the constructor and never replaced; protected so
     * subclasses can call it directly before adding their own steps.
     */
    protected final TransferStrategy transferStrategy;
    
    /**
     * There is no null check here: a null argument only fails with NullPointerException on the
     * first forwarded call.
     */
    public DelegateTransferStrategy(TransferStrategy transferStrategy) {
        this.transferStrategy = transferStrategy;
    }

    @Override
    public String getTransferDirction() {
        // Neither deleter subclass overrides this, so the direction passes through a wrapper
        // unchanged.
        return this.transferStrategy.getTransferDirction();
    }

    // for FTP
    @Override
    public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil) throws Exception {
        // The three getTransferFileInfos overloads differ only by util type; Java picks one by the
        // static type of the last argument, and each forwards to the same overload of the wrapped
        // strategy.
        return this.transferStrategy.getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, ftpUtil);
    }

    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        // The deleter subclasses override the transfer overloads so that the wrapped transfer runs
        // first and they then act on the remote file.
        this.transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
    }

    @Override
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        this.transferStrategy.delete(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
    }
    
    // for SFTP
    @Override
    public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil) throws Exception {
        return this.transferStrategy.getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, sftpUtil);
    }

    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        this.transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
    }

    @Override
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
        this.transferStrategy.delete(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
    }
    
    // for FTPS
    @Override
    public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil) throws Exception {
        return this.transferStrategy.getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, ftpsUtil);
    }

    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
        this.transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
    }

    @Override
    public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
        this.transferStrategy.delete(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
    }
    
}
