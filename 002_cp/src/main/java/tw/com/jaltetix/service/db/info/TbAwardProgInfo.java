/*
 * Holds one row of TB_AWARD_PROG as a mutable bean, with a private field, a getter and a setter
 * for each column, and no validation or derived values. Most columns are raw strings, including
 * the ids, flags, ranges, and the separate date and time parts. The seven count, priority and
 * probability columns are stored as Double. Their setters accept any Number and convert it, so a
 * caller can pass whatever numeric type it holds. The constructor passes only the table name to
 * AbstractTbInfo, with no column names after it.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_AWARD_PROG.
 */
public class TbAwardProgInfo extends AbstractTbInfo {

	/**
	 * Flag, range and id columns are stored exactly as given, whether empty, null or any length or
	 * case. This class does not check them against allowed values.
	 */
	private String allOnly;
	private String appointListRange;
	/**
	 * Each date and each time is a separate string: awardSdate with awardStime, awardEdate with
	 * awardEtime, and likewise the static and valid pairs. Nothing here parses them or keeps a
	 * start before its end.
	 */
	private String awardEdate;
	private String awardEtime;
	private String awardSdate;
	private String awardStime;
	private String campaignType;
	private String cardProductRange;
	private String cardRange;
	private String custRange;
	private String cycleAwardCntReachMax;
	private String hostChip;
	private String issMemberRange;
	private String issRegionId;
	private String locationRange;
	private String lotteryRange;
	/**
	 * These are boxed Double so that a missing value can stay null instead of becoming 0.0.
	 * Callers must check for null before unboxing, or a NullPointerException is thrown.
	 */
	private Double maxCycleAwardCnt;
	private Double maxCycleWinnerCnt;
	private Double maxWhoAwardCnt;
	private Double maxWhoCycleAwardCnt;
	private Double maxWinnerCnt;
	private String merchUserDefineRange;
	private String merchWanted;
	private Double onlyPriority;
	private String onusFlag;
	private String periodDtl;
	private String periodType;
	private String priorityOrSystem;
	private Double probability;
	private String progDesc;
	private String progForWho;
	private String progId;
	private String progName;
	private String promotionMsg;
	private String ruleRelation;
	private String staticEdate;
	private String staticEtime;
	private String staticSdate;
	private String staticStime;
	private String status;
	private String termUserDefineRange;
	private String txnRange;
	private String txnSrc;
	private String validEdate;
	private String validEtime;
	private String validSdate;
	private String validStime;

	/**
	 * Only the table name goes up to AbstractTbInfo, so no column names are handed over for this
	 * row.
	 */
	public TbAwardProgInfo() {
		super("TB_AWARD_PROG");
	}

	public String getAllOnly() {
		return allOnly;
	}

	public void setAllOnly(String allOnly) {
		this.allOnly = allOnly;
	}

	public String getAppointListRange() {
		return appointListRange;
	}

	public void setAppointListRange(String appointListRange) {
		this.appointListRange = appointListRange;
	}

	public String getAwardEdate() {
		return awardEdate;
	}

	public void setAwardEdate(String awardEdate) {
		this.awardEdate = awardEdate;
	}

	public String getAwardEtime() {
		return awardEtime;
	}

	public void setAwardEtime(String awardEtime) {
		this.awardEtime = awardEtime;
	}

	public String getAwardSdate() {
		return awardSdate;
	}

	public void setAwardSdate(String awardSdate) {
		this.awardSdate = awardSdate;
	}

	public String getAwardStime() {
		return awardStime;
	}

	public void setAwardStime(String awardStime) {
		this.awardStime = awardStime;
	}

	public String getCampaignType() {
		return campaignType;
	}

	public void setCampaignType(String campaignType) {
		this.campaignType = campaignType;
	}

	public String getCardProductRange() {
		return cardProductRange;
	}

	public void setCardProductRange(String cardProductRange) {
		this.cardProductRange = cardProductRange;
	}

	public String getCardRange() {
		return cardRange;
	}

	public void setCardRange(String cardRange) {
		this.cardRange = cardRange;
	}

