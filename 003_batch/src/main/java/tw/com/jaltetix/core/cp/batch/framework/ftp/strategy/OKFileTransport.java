/*
 * Wraps another transfer strategy and, after each transfer, sends a second transfer for a matching
 * ok file when the file's ok flag is "1". For each protocol the wrapped strategy moves the real
 * file first. getTransferOKFileInfo then derives the ok entry from it, with the same local and
 * remote paths, size 0 and a name built from the entry's sub file name. If the first transfer
 * throws, no ok file is sent.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * 提供轉交檔時, 同一批次要丟上/下檔, 同時要丟指定的ok檔(檔名相同), 以方便對端系統判斷. <br>
 * 
 * 上/下檔規則由透過程式參數指定的TranferStrategy實作. 若有丟ok檔, 會使用FTP_INF指定的ok_flag為1來判斷.<br>
 * ok檔的檔名, 同上/下檔一致, 差異只有副檔名, 透過FTP_INF指定的sub_file_name來拼出ok檔副檔名.<br>
 * 除了檔名之與傳的檔案不同, 其他部份與上/下檔一樣, ok檔實為空檔, size:0.<br>
 */
public class OKFileTransport extends DelegateTransferStrategy {

    /**
     * Compared with equals on the constant, so a null ok flag just turns the ok file off.
     */
    private static final String ENABLE_OK_FLAG = "1";

    private FileFilter fileFilter = new FileFilterImpl();

    /**
     * Constructor: <br>
     * 
     * @param transferStrategy
     */
    public OKFileTransport(TransferStrategy transferStrategy) {
        super(transferStrategy);
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#transfer(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPUtil, tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo)
                    throws Exception {
        // The real file goes first and the ok file follows only after this call returns, so the ok
        // file is always sent after its data file.
        transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);

        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
            transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, getTransferOKFileInfo(transferFileInfo));
        }

    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#transfer(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.SFTPUtil, tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo)
                    throws Exception {
        // Same order as the FTP variant.
        transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);

        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
            transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, getTransferOKFileInfo(transferFileInfo));
        }
    }

    /*
     * (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy#transfer(tw.com.jaltetix.service.db.info.TbFtpInfoInfo,
     * tw.com.jaltetix.service.db.info.TbFileInfoInfo, tw.com.jaltetix.core.cp.batch.util.FTPSUtil, tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo)
     */
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo)
                    throws Exception {
        // Same order as the FTP variant.
        transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);

        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
            transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, getTransferOKFileInfo(transferFileInfo));
        }
    }

    /**
     * Builds the ok entry from the transferred one. For example, "RPT01.txt" with ".ok" gives
     * "RPT01.txt.ok", and with "/.ok" gives "RPT01.ok"; a name with no dot keeps the whole name as
     * its base. The sub file name must not be null, since contains is called on it.
     */
    private TransferFileInfo getTransferOKFileInfo(TransferFileInfo transferFileInfo) {
        TransferFileInfo okFileInfo = new TransferFileInfo();
        okFileInfo.setRemotePath(transferFileInfo.getRemotePath());
        okFileInfo.setLocalPath(transferFileInfo.getLocalPath());
        okFileInfo.setSize(0L);
        okFileInfo.setSubFileName(transferFileInfo.getSubFileName());

        // a sub file name containing "/" replaces the last extension of the name, otherwise it is appended
        String subFileName = "";
        String fileName = "";
        if (transferFileInfo.getSubFileName().contains("/")) {
            subFileName = transferFileInfo.getSubFileName().replaceAll("/", "");
            // lastIndexOf finds only the final dot, so "a.b.txt" with "/.ok" becomes "a.b.ok".
            int extensionIndex = transferFileInfo.getName().lastIndexOf(".");
            String baseName = extensionIndex < 0 ? transferFileInfo.getName() : transferFileInfo.getName().substring(0, extensionIndex);
            fileName = baseName + subFileName;
        }
        else {
            subFileName = transferFileInfo.getSubFileName();
            fileName = transferFileInfo.getName() + subFileName;
        }

        okFileInfo.setName(fileName);

        return okFileInfo;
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
