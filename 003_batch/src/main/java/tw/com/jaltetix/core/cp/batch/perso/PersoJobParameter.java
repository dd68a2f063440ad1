/*
 * Carries the four values that PersoJobFactory hands to each PersoJob; the job copies them into
 * its own final fields in its constructor.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import tw.com.jaltetix.service.db.info.TbFileInfoInfo;

public class PersoJobParameter {
	
	public String cardProduct;
	public String keyVersion;
	public TbFileInfoInfo fileInfo;
	public String filePath;
	
	public PersoJobParameter(String cardProduct, String keyVersion, TbFileInfoInfo fileInfo, String filePath) {
		this.cardProduct = cardProduct;
		this.keyVersion = keyVersion;
		this.fileInfo = fileInfo;
		this.filePath = filePath;
	}

}
