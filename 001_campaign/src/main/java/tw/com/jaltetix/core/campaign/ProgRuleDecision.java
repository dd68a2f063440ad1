/*
 * Decides whether one award program pays out for a transaction and records the result. It first
 * combines the flags already set on each rule, requiring all of them under AND or the first match
 * under OR. It may then play a lottery and fetch discount bonuses. doProcess drives the path: it
 * calls LotteryCalRule and BonusAwardCalRule, writes one disc row per coupon through
 * initialDiscAwardPbnldInfo and DBAccessUtil, then updates crdpg and inserts ACCPG rows per rule.
 * Messages, return codes and award contents leave through the AwardOutput held since construction.
 * Every DBAccessUtil call, the lottery and the bonus lookup use the caller's connection.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbAwardPbnldDiscInfo;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 決定程式規則是AND/OR條件數之類
 * 
 */
public class ProgRuleDecision {
	private static Logger logger = Logger.getLogger(ProgRuleDecision.class);

	/**
	 * Transaction data is read from awardInput. Results, error text and return codes are written
	 * to awardOutput, so award contents and promotion messages from successive doProcess calls on
	 * one instance pile up in the same output object.
	 */
	private AwardInput awardInput;
	private AwardOutput awardOutput;
	/**
	 * Used only by being handed to a new BonusAwardCalRule at the start of each doProcess call.
	 */
	private BonusExpiryDateCal bonusExpiryDateCal;

	/**
	 * @param awardInput
	 * @param awardOutput
	 * @param bonusExpiryDateCal
	 */
	public ProgRuleDecision(AwardInput awardInput, AwardOutput awardOutput,BonusExpiryDateCal bonusExpiryDateCal) {
		// References are stored as given, without null checks, and shared with the caller; later
		// changes to these objects are seen here.
		this.awardInput = awardInput;
		this.awardOutput = awardOutput;
		this.bonusExpiryDateCal=bonusExpiryDateCal;
	}

