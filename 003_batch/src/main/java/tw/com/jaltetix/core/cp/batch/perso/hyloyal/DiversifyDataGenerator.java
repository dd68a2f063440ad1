/*
 * Derives a string from a card number; HyloyalAppletFactoryImpl passes it to each change-key HSM
 * call.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

public interface DiversifyDataGenerator {
	String getDiversifyData(String cardNo);
}
