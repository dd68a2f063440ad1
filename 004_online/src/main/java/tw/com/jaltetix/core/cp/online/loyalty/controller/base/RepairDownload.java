/*
 * Brings a card's pending rows in TB_BAL_UPDATE_DTL down to the chip for three kinds of value:
 * counter points, coupons whose bonus id begins with 6, and paper coupons whose bonus id begins
 * with 8. Each step reads pending rows (status '0'), picks as many as the chip can hold, and marks
 * them downloaded (status '1', stamped with the download invoice number, date and time). It then
 * stores the picked set on the LMSContext. When the chip already holds too many coupons, the
 * coupon steps instead queue the surplus chip coupons as new pending rows through the context and
 * return without a download result. All steps share the context's connection, and the calls run in
 * the fixed order set by doBiz.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IRepairDownload;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISODate;

public class RepairDownload implements IRepairDownload, IBizAction {
	
	private final static Logger logger = Logger.getLogger(RepairDownload.class);		
	//TB_BAL_UPDATE_DTL
	private final static String SqlSelGetBalUpdatePoint="Select sum(bonus_qty) from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id=? and sign=? and status='0'";
	/**
	 * Marks pending rows of up to four bonus ids at once; unused ids are bound as empty strings by
	 * the caller.
	 */
	private final static String SqlUpdGetBalUpdatePoint="Update TB_BAL_UPDATE_DTL set dw_lms_invoice_no=?, dw_txn_date=?, dw_txn_time=?, status='1' where card_no=? and expiry_date=? and bonus_id in (?, ?, ?, ?) and sign=? and status='0'";
	/**
	 * Lists each pending M row separately with its own invoice number, so rows can be accepted one
	 * by one against the available balance.
	 */
	private final static String sqlSelMGetBalUpdatePoint="Select lms_invoice_no, bonus_qty, bonus_edate from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id=? and sign='M' and status='0'";
	/**
	 * Targets one row by its invoice number, bonus id and sign; unlike the other updates it has no
	 * status='0' filter.
	 */
	private final static String sqlUpdNUpdateRepairDtl="Update TB_BAL_UPDATE_DTL set dw_lms_invoice_no=?,dw_txn_date=?, dw_txn_time=?, status='1' where card_no=? and expiry_date=? and lms_invoice_no=? and bonus_id=? and sign=?";
	/**
	 * Marks every pending row sharing bonus id, start date, end date and sign, so a grouped coupon
	 * marks all the rows that were summed into it.
	 */
	private final static String sqlUpdateRepairStatus="update TB_BAL_UPDATE_DTL set dw_lms_invoice_no=?, dw_txn_date=?, dw_txn_time=?, status='1' where card_no=? and expiry_date=? and bonus_id =? and bonus_sdate=? and bonus_edate=? and status='0' and sign=?  ";
	/**
	 * Pending P coupons with ids beginning with 6 that are valid today, grouped per id and date
	 * range and ordered by end date, so the earliest-expiring groups fill free slots first.
	 */
	private final static String sqlGetRepairP="Select bonus_id, bonus_sdate, bonus_edate, sum(bonus_qty) from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id like '6%' and status='0' and sign='P' and TO_CHAR(SYSDATE,'YYYYMMDD') >=bonus_sdate and TO_CHAR(SYSDATE,'YYYYMMDD')<= bonus_edate group by bonus_id, bonus_sdate, bonus_edate order by bonus_edate";
	/**
	 * Pending M coupons valid today, one row per record and not summed.
	 */
	private final static String sqlGetRepairM="Select bonus_id, bonus_sdate, bonus_edate, bonus_qty from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id like '6%' and status='0' and sign='M' and TO_CHAR(SYSDATE,'YYYYMMDD') >=bonus_sdate and TO_CHAR(SYSDATE,'YYYYMMDD')<= bonus_edate";
	/**
	 * Paper coupons with ids beginning with 8; unlike the coupon queries there is no validity-date
	 * filter.
	 */
	private final static String sqlGetRepairPaperCoupon="Select bonus_id, bonus_sdate, bonus_edate, sum(bonus_qty) from TB_BAL_UPDATE_DTL where card_no=? and expiry_date=? and bonus_id like '8%' and status='0' and sign='P' group by bonus_id, bonus_sdate, bonus_edate "; 
	
	/**
	 * Always accepts the context, so this action never vetoes a request.
	 */
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException  {
		return true;
	}
	
	/**
	 * The controller argument is not used; all work goes through the context.
	 */
	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}
	
	/**
	 * Runs counter, coupon and paper-coupon downloads in that order on the context's connection;
	 * an SQLException from any step stops the later ones.
	 */
	@Override
	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		downloadRepairCounter(ctx);
		downloadRepairCoupon(ctx);
		downloadRepairPaperCoupon(ctx);
	}
		
	/**
	 * Builds two Points results, pointsP holding the pending P totals and pointsM holding the
	 * accepted M totals, both indexed by chip bonus slot, and stores them on the context as {P,
	 * M}. The result is set even when the card has no chip bonus ids.
	 */
	protected void downloadRepairCounter(LMSContext ctx) throws SQLException {
		int sum;
		String[] chipBonusId=ctx.getChipBonusId();
		Points pointsP=new Points();
		Points pointsM=new Points();
		Vector params=null;
		SqlResult sr;
		if (chipBonusId!=null) {
			String cardNo=ctx.getCardInfo().getCardNo();
			String expiryDate=ctx.getCardInfo().getExpiryDate();
			
			PointsDatesArea chipCounterBal=ctx.getChipCounterBal();
			RedeemPointsArea chipCounterRedeem=ctx.getChipCounterRedeem();
			PointsDatesArea chipCounterAward=ctx.getChipCounterAward();
			String dwLmsInvoiceNo=ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber);
			//1.TB BAL_UPDATE -->P
			for (int i=0; i<chipBonusId.length; i++) {
				// Empty or null slots are skipped but keep their index, so point i always belongs
				// to chipBonusId[i].
				if (chipBonusId[i]!=null && chipBonusId[i].length()>0) {
					params=new Vector();
					params.add(cardNo);
					params.add(expiryDate);
					params.add(chipBonusId[i]);
					params.add("P");
					sum=DbUtil.getInteger(SqlSelGetBalUpdatePoint,params,ctx.getConnection());
					pointsP.setPoint(i,sum);
				}
			}
			//2.更新status
			params=new Vector();
			params.add(dwLmsInvoiceNo);
			params.add(ctx.getHostDate());
			params.add(ctx.getHostTime());
			params.add(cardNo);
			params.add(expiryDate);
			// Slots 0 to 3 are read directly, so chipBonusId needs at least four entries. This
			// single update marks all pending P rows of those ids as downloaded, the same rows
			// summed just above.
			params.add(chipBonusId[0]==null?"":chipBonusId[0]);
			params.add(chipBonusId[1]==null?"":chipBonusId[1]);
			params.add(chipBonusId[2]==null?"":chipBonusId[2]);
			params.add(chipBonusId[3]==null?"":chipBonusId[3]);
			params.add("P");
			sr=DbUtil.sqlAction(SqlUpdGetBalUpdatePoint,params,ctx.getConnection());
			logger.debug("update cnt:"+sr.getRecordCount());
			
			//3.TB BAL_UPDATE_DTL --> M
			double ccb=0;
			double cca=0;
			double ccr=0;
						
			for (int idx=0; idx<chipBonusId.length; idx++) {
				if (chipBonusId[idx]!=null && chipBonusId[idx].length()>0) {
					params=new Vector();
					params.add(cardNo);
					params.add(expiryDate);
					params.add(chipBonusId[idx]);
					Vector vector=DbUtil.select(sqlSelMGetBalUpdatePoint,params,ctx.getConnection());
					Vector record=null;
					String lmsInvoiceNo=null;
					int bonusQty=0;
					// A missing balance, award or redeem area counts as zero for every slot.
					ccb=chipCounterBal!=null?chipCounterBal.getPoint(idx):0;
					cca=chipCounterAward!=null?chipCounterAward.getPoint(idx):0;
					ccr=chipCounterRedeem!=null?chipCounterRedeem.getPoint(idx):0;				
					// Available points are balance plus award minus redeem plus the pending P just
					// summed; bonusQty is still 0 here. For example, balance 100, award 20, redeem
					// 30 and pending P 10 give sum_p = 100.
					double sum_p = ccb+cca+bonusQty-ccr+pointsP.getPoint(idx);
					double sum_m=0;
					
					// M 記錄只在累計不超過可用點數時才下載
					for (int i=0; vector!=null && i<vector.size(); i++) {
					    record = (Vector) vector.get(i);
					    lmsInvoiceNo = (String) record.get(0);
					    bonusQty = ((Number)record.get(1)).intValue();
					    
					    // M rows are accepted in query order while the running total stays within
					    // sum_p. With sum_p 100 and rows 60, 50, 10, the 60 is accepted; 60+50
					    // exceeds 100, so the loop ends and the 10 is never tried, giving pointsM
					    // = 60.
					    if(sum_m+bonusQty<=sum_p){
					        sum_m=sum_m+bonusQty;
					        // Each accepted row is marked on its own, keyed by its invoice number,
					        // so rows that are not accepted stay pending.
					        updateRepairDtl(ctx.getConnection(), dwLmsInvoiceNo, cardNo, expiryDate, lmsInvoiceNo, chipBonusId[idx], "M");
					    }else{
					        break;
					    }
					    
					}
					pointsM.setPoint(idx,sum_m);
				}
			}
			logger.debug("pointsP:"+pointsP.toTag());
			logger.debug("pointsM:"+pointsM.toTag());
			// Array order is fixed: index 0 holds the P totals and index 1 the M totals.
			ctx.setBalCounterUpdate(new Points[]{pointsP,pointsM});
		} else {
			logger.debug("no chip bonusid no need BalUpdatePoint");
			// Without chip bonus ids both Points stay empty but are still stored, so later code
			// always finds a pair.
			ctx.setBalCounterUpdate(new Points[]{pointsP,pointsM});
		}
		
	}
	
	/**
	 * Fills couponList[0] with P award coupons and couponList[1] with M redeem coupons, up to the
	 * chip's free coupon slots (getMaxBonus minus the coupons already on the chip). Selected
	 * groups are marked downloaded before the lists are stored on the context.
	 */
	protected void downloadRepairCoupon(final LMSContext ctx) throws SQLException {
	    final AwardCouponList[] couponList=new AwardCouponList[2];
		couponList[0] = new AwardCouponList();couponList[1] = new AwardCouponList();
		String cardNo=ctx.getCardInfo().getCardNo();
		String expiryDate=ctx.getCardInfo().getExpiryDate();
		String lmsInvoiceNo=ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber);
		RedeemCouponList chipCouponRedeem=ctx.getChipCouponRedeem();
        AwardCouponList chipCouponAward=ctx.getChipCouponAward();	
        final int chipCouponRedeemSize=chipCouponRedeem!=null?chipCouponRedeem.size():0;
        final int chipCouponAwardSize=chipCouponAward!=null?chipCouponAward.size():0; 
        
        // A full chip means existing redeem plus award coupons reach getMaxBonus. For example,
        // with max 5, 3 redeems and 4 awards: the 3 redeems and the first 2 awards are counted as
        // kept, and the remaining 2 awards are queued as pending P rows.
        if(LMSContext.getMaxBonus()<=(chipCouponRedeemSize+ chipCouponAwardSize)){	            
            //先insert
            ctx.insertBalUpdateInfo();	              
            int updateCount=0;
            TbBalUpdateDtlInfo balUpdateDtl=null;
            //1.TB_BAL_UPDATE_DTL先ins --> M 	                	                
            if(chipCouponRedeem!=null && !chipCouponRedeem.isEmpty()) {
                int size=chipCouponRedeem.size();
                RedeemCoupon rp=null;
                for(int i=0;i<size;i++) {
                    rp=chipCouponRedeem.get(i);
                    if (rp!=null && rp.getQty() > 0) {
                        // updateCount is shared by the redeem and award loops, so redeems take
                        // kept places first; null entries and those with quantity 0 or less are
                        // not counted.
                        if(updateCount<LMSContext.getMaxBonus())
                            updateCount++;
                        else{
                            balUpdateDtl=new TbBalUpdateDtlInfo();
                            balUpdateDtl.setCardNo(cardNo);
                            balUpdateDtl.setExpiryDate(expiryDate);
                            balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);		
                            balUpdateDtl.setBonusId(rp.getId());
                            balUpdateDtl.setBonusSdate(rp.getStartDate());
                            balUpdateDtl.setBonusEdate(rp.getEndDate());
                            balUpdateDtl.setBonusQty(rp.getQty());
                            balUpdateDtl.setStatus("0");
                            balUpdateDtl.setSign("M");
                            balUpdateDtl.setParDay(ctx.getParDay());
                            balUpdateDtl.setParMon(ctx.getParMon());
                            
                            // Queued surplus coupons are flagged on the chip entry so later code
                            // can tell which ones were moved to pending rows.
                            ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
                            rp.setInsertBalUpdate(true);
                        }
                    }
                }                	                
            }
            //2.TB_BAL_UPDATE_DTL先ins --> P  	                
            if(chipCouponAward!=null && !chipCouponAward.isEmpty()){
                int size=chipCouponAward.size();
                AwardCoupon ap=null;
                for(int i=0;i<size;i++) {
                    ap=chipCouponAward.get(i);
                    if (ap!=null && ap.getQty() > 0) {
                        if(updateCount<LMSContext.getMaxBonus())
                            updateCount++;
                        else{
                            balUpdateDtl = new TbBalUpdateDtlInfo();
                            balUpdateDtl.setCardNo(cardNo);
                            balUpdateDtl.setExpiryDate(expiryDate);
                            balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
                            balUpdateDtl.setBonusId(ap.getId());
                            balUpdateDtl.setBonusSdate(ap.getStartDate());
                            balUpdateDtl.setBonusEdate(ap.getEndDate());
                            balUpdateDtl.setBonusQty(ap.getQty());
                            balUpdateDtl.setStatus("0");
                            balUpdateDtl.setSign("P");
                            balUpdateDtl.setParDay(ctx.getParDay());
                            balUpdateDtl.setParMon(ctx.getParMon());
                            
                            ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
                            ap.setInsertBalUpdate(true);
                        }
                    }
                }	                	                
            }
            // On this path setBalCouponUpdate is never called, so no coupon download result is
            // stored.
            return;
        }
        
		//下載 折價券.折扣券
		
		 BerTLV tlv = ctx.getLMSMsg();
        // Processing codes listed in notRepairProcCode skip all coupon downloads, yet the two
        // empty lists are still stored below.
        int pCode = tlv.getNum(LMSTag.LMSProcessingCode);
        boolean notRepair=ArraysUtil.contains(notRepairProcCode,pCode);
        if(!notRepair) {	    	 	    	
	    	// Free slots are what is left on the chip. For example, max 5 with 2 coupons on chip
	    	// gives 3; 2 P groups take 2 of them, leaving couponFreeCntM = 1 for M.
	    	final int couponFreeCnt=LMSContext.getMaxBonus()-(chipCouponRedeemSize+ chipCouponAwardSize);		    
	    	AwardCouponList listP = getRepairP(cardNo,expiryDate,ctx.getConnection());
	
	    	final int updCntP=listP.size();
	    	int couponFreeCntM=0;
	    	// With more P groups than free slots, only the earliest-expiring ones (by the query
	    	// order) are taken and M gets no slots.
	    	if(updCntP>couponFreeCnt){
	    	    for(int i=0; i<couponFreeCnt; i++)
	    	        couponList[0].add(listP.get(i));	    		
	    	    couponFreeCntM=0;
	    	}else{
	    	    couponList[0].addAll(listP);
	    	    couponFreeCntM=couponFreeCnt-updCntP;
	    	}
	
	    	Date curDate=new Date();
	    	// One timestamp serves every row marked in this call: the first eight characters are
	    	// yyyyMMdd and the rest are HHmmss.
	    	String datetime=ISODate.formatDate(curDate, "yyyyMMddHHmmss");
	    	final String date=datetime.substring(0,8);	    	
	    	final String time=datetime.substring(8);
	    	
	    	AwardCoupon ac=null;
	    	for(int i=0; i<couponList[0].size();i++){
				ac=couponList[0].get(i);
				updateRepairStatus(ctx.getConnection(), lmsInvoiceNo, date, time, cardNo, expiryDate, ac.getId(), ac.getStartDate(),ac.getEndDate(), "P");		    		
			}
	    	
	        // M coupons are downloaded only into slots that P coupons left unused.
	        if(couponFreeCntM>0) {
	            //M
	            AwardCouponList listMDownload = getRepairM(cardNo,expiryDate,ctx.getConnection());
	            final int updCntM=listMDownload.size();
	            logger.debug("updCntM:"+updCntM);
	            if(updCntM>couponFreeCntM){
	                for(int i=0; i<couponFreeCntM; i++)
	                    couponList[1].add(listMDownload.get(i));
	                couponFreeCntM=0;
	            }else{
	                couponList[1].addAll(listMDownload);
	                couponFreeCntM=couponFreeCntM-updCntM;
	            }
	            for(int i=0; i<couponList[1].size();i++){
	                ac=couponList[1].get(i);
	                updateRepairStatus(ctx.getConnection(), lmsInvoiceNo, date, time, cardNo, expiryDate, ac.getId(), ac.getStartDate(),ac.getEndDate(), "M");
	            }
	        }	  
	        
    	}	

		// Reached on both the repair and the skipped-repair paths.
		ctx.setBalCouponUpdate(couponList);
		
	}
	
	/**
	 * Handles paper coupons, with a fixed limit of 3 across chip and host paper coupons combined.
	 * If there are more than 3, the surplus is queued as pending P rows and removed from the
	 * context's lists. Otherwise pending paper coupons fill the free places and are marked
	 * downloaded.
	 */
	protected void downloadRepairPaperCoupon(final LMSContext ctx) throws SQLException {
	    final AwardCouponList list=new AwardCouponList();
	    final AwardCouponList chipPaperCouponAward=ctx.getChipPaperCouponAward();
		final AwardCouponList hostPaperCouponAward=ctx.getHostPaperCouponAward();
		final AwardCouponList allPaperCouponAward=new AwardCouponList();
		if(chipPaperCouponAward!=null)
		    allPaperCouponAward.addAll(chipPaperCouponAward);
		if(hostPaperCouponAward!=null)
		    allPaperCouponAward.addAll(hostPaperCouponAward);
		
		String cardNo=ctx.getCardInfo().getCardNo();
		String expiryDate=ctx.getCardInfo().getExpiryDate();
		String lmsInvoiceNo=ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber);
		
		int updateCount=0;
		AwardCouponList removeList=new AwardCouponList();
		
		//折扣券.折價券最多送3張
		if(allPaperCouponAward.size()>3) {//多餘要下載的評估要暫儲存的
		    // Reached with four or more coupons. For example, 5 coupons keep the first 3 non-null
		    // entries and queue the other 2.
		    ctx.insertBalUpdateInfo();
		    
		    TbBalUpdateDtlInfo balUpdateDtl=null;
	        for(int i=0;i<allPaperCouponAward.size();i++) {
	            if(allPaperCouponAward.get(i)!=null) {
	                // Null entries are neither kept nor queued.
	                if(updateCount<3)
	                    updateCount++;
                    else{
                        balUpdateDtl = new TbBalUpdateDtlInfo();
                        balUpdateDtl.setCardNo(cardNo);
                        balUpdateDtl.setExpiryDate(expiryDate);
                        balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
                        balUpdateDtl.setBonusId(allPaperCouponAward.get(i).getId());
                        balUpdateDtl.setBonusSdate(allPaperCouponAward.get(i).getStartDate());
                        balUpdateDtl.setBonusEdate(allPaperCouponAward.get(i).getEndDate());
                        balUpdateDtl.setBonusQty(allPaperCouponAward.get(i).getQty());
                        balUpdateDtl.setStatus("0");
                        balUpdateDtl.setSign("P");
                        balUpdateDtl.setParDay(ctx.getParDay());
                        balUpdateDtl.setParMon(ctx.getParMon());
                        
                        ctx.addInsertBalUpdateDtlInfo(balUpdateDtl);
                        
                        removeList.add(allPaperCouponAward.get(i));
                    }
	            }
	        }
	        // Queued coupons are removed from the merged list and from the chip and host lists
	        // held by the context, so they are not also sent with this transaction.
	        if(removeList.size()>0)
	            allPaperCouponAward.removeAll(removeList);
	        if(chipPaperCouponAward!=null)
	            chipPaperCouponAward.removeAll(removeList);
	        if(hostPaperCouponAward!=null)
	            hostPaperCouponAward.removeAll(removeList);
	        
		    // Like the coupon overflow path, this returns without setting setBalPaperCouponUpdate.
		    return;
		}
		// With exactly 3 coupons this is 0: the query still runs but nothing is selected or
		// marked.
		final int couponFreeCnt=3-allPaperCouponAward.size();
    	AwardCouponList listPaperCoupon = getRepairPaperCoupon(cardNo,expiryDate,ctx.getConnection());

    	final int updCntPaperCoupon=listPaperCoupon.size();
    	int couponFreeCntPaperCouponTemp=couponFreeCnt;
    	// For example, 1 coupon present and 4 pending groups gives 2 free places, so the first 2
    	// groups returned are taken.
    	if(updCntPaperCoupon>couponFreeCntPaperCouponTemp){
    	    for(int i=0; i<couponFreeCntPaperCouponTemp; i++)
    	        list.add(listPaperCoupon.get(i));	    		
    	    couponFreeCntPaperCouponTemp=0;
    	}else{
    	    list.addAll(listPaperCoupon);
    	    couponFreeCntPaperCouponTemp=couponFreeCnt-updCntPaperCoupon;
    	}

    	Date curDate=new Date();
    	String datetime=ISODate.formatDate(curDate, "yyyyMMddHHmmss");
    	final String date=datetime.substring(0,8);	    	
    	final String time=datetime.substring(8);
    	
    	AwardCoupon ac=null;
    	for(int i=0; i<list.size();i++){
    	    ac=list.get(i);
    	    // Null entries are kept in the stored list but not marked.
    	    if(ac!=null)
    	        updateRepairStatus(ctx.getConnection(), lmsInvoiceNo, date, time, cardNo, expiryDate, ac.getId(), ac.getStartDate(),ac.getEndDate(), "P");
    	}	    	

		// Holds only the newly downloaded paper coupons, not the ones already on chip or host.
		ctx.setBalPaperCouponUpdate(list);
		
	}
	
	/**
	 * Stamps one M row as downloaded with the current time split into date and time; the target
	 * row is identified by its own invoice number together with card, bonus id and sign.
	 */
	private static void updateRepairDtl(Connection conn,String dwLmsInvoiceNo, String cardNo, String expiryDate, String lmsInvoiceNo, String bonusId, String sign) throws SQLException {
		Date curDate=new Date();
		String datetime=ISODate.formatDate(curDate, "yyyyMMddHHmmss");
		final Vector<String> params = new Vector<String>();
		params.add(dwLmsInvoiceNo);
		params.add(datetime.substring(0,8));
		params.add(datetime.substring(8));
		params.add(cardNo);
		params.add(expiryDate);
		params.add(lmsInvoiceNo);
		params.add(bonusId);
		params.add(sign);
		final SqlResult sr = DbUtil.sqlAction(sqlUpdNUpdateRepairDtl,params,conn);
		logger.debug("update cnt:"+sr.getRecordCount());				
	}
		
	/**
	 * Uses the caller's date and time so all rows in one download share a timestamp; returns how
	 * many rows were marked, which may be more than one per coupon group.
	 */
	private int updateRepairStatus(Connection conn, String dwInvoiceNo,String date,String time,String cardNo,String expiryDate,String bonusid,String sdate, String edate, String sign) throws SQLException{
		final Vector<String> params = new Vector<String>();
		params.add(dwInvoiceNo);
		params.add(date);
		params.add(time);
		params.add(cardNo);
		params.add(expiryDate);
		params.add(bonusid);		
		params.add(sdate);
		params.add(edate);
		params.add(sign);
		final SqlResult sr = DbUtil.sqlAction(sqlUpdateRepairStatus,params,conn);
		final int cnt=sr.getRecordCount(); 
		logger.debug("update cnt:"+cnt);
		return cnt;
	}
	
	/**
	 * Turns each grouped pending P row into an AwardCoupon holding id, date range and summed
	 * quantity. A null select result gives an empty list.
	 */
	private static  AwardCouponList getRepairP(String cardNo, String expiryDate, Connection conn) throws SQLException {
		AwardCouponList awardCouponList = new AwardCouponList();
		final Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		final Vector vector = DbUtil.select(sqlGetRepairP, params, conn);
		Vector record=null;
		AwardCoupon awardCoupon=null; 
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				record = (Vector) vector.get(i);
				awardCoupon=new AwardCoupon(8507);
				awardCoupon.setId((String) record.get(0));
				awardCoupon.setStartDate((String) record.get(1));
				awardCoupon.setEndDate((String) record.get(2));
				awardCoupon.setQty(((Number) record.get(3)).doubleValue());
				awardCouponList.mergeAdd(awardCoupon);
			}
			return awardCouponList;
		} else {
			return awardCouponList;
		}
	}
	
	/**
	 * Builds RedeemCoupon objects, a subtype of AwardCoupon given the assignment, so M coupons can
	 * sit in an AwardCouponList; entries are added with mergeAdd as in getRepairP.
	 */
	private AwardCouponList getRepairM(String cardNo, String expiryDate, Connection conn) throws SQLException {
		AwardCouponList awardCouponList = new AwardCouponList();
		final Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		final Vector vector = DbUtil.select(sqlGetRepairM, params, conn);
		Vector record=null;
		AwardCoupon awardCoupon=null; 
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				record = (Vector) vector.get(i);
				awardCoupon=new RedeemCoupon(8517);
				awardCoupon.setId((String) record.get(0));
				awardCoupon.setStartDate((String) record.get(1));
				awardCoupon.setEndDate((String) record.get(2));
				awardCoupon.setQty(((Number) record.get(3)).doubleValue());
				awardCouponList.mergeAdd(awardCoupon);
			}
			return awardCouponList;
		} else {
			return awardCouponList;
		}
	}
	
	/**
	 * Unlike the other readers this uses plain add and skips null records, so every returned group
	 * stays a separate entry.
	 */
	private AwardCouponList getRepairPaperCoupon(String cardNo, String expiryDate, Connection conn) throws SQLException {
	    final AwardCouponList ret= new AwardCouponList();
		final Vector<String> params = new Vector<String>();
		params.add(cardNo);
		params.add(expiryDate);
		final Vector result = DbUtil.select(sqlGetRepairPaperCoupon, params, conn);
		final int numResult = (result != null) ? result.size() : 0;
		if (result != null) {
			Vector tmp=null;
			for (int i=0; i<numResult; i++) {
				tmp=(Vector) result.get(i);
				if(tmp!=null){
					AwardCoupon coupon=new AwardCoupon();
					coupon.setId((String) tmp.get(0));
					coupon.setStartDate((String) tmp.get(1));
					coupon.setEndDate((String) tmp.get(2));
					coupon.setQty(((Number) tmp.get(3)).doubleValue());
					ret.add(coupon);
				}
			}
			return ret;
		} else {
			return ret;
		}
	}
	/**
	 * Empty by default, so every processing code goes through coupon repair until a list is set.
	 */
	int[] notRepairProcCode = new int[]{};
	/**
	 * Parses the given string into processing codes with ArraysUtil.toIntArray, replacing any
	 * previous list.
	 */
	public void setNotRepairProcCode(String notRepairProcCodeL){
		notRepairProcCode = ArraysUtil.toIntArray(notRepairProcCodeL);
	}

	/**
	 * Returns the held array itself, so changes to it affect this action.
	 */
	public int[] setNotRepairProcCode(){
		return notRepairProcCode;
	}
}
