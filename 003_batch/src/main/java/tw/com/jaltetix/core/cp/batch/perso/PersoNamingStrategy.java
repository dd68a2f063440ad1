package tw.com.jaltetix.core.cp.batch.perso;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;

/**設定/產生Perso檔名的接口
 * 
 *
 */
public interface PersoNamingStrategy {

	/**產生Perso檔名的接口
	 * 
	 * @param fileInfo
	 * @param cardProduct
	 * @param batchDate
	 * @param serialNumber
	 * @return
	 */
	public String getPersoFileName(TbFileInfoInfo fileInfo, TbCardProductInfo cardProduct, String batchDate, String serialNumber);
}
