/*
 * Holds one row of TB_BATCH_RESULT with six string columns: member id, program name, start date
 * and time, job id and job time. Only the table name goes to AbstractTbInfo, and nothing is
 * converted or checked.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BATCH_RESULT.
 */
public class TbBatchResultInfo extends AbstractTbInfo {

	private String memId;
	private String programName;
	/**
	 * The start date and start time are separate strings with no parsing here, and the same holds
	 * for jobTime.
	 */
	private String startDate;
	private String startTime;
	private String jobId;
	private String jobTime;

	public TbBatchResultInfo() {
		super("TB_BATCH_RESULT");
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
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

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobTime() {
		return jobTime;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}

}
