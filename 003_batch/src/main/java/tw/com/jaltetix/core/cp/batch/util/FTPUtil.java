package tw.com.jaltetix.core.cp.batch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

import tw.com.jaltetix.util.CipherUtil;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * ftp/get, ftp/put utility program: FTPSUtil's API on a plain FTPClient. Host, port and
 * credentials come from config/ftp.properties under a site prefix or from the caller; passwords
 * are held encrypted and go through CipherUtil.decrypt.
 */
public class FTPUtil {
    private static final Logger logger = Logger.getLogger(FTPUtil.class);
    private static String FTP_CONFIG = "config/ftp.properties";
    private static String SITE_IP_IDENTIFIER = ".ftp.site.ip";
    private static String SITE_PORT_IDENTIFIER = ".ftp.site.port";
    private static String SITE_USERNAME_IDENTIFIER = ".ftp.site.username";
    private static String SITE_PASSWORD_IDENTIFIER = ".ftp.site.password";
    private String host;
    private int port;
    private String username;
    private String password;
    public FTPClient ftpClient;

    /**
     * FTPUtil constructor, site of config/ftp.properties ("default" when null or empty)
     */
    public FTPUtil(String site) {
        if (site == null || site.equals("")) {
            site = "default";
        }
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(FTP_CONFIG);
            prop.load(fis);
            host = prop.getProperty(site + SITE_IP_IDENTIFIER);
            port = Integer.parseInt(prop.getProperty(site + SITE_PORT_IDENTIFIER));
            username = prop.getProperty(site + SITE_USERNAME_IDENTIFIER);
            password = new String(CipherUtil.decrypt(prop.getProperty(site + SITE_PASSWORD_IDENTIFIER)));
        } catch (IOException ie) {
            logger.warn("load ftp.properties fail:" + ie);
        } finally {
            ReleaseResource.releaseIO(fis);
        }
        ftpClient = new FTPClient();
    }

    /**
     * FTPUtil constructor, password encrypted
     */
    public FTPUtil(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = new String(CipherUtil.decrypt(password));
        ftpClient = new FTPClient();
    }

    /**
     * connect and log in to the remote ftp site
     * @throws Exception
     */
    public void connect() throws Exception {
        ftpClient.connect(host, port);
        if (!ftpClient.login(username, password))
            throw new Exception("login fail:" + ftpClient.getReplyString());
        logger.info("getReplyCode: " + ftpClient.getReplyCode());
    }

    /**
     * logout from ftp site
     */
    public boolean logout() throws Exception {
        return ftpClient.logout();
    }

    /**
     * disconnect from ftp server
     */
    public void disconnect() throws Exception {
        ftpClient.disconnect();
    }

    /**
     * get the reply from ftp server
     */
    public String getReplyString() {
        return ftpClient.getReplyString();
    }

    /**
     * get the reply code from ftp server
     */
    public int getReplyCode() {
        return ftpClient.getReplyCode();
    }

    /**
     * ftp get: the file named remoteFilename in remoteDir into localDir + localFilename (localDir
     * ends with a separator). The client stays in remoteDir.
     * @return the reply code of the transfer
     */
    public int get(String remoteDir, String localDir, String remoteFilename, String localFilename)
        throws Exception {
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        if (!new File(localDir).exists())
            throw new Exception("local directory not exist");
        if (!ftpClient.changeWorkingDirectory(remoteDir)) {
            logger.debug("change fail " + getReplyCode());
            throw new Exception("remote directory not exist");
        }
        FTPFile[] files = ftpClient.listFiles();
        boolean found = false;
        for (int i = 0; i < files.length; i++) {
            if (remoteFilename.equals(files[i].getName())) {
                found = true;
                FileOutputStream fos = new FileOutputStream(new File(localDir + localFilename));
                try {
                    ftpClient.retrieveFile(files[i].getName(), fos);
                } finally {
                    fos.close();
                }
            }
        }
        if (!found)
            throw new Exception("no such remote file:" + remoteDir + "/" + remoteFilename);
        return getReplyCode();
    }

    /**
     * ftp put: localDir + localFilename (localDir ends with a separator) into remoteDir as
     * remoteFilename, replacing a file of that name.
     */
    public void put(String localDir, String remoteDir, String localFilename, String remoteFilename)
        throws Exception {
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        File localFile = new File(localDir + localFilename);
        if (!localFile.exists())
            throw new Exception("no such local file:" + localDir + localFilename);
        if (!ftpClient.changeWorkingDirectory(remoteDir)) {
            logger.warn("no such remote direcotry:" + remoteDir);
            throw new Exception("no such remote directory:" + remoteDir);
        }
        FileInputStream fis = new FileInputStream(localFile);
        try {
            if (!ftpClient.storeFile(remoteFilename, fis))
                throw new Exception("upload fail:" + getReplyString());
        } finally {
            fis.close();
        }
    }

    /**
     * rename remote file; from and to are resolved in workingDir
     */
    public void rename(String workingDir, String from, String to) throws Exception {
        if (ftpClient.changeWorkingDirectory(workingDir))
            ftpClient.rename(from, to);
        else
            throw new Exception("rename fail : no such remote directory");
    }

    /**
     * delete remote file remoteDir + filename (remoteDir ends with "/")
     */
    public void delete(String remoteDir, String filename) throws Exception {
        if (!ftpClient.deleteFile(remoteDir + filename))
            throw new Exception("delete remote file fail:" + remoteDir + filename);
    }
}
