/*
 * Turns one appointment-list row into a batch of SQL statements that either award bonus points or
 * cancel an earlier award, with the row naming a card, account or customer. The caller sets the
 * connection, batch date, term batch info, appoint row and sign, then calls process(). process()
 * resolves the row's entities and checks its bonus bases, then branches on sign and award type. A
 * type-1 award creates a pbnld record and writes its own trans and balance SQL, while a type-2
 * award delegates to the campaign beans. A cancel reverses the pbnld entries and logs each one.
 * Each step passes its results to the next through mutable instance fields, so the call order
 * inside process() matters.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.BatchAppointCancelPbnldInfo;
import tw.com.jaltetix.core.campaign.BatchAppointPbnldInfo;
import tw.com.jaltetix.core.campaign.PbnldContentInfo;
import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.batch.callcampaign.BalanceUtil;
import tw.com.jaltetix.core.cp.batch.callcampaign.BonusInfo;
import tw.com.jaltetix.core.cp.batch.callcampaign.CallCampaignAUBean;
import tw.com.jaltetix.core.cp.batch.callcampaign.CallCampaignBean;
import tw.com.jaltetix.core.cp.batch.callcampaign.CallCampaignInfo;
import tw.com.jaltetix.core.cp.batch.callcampaign.ComputeDateUtil;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbAcctInfo;
import tw.com.jaltetix.service.db.info.TbAppointListCancelInfo;
import tw.com.jaltetix.service.db.info.TbAppointListInfo;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;
import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.service.db.mgr.TbAcctMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class AddCancelAppointListBean{
	
	/**
	 * Placeholder values for account and customer rows, which have no card, and for the merchant,
	 * terminal and member fields of every pbnld, trans, balance-update and campaign record built
	 * here.
	 */
	protected final static String DEFAULT_CARDNO = Layer2Util.getUnknownCardNo();
	protected final static String DEFAULT_EXPIRYDATE = Layer2Util.getUnknownExpiryDate();
	protected final static String DEFAULT_ACQMEMID = Layer2Util.getUnknownMemberId();
	protected final static String DEFAULT_ISSMEMID = Layer2Util.getUnknownMemberId();
	protected final static String DEFAULT_MERCHID = Layer2Util.getUnknownMerchId();
	protected final static String DEFAULT_TERMID = Layer2Util.getUnknownTermId();
	protected final static String DEFAULT_CREDITAUTHCODE = StringUtil.pendingKey(0, 6);
	private static Logger log = Logger.getLogger(AddCancelAppointListBean.class);
	
	/**
	 * Used by every lookup, and also handed to AwardExtend, SequenceGenerator, BalanceUtil and the
	 * campaign beans, so it must be set before process().
	 */
	protected Connection conn = null;
	/**
	 * Its characters 4-5 and 6-7 become parMon and parDay of trans and trans-detail rows, so it
	 * must hold at least 8 characters. It also seeds invoice-number generation.
	 */
	protected String batchDate = "";//格式:8碼 YYYYMMDD
	/**
	 * Used only when no region was configured. Characters [start, end) of an account id are cut
	 * out as the region and removed from the id. With start 0, end 8 and id "ABCDEFGH123",
	 * regionId becomes "ABCDEFGH" and acctId becomes "123". end - start must be between 1 and 8.
	 */
	protected int acctRegionIdStart = 0;//acctId的起始位置
	protected int acctRegionIdEnd = 8;//acctId的結束位置
	/**
	 * Same slicing rule as the account offsets, applied to customer ids.
	 */
	protected int custRegionIdStart = 0;//custId的起始位置
	protected int custRegionIdEnd = 8;//custId的結束位置
	/**
	 * Supplies batchNo and termSettleDate to trans, balance-update and campaign records, so it
	 * must be set before process().
	 */
	protected TbTermBatchInfo termBatchInfo = null;
	/**
	 * The row being processed. It is read by remapDataFromAppointListInfo, then updated with add
	 * or cancel results, and its update SQL is always the last statement of the returned batch.
	 */
	protected TbAppointListInfo appointListInfo = null;
	/**
	 * "P" awards and "M" cancels. process() branches on this value before anything else.
	 */
	protected String sign = "P";
	/**
	 * Affects only the cancel path. When false, no trans, balance-update or balance SQL is
	 * produced, and downloaded entries are logged with cancel status "9" instead of "2".
	 */
	protected boolean autoBalUpdate = false;//是否要寫入tbBalUpdate
	//↓appointListInfo info
	protected String balanceType = "";
	protected String cardNo = "";
	protected String expiryDate = "";
	protected String acctId = "";
	protected String custId = "";
	protected String awardType = "";
	protected String progId = "";
	protected String awardDate = "";
	protected String bonusId = "";
	protected String bonusSdate = "";
	protected String bonusEdate = "";
	protected Number bonusQty = null;
	protected String desc = "";
	protected String infile = "";
	//↑appointListInfo info

	protected String regionId = "";
	/**
	 * Keeps the configured region apart from regionId, because card rows overwrite regionId with
	 * the card's region. remapDataFromAppointListInfo restores it for each new row.
	 */
	private String configRegionId = "";
	protected String bonusBase = "";//hostChip	是否下傳晶片點數	(C)下傳,晶片 (H)下傳,主機 (N)不下傳
	protected String realBalanceType = "";//(C)晶片(卡) (A)帳戶 (U)顧客
	protected String issMemId = "";
	protected String balanceId = "";// 對應realBalanceType的cardNo ,acctId, custId
	/**
	 * Invoice number of an award. It comes from SequenceGenerator for type 1 and from the campaign
	 * bean for type 2, and is stored back on the row.
	 */
	protected String lmsInvoiceNo = "";
	protected String batchAddDate = "";//格式:8碼 YYYYMMDD
	protected String batchAddTime = "";//格式:6碼 HH24MISS
	protected String batchCancelDate = "";
	protected String batchCancelTime = "";

	/**
	 * Lookup results for the current row, cleared by remapDataFromAppointListInfo. For a card row,
	 * a missing account or customer is tolerated and leaves the field null.
	 */
	protected TbCardInfo cardInfo = null;
	protected TbAcctInfo acctInfo = null;
	protected TbCustInfo custInfo = null;
	protected TbAwardProgInfo awardProgInfo = null;
	protected TbBonusInfo bonusInfo = null;
	/**
	 * Set by checkBonusBase only when cardNo and expiryDate are both non-empty. They stay null for
	 * account and customer rows, because remapDataFromAppointListInfo leaves cardNo empty for
	 * those rows and checkBonusBase runs before computeAwardType2 fills it.
	 */
	protected TbBonusBaseInfo chipBonusBase = null;
	protected TbBonusBaseInfo hostBonusBase = null;
	protected BatchAppointPbnldInfo pbnldInfo = null;
	/**
	 * The row's own bonus wrapped as a BonusInfo. Type-1 awards use it to build the trans-detail,
	 * balance and balance-update SQL.
	 */
	protected BonusInfo wrapperBonusInfo = null;
	
	protected final static String AWARDTYPE_1 = "1";//發點
	protected final static String AWARDTYPE_2 = "2";//不發點
	//
	protected String errorRcode = "2791";//執行錯誤
	//
	protected String origLmsInvoiceNo = "";//原交易的lmsInvoiceNo
	protected String cancelLmsInvoiceNo = "";//method cancel時 pbnld中的產生的新lmsInvoiceNo
	/**
	 * Filled by AwardExtend.batchAppointCancelPbnld. Its content list holds the pbnld entries that
	 * splitPbnldInfosByStatus sorts.
	 */
	protected BatchAppointCancelPbnldInfo cancelPbnldInfo = null;
	protected List status0PbnldInfos = null;//狀態為0的(pbnld中),只寫到tbAppointListCancel
	protected List status1PbnldInfos = null;//狀態為1的(pbnld中),要寫tbtrans,tbbal...且要加到tbAppointListCancel
	/**
	 * Both flags are set by splitPbnldInfosByStatus and read by handlePbnldInfos.
	 */
	protected boolean needInsertTrans = false;
	protected boolean needInsertBal = false;
	protected final static String FLAGDIGIT_0 = "0";
	protected final static String FLAGDIGIT_1 = "1";
	protected final static String FLAGDIGIT_00 = "00";
	protected final static String STATUS_NOTDOWNLOAD = "0";//狀態為0(未下載)
	protected final static String STATUS_DOWNLOADED = "1";//狀態為1(RCNT已下載取走)
	
	public void setRegionId(String regionId){
		//空值或超過8碼時忽略
		if(!StringUtil.isEmpty(regionId) && regionId.length() <= 8){
			this.regionId = regionId;
			this.configRegionId = regionId;
		}
	}

	public boolean isAutoBalUpdate() {
		return autoBalUpdate;
	}

	public void setAutoBalUpdate(boolean autoBalUpdate) {
		this.autoBalUpdate = autoBalUpdate;
	}

	public void setAutoBalUpdateString(String autoBalUpdate){
		this.autoBalUpdate = Layer2Util.isTrue(autoBalUpdate);
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		// Any other value is ignored and the previous sign, "P" by default, is kept.
		if("P".equals(sign) || "M".equals(sign)){
			this.sign = sign;
		}
	}

	public String getErrorRcode() {
		return errorRcode;
	}
	
	public void setErrorRcode(String errorRcode){
		this.errorRcode = errorRcode;
	}
	
	public int getAcctRegionIdEnd() {
		return acctRegionIdEnd;
	}

	public void setAcctRegionIdEnd(int acctRegionIdEnd) {
		this.acctRegionIdEnd = acctRegionIdEnd;
	}

	public int getAcctRegionIdStart() {
		return acctRegionIdStart;
	}

	public void setAcctRegionIdStart(int acctRegionIdStart) {
		this.acctRegionIdStart = acctRegionIdStart;
	}

	public TbAppointListInfo getAppointListInfo() {
		return appointListInfo;
	}

	public void setAppointListInfo(TbAppointListInfo appointListInfo) {
		this.appointListInfo = appointListInfo;
	}

	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}

	public Connection getConnection() {
		return conn;
	}

	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	public int getCustRegionIdEnd() {
		return custRegionIdEnd;
	}

	public void setCustRegionIdEnd(int custRegionIdEnd) {
		this.custRegionIdEnd = custRegionIdEnd;
	}

	public int getCustRegionIdStart() {
		return custRegionIdStart;
	}

	public void setCustRegionIdStart(int custRegionIdStart) {
		this.custRegionIdStart = custRegionIdStart;
	}

	public TbTermBatchInfo getTermBatchInfo() {
		return termBatchInfo;
	}

	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {
		this.termBatchInfo = termBatchInfo;
	}
	
	/**
	 * Clears the derived state of the previous row so one bean can process rows in turn. The card,
	 * account and customer ids are cleared and only the one for the matching appoint type is set.
	 */
	public void remapDataFromAppointListInfo(){
		cardInfo = null;
		acctInfo = null;
		custInfo = null;
		bonusInfo = null;
		chipBonusBase = null;
		hostBonusBase = null;
		pbnldInfo = null;
		wrapperBonusInfo = null;
		// A card row replaces regionId with the card's region, so the configured value is restored
		// before the next row.
		regionId = configRegionId;
		bonusBase = "";
		realBalanceType = "";
		issMemId = "";
		balanceId = "";
		lmsInvoiceNo = "";
		batchAddDate = "";
		batchAddTime = "";
		batchCancelDate = "";
		batchCancelTime = "";
		cardNo = "";
		expiryDate = "";
		acctId = "";
		custId = "";
		// An appoint type other than C, A or U leaves all three ids and expiryDate empty.
		// prepareInfos then skips the entity lookups for that row.
		balanceType = appointListInfo.getAppointType();
		if("C".equals(balanceType)){
			cardNo = appointListInfo.getAppointId();
			expiryDate = appointListInfo.getExpiryDate();
		}else if("A".equals(balanceType)){
			acctId = appointListInfo.getAppointId();
			expiryDate = appointListInfo.getExpiryDate();
		}else if("U".equals(balanceType)){
			custId = appointListInfo.getAppointId();
			expiryDate = appointListInfo.getExpiryDate();
		}
		awardType = appointListInfo.getAwardType();
		progId = appointListInfo.getProgId();
		awardDate = appointListInfo.getCalBaseDay();
		// The bonus fields are not cleared above, so a type-2 row keeps the values of an earlier
		// type-1 row. Only the type-1 paths read them.
		if(AWARDTYPE_1.equals(awardType)){
			bonusId = appointListInfo.getBonusId();
			bonusSdate = appointListInfo.getBonusSdate();
			bonusEdate = appointListInfo.getBonusEdate();
			bonusQty = appointListInfo.getBonusQty();			
		}
		desc = appointListInfo.getAppointListDesc();
		infile = appointListInfo.getInfile();
	}
	
	protected void queryCardInfo(){
		// Finds the card by number and expiry date, limited to status 1, 2 or 3. If several rows
		// match, the first is taken and a warning is logged. If none match or the query fails,
		// cardInfo stays null and prepareInfos rejects the row.
		StringBuffer where = new StringBuffer();
		where.append("CARD_NO = " + StringUtil.toSqlValueWithSQuote(cardNo));
		where.append(" AND ");
		where.append("EXPIRY_DATE = " + StringUtil.toSqlValueWithSQuote(expiryDate));
		where.append(" AND ");
		where.append("STATUS IN ('1', '2', '3')");
		try{
			Vector results = new Vector();
			TbCardMgr mgr = new TbCardMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			// Only the first match is used.
			if(results.size() >= 1){
				cardInfo = (TbCardInfo)results.get(0);
			}
			if(results.size() > 1){
				log.warn("queryCardInfo has multiple(" + results.size() + ")!");				
			}
		}catch(Exception ignore){
			cardInfo = null;
			log.warn("queryCardInfo error:" + ignore.getMessage());
		}
	}

	protected void queryAcctInfo(String regionId, String acctId){
		// The parameters shadow the fields of the same name. A card row passes the card's region
		// and account id, and an account row passes the region and account id that prepareInfos
		// derived.
		StringBuffer where = new StringBuffer();
		where.append("REGION_ID = " + StringUtil.toSqlValueWithSQuote(regionId));
		where.append(" AND ");
		where.append("ACCT_ID = " + StringUtil.toSqlValueWithSQuote(acctId));
		try{
			Vector results = new Vector();
			TbAcctMgr mgr = new TbAcctMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			if(results.size() >= 1){
				acctInfo = (TbAcctInfo)results.get(0);
			}
			if(results.size() > 1){
				log.warn("queryAcctInfo has multiple(" + results.size() + ")!");				
			}
		}catch(Exception ignore){
			acctInfo = null;
			log.warn("queryAcctInfo error:" + ignore.getMessage());
		}
	}

	protected void queryCustInfo(String regionId, String custId){
		// Same pattern as queryAcctInfo. A miss leaves custInfo null, and only customer rows treat
		// that as an error.
		StringBuffer where = new StringBuffer();
		where.append("REGION_ID = " + StringUtil.toSqlValueWithSQuote(regionId));
		where.append(" AND ");
		where.append("CUST_ID = " + StringUtil.toSqlValueWithSQuote(custId));
		try{
			Vector results = new Vector();
			TbCustMgr mgr = new TbCustMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			if(results.size() >= 1){
				custInfo = (TbCustInfo)results.get(0);
			}
			if(results.size() > 1){
				log.warn("queryCustInfo has multiple(" + results.size() + ")!");				
			}
		}catch(Exception ignore){
			custInfo = null;
			log.warn("queryCustInfo error:" + ignore.getMessage());
		}
	}

	protected void queryAwardProgInfo(){
		// This field is not cleared by remapDataFromAppointListInfo, but it is reassigned on every
		// call, and any exception sets it to null.
		try{
			awardProgInfo = Layer2Util.getAppointAwardProg(conn, progId);
		}catch(Exception ignore){
			awardProgInfo = null;
			log.warn("queryAwardProgInfo error:" + ignore.getMessage());
		}
	}

	protected void queryBonusInfo(){
		try{
			TbBonusMgr mgr = new TbBonusMgr(conn);
			// Loads the bonus by bonusId. Any exception sets bonusInfo to null, which prepareInfos
			// then rejects.
			bonusInfo = mgr.querySingle(bonusId);
		}catch(Exception ignore){
			bonusInfo = null;
			log.warn("queryBonusInfo error:" + ignore.getMessage());
		}
	}
	
	protected void prepareInfos() throws Exception{
		// The order matters: remap first, then the entity lookups for the row type, then the bonus
		// lookup (award type 1 only), then the award program. Each required lookup that comes back
		// null throws, which fails the row.
		remapDataFromAppointListInfo();
		if("C".equals(balanceType)){
			queryCardInfo();
			if(cardInfo == null){	
				throw new Exception("cardInfo is null for '" + cardNo + ":" + expiryDate + "'!");
			}
			// The card's region replaces the configured one, so the account and customer lookups
			// and all later records use the card's region.
			regionId = cardInfo.getRegionId();
			queryAcctInfo(regionId, cardInfo.getAcctId());
			queryCustInfo(regionId, cardInfo.getCustId());
		}else if("A".equals(balanceType)){
			// Only when no region is configured. An id shorter than the end offset makes substring
			// throw, which fails the row.
			if(StringUtil.isEmpty(regionId)){
				if(!(acctRegionIdEnd - acctRegionIdStart > 0 && acctRegionIdEnd - acctRegionIdStart <= 8)){
					throw new Exception("invalid acctRegionIdStart(" + acctRegionIdStart + "), acctRegionIdEnd(" + acctRegionIdEnd + ") setting!");
				}
				regionId = acctId.substring(acctRegionIdStart, acctRegionIdEnd); 				
				acctId = acctId.substring(0, acctRegionIdStart) + acctId.substring(acctRegionIdEnd);
			}
			queryAcctInfo(regionId, acctId);
			if(acctInfo == null){	
				throw new Exception("acctInfo is null for '" + regionId + ":" + acctId + "'!");
			}
			// The customer is looked up through the account. A miss is tolerated here.
			queryCustInfo(regionId, acctInfo.getCustId());
		}else if("U".equals(balanceType)){
			if(StringUtil.isEmpty(regionId)){
				if(!(custRegionIdEnd - custRegionIdStart > 0 && custRegionIdEnd - custRegionIdStart <= 8)){
					throw new Exception("invalid custRegionIdStart(" + custRegionIdStart + "), custRegionIdEnd(" + custRegionIdEnd + ") setting!");
				}
				regionId = custId.substring(custRegionIdStart, custRegionIdEnd); 				
				custId = custId.substring(0, custRegionIdStart) + custId.substring(custRegionIdEnd);
			}
			queryCustInfo(regionId, custId);
			if(custInfo == null){
				throw new Exception("custInfo is null for '" + regionId + ":" + custId + "'!");
			}
		}
		// Only direct awards name a bonus. Type-2 awards leave the bonus to the campaign logic.
		if(AWARDTYPE_1.equals(awardType)){
			queryBonusInfo();
			if(bonusInfo == null){
				throw new Exception("bonusInfo is null for '" + bonusId + "'!");
			}
		}
		queryAwardProgInfo();
		if(awardProgInfo == null){
			throw new Exception("awardProgInfo is null for '" + progId + "'!");
		}
	}
	
	protected void checkBonusBase() throws Exception{
		// Card rows only. The bases are fetched by kind "C" (chip) and "H" (host). At least one
		// must exist, a chip base must have balance type C, and a host base must have C, A or U.
		if(!StringUtil.isEmpty(cardNo) && !StringUtil.isEmpty(expiryDate)){
			chipBonusBase = Layer2Util.getBonusBase(conn, cardNo, expiryDate, "C");
			hostBonusBase = Layer2Util.getBonusBase(conn, cardNo, expiryDate, "H");
			if(!(chipBonusBase != null || hostBonusBase != null)){
				throw new Exception("no chipBonusBase and no hostBonusBase!");
			}
			if(!(chipBonusBase == null || Layer2Util.isInArray(chipBonusBase.getBalanceType(), new String[]{"C"}))){
				throw new Exception("invalid balanceType in chipBonusBase");
			}
			if(!(hostBonusBase == null || Layer2Util.isInArray(hostBonusBase.getBalanceType(), new String[]{"C", "A", "U"}))){
				throw new Exception("invalid balanceType in hostBonusBase");
			}
		}
	}
	
	protected void checkBalanceTypeBonusId() throws Exception{
		// Rules checked: 'H' bonuses need a host base on a card row (an account or customer row
		// has no card, and books to its own balance), 'P' bonuses only go to cards, 'C' bonuses
		// need a chip base and never go to accounts or customers, and for accounts or customers a
		// host base must hold that same balance type.
		if("H".equals(bonusInfo.getBonusType())){
			if(hostBonusBase == null && "C".equals(balanceType)){
				throw new Exception("bonusType is 'H' but no hostBonusBase!");
			}
		}
		if("P".equals(bonusInfo.getBonusType())){
			if(!("C".equals(balanceType))){
				throw new Exception("bonusType is 'P' but balanceType != C!");
			}
		}
		if("C".equals(balanceType)){
			if("C".equals(bonusInfo.getBonusType())){
				if(!(chipBonusBase != null)){
					throw new Exception("bonusType is 'C' but no chipBonusBase!");
				}
			}
		}else if("A".equals(balanceType) || "U".equals(balanceType)){
			if("C".equals(bonusInfo.getBonusType())){
				throw new Exception("bonusType is 'C' but balanceType is A or U!");
			}
			if(!(hostBonusBase == null || balanceType.equals(hostBonusBase.getBalanceType()))){
				throw new Exception("hostBonusBase.getBalanceType() != balanceType!");
			}
		}
	}
	
	protected void computeBonuseBase() throws Exception{
		// Decides where the bonus is booked. bonusBase comes from the bonus type, and
		// realBalanceType is the balance the bonus lands on. A bonus type other than C, H or P
		// keeps the values computeAwardType2 set. For example, a "P" bonus on a card with no chip
		// base and a host base of type A gives bonusBase "H", realBalanceType "A" and balanceId
		// equal to the card's acctId.
		if("C".equals(bonusInfo.getBonusType())){
			bonusBase = "C";
			realBalanceType =  balanceType;
		}else if("H".equals(bonusInfo.getBonusType())){
			bonusBase = "H";
			// Without a host base, which is the case for every account and customer row, the bonus
			// is booked to the row's own balance type.
			realBalanceType = hostBonusBase == null ? balanceType : hostBonusBase.getBalanceType();
		}else if("P".equals(bonusInfo.getBonusType())){
			if("C".equals(balanceType)){
				if(chipBonusBase == null && hostBonusBase != null){
					//chipBonusBase == null but hostBonusBase != null
					bonusBase = "H";
					realBalanceType = hostBonusBase.getBalanceType();
				}else{
					//(chipBonusBase != null and hostBonusBase != null) or
					//(chipBonusBase != null and hostBonusBase == null)					
					bonusBase = "C";
					realBalanceType = balanceType;
				}
			}else if("A".equals(balanceType) || "U".equals(balanceType)){
				if(!(hostBonusBase.getBalanceType().equals(balanceType))){
					throw new Exception("bonusType is 'P' and balanceType in (A, U) but hostBonusBase.getBalanceType() != balanceType!");
				}
				bonusBase = "H";
				realBalanceType = balanceType;
			}
		}
		// For card rows, acctId and custId were filled from the card by computeAwardType2, so any
		// realBalanceType finds its id.
		if("C".equals(realBalanceType)){
			balanceId =  cardNo;
		}else if("A".equals(realBalanceType)){
			balanceId = acctId;
		}else if("U".equals(realBalanceType)){
			balanceId = custId;
		}
	}
	
	protected void recomputePointDates() throws Exception{
		// Only accumulated points, nature "P", get new dates. The dates depend on realBalanceType,
		// so computeBonuseBase must run first. If ComputeDateUtil returns null, the row's own
		// dates are kept.
		if(!("P".equals(bonusInfo.getBonusNature()))){
			//不是累計點數就以appointList的sdate,edate為主
			return;
		}
		SdateEdateInfo sdateEdateInfo = ComputeDateUtil.computeDate(conn, bonusId, realBalanceType, awardDate, cardInfo, custInfo);
		if(sdateEdateInfo != null){
			//重算累計點數的sdate, edate
			bonusSdate = sdateEdateInfo.getSDate(); 
			bonusEdate = sdateEdateInfo.getEDate();			 
		}
	}
	
	protected void computeAwardType1() throws Exception{
		// computeAwardType2 fills the ids and a first bonusBase from the program,
		// computeBonuseBase then overrides them from the bonus type, and the recomputed dates need
		// the final realBalanceType. A fresh invoice number is drawn for the batch date.
		computeAwardType2();
		computeBonuseBase();
		recomputePointDates();
		lmsInvoiceNo = SequenceGenerator.getLmsInvoiceNo(conn, batchDate);
	}
	
	protected boolean insertAwardPbnld() throws Exception{
		// Records the award as a pbnld entry with fixed rule "9999" and codes 7817/8807. The entry
		// is limited by sqlCmd to this program with NORMAL_APPOINT 'A'. Any rcode other than
		// "0000" throws with the entry's error message. handleAwardType1 ignores the returned flag
		// and reads pbnldInfo's return status instead.
		pbnldInfo = new BatchAppointPbnldInfo();
		pbnldInfo.setProgId(progId);
		pbnldInfo.setRuleId("9999");
		pbnldInfo.setProgForWho(realBalanceType);
		pbnldInfo.setCardNo(cardNo);
		pbnldInfo.setExpiryDate(expiryDate);
		pbnldInfo.setAcctId(acctId);
		pbnldInfo.setCustId(custId);
		pbnldInfo.setIssRegionId(regionId);
		pbnldInfo.setLmsInvoiceNo(lmsInvoiceNo);
		pbnldInfo.setBonusId(bonusId);
		pbnldInfo.setBonusSDate(bonusSdate);
		pbnldInfo.setBonusEDate(bonusEdate);
		// bonusQty comes from the row and must be non-null here.
		pbnldInfo.setBonusQty(bonusQty.doubleValue());
		pbnldInfo.setTransFrom("L");//來源 
		pbnldInfo.setMerchId(DEFAULT_MERCHID);
		pbnldInfo.setTermId(DEFAULT_TERMID);
		pbnldInfo.setCreditAuthAmt(0.0);
		pbnldInfo.setCreditAuthCode(DEFAULT_CREDITAUTHCODE);
		pbnldInfo.setTransDate(batchAddDate);
		pbnldInfo.setTransTime(batchAddTime);
		pbnldInfo.setPCode("7817");
		pbnldInfo.setTxnCode("8807");
		pbnldInfo.setSign("P");
		pbnldInfo.setSqlCmd("PROG_ID = " + StringUtil.toSqlValueWithSQuote(progId) + " AND NORMAL_APPOINT = 'A'");
		AwardExtend award = new AwardExtend();
		boolean ret = award.batchAppointInsertPbnld(conn, pbnldInfo);
		if(!"0000".equals(pbnldInfo.getRcode())){
			throw new Exception(pbnldInfo.getErrMsg());
		}
		return ret;
	}

	protected String makeInsertTransSQL(String origLmsInvoiceNo, String lmsInvoiceNo){
		// Builds one tbTrans insert. On an award origLmsInvoiceNo is empty. On a cancel it carries
		// the award's invoice, and lmsInvoiceNo carries the new cancel invoice.
		TbTransInfo info = new TbTransInfo();
		info.setTxnSrc("L");//來源
		info.setOnlineFlag("O");
		info.setAcqMemId(DEFAULT_ACQMEMID);
		info.setIssMemId(issMemId);
		info.setMerchId(DEFAULT_MERCHID);
		info.setStoreCounterId("");
		info.setTermId(DEFAULT_TERMID);
		info.setBatchNo(termBatchInfo.getBatchNo());
		info.setTermSettleDate(termBatchInfo.getTermSettleDate());
		info.setTermSettleTime("000000");
		info.setCardNo(cardNo);
		info.setExpiryDate(expiryDate);
		info.setOrigLmsInvoiceNo(origLmsInvoiceNo);
		info.setLmsInvoiceNo(lmsInvoiceNo);
		//↓依sign決定
		if("P".equals(sign)){
			info.setPCode("7817");//百貨公司POS交易過帳
			info.setTxnDate(batchAddDate);
			info.setTxnTime(batchAddTime);			
		}else if("M".equals(sign)){
			info.setPCode("7818");//百貨公司POS交易退貨
			info.setTxnDate(batchCancelDate);
			info.setTxnTime(batchCancelTime);
		}
		info.setCreditAuthCode(DEFAULT_CREDITAUTHCODE);
		info.setCreditAuthAmt(new Double(0));
		info.setTxnAmt(new Double(0));
		info.setTxnRedeemAmt(new Double(0));
		info.setRespCode("00");
		info.setCurrencyCode("");
		info.setStatus("1");//狀態
		info.setCutDate(batchDate);//批次日期
		info.setCutTime("000000");
		info.setInfile(infile);//Infile
		// Partition month and day come from the batch date. For a YYYYMMDD value they are MM and
		// DD.
		info.setParMon(batchDate.substring(4, 6));//parMon
		info.setParDay(batchDate.substring(6, 8));//parDay
		if("P".equals(sign)){
			// A bonus nature other than P or C leaves the host credit flag unset.
			if("P".equals(bonusInfo.getBonusNature())){
				info.setHostCrBonusFlag("10");//factBonus
			}else if("C".equals(bonusInfo.getBonusNature())){
				info.setHostCrBonusFlag("01");//liftBonus
			}
			// This is the same condition under which handleAwardType1 adds balance-update rows.
			// Both places must change together.
			if(hostBonusBase != null){
				if("C".equals(hostBonusBase.getBalanceType()) && "H".equals(bonusBase) && 
						"P".equals(bonusInfo.getBonusType()) && 
						"C".equals(bonusInfo.getBonusNature())){
					info.setBalUpdateGenFlag("01");
				}
			}
		}else if("M".equals(sign)){
			//取消時從pbnld中已下載的點數數出各類扣點flag
			String chipDigit1 = FLAGDIGIT_0;
			String chipDigit2 = FLAGDIGIT_0;
			String hostDigit1 = FLAGDIGIT_0;
			String hostDigit2 = FLAGDIGIT_0;
			String balDigit1 = FLAGDIGIT_0;
			String balDigit2 = FLAGDIGIT_0;
			// This local shadows the bonusInfo field, which the cancel path does not use here.
			BonusInfo bonusInfo = null;
			if(status1PbnldInfos != null){
				for(int i = 0; i < status1PbnldInfos.size(); i++){
					bonusInfo = (BonusInfo)status1PbnldInfos.get(i);
					if("C".equals(bonusInfo.getTbBonusInfo().getBonusType()) && "P".equals(bonusInfo.getTbBonusInfo().getBonusNature())){
						chipDigit1 = FLAGDIGIT_1;
						balDigit1 = FLAGDIGIT_1;
					}else if("C".equals(bonusInfo.getTbBonusInfo().getBonusType()) && "C".equals(bonusInfo.getTbBonusInfo().getBonusNature())){
						chipDigit2 = FLAGDIGIT_1;
						balDigit2 = FLAGDIGIT_1;
					}else if("H".equals(bonusInfo.getTbBonusInfo().getBonusType()) && "P".equals(bonusInfo.getTbBonusInfo().getBonusNature())){
						hostDigit1 = FLAGDIGIT_1;
					}else if("H".equals(bonusInfo.getTbBonusInfo().getBonusType()) && "C".equals(bonusInfo.getTbBonusInfo().getBonusNature())){
						hostDigit2 = FLAGDIGIT_1;
					}
				}
			}
			//chipCr 00,chipDb兩個digit,hostCr 00,hostDb兩個digit,balupd兩個digit
			info.setChipCrBonusFlag(FLAGDIGIT_00);
			info.setChipDbBonusFlag(chipDigit1 + chipDigit2);
			info.setHostCrBonusFlag(FLAGDIGIT_00);
			info.setHostDbBonusFlag(hostDigit1 + hostDigit2);
			info.setBalUpdateGenFlag(balDigit1 + balDigit2);
		}
		return info.toInsertSQL();
	}
	
	protected String makeInsertTransDtlSQL(String lmsInvoiceNo, BonusInfo aBonusInfo){
		// Builds one trans-detail row per bonus. The region, bonus base, balance type and balance
		// id must already be computed by computeAwardType2 and, for type 1, computeBonuseBase.
		TbTransDtlInfo info = new TbTransDtlInfo();
		info.setRegionId(regionId);
		info.setBonusBase(bonusBase);
		info.setBalanceType(realBalanceType);
		info.setBalanceId(balanceId);
		info.setCardNo(cardNo);
		info.setExpiryDate(expiryDate);
		info.setLmsInvoiceNo(lmsInvoiceNo);
		if("P".equals(sign)){
			info.setPCode("7817");
			info.setTxnCode("8807");
		}else if("M".equals(sign)){
			info.setPCode("7818");
			info.setTxnCode("8808");
		}
		info.setBonusId(aBonusInfo.getBonusId());
		info.setBonusSdate(aBonusInfo.getBonusSDate());
		info.setBonusEdate(aBonusInfo.getBonusEDate());
		info.setBonusQty(new Double(aBonusInfo.getBonusQtySum()));
		info.setParMon(batchDate.substring(4, 6));
		info.setParDay(batchDate.substring(6, 8));
		return info.toInsertSQL();
	}

	protected String makeBalSQL(BonusInfo aBonusInfo) throws Exception{
		// Returns an empty string when realBalanceType is none of C, A or U. The quantity passed
		// is the BonusInfo's summed quantity.
		String balSQL = "";
		String txnCode = "";
		//update 哪個table -> realBalanceType決定
		if("P".equals(sign)){
			txnCode = "8807";//交易類別:展延
		}else if("M".equals(sign)){
			txnCode = "8808";//交易類別:取消延展 
		}
		if("C".equals(realBalanceType)){
			TbCardBalInfo cardBalInfo = BalanceUtil.makeCardBalInfo(cardNo, expiryDate, aBonusInfo);
			balSQL = BalanceUtil.makeCardBalSQL(conn, cardBalInfo, txnCode, aBonusInfo.getBonusQtySum());
		}else if("A".equals(realBalanceType)){
			TbAcctBalInfo acctBalInfo = BalanceUtil.makeAcctBalInfo(regionId, acctId, aBonusInfo);
			balSQL = BalanceUtil.makeAcctBalSQL(conn, acctBalInfo, txnCode, aBonusInfo.getBonusQtySum());
			
		}else if("U".equals(realBalanceType)){
			TbCustBalInfo custBalInfo = BalanceUtil.makeCustBalInfo(regionId, custId, aBonusInfo);
			balSQL = BalanceUtil.makeCustBalSQL(conn, custBalInfo, txnCode, aBonusInfo.getBonusQtySum());
		}
		return balSQL;
	}
	
	protected String makeInsertBalUpdateSQL(String lmsInvoiceNo){
		// Unlike tbTrans, the partition month and day come from the add or cancel date, not from
		// batchDate.
		TbBalUpdateInfo info = new TbBalUpdateInfo();
		info.setCardNo(cardNo);
		info.setExpiryDate(expiryDate);
		info.setLmsInvoiceNo(lmsInvoiceNo);
		info.setAcqMemId(DEFAULT_ACQMEMID);
		info.setIssMemId(issMemId);
		info.setMerchId(DEFAULT_MERCHID);
		info.setStoreCounterId("");
		info.setTermId(DEFAULT_TERMID);
		info.setBatchNo(termBatchInfo.getBatchNo());
		if("P".equals(sign)){
			info.setPCode("7817");
			info.setTxnDate(batchAddDate);
			info.setTxnTime(batchAddTime);
			info.setParMon(batchAddDate.substring(4, 6));
			info.setParDay(batchAddDate.substring(6, 8));
		}else if("M".equals(sign)){
			info.setPCode("7818");
			info.setTxnDate(batchCancelDate);
			info.setTxnTime(batchCancelTime);
			info.setParMon(batchCancelDate.substring(4, 6));
			info.setParDay(batchCancelDate.substring(6, 8));
		}
		return info.toInsertSQL();
	}
	
	protected String makeInsertBalUpdateDtlSQL(String lmsInvoiceNo, BonusInfo aBonusInfo){
		// The detail is always written with status "0" (not downloaded). Its sign follows the run,
		// so a cancel writes an "M" detail.
		TbBalUpdateDtlInfo info = new TbBalUpdateDtlInfo();
		info.setCardNo(cardNo);
		info.setExpiryDate(expiryDate);
		info.setLmsInvoiceNo(lmsInvoiceNo);
		info.setBonusId(aBonusInfo.getBonusId());
		info.setBonusSdate(aBonusInfo.getBonusSDate());
		info.setBonusEdate(aBonusInfo.getBonusEDate());
		info.setBonusQty(new Double(aBonusInfo.getBonusQtySum()));
		info.setStatus(STATUS_NOTDOWNLOAD);//狀態
		if("P".equals(sign)){
			info.setSign("P");
			info.setParMon(batchAddDate.substring(4, 6));
			info.setParDay(batchAddDate.substring(6, 8));
		}else if("M".equals(sign)){
			info.setSign("M");
			info.setParMon(batchCancelDate.substring(4, 6));
			info.setParDay(batchCancelDate.substring(6, 8));
		}
		return info.toInsertSQL();
	}
	
	protected ExecuteSqlsInfo handleAwardType1() throws Exception{//直接發點
		// errorRcode is set before each stage, so an exception leaves the code of the stage that
		// failed, readable through getErrorRcode. It returns to "2791" once the pbnld insert
		// succeeds.
		errorRcode = "2724";//發點資料不正確
		computeAwardType1();
		// Must follow computeAwardType1, because the wrapper copies bonusSdate and bonusEdate
		// after they may have been recomputed.
		makeWrapperBonusInfo();
		errorRcode = "2725";//產生PBNLD錯誤
		insertAwardPbnld();
		errorRcode = "2791";//執行錯誤
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);
		// Trans, detail and balance SQL are added only when the pbnld insert reports status "1"
		// and the bonus is host-based. A chip-based award gets none of these three here.
		if("1".equals(pbnldInfo.getReturnStatus()) && "H".equals(bonusBase)){// returnStatus=1 表成功
			sqlsInfo.addSql(makeInsertTransSQL("", lmsInvoiceNo));
			sqlsInfo.addSql(makeInsertTransDtlSQL(lmsInvoiceNo, wrapperBonusInfo));
			sqlsInfo.addSql(makeBalSQL(wrapperBonusInfo));						
		}
		// Adds a balance-update header and detail for a host-based "P" bonus of nature "C" when
		// the host base is type C. This matches the "01" balUpdateGenFlag set in
		// makeInsertTransSQL.
		if(hostBonusBase != null && "C".equals(hostBonusBase.getBalanceType()) && "H".equals(bonusBase) && 
				"P".equals(bonusInfo.getBonusType()) &&
				"C".equals(bonusInfo.getBonusNature())){
			sqlsInfo.addSql(makeInsertBalUpdateSQL(lmsInvoiceNo));
			sqlsInfo.addSql(makeInsertBalUpdateDtlSQL(lmsInvoiceNo,wrapperBonusInfo));						
		}
		// Marks the row as added with the run's time, rcode "0000" and the new invoice. Its update
		// SQL goes last.
		appointListInfo.setBatchAddDate(batchAddDate);
		appointListInfo.setBatchAddTime(batchAddTime);
		appointListInfo.setBatchAddRcode("0000");//處理完畢
		appointListInfo.setLmsInvoiceNo(lmsInvoiceNo);
		sqlsInfo.addSql(appointListInfo.toUpdateSQL());		
		return sqlsInfo;
	}
	
	protected void computeAwardType2() throws Exception{
		// Takes bonusBase from the award program. A chip base is rejected for account and customer
		// rows, which have no chip. computeBonuseBase later overrides this value for type-1 rows.
		bonusBase = awardProgInfo.getHostChip();
		if("C".equals(bonusBase) && ("A".equals(balanceType) || "U".equals(balanceType))){
			throw new Exception("bonusBase is 'C' but balanceType is ['A','U']!");			
		}
		if("C".equals(balanceType)){
			// cardInfo, or acctInfo for account rows, is non-null here, because prepareInfos
			// throws otherwise. Customer rows keep acctId empty.
			acctId = cardInfo.getAcctId();
			custId = cardInfo.getCustId();
			issMemId = cardInfo.getMemId();
		}else if("A".equals(balanceType)){
			custId = acctInfo.getCustId();
			cardNo = DEFAULT_CARDNO;
			expiryDate = DEFAULT_EXPIRYDATE;
			issMemId = DEFAULT_ISSMEMID;
		}else if("U".equals(balanceType)){
			cardNo = DEFAULT_CARDNO;
			expiryDate = DEFAULT_EXPIRYDATE;
			issMemId = DEFAULT_ISSMEMID;
		}
		// A host base redirects booking to its own balance type. Otherwise the row's type is used.
		if("H".equals(bonusBase) && hostBonusBase != null){
			realBalanceType = hostBonusBase.getBalanceType();
		}else{
			realBalanceType = balanceType;
		}
		if("C".equals(realBalanceType)){
			balanceId =  cardNo;
		}else if("A".equals(realBalanceType)){
			balanceId = acctId;
		}else if("U".equals(realBalanceType)){
			balanceId = custId;
		}
	}
	
	protected CampaignInfo makeCampaignInfo(){
		// Describes the award to the campaign beans as a zero-amount posting (codes 7817/8807) at
		// the run's add time. Card, base, customer and account data are passed only when they were
		// loaded.
		CampaignInfo campaignInfo = new CampaignInfo();
		campaignInfo.setCheck(false);//不須執行checkCallCp
		campaignInfo.setCalledBy("L");
		//↓參數 組CampaignInfo
		campaignInfo.setProgId(progId);
		campaignInfo.setCardNo(cardNo);
		campaignInfo.setExpiryDate(expiryDate);
		if(cardInfo != null){
			campaignInfo.setCardInfo(cardInfo);
		}
		if(chipBonusBase != null){
			campaignInfo.setChipBonusBase(chipBonusBase);
		}
		if(hostBonusBase != null){
			campaignInfo.setHostBonusBase(hostBonusBase);
		}
		if(custInfo != null){
			campaignInfo.setCustInfo(custInfo);
		}
		if(acctInfo != null){
			campaignInfo.setAcctInfo(acctInfo);
		}
		campaignInfo.setAcquireId(DEFAULT_ACQMEMID);
		campaignInfo.setMerchId(DEFAULT_MERCHID);
		campaignInfo.setTermId(DEFAULT_TERMID);
		campaignInfo.setStoreCounterId("");
		campaignInfo.setPCode("7817");//百貨公司POS交易過帳
		campaignInfo.setTxnCode("8807");//展延
		campaignInfo.setTransDate(batchAddDate);
		campaignInfo.setTransTime(batchAddTime);
		campaignInfo.setCurrencyCode("");
		campaignInfo.setCreditAuthAmt(0.0);
		campaignInfo.setTransAmt(0.0);
		campaignInfo.setRefundAmt(-1.0);//not specified
		campaignInfo.setTransFrom("B");
		campaignInfo.setCreditAuthCode(DEFAULT_CREDITAUTHCODE);
		campaignInfo.setOnUs("N");
		campaignInfo.setCountryCode("");
		campaignInfo.setMccCode("");
		return campaignInfo;
	}
	
	protected ExecuteSqlsInfo handleCallCampaign() throws Exception{//經由call cp發點
		// Card rows use CallCampaignBean and account or customer rows use CallCampaignAUBean. Each
		// one processes the campaign, reports the invoice number and hands back its SQL, which is
		// copied in order. For any other balance type the result is null.
		ExecuteSqlsInfo sqlsInfo = null;
		CallCampaignInfo ccInfo = null;		//CallCampaignInfo 基本資料
		ccInfo = new CallCampaignInfo();
		CampaignInfo campaignInfo = makeCampaignInfo();
		ccInfo.setCampaignInfo(campaignInfo);
		ccInfo.setBatchDate(batchDate);
		ccInfo.setBatchNo(termBatchInfo.getBatchNo());//BatchNo直接從對照檔取來
		ccInfo.setLocalCurrency("");
		ccInfo.setLocalAmt(0.0);
		ccInfo.setOnlineFlag("O");  //Optional
		ccInfo.setInfileName(infile);
		ccInfo.setInfileNameDate(termBatchInfo.getTermSettleDate());
		ccInfo.setGiftFlag(true);
		ccInfo.setTransTxnSrc("L");

		if("C".equals(balanceType)){
			CallCampaignBean ccBean = null;
			ccBean = new CallCampaignBean();
			ccBean.setCallCampaignInfo(ccInfo);
			ccBean.setConnection(conn);
			ccBean.process();
			lmsInvoiceNo = ccBean.getLmsInvoiceNo();
			List allSqls = ccBean.getAllSQLs();
			sqlsInfo = new ExecuteSqlsInfo();
			sqlsInfo.setCommit(false);
			sqlsInfo.setSavepoint(true);
			for(int i = 0; i < allSqls.size(); i++){
				String sql = (String)allSqls.get(i);
				sqlsInfo.addSql(sql); //tbBonusBase不用做了(call cp內部會做出)
			}
		}else if("A".equals(balanceType) || "U".equals(balanceType)){
			CallCampaignAUBean ccBean = null;
			ccBean = new CallCampaignAUBean();
			ccBean.setCallCampaignInfo(ccInfo);
			ccBean.setConnection(conn);
			ccBean.process();
			lmsInvoiceNo = ccBean.getLmsInvoiceNo();	
			List allSqls = ccBean.getAllSQLs();
			sqlsInfo = new ExecuteSqlsInfo();
			sqlsInfo.setCommit(false);
			sqlsInfo.setSavepoint(true);
			for(int i = 0; i < allSqls.size(); i++){
				String sql = (String)allSqls.get(i);
				sqlsInfo.addSql(sql); //tbBonusBase不用做了(call cp內部會做出)
			}
		}
		return sqlsInfo;
	}
	
	
	protected ExecuteSqlsInfo handleAwardType2() throws Exception{// call cp
		// computeAwardType2 must run first so that issMemId and the placeholder card fields are
		// set. A campaign failure leaves errorRcode at "2727".
		computeAwardType2();
		errorRcode = "2727";//call cp點數新增錯誤
		ExecuteSqlsInfo sqlsInfo = handleCallCampaign();
		errorRcode = "2791";//執行錯誤
		appointListInfo.setBatchAddDate(batchAddDate);
		appointListInfo.setBatchAddTime(batchAddTime);
		appointListInfo.setBatchAddRcode("0000");//處理完畢
		appointListInfo.setLmsInvoiceNo(lmsInvoiceNo);
		sqlsInfo.addSql(appointListInfo.toUpdateSQL());		
		return sqlsInfo;
	}
	
	protected void makeWrapperBonusInfo(){
		wrapperBonusInfo = new BonusInfo();
		wrapperBonusInfo.setBonusId(bonusId);
		wrapperBonusInfo.setBonusSDate(bonusSdate);
		wrapperBonusInfo.setBonusEDate(bonusEdate);
		wrapperBonusInfo.setBonusIdCnt(1);
		wrapperBonusInfo.setBonusQtySum(bonusQty.doubleValue());
		wrapperBonusInfo.setTbBonusInfo(bonusInfo);
	}
	
	/**
	 * 1.取得現在時間 （batchAddDate,batchAddTime）
	 * 2.依sign與awardType產生要執行的Sqls
	 * @throws Exception 
	 */
	public ExecuteSqlsInfo process() throws Exception{
		// Runs before the time stamp, so a row that fails its lookups throws before any invoice
		// number is drawn.
		prepareInfos();		
		ExecuteSqlsInfo sqlsInfo = null;
		// The first 8 characters of the timestamp are the date and the next 6 the time. Add and
		// cancel times are the same within one run, and only the pair that matches the sign is
		// written.
		String dateTime = DateUtil.getTodayString();
		batchAddDate = dateTime.substring(0, 8);
		batchAddTime = dateTime.substring(8, 14);
		batchCancelDate = batchAddDate;
		batchCancelTime = batchAddTime;
		// Type 2 skips checkBalanceTypeBonusId because no bonus record is loaded for it. Under
		// sign "P", an award type other than 1 or 2 returns null.
		if("P".equals(sign)){
			if(AWARDTYPE_1.equals(awardType)){
				checkBonusBase();
				checkBalanceTypeBonusId();
				sqlsInfo = handleAwardType1();
			}else if(AWARDTYPE_2.equals(awardType)){
				checkBonusBase();
				sqlsInfo = handleAwardType2();
			}
		}else if("M".equals(sign)){//cancelMethod
			// Repeats the award's balance routing so the reversal hits the same balance. No new
			// award invoice is drawn and no dates are recomputed, because the cancel invoice comes
			// from handleAppointCancel.
			if(AWARDTYPE_1.equals(awardType)){
				checkBonusBase();
				checkBalanceTypeBonusId();
				computeAwardType2();
				computeBonuseBase();
			}else if(AWARDTYPE_2.equals(awardType)){
				checkBonusBase();
				computeAwardType2();
			}
			errorRcode = "2731";//取消發點失敗
			handleAppointCancel();
			errorRcode = "2791";//執行錯誤
			// Runs after the cancel call, which fills cancelPbnldInfo's content list.
			splitPbnldInfosByStatus();
			sqlsInfo = handlePbnldInfos();
		}
		return sqlsInfo;
	}
	
	protected void handleAppointCancel() throws Exception{
		// The original invoice is the one stored on the row when it was awarded. The new cancel
		// invoice is drawn for the batch date.
		origLmsInvoiceNo = appointListInfo.getLmsInvoiceNo();
		if("M".equals(sign)){
			cancelLmsInvoiceNo = SequenceGenerator.getLmsInvoiceNo(conn, batchDate);
		}
		cancelPbnldInfo = new BatchAppointCancelPbnldInfo();
		cancelPbnldInfo.setCardNo(cardNo);
		cancelPbnldInfo.setExpiryDate(expiryDate);
		cancelPbnldInfo.setLmsInvoiceNo(origLmsInvoiceNo);
		cancelPbnldInfo.setRefundCancelLmsInvoiceNo(cancelLmsInvoiceNo);
		cancelPbnldInfo.setPCode("7818");
		cancelPbnldInfo.setTxnCode("8808");
		cancelPbnldInfo.setTxnSrc("L");
		cancelPbnldInfo.setTransDate(batchCancelDate);
		cancelPbnldInfo.setTransTime(batchCancelTime);
		AwardExtend awardExtend = new AwardExtend();
		boolean ret = awardExtend.batchAppointCancelPbnld(conn, cancelPbnldInfo);
		// A false result from AwardExtend fails the row under errorRcode "2731".
		if(!ret){
			throw new Exception("handleAppointCancel error:" + cancelPbnldInfo.getErrMsg());
		}
	}
	
	/**
	 * 依pbnld中的狀態將點數分為未下載(0)與已下載(1)兩群
	 * @throws Exception
	 */
	protected void splitPbnldInfosByStatus() throws Exception{
		// For example, a single downloaded host "H" entry lands in status1PbnldInfos and sets
		// needInsertTrans but not needInsertBal. Entries with any status other than "0" or "1" are
		// dropped. needInsertBal is checked for entries of either status.
		status0PbnldInfos = new ArrayList();
		status1PbnldInfos = new ArrayList();
		needInsertTrans = false;
		needInsertBal = false;
		for(int i = 0; i < cancelPbnldInfo.getPbnldContentInfoList().size(); i++){
			PbnldContentInfo pbnldContentInfo = (PbnldContentInfo)cancelPbnldInfo.getPbnldContentInfoList().get(i);
			BonusInfo pbnldBonusInfo = new BonusInfo();
			// Each entry's bonus record is loaded, because its type and nature drive the flags and
			// the SQL that follow.
			TbBonusInfo tbBonusInfo = Layer2Util.getBonusInfo(conn, pbnldContentInfo.getBonusId());
			pbnldBonusInfo.setBonusId(pbnldContentInfo.getBonusId());
			pbnldBonusInfo.setBonusIdCnt(1.0);
			pbnldBonusInfo.setBonusSDate(pbnldContentInfo.getBonusSDate());
			pbnldBonusInfo.setBonusEDate(pbnldContentInfo.getBonusEDate());
			pbnldBonusInfo.setBonusQtySum(pbnldContentInfo.getBonusQty());
			pbnldBonusInfo.setTbBonusInfo(tbBonusInfo);
			if(("C".equals(tbBonusInfo.getBonusType()) || 
					"P".equals(tbBonusInfo.getBonusType()))){
				needInsertBal = true;
			}
			if(STATUS_NOTDOWNLOAD.equals(pbnldContentInfo.getStatus())){
				status0PbnldInfos.add(pbnldBonusInfo);
			}else if(STATUS_DOWNLOADED.equals(pbnldContentInfo.getStatus())){
				status1PbnldInfos.add(pbnldBonusInfo);
				needInsertTrans = true;
			}
		}
		// With autoBalUpdate off, neither trans nor balance-update SQL is written.
		if(!autoBalUpdate){
			needInsertTrans = false;
			needInsertBal = false;
		}
	}
	
	/**
	 * status1的pbnld部分寫入tbTrans, tbTransDtl, tbBalUpdate, tbBalUpdateDtl
	 * status0 的pbnld 部分只寫tbAppointListCancel
	 */
	public ExecuteSqlsInfo handlePbnldInfos() throws Exception{
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);
		//----------------------------------------------------------------------------------
		if(autoBalUpdate && needInsertTrans){
			sqlsInfo.addSql(makeInsertTransSQL(origLmsInvoiceNo, cancelLmsInvoiceNo));
			for(int i = 0; i < status1PbnldInfos.size(); i++){
				BonusInfo pbnldBonusInfo = (BonusInfo)status1PbnldInfos.get(i);
				sqlsInfo.addSql(makeInsertTransDtlSQL(cancelLmsInvoiceNo, pbnldBonusInfo));					
			}
		}
		// Writes one balance-update header, but details only for downloaded chip or "P" entries.
		if(autoBalUpdate && needInsertBal){
			sqlsInfo.addSql(makeInsertBalUpdateSQL(cancelLmsInvoiceNo));
			for(int i = 0; i < status1PbnldInfos.size(); i++){
				BonusInfo pbnldBonusInfo = (BonusInfo)status1PbnldInfos.get(i);
				if("C".equals(pbnldBonusInfo.getTbBonusInfo().getBonusType()) || 
						"P".equals(pbnldBonusInfo.getTbBonusInfo().getBonusType())){
					sqlsInfo.addSql(makeInsertBalUpdateDtlSQL(cancelLmsInvoiceNo, pbnldBonusInfo));					
				}
			}
		}
		//----------------------------------------------------------------------------------
		if(autoBalUpdate){
			// Every downloaded entry is reversed on its balance, whatever its bonus type.
			for(int i = 0; i < status1PbnldInfos.size(); i++){
				BonusInfo pbnldBonusInfo = (BonusInfo)status1PbnldInfos.get(i);
				sqlsInfo.addSql(makeBalSQL(pbnldBonusInfo));									
			}
		}
		//----------------------------------------------------------------------------------
		for(int i = 0; i < status1PbnldInfos.size(); i++){
			BonusInfo pbnldBonusInfo = (BonusInfo)status1PbnldInfos.get(i);
			// Downloaded entries are logged as "2" when balances were reversed here and as "9"
			// otherwise. Entries not yet downloaded are logged as "1".
			String cancelStatue = "9";
			if(autoBalUpdate){
				cancelStatue = "2";
			}else{
				cancelStatue = "9";
			}
			sqlsInfo.addSql(makeInsertAppointListCancelSQL(pbnldBonusInfo, cancelStatue));	
		}
		for(int i = 0; i < status0PbnldInfos.size(); i++){
			BonusInfo pbnldBonusInfo = (BonusInfo)status0PbnldInfos.get(i);
			sqlsInfo.addSql(makeInsertAppointListCancelSQL(pbnldBonusInfo, "1"));
		}
		//----------------------------------------------------------------------------------
		appointListInfo.setBatchCancelDate(batchCancelDate);
		appointListInfo.setBatchCancelTime(batchCancelTime);
		appointListInfo.setBatchCancelRcode("0000");//處理完畢
		sqlsInfo.addSql(appointListInfo.toUpdateSQL());		
		return sqlsInfo;
	}
	
	protected String makeInsertAppointListCancelSQL(BonusInfo aBonusInfo, String cancelStatus){//as log
		// Writes one log row per cancelled entry. It copies the row's identity and its original
		// invoice, and takes the partition from the row's addDate, which must hold at least 8
		// characters.
		TbAppointListCancelInfo info = new TbAppointListCancelInfo();
		info.setAppointType(appointListInfo.getAppointType());
		info.setAppointId(appointListInfo.getAppointId());
		info.setExpiryDate(appointListInfo.getExpiryDate());
		info.setLmsInvoiceNo(appointListInfo.getLmsInvoiceNo());
		info.setAddDate(appointListInfo.getAddDate());
		info.setAddTime(appointListInfo.getAddTime());
		info.setBonusId(aBonusInfo.getBonusId());
		info.setBonusSdate(aBonusInfo.getBonusSDate());
		info.setBonusEdate(aBonusInfo.getBonusEDate());
		info.setBonusQty(new Double(aBonusInfo.getBonusQtySum()));
		info.setCancelStatus(cancelStatus);
		info.setCancelLmsInvoiceNo(cancelLmsInvoiceNo);
		info.setAlSerno(appointListInfo.getAlSerno());
		info.setParMon(appointListInfo.getAddDate().substring(4, 6));
		info.setParDay(appointListInfo.getAddDate().substring(6, 8));
		return info.toInsertSQL();
	}	
}
