/*
 * Copies, zips and prunes files under configured directories as a batch job. main builds the
 * instance from a Spring XML file, sets the batch date and calls run. process first creates the
 * backupfile and work4file folders under houseKeepingHome. Then, for each valid setting,
 * handleBackupFilesSetting copies one past day's files into work4file, zips them into
 * backupfile/yyyyMM, deletes files older than the keep window, and empties work4file again.
 * work4file is shared by all settings, so it is cleaned at the start and end of each one to keep
 * one setting's files out of another's zip.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFilter;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ZipUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 備份log, export file出來並且進行備份, 最後進行刪除
 */
public class LogBackup2File extends AbstractBatchBasic {

    private static Logger log = Logger.getLogger(LogBackup2File.class);

    // spring xml file path
    private static final String SPRING_PATH = "config/batch/housekeeping/LogBackup2File/spring.xml";

    // backupfile dir
    private static final String BACKUPFILE = "backupfile";

    // work4file dir
    private static final String WORK4FILE = "work4file";

    private static final String EXT_ZIP = ".zip";

    // 資料日期
    protected String batchDate = "";

    /**
     * The default stays relative and resolves against the working directory; only values passed
     * through the setter are made absolute.
     */
    protected String houseKeepingHome = "output_dir";

    /**
     * Raw list of BackupFilesSetting objects, injected through the setter, which casts each
     * element, so any other element type throws ClassCastException.
     */
    protected List backupFilesSettings = null;

    protected String exportDirString = "";

    protected File exportDir = null;

    protected String work4fileDirString = "";

    protected File work4fileDir = null;

    /**
     * @return the backupFilesSettings
     */
    public List getBackupFilesSettings() {
        return backupFilesSettings;
    }

    /**
     * @param backupFilesSettings the backupFilesSettings to set
     */
    public void setBackupFilesSettings(List backupFilesSettings) {
        // A null list is ignored and the previous value kept. Each directory is normalized in
        // place on the caller's objects; if normalize returns null because the path climbs above
        // its root, the directory becomes null and isValidBackupFilesSetting rejects the setting.
        if (backupFilesSettings != null) {
            for (int i = 0; i < backupFilesSettings.size(); i++) {
                BackupFilesSetting bfs = (BackupFilesSetting) backupFilesSettings.get(i);

                if (!StringUtil.isEmpty(bfs.getDirectory())) {
                    String newDirectory = FilenameUtils.separatorsToUnix(FilenameUtils
                            .normalize(bfs.getDirectory()));
                    bfs.setDirectory(newDirectory);
                }
            }

            this.backupFilesSettings = backupFilesSettings;
        }
    }

    /**
     * @return the batchDate
     */
    public String getBatchDate() {
        return batchDate;
    }

    /**
     * @param batchDate the batchDate to set
     */
    public void setBatchDate(String batchDate) {
        // An empty or invalid value falls back to today, taken as the first eight characters of
        // DateUtil's today string.
        if (!StringUtil.isEmpty(batchDate) && DateUtil.isValidDate(batchDate)) {
            this.batchDate = batchDate;
        } else {
            // today
            this.batchDate = DateUtil.getTodayString().substring(0, 8);
        }
    }

    /**
     * @return the houseKeepingHome
     */
    public String getHouseKeepingHome() {
        return houseKeepingHome;
    }

    /**
     * @param houseKeepingHome the houseKeepingHome to set
     */
    public void setHouseKeepingHome(String houseKeepingHome) {
        // An empty value keeps the current home.
        if (!StringUtil.isEmpty(houseKeepingHome)) {
            this.houseKeepingHome = FilenameUtils.separatorsToUnix(FilenameUtils
                    .normalize(new File(houseKeepingHome).getAbsolutePath()));
        }
    }

