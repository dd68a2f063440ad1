/*
 * Builds the Applet entries for one card from its card product and personalization detail.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import java.util.List;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

public interface HyloyalAppletFactory {

	List<Applet> getApplets( TbCardProductInfo cardProductInfo,
													 TbPersoDtlInfo persoDtlInfo) throws Exception;
}
