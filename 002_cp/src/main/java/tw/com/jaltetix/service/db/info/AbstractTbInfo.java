package tw.com.jaltetix.service.db.info;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

import tw.com.jaltetix.util.number.NumberUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * A row of a table: each field of the subclass is a column, named as the field in upper case
 * with an underscore before each capital (lmsInvoiceNo is LMS_INVOICE_NO).
 */
public abstract class AbstractTbInfo implements Cloneable {

	private static final Map<Class, List<Field>> columnFields = new HashMap<Class, List<Field>>();

	private final String tableName;

	private final String[] keyColumns;

	protected AbstractTbInfo(String tableName, String... keyColumns) {
		this.tableName = tableName;
		this.keyColumns = keyColumns;
	}

	public String toTableName() {
		return tableName;
	}

	public String[] toKeyColumns() {
		return keyColumns;
	}

	public static String toColumnName(String fieldName) {
		return fieldName.replaceAll("(?<=[a-z0-9])(?=[A-Z])", "_").toUpperCase();
	}

	/**
	 * @return the column fields of the row class and the row classes it extends, in the order
	 *         they are declared
	 */
	public List<Field> toColumnFields() {
		synchronized (columnFields) {
			List<Field> fields = columnFields.get(getClass());
			if (fields == null) {
				fields = new ArrayList<Field>();
				for (Class c = getClass(); c != AbstractTbInfo.class; c = c.getSuperclass()) {
					int i = 0;
					for (Field f : c.getDeclaredFields()) {
						if (!Modifier.isStatic(f.getModifiers())) {
							f.setAccessible(true);
							fields.add(i++, f);
						}
					}
				}
				columnFields.put(getClass(), fields);
			}
			return fields;
		}
	}

	public Object toColumnValue(Field f) {
		try {
			return f.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setColumnValue(Field f, Object value) {
		try {
			f.set(this, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private String toSqlValue(Field f) {
		Object value = toColumnValue(f);
		return value instanceof Number ? NumberUtil.toSqlValue((Number) value)
				: StringUtil.toSqlValueWithSQuote((String) value);
	}

	private boolean isKey(String column) {
		for (String key : keyColumns) {
			if (key.equals(column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return an insert of this row with its values written as SQL literals
	 */
	public String toInsertSQL() {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Field f : toColumnFields()) {
			columns.append(columns.length() == 0 ? "" : ", ").append(toColumnName(f.getName()));
			values.append(values.length() == 0 ? "" : ", ").append(toSqlValue(f));
		}
		return "insert into " + tableName + " (" + columns + ") values (" + values + ")";
	}

	/**
	 * @return an update of every other column of the row with this row's key
	 */
	public String toUpdateSQL() {
		StringBuilder set = new StringBuilder();
		StringBuilder where = new StringBuilder();
		for (Field f : toColumnFields()) {
			String column = toColumnName(f.getName());
			if (isKey(column)) {
				where.append(where.length() == 0 ? "" : " and ").append(column).append(" = ").append(toSqlValue(f));
			} else {
				set.append(set.length() == 0 ? "" : ", ").append(column).append(" = ").append(toSqlValue(f));
			}
		}
		return "update " + tableName + " set " + set + " where " + where;
	}

	/**
	 * @return the key columns with their values, e.g. for a log line
	 */
	public String toPK() {
		StringBuilder sb = new StringBuilder(tableName).append('(');
		for (Field f : toColumnFields()) {
			if (isKey(toColumnName(f.getName()))) {
				sb.append(sb.charAt(sb.length() - 1) == '(' ? "" : ", ").append(toColumnName(f.getName())).append('=').append(toColumnValue(f));
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * Sets every column to null, so that the row can serve as an example to query by.
	 */
	public void toEmpty() {
		for (Field f : toColumnFields()) {
			setColumnValue(f, null);
		}
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
