/*
 * Holds one bonus balance entry with a signed quantity. It renders the entry as fixed-width text
 * in two layouts that differ only in date width.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.text.DecimalFormat;

public class BonusBalInfo {

	private final DecimalFormat decimalFormat = new DecimalFormat("00000000.00");

	private String bonusId = "0000000000";

	private String startDate = "000000";

	private String endDate = "000000";

	private double qty; // 可正,負值.

	public static final int CouponQtyStrLen = 10;

	public BonusBalInfo() {
		super();
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String toPartTagFF3F() {
		StringBuffer strb = new StringBuffer();
		strb.append(bonusId);
		strb.append(startDate.substring(2));
		// The first two characters of each date are dropped, so "20060102" is written as "060102"
		// and the default "000000" shrinks to "0000".
		strb.append(endDate.substring(2));
		// The absolute quantity is written as ten digits of hundredths, followed by a sign flag:
		// "00" for negative, "01" otherwise. For example, -12.5 gives "0000001250" + "00", and
		// zero gets "01".
		String p = decimalFormat.format(Math.abs(qty));
		int idx = p.indexOf('.');
		strb.append(p.substring(0, idx) + p.substring(idx + 1));
		strb.append((qty < 0) ? "00" : "01");

		return strb.toString();

	}

	public String toPartTagDF6D() {
		StringBuffer strb = new StringBuffer();
		strb.append(bonusId);
		// Dates are written whole here, so for eight-character dates this layout is four
		// characters longer than toPartTagFF3F.
		strb.append(startDate);
		strb.append(endDate);
		String p = decimalFormat.format(Math.abs(qty));
		int idx = p.indexOf('.');
		strb.append(p.substring(0, idx) + p.substring(idx + 1));
		strb.append((qty < 0) ? "00" : "01");
		return strb.toString();

	}

}
