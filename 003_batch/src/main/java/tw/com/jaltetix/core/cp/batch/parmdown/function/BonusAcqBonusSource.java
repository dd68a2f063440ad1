/*
 * Supplies the bonus IDs linked to a terminal's member ID in TB_BONUS_ACQ or TB_BONUS, read with
 * one prepared query.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * 
 * Get bonuses from tables TB_BONUS_ACQ and TB_BONUS.
 */
public class BonusAcqBonusSource implements BonusSource {

	@Override
	public List<String> getBonusIds(Connection connection, String batchDate, TbTermInfo termInfo) throws Exception {
		List<String> bonusIds = new ArrayList<String>();
		for (String bonusId : getBonusAcqDetails(connection, batchDate, termInfo)) {
			bonusIds.add(bonusId);
		}
		return bonusIds;
	}

	private List<String> getBonusAcqDetails(Connection connection, String batchDate, TbTermInfo termInfo) throws SQLException {
		List<String> result = new ArrayList<String>();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// UNION, not UNION ALL, makes the database drop IDs that occur in both tables or repeat
		// within one, so each ID comes back once. The query fixes no row order.
		String sqlCmd = "select bonus_id from tb_bonus_acq where mem_id=?"
				+ " union " 
				+ "select bonus_id from tb_bonus where mem_id=?";
		try {
			stmt = connection.prepareStatement(sqlCmd);
			stmt.setString(1, termInfo.getMemId());
			stmt.setString(2, termInfo.getMemId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException se) {
			throw se;
		} finally {
			// The statement and result set are released on every path, including when the query
			// throws. The connection is passed as null because it belongs to the caller.
			ReleaseResource.releaseDB(null, stmt, rs);
		}

		return result;
	}

}