    /**
     * to valid backup files setting
     * 
     * @param bfs the BackupFilesSetting object
     * @return boolean
     */
    private boolean isValidBackupFilesSetting(BackupFilesSetting bfs) {
        // Rejects a setting that lacks a name or a directory, whose directory is missing or is a
        // plain file, or that has negative day counts. Zero day counts pass here and only switch
        // off the matching step in handleBackupFilesSetting.
        if (bfs == null) {
            return false;
        }

        if (StringUtil.isEmpty(bfs.getName())) {
            return false;
        }

        if (StringUtil.isEmpty(bfs.getDirectory())) {
            return false;
        }

        File f = new File(bfs.getDirectory());
        if (!f.exists() || f.isFile()) {
            log.info(new StringBuilder("###").append(bfs.getDirectory()).append("###").toString());
            log.info(new StringBuilder("exists:").append(f.exists()).toString());
            log.info(new StringBuilder("isFile:").append(f.isFile()).toString());
            return false;
        }

        if (bfs.getBeforeDays() < 0 || bfs.getKeepDays() < 0) {
            return false;
        }

        return true;
    }

    /**
     * backup files initial
     * 
     * @throws Exception
     */
    public void initialBackupFiles() throws Exception {
        // backup dir
        exportDirString = FilenameUtils.separatorsToUnix(FilenameUtils.normalize(houseKeepingHome
                + "/" + BACKUPFILE));
        exportDir = new File(exportDirString);

        // A plain file holding the folder's name is deleted so that forceMkdir can create the
        // directory; forceMkdir throws if creation still fails.
        if (exportDir.exists() && exportDir.isFile()) {
            exportDir.delete();
        }

        if (!exportDir.exists()) {
            FileUtils.forceMkdir(exportDir);
        }

        // work4file dir
        work4fileDirString = FilenameUtils.separatorsToUnix(FilenameUtils
                .normalize(houseKeepingHome + "/" + WORK4FILE));
        work4fileDir = new File(work4fileDirString);

        if (work4fileDir.exists() && work4fileDir.isFile()) {
            work4fileDir.delete();
        }

        if (!work4fileDir.exists()) {
            FileUtils.forceMkdir(work4fileDir);
        }
    }

