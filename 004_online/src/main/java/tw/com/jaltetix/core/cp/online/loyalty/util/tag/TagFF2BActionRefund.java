package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * This is to send the original transaction amount to the POS when refund txn<br>
 * Amount format: 9(10)V99, right justified, left padded with zeros
 */

public class TagFF2BActionRefund implements ITagAction {

  /**
   * Unlike the other actions there is no null check, so respCtx and its pcode must be present. A
   * pcode shorter than 4 characters throws.
   */
  public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
    // 檢查交易類型別狀況
    char ch = respCtx.getLmsPcode().charAt(3);
    // Only a '6' in the fourth pcode position counts as a refund.
    boolean isRefunc = (ch == '6') ? true : false;
    if (isRefunc) {
      // 取原始請求
      LMSContext ctxReq = (LMSContext) respCtx.getOrgCtx();
      // Nothing is added when the original request or its amount is missing.
      if (ctxReq != null && ctxReq.getOrigTxnInfo() != null
          && ctxReq.getOrigTxnInfo().getTxnAmt() != null) {
        // The amount goes through double before it is formatted to 10 integer and 2 decimal
        // digits.
        double amt = ctxReq.getOrigTxnInfo().getTxnAmt().doubleValue();
        respTlv.addHexStr(LMSTag.LoyaltyTransactionAmount, AmountUtil.format(amt, 10, 2));
      }
    }
  }
}
