package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.util.List;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;

/**
 * @Description: the filter of file for more ftp in and out data
 */
public interface FileFilter {
	
	/**
	 * Filter the file list
	 * 
	 * @param fileList
	 *            the list of transfer data
	 *            
	 * @return the one list of file for in out parameter
	*/
	List<TransferFileInfo> filter(
			List<TransferFileInfo> fileList);
	
}
