package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.ArrayList;

import tw.com.jaltetix.util.Calc;

/**
 * 發送紙本 or 電子 Award Coupon資料結構類別。
 * 
 */
public class AwardCouponList extends ArrayList<AwardCoupon> {

	private static final long serialVersionUID = 5759438932152426136L;

	public AwardCouponList() {
		super();
	}

	/**
	 * 解析Tag String, 轉成AwardCouponList。
	 * 
	 * @param data
	 */
	public void parse(String data) {
		// Reads consecutive 32-char entries; a trailing remainder shorter than that is ignored and
		// an empty string adds nothing.
		StringBuffer couponarea = new StringBuffer(data);
		int size = couponarea.length() / AwardCoupon.Length;
		int idx = 0;
		for (int i = 0; i < size; i++) {
			int strStart = idx;
			idx += AwardCoupon.Length;
			String strTmp = couponarea.substring(strStart, idx);
			add(new AwardCoupon(strTmp));
		}
	}

	/**
	 * AwardCouponList增加AwardCoupon, 若ID已存在, 修改該筆數量, 若ID不存在, 新增到
	 * AwardCouponList中。
	 * 
	 * @param awardCoupon
	 */
	public void mergeAdd(AwardCoupon awardCoupon) {
		// Matching uses AwardCoupon.equals (id and both dates). A new entry is stored as the given
		// object, so later merges change the caller's instance.
		int i = indexOf(awardCoupon);
		if (i >= 0) {
			get(i).addQty(awardCoupon.getQty());
		} else {
			add(awardCoupon);
		}
	}

	/**
	 * AwardCouponList減少AwardCoupon, 若ID已存在, 修改該筆數量, 若ID不存在, 不做任何事。
	 * 
	 * @param awardCoupon
	 */
	public void mergeSub(AwardCoupon awardCoupon) {
		int i = indexOf(awardCoupon);
		// The remaining qty may reach zero or go negative; the entry stays in the list.
		if (i >= 0) {
			get(i).subQty(awardCoupon.getQty());
		}
	}

	/**
	 * AwardCouponList減少AwardCoupon, 若ID已存在, 修改該筆數量減少後為0, 則刪除該筆AwardCoupon。
	 * 
	 * @param awardCoupon
	 */
	public void mergeSubRemove(AwardCoupon awardCoupon) {
		int i = indexOf(awardCoupon);
		if (i >= 0) {
			AwardCoupon coupon = (AwardCoupon) get(i);
			if (coupon.equals(awardCoupon)) {
				// The entry is removed when the subtracted qty is at least the current one: 5
				// minus 2 leaves 3, 5 minus 5 or 7 removes it.
				if (coupon.getQty() > awardCoupon.getQty()) {
					coupon.subQty(awardCoupon.getQty());
				} else {
					remove(i);
				}
			}
			
		}
	}

	/**
	 * AwardCouponList增加另一個AwardCouponList, 若其中一筆AwardCoupon的ID已存在, 修改該筆數量
	 * 若其中一筆AwardCoupon的ID不存在, 新增到AwardCouponList中。
	 * 
	 * @param lList
	 *            另一個AwardCouponList
	 */
	public void mergeAddAll(AwardCouponList lList) {
	    // A null list is a no-op.
	    if (lList != null) 
	    {
	        int size = lList.size();
	        for (int i = 0; i < size; i++) {
	            AwardCoupon coupon = (AwardCoupon)lList.get(i);
	            mergeAdd(coupon);
	        }
	    } else {
	        return;
	    }
	}

	/**
	 * AwardCouponList減少另一個AwardCouponList, 若其中一筆AwardCoupon的ID已存在, 修改該筆數量
	 * 若其中一筆AwardCoupon的ID不存在, 不做任何事。
	 * 
	 * @param lList
	 *            另一個AwardCouponList
	 */
	public void mergeSubAll(AwardCouponList lList) {
		int size = lList.size();
		for (int i = 0; i < size; i++) {
			AwardCoupon coupon = (AwardCoupon) lList.get(i);
			mergeSub(coupon);
		}
	}

	
	/**
	 * AwardCouponList減少另一個AwardCouponList, 若ID已存在, 修改該筆數量減少後為0, 則刪除該筆AwardCoupon。
	 * 
	 * @param lList
	 *            另一個AwardCouponList
	 */	
 	public void mergeSubRemoveAll(AwardCouponList lList) {
 	  if (lList != null) 
 	  {
			int size = lList.size();
			for (int i = 0; i < size; i++) {
			    AwardCoupon coupon = (AwardCoupon)lList.get(i);    
			    mergeSubRemove(coupon);
			}
 	  }else {
 	      return;
 	  }
	}

	/**
	 * 計算Qty的合計數。
	 * 
	 * @return Qty的合計數
	 */
	public double sumQty() {
		double sum = 0;
		for (int i = 0, size = size(); i < size; i++) {
			// Null elements are skipped.
			if (this.get(i) != null) {
				sum = Calc.add(sum, this.get(i).getQty());
			}
		}
		return sum;
	}

	/**
	 * 取得所有AwardCoupon的Tag值("TagLength, TagValue")。
	 * 
	 * @return 所有AwardCoupon的Tag值("TagLength, TagValue")
	 */
	public String toTag() {
		StringBuffer ret = new StringBuffer();
		AwardCoupon ac = null;
		// Plain concatenation of each coupon's toTag, with no separator or length prefix.
		for (int i = 0; i < size(); i++) {
			ac = get(i);
			if (ac != null) {
				ret.append(ac.toTag());
			}
		}
	
		return ret.toString();
	}

	/**
	 * 取得索引值為x的AwardCoupon。
	 * 
	 * @param idx
	 *            索引值
	 * @return 若x的值<size, 回傳index=x的值。 若x的值>=size, 回傳null。
	 */
	@Override
	public AwardCoupon get(int idx) {
		// An index at or past size returns null instead of throwing; a negative index still throws
		// from ArrayList.
		return idx<size() ? super.get(idx) : null;
	}
}
