/*
 * Mutable holder for one SAM logon exchange: card and SAM values, a TC and random number from the
 * SAM, a random number from the EDC, a TC from the host, and an int result code. No field is
 * checked or derived. Every String starts as null and rcode starts at 0.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

public class SAMLogonInfo {

	//HSM data 
	private String cardNo;
	private String expiryDate;
	private String samID;
	private String tcGeneratedBySAM;
	private String randomNoGeneratedBySAM;
	
	//EDC RandomNo
	private String randomNoGeneratedByEDC;
	private String tcGeneratedByHost;
	/**
	 * rcode is an int, while Rcode's constants are Strings such as "1003", so storing one here
	 * needs a conversion by the caller.
	 */
	private int rcode;
	
	public String getRandomNoGeneratedByEDC() {
		return randomNoGeneratedByEDC;
	}
	public void setRandomNoGeneratedByEDC(String randomNoGeneratedByEDC) {
		this.randomNoGeneratedByEDC = randomNoGeneratedByEDC;
	}
	public String getRandomNoGeneratedBySAM() {
		return randomNoGeneratedBySAM;
	}
	public void setRandomNoGeneratedBySAM(String randomNoGeneratedBySAM) {
		this.randomNoGeneratedBySAM = randomNoGeneratedBySAM;
	}
	public int getRcode() {
		return rcode;
	}
	public void setRcode(int rcode) {
		this.rcode = rcode;
	}
	public String getSamID() {
		return samID;
	}
	public void setSamID(String samID) {
		this.samID = samID;
	}
	public String getTcGeneratedByHost() {
		return tcGeneratedByHost;
	}
	public void setTcGeneratedByHost(String tcGeneratedByHost) {
		this.tcGeneratedByHost = tcGeneratedByHost;
	}
	public String getTcGeneratedBySAM() {
		return tcGeneratedBySAM;
	}
	public void setTcGeneratedBySAM(String tcGeneratedBySAM) {
		this.tcGeneratedBySAM = tcGeneratedBySAM;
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
	
	
	/**
	 * Prints every field in declaration order, one per line after the header. Null fields show as
	 * "null" and rcode shows as a number.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("SAMLogonInfo::[");
		sb.append("\n cardNo:=");
		sb.append(cardNo);
		sb.append("\n expiryDate:=");
		sb.append(expiryDate);
		
		sb.append("\n samID:=");
		sb.append(samID);
		sb.append("\n tcGeneratedBySAM:=");
		sb.append(tcGeneratedBySAM);
		sb.append("\n randomNoGeneratedBySAM:=");
		sb.append(randomNoGeneratedBySAM);
		
		sb.append("\n randomNoGeneratedByEDC:=");
		sb.append(randomNoGeneratedByEDC);
		sb.append("\n tcGeneratedByHost:=");
		sb.append(tcGeneratedByHost);
		sb.append("\n rcode:=");
		sb.append(rcode);
		
		sb.append("]");
		return sb.toString();
		
	}
}
