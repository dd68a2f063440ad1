/*
 * Exports housekeeping rows from the database to files, one table at a time, and zips each table's
 * output. main reads the date and table from system properties, builds the instance from the
 * Spring XML, sets both values and calls the inherited run. process prepares the directories,
 * opens the shared connection, loads the matching housekeeping config rows and passes each to
 * handleHKConfigInfo. For each table, that method selects the rows older than the reference date
 * and writes four files into work4data: a sqlldr script, a control file, a header and a delimited
 * data file. It then zips work4data into backupdata and empties it again, so tables must be
 * handled one after another.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileInfo;
import tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileResult;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ZipUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbHousekeepConfigInfo;
import tw.com.jaltetix.service.db.mgr.TbHousekeepConfigMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

public class DbBackup2File extends AbstractBatchBasic
{
    private static Logger log = Logger.getLogger(DbBackup2File.class);
    /**
     * This is a plain relative path, so FileSystemXmlApplicationContext resolves it against the
     * process working directory.
     */
    private final static String SPRING_PATH = "config/batch/housekeeping/DbBackup2File/spring.xml";
    /**
     * Subdirectory under houseKeepingHome that receives the zip files, grouped by year and month.
     */
    private final static String BACKUPDATA = "backupdata";
    /**
     * Scratch subdirectory under houseKeepingHome where one table's files are built before
     * zipping.
     */
    private final static String WORK4DATA = "work4data";
    private final static String EXT_ZIP = ".zip";
    private final static String EXT_TXT = ".txt";
    private final static String EXT_SH = ".sh";
    private final static String EXT_CMD = ".cmd";
    private final static String EXT_CTL = ".ctl";
    private final static String EXT_LOG = ".log";
    private final static String EXT_BAD = ".bad";
    private final static String EXT_HDR = ".hdr";
    /**
     * Line ending for the generated script, control and header files; the data file gets its line
     * breaks from BufferedWriter.newLine instead.
     */
    private static String lineSep = System.getProperty("line.separator", "\n");
    // 批次日期 YYYYMMDD
    protected String batchDate = "";
    // 家管目錄 預設 output_dir
    protected String houseKeepingHome = "output_dir";
    // 分隔字元
    protected String fieldSep = "#|#";
    // 目標備份資料庫表格尾碼
    protected String tablePostfix = "_O";
    // 檔案編碼
    protected String fileEncoding = "UTF-8";
    // 批次日期轉換器
    protected Properties conditionMappings = null;
    // 指定家管表格
    protected String tableName = "";
    // 家管backupdata目錄
    protected String exportDirString = "";
    /**
     * Stays null until initialBackupFiles runs.
     */
    protected File exportDir = null;
    // 家管work4data目錄
    protected String work4dataDirString = "";
    /**
     * Emptied before and after each table, so it holds only the current table's files when it is
     * zipped.
     */
    protected File work4dataDir = null;
    // 資料庫連接
    protected Connection conn = null;
    // HK表格設定
    protected Vector hkConfigInfos = null;
    // 執行使用者
    protected String runUser = "batch";

    /**
     * @return the runUser
     */
    public String getRunUser()
    {
        return runUser;
    }

    /**
     * @param runUser the runUser to set
     */
    public void setRunUser(String runUser)
    {
        this.runUser = runUser;
    }

    /**
     * @return the tableName
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * @param tableName the tableName to set
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * @return the tablePostfix
     */
    public String getTablePostfix()
    {
        return tablePostfix;
    }

    /**
     * @param tablePostfix the tablePostfix to set
     */
    public void setTablePostfix(String tablePostfix)
    {
        this.tablePostfix = tablePostfix;
    }

    /**
     * @return the fileEncoding
     */
    public String getFileEncoding()
    {
        return fileEncoding;
    }

    /**
     * @param fileEncoding the fileEncoding to set
     */
    public void setFileEncoding(String fileEncoding)
    {
        this.fileEncoding = fileEncoding;
    }

    /**
     * @return the conditionMappings
     */
    public Properties getConditionMappings()
    {
        return conditionMappings;
    }

    /**
     * @param conditionMappings the conditionMappings to set
     */
    public void setConditionMappings(Properties conditionMappings)
    {
        this.conditionMappings = conditionMappings;
    }

    /**
     * @return the batchDate
     */
    public String getBatchDate()
    {
        return batchDate;
    }

    /**
     * @param batchDate the batchDate to set
     */
    public void setBatchDate(String batchDate)
    {
        // An empty or invalid date falls back to today; the first 8 characters of
        // DateUtil.getTodayString are taken as YYYYMMDD.
        if(!StringUtil.isEmpty(batchDate) && DateUtil.isValidDate(batchDate) == true)
        {
            this.batchDate = batchDate;
        }
        else
        {
            this.batchDate = DateUtil.getTodayString().substring(0, 8);
        }
    }

    /**
     * @return the fieldSep
     */
    public String getFieldSep()
    {
        return fieldSep;
    }

    /**
     * @param fieldSep the fieldSep to set
     */
    public void setFieldSep(String fieldSep)
    {
        this.fieldSep = fieldSep;
    }

    /**
     * @return the houseKeepingHome
     */
    public String getHouseKeepingHome()
    {
        return houseKeepingHome;
    }

    /**
     * @param houseKeepingHome the houseKeepingHome to set
     */
    public void setHouseKeepingHome(String houseKeepingHome)
    {
        // An empty value keeps the relative default "output_dir". Any other value is stored as an
        // absolute, normalized path with forward slashes.
        if(!StringUtil.isEmpty(houseKeepingHome))
        {
            this.houseKeepingHome = FilenameUtils.separatorsToUnix(
                    FilenameUtils.normalize(new File(houseKeepingHome).getAbsolutePath()));
        }
    }

    /**
     * Must run before handleHKConfigInfo, because it sets the directory strings and File objects
     * that the file generators and zipping use.
     */
    public void initialBackupFiles() throws Exception
    {
        //initial exportDir
        exportDirString = FilenameUtils.separatorsToUnix(FilenameUtils.normalize(this.houseKeepingHome + "/" + BACKUPDATA));
        exportDir = new File(exportDirString);
        // A plain file at the directory path is deleted first, so that forceMkdir can create the
        // directory there.
        if(exportDir.exists() && exportDir.isFile())
        {
            exportDir.delete();
        }
        if(exportDir.exists() == false)
        {
            FileUtils.forceMkdir(exportDir);
        }
        //initial work4dataDir
        work4dataDirString = FilenameUtils.separatorsToUnix(FilenameUtils.normalize(this.houseKeepingHome + "/" + WORK4DATA));
        work4dataDir = new File(work4dataDirString);
        if(work4dataDir.exists() && work4dataDir.isFile())
        {
            work4dataDir.delete();
        }
        if(work4dataDir.exists() == false)
        {
            FileUtils.forceMkdir(work4dataDir);
        }
    }

    /**
     * Joins column names with fieldSep. Metadata is indexed from 1, and element 0 of each list is
     * written as the name. For example, columns A, BB and CCC give "A#|#BB#|#CCC".
     */
    private String getFieldNames(ExpFileResult efResult) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 1; i <= efResult.getFieldCount(); i++)
        {
            List list = efResult.getFieldMetaData(i);
            if(i > 1)
            {
                sb.append(fieldSep);
            }
            sb.append(list.get(0));
        }
        return sb.toString();
    }

    /**
     * One record becomes one line, so CR and LF are stripped from strings; an embedded line break
     * would split the record when loaded. A null value is written as an empty field, which
     * sqlldr (TRAILING NULLCOLS) and DbImport load as null.
     */
    private String getRecordString(List record) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < record.size(); i++)
        {
            if(i > 0)
            {
                sb.append(fieldSep);
            }
            Object o = record.get(i);
            if(o instanceof String)
            {
                String s = (String) o;
                // The regex replace runs only when a line break is present. For example, the
                // record ["x\r\ny", 5, null] becomes "xy#|#5#|#".
                if(s.indexOf('\n') != -1 || s.indexOf('\r') != -1)
                {
                    s = s.replaceAll("[\r\n]", "");
                }
                sb.append(s);
            }
            else if(o instanceof Number)
            {
                Number n = (Number) o;
                if(n != null)
                    sb.append(n.toString());
            }
            else if(o != null)
            {
                // Any other non-null type is written through its toString.
                sb.append(o);
            }
        }
        return sb.toString();
    }

    /**
     * Generate Sqlldr cmd file
     * 
     * <pre>
     * #!/usr/bin/sh
     * sqlldr control=TB_SMS.ctl log=TB_SMS.log bad=TB_SMS.bad userid=&lt;USER&gt;@&lt;SID&gt;
     * </pre>
     */
    private void genSqlldrCmdFile(String fileName) throws Exception
    {
        // Compares os.name case-insensitively. Windows gets a .cmd script; every other system gets
        // a .sh script with a shebang line.
        boolean isWindows = (System.getProperty("os.name", "").toLowerCase().indexOf("windows") != -1) ? true : false;
        String cmdFN = "";
        if(isWindows == true)
        {
            cmdFN = work4dataDirString + "/" + fileName + EXT_CMD;
        }
        else
        {
            cmdFN = work4dataDirString + "/" + fileName + EXT_SH;
        }
        log.info("cmdFN:" + cmdFN);

        // Login details always come from the data source registered as "batch", even when runUser
        // names another connection.
        BasicDataSource bds = (BasicDataSource) DBService.getDBService().getBasicDataSourceMap().get("batch");
        String userName = bds.getUsername();
        // The SID is the text after the last colon of the JDBC URL. For example,
        // "jdbc:oracle:thin:@host:1521:ORCL" gives "ORCL".
        String sid = bds.getUrl().substring(bds.getUrl().lastIndexOf(":") + 1);

        StringBuffer cmd = new StringBuffer();

        // only unix need this
        if(isWindows == false)
        {
            cmd.append("#!/usr/bin/sh" + lineSep);
        }
        cmd.append("sqlldr");
        // The control, log and bad file names are relative, so the script must run from the
        // directory that holds these files; the zip keeps them together.
        cmd.append(" control=" + fileName + EXT_CTL);
        cmd.append(" log=" + fileName + EXT_LOG);
        cmd.append(" bad=" + fileName + EXT_BAD);
        // The password is not written to the script; sqlldr prompts for it when the script runs.
        cmd.append(" userid=" + userName + "@" + sid);
        cmd.append(lineSep);

        FileUtils.writeStringToFile(new File(cmdFN), cmd.toString(), "US-ASCII");
    }

    /**
     * Generate Sqlldr ctl file
     * 
     * <pre>
     * LOAD DATA
     * INFILE '<FILE NAME>.txt'
     * --APPEND INTO TABLE <TABLE NAME>
     * APPEND INTO TABLE <TABLE NAME><BACKUP TABLE POST FIX>
     * FIELDS TERMINATED BY '<FIELD SEP>' TRAILING NULLCOLS
     * (
     * <FIELDS>
     * )
     * </pre>
     */
    private void genSqlldrCtlFile(String fileName, String tableName, ExpFileResult efResult) throws Exception
    {
        // Placed beside the data file named in INFILE, so it shares that file's base name.
        String ctlFN = work4dataDirString + "/" + fileName + EXT_CTL;
        log.info("ctlFN:" + ctlFN);

        StringBuffer ctl = new StringBuffer();

        ctl.append("LOAD DATA" + lineSep);
        ctl.append("INFILE '" + fileName + EXT_TXT + "'" + lineSep);
        // Lines starting with "--" are comments in a sqlldr control file, so only the next line,
        // which targets the table name plus tablePostfix (for example TB_SMS_O), takes effect.
        ctl.append("--APPEND INTO TABLE " + tableName + lineSep);
        ctl.append("APPEND INTO TABLE " + tableName + tablePostfix + lineSep);
        // The separator is quoted as it stands. TRAILING NULLCOLS loads missing trailing fields as
        // null, which matches the empty fields that getRecordString writes for nulls.
        ctl.append("FIELDS TERMINATED BY '" + fieldSep + "' TRAILING NULLCOLS" + lineSep);
        ctl.append("(" + lineSep);
        for(int i = 1; i <= efResult.getFieldCount(); i++)
        {
            List list = efResult.getFieldMetaData(i);
            ctl.append(list.get(0));
            // Puts a comma after every column except the last, so the column list stays valid.
            if(i != efResult.getFieldCount())
            {
                ctl.append("," + lineSep);
            }
            else
            {
                ctl.append(lineSep);
            }
        }
        ctl.append(")" + lineSep);

        FileUtils.writeStringToFile(new File(ctlFN), ctl.toString(), "US-ASCII");
    }

    /**
     * Generate Header file
     * 
     * <pre>
     * A#|#BB#|#CCC
     * </pre>
     */
    private void genHeaderFile(String fileName, ExpFileResult efResult) throws Exception
    {
        // Records the column order of the data file, using the same separator.
        String hdrFN = work4dataDirString + "/" + fileName + EXT_HDR;
        log.info("hdrFN:" + hdrFN);
        FileUtils.writeStringToFile(new File(hdrFN), getFieldNames(efResult) + lineSep, "US-ASCII");
    }

    /**
     * Needs initialBackupFiles to have run and conn to be open. A config with backupDays of 0 or
     * less, or with no backup condition, is rejected with an exception, which process counts as a
     * failure.
     */
    public void handleHKConfigInfo(TbHousekeepConfigInfo hkConfigInfo) throws Exception
    {
        // A table that failed earlier skips the cleanup at the end, so its leftover files are
        // removed here; otherwise they would be zipped with this table.
        FileUtils.cleanDirectory(work4dataDir);
        log.info("hkConfigInfo:" + hkConfigInfo);

        if(hkConfigInfo.getBackupDays().intValue() > 0 && StringUtil.isEmpty(hkConfigInfo.getBackupCondition()) == false)
        {
            // The reference date is backupDays before batchDate. With backupDays 30, refDate is 30
            // days before the batch date.
            String refDate = DateUtil.addDate(this.batchDate, hkConfigInfo.getBackupDays().intValue() * -1);
            log.info("batchDate:" + batchDate + " refDate:" + refDate);
            Properties props = HouseKeepingUtil.convertConditionMappings(hkConfigInfo.getExtnumParmon().intValue(), refDate, conditionMappings, true);
            // The config's condition text is rewritten using the properties built from refDate and
            // conditionMappings.
            String backupCondition = HouseKeepingUtil.convertCondition(hkConfigInfo.getBackupCondition(), props);
            log.info("backupCondition:" + backupCondition);

            ExpFileInfo efInfo = new ExpFileInfo();
            String selectSQL = "SELECT * FROM " + hkConfigInfo.getTableName();
            // If the rewritten condition comes out empty, no WHERE is added and every row of the
            // table is exported.
            if(StringUtil.isEmpty(backupCondition) == false)
            {
                selectSQL = selectSQL + " WHERE " + backupCondition;
            }
            efInfo.setSelectSQL(selectSQL);

            ExpFileResult efResult = null;
            String fn = "";
            String fileName = "";
            BufferedWriter bw = null;
            try
            {
                efResult = new ExpFileResult();
                efResult.setConnection(conn);
                efResult.setExpFileInfo(efInfo);
                efResult.setCheckTotalRecords(false);
                efResult.startProcess();

                // The name is TABLE_refDate_ followed by the total record count passed through
                // StringUtil.pendingKey with 7. The count is known before any row is read, so
                // every generated file carries it.
                fileName = hkConfigInfo.getTableName() + "_" + refDate + "_" + StringUtil.pendingKey(efResult.getTotalRecords(), 7);
                genSqlldrCmdFile(fileName);
                genSqlldrCtlFile(fileName, hkConfigInfo.getTableName(), efResult);
                genHeaderFile(fileName, efResult);

                fn = work4dataDirString + "/" + fileName + EXT_TXT;
                log.info("fn:" + fn);
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fn), this.fileEncoding));
                // Reads exactly getTotalRecords rows through getRecord, one output line each, in
                // fileEncoding. The scripts, by contrast, are written as US-ASCII.
                for(int i = 0; i < efResult.getTotalRecords(); i++)
                {
                    bw.write(getRecordString(efResult.getRecord()));
                    bw.newLine();
                }
            }
            finally
            {
                // Runs before zipping, so the data file is closed and complete by the time the
                // folder is compressed.
                efResult.closeResource();
                ReleaseResource.releaseIO(bw);
            }

            // Zips are grouped by the first six characters of refDate, its year and month, under
            // backupdata.
            String zipFile = exportDirString + "/" + refDate.substring(0, 6) + "/" + fileName + EXT_ZIP;
            log.info("zipFile:" + zipFile);
            File zipDir = new File(zipFile).getParentFile();
            if(zipDir.exists() == false)
            {
                zipDir.mkdirs();
            }
            // Zips everything in work4data, that is, the script, control, header and data files of
            // this table.
            ZipUtil.ZipFolder(zipFile, work4dataDirString, "");

            FileUtils.cleanDirectory(work4dataDir);
        }
        else
        {
            throw new Exception("invalid hkConfigInfo!");
        }
    }

    @Override
    public void process(String argv[]) throws Exception
    {
        try
        {
            // Directories are prepared before the connection is opened, so a directory failure
            // opens no connection.
            initialBackupFiles();

            if(StringUtil.isEmpty(this.runUser))
            {
                this.runUser = "batch";
            }
            conn = DBService.getDBService().getConnection(this.runUser);

            TbHousekeepConfigMgr mgr = new TbHousekeepConfigMgr(conn);
            // Selects configs whose FUNCTION is 2 or 3 and whose EXTNUM_PARMON is 0. The optional
            // table filter is quoted by StringUtil.toSqlValueWithSQuote and compared as given,
            // before any upper-casing.
            String where = "FUNCTION IN ('2', '3') AND EXTNUM_PARMON = 0";
            if(StringUtil.isEmpty(this.tableName) == false)
            {
                where = where + " AND TABLE_NAME = " + StringUtil.toSqlValueWithSQuote(this.tableName);
            }
            hkConfigInfos = new Vector();
            mgr.queryMultiple(where, hkConfigInfos, "TABLE_NAME");
            // When no config matches, the method returns without changing the result code.
            if(hkConfigInfos == null || hkConfigInfos.size() == 0)
            {
                log.info("hkConfigInfos is null or empty!");
                return;
            }
            int errorCount = 0;
            for(int i = 0; i < hkConfigInfos.size(); i++)
            {
                TbHousekeepConfigInfo hkConfigInfo = (TbHousekeepConfigInfo) hkConfigInfos.get(i);
                // Upper-casing the name gives the same case to the SELECT, the file names and the
                // table named in the control file.
                hkConfigInfo.setTableName(hkConfigInfo.getTableName().toUpperCase());
                try
                {
                    // A failing table is counted and logged but does not stop the remaining
                    // tables.
                    handleHKConfigInfo(hkConfigInfo);
                }
                catch(Exception ignore)
                {
                    errorCount++;
                    log.warn("handleHKConfigInfo error:" + ignore.getMessage(), ignore);
                }
            }
            // If every table failed, the code is 2999; if only some failed, it is 2001; if none
            // failed, the code is left unchanged. For example, with 3 configs and 1 failure, the
            // code is 2001.
            if(errorCount > 0)
            {
                if(errorCount == hkConfigInfos.size())
                {
                    super.setRcode("2999");
                }
                else
                {
                    super.setRcode("2001");
                }
            }
        }
        finally
        {
            // The connection is released even when a table or the config query throws.
            ReleaseResource.releaseDB(conn);
        }
    }

    /**
     * Each call builds a new Spring context from SPRING_PATH and returns its "dbBackup2File" bean.
     */
    public static DbBackup2File getInstance()
    {
        ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
        DbBackup2File instance = (DbBackup2File) apContext.getBean("dbBackup2File");
        return instance;
    }

    public static void main(String[] args)
    {
        DbBackup2File dbBackup2File = null;
        // Read as -Ddate and -Dtable. An empty date becomes today through setBatchDate; an empty
        // table applies no TABLE_NAME filter, so all matching configs are processed.
        String batchDate = System.getProperty("date", "");
        String tableName = System.getProperty("table", "");
        try
        {
            dbBackup2File = DbBackup2File.getInstance();
            dbBackup2File.setBatchDate(batchDate);
            dbBackup2File.setTableName(tableName);
            dbBackup2File.run(args);
        }
        catch(Exception ignore)
        {
            // Failures are logged and the process exits with a non-zero status.
            log.warn("DbBackup2File run fail:" + ignore.getMessage() , ignore);
            System.exit(1);
        }
    }
}
