/*
 * Merges the bonus ids of several BonusSource implementations into one list, so a caller can treat
 * many sources as one.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tw.com.jaltetix.service.db.info.TbTermInfo;

public class CompositeBonusSource implements BonusSource {
	private final List<BonusSource> sources;

	public CompositeBonusSource(List<BonusSource> sources) {
		this.sources = sources;
	}

	@Override
	public List<String> getBonusIds(Connection connection, String batchDate, TbTermInfo terminal)
			throws Exception {
		// The HashSet drops ids repeated within or across sources, so the result order is
		// unspecified. An empty source list yields an empty list, and an exception from any source
		// propagates.
		Set<String> bonusIds = new HashSet<String>();
		for (BonusSource source : sources) {
			bonusIds.addAll(source.getBonusIds(connection, batchDate, terminal));
		}
		return new ArrayList<String>(bonusIds);
	}
}
