/*
 * Blocks an upload whose target already exists on the remote side, and otherwise delegates to the
 * wrapped strategy. The protocol code chooses the check: "X" tests a local File at the remote
 * path, "0" and "2" list names through the FTP or FTPS client, and "1" lists through the SFTP
 * helper. Any other code skips the check. The target is the remote path and the name concatenated.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.validation;

import java.io.File;
import java.util.Objects;
import java.util.Vector;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.core.ftp.batch.util.FTPSUtil;
import tw.com.jaltetix.core.ftp.batch.util.FTPUtil;
import tw.com.jaltetix.core.ftp.batch.util.SFTPFileData;
import tw.com.jaltetix.core.ftp.batch.util.SFTPUtil;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class RemoteFileNotExistValidator extends DelegateTransferStrategy {

	public RemoteFileNotExistValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo tbFtpInfoInfo, TbFileInfoInfo tbFileInfoInfo, Object ftp, TransferFileInfo tfi) throws Exception{
		if(tbFtpInfoInfo.getFtpProtocol().equals("X")){
			if(new File(tfi.getRemotePath()+tfi.getName()).exists())
				throw new Exception("remote file: "+tfi.getName()+" already exist!");
		}else if(tbFtpInfoInfo.getFtpProtocol().equals("0")){
			FTPUtil ftpUtil = (FTPUtil)ftp;
			String[] names = ftpUtil.ftpClient.listNames(tfi.getRemotePath()+tfi.getName());
			// A listing of exactly one name counts as an existing file unless that name contains
			// "NO SUCH" in any letter case. A null result, no names, or more than one name lets
			// the upload go on.
			if(names!=null && names.length==1 && !names[0].toUpperCase().contains("NO SUCH"))
				throw new Exception("remote file: "+tfi.getName()+" already exist!");
		}else if(tbFtpInfoInfo.getFtpProtocol().equals("1")){
			SFTPUtil sftpUtil = (SFTPUtil)ftp;
			Vector<SFTPFileData> v = sftpUtil.listNames(tfi.getRemotePath()+tfi.getName());
			// For SFTP, the single entry must also carry exactly the file name. The comparison
			// uses Objects.equals, so a null entry name does not throw.
			if(v!=null && v.size()==1 && Objects.equals(v.get(0).getFileName(), tfi.getName()))
				throw new Exception("remote file: "+tfi.getName()+" already exist!");
		}else if(tbFtpInfoInfo.getFtpProtocol().equals("2")){
			FTPSUtil ftpsUtil = (FTPSUtil)ftp;
			String[] names = ftpsUtil.ftpsClient.listNames(tfi.getRemotePath()+tfi.getName());
			if(names!=null && names.length==1 && !names[0].toUpperCase().contains("NO SUCH"))
				throw new Exception("remote file: "+tfi.getName()+" already exist!");
		}
		transferStrategy.transfer(tbFtpInfoInfo, tbFileInfoInfo, ftp, tfi);
	}

}
