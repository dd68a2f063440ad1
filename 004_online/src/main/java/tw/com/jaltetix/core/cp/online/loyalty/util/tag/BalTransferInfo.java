package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

/**
 * One balance to move in a balance transfer (TB_BAL_TRANSFER_DTL): the old and the new balance id
 * and expiry date, the row, its status and the balance type.
 */
public class BalTransferInfo {

	private String rowId;
	private String balanceType;
	private String origBalanceId;
	private String origExpiryDate;
	private String newBalanceId;
	private String newExpiryDate;
	private String status;

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}

	public String getOrigBalanceId() {
		return origBalanceId;
	}

	public void setOrigBalanceId(String origBalanceId) {
		this.origBalanceId = origBalanceId;
	}

	public String getOrigExpiryDate() {
		return origExpiryDate;
	}

	public void setOrigExpiryDate(String origExpiryDate) {
		this.origExpiryDate = origExpiryDate;
	}

	public String getNewBalanceId() {
		return newBalanceId;
	}

	public void setNewBalanceId(String newBalanceId) {
		this.newBalanceId = newBalanceId;
	}

	public String getNewExpiryDate() {
		return newExpiryDate;
	}

	public void setNewExpiryDate(String newExpiryDate) {
		this.newExpiryDate = newExpiryDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
