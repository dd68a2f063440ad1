/*
 * Stores the shared export-file options, each with its default set in the field initializer,
 * together with the ExpFileInfo entries to write. The class only holds values, so the effect of
 * each option depends on the code that reads them.
 */
package tw.com.jaltetix.core.cp.batch.framework.expfiles;

import java.util.ArrayList;
import java.util.List;

/**
 * 匯出檔的共同設定與要匯出的檔案 (ExpFileInfo)
 */
public class ExpFileSetting {

	private boolean checkFlag = false;
	private String fileEncoding = "UTF-8";
	private boolean usingTempFile = false;
	private String tempFilePending = ".TMP";
	private int recordsPerFlush = -1;
	/**
	 * Both record counts start at -1, which is in the "not used" range (≤ 0) that their getters
	 * describe.
	 */
	private int recordsPerFile = -1;
	/**
	 * Read from the JVM's line.separator property when the object is built; "\n" is used only if
	 * that property is unset.
	 */
	private String lineSeparator = System.getProperty("line.separator", "\n");
	/**
	 * getExpFileInfos returns this same list, so callers can add entries through it as well as
	 * through addExpFileInfo.
	 */
	private List<ExpFileInfo> expFileInfos = new ArrayList<ExpFileInfo>();

	/** 是否核對寫出的筆數與查詢總筆數 */
	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public String getFileEncoding() {
		return fileEncoding;
	}

	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	/** 是否先寫到暫存檔名 (加 tempFilePending)，寫完再改名 */
	public boolean isUsingTempFile() {
		return usingTempFile;
	}

	public void setUsingTempFile(boolean usingTempFile) {
		this.usingTempFile = usingTempFile;
	}

	public String getTempFilePending() {
		return tempFilePending;
	}

	public void setTempFilePending(String tempFilePending) {
		this.tempFilePending = tempFilePending;
	}

	/** 每幾筆 flush 一次，小於等於 0 表示不另外 flush */
	public int getRecordsPerFlush() {
		return recordsPerFlush;
	}

	public void setRecordsPerFlush(int recordsPerFlush) {
		this.recordsPerFlush = recordsPerFlush;
	}

	/** 每檔筆數，小於等於 0 表示不分檔 */
	public int getRecordsPerFile() {
		return recordsPerFile;
	}

	public void setRecordsPerFile(int recordsPerFile) {
		this.recordsPerFile = recordsPerFile;
	}

	public String getLineSeparator() {
		return lineSeparator;
	}

	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public List<ExpFileInfo> getExpFileInfos() {
		return expFileInfos;
	}

	/**
	 * Entries keep their insertion order, and ArrayList accepts duplicates and null.
	 */
	public void addExpFileInfo(ExpFileInfo expFileInfo) {
		expFileInfos.add(expFileInfo);
	}
}
