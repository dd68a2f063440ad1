/*
 * Holds one row of TB_BAL_TRANSFER_DTL: a bonus id with its start date, end date and quantity,
 * plus the original and new balance id and expiry date, the balance type, the bonus base and the
 * parDay and parMon strings. Every column except bonusQty is a raw string. bonusQty is a Double
 * set from any Number. Only the table name goes to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BAL_TRANSFER_DTL.
 */
public class TbBalTransferDtlInfo extends AbstractTbInfo {

	private String bonusEdate;
	private String bonusId;
	/**
	 * Boxed Double, so a missing quantity remains null rather than 0.0.
	 */
	private Double bonusQty;
	private String bonusSdate;
	private String balanceType;
	private String bonusBase;
	/**
	 * balanceType and the four orig and new fields share their names with the five columns
	 * TbBalTransferInfo lists after its table name. A header's values can therefore be copied into
	 * a detail row field by field.
	 */
	private String origBalanceId;
	private String origExpiryDate;
	private String newBalanceId;
	private String newExpiryDate;
	/**
	 * Both are plain strings; their format is not checked here.
	 */
	private String parDay;
	private String parMon;

	public TbBalTransferDtlInfo() {
		super("TB_BAL_TRANSFER_DTL");
	}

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
	}

	public Double getBonusQty() {
		return bonusQty;
	}

	/**
	 * Null is kept as null, and Integer 20 becomes 20.0.
	 */
	public void setBonusQty(Number bonusQty) {
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
	}

	public String getBalanceType() {
		return balanceType;
	}

	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}

	public String getBonusBase() {
		return bonusBase;
	}

	public void setBonusBase(String bonusBase) {
		this.bonusBase = bonusBase;
	}

	public String getOrigBalanceId() {
		return origBalanceId;
	}

	public void setOrigBalanceId(String origBalanceId) {
		this.origBalanceId = origBalanceId;
	}

	public String getOrigExpiryDate() {
		return origExpiryDate;
	}

	public void setOrigExpiryDate(String origExpiryDate) {
		this.origExpiryDate = origExpiryDate;
	}

	public String getNewBalanceId() {
		return newBalanceId;
	}

	public void setNewBalanceId(String newBalanceId) {
		this.newBalanceId = newBalanceId;
	}

	public String getNewExpiryDate() {
		return newExpiryDate;
	}

	public void setNewExpiryDate(String newExpiryDate) {
		this.newExpiryDate = newExpiryDate;
	}

	public String getParDay() {
		return parDay;
	}

	public void setParDay(String parDay) {
		this.parDay = parDay;
	}

	public String getParMon() {
		return parMon;
	}

	public void setParMon(String parMon) {
		this.parMon = parMon;
	}
}
