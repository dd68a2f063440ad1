/*
 * Maps transaction codes to their SIGN value from TB_TXN_DEF, held in a process-wide table that
 * starts empty and is replaced whole on each reload. getValue returns null or a caller default on
 * a miss; the connection variant first queries the database for the missing code and returns "FF"
 * if that also finds nothing.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import tw.com.jaltetix.util.DbUtil;

public class CacheTbTxnDef implements ICacheTb {
	private static Hashtable<String, String> ht = new Hashtable<String, String>();
	private static final CacheTbTxnDef ctt = new CacheTbTxnDef();	

	private static final String sqlCmd = "select TXN_CODE, SIGN from TB_TXN_DEF ";
	private static final String sqlGetValue = "select SIGN from TB_TXN_DEF where TXN_CODE=?";
	
	private CacheTbTxnDef() {		
	}

	public static final CacheTbTxnDef getInstance() {
		return ctt;
	}

	public void reload(Connection conn) throws SQLException {
		Vector vec = DbUtil.select(sqlCmd, conn);
		int nRec = vec == null ? 0 : vec.size();
		Hashtable<String, String> newHt = new Hashtable<String, String>();
		Vector tmp = null;
		
		for (int i = 0; i < nRec; i++) {
			tmp = (Vector)vec.get(i);		
			newHt.put((String)tmp.get(0), (String)tmp.get(1));
		}
		
		// Rows are not merged with earlier ones, so a code removed from the table disappears from
		// the cache after reload.
		ht = newHt;
	}
	
	public String getValue(String rcode) {
		String ret = ht.get(rcode);
	
		return ret;
	}	
	
	public String getValue(String rcode, String defRet) {
		String ret = ht.get(rcode);
	
		return ret == null ? defRet : ret;
	}
	
	public String getValue(String key, Connection conn) throws SQLException {
		String ret = ht.get(key);
		
		if (ret == null && conn != null) {
			Vector<String> params = new Vector<String>();
			params.add(key);
			ret = DbUtil.getString(sqlGetValue, params, conn);
		}
		
		if (ret == null)
			ret = "FF";
		
		return ret;
	}
}
