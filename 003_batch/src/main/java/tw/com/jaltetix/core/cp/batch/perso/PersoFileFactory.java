/*
 * Contract for writing one perso file at a given path from a card product and its detail rows; the
 * implementations here wrap, dispatch to or extend one another.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

/**
 * 批次製卡檔產生接口
 */
public interface PersoFileFactory {
	
	public void makePerso(Connection conn, TbCardProductInfo cardProduct, List<TbPersoDtlInfo> persoDetails, String file) throws Exception;

}
