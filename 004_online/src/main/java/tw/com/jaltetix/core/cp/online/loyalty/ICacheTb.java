package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implemented by each table cache; the caller supplies the connection and closes it.
 */
public interface ICacheTb {
	void reload(Connection conn) throws SQLException;
}
