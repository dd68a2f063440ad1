/*
 * Wraps another TransferStrategy and forwards each of its four methods to it unchanged. Subclasses
 * override one method, call super to run the wrapped step, and add their own work around it. The
 * wrapped strategy is fixed at construction and is reachable from subclasses through the protected
 * final field.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * The Class DelegateTransferStrategy.
 */
public class DelegateTransferStrategy implements TransferStrategy {

	/** The transfer strategy. */
	protected final TransferStrategy transferStrategy;

	/**
	 * Instantiates a new delegate transfer strategy.
	 * 
	 * @param transferStrategy
	 *            the transfer strategy
	 */
	public DelegateTransferStrategy(TransferStrategy transferStrategy) {
		// A null strategy is accepted here and only fails with a NullPointerException on the first
		// forwarded call.
		this.transferStrategy = transferStrategy;
	}

	public String getTransferDirction() {
		return transferStrategy.getTransferDirction();
	}

	public List<TransferFileInfo> getTransferFileInfos(Connection connection,
			String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
			Object util, TbBatchResultInfo batchResultInfo,
			List jobMemIds) throws Exception {
		return transferStrategy.getTransferFileInfos(connection, batchDate, ftpInfo,
				fileInfo, util, batchResultInfo, jobMemIds);
	}

	/**
	 * Subclasses that call this through super run the wrapped transfer before their own follow-up
	 * work.
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
			Object util, TransferFileInfo transferFileInfo) throws Exception {
		transferStrategy.transfer(ftpInfo, fileInfo, util, transferFileInfo);

	}

	public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
			Object util, TransferFileInfo transferFileInfo) throws Exception {
		transferStrategy.delete(ftpInfo, fileInfo, util, transferFileInfo);
	}

}
