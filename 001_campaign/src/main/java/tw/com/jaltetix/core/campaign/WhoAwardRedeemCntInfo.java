package tw.com.jaltetix.core.campaign;

/**
 * Number of awards (or redeems) one card, account or customer got from a program within a
 * date window.
 */
public class WhoAwardRedeemCntInfo {

	private String progId;
	private String progForWho;
	private String startDate;
	private String endDate;
	private int cnt;

	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getProgForWho() {
		return progForWho;
	}
	public void setProgForWho(String progForWho) {
		this.progForWho = progForWho;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public int getCnt() {
		return cnt;
	}
	public void setCnt(int cnt) {
		this.cnt = cnt;
	}
}
