package tw.com.jaltetix.core.ftp.batch.util;

/**
 * The FTP client of this package: core.cp.batch.util.FTPUtil under this package's name.
 */
public class FTPUtil extends tw.com.jaltetix.core.cp.batch.util.FTPUtil {

    public FTPUtil(String site) {
        super(site);
    }

    public FTPUtil(String host, int port, String username, String password) {
        super(host, port, username, password);
    }
}
