/*
 * Holds one award coupon, with its id, validity period and quantity, parsed from or written to
 * fixed-width tag text. The String constructor reads the 32-character layout, and toTag and
 * toTagWithoutTxCode write it back. equals, hashCode and compareTo let lists merge coupons by id
 * and dates and sort them by end date.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.text.DecimalFormat;
import java.util.Date;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.ISOUtil;

/**
 * 發送紙本 or 電子 Award Coupon資料結構類別。
 * 
 */
public class AwardCoupon implements Comparable<AwardCoupon>{

	// 是否需要寫入balupdate
	private boolean insertBalUpdate = false;
	/**
	 * 優惠券ID(10 bytes)
	 */
	public static final int IdStrLen = 10;
	/**
	 * 優惠券Qty(10 bytes)
	 */
	public static final int QtyStrLen = 10;
	/**
	 * 優惠券使用期限12 bytes(yyMMdd) +(yyMMdd)。
	 */
	public static final int PeriodStrLen = 12;
	/**
	 * AwardCoupon本身長度(10+12+10)。
	 */
	public static final int Length = IdStrLen + PeriodStrLen + QtyStrLen;

	private String id;
	private String startDate;
	private String endDate;
	private double qty;
	/**
	 * Eight integer digits and two decimals; the dot is removed later, so 5 becomes "0000000500".
	 * Values above 99999999.99 add digits and negatives add '-', changing the width.
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("00000000.00");
	

	/**
	 * 交易代號
	 */
	private int txCode = 8807;
	
	public int getTxCode() {
		return txCode;
	}

	public void setTxCode(int txCode) {
		this.txCode = txCode;
	}

	public AwardCoupon() {
		super();
		setTxCode(8807);
	}

	public AwardCoupon(int txcode) {
		super();
		setTxCode(txcode);
	}

	/**
	 * Input shorter than Length leaves id, dates and quantity unset, and txCode keeps 8807 from
	 * its initializer. Longer input uses only its first 32 characters.
	 */
	public AwardCoupon(String couponStr) {
		super();
		int idx = 0;
		if (couponStr.length() >= Length) {
			// The first two digits of the current year prefix yyMMdd dates that do not match the
			// configured dates; in 2024, for example, "240101" becomes "20240101".
			String year = ISODate.formatDate(new Date(), "yyyy").substring(0, 2);
			int idStart = idx;
			idx += IdStrLen;
			setId(couponStr.substring(idStart, idx));

			int periodStart = idx;
			idx += PeriodStrLen;
			StringBuffer period = new StringBuffer(couponStr.substring(periodStart, idx));

			CacheTbSysConfig cfg = CacheTbSysConfig.getInstance();
			String sdate = cfg.getValue("START_DATE");
			String edate = cfg.getValue("END_DATE");

			// 期間與系統設定的起訖日相符時, 使用系統設定的完整日期
			if ((sdate.substring(2).equals(period.substring(0, 6)))
					&& (edate.substring(2).equals(period.substring(6)))) {
				setStartDate(sdate);
				setEndDate(edate);
			} else {
				setStartDate(year + period.substring(0, 6));
				setEndDate(year + period.substring(6));
			}

			int qtyStart = idx;
			idx += QtyStrLen;
			// Quantity digits are hundredths: "0000000250" gives 2.5.
			setQty(Integer.parseInt(couponStr.substring(qtyStart, idx)) / 100.0);
		}
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getId() {
		return id;
	}

	/**
	 * 若傳入值為"00"開頭的, 個人化發送電子優惠券。
	 * 
	 * @param id
	 */
	public void setId(String id) {
		// Only one leading "00" is stripped, so "000001" is stored as "0001".
		if (id != null && id.startsWith("00")) { // 個人化類型優惠券
			this.id = id.substring(2, id.length());
		} else {
			this.id = id;
		}
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	/**
	 * 增加優惠券數量。
	 * 
	 * @param value
	 *            增加數量
	 */
	public void addQty(double value) {
		qty = Calc.add(qty, value);
	}

	/**
	 * 減少優惠券數量。
	 * 
	 * @param value
	 *            減少數量
	 */
	public void subQty(double value) {
		qty = Calc.sub(qty, value);
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * 格式化資料至TLV String。
	 * 
	 * @return TLV String
	 */
	public String toTag() {
		StringBuffer strb = new StringBuffer();
		
		// With a four-digit txCode the result is 36 characters. For example, code 8807, id "1",
		// dates 20060102 to 20060102 and qty 5 give "8807" + "0000000001" + "060102060102" +
		// "0000000500".
		strb.append(String.valueOf(txCode));
		strb.append(ISOUtil.padLeft(id, IdStrLen, '0'));
		strb.append(startDate.substring(2));
		strb.append(endDate.substring(2));
		String p = decimalFormat.format(qty);

		int idx = p.indexOf('.');
		strb.append(p.substring(0, idx) + p.substring(idx + 1));

		return strb.toString();

	}

	/**
	 * 格式化資料至TLV String(不包含tag, tag length)。
	 * 
	 * @return TLV String
	 */
	public String toTagWithoutTxCode() {
		// Unlike toTag, the id is not padded, so a short id gives a shorter string.
		StringBuffer strb = new StringBuffer();
		strb.append(id);
		strb.append(startDate.substring(2));
		strb.append(endDate.substring(2));
		
		String p = decimalFormat.format(qty);
		int idx = p.indexOf('.');
		strb.append(p.substring(0, idx) + p.substring(idx + 1));
		return strb.toString();
	}

	
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((endDate == null) ? 0 : endDate.hashCode());
		result = PRIME * result + ((id == null) ? 0 : id.hashCode());
		result = PRIME * result + ((startDate == null) ? 0 : startDate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final AwardCoupon other = (AwardCoupon) obj;
		if (endDate == null) {
			if (other.endDate != null)
				return false;
		} else if (!endDate.equals(other.endDate))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (startDate == null) {
			if (other.startDate != null)
				return false;
		} else if (!startDate.equals(other.startDate))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuffer strb = new StringBuffer();
		strb.append("id:").append(id).append(",");
		strb.append("sdate:").append(startDate).append(",");
		strb.append("edate:").append(endDate).append(",");
		strb.append("qty:").append(qty).append(",");
		return strb.toString();
	}

	/*
	 * 依到期日排序, 到期日相同時依id排序。
	 */
	public int compareTo(AwardCoupon t) {

		// End dates must be numeric strings within int range, such as "20060102". Earlier end
		// dates sort first, and equal end dates fall back to the ids' string order.
		int thisEDate = Integer.parseInt(endDate);
		int tEDate = Integer.parseInt(t.getEndDate());

		if (thisEDate == tEDate) {
			return id.compareTo(t.id);
		}
		return (thisEDate < tEDate) ? -1 : 1;
		


	}

	public boolean isInsertBalUpdate() {
		return insertBalUpdate;
	}

	public void setInsertBalUpdate(boolean insertBalUpdate) {
		this.insertBalUpdate = insertBalUpdate;
	}

}