    /**
     * handle each backup files setting
     * 
     * @param bfs the BackupFilesSetting object
     */
    @SuppressWarnings("unchecked")
    public void handleBackupFilesSetting(BackupFilesSetting bfs) throws Exception {
        // 把work4file內容刪除
        FileUtils.cleanDirectory(work4fileDir);

        // Backs up exactly one day, the one beforeDays before batchDate; with beforeDays 3 that is
        // the day three days before the batch date.
        if (bfs.getBeforeDays() > 0) {
            String beforeDate = DateUtil.addDate(batchDate, (bfs.getBeforeDays() * -1));

            // date1 and date2 span that whole day, from 00:00:00 to 23:59:59.
            Date date1 = DateUtil.string2Date(new StringBuilder(beforeDate).append("000000")
                    .toString(), "yyyyMMddHHmmss");
            Date date2 = DateUtil.string2Date(new StringBuilder(beforeDate).append("235959")
                    .toString(), "yyyyMMddHHmmss");

            log.info(new StringBuilder("bfs:").append(bfs).toString());
            log.info(new StringBuilder("beforeDate:").append(beforeDate).toString());

            // 把某段時間內的檔案複製進work4file
            IOFileFilter fileFilter = FileFilterUtils.orFileFilter(FileFilterUtils.andFileFilter(
                    FileFilterUtils.ageFileFilter(date1, false), FileFilterUtils.ageFileFilter(
                            date2, true)), new WildcardFilter(new StringBuilder("*").append(
                    beforeDate).append("*").toString()));
            // The filter accepts a file that is newer than date1 and not newer than date2, or
            // whose name contains beforeDate anywhere. TrueFileFilter makes the listing descend
            // into every subfolder.
            File[] matchFiles = FileUtils.convertFileCollectionToFileArray(FileUtils.listFiles(
                    new File(bfs.getDirectory()), fileFilter, TrueFileFilter.INSTANCE));
            if (matchFiles != null && matchFiles.length > 0) {
                for (int i = 0; i < matchFiles.length; i++) {
                    File matchFile = matchFiles[i];

                    // 複製到work4file
                    String srcFile = FilenameUtils.separatorsToUnix(matchFile.getAbsolutePath());
                    String baseDir = FilenameUtils.separatorsToUnix(new File(bfs.getDirectory())
                            .getAbsolutePath());
                    // The destination keeps the file's path relative to the setting's directory,
                    // so subfolders are rebuilt inside work4file. The true argument to copyFile
                    // preserves the modification time.
                    String destFile = new File(work4fileDir, srcFile.substring(baseDir.length()))
                            .getPath();
                    FileUtils.copyFile(new File(srcFile), new File(destFile), true);
                }

                // check use first Dir's name
                if (bfs.isFirstDir2NameFlag()) {
                    // list the directories used work4file.
                    File[] files = work4fileDir.listFiles((java.io.FileFilter) DirectoryFileFilter.INSTANCE);
                    // listFiles returns null if the directory cannot be read, and the loop would
                    // then throw; the exception is caught and logged in process.
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // zip work4File to backupfile
                        StringBuilder sbZipFile = new StringBuilder(exportDirString).append("/")
                                .append(beforeDate.substring(0, 6)).append("/").append(
                                        bfs.getName()).append("_").append(file.getName()).append(
                                        "_").append(beforeDate).append(EXT_ZIP);
                        String zipFile = sbZipFile.toString();
                        log.info(new StringBuilder("zipFile:").append(zipFile).toString());

                        // Creates the month folder on first use.
                        File zipDir = new File(zipFile).getParentFile();
                        if (!zipDir.exists()) {
                            zipDir.mkdirs();
                        }

                        StringBuilder srcSbe = new StringBuilder(work4fileDirString).append("/")
                                .append(file.getName());

                        ZipUtil.ZipFolder(zipFile, srcSbe.toString(), "");
                    }
                } else {
                    // zip work4File to backupfile
                    StringBuilder sbZipFile = new StringBuilder(exportDirString).append("/")
                            .append(beforeDate.substring(0, 6)).append("/").append(bfs.getName())
                            .append("_").append(beforeDate).append(EXT_ZIP);
                    String zipFile = sbZipFile.toString();
                    log.info(new StringBuilder("zipFile:").append(zipFile).toString());

                    File zipDir = new File(zipFile).getParentFile();
                    if (!zipDir.exists()) {
                        zipDir.mkdirs();
                    }

                    ZipUtil.ZipFolder(zipFile, work4fileDirString, "");
                }
            } else {
                log.info("matchFiles is null or empty!");
            }
        } else {
            log.info("beforeDays <= 0, not to do backup file action!");
        }

