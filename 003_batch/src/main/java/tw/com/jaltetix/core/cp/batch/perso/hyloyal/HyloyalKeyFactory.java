/*
 * Maps a card product code to the key type of each of its seven keys. HyloyalAppletFactoryImpl
 * puts that value inside HSM key ids.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

public interface HyloyalKeyFactory {

	String getMasterKey(String cardProduct);
	String getCreditKey(String cardProduct);
	String getDebitKey(String cardProduct);
	String getProofKey(String cardProduct);
	String getUpdateKey(String cardProduct);
	String getEventKey(String cardProduct);
	String getBinaryKey(String cardProduct);
	
}
