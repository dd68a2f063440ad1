/*
 * Carries only associatorId and memId, the values matching the column names TbAssociatorInfo
 * passes to its superclass, and does not extend AbstractTbInfo.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_ASSOCIATOR.
 */
public class TbAssociatorPK {

	private String associatorId;
	private String memId;

	public String getAssociatorId() {
		return associatorId;
	}

	public void setAssociatorId(String associatorId) {
		this.associatorId = associatorId;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

}
