/*
 * A row of TB_ACQ_PAR keyed by ACQ_MEM_ID alone, so toUpdateSQL sets the other three columns,
 * including FORCE_ONLINE_DAY.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_ACQ_PAR.
 */
public class TbAcqParInfo extends AbstractTbInfo {

	private String acqMemId;
	private String chipCashCoupon;
	private Integer forceOnlineDay;
	private String hostCashCoupon;

	public TbAcqParInfo() {
		super("TB_ACQ_PAR", "ACQ_MEM_ID");
	}

	public String getAcqMemId() {
		return acqMemId;
	}

	public void setAcqMemId(String acqMemId) {
		this.acqMemId = acqMemId;
	}

	public String getChipCashCoupon() {
		return chipCashCoupon;
	}

	public void setChipCashCoupon(String chipCashCoupon) {
		this.chipCashCoupon = chipCashCoupon;
	}

	public Integer getForceOnlineDay() {
		return forceOnlineDay;
	}

	/**
	 * Converts through intValue, which drops any fraction: a BigDecimal 3.7 is stored as 3, and
	 * null stays null.
	 */
	public void setForceOnlineDay(Number forceOnlineDay) {
		this.forceOnlineDay = forceOnlineDay == null ? null : Integer.valueOf(forceOnlineDay.intValue());
	}

	public String getHostCashCoupon() {
		return hostCashCoupon;
	}

	public void setHostCashCoupon(String hostCashCoupon) {
		this.hostCashCoupon = hostCashCoupon;
	}

}
