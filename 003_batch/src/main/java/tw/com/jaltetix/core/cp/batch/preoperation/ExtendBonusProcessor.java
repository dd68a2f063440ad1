/*
 * Abstract base for a batch job that extends bonus validity periods, giving subclasses the steps
 * their action and process methods combine. preCondition selects pending TB_BONUS_EXTEND rows for
 * the configured bonus ids. For a row and a balance, the handle methods write a term batch, trans
 * and trans_dtl, appoint-reload header and detail, bal_update header and detail, and a credit or
 * debit on the card, account or customer balance table. remarkBalProcessed stamps the balance row
 * as extended, and remarkSuccess or remarkFail closes the TB_BONUS_EXTEND row. init must run
 * first, because the SQL builders read batchDate, pCode and txnCode, which init sets; the term
 * batch from handleTermBatch feeds handleTrans, whose TbTransInfo feeds handleBalUpdate.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.framework.IBatchProcess;
import tw.com.jaltetix.core.cp.batch.framework.IBatchResult;
import tw.com.jaltetix.core.cp.batch.util.BatchSequenceGenerator;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.batch.util.beans.AppointReloadBean;
import tw.com.jaltetix.core.cp.batch.util.beans.AppointReloadDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.BalUpdateBean;
import tw.com.jaltetix.core.cp.batch.util.beans.BalUpdateDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.IAppointReloadBean;
import tw.com.jaltetix.core.cp.batch.util.beans.IAppointReloadDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.IBalUpdateBean;
import tw.com.jaltetix.core.cp.batch.util.beans.IBalUpdateDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.ITermBatchBean;
import tw.com.jaltetix.core.cp.batch.util.beans.ITransBean;
import tw.com.jaltetix.core.cp.batch.util.beans.ITransDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TermBatchBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TransBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TransDtlBean;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;
import tw.com.jaltetix.service.db.info.TbBonusExtendInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Pre Operation Business Logic Processor.
 * Inserts TermBatch, Trans, BalUpdate and AppointReload data for extended bonuses.
 */
public abstract class ExtendBonusProcessor extends AbstractBatchBasic implements IBatchResult, IBatchProcess {

    private static final Logger logger = Logger.getLogger(ExtendBonusProcessor.class);

    /**
     * Working date in YYYYMMDD form, set by setBatchDate. It is used in every SQL filter and
     * stamp, and passed to the sequence generators.
     */
    private String batchDate;
    /**
     * Text pasted verbatim between the parentheses of "bonus_id in (...)" in makePreCondition, so
     * it must already be a comma-separated list of quoted ids; init rejects null or empty.
     */
    private String bonusIdCond;
    /**
     * Fixed to "7917" by init; written to both trans and bal_update headers.
     */
    private String pCode;
    /**
     * Fixed to "8957" by init; written to trans_dtl and passed to the Layer2Util balance SQL
     * builders.
     */
    private String txnCode;
    /**
     * Must be set by the caller before init, which throws on null or empty; copied to term batch
     * and trans rows.
     */
    private String txnSrc;
    /**
     * Only read and written through its accessors in this class.
     */
    private String channel;

    /**
     * Implemented by subclasses to handle one extension row such as those preCondition returns.
     */
    abstract void action(TbBonusExtendInfo bonusExtendInfo) throws Exception;

    @Override
    public abstract void process(String[] args) throws Exception;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTxnSrc() {
        return txnSrc;
    }

    public void setTxnSrc(String txnSrc) {
        this.txnSrc = txnSrc;
    }

    public String getBonusIdCond() {
        return bonusIdCond;
    }

    public void setBonusIdCond(String bonusIdCond) {
        this.bonusIdCond = bonusIdCond;
    }

    public String getPCode() {
        return pCode;
    }

    public void setPCode(String code) {
        this.pCode = code;
    }

