/*
 * Holds only the two TB_ACQ_DEF key values, ACQ_MEM_ID and ISS_MEM_ID, without AbstractTbInfo's
 * SQL building.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_ACQ_DEF.
 */
public class TbAcqDefPK {

	private String acqMemId;
	private String issMemId;

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getIssMemId() {
		return issMemId;
	}

	public void setIssMemId(String issMemId) {
		this.issMemId = issMemId;
	}

}
