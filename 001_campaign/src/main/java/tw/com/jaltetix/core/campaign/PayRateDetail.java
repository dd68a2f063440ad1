/*
 * A plain holder whose member list is created with the object. The list is handed out by reference
 * through getPayRateMember, so callers add members to it directly; there is no setter for the
 * list. totalPayMemberCnt is stored separately and is never derived from the list.
 */
package tw.com.jaltetix.core.campaign;

import java.util.ArrayList;
import java.util.List;

/**
 * Cost of one bonus of a program in a period, with the members that share it.
 */
public class PayRateDetail {

	private String progId;
	private String id;
	private String startDate;
	private String endDate;
	private double qty;
	private int totalPayMemberCnt;
	/**
	 * Each instance has its own list and it is never null, so getPayRateMember().add(...) works at
	 * once on a new object.
	 */
	private List<PayRateMember> payRateMember = new ArrayList<PayRateMember>();

	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public double getQty() {
		return qty;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
	/**
	 * Set on its own; nothing here keeps it equal to payRateMember.size(), so the caller must keep
	 * the two in step.
	 */
	public void setTotalPayMemberCnt(int totalPayMemberCnt) {
		this.totalPayMemberCnt = totalPayMemberCnt;
	}
	public List<PayRateMember> getPayRateMember() {
		return payRateMember;
	}
}
