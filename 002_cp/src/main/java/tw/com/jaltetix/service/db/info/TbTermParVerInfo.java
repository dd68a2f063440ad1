/*
 * Holds one TB_TERM_PAR_VER row as eight String fields with plain accessors. The constructor
 * passes only the table name to AbstractTbInfo, so no key columns are declared here. merchId and
 * termId share names with the fields of TbTermPK.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_TERM_PAR_VER.
 */
public class TbTermParVerInfo extends AbstractTbInfo {

	private String merchId;
	/**
	 * recno, serno and verno are Strings, so any numeric ordering is up to the caller; as text,
	 * "10" sorts before "9".
	 */
	private String recno;
	private String serno;
	private String status;
	private String tag;
	private String termId;
	private String value;
	private String verno;

	public TbTermParVerInfo() {
		super("TB_TERM_PAR_VER");
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getRecno() {
		return recno;
	}

	public void setRecno(String recno) {
		this.recno = recno;
	}

	public String getSerno() {
		return serno;
	}

	public void setSerno(String serno) {
		this.serno = serno;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getVerno() {
		return verno;
	}

	public void setVerno(String verno) {
		this.verno = verno;
	}

}
