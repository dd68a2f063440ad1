/*
 * Overrides insert with an empty body, so this logger writes nothing.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import tw.com.jaltetix.online.Context;

public class TxLoggerEmpty extends BaseTxLogger {
	@Override
	public void insert(Context ctx) throws SQLException {
	}
}
