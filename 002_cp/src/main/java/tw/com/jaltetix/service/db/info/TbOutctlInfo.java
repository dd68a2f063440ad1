/*
 * Holds one row of TB_OUTCTL as String and Double fields, each with a getter and setter. The
 * constructor gives AbstractTbInfo the table name and the single column name FULL_FILE_NAME.
 * Numeric setters take any Number and store its double value, and a null argument clears the
 * field. No setter reads or checks any other field.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_OUTCTL.
 */
public class TbOutctlInfo extends AbstractTbInfo {

	private String fileDate;
	private String fileName;
	/**
	 * fileSize and totRec are the only Double fields. Both start as null and stay null until their
	 * setter receives a non-null value.
	 */
	private Double fileSize;
	private String fileType;
	private String fullFileName;
	private String memGroupId;
	private String memId;
	private String merchId;
	private String parDay;
	private String parMon;
	private String programName;
	private String seqno;
	private String startDate;
	private String startTime;
	private Double totRec;
	private String workFlag;

	public TbOutctlInfo() {
		// FULL_FILE_NAME corresponds by name to the fullFileName field. fileName is stored
		// separately, and nothing keeps the two values consistent.
		super("TB_OUTCTL", "FULL_FILE_NAME");
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Double getFileSize() {
		return fileSize;
	}

	public void setFileSize(Number fileSize) {
		// A file length given as Long 2048 is stored as 2048.0. A long beyond 2^53 would be
		// rounded when widened to double.
		this.fileSize = fileSize == null ? null : Double.valueOf(fileSize.doubleValue());
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	public String getMemGroupId() {
		return memGroupId;
	}

	public void setMemGroupId(String memGroupId) {
		this.memGroupId = memGroupId;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getParDay() {
		return parDay;
	}

	public void setParDay(String parDay) {
		this.parDay = parDay;
	}

	public String getParMon() {
		return parMon;
	}

	public void setParMon(String parMon) {
		this.parMon = parMon;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Double getTotRec() {
		return totRec;
	}

	public void setTotRec(Number totRec) {
		// A record count comes back from getTotRec as a Double. Integer 15 is stored as 15.0, so
		// callers that need an int must call intValue.
		this.totRec = totRec == null ? null : Double.valueOf(totRec.doubleValue());
	}

	public String getWorkFlag() {
		return workFlag;
	}

	public void setWorkFlag(String workFlag) {
		this.workFlag = workFlag;
	}

}
