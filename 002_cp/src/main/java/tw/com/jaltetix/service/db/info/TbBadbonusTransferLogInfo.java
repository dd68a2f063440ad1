/*
 * Holds one row of TB_BADBONUS_TRANSFER_LOG as a mutable bean with one getter and setter per
 * column. The quantity is the only numeric field: it is stored as Double and set from any Number.
 * The ids, invoice number, expiry date and the original and new bonus dates stay raw strings with
 * no format check. Only the table name reaches AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BADBONUS_TRANSFER_LOG.
 */
public class TbBadbonusTransferLogInfo extends AbstractTbInfo {

	/**
	 * Boxed so that a missing quantity stays null. Unboxing it without a null check throws
	 * NullPointerException.
	 */
	private Double badBonusQty;
	private String balanceId;
	private String balanceType;
	private String bonusId;
	private String expiryDate;
	private String newBonusEdate;
	private String newBonusSdate;
	/**
	 * The original and new start and end dates are four independent strings. Nothing here keeps a
	 * start before its end or ties the new pair to the old one.
	 */
	private String origBonusEdate;
	private String origBonusSdate;
	private String regionId;
	private String transLmsInvoiceNo;

	public TbBadbonusTransferLogInfo() {
		super("TB_BADBONUS_TRANSFER_LOG");
	}

	public Double getBadBonusQty() {
		return badBonusQty;
	}

	/**
	 * BigDecimal 150 becomes 150.0 and null stays null. A negative Number is stored without
	 * complaint.
	 */
	public void setBadBonusQty(Number badBonusQty) {
		this.badBonusQty = badBonusQty == null ? null : Double.valueOf(badBonusQty.doubleValue());
	}

	public String getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(String balanceId) {
		this.balanceId = balanceId;
	}

	public String getBalanceType() {
		return balanceType;
	}

	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getNewBonusEdate() {
		return newBonusEdate;
	}

	public void setNewBonusEdate(String newBonusEdate) {
		this.newBonusEdate = newBonusEdate;
	}

	public String getNewBonusSdate() {
		return newBonusSdate;
	}

	public void setNewBonusSdate(String newBonusSdate) {
		this.newBonusSdate = newBonusSdate;
	}

	public String getOrigBonusEdate() {
		return origBonusEdate;
	}

	public void setOrigBonusEdate(String origBonusEdate) {
		this.origBonusEdate = origBonusEdate;
	}

	public String getOrigBonusSdate() {
		return origBonusSdate;
	}

	public void setOrigBonusSdate(String origBonusSdate) {
		this.origBonusSdate = origBonusSdate;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getTransLmsInvoiceNo() {
		return transLmsInvoiceNo;
	}

	public void setTransLmsInvoiceNo(String transLmsInvoiceNo) {
		this.transLmsInvoiceNo = transLmsInvoiceNo;
	}

}
