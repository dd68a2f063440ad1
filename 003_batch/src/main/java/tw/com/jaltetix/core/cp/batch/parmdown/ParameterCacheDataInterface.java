/*
 * Contract for loading parameter data through a caller-supplied database connection.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;

public interface ParameterCacheDataInterface {
	public void cacheData(Connection connection) throws SQLException;
}
