/*
 * Holds one TB_TXN_TRACE row: identifying Strings such as cardNo, lmsInvoiceNo and atc, plus
 * thirty-two Double point fields. These are laid out as two sides, chip and host, each with four
 * numbered slots, and each slot has Before, Cr, Db and After values. Every numeric setter accepts
 * any Number, converts it with doubleValue and keeps null as null; String fields are stored as
 * given. The constructor passes only the table name to AbstractTbInfo. No method computes one
 * point value from another, so a caller that wants After to agree with Before, Cr and Db must set
 * all four.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_TXN_TRACE.
 */
public class TbTxnTraceInfo extends AbstractTbInfo {

	/**
	 * atc is held as a String, so any leading zeros the caller passes are kept exactly.
	 */
	private String atc;
	private String cardNo;
	/**
	 * Chip point fields run in slots 1 to 4, each declared with After, Before, Cr and Db in that
	 * order. Every one starts null and is set on its own.
	 */
	private Double chipPoint1After;
	private Double chipPoint1Before;
	/**
	 * For example, setting chipPoint1Before to 100, chipPoint1Cr to 20 and chipPoint1Db to 5
	 * leaves chipPoint1After null until setChipPoint1After is called with a value such as 115.
	 */
	private Double chipPoint1Cr;
	private Double chipPoint1Db;
	private Double chipPoint2After;
	private Double chipPoint2Before;
	private Double chipPoint2Cr;
	private Double chipPoint2Db;
	private Double chipPoint3After;
	private Double chipPoint3Before;
	private Double chipPoint3Cr;
	private Double chipPoint3Db;
	private Double chipPoint4After;
	private Double chipPoint4Before;
	private Double chipPoint4Cr;
	private Double chipPoint4Db;
	/**
	 * expiryDate is a plain String stored as given, like the other non-point fields.
	 */
	private String expiryDate;
	/**
	 * Host point fields mirror the chip layout slot for slot; nothing here compares host values
	 * with the chip values of the same slot.
	 */
	private Double hostPoint1After;
	private Double hostPoint1Before;
	private Double hostPoint1Cr;
	private Double hostPoint1Db;
	private Double hostPoint2After;
	private Double hostPoint2Before;
	private Double hostPoint2Cr;
	private Double hostPoint2Db;
	private Double hostPoint3After;
	private Double hostPoint3Before;
	private Double hostPoint3Cr;
	private Double hostPoint3Db;
	private Double hostPoint4After;
	private Double hostPoint4Before;
	private Double hostPoint4Cr;
	private Double hostPoint4Db;
	private String lmsInvoiceNo;
	/**
	 * parDay, parMon, txnDate and txnTime are Strings, so this class does not parse or check them
	 * as calendar values.
	 */
	private String parDay;
	private String parMon;
	private String txnDate;
	private String txnTime;

	public TbTxnTraceInfo() {
		super("TB_TXN_TRACE");
	}

