/*
 * Holds one row of TB_REDEEM_FUNC as four String fields, acqMemId, funcId, issMemId and pCode,
 * each stored exactly as given. The constructor passes only the table name to AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_REDEEM_FUNC.
 */
public class TbRedeemFuncInfo extends AbstractTbInfo {

	private String acqMemId;
	private String funcId;
	private String issMemId;
	private String pCode;

	public TbRedeemFuncInfo() {
		super("TB_REDEEM_FUNC");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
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

	public void setPCode(String pCode) {
		this.pCode = pCode;
	}

}
