/*
 * Ordered list of PointsResponse whose toTag concatenates each element's tag in list order.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.util.ArrayList;

public class PointsResponseList extends ArrayList<PointsResponse> {
	private static final long serialVersionUID = -6531467443477948675L;

	public String toTag() {
		StringBuffer ret = new StringBuffer();
		for (int i=0; i<size(); i++) {
			ret.append(get(i).toTag());
		}
		return ret.toString();
	}
	
	/**
	 * Returns null for an index at or past the end instead of throwing; a negative index still
	 * reaches ArrayList.get.
	 */
	public PointsResponse get(int idx) {
		return (idx < size()) ? (PointsResponse)super.get(idx) : null;
	}
}