	public String getCustRange() {
		return custRange;
	}

	public void setCustRange(String custRange) {
		this.custRange = custRange;
	}

	public String getCycleAwardCntReachMax() {
		return cycleAwardCntReachMax;
	}

	public void setCycleAwardCntReachMax(String cycleAwardCntReachMax) {
		this.cycleAwardCntReachMax = cycleAwardCntReachMax;
	}

	public String getHostChip() {
		return hostChip;
	}

	public void setHostChip(String hostChip) {
		this.hostChip = hostChip;
	}

	public String getIssMemberRange() {
		return issMemberRange;
	}

	public void setIssMemberRange(String issMemberRange) {
		this.issMemberRange = issMemberRange;
	}

	public String getIssRegionId() {
		return issRegionId;
	}

	public void setIssRegionId(String issRegionId) {
		this.issRegionId = issRegionId;
	}

	public String getLocationRange() {
		return locationRange;
	}

	public void setLocationRange(String locationRange) {
		this.locationRange = locationRange;
	}

	public String getLotteryRange() {
		return lotteryRange;
	}

	public void setLotteryRange(String lotteryRange) {
		this.lotteryRange = lotteryRange;
	}

	/**
	 * Returns null when no value was set, because the field is a boxed Double.
	 */
	public Double getMaxCycleAwardCnt() {
		return maxCycleAwardCnt;
	}

	/**
	 * Accepts any Number and keeps its double value, so Integer 5 is stored as 5.0 and BigDecimal
	 * 12.50 as 12.5. Null is kept as null rather than throwing. A long above 2^53, or a BigDecimal
	 * with more digits than a double holds, is rounded by doubleValue.
	 */
	public void setMaxCycleAwardCnt(Number maxCycleAwardCnt) {
		this.maxCycleAwardCnt = maxCycleAwardCnt == null ? null : Double.valueOf(maxCycleAwardCnt.doubleValue());
	}

	public Double getMaxCycleWinnerCnt() {
		return maxCycleWinnerCnt;
	}

	/**
	 * Converts like the other count setters. Integer 0 becomes 0.0, which stays distinct from
	 * null, so a zero limit and an unset limit can still be told apart.
	 */
	public void setMaxCycleWinnerCnt(Number maxCycleWinnerCnt) {
		this.maxCycleWinnerCnt = maxCycleWinnerCnt == null ? null : Double.valueOf(maxCycleWinnerCnt.doubleValue());
	}

	public Double getMaxWhoAwardCnt() {
		return maxWhoAwardCnt;
	}

	/**
	 * Null passes through as null; any other Number is stored as its double value, so Long 7
	 * becomes 7.0.
	 */
	public void setMaxWhoAwardCnt(Number maxWhoAwardCnt) {
		this.maxWhoAwardCnt = maxWhoAwardCnt == null ? null : Double.valueOf(maxWhoAwardCnt.doubleValue());
	}

	public Double getMaxWhoCycleAwardCnt() {
		return maxWhoCycleAwardCnt;
	}

	/**
	 * Same conversion as the other count setters. A negative Number is stored as given, because no
	 * range is checked.
	 */
	public void setMaxWhoCycleAwardCnt(Number maxWhoCycleAwardCnt) {
		this.maxWhoCycleAwardCnt = maxWhoCycleAwardCnt == null ? null : Double.valueOf(maxWhoCycleAwardCnt.doubleValue());
	}

	public Double getMaxWinnerCnt() {
		return maxWinnerCnt;
	}

	/**
	 * Null stays null; Short 100 is stored as 100.0.
	 */
	public void setMaxWinnerCnt(Number maxWinnerCnt) {
		this.maxWinnerCnt = maxWinnerCnt == null ? null : Double.valueOf(maxWinnerCnt.doubleValue());
	}

	public String getMerchUserDefineRange() {
		return merchUserDefineRange;
	}

	public void setMerchUserDefineRange(String merchUserDefineRange) {
		this.merchUserDefineRange = merchUserDefineRange;
	}

	public String getMerchWanted() {
		return merchWanted;
	}

