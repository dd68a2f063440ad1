/*
 * Copies outgoing files listed in the out-control table from the work directory to the same
 * relative place under the temp directory. initial must run first: it opens the batch connection,
 * loads the file-info rows and the out-control rows with work flag 1, filters them by file type,
 * and resolves both directories. process then walks the filtered rows in order, pairs each with a
 * file-info row, builds its source path, copies it, optionally writes an empty OK file, and
 * records the outcome as work flag 3 or 9. The connection and the current-record fields are
 * instance state shared by these steps.
 */
package tw.com.jaltetix.core.cp.batch.framework.filesout;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.mgr.TbFileInfoMgr;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * expect:
 * 1. outctl records with workFlag='1'
 * 2. file info (in_out=fileInfoInOut) for above outctl files
 * output:
 * 1. copy file from workDir to tempDir
 * 2. if okFlag=1, create an empty OK file named by subFileName
 */
public class FilesOut extends AbstractBatchBasic {

    private static Logger log = Logger.getLogger(FilesOut.class);
    protected String batchDate = "";
    protected boolean deleteAfterCopy = false;
    /**
     * Null or empty means every out-control record is kept; otherwise each entry is compared with
     * equals to a record's file type.
     */
    protected List fileTypes = new ArrayList(); //outctl file type filter
    /**
     * Put verbatim into the in_out condition of the file-info query.
     */
    protected String fileInfoInOut = "O";
    protected Vector fileInfos = null;
    protected Vector outctlInfos = null;
    protected Connection conn = null;
    protected String tempDir = ""; //temp directory
    protected String workDir = ""; //work directory
    /**
     * Current-record state: outctlInfo is set by process, fileInfo by findFileInfo and
     * physicalFile by localPhysicalFile, and later steps read them in that order.
     */
    protected TbOutctlInfo outctlInfo = null;
    protected TbFileInfoInfo fileInfo = null;
    protected File physicalFile = null;
    protected boolean usingLike = false; //outctl file name contains fileInfo name


      public boolean isUsingLike() {
        return usingLike;
    }

    public void setUsingLike(boolean usingLike) {
        this.usingLike = usingLike;
    }


    public String getBatchDate() {
        return batchDate;
    }

    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    public boolean isDeleteAfterCopy() {
        return deleteAfterCopy;
    }

    public void setDeleteAfterCopy(boolean deleteAfterCopy) {
        this.deleteAfterCopy = deleteAfterCopy;
    }

    public List getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(List fileTypes) {
        this.fileTypes = fileTypes;
    }

    public String getFileInfoInOut() {
        return fileInfoInOut;
    }

    public void setFileInfoInOut(String fileInfoInOut) {
        this.fileInfoInOut = fileInfoInOut;
    }

    /**
     * E.g. "C:\data\work" becomes "C:/data/work", so paths compare the same way on any OS.
     */
    protected static String normalFileSeparator(String fn) {
        return fn.replace('\\', '/'); //无论windows/unix
    }

    /**
     * keep only outctlInfos whose file type is in fileTypes
     */
    protected void filterOutctlInfos(Vector allOutctlInfos) {
        // With no filter, the given Vector itself becomes outctlInfos, not a filtered copy.
        if ((fileTypes == null) || (fileTypes.size() == 0)) {
            outctlInfos = allOutctlInfos;
            return;
        }
        outctlInfos = new Vector();
        // The break adds each record at most once, even if fileTypes lists a type twice, and
        // records keep their query order.
        for (int i = 0; i < allOutctlInfos.size(); i++) {
            TbOutctlInfo oinfo = (TbOutctlInfo) allOutctlInfos.get(i);
            boolean isAdd = false;
            for (int j = 0; j < fileTypes.size(); j++) {
                String fileType = (String) fileTypes.get(j);
                if (fileType.equals(oinfo.getFileType())) {
                    isAdd = true;
                    outctlInfos.add(oinfo);
                    break;
                }
            }
            if (!isAdd) {
                log.info("outctlInfo for '" + oinfo.getFullFileName() + "' not in " +
                        fileTypes + "! no handle this outctlInfo!");
            }
        }

    }

