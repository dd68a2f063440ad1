/*
 * Holds one row of TB_ASSOCIATOR as three String fields with plain accessors.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ASSOCIATOR.
 */
public class TbAssociatorInfo extends AbstractTbInfo {

	private String associatorId;
	private String associatorLevel;
	private String memId;

	public TbAssociatorInfo() {
		// ASSOCIATOR_ID and MEM_ID, given to the superclass after the table name, match the two
		// fields of TbAssociatorPK.
		super("TB_ASSOCIATOR", "ASSOCIATOR_ID", "MEM_ID");
	}

	public String getAssociatorId() {
		return associatorId;
	}

	public void setAssociatorId(String associatorId) {
		this.associatorId = associatorId;
	}

	public String getAssociatorLevel() {
		return associatorLevel;
	}

	public void setAssociatorLevel(String associatorLevel) {
		this.associatorLevel = associatorLevel;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

}
