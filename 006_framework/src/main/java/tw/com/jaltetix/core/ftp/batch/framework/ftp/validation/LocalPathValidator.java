/*
 * Guards the listing of files to transfer: the remote and local path templates must agree on which
 * placeholder runs they contain, or nothing is listed. Three regexes each look anywhere in a path
 * for a run of five 2s, eight 0s, or fifteen 1s. If any run is found in one path but not the
 * other, a warning is logged and an empty list is returned. Otherwise the listing is left to the
 * wrapped strategy.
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

public class LocalPathValidator extends DelegateTransferStrategy {
	private static final Logger LOG = Logger.getLogger(LocalPathValidator.class);
	private static final String MEMBER_GROUP_REPLACE_PATTERN = ".*2{5}.*";
	private static final String MEMBER_REPLACE_PATTERN = ".*0{8}.*";
	private static final String MERCH_REPLACE_PATTERN = ".*1{15}.*";

	public LocalPathValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection connection, String batchDate, TbFtpInfoInfo tbFtpInfoInfo, TbFileInfoInfo tbFileInfoInfo, Object ftp, TbBatchResultInfo tbBatchResultInfo, List jobMemIds) throws Exception{
		// Each test compares two booleans, so a mismatch in either direction trips it: remote
		// "/in/00000000/" with local "/data/" fails, and so does the reverse.
		if(tbFtpInfoInfo.getRemotePath().matches(MEMBER_GROUP_REPLACE_PATTERN)!=tbFileInfoInfo.getLocalPath().matches(MEMBER_GROUP_REPLACE_PATTERN)
				|| tbFtpInfoInfo.getRemotePath().matches(MEMBER_REPLACE_PATTERN)!=tbFileInfoInfo.getLocalPath().matches(MEMBER_REPLACE_PATTERN)
				|| tbFtpInfoInfo.getRemotePath().matches(MERCH_REPLACE_PATTERN)!=tbFileInfoInfo.getLocalPath().matches(MERCH_REPLACE_PATTERN)){
			LOG.warn("remote path:"+tbFtpInfoInfo.getRemotePath()+" contains 22222, 00000000 or 111111111111111, but local path:"+tbFileInfoInfo.getLocalPath()+" not contains!");
			// Returns an empty list rather than throwing, and the wrapped strategy's listing is
			// never called.
			return new ArrayList<TransferFileInfo>();
		}
		return transferStrategy.getTransferFileInfos(connection, batchDate, tbFtpInfoInfo, tbFileInfoInfo, ftp, tbBatchResultInfo, jobMemIds);
	}

}
