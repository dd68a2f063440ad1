package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;

/**
 * Work runs on the caller's connection. ParameterDownloadProcessor commits or rolls back after
 * this returns.
 */
public interface ParameterHandler {
	/**
	 * Handle parameters proper.
	 * 
	 * @param connection database connections.
	 * @param batchDate batch date.
	 * @param parameterDefines list of parameter defines.
	 * @param terminals list of terminal(if it is null, all the terminal should be return).
	 * @throws Exception 
	 */
	public void handle(Connection connection, String batchDate, List<TbTermParDefInfo> parameterDefines, List<TbTermInfo> terminals) throws Exception;
}
