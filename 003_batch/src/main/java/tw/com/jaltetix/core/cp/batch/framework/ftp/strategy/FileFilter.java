/*
 * Returns a list of transfer files chosen from a given list.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.strategy;

import java.util.List;

import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;

public interface FileFilter {
    
    public List<TransferFileInfo> filter(List<TransferFileInfo> files);
}
