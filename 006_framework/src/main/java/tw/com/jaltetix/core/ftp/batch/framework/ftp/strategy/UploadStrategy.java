/*
 * Builds and runs upload jobs. getTransferFileInfos reads outbound control rows for the configured
 * file and batch date, then turns each row into one or more TransferFileInfo entries, one set for
 * each remote path in the FTP settings. Placeholders in those paths are filled with the row's ids.
 * transfer and delete then dispatch on the protocol code to a local file copy or to the FTP, SFTP
 * or FTPS helper passed in as util. uploadPathMatcheList and uplaodDirection are supplied through
 * setters and are read on every call.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.TransferUtil;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.pathMatche.UploadPathMatcheWay;
import tw.com.jaltetix.core.ftp.batch.util.BatchUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;

public class UploadStrategy implements TransferStrategy
{
	private static final Logger		LOG									= Logger.getLogger(UploadStrategy.class);
	/**
	 * Matchers consulted only for remote paths without YYYYMMDD. Every matcher whose matches
	 * returns true adds its own entries. A null list is tolerated, because the loop below checks
	 * for null first.
	 */
	private ArrayList<UploadPathMatcheWay>		uploadPathMatcheList		= new ArrayList();	
	
					
	/** FTP上傳成功時reply code */
	private static final int		FTP_SUCCESS_TRANSFER_REPLY_CODE		= 226;

	/** SFTP上傳成功時reply code */
	private static final int		SFTP_SUCCESS_TRANSFER_REPLY_CODE	= 0;

	/** 會員群組ID變數 */
	private static final String		MEMBER_GROUP_REPLACE_MARK_PATTERN	= "22222";

	/** 會員ID變數 */
	private static final String		MEMBER_REPLACE_MARK_PATTERN			= "00000000";

	/** 特店ID變數 */
	private static final String		MERCH_REPLACE_MARK_PATTERN			= "111111111111111";

	/**
	 * Returned by getTransferDirction. It is only assigned through setUplaodDirection, so it stays
	 * null until configured.
	 */
	private String					uplaodDirection;		
	
	private static final String ALLMEMBER="ALLMEMBER";

	@Override
	public String getTransferDirction()
	{
		return uplaodDirection;
	}

	/**
	 * Returns an empty list when no control rows match. Otherwise each kept row yields at least
	 * one entry per remote path, and more when several matchers accept the same path.
	 */
	@Override
	public List<TransferFileInfo> getTransferFileInfos(Connection conn, String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
			Object util, TbBatchResultInfo batchResultInfo, List jobMemIds) throws Exception
	{
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();		

		for (TbOutctlInfo outControl : getOutControls(conn, batchDate, ftpInfo, batchResultInfo.getMemId()))
		{	
			// When jobMemIds is given and this is not a MEM_LAST run, rows whose member is absent
			// from the list are skipped. For example, with jobMemIds [A, B], a row for member C is
			// dropped. MEM_LAST runs skip this filter because getOutControls already narrows their
			// rows in SQL.
			if(jobMemIds!=null && !"MEM_LAST".equalsIgnoreCase(batchResultInfo.getMemId())){
				if(!jobMemIds.contains(outControl.getMemId())){
					LOG.debug(outControl.getMemId()+" not in jobMemIds");
					continue;
				}	
			}			
			

			// Rebuilt for every row so that placeholder substitutions made for one row never leak
			// into the next.
			String localPath = TransferUtil.arrangeFile(TransferUtil.arrangeFile(BatchUtil.getTempDirectory()) + fileInfo.getLocalPath());			
			String remotePathGroup = ftpInfo.getRemotePath();
			
			// Several targets are separated by ";". For example, "/a/YYYYMMDD;/b/00000000"
			// produces separate entries that upload the same local file to both places.
			String[] remotePathlist = remotePathGroup.split(";");
			for(String remotePaths : remotePathlist){
				remotePaths = TransferUtil.arrangeFile(remotePaths);
				
				if(remotePaths.contains("YYYYMMDD"))
				{
					String remotePath = remotePaths.replaceAll("YYYYMMDD", batchDate);
					// Overwriting localPath is harmless across iterations, because once YYYYMMDD
					// has been replaced, later replaceAll calls find nothing to change.
					localPath = localPath.replaceAll("YYYYMMDD", batchDate);				
					
					TransferFileInfo transferFileInfo = new TransferFileInfo();
					transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl));
					transferFileInfo.setLocalPath(getReplacePath(localPath, outControl));
					transferFileInfo.setName(outControl.getFullFileName());
					// Size is read from the local file. java.io.File.length returns 0 when the
					// file does not exist.
					transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
					transferFileInfo.setSubFileName(fileInfo.getSubFileName());
					transferFileInfos.add(transferFileInfo);
					LOG.info("transferFileInfo.getRemotePath: "+transferFileInfo.getRemotePath());
					LOG.info("transferFileInfo.getLocalPath: "+transferFileInfo.getLocalPath());
				}else{
					boolean contains = false;
					if (uploadPathMatcheList!=null && uploadPathMatcheList.size()>0){
						for (int j=0;j<uploadPathMatcheList.size();j++)
						{
							UploadPathMatcheWay uploadPathMatcheWay = uploadPathMatcheList.get(j);

							if (uploadPathMatcheWay.matches(remotePaths))
							{
								contains = true;
								List<TransferFileInfo> fileInfos = uploadPathMatcheWay.getTransferFileInfo(conn, batchDate, fileInfo, remotePaths, localPath, outControl);
								transferFileInfos.addAll(fileInfos);
							}							
						}
					}
					
					
					// Fallback when no matcher accepted the path: a single entry using the path as
					// written, with placeholders filled in.
					if (contains == false)
					{
						TransferFileInfo transferFileInfo = new TransferFileInfo();
						transferFileInfo.setRemotePath(getReplacePath(remotePaths, outControl));
						transferFileInfo.setLocalPath(getReplacePath(localPath, outControl));
						transferFileInfo.setName(outControl.getFullFileName());
						transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
						transferFileInfo.setSubFileName(fileInfo.getSubFileName());
						transferFileInfos.add(transferFileInfo);
					}
				}
			}
		}
		return transferFileInfos;
	}

	/**
	 * Protocol codes: "X" is a local copy, "0" FTP, "1" SFTP and "2" FTPS. Any other code does
	 * nothing. util must be the helper type for that code, or the cast throws ClassCastException.
	 */
	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util, TransferFileInfo transferFileInfo) throws Exception
	{
		// 檔案傳送
		if (ftpInfo.getFtpProtocol().equals("X"))
		{
			transfer(ftpInfo, fileInfo, transferFileInfo);
		}
		else if (ftpInfo.getFtpProtocol().equals("0"))
		{
			FTPUtil ftpUtil = (FTPUtil) util;
			transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
		}
		else if (ftpInfo.getFtpProtocol().equals("1"))
		{
			SFTPUtil sftpUtil = (SFTPUtil) util;
			transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
		}
		else if (ftpInfo.getFtpProtocol().equals("2"))
		{
			FTPSUtil ftpsUtil = (FTPSUtil) util;
			transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
		}
	}
	
	@Override
	public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util, TransferFileInfo transferFileInfo) throws Exception
	{
		// 檔案刪除
		if (ftpInfo.getFtpProtocol().equals("X"))
		{
			// For "X", remote paths are local filesystem paths, and the boolean result of delete
			// is not checked.
			new File(TransferUtil.arrangeFile(transferFileInfo.getRemotePath()) + transferFileInfo.getName()).delete();
		}
		else if (ftpInfo.getFtpProtocol().equals("0"))
		{
			FTPUtil ftpUtil = (FTPUtil) util;
			ftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
		}
		else if (ftpInfo.getFtpProtocol().equals("1"))
		{
			SFTPUtil sftpUtil = (SFTPUtil) util;
			sftpUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
		}
		else if (ftpInfo.getFtpProtocol().equals("2"))
		{
			FTPSUtil ftpsUtil = (FTPSUtil) util;
			ftpsUtil.delete(transferFileInfo.getRemotePath(), transferFileInfo.getName());
		}
		// Logged for every call, including unrecognised protocol codes.
		LOG.info("delete file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getRemotePath());
	}	

	/**
	 * Local-copy upload: if the target is not an existing directory, makeRemoveDirectory is tried
	 * first. Then localPath+name is copied to remotePath+name with Commons IO.
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, TransferFileInfo transferFileInfo) throws Exception
	{
		File file = new File(transferFileInfo.getRemotePath());
		if (!file.isDirectory())
		{
			LOG.warn("file is not exist: " + transferFileInfo.getRemotePath());
			makeRemoveDirectory(file, transferFileInfo);
		}
		FileUtils.copyFile(new File(TransferUtil.arrangeFile(transferFileInfo.getLocalPath()) + transferFileInfo.getName()), new File(TransferUtil
				.arrangeFile(transferFileInfo.getRemotePath()) + transferFileInfo.getName()));
		LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
		
	}

	/**
	 * Splits the remote path the same way as the remote variants, but calls mkdir on the passed
	 * File once per segment after the first.
	 */
	private void makeRemoveDirectory(File file, TransferFileInfo transferFileInfo) throws Exception
	{
		String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
		String[] tokens = remotePath.split("/");
		String currDir = "/";
		for (int i = 1; i < tokens.length; i++)
		{
			currDir += tokens[i] + "/";
			file.mkdir();
		}
	}

	/**
	 * If the FTP server cannot change into the target directory, the directory tree is created
	 * first. After put, the reply must be 226, or an exception is thrown so the caller sees the
	 * failure.
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		if (!ftpUtil.ftpClient.changeWorkingDirectory(transferFileInfo.getRemotePath()))
		{
			LOG.warn("file is not exist: " + transferFileInfo.getRemotePath());
			makeRemoveDirectory(ftpUtil, transferFileInfo);
		}
		ftpUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo.getName());
		LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());

		LOG.info("reply: " + ftpUtil.getReplyString());
		if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpUtil.getReplyCode())
		{
			throw new Exception("reply code must be:" + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpUtil.getReplyCode());
		}
	}

	/**
	 * 逐層建立遠端目錄
	 */
	private void makeRemoveDirectory(FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		// Example: "\out\A\" becomes "/out/A/". Splitting gives ["", "out", "A"], since trailing
		// empties are dropped, so "/out/" and then "/out/A/" are created. The loop starts at index
		// 1, so the path is expected to start with a separator.
		String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
		String[] tokens = remotePath.split("/");
		String currDir = "/";
		for (int i = 1; i < tokens.length; i++)
		{
			currDir += tokens[i] + "/";
			// The return value is ignored, so levels that already exist do not stop the loop.
			ftpUtil.ftpClient.makeDirectory(currDir);
		}
	}

	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		// Same flow as FTP, but the SFTP helper signals success with reply code 0.
		if (!sftpUtil.changeWorkingDirectory(transferFileInfo.getRemotePath()))
		{
			LOG.warn("file is not exist: " + transferFileInfo.getRemotePath());
			makeRemoveDirectory(sftpUtil, transferFileInfo);
		}
		sftpUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo.getName());
		LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());

		LOG.info("reply: " + sftpUtil.getReplyString());
		if (sftpUtil.getReplyCode() != SFTP_SUCCESS_TRANSFER_REPLY_CODE)
		{
			throw new Exception("reply code must be:" + SFTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + sftpUtil.getReplyCode());
		}
	}

	/**
	 * 逐層建立遠端目錄
	 */
	private void makeRemoveDirectory(SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
		String[] tokens = remotePath.split("/");
		String currDir = "/";
		for (int i = 1; i < tokens.length; i++)
		{
			currDir += tokens[i] + "/";
			// Unlike the FTP variants, each level is tested by changing into it, and makeDirectory
			// is called only for missing levels.
			if (!sftpUtil.changeWorkingDirectory(currDir))
			{
				LOG.info("makeDirectory: [" + currDir + "]");
				sftpUtil.makeDirectory(currDir);
			}
		}
	}

	/**
	 * Identical to the FTP variant, but drives ftpsClient, and likewise expects reply 226.
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		if (!ftpsUtil.ftpsClient.changeWorkingDirectory(transferFileInfo.getRemotePath()))
		{
			LOG.warn("file is not exist: " + transferFileInfo.getRemotePath());
			makeRemoveDirectory(ftpsUtil, transferFileInfo);
		}
		ftpsUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo.getName());
		LOG.info("upload file: [" + transferFileInfo.getName() + "] " + transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());

		LOG.info("reply: " + ftpsUtil.getReplyString());
		if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpsUtil.getReplyCode())
		{
			throw new Exception("reply code must be:" + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpsUtil.getReplyCode());
		}
	}

	/**
	 * 逐層建立遠端目錄
	 */
	private void makeRemoveDirectory(FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
		String[] tokens = remotePath.split("/");
		String currDir = "/";
		for (int i = 1; i < tokens.length; i++)
		{
			currDir += tokens[i] + "/";
			ftpsUtil.ftpsClient.makeDirectory(currDir);
		}
	}

	/**
	 * 取得實際特店路徑
	 * @param path 路徑
	 * @param outControl 外控檔資料
	 * @return 路徑
	 */
	private String getReplacePath(String path, TbOutctlInfo outControl)
	{
		// Only the first occurrence of each mark is replaced, and presence is tested on the
		// original path. Example: "/out/22222/00000000/" with group G1 and member M9 gives
		// "/out/G1/M9/". The marks share no characters, so the order of replacement does not
		// matter.
		String replacePath = path;

		if (path.indexOf(MEMBER_GROUP_REPLACE_MARK_PATTERN) != -1)
		{
			replacePath = replacePath.replaceFirst(MEMBER_GROUP_REPLACE_MARK_PATTERN, outControl.getMemGroupId());
		}

		if (path.indexOf(MEMBER_REPLACE_MARK_PATTERN) != -1)
		{
			replacePath = replacePath.replaceFirst(MEMBER_REPLACE_MARK_PATTERN, outControl.getMemId());
		}
		if (path.indexOf(MERCH_REPLACE_MARK_PATTERN) != -1)
		{
			replacePath = replacePath.replaceFirst(MERCH_REPLACE_MARK_PATTERN, outControl.getMerchId());
		}
		return replacePath;
	}

	/**
	 * 取得外控檔
	 * @param conn DB連線
	 * @param batchDate batch日期
	 * @param info FTP檔資料
	 * @param batchMemId batch會員ID
	 * @return 外控Info
	 */
	private List<TbOutctlInfo> getOutControls(Connection conn, String batchDate, TbFtpInfoInfo info, String batchMemId) throws SQLException
	{
		// Selects rows for this file name and batch date with work_flag '3'. queryMultiple fills
		// result in place.
		Vector<TbOutctlInfo> result = new Vector<TbOutctlInfo>();
		TbOutctlMgr mgr = new TbOutctlMgr(conn);		
		StringBuffer whereSql =(new StringBuffer()).append("file_name='").append(info.getFileName()).append("' and work_flag='3' and sys_date='").append(
				batchDate).append("'");
				
		// A MEM_LAST run takes only members without both job_id and job_time set in TB_MEMBER.
		// Members with their own schedule are handled by their own runs.
		if("MEM_LAST".equalsIgnoreCase(batchMemId)){
			whereSql.append(" and mem_id not in (select mem_id from TB_MEMBER where job_id is not null and job_time is not null)");
		}
		
		mgr.queryMultiple(whereSql.toString(), result);
		LOG.info(whereSql.toString());

		return result;
	}	

    public String getUplaodDirection()
    {
        return uplaodDirection;
    }

    public void setUplaodDirection(String uplaodDirection)
    {
        this.uplaodDirection = uplaodDirection;
    }

	public ArrayList<UploadPathMatcheWay> getUploadPathMatcheList() {
		return uploadPathMatcheList;
	}

	/**
	 * Replaces the whole matcher list used by later getTransferFileInfos calls. A null list is
	 * accepted and simply disables matching.
	 */
	public void setUploadPathMatcheList(ArrayList<UploadPathMatcheWay> uploadPathMatcheList) {
		this.uploadPathMatcheList = uploadPathMatcheList;
	}    	
}
