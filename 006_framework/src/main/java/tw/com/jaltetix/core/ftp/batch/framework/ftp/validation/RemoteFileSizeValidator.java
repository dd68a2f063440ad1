/*
 * Verifies an upload after the wrapped strategy finishes by reading the remote file's size and
 * comparing it with the size in the transfer info. "X" reads a local File at the remote path, "0"
 * and "2" take the first entry of an FTP or FTPS file listing, and "1" takes the first entry of
 * the SFTP helper's listing. An unknown protocol code leaves the size at 0, so any nonzero
 * recorded size fails.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.validation;

import java.io.File;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPFileData;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class RemoteFileSizeValidator extends DelegateTransferStrategy {

	public RemoteFileSizeValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo tbFtpInfoInfo, TbFileInfoInfo tbFileInfoInfo, Object ftp, TransferFileInfo tfi) throws Exception{
		transferStrategy.transfer(tbFtpInfoInfo, tbFileInfoInfo, ftp, tfi);
		long size = 0;
		if(tbFtpInfoInfo.getFtpProtocol().equals("X")){
			size = new File(tfi.getRemotePath()+tfi.getName()).length();
			// The remote branches read only the first listed entry; an empty listing ends in an
			// exception, not a size mismatch.
		}else if(tbFtpInfoInfo.getFtpProtocol().equals("0")){
			FTPUtil ftpUtil = (FTPUtil)ftp;
			size = ftpUtil.ftpClient.listFiles(tfi.getRemotePath()+tfi.getName())[0].getSize();
		}else if(tbFtpInfoInfo.getFtpProtocol().equals("1")){
			SFTPUtil sftpUtil = (SFTPUtil)ftp;
			size = ((SFTPFileData)sftpUtil.listNames(tfi.getRemotePath()+tfi.getName()).get(0)).getFileSize();
		}else if(tbFtpInfoInfo.getFtpProtocol().equals("2")){
			FTPSUtil ftpsUtil = (FTPSUtil)ftp;
			size = ftpsUtil.ftpsClient.listFiles(tfi.getRemotePath()+tfi.getName())[0].getSize();
		}
		// For example, a recorded 2048 against a remote 2000 throws. Under "X", a missing file
		// reads as 0 and so matches only a recorded size of 0.
		if(tfi.getSize()!=size)
			throw new Exception("size of uploaded file: "+tfi.getName()+" is not the same with local!");
	}

}
