/*
 * Wraps another strategy so that, when the file settings' OK flag is "1", each transferred data
 * file is followed by an OK marker file sent through the same strategy. The marker shares the data
 * file's paths and sub file name and has size 0. Its name is built from the sub file name, the
 * reverse of the mapping FileFilterImpl uses to find data files from OK files.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class OKFileTransport extends DelegateTransferStrategy {
    private static final String ENABLE_OK_FLAG = "1";
    private FileFilter fileFilter = new FileFilterImpl();
    
    
    public OKFileTransport(TransferStrategy transferStrategy) {
        super(transferStrategy);
    }

    @Override
    public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util,
            TransferFileInfo transferFileInfo) throws Exception {
        // The data file goes first; if its transfer throws, the marker is never sent, so a present
        // marker implies the data transfer returned.
        transferStrategy.transfer(ftpInfo, fileInfo, util, transferFileInfo);
        if (ENABLE_OK_FLAG.equals(fileInfo.getOkFlag())) {
            transferStrategy.transfer(ftpInfo, fileInfo, util, getTransferOKFileInfo(transferFileInfo));
        }
    }

    private TransferFileInfo getTransferOKFileInfo(TransferFileInfo transferFileInfo) {
        TransferFileInfo okFileInfo = new TransferFileInfo();
        okFileInfo.setRemotePath(transferFileInfo.getRemotePath());
        okFileInfo.setLocalPath(transferFileInfo.getLocalPath());
        okFileInfo.setSize(0L);
        okFileInfo.setSubFileName(transferFileInfo.getSubFileName());
        String subFileName = "";
        String fileName = "";
        if(transferFileInfo.getSubFileName().contains("/")){
            if(transferFileInfo.getSubFileName().lastIndexOf("/")>0){
                // subFileName 以 "/" 分隔時，將第二段插入檔名中第一段之後，作為OK檔檔名
                String[] subFileWord = transferFileInfo.getSubFileName().split("[\\/]");
                // For "RPT/_OK", "RPT_0101.txt" becomes "RPT_OK_0101.txt".
                fileName = transferFileInfo.getName().replaceFirst(subFileWord[0], subFileWord[0]+subFileWord[1]);
            } else if(transferFileInfo.getSubFileName().indexOf("/") == 0){
                // A leading slash swaps the extension after the last dot for the rest of the rule,
                // so "/.ok" makes "RPT.txt" into "RPT.ok" and "RPT" into "RPT.ok".
                subFileName = transferFileInfo.getSubFileName().replaceAll("/", "");
                int dotIndex = transferFileInfo.getName().lastIndexOf(".");
                fileName =  (dotIndex < 0 ? transferFileInfo.getName() : transferFileInfo.getName().substring(0, dotIndex)) 
                                + subFileName;
            }
        }else{
            // A plain sub file name is appended: ".ok" turns "RPT.txt" into "RPT.txt.ok".
            subFileName = transferFileInfo.getSubFileName();
            fileName =  transferFileInfo.getName() + subFileName;
        }
        
        okFileInfo.setName(fileName);
        return okFileInfo;
    }
    
    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }
}
