/*
 * Holds, per group letter, the processing codes read from a Properties object, kept as a quoted,
 * comma-separated string for use in SQL text; setGroup must run before getGroupStr returns
 * anything.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import java.util.Properties;

import tw.com.jaltetix.util.ArraysUtil;

public class SettlementGroup {
	private Properties pcodeTypeSql = new Properties();
	/**
	 * The array order fixes the GROUP_ constants below, so GROUP_Z is index 11, not 25.
	 */
	private static final String[] groups = {"A","B","C","D","E","F","G","H","I","J","K","Z"};

	public static final String GROUP_A = groups[0];
	public static final String GROUP_B = groups[1];
	public static final String GROUP_C = groups[2];
	public static final String GROUP_D = groups[3];
	public static final String GROUP_E = groups[4];
	public static final String GROUP_F = groups[5];
	public static final String GROUP_G = groups[6];
	public static final String GROUP_H = groups[7];
	public static final String GROUP_I = groups[8];
	public static final String GROUP_J = groups[9];
	public static final String GROUP_K = groups[10];	
	public static final String GROUP_Z = groups[11];
	
	
	/**
	 * Only groups I, J and K count as redeem groups; a null type throws NullPointerException.
	 */
	public boolean isRedeemGroup(String type){
		
		if (type.equals(GROUP_I) 
				|| type.equals(GROUP_J) 
				|| type.equals(GROUP_K)) {
			return true;
		}
		return false;
	}
	
	public void setGroup(Properties prop){
		for (int idx = 0; idx < groups.length; ++idx) {	
			String element = (String) prop.get(groups[idx]);
			// Letters missing from prop are skipped and keep any string stored by an earlier call.
			if (element != null) {
				int[] pcode = ArraysUtil.toIntArray(element);
				StringBuffer strb = new StringBuffer();
				for (int i = 0; i < pcode.length; ++i) {
					// Each code is wrapped in single quotes, so codes 1 and 2 give '1', '2'.
					strb.append("'").append(pcode[i]).append("'");
					if (i < pcode.length - 1) {
						strb.append(", ");
					}
				}
				pcodeTypeSql.put(groups[idx], strb.toString());			
			}
		}
	}
	/**
	 * Returns null for a letter that setGroup never stored.
	 */
	public String getGroupStr(String group){
		return (String) pcodeTypeSql.get(group);
	}
}
