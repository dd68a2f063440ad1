/*
 * Refuses a download whose local target already exists, and otherwise delegates to the wrapped
 * strategy. The target is the local path and the file name joined with no separator, so the local
 * path must already end with one. Because it throws before delegating, the wrapped transfer never
 * reaches an existing file.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.validation;

import java.io.File;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class LocalFileNotExistValidator extends DelegateTransferStrategy {

	public LocalFileNotExistValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo tbFtpInfoInfo, TbFileInfoInfo tbFileInfoInfo, Object ftp, TransferFileInfo tfi) throws Exception{
		File file = new File(tfi.getLocalPath()+tfi.getName());
		if(file.exists())
			throw new Exception("local file:"+tfi.getLocalPath()+tfi.getName()+" already exist!");
		transferStrategy.transfer(tbFtpInfoInfo, tbFileInfoInfo, ftp, tfi);
	}

}