    /**
     * Must run before any record is handled, because it sets conn, fileInfos, outctlInfos, tempDir
     * and workDir, which the other methods read without checks.
     */
    public void initial() throws Exception {
        try {
            conn = DBService.getDBService().getConnection("batch");
            String where = getFileInfoWhere();
            fileInfos = new Vector();
            TbFileInfoMgr mgr = new TbFileInfoMgr(conn);
            mgr.queryMultiple(where, fileInfos);

            //prepare all outctlInfo
            TbOutctlInfo oqinfo = new TbOutctlInfo();
            // The example record is emptied and given only work flag 1, so the query picks the
            // records waiting to be sent, ordered by FILE_NAME then SYS_DATE.
            oqinfo.toEmpty();
            oqinfo.setWorkFlag("1");
            Vector allOutctlInfos = new Vector();
            TbOutctlMgr omgr = new TbOutctlMgr(conn);
            omgr.queryMultiple(oqinfo, allOutctlInfos, "FILE_NAME, SYS_DATE");
            filterOutctlInfos(allOutctlInfos);

            tempDir = BatchUtil.getTempDirectory();
            if (StringUtil.isEmpty(tempDir)) {
                throw new Exception("no tempDir setting!");
            }
            tempDir = FilesOut.normalFileSeparator(FilenameUtils.normalize(new File(tempDir).getAbsolutePath()));
            // Paths are absolute and always end with '/' so they can be joined and used as
            // prefixes of the files' absolute paths.
            tempDir = this.pendingEndSep(tempDir);
            workDir = BatchUtil.getWorkDirectory();
            if (StringUtil.isEmpty(workDir)) {
                throw new Exception("no workDir setting!");
            }
            // workDir gets the same treatment as tempDir; getDestFile depends on both having this
            // identical absolute, '/'-separated, slash-ended form.
            workDir = FilesOut.normalFileSeparator(FilenameUtils.normalize(new File(workDir).getAbsolutePath()));
            workDir = this.pendingEndSep(workDir);
        } catch (Exception ignore) {
            // Rethrown after logging, so process stops, and its finally block still releases the
            // connection.
            log.warn("initial error:" + ignore.getMessage(), ignore);
            throw ignore;
        }
    }

    /**
     * Builds the file-info WHERE clause from system properties, where fileName takes priority and
     * notFileName is read only when fileName is empty. E.g. fileName "A,B" gives "in_out= 'O'  and
     * file_name in ('A' , 'B' ) ".
     */
    private String getFileInfoWhere() {
        String fileNameWhere = "in_out= '" + fileInfoInOut + "' ";
        if (StringUtil.isEmpty(System.getProperty("fileName"))) { //排除某几个file_name
            if (!StringUtil.isEmpty(System.getProperty("notFileName"))) {
                String[] notFileNames = System.getProperty("notFileName").split(",");
                // A single name, with no comma, uses the equality or inequality form instead of a
                // list.
                if (notFileNames.length > 1) {
                    fileNameWhere += " and file_name not in (";
                    for (int i = 0; i < notFileNames.length; i++) {
                        // Doubling single quotes keeps a name inside its SQL string literal.
                        fileNameWhere += "'" + notFileNames[i].replace("'", "''") + "' ";
                        if (i != notFileNames.length - 1) {
                            fileNameWhere += ", ";
                        }
                    }
                    fileNameWhere += ") ";
                } else {
                    fileNameWhere += " and file_name <> '" + System.getProperty("notFileName").replace("'", "''") + "' ";
                }
            }
        } else { //只处理部分file_name
            String[] fileNames = System.getProperty("fileName").split(",");
            if (fileNames.length > 1) {
                fileNameWhere += " and file_name in (";
                for (int i = 0; i < fileNames.length; i++) {
                    fileNameWhere += "'" + fileNames[i].replace("'", "''") + "' ";
                    if (i != fileNames.length - 1) {
                        fileNameWhere += ", ";
                    }
                }
                fileNameWhere += ") ";
            } else {
                fileNameWhere += "and file_name = '" + System.getProperty("fileName").replace("'", "''") + "' ";
            }
        }
        return fileNameWhere;
    }

