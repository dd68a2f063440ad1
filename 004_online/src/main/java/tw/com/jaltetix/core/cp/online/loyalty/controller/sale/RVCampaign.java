/*
 * Reverses the redeem and award campaign effects of an original transaction for a void or a
 * refund. doAction builds one OriginalTransactionInfo from the card, the invoice reference inside
 * tag FF34, the new invoice number, the host date and time, and the original's date and time. It
 * hands this object first to RedeemExtend and then to AwardExtend, and a flag switches each step
 * on or off. The LMS processing code chooses between cancel and refund, and it is also the key
 * into the two Properties maps that give the campaign transaction codes.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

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

/**
 *  call Redeem/Award campaign.
 */
public class RVCampaign implements IBizAction {
	static private final Logger logger = Logger.getLogger(RVCampaign.class);

	/**
	 * Both maps are keyed by LMS processing code, and a code with no entry gives a null
	 * transaction code.
	 */
	private Properties rewardTxCode = new Properties();
	private Properties redeemTxCode = new Properties();
	private boolean doRedeemRV = true;
	private boolean doAwardRV = true;
	private CampaignHelper campaignHelper = new CampaignHelper();

	public RVCampaign() {}

	/**
	 * The flags let an instance run only the redeem reversal or only the award reversal; the
	 * no-argument constructor runs both.
	 */
	public RVCampaign(boolean doRedeemRV, boolean doAwardRV) {
		this.doRedeemRV = doRedeemRV;
		this.doAwardRV = doAwardRV;
	}

	public Properties getRedeemTxCode() {
		return redeemTxCode;
	}

	public void setRedeemTxCode(Properties redeemTxCode) {
		this.redeemTxCode = redeemTxCode;
	}

	public Properties getRewardTxCode() {
		return rewardTxCode;
	}

	public void setRewardTxCode(Properties rewardTxCode) {
		this.rewardTxCode = rewardTxCode;
	}

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {		
		BerTLV tlv = ctx.getLMSMsg();
		String origData = tlv.getHexStr(0xFF34);	//TODO -> 拿 original msg?

		TagFF34 ff34 = new TagFF34(origData);
		
		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		originalTransactionInfo.setCardNo(ctx.getCardInfo().getCardNo());
		originalTransactionInfo.setExpiryDate(ctx.getCardInfo().getExpiryDate());
		originalTransactionInfo.setLmsInvoiceNo(ff34.getInvoiceRefNo());
		originalTransactionInfo.setPCode(ctx.getLmsPcode());
		originalTransactionInfo.setTransDate(ctx.getHostDate());
		originalTransactionInfo.setTransTime(ctx.getHostTime());
		originalTransactionInfo.setTxnSrc("O");		
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		originalTransactionInfo.setRefundCancelLmsInvoiceNo(lmsInvoiceNo);

		TbOnlTxnInfo orgInfo = ctx.getOrigTxnInfo();
		originalTransactionInfo.setOrigTransDate(orgInfo.getTxnDate());
		originalTransactionInfo.setOrigTransTime(orgInfo.getTxnTime());

		// The fourth character of the processing code selects the path. A code whose fourth
		// character is '8' is cancelled as a void, and one with '6' is refunded; any other value
		// makes no extend call.
		char ch = ctx.getLmsPcode().charAt(3);
		boolean isVoid = ch=='8';
		boolean isRefunc = ch=='6';

		if (doRedeemRV) {			
			RedeemExtend redeemExtend = new RedeemExtend();
			originalTransactionInfo.setTxnCode(redeemTxCode.getProperty(ctx.getLmsPcode()));
			if(isVoid) {
				redeemExtend.cancel(ctx.getConnection(), originalTransactionInfo);
			} else if(isRefunc) {
				redeemExtend.refund(ctx.getConnection(), originalTransactionInfo);
			}			
			
			String rcode = originalTransactionInfo.getRcode();
			logger.debug("campaign rcode:" + rcode);
			// Both "0000" and "3912" count as success. Other codes throw only for a void or a
			// refund, so with any other processing code the redeem step ends without error.
			boolean isRedeemVoidOk = (rcode.equals("0000")) || rcode.equals("3912");

			if(!isRedeemVoidOk) {
				if(isVoid) {
					ctx.setRcode("1163");
					throw new TxException("redeemExtend.cancel return false");
				} else if(isRefunc) {
					ctx.setRcode("1164");
					throw new TxException("redeemExtend.refund return false.");
				}
				
			}
		}

		if (doAwardRV) {
			// This must run before the award call, because the recalculated output checked after a
			// successful award lives on the info object set here.
			setReCalAccuInfo(ctx, originalTransactionInfo);

			AwardExtend awardExtend = new AwardExtend();
			originalTransactionInfo.setTxnCode(rewardTxCode.getProperty(ctx.getLmsPcode()));
			
			// Starts false, so when neither void nor refund applies the failure branch runs,
			// neither inner case throws, and the method simply returns.
			boolean isAwardOk = false;
			if(isVoid) {
				isAwardOk = awardExtend.cancel(ctx.getConnection(), originalTransactionInfo);
				
			} else if(isRefunc) {
				isAwardOk = awardExtend.refund(ctx.getConnection(), originalTransactionInfo);				
			}	

			if(!isAwardOk) {
				if(isVoid) {
					ctx.setRcode("1143");
					throw new TxException("awardExtend.cancel return false");
				} else if(isRefunc) {
					ctx.setRcode("1144");
					throw new TxException("AwardExtend.refund return false.");
				}
				
			} else {
				// Host campaign data is filled only when a host mode is set and the recalculation
				// produced award or redeem content.
				String hMode = ctx.getHostMode();
				if (hMode !=null && originalTransactionInfo.getReCalAccuInfo()!= null) {
					ReCalculateAccuInfo.OutputParams op = originalTransactionInfo.getReCalAccuInfo().getOutputParams();
					if (op != null && (op.getAwardContent() != null || op.getRedeemContent() != null)) {
						campaignHelper.fillHostRVAwardCampaign(ctx, op);
					}
				}
			}
		}
	}

