/*
 * Runs the bonus product redemption campaign for a transaction. It builds a RedeemInput from the
 * LMS message, the ISO message and the context, then asks RedeemExtend to match it. On approval it
 * stores the RedeemOutput under CTX_KEY for InsertRedeemPBNLD and sets the auth and LMS amounts.
 * It reads the ProductInfo that FillProductInfo stored, so that action must run first. A
 * non-match, a refusal or any non-SQL exception ends with rcode 3912 and a TxException, while
 * SQLException passes through unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.bonusprod;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.CardInfo;
import tw.com.jaltetix.core.campaign.CustInfo;
import tw.com.jaltetix.core.campaign.RedeemExtend;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.util.Calc;

/**
 * DESC: 兌換_商品兌換活動
 **/
public class MatchBPCampaign implements IBizAction {
	private final static Logger logger = Logger.getLogger(MatchBPCampaign.class);
	/**
	 * Key under which the approved RedeemOutput is kept in the source message properties;
	 * InsertRedeemPBNLD reads the same string.
	 */
	public static final String CTX_KEY = "MatchBPCampaign" ;
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException 	{	
		return true;
	}
	
	/**
	 * fire redeem campaign 
	 * 1: fire
	 * 2: 中 put RedeemOutput in context, set auth amount and LMS amount
	 * 3: 沒中 set rcode 3912 and throw
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		
		RedeemInput redeemInput = fillRedeemInput(ctx);
		RedeemOutput redeemOutput = new RedeemOutput();
		RedeemExtend redeemExtend = new RedeemExtend();
		
		try {
			// The matcher fills redeemOutput in place; a true return alone is not enough, because
			// the approval flag must also be "Y".
			if (redeemExtend.matchBonusProductRedeem(ctx.getConnection(), redeemInput, redeemOutput)) {
				
				if ("Y".equals(redeemOutput.getRedeemApproval())) {
					ctx.getSrcMsgProperties().put(MatchBPCampaign.CTX_KEY, redeemOutput);
					ProductInfo pInfo = (ProductInfo) ctx.getSrcMsgProperties().get(ProductInfo.CTX_KEY);				
					// Both amounts are the per-unit redeem amount times the quantity, so 100 per
					// unit for 3 units gives 300.
					ctx.setAuthAmt(redeemOutput.getRedeemAmt() * pInfo.getQty());
					ctx.setLmsAmt(redeemOutput.getRedeemAmt() * pInfo.getQty());
					
				} else {
					ctx.setRcode("3912");
					throw new TxException("Redeem Campaign Not Match !");
				}
			} else {
				ctx.setRcode("3912");
				throw new TxException("Redeem Campaign Not Match !");
			}
		} catch ( Exception e) {
			// The TxExceptions thrown above are also caught here and replaced by an equal one, so
			// every failure path sets rcode 3912; only SQLException escapes as itself.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			ctx.setRcode("3912");
			throw new TxException("Redeem Campaign Not Match !");
		}
		
	}	
	
	/**
	 * 填入兌換活動的輸入值
	 * @param ctx
	 * @return
	 * @throws SQLException
	 */
	protected RedeemInput fillRedeemInput(LMSContext ctx) throws SQLException {
		// Collects the campaign inputs. Fields with no source value get defaults: acquirer id
		// "00000000", an empty merchant group, product quantity 0 and an empty product code.
		// Merchant info must be present.
		RedeemInput redeemInput = new RedeemInput();
		
		BerTLV tlv = ctx.getLMSMsg();
		
		// lmsInvoiceNo
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		// merhId
		String merchId = ctx.getLmsMerchantId();
		// termId
		String termId = ctx.getLmsTerminalId();
		// Process Code			
		String pCode = ctx.getLmsPcode();
		// product fm context
		ProductInfo pInfo = (ProductInfo) ctx.getSrcMsgProperties().get(ProductInfo.CTX_KEY);
		
		// currencyCode
		String currencyCode = tlv.getHexStr(0xFF2E); 
		
		// TAG FF24
		String storedata = tlv.getStr(0xFF24);		
		TagFF24 tagFF24 = null;
		if (storedata != null) {
			tagFF24 = new TagFF24(storedata);
		}
		
		// 信用卡授權碼
		String authCode = ctx.getIsoMsg().getString(38);

		// 金額
		String amt = tlv.getHexStr(0xFF23);
		// A missing FF23 counts as an amount of zero.
		amt =  amt != null ? amt : "0";
		double lmsAmt = AmountUtil.amtValue(amt);

		// Sums what the chip already covers, counters first and then coupons, so that it can be
		// taken off the transaction amount.
		double chipRedeemAmt = 0;
		if (ctx.getChipCounterRedeem() != null) {
			chipRedeemAmt = Calc.add(chipRedeemAmt, ctx.getChipCounterRedeem().sumAmt());
			logger.debug("chip redeemAmt (+counter):" + chipRedeemAmt);

		}
		
		if (ctx.getChipCouponRedeem() != null) { 
			chipRedeemAmt += ctx.getChipCouponRedeem().sumAmt();
			logger.debug("chip redeemAmt (+coupon):" + chipRedeemAmt);
		}
		
		redeemInput.setLmsInvoiceNo(lmsInvoiceNo);
		redeemInput.setAcquireId( ctx.getAcquireInfo() == null?"00000000":ctx.getAcquireInfo().getMemId());
		redeemInput.setMerchId(merchId);
		redeemInput.setMerchGroupId(ctx.getMerchGroupRlnInfo() != null?ctx.getMerchGroupRlnInfo().getMerchGroupId():"");
		redeemInput.setTermId(termId);
		redeemInput.setTransDate(ctx.getHostDate()); // set DB Time
		redeemInput.setTransTime(ctx.getHostTime());  // set DB Time
		redeemInput.setPCode(pCode);
		redeemInput.setTxnCode("8207");
		// The credit auth amount is the transaction amount less the chip-covered part, so 1000
		// with chip counters of 200 and coupons of 50 gives 750.
		redeemInput.setCreditAuthAmt(Calc.sub(lmsAmt,chipRedeemAmt )); //TRANSACTION_AMT - CHIP_AUTH_AMT
		// ISO field 38 holds the credit authorization code when present; otherwise it is stored
		// empty.
		redeemInput.setCreditAuthCode(authCode != null ? authCode : ""); 
		redeemInput.setTransAmt(lmsAmt);
		redeemInput.setProdQty(pInfo != null ? pInfo.getQty() :0 );
		redeemInput.setProdCode(pInfo != null ?pInfo.getProdCode():"");
		redeemInput.setTransFrom("O");
		redeemInput.setPartCycle(ctx.getParMon());
		redeemInput.setAdjDesc(pCode + "call Redeem Campaign");
		// The first character of the FF2E value is dropped, so "0901" becomes "901".
		redeemInput.setCurrencyCode(currencyCode != null ? currencyCode.substring(1) : "");
		redeemInput.setCountryCode(ctx.getMerchInfo().getCountryCode());
		redeemInput.setMccCode(ctx.getMerchInfo().getMccCode());			
		redeemInput.setRedeemCardInfo(fillCardInfo(ctx.getCardInfo()));
		redeemInput.setRedeemCustInfo(fillCustInfo(ctx.getCustInfo()));
		return redeemInput;
	}
	
