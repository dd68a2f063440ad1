/*
 * Wraps another transfer strategy so that, for the FTP and FTPS clients, the connection is
 * switched to binary file type before the wrapped transfer runs. The SFTP overload passes straight
 * through with no change. A failed switch throws before the delegate is called, so no transfer
 * starts in that case.
 */
package tw.com.jaltetix.core.cp.batch.framework.ftp.validation;

import org.apache.commons.net.ftp.FTP;

import tw.com.jaltetix.core.cp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.cp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.cp.batch.util.FTPUtil;
import tw.com.jaltetix.core.cp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class BinaryFileTypeValidator extends DelegateTransferStrategy {

	/**
	 * The given strategy becomes the delegate that each transfer overload calls once its own step
	 * succeeds.
	 */
	public BinaryFileTypeValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

    @Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPUtil ftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		// setFileType returns false when the server rejects the change. Binary mode moves bytes
		// without line-ending conversion.
		final boolean isSuccess = ftpUtil.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		
		if (!isSuccess) {
			throw new Exception("change to binary file type failure!");
	    }
		
		transferStrategy.transfer(ftpInfo, fileInfo, ftpUtil, transferFileInfo);
	}
    
    @Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, SFTPUtil sftpUtil, TransferFileInfo transferFileInfo) throws Exception {
		transferStrategy.transfer(ftpInfo, fileInfo, sftpUtil, transferFileInfo);
	}

	@Override
	public void transfer(TbFtpInfoInfo ftpInfo, TbFileInfoInfo fileInfo, FTPSUtil ftpsUtil, TransferFileInfo transferFileInfo) throws Exception {
		// Same switch and failure check as the FTP overload, applied to the FTPS client.
		final boolean isSuccess = ftpsUtil.ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);
		
		if (!isSuccess) {
			throw new Exception("change to binary file type failure!");
	    }
		
		transferStrategy.transfer(ftpInfo, fileInfo, ftpsUtil, transferFileInfo);
	}
}
