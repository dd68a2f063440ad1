/*
 * Builds a card number from a serial number and card product, derives the next number from an
 * existing one, and reports a length.
 */
package tw.com.jaltetix.core.cp.common.cardnogenerator;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;

public interface CardNoGenerationStrategy {
	public String getCardNo(String serialNumber, TbCardProductInfo cardProduct);
	public String inquiryNextCardNo(String cardNo, String excludedFields);
	public int length();
}
