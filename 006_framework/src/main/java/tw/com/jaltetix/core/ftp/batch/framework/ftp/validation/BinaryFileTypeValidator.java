/*
 * Forces binary transfer mode on the connection before handing the file to the wrapped strategy.
 * The protocol code in the FTP settings decides how the untyped connection object is cast: "0" as
 * the FTP helper and "2" as the FTPS helper, and only these two codes set a mode. A refused mode
 * change throws before the wrapped strategy runs.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.validation;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class BinaryFileTypeValidator extends DelegateTransferStrategy {

	public BinaryFileTypeValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo tbFtpInfoInfo, TbFileInfoInfo tbFileInfoInfo, Object ftp, TransferFileInfo tfi) throws Exception{
		if(!tbFtpInfoInfo.getFtpProtocol().equals("X")){
			if(tbFtpInfoInfo.getFtpProtocol().equals("0")){
				FTPUtil ftpUtil = (FTPUtil)ftp;
				// 2 = binary file type
				if(!ftpUtil.ftpClient.setFileType(2))
					throw new Exception("change to binary file type failure!");
			}else if(tbFtpInfoInfo.getFtpProtocol().equals("1")){
				SFTPUtil sftpUtil = (SFTPUtil)ftp;
				
			}else if(tbFtpInfoInfo.getFtpProtocol().equals("2")){
				FTPSUtil ftpsUtil = (FTPSUtil)ftp;
				if(!ftpsUtil.ftpsClient.setFileType(2))
					throw new Exception("change to binary file type failure!");
			}
		}
		// Delegation comes after the mode change so that the wrapped transfer runs in the mode
		// just set.
		transferStrategy.transfer(tbFtpInfoInfo, tbFileInfoInfo, ftp, tfi);
	}

}
