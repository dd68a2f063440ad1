/*
 * Builds the campaign engine's input objects from one CampaignInfo and a JDBC connection: award,
 * redeem, offline award, original transaction and bonus date-range inputs. getAwardInput and
 * getRedeemInput first replace the held CampaignInfo with the enriched result of
 * CampaignInfoUtil.getFullCampaignInfo, so later calls on the same instance also see that enriched
 * object. getOfflineAwardInput and getOriginalTransactionInfo only validate and copy raw fields.
 * Where a looked-up info object is absent, the raw id is used, and the Layer2Util "unknown"
 * defaults are used when that is empty too. Each builder ends by applying the CampaignInfo's
 * customFields onto its result, so those values win over anything set before.
 */
package tw.com.jaltetix.core.cp.common.campaignadapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.core.campaign.RedeemInput;
import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.ol.campaign.OfflineAwardInput;
import tw.com.jaltetix.service.db.info.TbBonusDtlInfo;
import tw.com.jaltetix.service.db.info.TbBonusDtlPK;
import tw.com.jaltetix.service.db.info.TbMerchGroupInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusDtlMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 根據CampaignInfo產生上入點交易所需格式的充值積點資訊
 */
public class CampaignFillerImpl implements ICampaignFiller {
	/** log4j */
	private static Logger log = Logger.getLogger(CampaignFillerImpl.class);
	
	/**
	 * Shared by every database lookup here (getFullCampaignInfo, Layer2Util, TbBonusDtlMgr); this
	 * class never closes or commits it.
	 */
	protected Connection conn = null;
	/** 上傳之trans物件 */
	protected CampaignInfo campaignInfo = null;
	

	/** 卡號預設值 */
	protected static final String DEFAULT_CARDNO = Layer2Util.getUnknownCardNo();
	/** 到期日預設值 */
	protected static final String DEFAULT_EXPIRYDATE = Layer2Util.getUnknownExpiryDate();
	/** 收單者預設值 */
	protected static final String DEFAULT_ACQMEMID = Layer2Util.getUnknownMemberId();
	/** 發行者預設值 */
	protected static final String DEFAULT_ISSMEMID = Layer2Util.getUnknownMemberId();
	/** 特店預設值 */
	protected static final String DEFAULT_MERCHID = Layer2Util.getUnknownMerchId();
	/** Terminal預設值 */
	protected static final String DEFAULT_TERMID = Layer2Util.getUnknownTermId();
	/** 地區預設值 */
	protected static final String DEFAULT_REGION_ID = "00000000";

