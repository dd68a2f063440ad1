package tw.com.jaltetix.online;

import java.sql.SQLException;

/**
 * Stores a processed transaction; a controller calls it with the response context.
 */
public abstract class TxLogger {

	public abstract void insert(Context ctx) throws SQLException;
}
