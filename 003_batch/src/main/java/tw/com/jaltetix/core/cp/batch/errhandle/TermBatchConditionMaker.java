/*
 * Builds a SQL condition that identifies one terminal batch, from either a typed record or a
 * column-keyed map.
 */
package tw.com.jaltetix.core.cp.batch.errhandle;

import java.util.Map;

import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * <pre>
 * Class Name:  TermBatchConditionMaker
 * DESCRIPTION：SQL條件生成器
 * </pre>
 */

public interface TermBatchConditionMaker {
	String getTermBatchCondition(TbTermBatchInfo termBatch);

	String getTermBatchCondition(Map<?,?> termBatch);
}