	public void setMerchWanted(String merchWanted) {
		this.merchWanted = merchWanted;
	}

	public Double getOnlyPriority() {
		return onlyPriority;
	}

	/**
	 * The priority is stored as a Double even when given as an integer type, so Short 2 becomes
	 * 2.0. Comparing the result with equals against Integer 2 is false, so compare the double
	 * values instead.
	 */
	public void setOnlyPriority(Number onlyPriority) {
		this.onlyPriority = onlyPriority == null ? null : Double.valueOf(onlyPriority.doubleValue());
	}

	public String getOnusFlag() {
		return onusFlag;
	}

	public void setOnusFlag(String onusFlag) {
		this.onusFlag = onusFlag;
	}

	public String getPeriodDtl() {
		return periodDtl;
	}

	public void setPeriodDtl(String periodDtl) {
		this.periodDtl = periodDtl;
	}

	public String getPeriodType() {
		return periodType;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public String getPriorityOrSystem() {
		return priorityOrSystem;
	}

	public void setPriorityOrSystem(String priorityOrSystem) {
		this.priorityOrSystem = priorityOrSystem;
	}

	/**
	 * Returns the stored Double, or null if the setter got null or was never called.
	 */
	public Double getProbability() {
		return probability;
	}

	/**
	 * A fractional BigDecimal 0.25 is kept as 0.25. No bounds are checked, so values below 0 or
	 * above 1 are stored unchanged.
	 */
	public void setProbability(Number probability) {
		this.probability = probability == null ? null : Double.valueOf(probability.doubleValue());
	}

	public String getProgDesc() {
		return progDesc;
	}

	public void setProgDesc(String progDesc) {
		this.progDesc = progDesc;
	}

	public String getProgForWho() {
		return progForWho;
	}

	public void setProgForWho(String progForWho) {
		this.progForWho = progForWho;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getProgName() {
		return progName;
	}

	public void setProgName(String progName) {
		this.progName = progName;
	}

	public String getPromotionMsg() {
		return promotionMsg;
	}

	public void setPromotionMsg(String promotionMsg) {
		this.promotionMsg = promotionMsg;
	}

	public String getRuleRelation() {
		return ruleRelation;
	}

	public void setRuleRelation(String ruleRelation) {
		this.ruleRelation = ruleRelation;
	}

	public String getStaticEdate() {
		return staticEdate;
	}

	public void setStaticEdate(String staticEdate) {
		this.staticEdate = staticEdate;
	}

	public String getStaticEtime() {
		return staticEtime;
	}

	public void setStaticEtime(String staticEtime) {
		this.staticEtime = staticEtime;
	}

	public String getStaticSdate() {
		return staticSdate;
	}

	public void setStaticSdate(String staticSdate) {
		this.staticSdate = staticSdate;
	}

	public String getStaticStime() {
		return staticStime;
	}

	public void setStaticStime(String staticStime) {
		this.staticStime = staticStime;
	}

	/**
	 * A plain string with no check on its allowed values.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTermUserDefineRange() {
		return termUserDefineRange;
	}

	public void setTermUserDefineRange(String termUserDefineRange) {
		this.termUserDefineRange = termUserDefineRange;
	}

	public String getTxnRange() {
		return txnRange;
	}

	public void setTxnRange(String txnRange) {
		this.txnRange = txnRange;
	}

	public String getTxnSrc() {
		return txnSrc;
	}

	public void setTxnSrc(String txnSrc) {
		this.txnSrc = txnSrc;
	}

	public String getValidEdate() {
		return validEdate;
	}

	public void setValidEdate(String validEdate) {
		this.validEdate = validEdate;
	}

	public String getValidEtime() {
		return validEtime;
	}

	public void setValidEtime(String validEtime) {
		this.validEtime = validEtime;
	}

	public String getValidSdate() {
		return validSdate;
	}

	public void setValidSdate(String validSdate) {
		this.validSdate = validSdate;
	}

	public String getValidStime() {
		return validStime;
	}

	public void setValidStime(String validStime) {
		this.validStime = validStime;
	}

}