    /**
     * Scans fileInfos in order and takes the first row that matches, either by an equal file name
     * or, when usingLike is set, by the out-control file name containing the row's name. Because
     * both tests are made per row, an earlier containment match beats a later exact match.
     */
    protected boolean findFileInfo() {
        boolean ret = false;
        for (int i = 0; i < fileInfos.size(); i++) {
            TbFileInfoInfo fiInfo = (TbFileInfoInfo) fileInfos.get(i);
            if (fiInfo.getFileName().equals(outctlInfo.getFileName())) {
                fileInfo = fiInfo;
                ret = true;
                break;
            } else if (usingLike && (outctlInfo.getFileName().indexOf(fiInfo.getFileName()) != -1)) {
                fileInfo = fiInfo;
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Adds '/' only when the path ends with neither '/' nor '\'; an empty string becomes "/".
     */
    private String pendingEndSep(String dir) {
        String ret = "";
        if (!(dir.endsWith("/") || dir.endsWith("\\"))) {
            ret = dir + "/";
        } else {
            ret = dir;
        }
        return ret;
    }

    /**
     * support:
     * 1 memId(00000000)
     * 2 memGrpId,memGrouId(22222)
     * 3 merchId(111111111111111)
     * PERSO_FACTORY
     */
    protected final String MEMGROUPID_SPECIAL = "22222";
    protected final String MEMID_SPECIAL = "00000000";
    protected final String MERCHID_SPECIAL = "111111111111111";
    protected final String PERSO_FACTORY_RREMOTE = "PERSO_FACTORY";

    /**
     * Builds the source file as workDir + local path + '/' + full file name, after swapping
     * placeholders in the local path for the record's member group, member, merchant or
     * perso-factory folder.
     */
    protected void localPhysicalFile() throws Exception {
        String relativePath = fileInfo.getLocalPath();
        // Each test looks at the unchanged local path, while each replacement works on the running
        // result; replaceAll changes every occurrence.
        if (fileInfo.getLocalPath().indexOf(MEMGROUPID_SPECIAL) != -1) {
            relativePath = relativePath.replaceAll(MEMGROUPID_SPECIAL, outctlInfo.getMemGroupId());
        }
        if (fileInfo.getLocalPath().indexOf(MEMID_SPECIAL) != -1) {
            relativePath = relativePath.replaceAll(MEMID_SPECIAL, outctlInfo.getMemId());
        }
        if (fileInfo.getLocalPath().indexOf(MERCHID_SPECIAL) != -1) {
            relativePath = relativePath.replaceAll(MERCHID_SPECIAL, outctlInfo.getMerchId());
        }
        if (fileInfo.getLocalPath().indexOf(PERSO_FACTORY_RREMOTE) != -1) {
            //perso factory id is taken from the file name
            String persoFactoryId = (outctlInfo.getFullFileName()).substring(3, 5);
            String remoteFolder = "";
            String sql = "SELECT REMOTE_FOLDER FROM TB_PERSO_FACTORY WHERE PERSO_FACTORY_ID = ?";
            PreparedStatement stmt = null;
            ResultSet rs = null;
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, persoFactoryId);
            rs = stmt.executeQuery();
            // If several rows match, the last one wins; with no row, remoteFolder stays empty and
            // the placeholder is removed from the path.
            while (rs.next()) {
                remoteFolder = rs.getString(1);
            }
            ReleaseResource.releaseDB(null, stmt, rs);
            relativePath = relativePath.replaceAll(PERSO_FACTORY_RREMOTE, remoteFolder);
        }
        relativePath = pendingEndSep(relativePath);
        // E.g. workDir "/data/work/", local path "00000000/out" with member id 123 and file
        // "f.txt" gives "/data/work/123/out/f.txt".
        String normalPath = FilenameUtils.normalize(workDir + relativePath + outctlInfo.getFullFileName());
        physicalFile = new File(normalPath);
    }

    protected File getDestFile() {
        String srcFullName = FilesOut.normalFileSeparator(physicalFile.getAbsolutePath());
        // Both paths use '/' separators and workDir ends with '/', so its prefix is swapped for
        // tempDir, e.g. /data/work/a/x.txt becomes /data/temp/a/x.txt; workDir is matched
        // literally here.
        String destFullName = srcFullName.replaceAll(Pattern.quote(workDir), Matcher.quoteReplacement(tempDir));
        return new File(destFullName);
    }

    /**
     * Handles one out-control record and commits its new work flag. A missing source file, or one
     * whose size differs from the recorded size, is marked 9 and skipped. Otherwise the file is
     * copied and the record is marked 3.
     */
    public void handleOutctlInfo() throws Exception {
        try {
            localPhysicalFile();
            // The size check guards against copying a file that is still being written or was
            // truncated.
            if (!physicalFile.exists() || (physicalFile.length() != outctlInfo.getFileSize().longValue())) {
                //update status=9 and continue
                outctlInfo.setWorkFlag("9");
                TbOutctlMgr mgr = new TbOutctlMgr(conn);
                mgr.update(outctlInfo);
                conn.commit();
                return;
            }
            File destFile = getDestFile();
            // commons-io creates missing parent directories and overwrites an existing
            // destination.
            FileUtils.copyFile(physicalFile, destFile);
            if ("1".equals(fileInfo.getOkFlag())) {
                String subFileName = "";
                String file = "";
                // E.g. dest "/tmp/a/f.txt" with subName "/.OK" gives "/tmp/a/f.OK", and with ".OK"
                // gives "/tmp/a/f.txt.OK"; a dest name without any '.' is its own base.
                if (fileInfo.getSubFileName().contains("/")) { //若subName含‘/’，则ok文件名等于copyfile名字去掉扩展名再拼上去掉‘/’的subName，否则subName拼到copyfile名字后面
                    subFileName = fileInfo.getSubFileName().replaceAll("/", "");
                    file = FilenameUtils.removeExtension(destFile.getAbsolutePath()) + subFileName;
                } else {
                    subFileName = fileInfo.getSubFileName();
                    file = destFile.getAbsolutePath() + subFileName;
                }
                File okFile = new File(file);
                FileOutputStream fos = null;
                try {
                    // Opening the stream creates the OK file with zero bytes, or truncates an
                    // existing one; nothing is written.
                    fos = new FileOutputStream(okFile);
                } catch (Exception ignore) {
                    log.warn("gen OK file '" + okFile.getAbsolutePath() + "' error:" + ignore.getMessage(), ignore);
                    throw ignore;
                } finally {
                    ReleaseResource.releaseIO(fos);
                }
            }
            // Flag 3 is set only after the copy and the OK file succeed, and the source is deleted
            // only after the commit, so a failure earlier keeps the source file.
            outctlInfo.setWorkFlag("3");
            TbOutctlMgr mgr = new TbOutctlMgr(conn);
            mgr.update(outctlInfo);
            conn.commit();
            if (deleteAfterCopy) {
                physicalFile.delete();
            }
        } catch (Exception ignore) {
            // Errors are logged and not thrown, so process goes on to the next record; a record
            // that fails before its update keeps its old flag in the table.
            log.warn("handleOutctlInfo error:" + ignore.getMessage(), ignore);
        }
    }

    @Override
    public void process(String[] strings) throws Exception {
        try {
            initial();
            for (int i = 0; i < outctlInfos.size(); i++) {
                // Cleared so that no value from the previous record can leak into this one.
                outctlInfo = null;
                fileInfo = null;
                physicalFile = null;
                outctlInfo = (TbOutctlInfo) outctlInfos.get(i);
                // A record with no matching file-info row is only logged and keeps its work flag.
                if (!this.findFileInfo()) {
                    log.warn("can not find fileInfo for outctlInfo '" + outctlInfo.getFullFileName() + "'!");
                    continue;
                }
                this.handleOutctlInfo();
            }
        } finally {
            // Runs even when initial throws, so the batch connection is given back in every case.
            ReleaseResource.releaseDB(conn);
        }
    }

    /**
     * Reads the batch date from the "date" system property, takes the filesOut bean from the
     * Spring file, and runs it with the command-line arguments.
     */
    public static void main(String[] args) {
        try {
            String batchDate = System.getProperty("date");
            ApplicationContext apContext = new FileSystemXmlApplicationContext("config/batch/FilesOut/spring.xml");
            FilesOut filesOut = (FilesOut) apContext.getBean("filesOut");
            filesOut.setBatchDate(batchDate);
            filesOut.run(args);
        } catch (Exception e) {
            log.warn("get spring bean error:" + e.getMessage(), e);
            // Any failure exits with -1, which is reached before exit(0); a normal end exits with
            // 0.
            System.exit(-1);
        }
        System.exit(0);
    }
}
