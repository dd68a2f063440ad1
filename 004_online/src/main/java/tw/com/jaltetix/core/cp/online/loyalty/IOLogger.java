package tw.com.jaltetix.core.cp.online.loyalty;

import org.apache.log4j.Logger;

import tw.com.jaltetix.online.Context;

/**
 * Records a transaction context by logging it at info level through this class's log4j logger.
 */
public class IOLogger extends tw.com.jaltetix.online.IOLogger {
	private static final Logger logger = Logger.getLogger(IOLogger.class);
	
	public void insert(Context ctx) {
		logger.info(ctx);
	}
}
