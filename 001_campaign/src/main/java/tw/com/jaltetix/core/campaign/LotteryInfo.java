/*
 * Collects the lottery settings of a campaign and the transaction identity that
 * LotteryCalRule.doProcess reads. Two initialisers fill a target instance from either a raw
 * HashMap program record or a TbAwardProgInfo. Each takes the serial number from the cycle program
 * start date and the card and invoice numbers from AwardInput, and each turns the stored
 * percentage into a fraction.
 */
package tw.com.jaltetix.core.campaign;

import java.util.HashMap;

import tw.com.jaltetix.service.db.info.TbAwardProgInfo;

public class LotteryInfo {

	private String progId;
	private String serno;
	/**
	 * For both caps, zero means doProcess does not enforce that limit.
	 */
	private int maxCycleWinnerCnt;
	private int maxWinnerCnt;
	/**
	 * Stored as a fraction, not a percentage: a PROBABILITY of 5 becomes 0.05 for winLottery.
	 */
	private double probability;
	private String periodType;
	private String cardNo;
	private String lmsInvoiceNo;

	/**
	 * Reads keys PROG_ID, MAX_CYCLE_WINNER_CNT, MAX_WINNER_CNT, PROBABILITY and PERIOD_TYPE; the
	 * three numeric values go through toString, so a missing or null one throws
	 * NullPointerException. The result lands in the lotteryInfo argument.
	 */
	public void initialLotteryInfo(LotteryInfo lotteryInfo, HashMap tbAwardProgRecord, DateInfoOut dateInfo,
			AwardInput awardInput) {
		lotteryInfo.setProgId((String) tbAwardProgRecord.get("PROG_ID"));
		lotteryInfo.setSerno(dateInfo.getCycleProgSdate());
		lotteryInfo.setMaxCycleWinnerCnt(UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_CYCLE_WINNER_CNT")
				.toString()));
		lotteryInfo.setMaxWinnerCnt(UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WINNER_CNT").toString()));
		lotteryInfo.setProbability(UsefulAPI.stringToDouble(tbAwardProgRecord.get("PROBABILITY").toString()) / 100);
		lotteryInfo.setPeriodType((String) tbAwardProgRecord.get("PERIOD_TYPE"));
		lotteryInfo.setCardNo(awardInput.getCardInfo().getCardNo());
		lotteryInfo.setLmsInvoiceNo(awardInput.getLmsInvoiceNo());
	}

	/**
	 * Null cap or probability wrappers become 0, which leaves the caps unenforced and makes
	 * winLottery never win.
	 */
	public void initialLotteryInfo(LotteryInfo lotteryInfo, TbAwardProgInfo tbAwardProgInfo, DateInfoOut dateInfo,
			AwardInput awardInput) {
		lotteryInfo.setProgId(tbAwardProgInfo.getProgId());
		lotteryInfo.setSerno(dateInfo.getCycleProgSdate());
		lotteryInfo.setMaxCycleWinnerCnt(tbAwardProgInfo.getMaxCycleWinnerCnt() == null ? 0 : tbAwardProgInfo
				.getMaxCycleWinnerCnt().intValue());
		lotteryInfo.setMaxWinnerCnt(tbAwardProgInfo.getMaxWinnerCnt() == null ? 0 : tbAwardProgInfo.getMaxWinnerCnt()
				.intValue());
		lotteryInfo.setProbability(
				tbAwardProgInfo.getProbability() == null ? 0 : tbAwardProgInfo.getProbability().doubleValue() / 100);
		lotteryInfo.setPeriodType(tbAwardProgInfo.getPeriodType());
		lotteryInfo.setCardNo(awardInput.getCardInfo().getCardNo());
		lotteryInfo.setLmsInvoiceNo(awardInput.getLmsInvoiceNo());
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

	public int getMaxCycleWinnerCnt() {
		return maxCycleWinnerCnt;
	}

	public void setMaxCycleWinnerCnt(int maxCycleWinnerCnt) {
		this.maxCycleWinnerCnt = maxCycleWinnerCnt;
	}

	public int getMaxWinnerCnt() {
		return maxWinnerCnt;
	}

	public void setMaxWinnerCnt(int maxWinnerCnt) {
		this.maxWinnerCnt = maxWinnerCnt;
	}

	public String getPeriodType() {
		return periodType;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}

}
