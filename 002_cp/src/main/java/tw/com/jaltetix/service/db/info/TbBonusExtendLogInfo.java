/*
 * Holds one row of TB_BONUS_EXTEND_LOG: a card, a bonus id, a quantity, an expiry date, the
 * original and new bonus start and end dates, and an invoice number. The quantity is a Double set
 * from any Number, and every other field is a raw string. Only the table name goes to
 * AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BONUS_EXTEND_LOG.
 */
public class TbBonusExtendLogInfo extends AbstractTbInfo {

	private String bonusId;
	/**
	 * Boxed so that a missing quantity remains null; check for null before unboxing.
	 */
	private Double bonusQty;
	private String cardNo;
	private String expiryDate;
	private String newBonusEdate;
	private String newBonusSdate;
	private String origBonusEdate;
	private String origBonusSdate;
	private String transLmsInvoiceNo;

	public TbBonusExtendLogInfo() {
		super("TB_BONUS_EXTEND_LOG");
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public Double getBonusQty() {
		return bonusQty;
	}

	/**
	 * BigDecimal 10.5 becomes 10.5, Integer 10 becomes 10.0, and null stays null.
	 */
	public void setBonusQty(Number bonusQty) {
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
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

	public String getTransLmsInvoiceNo() {
		return transLmsInvoiceNo;
	}

	public void setTransLmsInvoiceNo(String transLmsInvoiceNo) {
		this.transLmsInvoiceNo = transLmsInvoiceNo;
	}

}
