/*
 * Carries one row holding a single string, merchGroupId. The constructor passes only the table
 * name to the base class.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_MERCH_GROUP.
 */
public class TbMerchGroupInfo extends AbstractTbInfo {

	private String merchGroupId;

	public TbMerchGroupInfo() {
		super("TB_MERCH_GROUP");
	}

	public String getMerchGroupId() {
		return merchGroupId;
	}

	public void setMerchGroupId(String merchGroupId) {
		this.merchGroupId = merchGroupId;
	}

}
