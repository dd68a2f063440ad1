/*
 * Holds one settlement record: batch number, settle date-time string, counts and amounts on both
 * the EDC side and the host side, a settle flag and a status. Each field is read and written
 * through its own getter and setter, with no checks or conversion.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

public class SettlementInfo {
	
	/**
	 * Fields have package access, so other classes in this package can also set them directly
	 * without the setters.
	 */
	String batchNo;
	String settleDateTime;
	int edcCount;
	double edcAmount;
	int hostCount;
	double hostAmount;
	String settleFlag;
	String status;
	
	public String getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	public String getSettleDateTime() {
		return settleDateTime;
	}
	public void setSettleDateTime(String settleDateTime) {
		this.settleDateTime = settleDateTime;
	}
	public int getEdcCount() {
		return edcCount;
	}
	public void setEdcCount(int edcCount) {
		this.edcCount = edcCount;
	}
	public double getEdcAmount() {
		return edcAmount;
	}
	public void setEdcAmount(double edcAmount) {
		this.edcAmount = edcAmount;
	}
	public int getHostCount() {
		return hostCount;
	}
	public void setHostCount(int hostCount) {
		this.hostCount = hostCount;
	}
	public double getHostAmount() {
		return hostAmount;
	}
	public void setHostAmount(double hostAmount) {
		this.hostAmount = hostAmount;
	}
	public String getSettleFlag() {
		return settleFlag;
	}
	public void setSettleFlag(String settleFlag) {
		this.settleFlag = settleFlag;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
