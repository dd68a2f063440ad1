/*
 * Collects the distinct bonus ids found in the four point bonus columns of every issuer definition
 * linked to the terminal's acquirer member.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class IssuerPointBonusSource implements BonusSource {
	@Override
	public List<String> getBonusIds(Connection connection, String batchDate,
			TbTermInfo terminal) throws Exception {
		Set<String> bonusIds = new HashSet<String>();
		// Delegates to the private overload that takes only the member id, and receives each row
		// as a map of column to value. Every non-empty value goes into the set, so an id found in
		// two columns or two rows appears once.
		for (Map<String, String> result : getBonusIds(connection, terminal.getMemId())) {
			for (String key : result.keySet()) {
				if (!StringUtil.isEmpty(result.get(key))) bonusIds.add(result.get(key));
			}
		}
		return new ArrayList<String>(bonusIds);
	}

	private List<Map<String, String>> getBonusIds(Connection connection, String memberId) throws SQLException {
		// The subquery picks every issuer member id paired with this acquirer in TB_ACQ_DEF, and
		// the member id is bound to the placeholder.
		String sql = "select POINT1_BONUS_ID,POINT2_BONUS_ID,POINT3_BONUS_ID,POINT4_BONUS_ID from TB_BONUS_ISS_DEF where " +
			"MEM_ID in (select ISS_MEM_ID from TB_ACQ_DEF where ACQ_MEM_ID=?)";
		return PreparedStatementUtils.executeQuery(connection, sql, memberId);
	}
}
