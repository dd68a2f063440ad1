/*
 * Builds the input objects for the campaign engine from an online loyalty transaction, and sorts
 * host re-value results into award and redeem lists. The fill methods read the LMS TLV message,
 * ISO field 38 and the context's host date, time, amounts, acquirer, merchant, card and customer
 * data from LMSContext, and copy them into AwardInput, RedeemInput, OfflineAwardInput or
 * CampaignInfo. fillCustInfo and fillCardInfo convert the DB customer and card records into
 * campaign value objects. Each start/end date lookup builds a CampaignInfo, wraps it in a
 * CampaignFillerImpl and a CampaignAdapterImpl on the context's connection, and delegates one
 * query. fillHostRVAwardCampaign writes into an RVAwardCampaignOutput kept on the context, so
 * entries from several calls gather in the same lists.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.CardInfo;
import tw.com.jaltetix.core.campaign.CustInfo;
import tw.com.jaltetix.core.campaign.PointCoupon;
import tw.com.jaltetix.core.campaign.ReCalculateAccuInfo;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignAdapterImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignFillerImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignAdapter;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.AmountUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.BonusID;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF49;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.ol.campaign.OfflineAwardInput;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMerchGroupRlnInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;

/**
 * Helper, fill data (like AwardInput) for campaign call
 */
public class CampaignHelper {
	/**
	 * Class-wide logger; its debug output traces the chip redeem sums and each re-value id with
	 * its dates and quantity.
	 */
	private static final Logger logger = Logger.getLogger(CampaignHelper.class);
	
	/** Create AwardInput instance for campaign call */ 
	public AwardInput fillAwardInput(LMSContext ctx, TbCustInfo custInfo, TbMerchInfo merchInfo, 
			TbMerchGroupRlnInfo merchGroupInfo, int txcode) {
		// The TLV message supplies the invoice, currency and product tags. merchInfo is read
		// without a null check, so it must not be null; a null merchGroupInfo gives an empty group
		// id, and a null custInfo gives a null CustInfo.
		BerTLV tlv = ctx.getLMSMsg();
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F); // FF2F
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String pCode = ctx.getLmsPcode();
		String currencyCode = tlv.getHexStr(0xFF2E); // FF2E
		
		// FF24 is read with getStr rather than getHexStr like the other tags, and it is parsed
		// only when present.
		String storedata = tlv.getStr(0xFF24);  // FF24
		TagFF24 tagFF24 = (storedata != null) ? new TagFF24(storedata) : null; 
		// Product quantity and product code below both come from this parsed FF49 value.
		TagFF49 ff49 = new TagFF49(tlv.getHexStr(0xFF49)); // FF49
		// ISO field 38 supplies the credit authorization code, which is set to an empty string
		// below when absent.
		String authCode = ctx.getIsoMsg().getString(38);
		
