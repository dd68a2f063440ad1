package tw.com.jaltetix.core.cp.batch.util;

/**
 * One entry of an SFTP listing (name, size, directory flag), as SFTPUtil returns it. The fields
 * are those of core.ftp.batch.util.SFTPFileData, so that 006_framework's callers take the same
 * entries.
 */
public class SFTPFileData extends tw.com.jaltetix.core.ftp.batch.util.SFTPFileData {
}
