/*
 * Undoes the campaign effects of a void when that void is itself reversed. An
 * OriginalTransactionInfo is built from the stored void record and the FF34 tag of the incoming
 * message. The award reversal runs first, and in host mode any recalculated award or redeem
 * content is copied into the host reply. The redeem reversal then runs on the same info object.
 * After either step fails, the info's rcode is copied to the context and a TxException is thrown.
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

public class SaleVoidReversalCampaign implements IBizAction {
	private CampaignHelper campaignHelper = new CampaignHelper();
    public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		// The action is skipped when no original record was found, or when that record has status
		// 9.
		if((ctx.getOrigTxnInfo() == null)||(ctx.getOrigTxnInfo()!= null && ctx.getOrigTxnInfo().getStatus().equals("9"))){
			return false;
		}else{
			return true;
		}
	}

	public void doAction(AbstractController ctrl,final LMSContext ctx) throws SQLException,
			TxException {
		BerTLV tlv = ctx.getLMSMsg();
		
		String origData = tlv.getHexStr(0xFF34);
		TagFF34 ff34 = new TagFF34(origData);
		
		// The stored original here is the void being reversed, so its own invoice number becomes
		// the refund-cancel invoice, while FF34 supplies the invoice reference.
		TbOnlTxnInfo onlTxnInfoVoid = (TbOnlTxnInfo)ctx.getOrigTxnInfo();
		
		String pCode = ctx.getLmsPcode();
		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo(onlTxnInfoVoid.getCardNo());	
		originalTransactionInfo.setExpiryDate(onlTxnInfoVoid.getExpiryDate());
		originalTransactionInfo.setLmsInvoiceNo(ff34.getInvoiceRefNo());	
		originalTransactionInfo.setPCode(pCode);		
		originalTransactionInfo.setTransDate(ctx.getHostDate());
		originalTransactionInfo.setTransTime(ctx.getHostTime());
		originalTransactionInfo.setTxnSrc("O");
		originalTransactionInfo.setRefundCancelLmsInvoiceNo(onlTxnInfoVoid.getLmsInvoiceNo());
		
		AwardExtend awardExtend = new AwardExtend();
		boolean isok = awardExtend.cancelReversal(ctx.getConnection(),
				originalTransactionInfo);
		if (!isok) {
			ctx.setRcode(originalTransactionInfo.getRcode());
			throw new TxException("campaign reversal fail.");
		}
		String hMode = ctx.getHostMode();
		// Award content goes into the host reply only in host mode, and only when the award
		// reversal left output holding award or redeem content.
		if (hMode != null) {
			if (originalTransactionInfo.getReCalAccuInfo() != null) {
				ReCalculateAccuInfo.OutputParams op = originalTransactionInfo.getReCalAccuInfo().getOutputParams();
				if (op != null) {
					if ((op.getAwardContent() != null)
							|| (op.getRedeemContent() != null)) {
						campaignHelper.fillHostRVAwardCampaign(ctx, op);
					}
				}
			}
		}
		    
		RedeemExtend redeemExtend = new RedeemExtend();
		redeemExtend.cancelReversal(ctx.getConnection(), originalTransactionInfo);
		// The redeem reversal reports only through the rcode on the shared info object, and both
		// 0000 and 3912 count as success.
		String rcode = originalTransactionInfo.getRcode();
		isok = rcode.equals("0000")||rcode .equals("3912");
		if (!isok) {
			ctx.setRcode(originalTransactionInfo.getRcode());
			throw new TxException("campaign reversal fail.");
		}	
	}
}
