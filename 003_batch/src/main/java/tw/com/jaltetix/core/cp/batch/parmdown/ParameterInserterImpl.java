/*
 * Stores one parameter value as a TB_TERM_PAR_VER row under the terminal's merchant and terminal
 * id, skipping empty values with a warning.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParVerInfo;
import tw.com.jaltetix.service.db.mgr.TbTermParVerMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Implement of ParameterInserter.
 *
 */
public class ParameterInserterImpl implements ParameterInserter{
	private static final Logger LOG = Logger.getLogger(ParameterInserterImpl.class);

	@Override
	public void insert(Connection connection, String tag, TbTermInfo term, String setNumberSequenceString, String value,
			String versionNumber, String recordNumberSequenceString) throws SQLException {
		// An empty value inserts nothing, but the caller has already used up its set and record
		// numbers, so a terminal's sequences can have gaps.
		if (!StringUtil.isEmpty(value)) {
			LOG.info("insert tag value:" + value);

			TbTermParVerInfo info = new TbTermParVerInfo();

			info.setMerchId(term.getMerchId());
			info.setTermId(term.getTermId());
			info.setVerno(versionNumber);
			info.setTag(tag);
			info.setSerno(setNumberSequenceString);
			info.setRecno(recordNumberSequenceString);
			info.setValue(value);
			// New rows always start with status '0'.
			info.setStatus("0");

			new TbTermParVerMgr(connection).insert(info);
		} else {
			LOG.warn("value is empty!");
		}
	}
}
