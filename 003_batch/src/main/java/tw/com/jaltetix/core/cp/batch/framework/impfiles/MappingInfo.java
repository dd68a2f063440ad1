/*
 * Reads a mapping file into field definitions and then uses them to split data lines. load sets
 * the separator, the encoding and the ordered field list. parse then pairs the Nth separator-split
 * piece of a line with the Nth field. The mapping file itself is always read as UTF-8; encoding
 * only applies to the data files that AbstractImpFile opens.
 */
package tw.com.jaltetix.core.cp.batch.framework.impfiles;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import tw.com.jaltetix.util.ReleaseResource;

/**
 * <pre>
 * Class Name:  MappingInfo
 * DESCRIPTION：匯入檔的欄位定義檔 (DetailFile)，每行一個設定：
 *                separator=|                 欄位分隔字元 (預設 |)
 *                encoding=UTF-8              檔案編碼 (預設 UTF-8)
 *                field02=端末機代號,S,Y,8      說明,型態 S/N/D,必填 Y/N,最大長度
 *              # 開頭為註解。資料行依 separator 切開後依序為 field01、field02 ...，
 *              文字去掉前後空白，數字欄位轉為 BigDecimal (空白為 null)。
 * </pre>
 */
public class MappingInfo {

	private String separator = "|";
	private String encoding = "UTF-8";
	private List<FieldInfo> fields = new ArrayList<FieldInfo>();
	private HashMap<String, FieldInfo> fieldMap = new HashMap<String, FieldInfo>();

	public static MappingInfo load(String path) throws Exception {
		MappingInfo info = new MappingInfo();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				// Lines with no '=' are skipped the same way as comments.
				if (line.length() == 0 || line.startsWith("#") || eq < 0) {
					continue;
				}
				// The key ends at the first '=', so the value may itself contain '='.
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				// A later separator or encoding line replaces an earlier one. A repeated field key
				// is added to fields twice, while fieldMap keeps only the later definition.
				if ("separator".equals(key)) {
					info.separator = value;
				} else if ("encoding".equals(key)) {
					info.encoding = value;
				} else {
					// 說明可含逗號：型態、必填、長度為最後三項
					int c3 = value.lastIndexOf(',');
					// Searching from the right lets the description contain commas. For example,
					// "A,B,S,Y,8" gives c3=7, c2=5 and c1=3, so the description is A,B, the type
					// S, mandatory Y and the length 8.
					int c2 = c3 > 0 ? value.lastIndexOf(',', c3 - 1) : -1;
					int c1 = c2 > 0 ? value.lastIndexOf(',', c2 - 1) : -1;
					if (c1 < 0) {
						throw new Exception(path + ": bad field definition '" + line + "'");
					}
					FieldInfo field = new FieldInfo(key, value.substring(0, c1).trim(), value.substring(c1 + 1, c2).trim(),
							"Y".equalsIgnoreCase(value.substring(c2 + 1, c3).trim()), Integer.parseInt(value.substring(c3 + 1).trim()));
					info.fields.add(field);
					info.fieldMap.put(key, field);
				}
			}
		} finally {
			ReleaseResource.releaseIO(br);
		}
		return info;
	}

	/**
	 * 切開一行資料。數字欄位無法轉換時值為 null，原文字仍可由 getFieldText 取得 (checkDataLine 報 2709)。
	 */
	public DataLineInfo parse(int lineNo, String line) {
		DataLineInfo lineInfo = new DataLineInfo(this, lineNo, line);
		// Pattern.quote makes "|" a literal instead of a regex alternation, and the limit -1 keeps
		// trailing empty pieces, e.g. "A|B||" splits into 4 pieces.
		String[] values = line.split(Pattern.quote(separator), -1);
		// Pieces beyond the defined fields are ignored. Fields beyond the last piece are never put
		// into the maps, so their getFieldData returns null.
		for (int i = 0; i < fields.size() && i < values.length; i++) {
			FieldInfo field = fields.get(i);
			String text = values[i].trim();
			Object value = text;
			if (FieldInfo.TYPE_NUMBER.equals(field.getType())) {
				try {
					value = text.length() == 0 ? null : new BigDecimal(text);
				} catch (NumberFormatException e) {
					// Text that is not a number is stored as null, while fieldText keeps the
					// original text for checkDataLine.
					value = null;
				}
			}
			lineInfo.getFieldText().put(field.getName(), text);
			lineInfo.getFieldData().put(field.getName(), value);
		}
		return lineInfo;
	}

	public FieldInfo getField(String name) {
		return fieldMap.get(name);
	}

	public List<FieldInfo> getFields() {
		return fields;
	}

	public String getEncoding() {
		return encoding;
	}
}
