/*
 * Mutable holder for the values returned with a TC: card number, expiry, ATC, terminal id, host
 * date-time, two tag lists, card status, file id, the TC itself and an int result code. Nothing is
 * computed here. Callers fill it through setters and read it back or log it through toString.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;

/**
 * TCInfo的內容是從HSM帶回，對SAM直接回傳的行為。
 * 
 *
 */
public class TCInfo {
	private static final Logger logger = Logger.getLogger(TCInfo.class);
	//Card
	private String cardNo;
	private String expiryDate;
	private String atc;
	private String terminalId;
	private String hostDateTime;
	/**
	 * These four fields have package access, so other classes in this package can read or set them
	 * without the accessors.
	 */
	PointsResponseList tagFF3AList;
	AwardCouponList tagFF3BList;
	String cardStatus;
	String fileID;
	private String tc;
	/**
	 * rcode is an int, unlike Rcode's String codes, and starts at 0.
	 */
	private int rcode=0;
	
	public int getRcode() {
		return rcode;
	}
	public void setRcode(int rcode) {
		this.rcode = rcode;
	}
	/**
	 * Static, so it returns the same class-wide logger no matter which instance is in hand.
	 */
	public static Logger getLogger() {
		return logger;
	}
	public String getAtc() {
		return atc;
	}
	public void setAtc(String atc) {
		this.atc = atc;
	}
	public String getHostDateTime() {
		return hostDateTime;
	}
	public void setHostDateTime(String hostDateTime) {
		this.hostDateTime = hostDateTime;
	}
	
	public PointsResponseList getTagFF3AList() {
		return tagFF3AList;
	}
	public void setTagFF3AList(PointsResponseList tagFF3AList) {
		this.tagFF3AList = tagFF3AList;
	}
	public String getTc() {
		return tc;
	}
	public void setTc(String tc) {
		this.tc = tc;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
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
	public AwardCouponList getTagFF3BList() {
		return tagFF3BList;
	}
	public void setTagFF3BList(AwardCouponList tagFF3BList) {
		this.tagFF3BList = tagFF3BList;
	}
	public String getCardStatus() {
		return cardStatus;
	}
	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}
	public String getFileID() {
		return fileID;
	}
	public void setFileID(String fileID) {
		this.fileID = fileID;
	}
	
	/**
	 * The print order differs from declaration order: fileID comes before the two tag lists and
	 * cardStatus after them. Each list prints through its own toString, or as "null".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("TCInfo::[");
		// The superclass is Object, so this adds the class name and identity hash, which tells
		// apart instances whose fields are equal.
		sb.append(super.toString()+" ");
		sb.append("\n cardNo:=");
		sb.append(cardNo);
		sb.append("\n expiryDate:=");
		sb.append(expiryDate);
		
		sb.append("\n atc:=");
		sb.append(atc);
		sb.append("\n terminalId:=");
		sb.append(terminalId);
		sb.append("\n hostDateTime:=");
		sb.append(hostDateTime);

		sb.append("\n fileID:=");
		sb.append(fileID);
		
		sb.append("\n tagFF3AList:=");
		sb.append(tagFF3AList);
		sb.append("\n tagFF3BList:=");
		sb.append(tagFF3BList);		
	
		
		sb.append("\n cardStatus:=");
		sb.append(cardStatus);
		
		sb.append("\n tc:=");
		sb.append(tc);
		
		sb.append("\n rcode:=");
		sb.append(rcode);
		sb.append("]");
			return sb.toString();
		
	}
}
