package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;

/**
 * To get parameter value of an given terminal.
 * 
 */
public interface ParameterFunction {
	/**
	 * Fallback function that always yields exactly one value, a single space.
	 */
	public static ParameterFunction NULL = new ParameterFunction() {
		@Override
		public List<String> getValues(Connection con, String batchDate, TbTermParDefInfo tbTermParDef,
				TbTermInfo tbTerm) throws Exception {
			List<String> values = new ArrayList<>();

			values.add(" ");

			return values;
		}
	};

	/**
	 * Get value list.
	 * 
	 * @param connection database connection.
	 * @param batchDate Batch processing date.
	 * @param parameterDefine Parameter define.
	 * @param terminal Terminal.
	 * @return Value list.
	 */
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo parameterDefine, TbTermInfo terminal)
			throws Exception;
}
