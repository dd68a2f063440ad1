/*
 * Carries one housekeeping-info row made only of strings: four part fields, four matching subpart
 * fields and a table name. The constructor passes only the table name to the base class. Every
 * setter stores its argument unchanged, with no parsing or format check.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_HOUSEKEEP_INFO.
 */
public class TbHousekeepInfoInfo extends AbstractTbInfo {

	private String partColumnName;
	/**
	 * Kept as text rather than a number or date, so any ordering or comparison of high values is
	 * left to the caller.
	 */
	private String partHighValue;
	private String partitionName;
	private String partitioningType;
	/**
	 * Each subpart field mirrors a part field one for one. Nothing here requires the two sets to
	 * be filled together.
	 */
	private String subpartColumnName;
	private String subpartHighValue;
	private String subpartitionName;
	private String subpartitioningType;
	/**
	 * A value of the row, independent of the TB_HOUSEKEEP_INFO name the constructor passes up.
	 */
	private String tableName;

	public TbHousekeepInfoInfo() {
		super("TB_HOUSEKEEP_INFO");
	}

	public String getPartColumnName() {
		return partColumnName;
	}

	public void setPartColumnName(String partColumnName) {
		this.partColumnName = partColumnName;
	}

	public String getPartHighValue() {
		return partHighValue;
	}

	public void setPartHighValue(String partHighValue) {
		this.partHighValue = partHighValue;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}

	public String getPartitioningType() {
		return partitioningType;
	}

	public void setPartitioningType(String partitioningType) {
		this.partitioningType = partitioningType;
	}

	public String getSubpartColumnName() {
		return subpartColumnName;
	}

	public void setSubpartColumnName(String subpartColumnName) {
		this.subpartColumnName = subpartColumnName;
	}

	public String getSubpartHighValue() {
		return subpartHighValue;
	}

	public void setSubpartHighValue(String subpartHighValue) {
		this.subpartHighValue = subpartHighValue;
	}

	public String getSubpartitionName() {
		return subpartitionName;
	}

	public void setSubpartitionName(String subpartitionName) {
		this.subpartitionName = subpartitionName;
	}

	public String getSubpartitioningType() {
		return subpartitioningType;
	}

	public void setSubpartitioningType(String subpartitioningType) {
		this.subpartitioningType = subpartitioningType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
