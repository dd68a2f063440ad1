/*
 * Carries the result of one redeem decision: which program, rule and serial number matched, the
 * approval value, the percentage and multiple figures, and the redeem amount. It also holds the
 * carry mode, the ratio rows, the bonus detail rows, a result code and an error message. It is a
 * mutable bean with no logic beyond toString; callers set the fields that apply and leave the rest
 * at their defaults. Doubles default to 0.0, and Strings and bonusInfoList to null. bonusAmtRatio
 * starts as an empty list, so it can be read or appended to before any setter runs.
 */
package tw.com.jaltetix.core.campaign;

import java.util.ArrayList;
import java.util.List;

/**
 * 兌換出參
 *
 */
public class RedeemOutput {
	
	/**
 	 * 命掛之Campaign編號 PROG_ID
	 */
	private String progId;
	/**
 	 * 命中之Rule編號
	 */
	private String ruleId;
	/**
 	 * 命中之Ser No
	 */
	private String serNo;
	/**
 	 * 適用對象
	 */
	private String progForWhoId;
	/**
 	 * 兌換核准
	 */
	private String redeemApproval;
	/**
 	 * 比例
	 */
	private double amtPercentVal;
	/**
 	 * 加碼百分比PERCENT
	 */
	private String amtMultiplePercent;
	/**
 	 * 加碼百分比值
	 */
	private double amtMultipleVal;
	/**
 	 * 加碼基準盈利
	 */
	private double amtMultipleBasis;
	/**
 	 * 最大加碼百分比
	 */
	private double maxAmtMultiple;
	/**
 	 * 最大加碼百分比值
	 */
	private double maxPercentAmt;
	/**
 	 * 兌換
	 */
	private double redeemAmt;
	/**
 	 * 比率
	 */
	private List <BonusAmtRatio> bonusAmtRatio =new ArrayList <BonusAmtRatio> ();	
	/**
 	 * 進位方式
	 */
	private String carryFlag;
	/**
 	 * 筆數
	 */
	private double bonusAmtRatioCnt;
	/**
	 * Error Message
	 */
	private String errMsg;	
	/**
	 * RCODE
	 */
	private String rcode;	
	/**
	 * 兌換Campaign Flag
	 */
	private String redeemCampaignFlag;
	/**
 	 * 命中之Rule描述 REDEEM_DESC
	 */
	private String redeemDesc;
	
	/**
	 * Unlike bonusAmtRatio, this list has no initial value, so getBonusInfoList returns null until
	 * setBonusInfoList is called; toString copes with both null and empty.
	 */
	private List<BonusInfo> bonusInfoList;
	

	public String getRedeemDesc() {
		return redeemDesc;
	}

	public void setRedeemDesc(String redeemDesc) {
		this.redeemDesc = redeemDesc;
	}
	public String getRedeemCampaignFlag() {
		return redeemCampaignFlag;
	}

	public void setRedeemCampaignFlag(String redeemCampaignFlag) {
		this.redeemCampaignFlag = redeemCampaignFlag;
	}
	
	public double getAmtMultipleBasis() {
		return amtMultipleBasis;
	}

	public void setAmtMultipleBasis(double amtMultipleBasis) {
		this.amtMultipleBasis = amtMultipleBasis;
	}

	/**
	 * The multiple percent is a String while its value, basis and maxima are doubles, so any
	 * arithmetic on it needs the caller to parse it first.
	 */
	public String getAmtMultiplePercent() {
		return amtMultiplePercent;
	}

	public void setAmtMultiplePercent(String amtMultiplePercent) {
		this.amtMultiplePercent = amtMultiplePercent;
	}

	public double getAmtMultipleVal() {
		return amtMultipleVal;
	}

	public void setAmtMultipleVal(double amtMultipleVal) {
		this.amtMultipleVal = amtMultipleVal;
	}

	public double getAmtPercentVal() {
		return amtPercentVal;
	}

	public void setAmtPercentVal(double amtPercentVal) {
		this.amtPercentVal = amtPercentVal;
	}

	/**
	 * @return bonusAmtRatio
	 */
	public List<BonusAmtRatio> getBonusAmtRatio() {
		// Returns the stored list itself, so adding rows through it changes this output directly.
		return bonusAmtRatio;
	}

	/**
	 * @param bonusAmtRatio
	 */
	public void setBonusAmtRatio(List<BonusAmtRatio> bonusAmtRatio) {
		this.bonusAmtRatio = bonusAmtRatio;
	}

	/**
	 * @return bonusAmtRatioCnt
	 */
	public double getBonusAmtRatioCnt() {
		// The count is a separate double; nothing here keeps it equal to bonusAmtRatio.size(), so
		// whoever fills the list must set the count too.
		return bonusAmtRatioCnt;
	}

