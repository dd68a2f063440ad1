/*
 * Imports delimited text files listed in TB_INCTL into the database, one line at a time. process
 * loads the field mapping, registers newly found files, then calls importFile for each pending
 * TB_INCTL row. importFile runs the setup SQL and passes each non-blank line to importLine, which
 * checks it, runs the subclass's SQL, and on any problem rolls back to a per-line savepoint and
 * writes a TB_INCTL_ERR row. The conn and inctlInfo fields carry the open connection and the
 * current file between these methods. goodCount and errorCount add up across all files of one run
 * and decide the rcode.
 */
package tw.com.jaltetix.core.cp.batch.framework.impfiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsUtil;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoPK;
import tw.com.jaltetix.service.db.info.TbInctlInfo;
import tw.com.jaltetix.service.db.mgr.TbFileInfoMgr;
import tw.com.jaltetix.service.db.mgr.TbInctlMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * Class Name:  AbstractImpFile
 * DESCRIPTION：匯入檔批次。setFileName 指定檔案種類 (TB_INCTL.FILE_NAME)，每筆 WORK_FLAG 為 1 的
 *              TB_INCTL (依 FILE_DATE、FULL_FILE_NAME) 為一個檔案，位於工作目錄 + TB_FILE_INFO
 *              (FILE_NAME, IN_OUT 'I') 的 LOCAL_PATH (沒有設定時為工作目錄) + FULL_FILE_NAME。
 *              TB_FILE_INFO 有 FILE_NAME_PATTERN 時，該目錄下符合 (regular expression) 而尚無
 *              TB_INCTL 的檔案先登錄 (WORK_FLAG 1，FILE_DATE 為批次日期 -Ddate)。
 *              欄位定義為 config/batch/impfiles/&lt;類別名稱&gt;/mapping.txt (MappingInfo)。
 *              每個檔案：先執行 beforeHandleDataLine 的 SQL，再對每個非空白行 checkDataLine，
 *              無錯誤時 handleDataLine 並執行其 SQL；有錯誤、例外或 SQL 失敗時回復該行，
 *              錯誤記入 TB_INCTL_ERR (RCODE 為第一個錯誤碼；SQL 主鍵重複為 2711，其他失敗 2791)。
 *              完成後 TB_INCTL 的 WORK_FLAG 為 3 並記錄 TOT_REC、ERR_REC 後 commit；
 *              檔案不存在或 beforeHandleDataLine 失敗時 WORK_FLAG 為 9。
 *              有錯誤行時 rcode 為 2001，全部失敗時為 2999。
 * </pre>
 */
public abstract class AbstractImpFile extends AbstractBatchBasic {

	private static Logger log = Logger.getLogger(AbstractImpFile.class);

	/**
	 * Set by process and released in its finally block, so subclass hooks may use it only while
	 * process is running.
	 */
	protected Connection conn = null;
	/** 目前處理的檔案 */
	protected TbInctlInfo inctlInfo = null;
	/** 檔案種類，例如 TERM */
	protected String fileName = "";
	protected int recordsPerCommit = 1000;

	private MappingInfo mappingInfo = null;
	private int goodCount = 0;
	/**
	 * Besides error lines, this also counts one for each file that fails as a whole (missing file,
	 * failed setup SQL, or an exception while reading).
	 */
	private int errorCount = 0;

	/**
	 * @return 處理資料行前要執行的 SQL，沒有時為 null
	 */
	public abstract ExecuteSqlsInfo beforeHandleDataLine() throws Exception;

	/**
	 * @return 一行資料要執行的 ExecuteSqlsInfo
	 */
	public abstract List handleDataLine(DataLineInfo lineInfo) throws Exception;

