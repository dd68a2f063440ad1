/*
 * Holds one row of TB_CHECK_TXN as six String fields. The constructor passes the table name
 * followed by CARD_NO, EXPIRY_DATE and LMS_INVOICE_NO, which match three of those fields, in that
 * order.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_CHECK_TXN.
 */
public class TbCheckTxnInfo extends AbstractTbInfo {

	private String cardNo;
	private String expiryDate;
	private String lmsInvoiceNo;
	/**
	 * The flag is kept as a String, so any value can be stored, not just two.
	 */
	private String onlineFlag;
	/**
	 * A plain String set by the caller; it is separate from the table name that the constructor
	 * hands to the superclass.
	 */
	private String origTable;
	private String unbalProcStatus;

	public TbCheckTxnInfo() {
		super("TB_CHECK_TXN", "CARD_NO", "EXPIRY_DATE", "LMS_INVOICE_NO");
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}

	public String getOnlineFlag() {
		return onlineFlag;
	}

	public void setOnlineFlag(String onlineFlag) {
		this.onlineFlag = onlineFlag;
	}

	public String getOrigTable() {
		return origTable;
	}

	public void setOrigTable(String origTable) {
		this.origTable = origTable;
	}

	public String getUnbalProcStatus() {
		return unbalProcStatus;
	}

	public void setUnbalProcStatus(String unbalProcStatus) {
		this.unbalProcStatus = unbalProcStatus;
	}

}
