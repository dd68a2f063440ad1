/*
 * Lists one directory on the local disk or on an FTP, SFTP or FTPS server, and turns each file
 * whose name fully matches a configured regex into a TransferFileInfo. Each entry holds the base
 * remote path, the local path, the name, the size and the configured sub-file name. The public
 * getTransferFileInfos picks a private overload by the FTP record's protocol code and casts the
 * untyped util to that overload's client wrapper. The caller's wrapper supplies the session, and
 * this class opens none. arrangeFile separately rewrites a path so that every separator is "/".
 */
package tw.com.jaltetix.core.ftp.batch.framework;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPFileData;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * transfer Utility
 */
public class TransferUtil {
	private static final Logger LOG = Logger.getLogger(TransferUtil.class);
	/**
	 * Full File Name  maximum length.<BR>
	 */
	private static final int FULL_FILE_NAME_LONG = 60;
	
	/**
	 * get a list of TransferFileInfo object by TbFileInfoInfo object.<BR>
	 * @param fileInfo
	 * @return List<TransferFileInfo>
	 * @throws IOException 
	 * @throws Exception 
	 */
	public static List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, Object util, String remotePath, String localPath) throws IOException, Exception{
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		
		// "X" lists the local file system and ignores util. "0", "1" and "2" cast util to FTPUtil,
		// SFTPUtil or FTPSUtil, so a util of another class throws ClassCastException. Any other
		// code is only logged and gives an empty list, not an exception.
		if (ftpInfo.getFtpProtocol().equals("X")) {
			transferFileInfos = getTransferFileInfos(fileInfo, ftpInfo, remotePath, localPath);
		}
		else if (ftpInfo.getFtpProtocol().equals("0")) {
			transferFileInfos = getTransferFileInfos(fileInfo, ftpInfo, (FTPUtil)util, remotePath, localPath);
		}
		else if (ftpInfo.getFtpProtocol().equals("1")) {
			transferFileInfos = getTransferFileInfos(fileInfo, ftpInfo, (SFTPUtil)util, remotePath, localPath);
		}
		else if (ftpInfo.getFtpProtocol().equals("2")) {
			transferFileInfos = getTransferFileInfos(fileInfo, ftpInfo, (FTPSUtil)util, remotePath, localPath);
		}
		else{
			LOG.error(ftpInfo.getFileName() + " is Error: type=" + ftpInfo.getFtpProtocol());
		}
		
		return transferFileInfos;
	}
	
	
	/**
	 * get a list of TransferFileInfo object(local file system) help method of getTransferFileInfos.<BR>
	 * @param fileInfo
	 * @return List<TransferFileInfo>
	 * @throws IOException 
	 * @throws Exception 
	 */
	private static List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, String remotePath, String localPath) throws IOException, Exception{
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		// The keyword is joined with no separator, e.g. "/in/" plus "sub" lists "/in/sub" but
		// "/in" plus "sub" lists "/insub". Only the listed directory changes, since each result
		// still records the plain remotePath.
		String listFilePath = remotePath;
		String subFileName = "";
		String fileNamePattern = "";
		String[] subFileWord;
		if( !StringUtil.isEmpty(fileInfo.getKeyWord()) ){
			listFilePath += fileInfo.getKeyWord();
		}
		// Builds a second pattern from the sub-file name, and a file is taken if it matches either
		// this or the configured pattern. With pattern "DATA.txt": "txt/ok" gives "DATA.txtok",
		// "/ok" gives "DATAok", and ".ok" gives "DATA.txt.ok".
		if(fileInfo.getSubFileName().contains("/")){
			if(fileInfo.getSubFileName().lastIndexOf("/")>0){
				subFileWord   = fileInfo.getSubFileName().split("[\\/]");
				// replaceFirst reads the first segment as a regex and puts the first two segments
				// joined in its place, so "txt/ok" turns the first "txt" into "txtok". Any segment
				// after the second is ignored.
				fileNamePattern   = fileInfo.getFileNamePattern().replaceFirst(subFileWord[0], subFileWord[0]+subFileWord[1]);
			}else if(fileInfo.getSubFileName().indexOf("/") == 0 ){
				subFileName   = fileInfo.getSubFileName().replaceAll("/", "");
				// With a single leading slash, the pattern is cut before its last "." and the
				// slash-free sub-file name is added. "/" alone therefore leaves just the pattern
				// without its extension.
				fileNamePattern = fileInfo.getFileNamePattern().substring(0,fileInfo.getFileNamePattern().lastIndexOf("."))+subFileName;
			}
		}else{
			subFileName = fileInfo.getSubFileName();
			fileNamePattern = fileInfo.getFileNamePattern()+subFileName;
		}
		File listFile = new File(listFilePath);
		// A missing path or a plain file lists nothing and falls through to the warning below.
		if(listFile.isDirectory()) {
			for(File file : listFile.listFiles()) {
				// String.matches must match the whole name, not a part of it, and directories are
				// left out by isFile.
				if(file.isFile() && (file.getName().matches(fileInfo.getFileNamePattern()) || file.getName().matches(fileNamePattern))) {
					if(file.getName().length() <= FULL_FILE_NAME_LONG){
						TransferFileInfo info = new TransferFileInfo();
						// The entry keeps remotePath, not listFilePath, so the keyword is not part
						// of the recorded path.
						info.setRemotePath(remotePath);
						info.setLocalPath(localPath);
						info.setName(file.getName());
						info.setSize(file.length());
						info.setSubFileName(fileInfo.getSubFileName());
						transferFileInfos.add(info);   
					}else{
						LOG.error("FULL_FILE_NAME is too long!: " + remotePath + File.separator + file.getName());
					}     
				}
			}
		}
		
		// An empty result is only warned about, and the caller still gets the empty list.
		if(transferFileInfos.isEmpty()) LOG.warn("["+fileInfo.getFileNamePattern()+
				"] directory not exist or no fit file name of file name pattern!: " + listFilePath);

		return transferFileInfos;
	}

	/**
	 * get a list of TransferFileInfo object(remote FTP  Server) help method of getTransferFileInfos.<BR>
	 * @param fileInfo
	 * @return List<TransferFileInfo>
	 * @throws IOException 
	 * @throws Exception 
	 */
	private static List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, FTPUtil ftpUtil, String remotePath, String localPath) throws IOException, Exception{
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String listFilePath = remotePath;
		String subFileName = "";
		String fileNamePattern = "";
		String[] subFileWord;
		if( !StringUtil.isEmpty(fileInfo.getKeyWord()) ){
			listFilePath += fileInfo.getKeyWord();
		}
		if(fileInfo.getSubFileName().contains("/")){
			if(fileInfo.getSubFileName().lastIndexOf("/")>0){
				subFileWord   = fileInfo.getSubFileName().split("[\\/]");
				fileNamePattern   = fileInfo.getFileNamePattern().replaceFirst(subFileWord[0], subFileWord[0]+subFileWord[1]);
			}else if(fileInfo.getSubFileName().indexOf("/") == 0 ){
				subFileName   = fileInfo.getSubFileName().replaceAll("/", "");
				fileNamePattern = fileInfo.getFileNamePattern().substring(0,fileInfo.getFileNamePattern().lastIndexOf("."))+subFileName;
			}
		}else{
			subFileName = fileInfo.getSubFileName();
			fileNamePattern = fileInfo.getFileNamePattern()+subFileName;
		}
		
		LOG.debug("fileNamePattern: " + fileNamePattern);

		// The listing goes through the wrapper's exposed FTP client. FTPFile.isFile is true only
		// for plain files, so directories and symbolic links never match, and the size is the one
		// the server reported in the listing.
		for(FTPFile ftpFile : ftpUtil.ftpClient.listFiles(listFilePath)) {   
			if(ftpFile.isFile() && (ftpFile.getName().matches(fileInfo.getFileNamePattern())|| ftpFile.getName().matches(fileNamePattern))) {      
				if(ftpFile.getName().length() <= FULL_FILE_NAME_LONG){
					TransferFileInfo info = new TransferFileInfo();      
					info.setRemotePath(remotePath);
					info.setLocalPath(localPath);
					info.setName(ftpFile.getName());
					info.setSize(ftpFile.getSize());
					info.setSubFileName(fileInfo.getSubFileName());
					transferFileInfos.add(info);
				}else{
					LOG.error("FULL_FILE_NAME is too long!: " + remotePath + File.separator + ftpFile.getName());
				}
			}   
		}
		
		if(transferFileInfos.isEmpty()) LOG.warn("["+fileInfo.getFileNamePattern()+
				"] directory not exist or no fit file name of file name pattern!: " + listFilePath);
		
		return transferFileInfos;

	}
	
	
	  /**
	   * get a list of TransferFileInfo object(remote SFTP Server) help method of getTransferFileInfos.<BR>
	   * @param fileInfo
	   * @return List<TransferFileInfo>
	   * @throws IOException 
	   * @throws Exception 
	   */
	private static List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, SFTPUtil sftpUtil, String remotePath, String localPath) throws IOException, Exception{
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();

		// The session must be able to enter remotePath, or an error is logged and an empty list is
		// returned. On success the session's working directory stays changed after this method.
		if(sftpUtil.changeWorkingDirectory(remotePath)){
			// Doubled slashes are collapsed only in the listed path, e.g. "/in//" becomes "/in/".
			// The entries still record the original remotePath.
			String listFilePath = remotePath.replace("//", "/");
			String subFileName = "";
			String fileNamePattern = "";
			String[] subFileWord;
			
			if( !StringUtil.isEmpty(fileInfo.getKeyWord()) ){
				listFilePath += fileInfo.getKeyWord();
			}
			if(fileInfo.getSubFileName().contains("/")){
				if(fileInfo.getSubFileName().lastIndexOf("/")>0){
					subFileWord   = fileInfo.getSubFileName().split("[\\/]");
					fileNamePattern   = fileInfo.getFileNamePattern().replaceFirst(subFileWord[0], subFileWord[0]+subFileWord[1]);
				}else if(fileInfo.getSubFileName().indexOf("/") == 0 ){
					subFileName   = fileInfo.getSubFileName().replaceAll("/", "");
					fileNamePattern = fileInfo.getFileNamePattern().substring(0,fileInfo.getFileNamePattern().lastIndexOf("."))+subFileName;
				}
			}else{
				subFileName = fileInfo.getSubFileName();
				fileNamePattern = fileInfo.getFileNamePattern()+subFileName;
			}
			
			//SFTPUtil => listFiles  =>  ArrayList<SFTPFileData>
			for(SFTPFileData sftpFile : sftpUtil.listFiles(listFilePath)) {   
				// Directory entries are the only entries skipped here, whereas the FTP and FTPS
				// overloads also skip anything that is not a plain file.
				if(sftpFile.getCheakDir()) {
					continue;//skip server directory
				}
				if(sftpFile.getFileName().matches(fileInfo.getFileNamePattern()) || sftpFile.getFileName().matches(fileNamePattern)) {      
					if(sftpFile.getFileName().length() <= FULL_FILE_NAME_LONG){
						TransferFileInfo info = new TransferFileInfo();      
						info.setRemotePath(remotePath);
						info.setLocalPath(localPath);
						info.setName(sftpFile.getFileName());
						info.setSize(sftpFile.getFileSize());
						info.setSubFileName(fileInfo.getSubFileName());
						transferFileInfos.add(info);
					}else{
						LOG.error("FULL_FILE_NAME is too long!: " + remotePath + File.separator + sftpFile.getFileName());
					}
				}   
			}
			
			if(transferFileInfos.isEmpty()) LOG.warn("["+fileInfo.getFileNamePattern()+
					"] directory not exist or no fit file name of file name pattern!: " + listFilePath);
		}else{
			LOG.error("No such file: " + remotePath);
		}
		return transferFileInfos;
	}
	
	
	  /**
	   * get a list of TransferFileInfo object(remote FTPS Server) help method of getTransferFileInfos.<BR>
	   * @param fileInfo
	   * @return List<TransferFileInfo>
	   * @throws IOException 
	   * @throws Exception 
	   */
	private static List<TransferFileInfo> getTransferFileInfos(TbFileInfoInfo fileInfo, TbFtpInfoInfo ftpInfo, FTPSUtil ftpsUtil, String remotePath, String localPath) throws IOException, Exception{
		List<TransferFileInfo> transferFileInfos = new ArrayList<TransferFileInfo>();
		String listFilePath = remotePath;
		String subFileName = "";
		String fileNamePattern = "";
		String[] subFileWord;
		if( !StringUtil.isEmpty(fileInfo.getKeyWord()) ){
			listFilePath += fileInfo.getKeyWord();
		}
		LOG.debug("listFilePath: " + listFilePath);
		
		if(fileInfo.getSubFileName().contains("/")){
			if(fileInfo.getSubFileName().lastIndexOf("/")>0){
				subFileWord   = fileInfo.getSubFileName().split("[\\/]");
				fileNamePattern   = fileInfo.getFileNamePattern().replaceFirst(subFileWord[0], subFileWord[0]+subFileWord[1]);
			}else if(fileInfo.getSubFileName().indexOf("/") == 0 ){
				subFileName   = fileInfo.getSubFileName().replaceAll("/", "");
				fileNamePattern = fileInfo.getFileNamePattern().substring(0,fileInfo.getFileNamePattern().lastIndexOf("."))+subFileName;
			}
		}else{
			subFileName = fileInfo.getSubFileName();
			fileNamePattern = fileInfo.getFileNamePattern()+subFileName;
		}

		// Same selection as the FTP overload, but the listing goes through the wrapper's FTPS
		// client.
		for(FTPFile ftpFile : ftpsUtil.ftpsClient.listFiles(listFilePath)) {   
			if(ftpFile.isFile() && (ftpFile.getName().matches(fileInfo.getFileNamePattern()) || ftpFile.getName().matches(fileNamePattern))) {      
				if(ftpFile.getName().length() <= FULL_FILE_NAME_LONG){
					TransferFileInfo info = new TransferFileInfo();      
					info.setRemotePath(remotePath);
					info.setLocalPath(localPath);
					info.setName(ftpFile.getName());
					info.setSize(ftpFile.getSize());
					info.setSubFileName(fileInfo.getSubFileName());
					transferFileInfos.add(info);
				}else{
					LOG.error("FULL_FILE_NAME is too long!: " + remotePath + File.separator + ftpFile.getName());
				}
			}   
		}   
		
		if(transferFileInfos.isEmpty()) LOG.warn("["+fileInfo.getFileNamePattern()+
				"] directory not exist or no fit file name of file name pattern!: " + listFilePath);
		
		return transferFileInfos;
	}
	
	/**
	 * arrange Separator  <BR>
	 *  
	 * @param  file
	 * @return String
	 */
	public static String arrangeFile(String file){
		// Splits on both "\" and "/", keeps the first segment even when it is empty, drops later
		// empty segments, and ends every kept segment with "/". For example "\data//in\" gives
		// "/data/in/" and "data\in" gives "data/in/". The empty string splits to one empty segment
		// and so gives "/".
		String[] fileWord = file.split("[\\\\/]");
		String arrangefile = "";
		
		if(fileWord.length >= 1){
			for(int i=0;i<fileWord.length;i++){
				// Keeping the empty first segment is what keeps the leading separator of an
				// absolute path, e.g. "/a" gives "/a/" rather than "a/".
				if(fileWord[i].length()>0 || i == 0){
					arrangefile += fileWord[i]+"/";
				}
			}
		}
		else{
			// Reached when the input holds nothing but separators, such as "/" or "\\", because
			// split drops trailing empty strings and returns an empty array.
			arrangefile = "/";
		}
		return arrangefile;
	}
	
}
