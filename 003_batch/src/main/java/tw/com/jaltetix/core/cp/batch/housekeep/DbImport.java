/*
 * Reloads rows previously exported for one table and batch date into the table named tableName
 * plus tablePostfix. It looks in houseKeepingHome/backupdata under a subdirectory named by the
 * first six characters of batchDate for exactly one zip named TABLE_batchDate_count. It unzips
 * that file into houseKeepingHome/work4data, takes column names from the header file and rows from
 * the text file, and builds one INSERT per line. ExecuteSqlsUtil runs the INSERTs in batches of
 * recordsPerCommit. Column types read from a query that returns no rows decide which values are
 * quoted. process must create the directories and open the shared conn before handleImportTable
 * runs.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.WildcardFilter;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsUtil;
import tw.com.jaltetix.core.cp.common.misc.ZipUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 
 * DbImport
 * 
 */
public class DbImport extends AbstractBatchBasic {
	private static Logger log = Logger.getLogger(DbImport.class);
	private static final String SPRING_PATH = "config/batch/housekeeping/DbImport/spring.xml";

	// 因為需要備份走的資料，而虛將工作區劃分為兩個子目錄
	private static final String BACKUPDATA = "backupdata";
	/**
	 * Scratch subdirectory where a zip is extracted; it is emptied before each import and again
	 * after a successful one.
	 */
	private static final String WORK4DATA = "work4data";

	private static final String EXT_ZIP = ".zip";
	private static final String EXT_TXT = ".txt";
	private static final String EXT_HDR = ".hdr";

	/**
	 * Set through setBatchDate, which never leaves it empty; its first six characters pick the zip
	 * subfolder.
	 */
	protected String batchDate = "";
	// 預設的存放路徑「output_dir」，絕對路徑或相對路徑
	protected String houseKeepingHome = "output_dir";
	// 預設的欄位分隔：#|#
	protected String fieldSep = "#|#";
	// 預設的資料庫表格名稱後綴：_O
	// 而原本的表格名稱會當成為原本EXPORT時的表格名稱
	protected String tablePostfix = "_O";
	// TXT檔案編碼
	protected String fileEncoding = "UTF-8";
	// commit 比率
	protected int recordsPerCommit = 1000;

	/**
	 * Upper-cased in handleImportTable; used both as the zip name prefix and, with tablePostfix,
	 * as the target table.
	 */
	protected String tableName = "";

	/**
	 * Absolute backupdata path with forward slashes, set by initialBackupFiles.
	 */
	protected String exportDirString = "";
	protected File exportDir = null;

	/**
	 * Absolute work4data path, set by initialBackupFiles and used to locate the extracted files.
	 */
	protected String work4dataDirString = "";
	protected File work4dataDir = null;

	/**
	 * Opened in process and shared by all database helpers; released when process ends.
	 */
	protected Connection conn = null;
	protected String runUser = "batch";

	/**
	 * @return runUser
	 */
	public String getRunUser() {
		return runUser;
	}

	/**
	 * @param runUser
	 *            要設定的 runUser
	 */
	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	/**
	 * @return tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            要設定的 tableName
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return recordsPerCommit
	 */
	public int getRecordsPerCommit() {
		return recordsPerCommit;
	}

	/**
	 * @param recordsPerCommit
	 *            要設定的 recordsPerCommit
	 */
	public void setRecordsPerCommit(int recordsPerCommit) {
		// Any value is accepted here, but handleImportTable takes a modulo by it, so it must be
		// positive.
		this.recordsPerCommit = recordsPerCommit;
	}

	/**
	 * @return tablePostfix
	 */
	public String getTablePostfix() {
		return tablePostfix;
	}

	/**
	 * @param tablePostfix
	 *            要設定的 tablePostfix
	 */
	public void setTablePostfix(String tablePostfix) {
		this.tablePostfix = tablePostfix;
	}

	/**
	 * @return fileEncoding
	 */
	public String getFileEncoding() {
		return fileEncoding;
	}

	/**
	 * @param fileEncoding
	 *            要設定的 fileEncoding
	 */
	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	/**
	 * 取得批對日期
	 * 
	 * @return batchDate
	 */
	public String getBatchDate() {
		return batchDate;
	}

	/**
	 * 設定批對日期
	 * 
	 * @param batchDate
	 */
	public void setBatchDate(String batchDate) {
		if (!StringUtil.isEmpty(batchDate) && DateUtil.isValidDate(batchDate)) {
			this.batchDate = batchDate;
		} else {
			// An empty or invalid date falls back to the first eight characters of today's date
			// string.
			this.batchDate = DateUtil.getTodayString().substring(0, 8);
		}
	}

