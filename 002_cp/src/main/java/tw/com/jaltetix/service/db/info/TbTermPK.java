/*
 * Holds the two key values merchId and termId for TB_TERM. No equals or hashCode is declared, so
 * equality is Object identity.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_TERM.
 */
public class TbTermPK {

	private String merchId;
	private String termId;

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

}
