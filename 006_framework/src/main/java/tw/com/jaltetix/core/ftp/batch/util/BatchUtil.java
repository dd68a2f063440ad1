package tw.com.jaltetix.core.ftp.batch.util;

/**
 * The batch helpers of this package (getTempDirectory, getWorkDirectory, ...): those of
 * core.cp.batch.util.BatchUtil under this package's name.
 */
public class BatchUtil extends tw.com.jaltetix.core.cp.batch.util.BatchUtil {
}
