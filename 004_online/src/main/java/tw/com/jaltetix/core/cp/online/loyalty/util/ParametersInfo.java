/*
 * Mutable holder for a parameter version string and four int counts: total parameters, start and
 * end record numbers, and records received. The accessors do no checks, so nothing enforces start
 * ≤ end or received ≤ total. The ints start at 0 and paramVer starts as null.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

public class ParametersInfo {

	private String  paramVer;
	private int     totalCntOfParam;
	private int     startRecNo;
	private int     endRecNo;
	private int     receiveCnt;
	
	public String getParamVer() {
		return paramVer;
	}
	public void setParamVer(String paramVer) {
		this.paramVer = paramVer;
	}
	public int getTotalCntOfParam() {
		return totalCntOfParam;
	}
	public void setTotalCntOfParam(int totalCntOfParam) {
		this.totalCntOfParam = totalCntOfParam;
	}
	public int getStartRecNo() {
		return startRecNo;
	}
	public void setStartRecNo(int startRecNo) {
		this.startRecNo = startRecNo;
	}
	public int getEndRecNo() {
		return endRecNo;
	}
	public void setEndRecNo(int endRecNo) {
		this.endRecNo = endRecNo;
	}
	public int getReceiveCnt() {
		return receiveCnt;
	}
	public void setReceiveCnt(int receiveCnt) {
		this.receiveCnt = receiveCnt;
	}

}
