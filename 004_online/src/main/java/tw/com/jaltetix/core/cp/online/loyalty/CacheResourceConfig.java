/*
 * Holds a process-wide list of items read from a resource file and answers whether a transaction
 * code is enabled. reload replaces the shared static list through ResUtil, and isEnable scans that
 * list, so answers reflect the most recent successful reload. Load failures are logged and leave
 * the previous list in place.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.common.jaxb.Item;
import tw.com.jaltetix.core.cp.common.jaxb.ResUtil;
import tw.com.jaltetix.core.cp.common.jaxb.Resource;

public class CacheResourceConfig implements ICacheTb {
	private static final Logger logger = Logger.getLogger(CacheResourceConfig.class);
	/**
	 * Shared by every caller through the single instance; it stays null until a reload succeeds,
	 * and until then isEnable reports every code as enabled.
	 */
	private static List itemList;
	private static final CacheResourceConfig resCache = new CacheResourceConfig();

	private CacheResourceConfig() {
	}

	public static final CacheResourceConfig getInstance() {
		return resCache;
	}

	@Override
	public void reload(Connection conn) throws SQLException {
		try {
			Resource res = ResUtil.getResource();
			if(res != null) {
				itemList =  ResUtil.getItems(res, "");
			} else {
				logger.warn("Resource is null");
			}
		} catch (FileNotFoundException eof) {
			logger.warn("no res file : " + eof.getMessage());
		} catch (JAXBException jaxbe) {
			logger.error(jaxbe.getMessage());
		}
	}

	/*
	 * 傳入pCode，回傳狀態，true為啟用、false為停用，pCode為空或清單為空時，會回傳true
	 * @param pCode:
	 * 交易pCode
	 * @return
	 * true=啟用；false=停用
	 */
	public boolean isEnable(String pCode) {
		boolean ret = false;

		// Example: with one item named "A1" marked "Y", isEnable("A1") is true and isEnable("B2")
		// is false, while an empty code or an empty list gives true; a match needs the exact name
		// and an isEnable of "Y" in any case.
		if(pCode != null && pCode.length() > 0 && itemList != null && itemList.size() > 0) {
			for(int i = 0; i < itemList.size(); i++) {
				Item item = (Item)(itemList.get(i));
				if(item != null && pCode.equals(item.getName()) && "Y".equalsIgnoreCase(item.getIsEnable())) {
					ret = true;
					break;
				}
			}
		} else {
			ret = true;
			logger.debug("Item List Is Null -> All Txn Is Enable");
		}

		return ret;
	}
}
