/*
 * Adds redeemed and awarded host bonus quantities back to a balance table when a sale is reversed.
 * The host mode picks the target: "C" updates TB_CARD_BAL by card and expiry, "A" updates
 * TB_ACCT_BAL by account and region, and "U" updates TB_CUST_BAL by customer and region; a null or
 * other mode changes nothing. In every mode, the added quantity is read from the TB_ONL_TXN_DTL
 * row keyed by card, expiry, bonus, period, the original invoice reference from tag FF34 and a txn
 * code. Counter redeem, counter award, coupon redeem and coupon award are then run in that order.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Vector;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;

/**
 * "sale/RVUpdateBalanceHost.java"
 * <br><b>Function：update the redeem and award points to db while sale reversal</b>
 */
public class RVUpdateBalanceHost implements IBizAction {

  public RVUpdateBalanceHost() {
  }
  
  /**
   * Places no condition on the context: it returns true for every input.
   */
  public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
    return true;
  }

  @SuppressWarnings("unchecked")
  public void doAction(AbstractController controller, LMSContext ctx) throws SQLException, TxException {
	  
    String hostMode = ctx.getHostMode();
    // A null host mode returns before the message is parsed, so no tag is read and no update runs.
    if(hostMode == null) {
      return;
    }
    
    //get original invoice ref no from field Tag FF34
    BerTLV tlv = ctx.getLMSMsg();
    String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
    TagFF34 ff34 = new TagFF34(origData);
    // The original invoice reference ties every subquery to the detail rows of the sale being
    // reversed; with no match, COALESCE adds 0.
    String origInvoiceRefNo = ff34.getInvoiceRefNo();
    String acctid = ctx.getCardInfo().getAcctId();
    String custid = ctx.getCardInfo().getCustId();
    String regionid = ctx.getCardInfo().getRegionId();
    String cardno = ctx.getCardInfo().getCardNo();
    String expirydate = ctx.getCardInfo().getExpiryDate();
    
    // paramTmp1 and paramTmp2 hold the two outer-key values of the chosen balance table and fill
    // placeholders eight and nine of every statement.
    String paramTmp1 = null;
    String paramTmp2 = null;
    
    String[] hostBonusId = ctx.getHostBonusId();
    String sqlRedeem = null;
    String sqlAward = null;

    
    // Modes other than "C", "A" and "U" skip everything. The three branches differ only in target
    // table, outer key columns and the values put into paramTmp1 and paramTmp2.
    if (hostMode.equals("C") || hostMode.equals("A") || hostMode.equals("U")) {
      if(hostMode.equals("C")) {
        StringBuffer sqlRedeemC = new StringBuffer();
        sqlRedeemC.append("Update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
        sqlRedeemC.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
        sqlRedeemC.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
        // Host redeem counts only bonus ids of TB_BONUS type 'H'; the award statements also accept
        // 'P'.
        sqlRedeemC.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H') ), 0) ");
        sqlRedeemC.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
        
        
        StringBuffer sqlAwardC = new StringBuffer();
        sqlAwardC.append("Update TB_CARD_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ");
        sqlAwardC.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
        sqlAwardC.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
        sqlAwardC.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H', 'P'))), 0) ");
        sqlAwardC.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
        
        // Card mode keys the balance row by the same card number and expiry date as the subquery.
        paramTmp1 = cardno;
        paramTmp2 = expirydate;
        sqlRedeem = sqlRedeemC.toString();
        sqlAward = sqlAwardC.toString();
      }
      else if(hostMode.equals("A")) {
        StringBuffer sqlRedeemA = new StringBuffer();
        sqlRedeemA.append("Update TB_ACCT_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
        sqlRedeemA.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
        sqlRedeemA.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
        sqlRedeemA.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')), 0) ");
        // Account mode still reads the quantity by card in the subquery but adds it to the account
        // row, binding acctid and regionid as acct_id and region_id.
        sqlRedeemA.append("where A.acct_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
        
        StringBuffer sqlAwardA = new StringBuffer();
        sqlAwardA.append("Update TB_ACCT_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ");
        sqlAwardA.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
        sqlAwardA.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
        sqlAwardA.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H', 'P'))), 0) ");
        sqlAwardA.append("where A.acct_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
        
        paramTmp1 = acctid;
        paramTmp2 = regionid;
        sqlRedeem = sqlRedeemA.toString();
        sqlAward = sqlAwardA.toString();
      }
      else if(hostMode.equals("U")) {
        StringBuffer sqlRedeemU = new StringBuffer();
        sqlRedeemU.append("Update TB_CUST_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
        sqlRedeemU.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
        sqlRedeemU.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
        sqlRedeemU.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')), 0) ");
        sqlRedeemU.append("where A.cust_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
                      
        StringBuffer sqlAwardU = new StringBuffer();
        sqlAwardU.append("Update TB_CUST_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ");
        sqlAwardU.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
        sqlAwardU.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
        sqlAwardU.append("and B.lms_invoice_no=? and B.txn_code=? and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('H', 'P'))), 0) ");
        sqlAwardU.append("where A.cust_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
        
        // Customer mode pairs the customer id with the same region id that account mode uses.
        paramTmp1 = custid;
        paramTmp2 = regionid;
        sqlRedeem = sqlRedeemU.toString();
        sqlAward = sqlAwardU.toString();
      }
      //execute sql
      Vector<String> params = null;
      // redeem point(quantity) of counter
      RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
      // Each bonus slot i owns a list of redeem entries, and every entry runs its own update with
      // its own end date, so a slot with three entries runs three statements for three periods.
      if (hostCounterRedeem != null && hostCounterRedeem.length > 0) {
        // START_DATE from the system config is bound as bonus_sdate for every counter entry, in
        // both the subquery and the outer key.
        String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
        for(int i=0; i < LMSContext.getMaxPoint(); i++) {
          // Slots run from 0 to getMaxPoint()-1, so hostBonusId and hostCounterRedeem must both
          // hold that many entries; empty ids and null lists are skipped.
          if(hostBonusId[i] == null || hostBonusId[i].length() <= 0 ) {
            continue;
          }
          if(hostCounterRedeem[i] == null){
            continue;
          }
          for(int j=0; j < hostCounterRedeem[i].size(); j++) {
            params = new Vector<String>();
            // subquery condition
            params.add(cardno);
            params.add(expirydate);
            params.add(hostBonusId[i]);
            params.add(sdate);
            params.add(hostCounterRedeem[i].get(j).getEdate());
            params.add(origInvoiceRefNo);
            // Redeem detail rows are matched under txn code 8207, award rows under 8807.
            params.add(String.valueOf(8207));

            // The outer key values come from the mode branch, so one params layout serves all
            // three tables.
            params.add(paramTmp1);
            params.add(paramTmp2);
            params.add(hostBonusId[i]);
            params.add(sdate);
            params.add(hostCounterRedeem[i].get(j).getEdate());
            DbUtil.sqlAction(sqlRedeem, params, ctx.getConnection());
          }
        }// end of for
      }

      // award point(quantity) of counter
      PointDateList[] hostCounterAward = ctx.getHostCounterAward();
      if (hostCounterAward != null && !ArraysUtil.isEmpty(hostCounterAward)) {
        String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
        // The award lists are walked the same way as the redeem lists, slot by slot and entry by
        // entry, with DB_BONUS_QTY as the target column.
        for(int i=0; i < LMSContext.getMaxPoint(); i++) {
          if (hostBonusId[i] == null || hostBonusId[i].length() <= 0 ) {
            continue;
          }
          if(hostCounterAward[i] == null) {
            continue;
          }
          for (int j = 0; j < hostCounterAward[i].size(); j++) {
            params = new Vector<String>();
            // subquery condition
            params.add(cardno);
            params.add(expirydate);
            params.add(hostBonusId[i]);
            params.add(sdate);
            params.add(hostCounterAward[i].get(j).getEdate());
            params.add(origInvoiceRefNo);
            params.add(String.valueOf(8807));

            params.add(paramTmp1);
            params.add(paramTmp2);
            params.add(hostBonusId[i]);
            params.add(sdate);
            params.add(hostCounterAward[i].get(j).getEdate());
            DbUtil.sqlAction(sqlAward, params, ctx.getConnection());
          }
        }// end of for
      }

      //redeem coupon
      RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
      if (hostCouponRedeem != null && !hostCouponRedeem.isEmpty()) {
        RedeemCoupon rc = null;
        // Coupons bind their own id, start date and end date instead of a bonus slot and
        // START_DATE, but still use the mode's outer key.
        for (int i = 0; i < hostCouponRedeem.size(); i++) {
          rc = hostCouponRedeem.get(i);
          if (rc != null) {
            params = new Vector<String>();
            params.add(cardno);
            params.add(expirydate);
            params.add(rc.getId());
            params.add(rc.getStartDate());
            params.add(rc.getEndDate());
            params.add(origInvoiceRefNo);
            params.add(String.valueOf(8207));
            
            params.add(paramTmp1);
            params.add(paramTmp2);
            params.add(rc.getId());
            params.add(rc.getStartDate());
            params.add(rc.getEndDate());
          }
          else {
            // The continue skips sqlAction, so a null coupon never reruns the previous coupon's
            // params.
            continue;
          }
          DbUtil.sqlAction(sqlRedeem, params, ctx.getConnection());
        }// end of for
      }
      //award coupon
      AwardCouponList hostCouponAward = ctx.getHostCouponAward();
      if(hostCouponAward != null && !hostCouponAward.isEmpty()) {
        AwardCoupon ac = null;
        for(int i = 0; i < hostCouponAward.size(); i++) {
          ac = hostCouponAward.get(i);
          if(ac != null) {
            params = new Vector<String>();
            params.add(cardno);
            params.add(expirydate);
            params.add(ac.getId());
            params.add(ac.getStartDate());
            params.add(ac.getEndDate());
            params.add(origInvoiceRefNo);
            params.add(String.valueOf(8807));
            // Placeholders eight and nine take the mode's outer key, as in the other loops.
            params.add(paramTmp1);
            params.add(paramTmp2);
            params.add(ac.getId());
            params.add(ac.getStartDate());
            params.add(ac.getEndDate());
          }
          else {
            continue;
          }
          // Each award coupon adds its recorded quantity to DB_BONUS_QTY; a missing detail row
          // adds 0 through COALESCE.
          DbUtil.sqlAction(sqlAward, params, ctx.getConnection());
        }// end of for
      }
    }
    
  }
}
