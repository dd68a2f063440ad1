/*
 * Holds one row of TB_REDEEM_FUNC_DTL as five String fields and one Double, each with a getter and
 * setter. The constructor passes only the table name to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_REDEEM_FUNC_DTL.
 */
public class TbRedeemFuncDtlInfo extends AbstractTbInfo {

	private String acqMemId;
	private String bonusId;
	private Double bonusQty;
	private String funcId;
	private String issMemId;
	private String pCode;

	public TbRedeemFuncDtlInfo() {
		super("TB_REDEEM_FUNC_DTL");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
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
	 * Takes any Number and stores its double value, and null clears the field. Integer 50 comes
	 * back from getBonusQty as 50.0.
	 */
	public void setBonusQty(Number bonusQty) {
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getIssMemId() {
		return issMemId;
	}

	public void setIssMemId(String issMemId) {
		this.issMemId = issMemId;
	}

	public String getPCode() {
		return pCode;
	}

	/**
	 * The accessors are named setPCode and getPCode; java.beans introspection would report the
	 * property as PCode.
	 */
	public void setPCode(String pCode) {
		this.pCode = pCode;
	}

}
