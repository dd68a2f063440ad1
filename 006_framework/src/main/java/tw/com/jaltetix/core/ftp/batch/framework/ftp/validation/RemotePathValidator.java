/*
 * Guards the listing of files to transfer in one direction only: each placeholder run found in the
 * local path must also appear in the remote path, or nothing is listed. The three regexes look
 * anywhere in a path for a run of five 2s, eight 0s, or fifteen 1s. A run that appears only in the
 * remote path is allowed. On failure, a warning is logged and an empty list is returned; otherwise
 * the wrapped strategy does the listing.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.validation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class RemotePathValidator extends DelegateTransferStrategy {
	private static final Logger LOG = Logger.getLogger(RemotePathValidator.class);
	private static final String MEMBER_GROUP_REPLACE_PATTERN = ".*2{5}.*";
	private static final String MEMBER_REPLACE_PATTERN = ".*0{8}.*";
	private static final String MERCH_REPLACE_PATTERN = ".*1{15}.*";

	public RemotePathValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo tbFtpInfoInfo, TbFileInfoInfo tbFileInfoInfo, Object ftp, TbBatchResultInfo tbBatchResultInfo, List jobMemIds) throws Exception{
		// Local "/out/22222/" with remote "/in/" fails, while local "/out/" with remote
		// "/in/22222/" passes, since only runs present in the local path are required remotely.
		if((tbFileInfoInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN) && !tbFtpInfoInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)) 
				|| (tbFileInfoInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN) && !tbFtpInfoInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN))
				|| (tbFileInfoInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN) && !tbFtpInfoInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN))){
			LOG.warn("local path:"+tbFileInfoInfo.getLocalPath()+" contains 22222, 00000000 or 1111111111111111, but remote path:"+tbFtpInfoInfo.getRemotePath()+" not contains!");
			// Returns an empty list rather than throwing, and the wrapped strategy's listing is
			// never called.
			return new ArrayList<TransferFileInfo>();
		}
		return transferStrategy.getTransferFileInfos(connection, batchDate, tbFtpInfoInfo, tbFileInfoInfo, ftp, tbBatchResultInfo, jobMemIds);
	}

}
