/*
 * Holds one bonus entry for a point recalculation: its id, start and end dates and quantity, with
 * the first two characters of the id cached as chars.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * 指定點數重算
 * 
 *
 */
public class AppointReloadInfo {
	private String bonusId;
	private String bonusSdate;
	private String bonusEdate;
	private double bonusQty = 0;
	
	//indicator
	private char bonusId1;
	private char bonusId2;
	
	public String getBonusEdate() {
		return bonusEdate;
	}
	public void setBonusEdate(String bonusEdate) {
		this.bonusEdate = bonusEdate;
	}
	public String getBonusId() {
		return bonusId;
	}
	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
		if (bonusId != null && bonusId.length()>1) {
			bonusId1 = bonusId.charAt(0);
			bonusId2 = bonusId.charAt(1);
		}
	}
	public char getBonusId1() {
		return bonusId1;
	}
	public char getBonusId2() {
		return bonusId2;
	}
	public double getBonusQty() {
		return bonusQty;
	}
	public void setBonusQty(double bonusQty) {
		this.bonusQty = bonusQty;
	}
	public String getBonusSdate() {
		return bonusSdate;
	}
	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
	}

	
}
