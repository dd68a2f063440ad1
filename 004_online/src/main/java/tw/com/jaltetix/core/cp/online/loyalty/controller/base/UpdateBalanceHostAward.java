/*
 * Credits host-campaign awards into one of three balance tables, chosen by the context's host
 * mode: card (C), account (A) or customer (U). doBiz runs the point pass first and the coupon pass
 * second. Each pass dispatches on host mode to a table-specific method that walks every
 * AwardContent in the host award and every PointCoupon inside it. Items whose id starts with '3'
 * are credited in the point pass, items starting with '7' in the coupon pass, and every other id
 * is skipped by both; each credit adds to a matching row or inserts one when nothing matched.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.PointCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBalanceUpdate;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.mgr.TbAcctBalMgr;
import tw.com.jaltetix.service.db.mgr.TbCardBalMgr;
import tw.com.jaltetix.service.db.mgr.TbCustBalMgr;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;

/**
 * Acts both as a balance updater through doBiz and as a business action through doAction and
 * doActionTest; it has no instance fields, only the static logger.
 */
public class UpdateBalanceHostAward implements IBalanceUpdate,IBizAction{

  private static final Logger logger = Logger.getLogger(UpdateBalanceHostAward.class);
  
  
  /**
   * The test hook reads nothing from ctx and always reports success, so a caller that checks it
   * before doAction is never stopped by this action.
   */
  @Override
  public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
    //do nothing
    return true;
  }

  /**
   * The controller argument is not used; the work depends only on the context.
   */
  @Override
  public void doAction(AbstractController ctrl,LMSContext ctx) throws SQLException, TxException {
    logger.debug("doAction");
    // All work is in doBiz, so calling doAction and calling doBiz directly have the same effect.
    doBiz(ctx);
    
  }

  /**
   * The host-mode test here is case-sensitive, so only uppercase C, A or U reach the dispatchers,
   * and their equalsIgnoreCase tests only ever see those exact values. A null or other mode leaves
   * every table untouched.
   */
  @Override
  public void doBiz(LMSContext ctx) throws SQLException, TxException {
    String hostMode = ctx.getHostMode();

    if( hostMode != null && ( hostMode.equals("C") || hostMode.equals("A") || hostMode.equals("U"))){     
      // Points are credited before coupons. Both passes read the same award list but filter on
      // different first characters of the id, so no item is credited by both passes.
      updateHostBonusBalanceRewardPoint(ctx);
      updateHostBonusBalanceRewardCoupon(ctx);
    }
  }  
  
  /*
  * 依據hostMode決定點數(BONUS_ID 開頭為3)入帳的餘額表
  */
  protected void updateHostBonusBalanceRewardPoint(LMSContext ctx) throws SQLException, TxException { 
    // The mode is read again from ctx rather than passed in, so this dispatcher also works when
    // called on its own; a null or unknown mode does nothing.
    String hostMode = ctx.getHostMode();
      
    if(hostMode != null) {
      if(hostMode.equalsIgnoreCase("C")){ //TB_CARD_BAL
        this.updateHostBonusBalanceRewardPointC(ctx);
      }
      else if(hostMode.equalsIgnoreCase("A")){ //TB_ACCT_BAL
        this.updateHostBonusBalanceRewardPointA(ctx);
      }
      else if(hostMode.equalsIgnoreCase("U")){ //TB_CUST_BAL
        this.updateHostBonusBalanceRewardPointU(ctx);
      }
    }
  }
  
  /*
  * 依據hostMode決定票券(BONUS_ID 開頭為7)入帳的餘額表
  */
  protected void updateHostBonusBalanceRewardCoupon(LMSContext ctx) throws SQLException { 
    // Mirrors the point dispatcher, but its targets declare only SQLException, so the coupon pass
    // cannot raise TxException.
    String hostMode = ctx.getHostMode();
    
    if(hostMode != null) {
      if(hostMode.equalsIgnoreCase("C")){ //TB_CARD_BAL
        this.updateHostBonusBalanceRewardCouponC(ctx);
      }
      else if(hostMode.equalsIgnoreCase("A")){ //TB_ACCT_BAL
        this.updateHostBonusBalanceRewardCouponA(ctx);
      }
      else if(hostMode.equalsIgnoreCase("U")){ //TB_CUST_BAL
        this.updateHostBonusBalanceRewardCouponU(ctx);
      }
    }
  }
  
  /**
   * Credits point items into TB_CARD_BAL, keyed by card number, expiry date, bonus id, the
   * configured start date and the item end date.
   */
  protected void updateHostBonusBalanceRewardPointC(LMSContext ctx) throws SQLException, TxException {
    AwardOutput awardOutputH = ctx.getHostCampaignAward();
    
    final String sql = 
        "update TB_CARD_BAL set" +
        " CR_BONUS_QTY = CR_BONUS_QTY+?" +
        " where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
    // Card number and expiry date are read before the null checks below, so ctx.getCardInfo() must
    // be non-null whenever this method runs, even when there is no host award.
    String cardNo = ctx.getCardInfo().getCardNo();
    String expiryDate=ctx.getCardInfo().getExpiryDate();
    String hostMode = ctx.getHostMode();
  
    // A null host award ends the method with no database access.
    if(hostMode != null && awardOutputH != null){
      AwardContent[] awardContent = new AwardContent[0];
      // toArray with a zero-length typed array returns a new AwardContent[] sized to the list,
      // which lets the loop index the entries.
      awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent);
      
      PointCoupon[] pointCoupon = null;
      List<PointCoupon> list = null;
      String id=null;
      
      if(!ArraysUtil.isEmpty(awardContent)){
        TbCardBalMgr custBalMgr = new TbCardBalMgr(ctx.getConnection());
        SqlResult sr=null;
        // One parameter vector serves every item and is cleared before each fill; its order must
        // match the placeholders: quantity, card number, expiry date, bonus id, start date, end
        // date.
        Vector<String> params=new Vector<String>();
        TbCardBalInfo bal=null;
        
        // The configured start date is read once per call, so every point row written in this call
        // carries the same BONUS_SDATE.
        String sdate=CacheTbSysConfig.getInstance().getValue("START_DATE");
        
        for(int i = 0; i < awardContent.length; i++){
          if(awardContent[i] != null){
            // A null content entry or a null coupon list is skipped rather than failing the rest
            // of the award.
            list = awardContent[i].getPointCouponList();
           
            if(list != null){
              pointCoupon = new PointCoupon[0];
              pointCoupon = (PointCoupon[]) list.toArray(pointCoupon);
              for(int j =0;j < pointCoupon.length; j++){
                id=pointCoupon[j].getId();
                logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", 
                    id,pointCoupon[j].getStartDate(),pointCoupon[j].getEndDate(),pointCoupon[j].getQty()));
                
                // charAt(0) needs a non-null, non-empty id; such an id throws at this point, after
                // rows for earlier items in the loop have already been written.
                if(id.charAt(0) == '3'){
                  params.clear();
                  // The quantity is bound as text through Double.toString, so a quantity of 50 is
                  // sent as "50.0" and the database adds it to CR_BONUS_QTY.
                  params.add(Double.toString(pointCoupon[j].getQty()));
                  params.add(cardNo);
                  params.add(expiryDate);
                  params.add(id);
                  // Point rows are keyed on the system START_DATE setting, not on the award's own
                  // start date, here as in the account and customer variants. The award start date
                  // is only logged.
                  params.add(sdate);
                  params.add(pointCoupon[j].getEndDate());
                  sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                  // Update-or-insert: a non-zero record count means matching rows already took the
                  // quantity, so an existing row holding 100 becomes 150 for a quantity of 50. A
                  // null result or a count of 0 falls through to insert a new row holding 50.
                  if(sr != null && sr.getRecordCount() != 0){
                    logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
                  }else{  
                    //如果update id ,cardNo ,expiryDate,sdate,edate沒有資料就insert 
                    logger.debug("update count=0 go insert");
                    // The new row carries the same six key values the update searched on, so a
                    // later credit with the same key increments this row instead of inserting
                    // another.
                    bal=new TbCardBalInfo();
                    bal.setCardNo(cardNo);
                    bal.setExpiryDate(expiryDate);
                    bal.setBonusId(id);
                    bal.setBonusSdate(sdate);
                    bal.setBonusEdate(pointCoupon[j].getEndDate());
                    bal.setCrBonusQty(pointCoupon[j].getQty());
                    // The manager was built on ctx.getConnection(), the connection DbUtil used for
                    // the update, so both writes go through one connection.
                    custBalMgr.insert(bal);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Credits point items into TB_ACCT_BAL, keyed by account id, region id, bonus id, the
   * configured start date and the item end date. Nothing happens when the host mode or the host
   * award is null.
   */
  protected void updateHostBonusBalanceRewardPointA(LMSContext ctx) throws SQLException, TxException {

    AwardOutput awardOutputH = ctx.getHostCampaignAward();
    final String sql = 
        "update TB_ACCT_BAL set" +
        " CR_BONUS_QTY = CR_BONUS_QTY+?" +
        " where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
    
    String hostMode = ctx.getHostMode();
    
    if(hostMode != null && awardOutputH != null){
      AwardContent[] awardContent = new AwardContent[0];
      awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent);
      
      PointCoupon[] pointCoupon = null;
      List<PointCoupon> list = null;
      String id=null;
      
      if(!ArraysUtil.isEmpty(awardContent)){
        
        SqlResult sr=null;
        Vector<String> params=new Vector<String>();
        TbAcctBalMgr custBalMgr = new TbAcctBalMgr(ctx.getConnection());
        TbAcctBalInfo bal=null;
        String sdate=CacheTbSysConfig.getInstance().getValue("START_DATE");
  
        for(int i = 0; i < awardContent.length; i++){
          if(awardContent[i] != null){
            list = awardContent[i].getPointCouponList();
          
            if(list != null){
              pointCoupon = new PointCoupon[0];
              pointCoupon = (PointCoupon[]) list.toArray(pointCoupon);
              for(int j =0;j < pointCoupon.length; j++){
                id=pointCoupon[j].getId();
                logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", 
                    id,pointCoupon[j].getStartDate(),pointCoupon[j].getEndDate(),pointCoupon[j].getQty()));
                
                // Only ids starting with '3' are points here; ids starting with '7' are left to
                // the coupon pass.
                if(id.charAt(0) == '3'){
                  params.clear();
                  params.add(Double.toString(pointCoupon[j].getQty()));
                  // Account id and region id are read from the card info for each item, and the
                  // same pair is written on insert, so the new row matches the update key.
                  params.add(ctx.getCardInfo().getAcctId());
                  params.add(ctx.getCardInfo().getRegionId());
                  params.add(id);
                  params.add(sdate);
                  params.add(pointCoupon[j].getEndDate());
                  // The update runs item by item, so two items with the same id and end date add
                  // to one row: with no row present, quantities 10 and 20 first insert 10, then
                  // the second item's update finds that row and raises it to 30.
                  sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                  if(sr != null && sr.getRecordCount() != 0){
                    logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
                  }else{    
                    logger.debug("update count=0 go insert");
                    bal=new TbAcctBalInfo();
                    bal.setAcctId(ctx.getCardInfo().getAcctId());
                    bal.setRegionId(ctx.getCardInfo().getRegionId());
                    bal.setBonusId(id);
                    bal.setBonusSdate(sdate);
                    bal.setBonusEdate(pointCoupon[j].getEndDate());
                    bal.setCrBonusQty(pointCoupon[j].getQty());
                    custBalMgr.insert(bal);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Credits point items into TB_CUST_BAL, keyed by customer id, region id, bonus id, the
   * configured start date and the item end date. This method is static and needs no instance; the
   * dispatcher still calls it through this.
   */
  public static void updateHostBonusBalanceRewardPointU(LMSContext ctx) throws SQLException, TxException {

    AwardOutput awardOutputH = ctx.getHostCampaignAward();
    final String sql = 
        "update TB_CUST_BAL set" +
        " CR_BONUS_QTY = CR_BONUS_QTY+?" +
        " where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
    
    String hostMode = ctx.getHostMode();
    
    if(hostMode != null && awardOutputH != null){
      AwardContent[] awardContent = new AwardContent[0];
      awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent);
      
      PointCoupon[] pointCoupon = null;
      List<PointCoupon> list = null;
      String id=null;
      
      if(!ArraysUtil.isEmpty(awardContent)){
        
        SqlResult sr=null;
        Vector<String> params=new Vector<String>();
        TbCustBalMgr custBalMgr = new TbCustBalMgr(ctx.getConnection());
        TbCustBalInfo bal=null;
        String sdate=CacheTbSysConfig.getInstance().getValue("START_DATE");
        
        for(int i = 0; i < awardContent.length; i++){
          if(awardContent[i] != null){
            list = awardContent[i].getPointCouponList();
            
            if(list != null){
              pointCoupon = new PointCoupon[0];
              pointCoupon = (PointCoupon[]) list.toArray(pointCoupon);
              for(int j =0;j < pointCoupon.length; j++){
                id=pointCoupon[j].getId();
                logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", 
                    id,pointCoupon[j].getStartDate(),pointCoupon[j].getEndDate(),pointCoupon[j].getQty()));
                if(id.charAt(0) == '3'){
                  params.clear();
                  params.add(Double.toString(pointCoupon[j].getQty()));
                  // The customer id takes the place of the account id used in the account variant;
                  // region id still comes from the card info, and the same pair is reused on
                  // insert.
                  params.add(ctx.getCardInfo().getCustId());
                  params.add(ctx.getCardInfo().getRegionId());
                  params.add(id);
                  params.add(sdate);
                  params.add(pointCoupon[j].getEndDate());
                  // Bind order is quantity, customer id, region id, bonus id, configured start
                  // date, end date, matching the placeholders of the TB_CUST_BAL statement.
                  sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                  if(sr != null && sr.getRecordCount() != 0){
                    logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
                  }else{    
                    logger.debug("update count=0 go insert");
                    bal=new TbCustBalInfo();
                    bal.setCustId(ctx.getCardInfo().getCustId());
                    bal.setRegionId(ctx.getCardInfo().getRegionId());
                    bal.setBonusId(id);
                    bal.setBonusSdate(sdate);
                    bal.setBonusEdate(pointCoupon[j].getEndDate());
                    bal.setCrBonusQty(pointCoupon[j].getQty());
                    custBalMgr.insert(bal);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  
  /**
   * Credits coupon items into TB_CARD_BAL. Unlike the point variants, the key uses each item's own
   * start date, so coupons that share an id and end date but differ in start date land in separate
   * rows.
   */
  protected void updateHostBonusBalanceRewardCouponC(LMSContext ctx) throws SQLException{
    AwardOutput awardOutputH = ctx.getHostCampaignAward();
    
    // As in the point variant, card info is read before the host-award check, so it must be
    // present whenever this method is called.
    String cardNo = ctx.getCardInfo().getCardNo();
    String expiryDate=ctx.getCardInfo().getExpiryDate();
    
    final String sql =
        "update TB_CARD_BAL set" +
        " CR_BONUS_QTY = CR_BONUS_QTY+?" +
        " where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
    String hostMode = ctx.getHostMode();
    if(hostMode != null && awardOutputH != null){
      AwardContent[] awardContent = new AwardContent[0];
      awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent);
      
      PointCoupon[] pointCoupon = null;
      List<PointCoupon> list = null;
      
      String id=null;
      String sdate=null;
      String edate=null;
      
      if(!ArraysUtil.isEmpty(awardContent)){
        
        SqlResult sr=null;
        Vector<String> params=new Vector<String>();
        TbCardBalMgr cardBalMgr = new TbCardBalMgr(ctx.getConnection());
        TbCardBalInfo bal=null;
  
        for(int i = 0; i < awardContent.length; i++){
          if(awardContent[i] != null){
            list = awardContent[i].getPointCouponList();
           
            if(list != null){
              pointCoupon = new PointCoupon[0];
              pointCoupon = (PointCoupon[]) list.toArray(pointCoupon);
              for(int j =0;j < pointCoupon.length; j++){
                id=pointCoupon[j].getId();
                // Start and end dates are copied once and used both in the update key and in the
                // inserted row, which keeps the two consistent.
                sdate=pointCoupon[j].getStartDate();
                edate=pointCoupon[j].getEndDate();
                logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", 
                    id,pointCoupon[j].getStartDate(),pointCoupon[j].getEndDate(),pointCoupon[j].getQty()));
                // Only ids starting with '7' are coupons; ids starting with '3' were handled in
                // the point pass.
                if(id.charAt(0) == '7'){
                  params.clear();
                  params.add(Double.toString(pointCoupon[j].getQty()));
                  params.add(cardNo);
                  params.add(expiryDate);
                  params.add(id);
                  params.add(sdate);
                  params.add(edate);
                  // For a coupon with quantity 1 and dates S to E, the card row keyed by card,
                  // expiry, id, S and E gains 1 if it exists; otherwise a new row with
                  // CR_BONUS_QTY 1 is inserted.
                  sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                  if(sr != null && sr.getRecordCount() != 0){
                    logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
                  }else{    
                    logger.debug("update count=0 go insert");
                    bal = new TbCardBalInfo();
                    bal.setCardNo(cardNo);
                    bal.setExpiryDate(expiryDate);
                    bal.setBonusId(id);
                    bal.setBonusSdate(sdate);
                    bal.setBonusEdate(edate);
                    bal.setCrBonusQty(pointCoupon[j].getQty());
                    cardBalMgr.insert(bal);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Credits coupon items into TB_ACCT_BAL, keyed by the card's account id and region id plus the
   * item's own id, start date and end date.
   */
  protected void updateHostBonusBalanceRewardCouponA(LMSContext ctx) throws SQLException{

    AwardOutput awardOutputH = ctx.getHostCampaignAward();
    final String sql =
        "update TB_ACCT_BAL set" +
        " CR_BONUS_QTY = CR_BONUS_QTY+?" +
        " where ACCT_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
    
    String hostMode = ctx.getHostMode();
    if(hostMode != null && awardOutputH != null){
      AwardContent[] awardContent = new AwardContent[0];
      awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent);
      
      PointCoupon[] pointCoupon = null;
      List<PointCoupon> list = null;
      
      String id=null;
      String sdate=null;
      String edate=null;
    
      if(!ArraysUtil.isEmpty(awardContent)){
        
        SqlResult sr=null;
        Vector<String> params=new Vector<String>();
        // The manager shares ctx's connection with the DbUtil update, so updates and inserts in
        // this pass go through one connection.
        TbAcctBalMgr balMgr = new TbAcctBalMgr(ctx.getConnection());
        TbAcctBalInfo bal=null;
  
        for(int i = 0; i < awardContent.length; i++){
          if(awardContent[i] != null){
            list = awardContent[i].getPointCouponList();
          
            if(list != null){
              pointCoupon = new PointCoupon[0];
              pointCoupon = (PointCoupon[]) list.toArray(pointCoupon);
              for(int j =0;j < pointCoupon.length; j++){
                id=pointCoupon[j].getId();
                sdate=pointCoupon[j].getStartDate();
                edate=pointCoupon[j].getEndDate();
                
                logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", 
                    id,pointCoupon[j].getStartDate(),pointCoupon[j].getEndDate(),pointCoupon[j].getQty()));
                
                if(id.charAt(0) == '7'){
                  params.clear();
                  params.add(Double.toString(pointCoupon[j].getQty()));
                  params.add(ctx.getCardInfo().getAcctId());
                  params.add(ctx.getCardInfo().getRegionId());
                  params.add(id);
                  params.add(sdate);
                  params.add(edate);
                  // A null SqlResult is treated like zero updated rows, so the item is inserted.
                  sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                  if(sr != null && sr.getRecordCount() != 0){
                    logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
                  }else{
                    logger.debug("update count=0 go insert");
                    bal=new TbAcctBalInfo();
                    bal.setAcctId(ctx.getCardInfo().getAcctId());
                    bal.setRegionId(ctx.getCardInfo().getRegionId());
                    bal.setBonusId(id);
                    bal.setBonusSdate(sdate);
                    bal.setBonusEdate(edate);
                    bal.setCrBonusQty(pointCoupon[j].getQty());
                    balMgr.insert(bal);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Credits coupon items into TB_CUST_BAL, keyed by the card's customer id and region id plus the
   * item's own id, start date and end date.
   */
  protected void updateHostBonusBalanceRewardCouponU(LMSContext ctx) throws SQLException{  
    AwardOutput awardOutputH = ctx.getHostCampaignAward();
    final String sql =
        "update TB_CUST_BAL set" +
        " CR_BONUS_QTY = CR_BONUS_QTY+?" +
        " where CUST_ID=? and REGION_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
    
    String hostMode = ctx.getHostMode();
    if(hostMode != null && awardOutputH != null){
      AwardContent[] awardContent = new AwardContent[0];
      awardContent = (AwardContent[]) awardOutputH.getAwardContentList().toArray(awardContent);
        
      PointCoupon[] pointCoupon = null;
      List<PointCoupon> list = null;
      
      String id=null;
      String sdate=null;
      String edate=null;
      
      if(!ArraysUtil.isEmpty(awardContent)){
       
        SqlResult sr=null;
        Vector<String> params=new Vector<String>();
        TbCustBalMgr balMgr = new TbCustBalMgr(ctx.getConnection());
        TbCustBalInfo bal=null;
        
        for(int i = 0; i < awardContent.length; i++){
          if(awardContent[i] != null){
            list = awardContent[i].getPointCouponList();
            
            if(list != null){
              pointCoupon = new PointCoupon[0];
              pointCoupon = (PointCoupon[]) list.toArray(pointCoupon);
              for(int j =0;j < pointCoupon.length; j++){
                id=pointCoupon[j].getId();
                sdate=pointCoupon[j].getStartDate();
                edate=pointCoupon[j].getEndDate();
                
                logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", 
                    id,pointCoupon[j].getStartDate(),pointCoupon[j].getEndDate(),pointCoupon[j].getQty()));
                
                // The first-character test is the same as in the other coupon variants; a null or
                // empty id throws here before any write for that item.
                if(id.charAt(0) == '7'){
                  params.clear();
                  params.add(Double.toString(pointCoupon[j].getQty()));
                  params.add(ctx.getCardInfo().getCustId());
                  params.add(ctx.getCardInfo().getRegionId());
                  params.add(id);
                  params.add(sdate);
                  params.add(edate);
                  sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
                  if(sr != null && sr.getRecordCount() != 0){
                    logger.debug(new StringBuilder("update count:").append(sr.getRecordCount()).toString());
                  }else{
                    // Unlike the other five variants, no debug line is written before this insert;
                    // the row still takes the item's own dates and quantity.
                    bal = new TbCustBalInfo();
                    bal.setCustId(ctx.getCardInfo().getCustId());
                    bal.setRegionId(ctx.getCardInfo().getRegionId());
                    bal.setBonusId(id);
                    bal.setBonusSdate(sdate);
                    bal.setBonusEdate(edate);
                    bal.setCrBonusQty(pointCoupon[j].getQty());
                    balMgr.insert(bal);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}
