package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.SQLException;

/**
 * Contract for reloading either every registered cache or just one.
 */
public interface ICacheService {	
	void reload() throws SQLException;
	void reload(ICacheTb cacheTb) throws SQLException;
}
