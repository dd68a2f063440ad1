/*
 * Posts scheduled reload bonuses to card, customer or account balances, one reload header at a
 * time. process opens a connection, turns off auto-commit and selects pending headers. For each
 * header, action loads its detail rows, runs one balance SQL per detail and stamps the header as
 * processed, all in one transaction. A failing header is rolled back and then stamped as failed in
 * a separate commit, and the shared batch object gets a failure code. setBatchDate, setTxnCode and
 * setBatch must be called before process, because init checks the date and remarkFail writes to
 * the batch.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignAdapterImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignFillerImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignAdapter;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller;
import tw.com.jaltetix.core.cp.common.misc.DateRange;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;
import tw.com.jaltetix.service.db.info.TbBonusBasePK;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardPK;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.mgr.TbAppointReloadDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbAppointReloadMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusBaseMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 交易模擬在批次作帳
 */
public class SimulateAppointReloadBalance {
	private static final Logger logger = Logger.getLogger(SimulateAppointReloadBalance.class);
	private String batchDate;
	private String txnCode;
	/**
	 * Opened in process and used by every query and update in this class; the connection arguments
	 * the helpers take receive this same object.
	 */
	Connection conn = null;
	/**
	 * Holds the caller's auto-commit setting so process can restore it before closing.
	 */
	boolean autoCommit = true;
	/**
	 * Receives result code "2001" through remarkFail when any header fails.
	 */
	private AbstractBatchBasic batch;
	
