package tw.com.jaltetix.core.ftp.batch.framework.ftp;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * The Interface TransferStrategy.
 */
public interface TransferStrategy {

	/**
	 * Gets the transfer direction.
	 * 
	 * @return the transfer direction
	 */
	String getTransferDirction();

	/**
	 * Gets the transfer file infos.
	 * 
	 * @param conn
	 *            the db connection
	 * @param batchDate
 *            the batch date
	 * @param ftpInfo
 *            the ftp data information
	 * @param fileInfo
 *            the file information
	 * @param util
 *            the util instance
	 * @param batchResultInfo
 *            the batch result information
	 * @param jobMemIds
 *            the job member ids
	 * @return the transfer file infos
	 * @throws Exception
 *             the exception
	 */
	List<TransferFileInfo> getTransferFileInfos(Connection conn,
			String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
			Object util, TbBatchResultInfo batchResultInfo,
			List jobMemIds) throws Exception;

	/**
	 * Transfer.
	 * 
	 * @param ftpInfo
 *            the ftp data information
	 * @param fileInfo
 *            the file information
	 * @param util
 *            the util instance
	 * @param transferFileInfo
 *            the transfer file information
	 * @throws Exception
 *             the exception
	 */
	void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util,
			TransferFileInfo transferFileInfo) throws Exception;

	/**
	 * delete the transferred file
	 * 
	 * @param ftpInfo
	 *            the ftp data information
	 * @param fileInfo
	 *            the file information
	 * @param util
	 *            the util instance
	 * @param transferFileInfo 
	 *            the transfer file information
	 * @throws Exception
	 */
	void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util,
			TransferFileInfo transferFileInfo) throws Exception;
}
