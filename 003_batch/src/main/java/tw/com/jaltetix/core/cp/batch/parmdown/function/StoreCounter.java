/*
 * Returns a one-element list holding the terminal's store counter id; the connection, batch date
 * and parameter definition are not used.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;

/** 取得特店櫃號
 * 
 *
 */
public class StoreCounter  implements ParameterFunction{
	

	@Override
	public List<String> getValues(Connection conn, String batchDate, TbTermParDefInfo parDef, TbTermInfo terminal)
			throws Exception {
		List<String> returnList = new ArrayList<String>();
		// The id is added as returned, so a null id yields a list containing null.
		returnList.add(terminal.getStoreCounterId());
		return returnList;
	}

}
