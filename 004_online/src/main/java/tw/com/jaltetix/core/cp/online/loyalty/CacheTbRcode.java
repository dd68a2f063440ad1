/*
 * Translates RCODE values into response codes from TB_RCODE, held in a process-wide table that
 * starts empty and is replaced whole on each reload. Lookups by key alone return "FF" for a null
 * key or a miss; the connection variant queries the database for a missing key and returns "FF"
 * unless the result is exactly two characters.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import tw.com.jaltetix.util.DbUtil;

public class CacheTbRcode implements ICacheTb {
	private static Hashtable<String, String> ht = new Hashtable<String, String>();
	private static final CacheTbRcode ctr = new CacheTbRcode();	
	/**
	 * Default response code for misses and malformed lookup results.
	 */
	private static final String respCode = "FF";
	private static final String sqlCmd = "select RCODE, RESP_CODE from TB_RCODE ";
	private static final String sqlGetValue = "select RESP_CODE from TB_RCODE where RCODE=?";
	
	private CacheTbRcode() {
	}

	public static final CacheTbRcode getInstance() {
		return ctr;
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
		
		ht = newHt;
	}
	
	/**
	 * Example: before the first reload every code, such as "05", maps to "FF".
	 */
	public String getValue(String rcode) {
		return getValue(rcode, respCode);
	}
	
	public String getValue(String rcode, String defRet) {
		if (rcode == null) return defRet; 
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
		
		if (ret == null || ret.length() != 2)
			ret = respCode;
		
		return ret;
	}
}