	/**
	 * 填入卡友資料進行運算
	 * @param tbCardInfo
	 * @return
	 */
	protected CardInfo fillCardInfo(TbCardInfo tbCardInfo) {
		// Copies the card record into the campaign's CardInfo; a null record yields an empty
		// CardInfo rather than null, so the matcher always gets an object.
		CardInfo cardInfo = new CardInfo();
		if (tbCardInfo != null) {
			cardInfo.setCardNo(tbCardInfo.getCardNo());
			cardInfo.setExpiryDate(tbCardInfo.getExpiryDate());
			cardInfo.setPrimaryCard(tbCardInfo.getPrimaryCard());
			cardInfo.setIssRegionId(tbCardInfo.getRegionId());
			cardInfo.setIssMemId(tbCardInfo.getMemId());
			cardInfo.setCardholderId(tbCardInfo.getCardholderId());
			cardInfo.setAcctId(tbCardInfo.getAcctId());
			cardInfo.setCardProduct(tbCardInfo.getCardProduct());
			cardInfo.setActiveDate(tbCardInfo.getActiveDate());
			cardInfo.setCreditActiveDate(tbCardInfo.getCreditActiveDate());
			cardInfo.setApprovalDate(tbCardInfo.getCreditApprovalDate());
			cardInfo.setCardLevel(tbCardInfo.getCardLevel());
			cardInfo.setCardPlan(tbCardInfo.getCardPlan());
			//該信用卡是否有鴻利applet
			cardInfo.setCardWithHyloyalApplet("");
			cardInfo.setUd1(tbCardInfo.getUd1());
			cardInfo.setUd2(tbCardInfo.getUd2());
			cardInfo.setUd3(tbCardInfo.getUd3());
			cardInfo.setUd4(tbCardInfo.getUd4());
			cardInfo.setUd5(tbCardInfo.getUd5());
		}
		return cardInfo;
	}	
	
	/**
	 * 填入個人資料進行運算
	 * @param tbCustInfo
	 * @return
	 */
	protected CustInfo fillCustInfo(TbCustInfo tbCustInfo) {
		// Copies the customer record the same way; a null record yields an empty CustInfo.
		CustInfo custInfo = new CustInfo();
		if (tbCustInfo != null) {
			custInfo.setBirthday(tbCustInfo.getBirthday());
			custInfo.setCustId(tbCustInfo.getCustId());
			custInfo.setCustLevel(tbCustInfo.getCustLevel());
			custInfo.setGender(tbCustInfo.getGender());
			custInfo.setMarriage(tbCustInfo.getMarriage());
			custInfo.setPersonId(tbCustInfo.getPersonId());
			custInfo.setPersonType(tbCustInfo.getPersonType());
			custInfo.setUd1(tbCustInfo.getUd1());
			custInfo.setUd2(tbCustInfo.getUd2());
			custInfo.setUd3(tbCustInfo.getUd3());
			custInfo.setUd4(tbCustInfo.getUd4());
			custInfo.setUd5(tbCustInfo.getUd5());
		}
		return custInfo;
	}
}
