/*
 * Given a connection and one check-transaction record, returns a list of SQL statement strings;
 * failures surface as Exception.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbCheckTxnInfo;

/**
 * <pre>
 * Class Name:  UploadTxnPatcher
 * DESCRIPTION：找不到合約時補救SQLs生成器
 * </pre>
 */

public interface UploadTxnPatcher {
	List<String> getPatchSQLs(Connection connection,TbCheckTxnInfo checkTxnInfo) throws Exception;
}