		AwardInput awardInput = new AwardInput();
		// Date and time come from the host; fillOfflineAwardInput is the only builder here that
		// lets a caller override them.
		awardInput.setTransDate(ctx.getHostDate());
		awardInput.setTransTime(ctx.getHostTime());
		awardInput.setLmsInvoiceNo(lmsInvoiceNo); // FF2F
		awardInput.setAcquireId(ctx.getAcquireInfo().getMemId());
		awardInput.setMerchId(merchId);
		awardInput.setTermId(termId);
		awardInput.setOnUs("N"); // always N
		awardInput.setPCode(pCode);
		awardInput.setTransFrom("O"); // Online 
		awardInput.setProgId("");
        awardInput.setAcquireRegionId(ctx.getAcquireInfo().getRegionId());
        awardInput.setMerchGroupId((merchGroupInfo != null) ? merchGroupInfo.getMerchGroupId() : "");
		awardInput.setTxnCode(String.valueOf(txcode));
		// Auth amount and transaction amount come from two separate context values here, whereas
		// fillRedeemInput derives both from tag FF2B.
		awardInput.setCreditAuthAmt(ctx.getAuthAmt());
		awardInput.setCreditAuthCode((authCode != null) ? authCode : ""); // F38
		awardInput.setTransAmt(ctx.getLmsAmt());
		awardInput.setProdQty(ff49.getProdQty()); // FF49
		awardInput.setProdCode(ff49.getProdCode()); // FF49
		awardInput.setAdjDesc("");
		awardInput.setStatus("");
		// The first character of the hex currency string is dropped, so a four-character value
		// such as "0840" becomes "840". A present tag must hold at least one character, or
		// substring throws.
		awardInput.setCurrencyCode((currencyCode != null) ? currencyCode.substring(1) : "");
		awardInput.setCountryCode(merchInfo.getCountryCode());
		awardInput.setMccCode(merchInfo.getMccCode());
		awardInput.setNeedModifyCampaignTable("1");
		// fillCardInfo has no null guard, so the context must already hold a card record; only the
		// customer conversion accepts null.
		awardInput.setCardInfo(fillCardInfo(ctx.getCardInfo()));
		awardInput.setCustInfo(fillCustInfo(custInfo));
		awardInput.setCalledBy("N");
		// The refund amount of -1 and the modify-table flag "1" are also set by the offline and
		// CampaignInfo builders, so a change here usually needs the same change there.
		awardInput.setRefundAmt(-1);
		return awardInput;
	}
	
	/** Fill value-object (for campaign call) : DB info -> campaign value-object */ 
	public CustInfo fillCustInfo(TbCustInfo tbCustInfo) {
		// A missing customer record gives null rather than an empty CustInfo, so the campaign
		// input then carries no customer at all.
		if (tbCustInfo == null) {
			return null;
		}
		
		CustInfo custInfo = new CustInfo();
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
		return custInfo;
	}

	/** Fill value-object (for campaign call) : DB info -> campaign value-object */
	public CardInfo fillCardInfo(TbCardInfo tbCardInfo) {
		// Copies the record field by field. The region and member id become the issuer region and
		// issuer member, the credit approval date becomes the approval date, and the applet flag
		// is always blank. A null argument throws NullPointerException on the first getter.
		CardInfo cardInfo = new CardInfo();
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
		cardInfo.setCardWithHyloyalApplet("");
		cardInfo.setUd1(tbCardInfo.getUd1());
		cardInfo.setUd2(tbCardInfo.getUd2());
		cardInfo.setUd3(tbCardInfo.getUd3());
		cardInfo.setUd4(tbCardInfo.getUd4());
		cardInfo.setUd5(tbCardInfo.getUd5());
		return cardInfo;
	}

	/** Create RedeemInput instance for campaign call */
	public RedeemInput fillRedeemInput(LMSContext ctx, TbCustInfo custInfo, TbMerchInfo merchInfo, 
			TbMerchGroupRlnInfo merchGroupInfo, int txcode) {
		BerTLV tlv = ctx.getLMSMsg();
		// The part cycle is the fifth and sixth characters of the host date, so the host date must
		// hold at least six characters.
		String partCycle = ctx.getHostDate().substring(4, 6);
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F); // FF2F
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String pCode = ctx.getLmsPcode();
		TagFF49 ff49 = new TagFF49(tlv.getHexStr(0xFF49)); // FF49
		String currencyCode = tlv.getHexStr(0xFF2E); // FF2E 
		
		String storedata = tlv.getStr(0xFF24);  // FF24
		TagFF24 tagFF24 = (storedata != null) ? new TagFF24(storedata) : null; 
		String authCode = ctx.getIsoMsg().getString(38);
		// The redeem amount comes from tag FF2B instead of the context. When the tag is missing it
		// is treated as "0", so the amount is zero.
		String amt = tlv.getHexStr(0xFF2B); // FF2B
		double lmsAmt = AmountUtil.amtValue( (amt != null) ? amt : "0" );
		
		// Amounts already redeemed on the chip, by counter and by coupon, are summed with Calc.add
		// so they can be deducted below. Either part is skipped when the context holds none.
		double chipRedeemAmt = 0.0;
		if (ctx.getChipCounterRedeem() != null) { // Counter (pCr)
			chipRedeemAmt = Calc.add(chipRedeemAmt, ctx.getChipCounterRedeem().sumAmt());
			logger.debug("chip redeemAmt (+counter):" + chipRedeemAmt);
		}
		if (ctx.getChipCouponRedeem() != null) { // Coupon (pCp)
			chipRedeemAmt = Calc.add(chipRedeemAmt, ctx.getChipCouponRedeem().sumAmt());
			logger.debug("chip redeemAmt (+coupon):" + chipRedeemAmt);
		}
		
		RedeemInput redeemInput = new RedeemInput();
		redeemInput.setLmsInvoiceNo(lmsInvoiceNo); // FF2F
		redeemInput.setAcquireId(ctx.getAcquireInfo().getMemId());
		redeemInput.setMerchId(merchId);
		redeemInput.setMerchGroupId((merchGroupInfo != null) ? merchGroupInfo.getMerchGroupId() : "");
		redeemInput.setTermId(termId);
		redeemInput.setTransDate(ctx.getHostDate());
		redeemInput.setTransTime(ctx.getHostTime());
		redeemInput.setPCode(pCode);
		redeemInput.setTxnCode(String.valueOf(txcode));
		// Credit auth amount is the FF2B amount less the chip redemptions. For FF2B 100, counter
		// 20 and coupon 5 it is 100 - 25 = 75, while the transaction amount below stays 100.
		redeemInput.setCreditAuthAmt(Calc.sub(lmsAmt, chipRedeemAmt)); // FF2B - chip's Counter, Coupon redeem amt
		redeemInput.setCreditAuthCode((authCode != null) ? authCode : ""); // F38
		redeemInput.setTransAmt(lmsAmt); // FF2B
		redeemInput.setProdQty(ff49.getProdQty());  // FF49
		redeemInput.setProdCode(ff49.getProdCode()); // FF49
		redeemInput.setTransFrom("O");
		redeemInput.setPartCycle(partCycle);
		redeemInput.setAdjDesc(pCode + "call Redeem Campaign");
		// The FF2E value gets the same one-character trim as in fillAwardInput.
		redeemInput.setCurrencyCode((currencyCode != null) ? currencyCode.substring(1) : "");
		redeemInput.setCountryCode(merchInfo.getCountryCode());
		redeemInput.setMccCode(merchInfo.getMccCode());
		// Card and customer are attached through the redeem-specific setters, using the same
		// conversions as the award path.
		redeemInput.setRedeemCardInfo(fillCardInfo(ctx.getCardInfo()));
		redeemInput.setRedeemCustInfo(fillCustInfo(custInfo));
		return redeemInput;
	}
	
	/**
	 * Caller-supplied date and time are used when non-empty; otherwise the host values are used.
	 * Card number and expiry are taken from the LMS card values on the context instead of a card
	 * record. No card, customer, merchant, country or currency data are attached.
	 */
	public OfflineAwardInput fillOfflineAwardInput(LMSContext ctx, 
			String txnDate, String txnTime, int txcode) {
		BerTLV tlv = ctx.getLMSMsg();
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F); // FF2F
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String pCode = ctx.getLmsPcode();
		
		String authCode = ctx.getIsoMsg().getString(38);
		
		OfflineAwardInput ret = new OfflineAwardInput();
		// Null and empty strings both fall back to the host date, and the same rule applies to the
		// time below.
		if(null != txnDate && txnDate.length() > 0) ret.setTransDate(txnDate);
		else ret.setTransDate(ctx.getHostDate());
		if(null != txnTime && txnTime.length() > 0) ret.setTransTime(txnTime);
		else ret.setTransTime(ctx.getHostTime());
		ret.setCardNo(ctx.getLMSCardNbr());
		ret.setExpiryDate(ctx.getLMSCardExpirationDate());
		ret.setLmsInvoiceNo(lmsInvoiceNo); // FF2F
		ret.setAcquireId(ctx.getAcquireInfo().getMemId());
		ret.setMerchId(merchId);
		ret.setTermId(termId);
		ret.setPCode(pCode);
		ret.setTransFrom("O"); // Online 
		ret.setTxnCode(String.valueOf(txcode));
		ret.setCreditAuthAmt(ctx.getAuthAmt());
		ret.setCreditAuthCode((authCode != null) ? authCode : ""); // F38
		ret.setTransAmt(ctx.getLmsAmt());
		ret.setAdjDesc("");
		ret.setNeedModifyCampaignTable("1");
		ret.setRefundAmt(-1);
		return ret;		
	}
	
	/** Create CampaignInfo instance for campaign call */
	public CampaignInfo fillCampaignInfo(LMSContext ctx, int txcode) throws SQLException {
		// Unlike fillAwardInput, the merchant, card, customer, acquirer and card product come
		// straight from the context as DB records, with no conversion and no merchant group. The
		// context's merchant record must not be null, because its country code is read.
		BerTLV tlv = ctx.getLMSMsg();
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F); // FF2F
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String pCode = ctx.getLmsPcode();
		String currencyCode = tlv.getHexStr(0xFF2E); // FF2E
		
		String storedata = tlv.getStr(0xFF24);  // FF24
		TagFF24 tagFF24 = (storedata != null) ? new TagFF24(storedata) : null; 
		String authCode = ctx.getIsoMsg().getString(38);
		
		CampaignInfo cInfo = new CampaignInfo();
		
		cInfo.setTransDate(ctx.getHostDate());
		cInfo.setTransTime(ctx.getHostTime());
		cInfo.setLmsInvoiceNo(lmsInvoiceNo); // FF2F
		cInfo.setAcquireId(ctx.getAcquireInfo().getMemId());
		cInfo.setMerchId(merchId);
		cInfo.setTermId(termId);
		cInfo.setOnUs("N"); // always N
		cInfo.setPCode(pCode);
		cInfo.setTransFrom("O"); // Online 
		cInfo.setProgId("");
		cInfo.setTxnCode(String.valueOf(txcode));
		cInfo.setCreditAuthAmt(ctx.getAuthAmt());
		cInfo.setCreditAuthCode((authCode != null) ? authCode : ""); // F38
		cInfo.setTransAmt(ctx.getLmsAmt());
		// The FF2E value gets the same one-character trim as in the other builders.
		cInfo.setCurrencyCode( (currencyCode != null) ? currencyCode.substring(1) : "" );
		cInfo.setCountryCode( ctx.getMerchInfo().getCountryCode() );
		cInfo.setNeedModifyCampaignTable("1");
		cInfo.setCardInfo( ctx.getCardInfo() );
		cInfo.setCustInfo( ctx.getCustInfo() ); 
		
		cInfo.setMerchInfo(ctx.getMerchInfo());
		cInfo.setAcqMemberInfo(ctx.getAcquireInfo()); 
		cInfo.setCardProductInfo(ctx.getCardProduct());
		cInfo.setCalledBy("N");
		cInfo.setRefundAmt(-1);
		return cInfo;
	}
	
	// ==========================================================
	// BONUS_ID -> SDATE, EDATE calculation method
	
	public SdateEdateInfo getPointSDateEdateInfo(LMSContext ctx, String bonusId, String balanceType, int txCode) throws SQLException {
		CampaignInfo cinfo = this.fillCampaignInfo(ctx, txCode);		
		ICampaignFiller filler = new CampaignFillerImpl(ctx.getConnection(), cinfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(ctx.getConnection(), filler);
		
		return adapter.getPointSdateEdateInfo(bonusId, balanceType);
	}
	
	/**
	 * Uses the same construction to ask the adapter for coupon start and end dates.
	 */
	public SdateEdateInfo getCouponSDateEdateInfo(LMSContext ctx, String bonusId, String balanceType, int txCode) throws SQLException {		
		CampaignInfo cinfo = this.fillCampaignInfo(ctx, txCode);
		ICampaignFiller filler = new CampaignFillerImpl(ctx.getConnection(), cinfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(ctx.getConnection(), filler);
		
		return adapter.getCouponSdateEdateInfo(bonusId, balanceType);
	}
	
	/**
	 * Uses the same construction for the adapter's general start/end date lookup, which names
	 * neither points nor coupons.
	 */
	public SdateEdateInfo getSDateEdateInfo(LMSContext ctx, String bonusId, String balanceType, int txCode) throws SQLException {
		CampaignInfo cinfo = this.fillCampaignInfo(ctx, txCode);
		ICampaignFiller filler = new CampaignFillerImpl(ctx.getConnection(), cinfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(ctx.getConnection(), filler);
		
		return adapter.getSdateEdateInfo(bonusId, balanceType);
	}
	
	/**
	 * This overload also forwards caller-supplied start and end date definitions. The adapter
	 * takes balanceType before them, unlike this method's parameter order.
	 */
	public SdateEdateInfo getPointSDateEdateInfo(LMSContext ctx, String bonusId, String sDateDef, String eDateDef, 
																String balanceType, int txCode) throws SQLException {
		CampaignInfo cinfo = this.fillCampaignInfo(ctx, txCode);		
		ICampaignFiller filler = new CampaignFillerImpl(ctx.getConnection(), cinfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(ctx.getConnection(), filler);
		
		return adapter.getPointSdateEdateInfo(bonusId, balanceType, sDateDef, eDateDef);
	}
	
	/**
	 * Coupon counterpart of the overload above, with balanceType likewise moved ahead of the date
	 * definitions.
	 */
	public SdateEdateInfo getCouponSDateEdateInfo(LMSContext ctx, String bonusId, String sDateDef, String eDateDef, 
																String balanceType, int txCode) throws SQLException {		
		CampaignInfo cinfo = this.fillCampaignInfo(ctx, txCode);
		ICampaignFiller filler = new CampaignFillerImpl(ctx.getConnection(), cinfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(ctx.getConnection(), filler);
		
		return adapter.getCouponSdateEdateInfo(bonusId, balanceType, sDateDef, eDateDef);
	}
	
	/**
	 * General counterpart that also takes the date definitions and passes them after balanceType.
	 */
	public SdateEdateInfo getSDateEdateInfo(LMSContext ctx, String bonusId, String sDateDef, String eDateDef, 
																String balanceType, int txCode) throws SQLException {
		CampaignInfo cinfo = this.fillCampaignInfo(ctx, txCode);
		ICampaignFiller filler = new CampaignFillerImpl(ctx.getConnection(), cinfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(ctx.getConnection(), filler);
		
		return adapter.getSdateEdateInfo(bonusId, balanceType, sDateDef, eDateDef);
	}
	
	
	// =====================================================
	// Splits the host re-value award/redeem contents into counter, paper coupon and coupon lists
	public void fillHostRVAwardCampaign(LMSContext ctx, ReCalculateAccuInfo.OutputParams op) {
		logger.debug("RV setHostRVAwardCampaign");
		// The output holder is created once and stored on the context, so later calls for the same
		// context merge into the same lists rather than replacing them.
		RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();
		if(rvaco == null){
			rvaco = new RVAwardCampaignOutput();
			ctx.setHostRVAwardCampaignOutput(rvaco);
		}
		
		// The counter arrays are indexed in step with ctx.getHostBonusId(). They must be at least
		// as long as that array, because a match at index idx writes slot idx.
		PointDateList[] hostRVCounterAward = rvaco.getCounterAward();
		AwardCouponList hostRVPaperCouponAward = rvaco.getPaperCouponAward();
		AwardCouponList hostRVCouponAward = rvaco.getCouponAward();
		
		PointDateList[] hostRVCounterRedeem = rvaco.getCounterRedeem();
		RedeemCouponList hostRVPaperCouponRedeem = rvaco.getPaperCouponRedeem();
		RedeemCouponList hostRVCouponRedeem = rvaco.getCouponRedeem();

		String[] hostBonusId = ctx.getHostBonusId();
		
		PointCoupon[] pointCoupon = null; // List -> array
		String id = null;
		
		
		// Starting from a zero-length array means a null op or a null content list skips the loop;
		// toArray then allocates an array of the right size.
		AwardContent[] awardContent = new AwardContent[0];
		if (op != null && op.getAwardContent() != null) {
			awardContent = (AwardContent[]) op.getAwardContent().toArray(awardContent);
		}
		if (!ArraysUtil.isEmpty(awardContent)) {
			logger.debug("RV awardContent size:" + awardContent.length);
			List<PointCoupon> list = null; 
			for (int i = 0; i < awardContent.length; i++) {
				// Null AwardContent entries, and entries without a point/coupon list, are skipped.
				list = (awardContent[i] != null) ? awardContent[i].getPointCouponList() : null;
				if (list != null) {
					pointCoupon = new PointCoupon[0];
					pointCoupon = list.toArray(pointCoupon);
					for (int j = 0; j < pointCoupon.length; j++) {
						id = pointCoupon[j].getId();
						logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", id, pointCoupon[j].getStartDate(), 
								pointCoupon[j].getEndDate(), pointCoupon[j].getQty()));
						// An id found among the host bonus ids is treated as a counter. With host
						// ids {"A1","B2"}, an id "B2" gives idx 1 and is merged into counter slot
						// 1, whose PointDateList is created on first use. Ids that are not found
						// are treated as coupons.
						int idx = ArraysUtil.find(hostBonusId, id);
						if (idx >= 0) { // award counter
							if (hostRVCounterAward[idx] == null) {
								hostRVCounterAward[idx] = new PointDateList();
							}
							PointDate pd = new PointDate(pointCoupon[j].getQty(), pointCoupon[j].getStartDate(), pointCoupon[j].getEndDate());
							pd.setId(id);
							hostRVCounterAward[idx].mergeAdd(pd);
						} else {
							// The first character of the id decides between the paper list and the
							// other coupon list, so every id here must be non-empty. Either coupon
							// gets the same id, dates and quantity.
							if (BonusID.isPaperCoupon(id.charAt(0))) { // award voucher paper
								AwardCoupon coupon = new AwardCoupon();
								coupon.setId(id);
								coupon.setStartDate(pointCoupon[j].getStartDate());
								coupon.setEndDate(pointCoupon[j].getEndDate());
								coupon.setQty(pointCoupon[j].getQty());
								hostRVPaperCouponAward.mergeAdd(coupon);								
							} else { // award voucher
								AwardCoupon coupon = new AwardCoupon();
								coupon.setId(id);
								coupon.setStartDate(pointCoupon[j].getStartDate());
								coupon.setEndDate(pointCoupon[j].getEndDate());
								coupon.setQty(pointCoupon[j].getQty());
								hostRVCouponAward.mergeAdd(coupon);
							}
						}						
					}
				}
			}
		}
		
		// Redeem contents go through the same split as awards, filling the redeem counter slots
		// and redeem coupon lists instead.
		AwardContent[] redeemContent = new AwardContent[0];
		if (op != null && op.getRedeemContent() != null) {
			redeemContent = (AwardContent[]) op.getRedeemContent().toArray(redeemContent);
		}
		if (!ArraysUtil.isEmpty(redeemContent)) {
			logger.debug("RV redeemContent size:" + redeemContent.length);
			List<PointCoupon> list = null;
			for (int i = 0; i < redeemContent.length; i++) {
				list = (redeemContent[i] != null) ? redeemContent[i].getPointCouponList() : null;
				if (list != null) {
					pointCoupon = new PointCoupon[0];
					pointCoupon = list.toArray(pointCoupon);
					for (int j = 0; j < pointCoupon.length; j++) {
						id = pointCoupon[j].getId();
						logger.debug(String.format("id=%s,sdate=%s,edate=%s,qty=%s", id, pointCoupon[j].getStartDate(), 
								pointCoupon[j].getEndDate(), pointCoupon[j].getQty()));
						// A match places the entry in redeem counter slot idx, creating that
						// slot's list on first use; otherwise the entry becomes a redeem coupon.
						int idx = ArraysUtil.find(hostBonusId, id);
						if (idx >= 0) { // redeem counter
							if (hostRVCounterRedeem[idx] == null) {
								hostRVCounterRedeem[idx] = new PointDateList();
							}
							PointDate pd = new PointDate(pointCoupon[j].getQty(), pointCoupon[j].getStartDate(), pointCoupon[j].getEndDate());
							pd.setId(id);
							hostRVCounterRedeem[idx].mergeAdd(pd);
						} else {
							// As on the award side, the id's first character chooses the paper or
							// the other redeem coupon list.
							if (BonusID.isPaperCoupon(id.charAt(0))) { // redeem voucher paper	
								RedeemCoupon coupon = new RedeemCoupon();
								coupon.setId(id);
								coupon.setStartDate(pointCoupon[j].getStartDate());
								coupon.setEndDate(pointCoupon[j].getEndDate());
								coupon.setQty(pointCoupon[j].getQty());
								hostRVPaperCouponRedeem.mergeAdd(coupon);								
							} else { // redeem voucher
								RedeemCoupon coupon = new RedeemCoupon();
								coupon.setId(id);
								coupon.setStartDate(pointCoupon[j].getStartDate());
								coupon.setEndDate(pointCoupon[j].getEndDate());
								coupon.setQty(pointCoupon[j].getQty());
								hostRVCouponRedeem.mergeAdd(coupon);
							}
						}						
					}
				}
			}
		}
			
	}

}
