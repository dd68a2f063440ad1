/*
 * Holds the field values of one crdpg entry and seeds them from a program rule, the award input
 * and computed cycle dates. initialCrdpgInfo copies identifiers and the expiry date from
 * TbAwardProgRuleInfo, the invoice number and transaction date and time from AwardInput, and the
 * cycle program start date from DateInfoOut, then zeroes every counter and accumulated value. The
 * other methods are plain accessors.
 */
package tw.com.jaltetix.core.campaign;

public class InsertCrdpgInfo {

	private String progId;
	/**
	 * Filled from the cycle program start date in initialCrdpgInfo, so it holds a date string
	 * rather than a running count.
	 */
	private String serno;
	private String ruleId;
	private String progForWhoId;
	private String expiryDate;
	private String invoiceRefNo;
	private String progForWho;
	private int accumCnt;
	private double accumVal;
	private int awardCnt;
	private double usedAccumVal;
	private double lastAccumVal;
	private double lastUsedAccumVal;
	private String txnDate;
	private String txnTime;

	/**
	 * Writes into the crdpgInfo argument, not necessarily this instance, so callers may pass this
	 * or another object. All three sources are dereferenced, so none may be null.
	 */
	public void initialCrdpgInfo(InsertCrdpgInfo crdpgInfo, TbAwardProgRuleInfo tbAwardProgRuleInfo,
			AwardInput awardInput, DateInfoOut dateOut) {

		crdpgInfo.setProgId(tbAwardProgRuleInfo.getProgId());
		crdpgInfo.setSerno(dateOut.getCycleProgSdate());
		crdpgInfo.setRuleId(tbAwardProgRuleInfo.getRuleId());
		crdpgInfo.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
		crdpgInfo.setProgForWho(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho());
		crdpgInfo.setExpiryDate(tbAwardProgRuleInfo.getTbAwardCrdpgExpiryDate());
		crdpgInfo.setInvoiceRefNo(awardInput.getLmsInvoiceNo());
		// Accumulation starts from zero: count, value, award count, used value and both last
		// values are reset whatever crdpgInfo held before.
		crdpgInfo.setAccumCnt(0);
		crdpgInfo.setAccumVal(0);
		crdpgInfo.setAwardCnt(0);
		crdpgInfo.setUsedAccumVal(0);
		crdpgInfo.setLastAccumVal(0);
		crdpgInfo.setLastUsedAccumVal(0);
		// Date and time come from the award input, so the entry is stamped with the triggering
		// transaction's own date and time.
		crdpgInfo.setTxnDate(awardInput.getTransDate());
		crdpgInfo.setTxnTime(awardInput.getTransTime());
	}

	public int getAccumCnt() {
		return accumCnt;
	}

	public void setAccumCnt(int accumCnt) {
		this.accumCnt = accumCnt;
	}

	public double getAccumVal() {
		return accumVal;
	}

	public void setAccumVal(double accumVal) {
		this.accumVal = accumVal;
	}

	public int getAwardCnt() {
		return awardCnt;
	}

	public void setAwardCnt(int awardCnt) {
		this.awardCnt = awardCnt;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getInvoiceRefNo() {
		return invoiceRefNo;
	}

	public void setInvoiceRefNo(String invoiceRefNo) {
		this.invoiceRefNo = invoiceRefNo;
	}

	public double getLastAccumVal() {
		return lastAccumVal;
	}

	public void setLastAccumVal(double lastAccumVal) {
		this.lastAccumVal = lastAccumVal;
	}

	public double getLastUsedAccumVal() {
		return lastUsedAccumVal;
	}

	public void setLastUsedAccumVal(double lastUsedAccumVal) {
		this.lastUsedAccumVal = lastUsedAccumVal;
	}

	public String getProgForWho() {
		return progForWho;
	}

	public void setProgForWho(String progForWho) {
		this.progForWho = progForWho;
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

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public String getTxnTime() {
		return txnTime;
	}

	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}

	public double getUsedAccumVal() {
		return usedAccumVal;
	}

	public void setUsedAccumVal(double usedAccumVal) {
		this.usedAccumVal = usedAccumVal;
	}

}