	/**
	 * @return fieldSep
	 */
	public String getFieldSep() {
		return fieldSep;
	}

	/**
	 * @param fieldSep
	 *            要設定的 fieldSep
	 */
	public void setFieldSep(String fieldSep) {
		this.fieldSep = fieldSep;
	}

	/**
	 * @return houseKeepingHome
	 */
	public String getHouseKeepingHome() {
		return houseKeepingHome;
	}

	/**
	 * @param houseKeepingHome
	 *            要設定的 houseKeepingHome
	 */
	public void setHouseKeepingHome(String houseKeepingHome) {
		if (!StringUtil.isEmpty(houseKeepingHome)) {
			// Stored as a normalized absolute path with forward slashes; an empty argument keeps
			// the current value.
			this.houseKeepingHome = FilenameUtils.separatorsToUnix(
					FilenameUtils.normalize(new File(houseKeepingHome).getAbsolutePath()));
		}
	}

	/**
	 * 初始化備份目錄，若有任一目錄不存在則建立個目錄； 若發現建立目錄時，該目錄名稱存在但不是目錄（而是一個檔案），直接刪除。
	 * 
	 * @throws Exception
	 */
	public void initialBackupFiles() throws Exception {
		// 備份目錄的初始化
		exportDirString = FilenameUtils.separatorsToUnix(
				FilenameUtils.normalize(houseKeepingHome + "/" + DbImport.BACKUPDATA));
		exportDir = new File(exportDirString);
		// 如果目錄存在但是卻是檔案，先把檔案刪除
		if (exportDir.exists() && exportDir.isFile()) {
			exportDir.delete();
		}
		// 如果目錄不存在，則強制建立目錄
		if (!exportDir.exists()) {
			// forceMkdir also creates missing parent directories, so houseKeepingHome need not
			// exist beforehand.
			FileUtils.forceMkdir(exportDir);
		}

		// 工作目錄的初始化
		work4dataDirString = FilenameUtils.separatorsToUnix(
				FilenameUtils.normalize(houseKeepingHome + "/" + DbImport.WORK4DATA));
		work4dataDir = new File(work4dataDirString);
		// 如果目錄存在但是卻是檔案，先把檔案刪除
		if (work4dataDir.exists() && work4dataDir.isFile()) {
			work4dataDir.delete();
		}
		// 如果目錄不存在，則強制建立目錄
		if (!work4dataDir.exists()) {
			FileUtils.forceMkdir(work4dataDir);
		}
	}

