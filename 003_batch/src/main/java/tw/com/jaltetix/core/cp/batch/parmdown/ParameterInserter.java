package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.service.db.info.TbTermInfo;

/**
 * Set number is the position of a value within its tag. Record number is its position across the
 * terminal's whole version. ParameterGenerator passes both as four-digit strings.
 */
public interface ParameterInserter {
	/**
	 * Insert into TB_TERM_PAR_VER table.
	 * 
	 * @param tag tag name.
	 * @param term terminal info.
	 * @param setNumberSequenceString set number sequence represented by a string.
	 * @param value value.
	 * @param versionNumber version number.
	 * @param recordNumberSequenceString record number sequence represented by a string.
	 * @throws SQLException 
	 */
	public void insert(Connection connection, String tag, TbTermInfo term, String setNumberSequenceString, String value,
			String versionNumber, String recordNumberSequenceString) throws SQLException;
}
