/*
 * Uploads the output files that the output control table lists for a batch date, by local copy,
 * FTP, SFTP or FTPS as the FTP settings' protocol code selects. getTransferFileInfos turns each
 * matching control row into a transfer entry whose paths have member group, member and merchant
 * placeholders filled in. transfer then dispatches each entry to the overload for its protocol.
 * Remote uploads create the target folder when it cannot be entered, put the file, and throw
 * unless the client's reply code is the protocol's success code.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.TransferUtil;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.ftp.batch.util.BatchUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;

/**
 * 用於上傳檔名開頭與TB_FTP_INFO的檔名相同的檔案
 * 
 *
 */
public class LikeUploadStrategy implements TransferStrategy
{
	private static final Logger LOG = Logger.getLogger(LikeUploadStrategy.class);
	
	private static final int FTP_SUCCESS_TRANSFER_REPLY_CODE = 226; // 成功上傳或下載檔案FTP回應碼
	private static final int SFTP_SUCCESS_TRANSFER_REPLY_CODE = 0; // 成功上傳或下載檔案SFTP回應碼
		
	/**
	 * Placeholders in configured paths; getReplacePath swaps the first occurrence of each for the
	 * control row's matching id.
	 */
	private static final String MEMBER_GROUP_REPLACE_MARK_PATTERN = "22222";
	private static final String MEMBER_REPLACE_MARK_PATTERN = "00000000";
	private static final String MERCH_REPLACE_MARK_PATTERN = "111111111111111";
	
	private static final String UPLOAD_DIRECTION = "O"; // 傳送(O)	
		
	public String getTransferDirction()
	{
		return UPLOAD_DIRECTION; // 傳送
	}
	
	/**
	 * The local folder is the temp directory joined with the file settings' local path, in
	 * platform separators. The size is read from the local file; File.length returns 0 for a
	 * missing file, so a missing file is not rejected here.
	 */
	public List<TransferFileInfo> getTransferFileInfos(Connection connection,
			String batchDate, TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo,
			Object util, TbBatchResultInfo batchResultInfo, List jobMemIds)
			throws Exception
	{
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		
		List<TbOutctlInfo> outControls = getOutControls(connection, batchDate, ftpInfo);
		for (TbOutctlInfo outControl : outControls)
		{
			String remotePath = ftpInfo.getRemotePath();
			String localPath = FilenameUtils.separatorsToSystem(
					TransferUtil.arrangeFile(TransferUtil.arrangeFile(BatchUtil.getTempDirectory()) + fileInfo.getLocalPath()));
						
			TransferFileInfo transferFileInfo = new TransferFileInfo();			
			transferFileInfo.setRemotePath(getReplacePath(remotePath, outControl));
			transferFileInfo.setLocalPath(getReplacePath(localPath, outControl));
			transferFileInfo.setName(outControl.getFullFileName());
			transferFileInfo.setSize(new File(transferFileInfo.getLocalPath() + outControl.getFullFileName()).length());
			
			// 依 merchant, member, member group 建立上傳檔案
			transferFileInfos.add(transferFileInfo);
		}
		return transferFileInfos;
	}

