/*
 * Caches TB_SYS_CONFIG parameter values by name in a process-wide table that starts empty and is
 * replaced whole by reload. The public constants are parameter names callers look up. getValue
 * returns null, a caller default, or, with a connection, the database value for a missing key,
 * giving "FF" when even that finds nothing.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import tw.com.jaltetix.util.DbUtil;

public class CacheTbSysConfig implements ICacheTb {
	/**
	 * Lookups pass the key straight to Hashtable.get, so a null key throws NullPointerException,
	 * unlike the null checks in the country and rcode caches.
	 */
	private static Hashtable<String, String> ht = new Hashtable<String, String>();
	private static final CacheTbSysConfig cts = new CacheTbSysConfig();	
	public static final String ALL_MEMBER      = "ALL_MEMBER";	
	public static final String UNKNOWN_MEMBER  = "UNKNOWN_MEMBER";	
	public static final String UNKNOWN_MERCH   = "UNKNOWN_MERCH";	
	public static final String CARD_FEE_BONUS_ID = "CARD_FEE_BONUS_ID";	
	public static final String START_DATE      = "START_DATE";
	public static final String END_DATE        = "END_DATE";

	private static final String sqlCmd = "select PARM, VALUE from TB_SYS_CONFIG ";
	private static final String sqlGetValue = "select VALUE from TB_SYS_CONFIG where PARM=?";
	
	private CacheTbSysConfig() {		
	}

	public static final CacheTbSysConfig getInstance() {
		return cts;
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
	
	public String getValue(String key) {
		String ret = ht.get(key);
	
		return ret;
	}	
	
	public String getValue(String key, String defRet) {
		String ret = ht.get(key);
	
		return ret == null ? defRet : ret;
	}
	
	/**
	 * Unlike the rcode and country caches, any non-null value passes without a length check.
	 */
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
