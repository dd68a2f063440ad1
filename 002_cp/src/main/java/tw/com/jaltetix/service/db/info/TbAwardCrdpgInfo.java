/*
 * Holds one row of TB_AWARD_CRDPG, mixing String identifiers with six numeric columns kept as
 * Double. Every numeric setter accepts any Number and stores its doubleValue(), or null for null,
 * so values arriving as different numeric types end up in one type. The constructor gives
 * AbstractTbInfo only the table name. Unlike TbAwardAccpgInfo, it has no cardNo, merchId, status,
 * txnDate or txnTime field.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_AWARD_CRDPG.
 */
public class TbAwardCrdpgInfo extends AbstractTbInfo {

	private Double accumCnt;
	private Double accumVal;
	private Double awardCnt;
	private String expiryDate;
	/**
	 * lastAccumVal and lastUsedAccumVal are separate from accumVal and usedAccumVal; no setter
	 * here copies one into the other, so callers set each pair themselves.
	 */
	private Double lastAccumVal;
	private Double lastUsedAccumVal;
	private String lmsInvoiceNo;
	private String progForWhoId;
	private String progId;
	private String ruleId;
	private String serno;
	private Double usedAccumVal;

	public TbAwardCrdpgInfo() {
		super("TB_AWARD_CRDPG");
	}

	public Double getAccumCnt() {
		return accumCnt;
	}

	public void setAccumCnt(Number accumCnt) {
		// An Integer 7 is stored as 7.0 and read back as Double 7.0, so comparing it with
		// Integer.valueOf(7) through equals gives false.
		this.accumCnt = accumCnt == null ? null : Double.valueOf(accumCnt.doubleValue());
	}

	public Double getAccumVal() {
		return accumVal;
	}

	public void setAccumVal(Number accumVal) {
		this.accumVal = accumVal == null ? null : Double.valueOf(accumVal.doubleValue());
	}

	public Double getAwardCnt() {
		return awardCnt;
	}

	public void setAwardCnt(Number awardCnt) {
		this.awardCnt = awardCnt == null ? null : Double.valueOf(awardCnt.doubleValue());
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Double getLastAccumVal() {
		return lastAccumVal;
	}

	public void setLastAccumVal(Number lastAccumVal) {
		this.lastAccumVal = lastAccumVal == null ? null : Double.valueOf(lastAccumVal.doubleValue());
	}

	public Double getLastUsedAccumVal() {
		return lastUsedAccumVal;
	}

	public void setLastUsedAccumVal(Number lastUsedAccumVal) {
		this.lastUsedAccumVal = lastUsedAccumVal == null ? null : Double.valueOf(lastUsedAccumVal.doubleValue());
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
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

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getSerno() {
		return serno;
	}

	public void setSerno(String serno) {
		this.serno = serno;
	}

	public Double getUsedAccumVal() {
		return usedAccumVal;
	}

	public void setUsedAccumVal(Number usedAccumVal) {
		this.usedAccumVal = usedAccumVal == null ? null : Double.valueOf(usedAccumVal.doubleValue());
	}

}