	// 為送至replaceAll、split等正規表示式中的|等特殊字元作轉換
	private String convertFieldSep() {
		// Only these characters get a backslash; the default "#|#" becomes "#\|#", so split and
		// replaceAll match it literally.
		char specialChars[] = { '[', ']', '{', '}', '?', '+', '*', '^', '&', '|' };
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < fieldSep.length(); i++) {
			for (int j = 0; j < specialChars.length; j++) {
				if (fieldSep.charAt(i) == specialChars[j]) {
					ret.append("\\");
				}
			}
			ret.append(fieldSep.charAt(i));
		}
		return ret.toString();
	}

	// 確認欄位名稱皆為表格中實際存在的欄位
	private void checkFieldNames(String fieldNames) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			// WHERE 1 = 0 returns no rows but still exposes the target table's column list.
			rs = stmt.executeQuery("SELECT * FROM " + tableName + tablePostfix + " WHERE 1 = 0");
			ResultSetMetaData rsmd = rs.getMetaData();
			Set<String> columns = new HashSet<String>();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				columns.add(rsmd.getColumnName(i).toUpperCase());
			}
			// Every header name is checked case-insensitively against the real columns before it
			// is placed in the SQL built later; any unknown name aborts the import.
			String[] names = fieldNames.split(",");
			for (int i = 0; i < names.length; i++) {
				if (!columns.contains(names[i].trim().toUpperCase())) {
					throw new Exception("invalid field name:" + names[i].trim());
				}
			}
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
	}

	// 使用假查詢指令判斷底下的欄位是否需要'value'
	private boolean[] getWithSQuoteByFieldNames(String fieldNames) throws Exception {
		checkFieldNames(fieldNames);
		// The metadata lists columns in fieldNames order, so withSQuote[i] lines up with value i
		// of each data line.
		String sql = "SELECT " + fieldNames + " FROM " + tableName + tablePostfix + " WHERE 1 = 0";

		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		boolean[] withSQuote = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			rsmd = rs.getMetaData();
			// 因為假查詢沒有資料列，只好從metadata取得欄位型別
			withSQuote = new boolean[rsmd.getColumnCount()];
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				int columnType = rsmd.getColumnType(i);
				// Numeric and BIT columns take bare values; every other type, such as character or
				// date columns, is quoted.
				switch (columnType) {
				case java.sql.Types.BIGINT:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.FLOAT:
				case java.sql.Types.INTEGER:
				case java.sql.Types.NUMERIC:
				case java.sql.Types.SMALLINT:
				case java.sql.Types.TINYINT:
				case java.sql.Types.DOUBLE:
				case java.sql.Types.REAL:
				case java.sql.Types.BIT:
					withSQuote[i - 1] = false;
					break;
				default:
					withSQuote[i - 1] = true;
					break;
				}
			}
			return withSQuote;
		} catch (Exception e) {
			log.info("sql:" + sql);
			throw e;
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
	}

	/**
	 * 匯入表格內容
	 * 
	 * @throws Exception
	 */
	public void handleImportTable() throws Exception {
		// For a yyyyMMdd batch date the search folder is backupdata/yyyyMM.
		String findDir = exportDirString +  "/" + batchDate.substring(0, 6);
		tableName = tableName.toUpperCase();

		log.info("findDir:" + findDir);
		// Only files directly inside findDir whose names start with TABLE_batchDate_ are matched.
		// Exactly one match is needed; none or several just return without importing and without
		// an error.
		File[] zip = FileUtils.convertFileCollectionToFileArray(FileUtils.listFiles(new File(findDir),
				new WildcardFilter(tableName + "_" + batchDate + "_*"), FalseFileFilter.INSTANCE));
		// 檢查有沒有檔案且有多少個檔案
		if (zip != null && zip.length != 0) {
			if (zip.length > 1) {
				log.warn("find multiple zip files! ignored...");
				for (int i = 0; i < zip.length; i++) {
					log.warn(zip[i]);
				}
				return;
			}
		} else {
			log.info("can't find zip file! ignored...");
			return;
		}

		// 清除工作目錄
		FileUtils.cleanDirectory(work4dataDir);

		// 解析zip
		log.info("zip:" + zip[0]);
		String zipFN = FilenameUtils.separatorsToUnix(zip[0].getName());

		// Strips the prefix and extension to leave the record count, e.g. ORDERS_<date>_250.zip
		// gives "250"; parseInt throws if the rest is not a number, and that aborts process.
		String countStr = zipFN.replaceAll(tableName + "_" + batchDate + "_", "").replaceAll(EXT_ZIP, "");

		log.info("countStr:" + countStr);
		int count = Integer.parseInt(countStr);
		// With a zero count nothing is extracted or inserted, and the zip stays where it is.
		if (count <= 0) {
			// 沒有資料可匯回
			log.info("no records!");
			return;
		}

		// 取得檔案名稱
		String hdrFN = zipFN.replaceAll(EXT_ZIP, EXT_HDR);
		// The header and data file names come from the zip name with the extension swapped, e.g.
		// X.zip gives X.hdr and X.txt.
		String txnFN = zipFN.replaceAll(EXT_ZIP, EXT_TXT);

		// 解壓縮
		ZipUtil.unzipFilesToDir(zip[0].toString(), work4dataDirString);

		// 取得欄位名稱
		String fieldNames = FileUtils.readFileToString(new File(work4dataDirString + "/" + hdrFN), "US-ASCII").trim();
		String convertFieldSep = convertFieldSep();
		fieldNames = fieldNames.replaceAll(convertFieldSep, ", ");
		int fieldCount = fieldNames.split(", ").length;

		// 透過metadata判斷欄位要不要建在值前後加上單引號
		boolean[] withSQuote = getWithSQuoteByFieldNames(fieldNames);

		BufferedReader br = null;
		try {
			br = new BufferedReader(
					new InputStreamReader(new FileInputStream(work4dataDirString + "/" + txnFN), fileEncoding));
			String line = "";
			ExecuteSqlsInfo sqlsInfo = null;
			int fileCount = 0;
			while ((line = br.readLine()) != null) {
				// A new batch is created lazily on the first line after each executed batch, with
				// the commit and savepoint flags set.
				if (sqlsInfo == null) {
					sqlsInfo = new ExecuteSqlsInfo();
					sqlsInfo.setCommit(true);
					sqlsInfo.setSavepoint(true);
				}
				// 要insert的資料內容
				StringBuffer insertCmd = new StringBuffer();
				// 決定table_name並加上欄位敘述
				insertCmd.append("INSERT INTO " + tableName + tablePostfix + " (");
				insertCmd.append(fieldNames);
				insertCmd.append(") VALUES (");
				// split drops trailing empty strings, so "1#|#x#|#" gives two values; splitting
				// with -1 counts three, and the missing slot is padded with "".
				String[] values = line.split(convertFieldSep);
				// 因為在最後有時會多一個fieldSep，造成少收一個值
				if (line.endsWith(fieldSep)) {
					String[] tmp = new String[line.split(convertFieldSep, -1).length];
					for (int i = 0; i < values.length; i++) {
						tmp[i] = values[i];
					}
					for (int i = values.length; i < tmp.length; i++) {
						tmp[i] = "";
					}
					values = tmp;
				}

				// 欄位數與值的數目要一致
				if (fieldCount == values.length) {
					for (int i = 0; i < values.length; i++) {
						// 從第二個值開始加逗點
						if (i > 0) {
							insertCmd.append(", ");
						}

						// 需不需要單引號
						if (withSQuote[i]) {
							insertCmd.append(StringUtil.toSqlValueWithSQuote(values[i]));
						} else {
							// An empty numeric value becomes SQL null; any other value goes
							// through BigDecimal, which throws on non-numeric text and aborts the
							// import.
							if (StringUtil.isEmpty(values[i])) {
								insertCmd.append("null");
							} else {
								insertCmd.append(new BigDecimal(values[i].trim()).toString());
							}
						}
					}
				} else {
					log.warn("fieldCount(" + fieldCount + ") != values.length(" + values.length + ")!");
					continue;
				}
				insertCmd.append(")");
				fileCount++;
				// 將SQL敘述存起來
				sqlsInfo.addSql(insertCmd.toString());
				// 判斷執行筆數是否已達commit筆數
				if ((fileCount % recordsPerCommit) == 0) {
					try {
						ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
						// Setting the batch to null makes the next line start a fresh one and
						// tells the code after the loop that nothing is pending.
						sqlsInfo = null; // reset
					} catch (Exception e) {
						log.info("sqlsInfo:" + sqlsInfo);
						throw e;
					}
					log.info("handle " + fileCount + " records in file!");
				}
			}
			// 殘留的SQL敘述
			if (sqlsInfo != null) {
				try {
					ExecuteSqlsUtil.executeSqls(conn, sqlsInfo);
				} catch (Exception e) {
					log.info("sqlsInfo:" + sqlsInfo);
					throw e;
				}
				log.info("handle " + fileCount + " records in file!");
			}
			// 若沒有誤修改資料，則該交易記錄就可以完成了
			conn.commit();
		} finally {
			ReleaseResource.releaseIO(br);
		}
		// 清除工作目錄
		FileUtils.cleanDirectory(work4dataDir);
	}

	@Override
	public void process(String[] argv) throws Exception {
		log.info("tableName:" + tableName + " batchDate:" + batchDate);
		// Both values are required; from main the date is never empty, but an empty table property
		// ends here with an exception.
		if (!StringUtil.isEmpty(tableName) && !StringUtil.isEmpty(batchDate)) {
			// 初始化備份檔案相關目錄
			initialBackupFiles();
		} else {
			throw new Exception("invalid tableName and batchDate!");
		}

		try {
			// 設定執行user
			if (StringUtil.isEmpty(runUser)) {
				runUser = "batch";
			}

			// 準備資料庫連線
			conn = DBService.getDBService().getConnection(runUser);

			handleImportTable();
		} finally {
			// 釋放資料庫連線
			ReleaseResource.releaseDB(conn);
		}
	}

	/**
	 * Builds a new Spring context from the file path on each call and returns its "dbImport" bean.
	 */
	public static DbImport getInstance() {
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		DbImport instance = (DbImport) apContext.getBean("dbImport");
		return instance;
	}

	/**
	 * Reads the date and table system properties; any failure is logged and the process exits with
	 * status 1.
	 */
	public static void main(String args[]) {
		DbImport dbImport = null;
		String batchDate = System.getProperty("date", "");
		String tableName = System.getProperty("table", "");
		try {
			dbImport = getInstance();
			dbImport.setBatchDate(batchDate);
			dbImport.setTableName(tableName);
			dbImport.run(args);
		} catch (Exception ignore) {
			log.warn("DbImport run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}
}