	/**
	 * 依欄位定義檢查：必填欄位空白 2708；數字無法轉換、日期不是 yyyyMMdd、超過長度 2709。
	 * 
	 * @return ErrorDescInfo 的 List，沒有錯誤時為空
	 */
	public List checkDataLine(DataLineInfo lineInfo) throws Exception {
		List descInfos = new ArrayList();
		List<FieldInfo> fields = lineInfo.getMappingInfo().getFields();
		for (int i = 0; i < fields.size(); i++) {
			FieldInfo field = fields.get(i);
			Object value = lineInfo.getFieldData(field.getName());
			// Number fields hold a BigDecimal or null in fieldData, so their original text is
			// taken from fieldText instead.
			String text = value instanceof String ? (String) value : lineInfo.getFieldText().get(field.getName());
			// A field missing from the line has null text and counts as empty. An empty optional
			// field gets no format checks at all.
			if (StringUtil.isEmpty(text)) {
				if (field.isMandatory()) {
					descInfos.add(ImpFilesUtil.getErrorDescInfo("2708", field, ""));
				}
			} else if ((FieldInfo.TYPE_NUMBER.equals(field.getType()) && value == null)
					|| (FieldInfo.TYPE_DATE.equals(field.getType()) && !DateUtil.isValidDate(text))
					|| (field.getLength() > 0 && text.length() > field.getLength())) {
				// A field gets at most one 2709, whichever of the three tests hits. For example,
				// an N field with text 12a was parsed to null and lands here, as does a
				// 10-character value in a field of length 8.
				descInfos.add(ImpFilesUtil.getErrorDescInfo("2709", field, text));
			}
		}
		// Errors come back in field order; importLine uses the first one's rcode for TB_INCTL_ERR.
		return descInfos;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getRecordsPerCommit() {
		return recordsPerCommit;
	}

	public void setRecordsPerCommit(int recordsPerCommit) {
		this.recordsPerCommit = recordsPerCommit;
	}

	protected String getMappingPath() {
		// Built from the concrete subclass's simple name and resolved against the process working
		// directory, e.g. a subclass TermImp reads config/batch/impfiles/TermImp/mapping.txt.
		return "config" + File.separator + "batch" + File.separator + "impfiles" + File.separator + getClass().getSimpleName()
				+ File.separator + "mapping.txt";
	}

	public void process(String[] args) throws Exception {
		// Loaded before any connection is opened, so a bad mapping file fails the run before the
		// database is touched.
		mappingInfo = MappingInfo.load(getMappingPath());
		// Reset so that a second process call on the same object starts counting from zero.
		goodCount = 0;
		errorCount = 0;
		try {
			conn = DBService.getDBService().getConnection("batch");
			// Runs first so that files registered here are picked up by the WORK_FLAG 1 query
			// below.
			registerFiles();
			TbInctlInfo qinfo = new TbInctlInfo();
			qinfo.toEmpty();
			qinfo.setFileName(fileName);
			qinfo.setWorkFlag("1");
			Vector inctlInfos = new Vector();
			// Sorted by FILE_DATE and then FULL_FILE_NAME, so older files load first.
			new TbInctlMgr(conn).queryMultiple(qinfo, inctlInfos, "FILE_DATE, FULL_FILE_NAME");
			if (inctlInfos.size() == 0) {
				log.warn("no TB_INCTL of " + fileName + " with WORK_FLAG 1");
			}
			for (int i = 0; i < inctlInfos.size(); i++) {
				inctlInfo = (TbInctlInfo) inctlInfos.get(i);
				// An exception here ends the loop: later files keep WORK_FLAG 1, and the log and
				// rcode lines after the try block are skipped.
				importFile();
			}
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		log.info(fileName + " imported lines:" + goodCount + " error lines:" + errorCount);
		if (errorCount > 0) {
			// For example, 5 error lines and 95 good ones give 2001. A run whose only file is
			// missing has goodCount 0 and gets 2999.
			setRcode(goodCount == 0 ? "2999" : "2001");
		}
	}

	private File getLocalDir(TbFileInfoInfo fileInfo) {
		// A missing TB_FILE_INFO row or a null LOCAL_PATH means the work directory itself.
		String localPath = fileInfo == null || fileInfo.getLocalPath() == null ? "" : fileInfo.getLocalPath();
		return new File(BatchUtil.getWorkDirectory(), localPath);
	}

	private TbFileInfoInfo getFileInfo() throws SQLException {
		TbFileInfoPK pk = new TbFileInfoPK();
		pk.setFileName(fileName);
		pk.setInOut("I");
		return new TbFileInfoMgr(conn).querySingle(pk);
	}

	private void registerFiles() throws SQLException {
		TbFileInfoInfo fileInfo = getFileInfo();
		// File.listFiles returns null when the directory does not exist or is not a directory; the
		// check below then returns without registering anything.
		File[] files = getLocalDir(fileInfo).listFiles();
		if (fileInfo == null || StringUtil.isEmpty(fileInfo.getFileNamePattern()) || files == null) {
			return;
		}
		// Sorting registers the files in path order.
		Arrays.sort(files);
		TbInctlMgr mgr = new TbInctlMgr(conn);
		for (int i = 0; i < files.length; i++) {
			// String.matches must match the whole name, so the pattern TERM.*\.txt accepts
			// TERM01.txt but not xTERM01.txt.
			if (files[i].isFile() && files[i].getName().matches(fileInfo.getFileNamePattern()) && mgr.querySingle(files[i].getName()) == null) {
				TbInctlInfo info = new TbInctlInfo();
				info.setFileName(fileName);
				info.setFullFileName(files[i].getName());
				info.setFileDate(Layer2Util.getBatchDate());
				info.setWorkFlag("1");
				mgr.insert(info);
				log.info("TB_INCTL " + info.getFullFileName() + " registered");
			}
		}
		// Commits the registrations on their own, so they persist even if a later import fails.
		conn.commit();
	}

	private void importFile() throws Exception {
		File file = new File(getLocalDir(getFileInfo()), inctlInfo.getFullFileName());
		log.info("import " + file.getPath());
		if (!file.isFile()) {
			log.warn("file not found:" + file.getPath());
			errorCount++;
			// A missing file is marked 9 and counted as one error. The method returns instead of
			// throwing, so process goes on to the next file.
			finishInctl("9", 0, 0);
			return;
		}
		try {
			ExecuteSqlsInfo sqlsInfo = beforeHandleDataLine();
			if (sqlsInfo != null) {
				executeSqls(sqlsInfo);
			}
		} catch (Exception e) {
			// Undoes any partial setup SQL, marks the file 9, and rethrows, which stops process.
			conn.rollback();
			errorCount++;
			finishInctl("9", 0, 0);
			throw e;
		}
		int total = 0;
		int errors = 0;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), mappingInfo.getEncoding()));
			String line;
			int lineNo = 0;
			while ((line = br.readLine()) != null) {
				lineNo++;
				// Blank lines are skipped after lineNo is incremented, so the LINE_NO written to
				// TB_INCTL_ERR still matches the physical line.
				if (line.trim().length() == 0) {
					continue;
				}
				total++;
				// importLine catches errors from checking and from the subclass's SQL itself and
				// returns false, so only failures while recording the error reach the catch below.
				if (!importLine(mappingInfo.parse(lineNo, line))) {
					errors++;
				}
				if (total % recordsPerCommit == 0) {
					conn.commit();
				}
			}
		} catch (Exception e) {
			// Rolls back only the lines since the last periodic commit; earlier commits stay, and
			// the file is marked 9 with the counts reached so far.
			conn.rollback();
			errorCount++;
			finishInctl("9", total, errors);
			throw e;
		} finally {
			ReleaseResource.releaseIO(br);
		}
		// The run totals are updated only when the whole file has been read.
		goodCount += total - errors;
		errorCount += errors;
		// The update and commit in finishInctl also commit the lines read since the last periodic
		// commit.
		finishInctl("3", total, errors);
	}

	/**
	 * @return 是否成功
	 */
	private boolean importLine(DataLineInfo lineInfo) throws SQLException {
		// A savepoint per line lets one bad line be undone without losing the other uncommitted
		// lines of the same file.
		Savepoint savepoint = conn.setSavepoint();
		List descInfos = null;
		try {
			descInfos = checkDataLine(lineInfo);
			// handleDataLine is called only when checkDataLine found no errors.
			if (descInfos.size() == 0) {
				List sqlsInfos = handleDataLine(lineInfo);
				for (int i = 0; i < sqlsInfos.size(); i++) {
					executeSqls((ExecuteSqlsInfo) sqlsInfos.get(i));
				}
			}
		} catch (SQLException e) {
			log.warn("line " + lineInfo.getLineNo() + " sql error:" + e.getMessage());
			descInfos = new ArrayList();
			// The SQLException replaces any earlier errors, so it alone decides the line's RCODE.
			descInfos.add(ImpFilesUtil.getErrorDescInfo(isDuplicate(e) ? "2711" : "2791", null, e.getMessage()));
		} catch (Exception e) {
			log.warn("line " + lineInfo.getLineNo() + " error:" + e.getMessage(), e);
			descInfos = new ArrayList();
			descInfos.add(ImpFilesUtil.getErrorDescInfo("2791", null, String.valueOf(e.getMessage())));
		}
		if (descInfos.size() == 0) {
			return true;
		}
		// The rollback comes before the TB_INCTL_ERR insert, so the error row itself is kept.
		conn.rollback(savepoint);
		StringBuilder desc = new StringBuilder();
		for (int i = 0; i < descInfos.size(); i++) {
			// Messages are joined with "; ", e.g. "2708 ...; 2709 ...".
			desc.append(i == 0 ? "" : "; ").append(((ErrorDescInfo) descInfos.get(i)).getErrorMsg());
		}
		log.info("line " + lineInfo.getLineNo() + " error:" + desc);
		Vector<Object> params = new Vector<Object>();
		params.add(inctlInfo.getFullFileName());
		params.add(Integer.valueOf(lineInfo.getLineNo()));
		params.add(((ErrorDescInfo) descInfos.get(0)).getRcode());
		// Both ERR_DESC and LINE_DATA are cut to their first 4000 characters.
		params.add(desc.length() > 4000 ? desc.substring(0, 4000) : desc.toString());
		params.add(lineInfo.getLine().length() > 4000 ? lineInfo.getLine().substring(0, 4000) : lineInfo.getLine());
		DbUtil.sqlAction("insert into TB_INCTL_ERR (FULL_FILE_NAME, LINE_NO, RCODE, ERR_DESC, LINE_DATA) values (?, ?, ?, ?, ?)",
				params, conn, false);
		return false;
	}

	private static boolean isDuplicate(SQLException e) {
		// 23505 is the standard SQLSTATE for a unique-key violation; 23000 with vendor error code
		// 1 is how Oracle reports a unique-constraint violation.
		return "23505".equals(e.getSQLState()) || ("23000".equals(e.getSQLState()) && e.getErrorCode() == 1);
	}

	/**
	 * 執行 info 的 SQL，略過空字串
	 */
	private void executeSqls(ExecuteSqlsInfo info) throws SQLException {
		// Copies the commit and savepoint flags and drops only the empty SQL strings, so the
		// caller's ExecuteSqlsInfo is not changed.
		ExecuteSqlsInfo nonEmpty = new ExecuteSqlsInfo();
		nonEmpty.setCommit(info.isCommit());
		nonEmpty.setSavepoint(info.isSavepoint());
		for (int i = 0; i < info.getSqls().size(); i++) {
			String sql = (String) info.getSqls().get(i);
			if (!StringUtil.isEmpty(sql)) {
				nonEmpty.addSql(sql);
			}
		}
		ExecuteSqlsUtil.executeSqls(conn, nonEmpty);
	}

	private void finishInctl(String workFlag, int total, int errors) throws SQLException {
		// Changes the same TbInctlInfo that process loaded, so the update writes back that row.
		inctlInfo.setWorkFlag(workFlag);
		inctlInfo.setTotRec(Integer.valueOf(total));
		inctlInfo.setErrRec(Integer.valueOf(errors));
		new TbInctlMgr(conn).update(inctlInfo);
		conn.commit();
		log.info("TB_INCTL " + inctlInfo.getFullFileName() + " WORK_FLAG:" + workFlag + " TOT_REC:" + total + " ERR_REC:" + errors);
	}
}
