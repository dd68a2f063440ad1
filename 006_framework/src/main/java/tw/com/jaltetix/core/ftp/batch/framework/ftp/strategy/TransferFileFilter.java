/*
 * Wraps another strategy's file listing and, when the file settings' OK flag is "1", passes it
 * through a FileFilter so only data files with a matching OK marker remain; the default filter is
 * FileFilterImpl.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class TransferFileFilter extends DelegateTransferStrategy {
    private static final String ENABLE_OK_FLAG = "1";
    private FileFilter fileFilter = new FileFilterImpl();
    
    public TransferFileFilter(TransferStrategy transferStrategy) {
        super(transferStrategy);
    }
    
    
    @Override
    public List<TransferFileInfo> getTransferFileInfos(Connection connection,
            String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
            Object util, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception {
        // The wrapped strategy lists first; with any other OK flag its list is returned as is.
        List<TransferFileInfo> transferFileInfos = transferStrategy.getTransferFileInfos(connection, batchDate, ftpInfo, fileInfo, util, batchResultInfo, jobMemIds);
        if(ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())){
            return fileFilter.filter(transferFileInfos);
        }
        return transferFileInfos;
    }
    
    /**
     * Replaces the default filter used when the OK flag is "1".
     */
    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }
}