    public String getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }

    protected String getBatchDate() {
        return batchDate;
    }

    /**
     * A non-empty JVM property "date" overrides the batch date, for example -Ddate=YYYYMMDD to
     * rerun a past day; absent or empty falls back to BatchUtil.sysDay. The value is not checked
     * here; init checks the format afterwards.
     */
    protected void setBatchDate() {
        // Called before BatchUtil.sysDay is read, since sysDay is the fallback value below.
        BatchUtil.getNow();
        if (StringUtil.isEmpty(System.getProperty("date"))) {
            batchDate = BatchUtil.sysDay;
        } else {
            batchDate = System.getProperty("date");
        }
    }


    /**
     * The make*Bean factories are the only place the handle methods get their beans, so a subclass
     * can swap in other bean implementations by overriding them.
     */
    protected ITermBatchBean makeTermBatchBean() {
        ITermBatchBean bean = new TermBatchBean();
        return bean;
    }

    protected ITransBean makeTransBean() {
        ITransBean bean = new TransBean();
        return bean;
    }

    protected ITransDtlBean makeTransDtlBean() {
        ITransDtlBean bean = new TransDtlBean();
        return bean;
    }

    protected IAppointReloadBean makeAppointReloadBean() {
        IAppointReloadBean bean = new AppointReloadBean();
        return bean;
    }

    protected IAppointReloadDtlBean makeAppointReloadDtlBean() {
        IAppointReloadDtlBean bean = new AppointReloadDtlBean();
        return bean;
    }

    protected IBalUpdateBean makeBalUpdateBean() {
        IBalUpdateBean bean = new BalUpdateBean();
        return bean;
    }

    protected IBalUpdateDtlBean makeBalUpdateDtlBean() {
        IBalUpdateDtlBean bean = new BalUpdateDtlBean();
        return bean;
    }

    /**
     * The balance owner fields and quantity come from the balance being extended, while the bonus
     * id and the start and end dates come from the extension's new period. The detail therefore
     * records the points under their new validity.
     */
    protected TbTransDtlInfo makeTransDtlInfo(TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) {
        TbTransDtlInfo transDtlInfo = new TbTransDtlInfo();

        transDtlInfo.setRegionId(primaryInfo.getRegionId());
        transDtlInfo.setBonusBase(primaryInfo.getBonusBase());
        transDtlInfo.setBalanceType(primaryInfo.getBalanceType());
        transDtlInfo.setBalanceId(primaryInfo.getBalanceId());
        transDtlInfo.setTxnCode(getTxnCode());

        //卡片扣點用資訊，而非原儲值資訊
        transDtlInfo.setBonusId(bonusExtendInfo.getBonusId());
        transDtlInfo.setBonusSdate(bonusExtendInfo.getNewBonusSdate());
        transDtlInfo.setBonusEdate(bonusExtendInfo.getNewBonusEdate());
        transDtlInfo.setBonusQty(primaryInfo.getBonusQty());

        return transDtlInfo;
    }

    /**
     * Each call draws a fresh LMS invoice number from the sequence for the batch date, so every
     * trans row gets its own number. Batch number and settle and cut date and time are copied from
     * the term batch, tying the trans to it. The transaction date and time come from
     * BatchUtil.sysDay and sysTime rather than batchDate, so a -Ddate override changes the settle
     * and cut dates but not the transaction date.
     */
    protected TbTransInfo makeTransInfo(TbTermBatchInfo termBatchInfo, BalanceInfo primaryInfo) throws SQLException {

        String txnLmsInvoiceNo = BatchSequenceGenerator.getLmsInvoiceNo(getBatchDate());

        TbTransInfo transInfo = new TbTransInfo();
        transInfo.setTxnSrc(getTxnSrc());
        transInfo.setOnlineFlag("O");
        transInfo.setBatchNo(termBatchInfo.getBatchNo());
        transInfo.setTermSettleDate(termBatchInfo.getTermSettleDate());
        transInfo.setTermSettleTime(termBatchInfo.getTermSettleTime());
        transInfo.setCardNo(primaryInfo.getCardNo());
        transInfo.setExpiryDate(primaryInfo.getExpiryDate());
        transInfo.setLmsInvoiceNo(txnLmsInvoiceNo);
        transInfo.setPCode(getPCode());
        transInfo.setTxnDate(BatchUtil.sysDay);
        transInfo.setTxnTime(BatchUtil.sysTime);
        transInfo.setCutDate(termBatchInfo.getCutDate());
        transInfo.setCutTime(termBatchInfo.getCutTime());

        return transInfo;
    }

    /**
     * Builds the appoint-reload header with status "0", a new serial from the sequence, the
     * balance owner and expiry, and the new validity window. It also attaches the header to
     * headerbean, which handleAppointReload relies on when it asks that bean for its insert SQL.
     */
    protected TbAppointReloadInfo makeAppointReloadInfo(TbBonusExtendInfo bonusExtendInfo,
                                                        BalanceInfo primaryInfo, IAppointReloadBean headerbean) throws SQLException {
        String status = "0";

        String arSerno = BatchSequenceGenerator.getArSerno(getBatchDate());
        TbAppointReloadInfo appointReloadInfo = new TbAppointReloadInfo();
        //實際卡的歸屬
        appointReloadInfo.setRegionId(primaryInfo.getRegionId());
        appointReloadInfo.setBonusBase(primaryInfo.getBonusBase());
        appointReloadInfo.setBalanceType(primaryInfo.getBalanceType());
        appointReloadInfo.setBalanceId(primaryInfo.getBalanceId());
        appointReloadInfo.setExpiryDate(primaryInfo.getExpiryDate());

        appointReloadInfo.setArSerno(arSerno);
        //展期後資訊
        appointReloadInfo.setValidSdate(bonusExtendInfo.getNewBonusSdate());
        appointReloadInfo.setValidEdate(bonusExtendInfo.getNewBonusEdate());
        appointReloadInfo.setStatus(status);

        //將 tb_appoint_reload 物件 set 進 AppointReload Bean (串起表與邏輯的bridge)
        headerbean.setAppointReloadInfo(appointReloadInfo);

        return appointReloadInfo;
    }

    /**
     * The detail carries the same owner fields as the header except region and expiry, plus the
     * extension's bonus id and new dates with the balance quantity.
     */
    protected TbAppointReloadDtlInfo makeAppointReloadDtlInfo(TbBonusExtendInfo bonusExtendInfo,
                                                              BalanceInfo primaryInfo) {
        TbAppointReloadDtlInfo appointReloadDtlInfo = new TbAppointReloadDtlInfo();

        appointReloadDtlInfo.setBonusBase(primaryInfo.getBonusBase());
        appointReloadDtlInfo.setBalanceType(primaryInfo.getBalanceType());
        appointReloadDtlInfo.setBalanceId(primaryInfo.getBalanceId());
        //替換bonusid 為展期後
        appointReloadDtlInfo.setBonusId(bonusExtendInfo.getBonusId());
        appointReloadDtlInfo.setBonusQty(primaryInfo.getBonusQty());
        appointReloadDtlInfo.setBonusSdate(bonusExtendInfo.getNewBonusSdate());
        appointReloadDtlInfo.setBonusEdate(bonusExtendInfo.getNewBonusEdate());


        return appointReloadDtlInfo;
    }

    /**
     * Every header field except pCode is copied from transInfo, so the bal_update row carries the
     * same card, invoice number, batch number and transaction time as the trans row written before
     * it.
     */
    protected TbBalUpdateInfo makeBalUpdateInfo(TbTransInfo transInfo, TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) {
        TbBalUpdateInfo balUpdateInfo = new TbBalUpdateInfo();

        String cardNo = transInfo.getCardNo();
        String expiryDate = transInfo.getExpiryDate();
        String lmsInvoiceNo = transInfo.getLmsInvoiceNo();
        String batchNo = transInfo.getBatchNo();
        String pCode = getPCode();
        String txnDate = transInfo.getTxnDate();
        String txnTime = transInfo.getTxnTime();

        balUpdateInfo.setCardNo(cardNo);
        balUpdateInfo.setExpiryDate(expiryDate);
        balUpdateInfo.setLmsInvoiceNo(lmsInvoiceNo);
        balUpdateInfo.setBatchNo(batchNo);
        balUpdateInfo.setPCode(pCode);
        balUpdateInfo.setTxnDate(txnDate);
        balUpdateInfo.setTxnTime(txnTime);

        return balUpdateInfo;
    }

    /**
     * The sign flag follows the quantity, which is stored unchanged with its own sign. For
     * example, 150.0 gives "P", -150.0 gives "M", and 0.0 also gives "M" because the test is
     * strictly greater than zero. Status starts at "0".
     */
    protected TbBalUpdateDtlInfo makeBalUpdateDtlInfo(TbTransInfo transInfo, TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) {
        String bonusId = bonusExtendInfo.getBonusId();
        String bonusSdate = bonusExtendInfo.getNewBonusSdate();
        String bonusEdate = bonusExtendInfo.getNewBonusEdate();
        double bonusQty = primaryInfo.getBonusQty();
        String status = "0";
        String sign;
        if (bonusQty > 0) {
            sign = "P";
        } else {
            sign = "M";
        }

        TbBalUpdateDtlInfo balUpdateDtlInfo = new TbBalUpdateDtlInfo();
        balUpdateDtlInfo.setBonusId(bonusId);
        balUpdateDtlInfo.setBonusSdate(bonusSdate);
        balUpdateDtlInfo.setBonusEdate(bonusEdate);
        balUpdateDtlInfo.setBonusQty(bonusQty);
        balUpdateDtlInfo.setStatus(status);
        balUpdateDtlInfo.setSign(sign);

        return balUpdateDtlInfo;
    }

    /**
     * Must run before any builder or handle method. The setters come before the checks so that
     * batchDate exists when its format is tested. The checks run in order, date format first, then
     * bonusIdCond, then txnSrc, and the first one that fails throws; channel is not checked.
     */
    protected void init() throws Exception {
        logger.info("set init");
        this.setBatchDate();
        this.setPCode("7917");
        this.setTxnCode("8957");

        //START : 檢查
        if (!BatchUtil.checkChristianDate(getBatchDate())) {
            throw new Exception("Date Format Error:Please Input YYYYMMDD");
        }
        if (this.getBonusIdCond() == null || "".equals(this.getBonusIdCond())) {
            throw new Exception("Null bonus id identifier");
        }
        if (this.getTxnSrc() == null || "".equals(this.getTxnSrc())) {
            throw new Exception("Null TxnSrc");
        }
        //END : 檢查
    }


    /**
     * Returns true when at least one balance row matches the balance's key and original bonus
     * period and still has EXTEND_DATE null, i.e. it has not yet been stamped by
     * remarkBalProcessed. A zero count returns false with a warning, and any exception from the
     * count is logged and also returns false, so callers cannot tell "already extended" from
     * "query failed".
     */
    protected Boolean checkReExtend(Connection conn, BalanceInfo primaryInfo) {
        String balanceTable = null;
        // Balance type selects the table: "C" card, "A" account, "U" customer.
        if (primaryInfo.getBalanceType().equals("C")) {
            balanceTable = "TB_CARD_BAL";
        } else if (primaryInfo.getBalanceType().equals("A")) {
            balanceTable = "TB_ACCT_BAL";
        } else if (primaryInfo.getBalanceType().equals("U")) {
            balanceTable = "TB_CUST_BAL";
        }
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("select count(*) From ").append(balanceTable);
        sqlCmd.append(" WHERE ");
        sqlCmd.append(remarkBalProcessedWhereCond(primaryInfo));
        // No leading space is needed because every clause from remarkBalProcessedWhereCond ends
        // with a space.
        sqlCmd.append("AND EXTEND_DATE is null");

        int count;
        try {
            count = DBService.getDBService().count(sqlCmd.toString(), conn);
            if (count > 0) {
                Boolean ret = true;
                return ret;
            } else {
                logger.warn("count<=0 : " + sqlCmd);
                return false;
            }
        } catch (Exception ignore) {
            logger.warn("ReExtendBonus error:" + sqlCmd.toString(), ignore);
            return false;
        }
    }

    /**
     * Key columns depend on the balance type: card balances match card number and expiry date,
     * account balances match region and ACCT_ID, and customer balances match region and CUST_ID.
     * All three then add the bonus id and the balance's original start and end dates. Each clause
     * ends with a trailing space so callers can append further conditions directly.
     */
    protected StringBuffer remarkBalProcessedWhereCond(BalanceInfo primaryInfo) {
        StringBuffer whereCond = new StringBuffer("");
        if (primaryInfo.getBalanceType().equals("C")) {
            whereCond.append("CARD_NO = '").append(primaryInfo.getCardNo()).append("' ");
            whereCond.append("AND EXPIRY_DATE = '").append(primaryInfo.getExpiryDate()).append("' ");
        } else if (primaryInfo.getBalanceType().equals("A")) {
            whereCond.append("REGION_ID = '").append(primaryInfo.getRegionId()).append("' ");
            whereCond.append("AND ACCT_ID = '").append(primaryInfo.getBalanceId()).append("' ");
        } else if (primaryInfo.getBalanceType().equals("U")) {
            whereCond.append("REGION_ID = '").append(primaryInfo.getRegionId()).append("' ");
            whereCond.append("AND CUST_ID = '").append(primaryInfo.getBalanceId()).append("' ");
        }
        whereCond.append("AND bonus_id ='").append(primaryInfo.getBonusId()).append("' ");
        whereCond.append("AND bonus_sdate ='").append(primaryInfo.getBonusSDate()).append("' ");
        whereCond.append("AND bonus_edate ='").append(primaryInfo.getBonusEDate()).append("' ");
        return whereCond;
    }

    /**
     * Stamps the matched balance row with the batch date and the extended quantity. The quantity
     * is a double concatenated as text, so 150 is written as '150.0'. The "EXTEND_DATE is null"
     * guard is the same condition checkReExtend counts, so a row already stamped is left unchanged
     * by a second run.
     */
    protected StringBuffer remarkBalProcessedSql(BalanceInfo primaryInfo) {
        String balanceTable = null;
        if (primaryInfo.getBalanceType().equals("C")) {
            balanceTable = "TB_CARD_BAL";
        } else if (primaryInfo.getBalanceType().equals("A")) {
            balanceTable = "TB_ACCT_BAL";
        } else if (primaryInfo.getBalanceType().equals("U")) {
            balanceTable = "TB_CUST_BAL";
        }
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("UPDATE ").append(balanceTable);
        sqlCmd.append(" SET ");
        sqlCmd.append("EXTEND_DATE ='").append(getBatchDate()).append("', ");
        sqlCmd.append("EXTEND_QTY ='").append(primaryInfo.getBonusQty()).append("' ");
        sqlCmd.append(" WHERE ");
        // 不管是哪個 TABLE，都是 bonus_id
        sqlCmd.append(remarkBalProcessedWhereCond(primaryInfo));
        sqlCmd.append(" AND EXTEND_DATE is null");
        return sqlCmd;
    }

    /**
     * Runs the stamp from remarkBalProcessedSql on the caller's connection. Any SQLException or
     * other exception is logged and rethrown unchanged to the caller.
     */
    protected void remarkBalProcessed(Connection conn, BalanceInfo primaryInfo) throws Exception {
        logger.info("remarkSuccess");
        StringBuffer sqlCmd = remarkBalProcessedSql(primaryInfo);
        logger.debug(sqlCmd);
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
            throw sql;
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw e;
        }
    }

    /**
     * Closes the extension row as done on the caller's connection; errors are logged and rethrown,
     * unlike remarkFail.
     */
    protected void remarkSuccess(Connection conn, TbBonusExtendInfo bonusExtendInfo) throws Exception {
        logger.info("remarkSuccess");
        StringBuffer sqlCmd = remarkSuccessSql(bonusExtendInfo);
        logger.debug(sqlCmd);
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
            throw sql;
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw e;
        }
    }

    /**
     * Sets status '1', the processing date and return code '0000'. The row is found through
     * newBonusEdateDefault rather than newBonusEdate, so the key stays the end date read from the
     * table even if newBonusEdate is changed after preCondition.
     */
    protected StringBuffer remarkSuccessSql(TbBonusExtendInfo bonusExtendInfo) {
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("UPDATE TB_BONUS_EXTEND");
        sqlCmd.append(" SET ");
        sqlCmd.append("status='1', ");
        sqlCmd.append("proc_date ='").append(getBatchDate()).append("', ");
        sqlCmd.append("batch_rcode ='").append("0000").append("' ");
        sqlCmd.append("WHERE ");
        sqlCmd.append("BONUS_ID = '").append(bonusExtendInfo.getBonusId()).append("' ");
        sqlCmd.append("AND NEW_BONUS_SDATE ='").append(bonusExtendInfo.getNewBonusSdate()).append("' ");
        sqlCmd.append("AND NEW_BONUS_EDATE ='").append(bonusExtendInfo.getNewBonusEdateDefault()).append("' ");
        return sqlCmd;
    }

    /**
     * Sets the job's own return code to "2001" whatever rcode is passed, while the row receives
     * the passed rcode. Database errors here are logged and swallowed, so recording a failure
     * never throws from the update itself, even though the method declares Exception.
     */
    protected void remarkFail(Connection conn, TbBonusExtendInfo bonusExtendInfo, String rcode) throws Exception {
        this.setRcode("2001");
        logger.info("remarkFail");
        StringBuffer sqlCmd = remarkFailSql(bonusExtendInfo, rcode);
        logger.debug(sqlCmd);
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
    }

    /**
     * Same row key as remarkSuccessSql, but sets status '9' and the caller's return code. Because
     * proc_date is now filled, makePreCondition no longer selects the row.
     */
    protected StringBuffer remarkFailSql(TbBonusExtendInfo bonusExtendInfo, String rcode) {
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("UPDATE TB_BONUS_EXTEND");
        sqlCmd.append(" SET ");
        sqlCmd.append("status='9', ");
        sqlCmd.append("proc_date ='").append(getBatchDate()).append("', ");
        sqlCmd.append("batch_rcode ='").append(rcode).append("' ");
        sqlCmd.append("WHERE ");
        sqlCmd.append("BONUS_ID = '").append(bonusExtendInfo.getBonusId()).append("' ");
        sqlCmd.append("AND NEW_BONUS_SDATE ='").append(bonusExtendInfo.getNewBonusSdate()).append("' ");
        sqlCmd.append("AND NEW_BONUS_EDATE ='").append(bonusExtendInfo.getNewBonusEdateDefault()).append("' ");
        return sqlCmd;
    }


    /**
     * Batch number comes from the sequence of type "X". Settle and cut dates are the batch date
     * and their times are BatchUtil.sysTime; no input file is recorded.
     */
    protected TbTermBatchInfo makeTermBatchInfo() throws SQLException {
        String txnBatchNo = BatchSequenceGenerator.getBatchNoByType("X");
        TbTermBatchInfo termBatchInfo = new TbTermBatchInfo();
        termBatchInfo.setTxnSrc(getTxnSrc());
        termBatchInfo.setBatchNo(txnBatchNo);
        termBatchInfo.setTermSettleDate(getBatchDate());
        termBatchInfo.setTermSettleTime(BatchUtil.sysTime);
        termBatchInfo.setCutDate(getBatchDate());
        termBatchInfo.setCutTime(BatchUtil.sysTime);
        termBatchInfo.setInfile(null);

        return termBatchInfo;
    }

    /**
     * Inserts the term batch through BatchUtil.executeSql, which is not given a Connection, unlike
     * the other handle methods that run on the caller's connection. Any error is wrapped with the
     * method name and rethrown. The returned info carries the batch number and settle and cut
     * values that makeTransInfo copies.
     */
    protected TbTermBatchInfo handleTermBatch() throws Exception {
        ITermBatchBean bean = makeTermBatchBean();

        TbTermBatchInfo termBatchInfo = makeTermBatchInfo();
        bean.setTermBatchInfo(termBatchInfo);

        String sqlCmd = bean.getInsertSql();
        logger.debug(sqlCmd);
        try {
            BatchUtil.executeSql(sqlCmd);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new Exception("handleTermBatch()" + e, e);
        }

        return bean.getTermBatchInfo();
    }

    /**
     * Builds the key of the target balance row under the new bonus period, then delegates to
     * Layer2Util with txnCode and the signed quantity. Card balances are keyed by card number and
     * expiry, while customer and account balances are keyed by id and region. Any other balance
     * type leaves the result null.
     */
    protected String getBalCrDbSql(Connection conn, TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) throws SQLException {
        String sqlCmd = null;
        if (primaryInfo.getBalanceType().equals("C")) {
            TbCardBalInfo balinfo = new TbCardBalInfo();
            balinfo.setCardNo(primaryInfo.getCardNo());
            balinfo.setExpiryDate(primaryInfo.getExpiryDate());
            balinfo.setBonusId(bonusExtendInfo.getBonusId());
            balinfo.setBonusSdate(bonusExtendInfo.getNewBonusSdate());
            balinfo.setBonusEdate(bonusExtendInfo.getNewBonusEdate());
            sqlCmd = Layer2Util.getCardBalSql(balinfo, getTxnCode(), primaryInfo.getBonusQty(), conn);
        } else if (primaryInfo.getBalanceType().equals("U")) {
            TbCustBalInfo balinfo = new TbCustBalInfo();
            balinfo.setCustId(primaryInfo.getBalanceId());
            balinfo.setRegionId(primaryInfo.getRegionId());
            balinfo.setBonusId(bonusExtendInfo.getBonusId());
            balinfo.setBonusSdate(bonusExtendInfo.getNewBonusSdate());
            balinfo.setBonusEdate(bonusExtendInfo.getNewBonusEdate());
            sqlCmd = Layer2Util.getCustBalSql(balinfo, getTxnCode(), primaryInfo.getBonusQty(), conn);
        } else if (primaryInfo.getBalanceType().equals("A")) {
            TbAcctBalInfo balinfo = new TbAcctBalInfo();
            balinfo.setAcctId(primaryInfo.getBalanceId());
            balinfo.setRegionId(primaryInfo.getRegionId());
            balinfo.setBonusId(bonusExtendInfo.getBonusId());
            balinfo.setBonusSdate(bonusExtendInfo.getNewBonusSdate());
            balinfo.setBonusEdate(bonusExtendInfo.getNewBonusEdate());
            sqlCmd = Layer2Util.getAcctBalSql(balinfo, getTxnCode(), primaryInfo.getBonusQty(), conn);
        }
        return sqlCmd;
    }

    /**
     * 展期後的點歸入原點，給原 tb_xx_bal 中的新 bonus 增扣點一筆資料 (註：沒有 identifier)
     */
    protected void handleBalance(Connection conn, TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) throws Exception {
        String sqlCmd = null;
        sqlCmd = getBalCrDbSql(conn, bonusExtendInfo, primaryInfo);
        logger.info(sqlCmd);
        if (!StringUtil.isEmpty(sqlCmd)) {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } else {
            //這邊或許會發生卡片沒有bonus的可能性
            logger.warn("NO BAL TABLE");
        }

    }

    /**
     * 1.insert trans 點數歸入
     * 2.insert trans_dtl
     */
    protected TbTransInfo handleTrans(Connection conn, TbTermBatchInfo termBatchInfo, TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) throws SQLException {
        ITransBean transbean = makeTransBean();
        ITransDtlBean transDtlbean = makeTransDtlBean();

        TbTransInfo transInfo = makeTransInfo(termBatchInfo, primaryInfo);
        transbean.setTransInfo(transInfo);

        TbTransDtlInfo transDtlInfo = makeTransDtlInfo(bonusExtendInfo, primaryInfo);
        transDtlbean.setTransDtlInfo(transDtlInfo);
        transDtlbean.setTransInfo(transInfo);

        logger.info("Insert Trans: " + transbean.getInsertSql().toString());
        try {
            DBService.getDBService().sqlAction(transbean.getInsertSql().toString(), conn);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new SQLException("handleTrans() " + e, e);
        }

        logger.info("Insert Trans_Dtl: " + transDtlbean.getInsertSql().toString());
        try {
            DBService.getDBService().sqlAction(transDtlbean.getInsertSql().toString(), conn);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new SQLException("handleTrans() " + e, e);
        }

        return transInfo;
    }

    /**
     * 指定扣點做帳
     */
    protected void handleAppointReload(Connection conn, TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) throws SQLException {
        IAppointReloadBean headerbean = makeAppointReloadBean();
        IAppointReloadDtlBean dtlbean = makeAppointReloadDtlBean();

        TbAppointReloadInfo appointReloadInfo = makeAppointReloadInfo(bonusExtendInfo, primaryInfo, headerbean);
        TbAppointReloadDtlInfo appointReloadDtlInfo = makeAppointReloadDtlInfo(bonusExtendInfo, primaryInfo);

        dtlbean.setAppointReloadDtlInfo(appointReloadDtlInfo);
        dtlbean.setAppointReloadInfo(appointReloadInfo);

        // insert to tb_appoint_reload
        logger.info("Insert AppointReloadInfo: " + headerbean.getInsertSql().toString());
        try {
            DBService.getDBService().sqlAction(headerbean.getInsertSql().toString(), conn);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new SQLException("handleAppointReload() " + e, e);
        }
        // insert to tb_appoint_reload_dtl
        logger.info("Insert AppointReloadDtlInfo: " + dtlbean.getInsertSql().toString());
        try {
            DBService.getDBService().sqlAction(dtlbean.getInsertSql().toString(), conn);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new SQLException("handleAppointReload() " + e, e);
        }
    }

    /**
     * Header and detail both derive from the trans just written. The header is inserted first, and
     * the detail bean also holds the header info; any failure is wrapped in SQLException naming
     * this method.
     */
    protected void handleBalUpdate(Connection conn, TbTransInfo transInfo, TbBonusExtendInfo bonusExtendInfo, BalanceInfo primaryInfo) throws SQLException {
        IBalUpdateBean bean = makeBalUpdateBean();
        IBalUpdateDtlBean dtlbean = makeBalUpdateDtlBean();

        TbBalUpdateInfo balUpdateInfo = makeBalUpdateInfo(transInfo, bonusExtendInfo, primaryInfo);
        bean.setBalUpdateInfo(balUpdateInfo);

        TbBalUpdateDtlInfo balUpdateDtlInfo = makeBalUpdateDtlInfo(transInfo, bonusExtendInfo, primaryInfo);
        dtlbean.setBalUpdateDtlInfo(balUpdateDtlInfo);
        dtlbean.setBalUpdateInfo(balUpdateInfo);

        logger.info("Insert bal_update: " + bean.getInsertSql().toString());
        try {
            DBService.getDBService().sqlAction(bean.getInsertSql().toString(), conn);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new SQLException("handleBalUpdate() " + e, e);
        }
        logger.info("Insert bal_update_dtl: " + dtlbean.getInsertSql().toString());
        try {
            DBService.getDBService().sqlAction(dtlbean.getInsertSql().toString(), conn);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new SQLException("handleBalUpdate() " + e, e);
        }
    }

    /**
     * Selects extension rows that are still pending, with status '0' and proc_date null, and whose
     * original period ended on or before the batch date. The date test is a string comparison,
     * which is chronological because batchDate is checked as YYYYMMDD. With bonusIdCond
     * "'B1','B2'" the last clause becomes "bonus_id in ('B1','B2')".
     */
    protected String makePreCondition() {
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("SELECT  bonus_id, ");
        sqlCmd.append("ORIG_BONUS_SDATE, ORIG_BONUS_EDATE, ");
        sqlCmd.append("NEW_BONUS_SDATE,NEW_BONUS_EDATE ");
        sqlCmd.append("FROM TB_BONUS_EXTEND ");
        sqlCmd.append(" WHERE ");
        sqlCmd.append("orig_bonus_edate <= '").append(getBatchDate()).append("' ");
        sqlCmd.append("AND status = '0' ");
        sqlCmd.append("AND proc_date is null ");
        sqlCmd.append("AND bonus_id in (").append(getBonusIdCond()).append(")");
        return sqlCmd.toString();
    }


    /**
     * Runs makePreCondition and maps each returned row into a TbBonusExtendInfo; no rows gives an
     * empty list. Columns are read by upper-case keys, and a missing or null value makes toString
     * throw. Any exception is wrapped with the method name, so no partial list is returned.
     */
    protected List preCondition() throws Exception {
        List bonusExtendInfos = new ArrayList();
        Vector linkList = new Vector();

        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append(makePreCondition());

        logger.info(sqlCmd.toString());

        try {
            // The returned Vector replaces the empty one created above; each element is a HashMap
            // keyed by column name.
            linkList = BatchUtil.getInfoListHashMap(sqlCmd.toString());
            for (int i = 0; i < linkList.size(); i++) {
                TbBonusExtendInfo bonusExtendInfo = new TbBonusExtendInfo();
                bonusExtendInfo.setBonusId(((HashMap) linkList.get(i)).get("BONUS_ID").toString());
                bonusExtendInfo.setOrigBonusSdate(((HashMap) linkList.get(i)).get("ORIG_BONUS_SDATE").toString());
                bonusExtendInfo.setOrigBonusEdate(((HashMap) linkList.get(i)).get("ORIG_BONUS_EDATE").toString());
                bonusExtendInfo.setNewBonusSdate(((HashMap) linkList.get(i)).get("NEW_BONUS_SDATE").toString());
                bonusExtendInfo.setNewBonusEdate(((HashMap) linkList.get(i)).get("NEW_BONUS_EDATE").toString());
                // remarkSuccess / remarkFail find the row by this value
                bonusExtendInfo.setNewBonusEdateDefault(bonusExtendInfo.getNewBonusEdate());

                bonusExtendInfos.add(bonusExtendInfo);
            }
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new Exception("preCondition() : " + e, e);
        }


        return bonusExtendInfos;
    }

}
