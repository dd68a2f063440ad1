/*
 * Writes each query of a subclass's export setting to one or more files. process takes the batch
 * connection, and for every ExpFileInfo handleExpFileInfo opens an ExpFileResult. writeFile then
 * streams records through the subclass's output methods until the count is used up, and nextSeqno
 * renames between files. expFileInfo, expFileResult and leftRecords hold the current state for the
 * subclass hooks. A failing ExpFileInfo is logged and skipped; the rcode becomes 2001, or 2999
 * when every one failed.
 */
package tw.com.jaltetix.core.cp.batch.framework.expfiles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * Class Name:  AbstractExpFile
 * DESCRIPTION：匯出檔批次。makeExpFileSetting 的每個 ExpFileInfo 以其 selectSQL 查詢，
 *              寫到工作目錄 (BatchUtil.getWorkDirectory()) 下的 fullFileName：
 *              outputBeforeFile 一行、每筆 outputOneRecord 一行、outputAfterFile 一行。
 *              recordsPerFile 大於 0 時分檔，後續檔名的序號 (seqnoStart 至 seqnoEnd) 逐檔加 1；
 *              檔名與本次已寫出的檔案相同時，序號也加 1。
 * </pre>
 */
public abstract class AbstractExpFile extends AbstractBatchBasic {

	private static Logger log = Logger.getLogger(AbstractExpFile.class);

	protected String batchDate = "";
	protected Connection conn = null;
	protected ExpFileSetting expFileSetting = null;
	/** 目前處理的檔案設定 */
	protected ExpFileInfo expFileInfo = null;
	/** 目前處理的查詢結果 */
	protected ExpFileResult expFileResult = null;
	/** 目前的檔案 (含) 之後尚未寫出的筆數 */
	protected int leftRecords = 0;
	/** 本次已寫出的檔名 */
	private Set<String> writtenFiles = new HashSet<String>();

	public abstract ExpFileSetting makeExpFileSetting();

	public abstract String outputBeforeFile();

	public abstract String outputAfterFile();

	public abstract String outputOneRecord(List record);

	/**
	 * 一個 ExpFileInfo 的所有檔案寫完後
	 */
	public void actionsAfterInfo() {
		log.info("expFileInfo done:" + expFileInfo);
	}

	/**
	 * 一個檔案寫完後
	 */
	public void actionsAfterFile() {
		log.info("file done:" + expFileInfo.getFullFileName());
	}

	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}

	public void process(String[] args) throws Exception {
		int errorCount = 0;
		List<ExpFileInfo> infos = null;
		try {
			conn = DBService.getDBService().getConnection("batch");
			expFileSetting = makeExpFileSetting();
			infos = expFileSetting.getExpFileInfos();
			for (int i = 0; i < infos.size(); i++) {
				expFileInfo = infos.get(i);
				// The setting's records-per-file replaces whatever the info held, so splitting is
				// decided per setting.
				expFileInfo.setRecordsPerFile(expFileSetting.getRecordsPerFile());
				try {
					handleExpFileInfo();
				} catch (Exception e) {
					// Counted and skipped, so the remaining infos are still written.
					errorCount++;
					log.warn("handleExpFileInfo error:" + expFileInfo + " " + e.getMessage(), e);
				}
			}
		} finally {
			ReleaseResource.releaseDB(conn);
		}
		if (errorCount > 0) {
			// For example, 1 failure of 3 gives 2001 and 3 of 3 gives 2999. infos is set whenever
			// errorCount is above 0, since errors are only counted inside the loop.
			setRcode(errorCount == infos.size() ? "2999" : "2001");
		}
	}

	private void handleExpFileInfo() throws Exception {
		expFileResult = new ExpFileResult();
		try {
			expFileResult.setConnection(conn);
			expFileResult.setExpFileInfo(expFileInfo);
			expFileResult.setCheckTotalRecords(expFileSetting.isCheckFlag());
			expFileResult.startProcess();
			leftRecords = expFileResult.getTotalRecords();
			while (true) {
				// A name already written in this run is advanced until unused, so no file from
				// this run is overwritten.
				while (writtenFiles.contains(expFileInfo.getFullFileName())) {
					nextSeqno();
				}
				writtenFiles.add(expFileInfo.getFullFileName());
				int written = writeFile();
				actionsAfterFile();
				leftRecords -= written;
				// With 0 records one file is still written, holding only the before and after
				// lines; 250 records at 100 per file give files of 100, 100 and 50.
				if (leftRecords <= 0) {
					break;
				}
				nextSeqno();
			}
		} finally {
			// Closing here also runs the row-count check when enabled, which can fail the info
			// after its files are written.
			expFileResult.closeResource();
		}
		actionsAfterInfo();
	}

	/**
	 * @return 寫出的筆數
	 */
	private int writeFile() throws Exception {
		int recordsPerFile = expFileInfo.getRecordsPerFile();
		// Takes recordsPerFile when splitting and more than that remain; otherwise it takes all
		// that are left.
		int count = (recordsPerFile > 0 && recordsPerFile < leftRecords) ? recordsPerFile : leftRecords;
		String lineSep = expFileSetting.getLineSeparator();
		File dir = new File(BatchUtil.getWorkDirectory());
		FileUtils.forceMkdir(dir);
		File file = new File(dir, expFileInfo.getFullFileName());
		// With a temp file, the finished file appears under its real name only after it is
		// complete.
		File outFile = expFileSetting.isUsingTempFile() ? new File(dir, expFileInfo.getFullFileName() + expFileSetting.getTempFilePending()) : file;
		log.info("write " + count + " records to " + outFile);
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), expFileSetting.getFileEncoding()));
			String before = outputBeforeFile();
			if (before != null) {
				bw.write(before + lineSep);
			}
			for (int i = 1; i <= count; i++) {
				bw.write(outputOneRecord(expFileResult.getRecord()) + lineSep);
				// Flushes every recordsPerFlush records; 0 or less leaves flushing to the writer.
				if (expFileSetting.getRecordsPerFlush() > 0 && i % expFileSetting.getRecordsPerFlush() == 0) {
					bw.flush();
				}
			}
			String after = outputAfterFile();
			if (after != null) {
				bw.write(after + lineSep);
			}
			// Closed here so a write or close error propagates; releaseIO afterwards covers the
			// failure path.
			bw.close();
		} finally {
			ReleaseResource.releaseIO(bw);
		}
		if (outFile != file) {
			// An existing file of that name is removed first, because moveFile refuses to
			// overwrite.
			FileUtils.deleteQuietly(file);
			FileUtils.moveFile(outFile, file);
		}
		return count;
	}

	/**
	 * 下一個檔案：序號加 1，替換 fullFileName 中 seqnoStart 至 seqnoEnd 的位置
	 */
	private void nextSeqno() {
		int start = expFileInfo.getSeqnoStart();
		int end = expFileInfo.getSeqnoEnd();
		String name = expFileInfo.getFullFileName();
		// Unset positions (-1) or a range outside the name stop the split with an exception.
		if (start < 0 || end <= start || end > name.length()) {
			throw new IllegalStateException("seqnoStart/seqnoEnd are not set for " + name);
		}
		// For example, EXP_20261217_001.txt with start 13 and end 16 becomes EXP_20261217_002.txt;
		// past 999 the number widens to 1000 and lengthens the name.
		String seqno = StringUtil.pendingKey(Integer.parseInt(name.substring(start, end)) + 1, end - start);
		expFileInfo.setSeqno(seqno);
		expFileInfo.setFullFileName(name.substring(0, start) + seqno + name.substring(end));
	}
}
