/*
 * Holds just the two key values of TB_BANK_ACCT as strings. It overrides neither equals nor
 * hashCode, so two instances compare by identity.
 */
package tw.com.jaltetix.service.db.info;

/**
 * The key of TB_BANK_ACCT.
 */
public class TbBankAcctPK {

	private String creditDebitId;
	private String creditDebitUnit;

	public String getCreditDebitId() {
		return creditDebitId;
	}

	public void setCreditDebitId(String creditDebitId) {
		this.creditDebitId = creditDebitId;
	}

	public String getCreditDebitUnit() {
		return creditDebitUnit;
	}

	public void setCreditDebitUnit(String creditDebitUnit) {
		this.creditDebitUnit = creditDebitUnit;
	}

}
