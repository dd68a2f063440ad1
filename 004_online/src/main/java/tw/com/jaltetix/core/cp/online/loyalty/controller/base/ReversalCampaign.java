/*
 * Reverses the campaign award and redeem effects of an original sale, and is skipped when there is
 * no original transaction or its status is 9. doAction builds one OriginalTransactionInfo from the
 * original transaction's card, expiry and invoice number plus the current pcode, host date and
 * host time. It passes that object first to AwardExtend.saleReversal and then to
 * RedeemExtend.saleReversal, and a constructor flag switches each step on or off. A failed step
 * copies the returned rcode into the context and throws TxException, so no later step runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.campaign.ReCalculateAccuInfo;
import tw.com.jaltetix.core.campaign.RedeemExtend;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

public class ReversalCampaign implements IBizAction {
  /**
   * Both steps run unless the two-argument constructor turns one off.
   */
  private boolean isReversalReward = true;
  private boolean isReversalRedeem = true;
  private CampaignHelper campaignHelper;

  public ReversalCampaign() {
    campaignHelper = new CampaignHelper();
  }

  public ReversalCampaign(boolean reversalReward, boolean reversalRedeem) {
    // Chains to the no-argument constructor so the helper exists before the flags are set.
    this();
    isReversalReward = reversalReward;
    isReversalRedeem = reversalRedeem;
  }

  public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
    if (ctx.getOrigTxnInfo() == null || ctx.getOrigTxnInfo().getStatus().equals("9")) return false;
    return true;
  }

  public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
    TbOnlTxnInfo onlTxnInfoSale = ctx.getOrigTxnInfo();
    String pCode = ctx.getLmsPcode();
    OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
    originalTransactionInfo.setCardNo(onlTxnInfoSale.getCardNo());
    originalTransactionInfo.setExpiryDate(onlTxnInfoSale.getExpiryDate());
    originalTransactionInfo.setLmsInvoiceNo(onlTxnInfoSale.getLmsInvoiceNo());
    originalTransactionInfo.setPCode(pCode);
    originalTransactionInfo.setTransDate(ctx.getHostDate());
    originalTransactionInfo.setTransTime(ctx.getHostTime());
    originalTransactionInfo.setTxnSrc("O");

    if (isReversalReward) {
      AwardExtend awardExtend = new AwardExtend();
      // Award reversal reports success through its boolean result; its rcode is read only on
      // failure.
      boolean isAwardOk = awardExtend.saleReversal(ctx.getConnection(), originalTransactionInfo);
      if (!isAwardOk) {
        ctx.setRcode(originalTransactionInfo.getRcode());
        throw new TxException("campaign awardExtend reversal fail.");
      }
      else {
        /* keep the recalculated host balances for the later host balance update */
        String hMode = ctx.getHostMode();
        // If there is no host mode, no recalculated info or no award or redeem content, nothing is
        // handed to the helper and the reversal still counts as successful.
        if (hMode != null && originalTransactionInfo.getReCalAccuInfo() != null) {
          ReCalculateAccuInfo.OutputParams op = originalTransactionInfo.getReCalAccuInfo()
              .getOutputParams();
          if (op != null && (op.getAwardContent() != null || op.getRedeemContent() != null)) {
            campaignHelper.fillHostRVAwardCampaign(ctx, op);
          }
        }
      }
    }

    if (isReversalRedeem) {
      RedeemExtend redeemExtend = new RedeemExtend();
      // The boolean result is not used here. Success is judged from the rcode alone, and both 0000
      // and 3912 are accepted.
      redeemExtend.saleReversal(ctx.getConnection(), originalTransactionInfo);
      String rcode = originalTransactionInfo.getRcode();
      boolean isRedeemOk = rcode.equals("0000") || rcode.equals("3912");
      if (!isRedeemOk) {
        ctx.setRcode(originalTransactionInfo.getRcode());
        throw new TxException("campaign redeemExtend reversal fail.");
      }
    }

  }

}
