/*
 * Runs one card transaction through the host campaign, sorts the bonus coupons it awards and turns
 * them into insert and balance SQL strings for a batch job. The caller sets the connection, the
 * CallCampaignInfo and optionally the sign, then calls process(). process() runs callCampaign,
 * sumAwardOutput, computeFlags, handleTransSQLs and handleBalSQLs in that order, and each step
 * reads fields the step before it filled. The SQL is kept as strings in two lists that callers
 * read through the getters. The lists grow with each run and are never cleared.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.PointCoupon;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignAdapterImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignFillerImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignAdapter;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class CallCampaignAUBean{
	private static Logger log = Logger.getLogger(CallCampaignAUBean.class);
	/**
	 * Input for the run; callCampaign throws if it is still null, and every SQL builder reads
	 * card, merchant and batch data from it.
	 */
	protected CallCampaignInfo ccInfo = null;
	/**
	 * Stays empty until callCampaign generates it; it goes into the TB_TRANS row and every detail
	 * row.
	 */
	protected String lmsInvoiceNo = "";
	/**
	 * Host result; when it is null, sumAwardOutput leaves both bonus collections empty, so only a
	 * non-gift TB_TRANS row can be produced.
	 */
	protected AwardOutput hostAwardOutput = null;
	
	protected Connection conn = null;
	
	//非PINX券的紅利集合
	protected SumBonusInfos sumBonusInfos = null;
	
	//PINX券(BonusType為P)的紅利集合
	protected SumBonusInfos hostPCSumBonusInfos = null;
	
	//存放TRANS相關檔SQL String的list
	protected List transSQLs = new ArrayList();
	
	//存放BALANCE相關檔SQL String的list
	protected List balSQLs = new ArrayList();
	
	/**
	 * Counts H-type entries of sumBonusInfos; handleTransSQLs and handleBalSQLs each reset it and
	 * count again, so after process() it holds the count from handleBalSQLs.
	 */
	protected int hostBonusCnt = 0;
	
	/**
	 * Counts entries of hostPCSumBonusInfos, reset and recounted the same way as hostBonusCnt.
	 */
	protected int paperBonusCnt = 0;
	
	
	
	/**
	 * Passed to TransFlagsBean in computeFlags, so it must be set before process() to affect the
	 * flags.
	 */
	protected String sign = "P";
	
	/**
	 * Filled by computeFlags; while it is null, makeInsertTransSQL leaves the five flag columns
	 * unset.
	 */
	protected TransFlagsInfo flagsInfo = null;
	
	public String getSign() {
		return sign;
	}



	/**
	 * Only "P" or "M" are accepted; any other value, null included, is ignored and the previous
	 * sign stays.
	 */
	public void setSign(String sign) {
		if("P".equals(sign) || "M".equals(sign) ){
			this.sign = sign;
		}
	}
	
	public CallCampaignInfo getCallCampaignInfo(){
		return ccInfo;
	}
	
	public void setCallCampaignInfo(CallCampaignInfo cc){
		ccInfo = cc;
	}



	public Connection getConnection(){
		return conn;
	}
	
	public void setConnection(Connection c){
		conn = c;
	}
	
	
	/**
	 * Generates a new invoice number on every call, so calling it twice consumes two sequence
	 * values.
	 */
	public void callCampaign() throws Exception{
		if(conn == null){
			throw new Exception("conn is null!");
		}
		if(ccInfo == null){
			throw new Exception("ccinfo is null!");
		}
		
		//lmsInvoiceNo必須預先產生,且需給campaignInfo及TB_TRANS使用
		lmsInvoiceNo = SequenceGenerator.getLmsInvoiceNo(conn, ccInfo.getBatchDate() );
		
		// An invoice number already present on the campaign info is kept, and in that case
		// TB_TRANS carries a different number from the one the campaign info holds.
		if(StringUtil.isEmpty( ccInfo.getCampaignInfo().getLmsInvoiceNo() )){
			ccInfo.getCampaignInfo().setLmsInvoiceNo( lmsInvoiceNo );
		}
		
		ICampaignFiller filler = new CampaignFillerImpl(conn, ccInfo.getCampaignInfo());
		
		ICampaignAdapter adapter = new CampaignAdapterImpl(conn, filler);
		
		//呼叫後端
		hostAwardOutput = adapter.matchAwardHostCampaign(true);
	}
	
	
	//預設為full layer2,請確保欄位有值,程式不檢查非空值
	protected final String DEFAULT_ACQUIRE_ID = Layer2Util.getUnknownMemberId();
	protected final String DEFAULT_REGION_ID  = "00000000";
	protected final String DEFAULT_ISSMEMID   = Layer2Util.getUnknownMemberId();
	protected final String DEFAULT_DATE = Layer2Util.getUnknownExpiryDate();
	
	/**
	 * 直接回傳 true
	 */
	protected boolean isHostBonusId(String bonusId){
		return true;
	}
	
	
	/**
	 * 將hostAwardOutput中的點數優惠券依BonusType分入sumBonusInfos與hostPCSumBonusInfos
	 */
	public void sumAwardOutput() throws Exception{
		// Both collections are recreated before the null check, so later steps always find
		// non-null collections and a repeated call does not add coupons twice.
		sumBonusInfos = new SumBonusInfos();
		hostPCSumBonusInfos = new SumBonusInfos();
		
		if(hostAwardOutput == null){
			return;
		}
		
		for(int i = 0 ; i < hostAwardOutput.getAwardContentList().size() ; i++){
			AwardContent ac = (AwardContent) hostAwardOutput.getAwardContentList().get(i);
			
			for(int j = 0 ; j < ac.getPointCouponList().size() ; j++){
				PointCoupon pc = (PointCoupon) ac.getPointCouponList().get(j);
				
				TbBonusInfo tbBonusInfo=Layer2Util.getBonusInfo(conn, pc.getId());
					
				//PINX Start
				if ("P".equals(tbBonusInfo.getBonusType())) { //如果该券是PINX产生的券
					// Coupons whose bonus row has type P go to hostPCSumBonusInfos; the bonus row
					// is stored with them so later steps can read its type without another lookup.
					BonusInfo tmp = new BonusInfo();
					tmp.setBonusId( pc.getId() );
					tmp.setBonusSDate( pc.getStartDate() );
					tmp.setBonusEDate( pc.getEndDate() );
					tmp.setBonusQtySum( pc.getQty() );
					
					tmp.setTbBonusInfo(tbBonusInfo);
					
					hostPCSumBonusInfos.addBonusInfo(tmp);
					
				//PINX End	
				} else if(isHostBonusId( pc.getId() )){
					// Because isHostBonusId returns true, every coupon whose type is not P lands
					// here, whatever its type.
					BonusInfo tmp = new BonusInfo();
					tmp.setBonusId( pc.getId() );
					tmp.setBonusSDate( pc.getStartDate() );
					tmp.setBonusEDate( pc.getEndDate() );
					tmp.setBonusQtySum( pc.getQty() );
					
					tmp.setTbBonusInfo(tbBonusInfo);
					
					sumBonusInfos.addBonusInfo(tmp);
				}
			}
		}
	}
	
	
	public String makeInsertTransSQL(){
		TbTransInfo tbTransInfo = new TbTransInfo();
		
		// Builds one TB_TRANS row. Acquirer and issuer take the unknown-member defaults, the
		// response code is "00", status is "1", and both settle and cut times are "000000".
		tbTransInfo.setTxnSrc( ccInfo.getTransTxnSrc() );
		tbTransInfo.setOnlineFlag( ccInfo.getOnlineFlag() );
		
		
		//------------------LAYER 1 有很多欄位沒有值,用下列固定值填入
		
		tbTransInfo.setAcqMemId( DEFAULT_ACQUIRE_ID );
		tbTransInfo.setIssMemId( DEFAULT_ISSMEMID );

		
		//------------------LAYER 2 資料,不需重查TB_CARD
		tbTransInfo.setMerchId( ccInfo.getCampaignInfo().getMerchId() );
		tbTransInfo.setStoreCounterId( ccInfo.getCampaignInfo().getStoreCounterId() );
		tbTransInfo.setTermId( ccInfo.getCampaignInfo().getTermId() );
		tbTransInfo.setBatchNo( ccInfo.getBatchNo() );
		tbTransInfo.setTermSettleDate( ccInfo.getInfileNameDate() );
		tbTransInfo.setTermSettleTime("000000");
		tbTransInfo.setCardNo( ccInfo.getCampaignInfo().getCardNo() );
		tbTransInfo.setExpiryDate( ccInfo.getCampaignInfo().getExpiryDate() );
		tbTransInfo.setLmsInvoiceNo( lmsInvoiceNo );
		tbTransInfo.setPCode( ccInfo.getCampaignInfo().getPCode() );
		tbTransInfo.setTxnDate( ccInfo.getCampaignInfo().getTransDate() );
		tbTransInfo.setTxnTime( ccInfo.getCampaignInfo().getTransTime() );
		tbTransInfo.setCreditAuthCode( ccInfo.getCampaignInfo().getCreditAuthCode() );
		tbTransInfo.setCreditAuthAmt( new Double(  ccInfo.getCampaignInfo().getCreditAuthAmt() ) );
		tbTransInfo.setTxnAmt( new Double( ccInfo.getCampaignInfo().getTransAmt() ) );
		tbTransInfo.setLocalAmt( new Double( ccInfo.getLocalAmt() ) );
		tbTransInfo.setLocalCurrency( ccInfo.getLocalCurrency() );
		tbTransInfo.setRespCode("00");
		tbTransInfo.setCurrencyCode(ccInfo.getCampaignInfo().getCurrencyCode());

		tbTransInfo.setStatus("1");
		tbTransInfo.setCutDate(  ccInfo.getBatchDate() );
		tbTransInfo.setCutTime("000000");
		tbTransInfo.setInfile( ccInfo.getInfileName() );
		// Month and day partitions come from characters 5–6 and 7–8 of the batch date, so a
		// yyyyMMdd value yields its month and day. A batch date shorter than eight characters
		// throws StringIndexOutOfBoundsException.
		tbTransInfo.setParMon( 	ccInfo.getBatchDate().substring(4, 6)  );
		tbTransInfo.setParDay( 	ccInfo.getBatchDate().substring(6, 8) );
		
		if (flagsInfo != null){
			tbTransInfo.setChipCrBonusFlag(flagsInfo.getChipCrBonusFlag());
			tbTransInfo.setChipDbBonusFlag(flagsInfo.getChipDbBonusFlag());
			tbTransInfo.setHostCrBonusFlag(flagsInfo.getHostCrBonusFlag());
			tbTransInfo.setHostDbBonusFlag(flagsInfo.getHostDbBonusFlag());
			tbTransInfo.setBalUpdateGenFlag(flagsInfo.getBalUpdateGenFlag());
		}
		
		return tbTransInfo.toInsertSQL();
	}


	
	
	public String makeInsertTransDtlSQL(String bonusBase , String balanceType , String balanceId , BonusInfo bonusInfo ){
		TbTransDtlInfo t = new TbTransDtlInfo();
		
		// The account's region takes precedence over the customer's; with neither one present, the
		// region is left unset.
		if(ccInfo.getCampaignInfo().getAcctInfo() != null){
			t.setRegionId(  ccInfo.getCampaignInfo().getAcctInfo().getRegionId() );
		}else if(ccInfo.getCampaignInfo().getCustInfo() != null){
			t.setRegionId(  ccInfo.getCampaignInfo().getCustInfo().getRegionId() );
		}
		
		t.setBonusBase( bonusBase ); //紅利基礎, ex: H
		t.setBalanceType( balanceType ); //帳戶類別,A or U
		t.setBalanceId( balanceId ); //帳務代號,account id or customer id
		
		t.setCardNo( ccInfo.getCampaignInfo().getCardNo() );
		t.setExpiryDate( ccInfo.getCampaignInfo().getExpiryDate() );
		t.setLmsInvoiceNo( lmsInvoiceNo );
		t.setPCode( ccInfo.getCampaignInfo().getPCode() );
		t.setTxnCode( ccInfo.getCampaignInfo().getTxnCode() );
		t.setBonusId( bonusInfo.getBonusId() );
		t.setBonusSdate( bonusInfo.getBonusSDate() );
		t.setBonusEdate( bonusInfo.getBonusEDate() );
		// The coupon's summed quantity is boxed as a Double for the detail row.
		t.setBonusQty( new Double(bonusInfo.getBonusQtySum()) );
		
		t.setParMon( 	ccInfo.getBatchDate().substring(4, 6)  );
		t.setParDay( 	ccInfo.getBatchDate().substring(6, 8) );
		
		return t.toInsertSQL();
	}
	
	
	/**
	 * sumAwardOutput must run first so both collections exist, and computeFlags must run first so
	 * TB_TRANS carries the flags. For example, one H coupon plus one P coupon on a non-gift
	 * transaction adds three strings: TB_TRANS first, then two detail rows, with hostBonusCnt 1
	 * and paperBonusCnt 1.
	 */
	public void handleTransSQLs() throws Exception{
		String sql = "";
		hostBonusCnt = 0;
		paperBonusCnt = 0;
		
		//贈品交易只在有紅利時才寫TB_TRANS
		if(ccInfo.isGiftFlag()){
			// A gift transaction writes TB_TRANS only when at least one bonus was awarded; a
			// non-gift one always writes it.
			if( sumBonusInfos.getKey2BonusInfo().keySet().size() > 0 || 
				hostPCSumBonusInfos.getKey2BonusInfo().keySet().size() > 0 ){
				transSQLs.add( makeInsertTransSQL() );
			}
		}else{
			transSQLs.add( makeInsertTransSQL() );
		}
		
		for(int i = 0 ; i < sumBonusInfos.getAllBonusInfos().size() ; i++){
			BonusInfo bonusInfo = (BonusInfo) sumBonusInfos.getAllBonusInfos().get(i);
		
			//判斷紅利的基礎是否為HOST
			String bonusBase = "";
			String balanceType = "";
			String balanceId = "";
			
			// Only H-type bonuses get a base and a balance owner; other types still get a detail
			// row, with empty base, type and id.
			if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())){	
				hostBonusCnt++;
				
				bonusBase = "H";
				
				// Account balances ("A") take precedence over customer balances ("U"); with
				// neither present, type and id stay empty.
				if(ccInfo.getCampaignInfo().getAcctInfo() != null){
					balanceType = "A";
					balanceId = ccInfo.getCampaignInfo().getAcctInfo().getAcctId();
				}else if(ccInfo.getCampaignInfo().getCustInfo() != null){
					balanceType = "U";
					balanceId = ccInfo.getCampaignInfo().getCustInfo().getCustId();
				}
			}
			
			sql = makeInsertTransDtlSQL(bonusBase , balanceType , balanceId , bonusInfo);
		
			
			transSQLs.add(sql);
			
		}
		
		//<PINX CP端處理PINX Start>
		for(int i = 0 ; i < hostPCSumBonusInfos.getAllBonusInfos().size() ; i++){
			paperBonusCnt++;
			BonusInfo bonusInfo = (BonusInfo) hostPCSumBonusInfos.getAllBonusInfos().get(i);
			
			String bonusBase = "";
			String balanceType = "";
			String balanceId = "";
				
			// Every P coupon is booked with base H against the account or customer balance, the
			// same way host bonuses are.
			bonusBase = "H";
				
			
			if(ccInfo.getCampaignInfo().getAcctInfo() != null){
				balanceType = "A";
				balanceId = ccInfo.getCampaignInfo().getAcctInfo().getAcctId();
			}else if(ccInfo.getCampaignInfo().getCustInfo() != null){
				balanceType = "U";
				balanceId = ccInfo.getCampaignInfo().getCustInfo().getCustId();
			}
		
			sql = makeInsertTransDtlSQL(bonusBase , balanceType , balanceId , bonusInfo);
			
			transSQLs.add(sql);
				
		}
		//<PINX CP端處理PINX End>
		

	}
	
	
	
	/**
	 * Produces balance SQL only for H-type entries of sumBonusInfos and for every P entry; other
	 * types and transactions with neither an account nor a customer add nothing. The connection is
	 * passed on to BalanceUtil when each statement is built.
	 */
	public void handleBalSQLs() throws Exception{
		hostBonusCnt = 0;
		paperBonusCnt = 0;
		
		String sql = "";
		TbAcctBalInfo balInfo = null;
		
		for(int i = 0 ; i < sumBonusInfos.getAllBonusInfos().size() ; i++){
			BonusInfo bonusInfo = (BonusInfo) sumBonusInfos.getAllBonusInfos().get(i);
		
			if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())){	
				hostBonusCnt++;
				
				if(ccInfo.getCampaignInfo().getAcctInfo() != null){
					balInfo = BalanceUtil.makeAcctBalInfo(ccInfo.getCampaignInfo().getAcctInfo().getRegionId() , ccInfo.getCampaignInfo().getAcctInfo().getAcctId() , bonusInfo);
					sql = BalanceUtil.makeAcctBalSQL(conn,  balInfo  , ccInfo.getCampaignInfo().getTxnCode() , bonusInfo.getBonusQtySum() );
					balSQLs.add(sql);
				}else if(ccInfo.getCampaignInfo().getCustInfo() != null){
					
					TbCustBalInfo cbalInfo = BalanceUtil.makeCustBalInfo(ccInfo.getCampaignInfo().getCustInfo().getRegionId() , ccInfo.getCampaignInfo().getCustInfo().getCustId() , bonusInfo);
					sql = BalanceUtil.makeCustBalSQL(conn,  cbalInfo  , ccInfo.getCampaignInfo().getTxnCode() , bonusInfo.getBonusQtySum() );
					balSQLs.add(sql);
				}
				
			}
			
	
		}
		
		
		//<PINX CP端處理PINX Start>
		for(int i = 0 ; i < hostPCSumBonusInfos.getAllBonusInfos().size() ; i++){
			paperBonusCnt++;
			BonusInfo bonusInfo = (BonusInfo) hostPCSumBonusInfos.getAllBonusInfos().get(i);
			
			if(ccInfo.getCampaignInfo().getAcctInfo() != null){
				balInfo = BalanceUtil.makeAcctBalInfo(ccInfo.getCampaignInfo().getAcctInfo().getRegionId() , ccInfo.getCampaignInfo().getAcctInfo().getAcctId() , bonusInfo);
				sql = BalanceUtil.makeAcctBalSQL(conn,  balInfo  , ccInfo.getCampaignInfo().getTxnCode() , bonusInfo.getBonusQtySum() );
				balSQLs.add(sql);
			}else if(ccInfo.getCampaignInfo().getCustInfo() != null){
				TbCustBalInfo cbalInfo = BalanceUtil.makeCustBalInfo(ccInfo.getCampaignInfo().getCustInfo().getRegionId() , ccInfo.getCampaignInfo().getCustInfo().getCustId() , bonusInfo);
				sql = BalanceUtil.makeCustBalSQL(conn,  cbalInfo  , ccInfo.getCampaignInfo().getTxnCode() , bonusInfo.getBonusQtySum() );
				balSQLs.add(sql);
			}
			
		}
			
		//<PINX CP端處理PINX End>
	
 	}
	
	
	public boolean process() throws Exception{
		
		// The order matters: each step reads fields set by the one before, and skipping
		// sumAwardOutput would leave the collections null for the later steps.
		callCampaign();
		
		sumAwardOutput();
		
		computeFlags();
		
		handleTransSQLs();
		
		handleBalSQLs();
		
		// Failures surface only as exceptions, so a normal return is always true.
		return true;
	}
	
	/**
	 * 依sumBonusInfos與hostPCSumBonusInfos計算交易旗標
	 */
	public void computeFlags(){
		// Flags are derived from both collections and the sign; the result is kept in flagsInfo
		// for makeInsertTransSQL.
		TransFlagsBean bean = new TransFlagsBean();
		bean.setSumBonusInfos(sumBonusInfos);
		bean.setHostPCSumBonusInfos(hostPCSumBonusInfos);
		bean.setSign( sign );
		bean.process();
		flagsInfo = bean.getFlagsInfo();
	}
	
	
	
	/**
	 * Returns the field itself, so changes the caller makes show up in later runs of this bean.
	 */
	public List getTransSQLs(){
		return transSQLs;
	}
	
	public List getBalSQLs(){
		return balSQLs;
	}
	
	public List getAllSQLs(){
		// Builds a new list with transaction statements first, then balance statements, in the
		// order they were added.
		List sqls = new ArrayList();
		sqls.addAll(transSQLs);
		sqls.addAll(balSQLs);
		return sqls;
	}
	
	public String getLmsInvoiceNo(){
		return lmsInvoiceNo;
	}
	
}
