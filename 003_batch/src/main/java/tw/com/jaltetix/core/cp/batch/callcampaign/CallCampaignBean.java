/*
 * Produces, for one card transaction in a batch run, the SQL strings that record the campaign
 * awards it earns. process() runs six steps in a fixed order: campaign matching for the chip and
 * host sides, sorting of the returned point coupons, flag computation, then transaction inserts,
 * balance statements and balance-update statements. Each step reads the fields the earlier steps
 * filled, so the connection and CallCampaignInfo must be set first. The SQL is appended to three
 * lists that callers read through the getters. The lists are never cleared, so running process()
 * twice on one instance accumulates both runs.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.PointCoupon;
import tw.com.jaltetix.core.cp.common.balanceupdate.BalUpdateUtil;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignAdapterImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignFillerImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignAdapter;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class CallCampaignBean {
	private static Logger log = Logger.getLogger(CallCampaignBean.class);

	/**
	 * Input for the whole run; callCampaign throws if it is still null.
	 */
	protected CallCampaignInfo ccInfo = null;
	protected TbCardInfo cardInfo = null;
	/**
	 * Filled from the campaign info in callCampaign; supplies the bonus base, the balance type and
	 * the four point bonus ids used by the membership checks.
	 */
	protected TbBonusBaseInfo chipBonusBase = null;
	protected TbBonusBaseInfo hostBonusBase = null;		
	/**
	 * Generated from the batch date on each callCampaign call and stamped on the transaction row,
	 * every detail row and the balance-update statements.
	 */
	protected String lmsInvoiceNo = "";
	protected AwardOutput chipAwardOutput = null; 
	protected AwardOutput hostAwardOutput = null; 
	protected Connection conn = null;	
	/**
	 * Non-paper awards from both the chip and host sides share this collection; each bonus
	 * record's type decides the routing later.
	 */
	protected SumBonusInfos sumBonusInfos = null;		
	protected SumBonusInfos chipPCSumBonusInfos = null;   //晶片卡的紙本贈品	
	protected SumBonusInfos hostPCSumBonusInfos = null;   //主機卡的紙本贈品		
	/**
	 * Appended to by handleTransSQLs, handleBalSQLs and handleUpdateSQLs respectively; nothing
	 * here ever empties them.
	 */
	protected List transSQLs = new ArrayList();
	protected List balSQLs = new ArrayList();
	protected List updateSQLs = new ArrayList();
	/**
	 * Reset at the start of both handleTransSQLs and handleBalSQLs, so handleUpdateSQLs sees the
	 * counts left by handleBalSQLs.
	 */
	protected int chipBonusCnt = 0;
	protected int hostBonusCnt = 0;	
	protected int paperBonusCnt = 0;
	/**
	 * When a check flag is false, the matching isXxxBonusId method accepts every id; by default
	 * the chip ids are checked and the host ids are not.
	 */
	protected boolean checkChipBonusId = true;
	protected boolean checkHostBonusId = false;
	/**
	 * Passed to TransFlagsBean in computeFlags.
	 */
	protected String sign = "P";
	/**
	 * Stays null until computeFlags runs; while it is null, makeInsertTransSQL leaves the five
	 * flag columns unset.
	 */
	protected TransFlagsInfo flagsInfo = null;

	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		// Any value other than "P" or "M" is silently ignored and the previous sign is kept.
		if ("P".equals(sign) || "M".equals(sign))		
			this.sign = sign;
	}

	public boolean isCheckChipBonusId() {
		return checkChipBonusId;
	}
	public void setCheckChipBonusId(boolean checkChipBonusId) {
		this.checkChipBonusId = checkChipBonusId;
	}
	public boolean isCheckHostBonusId() {
		return checkHostBonusId;
	}
	public void setCheckHostBonusId(boolean checkHostBonusId) {
		this.checkHostBonusId = checkHostBonusId;
	}

	public CallCampaignInfo getCallCampaignInfo() {
		return ccInfo;
	}

	public void setCallCampaignInfo(CallCampaignInfo ccInfo) {
		this.ccInfo = ccInfo;
	}
		
	public Connection getConnection() {
		return conn;
	}

	public void setConnection(Connection conn) {
		this.conn = conn;
	}
			
	/**
	 * Both guards come before any database work, so a missing input fails before a sequence number
	 * is consumed.
	 */
	public void callCampaign() throws Exception {				
		if (conn==null) 
			throw new Exception("conn is null!");
		if (ccInfo==null)
			throw new Exception("ccinfo is null!");
		
		// A new number is drawn every time, and this field is what the row builders use; the
		// campaign info keeps its own number if it already has one.
		lmsInvoiceNo = SequenceGenerator.getLmsInvoiceNo(conn, ccInfo.getBatchDate());
		if (StringUtil.isEmpty(ccInfo.getCampaignInfo().getLmsInvoiceNo()))
			ccInfo.getCampaignInfo().setLmsInvoiceNo(lmsInvoiceNo);		
				
		ICampaignFiller filler = new CampaignFillerImpl(conn, ccInfo.getCampaignInfo());					
		// The adapter matches the chip campaign first, then the host one; either output may be
		// null, and sumAwardOutput skips a null side.
		ICampaignAdapter adapter = new CampaignAdapterImpl(conn, filler);		
		chipAwardOutput = adapter.matchAwardChipCampaign();
		hostAwardOutput = adapter.matchAwardHostCampaign();
		cardInfo = ccInfo.getCampaignInfo().getCardInfo();
		
		chipBonusBase = ccInfo.getCampaignInfo().getChipBonusBase();
		hostBonusBase = ccInfo.getCampaignInfo().getHostBonusBase();				
	}	

	/**
	 * Acquirer id written to the transaction row when the campaign info has no acquiring member.
	 */
	protected final String DEFAULT_ACQUIRE_ID = Layer2Util.getUnknownMemberId();
	protected final String DEFAULT_REGION_ID = "00000000";

	/**
	 * With checking on, the result is true only when the id equals one of the chip base's four
	 * point bonus ids; a miss is logged with the whole bonus base.
	 */
	protected boolean isChipBonusId(String bonusId) {
		if (checkChipBonusId) {
			boolean ret = false;
			if (chipBonusBase.getPoint1BonusId().equals(bonusId)) 
				ret = true;
			else if (chipBonusBase.getPoint2BonusId().equals(bonusId))
				ret = true;		
			else if (chipBonusBase.getPoint3BonusId().equals(bonusId))
				ret = true;		
			else if (chipBonusBase.getPoint4BonusId().equals(bonusId))
				ret = true;
			else
				ret = false;
	
			if (!ret)
				log.warn(bonusId + " not in chipBonusBase!" + chipBonusBase);
			return ret;
		}
		else
			return true;		
	}	

	/**
	 * Same test as isChipBonusId against the host bonus base, governed by checkHostBonusId.
	 */
	protected boolean isHostBonusId(String bonusId) {
		if (checkHostBonusId) {
			boolean ret = false;
			if (hostBonusBase.getPoint1BonusId().equals(bonusId)) 
				ret = true;
			else if (hostBonusBase.getPoint2BonusId().equals(bonusId))
				ret = true;		
			else if (hostBonusBase.getPoint3BonusId().equals(bonusId))
				ret = true;		
			else if (hostBonusBase.getPoint4BonusId().equals(bonusId))
				ret = true;
			else
				ret = false;
	
			if (!ret)
				log.warn(bonusId + " not in hostBonusBase!" + hostBonusBase);		
			return ret;
		}		
		else
			return true;
	}
	
	/**
	 * Rebuilds all three collections from scratch, then looks up each matched coupon's bonus
	 * record. Type "P" goes to that side's paper list unconditionally. Any other type is kept in
	 * sumBonusInfos only if its id belongs to the side's bonus base or its nature is "C"; all
	 * other coupons are dropped. For example, with checking on, a chip coupon whose id is not
	 * among the four and whose nature is not "C" is dropped after a warning.
	 */
	public void sumAwardOutput() throws Exception {
		sumBonusInfos = new SumBonusInfos();	
		chipPCSumBonusInfos = new SumBonusInfos();
		hostPCSumBonusInfos = new SumBonusInfos();		
		AwardContent awardContent;
		PointCoupon pointCoupon;
		BonusInfo bonusInfo;
		
		if (chipAwardOutput!=null) {
			//若有贈點贈品, 則此loop中會有多筆資料
			for (int i = 0; i < chipAwardOutput.getAwardContentList().size(); i++) {
				awardContent = (AwardContent) chipAwardOutput.getAwardContentList().get(i);
				for (int j = 0; j < awardContent.getPointCouponList().size(); j++) {
					pointCoupon = (PointCoupon) awardContent.getPointCouponList().get(j);										
					TbBonusInfo tbBonusInfo = Layer2Util.getBonusInfo(conn, pointCoupon.getId());
					
					// Paper gifts bypass the bonus-id check entirely.
					if ("P".equals(tbBonusInfo.getBonusType())) {
						bonusInfo = new BonusInfo();						
						bonusInfo.setBonusId(pointCoupon.getId());
						bonusInfo.setBonusSDate(pointCoupon.getStartDate());
						bonusInfo.setBonusEDate(pointCoupon.getEndDate());						
						bonusInfo.setBonusQtySum(pointCoupon.getQty());
						bonusInfo.setTbBonusInfo(tbBonusInfo);
						chipPCSumBonusInfos.addBonusInfo(bonusInfo);						
					}
					else {
						// The id check runs first, so a nature "C" coupon outside the base is
						// still logged as a warning before it is accepted.
						if (isChipBonusId(pointCoupon.getId()) || "C".equals(tbBonusInfo.getBonusNature())) {
							bonusInfo = new BonusInfo();						
							bonusInfo.setBonusId(pointCoupon.getId());
							bonusInfo.setBonusSDate(pointCoupon.getStartDate());
							bonusInfo.setBonusEDate(pointCoupon.getEndDate());						
							bonusInfo.setBonusQtySum(pointCoupon.getQty());
							bonusInfo.setTbBonusInfo(tbBonusInfo);							
							sumBonusInfos.addBonusInfo(bonusInfo);
						}
					}
				} //for				
			}
		} //chipAwardOutput!=null						
		
		// Same sorting as the chip loop, but paper gifts go to hostPCSumBonusInfos and the id
		// check uses the host base.
		if (hostAwardOutput!=null) { 
			for (int i = 0; i < hostAwardOutput.getAwardContentList().size(); i++) {
				awardContent = (AwardContent) hostAwardOutput.getAwardContentList().get(i);
				for (int j = 0; j < awardContent.getPointCouponList().size(); j++) {
					pointCoupon = (PointCoupon) awardContent.getPointCouponList().get(j);
					TbBonusInfo tbBonusInfo = Layer2Util.getBonusInfo(conn, pointCoupon.getId());					
					
					if ("P".equals(tbBonusInfo.getBonusType())) {
						bonusInfo = new BonusInfo();						
						bonusInfo.setBonusId(pointCoupon.getId());
						bonusInfo.setBonusSDate(pointCoupon.getStartDate());
						bonusInfo.setBonusEDate(pointCoupon.getEndDate());						
						bonusInfo.setBonusQtySum(pointCoupon.getQty());
						bonusInfo.setTbBonusInfo(tbBonusInfo);
						hostPCSumBonusInfos.addBonusInfo(bonusInfo);						
					}
					else {
						if (isHostBonusId(pointCoupon.getId()) || "C".equals(tbBonusInfo.getBonusNature())) {
							bonusInfo = new BonusInfo();						
							bonusInfo.setBonusId(pointCoupon.getId());
							bonusInfo.setBonusSDate(pointCoupon.getStartDate());
							bonusInfo.setBonusEDate(pointCoupon.getEndDate());						
							bonusInfo.setBonusQtySum(pointCoupon.getQty());
							bonusInfo.setTbBonusInfo(tbBonusInfo);	
							sumBonusInfos.addBonusInfo(bonusInfo);
						}
					}
				} //for								
			}
		} //hostAwardOutput
	}
	
	/**
	 * Builds the transaction header row from the campaign info and the batch fields. Settle time,
	 * response code, status and cut time are fixed values.
	 */
	public String makeInsertTransSQL() {		
		TbTransInfo info = new TbTransInfo();
		info.setTxnSrc(ccInfo.getTransTxnSrc());
		info.setOnlineFlag(ccInfo.getOnlineFlag());
		
		//acqmemId和issmemId
		if (ccInfo.getCampaignInfo().getAcqMemberInfo()==null) 
			info.setAcqMemId(DEFAULT_ACQUIRE_ID);
		else 
			info.setAcqMemId(ccInfo.getCampaignInfo().getAcqMemberInfo().getMemId());			
		info.setIssMemId(cardInfo.getMemId());
		
		info.setMerchId(ccInfo.getCampaignInfo().getMerchId());
		info.setStoreCounterId(ccInfo.getCampaignInfo().getStoreCounterId());	
		info.setTermId(ccInfo.getCampaignInfo().getTermId());
		info.setBatchNo(ccInfo.getBatchNo());		
		info.setTermSettleDate(ccInfo.getInfileNameDate());		
		info.setTermSettleTime("000000"); //固定為 "000000"
		
		info.setCardNo(ccInfo.getCampaignInfo().getCardNo());
		info.setExpiryDate(ccInfo.getCampaignInfo().getExpiryDate());
		info.setLmsInvoiceNo(lmsInvoiceNo);
		info.setPCode(ccInfo.getCampaignInfo().getPCode());
		info.setTxnDate(ccInfo.getCampaignInfo().getTransDate());
		info.setTxnTime(ccInfo.getCampaignInfo().getTransTime());
		info.setCreditAuthCode(ccInfo.getCampaignInfo().getCreditAuthCode());
		info.setCreditAuthAmt(new Double(ccInfo.getCampaignInfo().getCreditAuthAmt()));

		info.setTxnAmt(new Double(ccInfo.getCampaignInfo().getTransAmt()));		
		info.setLocalAmt(new Double(ccInfo.getLocalAmt()));		
		info.setLocalCurrency(ccInfo.getLocalCurrency());
		info.setRespCode("00");		
		info.setCurrencyCode(ccInfo.getCampaignInfo().getCurrencyCode()); //實際交易幣別		

		info.setStatus("1");
		info.setCutDate(ccInfo.getBatchDate());
		info.setCutTime("000000");
		info.setInfile(ccInfo.getInfileName());
		// Month and day partitions are read from a yyyyMMdd batch date; a batch date shorter than
		// eight characters makes substring throw.
		info.setParMon(ccInfo.getBatchDate().substring(4, 6));
		info.setParDay(ccInfo.getBatchDate().substring(6, 8));
	
		
		// computeFlags must run first for these columns to be filled.
		if (flagsInfo!=null) {
			info.setChipCrBonusFlag(flagsInfo.getChipCrBonusFlag());
			info.setChipDbBonusFlag(flagsInfo.getChipDbBonusFlag());		
			info.setHostCrBonusFlag(flagsInfo.getHostCrBonusFlag());
			info.setHostDbBonusFlag(flagsInfo.getHostDbBonusFlag());
			info.setBalUpdateGenFlag(flagsInfo.getBalUpdateGenFlag());
		}
		return info.toInsertSQL();
	}
	
	/**
	 * Builds one detail row per bonus; the caller picks the bonus base, balance type and balance
	 * id, and the quantity is the summed quantity from the BonusInfo.
	 */
	public String makeInsertTransDtlSQL(String bonusBase, String balanceType,
			String balanceId, BonusInfo bonusInfo) {
		TbTransDtlInfo info = new TbTransDtlInfo();		
		info.setRegionId(cardInfo.getRegionId());
		info.setBonusBase(bonusBase);		
		info.setBalanceType(balanceType);
		info.setBalanceId(balanceId);
		
		info.setCardNo(ccInfo.getCampaignInfo().getCardNo());
		info.setExpiryDate(ccInfo.getCampaignInfo().getExpiryDate());
		info.setLmsInvoiceNo(lmsInvoiceNo);		
		info.setPCode(ccInfo.getCampaignInfo().getPCode());
		info.setTxnCode(ccInfo.getCampaignInfo().getTxnCode());
				
		info.setBonusId(bonusInfo.getBonusId());
		info.setBonusSdate(bonusInfo.getBonusSDate());
		info.setBonusEdate(bonusInfo.getBonusEDate());
		info.setBonusQty(new Double(bonusInfo.getBonusQtySum()));		
		info.setParMon(ccInfo.getBatchDate().substring(4, 6));
		info.setParDay(ccInfo.getBatchDate().substring(6, 8));
		return info.toInsertSQL();
	}
	
	/**
	 * Adds the header row, then one detail row for each non-paper, chip paper and host paper
	 * award, in that order, and counts them by kind.
	 */
	public void handleTransSQLs() throws Exception {		
		chipBonusCnt = 0;
		hostBonusCnt = 0;	
		paperBonusCnt = 0;
		BonusInfo bonusInfo = null;		
		
		//若為贈品交易且沒有任何贈點/贈品, 則不產生交易檔資料
		if (ccInfo.isGiftFlag()) { 
			if (sumBonusInfos.getKey2BonusInfo().keySet().size()>0
				||
				chipPCSumBonusInfos.getKey2BonusInfo().keySet().size()>0				
				||
				hostPCSumBonusInfos.getKey2BonusInfo().keySet().size()>0)							
				transSQLs.add(makeInsertTransSQL());				
		}
		else
			transSQLs.add(makeInsertTransSQL());
		
		//非紙本贈品
		for (int i = 0; i < sumBonusInfos.getAllBonusInfos().size(); i++) {
			bonusInfo = (BonusInfo) sumBonusInfos.getAllBonusInfos().get(i);
			String bonusBase = "";
			String balanceType = "";		
			String balanceId = "";
			
			// Type "C" is booked on the chip base against the card number, and type "H" on the
			// host base. Any other type leaves all three strings empty but still writes a detail
			// row.
			if ("C".equals(bonusInfo.getTbBonusInfo().getBonusType())) {				
				chipBonusCnt++;								
				bonusBase = chipBonusBase.getBonusBase();
				balanceType = chipBonusBase.getBalanceType();
				balanceId = cardInfo.getCardNo();
			}
			else if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())) {				
				hostBonusCnt++;			
				bonusBase = hostBonusBase.getBonusBase();
				balanceType = hostBonusBase.getBalanceType();
				// Host balance type picks the balance owner: "C" the card number, "A" the account
				// id, "U" the customer id. Any other type leaves the id empty.
				if ("C".equals(hostBonusBase.getBalanceType()))
					balanceId = cardInfo.getCardNo();			
				else if ("A".equals(hostBonusBase.getBalanceType()))
					balanceId = cardInfo.getAcctId();
				else if ("U".equals(hostBonusBase.getBalanceType()))
					balanceId = cardInfo.getCustId();
			}
			transSQLs.add(makeInsertTransDtlSQL(bonusBase, balanceType, balanceId, bonusInfo));				
		}

		//晶片卡的紙本贈品
		for (int i = 0; i < chipPCSumBonusInfos.getAllBonusInfos().size(); i++) {
			// Paper gifts from both sides add to one counter, which handleUpdateSQLs later reads.
			paperBonusCnt++;
			bonusInfo = (BonusInfo) chipPCSumBonusInfos.getAllBonusInfos().get(i);			
			String bonusBase = chipBonusBase.getBonusBase();
			String balanceType = chipBonusBase.getBalanceType();		
			String balanceId = cardInfo.getCardNo();
						
			transSQLs.add(makeInsertTransDtlSQL(bonusBase, balanceType, balanceId, bonusInfo));				
		}
		
		//主機卡的紙本贈品
		for (int i = 0; i < hostPCSumBonusInfos.getAllBonusInfos().size(); i++) {
			paperBonusCnt++;
			bonusInfo = (BonusInfo) hostPCSumBonusInfos.getAllBonusInfos().get(i);			
			String bonusBase = hostBonusBase.getBonusBase();
			String balanceType = hostBonusBase.getBalanceType();		
			String balanceId = "";
			if ("C".equals(hostBonusBase.getBalanceType()))
				balanceId = cardInfo.getCardNo();			
			else if ("A".equals(hostBonusBase.getBalanceType()))
				balanceId = cardInfo.getAcctId();
			else if ("U".equals(hostBonusBase.getBalanceType()))
				balanceId = cardInfo.getCustId();
			
			transSQLs.add(makeInsertTransDtlSQL(bonusBase, balanceType, balanceId, bonusInfo));				
		}					
	}
	
	/**
	 * Mirrors the routing of handleTransSQLs but emits one balance statement per bonus through
	 * BalanceUtil. A bonus type other than "C" or "H", or a host balance type other than "C", "A"
	 * or "U", produces no statement. Such host bonuses are still counted.
	 */
	public void handleBalSQLs() throws Exception {				
		chipBonusCnt = 0;
		hostBonusCnt = 0;	
		paperBonusCnt = 0;		
		BonusInfo bonusInfo = null;
		
		//非紙本贈品
		for (int i = 0; i < sumBonusInfos.getAllBonusInfos().size(); i++) {
			bonusInfo = (BonusInfo) sumBonusInfos.getAllBonusInfos().get(i);			
			if ("C".equals(bonusInfo.getTbBonusInfo().getBonusType())) {
				chipBonusCnt++;
				TbCardBalInfo cardBalInfo = BalanceUtil.makeCardBalInfo(cardInfo.getCardNo(), cardInfo.getExpiryDate(), bonusInfo);
				// The transaction code and summed quantity are passed so BalanceUtil can build the
				// statement for that card balance.
				String balSQL = BalanceUtil.makeCardBalSQL(conn, cardBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
				balSQLs.add(balSQL);
			}
			else if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())) {
				hostBonusCnt++;
				if ("C".equals(hostBonusBase.getBalanceType())) {
					TbCardBalInfo cardBalInfo = BalanceUtil.makeCardBalInfo(cardInfo.getCardNo(), cardInfo.getExpiryDate(), bonusInfo);
					String balSQL = BalanceUtil.makeCardBalSQL(conn, cardBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
					balSQLs.add(balSQL);					
				}
				else if ("A".equals(hostBonusBase.getBalanceType())) {
					// Account and customer balances are keyed by the card's region id plus the
					// account or customer id, not by card number and expiry.
					TbAcctBalInfo acctBalInfo = BalanceUtil.makeAcctBalInfo(cardInfo.getRegionId(), cardInfo.getAcctId(), bonusInfo);
					String balSQL = BalanceUtil.makeAcctBalSQL(conn, acctBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
					balSQLs.add(balSQL);					
				}
				else if ("U".equals(hostBonusBase.getBalanceType())) {
					TbCustBalInfo custBalInfo = BalanceUtil.makeCustBalInfo(cardInfo.getRegionId(), cardInfo.getCustId(), bonusInfo);
					String balSQL = BalanceUtil.makeCustBalSQL(conn, custBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
					balSQLs.add(balSQL);					
				}
			}
		}

		//晶片卡的紙本贈品
		for (int i = 0; i < chipPCSumBonusInfos.getAllBonusInfos().size(); i++) {
			paperBonusCnt++;
			bonusInfo = (BonusInfo) chipPCSumBonusInfos.getAllBonusInfos().get(i);
			TbCardBalInfo cardBalInfo = BalanceUtil.makeCardBalInfo(cardInfo.getCardNo(), cardInfo.getExpiryDate(), bonusInfo);
			String balSQL = BalanceUtil.makeCardBalSQL(conn, cardBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
			balSQLs.add(balSQL);					

		}

		//主機卡的紙本贈品
		for (int i = 0; i < hostPCSumBonusInfos.getAllBonusInfos().size(); i++) {
			paperBonusCnt++;
			bonusInfo = (BonusInfo) hostPCSumBonusInfos.getAllBonusInfos().get(i);			
			if ("C".equals(hostBonusBase.getBalanceType())) {
				TbCardBalInfo cardBalInfo = BalanceUtil.makeCardBalInfo(cardInfo.getCardNo(), cardInfo.getExpiryDate(), bonusInfo);
				String balSQL = BalanceUtil.makeCardBalSQL(conn, cardBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
				balSQLs.add(balSQL);					
			}
			else if ("A".equals(hostBonusBase.getBalanceType())) {
				TbAcctBalInfo acctBalInfo = BalanceUtil.makeAcctBalInfo(cardInfo.getRegionId(), cardInfo.getAcctId(), bonusInfo);
				String balSQL = BalanceUtil.makeAcctBalSQL(conn, acctBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
				balSQLs.add(balSQL);					
			}
			else if ("U".equals(hostBonusBase.getBalanceType())) {
				TbCustBalInfo custBalInfo = BalanceUtil.makeCustBalInfo(cardInfo.getRegionId(), cardInfo.getCustId(), bonusInfo);
				String balSQL = BalanceUtil.makeCustBalSQL(conn, custBalInfo, ccInfo.getCampaignInfo().getTxnCode(), bonusInfo.getBonusQtySum());				
				balSQLs.add(balSQL);					
			}
		}
	}	

	/**
	 * Runs only when handleBalSQLs counted chip bonuses or paper gifts; awards that are host bonus
	 * points only produce no update statements. One statement targets TB_TRANS and a list targets
	 * TB_TRANS_DTL, keyed by card, expiry, invoice number and transaction date.
	 */
	public void handleUpdateSQLs() throws Exception {		
		if (chipBonusCnt>0 || paperBonusCnt>0) {
			//有進點/進晶片贈品/進紙本贈品
			BalUpdateUtil buUtil = new BalUpdateUtil();
			updateSQLs.add(buUtil.getBalUpdateSQL(cardInfo.getCardNo(), cardInfo.getExpiryDate(), 
								lmsInvoiceNo, ccInfo.getCampaignInfo().getTransDate(), ccInfo.getCampaignInfo().getTransTime(), 
								"TB_TRANS"));
			updateSQLs.addAll(buUtil.getBalUpdateDtlSQLs(cardInfo.getCardNo(), cardInfo.getExpiryDate(),
								lmsInvoiceNo, ccInfo.getCampaignInfo().getTransDate(), true, "", "TB_TRANS_DTL"));
		}
	}

	/**
	 * The order is required: each step reads fields set by the previous one. The method returns
	 * true whenever it finishes; failures surface only as exceptions.
	 */
	public boolean process() throws Exception {
		callCampaign();
		
		sumAwardOutput();
		
		// Must come before handleTransSQLs, because makeInsertTransSQL copies flagsInfo into the
		// header row.
		computeFlags();
		
		handleTransSQLs();
		handleBalSQLs();
		handleUpdateSQLs();	
		return true;
	}
	
	/**
	 * Hands the three award collections and the sign to TransFlagsBean and keeps the resulting
	 * flags for the header row.
	 */
	public void computeFlags() {
		TransFlagsBean flagsBean = new TransFlagsBean();
		flagsBean.setSumBonusInfos(sumBonusInfos);
		flagsBean.setChipPCSumBonusInfos(chipPCSumBonusInfos);
		flagsBean.setHostPCSumBonusInfos(hostPCSumBonusInfos);
		flagsBean.setSign(sign);
		flagsBean.process();
		flagsInfo = flagsBean.getFlagsInfo();		
	}
			
	public List getTransSQLs() {
		return transSQLs;
	}

	public List getBalSQLs() {
		return balSQLs;
	}

	public List getUpdateSQLs() {
		return updateSQLs;
	}
	
	/**
	 * Returns a new list that concatenates the lists in order: transaction rows, balance
	 * statements, update statements.
	 */
	public List getAllSQLs() {
		List sqls = new ArrayList();		
		sqls.addAll(transSQLs);
		sqls.addAll(balSQLs);
		sqls.addAll(updateSQLs);		
		return sqls;
	}
	
	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}
}
