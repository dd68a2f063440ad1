/*
 * Wraps another transfer strategy and narrows the list of files it returns. Each
 * getTransferFileInfos variant asks the wrapped strategy for its entries. When the file's ok flag
 * is "1", it returns what fileFilter.filter gives for that list; otherwise it returns the list as
 * is. The filter defaults to a FileFilterImpl and can be swapped through setFileFilter.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * 轉交檔時, 若FTP_INF指定的ok_flag為1, 以FileFilter過濾取得的上/下檔清單. <br>
 * 
 * 上/下檔規則由透過程式參數指定的TranferStrategy實作.<br>
 */
public class TransferFileFilter extends DelegateTransferStrategy {

    /**
     * Compared with equals on the constant, so a null ok flag leaves the list unfiltered.
     */
    private static final String ENABLE_OK_FLAG = "1";

    /**
     * Default filter; each getTransferFileInfos call reads this field, so setFileFilter must be
     * called before listing for a replacement to take effect.
     */
    private FileFilter fileFilter = new FileFilterImpl();

    /**
     * Constructor: <br>
     * 
     * @param transferStrategy
     */
    public TransferFileFilter(TransferStrategy transferStrategy) {
        super(transferStrategy);
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#getTransferFileInfos(java.sql.Connection, java.lang.String,
     * tw.com.jaltetix.service.db.info.TbFtpInfoInfo, tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPUtil)
     */
    public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
                                                FTPUtil ftpUtil) throws Exception {
        // The wrapped strategy builds the full list first and filtering applies only to its
        // result, so the wrapped strategy's own rules still pick the candidates.
        List<TransferFileInfo> transferFileInfos = transferStrategy.getTransferFileInfos(conn, batchDate, ftpInfo, fileInfo, ftpUtil);

        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
            return fileFilter.filter(transferFileInfos);
        }
        else {
            return transferFileInfos;
        }
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#getTransferFileInfos(java.sql.Connection, java.lang.String,
     * tw.com.jaltetix.service.db.info.TbFtpInfoInfo, tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.SFTPUtil)
     */
    public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
                                                SFTPUtil sftpUtil) throws Exception {
        // Same flow as the FTP variant, with the SFTP helper passed through unchanged.
        List<TransferFileInfo> transferFileInfos = transferStrategy.getTransferFileInfos(conn, batchDate, ftpInfo, fileInfo, sftpUtil);

        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
            return fileFilter.filter(transferFileInfos);
        }
        else {
            return transferFileInfos;
        }
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#getTransferFileInfos(java.sql.Connection, java.lang.String,
     * tw.com.jaltetix.service.db.info.TbFtpInfoInfo, tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPSUtil)
     */
    public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
                                                FTPSUtil ftpsUtil) throws Exception {
        // Same flow, with the FTPS helper passed through.
        List<TransferFileInfo> transferFileInfos = transferStrategy.getTransferFileInfos(conn, batchDate, ftpInfo, fileInfo, ftpsUtil);

        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
            return fileFilter.filter(transferFileInfos);
        }
        else {
            return transferFileInfos;
        }
    }

    /**
     * 設定檔案過濾器 <br>
     * 
     * @param fileFilter
     */
    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

}
