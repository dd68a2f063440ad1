/*
 * Mutable result bean for a date check: a match flag, a cycle start and end date, an error message
 * and a return code, all strings that start out null.
 */
package tw.com.jaltetix.core.campaign;

public class DateInfoOut {

	private String matchFlag;
	
	private String cycleProgSdate;
	private String cycleProgEdate;
	
	private String errMsg;
	private String rcode;
	
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	/**
	 * Ignores its argument and clears only this object's match flag and cycle dates; errMsg and
	 * rcode keep their values.
	 */
	public void initialDateInfoOut(DateInfoOut dateInfoOut){
		
		matchFlag = null;
		cycleProgSdate = null;
		cycleProgEdate = null;
		
	}
	
	public String getCycleProgEdate() {
		return cycleProgEdate;
	}
	public void setCycleProgEdate(String cycleProgEdate) {
		this.cycleProgEdate = cycleProgEdate;
	}
	public String getCycleProgSdate() {
		return cycleProgSdate;
	}
	public void setCycleProgSdate(String cycleProgSdate) {
		this.cycleProgSdate = cycleProgSdate;
	}

	public String getMatchFlag() {
		return matchFlag;
	}
	public void setMatchFlag(String matchFlag) {
		this.matchFlag = matchFlag;
	}
}
