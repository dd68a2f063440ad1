/*
 * Moves the chip coupons that exceed the card's limit into balance update detail rows.
 * doActionTest lets the action run only when the context holds a non-empty chip redeem, chip award
 * or chip paper award list. doAction passes the context straight to doBiz. doBiz keeps the first
 * LMSContext.getMaxBonus() redeem and award coupons with a positive quantity, taking redeem
 * coupons first, and inserts a TbBalUpdateDtl row for each one after that. It also inserts a row
 * for every paper award past the third, and the first detail row of a call also writes the balance
 * update header through ctx.insertBalUpdateInfo().
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IRepairInsert;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.mgr.TbBalUpdateDtlMgr;

public class RepairInsertChip implements IRepairInsert, IBizAction {
  private static final Logger logger = Logger.getLogger(RepairInsertChip.class);

  public RepairInsertChip() {
  }

  public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
    // Null and empty lists both count as nothing to move; a single entry in any of the three lists
    // is enough to run doAction.
    if ((ctx.getChipCouponAward() != null && ctx.getChipCouponAward().size() > 0)
        || (ctx.getChipCouponRedeem() != null && ctx.getChipCouponRedeem().size() > 0)
        || (ctx.getChipPaperCouponAward() != null && ctx.getChipPaperCouponAward().size() > 0))
      return true;
    return false;
  }

  public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
    logger.debug("doAction");
    doBiz(ctx);
  }

  /**
   * Writes the chip coupons that exceed the chip capacity into the balance update table.
   * @param ctx
   * @throws SQLException
   * @throws TxException
   */
  public void doBiz(LMSContext ctx) throws SQLException, TxException {
    // Card number, expiry date and invoice number are read once here and copied into every detail
    // row inserted below; the invoice number comes from the LMS message's LMSInvoiceNumber tag as
    // a hex string.
    String cardNo = ctx.getCardInfo().getCardNo();
    String expiryDate = ctx.getCardInfo().getExpiryDate();
    String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber);
    AwardCouponList awardCouponList = ctx.getChipCouponAward();
    // A missing list is treated as size zero, so its loop below does not run.
    int chipCouponAwardSize = (awardCouponList != null) ? awardCouponList.size() : 0;
    RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
    int chipCouponRedeemSize = (chipCouponRedeem != null) ? chipCouponRedeem.size() : 0;
    TbBalUpdateDtlMgr balUpdateDtlMgr = new TbBalUpdateDtlMgr(ctx.getConnection());
    TbBalUpdateDtlInfo balUpdateDtl = null;
    // All three loops share this flag, so the header is written at most once per call, and only if
    // at least one detail row is inserted.
    boolean isInsertBalUpdateHeader = false;

    // The sizes include null entries and zero-quantity coupons, so this test only skips lists that
    // cannot reach the limit; the real count is insertCount. With maxBonus 5 and five positive
    // coupons in total, the loops count all five and insert nothing.
    if (LMSContext.getMaxBonus() <= chipCouponRedeemSize + chipCouponAwardSize) {
      int insertCount = 0;
      RedeemCoupon rp = null;
      for (int i = 0; i < chipCouponRedeemSize; i++) {
        rp = chipCouponRedeem.get(i);
        if (rp != null && rp.getQty() > 0) {
          // Redeem coupons fill the kept slots before any award coupon is seen. Example: maxBonus
          // 5 with 3 positive redeem and 4 positive award coupons: the redeem loop leaves
          // insertCount at 3, the award loop keeps two more, and the last two awards are inserted.
          if (insertCount < LMSContext.getMaxBonus()) {
            insertCount++;
          }
          else {
            balUpdateDtl = new TbBalUpdateDtlInfo();
            balUpdateDtl.setCardNo(cardNo);
            balUpdateDtl.setExpiryDate(expiryDate);
            balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
            balUpdateDtl.setBonusId(rp.getId());
            balUpdateDtl.setBonusSdate(rp.getStartDate());
            balUpdateDtl.setBonusEdate(rp.getEndDate());
            balUpdateDtl.setBonusQty(rp.getQty());
            balUpdateDtl.setStatus("0");
            // Redeem overflow rows are signed M and award overflow rows below are signed P; each
            // inserted row gets status 0.
            balUpdateDtl.setSign("M");
            balUpdateDtl.setParDay(ctx.getParDay());
            balUpdateDtl.setParMon(ctx.getParMon());
            balUpdateDtlMgr.insert(balUpdateDtl);
            // Marks the coupon object in the context list as written to the balance update table;
            // the paper loop below does not set this flag.
            rp.setInsertBalUpdate(true);
            if (!isInsertBalUpdateHeader) {
              ctx.insertBalUpdateInfo();
              isInsertBalUpdateHeader = true;
            }// if
          }// if else
        }// if
      }// for

      AwardCoupon ap = null;
      for (int i = 0; i < chipCouponAwardSize; i++) {
        ap = awardCouponList.get(i);
        if (ap != null && ap.getQty() > 0) {
          if (insertCount < LMSContext.getMaxBonus()) {
            insertCount++;
          }
          else {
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
            balUpdateDtlMgr.insert(balUpdateDtl);
            ap.setInsertBalUpdate(true);
            if (!isInsertBalUpdateHeader) {
              ctx.insertBalUpdateInfo();
              isInsertBalUpdateHeader = true;
            }// if
          }// if else
        }// if
      }// for
    }// if

    /*
     * Paper coupon awards beyond the first three are written to the balance update table.
     */
    AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
    int numPaperCouponAward = (chipPaperCouponAward != null) ? chipPaperCouponAward.size() : 0;
    logger.debug("numPaperCouponAward = " + numPaperCouponAward);
    AwardCoupon ac = null;
    // Walks from the last index down to index 3, so indices 0 to 2 are kept and the rest are
    // inserted in reverse order; with 5 paper awards, index 4 and then index 3 are inserted. This
    // runs whatever the max bonus test gave, and unlike the loops above it does not check the
    // quantity.
    for (int i = numPaperCouponAward - 1; i >= 3; i--) {
      ac = chipPaperCouponAward.get(i);
      if (ac != null) {
        balUpdateDtl = new TbBalUpdateDtlInfo();
        balUpdateDtl.setCardNo(cardNo);
        balUpdateDtl.setExpiryDate(expiryDate);
        balUpdateDtl.setLmsInvoiceNo(lmsInvoiceNo);
        balUpdateDtl.setBonusId(ac.getId());
        balUpdateDtl.setBonusSdate(ac.getStartDate());
        balUpdateDtl.setBonusEdate(ac.getEndDate());
        balUpdateDtl.setBonusQty(ac.getQty());
        balUpdateDtl.setStatus("0");
        balUpdateDtl.setSign("P");
        balUpdateDtl.setParMon(ctx.getParMon());
        balUpdateDtl.setParDay(ctx.getParDay());
        balUpdateDtlMgr.insert(balUpdateDtl);
        if (!isInsertBalUpdateHeader) {
          ctx.insertBalUpdateInfo();
          isInsertBalUpdateHeader = true;
        }// if
      }// if
    }// for
  }
}
