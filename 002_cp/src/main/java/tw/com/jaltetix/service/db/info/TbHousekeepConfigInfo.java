/*
 * Carries one housekeeping-configuration row. The constructor passes only the table name to the
 * base class. The five string columns are stored as given. The four numeric columns (backupDays,
 * extnumParmon, historyDays and timeValue) take any Number and keep it as a Double, or as null.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_HOUSEKEEP_CONFIG.
 */
public class TbHousekeepConfigInfo extends AbstractTbInfo {

	private String backupCondition;
	/**
	 * Held as a Double rather than an integer type, so a day count of 7 reads back as 7.0.
	 */
	private Double backupDays;
	private String deleteCondition;
	private Double extnumParmon;
	private String function;
	private Double historyDays;
	private String housekeepType;
	/**
	 * A value of the row, independent of the TB_HOUSEKEEP_CONFIG name the constructor passes up.
	 */
	private String tableName;
	private Double timeValue;

	public TbHousekeepConfigInfo() {
		super("TB_HOUSEKEEP_CONFIG");
	}

	public String getBackupCondition() {
		return backupCondition;
	}

	public void setBackupCondition(String backupCondition) {
		this.backupCondition = backupCondition;
	}

	/**
	 * Returns null when the column was unset or null. Unboxing that into a primitive double throws
	 * NullPointerException.
	 */
	public Double getBackupDays() {
		return backupDays;
	}

	/**
	 * doubleValue widens the argument, so a Long 30 becomes 30.0 and a BigDecimal becomes its
	 * nearest double. A null argument is kept as null and is not turned into zero.
	 */
	public void setBackupDays(Number backupDays) {
		this.backupDays = backupDays == null ? null : Double.valueOf(backupDays.doubleValue());
	}

	public String getDeleteCondition() {
		return deleteCondition;
	}

	public void setDeleteCondition(String deleteCondition) {
		this.deleteCondition = deleteCondition;
	}

	public Double getExtnumParmon() {
		return extnumParmon;
	}

	public void setExtnumParmon(Number extnumParmon) {
		this.extnumParmon = extnumParmon == null ? null : Double.valueOf(extnumParmon.doubleValue());
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public Double getHistoryDays() {
		return historyDays;
	}

	public void setHistoryDays(Number historyDays) {
		this.historyDays = historyDays == null ? null : Double.valueOf(historyDays.doubleValue());
	}

	public String getHousekeepType() {
		return housekeepType;
	}

	public void setHousekeepType(String housekeepType) {
		this.housekeepType = housekeepType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Double getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(Number timeValue) {
		this.timeValue = timeValue == null ? null : Double.valueOf(timeValue.doubleValue());
	}

}
