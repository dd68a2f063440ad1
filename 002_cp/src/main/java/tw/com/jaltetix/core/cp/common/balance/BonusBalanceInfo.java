/*
 * Holds one balance entry's key and amount: the bonus id, its validity start and end dates as
 * strings, and a quantity. The handlers use it as both the row key and the value added or
 * inserted. The DateRange constructor copies the range's start and end into the two date fields,
 * so later changes to the fields do not touch the range.
 */
package tw.com.jaltetix.core.cp.common.balance;

import tw.com.jaltetix.core.cp.common.misc.DateRange;

public class BonusBalanceInfo {
	private String bonusId;
	private String bonusSdate;
	private String bonusEdate;
	/**
	 * Amount inserted into or added to the credit or debit column. It is a double, so fractional
	 * amounts pass straight through to the SQL binding.
	 */
	private double bonusQuantity;

	public BonusBalanceInfo() {

	}

	public BonusBalanceInfo(String bonusId, String bonusSdate, String bonusEdate, double bonusQuantity) {
		this.bonusId = bonusId;
		this.bonusSdate = bonusSdate;
		this.bonusEdate = bonusEdate;
		this.bonusQuantity = bonusQuantity;
	}

	public BonusBalanceInfo(String bonusId, DateRange bonusDateRange, double bonusQuantity) {
		this.bonusId = bonusId;
		this.bonusSdate = bonusDateRange.getStartDate();
		this.bonusEdate = bonusDateRange.getEndDate();
		this.bonusQuantity = bonusQuantity;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
	}

	public String getBonusEdate() {
		return bonusEdate;
	}

	public void setBonusEdate(String bonusEdate) {
		this.bonusEdate = bonusEdate;
	}

	public double getBonusQuantity() {
		return bonusQuantity;
	}

	public void setBonusQuantity(double bonusQuantity) {
		this.bonusQuantity = bonusQuantity;
	}

}