        // Deletion does not depend on the backup step: it runs whenever keepDays is positive, even
        // if nothing was zipped above.
        if (bfs.getKeepDays() > 0) {
            String deleteDate = DateUtil.addDate(batchDate, (bfs.getKeepDays() * -1));

            // The cutoff is the end of the day keepDays before batchDate. ageFileFilter(d1, true)
            // accepts files modified at or before it, searched recursively.
            Date d1 = DateUtil.string2Date(new StringBuilder(deleteDate).append("235959")
                    .toString(), "yyyyMMddHHmmss");

            log.info(new StringBuilder("deleteDate:").append(deleteDate).toString());

            // 找出來那麼舊的檔案
            File[] deleteFiles = FileUtils.convertFileCollectionToFileArray(FileUtils.listFiles(
                    new File(bfs.getDirectory()), FileFilterUtils.ageFileFilter(d1, true),
                    TrueFileFilter.INSTANCE));
            if (deleteFiles != null && deleteFiles.length > 0) {
                List deleteDirs = new ArrayList();
                for (int i = 0; i < deleteFiles.length; i++) {
                    File deleteFile = deleteFiles[i];
                    log.info(new StringBuilder("deleteFile:").append(deleteFile).toString());
                    // 刪除檔案
                    FileUtils.forceDelete(deleteFile);

                    // 取得資料夾路徑
                    String fn = FilenameUtils.separatorsToUnix(deleteFile.toString());

                    // The path is split to find date-named folders. Every folder segment that
                    // DateUtil.isValidDate accepts is recorded, without duplicates, as a directory
                    // to remove after the files.
                    String tokens[] = fn.split("/");

                    // The loop stops before the last token because that token is the file name
                    // itself.
                    for (int j = 0; j < tokens.length - 1; j++) {
                        if (DateUtil.isValidDate(tokens[j])) {
                            String dir = new StringBuilder(fn.substring(0, fn.indexOf(tokens[j])))
                                    .append("/").append(tokens[j]).toString();

                            if (!deleteDirs.contains(dir)) {
                                deleteDirs.add(dir);
                            }
                        }
                    }
                }

                // 刪除目錄
                for (int i = 0; i < deleteDirs.size(); i++) {
                    String dir = (String) deleteDirs.get(i);
                    log.info(new StringBuilder("deleteDir:").append(dir).toString());
                    // forceDelete removes the whole folder tree, including any newer files still
                    // inside it. It throws if the folder is already gone.
                    FileUtils.forceDelete(new File(dir));
                }
            } else {
                log.info("deleteFiles is null or empty!");
            }

        } else {
            log.info("keeyDays <= 0, not to do delete file action!");
        }

        // 把work4file內容刪除
        FileUtils.cleanDirectory(work4fileDir);
    }

    /**
     * do process
     * 
     * @param argv the String[] object
     */
    @Override
    public void process(String[] argv) throws Exception {
        // 基本檢查
        if (backupFilesSettings == null || backupFilesSettings.size() <= 0) {
            // With no settings, it returns before any folder is created.
            log.warn("backupFilesSettings is null or empty!");
            return;
        }

        // Must run before the loop because handleBackupFilesSetting cleans and fills work4fileDir
        // and writes under exportDirString.
        initialBackupFiles();

        for (int i = 0; i < backupFilesSettings.size(); i++) {
            BackupFilesSetting bfs = (BackupFilesSetting) backupFilesSettings.get(i);
            if (isValidBackupFilesSetting(bfs)) {
                // A failure in one setting is logged and the loop goes on with the next setting.
                try {
                    handleBackupFilesSetting(bfs);
                } catch (Exception ignore) {
                    log.warn(new StringBuilder("handleBackupFilesSetting error:").append(
                            ignore.getMessage()).toString(), ignore);
                }
            } else {
                log.warn(new StringBuilder("invalid BackupFilesSetting object!").append(bfs)
                        .toString());
            }
        }
    }

    /**
     * get instance
     * 
     */
    public static LogBackup2File getInstance() {
        // Builds a new Spring context on each call, with SPRING_PATH resolved from the working
        // directory, and returns the bean named logBackup2File.
        ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
        LogBackup2File instance = (LogBackup2File) apContext.getBean("logBackup2File");
        return instance;
    }

    /**
     * main
     * 
     */
    public static void main(String[] args) {
        LogBackup2File logBackup2File = null;

        // date
        String batchDate = System.getProperty("date", "");

        try {
            logBackup2File = getInstance();
            // Set after Spring wiring, so the "date" system property decides the batch date; when
            // it is empty, the setter uses today.
            logBackup2File.setBatchDate(batchDate);
            logBackup2File.run(args);
        } catch (Exception ignore) {
            log.warn(new StringBuilder("LogBackup2File run fail:").append(ignore.getMessage())
                    .toString(), ignore);
            // Exits with status 1 so the caller sees the failure.
            System.exit(1);
        }
    }
}
