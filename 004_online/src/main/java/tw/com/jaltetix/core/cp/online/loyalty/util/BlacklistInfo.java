/*
 * Plain holder for blacklist download state: version, date, total count, and the start, end and
 * received record numbers, with no checks between them.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * 
 * 黑卡資料
 */
public class BlacklistInfo {
	private String blacklistVer;
	private String blacklistDate;
	/**
	 * Declared as Number, so any numeric type can be stored; it stays null until set, unlike the
	 * int fields, which start at 0.
	 */
	private Number totalNumOfBlacklist;
	private int startRecNo;
	private int endRecNo;
	private int receiveCnt;
	public String getBlacklistDate() {
		return blacklistDate;
	}
	public void setBlacklistDate(String blacklistDate) {
		this.blacklistDate = blacklistDate;
	}
	public String getBlacklistVer() {
		return blacklistVer;
	}
	public void setBlacklistVer(String blacklistVer) {
		this.blacklistVer = blacklistVer;
	}
	public Number getTotalNumOfBlacklist() {
		return totalNumOfBlacklist;
	}
	public void setTotalNumOfBlacklist(Number totalNumOfBlacklist) {
		this.totalNumOfBlacklist = totalNumOfBlacklist;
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