	/**
	 * 決定程式規則是AND/OR條件數之類執行
	 * 
	 * @param tbAwardProgInfo
	 * @param progRuleList
	 * @param dateInfoOut
	 * @param connFromCaller
	 * @return
	 */
	public boolean doProcess(TbAwardProgInfo tbAwardProgInfo, List<TbAwardProgRuleInfo> progRuleList,
			DateInfoOut dateInfoOut, Connection connFromCaller) {

		// Returns false without touching awardOutput, so a missing program or empty rule list
		// leaves no error code or message behind.
		if (tbAwardProgInfo == null || progRuleList == null || progRuleList.size() == 0) {
			return false;
		}

		String errMsg = null;
		// Helpers are created fresh on each call. The Info holders below are refilled by their
		// initial* methods before each use, so they carry no state between rules.
		LotteryInfo lotteryInfo = new LotteryInfo();
		LotteryCalRule lotteryCalRule = new LotteryCalRule();
		BonusAwardCalRule bonusAwardCalRule = new BonusAwardCalRule(bonusExpiryDateCal);
		UpdateCrdpgInfo updateCrdpgInfo = new UpdateCrdpgInfo();
		AccpgInfo accpgInfo = new AccpgInfo();

		// Set to each coupon in turn while disc rows are written.
		PointCoupon pointCoupon = null;

		// One row holder is reused for every coupon. initialDiscAwardPbnldInfo overwrites its
		// fields before each insert, except CurrencyCode, which it sets only when the input has
		// one.
		TbAwardPbnldDiscInfo tbAwardPbnldDiscInfo = new TbAwardPbnldDiscInfo();

		// Receives the error message and return code from insertPbnldDisc, which are copied into
		// awardOutput when the insert throws.
		AwardPbnldInfo awardPbnldInfo = new AwardPbnldInfo();

		int ruleNum = progRuleList.size();
		logger.debug("Prog Rule Number = " + ruleNum);

		// Dates and times are joined into one digit string each, so the window test below compares
		// start, transaction and end as single numbers. For example, date 1234 with time 0800
		// becomes 12340800, which orders correctly only while every date part and every time part
		// keeps a fixed width.
		String progAwardSDateTime = tbAwardProgInfo.getAwardSdate() + tbAwardProgInfo.getAwardStime();
		String progAwardEDateTime = tbAwardProgInfo.getAwardEdate() + tbAwardProgInfo.getAwardEtime();
		String transDateTime = awardInput.getTransDate() + awardInput.getTransTime();

		// Under AND this becomes the first rule. Under OR it becomes the first fully matching
		// rule. It supplies the rule used for the bonus lookup, the AwardContent ids and the
		// accumulated value in disc rows.
		TbAwardProgRuleInfo matchedProgRuleInfo = null;
		TbAwardProgRuleInfo tmpProgRuleInfo = null;

		/*******************************************************************
		 * and
		 *******************************************************************/
		try {
			// Only the first character of RuleRelation counts, so the value must be non-empty. 'A'
			// needs every rule to match, 'O' takes the first matching rule, and any other value
			// returns true with no lottery, bonus or database work.
			switch (tbAwardProgInfo.getRuleRelation().charAt(0)) {
			case 'A':
				// the flag to indicate the data meet the condition of the rule_id
				boolean matchFlag = true;

				// i: index for looping every tb_award_prog_rule
				for (int i = 0; i < ruleNum; i++) {
					tmpProgRuleInfo = progRuleList.get(i);

					logger.debug("rule index " + (i + 1));
					logger.debug("rule id " + tmpProgRuleInfo.getRuleId());
					logger.debug("getAwardFlag =  " + tmpProgRuleInfo.getAwardFlag());
					logger.debug("getProductionMatchFlag =  " + tmpProgRuleInfo.getProductionMatchFlag());
					
					// Both flags must be true for every rule. For example, with flags (true,true)
					// then (true,false), the loop stops at the second rule with matchFlag false,
					// and later rules are not inspected.
					if (tmpProgRuleInfo.getAwardFlag() == false || tmpProgRuleInfo.getProductionMatchFlag() == false) {
						matchFlag = false;
						logger.debug("[AND RELATION] campaign not matched!! ");
						break;
					}
				} // End for (int i = 0; i < ruleNum; i++)

				logger.debug("play lottery ok and match Flag = " + matchFlag + " !! ");
				
				// The lottery runs only after all rules matched. LotteryRange '0' skips it, and
				// '1' lets the lottery result decide. Any other value sets return code 3409 and
				// returns false before any counters are touched.
				if (matchFlag == true) {
					switch (tbAwardProgInfo.getLotteryRange().charAt(0)) {
					case '0':
						matchFlag = true;
						break;
					case '1':
						// Initial the data for playing lottery
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgInfo, dateInfoOut, awardInput);
						// A lost lottery turns matchFlag false, so control goes to the not-matched
						// counter updates further down rather than to the bonus lookup.
						matchFlag = lotteryCalRule.doProcess(lotteryInfo, awardOutput, connFromCaller);
						break;
					default:
						errMsg = "TB_AWARD_PROG (PROG_ID ='" + tbAwardProgInfo.getProgId() + "') " + "LOTTERY_RANGE undefind ("
								+ tbAwardProgInfo.getLotteryRange() + ")";
						awardOutput.setErrMsg(errMsg);
						logger.error(errMsg);
						awardOutput.setRcode("3409");
						return false;
					}
				}

				logger.debug("play lottery ok!! ");
				// 進入條件判斷最後一道門，進行發放折扣的計算與更新等工作
				if (matchFlag == true) {
					// Since all rules matched, the first rule stands for the whole program when
					// the bonus is fetched and reported.
					matchedProgRuleInfo = progRuleList.get(0);

					// 取得折扣的內容
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
					// getDiscAwardBonus fills the list in place. When it returns false, this
					// method returns false at once and updates no counters for any rule.
					if (bonusAwardCalRule.getDiscAwardBonus(connFromCaller, dateInfoOut, tbAwardProgInfo,
							matchedProgRuleInfo, awardInput, awardOutput, tbAwardProgRuleContentInfoList) == false) {
						logger.debug("bonusAwardCalRule return false");
						return false;
					}
					logger.debug("[AND RELATION] campaign matched and get bonus ok!! ");

					// 判斷 save award 的工作
					if (tbAwardProgRuleContentInfoList.size() > 0) {// 要送討好碼
						logger.info("=======>This campaign (prog_id = '" + tbAwardProgInfo.getProgId() + "') gives you bonus!!");

						// Starts at the last index, so coupons are inserted from the end of the
						// list back to its head.
						int tbAwardProgRuleContentInfoListSize = tbAwardProgRuleContentInfoList.size() - 1;
						// 作save award table setting
						switch (awardInput.getNeedModifyCampaignTable().charAt(0)) {
						case '1':

							for (; tbAwardProgRuleContentInfoListSize >= 0; tbAwardProgRuleContentInfoListSize--) {
								pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);

								initialDiscAwardPbnldInfo(tbAwardPbnldDiscInfo, dateInfoOut, pointCoupon, awardInput,
										tbAwardProgInfo, matchedProgRuleInfo);

								// On failure, the detailed message and code from awardPbnldInfo
								// are copied to awardOutput before rethrowing. The outer catch
								// then logs the error and returns false, so remaining coupons and
								// counter updates are not processed.
								try {
									DBAccessUtil.insertPbnldDisc(tbAwardPbnldDiscInfo, connFromCaller, awardPbnldInfo);
								} catch (SQLException e) {
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						default:
							break;
						}
                      // 收集準備回傳討好碼等資訊
						if (tbAwardProgRuleContentInfoList.size() > 0) {

							// Award content is reported only when the transaction time lies inside
							// the program window, with both ends included. With a window of
							// 10000000 to 20000000, a transaction at 20000000 is reported and one
							// at 20000001 is not. The left side rebuilds the same string as
							// transDateTime.
							if (UsefulAPI.stringToLong(progAwardSDateTime) <= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
									&& UsefulAPI.stringToLong(transDateTime) <= UsefulAPI.stringToLong(progAwardEDateTime)) {
								AwardContent awardContent = new AwardContent();

								awardContent.setProgId(matchedProgRuleInfo.getProgId());
								awardContent.setRuleId(matchedProgRuleInfo.getRuleId());
								awardContent.setPointCouponCnt(tbAwardProgRuleContentInfoList.size());
								awardContent.setPointCouponList(tbAwardProgRuleContentInfoList);
								awardContent.setPromoMessage(tbAwardProgInfo.getPromotionMsg());

								// SerNo uses the same cycle start value that is written to the
								// Serno of each disc row, which ties the reported award to the
								// stored rows.
								awardContent.setSerNo(dateInfoOut.getCycleProgSdate());
								awardOutput.getAwardContentList().add(awardContent);

								if (tbAwardProgInfo.getPromotionMsg() != null && tbAwardProgInfo.getPromotionMsg().length() > 0) {
									// Each awarded program with a non-empty message appends a
									// semicolon and its message to whatever promotion text
									// awardOutput already holds.
									awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + tbAwardProgInfo.getPromotionMsg());
								}
							}
						}

						// Update documents in database table crdpg
						// Insert a record in database table ACCPG
						
						for (int i = 0; i < ruleNum; i++) {
							tmpProgRuleInfo = progRuleList.get(i);
							switch (tmpProgRuleInfo.getAmountCntSingle().charAt(0)) {
							case 'A':
							case 'a':
								// Update database table crdpg

								// Initial the updateCrdpgInfo
								updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

								// A false return stops at this rule, so later rules in the list
								// are not updated in this call.
								if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
									return false;
								}

								// Insert a record in database table ACCPG
								accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

								if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
									return false;
								}
								break;
							case 'C':
							case 'c':
								// Update database table crdpg

								// Initial the updateCrdpgInfo
								updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

								if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
									return false;
								}

								// Insert a record in database table ACCPG
								accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

								if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
									return false;
								}
								break;
							case 'P':
							case 'p':
								// Update database table crdpg
								updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

								if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
									return false;
								}

								// Insert a record in database table ACCPG
								accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

								if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
									return false;
								}
								break;
							case 'S':
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) AMOUNT_CNT_SINGLE undefind (%s)",
										tmpProgRuleInfo.getProgId(), tmpProgRuleInfo.getRuleId(), tmpProgRuleInfo.getAmountCntSingle());
								awardOutput.setErrMsg(errMsg);
								logger.error(errMsg);
								awardOutput.setRcode("3406");
								return false;
							}
						}
						logger.debug("[AND RELATION] processing ok!! ");
						// True here means a bonus was granted and all counters were updated.
						return true;
					} // End if (tbAwardProgRuleContentInfoList.size() > 0)

					// Reached when the bonus lookup succeeded but produced no coupons. The false
					// return happens without any counter update.
					logger.info("=======>This campaign (prog_id = '" + tbAwardProgInfo.getProgId()
							+ "') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!");
					return false;
				} // end if (matchFlag == true)

				// 以下在未符合條件時執行
				logger.debug("[AND RELATION] campaign not matched!! ");

				// Update documents in database table crdpg
				// Insert a record in database table ACCPG				
				for (int i = 0; i < ruleNum; i++) {
					tmpProgRuleInfo = progRuleList.get(i);
					switch (tmpProgRuleInfo.getAmountCntSingle().charAt(0)) {
					case 'A':
					case 'a':
						// Update database table crdpg

						// Initial the updateCrdpgInfo
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
							return false;
						}

						// Insert a record in database table ACCPG
						accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
							return false;
						}
						break;
					case 'C':
					case 'c':
						// Update database table crdpg

						// Initial the updateCrdpgInfo
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
							return false;
						}

						// Insert a record in database table ACCPG
						accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
							return false;
						}
						break;
					case 'P':
					case 'p':
						// Update database table crdpg
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
							return false;
						}
						// Insert a record in database table ACCPG
						accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
							return false;
						}
						break;
					case 'S':
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) AMOUNT_CNT_SINGLE undefind (%s)",
								tmpProgRuleInfo.getProgId(), tmpProgRuleInfo.getRuleId(), tmpProgRuleInfo.getAmountCntSingle());
						awardOutput.setErrMsg(errMsg);
						logger.error(errMsg);
						awardOutput.setRcode("3406");
						return false;
					}
				}
				return true;
			case 'O':
				// the flag to indicate the data meet the condition of the
				// pro_id
				// when invoker to execute the campaign(prog_id = specific prog)
				boolean matchFlag2 = false;

				// i: index for looping every tb_award_prog_rule
				for (int i = 0; i < ruleNum; i++) {
					tmpProgRuleInfo = progRuleList.get(i);

					logger.debug("rule index " + (i + 1));
					logger.debug("rule id " + tmpProgRuleInfo.getRuleId());
					logger.debug("getAwardFlag =  " + tmpProgRuleInfo.getAwardFlag());
					logger.debug("getProductionMatchFlag =  " + tmpProgRuleInfo.getProductionMatchFlag());
					
					// The first rule with both flags true becomes the matched rule, and later
					// rules are not examined. For example, with flags (false,true), (true,true),
					// (true,true), the second rule is chosen.
					if (tmpProgRuleInfo.getAwardFlag() == true && tmpProgRuleInfo.getProductionMatchFlag() == true) {
						matchedProgRuleInfo = tmpProgRuleInfo;
						matchFlag2 = true;
						logger.debug("[OR RELATION] one tb_award_prog_rule matched !! ");
						break;
					} // End if conditions
				} // End for (int i = 0; i < ruleNum; i++)   
				
				logger.debug("start to play lottery!! ");
				
				// Play lottery
				if (matchFlag2 == true) {
					// Uses the same LotteryRange rules as the AND branch: '0' skips the lottery,
					// '1' lets it decide, and any other value returns false with code 3409.
					switch (tbAwardProgInfo.getLotteryRange().charAt(0)) {
					case '0':
						matchFlag2 = true;
						break;
					case '1':
						// Initial data for lottery
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgInfo, dateInfoOut, awardInput);
						matchFlag2 = lotteryCalRule.doProcess(lotteryInfo, awardOutput, connFromCaller);
						break;
					default:
						errMsg = "TB_AWARD_PROG (PROG_ID ='" + tbAwardProgInfo.getProgId() + "') " + "LOTTERY_RANGE undefind ("
								+ tbAwardProgInfo.getLotteryRange() + ")";
						awardOutput.setErrMsg(errMsg);
						logger.error(errMsg);
						awardOutput.setRcode("3409");
						return false;
					}
				}
				
				logger.debug("play lottery ok and match Flag = " + matchFlag2 + " !! ");
				
				if (matchFlag2 == true) {
					// 取得折扣的內容
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
				
					// The bonus is looked up for the matched rule only. When it returns false,
					// this method returns false with no counter updates.
					if (bonusAwardCalRule.getDiscAwardBonus(connFromCaller, dateInfoOut, tbAwardProgInfo,
							matchedProgRuleInfo, awardInput, awardOutput, tbAwardProgRuleContentInfoList) == false) {
						return false;
					}
					logger.debug("[OR RELATION] campaign matched and get bonus ok!! ");

					// 判斷 save award 的工作
					if (tbAwardProgRuleContentInfoList.size() > 0) {// 要送討好碼
						logger.info("=======>This campaign (prog_id = '" + tbAwardProgInfo.getProgId() + "') gives you bonus!!");

						int tbAwardProgRuleContentInfoListSize = tbAwardProgRuleContentInfoList.size() - 1;
						// 作save award table setting
						switch (awardInput.getNeedModifyCampaignTable().charAt(0)) {
						case '1':

							for (; tbAwardProgRuleContentInfoListSize >= 0; tbAwardProgRuleContentInfoListSize--) {
								pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);

								initialDiscAwardPbnldInfo(tbAwardPbnldDiscInfo, dateInfoOut, pointCoupon, awardInput,
										tbAwardProgInfo, matchedProgRuleInfo);

								try {
									DBAccessUtil.insertPbnldDisc(tbAwardPbnldDiscInfo, connFromCaller, awardPbnldInfo);
								} catch (SQLException e) {
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						default:
							break;
						}

						// 收集準備回傳討好碼等資訊
						if (tbAwardProgRuleContentInfoList.size() > 0) {
							// Same inclusive window test as the AND branch, here using
							// transDateTime on both sides.
							if (UsefulAPI.stringToLong(progAwardSDateTime) <= UsefulAPI.stringToLong(transDateTime)
									&& UsefulAPI.stringToLong(transDateTime) <= UsefulAPI.stringToLong(progAwardEDateTime)) {
								AwardContent awardContent = new AwardContent();

								awardContent.setProgId(matchedProgRuleInfo.getProgId());
								awardContent.setRuleId(matchedProgRuleInfo.getRuleId());
								awardContent.setPointCouponCnt(tbAwardProgRuleContentInfoList.size());
								awardContent.setPointCouponList(tbAwardProgRuleContentInfoList);
								awardContent.setPromoMessage(tbAwardProgInfo.getPromotionMsg());

								awardContent.setSerNo(dateInfoOut.getCycleProgSdate());

								awardOutput.getAwardContentList().add(awardContent);
								if (tbAwardProgInfo.getPromotionMsg() != null && tbAwardProgInfo.getPromotionMsg().length() > 0) {
									awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + tbAwardProgInfo.getPromotionMsg());
								}
							}
						}
						// Update documents in database table crdpg
						// Insert a record in database table ACCPG
						switch (matchedProgRuleInfo.getAmountCntSingle().charAt(0)) {
						case 'A':
						case 'a':
							// Update database table crdpg

							// Initial the updateCrdpgInfo
							updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, matchedProgRuleInfo, dateInfoOut, awardInput);

							if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
								return false;
							}

							// Insert a record in database table ACCPG
							accpgInfo.initialAccpgInfo(accpgInfo, matchedProgRuleInfo, dateInfoOut, awardInput);

							if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
								return false;
							}
							break;
						case 'C':
						case 'c':
							// Update database table crdpg

							// Initial the updateCrdpgInfo
							updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, matchedProgRuleInfo, dateInfoOut, awardInput);

							if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
								return false;
							}

							// Insert a record in database table ACCPG
							accpgInfo.initialAccpgInfo(accpgInfo, matchedProgRuleInfo, dateInfoOut, awardInput);

							if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
								return false;
							}
							break;
						case 'P':
						case 'p':
							// Update database table crdpg
							updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, matchedProgRuleInfo, dateInfoOut, awardInput);

							if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
								return false;
							}
							// Insert a record in database table ACCPG
							accpgInfo.initialAccpgInfo(accpgInfo, matchedProgRuleInfo, dateInfoOut, awardInput);

							if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
								return false;
							}
							break;
						// An uppercase 'S' on the matched rule skips the counter work but still
						// returns true below.
						case 'S':
							break;
						default:
							errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) AMOUNT_CNT_SINGLE undefind (%s)",
									matchedProgRuleInfo.getProgId(), matchedProgRuleInfo.getRuleId(), matchedProgRuleInfo.getAmountCntSingle());
							awardOutput.setErrMsg(errMsg);
							logger.error(errMsg);
							awardOutput.setRcode("3406");
							return false;
						}

						logger.debug("[OR RELATION] processing ok ");
						return true;
					}// End if (tbAwardProgRuleContentInfoList.size() > 0)

					// Matched and possibly won the lottery, but no coupon was granted, so false is
					// returned without counter updates.
					logger.info("=======>This campaign (prog_id = '" + tbAwardProgInfo.getProgId()
							+ "') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!");
					return false;
				} // end if (matchFlag2 == true)

				logger.debug("[OR RELATION] campaign not matched!! ");
				// Update documents in database table crdpg
				// Insert a record in database table ACCPG
				for (int i = 0; i < ruleNum; i++) {
					tmpProgRuleInfo = progRuleList.get(i);
					switch (tmpProgRuleInfo.getAmountCntSingle().charAt(0)) {
					case 'A':
					case 'a':
						// Update database table crdpg

						// Initial the updateCrdpgInfo
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
							return false;
						}

						// Insert a record in database table ACCPG
						accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
							return false;
						}
						break;
					case 'C':
					case 'c':
						// Update database table crdpg

						// Initial the updateCrdpgInfo
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
							return false;
						}

						// Insert a record in database table ACCPG
						accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
							return false;
						}
						break;
					case 'P':
					case 'p':
						// Update database table crdpg
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput) == false) {
							return false;
						}
						// Insert a record in database table ACCPG
						accpgInfo.initialAccpgInfo(accpgInfo, tmpProgRuleInfo, dateInfoOut, awardInput);

						if (DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput) == false) {
							return false;
						}
						break;
					default:
						break;
					}
				}
				return true;
			// A RuleRelation that is neither 'A' nor 'O' is treated as nothing to do and reported
			// as true.
			default:
				return true;
			}
		} catch (SQLException e) {
			logger.error("", e);
			return false;
		}
	}
	
	/**
	 * 初始加值回饋 領取資料表（DiscAward-bonus 折扣金）
	 * 
	 * @param tbAwardPbnldDiscInfo
	 * @param dateInfoOut
	 * @param pointCoupon
	 * @param awardInput
	 * @param tbAwardProgInfo
	 * @param matchedProgRuleInfo
	 */
	public void initialDiscAwardPbnldInfo(TbAwardPbnldDiscInfo tbAwardPbnldDiscInfo, DateInfoOut dateInfoOut, PointCoupon pointCoupon,
			AwardInput awardInput, TbAwardProgInfo tbAwardProgInfo, TbAwardProgRuleInfo matchedProgRuleInfo) {

		// Program and rule ids come from the coupon itself, not from matchedProgRuleInfo, which
		// here supplies only the accumulated transaction value.
		tbAwardPbnldDiscInfo.setProgId(pointCoupon.getProgId());
		tbAwardPbnldDiscInfo.setRuleId(pointCoupon.getRuleId());
		tbAwardPbnldDiscInfo.setSerno(dateInfoOut.getCycleProgSdate());
		tbAwardPbnldDiscInfo.setCardNo(awardInput.getCardInfo().getCardNo());
		tbAwardPbnldDiscInfo.setExpiryDate(awardInput.getCardInfo().getExpiryDate());
		tbAwardPbnldDiscInfo.setLmsInvoiceNo(awardInput.getLmsInvoiceNo());

		// Records the card's discount and its validity dates as they stood in the card info passed
		// in, alongside the new bonus below.
		tbAwardPbnldDiscInfo.setOrigDiscount(awardInput.getCardInfo().getDiscount());
		tbAwardPbnldDiscInfo.setOrigDiscountValidSdate(awardInput.getCardInfo().getDiscountValidSdate());
		tbAwardPbnldDiscInfo.setOrigDiscountValidEdate(awardInput.getCardInfo().getDiscountValidEdate());
		tbAwardPbnldDiscInfo.setOrigPreDiscountValidEdate(awardInput.getCardInfo().getPreDiscountValidEdate());

		// Bonus id, validity, quantity and discount rate are copied from the coupon, so each
		// coupon yields a row with its own values.
		tbAwardPbnldDiscInfo.setBonusId(pointCoupon.getId());
		tbAwardPbnldDiscInfo.setBonusSdate(pointCoupon.getStartDate());
		tbAwardPbnldDiscInfo.setBonusEdate(pointCoupon.getEndDate());
		tbAwardPbnldDiscInfo.setBonusQty(pointCoupon.getQty());
		tbAwardPbnldDiscInfo.setDiscount(pointCoupon.getDiscountRate());
		tbAwardPbnldDiscInfo.setAccumVal(matchedProgRuleInfo.getAccumulationTxnVal());
		tbAwardPbnldDiscInfo.setProgForWhoId(pointCoupon.getProgForWhoId());
		tbAwardPbnldDiscInfo.setTxnSrc(awardInput.getTransFrom());

		tbAwardPbnldDiscInfo.setTermId(awardInput.getTermId());
		tbAwardPbnldDiscInfo.setMerchId(awardInput.getMerchId());
		tbAwardPbnldDiscInfo.setCreditAuthAmt(awardInput.getCreditAuthAmt());
		tbAwardPbnldDiscInfo.setTxnAmt(awardInput.getTransAmt());
		tbAwardPbnldDiscInfo.setCreditAuthCode(awardInput.getCreditAuthCode());
		tbAwardPbnldDiscInfo.setTxnDate(awardInput.getTransDate());
		tbAwardPbnldDiscInfo.setTxnTime(awardInput.getTransTime());

		// Takes characters 4–5 and 6–7 of the transaction date, so a date of 12345678 gives ParMon
		// 56 and ParDay 78. The date needs at least eight characters, or substring throws.
		tbAwardPbnldDiscInfo.setParMon(awardInput.getTransDate().substring(4, 6));
		tbAwardPbnldDiscInfo.setParDay(awardInput.getTransDate().substring(6, 8));

		tbAwardPbnldDiscInfo.setPCode(awardInput.getPCode());
		tbAwardPbnldDiscInfo.setTxnCode(awardInput.getTxnCode());
		// Set only when the input has a currency code; otherwise the holder keeps whatever value
		// it already had.
		if (StringUtil.isEmpty(awardInput.getCurrencyCode()) == false) {
			tbAwardPbnldDiscInfo.setCurrencyCode(awardInput.getCurrencyCode());
		}

		// The row's validity window is the program's award window, not the coupon's own start and
		// end dates.
		tbAwardPbnldDiscInfo.setValidSdate(tbAwardProgInfo.getAwardSdate());
		tbAwardPbnldDiscInfo.setValidStime(tbAwardProgInfo.getAwardStime());
		tbAwardPbnldDiscInfo.setValidEdate(tbAwardProgInfo.getAwardEdate());
		tbAwardPbnldDiscInfo.setValidEtime(tbAwardProgInfo.getAwardEtime());

		String progAwardSDateTime = tbAwardProgInfo.getAwardSdate() + tbAwardProgInfo.getAwardStime();
		String progAwardEDateTime = tbAwardProgInfo.getAwardEdate() + tbAwardProgInfo.getAwardEtime();

		// The same inclusive window test as in doProcess, built here from the transaction date and
		// time concatenated.
		if (UsefulAPI.stringToLong(progAwardSDateTime) <= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
				&& UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime())) <= UsefulAPI
						.stringToLong(progAwardEDateTime)) {
			// Inside the window, a caller marked "L" gets status "0" with every Dw field empty.
			// Any other caller gets status "1", with the Dw fields filled from this transaction's
			// merchant, terminal, date, time and invoice number. DwBatchNo is empty in both cases.
			if (awardInput.getCalledBy().equals("L")) {
				tbAwardPbnldDiscInfo.setStatus("0");
				tbAwardPbnldDiscInfo.setDwMerchId("");
				tbAwardPbnldDiscInfo.setDwTermId("");
				tbAwardPbnldDiscInfo.setDwBatchNo("");
				tbAwardPbnldDiscInfo.setDwTxnDate("");
				tbAwardPbnldDiscInfo.setDwTxnTime("");
				tbAwardPbnldDiscInfo.setDwLmsInvoiceNo("");
			} else {
				tbAwardPbnldDiscInfo.setStatus("1");
				tbAwardPbnldDiscInfo.setDwMerchId(awardInput.getMerchId());
				tbAwardPbnldDiscInfo.setDwTermId(awardInput.getTermId());
				tbAwardPbnldDiscInfo.setDwBatchNo("");
				tbAwardPbnldDiscInfo.setDwTxnDate(awardInput.getTransDate());
				tbAwardPbnldDiscInfo.setDwTxnTime(awardInput.getTransTime());
				tbAwardPbnldDiscInfo.setDwLmsInvoiceNo(awardInput.getLmsInvoiceNo());
			}
		} else {
			// Outside the award window the row gets status "0" and empty Dw fields, whoever the
			// caller is.
			tbAwardPbnldDiscInfo.setStatus("0");
			tbAwardPbnldDiscInfo.setDwMerchId("");
			tbAwardPbnldDiscInfo.setDwTermId("");
			tbAwardPbnldDiscInfo.setDwBatchNo("");
			tbAwardPbnldDiscInfo.setDwTxnDate("");
			tbAwardPbnldDiscInfo.setDwTxnTime("");
			tbAwardPbnldDiscInfo.setDwLmsInvoiceNo("");
		}
		
	}
}
