/*
 * Refuses to start a transfer when the target file already appears on the remote side. Each
 * overload lists the full remote path through its client and throws if the listing shows exactly
 * one matching entry. Otherwise the wrapped strategy runs. FTP and FTPS decide from the listing's
 * text; SFTP decides from the returned entry's file name.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.validation;

import java.util.Objects;
import java.util.Vector;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPFileData;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class RemoteFileNotExistValidator extends DelegateTransferStrategy {

	public RemoteFileNotExistValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// listNames returns null when the listing cannot be obtained; that case, like zero or
		// several entries, lets the transfer go ahead.
		final String[] remoteFiles = ftpUtil.ftpClient.listNames(transferFileInfo.getRemotePath() + transferFileInfo.getName());
	    
		// A single line containing "NO SUCH" in any letter case is treated as a missing-file
		// reply, not as a file. Any other single entry, such as "/out/a.txt", throws.
		if (remoteFiles != null && remoteFiles.length == 1 && !remoteFiles[0].toUpperCase().contains("NO SUCH")) {
			throw new Exception("remote file: " + transferFileInfo.getName() + " already exist!");
		}
		
		transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		final Vector<SFTPFileData> remoteFiles = sftpUtil.listNames(transferFileInfo.getRemotePath() + transferFileInfo.getName());
	    
		// Objects.equals tolerates a null file name. The entry blocks the transfer only if its
		// name exactly equals the transfer's name, so one unrelated entry does not.
		if (remoteFiles != null && remoteFiles.size() == 1 && Objects.equals(remoteFiles.get(0).getFileName(), transferFileInfo.getName())) {
			throw new Exception("remote file: " + transferFileInfo.getName() + " already exist!");
		}
		
		transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
	}
	
	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
		// Same listing test as the FTP overload, run on the FTPS client.
		final String[] remoteFiles = ftpsUtil.ftpsClient.listNames(transferFileInfo.getRemotePath() + transferFileInfo.getName());
	    
		if (remoteFiles != null && remoteFiles.length == 1 && !remoteFiles[0].toUpperCase().contains("NO SUCH")) {
			throw new Exception("remote file: " + transferFileInfo.getName() + " already exist!");
		}
		
		transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
	}
}
