/*
 * Holds a bonus id and its quantity; toString prints them as id:qty.
 */
package tw.com.jaltetix.core.campaign;

public class BonusInfo {
	private String id;
	private double qty;
	
	public String toString() {
		return id + ":" + qty;
	}

	public String getId() {
		return id;
	}

	public double getQty() {
		return qty;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}
	
}
