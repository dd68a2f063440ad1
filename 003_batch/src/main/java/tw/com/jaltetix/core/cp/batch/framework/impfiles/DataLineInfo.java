/*
 * Carries one parsed line from MappingInfo.parse, which fills both maps, to checkDataLine and
 * handleDataLine, which read them. fieldData holds the converted values and fieldText the trimmed
 * text, so a number that failed to convert is null in one map but still readable in the other.
 */
package tw.com.jaltetix.core.cp.batch.framework.impfiles;

import java.util.HashMap;

/**
 * <pre>
 * Class Name:  DataLineInfo
 * DESCRIPTION：匯入檔的一行資料：行號、原始內容、各欄位值 (fieldNN → String 或 Number，
 *              該行沒有的欄位為 null) 及其欄位定義。
 * </pre>
 */
public class DataLineInfo {

	private MappingInfo mappingInfo = null;
	private int lineNo = 0;
	private String line = "";
	private HashMap fieldData = new HashMap();
	private HashMap<String, String> fieldText = new HashMap<String, String>();

	public DataLineInfo(MappingInfo mappingInfo, int lineNo, String line) {
		this.mappingInfo = mappingInfo;
		this.lineNo = lineNo;
		this.line = line;
	}

	public Object getFieldData(String name) {
		return fieldData.get(name);
	}

	public HashMap getFieldData() {
		return fieldData;
	}

	/**
	 * @return 切開後的原始文字 (數字欄位轉換前)
	 */
	public HashMap<String, String> getFieldText() {
		return fieldText;
	}

	public MappingInfo getMappingInfo() {
		return mappingInfo;
	}

	public int getLineNo() {
		return lineNo;
	}

	public String getLine() {
		return line;
	}
}
