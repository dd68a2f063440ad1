package tw.com.jaltetix.core.cp.batch.framework.ftp;

/**
 * One file to transfer: core.ftp.batch.framework.ftp.TransferFileInfo under this package's name.
 */
public class TransferFileInfo extends tw.com.jaltetix.core.ftp.batch.framework.ftp.TransferFileInfo {
}
