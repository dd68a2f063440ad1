/*
 * Describes one bonus entry: the bonus id it belongs to, a start and end date, a total quantity
 * and an active flag, all held as plain fields with simple accessors.
 */
package tw.com.jaltetix.core.campaign;

public class PbnldContentInfo {
	private String bonusId; //隸屬於某獎勵方案 
	/**
	 * Dates are plain strings; nothing here checks their format or that the start comes before the
	 * end.
	 */
	private String bonusSDate; //開始日期
	private String bonusEDate; //結束日期
	private double bonusQty; //總量
	private String status;  //此筆資料是否生效 1/0

	public String getBonusEDate() {
		return bonusEDate;
	}
	public void setBonusEDate(String BonusEDate) {
		bonusEDate = BonusEDate;
	}
	public String getBonusId() {
		return bonusId;
	}
	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}
	public double getBonusQty() {
		return bonusQty;
	}
	public void setBonusQty(double bonusQty) {
		this.bonusQty = bonusQty;
	}
	public String getBonusSDate() {
		return bonusSDate;
	}
	public void setBonusSDate(String BonusSDate) {
		bonusSDate = BonusSDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	
	
}
