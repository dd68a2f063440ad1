package tw.com.jaltetix.core.ftp.batch.framework.pathMatche;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * A path plug-in of DownloadStrategy: a remote path that it matches is listed by it.
 */
public interface DownloadPathMatcheWay {

	/**
	 * @return whether this plug-in lists the remote path
	 */
	boolean matches(String remotePath);

	/**
	 * @param util the FTPUtil, SFTPUtil or FTPSUtil of the protocol, null for the local one (X)
	 * @return the files to download
	 */
	List<TransferFileInfo> getTransferFileInfos(Connection conn, TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo,
			Object util, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception;
}
