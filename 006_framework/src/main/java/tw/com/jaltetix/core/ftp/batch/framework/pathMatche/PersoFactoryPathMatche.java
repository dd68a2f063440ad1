/*
 * Resolves the PERSO_FACTORY mark in upload and download paths into the REMOTE_FOLDER values of
 * TB_PERSO_FACTORY. Uploads and getFile look up only the factory whose id is read from the outctl
 * file name. A download looks up every factory and lists each resolved folder through
 * TransferUtil. All three paths share getRemoteFolders, which returns the folders in the
 * database's order.
 */
package tw.com.jaltetix.core.ftp.batch.framework.pathMatche;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.core.ftp.batch.framework.TransferUtil;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * The personalisation factory folders (003_batch's copy does this inline): PERSO_FACTORY in a
 * path stands for the REMOTE_FOLDER of a TB_PERSO_FACTORY row. A TB_OUTCTL file belongs to the
 * factory whose PERSO_FACTORY_ID is characters 4-5 of its name; a download lists every factory's
 * folder.
 */
public class PersoFactoryPathMatche implements UploadPathMatcheWay, DownloadPathMatcheWay {

	private static final String PERSO_FACTORY_RREMOTE = "PERSO_FACTORY";

	/**
	 * A plain substring test, so the mark anywhere in the path counts.
	 */
	public boolean matches(String path) {
		return path.contains(PERSO_FACTORY_RREMOTE);
	}

	/**
	 * With several rows the last one wins; with none the mark becomes an empty segment.
	 */
	public String getFile(Connection conn, TbOutctlInfo outctlInfo, String path) throws Exception {
		// For a full file name such as "ABC12X.TXT", substring(3, 5) gives "12". A name shorter
		// than five characters throws StringIndexOutOfBoundsException.
		List<String> folders = getRemoteFolders(conn, outctlInfo.getFullFileName().substring(3, 5));
		// Unlike the upload list, no "/" is added after the folder here.
		return path.replaceAll(PERSO_FACTORY_RREMOTE, folders.isEmpty() ? "" : folders.get(folders.size() - 1));
	}

	public List<TransferFileInfo> getTransferFileInfo(Connection conn, String batchDate, TbFileInfoInfo fileInfo,
			String remotePath, String localPath, TbOutctlInfo outControl) throws Exception {
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		// One upload per matching factory, so no row gives an empty list and two rows give two
		// uploads of the same file.
		for (String folder : getRemoteFolders(conn, outControl.getFullFileName().substring(3, 5))) {
			TransferFileInfo transferFileInfo = new TransferFileInfo();
			// replaceAll reads the mark as a regex and the folder as a replacement string, so a
			// "$" or "\" in REMOTE_FOLDER is taken as a group reference or escape. With folder
			// "F1", "out/PERSO_FACTORY/" becomes "out/F1//" before arrangeFile.
			transferFileInfo.setRemotePath(TransferUtil.arrangeFile(remotePath.replaceAll(PERSO_FACTORY_RREMOTE, folder + "/")));
			transferFileInfo.setLocalPath(localPath.replaceAll(PERSO_FACTORY_RREMOTE, folder + "/"));
			transferFileInfo.setName(outControl.getFullFileName());
			// The size comes from the local copy. File.length gives 0 when that file does not
			// exist.
			transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
			transferFileInfo.setSubFileName(fileInfo.getSubFileName());
			transferFileInfos.add(transferFileInfo);
		}
		return transferFileInfos;
	}

	public List<TransferFileInfo> getTransferFileInfos(Connection conn, TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo,
			Object util, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception {
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		// The null argument drops the WHERE clause, so every factory's folder is listed.
		for (String folder : getRemoteFolders(conn, null)) {
			// The local path is rooted in the batch temp directory, with the folder put in place
			// of the mark.
			String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(BatchUtil.getTempDirectory())
					+ fileInfo.getLocalPath().replaceAll(PERSO_FACTORY_RREMOTE, folder));
			String remotePath = TransferUtil.arrangeFile(ftpInfo.getRemotePath().replaceAll(PERSO_FACTORY_RREMOTE, folder));
			transferFileInfos.addAll(TransferUtil.getTransferFileInfos(fileInfo, ftpInfo, util, remotePath, localPath));
		}
		return transferFileInfos;
	}

	/**
	 * @param persoFactoryId null for every factory
	 */
	private List<String> getRemoteFolders(Connection conn, String persoFactoryId) throws SQLException {
		// The id is bound as a parameter, never concatenated into the SQL.
		Vector<Object> params = new Vector<Object>();
		String sql = "select REMOTE_FOLDER from TB_PERSO_FACTORY";
		if (persoFactoryId != null) {
			sql += " where PERSO_FACTORY_ID = ?";
			params.add(persoFactoryId);
		}
		List<String> folders = new ArrayList<String>();
		for (Object row : DbUtil.select(sql, params, conn)) {
			// Each row is a Vector whose first element is REMOTE_FOLDER.
			folders.add((String) ((Vector) row).get(0));
		}
		return folders;
	}
}
