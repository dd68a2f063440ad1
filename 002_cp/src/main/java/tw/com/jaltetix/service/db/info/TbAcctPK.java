/*
 * Holds only the TB_ACCT key values. Unlike TbAcctInfo it does not extend AbstractTbInfo, so it
 * builds no SQL.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_ACCT.
 */
public class TbAcctPK {

	private String acctId;
	private String regionId;

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

}