	/**
	 * @param bonusAmtRatioCnt
	 */
	public void setBonusAmtRatioCnt(double bonusAmtRatioCnt) {
		this.bonusAmtRatioCnt = bonusAmtRatioCnt;
	}

	/**
	 * @return carryFlag
	 */
	public String getCarryFlag() {
		return carryFlag;
	}

	/**
	 * @param carryFlag
	 */
	public void setCarryFlag(String carryFlag) {
		this.carryFlag = carryFlag;
	}

	/**
	 * @return errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * @param errMsg
	 */
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	
	public double getMaxAmtMultiple() {
		return maxAmtMultiple;
	}

	public void setMaxAmtMultiple(double maxAmtMultiple) {
		this.maxAmtMultiple = maxAmtMultiple;
	}

	public double getMaxPercentAmt() {
		return maxPercentAmt;
	}

	public void setMaxPercentAmt(double maxPercentAmt) {
		this.maxPercentAmt = maxPercentAmt;
	}	

	public String getProgForWhoId() {
		return progForWhoId;
	}

	public void setProgForWhoId(String progForWhoId) {
		this.progForWhoId = progForWhoId;
	}	
	
	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}	

	/**
	 * @return rcode
	 */
	public String getRcode() {
		return rcode;
	}

	/**
	 * @param rcode
	 */
	public void setRcode(String rcode) {
		// Any String is stored as given; nothing here checks it against the result codes.
		this.rcode = rcode;
	}	

	public double getRedeemAmt() {
		return redeemAmt;
	}

	public void setRedeemAmt(double redeemAmt) {
		this.redeemAmt = redeemAmt;
	}

	public String getRedeemApproval() {
		return redeemApproval;
	}

	public void setRedeemApproval(String redeemApproval) {
		this.redeemApproval = redeemApproval;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getSerNo() {
		return serNo;
	}

	public void setSerNo(String serNo) {
		this.serNo = serNo;
	}

	public List<BonusInfo> getBonusInfoList() {
		return bonusInfoList;
	}

	public void setBonusInfoList(List<BonusInfo> bonusInfoList) {
		this.bonusInfoList = bonusInfoList;
	}
	
	public String toString(){
    	StringBuffer sb = new StringBuffer();
        sb.append("RedeemOutput::[");
        // Adds Object's class name and identity hash before the fields.
        sb.append(super.toString() + " ");

        
    	sb.append(" progId:=");
    	sb.append(this.progId);
        sb.append(" ruleId:=");
        sb.append(this.ruleId);
        sb.append(" serNo:=");
        sb.append(this.serNo);
        sb.append(" progForWhoId:=");
        sb.append(this.progForWhoId);
        sb.append(" redeemApproval:=");
        sb.append(this.redeemApproval);        
        sb.append(" amtPercentVal:=");
        sb.append(this.amtPercentVal);
        sb.append(" amtMultiplePercent:=");
        sb.append(this.amtMultiplePercent);
        sb.append(" amtMultipleVal:=");
        sb.append(this.amtMultipleVal);
        sb.append(" amtMultipleBasis:=");
        sb.append(this.amtMultipleBasis);
        sb.append(" maxAmtMultiple:=");
        sb.append(this.maxAmtMultiple);        
        sb.append(" maxPercentAmt:=");
        sb.append(this.maxPercentAmt);         
        sb.append(" redeemAmt:=");
        sb.append(this.redeemAmt);
        sb.append(" bonusAmtRatio:=");
        // The ratio list prints through its own toString, so the default empty ArrayList shows as
        // [] and a list set to null shows as null.
        sb.append(this.bonusAmtRatio);
        sb.append(" carryFlag:=");
        sb.append(this.carryFlag);
        sb.append(" bonusAmtRatioCnt:=");
        sb.append(this.bonusAmtRatioCnt);
        sb.append(" errMsg:=");
        sb.append(this.errMsg);
        sb.append(" rcode:=");
        sb.append(this.rcode);
        sb.append(" redeemCampaignFlag:=");
        sb.append(this.redeemCampaignFlag);
        sb.append(" redeemDesc:=");
        sb.append(this.redeemDesc);
        // The bonus detail section is written only when the list holds at least one entry; for a
        // null or empty list, even the bonusInfoList label is left out.
        if(bonusInfoList != null && bonusInfoList.size() > 0){
        	sb.append(" bonusInfoList:=");
	        for(int i=0;i<bonusInfoList.size();i++){
	        	// A separator goes before every entry after the first, whether or not that entry
	        	// is null.
	        	if(i > 0)
	        		sb.append(";");
	        	// Null entries add no text but keep their separator, so entries a, null, b print
	        	// as a;;b.
	        	if(bonusInfoList.get(i) != null){
	        		sb.append(bonusInfoList.get(i).toString());
	        	}
	        }     
        }        
        sb.append("]");
        return sb.toString();       
    }
}
