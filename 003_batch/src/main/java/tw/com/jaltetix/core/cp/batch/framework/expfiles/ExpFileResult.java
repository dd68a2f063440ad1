/*
 * Runs an export query twice on one statement: first wrapped in COUNT(*) for the total, then for
 * the rows, which getRecord hands out one at a time. closeResource can check that exactly the
 * counted number was read before releasing the statement and result set. Call the setters, then
 * startProcess, getRecord as needed, and closeResource last.
 */
package tw.com.jaltetix.core.cp.batch.framework.expfiles;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * ExpFileInfo 查詢的結果：startProcess 先取總筆數再開啟查詢，getRecord 逐筆讀出。
 * checkTotalRecords 為 true 時，closeResource 核對讀出的筆數與總筆數。
 */
public class ExpFileResult {

	private Connection conn;
	private ExpFileInfo expFileInfo;
	private boolean checkTotalRecords = false;
	private int totalRecords = 0;
	private int readRecords = 0;
	private Statement stmt;
	private ResultSet rs;
	private ResultSetMetaData rsmd;

	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	public void setExpFileInfo(ExpFileInfo expFileInfo) {
		this.expFileInfo = expFileInfo;
	}

	public void setCheckTotalRecords(boolean checkTotalRecords) {
		this.checkTotalRecords = checkTotalRecords;
	}

	public void startProcess() throws SQLException {
		stmt = conn.createStatement();
		// The count is read and closed before the same statement runs the data query, because a
		// statement keeps only one open result set.
		ResultSet countRs = stmt.executeQuery("SELECT COUNT(*) FROM (" + expFileInfo.getSelectSQL() + ")");
		try {
			// COUNT(*) returns exactly one row, so next() is not checked.
			countRs.next();
			totalRecords = countRs.getInt(1);
		} finally {
			ReleaseResource.releaseDB(null, null, countRs);
		}
		rs = stmt.executeQuery(expFileInfo.getSelectSQL());
		rsmd = rs.getMetaData();
		readRecords = 0;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public int getFieldCount() throws SQLException {
		return rsmd.getColumnCount();
	}

	/**
	 * @param index 欄位序號，由 1 起算
	 * @return [0] 欄位名稱、[1] 型別名稱
	 */
	public List getFieldMetaData(int index) throws SQLException {
		List list = new ArrayList();
		list.add(rsmd.getColumnName(index));
		list.add(rsmd.getColumnTypeName(index));
		return list;
	}

	/**
	 * @return 下一筆的欄位值 (數值不帶多餘的小數 0)
	 */
	public List getRecord() throws SQLException {
		if (!rs.next()) {
			// Fewer rows than counted, such as rows deleted between the two queries, surface here
			// as an error.
			throw new SQLException("no more records after " + readRecords + " of " + totalRecords);
		}
		readRecords++;
		List record = new ArrayList();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			record.add(DBService.toValue(rs.getObject(i)));
		}
		return record;
	}

	public void closeResource() throws SQLException {
		try {
			// rs.next() catches rows added after counting; a null rs means startProcess failed and
			// there is nothing to check.
			if (checkTotalRecords && rs != null && (readRecords != totalRecords || rs.next())) {
				throw new SQLException("records read (" + readRecords + ") differ from totalRecords (" + totalRecords + ")");
			}
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
			// Nulling the fields means a second closeResource passes nulls to releaseDB.
			rs = null;
			stmt = null;
		}
	}
}