	public String getTxnCode() {
		return txnCode;
	}

	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
		
	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}
	
	public void setBatch(AbstractBatchBasic batch) {
		this.batch = batch;
	}

	private void init() {
        BatchUtil.getNow();//產生當前系統時間
        // An invalid batchDate ends the JVM with status 1 before any connection is opened.
        if (!BatchUtil.checkChristianDate(batchDate)) {
            logger.debug("Date Format Error:Please Input YYYYMMDD");
            System.exit(1);
        }
        logger.debug("batchDate:"+batchDate);
        logger.debug("init(): ok.\n");
	}
	
	/**
	 * A query failure is logged and rethrown, so action rolls back and marks the header failed.
	 */
	private List getAppointReloadDtlInfos(TbAppointReloadInfo appointReloadInfo) {
		String where = getAppointReloadDtlWhere(appointReloadInfo);
		Vector results = new Vector();
		try {
			TbAppointReloadDtlMgr mgr = new TbAppointReloadDtlMgr(conn);
			// queryMultiple fills the results vector in place; the logging comes after it, so a
			// failing query logs no condition.
			mgr.queryMultiple(where, results);
			logger.info("Condition:" + where);
		} catch (Exception ignore) {
			logger.warn(
				"getAppointReloadInfos error:" + ignore.getMessage(),
				ignore);
			throw new RuntimeException(ignore);
		}
		return results;
	}
	
	/**
	 * Selects the details that share the header's four key values, each quoted into the text. For
	 * example, bonus base H, type C, id X1 and serno 5 give "bonus_base = 'H' AND balance_type
	 * ='C' AND balance_id ='X1' AND ar_serno ='5' ".
	 */
	protected String getAppointReloadDtlWhere(TbAppointReloadInfo appointReloadInfo) {
		StringBuffer sqlCmd = new StringBuffer("");
		sqlCmd.append("bonus_base = '").append(
				appointReloadInfo.getBonusBase()).append("' ");
		sqlCmd.append("AND balance_type ='").append(
				appointReloadInfo.getBalanceType()).append("' ");
		sqlCmd.append("AND balance_id ='").append(
				appointReloadInfo.getBalanceId()).append("' ");
		sqlCmd.append("AND ar_serno ='").append(
				appointReloadInfo.getArSerno()).append("' ");
		return sqlCmd.toString();
	}
	
	/**
	 * A query failure is logged and rethrown, so process rolls back and fails the run.
	 */
	private List getAppointReloadInfos() {
		String where = getAppointReloadWhere();
		Vector results = new Vector();
		try {
			TbAppointReloadMgr mgr = new TbAppointReloadMgr(conn);
			mgr.queryMultiple(where, results);
			logger.info("Condition:" + where);
		} catch (Exception ignore) {
			logger.warn(
				"getAppointReloadInfos error:" + ignore.getMessage(),
				ignore);
			throw new RuntimeException(ignore);
		}
		return results;
	}

	/**
	 * Picks headers of bonus base H whose valid range covers batchDate, with status '0', no
	 * proc_date and result '0000'. Both remarkSuccess and remarkFail set proc_date, so a header
	 * that has been stamped is not selected again on a rerun. The date bounds compare as text,
	 * which orders correctly for YYYYMMDD strings.
	 */
	protected String getAppointReloadWhere() {
		StringBuffer sqlCmd = new StringBuffer("");
		sqlCmd.append("bonus_base = '").append("H").append("' ");
		sqlCmd.append("AND valid_sdate <= '").append(getBatchDate()).append("' ");
		sqlCmd.append("AND valid_edate >= '").append(getBatchDate()).append("' ");
	    sqlCmd.append("AND status= '0' ");
		sqlCmd.append("AND proc_date is null ");
		sqlCmd.append("AND batch_rcode = '").append("0000").append("'");
		return sqlCmd.toString();
	}
	
	/**
	 * Errors are logged and rethrown, so action rolls back the posted balances if this update
	 * fails.
	 */
	private void remarkSuccess(Connection conn,TbAppointReloadInfo appointReloadInfo) throws Exception{
		logger.info("remarkSuccess");
		StringBuffer sqlCmd = new StringBuffer("");
		sqlCmd.append("UPDATE TB_APPOINT_RELOAD");
		sqlCmd.append(" SET ");
		sqlCmd.append("proc_date ='").append(getBatchDate()).append("', ");
		sqlCmd.append("batch_rcode ='").append("0000").append("', ");
		// Status '1' together with proc_date marks the header as posted; the key in the WHERE
		// clause matches the one used to load its details.
		sqlCmd.append("status = '1' ");
		sqlCmd.append("WHERE ");
		sqlCmd.append("bonus_base = '").append(appointReloadInfo.getBonusBase()).append("' ");
		sqlCmd.append("AND balance_type ='").append(appointReloadInfo.getBalanceType()).append("' ");
		sqlCmd.append("AND balance_id ='").append(appointReloadInfo.getBalanceId()).append("' ");
		sqlCmd.append("AND ar_serno ='").append(appointReloadInfo.getArSerno()).append("' ");
		logger.debug(sqlCmd);
		try
		{
			DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
		}
		catch (SQLException sql)
		{			
			logger.warn("sql Exception", sql);
			throw sql;
		}
		catch (Exception e)
		{ 
			logger.warn("Exception", e);
			throw e;
		}
	}
	
	private void remarkFail(Connection conn,TbAppointReloadInfo appointReloadInfo) throws Exception{
		// The failure code is set on the batch before the update runs, so it stays set even if the
		// update below fails.
		batch.setRcode("2001");
    	logger.info("remarkFail");
    	StringBuffer sqlCmd = new StringBuffer("");
		sqlCmd.append("UPDATE TB_APPOINT_RELOAD");
		sqlCmd.append(" SET ");
		sqlCmd.append("proc_date ='").append(getBatchDate()).append("', ");
		// Status is not changed here, but setting proc_date is enough to keep the header out of
		// later selections.
		sqlCmd.append("batch_rcode ='").append("2021").append("' ");
		sqlCmd.append("WHERE ");
		sqlCmd.append("bonus_base = '").append(appointReloadInfo.getBonusBase()).append("' ");
		sqlCmd.append("AND balance_type ='").append(appointReloadInfo.getBalanceType()).append("' ");
		sqlCmd.append("AND balance_id ='").append(appointReloadInfo.getBalanceId()).append("' ");
		sqlCmd.append("AND ar_serno ='").append(appointReloadInfo.getArSerno()).append("' ");
		
		try
		{
			DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
		}
		catch (SQLException sql)
		{
			// SQL errors are only logged, so action still commits and moves on to the next header.
			logger.warn(sql.toString());
		}
		catch (Exception e)
		{
			logger.warn(e.toString());
		}
	}
	
	/**
	 * Chooses the balance table by header type. For "C", the card is looked up and the campaign
	 * adapter resolves the bonus start and end dates. For "U" and "A", the detail's own dates are
	 * used. Any other type returns null, which handleBalance logs as "NO BAL TABLE" and skips. The
	 * amount is the detail's bonus quantity as a double, and the SQL is built with txnCode.
	 */
	protected String getBalCrDbSql(Connection conn, TbAppointReloadInfo info, TbAppointReloadDtlInfo infoDtl) throws SQLException {
		String sqlCmd = null;

		if (info.getBalanceType().equals("C")) {
			TbCardInfo card = getCard(conn, info.getBalanceId(), info.getExpiryDate());
			DateRange range = getCampaignBonusDateRange(conn, card, BatchUtil.sysDay, infoDtl.getBonusId(), 
					getBalanceType(infoDtl.getBonusId(), conn, card), 
					infoDtl.getBonusSdate(), infoDtl.getBonusEdate());

			TbCardBalInfo balInfo = new TbCardBalInfo();
			balInfo.setCardNo(info.getBalanceId());
			balInfo.setExpiryDate(info.getExpiryDate());
			balInfo.setBonusId(infoDtl.getBonusId());
			balInfo.setBonusSdate(range.getStartDate());
			balInfo.setBonusEdate(range.getEndDate());

			sqlCmd = Layer2Util.getCardBalSql(balInfo, getTxnCode(), infoDtl.getBonusQty().doubleValue(), conn);
		} else if (info.getBalanceType().equals("U")) {
			TbCustBalInfo balInfo = new TbCustBalInfo();
			balInfo.setCustId(info.getBalanceId());
			balInfo.setRegionId(info.getRegionId());
			balInfo.setBonusId(infoDtl.getBonusId());
			balInfo.setBonusSdate(infoDtl.getBonusSdate());
			balInfo.setBonusEdate(infoDtl.getBonusEdate());
			sqlCmd = Layer2Util.getCustBalSql(balInfo, getTxnCode(), infoDtl.getBonusQty().doubleValue(), conn);
		} 
		 else if (info.getBalanceType().equals("A")) {
			TbAcctBalInfo balinfo = new  TbAcctBalInfo();
			balinfo.setAcctId(info.getBalanceId());
			balinfo.setRegionId(info.getRegionId());
			balinfo.setBonusId(infoDtl.getBonusId());
			balinfo.setBonusSdate(infoDtl.getBonusSdate());
			balinfo.setBonusEdate(infoDtl.getBonusEdate());
			sqlCmd = Layer2Util.getAcctBalSql(balinfo, getTxnCode(), infoDtl.getBonusQty().doubleValue(), conn);
		} 
		
		return sqlCmd;
	}

    /**
     * Resolves the balance type in two lookups: the bonus row gives its bonus type, and the
     * bonus-base row keyed by card product and that type gives the balance type.
     */
    private String getBalanceType(String bonusId, Connection connection, TbCardInfo card) throws SQLException {
        String bonusType = new TbBonusMgr(connection).querySingle(bonusId).getBonusType();

        TbBonusBasePK pk = new TbBonusBasePK();
        pk.setCardProduct(card.getCardProduct());
        pk.setBonusBase(bonusType);

        return new TbBonusBaseMgr(connection).querySingle(pk).getBalanceType();
    }
	
	private TbCardInfo getCard(Connection connection, String cardNumber, String expiryDate) throws SQLException {
        TbCardPK pk = new TbCardPK();
        pk.setCardNo(cardNumber);
        pk.setExpiryDate(expiryDate);

        return new TbCardMgr(connection).querySingle(pk);
    }
	
	/**
	 * Fills campaign data from the card and lets the adapter adjust the detail's start and end
	 * dates for the given transaction date.
	 */
	private DateRange getCampaignBonusDateRange(Connection connection, TbCardInfo card, String txnDate, 
    		String bonusId, String balanceType, String bonusSdate, String bonusEdate) throws SQLException {
        CampaignInfo campaignInfo = new CampaignInfo();
        campaignInfo.setCardNo(card.getCardNo());
        campaignInfo.setExpiryDate(card.getExpiryDate());
        campaignInfo.setTransDate(txnDate);
        campaignInfo.setRegionId(card.getRegionId());
        campaignInfo.setCustId(card.getCustId());
        campaignInfo.setAcctId(card.getAcctId());

        ICampaignFiller filler = new CampaignFillerImpl(connection, campaignInfo);
        ICampaignAdapter adapter = new CampaignAdapterImpl(connection, filler);

        SdateEdateInfo sdateEdateInfo = adapter.getSdateEdateInfo(bonusId, balanceType, bonusSdate, bonusEdate);

        // An empty rcode or "0000" counts as success; any other code becomes an SQLException
        // carrying the code and message, which fails the whole header in action.
        if (!StringUtil.isEmpty(sdateEdateInfo.getRcode()) && !"0000".equals(sdateEdateInfo.getRcode())) {
            throw new SQLException("getSdateEdateInfo fail!(" + sdateEdateInfo.getRcode() + ":" + sdateEdateInfo.getErrMsg() + ")");
        } else {
            DateRange dateRange = new DateRange();
            dateRange.setStartDate(sdateEdateInfo.getSDate());
            dateRange.setEndDate(sdateEdateInfo.getEDate());

            return dateRange;
        }
    }
	
	private void handleBalance(Connection conn, TbAppointReloadInfo info, TbAppointReloadDtlInfo infoDtl) throws Exception {
		logger.info("handleBalance");
    	logger.info("info:"+info);
    	logger.info("infoDtl:"+infoDtl);
        String sqlCmd = getBalCrDbSql(conn, info, infoDtl);
        logger.info(sqlCmd);
        // The empty check also catches the null that getBalCrDbSql returns for an unknown balance
        // type.
        if (!StringUtil.isEmpty(sqlCmd)){
		    DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } else {
        	logger.warn("NO BAL TABLE");
        }
	}
	
	/**
	 * All detail postings and the success stamp share one transaction, so a failure in any of them
	 * rolls back all of that header's balance changes. The original exception is not rethrown;
	 * only a failure while rolling back, stamping the failure or committing escapes and aborts
	 * process. A header with no details is still stamped as successful.
	 */
	private void action(TbAppointReloadInfo appointReloadInfo) throws Exception{
        try{
        	List appointReloadDtlList = getAppointReloadDtlInfos(appointReloadInfo);
        	for (int i=0; i < appointReloadDtlList.size(); i++){
        		handleBalance(conn,appointReloadInfo,(TbAppointReloadDtlInfo) appointReloadDtlList.get(i));
        	}
        	remarkSuccess(conn,appointReloadInfo);
        	conn.commit();
        }catch (Exception ignore) {
            if (conn!=null){
                try
                {
                	logger.info("RollBack!!");
                    conn.rollback();
    				remarkFail(conn,appointReloadInfo);
    				conn.commit();
                }
                catch (Exception ignore2)
                {
					throw new Exception(ignore2);
                }
            }
        }
	}
	
	/**
	 * Auto-commit is turned off so that each header is its own transaction. The caller's setting
	 * is restored before close. An exception that reaches this level rolls back, skips the
	 * remaining headers and is rethrown.
	 */
	public void process(String[] argv) throws Exception {
		logger.info("=====Start Process=====");
        init();
        try {
            conn = BatchUtil.getConnection();
            // The caller's setting is saved before it is changed, so the finally block can restore
            // it.
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            logger.info("===preCondition===");
            List appointReloadInfoList = getAppointReloadInfos();                
            logger.info("===action start===");
            // Headers are handled one by one, so the ones committed before a failure stay
            // committed.
            for (int i=0; i < appointReloadInfoList.size(); i++){
                logger.info("[balanceInfo]:" +(TbAppointReloadInfo) appointReloadInfoList.get(i));
                action((TbAppointReloadInfo) appointReloadInfoList.get(i));
            }
			logger.info("===action end===");
        } catch (Exception ignore) {
            if (conn!=null){
                try
                {
                	logger.info("RollBack!!");
                    conn.rollback();
                    conn.commit();
                }
                catch (Exception ignore2)
                {
					throw new Exception(ignore2);
                }
            }
            throw new Exception(ignore);
        } finally {
            // close sits in a nested finally, so it runs even if restoring auto-commit throws.
            if (conn!=null){
                try
                {
					conn.setAutoCommit(autoCommit);
                }
                catch (Exception ignore)
                {
					throw new Exception(ignore);
                }
                finally
                {
                    try
                    {
                        conn.close();
                    }
                    catch (Exception ignore)
                    {
                        throw new Exception(ignore);
                    }
                }
            }
        }
	}
}
