/*
 * Mutable description of a campaign that is available at redemption time: its identifiers and
 * validity window, period settings, rule-combination text, and per-person and per-caller
 * redemption limits with reached-maximum flags. Values are only stored and returned through
 * getter/setter pairs. No method here computes or checks a limit, so comparison against redemption
 * counts happens wherever these fields are read.
 */
package tw.com.jaltetix.core.campaign;

/**
 * 兌換時可用的活動資訊
 */
public class RedeemProg {
	
	/**
	 * Kept per instance, like progForWho below.
	 */
	private String progForWhoId;
	
	// 以下欄位為各實例獨立
	private String progId;
	private String periodDtl;
	private String periodType;
	/**
	 * validSDate and validEDate are plain strings; no order between them is checked, so a start
	 * after the end is accepted as is.
	 */
	private String validSDate;
	private String validEDate;
    private String ruleRelation; //多個rule間的計算方式俱存在此
    private String progForWho;
	
	/**
	 * The reached-max flags are Strings rather than booleans, so any text can be stored, including
	 * null before they are set; callers must agree on the values they test for.
	 */
	private String redeemCntReachMax;//個人兌換數量已達最大與否
	/**
	 * The int limits default to 0 when never set, so inside this class an unset limit can't be
	 * told apart from a limit of zero.
	 */
	private int maxCycleRedeemCnt; //每期間個人最大可兌換次數
	private String cycleRedeemCntReachMax;//個人期間兌換數量是否已達最大
	private int maxWhoRedeemCnt;//CALL此API的人最多可兌換多少次
	private int maxWhoCycleRedeemCnt;    //此CALL的人，一個週期最多可兌換幾次
	
	private String progDesc;
	
	private String redeemCampaignFlag;//本次兌換是否算分析標註用

   public String getRedeemCampaignFlag() {
		return redeemCampaignFlag;
	}

	public void setRedeemCampaignFlag(String redeemCampaignFlag) {
		this.redeemCampaignFlag = redeemCampaignFlag;
	}

public String getProgForWhoId() {
		return progForWhoId;
	}

	public void setProgForWhoId(String progForWhoId) {
		this.progForWhoId = progForWhoId;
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

	public String getValidEDate() {
		return validEDate;
	}

	public void setValidEDate(String validEDate) {
		this.validEDate = validEDate;
	}

	public String getValidSDate() {
		return validSDate;
	}

	public void setValidSDate(String validSDate) {
		this.validSDate = validSDate;
	}

	public String getRuleRelation() {
		return ruleRelation;
	}

	public void setRuleRelation(String ruleRelation) {
		this.ruleRelation = ruleRelation;
	}

	public String getCycleRedeemCntReachMax() {
		return cycleRedeemCntReachMax;
	}

	public void setCycleRedeemCntReachMax(String cycleRedeemCntReachMax) {
		this.cycleRedeemCntReachMax = cycleRedeemCntReachMax;
	}

	public int getMaxCycleRedeemCnt() {
		return maxCycleRedeemCnt;
	}

	public void setMaxCycleRedeemCnt(int maxCycleRedeemCnt) {
		this.maxCycleRedeemCnt = maxCycleRedeemCnt;
	}

	public int getMaxWhoCycleRedeemCnt() {
		return maxWhoCycleRedeemCnt;
	}

	public void setMaxWhoCycleRedeemCnt(int maxWhoCycleRedeemCnt) {
		this.maxWhoCycleRedeemCnt = maxWhoCycleRedeemCnt;
	}

	public int getMaxWhoRedeemCnt() {
		return maxWhoRedeemCnt;
	}

	public void setMaxWhoRedeemCnt(int maxWhoRedeemCnt) {
		this.maxWhoRedeemCnt = maxWhoRedeemCnt;
	}

	public String getRedeemCntReachMax() {
		return redeemCntReachMax;
	}

	public void setRedeemCntReachMax(String redeemCntReachMax) {
		this.redeemCntReachMax = redeemCntReachMax;
	}

}
