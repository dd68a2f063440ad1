/*
 * Ties AbstractTbMgr to TbMemberInfo by handing that class and the caller's Connection to its
 * constructor.
 */
package tw.com.jaltetix.service.db.mgr;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbMemberInfo;

/**
 * Reads and writes TB_MEMBER.
 */
public class TbMemberMgr extends AbstractTbMgr<TbMemberInfo> {

	public TbMemberMgr(Connection conn) {
		super(conn, TbMemberInfo.class);
	}
}
