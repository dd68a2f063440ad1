/*
 * Builds the perso file name from the file definition, the product's member, code and card spec,
 * the batch date and the serial.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;

public class XMLNamingStrategy implements PersoNamingStrategy {

	@Override
	public String getPersoFileName(TbFileInfoInfo fileInfo, TbCardProductInfo cardProduct, String batchDate,
			String serialNumber) {
		// Example: file name PERSO with serial 01 gives
		// PERSO.<member>.<product>.<spec>.<batchDate>01.XML; date and serial are joined without a
		// dot.
		return new StringBuilder(fileInfo.getFileName()).append(".").append(cardProduct.getMemId()).append(".").append(cardProduct.getCardProduct())
				.append(".").append(cardProduct.getCardSpec()).append(".").append(batchDate).append(serialNumber).append(".XML").toString();
	}

}
