package tw.com.jaltetix.core.ftp.batch.util;

/**
 * The FTPS client of this package: core.cp.batch.util.FTPSUtil under this package's name.
 */
public class FTPSUtil extends tw.com.jaltetix.core.cp.batch.util.FTPSUtil {

    public FTPSUtil(String site) {
        super(site);
    }

    public FTPSUtil(String host, int port, String username, String password) {
        super(host, port, username, password);
    }
}
