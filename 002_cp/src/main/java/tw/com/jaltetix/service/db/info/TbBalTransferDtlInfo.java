package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_BAL_TRANSFER_DTL.
 */
public class TbBalTransferDtlInfo extends AbstractTbInfo {

	private String bonusEdate;
	private String bonusId;
	private Double bonusQty;
	private String bonusSdate;

	public TbBalTransferDtlInfo() {
		super("TB_BAL_TRANSFER_DTL");
	}

	public String getBonusEdate() {
		return bonusEdate;
	}

	public void setBonusEdate(String bonusEdate) {
		this.bonusEdate = bonusEdate;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public Double getBonusQty() {
		return bonusQty;
	}

	public void setBonusQty(Number bonusQty) {
		this.bonusQty = bonusQty == null ? null : Double.valueOf(bonusQty.doubleValue());
	}

	public String getBonusSdate() {
		return bonusSdate;
	}

	public void setBonusSdate(String bonusSdate) {
		this.bonusSdate = bonusSdate;
	}

}
