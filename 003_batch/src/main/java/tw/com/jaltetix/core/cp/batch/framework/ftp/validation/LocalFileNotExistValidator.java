/*
 * Refuses to start a transfer whose local target already exists. Each overload builds the target
 * path from the transfer's local path and name, and throws if something is already there. Only
 * otherwise does it hand the same arguments to the wrapped strategy. The check runs before the
 * delegate, so an existing file stops the transfer before any bytes move. The three overloads
 * differ only in which client they forward.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.validation;

import java.io.File;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class LocalFileNotExistValidator extends DelegateTransferStrategy {

	public LocalFileNotExistValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// The path is plain string concatenation, so getLocalPath must end with a separator; e.g.
		// "/data/in/" + "a.txt" gives "/data/in/a.txt", while "/data/in" would give
		// "/data/ina.txt".
		final File localFile = new File(transferFileInfo.getLocalPath() + transferFileInfo.getName());
	    
		// File.exists is also true for a directory, so a folder with the same name blocks the
		// transfer too.
		if (localFile.exists()) {
			throw new Exception("local file:" + transferFileInfo.getLocalPath() + transferFileInfo.getName() + " already exist!");
		}
	    
		transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// Same existence check as the FTP overload, forwarding the SFTP client.
		final File localFile = new File(transferFileInfo.getLocalPath() + transferFileInfo.getName());
	    
		if (localFile.exists()) {
			throw new Exception("local file:" + transferFileInfo.getLocalPath() + transferFileInfo.getName() + " already exist!");
		}
	    
		transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
	}
	
	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
		// Same existence check again, forwarding the FTPS client.
		final File localFile = new File(transferFileInfo.getLocalPath() + transferFileInfo.getName());
	    
		if (localFile.exists()) {
			throw new Exception("local file:" + transferFileInfo.getLocalPath() + transferFileInfo.getName() + " already exist!");
		}
	    
		transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
	}
}
