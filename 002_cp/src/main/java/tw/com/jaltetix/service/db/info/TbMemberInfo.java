/*
 * Carries one member row of four strings. The constructor passes the table name and MEM_ID as its
 * single column name to the base class.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_MEMBER.
 */
public class TbMemberInfo extends AbstractTbInfo {

	private String couponFlag;
	/**
	 * Stored as given. Nothing here checks it against any group row.
	 */
	private String memGroupId;
	private String memId;
	private String regionId;

	public TbMemberInfo() {
		super("TB_MEMBER", "MEM_ID");
	}

	public String getCouponFlag() {
		return couponFlag;
	}

	/**
	 * Any string, including null or empty, is accepted as the flag.
	 */
	public void setCouponFlag(String couponFlag) {
		this.couponFlag = couponFlag;
	}

	public String getMemGroupId() {
		return memGroupId;
	}

	public void setMemGroupId(String memGroupId) {
		this.memGroupId = memGroupId;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

}
