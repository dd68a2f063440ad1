/*
 * Recomputes accumulative campaign results for a card against an original transaction, doing every
 * query and write on the caller's connection. reCalculateAccuCampaign looks up each program marked
 * for checking and hands it to either a discount handler or a general handler. Discount results go
 * into a caller-supplied list. finishReCalAccuCampaign takes a list of that element type, keeps
 * one discount chosen through compair, and writes it to TB_CARD_EXT plus a TB_AWARD_DISC_HISTORY
 * row. reversalRecalculate reads the award rows tied to the original invoice, rebuilds award and
 * redeem contents into the transaction's output parameters, marks those rows status 9 and adjusts
 * the per-program counters in TB_AWARD_CRDPG.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAwardDiscHistoryInfo;
import tw.com.jaltetix.service.db.info.TbCardExtInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardDiscHistoryMgr;
import tw.com.jaltetix.service.db.mgr.TbCardExtMgr;
import tw.com.jaltetix.util.DbUtil;

public class AccuCampReCalculateImpl implements IAccuCampReCalculate
{
    static Logger logger = Logger.getLogger(AccuCampReCalculateImpl.class) ;
    /**
     * Holds the SQL text of the current statement; reCalculateAccuCampaign and reversalRecalculate
     * overwrite it before each query, so its value only matters right after it is assigned.
     */
    private String sqlCmd ;
    /**
     * Created once per instance and reused for every program with campaign type 15 in
     * reCalculateAccuCampaign.
     */
    private DiscAccuReCalHandler discAccuReCalHandler = new DiscAccuReCalHandler();
    /**
     * Reused for every program whose rule relation is not C and whose campaign type is not 15.
     */
    private GeneralAccuReCalHandler generalAccuReCalHandler = new GeneralAccuReCalHandler();
    
    public AccuCampReCalculateImpl()
    {              
    }
    
    /**
     * Only appends to reCalAwardContentList, so the list must be non-null whenever a type-15
     * program returns a result.
     */
    public void reCalculateAccuCampaign(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo, 
            					  CardInfo cardInfo, List<ReCalAwardContent> reCalAwardContentList) throws SQLException
    {              
        // A null transaction returns silently; every deeper missing piece is logged at debug level
        // and likewise leaves the list untouched.
        if (originalTransactionInfo != null)
        {
        	ReCalculateAccuInfo reCalAccuInfo = originalTransactionInfo.getReCalAccuInfo();
        	
        	if (reCalAccuInfo != null)
        	{
        		ReCalculateAccuInfo.InputParams inputParams = reCalAccuInfo.getInputParams();                  
        		ReCalculateAccuInfo.CampaignParams campParams = reCalAccuInfo.getCampaignParams();
        		
        		// Nothing is recalculated unless at least one program is marked for checking and
        		// both the redeem and reward transaction codes are non-empty.
        		if ((campParams != null) && (campParams.getNeedCheckAwardProg() != null) && (campParams.getNeedCheckAwardProg().size() > 0))
        		{							
            		if ((inputParams != null) && (inputParams.getRedeemTxnCode() != null) && (inputParams.getRedeemTxnCode().length() > 0) && 
            				(inputParams.getRewardTxnCode() != null) && (inputParams.getRewardTxnCode().length() > 0))
            		{
            			logger.debug("===== Start Re-calculate Accumulative Campaign");
            			
            			HashMap needCheckAwardProg = campParams.getNeedCheckAwardProg();            			
            			HashMap tmp = null;
            			// Each map value is itself a map for one program; only its PROG_ID entry
            			// is read here, and the whole map is passed on to the chosen handler.
            			Iterator itr = needCheckAwardProg.values().iterator();

                        while (itr.hasNext())
                        {
                        	tmp = (HashMap)itr.next();
                        	
                        	if (tmp != null)
                        	{
                        		String progId = (String)tmp.get("PROG_ID");
                        		sqlCmd = "select RULE_RELATION, CAMPAIGN_TYPE from TB_AWARD_PROG where PROG_ID=?" ;
                				Vector<String> params = new Vector<String>() ;
                				params.add(progId) ;
                				// The result is a Vector of rows, each row a Vector whose first
                				// column is RULE_RELATION and second CAMPAIGN_TYPE, as named in
                				// the select.
                				Vector progResult = DbUtil.select(sqlCmd, params, connFromCaller) ;
                				
                				if ((progResult != null) && (progResult.size() > 0))
                				{
                					Vector progRecord = (Vector)progResult.get(0);
                					
                					if ((progRecord != null) && (progRecord.size() > 0))
                					{
                						String ruleRelation = (String)progRecord.get(0);
                						String campaignType = (String)progRecord.get(1);
                						
                						// Relation C is tested first, so a program with relation C
                						// is skipped even when its campaign type is 15.
                						if ("C".equals(ruleRelation))
                        				{
                        					// Check progressive campaign ==> Don't care progressive campaign
                        					logger.debug("Don't care progressive campaign...");
                        					continue;
                        				}
                        				else if ("15".equals(campaignType))
						                {
						                	// Only this branch yields output: a non-null result is
						                	// appended to the caller's list for
						                	// finishReCalAccuCampaign to choose from, while a null
						                	// is ignored.
						                	ReCalAwardContent reCalAwardContent = discAccuReCalHandler.doProcess(tmp, cardInfo, originalTransactionInfo, connFromCaller);
						                	
						                	if (reCalAwardContent != null)                                
						                	{
						                		reCalAwardContentList.add(reCalAwardContent);
						                	}
						                }
                        				else                	
                        				{
                        					// The general handler's return is not used here; any
                        					// effect it has goes through the transaction info or
                        					// the connection.
                        					generalAccuReCalHandler.doProcess(tmp, originalTransactionInfo, connFromCaller);
                        				}                					
                					}
                					else
                					{
                						// A missing program row skips just that program; the loop
                						// moves on to the next one.
                						logger.debug("Select TB_AWARD_PROG not found ....");
                						continue;                					
                					}                					
                				}
                				else
                				{
                					logger.debug("Select TB_AWARD_PROG not found ....");
                					continue;
                				}  
                        	}
                        }                        
            		}
            		else
            		{
            			logger.debug("InputParams is null or txn Code is null ==> Can't do re-calculate...");        		            			
            		}
        		}
        		else
        		{
        			logger.debug("NeedCheckAwardProg is null ==> No campaign need to do re-calculate...");        		  
        		}
        	}
        	else
        	{
        		logger.debug("ReCalculateAccuInfo is null ==> Can't do re-calculate...");        		        		  
        	}    		
        }              
    }
           
    /**
     * Writes only when at least one entry holds a point coupon; cardInfo and
     * originalTransactionInfo are then dereferenced without checks.
     */
    public void finishReCalAccuCampaign(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo, 
  					  CardInfo cardInfo, List<ReCalAwardContent> reCalAwardContentList) throws SQLException
  	{
		// The list must not be null, since its size is read before any check; an empty list does
		// nothing at all.
		logger.debug("Re-calculate Award Content Size = " + reCalAwardContentList.size());
    	
		if (reCalAwardContentList.size() > 0)
    	{
    		logger.debug("mantain disc award history");
    		
    		// Stays null unless some entry carries a point coupon, and that is what gates every
    		// database write below.
    		DiscAwardContent greatestAwardContent = null;
    		
    		for (int i=0; i<reCalAwardContentList.size(); i++)
    		{
    			ReCalAwardContent tmpAwardContent = (ReCalAwardContent)reCalAwardContentList.get(i);
    			
    			if (tmpAwardContent != null)
    			{
    				PointCoupon tmpPointCoupon = tmpAwardContent.getPointCoupon();
    				
    				if (tmpPointCoupon != null)
    				{
    					if (greatestAwardContent == null)
    					{
    						greatestAwardContent = new DiscAwardContent();
    					}
    					
    					logger.debug("PointCoupon DiscountRate = " + tmpPointCoupon.getDiscountRate());
    					logger.debug("PointCoupon DiscountEndDate = " + tmpPointCoupon.getEndDate());
    					// Compair
    					boolean needExchange = greatestAwardContent.compair(tmpPointCoupon.getDiscountRate(), tmpPointCoupon.getEndDate());
    					logger.debug("needExchange = " + needExchange);
    					if (needExchange)
    					{
    						greatestAwardContent.setProgId(tmpPointCoupon.getProgId());
    						greatestAwardContent.setRuleId(tmpPointCoupon.getRuleId());
    						greatestAwardContent.setSerNo(tmpAwardContent.getSerNo());
    						greatestAwardContent.setProgForWhoId(tmpPointCoupon.getProgForWhoId());
    						greatestAwardContent.setBonusId(tmpPointCoupon.getId());
    						greatestAwardContent.setBonusQty(tmpPointCoupon.getQty());
    						greatestAwardContent.setBonusSDate(tmpPointCoupon.getStartDate());
    						greatestAwardContent.setBonusEDate(tmpPointCoupon.getEndDate());
    						greatestAwardContent.setDiscountRate(tmpPointCoupon.getDiscountRate());
    					}    					
    				}    				
    			}    			
    		}
    		  
    		//  Update CardInfo 
    		if (greatestAwardContent != null)
    		{
    	        SqlResult result;
    			Vector<String> params = new Vector<String>() ;
    			// Local variable that shadows the sqlCmd field, so this method leaves the field as
    			// it was.
    			String sqlCmd = null;
    			
    			// if discount is 100% means no discount ==> remove TbCardExt
    			if (100.0 == greatestAwardContent.getDiscountRate())
    			{
    				sqlCmd = "delete TB_CARD_EXT where CARD_NO = ? and EXPIRY_DATE = ?" ;
        			params.add(cardInfo.getCardNo()) ;
        			params.add(cardInfo.getExpiryDate()) ;
    				
        			DbUtil.sqlAction(sqlCmd, params, connFromCaller) ;
    				logger.debug("no discount, delete card ext info!");
    			}
    			else
    			{
	    			sqlCmd = "update TB_CARD_EXT set DISCOUNT = ?, DISCOUNT_VALID_SDATE = ?, DISCOUNT_VALID_EDATE = ?, PRE_DISCOUNT_VALID_EDATE = ? where CARD_NO = ? and EXPIRY_DATE = ?" ;
	    			// Bind values are strings in placeholder order: rate, start date, end date,
	    			// previous end date, card number, expiry; a null previous end date is bound as
	    			// an empty string.
	    			params.add(Double.toString(greatestAwardContent.getDiscountRate())) ;
	    			params.add(greatestAwardContent.getBonusSDate()) ;
	    			params.add(greatestAwardContent.getBonusEDate()) ;    	
	    			// keep the current discount valid edate as the previous one
	    			params.add(cardInfo.getDiscountValidEdate()==null?"":cardInfo.getDiscountValidEdate()) ;    				
	    			params.add(cardInfo.getCardNo()) ;
	    			params.add(cardInfo.getExpiryDate()) ;    			
	    			
	    			result = DbUtil.sqlAction(sqlCmd, params, connFromCaller) ;
	    			
	    			// An update that matched no row falls back to inserting a new TB_CARD_EXT row,
	    			// and that insert sets no previous end date.
	    			if ((result == null) || (result.getRecordCount() == 0))
	    			{
	    				logger.debug("update count = 0, then insert");
	    				// card_ext not found then insert
	    				TbCardExtInfo cardExtInfo = new TbCardExtInfo();
	    				
	    				cardExtInfo.setCardNo(cardInfo.getCardNo());
	    				cardExtInfo.setExpiryDate(cardInfo.getExpiryDate());
	    				cardExtInfo.setDiscount(greatestAwardContent.getDiscountRate());
	    				cardExtInfo.setDiscountValidSdate(greatestAwardContent.getBonusSDate());
	    				cardExtInfo.setDiscountValidEdate(greatestAwardContent.getBonusEDate());
	    				
	    				TbCardExtMgr cardExtMgr = new TbCardExtMgr(connFromCaller);
	    				cardExtMgr.insert(cardExtInfo);    				
	    			}
    			}
    			
        		// Maintain TB_AWARD_DISC_HISTORY
    			TbAwardDiscHistoryInfo discHistoryInfo = new TbAwardDiscHistoryInfo();

    			// The history row is written on both the delete and the update path, holding the
    			// card's values before the change next to the new ones.
    			discHistoryInfo.setProgId(greatestAwardContent.getProgId());
    			discHistoryInfo.setRuleId(greatestAwardContent.getRuleId());
    			discHistoryInfo.setSerno(greatestAwardContent.getSerNo());
    			// Card number and expiry here come from the transaction, while the TB_CARD_EXT
    			// writes above used the ones from cardInfo.
    			discHistoryInfo.setCardNo(originalTransactionInfo.getCardNo());
    			discHistoryInfo.setExpiryDate(originalTransactionInfo.getExpiryDate());
    			discHistoryInfo.setLmsInvoiceNo(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
    			
    			discHistoryInfo.setOrigDiscount(cardInfo.getDiscount());
    			discHistoryInfo.setOrigDiscountValidSdate(cardInfo.getDiscountValidSdate());
    			discHistoryInfo.setOrigDiscountValidEdate(cardInfo.getDiscountValidEdate());
    			discHistoryInfo.setOrigPreDiscountValidEdate(cardInfo.getPreDiscountValidEdate());
    			
    			discHistoryInfo.setDiscount(greatestAwardContent.getDiscountRate());
    			discHistoryInfo.setDiscountValidSdate(greatestAwardContent.getBonusSDate());
    			discHistoryInfo.setDiscountValidEdate(greatestAwardContent.getBonusEDate());
    			// The previous end date recorded is the card's end date before this change, the
    			// same value the update stored in PRE_DISCOUNT_VALID_EDATE.
    			discHistoryInfo.setPreDiscountValidEdate(cardInfo.getDiscountValidEdate());	                
    			
    			discHistoryInfo.setStatus("1");
    			discHistoryInfo.setTxnDate(originalTransactionInfo.getTransDate()) ;	
    			discHistoryInfo.setTxnTime(originalTransactionInfo.getTransTime()) ;	                    			
    			// Expects a transaction date of at least eight characters in yyyyMMdd form:
    			// characters 4 to 5 give the month and 6 to 7 the day; a shorter string throws
    			// StringIndexOutOfBoundsException.
    			discHistoryInfo.setParMon(originalTransactionInfo.getTransDate().substring(4, 6)); 
    			discHistoryInfo.setParDay(originalTransactionInfo.getTransDate().substring(6, 8));   			
    			    			
    			TbAwardDiscHistoryMgr discHistoryMgr = new TbAwardDiscHistoryMgr(connFromCaller);
    			discHistoryMgr.insert(discHistoryInfo);
    		}
    	}  		
  	}
    
    /**
     * Dereferences originalTransactionInfo without a null check and does nothing when it carries
     * no recalculation info.
     */
    public void reversalRecalculate(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo) throws SQLException
	{
    	if (originalTransactionInfo.getReCalAccuInfo() != null)
    	{
			// Picks the award rows tied to the refunded or cancelled invoice whose status is 0 or
			// 1; rows this method has already set to 9 no longer match.
			sqlCmd = "select SIGN, PROG_ID, RULE_ID, SERNO, PROG_FOR_WHO_ID, BONUS_ID, BONUS_QTY, BONUS_SDATE, BONUS_EDATE from TB_AWARD_PBNLD where CARD_NO=? and EXPIRY_DATE=? and LMS_INVOICE_NO=? and STATUS in ('0', '1')" ;
			
			Vector<String> params = new Vector<String>() ;
			params.add(originalTransactionInfo.getCardNo()) ;
			params.add(originalTransactionInfo.getExpiryDate()) ;
			params.add(originalTransactionInfo.getRefundCancelLmsInvoiceNo()) ;			
			Vector pbnldResult = DbUtil.select(sqlCmd, params, connFromCaller) ;
			
			if ((pbnldResult != null) && (pbnldResult.size() > 0))
			{
				logger.debug("reversalRecalculate PBNLD size = " + pbnldResult.size());
				
				// Maps progId+ruleId+serno to the sign of the first row seen with that key; the
				// ACCPG loop below looks up its sign here.
				HashMap<String, String> signHash = new HashMap<String, String>();
				Vector pbnldRecord = null;
				// Both maps group coupons by progId+ruleId; rows with sign M go into
				// awardContentMap and rows with any other sign go into redeemContentMap.
				HashMap<String, AwardContent> awardContentMap = new HashMap<String, AwardContent>();
				HashMap<String, AwardContent> redeemContentMap = new HashMap<String, AwardContent>();
				
				for (int i=0; i<pbnldResult.size(); i++)
				{
					pbnldRecord = (Vector)pbnldResult.get(i);
					
					if (pbnldRecord != null)
					{
						String sign = (String)pbnldRecord.get(0);
						String progId = (String)pbnldRecord.get(1);
						String ruleId = (String)pbnldRecord.get(2);
						String serno = (String)pbnldRecord.get(3);
						String progForWhoId = (String)pbnldRecord.get(4);
						String bonusId = (String)pbnldRecord.get(5);
						// BONUS_QTY may come back as any Number subtype, so it is read through
						// Number rather than cast to a specific wrapper.
						double bonusQty = ((Number)pbnldRecord.get(6)).doubleValue();
						String bonusSdate = (String)pbnldRecord.get(7);
						String bonusEdate = (String)pbnldRecord.get(8);
						
						if (signHash.get(progId+ruleId+serno) == null)
						{
							signHash.put(progId+ruleId+serno, sign);
						}
						
						boolean isRedeem = false;
						
						if ("M".equals(sign))
							isRedeem = true;
						
						if (isRedeem)
						{
							// Build RedeemContent List
							AwardContent awardContent = (AwardContent)awardContentMap.get(progId+ruleId);
							
							// The first row for a key creates the content and its coupon list, and
							// later rows with that key append; for example, three M rows for one
							// program and rule give one AwardContent holding three coupons with a
							// count of 3.
							if (awardContent == null)
							{
								awardContent = new AwardContent();
								awardContent.setProgId(progId);
								awardContent.setProgId(progId);
								
								// A fresh AwardContent may return null here, in which case a new
								// list is made and set back on it.
								LinkedList<PointCoupon> awardPcList = awardContent.getPointCouponList();
								
								if (awardPcList == null)
								{
									awardPcList = new LinkedList<PointCoupon>();
								}
								
								PointCoupon pc = new PointCoupon();
								pc.setProgId(progId);
								pc.setRuleId(ruleId);
								pc.setProgForWhoId(progForWhoId);
								pc.setId(bonusId);
								pc.setQty(bonusQty);
								pc.setStartDate(bonusSdate);
								pc.setEndDate(bonusEdate);
								awardPcList.add(pc);
								awardContent.setPointCouponList(awardPcList);
								awardContent.setPointCouponCnt(awardPcList.size());
								
								awardContentMap.put(progId+ruleId, awardContent);						
							}
							else
							{
								PointCoupon pc = new PointCoupon();
								pc.setProgId(progId);
								pc.setRuleId(ruleId);
								pc.setProgForWhoId(progForWhoId);
								pc.setId(bonusId);
								pc.setQty(bonusQty);
								pc.setStartDate(bonusSdate);
								pc.setEndDate(bonusEdate);
								awardContent.getPointCouponList().add(pc);
								awardContent.setPointCouponCnt(awardContent.getPointCouponList().size());
							}
						}
						else
						{
							// Same grouping as the M branch, for every row whose sign is not M.
							AwardContent redeemContent = (AwardContent)redeemContentMap.get(progId+ruleId);
							
							if (redeemContent == null)
							{
								redeemContent = new AwardContent();
								redeemContent.setProgId(progId);
								redeemContent.setProgId(progId);
								
								LinkedList<PointCoupon> redeemPcList = redeemContent.getPointCouponList();
								
								if (redeemPcList == null)
								{
									redeemPcList = new LinkedList<PointCoupon>();
								}
								
								PointCoupon pc = new PointCoupon();
								pc.setProgId(progId);
								pc.setRuleId(ruleId);
								pc.setProgForWhoId(progForWhoId);
								pc.setId(bonusId);
								pc.setQty(bonusQty);
								pc.setStartDate(bonusSdate);
								pc.setEndDate(bonusEdate);
								redeemPcList.add(pc);
								redeemContent.setPointCouponList(redeemPcList);
								redeemContent.setPointCouponCnt(redeemPcList.size());
								
								redeemContentMap.put(progId+ruleId, redeemContent);						
							}
							else
							{
								PointCoupon pc = new PointCoupon();
								pc.setProgId(progId);
								pc.setRuleId(ruleId);
								pc.setProgForWhoId(progForWhoId);
								pc.setId(bonusId);
								pc.setQty(bonusQty);
								pc.setStartDate(bonusSdate);
								pc.setEndDate(bonusEdate);
								redeemContent.getPointCouponList().add(pc);
								redeemContent.setPointCouponCnt(redeemContent.getPointCouponList().size());
							}							
						}
					}					
				}
				
				if (awardContentMap.size() > 0)
				{
					// New contents are appended to any list already in the output params, so
					// earlier entries are kept; getOutputParams is dereferenced without a null
					// check.
					LinkedList<AwardContent> awardContentList = originalTransactionInfo.getReCalAccuInfo().getOutputParams().getAwardContent();
					
					if (awardContentList == null)
					{
						awardContentList = new LinkedList<AwardContent>();
					}
		
					// HashMap iteration order is unspecified, so the appended order need not
					// follow the select order.
					Iterator itr = awardContentMap.values().iterator();
		
	                while (itr.hasNext())
	                {
	                	awardContentList.add((AwardContent)itr.next());
	                }
			
	                originalTransactionInfo.getReCalAccuInfo().getOutputParams().setAwardContent(awardContentList);			
				}
				
				if (redeemContentMap.size() > 0)
				{
					LinkedList<AwardContent> redeemContentList = originalTransactionInfo.getReCalAccuInfo().getOutputParams().getRedeemContent();
					
					if (redeemContentList == null)
					{
						redeemContentList = new LinkedList<AwardContent>();
					}
		
					Iterator itr = redeemContentMap.values().iterator();
		
	                while (itr.hasNext())
	                {
	                	redeemContentList.add((AwardContent)itr.next());
	                }
			
	                originalTransactionInfo.getReCalAccuInfo().getOutputParams().setRedeemContent(redeemContentList);			
				}
	            
	            // Update PBNLD = 9
	            sqlCmd = "update TB_AWARD_PBNLD set STATUS='9' where CARD_NO=? and EXPIRY_DATE=? and LMS_INVOICE_NO=? and STATUS in ('0', '1')" ;
				params.clear();
				params.add(originalTransactionInfo.getCardNo()) ;
				params.add(originalTransactionInfo.getExpiryDate()) ;
				params.add(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
				DbUtil.sqlAction(sqlCmd, params, connFromCaller) ;
				
				// Update ACCPG
				sqlCmd = "select PROG_ID, RULE_ID, SERNO, PROG_FOR_WHO, PROG_FOR_WHO_ID, USED_ACCUM_VAL from TB_AWARD_ACCPG where CARD_NO=? and EXPIRY_DATE=? and LMS_INVOICE_NO=? and STATUS='1'" ;
				// params still holds card number, expiry and invoice from the PBNLD update, which
				// are the three values this select binds; clearing or reordering params before
				// this line would change the query.
				Vector accpgResult = DbUtil.select(sqlCmd, params, connFromCaller) ;
				int numAccpgRecord = (accpgResult == null)?0:accpgResult.size();
				
				for (int i=0; i<numAccpgRecord; i++)
				{
					Vector accpgRecord = (Vector)accpgResult.get(i);
					
					if ((accpgRecord != null) && (accpgRecord.size() > 0))
					{
						String progId = (String)accpgRecord.get(0);
						String ruleId = (String)accpgRecord.get(1);
						String serno = (String)accpgRecord.get(2);
						String progForWho = (String)accpgRecord.get(3);
						String progForWhoId = (String)accpgRecord.get(4);
						double usedAccuValue = ((Number)accpgRecord.get(5)).doubleValue();
						// Null when no PBNLD row shares this progId+ruleId+serno; a null or any
						// sign other than M takes the subtracting branch below.
						String sign = (String)signHash.get(progId+ruleId+serno);
						
						String expiryDate;
						// Program-for-who C keys the CRDPG row by the transaction's card expiry;
						// every other value uses the fixed expiry literal below.
						if ("C".equals(progForWho))
						{
							expiryDate = originalTransactionInfo.getExpiryDate();
						}
						else
						{
							expiryDate = "99991231" ;
						}
						
						// Update CRDPG						
						sqlCmd = "update TB_AWARD_CRDPG set AWARD_CNT = AWARD_CNT"+("M".equals(sign)?"+":"-")+"1, "+
								 "USED_ACCUM_VAL = USED_ACCUM_VAL"+("M".equals(sign)?"+":"-")+"?, "+
								 "TXN_DATE=?, "+
								 "TXN_TIME=? "+
								 "where "+
								 "PROG_FOR_WHO_ID=? and EXPIRY_DATE=? and PROG_ID=? and RULE_ID=? and SERNO=?";

						// The operator is built into the SQL text: sign M gives AWARD_CNT+1 and
						// USED_ACCUM_VAL+?, anything else gives -1 and -?; for example, a used
						// value of 50.0 with sign M adds 1 to the count and 50.0 to the used value
						// of the matching CRDPG row.
						params.clear();
						params.add(Double.toString(usedAccuValue)) ;
						params.add(originalTransactionInfo.getTransDate()) ;
						params.add(originalTransactionInfo.getTransTime()) ;
						params.add(progForWhoId) ;
						params.add(expiryDate) ;    			
						params.add(progId) ;
						params.add(ruleId) ;
						params.add(serno) ;

						// A failure sets return code 3401 and the error text on the transaction
						// before rethrowing, so the remaining ACCPG rows and the status-9 update
						// below are not run.
						try
						{
							DbUtil.sqlAction(sqlCmd, params, connFromCaller) ;					
						}
						catch (SQLException e)
						{       
							originalTransactionInfo.setRcode("3401");
							originalTransactionInfo.setErrMsg(e.toString());
							logger.error("sql command: " + sqlCmd) ;
							logger.error(e.toString());			            
							throw e;
						}
					}
				}

				// Runs only when at least one ACCPG row was read, setting those rows to 9 and
				// stamping them with the transaction date and time.
				if (numAccpgRecord > 0)
				{
					// Update ACCPG = 9
					sqlCmd = "update TB_AWARD_ACCPG set STATUS='9', TXN_DATE=?, TXN_TIME=? where CARD_NO=? and EXPIRY_DATE=? and LMS_INVOICE_NO=? and STATUS='1'" ;
					params.clear();
					params.add(originalTransactionInfo.getTransDate()) ;
					params.add(originalTransactionInfo.getTransTime()) ;
					params.add(originalTransactionInfo.getCardNo()) ;
					params.add(originalTransactionInfo.getExpiryDate()) ;
					params.add(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
					
					// Same error handling as the CRDPG update: the code and message are set on the
					// transaction, then the exception is rethrown.
					try
					{
						DbUtil.sqlAction(sqlCmd, params, connFromCaller) ;
					}
					catch (SQLException e)
					{       
						originalTransactionInfo.setRcode("3401");
						originalTransactionInfo.setErrMsg(e.toString());
						logger.error("sql command: " + sqlCmd) ;
						logger.error(e.toString());			            
						throw e;
					}												
				}
			}			
			else
			{
				// With no PBNLD rows nothing is marked 9, and ACCPG and CRDPG are left untouched
				// because that work sits inside the found branch.
				logger.debug("PBNLD Not Found !!!!");
			}			
    	}
	}        
}
