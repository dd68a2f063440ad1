/*
 * Builds discount point coupons for one award-program rule. It reads the rule's content rows from
 * TB_AWARD_PROG_RULE_CONT, then checks each bonus against the quantity limits in
 * TB_AWARD_PROG_QTY_LIMIT and the accumulated totals. It asks the injected BonusExpiryDateCal for
 * the coupon's start and end dates, caps the quantity, writes the granted amount back to the
 * accumulation records, and appends the coupon to the caller's list. Every read and write goes
 * through the caller's Connection. When the input's calledBy is "L", the limit-table lookup, the
 * per-target checks and the capping step are skipped.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.util.DbUtil;

public class BonusAwardCalRule  {
	private static Logger logger = Logger.getLogger(BonusAwardCalRule.class);
    /**
     * Date calculator supplied at construction; each coupon's start, end and valid-end dates come
     * from it.
     */
    private BonusExpiryDateCal bonusExpiryDateCal = null;
    
    public BonusAwardCalRule(BonusExpiryDateCal bonusExpiryDateCal) {
    	this.bonusExpiryDateCal = bonusExpiryDateCal;
    }
    
    /**
     * Appends one PointCoupon per content row that passes the limit checks and returns true once
     * every row is processed. It returns false, stopping at once, when the date calculation fails,
     * a transaction date is past a coupon's end date, FIX_MULTIPLE_PERCENT is not handled, or an
     * SQLException occurs. Coupons appended before such a stop stay in the list.
     */
    public boolean getDiscAwardBonus(Connection connFromCaller, DateInfoOut dateInfoOut, TbAwardProgInfo tbAwardProgInfo, TbAwardProgRuleInfo tbAwardProgRuleInfo, AwardInput awardInput, AwardOutput awardOutput, LinkedList<PointCoupon> tbAwardProgRuleContentInfoList) {
		SdateEdateInfo sdateEdateInfo = new SdateEdateInfo();
		String errMsg = null;
		double whoCurrentQty = 0.0, whoMaxQty = 0.0, diffBetweenWhoMaxQtyAndWhoCurrentQty = 0.0, cycleWhoCurrentQty = 0.0, cycleWhoMaxQty = 0.0, 
				diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = 0.0, currentQty = 0.0, maxQty = 0.0, diffBetweenMaxQtyAndCurrentQty = 0.0,
				cycleCurrentQty = 0.0, cycleMaxQty = 0.0, diffBetweenCycleMaxQtyAndCycleCurrentQty = 0.0, eachMaxQty = 0.0;
	
		try {
	        String sqlCmd = "select PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT, CYCLE_MONTH from TB_AWARD_PROG_RULE_CONT where PROG_ID = ? and RULE_ID = ?";
	        Vector<String> params = new Vector<String>();
	        params.add(tbAwardProgRuleInfo.getProgId());
	        params.add(tbAwardProgRuleInfo.getRuleId());
	        Vector tbAwardProgRuleContentRecordPool = DbUtil.selectHash(sqlCmd.toString(), params, connFromCaller);
	        HashMap tbAwardProgRuleContentRecord = null, tbAwardProgQtyLimitRecord = null;
	        
	        WhoAwardQtyAccumulationInfo whoAwardQtyAccumulationInfo = new WhoAwardQtyAccumulationInfo();
	        AwardQtyAccumulationInfo awardQtyAccumulationInfo = new AwardQtyAccumulationInfo();;
	        
	        String progId = null, serno = null;
	        
	        // A null query result is treated as no rows, so the method returns true without adding
	        // anything.
	        int numProgRule = (tbAwardProgRuleContentRecordPool == null ? 0 : tbAwardProgRuleContentRecordPool.size());
	        
	        for (int p = 0; p < numProgRule; p++) {
	        	tbAwardProgRuleContentRecord = (HashMap)tbAwardProgRuleContentRecordPool.get(p);
	        	
	        	// Reset the headroom values for each row: a limit that is not checked for this row
	        	// leaves 0, which the capping step reads as no cap.
	        	diffBetweenWhoMaxQtyAndWhoCurrentQty = 0.0; diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = 0.0;
	        	diffBetweenMaxQtyAndCurrentQty = 0.0; diffBetweenCycleMaxQtyAndCycleCurrentQty = 0.0;
	        	currentQty = 0.0; cycleCurrentQty = 0.0; progId = null; serno = null;
	        	
	        	// Callers marked "L" skip the limit-row lookup and both per-target checks.
	        	if (!"L".equals(awardInput.getCalledBy())) {
		        	sqlCmd = "select MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY from TB_AWARD_PROG_QTY_LIMIT where PROG_ID = ? and BONUS_ID = ?";
					params.clear();
					params.add((String)tbAwardProgRuleContentRecord.get("PROG_ID"));
					params.add((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
		        	Vector tbAwardProgQtyLimitRecordPool = DbUtil.selectHash(sqlCmd, params, connFromCaller);
		        	// A bonus without a limit row is logged and skipped; the remaining rows are
		        	// still processed and this does not cause a false result.
		        	if(tbAwardProgQtyLimitRecordPool == null || tbAwardProgQtyLimitRecordPool.size() == 0) {
		        		logger.error("TB_AWARD_PROG_QTY_LIMIT must has one record for PROG_ID = "+(String)tbAwardProgRuleContentRecord.get("PROG_ID")+" !!");
		        		continue;
		        	}
		        	
		        	// Only the first limit row found is used.
		        	tbAwardProgQtyLimitRecord = (HashMap)tbAwardProgQtyLimitRecordPool.get(0);	        	
		        	
		        	cycleMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_MAX_QTY").toString());
		        	progId = (String)tbAwardProgRuleContentRecord.get("PROG_ID");
		        	serno = dateInfoOut.getCycleProgSdate();
		        	String bonusId = (String)tbAwardProgRuleContentRecord.get("BONUS_ID");
		        	// The cycle start date serves as the serial number that keys this bonus's
		        	// per-cycle reach-max flag.
		        	boolean cycleReachMaxFlag = UsefulAPI.getTbProgQtyAccuCycleReachMaxFlag(progId, serno, bonusId, connFromCaller);
		        	// The bonus is skipped without any message if the program-wide flag is "1" or
		        	// the current cycle's flag is set.
		        	if(tbAwardProgQtyLimitRecord.get("REACH_MAX_FLAG").toString().equals("1") || cycleReachMaxFlag) {
		        		continue;
		        	}
		        	
		        	cycleWhoMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_WHO_MAX_QTY").toString());
		        	// Only cycle-period programs ("C") with a positive per-target cycle cap check
		        	// what this target has already received within the cycle dates. At or above
		        	// the cap, the row is skipped. Otherwise the remaining room is kept: with a
		        	// cap of 500 and 420 received, the headroom is 80.
		        	if ("C".equals(tbAwardProgInfo.getPeriodType()) && cycleWhoMaxQty > 0) { //chk which cycleWhoQty
		        		whoAwardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
		        		whoAwardQtyAccumulationInfo.setBonusId((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
		        		whoAwardQtyAccumulationInfo.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
		        		whoAwardQtyAccumulationInfo.setStartDate(dateInfoOut.getCycleProgSdate());
		        		whoAwardQtyAccumulationInfo.setEndDate(dateInfoOut.getCycleProgEdate());
		        		
		        		// Fills in the accumulated quantity on the info object passed in, which is
		        		// read back on the next line.
		        		DBAccessUtil.getWhoAwardQtyAccumulation(connFromCaller, whoAwardQtyAccumulationInfo);
		        		cycleWhoCurrentQty = whoAwardQtyAccumulationInfo.getQty();
		        		if(cycleWhoCurrentQty >= cycleWhoMaxQty) {
		        			errMsg = String.format("目前活動對象 (%s), (C:卡片, M:企業會員, A:銀行帳戶, U:銀行客戶) 點數(Bonus_id = %s) 回饋數量(%f), 大於等於活動(Prod Id = %s) " +
			        					"單一週期(%s~%s) 的上限 (%f)", tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho(), whoAwardQtyAccumulationInfo.getBonusId(), cycleWhoCurrentQty, whoAwardQtyAccumulationInfo.getProgId(), 
			        					whoAwardQtyAccumulationInfo.getStartDate(), whoAwardQtyAccumulationInfo.getEndDate(), cycleWhoMaxQty);
			        		logger.debug(errMsg);
		        			
		        			continue;
		        		}
		        		else {
		        			diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = cycleWhoMaxQty - cycleWhoCurrentQty;
		        		}
		        	}
		        	
		        	// The same per-target check over the program's whole valid date range; a cap
		        	// of 0 or less means no limit.
		        	whoMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("WHO_MAX_QTY").toString());
		        	if(whoMaxQty > 0) {
		        		whoAwardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
		        		whoAwardQtyAccumulationInfo.setBonusId((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
		        		whoAwardQtyAccumulationInfo.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
		        		whoAwardQtyAccumulationInfo.setStartDate(tbAwardProgInfo.getValidSdate());
		        		whoAwardQtyAccumulationInfo.setEndDate(tbAwardProgInfo.getValidEdate());
		        		
		        		DBAccessUtil.getWhoAwardQtyAccumulation(connFromCaller, whoAwardQtyAccumulationInfo); // chk if exceed who max qty
		        		whoCurrentQty = whoAwardQtyAccumulationInfo.getQty();
		        		if(whoCurrentQty >= whoMaxQty) {
		        			errMsg = String.format("目前活動對象 (%s), (C:卡片, M:企業會員, A:銀行帳戶, U:銀行客戶) 點數(Bonus_id = %s) 回饋數量(%f), 大於等於整個活動(Prod Id = %s) " +
		        					"期間(%s~%s) 的上限 (%f)", tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho(), whoAwardQtyAccumulationInfo.getBonusId(), whoCurrentQty, whoAwardQtyAccumulationInfo.getProgId(), 
		        					whoAwardQtyAccumulationInfo.getStartDate(), whoAwardQtyAccumulationInfo.getEndDate(), whoMaxQty);
		        			logger.debug(errMsg);
		        			
		        			continue;
		        		}
		        		else {
		        			diffBetweenWhoMaxQtyAndWhoCurrentQty = whoMaxQty - whoCurrentQty;
		        		}
		        	}
	        	}
	        	
	        	PointCoupon pointCoupon = new PointCoupon();
	            String bonusId = (String)tbAwardProgRuleContentRecord.get("BONUS_ID");
	            pointCoupon.setId(bonusId);
	            // AMT_PERCENT becomes the coupon's discount rate.
	            pointCoupon.setDiscountRate(UsefulAPI.stringToDouble(tbAwardProgRuleContentRecord.get("AMT_PERCENT").toString()));

				logger.debug("*******after initital tbPeculiarBaseSdateExist = "+ sdateEdateInfo.isTbPeculiarBaseSdateExist());
				// The one SdateEdateInfo is reused for every row, so all of its inputs are set
				// again here before each date calculation.
				sdateEdateInfo.setSDateDefine((String)tbAwardProgRuleContentRecord.get("BONUS_SDATE_DEFINE"));
				sdateEdateInfo.setEDateDefine((String)tbAwardProgRuleContentRecord.get("BONUS_EDATE_DEFINE"));
				sdateEdateInfo.setCycleMonth(tbAwardProgRuleContentRecord.get("CYCLE_MONTH").toString());
				sdateEdateInfo.setTxnDate(awardInput.getTransDate());
				sdateEdateInfo.setBirthday(awardInput.getCustInfo().getBirthday());
				sdateEdateInfo.setCreditApprovalDate(awardInput.getCardInfo().getApprovalDate());
				sdateEdateInfo.setActiveDate(awardInput.getCardInfo().getActiveDate());
				
				sdateEdateInfo.setCallBy( "CampaignAPI" );
				
				// On failure, the calculator's error message and return code are copied into
				// awardOutput, and the remaining rows are not processed.
				if(!bonusExpiryDateCal.calDiscPointSdateEdate(awardInput, sdateEdateInfo, connFromCaller)) {
	    			awardOutput.setErrMsg(sdateEdateInfo.getErrMsg());
	    			awardOutput.setRcode(sdateEdateInfo.getRcode());

	    			return false;
				}
				logger.debug("*******after getPointSdateEdate tbPeculiarBaseSdateExist = "+sdateEdateInfo.isTbPeculiarBaseSdateExist());

				// Both dates are compared as numbers after stringToLong. A transaction dated after
				// the coupon's end date ends the method with false, without setting awardOutput's
				// error fields.
				if (UsefulAPI.stringToLong(awardInput.getTransDate()) > UsefulAPI.stringToLong(sdateEdateInfo.getEDate())){
					logger.debug("*******bonus id = "+bonusId+",  bonus Edate = "+sdateEdateInfo.getEDate()+" < txn Date = "+awardInput.getTransDate());
	    			return false;
				}

				pointCoupon.setStartDate(sdateEdateInfo.getSDate());
				pointCoupon.setEndDate(sdateEdateInfo.getEDate());
				// The valid end date falls back to the end date when the calculator gives null or
				// an empty string.
				if((sdateEdateInfo.getValidEDate() != null) && (!("".equals(sdateEdateInfo.getValidEDate())))) {
					pointCoupon.setValidEndDate(sdateEdateInfo.getValidEDate());
				}
				else {
					pointCoupon.setValidEndDate(sdateEdateInfo.getEDate());
				}
				
				// Only a leading 'M' is handled; any other code is reported as error 3408. An
				// empty value would throw StringIndexOutOfBoundsException, which the SQLException
				// handler does not catch.
				switch(tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0)) {
					case 'M':
						// BONUS_QTY is the starting quantity, before any caps.
						pointCoupon.setQty(UsefulAPI.stringToDouble(tbAwardProgRuleContentRecord.get("BONUS_QTY").toString()));
						// For cycle-period programs with a positive cycle cap, the total already
						// granted in this cycle is read, keyed by the cycle start date. The
						// remaining cycle room is cycleMaxQty minus that total.
						if ("C".equals(tbAwardProgInfo.getPeriodType()) && cycleMaxQty > 0) { //chk cycleQty
			        		awardQtyAccumulationInfo.setId((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
			        		awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
			        		awardQtyAccumulationInfo.setSerno(dateInfoOut.getCycleProgSdate());
			        		DBAccessUtil.getAwardQtyAccumulation(connFromCaller, awardQtyAccumulationInfo, awardOutput);
			        		cycleCurrentQty = awardQtyAccumulationInfo.getQty();
			        		diffBetweenCycleMaxQtyAndCycleCurrentQty = cycleMaxQty - cycleCurrentQty;
			        	}
						
						if(!awardInput.getCalledBy().equals("L")) {
							maxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("MAX_QTY").toString());
							if(maxQty > 0) { //chk if exceed max qty
			    		        awardQtyAccumulationInfo.setId((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
			    		        awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
			    		        // Serial "00000000" keys the whole-program running total, separate
			    		        // from the per-cycle records keyed by cycle start date.
			    		        awardQtyAccumulationInfo.setSerno("00000000");
			    		        DBAccessUtil.getAwardQtyAccumulation(connFromCaller, awardQtyAccumulationInfo, awardOutput);
								currentQty = awardQtyAccumulationInfo.getQty();
								diffBetweenMaxQtyAndCurrentQty = maxQty - currentQty;
							}
							
							
							// EACH_MAX_QTY caps a single award when it is positive.
							eachMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("EACH_MAX_QTY").toString());
							if(eachMaxQty > 0) {
								if(pointCoupon.getQty() > eachMaxQty) {
									pointCoupon.setQty(eachMaxQty);
								}
							}
							
							logger.debug(String.format("=======>Bonus id:%s  Difference Info (0: don't care)", tbAwardProgRuleContentRecord.get("BONUS_ID")));
							logger.debug("diffBetweenWhoMaxQtyAndWhoCurrentQty = " + diffBetweenWhoMaxQtyAndWhoCurrentQty);
							logger.debug("diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = " + diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty);
							logger.debug("diffBetweenMaxQtyAndCurrentQty = " + diffBetweenMaxQtyAndCurrentQty);
							logger.debug("diffBetweenCycleMaxQtyAndCycleCurrentQty = " + diffBetweenCycleMaxQtyAndCycleCurrentQty);

							logger.debug(pointCoupon.getQty() + " bonus should be given!!");
							// Each positive headroom in turn lowers the quantity, so the result is
							// the smallest of BONUS_QTY, EACH_MAX_QTY and all positive headrooms.
							// For example, BONUS_QTY 100 with EACH_MAX_QTY 60 gives 60; a
							// per-target headroom of 80 leaves 60; a program headroom of 30 then
							// gives 30.
							if(pointCoupon.getQty() > 0) {
								if((diffBetweenWhoMaxQtyAndWhoCurrentQty > 0) && (pointCoupon.getQty() > diffBetweenWhoMaxQtyAndWhoCurrentQty)) {
									pointCoupon.setQty(diffBetweenWhoMaxQtyAndWhoCurrentQty);
								}
								if((diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty > 0) && (pointCoupon.getQty() > diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty)) {
									pointCoupon.setQty(diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty);
								}
								if((diffBetweenMaxQtyAndCurrentQty > 0) && (pointCoupon.getQty() > diffBetweenMaxQtyAndCurrentQty)) {
									pointCoupon.setQty(diffBetweenMaxQtyAndCurrentQty);
								}
								if((diffBetweenCycleMaxQtyAndCycleCurrentQty > 0) && (pointCoupon.getQty() > diffBetweenCycleMaxQtyAndCycleCurrentQty)) {
									pointCoupon.setQty(diffBetweenCycleMaxQtyAndCycleCurrentQty);
								}
							}
							logger.debug("Actually, " + pointCoupon.getQty() + " bonu(s) are given!!");
						}
						
						// Adds the granted quantity to this cycle's total and sets the cycle
						// reach-max flag once the cap is met. With a cap of 1000, 950 already
						// granted and a grant of 50, the sum 1000 >= 1000 sets the flag, so later
						// calls skip this bonus for the cycle.
						if ("C".equals(tbAwardProgInfo.getPeriodType()) && cycleMaxQty > 0) { //update cycleQty
							if(cycleCurrentQty + pointCoupon.getQty() >= cycleMaxQty) {
								UsefulAPI.updateTbProgQtyAccuCycleReachMaxFlag(progId, serno, bonusId, "1", connFromCaller);
							}

							awardQtyAccumulationInfo.setId((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
							awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
							awardQtyAccumulationInfo.setSerno(dateInfoOut.getCycleProgSdate());
							awardQtyAccumulationInfo.setQty(pointCoupon.getQty());
		        		    DBAccessUtil.updateAwardQtyAccumulation(connFromCaller, awardQtyAccumulationInfo, awardOutput);
			        	}
						
						// The same bookkeeping for the program-wide total: reaching MAX_QTY sets
						// REACH_MAX_FLAG to "1" in the limit table, so later calls skip this bonus
						// entirely.
						if(maxQty > 0) {
							
							if(currentQty + pointCoupon.getQty() >= maxQty) {
								sqlCmd = "update TB_AWARD_PROG_QTY_LIMIT set REACH_MAX_FLAG = ? where PROG_ID = ? and BONUS_ID = ?";
								params.clear();
								params.add("1");
								params.add((String)tbAwardProgRuleContentRecord.get("PROG_ID"));
								params.add((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
			            		DbUtil.sqlAction(sqlCmd, params, connFromCaller); 
							}
							
			        		awardQtyAccumulationInfo.setId((String)tbAwardProgRuleContentRecord.get("BONUS_ID"));
			        		awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
			        		awardQtyAccumulationInfo.setSerno("00000000");
			        		awardQtyAccumulationInfo.setQty(pointCoupon.getQty());
			        		DBAccessUtil.updateAwardQtyAccumulation(connFromCaller, awardQtyAccumulationInfo, awardOutput);
						}
						// Tags the coupon with the program, the rule and the target id before it
						// is handed back in the list.
						pointCoupon.setProgId(tbAwardProgRuleInfo.getProgId());
						pointCoupon.setRuleId(tbAwardProgRuleInfo.getRuleId());
						pointCoupon.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
						logger.debug("ProgForWhoId = "+pointCoupon.getProgForWhoId());
	
						tbAwardProgRuleContentInfoList.add(pointCoupon);
						break;
					// Any unhandled code fails the whole call, with the program and rule ids in
					// the message.
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT undefind (%s)",
								tbAwardProgRuleInfo.getProgId(),tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getFixMultiplePercent());
						awardOutput.setErrMsg(errMsg);
						logger.error(errMsg);
	    				awardOutput.setRcode("3408");
						
			    		return false;		
				}
	        }
		}
		catch ( SQLException e ) {
	    	logger.error("", e);
	    	return false;
		}
		
		return true;
    }

}
