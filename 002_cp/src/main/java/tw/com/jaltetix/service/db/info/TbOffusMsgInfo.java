/*
 * Carries one row with a single string, offusMessage, stored as given. The constructor passes only
 * the table name to the base class.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_OFFUS_MSG.
 */
public class TbOffusMsgInfo extends AbstractTbInfo {

	private String offusMessage;

	public TbOffusMsgInfo() {
		super("TB_OFFUS_MSG");
	}

	public String getOffusMessage() {
		return offusMessage;
	}

	public void setOffusMessage(String offusMessage) {
		this.offusMessage = offusMessage;
	}

}
