/*
 * Carries one input-control row. The constructor passes the table name and FULL_FILE_NAME as its
 * single column name to the base class. The two record counts are held as Double and the other
 * four columns as strings.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_INCTL: an input file waiting for (WORK_FLAG 1) or done by (3, or 9 when missing or
 * failed) the import job of its FILE_NAME.
 */
public class TbInctlInfo extends AbstractTbInfo {

	private Double errRec;
	private String fileDate;
	private String fileName;
	private String fullFileName;
	private Double totRec;
	/**
	 * Held as a string, not a number, so any test of its value must compare strings.
	 */
	private String workFlag;

	public TbInctlInfo() {
		super("TB_INCTL", "FULL_FILE_NAME");
	}

	public Double getErrRec() {
		return errRec;
	}

	/**
	 * Any Number is widened to Double, so an Integer error count of 2 reads back as 2.0. A null
	 * argument stays null.
	 */
	public void setErrRec(Number errRec) {
		this.errRec = errRec == null ? null : Double.valueOf(errRec.doubleValue());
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

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	/**
	 * May return null. Unboxing it straight into a double would throw NullPointerException.
	 */
	public Double getTotRec() {
		return totRec;
	}

	public void setTotRec(Number totRec) {
		this.totRec = totRec == null ? null : Double.valueOf(totRec.doubleValue());
	}

	public String getWorkFlag() {
		return workFlag;
	}

	public void setWorkFlag(String workFlag) {
		this.workFlag = workFlag;
	}

}
