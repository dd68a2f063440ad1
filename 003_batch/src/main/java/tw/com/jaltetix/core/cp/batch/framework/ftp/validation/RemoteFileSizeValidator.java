/*
 * Checks a finished upload by size. Each overload runs the wrapped strategy first, then asks the
 * server for the remote file's size. It throws if that differs from the size held in the transfer
 * info. FTP and FTPS take the size from the first entry of listFiles on the full remote path; SFTP
 * takes it from the first entry of its own listing.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.validation;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPFileData;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class RemoteFileSizeValidator extends DelegateTransferStrategy {

	public RemoteFileSizeValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// The delegate must complete first so the listing reflects the file just uploaded.
		transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
		
	    // Only the first listed entry is read; an empty listing throws
	    // ArrayIndexOutOfBoundsException before any comparison.
	    final long remoteFileSize = ftpUtil.ftpClient.listFiles(transferFileInfo.getRemotePath() + transferFileInfo.getName())[0].getSize();
		
		// E.g. an expected size of 2048 with a server size of 2048 passes, while a server size of
		// 2000 throws.
		if (transferFileInfo.getSize() != remoteFileSize) {
			throw new Exception("size of uploaded file: " + transferFileInfo.getName() + " is not the same with local!");
		}
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
		
	    // The first listing element is cast to SFTPFileData, and the size comes from its
	    // getFileSize.
	    final long remoteFileSize = ((SFTPFileData) sftpUtil.listNames(transferFileInfo.getRemotePath() + transferFileInfo.getName()).get(0)).getFileSize();
		
		if (transferFileInfo.getSize() != remoteFileSize) {
			throw new Exception("size of uploaded file: " + transferFileInfo.getName() + " is not the same with local!");
		}
	}
	
	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
		transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
		
	    // FTPS variant of the same size read and comparison.
	    final long remoteFileSize = ftpsUtil.ftpsClient.listFiles(transferFileInfo.getRemotePath() + transferFileInfo.getName())[0].getSize();
		
		if (transferFileInfo.getSize() != remoteFileSize) {
			throw new Exception("size of uploaded file: " + transferFileInfo.getName() + " is not the same with local!");
		}		
	}
}