	/**
	 * Builds the recalculation input from the original transaction's amounts, credit authorisation
	 * and currency, plus the current card product, merchant and terminal. It uses the same
	 * pcode-keyed transaction codes as the extend calls, and it converts the amounts to double.
	 */
	private void setReCalAccuInfo(LMSContext ctx, OriginalTransactionInfo originalTransactionInfo) throws SQLException {
		TbOnlTxnInfo orgInfo = ctx.getOrigTxnInfo();
		ReCalculateAccuInfo reCalInfo = new ReCalculateAccuInfo();
		reCalInfo.getInputParams().setCardProduct(ctx.getCardProduct().getCardProduct());
		reCalInfo.getInputParams().setTransAmt(orgInfo.getTxnAmt().doubleValue());
		reCalInfo.getInputParams().setCreditAuthAmt(orgInfo.getCreditAuthAmt().doubleValue());
		reCalInfo.getInputParams().setCreditAuthCode(orgInfo.getCreditAuthCode());
		reCalInfo.getInputParams().setCurrencyCode(orgInfo.getCurrencyCode());
		reCalInfo.getInputParams().setMerchId(ctx.getLmsMerchantId());
		reCalInfo.getInputParams().setTermId(ctx.getLmsTerminalId());
		reCalInfo.getInputParams().setRedeemTxnCode(redeemTxCode.getProperty(ctx.getLmsPcode()));
		reCalInfo.getInputParams().setRewardTxnCode(rewardTxCode.getProperty(ctx.getLmsPcode()));

		originalTransactionInfo.setReCalAccuInfo(reCalInfo);
		logger.debug("RV setReCalAccuInfo");
		/*
		 * TODO 重算data 需要記錄另產生一筆calAccu record嗎?? 如需要該如何存入??? 另一筆交易訊息? 
		 * 存在 original transaction處？?
		 */
	}


	public boolean isDoAwardRV() {
		return doAwardRV;
	}


	public void setDoAwardRV(boolean doAwardRV) {
		this.doAwardRV = doAwardRV;
	}


	public boolean isDoRedeemRV() {
		return doRedeemRV;
	}


	public void setDoRedeemRV(boolean doRedeemRV) {
		this.doRedeemRV = doRedeemRV;
	}
}
