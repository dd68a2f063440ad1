/*
 * Holds the settings and the SQL list for ExecuteSqlsUtil.executeSqls, which runs the statements
 * in list order.
 */
package tw.com.jaltetix.core.cp.common.misc;

import java.util.ArrayList;
import java.util.List;

/**
 * 一組依序執行的 SQL (ExecuteSqlsUtil.executeSqls)：savepoint 為 true 時錯誤會回復到執行前，
 * commit 為 true 時全部成功後 commit。
 */
public class ExecuteSqlsInfo {

	/**
	 * With both flags left false, a failure is not rolled back and success is not committed.
	 */
	private boolean commit = false;
	private boolean savepoint = false;
	/**
	 * The list is raw; executeSqls casts each element to String, so any other element type fails
	 * there with a ClassCastException.
	 */
	private List sqls = new ArrayList();

	public boolean isCommit() {
		return commit;
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	public boolean isSavepoint() {
		return savepoint;
	}

	public void setSavepoint(boolean savepoint) {
		this.savepoint = savepoint;
	}

	public List getSqls() {
		return sqls;
	}

	public void setSqls(List sqls) {
		this.sqls = sqls;
	}

	public void addSql(String sql) {
		sqls.add(sql);
	}

	public String toString() {
		return "commit:" + commit + " savepoint:" + savepoint + " sqls:" + sqls;
	}
}
