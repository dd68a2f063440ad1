package tw.com.jaltetix.service.db;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The result of one statement: the rows a select returned (under "result_vector", each row a
 * Vector of its column values) and the number of rows selected or changed.
 */
public class SqlResult {

	public static final String RESULT_VECTOR = "result_vector";

	private int recordCount;

	private Hashtable resultList = new Hashtable();

	public SqlResult(int recordCount, Vector<Vector> rows) {
		this.recordCount = recordCount;
		if (rows != null) {
			resultList.put(RESULT_VECTOR, rows);
		}
	}

	public int getRecordCount() {
		return recordCount;
	}

	public Hashtable getResultList() {
		return resultList;
	}
}
