/*
 * Holds one transaction for reconciliation. Equality and hash use card number, expiry date,
 * invoice number and amount but not the source table, so the same transaction read from two tables
 * counts as one in a set or map. getSQLCondition finds the transaction again in its own table.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * Class Name:  CheckTxnInfo
 * DESCRIPTION：對帳的一筆交易：卡號、有效期、LMS 交易序號、交易金額與來源表。
 *              卡號、有效期、序號與金額相同者為同一筆 (不論來源表)。
 * </pre>
 */
public class CheckTxnInfo {

	private String cardNumber;
	private String expiryDate;
	private String lmsInvoiceNumber;
	private double txnAmount;
	private String tableName;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getLmsInvoiceNumber() {
		return lmsInvoiceNumber;
	}

	public void setLmsInvoiceNumber(String lmsInvoiceNumber) {
		this.lmsInvoiceNumber = lmsInvoiceNumber;
	}

	public double getTxnAmount() {
		return txnAmount;
	}

	public void setTxnAmount(double txnAmount) {
		this.txnAmount = txnAmount;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return 來源表中這筆交易的條件，以空白結尾
	 */
	public String getSQLCondition() {
		// Quotes are doubled, so O'K becomes 'O''K'; a null field yields "= null", which matches
		// no row. The amount is left out, and the trailing space lets callers append further
		// clauses.
		return "CARD_NO = " + StringUtil.toSqlValueWithSQuote(cardNumber) + " AND EXPIRY_DATE = "
				+ StringUtil.toSqlValueWithSQuote(expiryDate) + " AND LMS_INVOICE_NO = "
				+ StringUtil.toSqlValueWithSQuote(lmsInvoiceNumber) + " ";
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CheckTxnInfo)) {
			return false;
		}
		CheckTxnInfo o = (CheckTxnInfo) obj;
		// String.valueOf lets null fields compare without throwing; the amounts must be exactly
		// equal doubles.
		return String.valueOf(cardNumber).equals(String.valueOf(o.cardNumber))
				&& String.valueOf(expiryDate).equals(String.valueOf(o.expiryDate))
				&& String.valueOf(lmsInvoiceNumber).equals(String.valueOf(o.lmsInvoiceNumber)) && txnAmount == o.txnAmount;
	}

	public int hashCode() {
		// Concatenation prints nulls as "null" just as equals compares them, which keeps hashCode
		// consistent with equals.
		return (cardNumber + ":" + expiryDate + ":" + lmsInvoiceNumber + ":" + txnAmount).hashCode();
	}

	public String toString() {
		return tableName + ":" + cardNumber + ":" + expiryDate + ":" + lmsInvoiceNumber + ":" + txnAmount;
	}
}
