/*
 * Maps country codes to currency codes in a process-wide table. The constructor seeds a fixed set
 * of entries, reload swaps in the whole TB_COUNTRY contents, and the getValue overloads read that
 * table, the connection variant falling back to a single-row query when the key is missing.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import tw.com.jaltetix.util.DbUtil;

public class CacheTbCountry implements ICacheTb {
	private static Hashtable<String, String> ht = new Hashtable<String, String>();
	private static final CacheTbCountry ctr = new CacheTbCountry();
	private static final String sqlCmd = "select COUNTRY_CODE, CURRENCY_CODE from TB_COUNTRY ";
	private static final String sqlGetValue = "select CURRENCY_CODE from TB_COUNTRY where COUNTRY_CODE=?";

	private CacheTbCountry() {
		ht.put("TWN", "901");
		ht.put("158", "901");
		ht.put("THA", "764");	
		ht.put("USA", "840");	
		ht.put("HKG", "344");
		ht.put("CHN", "156");
		ht.put("JPN", "392");	
		ht.put("VNM", "704");	
		ht.put("SGP", "702");
	}

	public static final CacheTbCountry getInstance() {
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
		
		// The new table is built aside and assigned in one step, so readers see either the old map
		// or the new one; an empty query result leaves the table empty and drops the seeded
		// entries.
		ht = newHt;
	}
	
	public String getValue(String countryCode) {
		return getValue(countryCode, "");
	}
	
	public String getValue(String countryCode, String defRet) {
		if (countryCode == null) return defRet;
		String ret = ht.get(countryCode);
	
		return ret == null ? defRet : ret;
	}
	
	public String getValue(String key, Connection conn) throws SQLException {
		String ret = ht.get(key);
		
		if (ret == null && conn != null) {
			Vector<String> params = new Vector<String>();
			params.add(key);
			ret = DbUtil.getString(sqlGetValue, params, conn);
		}
		
		// Any value that is not exactly three characters, including a miss in both cache and
		// database, becomes "FF".
		if (ret == null || ret.length() != 3)
			ret = "FF";
		
		return ret;		
	}
}
