/*
 * Extends bonus balances that expired extendDay days before the batch date, for cards whose
 * transactions after expiry reach set amount and count thresholds. action reads the extension
 * window and the bonus sign and type, then selects unextended TB_CARD_BAL rows. For each row it
 * runs a threshold query, and for a qualifying card it gets a new bonus period from the campaign
 * adapter. It then writes the moved quantity into TB_CARD_BAL, TB_TRANS, TB_TRANS_DTL, optionally
 * TB_BAL_UPDATE, and a log row, all under one savepoint. bonusSign, bonusType and lmsInvoiceNumber
 * are instance fields set in action before the helpers that read them.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.batch.framework.generic.GenericBatchJob;
import tw.com.jaltetix.core.cp.batch.util.BatchSequenceGenerator;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.core.cp.batch.util.beans.BalUpdateBean;
import tw.com.jaltetix.core.cp.batch.util.beans.BalUpdateDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TransBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TransDtlBean;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignAdapterImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignFillerImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignAdapter;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;
import tw.com.jaltetix.service.db.info.TbBonusDtlInfo;
import tw.com.jaltetix.service.db.info.TbBonusExtendLogInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCardBalPK;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusExtendLogMgr;
import tw.com.jaltetix.service.db.mgr.TbCardBalMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class ExtendedPointJob extends GenericBatchJob {
	
	/** 記錄Exception的Log檔 */
	private static final Logger logger = Logger.getLogger(ExtendedPointJob.class);

	/**
	 * Supplies the batch number, settle date and time, and cut date and time stamped on TB_TRANS
	 * and TB_BAL_UPDATE rows.
	 */
	private final TbTermBatchInfo terminalBatch;
	private String bonusId;
	/**
	 * Length of the window for EXTEND_SIGN='M' transactions in getCardSql, and a candidate for the
	 * overall extension window in getExtendDay.
	 */
	private int afterInvalidDay;
	private double amtThreshold;
	private int timeThreshold;
	/**
	 * SIGN of transaction code 8957, set by getBonusInfo; "P" routes the moved quantity to
	 * CR_BONUS_QTY, any other value to DB_BONUS_QTY.
	 */
	private String bonusSign;
	private String bonusType;
	/**
	 * Regenerated for each qualifying balance in action and read by insertTrans, insertLog and
	 * insertCardBalUpdate, so those calls must follow its assignment.
	 */
	private String lmsInvoiceNumber;
	/**
	 * Static and changeable through setP_CODE, so one value is shared by every instance and is
	 * written to TB_TRANS and TB_BAL_UPDATE.
	 */
	private static String P_CODE = "7917";
		
	/**
	 * Holds the thresholds only; no database access happens until action runs.
	 */
	public ExtendedPointJob(TbTermBatchInfo terminalBatch,String bonusId,int afterInvalidDay,double amtThreshold,int timeThreshold){
		this.terminalBatch = terminalBatch;
		this.bonusId = bonusId;
		this.afterInvalidDay = afterInvalidDay;
		this.amtThreshold = amtThreshold;
		this.timeThreshold = timeThreshold;
		}

	/**
	 * getExtendDay and getBonusInfo run outside the per-balance try, so a failure in either ends
	 * the whole job before any balance is touched.
	 */
	@Override
	public void action(Connection connection, String batchDate)throws Exception {
    
		int extendDay = getExtendDay();
		getBonusInfo();
		TbBonusExtendLogMgr logMgr = new TbBonusExtendLogMgr(connection);
		// Example: BONUS_EXTEND_DAY 30 and afterInvalidDay 60 give extendDay 60, so only balances
		// whose BONUS_EDATE is the getSomeDay result for batchDate and -60 are returned.
		List<TbCardBalInfo> cardBalances = getCardBalances(connection, batchDate,extendDay);

		for (TbCardBalInfo balance : cardBalances) {
			Savepoint savepoint = null;
			try {
			    Vector cardList = new Vector();
                String sqlCommand = getCardSql(batchDate,balance,extendDay);
                // An empty result means the card missed a threshold; nothing is written and the
                // balance gets no EXTEND_DATE mark.
                cardList = BatchUtil.getInfoListHashMap(sqlCommand);
                if(cardList.size() > 0){
                	// The outer query groups by REGION_ID, so the first row's region is used for
                	// the detail record.
                	String regionId = (String)((HashMap)cardList.get(0)).get("REGION_ID");
                	// Re-read for every balance although it depends only on bonusId.
                	List<TbBonusDtlInfo> bonusPeriod = getBonusPeriod(connection);
                	// TB_BONUS_DTL must hold exactly one period for this bonus
                	if (bonusPeriod.size() == 1){
			    		// Processing continues only when BatchUtil.checkChristianDate is false for
			    		// both the start and end date; otherwise only a warning is logged and the
			    		// balance stays unmarked.
			    		if (!(BatchUtil.checkChristianDate(bonusPeriod.get(0).getBonusSdate()) ||
			    			 BatchUtil.checkChristianDate(bonusPeriod.get(0).getBonusEdate()))){
                			//Insert or update TB_TRANS,TB_TRANS_DTL,TB_CARD_BAL,TB_BAL_UPDATE,TB_BAL_UPDATE_DTL
					    	lmsInvoiceNumber = BatchSequenceGenerator.getLmsInvoiceNo(batchDate);
					    	// Writes for one balance run in this order on the same connection.
					    	// If a later one throws, the catch rolls back to the savepoint set
					    	// here and then marks the balance as failed.
					    	savepoint = connection.setSavepoint();
					    	// A non-success return code from the campaign adapter throws here,
					    	// after the savepoint, so the rollback has nothing to undo and the
					    	// balance is marked failed.
					    	SdateEdateInfo sdateEdateInfo = getNewBonusPeriod(connection,balance,batchDate);
					    	insertOrUpdateCardBal(connection,balance,sdateEdateInfo);
					    	TbTransInfo transInfo = insertTrans(connection,balance,batchDate,sdateEdateInfo);
					    	insertTransDtl(connection,transInfo,balance,sdateEdateInfo,regionId);
					    	// Only bonus type "C" records a TB_BAL_UPDATE header and detail.
					    	if ("C".equals(bonusType)){
					    	    insertCardBalUpdate(connection,balance,sdateEdateInfo);
					    	}
					    	insertLog(logMgr,balance,sdateEdateInfo);
					    	// Runs last so EXTEND_DATE and EXTEND_QTY are set only after every
					    	// write for this balance succeeded.
					    	remarkCardBalSuccess(connection,batchDate,balance);
				    	}else{
				    	    logger.warn("Bonus ID:"+this.bonusId+"'s BonusSdate is "+bonusPeriod.get(0).getBonusSdate()+" and BonusEDate is "+bonusPeriod.get(0).getBonusEdate());
				    	}	
                	}else{
                		// Also thrown when no TB_BONUS_DTL row exists, since the check is for
                		// exactly one; the catch then marks the balance failed without a rollback.
                		throw new Exception("Bonus Id:"+this.bonusId +"has serveral data in the TB_BONUS_DTL ");
                	}
                }
			}catch(Exception e){
			    logger.warn("exception when handle extends bonus",e);
			    // savepoint is still null when the failure came before it was set, for example in
			    // the card query, the period lookup or the invoice number.
			    if (savepoint != null){
			        connection.rollback(savepoint);
			    }
			    // The failure mark is written after the rollback so it survives it; if this update
			    // itself throws, the exception leaves action and stops the loop.
			    remarkCardBalFailure(connection,batchDate,balance);
		}
	}
}
	/**
	 * 新增log資料
	 * @param logMgr
	 * @param balance TB_CARD_BAL的心資料
	 * @param sdateEdateInfo 新增的SdateEdateInfo
	 * @throws SQLException Sql Exception
	 */
	private void insertLog(TbBonusExtendLogMgr logMgr,TbCardBalInfo balance,SdateEdateInfo sdateEdateInfo) throws SQLException{
		
		// Keeps both the original period from the selected balance and the new period, with the
		// full balance quantity and the invoice number shared with the TB_TRANS row.
		TbBonusExtendLogInfo log = new TbBonusExtendLogInfo();
		log.setCardNo(balance.getCardNo());
		log.setExpiryDate(balance.getExpiryDate());
		log.setBonusId(balance.getBonusId());
		log.setOrigBonusSdate(balance.getBonusSdate());
		log.setOrigBonusEdate(balance.getBonusEdate());
		log.setNewBonusSdate(sdateEdateInfo.getSDate());
		log.setNewBonusEdate(sdateEdateInfo.getEDate());
		log.setBonusQty(balance.getBalBonusQty());
		log.setTransLmsInvoiceNo(lmsInvoiceNumber);
		logMgr.insert(log);
		
	}
	
	/**
	 * 取得bonusInfo
	 * 
	 */
	private void getBonusInfo(){
		// get(0) on either result throws when the query returns no row, which aborts the job
		// before the balance loop.
		Vector signList = new Vector();
        signList = BatchUtil.getInfoListHashMap("SELECT SIGN FROM TB_TXN_DEF WHERE TXN_CODE='8957' ");
        bonusSign = (String)((HashMap)signList.get(0)).get("SIGN");
        Vector bonusTypeList = new Vector();
        // Transaction code 8957 is the same code written on TB_TRANS_DTL by insertTransDtl.
        bonusTypeList = BatchUtil.getInfoListHashMap("SELECT BONUS_TYPE FROM TB_BONUS WHERE BONUS_ID='"+ bonusId +"'");
        bonusType = (String)((HashMap)bonusTypeList.get(0)).get("BONUS_TYPE");
	}

	/**
	 * 取得新的SdateEdateInfo
	 * @param connection 資料庫連線
	 * @param balance TbCardBalInfo
	 * @param batchDate 批次日期
	 * @return SdateEdateInfo SdateEdateInfo
	 * @throws SQLException Sql Exception
	 */
	private SdateEdateInfo getNewBonusPeriod(Connection connection,TbCardBalInfo balance,String batchDate) throws SQLException{
		// The batch date, not the system date, is passed as the transaction date used to work out
		// the new period.
		CampaignInfo campaignInfo = new CampaignInfo();
		campaignInfo.setCardNo(balance.getCardNo());
		campaignInfo.setExpiryDate(balance.getExpiryDate());
		campaignInfo.setTransDate(batchDate);
		ICampaignFiller filler = new CampaignFillerImpl (connection,campaignInfo);
		ICampaignAdapter adapter = new CampaignAdapterImpl(connection,filler);
		SdateEdateInfo sdateEdateInfo = adapter.getPointSdateEdateInfo(this.bonusId,"C");
		// An empty return code is accepted as success just like "0000"; any other code becomes an
		// SQLException so action's catch handles it.
		if ((!StringUtil.isEmpty(sdateEdateInfo.getRcode())) && !"0000".equals(sdateEdateInfo.getRcode())){
			throw new SQLException("getPointSdateEdateInfo fail!("+sdateEdateInfo.getRcode()+":"+sdateEdateInfo.getErrMsg()+")");
		}
		return sdateEdateInfo;
	}
	
	/**
	 * 取得所有需要執行展期的TB_CARDBAL資料
	 * @param conncetion Connection
	 * @return List List
	 * @throws SQLException Exception while searching TB_CARD_BAL
	 */
	private List<TbCardBalInfo> getCardBalances(Connection conncetion,String batchDate,int extendDay) throws SQLException {

		Vector<TbCardBalInfo> result = new Vector<TbCardBalInfo>();
		// EXTEND_DATE IS NULL excludes balances already marked by remarkCardBalSuccess or
		// remarkCardBalFailure, and BAL_BONUS_QTY>0 skips empty balances; an empty list makes
		// action do nothing.
		String sqlCommand = "BONUS_ID = '" + this.bonusId + "' " + "AND BONUS_EDATE = '" + BatchUtil.getSomeDay(batchDate,-extendDay) + "' " + "AND BAL_BONUS_QTY>0 " + "AND EXTEND_DATE IS NULL ";
		TbCardBalMgr mgr = new TbCardBalMgr(conncetion);
		mgr.queryMultiple(sqlCommand, result);
		return	result;
	}
	
	/**
	 * 比較以及取得最大的展期天數
	 * @return 最大的展期天數
	 */
	private int getExtendDay(){
        
    	// The larger of the configured days and afterInvalidDay wins; a non-numeric config value
    	// throws NumberFormatException from Integer.valueOf.
    	return Math.max(Integer.valueOf(Layer2Util.getBatchConfig("BONUS_EXTEND_DAY")).intValue(),this.afterInvalidDay);
	}

	/**
	 * 取得查詢所要展期的卡的sql
	 * @param batchDate 批次日期
	 * @param balance TbCardBalInfo
	 * @param extendDay 展期天數
	 * @return Sql
	 */
	private String getCardSql(String batchDate,TbCardBalInfo balance,int extendDay){
        // Two branches count and sum the card's TB_TRANS rows from the day after BONUS_EDATE:
        // P_CODEs flagged 'P' over extendDay days and those flagged 'M' over afterInvalidDay days;
        // the outer grouping adds both branches before the HAVING test.
        StringBuilder cardSql = new StringBuilder();

		 cardSql.append(" SELECT   Y.REGION_ID, X.CARD_NO, X.EXPIRY_DATE FROM");
		 cardSql.append(" (SELECT   CARD_NO, EXPIRY_DATE, COUNT (*) AS CNT, SUM (TXN_AMT) AS AMT FROM TB_TRANS ");
		 cardSql.append(" WHERE CARD_NO = '" + balance.getCardNoDefault() + "'");
		 cardSql.append(" AND EXPIRY_DATE = '" + balance.getExpiryDate() + "'");
		 cardSql.append(" AND TXN_DATE BETWEEN '" + BatchUtil.getSomeDay(balance.getBonusEdate(),1) + "'"+" AND '" + BatchUtil.getSomeDay(balance.getBonusEdate(),extendDay) + "' ");
		 cardSql.append ( " AND EXISTS (SELECT P_CODE FROM TB_P_CODE_DEF WHERE P_CODE = TB_TRANS.P_CODE AND EXTEND_SIGN='P') ");
		 cardSql.append( " GROUP BY CARD_NO,EXPIRY_DATE ");
		 cardSql.append( " UNION ");
		 cardSql.append( " SELECT   CARD_NO, EXPIRY_DATE, COUNT (*) AS CNT, SUM (TXN_AMT) AS AMT FROM TB_TRANS ");
		 cardSql.append( " WHERE CARD_NO = '" + balance.getCardNoDefault() + "'");
		 cardSql.append( " AND EXPIRY_DATE = '" + balance.getExpiryDate() + "'");
		 cardSql.append( " AND TXN_DATE BETWEEN '" + BatchUtil.getSomeDay(balance.getBonusEdate(),1) + "'" + " AND '" + BatchUtil.getSomeDay(balance.getBonusEdate(),afterInvalidDay) + "' ");
		 cardSql.append(" AND EXISTS (SELECT P_CODE FROM TB_P_CODE_DEF WHERE P_CODE = TB_TRANS.P_CODE AND EXTEND_SIGN='M') ");
		 cardSql.append(" GROUP BY CARD_NO,EXPIRY_DATE ) X,");
		 cardSql.append(" ( SELECT REGION_ID, CARD_NO, EXPIRY_DATE FROM TB_CARD ");
		 cardSql.append(" WHERE CARD_NO = '" + balance.getCardNo() + "' ");
		 cardSql.append(" AND EXPIRY_DATE = '" + balance.getExpiryDate() + "' )Y ");
		 cardSql.append(" WHERE X.CARD_NO = Y.CARD_NO AND X.EXPIRY_DATE = Y.EXPIRY_DATE ");
		 cardSql.append(" GROUP BY REGION_ID, X.CARD_NO, X.EXPIRY_DATE");
         // Example: amtThreshold 1000 and timeThreshold 3, with the 'P' branch giving 2
         // transactions of 600 and the 'M' branch 1 of 500, yield 1100 and 3, so the card
         // qualifies and one row is returned.
         cardSql.append(" HAVING SUM(AMT) >= "+amtThreshold);
         cardSql.append(" AND SUM(CNT) >= "+timeThreshold);
         logger.info("cardSql:"+cardSql.toString());
		return cardSql.toString();
	}
	
	/**
	 * 取得TB_BONUS_DTL 的新期間資料
	 * @param conncetion Connection
	 * @return TB_BONUS_DTL資料
	 * @throws SQLException Sql Exception
	 */
	private List<TbBonusDtlInfo> getBonusPeriod(Connection conncetion) throws SQLException {

		// Returns every TB_BONUS_DTL row for the bonus; action requires exactly one.
		Vector<TbBonusDtlInfo> bonusPeriodResult = new Vector<TbBonusDtlInfo>();
		String sqlCommand = " BONUS_ID = '" + this.bonusId + "'";
		TbBonusDtlMgr mgr = new TbBonusDtlMgr(conncetion);
		mgr.queryMultiple(sqlCommand, bonusPeriodResult);
		return	bonusPeriodResult;
	}
	
	/**
	 * 新增trans dtl資料
	 * @param connection 資料庫連線
	 * @param transInfo TbTransInfo
	 * @param balance TbCardBalInfo
	 * @param sdateEdateInfo 新的SdateEdateInfo
	 * @throws SQLException Sql Exception
	 */
	private void insertTransDtl(Connection connection,TbTransInfo transInfo,TbCardBalInfo balance,SdateEdateInfo sdateEdateInfo,String regionId) throws SQLException {

		// The whole balance quantity is recorded against the new period, with balance type "C" and
		// the card number as the balance id.
		TbTransDtlInfo transDtlInfo = new TbTransDtlInfo();
		transDtlInfo.setRegionId(regionId);
		transDtlInfo.setBonusBase(bonusType);
		transDtlInfo.setBalanceType("C");
		transDtlInfo.setBalanceId(balance.getCardNo());
		transDtlInfo.setTxnCode("8957");
		transDtlInfo.setBonusId(balance.getBonusId());
		transDtlInfo.setBonusSdate(sdateEdateInfo.getSDate());
		transDtlInfo.setBonusEdate(sdateEdateInfo.getEDate());
        transDtlInfo.setBonusQty(balance.getBalBonusQty());
		TransDtlBean bean = new TransDtlBean();
		// Takes the TbTransInfo returned by insertTrans, so insertTrans must run first.
		bean.setTransInfo(transInfo);
		bean.setTransDtlInfo(transDtlInfo);
		DBService.getDBService().sqlAction(bean.getInsertSql(), connection, false);

	}
	
	/**
	 * 新增trans資料
	 * @param connection 資料庫連線
	 * @param balance TB_CARD_BAL的心資料
	 * @param batchDate 批次日期
	 * @param sdateEdateInfo 新增的SdateEdateInfo
	 * @return TbTransInfo
	 * @throws SQLException Sql Exception
	 */
	private TbTransInfo insertTrans(Connection connection,TbCardBalInfo balance,String batchDate,SdateEdateInfo sdateEdateInfo) throws SQLException {

		TbTransInfo transInfo = new TbTransInfo();
		transInfo.setTxnSrc("X");
		transInfo.setBatchNo(terminalBatch.getBatchNo());
		transInfo.setTermSettleDate(terminalBatch.getTermSettleDate());
		transInfo.setTermSettleTime(terminalBatch.getTermSettleTime());
		transInfo.setIssMemId(getIssuer(connection, balance));
		transInfo.setCardNo(balance.getCardNo());
		transInfo.setExpiryDate(balance.getExpiryDate());
		transInfo.setLmsInvoiceNo(lmsInvoiceNumber);
		transInfo.setPCode(P_CODE);
		transInfo.setCutDate(terminalBatch.getCutDate());
		transInfo.setCutTime(terminalBatch.getCutTime());
		// Uses the system clock, not batchDate, for the transaction date and time.
		transInfo.setTxnDate(DateUtils.getSystemDate());
		transInfo.setTxnTime(DateUtils.getSystemTime());
		// substring(4,6) and substring(6,8) require the system date string to have at least eight
		// characters.
		transInfo.setParMon(DateUtils.getSystemDate().substring(4,6));
		transInfo.setParDay(DateUtils.getSystemDate().substring(6,8));
		
		TransBean bean = new TransBean();
		bean.setTransInfo(transInfo);
		DBService.getDBService().sqlAction(bean.getInsertSql(), connection, false);
        return transInfo;
	}

	/**
     * 從TB_CARD中取得發卡會員代碼
     * @param connection Connection
	 * @param balance TB_CARD_BAL的心資料
	 * @return String 發卡會員代碼
     * @throws SQLException Sql Exception
     */
	private String getIssuer(Connection connection, TbCardBalInfo balance) throws SQLException {

		// Reads MEM_ID from TB_CARD for the card number and expiry date as the issuing member.
		return PreparedStatementUtils.executeQuerySingleValue(connection,
				"select MEM_ID from TB_CARD where CARD_NO=? and EXPIRY_DATE=?",
				balance.getCardNo(), balance.getExpiryDate()
		);
	}
	
	/**
	 * 新增或更新TB_CARD_BAL的資料
	 * @param connection 資料庫連線
	 * @param balance TB_CARD_BAL的心資料
	 * @param sdateEdateInfo 新的SdateEdateInfo
	 * @throws SQLException Sql Exception
	 */
	private void insertOrUpdateCardBal(Connection connection,TbCardBalInfo balance,SdateEdateInfo sdateEdateInfo) throws SQLException{

		// The key uses the new period from the campaign adapter, so the existence check looks for
		// a balance row already holding that period.
		TbCardBalPK cardBalPk = new TbCardBalPK();
		cardBalPk.setCardNo(balance.getCardNo());
		cardBalPk.setExpiryDate(balance.getExpiryDate());
		cardBalPk.setBonusId(this.bonusId);
		cardBalPk.setBonusSdate(sdateEdateInfo.getSDate());
		cardBalPk.setBonusEdate(sdateEdateInfo.getEDate());

		TbCardBalInfo cardBalInfo = new TbCardBalInfo();
		cardBalInfo.setCardNo(balance.getCardNo());
		cardBalInfo.setExpiryDate(balance.getExpiryDate());
		cardBalInfo.setBonusId(this.bonusId);
		cardBalInfo.setBonusSdate(sdateEdateInfo.getSDate());
		cardBalInfo.setBonusEdate(sdateEdateInfo.getEDate());

		
		if (new TbCardBalMgr(connection).isExist(cardBalPk)){
			StringBuilder conditionSqlCommand = new StringBuilder();
			conditionSqlCommand.append(" WHERE CARD_NO = '" + cardBalInfo.getCardNo() + "' ");
			conditionSqlCommand.append(" AND EXPIRY_DATE = '" + cardBalInfo.getExpiryDate() + "' ");
			conditionSqlCommand.append(" AND BONUS_ID = '" + cardBalInfo.getBonusId() + "' ");
			conditionSqlCommand.append(" AND BONUS_SDATE = '" + cardBalInfo.getBonusSdate() + "' ");
			conditionSqlCommand.append(" AND BONUS_EDATE = '" + cardBalInfo.getBonusEdate() + "' ");
			String updateSqlCommand;
			// Example: sign "P" and a balance quantity of 500 add 500 to CR_BONUS_QTY of the
			// existing row; BAL_BONUS_QTY is not changed here.
			if ("P".equals(bonusSign)){
				updateSqlCommand = "UPDATE TB_CARD_BAL SET CR_BONUS_QTY = CR_BONUS_QTY+"+ 
			    balance.getBalBonusQty() + conditionSqlCommand.toString();
			}else{
				updateSqlCommand = "UPDATE TB_CARD_BAL SET DB_BONUS_QTY = DB_BONUS_QTY+"+ 
			    balance.getBalBonusQty() + conditionSqlCommand.toString();
			}
			logger.info("Update sqlCommand:" + updateSqlCommand);
			DBService.getDBService().sqlAction(updateSqlCommand, connection, false);
		}else{
			// A new row starts with BAL_BONUS_QTY and EXTEND_QTY at 0 and carries the moved
			// quantity only in the credit or debit column chosen by bonusSign.
			cardBalInfo.setBalBonusQty(0);
			cardBalInfo.setExtendQty(0);
			if ("P".equals(bonusSign)){
				cardBalInfo.setCrBonusQty(balance.getBalBonusQty());
			    cardBalInfo.setDbBonusQty(0);
			}else{
				cardBalInfo.setCrBonusQty(0);
			    cardBalInfo.setDbBonusQty(balance.getBalBonusQty());
			}
			new TbCardBalMgr(connection).insert(cardBalInfo);
		}
	}
	
	/**
	 * 新增TB_BAL_UPDATE和TB_BAL_UPDATE_DTL
	 * @param connection 資料庫連線
	 * @param balance  TB_CARD_BAL的心資料
	 * @param sdateEdateInfo 新的SdateEdateInfo
	 * @throws SQLException Sql Exception
	 */
	private void insertCardBalUpdate(Connection connection,TbCardBalInfo balance,SdateEdateInfo sdateEdateInfo) throws SQLException {

		// Header and detail share one TbBalUpdateInfo, and the header is inserted before the
		// detail.
		TbBalUpdateInfo balUpdateInfo = new TbBalUpdateInfo();
		TbBalUpdateDtlInfo balUpdateDtlInfo = new TbBalUpdateDtlInfo();
		balUpdateInfo.setCardNo(balance.getCardNo());
		balUpdateInfo.setExpiryDate(balance.getExpiryDate());
		balUpdateInfo.setLmsInvoiceNo(lmsInvoiceNumber);
		balUpdateInfo.setBatchNo(terminalBatch.getBatchNo());
		balUpdateInfo.setPCode(ExtendedPointJob.getP_CODE());
		balUpdateInfo.setTxnDate(DateUtils.getSystemDate());
		balUpdateInfo.setTxnTime(DateUtils.getSystemTime());

		balUpdateDtlInfo.setBonusId(balance.getBonusId());
		balUpdateDtlInfo.setBonusSdate(sdateEdateInfo.getSDate());
		balUpdateDtlInfo.setBonusEdate(sdateEdateInfo.getEDate());
		balUpdateDtlInfo.setBonusQty(balance.getBalBonusQty());
		// bonusSign from getBonusInfo is stored as the detail sign, so it must be loaded before
		// this runs.
		balUpdateDtlInfo.setSign(bonusSign);

		BalUpdateBean balUpdateBean = new BalUpdateBean();
		BalUpdateDtlBean balUpdateDtlBean = new BalUpdateDtlBean();
		
		balUpdateBean.setBalUpdateInfo(balUpdateInfo);
		balUpdateDtlBean.setBalUpdateInfo(balUpdateInfo);
		balUpdateDtlBean.setBalUpdateDtlInfo(balUpdateDtlInfo);
		
		DBService.getDBService().sqlAction(balUpdateBean.getInsertSql(), connection, false);
		DBService.getDBService().sqlAction(balUpdateDtlBean.getInsertSql(), connection, false);
	}
	
	/**
	 * 標記此筆CardBal已被展期,寫入EXTEND_DATE,EXTEND_QTY
     *
     * @param connection Connection
     * @param batchDate 批次日期
     * @param balance TbCardBalInfo
     * @throws SQLException Sql Exception
     */
    public void remarkCardBalSuccess(Connection connection, String batchDate, TbCardBalInfo balance) throws SQLException {
        // Matches the original period of the selected balance, not the new one; setting
        // EXTEND_DATE keeps getCardBalances from selecting this row again, and EXTEND_QTY records
        // the quantity moved.
        String updateCommand = "Update TB_CARD_BAL SET EXTEND_DATE='" + batchDate + "' , EXTEND_QTY = "+ balance.getBalBonusQty()+" WHERE CARD_NO='" + balance.getCardNo() + 
			                                               "' AND EXPIRY_DATE='" + balance.getExpiryDate() + 
			                                               "' AND BONUS_ID='" + balance.getBonusId() + 
			                                               "' AND BONUS_SDATE = '" + balance.getBonusSdate() + 
			                                               "' AND BONUS_EDATE='" + balance.getBonusEdate() + "'";
		DBService.getDBService().sqlAction(updateCommand, connection, false);
    }

    /**
	 * 標記此筆CardBal執行展期失敗,寫入EXTEND_DATE
     *
     * @param connection Connection
     * @param batchDate 批次日期
     * @param balance TbCardBalInfo
     * @throws SQLException Sql Exception
     */
    public void remarkCardBalFailure(Connection connection, String batchDate, TbCardBalInfo balance) throws SQLException {
        // Sets only EXTEND_DATE, which equally removes the row from later getCardBalances runs
        // while leaving EXTEND_QTY unchanged.
        String updateCommand = "Update TB_CARD_BAL SET EXTEND_DATE='" + batchDate + "' " + " WHERE CARD_NO='" + balance.getCardNo() + 
			                                               "' AND EXPIRY_DATE='" + balance.getExpiryDate() + 
			                                               "' AND BONUS_ID='" + balance.getBonusId() + 
			                                               "' AND BONUS_SDATE = '" + balance.getBonusSdate() + 
			                                               "' AND BONUS_EDATE='" + balance.getBonusEdate() + "'";
		DBService.getDBService().sqlAction(updateCommand, connection, false);
    }

    
    
    @Override
    public String toString()
	{
		// Includes only the bonus id, enough to tell jobs for different bonuses apart in logs.
		return new StringBuilder()
		.append("Extended Point Job :")
		.append("(Bonus_Id):").append(bonusId)
		.append(")")
		.toString();

	}


	/**
	 * @param p_CODE the p_CODE to set
	 */
	public static void setP_CODE(String p_CODE) {
		// Changes the code for every instance and for all TB_TRANS and TB_BAL_UPDATE rows written
		// afterwards.
		P_CODE = p_CODE;
	}


	/**
	 * @return the p_CODE
	 */
	public static String getP_CODE() {
		return P_CODE;
	}
}
