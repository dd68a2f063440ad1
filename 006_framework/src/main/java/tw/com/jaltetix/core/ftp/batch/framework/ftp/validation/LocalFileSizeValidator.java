/*
 * Verifies a download after it finishes: the wrapped strategy runs first, and then the length of
 * the local file is compared with the size recorded in the transfer info. The two paths are joined
 * by plain concatenation. A mismatch throws; for example, a recorded size of 1024 against a
 * 1000-byte file fails, and a missing file reads as length 0.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp.validation;

import java.io.File;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.DelegateTransferStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferStrategy;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

public class LocalFileSizeValidator extends DelegateTransferStrategy {

	public LocalFileSizeValidator(TransferStrategy transferStrategy) {
		super(transferStrategy);
	}

	@Override
	public void transfer(TbFtpInfoInfo tbFtpInfoInfo, TbFileInfoInfo tbFileInfoInfo, Object ftp, TransferFileInfo tfi) throws Exception{
		transferStrategy.transfer(tbFtpInfoInfo, tbFileInfoInfo, ftp, tfi);
		if(tfi.getSize()!=new File(tfi.getLocalPath()+tfi.getName()).length())
			throw new Exception("size of downloaded file: "+tfi.getName()+" is not the same with remote!");
	}

}