	/**
	 * Protocol codes: "X" local copy, "0" FTP, "1" SFTP, "2" FTPS; any other code returns without
	 * transferring or failing. util must be the client for that code, or the cast throws
	 * ClassCastException.
	 */
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util,
			TransferFileInfo transferFileInfo) throws Exception
	{				
		if (ftpInfo.getFtpProtocol().equals("X")) // 本機複製
			transfer(transferFileInfo);
		else if (ftpInfo.getFtpProtocol().equals("0")) // FTP
			transfer((FTPUtil)util, transferFileInfo);
		else if (ftpInfo.getFtpProtocol().equals("1")) // SFTP
			transfer((SFTPUtil)util, transferFileInfo);
		else if (ftpInfo.getFtpProtocol().equals("2")) // FTPS
			transfer((FTPSUtil)util, transferFileInfo);
	}

	/**
	 * Here the remote path is a folder on this machine, created with parents when absent;
	 * FileUtils.copyFile overwrites an existing target and throws if the source is missing.
	 */
	public void transfer(TransferFileInfo transferFileInfo) throws Exception {
		File file = new File(transferFileInfo.getRemotePath());
		if (false == file.isDirectory()) {
			makeRemoveDirectory(transferFileInfo);
		}
		FileUtils.copyFile(new File(TransferUtil.arrangeFile(transferFileInfo.getLocalPath()) + transferFileInfo.getName()), new File(TransferUtil.arrangeFile(transferFileInfo.getRemotePath()) + transferFileInfo.getName()));
		LOG.info("upload file: [" + transferFileInfo.getName() + "] "
				+ transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
	}

	private void makeRemoveDirectory(TransferFileInfo transferFileInfo) throws Exception {
		File file = new File(transferFileInfo.getRemotePath());
		if (false == file.isDirectory()) {
			file.mkdirs();
		}
	}
	
	/**
	 * A failed directory change is taken to mean the folder is absent, so it is built before put.
	 * Reply 226 is FTP's transfer-complete code; any other code throws, and under OKFileTransport
	 * that also keeps the OK marker from being sent.
	 */
	public void transfer(FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		if(!ftpUtil.ftpClient.changeWorkingDirectory(transferFileInfo.getRemotePath())){
			makeRemoveDirectory(ftpUtil, transferFileInfo);
		}
		ftpUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo.getName());
		
		LOG.info("upload file: [" + transferFileInfo.getName() + "] "
				+ transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
			
		LOG.info("reply: " + ftpUtil.getReplyString());
		if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpUtil.getReplyCode())			
			throw new Exception("reply code must be:" + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpUtil.getReplyCode());
	}
	
	// 建立上傳目錄
	private void makeRemoveDirectory(FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		// Makes each level in turn from the root, ignoring results so existing levels do no harm;
		// backslashes become slashes first. Example: "out/123" calls makeDirectory on "/out/" then
		// "/out/123/".
		String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
			
		String[] tokens = remotePath.split("/");
		String currDir = "/";
		for (int i = 0; i < tokens.length; i++)
		{
			currDir = currDir + tokens[i] + "/";
			ftpUtil.ftpClient.makeDirectory(currDir);
		}
	}
	
	/**
	 * Same flow as FTP, but SFTPUtil signals success with reply code 0.
	 */
	public void transfer(SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		if(!sftpUtil.changeWorkingDirectory(transferFileInfo.getRemotePath())){
			makeRemoveDirectory(sftpUtil, transferFileInfo);
		}
		sftpUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo.getName());
		
		LOG.info("upload file: [" + transferFileInfo.getName() + "] "
				+ transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
		
		LOG.info("reply: " + sftpUtil.getReplyString());
		if (SFTP_SUCCESS_TRANSFER_REPLY_CODE != sftpUtil.getReplyCode())			
			throw new Exception("reply code must be:" + SFTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + sftpUtil.getReplyCode());
	}
	
	// 建立上傳目錄
	private void makeRemoveDirectory(SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
		
		String[] tokens = remotePath.split("/");
		String currDir = "/";
		for (int i = 0; i < tokens.length; i++)
		{
			currDir = currDir + tokens[i] + "/";			
			sftpUtil.makeDirectory(currDir);
		}
	}
	
	/**
	 * FTPS follows the FTP flow on its own client and also expects 226.
	 */
	public void transfer(FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		if(!ftpsUtil.ftpsClient.changeWorkingDirectory(transferFileInfo.getRemotePath())){
			makeRemoveDirectory(ftpsUtil, transferFileInfo);
		}
		ftpsUtil.put(transferFileInfo.getLocalPath(), transferFileInfo.getRemotePath(), transferFileInfo.getName(), transferFileInfo.getName());
		
		LOG.info("upload file: [" + transferFileInfo.getName() + "] "
				+ transferFileInfo.getLocalPath() + " --> " + transferFileInfo.getRemotePath());
			
		LOG.info("reply: " + ftpsUtil.getReplyString());
		if (FTP_SUCCESS_TRANSFER_REPLY_CODE != ftpsUtil.getReplyCode())			
			throw new Exception("reply code must be:" + FTP_SUCCESS_TRANSFER_REPLY_CODE + ", but:" + ftpsUtil.getReplyCode());
	}
	
	// 建立上傳目錄
	private void makeRemoveDirectory(FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception
	{
		String remotePath = transferFileInfo.getRemotePath().replace('\\', '/');
			
		String[] tokens = remotePath.split("/");
		String currDir = "/";
		for (int i = 0; i < tokens.length; i++)
		{
			currDir = currDir + tokens[i] + "/";
			ftpsUtil.ftpsClient.makeDirectory(currDir);
		}
	}
	
	// 取得中繼商, 會員, 會員群組代號取代後的路徑或檔名
	private String getReplacePath(String path, TbOutctlInfo outControl)
	{
		// Each placeholder is replaced at its first occurrence only, and only when the row has
		// that id; a null id leaves it as is. Example: "/out/00000000/" with member id "12345678"
		// becomes "/out/12345678/".
		String pathFile = path;
		
		if (outControl.getMemGroupId() != null)
			pathFile = pathFile.replaceFirst(MEMBER_GROUP_REPLACE_MARK_PATTERN, outControl.getMemGroupId());
		
		if (outControl.getMemId() != null)
			pathFile = pathFile.replaceFirst(MEMBER_REPLACE_MARK_PATTERN, outControl.getMemId());
		
		if (outControl.getMerchId() != null)
			pathFile = pathFile.replaceFirst(MERCH_REPLACE_MARK_PATTERN, outControl.getMerchId());
		
		return pathFile;
	}
	
	// 取回寫入檔案控制表資料	
	private List<TbOutctlInfo> getOutControls(Connection connection, String batchDate, TbFtpInfoInfo info)
		throws SQLException
	{
		// Matches rows whose file_name starts with the configured file name, whose work_flag is
		// '3' and whose sys_date is the batch date; both values pass through escapeSql so quotes
		// stay inside the literals.
		Vector<TbOutctlInfo> result = new Vector<TbOutctlInfo>();
		TbOutctlMgr mgr = new TbOutctlMgr(connection);
		mgr.queryMultiple("file_name LIKE '" + escapeSql(info.getFileName()) + "%' and work_flag='3' and sys_date='" + escapeSql(batchDate) + "'", result);
		return result;
	}
	
	// 跳脫 SQL 字串常值中的單引號
	private static String escapeSql(String value)
	{
		// Doubling quotes is SQL's literal escape, e.g. a'b becomes a''b; null is returned as is
		// and concatenates as "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Does nothing, so no local or remote file is removed after upload.
	 */
	public void delete(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, Object util,
			TransferFileInfo transferFileInfo) throws Exception
	{
		
	}
}
