/*
 * A mutable holder with one getter and setter per field and no logic of its own; qty is a double,
 * so fractional quantities pass through unchanged, and it stays 0.0 until set.
 */
package tw.com.jaltetix.core.campaign;

/**
 * Quantity of one bonus a program has given in one cycle (TB_PROG_QTY_ACCU).
 */
public class AwardQtyAccumulationInfo {

	private String id;
	private String progId;
	private String serno;
	private double qty;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	public String getSerno() {
		return serno;
	}
	public void setSerno(String serno) {
		this.serno = serno;
	}
	public double getQty() {
		return qty;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
}
