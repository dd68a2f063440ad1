/*
 * Works out, rule by rule, what one transaction adds to a campaign's accumulated value and whether
 * that value earns an award, writing each result back onto the TbAwardProgRuleInfo objects in the
 * list it is given. processEachRuleAccu sets each rule's txnVal and product match flag.
 * processTotalAccu reads those two values to build accumulationTxnVal from the stored
 * TB_AWARD_CRDPG row. calNeedUsedAccuValue then reads accumulationTxnVal to set the award flag,
 * multiple and used value. Each step therefore needs the earlier steps to have run on the same
 * list. All three read the shared AwardInput and report a bad rule field by putting errMsg and an
 * rcode on the shared AwardOutput and returning false.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.util.DbUtil;

public class BasicAccumulateRule {

	
	private static Logger logger = Logger.getLogger(BasicAccumulateRule.class);
	/**
	 * Transaction being evaluated; its date, time, amounts, quantity and ids are read by every
	 * method.
	 */
	private AwardInput awardInput;
	/**
	 * Receives errMsg and rcode when a rule holds an undefined code: 3405 CAL_UNIT, 3406
	 * AMOUNT_CNT_SINGLE, 3407 PRODUCT_RANGE, 3408 FIX_MULTIPLE_PERCENT.
	 */
	private AwardOutput awardOutput;
	
	
	public BasicAccumulateRule(AwardInput awardInput, AwardOutput awardOutput) {
		super();
		this.awardInput = awardInput;
		this.awardOutput = awardOutput;
	}
	
	/**
	 * 
	 * @演算法: 1.累計次數@C :依據次數累計: 則每筆交易@S == 1, 交易未達門檻值則為0
	 * 	       2.累計次數@F :依據次數累計, 則每筆交易@S == 1 或是0
	 *         3.累計次數@P :依據件數累計: 則每筆交易@S == 交易件數
	 *         4.累計金額@A :依據金額累計: 則每筆交易@S == 交易金額
	 *         5.累計金額@M :依據金額累計: 則每筆交易@S == 交易金額
	 *         6.累計金額@S :則每筆交易@S == 0
	 * */                  			
	public boolean processEachRuleAccu(TbAwardProgInfo tbAwardProgInfo,
                            List<TbAwardProgRuleInfo> progRuleList, 
                            Connection connFromCaller){
		
		
		String errMsg = null;
		
		/* StaticSdate, StaticEdate, StaticStime, StaticEtime is String type. */
		String staticStartDateTime = "" + tbAwardProgInfo.getStaticSdate() + tbAwardProgInfo.getStaticStime();
		String staticEndDateTime = "" + tbAwardProgInfo.getStaticEdate() + tbAwardProgInfo.getStaticEtime();		
		/* AwardInput.transDate, AwardInput.transTime is String type. */
		String txnDateTime = "" + awardInput.getTransDate() + awardInput.getTransTime();
		
		// Date and time strings are joined and compared as numbers, so the window includes both
		// ends and the order holds only while each part keeps a fixed width; outside the window
		// the method returns true without touching any rule, so each rule's txnVal stays as it
		// was.
		if(!(UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(txnDateTime) && UsefulAPI.stringToLong(txnDateTime) <= UsefulAPI.stringToLong(staticEndDateTime))){
			logger.debug("calculate current amount ok!!  ");
			return true;
		}
		
		// A null list counts as empty and the method succeeds.
		int ruleNum = (progRuleList == null) ? 0 : progRuleList.size();
		
	 // 依序處理Rule::計算此次交易值 
	for(int i = 0; i < ruleNum; i++){        	
		   // Each code field is switched on its first character, so an empty string throws rather
		   // than reaching a default branch.
		   boolean ruleMatchFlag = false;
		   TbAwardProgRuleInfo tbAwardProgRuleInfo = progRuleList.get(i);
         /**依據交易產品分類進行比對 PRODUCT_RANGE 
          *	0:不限制產品代號
          *	1:依據產品代號比對TB_PROG_PRODUCT
          */
	        switch(tbAwardProgRuleInfo.getProductRange().charAt(0)){
		        case '0': //不限制產品代號
		        	ruleMatchFlag = true;
		        	tbAwardProgRuleInfo.setProductionMatchFlag(true);
        		    break;
        		case '1': //比對TB_PROG_PRODUCT
        			// A rule matches when TB_PROG_PRODUCT has at least one row for its program and
        			// rule plus the transaction's acquirer id and product code; null input ids are
        			// sent as empty strings.
        			String awardSqlCmd = "select count(*) From TB_PROG_PRODUCT where PROG_ID = ? and RULE_ID = ? and MEM_ID = ? and PROD_CODE = ?";
                	Vector<String> params = new Vector<String>();
                	params.add(tbAwardProgRuleInfo.getProgId());
                	params.add(tbAwardProgRuleInfo.getRuleId());
                	params.add( (awardInput.getAcquireId()==null) ? "" : awardInput.getAcquireId());
                	params.add( (awardInput.getProdCode()==null) ? "" : awardInput.getProdCode());
                	int prodCnt = 0; 
                	try {
						// A query failure is only logged, so prodCnt stays 0, the rule counts as
						// unmatched and the loop goes on.
						prodCnt = DbUtil.getInteger(awardSqlCmd, params, connFromCaller);
					} catch (SQLException e) {
        				logger.error("Get data from TB_PROG_PRODUCT Fail !",e);
        			}
                	// The stored match flag is read again by processTotalAccu for 'S' rules
                	// counted in quantity.
                	if(prodCnt>0){
                       ruleMatchFlag = true;
                       tbAwardProgRuleInfo.setProductionMatchFlag(true);  
                	}else{
                	      ruleMatchFlag = false;
                	      tbAwardProgRuleInfo.setProductionMatchFlag(false);
                	}      
        			break;

		        default:
		        	// An unknown PRODUCT_RANGE stops the whole list; rules earlier in the list
		        	// keep the values already set on them.
		        	errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) PRODUCT_RANGE undefind (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getProductRange());
        			awardOutput.setErrMsg(errMsg);
        			logger.error(errMsg);
        			awardOutput.setRcode("3407");
        			return false;
	        }    
	        
      // 產品符合才計算此次交易值
		if(ruleMatchFlag){
	        // Only matched rules get a new txnVal; an unmatched one keeps its previous value.
	        // Letters match in either case except 'S', which must be upper case, so 's' ends in
	        // the 3406 default.
	        switch(tbAwardProgRuleInfo.getAmountCntSingle().charAt(0)){
		        case 'A':
		        case 'a':
		        case 'M':	
		        case 'm':
		        //訂定此次累計交易值(依據計算單位及對應的值累計)
		        switch(tbAwardProgRuleInfo.getCalUnit().charAt(0)){
        		    // CAL_UNIT picks the source: T transaction amount, A credit authorization
        		    // amount, R refund amount, Q product quantity, B bonus amount.
        		    case 'T': tbAwardProgRuleInfo.setTxnVal(awardInput.getTransAmt());break;
        		    case 'A': tbAwardProgRuleInfo.setTxnVal(awardInput.getCreditAuthAmt());break;
        		    case 'R': tbAwardProgRuleInfo.setTxnVal(awardInput.getRefundAmt());break;
        		    case 'Q': tbAwardProgRuleInfo.setTxnVal(awardInput.getProdQty());break;
        		    case 'B': tbAwardProgRuleInfo.setTxnVal(awardInput.getBonusAmt());break;
        		    default:
        		    	errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) CAL_UNIT undefind (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getCalUnit());
        				awardOutput.setErrMsg(errMsg);
        				logger.error(errMsg);
        				awardOutput.setRcode("3405");
        				return false;
		        }
        		break;
        		
		        case 'C':
		        case 'c':  //門檻: 到達最低累計門檻值次數 @C
		        case 'F':
		        case 'f':  // 累計次數@F :依據次數累計 
		        switch(tbAwardProgRuleInfo.getCalUnit().charAt(0)){
        	           case 'T':
        	        	      // Count rules add 1 when the chosen amount reaches minAllowCntVal
        	        	      // and 0 otherwise; with a minimum of 500, an amount of 800 adds 1
        	        	      // and 300 adds 0.
        	        	      if(awardInput.getTransAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal()){
        	        	          tbAwardProgRuleInfo.setTxnVal(1);
        	        	      }else
        	        	    	  tbAwardProgRuleInfo.setTxnVal(0);      //金額未達到門檻值
        		    	  break;
         	           case 'A':
        	        	      if(awardInput.getCreditAuthAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal()){
        	        	          tbAwardProgRuleInfo.setTxnVal(1);
        	        	      }else
        	        	    	  tbAwardProgRuleInfo.setTxnVal(0);
        		    	  break;
        	           case 'R':
        	        	      if(awardInput.getRefundAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal()){
        	        	          tbAwardProgRuleInfo.setTxnVal(1);
        	        	      }else
        	        	    	  tbAwardProgRuleInfo.setTxnVal(0);
         		    	  break;
        	           case 'Q':
        	        	      if(awardInput.getProdQty() >= tbAwardProgRuleInfo.getMinAllowCntVal()){
        	        	          tbAwardProgRuleInfo.setTxnVal(1);
        	        	      }else
        	        	    	  tbAwardProgRuleInfo.setTxnVal(0);
         		    	  break;
        	           case 'B':
        	        	      if(awardInput.getBonusAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal()){
        	        	          tbAwardProgRuleInfo.setTxnVal(1);
        	        	      }else
        	        	    	  tbAwardProgRuleInfo.setTxnVal(0);
             		    	  break;
			       default:
			    	       errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) CAL_UNIT undefind (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getCalUnit());
        				   awardOutput.setErrMsg(errMsg);
        				   logger.error(errMsg);
        				   awardOutput.setRcode("3405");
        				   return false;
		        }
        		break;
        		
		        case 'P':
		        case 'p':	//依據件數累計: 則每筆交易@S == 交易件數
		        	switch(tbAwardProgRuleInfo.getCalUnit().charAt(0)){
	        	           // Piece rules accept only unit Q and add the quantity itself.
	        	           case 'Q':
	        	                 tbAwardProgRuleInfo.setTxnVal(awardInput.getProdQty());
	        	                 break;
			           default:
			    	           errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) CAL_UNIT undefind (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getCalUnit());
	        				   awardOutput.setErrMsg(errMsg);
	        				   logger.error(errMsg);
	        				   awardOutput.setRcode("3405");
	        				   return false;
	        	           }
			        break;
			        
		        case 'S':
		        	// 'S' adds nothing to txnVal; processTotalAccu takes its value straight from
		        	// the transaction.
		        	tbAwardProgRuleInfo.setTxnVal(0);
		        	break;
			        
		        default:
		        	errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) AMOUNT_CNT_SINGLE undefind (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getAmountCntSingle());
        			awardOutput.setErrMsg(errMsg);
        			logger.error(errMsg);
        			awardOutput.setRcode("3406");
        			return false;
	        }    
		}  //if(ruleMatchFlag)
	}    // for-loop of Rule list
      logger.debug("calculate current amount ok!!  ");
      return true;
	} // processEachRuleAccu

	

	/**
	 * 
	 * @Method: processTotalAccu
	 * @Description:計算交易累計值, 加總原先累計值 
	 * @return: 成功為true, 失敗為false
	 * @math
	 *    1.累計次數@A,C,P :累計值 = 此筆交易值 + ACCUM_VAL - USED_ACCUM_VAL, 無資料則新增一筆
	 *    2.累計次數@S :累計值 = 此筆交易的金額或件數
	 * */
	public boolean processTotalAccu(DateInfoOut dateInfoOut, 
	                                TbAwardProgInfo tbAwardProgInfo, 
                                    List<TbAwardProgRuleInfo> progRuleList, 
                                    Connection connFromCaller) throws SQLException {
		
		String errMsg = null;
		
		// A null list counts as empty and the method succeeds.
		int ruleNum = (progRuleList == null) ? 0 : progRuleList.size();

			for(int i = 0; i < ruleNum; i++){    
			TbAwardProgRuleInfo tbAwardProgRuleInfo = progRuleList.get(i);
			switch(tbAwardProgRuleInfo.getAmountCntSingle().charAt(0)){			        
   		        // 'S' ignores stored history: the accumulation is just this transaction's amount,
   		        // and for unit Q the quantity counts only when processEachRuleAccu found a product
   		        // match, otherwise 0.
   		        case 'S':     // 累計次數@S :累計值為此筆交易的金額或件數
		        switch(tbAwardProgRuleInfo.getCalUnit().charAt(0)){
     		           case 'A':	tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getCreditAuthAmt());break;
		        	   case 'R':    tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getRefundAmt());break;
		               case 'T':	tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getTransAmt());break;
		               case 'Q':	if(tbAwardProgRuleInfo.getProductionMatchFlag())
		            	                tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getProdQty());
		                            else
		                            	tbAwardProgRuleInfo.setAccumulationTxnVal(0);
		            	                break;
		            	                                        
		               case 'B':	tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getBonusAmt());break;
		               default:
		            	       errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) CAL_UNIT undefind (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getCalUnit());
                                awardOutput.setErrMsg(errMsg);
                                logger.error(errMsg);
                                awardOutput.setRcode("3405");
                                return false;
    	        }
		        break;
		        
		        // These types combine txnVal with the stored record; M, m, F, f and lower-case s
		        // are not listed here and end in the default with rcode 3406.
		        case 'c' :	   
		        case 'C':  // 累計次數@C :
		        case 'P':
		        case 'p':  // 累計次數@P :依據件數累計: 則 累計值CUM_VAL = 查詢資料庫(累計值(CUM_VAL+每筆交易累積件數))   
		        case 'a' :
		        case 'A':  // 累計次數@A :  
		        // The stored row is keyed by the rule's prog-for-who id and expiry date, program
		        // id and rule id, with SERNO taken from the cycle start date in dateInfoOut, so
		        // each cycle has its own row.
		        String awardSqlCmd = "select ACCUM_VAL, USED_ACCUM_VAL from TB_AWARD_CRDPG"  
    			                   + " where PROG_FOR_WHO_ID = ? and EXPIRY_DATE = ? and PROG_ID = ?"
    				               + " and RULE_ID = ? and SERNO = ?";
                                  
        		Vector<String> params = new Vector<String>();
        		params.add(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
        		params.add(tbAwardProgRuleInfo.getTbAwardCrdpgExpiryDate());
        		params.add(tbAwardProgRuleInfo.getProgId());
        		params.add(tbAwardProgRuleInfo.getRuleId());
        		params.add(dateInfoOut.getCycleProgSdate());
        		Vector result = null; 
        		// A query failure is logged and rethrown, so no new row is inserted over an
        		// unread record.
        		try {
					result = DbUtil.select(awardSqlCmd, params, connFromCaller);
				} catch (SQLException e) {
 					logger.error("Get data from TB_AWARD_CRDPG fail !",e);
 					throw e;
				}
        		if(result!=null && result.size()>0 ){   // 有查到資料
        		    logger.debug("There is one record in TB_AWARD_CRDPG");
        		    Vector record = (Vector) result.get(0);
        		    // Only the first returned row is read; a null column counts as 0, and non-null
        		    // values must be Numbers.
        		    double accuVal = record.get(0)==null ? 0 : ((Number)record.get(0)).doubleValue();
        		    double usedAccuVal = record.get(1)==null ? 0 : ((Number)record.get(1)).doubleValue();
        		    // Accumulation is this transaction plus what is stored but not yet used:
        		    // txnVal 200, ACCUM_VAL 1000 and USED_ACCUM_VAL 600 give 600.
        		    tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal() + accuVal - usedAccuVal);
        		    
        		}else{  // 資料庫沒有此筆資料, 需新增一筆
        		    logger.debug("There is no record in TB_AWARD_CRDPG");	
        		    // With no stored row the accumulation starts at txnVal, and a new row built
        		    // from the rule, the input and the cycle dates is inserted on the caller's
        		    // connection; if the insert fails the method returns false at once.
        		    tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
        		    InsertCrdpgInfo insertCrdpgInfo = new InsertCrdpgInfo();
        		    insertCrdpgInfo.initialCrdpgInfo(insertCrdpgInfo, tbAwardProgRuleInfo, awardInput, dateInfoOut);
        		    if(!DBAccessUtil.insertCrdpg(connFromCaller, insertCrdpgInfo, awardOutput)){
        		    	return false;
        		    }
        		}
        		break;
        		 
	        	 default:
                     errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) AMOUNT_CNT_SINGLE undefind (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getAmountCntSingle());
                     awardOutput.setErrMsg(errMsg);
                     logger.error(errMsg);
                     awardOutput.setRcode("3406");
                     return false;
   	        }
	     }	// for-loop of Rule list
			logger.debug("calculate total accumulation ok!!  ");
		return true;
	}
			
	
	/**
	 * 
	 * @計算需使用的累計值
	 * @累計值須介於最低累計值與最高累計值之間, 且交易時間在統計期間內(@S 不檢核時間), 才送獎
	 * @FIX_MULTIPLE_PERCENT: F:固定 M:多倍累計 P:累計
	 * @outputs:
	 * tbAwardProgRuleInfo.setAwardFlag()    送獎確認
	 * tbAwardProgRuleInfo.setAwardMultiple()  送獎倍數
	 * tbAwardProgRuleInfo.setUsedAccumulationTxnVal()   已使用累計值
	 * */
	public boolean calNeedUsedAccuValue(boolean whoAwardCntAccumulationReachMax,
			                            boolean whoCycleAwardCntAccumulationReachMax,
			                            TbAwardProgInfo tbAwardProgInfo,
                                        List<TbAwardProgRuleInfo> progRuleList,
                                        Connection connFromCaller){
	    
		// When either award-count limit is reached the method succeeds without touching any rule,
		// so award flags keep their earlier values.
		if(whoAwardCntAccumulationReachMax || whoCycleAwardCntAccumulationReachMax){
		       return true;
		}
		
		String errMsg = null;
		
		int ruleNum = (progRuleList == null) ? 0 : progRuleList.size();
		
		for(int i = 0; i < ruleNum; i++){	 
		TbAwardProgRuleInfo tbAwardProgRuleInfo = progRuleList.get(i);

             // Both bounds are inclusive and are tested against the full accumulation, before a
             // and c are cut down to this transaction; out of range only sets awardFlag false.
             logger.debug("************tb_Award_Prog_Rule_Info.MinCalUnitVal = " + tbAwardProgRuleInfo.getMinCalUnitVal());
             logger.debug("************tb_Award_Prog_Rule_Info.MaxCalUnitVal = " + tbAwardProgRuleInfo.getMaxCalUnitVal());
             logger.debug("************Total AccumulationTxnVal = " + tbAwardProgRuleInfo.getAccumulationTxnVal());
      // 最低累計值 ≦ 累計值 ≦ 最高累計值
           if(tbAwardProgRuleInfo.getMinCalUnitVal() <= tbAwardProgRuleInfo.getAccumulationTxnVal()
        		   && tbAwardProgRuleInfo.getAccumulationTxnVal() <= tbAwardProgRuleInfo.getMaxCalUnitVal()){
      // 判斷當前交易是否為有效交易, 不在staticSdate, staticEdate之間-->送獎確認為false     		   
		    switch(tbAwardProgRuleInfo.getAmountCntSingle().charAt(0)){
		        case 'a':
		        case 'A':
		        case 'C':
		        case 'P':
		        case 'c' :  // 累計次數@C :
		        case 'p':
   	 	        // Accumulating types are awarded only when the transaction falls inside the
   	 	        // statistics window, both ends included; 'S' skips this check.
   	 	        String staticStartDateTime = "" + tbAwardProgInfo.getStaticSdate() + tbAwardProgInfo.getStaticStime();
		        String staticEndDateTime = "" + tbAwardProgInfo.getStaticEdate() + tbAwardProgInfo.getStaticEtime();		
		        String txnDateTime = "" + awardInput.getTransDate() + awardInput.getTransTime();		
		        if(UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(txnDateTime) && UsefulAPI.stringToLong(txnDateTime) <= UsefulAPI.stringToLong(staticEndDateTime)){
		        	tbAwardProgRuleInfo.setAwardFlag(true);
                }else{
            	       tbAwardProgRuleInfo.setAwardFlag(false);
                }
		        break;		        		
		        case 'S':
		        	tbAwardProgRuleInfo.setAwardFlag(true);
		        	break;
		        default:
		    	       // Any other type fails with 3406, but only for rules whose accumulation was
		    	       // in range.
		    	       errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getAmountCntSingle());
                       awardOutput.setErrMsg(errMsg);
                       logger.error(errMsg);
                       awardOutput.setRcode("3406");
                       return false;
		    }	
		    
              // For a and c the award uses txnVal alone, even though the range check used the
              // total, and after the branch for the award method their used value is reset to 0.
              if(tbAwardProgRuleInfo.getAwardFlag()){
               /**
                * @FIX_MULTIPLE_PERCENT : 	F:固定 M：多倍累計 P:累計
                **/

            	// a, c 只使用此次交易值
            	if(tbAwardProgRuleInfo.getAmountCntSingle().charAt(0)== 'a'|| tbAwardProgRuleInfo.getAmountCntSingle().charAt(0)== 'c') {tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()); }
           	    // A positive maxAmount caps the value before the multiple is taken: 1800 with a
           	    // cap of 1500 becomes 1500; 0 or less means no cap.
           	    if(tbAwardProgRuleInfo.getMaxAmount()> 0 && tbAwardProgRuleInfo.getAccumulationTxnVal()> tbAwardProgRuleInfo.getMaxAmount())  
            		           tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxAmount());    // =< MaxAmount 累計值
		            // 'M' awards whole multiples of multipleBasis, with the cast dropping the
		            // fraction: 2500 over a basis of 1000 gives multiple 2 and a used value of
		            // 2000, leaving 500; a positive maxMultiple of 1 cuts this to 1 and 1000, and
		            // 0 or less means no limit.
		            if(tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0) == 'M'){
		            	             if(tbAwardProgRuleInfo.getMaxMultiple() <= 0)  
		            	            		tbAwardProgRuleInfo.setAwardMultiple((int)(tbAwardProgRuleInfo.getAccumulationTxnVal() / tbAwardProgRuleInfo.getMultipleBasis()));
		     	            else {
	            		                 tbAwardProgRuleInfo.setAwardMultiple((int)(tbAwardProgRuleInfo.getAccumulationTxnVal() / tbAwardProgRuleInfo.getMultipleBasis()));
				            				 if(tbAwardProgRuleInfo.getAwardMultiple() > tbAwardProgRuleInfo.getMaxMultiple()){
				            					       //送獎倍數不超過最高送獎倍數
				            					       tbAwardProgRuleInfo.setAwardMultiple(tbAwardProgRuleInfo.getMaxMultiple());
				            				                 } 
		     	            }
	            	  tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getMultipleBasis() * tbAwardProgRuleInfo.getAwardMultiple());  
	                }
		            else if(tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0) == 'F') {
		            	        // 'F' awards once and uses the whole capped value.
		            	        tbAwardProgRuleInfo.setAwardMultiple(1);
		            	  	  	tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getAccumulationTxnVal());					      
		                }
		            else if(tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0) == 'P') {
		            	     // 'P' uses the whole value but does not set awardMultiple, so the
		            	     // rule keeps whatever multiple it already had.
		            	     tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getAccumulationTxnVal());					      
		            	           } 
		            else {
		                       // The award method letter must be upper case; anything else fails
		                       // with 3408.
		                       errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT欄位出現未定義字元 (%s)", tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(), tbAwardProgRuleInfo.getFixMultiplePercent());
                               awardOutput.setErrMsg(errMsg);
                               logger.error(errMsg);
                               awardOutput.setRcode("3408");
                               return false;
                    }			
		          // 設定歸零值
		            if(tbAwardProgRuleInfo.getAmountCntSingle().charAt(0)== 'a'|| tbAwardProgRuleInfo.getAmountCntSingle().charAt(0)== 'c')
		            	tbAwardProgRuleInfo.setUsedAccumulationTxnVal(0);		
                }  //if(tbAwardProgRuleInfo.getAwardFlag())
           }else {
        	    //不在累計範圍內, 不送獎
	            tbAwardProgRuleInfo.setAwardFlag(false);
        	    logger.debug("total accumulation not allowed !!! ");
           	}
	 	}
		// Reaching here means success even if no rule qualifies; each rule's awardFlag carries the
		// outcome.
		return true;
	} 	
}
