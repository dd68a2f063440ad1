/*
 * Holds the card, SAM and key group/version fields plus an integer result code as plain get/set
 * properties. Nothing in the class checks the fields or links them to each other.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import org.apache.log4j.Logger;

public class KeyInfo {

	private static final Logger logger = Logger.getLogger(KeyInfo.class);  
	//result
	private String cardNo;
	private String expiryDate;
	private String samId;
	private String keyGroupId;
	private String keyVersion;
	private int rcode;
	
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
	
	public String getKeyGroupId() {
		return keyGroupId;
	}
	public void setKeyGroupId(String keyGroupId) {
		this.keyGroupId = keyGroupId;
	}
	public String getKeyVersion() {
		return keyVersion;
	}
	public void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}
	public int getRcode() {
		return rcode;
	}
	public void setRcode(int rcode) {
		this.rcode = rcode;
	}
	/**
	 * Static, so it returns the one log4j logger shared by all instances, not a per-object logger.
	 */
	public static Logger getLogger() {
		return logger;
	}
	public String getSamId() {
		return samId;
	}
	public void setSamId(String samId) {
		this.samId = samId;
	}
}
