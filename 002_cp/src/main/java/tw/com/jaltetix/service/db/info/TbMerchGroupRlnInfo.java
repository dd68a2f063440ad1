/*
 * Carries one row pairing a merchGroupId with a merchId, both strings. The constructor passes only
 * the table name, and neither id is checked against other rows.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_MERCH_GROUP_RLN.
 */
public class TbMerchGroupRlnInfo extends AbstractTbInfo {

	private String merchGroupId;
	private String merchId;

	public TbMerchGroupRlnInfo() {
		super("TB_MERCH_GROUP_RLN");
	}

	public String getMerchGroupId() {
		return merchGroupId;
	}

	public void setMerchGroupId(String merchGroupId) {
		this.merchGroupId = merchGroupId;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

}
