/*
 * Decides whether a transaction wins a campaign lottery and records the win. doProcess first draws
 * with winLottery, then checks the whole-campaign winner count and, for period type C, the
 * per-cycle count in TB_AWARD_PROG_LOTT_LOG, creating a log record through DBAccessUtil when the
 * count read is zero and updating it once the caps pass. A lost draw, a reached cap or an
 * SQLException all yield false.
 */
package tw.com.jaltetix.core.campaign;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.util.DbUtil;

public class LotteryCalRule {
	private static Logger logger = Logger.getLogger(LotteryCalRule.class);

	public boolean doProcess(LotteryInfo lotteryInfo, AwardOutput awardOutput, Connection connFromCaller) {

		try {
			if (winLottery(lotteryInfo.getProbability()) == false) {
				String tmpString = String.format("Campaign Id:%s,  CardNo:%s, LMSInvoiceNo:%s, You don't win lottery!!",
						lotteryInfo.getProgId(), lotteryInfo.getCardNo(), lotteryInfo.getLmsInvoiceNo());
				logger.info(tmpString);
				return false;
			}

			String sqlCmd = "select CURRENT_WINNER_CNT from TB_AWARD_PROG_LOTT_LOG where PROG_ID = ? and SERNO = ?";
			Vector<String> params = new Vector<String>();
			params.add(lotteryInfo.getProgId());
			// serial number of the whole-campaign (non-cycle) log record
			params.add("00000000");
			int currentWinnerCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller);

			// Creating the record before the cap check means a zero count always passes it, so the
			// first winner of a campaign is never rejected by the cap.
			if (currentWinnerCnt == 0) {
				DBAccessUtil.newTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
				currentWinnerCnt = 0;
			}

			// A maximum of zero disables the cap; with a maximum of 3 and 3 winners already
			// logged, the win is refused.
			if (lotteryInfo.getMaxWinnerCnt() > 0 && currentWinnerCnt >= lotteryInfo.getMaxWinnerCnt()) {
				String tmpString = String.format(
						"Campaign Id:%s, cardNo:%s, LMSInvoiceNo:%s, Current winner count:%d, Max winner count ",
						lotteryInfo.getProgId(), lotteryInfo.getCardNo(), lotteryInfo.getLmsInvoiceNo(),
						currentWinnerCnt, lotteryInfo.getMaxWinnerCnt());
				logger.info(tmpString);
				return false;
			}

			// Only period type C reads and updates the cycle record keyed by lotteryInfo's serno;
			// in that branch the whole-campaign record is not updated here.
			if (lotteryInfo.getPeriodType().equals("C")) {
				sqlCmd = "select CURRENT_WINNER_CNT from TB_AWARD_PROG_LOTT_LOG where PROG_ID = ? and SERNO = ?";
				params.clear();
				params.add(lotteryInfo.getProgId());
				params.add(lotteryInfo.getSerno());
				int currentCycleWinnerCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller);

				if (currentCycleWinnerCnt == 0) {
					DBAccessUtil.newCycleTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
					currentCycleWinnerCnt = 0;
				}

				if (lotteryInfo.getMaxCycleWinnerCnt() > 0
						&& currentCycleWinnerCnt >= lotteryInfo.getMaxCycleWinnerCnt()) {
					String tmpString = String.format(
							"Campaign Id:%s, SERNO:%s, cardNo:%s, LMSInvoiceNo:%s, Current winner count:%d, Max winner count:%d ",
							lotteryInfo.getProgId(), lotteryInfo.getSerno(), lotteryInfo.getCardNo(),
							lotteryInfo.getLmsInvoiceNo(), currentCycleWinnerCnt, lotteryInfo.getMaxCycleWinnerCnt());
					logger.info(tmpString);
					return false;
				}

				DBAccessUtil.updateCycleTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
			}

			else {
				DBAccessUtil.updateTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
			}
		} catch (SQLException e) {
			logger.error("", e);
			return false;
		}
		return true;
	}

	/**
	 * Maps the fractional probability onto residues modulo 10^7: for 0.05, winNoRange is 0.05 ×
	 * 10,000,000 − 1 = 499,999, so 500,000 of the 10,000,000 residues win. A probability of 0
	 * gives −1 and never wins; 1 gives 9,999,999 and always wins.
	 */
	private boolean winLottery(double probability) {

		SecureRandom random = new SecureRandom();
		int precision = 7;
		int randomNo = random.nextInt((int) Math.pow(10, precision) * 1000);
		int winNoRange = (int) (probability * (int) Math.pow(10, precision)) - 1;
		if (randomNo % (int) Math.pow(10, precision) >= 0
				&& randomNo % (int) Math.pow(10, precision) <= winNoRange)
			return true;

		return false;
	}

}
