/*
 * Holds the two string parts of a customer key, custId and regionId, through plain accessors that
 * store and return values with no checks.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_CUST.
 */
public class TbCustPK {

	private String custId;
	private String regionId;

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
