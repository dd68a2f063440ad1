/*
 * Holds one discount award for a campaign rule: ids, a bonus id with start and end dates, a
 * quantity, a discount rate that starts at 100, and a promotion message. compair and
 * compairOpposite weigh a candidate rate and end date against the stored ones. A lower positive
 * rate wins, and at an equal rate the later end date wins, compared as numbers through
 * UsefulAPI.stringToLong. toString prints every field on its own line.
 */
package tw.com.jaltetix.core.campaign;

public class DiscAwardContent {
	private String progId;
	private String ruleId;
	private String serNo;
	private String progForWhoId;
	private String bonusId;
	private String bonusSDate;
	private String bonusEDate;
	private double bonusQty;
	/**
	 * Starts at 100, so any positive candidate below 100 beats an award whose rate was never set.
	 */
	private double discountRate = 100.0d;
	private String promotionMsg;
	/**
	 * 新折扣率較低，或折扣率相同但結束日較晚時，傳回 true
	 */
	public boolean compair(double newDiscountRate, String newEndDate)
	{
		// A rate of zero or less never counts as better here.
		if(newDiscountRate > 0)
		{
			// Example: stored rate 80, candidate 70 returns true; candidate 90 returns false.
			if(newDiscountRate < this.discountRate)
					return true;
			else if(newDiscountRate == this.discountRate)
			{
				long newEndDateLong = UsefulAPI.stringToLong(newEndDate); 
				long currEndDate = UsefulAPI.stringToLong(this.bonusEDate);
				// A strictly later end date is required; an equal end date returns false.
				if(newEndDateLong > currEndDate)
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true for a non-positive candidate or one with a higher rate; false for a lower rate
	 * or an equal rate with an end date at least as late. With an equal rate and an equal end
	 * date, both this and compair return false.
	 */
	public boolean compairOpposite(double newDiscountRate, String newEndDate)
	{
		if(newDiscountRate > 0)
		{
			if(newDiscountRate < this.discountRate)
					return false;
			else if(newDiscountRate == this.discountRate)
			{
				long newEndDateLong = UsefulAPI.stringToLong(newEndDate); 
				long currEndDate = UsefulAPI.stringToLong(this.bonusEDate);
				// Uses >=, unlike compair, so an equal end date at an equal rate returns false
				// here.
				if(newEndDateLong >= currEndDate)
						return false;
			}
		}
		return true;
	}	
	
	@Override
	public String toString(){
		// Null fields print as the text "null", because string concatenation converts null that
		// way.
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("progId = " + this.progId + "\n");
		strbuf.append("ruleId = " + this.ruleId + "\n");
		strbuf.append("serNo = " + this.serNo + "\n");
		strbuf.append("progForWhoId = " + this.progForWhoId + "\n");
		strbuf.append("bonusId = " + this.bonusId + "\n");
		strbuf.append("bonusSDate = " + this.bonusSDate + "\n");
		strbuf.append("bonusEDate = " + this.bonusEDate + "\n");
		strbuf.append("bonusQty = " + this.bonusQty + "\n");
		strbuf.append("discountRate = " + this.discountRate + "\n");
		strbuf.append("promotionMsg = " + this.promotionMsg + "\n");
		return strbuf.toString();
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getProgForWhoId() {
		return progForWhoId;
	}

	public void setProgForWhoId(String progForWhoId) {
		this.progForWhoId = progForWhoId;
	}

	public String getSerNo() {
		return serNo;
	}

	public void setSerNo(String serNo) {
		this.serNo = serNo;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getBonusSDate() {
		return bonusSDate;
	}

	public void setBonusSDate(String bonusSDate) {
		this.bonusSDate = bonusSDate;
	}

	public String getBonusEDate() {
		return bonusEDate;
	}

	public void setBonusEDate(String bonusEDate) {
		this.bonusEDate = bonusEDate;
	}

	public double getBonusQty() {
		return bonusQty;
	}

	public void setBonusQty(double bonusQty) {
		this.bonusQty = bonusQty;
	}

	public double getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public String getPromotionMsg() {
		return promotionMsg;
	}

	public void setPromotionMsg(String promotionMsg) {
		this.promotionMsg = promotionMsg;
	}
	
	
}
