/*
 * Writes one terminal's parameter values as version records and stamps the terminal with the
 * version used. For each definition, the function registered under its name produces values, and
 * the inserter stores them with a set number per definition and a record number that runs across
 * all definitions; the terminal row is updated afterwards. The version number is read once, as the
 * highest stored version plus one, and then reused for every terminal this instance handles.
 * functionMap and inserter must be set before generate is called.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.date.DateUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Parameter generator.
 * 
 */
public class ParameterGenerator {
	private static final Logger LOG = Logger.getLogger(ParameterGenerator.class);
	private static final int MAXVERSIONNUMBER = 999999;

	private Map<String, ParameterFunction> functionMap;
	private ParameterInserter inserter;

	private String versionNumber;

	/**
	 * Parameter generation.
	 * 
	 * @param connection
	 * @param batchDate
	 * @param parameterDefines
	 * @param terminal
	 * @throws Exception 
	 */
	public void generate(Connection connection, String batchDate, List<TbTermParDefInfo> parameterDefines, TbTermInfo terminal)
			throws Exception {
		if (versionNumber == null) // Looked up once, then reused
			versionNumber = getMaxVersionNumber(connection);

		// Checked on every call: if the stored maximum is 999999, the cached value becomes 1000000
		// and every terminal fails.
		if (Integer.parseInt(versionNumber) > MAXVERSIONNUMBER)
			throw new VersionNumberOverflowException("version number overflow exception of terminal:" + terminal.getTermId());

		int numberSequence = 1;

		// Example: definition A yields three values with max set 2 and definition B yields one; A
		// inserts sets 0001 and 0002 as records 0001 and 0002, and B inserts set 0001 as record
		// 0003.
		for (TbTermParDefInfo parameterDefine : parameterDefines) {
			if (functionMap.get(parameterDefine.getFuncName()) == null) {
				LOG.warn("get function map failure:" + parameterDefine.getFuncName());
				continue;
			}

			LOG.info("execute function:" + parameterDefine.getFuncName() + " for terminal:" + terminal.getTermId());
			List<String> values = functionMap.get(parameterDefine.getFuncName()).getValues(connection, batchDate, parameterDefine,
					terminal);

			for (int i = 0; i < values.size() && i < parameterDefine.getMaxSet(); i++) {
				inserter.insert(connection, parameterDefine.getTag(), terminal, int2String(4, i + 1), values.get(i), versionNumber,
						int2String(4, numberSequence++));
			}
		}
		updateTerminal(connection, batchDate, terminal, versionNumber);
	}

	/**
	 * Update terminal.
	 * 
	 * @param connection
	 * @param batchDate
	 * @param term
	 * @param versionNumber
	 * @throws SQLException
	 */
	private void updateTerminal(Connection connection, String batchDate, TbTermInfo term, String versionNumber) throws SQLException {
		term.setParVerno(versionNumber);
		term.setParGenDate(batchDate);
		// The generation date is the batch date, but the time is the current clock time, taken
		// from the rest of the today string.
		term.setParGenTime(DateUtil.getTodayString().substring(8));

		new TbTermMgr(connection).update(term);
	}

	/**
	 * Get max version number.
	 * 
	 * @param connection
	 * @return Version number.
	 * @throws SQLException
	 */
	private String getMaxVersionNumber(Connection connection) throws SQLException {
		String sql = "select max(verno) from tb_term_par_ver";
		LOG.debug(sql);
		Statement stat = null;
		ResultSet rs = null;

		try {
			stat = connection.createStatement();
			rs = stat.executeQuery(sql);

			// On an empty table max returns one row with a null value, so both this branch and the
			// else branch start at 000001; otherwise a max of 000041, for example, yields 000042.
			if (rs.next()) {
				String value = rs.getString(1);

				if (StringUtil.isEmpty(value)) {
					return int2String(6, 1);
				} else {
					return int2String(6, Integer.parseInt(value) + 1);
				}
			} else {
				return int2String(6, 1);
			}
		} finally {
			ReleaseResource.releaseDB(null, stat, rs);
		}
	}

	/**
	 * return a string of the integer.
	 * 
	 * @param length length of string return.
	 * @param i integer to be converted
	 * @return String of integer.
	 */
	private String int2String(int length, int i) {
		StringBuilder strBuffer = new StringBuilder(Integer.toString(i));
		
		// Pads with leading zeros only and never truncates, so int2String(4, 12345) returns 12345.
		while (strBuffer.length() < length)
			strBuffer.insert(0, "0");

		return strBuffer.toString();
	}

	public void setFunctionMap(Map<String, ParameterFunction> functionMap) {
		this.functionMap = functionMap;
	}

	public void setInserter(ParameterInserter inserter) {
		this.inserter = inserter;
	}
}
