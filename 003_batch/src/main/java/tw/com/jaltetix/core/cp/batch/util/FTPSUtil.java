/*
 * Moves files between the local file system and an FTPS server through an Apache Commons Net
 * FTPSClient. Connection settings come either from config/ftp.properties, looked up by site name,
 * or from constructor arguments. Passwords are decrypted through CipherUtil unless
 * setNoEncryptPassword is used. Callers connect first, then call get, mget, put, mput, rename,
 * delete or getFileList, then logout and disconnect. Most of these change the client's remote
 * working directory and leave it changed, so that state carries into the next call; mget, mput and
 * getFileList recurse through subdirectories.
 */
package tw.com.jaltetix.core.cp.batch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.util.CipherUtil;

/**
 * ftp/get, ftp/put utility program
 */
public class FTPSUtil {
    private static final Logger logger = Logger.getLogger(FTPSUtil.class);
    /**
     * The path is relative to the process working directory. Property keys are the site name
     * followed by one of the identifiers below; for example, site "default" reads
     * "default.ftp.site.ip".
     */
    private static String FTP_CONFIG = "config/ftp.properties";
    private static String SITE_IP_IDENTIFIER = ".ftp.site.ip";
    private static String SITE_PORT_IDENTIFIER = ".ftp.site.port";
    private static String SITE_USERNAME_IDENTIFIER = ".ftp.site.username";
    private static String SITE_PASSWORD_IDENTIFIER = ".ftp.site.password";
    /**
     * Passed to the FTPSClient constructor, which uses explicit mode: the connection is secured by
     * a command sent after connecting.
     */
    private static String protocol = "SSL";
    private Properties prop;
    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * Shared by every method. Its current remote working directory persists between calls, so one
     * transfer method's directory changes affect the next one.
     */
    public FTPSClient ftpsClient;

    /**
     * FTPSUtil constructor
     */
    public FTPSUtil(String site) {
        // init runs before any field is set, so an IOException from loading the file leaves host,
        // username and password null and port 0, with only a warning logged. A missing or
        // non-numeric port value instead makes Integer.parseInt throw NumberFormatException out of
        // the constructor, since only IOException is caught.
        try {
            init();
            if (site == null || site.equals("")) {
                site = "default";
            }
            host =
                prop.getProperty(site + SITE_IP_IDENTIFIER);
            port =
                Integer.parseInt(prop.getProperty(site + SITE_PORT_IDENTIFIER));

            username =
                prop.getProperty(site + SITE_USERNAME_IDENTIFIER);
            // The stored password is in encrypted form; it is decrypted here so that login
            // receives plain text.
            password =
                new String(
                    CipherUtil.decrypt(
                        prop.getProperty(
                            site + SITE_PASSWORD_IDENTIFIER)));
        } catch (IOException ie) {
            logger.warn(
                "load ftp.properties fail:" + ie.fillInStackTrace());
        }
        ftpsClient = new FTPSClient(protocol);

    }

    /**
     * FTPSUtil constructor
     */
    public FTPSUtil(
        String host,
        int port,
        String username,
        String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        // The password argument must be in encrypted form, as in the properties file. Call
        // setNoEncryptPassword afterwards to supply a plain one instead.
        this.password = new String(CipherUtil.decrypt(password));
        ftpsClient = new FTPSClient(protocol);
    }
    /**
     * init method
     * @throws IOException
     */
    private void init() throws IOException {
        prop = new Properties();
        FileInputStream fis = new FileInputStream(FTP_CONFIG);
        try {
            prop.load(fis);
        } finally {
            fis.close();
        }
    }

