/*
 * Re-evaluates an accumulated-value campaign for one holder and rule, then grants or reverses
 * bonuses to match. doProcess reads ACCUM_VAL and USED_ACCUM_VAL from TB_AWARD_CRDPG and loads the
 * rule from TB_AWARD_PROG_RULE. It then works out how much accumulated value to grant (accumulated
 * above used) or take back (accumulated below used). getBonusContent builds the bonus items from
 * TB_AWARD_PROG_RULE_CONT and earlier TB_AWARD_PBNLD rows, copying their validity dates into the
 * shared campaign parameters. insertPbnld, insertAccpg and updateCrdpg then record the outcome on
 * the caller's connection. All SQL text passes through one instance field that each method
 * overwrites.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbAwardAccpgInfo;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardAccpgMgr;
import tw.com.jaltetix.service.db.mgr.TbAwardPbnldMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

public class GeneralAccuReCalHandler 
{
	static Logger logger = Logger.getLogger(GeneralAccuReCalHandler.class);
	
	/**
	 * Holds whichever SQL statement was built last; doProcess, updateCrdpg and getBonusContent
	 * each reassign it right before use, so its value only means something immediately after the
	 * assignment.
	 */
	private String sqlCmd;

	/**
	 * Expects reCalProgInfo to map the six key columns to String values; a null map only logs.
	 * Every read and write goes through connFromCaller, and nothing here commits or closes it, so
	 * the caller owns the transaction. Results are appended to the award or redeem list in the
	 * output params of originalTransactionInfo.
	 */
	public void doProcess(HashMap reCalProgInfo, OriginalTransactionInfo originalTransactionInfo, Connection connFromCaller) throws SQLException
	{
		logger.debug("Start reCalGeneralCampaign");

		if (reCalProgInfo != null)
		{
			String progForWhoId = (String)reCalProgInfo.get("PROG_FOR_WHO_ID");
			String progForWho = (String)reCalProgInfo.get("PROG_FOR_WHO");
			String expiryDate = (String)reCalProgInfo.get("EXPIRY_DATE");
			String progId = (String)reCalProgInfo.get("PROG_ID");
			String ruleId = (String)reCalProgInfo.get("RULE_ID");
			String serno = (String)reCalProgInfo.get("SERNO");

			logger.debug("Check CRDPG ==> PROG_FOR_WHO_ID=" + progForWhoId + ";EXPIRY_DATE" + expiryDate + ";PROG_ID=" + progId + ";RULE_ID=" + ruleId + ";SERNO=" + serno);

			// The five values identify one TB_AWARD_CRDPG row; only the first row returned is
			// used.
			sqlCmd = "select ACCUM_VAL, USED_ACCUM_VAL from TB_AWARD_CRDPG " +
					 "where PROG_FOR_WHO_ID=? and EXPIRY_DATE=? and PROG_ID=? and RULE_ID=? and SERNO=?";

			Vector<String> params = new Vector<String>();
			params.add(progForWhoId);
			params.add(expiryDate);
			params.add(progId);
			params.add(ruleId);
			params.add(serno);

			Vector crdpgResult = DbUtil.select(sqlCmd, params, connFromCaller);
			if (crdpgResult != null && crdpgResult.size() > 0)
			{
				Vector tmpRecord = (Vector)crdpgResult.get(0);
				if (tmpRecord != null && tmpRecord.size() > 0)
				{
					// Both columns are cast to Number, so a NULL column value throws
					// NullPointerException here rather than being treated as zero.
					double accumVal = ((Number)tmpRecord.get(0)).doubleValue();
					double usedAccumVal = ((Number)tmpRecord.get(1)).doubleValue();

					// Equivalent to accumVal != usedAccumVal: equal values mean there is nothing
					// to recalculate.
					if (accumVal > usedAccumVal || accumVal < usedAccumVal)
					{
						// Column positions matter: the reads below take MIN and MAX_CAL_UNIT_VAL
						// at 0 and 1, AMOUNT_CNT_SINGLE at 4, and FIX_MULTIPLE_PERCENT through
						// BONUS_CARRY_FLAG at 6 to 9, so reordering this list shifts them.
						sqlCmd = "select MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, MIN_ALLOW_CNT_VAL," +
								 " FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, BONUS_CARRY_FLAG" +
								 " from TB_AWARD_PROG_RULE where PROG_ID=? and RULE_ID=?";
						// params is reused for the rule query, so it must be cleared first or the
						// five CRDPG bindings would precede these two.
						params.clear();
						params.add(progId);
						params.add(ruleId);
						Vector ruleResult = DbUtil.select(sqlCmd, params, connFromCaller);
						if (ruleResult != null && ruleResult.size() > 0)
						{
							Vector ruleRecord = (Vector)ruleResult.get(0);
							if (ruleRecord != null && ruleRecord.size() > 0)
							{
								double minCalUnitVal = ((Number)ruleRecord.get(0)).doubleValue();
								double maxCalUnitVal = ((Number)ruleRecord.get(1)).doubleValue();
								String amountCntSingle = (String)ruleRecord.get(4);
                                String fixMultPercent = (String)ruleRecord.get(6);
                                double multipleBasis = ((Number)ruleRecord.get(7)).doubleValue();
                                int maxMultiple = ((Number)ruleRecord.get(8)).intValue();
                                String bonusCarryFlag = (String)ruleRecord.get(9);

								// Only rules whose AMOUNT_CNT_SINGLE is A or C are handled as
								// accumulative; any other value only logs.
								if ("A".equals(amountCntSingle) || "C".equals(amountCntSingle))
								{
									// Award branch: the surplus accumVal - usedAccumVal must reach
									// at least one MIN_CAL_UNIT_VAL.
									if (accumVal > usedAccumVal && (accumVal - usedAccumVal >= minCalUnitVal))
									{
										double awardUsedAccumVal = 0d;
										double awardUsedMultiple = 0d;

										switch (fixMultPercent.charAt(0))
										{
										case 'F': // 固定倍數
											// Truncates the surplus to whole units: accum 750,
											// used 200, min 100 gives 550/100 = 5.5, so multiple 5
											// and 500 of value consumed, while the remaining 50 is
											// left for a later run.
											awardUsedMultiple = (double)((int)((accumVal - usedAccumVal) / minCalUnitVal));
											awardUsedAccumVal = minCalUnitVal * awardUsedMultiple;
											break;

										case 'P': // 比例
											// Computed exactly as in the F case; the percentage
											// only matters later, when getBonusContent applies
											// AMT_PERCENT to awardUsedAccumVal.
											awardUsedMultiple = (double)((int)((accumVal - usedAccumVal) / minCalUnitVal));
											awardUsedAccumVal = minCalUnitVal * awardUsedMultiple;
											break;

										case 'M': // 倍數基礎
											// A surplus below one MULTIPLE_BASIS leaves both
											// values at zero, so nothing is awarded.
											if (accumVal - usedAccumVal >= multipleBasis)
											{
												int maxCanUseMultiple = (int)((accumVal - usedAccumVal) / multipleBasis);
												// A MAX_MULTIPLE of zero or less means no cap;
												// subtracting the remainder gives the same
												// whole-basis amount, e.g. surplus 550 and basis 200
												// give 550 - 150 = 400 with multiple 2.
												if (maxMultiple <= 0)
												{
													awardUsedMultiple = maxCanUseMultiple;
													awardUsedAccumVal = (accumVal - usedAccumVal) - ((accumVal - usedAccumVal) % multipleBasis);
												}
												else
												{
													// Capped case: surplus 550, basis 200 and cap 1 give
													// maxCanUseMultiple 2, which exceeds the cap, so
													// only 1 × 200 = 200 is used.
													if (maxCanUseMultiple <= maxMultiple)
													{
														awardUsedMultiple = (double)maxCanUseMultiple;
														awardUsedAccumVal = multipleBasis * (double)maxCanUseMultiple;
													}
													else
													{
														awardUsedMultiple = maxMultiple;
														awardUsedAccumVal = multipleBasis * maxMultiple;
													}
												}
											}
											break;

										// An unknown flag leaves awardUsedAccumVal at 0, which the
										// check below turns into a log line only.
										default:
											logger.debug("Undefind FIX_MULTIPLE_PERCENT [" + fixMultPercent + "]");
											break;
										}

										// 查詢給獎規則內容
										if (awardUsedAccumVal > 0)
										{
											// getBonusContent must run before insertPbnld because
											// it stores the earlier award row's validity dates in
											// the campaign params that insertPbnld then reads.
											LinkedList<PointCoupon> awardPointCoupon =
												getBonusContent(connFromCaller, awardUsedAccumVal, progId, ruleId,
															    progForWhoId, fixMultPercent, awardUsedMultiple, bonusCarryFlag,
															    originalTransactionInfo);

											// 符合條件的話則新增資料
											if (awardPointCoupon != null && awardPointCoupon.size() > 0)
											{
												AwardContent rewardCondent = new AwardContent();
												rewardCondent.setProgId(progId);
												rewardCondent.setRuleId(ruleId);
												rewardCondent.setPointCouponList(awardPointCoupon);
												rewardCondent.setPointCouponCnt(awardPointCoupon.size());

												// The three writes share connFromCaller. P marks the
												// PBNLD rows as an award and picks the reward
												// transaction code, while false keeps the amount
												// positive in ACCPG and adds it in CRDPG.
												insertPbnld(connFromCaller, originalTransactionInfo, rewardCondent, serno, "P");
												insertAccpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno, progForWho, progForWhoId, awardUsedAccumVal, false);
												updateCrdpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno, progForWhoId, expiryDate, awardUsedAccumVal, false);

												// The output list may not exist yet, so it is
												// created on first use and set back onto the output
												// params.
												LinkedList<AwardContent> rewardContentList = originalTransactionInfo.getReCalAccuInfo().getOutputParams().getAwardContent();
												if (rewardContentList == null)
												{
													rewardContentList = new LinkedList<AwardContent>();
												}
												rewardContentList.add(rewardCondent);
												originalTransactionInfo.getReCalAccuInfo().getOutputParams().setAwardContent(rewardContentList);
											}
										}
										else
											logger.debug("awardUsedAccumVal = 0");
									}
									else if (accumVal < usedAccumVal && (usedAccumVal >= minCalUnitVal))
									{
										// Redeem branch, taken when more value has been used than
										// is now accumulated; it computes how much previously
										// awarded value to reverse.
										double redeemUsedAccumVal = 0d;
										double redeemUsedMultiple = 0d;

										switch (fixMultPercent.charAt(0))
										{
										case 'F': // 固定倍數
											// Removes whole units from the used value until it no
											// longer exceeds accumVal, so the reversal rounds up.
											// Accum 250, used 500 and min 100 take three steps
											// (400, 300, 200), giving multiple 3 and 300 reversed.
											// The minCalUnitVal > 0 test stops the loop from
											// running forever on a zero unit.
											double tmpusedAccumVal = usedAccumVal;
											while (minCalUnitVal > 0 && accumVal < tmpusedAccumVal)
											{
												redeemUsedMultiple = redeemUsedMultiple + 1;
												tmpusedAccumVal = tmpusedAccumVal - minCalUnitVal;
												redeemUsedAccumVal = redeemUsedAccumVal + minCalUnitVal;
											}
											break;

										case 'P': // 比例
											// Same stepping as the F case; the percentage is
											// applied later to redeemUsedAccumVal.
											tmpusedAccumVal = usedAccumVal;
											while (minCalUnitVal > 0 && accumVal < tmpusedAccumVal)
											{
												redeemUsedMultiple = redeemUsedMultiple + 1;
												tmpusedAccumVal = tmpusedAccumVal - minCalUnitVal;
												redeemUsedAccumVal = redeemUsedAccumVal + minCalUnitVal;
											}
											break;

										case 'M': // 倍數基礎
											// Steps down by MULTIPLE_BASIS in the same way; no
											// MAX_MULTIPLE cap applies to a reversal.
											if (usedAccumVal >= multipleBasis)
											{
												tmpusedAccumVal = usedAccumVal;
												while (accumVal < tmpusedAccumVal)
												{
													redeemUsedMultiple = redeemUsedMultiple + 1;
													tmpusedAccumVal = tmpusedAccumVal - multipleBasis;
													redeemUsedAccumVal = redeemUsedAccumVal + multipleBasis;
												}
											}
											break;

										default:
											logger.debug("Undefind FIX_MULTIPLE_PERCENT [" + fixMultPercent + "]");
											break;
										}

										// 查詢給獎規則內容
										if (redeemUsedAccumVal > 0)
										{
											// redeemUsedMultiple feeds the F and M quantity, so
											// the reversed coupon quantity equals what that many
											// units earn.
											LinkedList<PointCoupon> redeemPointCoupon =
												getBonusContent(connFromCaller, redeemUsedAccumVal, progId, ruleId,
															    progForWhoId, fixMultPercent, redeemUsedMultiple, bonusCarryFlag,
															    originalTransactionInfo);

											// 符合條件的話則新增資料
											if (redeemPointCoupon != null && redeemPointCoupon.size() > 0)
											{
												AwardContent redeemCondent = new AwardContent();
												redeemCondent.setProgId(progId);
												redeemCondent.setRuleId(ruleId);
												redeemCondent.setPointCouponList(redeemPointCoupon);
												redeemCondent.setPointCouponCnt(redeemPointCoupon.size());

												// M marks the PBNLD rows as a reversal and selects
												// the redeem transaction code; true stores a
												// negative USED_ACCUM_VAL in ACCPG and subtracts in
												// CRDPG, also decrementing AWARD_CNT.
												insertPbnld(connFromCaller, originalTransactionInfo, redeemCondent, serno, "M");
												insertAccpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno, progForWho, progForWhoId, redeemUsedAccumVal, true);
												updateCrdpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno, progForWhoId, expiryDate, redeemUsedAccumVal, true);

												// Reversals go to the separate redeem list, created
												// on first use.
												LinkedList<AwardContent> redeemContentList = originalTransactionInfo.getReCalAccuInfo().getOutputParams().getRedeemContent();
												if (redeemContentList == null)
												{
													redeemContentList = new LinkedList<AwardContent>();
												}
												redeemContentList.add(redeemCondent);
												originalTransactionInfo.getReCalAccuInfo().getOutputParams().setRedeemContent(redeemContentList);
											}
										}
										else
											logger.debug("awardUsedAccumVal = 0");
									}
									else
									{
										// Reached when the direction of the gap is known but its
										// threshold test fails, e.g. a surplus smaller than
										// MIN_CAL_UNIT_VAL.
										logger.debug("       ACCUM_VAL = " + accumVal);
										logger.debug("  USED_ACCUM_VAL = " + usedAccumVal);
										logger.debug("MIN_CAL_UNIT_VAL = " + minCalUnitVal);
										logger.debug("MAX_CAL_UNIT_VAL = " + maxCalUnitVal);
									}
								}
								else
									logger.debug("Doesn't an accumulative campaign [AMOUNT_CNT_SINGLE=" + amountCntSingle + "]");
							}
							else
								logger.debug("Select TB_AWARD_PROG_RULE not found ....");
						}
						else
							logger.debug("Select TB_AWARD_PROG_RULE not found ....");
					}
					else
						logger.debug("ACCUM_VAL is equal to USED_ACCUM_VAL");
				}
				else
					logger.debug("Select TB_AWARD_CRDPG not found ....");
			}
			else
				logger.debug("Select TB_AWARD_CRDPG not found ....");
		}
		else
			logger.debug("reCalProgInfo is null");
	}

	/**
	 * Writes one TB_AWARD_PBNLD row per non-null coupon, combining coupon values with transaction
	 * details from originalTransactionInfo. A sign of P means an award, and any other value a
	 * reversal. The manager is created lazily, so an empty or all-null list performs no insert.
	 */
	protected void insertPbnld(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo, AwardContent bonusCondent, String serno, String sign) throws SQLException
	{
		LinkedList<PointCoupon> pointCouponList = bonusCondent.getPointCouponList();
		int numPC = (pointCouponList == null ? 0 : pointCouponList.size());
		TbAwardPbnldMgr tbAwardPbnldMgr = null;
		PointCoupon pointCoupon = null;

		for (int i=0; i<numPC; i++)
		{
			pointCoupon = pointCouponList.get(i);
			if (pointCoupon != null)
			{
				TbAwardPbnldInfo tbAwardPbnldInfo = new TbAwardPbnldInfo();
				tbAwardPbnldInfo.setProgId(pointCoupon.getProgId());
				tbAwardPbnldInfo.setRuleId(pointCoupon.getRuleId());
				tbAwardPbnldInfo.setSerno(serno);
				tbAwardPbnldInfo.setCardNo(originalTransactionInfo.getCardNo());
				tbAwardPbnldInfo.setExpiryDate(originalTransactionInfo.getExpiryDate());
				// Rows carry the refund/cancel invoice number, whereas getBonusContent searches
				// earlier rows by getLmsInvoiceNo.
				tbAwardPbnldInfo.setLmsInvoiceNo(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
				tbAwardPbnldInfo.setBonusId(pointCoupon.getId());
				tbAwardPbnldInfo.setBonusSdate(pointCoupon.getStartDate());
				tbAwardPbnldInfo.setBonusEdate(pointCoupon.getEndDate());
				tbAwardPbnldInfo.setBonusQty(pointCoupon.getQty());
				tbAwardPbnldInfo.setProgForWhoId(pointCoupon.getProgForWhoId());
				tbAwardPbnldInfo.setTxnSrc(originalTransactionInfo.getTxnSrc());
				
				tbAwardPbnldInfo.setTermId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getTermId());
				tbAwardPbnldInfo.setMerchId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getMerchId());
				tbAwardPbnldInfo.setCreditAuthAmt(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCreditAuthAmt());
				tbAwardPbnldInfo.setTxnAmt(originalTransactionInfo.getReCalAccuInfo().getInputParams().getTransAmt());
				tbAwardPbnldInfo.setCreditAuthCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCreditAuthCode());
				tbAwardPbnldInfo.setTxnDate(originalTransactionInfo.getTransDate());
				tbAwardPbnldInfo.setTxnTime(originalTransactionInfo.getTransTime());
				// Characters 4-5 and 6-7 of TransDate become the partition month and day; a string
				// shorter than eight characters throws StringIndexOutOfBoundsException.
				tbAwardPbnldInfo.setParMon(originalTransactionInfo.getTransDate().substring(4, 6));
				tbAwardPbnldInfo.setParDay(originalTransactionInfo.getTransDate().substring(6, 8));
				tbAwardPbnldInfo.setPCode(originalTransactionInfo.getPCode());
				if ("P".equals(sign))
					tbAwardPbnldInfo.setTxnCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getRewardTxnCode());
				else
					tbAwardPbnldInfo.setTxnCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getRedeemTxnCode());
				tbAwardPbnldInfo.setCardProduct(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCardProduct());
				// The currency code is set only when non-empty, leaving the info object's own
				// value otherwise.
				if (!StringUtil.isEmpty(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCurrencyCode()))
					tbAwardPbnldInfo.setCurrencyCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCurrencyCode());
				
				// 從活動參數取得效期
				String awardSdate = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidSdate(); 
				// These were filled in by getBonusContent from an earlier PBNLD row, so they
				// reflect that row's validity window.
				String awardEdate = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidEdate();
				String awardStime = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidStime();
				String awardEtime = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidEtime();	
									
				tbAwardPbnldInfo.setValidSdate(awardSdate); 
				tbAwardPbnldInfo.setValidStime(awardStime);
				tbAwardPbnldInfo.setValidEdate(awardEdate);
				tbAwardPbnldInfo.setValidEtime(awardEtime);
				// Date and time strings are concatenated and parsed as longs so the window
				// compares numerically. A transaction inside the inclusive window gets status 1
				// and the dw fields, otherwise it gets status 0 with blank dw fields. A null
				// validity field throws NullPointerException in concat.
				if (UsefulAPI.stringToLong(awardSdate.concat(awardStime)) <= UsefulAPI.stringToLong(originalTransactionInfo.getTransDate().concat(originalTransactionInfo.getTransTime())) &&
					UsefulAPI.stringToLong(originalTransactionInfo.getTransDate().concat(originalTransactionInfo.getTransTime())) <= UsefulAPI.stringToLong(awardEdate.concat(awardEtime)))
				{
					// 在活動效期內
					tbAwardPbnldInfo.setStatus("1");
					// 所以入主計點資料的 dw欄位
					tbAwardPbnldInfo.setDwMerchId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getMerchId());
					tbAwardPbnldInfo.setDwTermId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getTermId());
					tbAwardPbnldInfo.setDwBatchNo("");
					tbAwardPbnldInfo.setDwTxnDate(originalTransactionInfo.getTransDate());
					tbAwardPbnldInfo.setDwTxnTime(originalTransactionInfo.getTransTime());
					tbAwardPbnldInfo.setDwLmsInvoiceNo(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
				}
				else
				{
					tbAwardPbnldInfo.setStatus("0");
					tbAwardPbnldInfo.setDwMerchId("");
					tbAwardPbnldInfo.setDwTermId("");
					tbAwardPbnldInfo.setDwBatchNo("");
					tbAwardPbnldInfo.setDwTxnDate("");
					tbAwardPbnldInfo.setDwTxnTime("");
					tbAwardPbnldInfo.setDwLmsInvoiceNo("");
				}
				tbAwardPbnldInfo.setSign(sign);

				if (tbAwardPbnldMgr == null)
				{
					tbAwardPbnldMgr = new TbAwardPbnldMgr(connFromCaller);
				}
				tbAwardPbnldMgr.insert(tbAwardPbnldInfo);
			}
		}
	}

	/**
	 * Adds one TB_AWARD_ACCPG history row for this recalculation. AWARD_CNT is 1 for a positive
	 * amount, and USED_ACCUM_VAL is negated for a redemption, so 300 reversed is stored as -300.
	 * Status is always 1.
	 */
	protected void insertAccpg(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo, String progId, String ruleId, String serno, String progForWho, String progForWhoId, double amount, boolean isRedeem) throws SQLException
	{
		TbAwardAccpgInfo tbAwardAccpgInfo = new TbAwardAccpgInfo();
		if (amount > 0)
			tbAwardAccpgInfo.setAwardCnt(1);
		else
			tbAwardAccpgInfo.setAwardCnt(0);
		tbAwardAccpgInfo.setProgId(progId);
		tbAwardAccpgInfo.setRuleId(ruleId);
		tbAwardAccpgInfo.setSerno(serno);
		tbAwardAccpgInfo.setCardNo(originalTransactionInfo.getCardNo());
		tbAwardAccpgInfo.setExpiryDate(originalTransactionInfo.getExpiryDate());
		tbAwardAccpgInfo.setLmsInvoiceNo(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
		tbAwardAccpgInfo.setProgForWho(progForWho);
		
		tbAwardAccpgInfo.setTermId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getTermId());
		tbAwardAccpgInfo.setMerchId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getMerchId());
		
		tbAwardAccpgInfo.setProgForWhoId(progForWhoId);
		if (isRedeem)
			tbAwardAccpgInfo.setUsedAccumVal(-amount);
		else
			tbAwardAccpgInfo.setUsedAccumVal(amount);
		tbAwardAccpgInfo.setStatus("1");
		tbAwardAccpgInfo.setTxnDate(originalTransactionInfo.getTransDate());
		tbAwardAccpgInfo.setTxnTime(originalTransactionInfo.getTransTime());

		TbAwardAccpgMgr tbAwardAccpgMgr = new TbAwardAccpgMgr(connFromCaller);
		tbAwardAccpgMgr.insert(tbAwardAccpgInfo);
	}

	/**
	 * Adjusts the CRDPG row that doProcess read, in place; the sign built into the SQL text
	 * decides whether AWARD_CNT moves by one and USED_ACCUM_VAL by amount up or down. With used
	 * 200 and an award of 500, USED_ACCUM_VAL becomes 700. The next run then sees accum 750
	 * against used 700, a surplus below the unit of 100, so it stops.
	 */
	protected void updateCrdpg(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo, String progId, String ruleId, String serno, String progForWhoId, String expiryDate, double amount, boolean isRedeem) throws SQLException
	{
		sqlCmd = "update TB_AWARD_CRDPG set " +
		         "AWARD_CNT = AWARD_CNT" + (isRedeem ? "-" : "+") + "1, " +
		         "USED_ACCUM_VAL = USED_ACCUM_VAL" + (isRedeem ? "-" : "+") + "?, " +
		         "TXN_DATE=?, " +
		         "TXN_TIME=? " +
		         "where " +
		         "PROG_FOR_WHO_ID=? and EXPIRY_DATE=? and PROG_ID=? and RULE_ID=? and SERNO=?";

		Vector<String> params = new Vector<String>();
		// Bind order must match the placeholders: amount first, then date, time and the five key
		// columns; amount is bound as its Double.toString text, e.g. 500.0.
		params.add(Double.toString(amount));
		params.add(originalTransactionInfo.getTransDate());
		params.add(originalTransactionInfo.getTransTime());

		params.add(progForWhoId);
		params.add(expiryDate);
		params.add(progId);
		params.add(ruleId);
		params.add(serno);

		DbUtil.sqlAction(sqlCmd, params, connFromCaller);
	}

	/**
	 * Builds one PointCoupon per TB_AWARD_PROG_RULE_CONT row of the rule, taking bonus dates from
	 * a matching earlier PBNLD row and computing quantity from the multiple or percentage. If any
	 * bonus lacks such a row it returns null, dropping coupons already built, so doProcess writes
	 * nothing. With no content rows it also returns null. As a side effect it overwrites the
	 * campaign validity params with the last PBNLD row found.
	 */
	private LinkedList<PointCoupon> getBonusContent(Connection connFromCaller, double amount, String progId,
													String ruleId, String progForWhoId, String fixMultPercent,
													double maxCanUseMultiple, String bonusCarryFlag,
													OriginalTransactionInfo originalTransactionInfo) throws SQLException
	{
		sqlCmd = "select PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT from TB_AWARD_PROG_RULE_CONT " +
				 "where PROG_ID=? and RULE_ID=?";
		Vector<String> params = new Vector<String>();
		params.add(progId);
		params.add(ruleId);
		// The params vector is cleared and refilled for each PBNLD lookup inside the loop.
		Vector ruleCntResult = DbUtil.select(sqlCmd, params, connFromCaller);
		LinkedList<PointCoupon> pointCouponInfoList = null;

		if (ruleCntResult != null && ruleCntResult.size() > 0)
		{
			for (int i=0; i<ruleCntResult.size(); i++)
			{
				Vector ruleCntRecord = (Vector)ruleCntResult.get(i);
				if (ruleCntRecord != null && ruleCntRecord.size() > 0)
				{
					// Positions follow the select list: BONUS_ID at 3, BONUS_QTY at 6, AMT_PERCENT
					// at 7.
					String bonusId = (String)ruleCntRecord.get(3);
					double bonusQty = ((Number)ruleCntRecord.get(6)).doubleValue();
					double amtPercent = ((Number)ruleCntRecord.get(7)).doubleValue();

					PointCoupon pointCoupon = new PointCoupon();
					pointCoupon.setId(bonusId);

					// First tries the PBNLD row tied to the original invoice number; rownum < 2
					// keeps at most one row.
					sqlCmd = "select * from (select BONUS_SDATE, BONUS_EDATE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, rownum from TB_AWARD_PBNLD where PROG_ID=? and RULE_ID=? and CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and LMS_INVOICE_NO=?) where rownum < 2";
					params.clear();
					params.add(progId);
					params.add(ruleId);
					params.add(originalTransactionInfo.getCardNo());
					params.add(originalTransactionInfo.getExpiryDate());
					params.add(bonusId);
					params.add(originalTransactionInfo.getLmsInvoiceNo());
					Vector pbnldResult = DbUtil.select(sqlCmd, params, connFromCaller);
					if (pbnldResult == null || pbnldResult.size() <= 0)
					{
						// Fallback lookup: the earliest STATUS 1 row for the same card and bonus
						// at or after the original date and time. A null date or time part becomes
						// an empty string, so the lower bound is then just the other part.
						sqlCmd = "select * from (select BONUS_SDATE, BONUS_EDATE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, rownum from TB_AWARD_PBNLD where PROG_ID=? and RULE_ID=? and CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and STATUS='1' and TXN_DATE||TXN_TIME >= ? order by TXN_DATE||TXN_TIME) where rownum < 2";
						params.clear();
						params.add(progId);
						params.add(ruleId);
						params.add(originalTransactionInfo.getCardNo());
						params.add(originalTransactionInfo.getExpiryDate());
						params.add(bonusId);
						params.add((originalTransactionInfo.getOrigTransDate() == null ? "" : originalTransactionInfo.getOrigTransDate()) +
										(originalTransactionInfo.getOrigTransTime() == null ? "" : originalTransactionInfo.getOrigTransTime()));
						pbnldResult = DbUtil.select(sqlCmd, params, connFromCaller);
						if (pbnldResult == null || pbnldResult.size() <= 0)
						{
							logger.debug("Can't find the bonus id[" + bonusId + "] from TB_AWARD_PBNLD");
							return null;
						}

						// Skips null records until one is found; with rownum < 2 there is at most
						// one row to scan.
						Vector pbnldRecord = (Vector)pbnldResult.get(0);
						int idx = 1;
						while (pbnldRecord == null && idx < pbnldResult.size())
						{
							pbnldRecord = (Vector)pbnldResult.get(idx);
							idx++;
						}

						if (pbnldRecord == null)
						{
							logger.debug("Can't find the bonus id[" + bonusId + "] from TB_AWARD_PBNLD");
							return null;
						}

						logger.debug("Get Bonus Valid Date from PBNLD Award Record ...");
						pointCoupon.setStartDate((String)pbnldRecord.get(0));
						pointCoupon.setEndDate((String)pbnldRecord.get(1));
						// Writes directly into the shared campaign params, which insertPbnld later
						// reads for validity and status.
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidSdate((String)pbnldRecord.get(2));
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEdate((String)pbnldRecord.get(3));
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidStime((String)pbnldRecord.get(4));
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEtime((String)pbnldRecord.get(5));
					}
					else
					{
						Vector pbnldRecord = (Vector)pbnldResult.get(0);
						if (pbnldRecord == null)
						{
							logger.debug("Can't find the bonus id[" + bonusId + "] from TB_AWARD_PBNLD");
							return null;
						}
						
						logger.debug("Get Bonus Valid Date from original transaction ...");
						pointCoupon.setStartDate((String)pbnldRecord.get(0));
						pointCoupon.setEndDate((String)pbnldRecord.get(1));
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidSdate((String)pbnldRecord.get(2));
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEdate((String)pbnldRecord.get(3));
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidStime((String)pbnldRecord.get(4));
						originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEtime((String)pbnldRecord.get(5));						
					}

					// Flags other than F, M or P leave the quantity unset.
					switch (fixMultPercent.charAt(0))
					{
					case 'F':
					case 'M':
						logger.debug("maxCanUseMultiple = " + maxCanUseMultiple);
						logger.debug("bonusQty = " + bonusQty);
						// Quantity scales the per-unit BONUS_QTY by the multiple: 5 units × 10
						// gives 50.
						pointCoupon.setQty(maxCanUseMultiple * bonusQty); // FIXME: 要加上處理進位資訊
						break;

					case 'P':
						// Percentage of consumed value: 550 × 3 / 100 = 16.5, which becomes 16
						// with flag 0, 17 with flag 2, and UsefulAPI.roundOff's result with flag
						// 1; any other flag floors it.
						double tmpQty = (amount * amtPercent / 100);
						switch (bonusCarryFlag.charAt(0))
						{
						case '0': // 捨去
							pointCoupon.setQty(Math.floor(tmpQty));
							break;

						case '1': // 四捨五入
							pointCoupon.setQty(UsefulAPI.roundOff(tmpQty));
							break;

						case '2': // 進位
							pointCoupon.setQty(Math.ceil(tmpQty));
							break;

						default:
							pointCoupon.setQty(Math.floor(tmpQty)); // FIXME: 要加上處理進位資訊
							break;
						}
						break;
					}
					pointCoupon.setProgId(progId);
					pointCoupon.setRuleId(ruleId);
					pointCoupon.setProgForWhoId(progForWhoId);

					// The list is created only when the first coupon is added, so it stays null if
					// every content record is null or empty.
					if (pointCouponInfoList == null)
						pointCouponInfoList = new LinkedList<PointCoupon>();
					pointCouponInfoList.add(pointCoupon);
				}
			}
			return pointCouponInfoList;
		}
		else
			return pointCouponInfoList;
	}
}
