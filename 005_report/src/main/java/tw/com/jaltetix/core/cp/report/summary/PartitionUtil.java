/*
 * Holds one batch date, set by initial, and passes it to Layer2Util with each call's prefix and
 * flag.
 */
package tw.com.jaltetix.core.cp.report.summary;

import tw.com.jaltetix.core.cp.common.misc.Layer2Util;

/**
 * 批次日期所在的 PAR_MON / PAR_DAY 分區條件 (同 Layer2Util.makeParMonDayCond)
 */
public class PartitionUtil {

	private String batchDate;

	public void initial(String batchDate) {
		this.batchDate = batchDate;
	}

	/**
	 * Call initial first, or a null batchDate is passed on.
	 */
	public String makeParMonDayCond(String prefix, boolean flag) {
		return Layer2Util.makeParMonDayCond(batchDate, prefix, flag);
	}
}
