/*
 * Describes one export: the query to run, the output file name, and where the sequence number sits
 * in that name, so AbstractExpFile can rename each further file by incrementing it in place.
 */
package tw.com.jaltetix.core.cp.batch.framework.expfiles;

/**
 * 一個匯出檔的設定：檔名、序號 (與其在 fullFileName 中的位置，分檔時遞增)、查詢 SQL
 */
public class ExpFileInfo {

	private String memId;
	private String fileName;
	private String fileDate;
	private String seqno;
	/**
	 * The name actually written; nextSeqno rewrites it for each further file.
	 */
	private String fullFileName;
	private String selectSQL;
	/**
	 * -1 marks the position as unset, and nextSeqno then throws when a split or a repeated name
	 * needs a new number.
	 */
	private int seqnoStart = -1;
	private int seqnoEnd = -1;
	/**
	 * AbstractExpFile.process overwrites this from ExpFileSetting before any file is written.
	 */
	private int recordsPerFile = -1;

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	public String getSelectSQL() {
		return selectSQL;
	}

	public void setSelectSQL(String selectSQL) {
		this.selectSQL = selectSQL;
	}

	/** seqno 在 fullFileName 中的起始位置 */
	public int getSeqnoStart() {
		return seqnoStart;
	}

	public void setSeqnoStart(int seqnoStart) {
		this.seqnoStart = seqnoStart;
	}

	/** seqno 在 fullFileName 中的結束位置 (不含) */
	public int getSeqnoEnd() {
		return seqnoEnd;
	}

	public void setSeqnoEnd(int seqnoEnd) {
		this.seqnoEnd = seqnoEnd;
	}

	/** 每檔筆數，小於等於 0 表示不分檔 (取自 ExpFileSetting) */
	public int getRecordsPerFile() {
		return recordsPerFile;
	}

	public void setRecordsPerFile(int recordsPerFile) {
		this.recordsPerFile = recordsPerFile;
	}

	public String toString() {
		return "memId:" + memId + " fullFileName:" + fullFileName + " selectSQL:" + selectSQL;
	}
}
