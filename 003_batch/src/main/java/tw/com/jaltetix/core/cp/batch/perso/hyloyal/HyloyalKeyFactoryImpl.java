/*
 * Holds one configured value for each of seven key names and hands it back unchanged. Every getter
 * ignores its cardProduct argument, so all card products share the same keys.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

public class HyloyalKeyFactoryImpl implements HyloyalKeyFactory {
	private String binaryKey;
	private String creditKey;
	private String debitKey;
	private String eventKey;
	private String masterKey;
	private String proofKey;
	private String updateKey;
	
	/**
	 * Returns the same stored value whatever cardProduct is passed, including null.
	 */
	public String getBinaryKey(String cardProduct) {
		return binaryKey;
	}
	
	public String getCreditKey(String cardProduct) {
		return creditKey;
	}
	
	public String getDebitKey(String cardProduct) {
		return debitKey;
	}
	
	public String getEventKey(String cardProduct) {
		return eventKey;
	}
	
	public String getMasterKey(String cardProduct) {
		return masterKey;
	}
	
	public String getProofKey(String cardProduct) {
		return proofKey;
	}
	
	public String getUpdateKey(String cardProduct) {
		return updateKey;
	}
	
	/**
	 * The setters are the only way these fields get values, so any key never set makes its getter
	 * return null.
	 */
	public void setBinaryKey(String binaryKey) {
		this.binaryKey = binaryKey;
	}
	
	public void setCreditKey(String creditKey) {
		this.creditKey = creditKey;
	}
	
	public void setDebitKey(String debitKey) {
		this.debitKey = debitKey;
	}
	
	public void setEventKey(String eventKey) {
		this.eventKey = eventKey;
	}
	
	public void setMasterKey(String masterKey) {
		this.masterKey = masterKey;
	}
	
	public void setProofKey(String proofKey) {
		this.proofKey = proofKey;
	}
	
	public void setUpdateKey(String updateKey) {
		this.updateKey = updateKey;
	}
}
