/*
 * Builds the ErrorDescInfo records used by the import, with each message starting with its code
 * and a short English text from a fixed table.
 */
package tw.com.jaltetix.core.cp.batch.framework.impfiles;

import java.util.HashMap;

/**
 * <pre>
 * Class Name:  ImpFilesUtil
 * DESCRIPTION：匯入檔共用函式。錯誤碼：2708 必填欄位空白、2709 格式錯誤、2710 資料不存在或不正確、
 *              2711 資料重複、2791 執行錯誤。
 * </pre>
 */
public class ImpFilesUtil {

	/**
	 * A code not in this table still works; its message then uses the word "error".
	 */
	private static final HashMap<String, String> rcodeDescs = new HashMap<String, String>();

	static {
		rcodeDescs.put("2708", "mandatory field empty");
		rcodeDescs.put("2709", "format error");
		rcodeDescs.put("2710", "not found or invalid");
		rcodeDescs.put("2711", "duplicate");
		rcodeDescs.put("2791", "execution error");
	}

	/**
	 * @param field 錯誤的欄位，null 為非單一欄位的錯誤
	 * @return 例如 "2710 not found or invalid: field03(特店代號)=M001"
	 */
	public static ErrorDescInfo getErrorDescInfo(String rcode, FieldInfo field, String value) {
		StringBuilder msg = new StringBuilder(rcode);
		String desc = rcodeDescs.get(rcode);
		// For example, getErrorDescInfo("2708", field, "") for field02 gives "2708 mandatory field
		// empty: field02(desc)=", and with a null field the "name=" part is left out.
		msg.append(" ").append(desc == null ? "error" : desc).append(": ");
		if (field != null) {
			msg.append(field).append("=");
		}
		msg.append(value);
		return new ErrorDescInfo(rcode, msg.toString());
	}

	/**
	 * Compares with equals on each element, so a null value gives false.
	 */
	public static boolean isInArray(String value, String[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return true;
			}
		}
		return false;
	}
}
