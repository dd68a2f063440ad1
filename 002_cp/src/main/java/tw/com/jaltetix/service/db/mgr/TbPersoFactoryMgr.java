/*
 * Ties AbstractTbMgr to TbPersoFactoryInfo by handing that class and the caller's Connection to
 * the superclass constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbPersoFactoryInfo;

/**
 * Reads and writes TB_PERSO_FACTORY.
 */
public class TbPersoFactoryMgr extends AbstractTbMgr<TbPersoFactoryInfo> {

	public TbPersoFactoryMgr(Connection conn) {
		super(conn, TbPersoFactoryInfo.class);
	}
}
