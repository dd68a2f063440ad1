package tw.com.jaltetix.core.ftp.batch.framework.pathMatche;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;

/**
 * A path plug-in of the sending side (UploadStrategy, FilesOut): a path that it matches is
 * rewritten by it for each TB_OUTCTL file.
 */
public interface UploadPathMatcheWay {

	/**
	 * @return whether this plug-in rewrites the path
	 */
	boolean matches(String path);

	/**
	 * @return the local path of the file of outctlInfo, path rewritten (FilesOut)
	 */
	String getFile(Connection conn, TbOutctlInfo outctlInfo, String path) throws Exception;

	/**
	 * @return the uploads of the file of outControl, one per rewritten remote path
	 */
	List<TransferFileInfo> getTransferFileInfo(Connection conn, String batchDate, TbFileInfoInfo fileInfo,
			String remotePath, String localPath, TbOutctlInfo outControl) throws Exception;
}
