/*
 * Adds redeemed and awarded chip bonus quantities back to the card balance when a sale is
 * reversed, but only when the chip mode is "C". It first reads the original invoice reference from
 * the original data area tag of the message. Redeemed counter points and redeemed coupons then go
 * through one update statement, which adds to CR_BONUS_QTY. Awarded counter points and awarded
 * coupons go through another, which adds to DB_BONUS_QTY. Each added amount is read from the
 * TB_ONL_TXN_DTL row stored under that invoice reference, so no matching row means nothing
 * changes.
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
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

/**
 * "sale/RVUpdateBalanceChip.java"
 * <b>update the redeem and award points to db while sale reversal, if host txn then except this action</b>
 *
 */
public class RVUpdateBalanceChip implements IBizAction {
 
  /**
   * Places no condition on the context: it returns true for every input.
   */
  public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
    return true;
  }

  @SuppressWarnings("unchecked")
  public void doAction(AbstractController controller, LMSContext ctx) throws SQLException, TxException {
    String chipMode = ctx.getChipMode();
    String cardNo = ctx.getCardInfo().getCardNo();
    String expiryDate = ctx.getCardInfo().getExpiryDate();
    String[] chipBonusId = ctx.getChipBonusId();

    //get original invoice ref no from field Tag FF34
    BerTLV tlv = ctx.getLMSMsg();
    // The invoice reference from tag FF34 links every update to the detail rows of the sale being
    // reversed; if it matches no row, each COALESCE yields 0 and the balances stay as they were.
    String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
    TagFF34 ff34 = new TagFF34(origData);
    String origInvoiceRefNo = ff34.getInvoiceRefNo();
    // Only chip mode "C" runs the updates; null or any other value leaves all balances untouched.
    if (chipMode != null && chipMode.equals("C")) {
      StringBuffer sqlRedeem = new StringBuffer();
      // The scalar subquery fetches the recorded quantity, and COALESCE turns no match into 0, so
      // the update still runs but a balance of 100 stays 100.
      sqlRedeem.append("Update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ");
      sqlRedeem.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
      sqlRedeem.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
      sqlRedeem.append("and B.lms_invoice_no=? and B.txn_code=? ");
      // Redeem reversals count only bonus ids whose TB_BONUS type is 'C'; the award statement
      // below also accepts 'P'.
      sqlRedeem.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')), 0) ");
      // The outer WHERE picks the balance row by the same card, expiry, bonus id and period values
      // that the subquery uses.
      sqlRedeem.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
      
      StringBuffer sqlAward = new StringBuffer();
      sqlAward.append("Update TB_CARD_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ");
      sqlAward.append("COALESCE((Select BONUS_QTY From TB_ONL_TXN_DTL B ");
      sqlAward.append("Where B.card_no=? and B.expiry_date=? and B.bonus_id=? and B.bonus_sdate=? and B.bonus_edate=? ");
      sqlAward.append("and B.lms_invoice_no=? and B.txn_code=? ");
      //sale/reversal 成功(折抵點數,贈送點數)
      sqlAward.append("and B.bonus_id in (select BONUS_ID from TB_BONUS where BONUS_TYPE in ('C', 'P'))), 0) ");
      sqlAward.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
      
      // Every statement binds twelve values in placeholder order: card, expiry, bonus id, start,
      // end, invoice and txn code for the subquery, then five for the balance row; reordering the
      // adds would bind values to the wrong columns.
      Vector<String> params = null;
      // redeem point(quantity) of counter
      RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
      if (chipCounterRedeem != null && !chipCounterRedeem.isEmpty()) {
        // Counter points carry no start date of their own, so the START_DATE system setting is
        // bound as bonus_sdate for both the detail row and the balance row.
        String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
        // Slots run from 0 to getMaxPoint()-1, so chipBonusId must hold that many entries; null or
        // empty ids mark unused slots and are skipped.
        for(int i=0; i < LMSContext.getMaxPoint(); i++) {
          if (chipBonusId[i] == null || chipBonusId[i].length() <= 0 ) {
            continue;
          }
          params = new Vector<String>();
          // subquery condition
          params.add(cardNo);
          params.add(expiryDate);
          params.add(chipBonusId[i]);
          params.add(sdate);
          params.add(chipCounterRedeem.getEndDate(i));
          params.add(origInvoiceRefNo);
          // Redeem detail rows are matched under txn code 8207; award rows below use 8807.
          params.add(String.valueOf(8207));

          // balance row condition
          params.add(cardNo);
          params.add(expiryDate);
          params.add(chipBonusId[i]);
          params.add(sdate);
          params.add(chipCounterRedeem.getEndDate(i));
          DbUtil.sqlAction(sqlRedeem.toString(), params, ctx.getConnection());
        }// end of for
      }
      // award point(quantity) of counter
      PointsDatesArea chipCounterAward = ctx.getChipCounterAward();//the date of bonusid
      if (chipCounterAward != null && !chipCounterAward.isEmpty()) {
        String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
        for(int i=0; i < LMSContext.getMaxPoint(); i++) {
          if (chipBonusId[i] == null || chipBonusId[i].length() <= 0 ) {
            continue;
          }
          params = new Vector<String>();
          // subquery condition
          params.add(cardNo);
          params.add(expiryDate);
          params.add(chipBonusId[i]);
          params.add(sdate);
          params.add(chipCounterAward.getEdate(i));
          params.add(origInvoiceRefNo);
          params.add(String.valueOf(8807));

          // balance row condition
          params.add(cardNo);
          params.add(expiryDate);
          params.add(chipBonusId[i]);
          params.add(sdate);
          params.add(chipCounterAward.getEdate(i));
          // Award quantities go into DB_BONUS_QTY, so reversing an award of 50 raises that column
          // by 50 when the detail row exists.
          DbUtil.sqlAction(sqlAward.toString(), params, ctx.getConnection());
        }// end of for
      }
      //redeem coupon
      RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
      if (chipCouponRedeem != null && !chipCouponRedeem.isEmpty()) {
        RedeemCoupon rc = null;
        // Coupons bind their own id, start date and end date in place of a bonus slot and
        // START_DATE.
        for (int i = 0; i < chipCouponRedeem.size(); i++) {
          rc = chipCouponRedeem.get(i);
          if (rc != null) {
            params = new Vector<String>();
            params.add(cardNo);
            params.add(expiryDate);
            params.add(rc.getId());
            params.add(rc.getStartDate());
            params.add(rc.getEndDate());
            params.add(origInvoiceRefNo);
            params.add(String.valueOf(8207));

            params.add(cardNo);
            params.add(expiryDate);
            params.add(rc.getId());
            params.add(rc.getStartDate());
            params.add(rc.getEndDate());
          } else {
            // The continue skips sqlAction; without it, a null entry would rerun the previous
            // coupon's update with stale params, or pass null params on the first entry.
            continue;
          }
          DbUtil.sqlAction(sqlRedeem.toString(), params, ctx.getConnection());
        }// end of for
      }
      //award coupon
      AwardCouponList chipCouponAward = ctx.getChipCouponAward();
      if(chipCouponAward != null && !chipCouponAward.isEmpty()) {
        AwardCoupon ac = null;
        for(int i = 0; i < chipCouponAward.size(); i++) {
          ac = chipCouponAward.get(i);
          if(ac != null) {
            params = new Vector<String>();
            params.add(cardNo);
            params.add(expiryDate);
            params.add(ac.getId());
            params.add(ac.getStartDate());
            params.add(ac.getEndDate());
            params.add(origInvoiceRefNo);
            params.add(String.valueOf(8807));

            params.add(cardNo);
            params.add(expiryDate);
            params.add(ac.getId());
            params.add(ac.getStartDate());
            params.add(ac.getEndDate());
          }
          else {
            continue;
          }
          // Award coupons use the award statement with txn code 8807, in the same way the redeem
          // coupon loop uses the redeem statement.
          DbUtil.sqlAction(sqlAward.toString(), params, ctx.getConnection());
        }// end of for
      }
    }
  }
}
