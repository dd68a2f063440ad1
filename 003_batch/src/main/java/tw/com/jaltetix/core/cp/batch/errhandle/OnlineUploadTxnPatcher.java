/*
 * Marks a check transaction's UNBAL_PROC_STATUS as "3" on the passed object and returns just its
 * update statement, so no transaction table is touched and the caller sees the new status.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbCheckTxnInfo;

/**
 * Patcher that only updates UNBAL_PROC_STATUS of the check txn.
 */
public class OnlineUploadTxnPatcher implements UploadTxnPatcher {

	@Override
	public List<String> getPatchSQLs(Connection conn, TbCheckTxnInfo tbCheckTxn) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		
		tbCheckTxn.setUnbalProcStatus("3");
		sqls.add(tbCheckTxn.toUpdateSQL());
		
		return sqls;
	}
}
