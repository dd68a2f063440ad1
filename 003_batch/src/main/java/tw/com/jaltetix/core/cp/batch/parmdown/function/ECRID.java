/*
 * Supplies a terminal parameter holding the terminal's own ECR id, read from the terminal record
 * without touching the database.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;

public class ECRID implements ParameterFunction {
	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo define,
			TbTermInfo terminal) throws Exception {
		// The list always has exactly one element; a null id still gives a one-element list
		// holding null.
		List<String> values = new ArrayList<String>();
		values.add(terminal.getEcrId());
		return values;
	}
}
