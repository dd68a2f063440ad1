/*
 * A row of TB_ACQ_DEF keyed by ACQ_MEM_ID and ISS_MEM_ID. Its other eight fields form the set
 * clause of toUpdateSQL. Every field is an object type, which toEmpty needs when it sets them all
 * to null by reflection; a primitive field would make that set fail.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ACQ_DEF.
 */
public class TbAcqDefInfo extends AbstractTbInfo {

	private String acqMemId;
	private String chipDeductStep;
	/**
	 * Numeric columns are Double, so toSqlValue writes them through NumberUtil.toSqlValue, while
	 * String columns go through StringUtil.toSqlValueWithSQuote. A field of any other type would
	 * fail the String cast there.
	 */
	private Double chipDeductUpperLimit;
	private String hostDeductStep;
	private String hostEcashStep;
	private String issMemId;
	private Double maxOfflineRedeem;
	private Double redeemUpper;
	private Double redeemUpperLimit;
	private Double redeemUpperPert;

	public TbAcqDefInfo() {
		super("TB_ACQ_DEF", "ACQ_MEM_ID", "ISS_MEM_ID");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getChipDeductStep() {
		return chipDeductStep;
	}

	public void setChipDeductStep(String chipDeductStep) {
		this.chipDeductStep = chipDeductStep;
	}

	public Double getChipDeductUpperLimit() {
		return chipDeductUpperLimit;
	}

	/**
	 * Accepts any Number and keeps its double value, with null kept as null. The other numeric
	 * setters of this class do the same.
	 */
	public void setChipDeductUpperLimit(Number chipDeductUpperLimit) {
		this.chipDeductUpperLimit = chipDeductUpperLimit == null ? null : Double.valueOf(chipDeductUpperLimit.doubleValue());
	}

	public String getHostDeductStep() {
		return hostDeductStep;
	}

	public void setHostDeductStep(String hostDeductStep) {
		this.hostDeductStep = hostDeductStep;
	}

	public String getHostEcashStep() {
		return hostEcashStep;
	}

	public void setHostEcashStep(String hostEcashStep) {
		this.hostEcashStep = hostEcashStep;
	}

	public String getIssMemId() {
		return issMemId;
	}

	public void setIssMemId(String issMemId) {
		this.issMemId = issMemId;
	}

	public Double getMaxOfflineRedeem() {
		return maxOfflineRedeem;
	}

	public void setMaxOfflineRedeem(Number maxOfflineRedeem) {
		this.maxOfflineRedeem = maxOfflineRedeem == null ? null : Double.valueOf(maxOfflineRedeem.doubleValue());
	}

	public Double getRedeemUpper() {
		return redeemUpper;
	}

	public void setRedeemUpper(Number redeemUpper) {
		this.redeemUpper = redeemUpper == null ? null : Double.valueOf(redeemUpper.doubleValue());
	}

	public Double getRedeemUpperLimit() {
		return redeemUpperLimit;
	}

	public void setRedeemUpperLimit(Number redeemUpperLimit) {
		this.redeemUpperLimit = redeemUpperLimit == null ? null : Double.valueOf(redeemUpperLimit.doubleValue());
	}

	public Double getRedeemUpperPert() {
		return redeemUpperPert;
	}

	public void setRedeemUpperPert(Number redeemUpperPert) {
		this.redeemUpperPert = redeemUpperPert == null ? null : Double.valueOf(redeemUpperPert.doubleValue());
	}

}
