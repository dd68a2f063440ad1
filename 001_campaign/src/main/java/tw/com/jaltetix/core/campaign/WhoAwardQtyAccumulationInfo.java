package tw.com.jaltetix.core.campaign;

/**
 * Quantity of one bonus that one card, account or customer got from a program within a date
 * window (sum over TB_AWARD_PBNLD).
 */
public class WhoAwardQtyAccumulationInfo {

	private String progId;
	private String bonusId;
	private String progForWhoId;
	private String startDate;
	private String endDate;
	private double qty;

	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getBonusId() {
		return bonusId;
	}
	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}
	public String getProgForWhoId() {
		return progForWhoId;
	}
	public void setProgForWhoId(String progForWhoId) {
		this.progForWhoId = progForWhoId;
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
	public double getQty() {
		return qty;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
}
