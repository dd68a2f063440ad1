/*
 * A row of TB_ACCT keyed by ACCT_ID and REGION_ID, so toUpdateSQL writes only CUST_ID. Field
 * acctId becomes column ACCT_ID through AbstractTbInfo.toColumnName.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ACCT.
 */
public class TbAcctInfo extends AbstractTbInfo {

	private String acctId;
	private String custId;
	private String regionId;

	public TbAcctInfo() {
		super("TB_ACCT", "ACCT_ID", "REGION_ID");
	}

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

}
