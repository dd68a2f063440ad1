/*
 * A mutable pair of date strings. toString joins them with a tilde, for example 20250601~20250630,
 * and shows null for an unset side.
 */
package tw.com.jaltetix.core.cp.common.misc;

/**
 * 起迄日期 (yyyyMMdd)
 */
public class DateRange {

	private String startDate;
	private String endDate;

	public DateRange() {
	}

	public DateRange(String startDate, String endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String toString() {
		return startDate + "~" + endDate;
	}
}
