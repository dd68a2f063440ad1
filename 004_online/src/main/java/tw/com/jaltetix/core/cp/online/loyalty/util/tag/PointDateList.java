package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.ArrayList;
import java.util.List;

import tw.com.jaltetix.util.Calc;

/**
 * The points of one bonus, one PointDate per expiry date.
 */
public class PointDateList {

	private List<PointDate> list = new ArrayList<PointDate>();

	public PointDate get(int idx) {
		return idx < size() ? list.get(idx) : null;
	}

	public boolean add(PointDate e) {
		return list.add(e);
	}

	/**
	 * Adds e's points to the entry with the same edate, or adds e when there is none.
	 */
	public boolean mergeAdd(PointDate e) {
		for (int i = 0, size = list.size(); i < size; i++) {
			PointDate pd = list.get(i);
			if (pd.getEdate().equals(e.getEdate())) {
				pd.addPoint(e.getPoint());
				pd.addFeRewardAmt(e.getFeRewardAmt());
				return true;
			}
		}
		return list.add(e);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * @return the points of all entries; 0 for an empty list
	 */
	public double sum() {
		double sum = 0;
		for (int i = 0, size = list.size(); i < size; i++) {
			sum = Calc.add(sum, list.get(i).getPoint());
		}
		return sum;
	}

	public String toString() {
		StringBuffer b = new StringBuffer("PointDateList:");
		for (int i = 0, size = list.size(); i < size; i++) {
			b.append(i).append(':').append(list.get(i)).append(' ');
		}
		return b.toString();
	}
}
