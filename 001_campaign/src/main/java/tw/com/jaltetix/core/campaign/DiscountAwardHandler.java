/*
 * Decides and stores discount-card awards in two phases. processMatch runs for one campaign row
 * and acts only when its campaign type is "15". It checks the per-who award caps for the whole
 * valid period and, for cycle campaigns, the current cycle. It then runs BasicAccumulateRule and
 * ProgRuleDecision, which put matched awards into discAwardOutput. processFinishMatch later reads
 * that output, keeps the single best discount coupon, and writes it to TB_CARD_EXT and the
 * discount history table when it beats the card's current discount. Both phases share the CardInfo
 * inside AwardInput, which fillCurrentCardDiscInfo loads from the database once and marks as
 * already selected. Every query runs on the Connection the caller passes in.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAwardDiscHistoryInfo;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbCardExtInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardDiscHistoryMgr;
import tw.com.jaltetix.service.db.mgr.TbCardExtMgr;
import tw.com.jaltetix.util.DbUtil;

public class DiscountAwardHandler {

	private static Logger logger = Logger.getLogger(DiscountAwardHandler.class);
	/**
	 * Kept only to be handed to each ProgRuleDecision built in processMatch.
	 */
	private BonusExpiryDateCal bonusExpiryDateCal = null;	
	
	public DiscountAwardHandler(BonusExpiryDateCal bonusExpiryDateCal) {
		this.bonusExpiryDateCal = bonusExpiryDateCal;
	}
	
	
	/**
	 * Returns false as soon as any step fails or stops the match. Returns true when the map is
	 * null, the campaign type is not "15", or the rule decision finishes. Matched awards are not
	 * returned; they go into discAwardOutput for processFinishMatch.
	 */
	public boolean processMatch(AwardInput awardInput, AwardOutput discAwardOutput, DateInfoOut dateInfoOut, HashMap tbAwardProgRecordMap, Connection connFromCaller)
										throws SQLException {
		logger.debug("===== Start Process Discount Card Award =====");
			// A null map yields null here, so the method skips all work and returns true.
			TbAwardProgInfo tbAwardProgInfo = mappingMap2Info(tbAwardProgRecordMap);
			// --campaign type 15: discount card
			if((tbAwardProgInfo != null) && ("15".equals(tbAwardProgInfo.getCampaignType()))) {
				logger.debug("Process Prog : " + tbAwardProgInfo.getProgId());
				String errMsg = null;
				// The who-id and expiry date start empty and are filled by
				// Campaign.getProgForWhoIdAndExpiryDate; on failure its error message is already
				// in discAwardOutput.
				ProgForWhoInfo progForWhoInfo = new ProgForWhoInfo();	
				progForWhoInfo.setProgForWho(tbAwardProgInfo.getProgForWho());
				progForWhoInfo.setProgId(tbAwardProgInfo.getProgId());
				progForWhoInfo.setExpiryDate("");
				progForWhoInfo.setProgForWhoId("");
				if(Campaign.getProgForWhoIdAndExpiryDate(progForWhoInfo, awardInput, discAwardOutput) == false) {
					logger.debug(discAwardOutput.getErrMsg());
					return false;
				}
				logger.debug("ProgForWhoId = " + progForWhoInfo.getProgForWhoId());
				
				boolean whoAwardCntAccumulationReachMax = false;
				WhoAwardRedeemCntInfo whoAwardRedeemCntInfo = new WhoAwardRedeemCntInfo();
				int whoAwardCntAccumulation = 0;
				// A null or non-positive MAX_WHO_AWARD_CNT means no whole-period cap, so the
				// reach-max flag stays false.
				if((tbAwardProgInfo.getMaxWhoAwardCnt() != null) && (tbAwardProgInfo.getMaxWhoAwardCnt().intValue() > 0)) {
					whoAwardRedeemCntInfo.setProgId(tbAwardProgInfo.getProgId());
					whoAwardRedeemCntInfo.setProgForWho(tbAwardProgInfo.getProgForWho());
					whoAwardRedeemCntInfo.setStartDate(tbAwardProgInfo.getValidSdate());  //可參加期間 start date
					whoAwardRedeemCntInfo.setEndDate(tbAwardProgInfo.getValidEdate());  //可參加期間 end date
					// The same WhoAwardRedeemCntInfo is reused by the cycle check below, which
					// overwrites its dates.
					if(DBAccessUtil.getDiscWhoAwardCntAccumulation(whoAwardRedeemCntInfo, progForWhoInfo, connFromCaller) == false) {
						return false;
					}
					whoAwardCntAccumulation = whoAwardRedeemCntInfo.getCnt();
					//-扣除已取消之獎項
					String sqlCmd = "select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) from TB_AWARD_PBNLD_DISC where PROG_FOR_WHO_ID = ? and PROG_ID = ? and STATUS = ? and TXN_DATE between ? and ?";
					Vector<String> params = new Vector<String>();
					params.add(progForWhoInfo.getProgForWhoId());
					params.add(tbAwardProgInfo.getProgId());
					params.add("S");
					params.add(tbAwardProgInfo.getValidSdate());
					params.add(tbAwardProgInfo.getValidEdate());
					int negativeCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller);
					//-Check if over max award count
					if((whoAwardCntAccumulation - negativeCnt) < tbAwardProgInfo.getMaxWhoAwardCnt().intValue()) {
						whoAwardCntAccumulationReachMax = false;
					} else {
						// The message shows the raw count before cancellations are subtracted and
						// is only logged.
						errMsg = String.format("prog for who (%s), (C: card, M:associator, A:account, U:cust) current award count(%d), Prod Id = %s whose period(%s~%s) total max award count (%d)", 
															whoAwardRedeemCntInfo.getProgForWho(), 
															whoAwardCntAccumulation,
															whoAwardRedeemCntInfo.getProgId(),
															whoAwardRedeemCntInfo.getStartDate(),
															whoAwardRedeemCntInfo.getEndDate(),
															tbAwardProgInfo.getMaxWhoAwardCnt().intValue());
						logger.debug(errMsg);
						whoAwardCntAccumulationReachMax = true;				
					}
				}
				logger.debug("whoAwardCntAccumulationReachMax = " + whoAwardCntAccumulationReachMax + " for this campaign (prog_id = '" + tbAwardProgInfo.getProgId() + "')!!");
				logger.debug("ProgForWhoId = " + progForWhoInfo.getProgForWhoId());

				//check to see if over the max winner cnt who can be awarded in a cycle period							
				boolean whoCycleAwardCntAccumulationReachMax = false;
				int whoCycleAwardCntAccumulation = 0;
				// --如果是cycle才算人數,非cycle 不算
				if("C".equals(tbAwardProgInfo.getPeriodType())
					&& (tbAwardProgInfo.getMaxWhoCycleAwardCnt() != null) && (tbAwardProgInfo.getMaxWhoCycleAwardCnt().intValue() > 0)) {
					whoAwardRedeemCntInfo.setProgId(tbAwardProgInfo.getProgId());
					whoAwardRedeemCntInfo.setProgForWho(tbAwardProgInfo.getProgForWho());
					whoAwardRedeemCntInfo.setStartDate(dateInfoOut.getCycleProgSdate());  //這次集點活動所歸屬的週期開始日期   
					whoAwardRedeemCntInfo.setEndDate(dateInfoOut.getCycleProgEdate());  //這次集點活動所歸屬的週期結束日期
					if(DBAccessUtil.getDiscWhoAwardCntAccumulation(whoAwardRedeemCntInfo, progForWhoInfo, connFromCaller) == false) {
						return false;
					}
					whoCycleAwardCntAccumulation = whoAwardRedeemCntInfo.getCnt();
					//-扣除已取消之獎項
					String sqlCmd = "select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) from TB_AWARD_PBNLD_DISC where PROG_FOR_WHO_ID = ? and PROG_ID = ? and STATUS = ? and TXN_DATE between ? and ?";
					Vector<String> params = new Vector<String>();
					params.add(progForWhoInfo.getProgForWhoId());
					params.add(tbAwardProgInfo.getProgId());
					params.add("S");
					params.add(dateInfoOut.getCycleProgSdate());
					params.add(dateInfoOut.getCycleProgEdate());
					int negativeCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller);
					//-Check if over max award count
					if((whoCycleAwardCntAccumulation - negativeCnt) < tbAwardProgInfo.getMaxWhoCycleAwardCnt().intValue()) {
						whoCycleAwardCntAccumulationReachMax = false;
					} else {
						errMsg = String.format("prog for who (%s), (C:card, M:associator, A:account, U:cust) current award count(%d), (Prod Id = %s), whose period(%s~%s) total max award count (%d)",
														whoAwardRedeemCntInfo.getProgForWho(),
														whoCycleAwardCntAccumulation,
														whoAwardRedeemCntInfo.getProgId(),
														whoAwardRedeemCntInfo.getStartDate(),
														whoAwardRedeemCntInfo.getEndDate(),
														tbAwardProgInfo.getMaxWhoCycleAwardCnt().intValue());
						logger.debug(errMsg);
						whoCycleAwardCntAccumulationReachMax = true;				
					}
				}
				logger.debug("whoCycleAwardCntAccumulationReachMax = " + whoCycleAwardCntAccumulationReachMax + " for this campaign (prog_id = '" + tbAwardProgInfo.getProgId() + "')!!");					
				logger.debug("ProgForWhoId = " + progForWhoInfo.getProgForWhoId());
				
				//==================
				//execute group rule
				//==================
				//--get rule list
				List<TbAwardProgRuleInfo> progRuleList = DBAccessUtil.getProgRuleList(tbAwardProgInfo, progForWhoInfo, connFromCaller);
				// A campaign without rules cannot award anything, so the match stops with false.
				if((progRuleList == null) || (progRuleList.size() == 0)) {
					logger.debug("Can't get prog rule for progId["+tbAwardProgInfo.getProgId()+"]");
					return false;
				}
				logger.debug("ProgForWhoId = " + progForWhoInfo.getProgForWhoId());
				
				//------------------------------------------
				//amount sum up and product category sum up
				//------------------------------------------
				BasicAccumulateRule accumulateRule = new BasicAccumulateRule(awardInput, discAwardOutput);
				boolean finishAccuEachRuleFlag = accumulateRule.processEachRuleAccu(tbAwardProgInfo, progRuleList, connFromCaller);
				if(!finishAccuEachRuleFlag) return false;						
				
				//--total amount/category
				boolean finishTotalAccuFlag = accumulateRule.processTotalAccu(dateInfoOut, tbAwardProgInfo, progRuleList, connFromCaller);
				if(!finishTotalAccuFlag) return false;
				
				//--Cal need used accumulation value
				boolean finishCalUsedAccu = accumulateRule.calNeedUsedAccuValue(whoAwardCntAccumulationReachMax, whoCycleAwardCntAccumulationReachMax,
																																					tbAwardProgInfo, progRuleList, connFromCaller);
				if(!finishCalUsedAccu) return false;
				
				//--Get CardInfo and fill the data for next step
				fillCurrentCardDiscInfo(awardInput, connFromCaller);
				// A CardInfo that is still not marked selected means the TB_CARD_EXT query failed,
				// so the match stops. A null CardInfo does not stop it here; processFinishMatch
				// later declines to award it.
				if((awardInput.getCardInfo() != null) && (!awardInput.getCardInfo().isAlreadySelect())) return false;

				//---------------------------------------------
				//rule decision
				//---------------------------------------------
				//--log each rule's award flag before decision
				if((progRuleList != null) && (progRuleList.size() > 0)) {
					for(int i=0;i<progRuleList.size();i++) {
						logger.debug("RuleId = " + progRuleList.get(i).getRuleId());
						logger.debug("AwardFlag = " + progRuleList.get(i).getAwardFlag());
					}
				}
				
				// The rule decision receives the shared expiry-date calculator and writes its
				// awards into discAwardOutput.
				ProgRuleDecision progRuleDecision = new ProgRuleDecision(awardInput, discAwardOutput, bonusExpiryDateCal);
				boolean finishDecision = progRuleDecision.doProcess(tbAwardProgInfo, progRuleList, dateInfoOut, connFromCaller);
				if(!finishDecision) return false;
			}
		return true;
	}
	
	/*******************************************************************************
	 * Based on the Match Result(AwardContentList), take the biggest Discount Rate category to Save to DB
	 ******************************************************************************/
	public boolean processFinishMatch(AwardInput awardInput, AwardOutput awardOutput, AwardOutput discAwardOutput, Connection connFromCaller) {
		
		logger.debug("Process Finish Discount Card Match");
		
		// Logs which condition leaves nothing to process; the check below repeats the same tests.
		if(discAwardOutput == null) logger.debug("discAwardOutput is NULL");
		else if(discAwardOutput.getAwardContentList() == null) logger.debug("AwardContentList is NULL");
		else if(discAwardOutput.getAwardContentList().size() <= 0) logger.debug("AwardContentList is Empty");
		if((discAwardOutput != null) && (discAwardOutput.getAwardContentList() != null) && (discAwardOutput.getAwardContentList().size() > 0)) {
			logger.debug("Process Finish Discount Card Match");
			
			// =========================
			// Discount Rate Value
			// =========================
			CardInfo cardInfo = awardInput.getCardInfo();
			// cardInfo may be null; the award decision below then logs and writes nothing.
			if(cardInfo != null) {
				logger.debug("Current Discount Rate = " + cardInfo.getDiscount());				
				logger.debug("Current Discount Sdate = " + cardInfo.getDiscountValidSdate());
				logger.debug("Current Discount Edate = " + cardInfo.getDiscountValidEdate());
			}

			LinkedList<AwardContent> awardContentList = discAwardOutput.getAwardContentList();
			int numAwardCnt = awardContentList.size();
			logger.debug("numAwardCnt = " + numAwardCnt);
			
			// * 逐筆比較中獎的 Discount Rate -->取得最大的 Discount Rate
			DiscAwardContent greatestAwardContent = null;
			for(int i=0;i<numAwardCnt;i++) {
				AwardContent tmpAwardContent = awardContentList.get(i);
				if(tmpAwardContent != null) {
					LinkedList<PointCoupon> tmpPCList = tmpAwardContent.getPointCouponList();
					int numPointCoupon = (tmpPCList == null)? 0 : tmpPCList.size();
					for(int j=0;j<numPointCoupon;j++) {
						logger.debug("each PointCoupon ("+j+")");
						PointCoupon tmpPointCoupon = tmpPCList.get(j);
						if(tmpPointCoupon != null) {
							if(greatestAwardContent == null) greatestAwardContent = new DiscAwardContent();
							logger.debug("PointCoupon DiscountRate = " + tmpPointCoupon.getDiscountRate());	
							logger.debug("PointCoupon DiscountEndDate = " + tmpPointCoupon.getEndDate());									
							// compair decides from the coupon's rate and end date whether it beats
							// the best kept so far. When it does, all fields are copied: most come
							// from the coupon, but the serial number and promotion message come
							// from the enclosing AwardContent.
							boolean needExchange = greatestAwardContent.compair(tmpPointCoupon.getDiscountRate(), tmpPointCoupon.getEndDate());
							logger.debug("needExchange = " + needExchange);
							if(needExchange) {
								greatestAwardContent.setProgId(tmpPointCoupon.getProgId());
								greatestAwardContent.setRuleId(tmpPointCoupon.getRuleId());
								greatestAwardContent.setSerNo(tmpAwardContent.getSerNo());
								greatestAwardContent.setProgForWhoId(tmpPointCoupon.getProgForWhoId());
								greatestAwardContent.setBonusId(tmpPointCoupon.getId());
								greatestAwardContent.setBonusQty(tmpPointCoupon.getQty());
								greatestAwardContent.setBonusSDate(tmpPointCoupon.getStartDate());
								greatestAwardContent.setBonusEDate(tmpPointCoupon.getEndDate());
								greatestAwardContent.setDiscountRate(tmpPointCoupon.getDiscountRate());
								greatestAwardContent.setPromotionMsg(tmpAwardContent.getPromoMessage());
							}
						}
					}
				}
			}
			
			// --Need check if need to reward
			if(greatestAwardContent != null) {
				boolean needAward = false;
				if(cardInfo != null) {
					boolean isExpiry = false;
					// Both dates are compared as numbers through UsefulAPI.stringToLong, so they
					// must share the same digit layout. A card discount ending before the
					// transaction date counts as expired and is always replaced.
					if(UsefulAPI.stringToLong(cardInfo.getDiscountValidEdate()) < UsefulAPI.stringToLong(awardInput.getTransDate())) {
						isExpiry = true;
						logger.debug("Current Card's Discount End Date was expiry");
					}
					// A card discount that is still valid is replaced only when compairOpposite
					// judges the new award better against the card's current rate and end date.
					if(isExpiry || greatestAwardContent.compairOpposite(cardInfo.getDiscount(), cardInfo.getDiscountValidEdate())) {
						logger.debug("=== discount award content ===");
						logger.debug(greatestAwardContent.toString());
						//--Process Promotion Msg
						if((greatestAwardContent.getPromotionMsg() != null) && (greatestAwardContent.getPromotionMsg().length() > 0)) {
							String currPromoMsg = awardOutput.getPromotionMsg();
							awardOutput.setPromotionMsg(greatestAwardContent.getPromotionMsg()
																						+ ((currPromoMsg == null || currPromoMsg.length() == 0)? "" : (";" + currPromoMsg)));
						}
						needAward = true;
					} else {
						logger.debug("Card's Discount Rate is better than new award ==> No need to reward");
					}
				} else {
					logger.debug("[Discount Award]Can't match, because CardInfo is null");
				}
					
				if(needAward) {
					//===========================
					//==Update Award Content to CARD EXT Table
					//===========================
					try {
						//--上述判斷式已判斷取得折扣優惠資料與卡片狀態，此處無須再判斷一次
						String sqlCmd = "update TB_CARD_EXT set DISCOUNT = ?, DISCOUNT_VALID_SDATE = ?, DISCOUNT_VALID_EDATE = ?, PRE_DISCOUNT_VALID_EDATE = ? where CARD_NO = ? and EXPIRY_DATE = ?";
						Vector<String> params = new Vector<String>();
						params.add(Double.toString(greatestAwardContent.getDiscountRate()));
						params.add(greatestAwardContent.getBonusSDate());
						params.add(greatestAwardContent.getBonusEDate());
						params.add((cardInfo.getDiscountValidEdate() == null)? "" : cardInfo.getDiscountValidEdate());
						params.add(cardInfo.getCardNo());
						params.add(cardInfo.getExpiryDate());
						SqlResult result = DbUtil.sqlAction(sqlCmd, params, connFromCaller);
						// A null result or zero updated rows means the card has no TB_CARD_EXT row
						// yet. The insert then sets only the card number, expiry, discount and its
						// two dates.
						if((result == null) || (result.getRecordCount() == 0)) { //--insert
							logger.debug("update count = 0, then insert");
							TbCardExtInfo cardExtInfo = new TbCardExtInfo();
							cardExtInfo.setCardNo(cardInfo.getCardNo());
							cardExtInfo.setExpiryDate(cardInfo.getExpiryDate());
							cardExtInfo.setDiscount(greatestAwardContent.getDiscountRate());
							cardExtInfo.setDiscountValidSdate(greatestAwardContent.getBonusSDate());
							cardExtInfo.setDiscountValidEdate(greatestAwardContent.getBonusEDate());
							TbCardExtMgr cardExtMgr = new TbCardExtMgr(connFromCaller);
							cardExtMgr.insert(cardExtInfo);
						}
						
						//===========================
						//==insert into discount history table
						//===========================
						TbAwardDiscHistoryInfo discHistoryInfo = new TbAwardDiscHistoryInfo();
						discHistoryInfo.setProgId(greatestAwardContent.getProgId());
						discHistoryInfo.setRuleId(greatestAwardContent.getRuleId());
						discHistoryInfo.setSerno(greatestAwardContent.getSerNo());
						discHistoryInfo.setCardNo(cardInfo.getCardNo());
						discHistoryInfo.setExpiryDate(cardInfo.getExpiryDate());
						discHistoryInfo.setLmsInvoiceNo(awardInput.getLmsInvoiceNo());
						discHistoryInfo.setOrigDiscount(cardInfo.getDiscount());
						discHistoryInfo.setOrigDiscountValidSdate(cardInfo.getDiscountValidSdate());
						discHistoryInfo.setOrigDiscountValidEdate(cardInfo.getDiscountValidEdate());
						discHistoryInfo.setOrigPreDiscountValidEdate(cardInfo.getPreDiscountValidEdate());
						discHistoryInfo.setDiscount(greatestAwardContent.getDiscountRate());
						discHistoryInfo.setDiscountValidSdate(greatestAwardContent.getBonusSDate());
						discHistoryInfo.setDiscountValidEdate(greatestAwardContent.getBonusEDate());
						discHistoryInfo.setPreDiscountValidEdate(cardInfo.getDiscountValidEdate());
						discHistoryInfo.setStatus("1");
						discHistoryInfo.setTxnDate(awardInput.getTransDate());
						discHistoryInfo.setTxnTime(awardInput.getTransTime());
						// Partition month and day are the characters at positions 4–6 and 6–8 of
						// the transaction date. A date shorter than 8 characters throws
						// StringIndexOutOfBoundsException, which this SQLException handler does
						// not catch.
						discHistoryInfo.setParMon(awardInput.getTransDate().substring(4, 6));
						discHistoryInfo.setParDay(awardInput.getTransDate().substring(6, 8));
						TbAwardDiscHistoryMgr discHistoryMgr = new TbAwardDiscHistoryMgr(connFromCaller);
						discHistoryMgr.insert(discHistoryInfo);
					} catch (SQLException e) {
						logger.error("Insert Award Discount History Fail!", e);
					}
				}
			}
		}

		return true;
	}
	
	
	
	/**
	 * Loads the card's discount fields once per CardInfo. The already-selected flag is set even
	 * when no row exists, but stays unset when the query fails, so processMatch stops.
	 */
	private void fillCurrentCardDiscInfo(AwardInput awardInput, Connection connFromCaller) {
		logger.debug("fillCurrentCardDiscInfo");
		CardInfo cardInfo = awardInput.getCardInfo();
		try {
			// The query runs only once per CardInfo, so later campaigns in the same call reuse the
			// loaded values.
			if((cardInfo != null) && (!cardInfo.isAlreadySelect())) {
				String sqlCmd = "select DISCOUNT, DISCOUNT_VALID_SDATE, DISCOUNT_VALID_EDATE, PRE_DISCOUNT_VALID_EDATE from TB_CARD_EXT where CARD_NO = ? and EXPIRY_DATE = ?";
				Vector<String> params = new Vector<String>();
				// Null key parts are bound as "" so that the parameter list always holds two
				// values.
				params.add((cardInfo.getCardNo() == null)? "" : cardInfo.getCardNo());
				params.add((cardInfo.getExpiryDate() == null)? "" : cardInfo.getExpiryDate());
				Vector result = DbUtil.select(sqlCmd, params, connFromCaller);
				//--ResultSet, Format => DISCOUNT, DISCOUNT_VALID_SDATE, DISCOUNT_VALID_EDATE, PRE_DISCOUNT_VALID_EDATE (Find first record just ok)
				int numResult = (result == null)? 0 : result.size();
				if(numResult > 0) {
					Vector record = (Vector)result.get(0);
					if(record != null) {
						Number discount = (Number)record.get(0);
						// A null DISCOUNT column is treated as 100.0.
						cardInfo.setDiscount((discount == null)? 100.0 : discount.doubleValue());
						cardInfo.setDiscountValidSdate((String)record.get(1));
						cardInfo.setDiscountValidEdate((String)record.get(2));
						cardInfo.setPreDiscountValidEdate((String)record.get(3));
					}
				}
				// Set even when no row matched, so processMatch goes on with the CardInfo's
				// existing values.
				cardInfo.setAlreadySelect(true);
			}
		} catch (SQLException e) {
			logger.error("", e);
		}
		if(cardInfo != null) {
			logger.debug("Discount = " + cardInfo.getDiscount());
			logger.debug("DiscountValidSdate = " + cardInfo.getDiscountValidSdate());
			logger.debug("DiscountValidEdate = " +  cardInfo.getDiscountValidEdate());
			logger.debug("PreDiscountValidEdate = " + cardInfo.getPreDiscountValidEdate());
		}
	}

	// mapping the HashMap from SQL to Info object
	private TbAwardProgInfo mappingMap2Info(HashMap tbAwardProgMap) {
		// Keys are the upper-case column names; a missing key leaves that field null. A value of
		// another type than the cast expects throws ClassCastException. A null map gives null,
		// which processMatch treats as nothing to do.
		if(tbAwardProgMap != null) {
			TbAwardProgInfo retInfo = new TbAwardProgInfo();
			retInfo.setProgId((String)tbAwardProgMap.get("PROG_ID"));
			retInfo.setHostChip((String)tbAwardProgMap.get("HOST_CHIP")); 
			retInfo.setOnusFlag((String)tbAwardProgMap.get("ONUS_FLAG")); 
			retInfo.setTxnSrc((String)tbAwardProgMap.get("TXN_SRC")); 
			retInfo.setPriorityOrSystem((String)tbAwardProgMap.get("PRIORITY_OR_SYSTEM")); 
			retInfo.setProgForWho((String)tbAwardProgMap.get("PROG_FOR_WHO")); 
			retInfo.setValidSdate((String)tbAwardProgMap.get("VALID_SDATE")); 
			retInfo.setValidEdate((String)tbAwardProgMap.get("VALID_EDATE")); 
			retInfo.setValidStime((String)tbAwardProgMap.get("VALID_STIME")); 
			retInfo.setValidEtime((String)tbAwardProgMap.get("VALID_ETIME")); 
			retInfo.setStaticSdate((String)tbAwardProgMap.get("STATIC_SDATE")); 
			retInfo.setStaticEdate((String)tbAwardProgMap.get("STATIC_EDATE")); 
			retInfo.setStaticStime((String)tbAwardProgMap.get("STATIC_STIME")); 
			retInfo.setStaticEtime((String)tbAwardProgMap.get("STATIC_ETIME")); 
			retInfo.setAwardSdate((String)tbAwardProgMap.get("AWARD_SDATE")); 
			retInfo.setAwardEdate((String)tbAwardProgMap.get("AWARD_EDATE")); 
			retInfo.setAwardStime((String)tbAwardProgMap.get("AWARD_STIME")); 
			retInfo.setAwardEtime((String)tbAwardProgMap.get("AWARD_ETIME")); 
			retInfo.setProgDesc((String)tbAwardProgMap.get("PROG_DESC")); 
			retInfo.setRuleRelation((String)tbAwardProgMap.get("RULE_RELATION")); 
			retInfo.setPeriodType((String)tbAwardProgMap.get("PERIOD_TYPE")); 
			retInfo.setPeriodDtl((String)tbAwardProgMap.get("PERIOD_DTL")); 
			retInfo.setIssMemberRange((String)tbAwardProgMap.get("ISS_MEMBER_RANGE")); 
			retInfo.setLocationRange((String)tbAwardProgMap.get("LOCATION_RANGE")); 
			retInfo.setMerchWanted((String)tbAwardProgMap.get("MERCH_WANTED")); 
			retInfo.setCustRange((String)tbAwardProgMap.get("CUST_RANGE")); 
			retInfo.setCardRange((String)tbAwardProgMap.get("CARD_RANGE")); 
			retInfo.setCardProductRange((String)tbAwardProgMap.get("CARD_PRODUCT_RANGE")); 
			retInfo.setTxnRange((String)tbAwardProgMap.get("TXN_RANGE")); 
			retInfo.setLotteryRange((String)tbAwardProgMap.get("LOTTERY_RANGE")); 
			retInfo.setMaxWinnerCnt((Number)tbAwardProgMap.get("MAX_WINNER_CNT")); 
			retInfo.setMaxCycleWinnerCnt((Number)tbAwardProgMap.get("MAX_CYCLE_WINNER_CNT")); 
			retInfo.setProbability((Number)tbAwardProgMap.get("PROBABILITY")); 
			retInfo.setAppointListRange((String)tbAwardProgMap.get("APPOINT_LIST_RANGE")); 
			retInfo.setMaxCycleAwardCnt((Number)tbAwardProgMap.get("MAX_CYCLE_AWARD_CNT")); 
			retInfo.setCycleAwardCntReachMax((String)tbAwardProgMap.get("CYCLE_AWARD_CNT_REACH_MAX")); 
			retInfo.setMaxWhoCycleAwardCnt((Number)tbAwardProgMap.get("MAX_WHO_CYCLE_AWARD_CNT")); 
			// MAX_WHO_AWARD_CNT and MAX_WHO_CYCLE_AWARD_CNT, mapped above, drive the two cap
			// checks in processMatch; null disables them.
			retInfo.setMaxWhoAwardCnt((Number)tbAwardProgMap.get("MAX_WHO_AWARD_CNT")); 
			retInfo.setStatus((String)tbAwardProgMap.get("STATUS")); 
			retInfo.setAllOnly((String)tbAwardProgMap.get("ALL_ONLY")); 
			retInfo.setOnlyPriority((Number)tbAwardProgMap.get("ONLY_PRIORITY")); 
			retInfo.setIssRegionId((String)tbAwardProgMap.get("ISS_REGION_ID")); 
			retInfo.setPromotionMsg((String)tbAwardProgMap.get("PROMOTION_MSG"));
			// CAMPAIGN_TYPE must be the string "15" for processMatch to act on this campaign.
			retInfo.setCampaignType((String)tbAwardProgMap.get("CAMPAIGN_TYPE"));
			
			return retInfo;
		}
		return null;
	}
}
