/*
 * Declares the single method a bonus ID provider implements: return the bonus IDs that apply to a
 * terminal on a batch date.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbTermInfo;

/**
 * 
 * Get bonus IDs from something source.
 */
public interface BonusSource {
	
	List<String> getBonusIds(Connection connection, String batchDate, TbTermInfo termInfo) throws Exception;

}
