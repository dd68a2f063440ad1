/*
 * Holds one row of TB_CARD_PRODUCT as a mutable bean in which every column is a String except
 * keyTryLimit, which is kept as Double. The constructor names CARD_PRODUCT after the table name,
 * so cardProduct is the only field whose column appears in that list.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CARD_PRODUCT.
 */
public class TbCardProductInfo extends AbstractTbInfo {

	private String cardProduct;
	private String cardProductType;
	private String cardSpec;
	/**
	 * A plain String; nothing here checks it against any bonusId held in the bonus classes.
	 */
	private String discountBonusId;
	private String engNameFlag;
	/**
	 * The version is held as text, so 1.10 and 1.1 are different values here.
	 */
	private String hyloyalAppletVersion;
	private String keyGroupId;
	/**
	 * A limit stored as Double, so a limit of 3 reads back as 3.0 from getKeyTryLimit.
	 */
	private Double keyTryLimit;
	private String memId;
	private String physicalCardSpec;
	private String preloadAmtFlag;

	public TbCardProductInfo() {
		super("TB_CARD_PRODUCT", "CARD_PRODUCT");
	}

	public String getCardProduct() {
		return cardProduct;
	}

	public void setCardProduct(String cardProduct) {
		this.cardProduct = cardProduct;
	}

	public String getCardProductType() {
		return cardProductType;
	}

	public void setCardProductType(String cardProductType) {
		this.cardProductType = cardProductType;
	}

	public String getCardSpec() {
		return cardSpec;
	}

	public void setCardSpec(String cardSpec) {
		this.cardSpec = cardSpec;
	}

	public String getDiscountBonusId() {
		return discountBonusId;
	}

	public void setDiscountBonusId(String discountBonusId) {
		this.discountBonusId = discountBonusId;
	}

	public String getEngNameFlag() {
		return engNameFlag;
	}

	public void setEngNameFlag(String engNameFlag) {
		this.engNameFlag = engNameFlag;
	}

	public String getHyloyalAppletVersion() {
		return hyloyalAppletVersion;
	}

	public void setHyloyalAppletVersion(String hyloyalAppletVersion) {
		this.hyloyalAppletVersion = hyloyalAppletVersion;
	}

	public String getKeyGroupId() {
		return keyGroupId;
	}

	public void setKeyGroupId(String keyGroupId) {
		this.keyGroupId = keyGroupId;
	}

	public Double getKeyTryLimit() {
		return keyTryLimit;
	}

	public void setKeyTryLimit(Number keyTryLimit) {
		// null stays null; a Short or Integer is widened through doubleValue without loss, since
		// any int fits exactly in a double.
		this.keyTryLimit = keyTryLimit == null ? null : Double.valueOf(keyTryLimit.doubleValue());
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getPhysicalCardSpec() {
		return physicalCardSpec;
	}

	public void setPhysicalCardSpec(String physicalCardSpec) {
		this.physicalCardSpec = physicalCardSpec;
	}

	public String getPreloadAmtFlag() {
		return preloadAmtFlag;
	}

	public void setPreloadAmtFlag(String preloadAmtFlag) {
		this.preloadAmtFlag = preloadAmtFlag;
	}

}
