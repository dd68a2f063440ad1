/*
 * Carries one row with a single string column, issBin. The constructor passes only the table name
 * to the base class.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ISS_BIN.
 */
public class TbIssBinInfo extends AbstractTbInfo {

	private String issBin;

	public TbIssBinInfo() {
		super("TB_ISS_BIN");
	}

	public String getIssBin() {
		return issBin;
	}

	public void setIssBin(String issBin) {
		this.issBin = issBin;
	}

}