	public String getAtc() {
		return atc;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/**
	 * Returns the stored Double, which may be null; unboxing it to double without a check throws
	 * NullPointerException.
	 */
	public Double getChipPoint1After() {
		return chipPoint1After;
	}

	/**
	 * Null stays null; otherwise doubleValue is boxed. An Integer 25 is stored as 25.0, and a Long
	 * above 2 to the 53rd may be rounded to the nearest double.
	 */
	public void setChipPoint1After(Number chipPoint1After) {
		this.chipPoint1After = chipPoint1After == null ? null : Double.valueOf(chipPoint1After.doubleValue());
	}

	public Double getChipPoint1Before() {
		return chipPoint1Before;
	}

	/**
	 * Same conversion as setChipPoint1After. A negative Number is stored as a negative Double,
	 * since no sign check is made.
	 */
	public void setChipPoint1Before(Number chipPoint1Before) {
		this.chipPoint1Before = chipPoint1Before == null ? null : Double.valueOf(chipPoint1Before.doubleValue());
	}

	public Double getChipPoint1Cr() {
		return chipPoint1Cr;
	}

	public void setChipPoint1Cr(Number chipPoint1Cr) {
		this.chipPoint1Cr = chipPoint1Cr == null ? null : Double.valueOf(chipPoint1Cr.doubleValue());
	}

	public Double getChipPoint1Db() {
		return chipPoint1Db;
	}

	public void setChipPoint1Db(Number chipPoint1Db) {
		this.chipPoint1Db = chipPoint1Db == null ? null : Double.valueOf(chipPoint1Db.doubleValue());
	}

	public Double getChipPoint2After() {
		return chipPoint2After;
	}

	/**
	 * Slots 2 to 4 repeat slot 1's conversion exactly; each setter touches only its own field.
	 */
	public void setChipPoint2After(Number chipPoint2After) {
		this.chipPoint2After = chipPoint2After == null ? null : Double.valueOf(chipPoint2After.doubleValue());
	}

	public Double getChipPoint2Before() {
		return chipPoint2Before;
	}

	public void setChipPoint2Before(Number chipPoint2Before) {
		this.chipPoint2Before = chipPoint2Before == null ? null : Double.valueOf(chipPoint2Before.doubleValue());
	}

	public Double getChipPoint2Cr() {
		return chipPoint2Cr;
	}

	public void setChipPoint2Cr(Number chipPoint2Cr) {
		this.chipPoint2Cr = chipPoint2Cr == null ? null : Double.valueOf(chipPoint2Cr.doubleValue());
	}

	public Double getChipPoint2Db() {
		return chipPoint2Db;
	}

	public void setChipPoint2Db(Number chipPoint2Db) {
		this.chipPoint2Db = chipPoint2Db == null ? null : Double.valueOf(chipPoint2Db.doubleValue());
	}

	public Double getChipPoint3After() {
		return chipPoint3After;
	}

	public void setChipPoint3After(Number chipPoint3After) {
		this.chipPoint3After = chipPoint3After == null ? null : Double.valueOf(chipPoint3After.doubleValue());
	}

	public Double getChipPoint3Before() {
		return chipPoint3Before;
	}

	public void setChipPoint3Before(Number chipPoint3Before) {
		this.chipPoint3Before = chipPoint3Before == null ? null : Double.valueOf(chipPoint3Before.doubleValue());
	}

	public Double getChipPoint3Cr() {
		return chipPoint3Cr;
	}

	public void setChipPoint3Cr(Number chipPoint3Cr) {
		this.chipPoint3Cr = chipPoint3Cr == null ? null : Double.valueOf(chipPoint3Cr.doubleValue());
	}

	public Double getChipPoint3Db() {
		return chipPoint3Db;
	}

	public void setChipPoint3Db(Number chipPoint3Db) {
		this.chipPoint3Db = chipPoint3Db == null ? null : Double.valueOf(chipPoint3Db.doubleValue());
	}

	public Double getChipPoint4After() {
		return chipPoint4After;
	}

	public void setChipPoint4After(Number chipPoint4After) {
		this.chipPoint4After = chipPoint4After == null ? null : Double.valueOf(chipPoint4After.doubleValue());
	}

	public Double getChipPoint4Before() {
		return chipPoint4Before;
	}

	public void setChipPoint4Before(Number chipPoint4Before) {
		this.chipPoint4Before = chipPoint4Before == null ? null : Double.valueOf(chipPoint4Before.doubleValue());
	}

	public Double getChipPoint4Cr() {
		return chipPoint4Cr;
	}

	public void setChipPoint4Cr(Number chipPoint4Cr) {
		this.chipPoint4Cr = chipPoint4Cr == null ? null : Double.valueOf(chipPoint4Cr.doubleValue());
	}

	public Double getChipPoint4Db() {
		return chipPoint4Db;
	}

	public void setChipPoint4Db(Number chipPoint4Db) {
		this.chipPoint4Db = chipPoint4Db == null ? null : Double.valueOf(chipPoint4Db.doubleValue());
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Double getHostPoint1After() {
		return hostPoint1After;
	}

	/**
	 * Host setters use the same null-preserving doubleValue conversion as the chip setters, so a
	 * BigDecimal 12.5 is stored as 12.5.
	 */
	public void setHostPoint1After(Number hostPoint1After) {
		this.hostPoint1After = hostPoint1After == null ? null : Double.valueOf(hostPoint1After.doubleValue());
	}

	public Double getHostPoint1Before() {
		return hostPoint1Before;
	}

	public void setHostPoint1Before(Number hostPoint1Before) {
		this.hostPoint1Before = hostPoint1Before == null ? null : Double.valueOf(hostPoint1Before.doubleValue());
	}

	public Double getHostPoint1Cr() {
		return hostPoint1Cr;
	}

	/**
	 * A Float 0.1f passed here is widened to about 0.10000000149011612, not 0.1.
	 */
	public void setHostPoint1Cr(Number hostPoint1Cr) {
		this.hostPoint1Cr = hostPoint1Cr == null ? null : Double.valueOf(hostPoint1Cr.doubleValue());
	}

	public Double getHostPoint1Db() {
		return hostPoint1Db;
	}

	public void setHostPoint1Db(Number hostPoint1Db) {
		this.hostPoint1Db = hostPoint1Db == null ? null : Double.valueOf(hostPoint1Db.doubleValue());
	}

	public Double getHostPoint2After() {
		return hostPoint2After;
	}

	public void setHostPoint2After(Number hostPoint2After) {
		this.hostPoint2After = hostPoint2After == null ? null : Double.valueOf(hostPoint2After.doubleValue());
	}

	public Double getHostPoint2Before() {
		return hostPoint2Before;
	}

	public void setHostPoint2Before(Number hostPoint2Before) {
		this.hostPoint2Before = hostPoint2Before == null ? null : Double.valueOf(hostPoint2Before.doubleValue());
	}

	public Double getHostPoint2Cr() {
		return hostPoint2Cr;
	}

	public void setHostPoint2Cr(Number hostPoint2Cr) {
		this.hostPoint2Cr = hostPoint2Cr == null ? null : Double.valueOf(hostPoint2Cr.doubleValue());
	}

	public Double getHostPoint2Db() {
		return hostPoint2Db;
	}

	public void setHostPoint2Db(Number hostPoint2Db) {
		this.hostPoint2Db = hostPoint2Db == null ? null : Double.valueOf(hostPoint2Db.doubleValue());
	}

	public Double getHostPoint3After() {
		return hostPoint3After;
	}

	public void setHostPoint3After(Number hostPoint3After) {
		this.hostPoint3After = hostPoint3After == null ? null : Double.valueOf(hostPoint3After.doubleValue());
	}

	public Double getHostPoint3Before() {
		return hostPoint3Before;
	}

	public void setHostPoint3Before(Number hostPoint3Before) {
		this.hostPoint3Before = hostPoint3Before == null ? null : Double.valueOf(hostPoint3Before.doubleValue());
	}

	public Double getHostPoint3Cr() {
		return hostPoint3Cr;
	}

	public void setHostPoint3Cr(Number hostPoint3Cr) {
		this.hostPoint3Cr = hostPoint3Cr == null ? null : Double.valueOf(hostPoint3Cr.doubleValue());
	}

	public Double getHostPoint3Db() {
		return hostPoint3Db;
	}

	public void setHostPoint3Db(Number hostPoint3Db) {
		this.hostPoint3Db = hostPoint3Db == null ? null : Double.valueOf(hostPoint3Db.doubleValue());
	}

	/**
	 * Slot 4 is the last host slot. There is no array or index access, so a fifth slot would need
	 * new fields and accessors.
	 */
	public Double getHostPoint4After() {
		return hostPoint4After;
	}

	public void setHostPoint4After(Number hostPoint4After) {
		this.hostPoint4After = hostPoint4After == null ? null : Double.valueOf(hostPoint4After.doubleValue());
	}

	public Double getHostPoint4Before() {
		return hostPoint4Before;
	}

	public void setHostPoint4Before(Number hostPoint4Before) {
		this.hostPoint4Before = hostPoint4Before == null ? null : Double.valueOf(hostPoint4Before.doubleValue());
	}

	public Double getHostPoint4Cr() {
		return hostPoint4Cr;
	}

	public void setHostPoint4Cr(Number hostPoint4Cr) {
		this.hostPoint4Cr = hostPoint4Cr == null ? null : Double.valueOf(hostPoint4Cr.doubleValue());
	}

	public Double getHostPoint4Db() {
		return hostPoint4Db;
	}

	public void setHostPoint4Db(Number hostPoint4Db) {
		this.hostPoint4Db = hostPoint4Db == null ? null : Double.valueOf(hostPoint4Db.doubleValue());
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	/**
	 * lmsInvoiceNo shares its name with fields in TbTransInfo and TbTxnIoInfo; nothing here joins
	 * the rows.
	 */
	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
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

	public String getTxnDate() {
		return txnDate;
	}

	/**
	 * Each String setter stores its argument as given, including null or an empty string.
	 */
	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public String getTxnTime() {
		return txnTime;
	}

	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}

}
