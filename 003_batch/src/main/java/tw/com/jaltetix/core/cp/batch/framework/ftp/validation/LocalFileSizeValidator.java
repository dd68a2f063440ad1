/*
 * Verifies a completed transfer by size. Each overload first lets the wrapped strategy run. It
 * then reads the length of the local file at local path plus name, and throws if that differs from
 * the size recorded in the transfer info. Because the check follows the delegate, a mismatch is
 * reported only after the file has been written.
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

public class LocalFileSizeValidator extends DelegateTransferStrategy {

	public LocalFileSizeValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// The delegate must finish first; checking earlier would read a missing or stale file.
		transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
		
	    // File.length returns 0 for a missing file, so with an expected size of 1024 a missing
	    // file gives 0 != 1024 and throws. Only an expected size of 0 would let a missing file
	    // pass.
	    final long localFileSize = new File(transferFileInfo.getLocalPath() + transferFileInfo.getName()).length();
		
		if (transferFileInfo.getSize() != localFileSize) {
			throw new Exception("size of downloaded file: " + transferFileInfo.getName() + " is not the same with remote!");
		}
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// Same order as the FTP overload: transfer first, then compare sizes.
		transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
		
	    final long localFileSize = new File(transferFileInfo.getLocalPath() + transferFileInfo.getName()).length();
		
		if (transferFileInfo.getSize() != localFileSize) {
			throw new Exception("size of downloaded file: " + transferFileInfo.getName() + " is not the same with remote!");
		}
		
	}
	
	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
		// FTPS overload with the same order and the same size comparison.
		transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
		
	    final long localFileSize = new File(transferFileInfo.getLocalPath() + transferFileInfo.getName()).length();
		
		if (transferFileInfo.getSize() != localFileSize) {
			throw new Exception("size of downloaded file: " + transferFileInfo.getName() + " is not the same with remote!");
		}
	}
}
