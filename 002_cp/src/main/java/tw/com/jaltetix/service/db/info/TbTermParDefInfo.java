/*
 * Holds one TB_TERM_PAR_DEF row: three String fields and one Integer, with only the table name
 * passed to AbstractTbInfo and no key columns.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_TERM_PAR_DEF.
 */
public class TbTermParDefInfo extends AbstractTbInfo {

	private String filterRule;
	private String funcName;
	private Integer maxSet;
	private String tag;

	public TbTermParDefInfo() {
		super("TB_TERM_PAR_DEF");
	}

	public String getFilterRule() {
		return filterRule;
	}

	public void setFilterRule(String filterRule) {
		this.filterRule = filterRule;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public Integer getMaxSet() {
		return maxSet;
	}

	/**
	 * Accepts any Number and keeps its intValue, so a BigDecimal 2.9 is stored as 2; null stays
	 * null.
	 */
	public void setMaxSet(Number maxSet) {
		this.maxSet = maxSet == null ? null : Integer.valueOf(maxSet.intValue());
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
