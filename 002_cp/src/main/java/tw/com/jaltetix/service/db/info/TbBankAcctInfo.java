/*
 * Holds one row of TB_BANK_ACCT with six string columns. The constructor names CREDIT_DEBIT_ID and
 * CREDIT_DEBIT_UNIT after the table, the same pair that TbBankAcctPK holds. None of the values is
 * converted or checked.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BANK_ACCT.
 */
public class TbBankAcctInfo extends AbstractTbInfo {

	private String accountId;
	private String accountNo;
	private String bankNo;
	private String branchNo;
	private String creditDebitId;
	private String creditDebitUnit;

	public TbBankAcctInfo() {
		// The two names are the upper-case forms of creditDebitId and creditDebitUnit. They are
		// written by hand, so they must change along with those fields.
		super("TB_BANK_ACCT", "CREDIT_DEBIT_ID", "CREDIT_DEBIT_UNIT");
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getBranchNo() {
		return branchNo;
	}

	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}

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
