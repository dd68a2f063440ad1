/*
 * Undoes the campaign effects of a refund. It rebuilds the original transaction details from the
 * card, the host date and time and the refund record. It then reverses redeem first and award
 * second through the campaign library on the context's connection. A failure in either step copies
 * the library's rcode to the context and throws TxException, so award is not touched when redeem
 * fails. When a host mode is set and recalculated award or redeem content comes back, that content
 * is written for the host.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.campaign.ReCalculateAccuInfo;
import tw.com.jaltetix.core.campaign.RedeemExtend;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.CampaignHelper;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

public class SaleRefundReversalCampaign  implements IBizAction{
	/**
	 * One helper per action instance, used only to write recalculated content for the host.
	 */
	private CampaignHelper campaignHelper = new CampaignHelper();
	
	public boolean doActionTest(LMSContext ctx) throws SQLException,TxException {
		// only when the orig txn exists and is not reversed yet
		if(ctx.getOrigTxnInfo()!=null && !ctx.getOrigTxnInfo().getStatus().equals("9")){
			return true;
		}else{
			return false;
		}
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String origData = tlv.getHexStr(0xFF34);
		TagFF34 ff34 = new TagFF34(origData);
		TbOnlTxnInfo onlTxnInfoRefund = ctx.getOrigTxnInfo();
		
		// The processing code becomes the first three characters of the original's code followed
		// by '6'; an original 7607 gives 7606.
		ctx.setLmsPcode(onlTxnInfoRefund.getPCode().substring(0, 3)+'6');
		String pCode = ctx.getLmsPcode();
		
		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo(cardNo);
		originalTransactionInfo.setExpiryDate(expiryDate);
		originalTransactionInfo.setPCode(pCode);
		originalTransactionInfo.setTransDate(ctx.getHostDate());
		originalTransactionInfo.setTransTime(ctx.getHostTime());
		originalTransactionInfo.setTxnSrc("O");
		// The refund's own invoice number is kept as the one being cancelled. The invoice looked
		// up in the campaign data is FF34's reference, set just below.
		originalTransactionInfo.setRefundCancelLmsInvoiceNo(onlTxnInfoRefund.getLmsInvoiceNo());
		
		RedeemExtend redeemExtend = new RedeemExtend();
		originalTransactionInfo.setLmsInvoiceNo(ff34.getInvoiceRefNo());
		redeemExtend.refundReversal(ctx.getConnection(), originalTransactionInfo);
		
		String rcode = originalTransactionInfo.getRcode();
		// Rcode 3912 is accepted alongside 0000, so that result does not stop the award reversal.
		boolean isRedeemReversalOk = rcode.equals("0000") || rcode.equals("3912");
		if (!isRedeemReversalOk) {
			ctx.setRcode(originalTransactionInfo.getRcode());
			throw new TxException("redeem campaign reversal fail.");
		}
		
		AwardExtend awardExtend = new AwardExtend();
		// The award side too stays on FF34's invoice, under which the refund marked the sale's rows.
		boolean isok = awardExtend.refundReversal(ctx.getConnection(), originalTransactionInfo);
		if(!isok){
			ctx.setRcode(originalTransactionInfo.getRcode());
			throw new TxException("award campaign reversal fail.");
		}
		
		// pass the recalculated award/redeem content back to the host
		String hMode = ctx.getHostMode();
		// Both a host mode and a recalculation result are needed, and the content is written only
		// if award or redeem content is present.
		if (hMode != null && originalTransactionInfo.getReCalAccuInfo() != null) {
			ReCalculateAccuInfo.OutputParams op = originalTransactionInfo.getReCalAccuInfo().getOutputParams();
			if (op != null && (op.getAwardContent() != null || op.getRedeemContent() != null)) {
				campaignHelper.fillHostRVAwardCampaign(ctx, op);
			}
		}
	}

}