	/**
	 * 建構式
	 * 
	 * @param conn Connection
	 * @param campaignInfo CampaignInfo
	 * 
	 */
	public CampaignFillerImpl(Connection conn, CampaignInfo campaignInfo){
		this.conn = conn;
		// The campaignInfo field is not fixed: the award and redeem builders swap in an enriched
		// object, and getSdateEdateInfo fills card and customer info into it in place.
		this.campaignInfo = campaignInfo;
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller#getCampaignInfo()
	 */
	@Override
	public CampaignInfo getCampaignInfo()  throws SQLException{
		// Returns the raw input until getAwardInput or getRedeemInput has run; after that it
		// returns the enriched object they stored.
		return this.campaignInfo;
	}
	
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller#getAwardInput()
	 */
	@Override
	public AwardInput getAwardInput() throws SQLException {
		// Enrichment must come first and its result must be stored back. Otherwise the info-object
		// null checks below would fall through to raw ids or defaults for every section.
		this.campaignInfo = CampaignInfoUtil.getFullCampaignInfo(conn, this.campaignInfo);

		AwardInput awardInput = new AwardInput();
		awardInput.setCalledBy(this.campaignInfo.getCalledBy());
		awardInput.setTransDate(this.campaignInfo.getTransDate());
		awardInput.setTransTime(this.campaignInfo.getTransTime());
		awardInput.setLmsInvoiceNo(this.campaignInfo.getLmsInvoiceNo());
		// With no acquirer member info, the region is forced to DEFAULT_REGION_ID, and the id
		// comes from the raw acquireId or else the unknown default. With member info, both region
		// and id come from that record.
		if(this.campaignInfo.getAcqMemberInfo() == null ){
			awardInput.setAcquireRegionId(DEFAULT_REGION_ID);
			if(StringUtil.isEmpty(this.campaignInfo.getAcquireId())){
				awardInput.setAcquireId(DEFAULT_ACQMEMID);
			}else{
				awardInput.setAcquireId(this.campaignInfo.getAcquireId());
			}
		}else{
			awardInput.setAcquireRegionId(this.campaignInfo.getAcqMemberInfo().getRegionId());
			awardInput.setAcquireId(this.campaignInfo.getAcqMemberInfo().getMemId());
		}

		// Merchant UD1-UD5 are copied only when merchInfo was found; otherwise only the merchant
		// id is set and the UD fields stay as AwardInput created them.
		if(this.campaignInfo.getMerchInfo() == null ){
			if(StringUtil.isEmpty(this.campaignInfo.getMerchId())){
				awardInput.setMerchId(DEFAULT_MERCHID);
			}else{
				awardInput.setMerchId(this.campaignInfo.getMerchId());
			}
		}else{
			awardInput.setMerchId(this.campaignInfo.getMerchInfo().getMerchId());
			awardInput.setMerchUD1(this.campaignInfo.getMerchInfo().getUd1());
			awardInput.setMerchUD2(this.campaignInfo.getMerchInfo().getUd2());
			awardInput.setMerchUD3(this.campaignInfo.getMerchInfo().getUd3());
			awardInput.setMerchUD4(this.campaignInfo.getMerchInfo().getUd4());
			awardInput.setMerchUD5(this.campaignInfo.getMerchInfo().getUd5());
		}
		
		// Same three-way choice as the merchant: terminal info record first, then the raw termId,
		// then DEFAULT_TERMID. UD fields are copied only from the record.
		if(this.campaignInfo.getTermInfo() == null ){
			if(StringUtil.isEmpty(this.campaignInfo.getTermId())){
				awardInput.setTermId(DEFAULT_TERMID);
			}else{
				awardInput.setTermId(this.campaignInfo.getTermId());
			}
		}else{
			awardInput.setTermId(this.campaignInfo.getTermInfo().getTermId());
			awardInput.setTermUD1(this.campaignInfo.getTermInfo().getUd1());
			awardInput.setTermUD2(this.campaignInfo.getTermInfo().getUd2());
			awardInput.setTermUD3(this.campaignInfo.getTermInfo().getUd3());
			awardInput.setTermUD4(this.campaignInfo.getTermInfo().getUd4());
			awardInput.setTermUD5(this.campaignInfo.getTermInfo().getUd5());
		}

		awardInput.setOnUs(this.campaignInfo.getOnUs());
		awardInput.setPCode(this.campaignInfo.getPCode());
		awardInput.setTransFrom(this.campaignInfo.getTransFrom());

		// Only for calledBy "L": transFrom is overwritten with "L", replacing the value copied
		// just above. A SQL filter is also added that limits rows to this program id, quoted by
		// toSqlValueWithSQuote, with NORMAL_APPOINT 'A'. Other callers leave sqlCmd as
		// constructed.
		if("L".equals(this.campaignInfo.getCalledBy())){
			awardInput.setTransFrom("L");
			awardInput.setSqlCmd( new StringBuilder()
		                          .append("PROG_ID = ")
		                          .append(StringUtil.toSqlValueWithSQuote(this.campaignInfo.getProgId()))
		                          .append(" AND NORMAL_APPOINT = 'A'").toString());			
		}

		awardInput.setProgId(this.campaignInfo.getProgId());
		// Only the first merchant group in the list is used. A null or empty list gives an empty
		// merchGroupId rather than null.
		if(this.campaignInfo.getMerchGroupInfos() == null
				  || this.campaignInfo.getMerchGroupInfos().size() == 0
					  ){
			awardInput.setMerchGroupId("");
		}else{
		  TbMerchGroupInfo merchGroupInfo = 
			   (TbMerchGroupInfo)this.campaignInfo.getMerchGroupInfos().get(0);
		  awardInput.setMerchGroupId( merchGroupInfo.getMerchGroupId() );
		}
		awardInput.setStoreCounterId(this.campaignInfo.getStoreCounterId());
		awardInput.setTxnCode(this.campaignInfo.getTxnCode());
		awardInput.setCreditAuthCode(this.campaignInfo.getCreditAuthCode());
		awardInput.setCurrencyCode(this.campaignInfo.getCurrencyCode());
		awardInput.setCountryCode(this.campaignInfo.getCountryCode());
		awardInput.setMccCode(this.campaignInfo.getMccCode());
		awardInput.setCreditAuthAmt(this.campaignInfo.getCreditAuthAmt());
		awardInput.setTransAmt(this.campaignInfo.getTransAmt());
		awardInput.setRefundAmt(this.campaignInfo.getRefundAmt());
		// A refund is detected only by refundAmt > 0. Auth amount, trans amount and product
		// quantity then become -1.0, and the campaign-table flag becomes "0". For example,
		// refundAmt 100.0 with transAmt 500.0 yields transAmt -1.0. A zero or negative refund
		// takes the normal path: quantity 0.0 and flag "1".
		if(this.campaignInfo.getRefundAmt() > 0.0){
			awardInput.setCreditAuthAmt(-1.0);
			awardInput.setTransAmt(-1.0);
			awardInput.setProdQty(-1.0);
			awardInput.setNeedModifyCampaignTable("0");
		}else{
			awardInput.setProdQty(0.0);
			awardInput.setNeedModifyCampaignTable("1");
		}
		// A "0" or "1" in campaignInfo never overrides the refund-based choice above. Any other
		// value, null included, replaces it; for example, "2" is passed through as "2".
		if ( !"0".equals(this.campaignInfo.getNeedModifyCampaignTable())
				   &&
			  !"1".equals(this.campaignInfo.getNeedModifyCampaignTable())
		   ) {  //需要修改 campaignTable 時，也允許以 campaignInfo 中為準，將value寫入
			awardInput.setNeedModifyCampaignTable(this.campaignInfo.getNeedModifyCampaignTable());
		}
		// Product code, adjust description and status are always blanked here. They are still open
		// to replacement by customFields at the end.
		awardInput.setProdCode("");
		awardInput.setAdjDesc("");
		awardInput.setStatus("");
		//===============cardInfo
		if(this.campaignInfo.getCardInfo() == null ){
			// Without card info, card number and expiry come from the raw fields or else the
			// defaults. Primary flag and issuer member id become "?", and the active,
			// credit-active and approval dates all take the unknown expiry-date default.
			if(StringUtil.isEmpty(this.campaignInfo.getCardNo())){
				awardInput.getCardInfo().setCardNo(DEFAULT_CARDNO);
			}else{
				awardInput.getCardInfo().setCardNo(this.campaignInfo.getCardNo());
			}
			if(StringUtil.isEmpty(this.campaignInfo.getExpiryDate())){
				awardInput.getCardInfo().setExpiryDate(DEFAULT_EXPIRYDATE);
			}else{
				awardInput.getCardInfo().setExpiryDate(this.campaignInfo.getExpiryDate());			
			}
			
			awardInput.getCardInfo().setPrimaryCard("?");
			// The issuer region falls back to the customer's region when only customer info was
			// found; otherwise DEFAULT_REGION_ID is used.
			if(this.campaignInfo.getCustInfo() == null){
				awardInput.getCardInfo().setIssRegionId(DEFAULT_REGION_ID);
			}else{
				awardInput.getCardInfo().setIssRegionId(this.campaignInfo.getCustInfo().getRegionId());			
			}
			awardInput.getCardInfo().setIssMemId("?");
			
			awardInput.getCardInfo().setActiveDate(DEFAULT_EXPIRYDATE);
			awardInput.getCardInfo().setCreditActiveDate(DEFAULT_EXPIRYDATE);
			awardInput.getCardInfo().setApprovalDate(DEFAULT_EXPIRYDATE);
		}else{
			// With card info, every field comes from the card record, including issuer region and
			// member id. The approval date is taken from the card's credit approval date.
			awardInput.getCardInfo().setCardNo(this.campaignInfo.getCardInfo().getCardNo());
			awardInput.getCardInfo().setExpiryDate(this.campaignInfo.getCardInfo().getExpiryDate());
			awardInput.getCardInfo().setPrimaryCard(this.campaignInfo.getCardInfo().getPrimaryCard());
			awardInput.getCardInfo().setIssRegionId(this.campaignInfo.getCardInfo().getRegionId());			
			awardInput.getCardInfo().setIssMemId(this.campaignInfo.getCardInfo().getMemId());
			
			awardInput.getCardInfo().setCardholderId(this.campaignInfo.getCardInfo().getCardholderId());
			awardInput.getCardInfo().setAcctId(this.campaignInfo.getCardInfo().getAcctId());
			awardInput.getCardInfo().setCardProduct(this.campaignInfo.getCardInfo().getCardProduct());
			awardInput.getCardInfo().setActiveDate(this.campaignInfo.getCardInfo().getActiveDate());
			awardInput.getCardInfo().setCreditActiveDate(this.campaignInfo.getCardInfo().getCreditActiveDate());
			awardInput.getCardInfo().setApprovalDate(this.campaignInfo.getCardInfo().getCreditApprovalDate());
			awardInput.getCardInfo().setCardLevel(this.campaignInfo.getCardInfo().getCardLevel());
			awardInput.getCardInfo().setCardPlan(this.campaignInfo.getCardInfo().getCardPlan());
			awardInput.getCardInfo().setUd1(this.campaignInfo.getCardInfo().getUd1());
			awardInput.getCardInfo().setUd2(this.campaignInfo.getCardInfo().getUd2());
			awardInput.getCardInfo().setUd3(this.campaignInfo.getCardInfo().getUd3());
			awardInput.getCardInfo().setUd4(this.campaignInfo.getCardInfo().getUd4());
			awardInput.getCardInfo().setUd5(this.campaignInfo.getCardInfo().getUd5());
		}

		//===============custInfo;
		if( this.campaignInfo.getCustInfo() != null){
			// Customer fields are copied only when custInfo exists; otherwise the AwardInput's
			// customer block is left as constructed.
			awardInput.getCustInfo().setCustId(this.campaignInfo.getCustInfo().getCustId());
			awardInput.getCustInfo().setPersonType(this.campaignInfo.getCustInfo().getPersonType());
			awardInput.getCustInfo().setPersonId(this.campaignInfo.getCustInfo().getPersonId());
			awardInput.getCustInfo().setCustLevel(this.campaignInfo.getCustInfo().getCustLevel());
			// Associator level and id are blanked, not left null, when no associator record
			// exists.
			if(this.campaignInfo.getAssociatorInfo() == null){
				awardInput.getCustInfo().setAssociatorLevel("");
				awardInput.getCustInfo().setAssociatorId("");
			}else{
				awardInput.getCustInfo().setAssociatorLevel(this.campaignInfo.getAssociatorInfo().getAssociatorLevel());
				awardInput.getCustInfo().setAssociatorId(this.campaignInfo.getAssociatorInfo().getAssociatorId());
			}
			
			awardInput.getCustInfo().setGender(this.campaignInfo.getCustInfo().getGender());
			awardInput.getCustInfo().setBirthday(this.campaignInfo.getCustInfo().getBirthday());
			awardInput.getCustInfo().setMarriage(this.campaignInfo.getCustInfo().getMarriage());
			
			awardInput.getCustInfo().setUd1(this.campaignInfo.getCustInfo().getUd1());
			awardInput.getCustInfo().setUd2(this.campaignInfo.getCustInfo().getUd2());
			awardInput.getCustInfo().setUd3(this.campaignInfo.getCustInfo().getUd3());
			awardInput.getCustInfo().setUd4(this.campaignInfo.getCustInfo().getUd4());
			awardInput.getCustInfo().setUd5(this.campaignInfo.getCustInfo().getUd5());
		}
		
		// Runs last so that customFields can override any field set above, including the defaults.
		this.setObjectCustFields((Object)awardInput);
		
		return awardInput;
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller#getRedeemInput()
	 */
	@Override
	public RedeemInput getRedeemInput() throws SQLException {
		// Same enrichment and store-back as getAwardInput, so calling both on one instance
		// enriches twice from the already enriched object.
		this.campaignInfo = CampaignInfoUtil.getFullCampaignInfo(conn, this.campaignInfo);

		// Differs from the award mapping: no calledBy, acquirer region, onUs, refund amount or
		// campaign-table flag is set, and product quantity is always 0.0.
		RedeemInput redeemInput = new RedeemInput();
		redeemInput.setTransDate(this.campaignInfo.getTransDate());
		redeemInput.setTransTime(this.campaignInfo.getTransTime());
		redeemInput.setLmsInvoiceNo(this.campaignInfo.getLmsInvoiceNo());
		// The acquirer id follows the same precedence as in the award path (member record, raw id,
		// default), but no region is set here.
		if(this.campaignInfo.getAcqMemberInfo() == null ){
			if(StringUtil.isEmpty(this.campaignInfo.getAcquireId())){
				redeemInput.setAcquireId(DEFAULT_ACQMEMID);
			}else{
				redeemInput.setAcquireId(this.campaignInfo.getAcquireId());
			}
		}else{
			redeemInput.setAcquireId(this.campaignInfo.getAcqMemberInfo().getMemId());
		}

		if(this.campaignInfo.getMerchInfo() == null ){
			if(StringUtil.isEmpty(this.campaignInfo.getMerchId())){
				redeemInput.setMerchId(DEFAULT_MERCHID);
			}else{
				redeemInput.setMerchId(this.campaignInfo.getMerchId());
			}
		}else{
			redeemInput.setMerchId(this.campaignInfo.getMerchInfo().getMerchId());
			redeemInput.setMerchUD1(this.campaignInfo.getMerchInfo().getUd1());
			redeemInput.setMerchUD2(this.campaignInfo.getMerchInfo().getUd2());
			redeemInput.setMerchUD3(this.campaignInfo.getMerchInfo().getUd3());
			redeemInput.setMerchUD4(this.campaignInfo.getMerchInfo().getUd4());
			redeemInput.setMerchUD5(this.campaignInfo.getMerchInfo().getUd5());
		}
		
		if(this.campaignInfo.getTermInfo() == null ){
			if(StringUtil.isEmpty(this.campaignInfo.getTermId())){
				redeemInput.setTermId(DEFAULT_TERMID);
			}else{
				redeemInput.setTermId(this.campaignInfo.getTermId());
			}
		}else{
			redeemInput.setTermId(this.campaignInfo.getTermInfo().getTermId());
			redeemInput.setTermUD1(this.campaignInfo.getTermInfo().getUd1());
			redeemInput.setTermUD2(this.campaignInfo.getTermInfo().getUd2());
			redeemInput.setTermUD3(this.campaignInfo.getTermInfo().getUd3());
			redeemInput.setTermUD4(this.campaignInfo.getTermInfo().getUd4());
			redeemInput.setTermUD5(this.campaignInfo.getTermInfo().getUd5());
		}

		redeemInput.setPCode(this.campaignInfo.getPCode());
		redeemInput.setTransFrom(this.campaignInfo.getTransFrom());

		redeemInput.setProgId(this.campaignInfo.getProgId());
		// As in the award path, only the first merchant group is used, and an empty or missing
		// list gives an empty string.
		if(this.campaignInfo.getMerchGroupInfos() == null
				  || this.campaignInfo.getMerchGroupInfos().size() == 0
					  ){
			redeemInput.setMerchGroupId("");
		}else{
		  TbMerchGroupInfo merchGroupInfo = 
			   (TbMerchGroupInfo)this.campaignInfo.getMerchGroupInfos().get(0);
		  redeemInput.setMerchGroupId( merchGroupInfo.getMerchGroupId() );
		}
		redeemInput.setStoreCounterId(this.campaignInfo.getStoreCounterId());
		redeemInput.setTxnCode(this.campaignInfo.getTxnCode());
		redeemInput.setCreditAuthCode(this.campaignInfo.getCreditAuthCode());
		redeemInput.setCurrencyCode(this.campaignInfo.getCurrencyCode());
		redeemInput.setCountryCode(this.campaignInfo.getCountryCode());
		redeemInput.setMccCode(this.campaignInfo.getMccCode());
		redeemInput.setCreditAuthAmt(this.campaignInfo.getCreditAuthAmt());
		redeemInput.setTransAmt(this.campaignInfo.getTransAmt());
		// Unlike the award path there is no refund branch, so the auth and trans amounts are
		// always copied as given.
		redeemInput.setProdQty(0.0);
		redeemInput.setProdCode("");
		redeemInput.setAdjDesc("");
		//===============cardInfo
		if(this.campaignInfo.getCardInfo() == null ){
			if(StringUtil.isEmpty(this.campaignInfo.getCardNo())){
				redeemInput.getRedeemCardInfo().setCardNo(DEFAULT_CARDNO);
			}else{
				redeemInput.getRedeemCardInfo().setCardNo(this.campaignInfo.getCardNo());
			}
			if(StringUtil.isEmpty(this.campaignInfo.getExpiryDate())){
				redeemInput.getRedeemCardInfo().setExpiryDate(DEFAULT_EXPIRYDATE);
			}else{
				redeemInput.getRedeemCardInfo().setExpiryDate(this.campaignInfo.getExpiryDate());
			}
			redeemInput.getRedeemCardInfo().setPrimaryCard("?");
			if(this.campaignInfo.getCustInfo() == null){
				redeemInput.getRedeemCardInfo().setIssRegionId(DEFAULT_REGION_ID);
			}else{
				redeemInput.getRedeemCardInfo().setIssRegionId(this.campaignInfo.getCustInfo().getRegionId());			
			}
			redeemInput.getRedeemCardInfo().setIssMemId("?");
			
			redeemInput.getRedeemCardInfo().setActiveDate(DEFAULT_EXPIRYDATE);
			redeemInput.getRedeemCardInfo().setCreditActiveDate(DEFAULT_EXPIRYDATE);
			redeemInput.getRedeemCardInfo().setApprovalDate(DEFAULT_EXPIRYDATE);
		}else{
			redeemInput.getRedeemCardInfo().setCardNo(this.campaignInfo.getCardInfo().getCardNo());
			redeemInput.getRedeemCardInfo().setExpiryDate(this.campaignInfo.getCardInfo().getExpiryDate());
			redeemInput.getRedeemCardInfo().setPrimaryCard(this.campaignInfo.getCardInfo().getPrimaryCard());
			redeemInput.getRedeemCardInfo().setIssRegionId(this.campaignInfo.getCardInfo().getRegionId());			
			redeemInput.getRedeemCardInfo().setIssMemId(this.campaignInfo.getCardInfo().getMemId());
			
			redeemInput.getRedeemCardInfo().setCardholderId(this.campaignInfo.getCardInfo().getCardholderId());
			redeemInput.getRedeemCardInfo().setAcctId(this.campaignInfo.getCardInfo().getAcctId());
			redeemInput.getRedeemCardInfo().setCardProduct(this.campaignInfo.getCardInfo().getCardProduct());
			redeemInput.getRedeemCardInfo().setActiveDate(this.campaignInfo.getCardInfo().getActiveDate());
			redeemInput.getRedeemCardInfo().setCreditActiveDate(this.campaignInfo.getCardInfo().getCreditActiveDate());
			redeemInput.getRedeemCardInfo().setApprovalDate(this.campaignInfo.getCardInfo().getCreditApprovalDate());
			redeemInput.getRedeemCardInfo().setCardLevel(this.campaignInfo.getCardInfo().getCardLevel());
			redeemInput.getRedeemCardInfo().setCardPlan(this.campaignInfo.getCardInfo().getCardPlan());
			redeemInput.getRedeemCardInfo().setUd1(this.campaignInfo.getCardInfo().getUd1());
			redeemInput.getRedeemCardInfo().setUd2(this.campaignInfo.getCardInfo().getUd2());
			redeemInput.getRedeemCardInfo().setUd3(this.campaignInfo.getCardInfo().getUd3());
			redeemInput.getRedeemCardInfo().setUd4(this.campaignInfo.getCardInfo().getUd4());
			redeemInput.getRedeemCardInfo().setUd5(this.campaignInfo.getCardInfo().getUd5());
		}

		//===============custInfo;
		if( this.campaignInfo.getCustInfo() != null){
			redeemInput.getRedeemCustInfo().setCustId(this.campaignInfo.getCustInfo().getCustId());
			redeemInput.getRedeemCustInfo().setPersonType(this.campaignInfo.getCustInfo().getPersonType());
			redeemInput.getRedeemCustInfo().setPersonId(this.campaignInfo.getCustInfo().getPersonId());
			redeemInput.getRedeemCustInfo().setCustLevel(this.campaignInfo.getCustInfo().getCustLevel());
			if(this.campaignInfo.getAssociatorInfo() == null){
				redeemInput.getRedeemCustInfo().setAssociatorLevel("");
				redeemInput.getRedeemCustInfo().setAssociatorId("");
			}else{
				redeemInput.getRedeemCustInfo().setAssociatorLevel(this.campaignInfo.getAssociatorInfo().getAssociatorLevel());
				redeemInput.getRedeemCustInfo().setAssociatorId(this.campaignInfo.getAssociatorInfo().getAssociatorId());
			}
			redeemInput.getRedeemCustInfo().setGender(this.campaignInfo.getCustInfo().getGender());
			redeemInput.getRedeemCustInfo().setBirthday(this.campaignInfo.getCustInfo().getBirthday());
			redeemInput.getRedeemCustInfo().setMarriage(this.campaignInfo.getCustInfo().getMarriage());
			redeemInput.getRedeemCustInfo().setUd1(this.campaignInfo.getCustInfo().getUd1());
			redeemInput.getRedeemCustInfo().setUd2(this.campaignInfo.getCustInfo().getUd2());
			redeemInput.getRedeemCustInfo().setUd3(this.campaignInfo.getCustInfo().getUd3());
			redeemInput.getRedeemCustInfo().setUd4(this.campaignInfo.getCustInfo().getUd4());
			redeemInput.getRedeemCustInfo().setUd5(this.campaignInfo.getCustInfo().getUd5());
		}
		// customFields are applied last here as well, after all mapped values.
		this.setObjectCustFields((Object)redeemInput);
		
		return redeemInput;
	}


	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller#getOfflineAwardInput()
	 */
	@Override
	public OfflineAwardInput getOfflineAwardInput() throws SQLException {
        // No enrichment happens on this path: the required fields are validated and then copied
        // raw. The held campaignInfo is not replaced.
        CampaignInfoUtil.checkNecessaryFields(this.campaignInfo);

        OfflineAwardInput oaInput = new OfflineAwardInput();
		// Card number and expiry are copied as given, with no default. The acquirer, merchant and
		// terminal ids below do fall back to the unknown defaults when empty.
		oaInput.setCardNo(this.campaignInfo.getCardNo());
		oaInput.setExpiryDate(this.campaignInfo.getExpiryDate());

		oaInput.setTransDate(this.campaignInfo.getTransDate());
		oaInput.setTransTime(this.campaignInfo.getTransTime());
		oaInput.setLmsInvoiceNo(this.campaignInfo.getLmsInvoiceNo());

		if(StringUtil.isEmpty(this.campaignInfo.getAcquireId())){
			oaInput.setAcquireId(DEFAULT_ACQMEMID);
		}else{
			oaInput.setAcquireId(this.campaignInfo.getAcquireId());
		}

		if(StringUtil.isEmpty(this.campaignInfo.getMerchId())){
			oaInput.setMerchId(DEFAULT_MERCHID);
		}else{
			oaInput.setMerchId(this.campaignInfo.getMerchId());
		}
		
		if(StringUtil.isEmpty(this.campaignInfo.getTermId())){
			oaInput.setTermId(DEFAULT_TERMID);
		}else{
			oaInput.setTermId(this.campaignInfo.getTermId());
		}

		oaInput.setPCode(this.campaignInfo.getPCode());
		oaInput.setTransFrom(this.campaignInfo.getTransFrom());

		oaInput.setTxnCode(this.campaignInfo.getTxnCode());
		oaInput.setCreditAuthCode(this.campaignInfo.getCreditAuthCode());
		oaInput.setCreditAuthAmt(this.campaignInfo.getCreditAuthAmt());
		oaInput.setTransAmt(this.campaignInfo.getTransAmt());
		oaInput.setRefundAmt(this.campaignInfo.getRefundAmt());
		// Same refund rule as the award path (refundAmt > 0 gives amounts -1.0 and flag "0"), but
		// there is no product quantity to set.
		if(this.campaignInfo.getRefundAmt() > 0.0){
			oaInput.setCreditAuthAmt(-1.0);
			oaInput.setTransAmt(-1.0);
			oaInput.setNeedModifyCampaignTable("0");
		}else{
			oaInput.setNeedModifyCampaignTable("1");
		}
		// The same override applies here: any campaignInfo value other than "0" or "1", null
		// included, replaces the flag chosen above.
		if ( !"0".equals(this.campaignInfo.getNeedModifyCampaignTable())
				   &&
			  !"1".equals(this.campaignInfo.getNeedModifyCampaignTable())
		   ) {  //需要修改 campaignTable 時，也允許以 campaignInfo 中為準，將value寫入
			oaInput.setNeedModifyCampaignTable(this.campaignInfo.getNeedModifyCampaignTable());
		}
		oaInput.setAdjDesc("");

		// customFields override the copied values for the offline input too.
		this.setObjectCustFields((Object)oaInput);
		
		return oaInput;
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller#getOriginalTransactionInfo()
	 */
	@Override
	public OriginalTransactionInfo getOriginalTransactionInfo() throws SQLException {
		// Only a subset of fields is validated. The original invoice number is then required
		// explicitly, because the result is keyed on it.
		CampaignInfoUtil.checkNecessarySomeFields(this.campaignInfo);
		if(StringUtil.isEmpty(this.campaignInfo.getOrigLmsInvoiceNo())){
            throw new IllegalArgumentException("campaignInfo is invalid[origLmsInvoiceNo is empty]!");
        }
        // Throws IllegalArgumentException before building anything when origLmsInvoiceNo is empty.
        OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();

        //從campaignInfo中取所有需要的values；
        originalTransactionInfo.setCardNo(this.campaignInfo.getCardNo());
        originalTransactionInfo.setExpiryDate(this.campaignInfo.getExpiryDate());
        originalTransactionInfo.setPCode(this.campaignInfo.getPCode());
        originalTransactionInfo.setTxnCode(this.campaignInfo.getTxnCode());
        originalTransactionInfo.setTransDate(this.campaignInfo.getTransDate());
        originalTransactionInfo.setTransTime(this.campaignInfo.getTransTime());
        // The transaction source is taken from transFrom under a different property name.
        originalTransactionInfo.setTxnSrc(this.campaignInfo.getTransFrom());
        // The invoice numbers are swapped in role: the current invoice is recorded as the
        // refund/cancel invoice, and the original invoice becomes lmsInvoiceNo, which identifies
        // the transaction being reversed.
        originalTransactionInfo.setRefundCancelLmsInvoiceNo(this.campaignInfo.getLmsInvoiceNo());
        originalTransactionInfo.setLmsInvoiceNo(this.campaignInfo.getOrigLmsInvoiceNo());
        
        // customFields are applied after the invoice swap, so a custom lmsInvoiceNo would replace
        // the original invoice number.
        this.setObjectCustFields((Object)originalTransactionInfo);
		
		return originalTransactionInfo;

	}
	
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller#getSdateEdateInfo(java.lang.String, java.lang.String)
	 */
	@Override
	public SdateEdateInfo getSdateEdateInfo(String bonusId, String balanceType) throws SQLException{
		// Resolves the bonus start and end dates itself and then delegates to the four-argument
		// overload.
		SdateEdateInfo sdateEdateInfo = null;
		TbBonusDtlInfo bonusDtlInfo = null;
		
        Vector results = new Vector();
        TbBonusDtlMgr mgr = new TbBonusDtlMgr(this.conn);
        TbBonusDtlInfo qinfo = new TbBonusDtlInfo();
        qinfo.toEmpty();
        qinfo.setBonusId(bonusId);
        // Fills results with all bonus detail rows whose only criterion set is bonusId.
        mgr.queryMultiple(qinfo, results);

		// Exactly one detail row is required. None throws, and more than one throws with the rows
		// listed in the message, because the overload needs a single start/end pair.
		if(results.size() == 0){
			throw new IllegalArgumentException("bonusDtlInfo is null for '"+bonusId+"'!");			
		}else if(results.size() > 1){
			throw new IllegalArgumentException("bonusDtlInfo is multiple for '"+bonusId+"'!"+results);			
		}else{
			bonusDtlInfo = (TbBonusDtlInfo)results.get(0);
		}
        
        // The overload queries the same row again by full key to read cycleMonth.
        sdateEdateInfo = this.getSdateEdateInfo(bonusId, balanceType, bonusDtlInfo.getBonusSdate(), bonusDtlInfo.getBonusEdate());
        return sdateEdateInfo;
	}

	
	
	
    /**
     * 
     * @param bean Object
     * 
     */
    protected void setObjectCustFields(Object bean){
    	// A null customFields map leaves the bean untouched. Each key is treated as a bean
    	// property name and set through BeanUtils.setProperty, which converts the String value to
    	// the property's type.
    	if(this.campaignInfo.getCustomFields() != null){
    		try{
	    		Iterator iter = this.campaignInfo.getCustomFields().keySet().iterator();
	    		String key = null;
	    		String value = null;
	    		while(iter.hasNext()){
	    			// The key and value casts run outside the inner try. A non-String key or value
	    			// throws ClassCastException, which reaches the outer catch and stops the
	    			// remaining keys.
	    			key = (String)iter.next();
	    			value = (String)this.campaignInfo.getCustomFields().get(key);
	    			try{
		    			// A key with no matching property, or a value that fails conversion, is
		    			// logged at info and skipped, so the other keys are still applied.
		    			BeanUtils.setProperty(bean, key, value);
	    			}catch(Exception ignore){
	    				log.info(new StringBuilder()
	    				         .append("[key,value]=[")
	    				         .append(key)
	    				         .append(",")
	    				         .append(value)
	    				         .append("] not exists!")
	    				         .toString());
	    			}
	    		}
    		}catch (Exception ignore){
    			// Logs the whole map and then the exception. Nothing is rethrown, so the caller
    			// always gets its bean back, possibly only partly customized.
    			log.warn(new StringBuilder()
   				         .append("customFields:")
   				         .append(this.campaignInfo.getCustomFields())
   				         .toString());    			
	        	log.warn(new StringBuilder()
		                 .append("handle customFields error:")
		                 .append(ignore.getMessage())
		                 .toString(),
		                 ignore);
    		}
    	}    	
    }
    
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller#getSdateEdateInfo(
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public SdateEdateInfo getSdateEdateInfo(String bonusId, String balanceType, String bonusSdate, String bonusEdate) 
	    throws SQLException {
        // transDate is required because it becomes the txnDate the date range is computed against.
        if(StringUtil.isEmpty(this.campaignInfo.getTransDate())){
            throw new IllegalArgumentException("campaignInfo is invalid[transDate is empty]!");
        }
		// When both card number and expiry are present, card info is loaded if missing, and a
		// failed lookup throws. Customer info is then loaded from the raw regionId and custId if
		// missing. Results are stored on the shared campaignInfo, so later calls reuse them.
		if( (!StringUtil.isEmpty(this.campaignInfo.getCardNo())) 
                  && (!StringUtil.isEmpty(this.campaignInfo.getExpiryDate())) ){
               
        	if(this.campaignInfo.getCardInfo() == null){
        		this.campaignInfo.setCardInfo(Layer2Util.getCardInfo(conn, this.campaignInfo.getCardNo(), this.campaignInfo.getExpiryDate()));
        	}
        	if(this.campaignInfo.getCardInfo() == null){
        		throw new IllegalArgumentException("campaignInfo is invalid[no cardInfo]!");
	        }
        	if(this.campaignInfo.getCustInfo() == null){
	        	this.campaignInfo.setCustInfo(Layer2Util.getCustInfo(conn, this.campaignInfo.getRegionId(), this.campaignInfo.getCustId()));            	
	        }
	    }else if( (!StringUtil.isEmpty(this.campaignInfo.getRegionId())) 
	                  && (!StringUtil.isEmpty(this.campaignInfo.getCustId())) ){
             if(this.campaignInfo.getCustInfo() == null){
	        	this.campaignInfo.setCustInfo(Layer2Util.getCustInfo(conn, this.campaignInfo.getRegionId(), this.campaignInfo.getCustId()));
	        }
	    } 


		SdateEdateInfo sdateEdateInfo = new SdateEdateInfo();
		
		sdateEdateInfo.setSDateDefine(bonusSdate);
		sdateEdateInfo.setEDateDefine(bonusEdate);
		sdateEdateInfo.setTxnDate(this.campaignInfo.getTransDate());
		sdateEdateInfo.setBonusId(bonusId);
		sdateEdateInfo.setBalanceType(balanceType);
     
      	// Region and customer id are first taken from the card. The customer block below
      	// overwrites them when custInfo exists, so the customer record wins.
      	if(this.campaignInfo.getCardInfo() != null){
        	sdateEdateInfo.setCardNo(this.campaignInfo.getCardInfo().getCardNo());
        	sdateEdateInfo.setExpiryDate(this.campaignInfo.getCardInfo().getExpiryDate());
        	sdateEdateInfo.setCreditApprovalDate(this.campaignInfo.getCardInfo().getCreditApprovalDate());
            sdateEdateInfo.setActiveDate(this.campaignInfo.getCardInfo().getActiveDate());
        	sdateEdateInfo.setRegionId(this.campaignInfo.getCardInfo().getRegionId());
        	sdateEdateInfo.setCustId(this.campaignInfo.getCardInfo().getCustId());
        }else{
        	// Without card info, the card fields become empty strings, while region and customer
        	// id stay unset unless custInfo supplies them.
        	sdateEdateInfo.setCardNo("");
        	sdateEdateInfo.setExpiryDate("");
        	sdateEdateInfo.setCreditApprovalDate("");
        } 
      
        if(this.campaignInfo.getCustInfo() != null){
        	sdateEdateInfo.setRegionId(this.campaignInfo.getCustInfo().getRegionId());
        	sdateEdateInfo.setCustId(this.campaignInfo.getCustInfo().getCustId());
            // Birthday is available only from the customer record, never from the card.
            sdateEdateInfo.setBirthday(this.campaignInfo.getCustInfo().getBirthday());
        }
		//取得 cycleMonth
		TbBonusDtlPK tbBonusDtlPK = new TbBonusDtlPK();
		// cycleMonth is read by the full key of bonusId, start date and end date. It stays unset
		// when the row is missing or its cycleMonth is null.
		tbBonusDtlPK.setBonusId(bonusId);
		tbBonusDtlPK.setBonusSdate(bonusSdate);
		tbBonusDtlPK.setBonusEdate(bonusEdate);

		TbBonusDtlInfo dtl = new TbBonusDtlMgr(conn).querySingle(tbBonusDtlPK);
        if (dtl != null && dtl.getCycleMonth() != null) {
        	sdateEdateInfo.setCycleMonth(dtl.getCycleMonth().toString());
		}
		
		// customFields are applied last, so they can also override the computed date-range values.
		this.setObjectCustFields((Object)sdateEdateInfo);

		return sdateEdateInfo;
	}
  
    
}
