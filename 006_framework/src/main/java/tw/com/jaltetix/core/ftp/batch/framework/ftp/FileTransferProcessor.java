package tw.com.jaltetix.core.ftp.batch.framework.ftp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.service.db.mgr.TbFileInfoMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * The batch that FtpIn and FtpOut run (beans ftpIn / ftpOut). For each TB_FILE_INFO row whose
 * IN_OUT is the strategy's direction ("I" download, "O" upload) and each TB_FTP_INFO row of its
 * FILE_NAME, it opens the client of FTP_PROTOCOL (X local, 0 FTP, 1 SFTP, 2 FTPS) on the site of
 * config/ftp.properties that sites names for that protocol ("default" otherwise), lists the files
 * through the strategy, with its decorators and validators, and transfers each one. A file that
 * fails is logged and the others go on; rcode 2001 when some failed, 2999 when all did.
 */
public class FileTransferProcessor extends AbstractBatchBasic {

	private static Logger log = Logger.getLogger(FileTransferProcessor.class);

	private TransferStrategy transferStrategy;

	/** protocol code -> site of config/ftp.properties. */
	private Map<String, String> sites = new HashMap<String, String>();

	private String batchDate;

	public void process(String[] args) throws Exception {
		int count = 0;
		int failCount = 0;
		Connection conn = DBService.getDBService().getConnection("batch");
		try {
			TbBatchResultInfo batchResultInfo = getBatchResultInfo();
			List jobMemIds = getJobMemIds(conn, batchResultInfo);
			TbFileInfoInfo example = new TbFileInfoInfo();
			example.toEmpty();
			example.setInOut(transferStrategy.getTransferDirction());
			Vector fileInfos = new Vector();
			new TbFileInfoMgr(conn).queryMultiple(example, fileInfos, "FILE_NAME");
			for (int i = 0; i < fileInfos.size(); i++) {
				TbFileInfoInfo fileInfo = (TbFileInfoInfo) fileInfos.get(i);
				for (TbFtpInfoInfo ftpInfo : getFtpInfos(conn, fileInfo.getFileName())) {
					Object util = null;
					try {
						util = connect(ftpInfo.getFtpProtocol());
						List<TransferFileInfo> transferFileInfos = transferStrategy.getTransferFileInfos(conn, batchDate,
								ftpInfo, fileInfo, util, batchResultInfo, jobMemIds);
						for (TransferFileInfo transferFileInfo : transferFileInfos) {
							count++;
							try {
								transferStrategy.transfer(ftpInfo, fileInfo, util, transferFileInfo);
							} catch (Exception e) {
								failCount++;
								log.error("transfer " + transferFileInfo.getName() + " fail:" + e.getMessage(), e);
							}
						}
					} catch (Exception e) {
						count++;
						failCount++;
						log.error(ftpInfo.getFileName() + " fail:" + e.getMessage(), e);
					} finally {
						disconnect(util);
					}
				}
			}
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		log.info("files: " + count + ", failed: " + failCount);
		if (failCount > 0) {
			setRcode(failCount == count ? "2999" : "2001");
		}
	}

	/**
	 * The members whose files this run handles, as FilesOut selects them: MEM_LAST for those
	 * whose TB_MEMBER row has no JOB_ID and JOB_TIME, else those of the job (JOB_ID, JOB_TIME,
	 * MEM_ID; "000" / "000000" count as unset), else the one MEM_ID; null for all.
	 */
	private List getJobMemIds(Connection conn, TbBatchResultInfo info) throws SQLException {
		if (info == null) {
			return null;
		}
		Vector<Object> params = new Vector<Object>();
		StringBuffer sql = new StringBuffer("select MEM_ID from TB_MEMBER where ");
		if ("MEM_LAST".equalsIgnoreCase(info.getMemId())) {
			sql.append("JOB_ID is null and JOB_TIME is null");
		} else if (!StringUtil.isEmpty(info.getJobId()) && !"000".equals(info.getJobId())) {
			sql.append("JOB_ID = ?");
			params.add(info.getJobId());
			if (!StringUtil.isEmpty(info.getJobTime()) && !"000000".equals(info.getJobTime())) {
				sql.append(" and JOB_TIME = ?");
				params.add(info.getJobTime());
			}
			if (!StringUtil.isEmpty(info.getMemId())) {
				sql.append(" and MEM_ID = ?");
				params.add(info.getMemId());
			}
		} else if (!StringUtil.isEmpty(info.getMemId())) {
			List<String> memIds = new ArrayList<String>();
			memIds.add(info.getMemId());
			return memIds;
		} else {
			return null;
		}
		List<String> memIds = new ArrayList<String>();
		for (Object row : DbUtil.select(sql.toString(), params, conn)) {
			memIds.add((String) ((Vector) row).get(0));
		}
		return memIds;
	}

	private List<TbFtpInfoInfo> getFtpInfos(Connection conn, String fileName) throws SQLException {
		Vector<Object> params = new Vector<Object>();
		params.add(fileName);
		List<TbFtpInfoInfo> ftpInfos = new ArrayList<TbFtpInfoInfo>();
		Vector rows = DbUtil.selectHash("select FILE_NAME, FTP_PROTOCOL, REMOTE_PATH, FTP_BACKUP_FLAG, FTP_BACKUP_PATH"
				+ " from TB_FTP_INFO where FILE_NAME = ?", params, conn);
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);
			TbFtpInfoInfo ftpInfo = new TbFtpInfoInfo();
			ftpInfo.setFileName((String) row.get("FILE_NAME"));
			ftpInfo.setFtpProtocol((String) row.get("FTP_PROTOCOL"));
			ftpInfo.setRemotePath((String) row.get("REMOTE_PATH"));
			ftpInfo.setFtpBackupFlag((String) row.get("FTP_BACKUP_FLAG"));
			ftpInfo.setFtpBackupPath((String) row.get("FTP_BACKUP_PATH"));
			ftpInfos.add(ftpInfo);
		}
		return ftpInfos;
	}

	/**
	 * @return the connected client of the protocol, null for the local file system (X)
	 */
	private Object connect(String protocol) throws Exception {
		String site = sites.get(protocol);
		if ("0".equals(protocol)) {
			FTPUtil ftpUtil = new FTPUtil(site);
			try {
				ftpUtil.connect();
			} catch (Exception e) {
				disconnect(ftpUtil);
				throw e;
			}
			return ftpUtil;
		} else if ("1".equals(protocol)) {
			SFTPUtil sftpUtil = new SFTPUtil(site);
			try {
				sftpUtil.connect();
				if (sftpUtil.getReplyCode() != 0) {
					throw new Exception("SFTP connect fail: " + sftpUtil.getReplyString());
				}
			} catch (Exception e) {
				disconnect(sftpUtil);
				throw e;
			}
			return sftpUtil;
		} else if ("2".equals(protocol)) {
			FTPSUtil ftpsUtil = new FTPSUtil(site);
			try {
				ftpsUtil.connect();
			} catch (Exception e) {
				disconnect(ftpsUtil);
				throw e;
			}
			return ftpsUtil;
		}
		return null;
	}

	private void disconnect(Object util) {
		try {
			if (util instanceof FTPUtil) {
				if (((FTPUtil) util).ftpClient.isConnected()) {
					try {
						((FTPUtil) util).ftpClient.logout();
					} finally {
						((FTPUtil) util).disconnect();
					}
				}
			} else if (util instanceof FTPSUtil) {
				if (((FTPSUtil) util).ftpsClient.isConnected()) {
					try {
						((FTPSUtil) util).ftpsClient.logout();
					} finally {
						((FTPSUtil) util).disconnect();
					}
				}
			} else if (util instanceof SFTPUtil) {
				((SFTPUtil) util).disconnect();
			}
		} catch (Exception e) {
			log.warn("disconnect fail:" + e.getMessage());
		}
	}

	public TransferStrategy getTransferStrategy() {
		return transferStrategy;
	}

	public void setTransferStrategy(TransferStrategy transferStrategy) {
		this.transferStrategy = transferStrategy;
	}

	public Map<String, String> getSites() {
		return sites;
	}

	public void setSites(Map<String, String> sites) {
		this.sites = sites;
	}

	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}
}
