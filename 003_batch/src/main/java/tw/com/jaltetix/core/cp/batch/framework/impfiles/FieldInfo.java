/*
 * A field definition that cannot change after construction: MappingInfo.load builds it, and
 * MappingInfo.parse and checkDataLine read it.
 */
package tw.com.jaltetix.core.cp.batch.framework.impfiles;

/**
 * <pre>
 * Class Name:  FieldInfo
 * DESCRIPTION：匯入檔一個欄位的定義 (MappingInfo 的一行)：名稱 fieldNN、說明、
 *              型態 (S 文字、N 數字、D 日期 yyyyMMdd)、是否必填、最大長度 (0 為不限)。
 * </pre>
 */
public class FieldInfo {

	public static final String TYPE_STRING = "S";
	public static final String TYPE_NUMBER = "N";
	public static final String TYPE_DATE = "D";

	private String name = "";
	private String desc = "";
	private String type = TYPE_STRING;
	private boolean mandatory = false;
	/**
	 * With length 0 checkDataLine skips the length test, since that test needs length > 0.
	 */
	private int length = 0;

	public FieldInfo(String name, String desc, String type, boolean mandatory, int length) {
		this.name = name;
		this.desc = desc;
		this.type = type;
		this.mandatory = mandatory;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Used inside error messages, e.g. a field named field02 with description X prints as
	 * field02(X).
	 */
	public String toString() {
		return name + "(" + desc + ")";
	}
}
