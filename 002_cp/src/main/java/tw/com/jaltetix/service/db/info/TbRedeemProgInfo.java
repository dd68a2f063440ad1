/*
 * Holds one row of TB_REDEEM_PROG as five String fields, each with a getter and setter. The
 * constructor passes only the table name to AbstractTbInfo. The two range fields are kept as raw
 * strings, so any splitting or interpretation of them happens outside this class.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_REDEEM_PROG.
 */
public class TbRedeemProgInfo extends AbstractTbInfo {

	private String issRegionId;
	/**
	 * The whole range value is stored as one String and is not split or checked here.
	 */
	private String merchUserDefineRange;
	private String progForWho;
	private String progId;
	private String termUserDefineRange;

	public TbRedeemProgInfo() {
		super("TB_REDEEM_PROG");
	}

	public String getIssRegionId() {
		return issRegionId;
	}

	public void setIssRegionId(String issRegionId) {
		this.issRegionId = issRegionId;
	}

	public String getMerchUserDefineRange() {
		return merchUserDefineRange;
	}

	public void setMerchUserDefineRange(String merchUserDefineRange) {
		this.merchUserDefineRange = merchUserDefineRange;
	}

	public String getProgForWho() {
		return progForWho;
	}

	public void setProgForWho(String progForWho) {
		this.progForWho = progForWho;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getTermUserDefineRange() {
		return termUserDefineRange;
	}

	public void setTermUserDefineRange(String termUserDefineRange) {
		this.termUserDefineRange = termUserDefineRange;
	}

}