    /**
     * Stores the password as given, with no decryption, unlike setPassword and both constructors.
     */
    public void setNoEncryptPassword(String password) {
        this.password = password;

    }
    /**
     * connect to remote ftp site
     * @throws Exception
     */
    public void connect() throws Exception {
        // Must be called before any transfer. The trust manager accepts a server certificate only
        // if it is currently valid and performs no other checks. A refused login throws with the
        // server's reply text.
        ftpsClient.setTrustManager(
            TrustManagerUtils.getValidateServerCertificateTrustManager());
        ftpsClient.connect(host, port);
        if (!ftpsClient.login(username, password))
            throw new Exception(
                "login fail:" + ftpsClient.getReplyString());
        logger.info("getReplyCode: " + ftpsClient.getReplyCode());

    }
    /**
     * logout from ftp site
     * @return true if the logout succeeded
     * @throws Exception
     */
    public boolean logout() throws Exception {
        return ftpsClient.logout();
    }
    /**
     * disconnect from ftp server
     * @throws Exception
     */
    public void disconnect() throws Exception {
        ftpsClient.disconnect();
    }
    /**
     *  setter for username
     */
    public void setUsername(String username) {
        this.username = username;
    }
    /**
     * setter for password
     */
    public void setPassword(String password) {
        this.password = new String(CipherUtil.decrypt(password));
    }
    /**
     * get the reply from ftp server
     */
    public String getReplyString() {
        return ftpsClient.getReplyString();
    }
    /**
     * get the reply code from ftp server
     */
    public int getReplyCode() {
        return ftpsClient.getReplyCode();
    }
    /**
     * Downloads one file in binary mode and returns the reply code of the last server command.
     */
    public int get(
        String remoteDir,
        String localDir,
        String remoteFilename,
        String localFilename)
        throws Exception {
        ftpsClient.setFileType(FTPSClient.BINARY_FILE_TYPE);
        File localPath = new File(localDir);
        if (!localPath.exists())
            throw new Exception("local directory not exist");
        // Leaves the client in remoteDir afterwards. Only an exact name match is downloaded; with
        // no match nothing is written and an exception is thrown.
        if (ftpsClient.changeWorkingDirectory(remoteDir)) {
            FTPFile[] files = ftpsClient.listFiles();
            boolean found = false;
            for (int i = 0; i < files.length; i++) {
                if (remoteFilename.equals(files[i].getName())) {
                    found = true;
                    // The names are joined by plain concatenation: "/data/in/" + "a.txt" gives
                    // "/data/in/a.txt", but "/data/in" would give "/data/ina.txt", so localDir
                    // must end with a separator.
                    File localFile = new File(localDir + localFilename);
                    FileOutputStream fos = new FileOutputStream(localFile);
                    try {
                        ftpsClient.retrieveFile(files[i].getName(), fos);
                    } finally {
                        fos.close();
                    }
                }
            }
            if (!found)
                throw new Exception("no such remote file:" + remoteDir + "/" + remoteFilename);
            return getReplyCode();
        } else {
            logger.debug("change fail " + getReplyCode());
            throw new Exception("remote directory not exist");
        }
    }
    /**
     * ftp mget method,
     * this method will get all the files recursively under
     * the given directory
     */
    public int mget(String remoteDir, String localDir) throws Exception {
        ftpsClient.setFileType(FTPSClient.BINARY_FILE_TYPE);
        File localPath = new File(localDir);
        if (!localPath.exists())
            throw new Exception("local directory not exist");
        if (ftpsClient.changeWorkingDirectory(remoteDir)) {
            logger.debug("remoteDir=" + remoteDir);
            FTPFile[] files = ftpsClient.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Entries whose names could point outside localDir are skipped with a warning
                // instead of downloaded, such as "..", names containing slashes, and absolute
                // paths.
                if (!isSingleName(files[i].getName())) {
                    logger.warn(
                        "skip remote entry:" + files[i].getName());
                    continue;
                }
                if (files[i].isFile()) {
                    logger.debug(
                        "local file:" + localDir + files[i].getName());
                    File localFile =
                        new File(localDir + files[i].getName());
                    FileOutputStream fos =
                        new FileOutputStream(localFile);
                    try {
                        ftpsClient.retrieveFile(files[i].getName(), fos);
                    } finally {
                        fos.close();
                    }
                } else {
                    // The local subdirectory is created if it is missing. It is given a trailing
                    // separator so that the recursive call can concatenate file names onto it.
                    String dir =
                        localDir + files[i].getName() + File.separator;
                    File local = new File(dir);
                    if (!local.exists())
                        local.mkdir();
                    // The recursive call enters the child by its relative name. The change to the
                    // parent afterwards brings the client back to remoteDir, so the relative names
                    // of later siblings still resolve.
                    mget(files[i].getName(), dir);
                    ftpsClient.changeToParentDirectory();
                }
            }
            return getReplyCode();
        } else {
          logger.warn("no such remote direcotry:" + remoteDir);
            throw new Exception(
                "no such remote directory:" + remoteDir);
        }
    }
    /**
     * whether the given name is a single path component
     */
    private static boolean isSingleName(String name) {
        // Rejects null, empty, "." and "..", any name containing a forward or backward slash, and
        // any name that java.io.File treats as absolute on this platform. For example,
        // "report.txt" passes, while "../x" and "sub/x" fail.
        return name != null
            && name.length() > 0
            && !name.equals(".")
            && !name.equals("..")
            && name.indexOf('/') < 0
            && name.indexOf('\\') < 0
            && !new File(name).isAbsolute();
    }
    /**
     * ftp put , upload a file
     * @param localDir
     * @param remoteDir
     * @param localFilename
     * @param remoteFilename
     * @throws Exception
     */
    public void put(
        String localDir,
        String remoteDir,
        String localFilename,
        String remoteFilename)
        throws Exception {
        // Uploads with appendFile, so an existing remote file of the same name is extended rather
        // than replaced. The local file is localDir + localFilename, so localDir needs a trailing
        // separator.
        ftpsClient.setFileType(FTPSClient.BINARY_FILE_TYPE);
        File localFile = new File(localDir + localFilename);

        if (!localFile.exists()) {
            throw new Exception(
                "no such local file:" + localDir + localFilename);
        }

        if (ftpsClient.changeWorkingDirectory(remoteDir)) {
            FileInputStream fis = new FileInputStream(localFile);
            try {
                if (!ftpsClient.appendFile(remoteFilename, fis))
                    throw new Exception("upload fail:" + getReplyString());
            } finally {
                fis.close();
            }
        } else {
          logger.warn("no such remote direcotry:" + remoteDir);
            throw new Exception(
                "no such remote directory:" + remoteDir);
        }
    }
    /**
     * ftp mput method ,
     * upload all files under the given directory recursively
     * @param localDir
     * @param remoteDir
     * @throws Exception
     */
    public void mput(String localDir, String remoteDir)
        throws Exception {
        // localDir must end with a separator, because child paths are concatenated onto it; the
        // recursive call passes a path built the same way.
        ftpsClient.setFileType(FTPSClient.BINARY_FILE_TYPE);
        File locDir = new File(localDir);
        if (!locDir.exists())
            throw new Exception(
                "no such local directory:" + localDir);
        if (ftpsClient.changeWorkingDirectory(remoteDir)) {
            File[] files = locDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    File localFile =
                        new File(localDir + files[i].getName());
                    FileInputStream fis =
                        new FileInputStream(localFile);
                    try {
                        if (!ftpsClient.appendFile(files[i].getName(), fis))
                            throw new Exception("upload fail:" + getReplyString());
                    } finally {
                        fis.close();
                    }
                } else {//directory
                    // Checks for the remote subdirectory by entering it. If that fails, the
                    // subdirectory is created but not entered; otherwise the client steps back up.
                    // In both cases the recursive call starts from remoteDir and enters the child
                    // itself.
                    if (!ftpsClient.changeWorkingDirectory(files[i].getName())) {
                        if (!ftpsClient.makeDirectory(files[i].getName())) {
                            throw new Exception(
                                "create remote directory fail:"
                                    + remoteDir);
                        }
                    } else
                        ftpsClient.changeToParentDirectory();
                    mput(
                        localDir + files[i].getName() + File.separator,
                        files[i].getName());
                    // Returns to remoteDir after the child, so the relative names of later
                    // siblings stay valid.
                    ftpsClient.changeToParentDirectory();
                }
            }
        } else {
           logger.warn("no such remote direcotry:" + remoteDir);
            throw new Exception(
                "no such remote directory:" + remoteDir);
        }
    }
    /**
     * rename remote file
     * @param workingDir
     * @param from
     * @param to
     * @throws Exception
     */
    public void rename(String workingDir, String from, String to)
        throws Exception {
        // from and to resolve relative to workingDir, which stays the current directory
        // afterwards.
        if (ftpsClient.changeWorkingDirectory(workingDir))
            ftpsClient.rename(from, to);
        else
            throw new Exception(
                "rename fail : no such remote directory");
    }
    /**
     * delete remote file
     * @param remoteDir
     * @param filename
     * @throws Exception
     */
    public void delete(String remoteDir, String filename)
        throws Exception {
        // The remote path is remoteDir + filename with no separator added, so remoteDir needs a
        // trailing slash. A relative remoteDir resolves against whatever working directory earlier
        // calls left.
        if (!ftpsClient.deleteFile(remoteDir + filename))
            throw new Exception(
                "delete remote file fail:" + remoteDir + filename);
    }
    /**
     * get the matched remote file list , search recursively
     * @param rdir
     * @param regex matched file name
     * @param flist matched file list
     * @throws Exception
     */
    public void getFileList(String rdir, String regex, Vector flist)
        throws Exception {
        // Level -1 means no depth limit, so matching files at every depth are collected.
        getFileList(rdir, regex, flist, -1);
    }
    /**
     * get the matched remote file list,
     * @param rdir
     * @param regex matched file name
     * @param flist matched file list
     * @param level recursive level
     * @throws Exception
     */
    public void getFileList(
        String rdir,
        String regex,
        Vector flist,
        int level) throws Exception {
        // Lists rdir by path without changing the working directory, and adds each match to flist
        // as an "rdir/name" string. level controls depth: -1 searches everything, while a positive
        // level only descends, dropping by one per directory, and files are matched only where
        // level is 0 or -1. For example, level 1 skips rdir's own files and collects matches from
        // its direct subdirectories, which are searched at level 0 and not descended further.
        org.apache.commons.net.ftp.FTPFile[] list =
            ftpsClient.listFiles(rdir);
        if (list == null)
            return;
        for (int i = 0; i < list.length; i++) {
            // Skips the self and parent entries some servers list; following them as directories
            // would recurse without end.
            if (".".equals(list[i].getName()) || "..".equals(list[i].getName()))
                continue;
            if (list[i].isDirectory()) {
                if (level > 0 || level == -1) {
                    int dirLevel = level;
                    if (level == -1)
                        dirLevel = -1;
                    else if (level == 0)
                        dirLevel = 0;
                    else
                        dirLevel = level - 1;

                    getFileList(
                        rdir + "/" + list[i].getName(),
                        regex,
                        flist,
                        dirLevel);
                }
            } else {
                if (level <= 0) {
                    // matches() requires the whole file name to match: regex "txt" does not match
                    // "a.txt", while ".*\.txt" does. The pattern is compiled again for each file.
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(list[i].getName());
                    boolean match = m.matches();
                    if (match)
                        flist.add(
                            rdir + "/" + list[i].getName());
                }
            }
        }
    }
}
