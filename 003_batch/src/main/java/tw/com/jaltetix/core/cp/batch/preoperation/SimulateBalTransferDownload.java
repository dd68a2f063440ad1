/*
 * Runs a batch that moves bonus balances from one card or account to another for each pending row
 * of a balance-transfer table, and records each move as a simulated online transaction. process()
 * opens one connection with auto-commit off, selects eligible rows with makePreCondition(),
 * inserts one terminal-batch record, then calls action() for each row. action() checks that both
 * balance ids exist, then runs handleOneBalTransfer() and commits; if the check fails or an
 * exception is thrown, it rolls back and marks the row failed. handleOneBalTransfer() reads the
 * old balance's bonus rows first. For each bonus row it writes a transfer detail and a balance
 * statement for the new id, then inserts one transaction header with one detail per bonus row, and
 * finally marks the source row done. The string fields set through the setters are shared by every
 * step and must be filled before process() runs, as main() does.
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
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.core.cp.batch.util.beans.BalTransferDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.IBalTransferDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.IOnlTxnBean;
import tw.com.jaltetix.core.cp.batch.util.beans.IOnlTxnDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.ITermBatchBean;
import tw.com.jaltetix.core.cp.batch.util.beans.OnlTxnBean;
import tw.com.jaltetix.core.cp.batch.util.beans.OnlTxnDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TermBatchBean;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbBalTransferDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalTransferInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.mgr.TbBalTransferMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Keeps the run settings in instance fields, so one instance serves one batch run.
 * getBalanceTypeInfo and checkBalanceId are static and work only from their arguments.
 */
public class SimulateBalTransferDownload extends AbstractBatchBasic implements IBatchResult, IBatchProcess {
    /** logger */
    private static final Logger logger = Logger.getLogger(SimulateBalTransferDownload.class);

    /**
     * Batch date in YYYYMMDD form. It bounds the valid-date window in the row selection, is
     * written as proc_date on every processed row and keys the invoice number sequence.
     */
    private String batchDate;
    /**
     * Table that remarkSuccess and remarkFail update and that the exclusion subquery of
     * makePreCondition reads; main sets it to TB_BAL_TRANSFER.
     */
    private String tableName;
    private String txnSrc;
    /**
     * Stays unset until process() finds at least one row. It is then filled from the sequence
     * generator and copied onto the terminal batch and every transaction header.
     */
    private String batchNo;
    /**
     * Stamped on every transaction header and detail built by this class.
     */
    private String pCode;
    /**
     * Stamped on every transaction detail and passed to Layer2Util when the balance statement is
     * built.
     */
    private String txnCode;
    /**
     * Passed to BatchSequenceGenerator.getBatchNoByType to draw the batch number; init() rejects a
     * null value.
     */
    private String batchNoType;

    public String getBatchNoType() {
        return batchNoType;
    }

    public void setBatchNoType(String batchNoType) {
        this.batchNoType = batchNoType;
    }

    public String getBatchDate() {
        return batchDate;
    }

    /**
     * Calls BatchUtil.getNow() first and then takes BatchUtil.sysDay as the default date. A
     * non-empty system property named date, given as -Ddate with an eight-digit value, replaces
     * it; init() later checks the YYYYMMDD format.
     */
    public void setBatchDate() {
        BatchUtil.getNow();
        if (StringUtil.isEmpty(System.getProperty("date"))) {
            batchDate = BatchUtil.sysDay;
        } else {
            batchDate = System.getProperty("date");
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getPCode() {
        return pCode;
    }

    public void setPCode(String code) {
        pCode = code;
    }

    public String getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }

    public String getTxnSrc() {
        return txnSrc;
    }

    public void setTxnSrc(String txnSrc) {
        this.txnSrc = txnSrc;
    }

    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    /** make Bean Start */
    /***************************************************************************
     * makeTermBatchBean<BR>
     * 
     * @return ITermBatchBean
     **************************************************************************/
    protected ITermBatchBean makeTermBatchBean() {
        // Protected factory, like the three below it, so a subclass can return another
        // implementation of the bean interface that builds the insert SQL.
        ITermBatchBean bean;
        bean = new TermBatchBean();
        return bean;
    }

    /***************************************************************************
     * makeOnlTxnBean<BR>
     * 
     * @return IOnlTxnBean
     **************************************************************************/
    protected IOnlTxnBean makeOnlTxnBean() {
        IOnlTxnBean bean;
        bean = new OnlTxnBean();
        return bean;
    }

    /***************************************************************************
     * makeOnlTxnDtlBean<BR>
     * 
     * @return IOnlTxnDtlBean
     **************************************************************************/
    protected IOnlTxnDtlBean makeOnlTxnDtlBean() {
        IOnlTxnDtlBean bean;
        bean = new OnlTxnDtlBean();
        return bean;
    }

    /***************************************************************************
     * makeBalTransferDtlBean<BR>
     * 
     * @return IBalTransferDtlBean
     **************************************************************************/
    protected IBalTransferDtlBean makeBalTransferDtlBean() {
        IBalTransferDtlBean bean;
        bean = new BalTransferDtlBean();
        return bean;
    }

    /** make Bean End */
    private void init() throws Exception {
        // Runs before process() opens a connection. Each null check throws only when the value is
        // null: for null, "".equals(null) is false and its negation true, so the condition holds.
        // An empty string makes the second half false, so it passes.
        if (!BatchUtil.checkChristianDate(getBatchDate())) {
            throw new Exception("Date Format Error:Please Input YYYYMMDD");
        } else if (getTxnSrc() == null && !"".equals(getTxnSrc())) {
            throw new Exception("Null TxnSrc");
        } else if (getBatchNoType() == null && !"".equals(getBatchNoType())) {
            throw new Exception("Null BatchNoType");
        } else if (getPCode() == null && !"".equals(getPCode())) {
            throw new Exception("Null PCode");
        } else if (getTxnCode() == null && !"".equals(getTxnCode())) {
            throw new Exception("Null TxnCode");
        }
        logger.debug("init(): ok.\n");
    }

    /**
     * Database failures in this method and in handleBalance are logged and rethrown, so the caller
     * rolls back. The other update helpers only log them, and the caller goes on to commit
     * whatever statements did succeed.
     */
    protected void remarkSuccess(Connection conn, TbBalTransferInfo balTransferInfo, TbOnlTxnInfo onlTxnInfo)
            throws Exception {

        // remarkSuccessSql builds the statement into the buffer, and it runs on the caller's
        // connection, so the status change commits or rolls back together with the row's other
        // writes.
        logger.info("remarkSuccess");
        StringBuffer sqlCmd = new StringBuffer("");
        remarkSuccessSql(balTransferInfo, onlTxnInfo, sqlCmd);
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
     * Marks the row done with status 1 and batch_rcode 0000, and copies the header's txn date,
     * time and invoice number into the dw_ columns; it therefore needs the TbOnlTxnInfo returned
     * by simulateOnlTxn. The WHERE clause matches the row on all six key columns, including both
     * expiry dates.
     */
    protected void remarkSuccessSql(TbBalTransferInfo balTransferInfo, TbOnlTxnInfo onlTxnInfo, StringBuffer sqlCmd) {
        sqlCmd.append("UPDATE ").append(getTableName());
        sqlCmd.append(" SET ");
        sqlCmd.append("proc_date =").append(sqlLiteral(getBatchDate())).append(", ");
        sqlCmd.append("batch_rcode ='").append("0000").append("', ");
        sqlCmd.append("status = '1', ");
        sqlCmd.append("dw_txn_date =").append(sqlLiteral(onlTxnInfo.getTxnDate())).append(", ");
        sqlCmd.append("dw_txn_time =").append(sqlLiteral(onlTxnInfo.getTxnTime())).append(", ");
        sqlCmd.append("dw_lms_invoice_no =").append(sqlLiteral(onlTxnInfo.getLmsInvoiceNo())).append(" ");
        sqlCmd.append("WHERE ");
        sqlCmd.append("bonus_base = ").append(sqlLiteral(balTransferInfo.getBonusBase())).append(" ");
        sqlCmd.append("AND balance_type =").append(sqlLiteral(balTransferInfo.getBalanceType())).append(" ");
        sqlCmd.append("AND orig_balance_id =").append(sqlLiteral(balTransferInfo.getOrigBalanceId())).append(" ");
        sqlCmd.append("AND orig_expiry_date =").append(sqlLiteral(balTransferInfo.getOrigExpiryDate())).append(" ");
        sqlCmd.append("AND new_balance_id =").append(sqlLiteral(balTransferInfo.getNewBalanceId())).append(" ");
        sqlCmd.append("AND new_expiry_date =").append(sqlLiteral(balTransferInfo.getNewExpiryDate())).append(" ");
    }

    /**
     * Quotes a value as an SQL string literal and doubles any embedded quote, so O'Neil becomes
     * 'O''Neil'. String.valueOf turns null into the text null, so a null key is compared against
     * the literal 'null' and not against SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Records a failed row as status 9 with the given code: 2031 when a balance id is missing,
     * 2030 when processing threw. It also sets the batch result code to 2001 through setRcode.
     * Database errors here are only logged, so action() still commits afterwards.
     */
    protected void remarkFail(Connection conn, TbBalTransferInfo balTransferInfo, String rcode) throws Exception {
        /** 執行結果 */
        setRcode("2001");

        logger.info("remarkFail");
        StringBuffer sqlCmd = remarkFailSql(balTransferInfo, rcode);
        logger.warn(sqlCmd);
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
    }

    /**
     * Uses the same six-column WHERE clause as remarkSuccessSql, but writes status 9 and the
     * caller's rcode and leaves the dw_ columns untouched.
     */
    protected StringBuffer remarkFailSql(TbBalTransferInfo balTransferInfo, String rcode) {
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("UPDATE ").append(getTableName());
        sqlCmd.append(" SET ");
        sqlCmd.append("proc_date =").append(sqlLiteral(getBatchDate())).append(", ");
        sqlCmd.append("batch_rcode =").append(sqlLiteral(rcode)).append(", ");
        sqlCmd.append("status = '9' ");
        sqlCmd.append("WHERE ");
        sqlCmd.append("bonus_base = ").append(sqlLiteral(balTransferInfo.getBonusBase())).append(" ");
        sqlCmd.append("AND balance_type =").append(sqlLiteral(balTransferInfo.getBalanceType())).append(" ");
        sqlCmd.append("AND orig_balance_id =").append(sqlLiteral(balTransferInfo.getOrigBalanceId())).append(" ");
        sqlCmd.append("AND orig_expiry_date =").append(sqlLiteral(balTransferInfo.getOrigExpiryDate())).append(" ");
        sqlCmd.append("AND new_balance_id =").append(sqlLiteral(balTransferInfo.getNewBalanceId())).append(" ");
        sqlCmd.append("AND new_expiry_date =").append(sqlLiteral(balTransferInfo.getNewExpiryDate())).append(" ");
        return sqlCmd;
    }

    /***************************************************************************
     * remarkCardTransferred<BR>
     **************************************************************************/
    protected void remarkCardTransferred(Connection conn, TbBalTransferInfo balTransferInfo) throws Exception {
        // Marks the source card with status T, matching TB_CARD on the original balance id as
        // card_no and the original expiry date; it is called only for balance type C. Failures are
        // only logged, so the row can still be marked successful.
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("UPDATE TB_CARD");
        sqlCmd.append(" SET ");
        sqlCmd.append("status ='").append("T").append("' ");
        sqlCmd.append("WHERE ");
        sqlCmd.append("card_no =").append(sqlLiteral(balTransferInfo.getOrigBalanceId())).append(" ");
        sqlCmd.append("AND expiry_date =").append(sqlLiteral(balTransferInfo.getOrigExpiryDate())).append(" ");
        logger.debug(sqlCmd);
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
        }

    }

    /***************************************************************************
     * makeTermBatchInfo<BR>
     * 
     * @return TbTermBatchInfo
     **************************************************************************/
    protected TbTermBatchInfo makeTermBatchInfo() {
        // Builds the one terminal-batch record shared by every row of the run. Its settle date is
        // the batch date and its settle time is BatchUtil.sysTime, and batchNo must already have
        // been set by process().
        TbTermBatchInfo termBatchInfo = new TbTermBatchInfo();
        termBatchInfo.setTxnSrc(getTxnSrc());
        termBatchInfo.setBatchNo(getBatchNo());
        termBatchInfo.setTermSettleDate(getBatchDate());
        termBatchInfo.setTermSettleTime(BatchUtil.sysTime);
        termBatchInfo.setInfile(null);
        return termBatchInfo;
    }

    /***************************************************************************
     * MakeOnlTxnInfo<BR>
     * 
     * @param conn
     * @param balTransferInfo
     * @param termBatchInfo
     * @return TbOnlTxnInfo
     * @throws SQLException
     **************************************************************************/
    protected TbOnlTxnInfo makeOnlTxnInfo(Connection conn, TbBalTransferInfo balTransferInfo,
            TbTermBatchInfo termBatchInfo) throws SQLException {

        TbOnlTxnInfo onlTxnInfo = new TbOnlTxnInfo();

        onlTxnInfo.setTxnSrc(getTxnSrc());
        onlTxnInfo.setBatchNo(getBatchNo());
        onlTxnInfo.setTermSettleDate(termBatchInfo.getTermSettleDate());
        onlTxnInfo.setTermSettleTime(termBatchInfo.getTermSettleTime());
        // Card fields are filled only for balance type C: the new card number, its new expiry date
        // taken from getBalanceTypeInfo, and the issuer MEM_ID looked up in TB_CARD. An account
        // transfer leaves them unset.
        if (balTransferInfo.getBalanceType().equals("C")) {
            onlTxnInfo.setCardNo(balTransferInfo.getNewBalanceId());
            onlTxnInfo.setExpiryDate((String) getBalanceTypeInfo(balTransferInfo).get("newBalBalanceKey"));
            onlTxnInfo.setIssMemId(getIssuer(conn, onlTxnInfo.getCardNo(), onlTxnInfo.getExpiryDate()));
        }
        // Each header gets a fresh invoice number keyed by the batch date; remarkSuccess later
        // copies it into dw_lms_invoice_no.
        onlTxnInfo.setLmsInvoiceNo(BatchSequenceGenerator.getLmsInvoiceNo(getBatchDate()));
        onlTxnInfo.setPCode(getPCode());
        // The txn date and time come from the BatchUtil clock values and not from batchDate, so
        // they differ from it when the date property overrides today.
        onlTxnInfo.setTxnDate(BatchUtil.sysDay);
        onlTxnInfo.setTxnTime(BatchUtil.sysTime);
        return onlTxnInfo;
    }

    private String getIssuer(Connection connection, String cardNo, String expiryDate) throws SQLException {
        // Uses bound parameters rather than quoted literals and returns the single MEM_ID for the
        // card number and expiry date.
        return PreparedStatementUtils.executeQuerySingleValue(connection,
                "select MEM_ID from TB_CARD where CARD_NO=? and EXPIRY_DATE=?", cardNo, expiryDate);
    }

    protected TbOnlTxnDtlInfo makeOnlTxnDtlInfo(TbBalTransferInfo balTransferInfo, BonusInfo bonusInfo) {
        // Each detail credits the new balance id with one bonus row's id, validity dates and
        // quantity, together with the run's pCode and txnCode.
        TbOnlTxnDtlInfo onlTxnDtlInfo = new TbOnlTxnDtlInfo();
        onlTxnDtlInfo.setRegionId(balTransferInfo.getRegionId());
        onlTxnDtlInfo.setBonusBase(balTransferInfo.getBonusBase());
        onlTxnDtlInfo.setBalanceType(balTransferInfo.getBalanceType());
        onlTxnDtlInfo.setBalanceId(balTransferInfo.getNewBalanceId());
        onlTxnDtlInfo.setPCode(getPCode());
        onlTxnDtlInfo.setTxnCode(getTxnCode());
        onlTxnDtlInfo.setBonusId(bonusInfo.getBonusId());
        onlTxnDtlInfo.setBonusSdate(bonusInfo.getBonusSDate());
        onlTxnDtlInfo.setBonusEdate(bonusInfo.getBonusEDate());
        onlTxnDtlInfo.setBonusQty(bonusInfo.getBonusQty());
        return onlTxnDtlInfo;
    }

    /***************************************************************************
     * MakeTbBalTransferDtlInfo<BR>
     * 
     * @param bonusInfo
     * @return TbBalTransferDtlInfo
     **************************************************************************/
    protected TbBalTransferDtlInfo makeTbBalTransferDtlInfo(BonusInfo bonusInfo) {
        // Copies one bonus row read by getBalance into a transfer-detail info.
        TbBalTransferDtlInfo infoDtl = new TbBalTransferDtlInfo();
        infoDtl.setBonusId(bonusInfo.getBonusId());
        infoDtl.setBonusSdate(bonusInfo.getBonusSDate());
        infoDtl.setBonusEdate(bonusInfo.getBonusEDate());
        infoDtl.setBonusQty(bonusInfo.getBonusQty());
        return infoDtl;
    }

    /***************************************************************************
     * MakeTbBalTransferInfo<BR>
     * 
     * @param balTransferInfo
     * @return TbBalTransferInfo
     **************************************************************************/
    protected TbBalTransferInfo makeTbBalTransferInfo(TbBalTransferInfo balTransferInfo) {
        // Copies only the bonus base, balance type, both ids and the valid dates into a new info
        // for the detail bean; expiry dates and region id are not carried over.
        TbBalTransferInfo info = new TbBalTransferInfo();
        info.setBonusBase(balTransferInfo.getBonusBase());
        info.setBalanceType(balTransferInfo.getBalanceType());
        info.setOrigBalanceId(balTransferInfo.getOrigBalanceId());
        info.setNewBalanceId(balTransferInfo.getNewBalanceId());
        info.setValidSdate(balTransferInfo.getValidSdate());
        info.setValidEdate(balTransferInfo.getValidEdate());
        return info;
    }

    /** handle start */
    /***************************************************************************
     * handleTermBatch<BR>
     * 
     * @return TbTermBatchInfo
     * @throws Exception
     **************************************************************************/
    protected TbTermBatchInfo handleTermBatch() throws Exception {
        // Runs once per run, before any row. Its insert goes through BatchUtil.executeSql, which
        // takes no connection, rather than the conn used for the rows. A failure is wrapped with
        // the method name and rethrown, so process() rolls back and handles no row.
        ITermBatchBean bean = makeTermBatchBean();
        TbTermBatchInfo termBatchInfo = makeTermBatchInfo();
        bean.setTermBatchInfo(termBatchInfo);
        String sqlCmd = bean.getInsertSql();
        logger.debug(sqlCmd);
        try {
            BatchUtil.executeSql(sqlCmd);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new Exception(new StringBuilder("handleTermBatch").append(e).toString(), e);
        }

        return bean.getTermBatchInfo();
    }// handleTermBatch

    /***************************************************************************
     * handleOnlTxn<BR>
     * 
     * @param conn
     * @param balTransferInfo
     * @param termBatchInfo
     * @return TbOnlTxnInfo
     * @throws SQLException
     **************************************************************************/
    protected TbOnlTxnInfo handleOnlTxn(Connection conn, TbBalTransferInfo balTransferInfo,
            TbTermBatchInfo termBatchInfo) throws SQLException {

        // Insert failures are logged but not rethrown, and the built info is returned either way.
        // Its date, time and invoice number are then used by the details and by remarkSuccess.
        IOnlTxnBean bean = makeOnlTxnBean();
        TbOnlTxnInfo onlTxnInfo = makeOnlTxnInfo(conn, balTransferInfo, termBatchInfo);
        bean.setOnlTxnInfo(onlTxnInfo);
        String sqlCmd = bean.getInsertSql();
        logger.info(new StringBuilder("Insert OnlTxnInfo: ").append(sqlCmd).toString());
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
        return bean.getOnlTxnInfo();
    }// handleOnlTxn

    /***************************************************************************
     * handleOnlTxnDtl<BR>
     * 
     * @param conn
     * @param balTransferInfo
     * @param bonusInfo
     * @param onlTxnInfo
     * @throws SQLException
     **************************************************************************/
    protected void handleOnlTxnDtl(Connection conn, TbBalTransferInfo balTransferInfo, BonusInfo bonusInfo,
            TbOnlTxnInfo onlTxnInfo) throws SQLException {

        IOnlTxnDtlBean bean = makeOnlTxnDtlBean();
        TbOnlTxnDtlInfo onlTxnDtlInfo = makeOnlTxnDtlInfo(balTransferInfo, bonusInfo);
        // The header info goes to the bean along with the detail, so the generated insert can tie
        // the detail to its header.
        bean.setOnlTxnInfo(onlTxnInfo);
        bean.setOnlTxnDtlInfo(onlTxnDtlInfo);
        String sqlCmd = bean.getInsertSql();
        logger.debug(sqlCmd);
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
    }// handleOnlTxnDtl

    /***************************************************************************
     * handleBalTransferDtl<BR>
     * 
     * @param conn
     * @param balTransferInfo
     * @param bonusInfo
     * @throws SQLException
     **************************************************************************/
    protected void handleBalTransferDtl(Connection conn, TbBalTransferInfo balTransferInfo, BonusInfo bonusInfo)
            throws SQLException {
        // Writes one transfer-detail row per bonus row. Failures here are only logged, unlike
        // handleBalance, which rethrows.
        IBalTransferDtlBean bean = makeBalTransferDtlBean();
        TbBalTransferInfo info = makeTbBalTransferInfo(balTransferInfo);
        TbBalTransferDtlInfo infoDtl = makeTbBalTransferDtlInfo(bonusInfo);

        bean.setBalTransferInfo(info);
        bean.setBalTransferDtlInfo(infoDtl);
        String sqlCmd = bean.getInsertSql();
        logger.debug(sqlCmd);
        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
    }// handleBalTransferDtl

    /***************************************************************************
     * getBalCrDbSql<BR>
     * 
     * @param conn
     * @param info
     * @param bonusInfo
     * @return String
     * @throws SQLException
     **************************************************************************/
    protected String getBalCrDbSql(Connection conn, TbBalTransferInfo info, BonusInfo bonusInfo) throws SQLException {

        String sqlCmd = null;
        // Chooses the balance table from getBalanceTypeInfo. For TB_CARD_BAL the key is the card
        // number plus the new expiry date; for TB_ACCT_BAL it is the account id plus the region
        // id. Any other balance type gives an empty table name, matches neither branch and returns
        // null.
        if (getBalanceTypeInfo(info).get("balTableName").equals("TB_CARD_BAL")) {
            TbCardBalInfo balinfo = new TbCardBalInfo();
            balinfo.setCardNo(info.getNewBalanceId());
            balinfo.setExpiryDate((String) getBalanceTypeInfo(info).get("newBalBalanceKey"));
            balinfo.setBonusId(bonusInfo.getBonusId());
            balinfo.setBonusSdate(bonusInfo.getBonusSDate());
            balinfo.setBonusEdate(bonusInfo.getBonusEDate());

            // Layer2Util builds the statement from the balance key, the txn code and the bonus
            // quantity, and it is given the connection as well.
            sqlCmd = Layer2Util.getCardBalSql(balinfo, getTxnCode(), bonusInfo.getBonusQty(), conn);
        } else if (getBalanceTypeInfo(info).get("balTableName").equals("TB_ACCT_BAL")) {
            TbAcctBalInfo balinfo = new TbAcctBalInfo();
            balinfo.setAcctId(info.getNewBalanceId());
            balinfo.setRegionId((String) getBalanceTypeInfo(info).get("newBalBalanceKey"));
            balinfo.setBonusId(bonusInfo.getBonusId());
            balinfo.setBonusSdate(bonusInfo.getBonusSDate());
            balinfo.setBonusEdate(bonusInfo.getBonusEDate());

            sqlCmd = Layer2Util.getAcctBalSql(balinfo, getTxnCode(), bonusInfo.getBonusQty(), conn);
        }
        return sqlCmd;
    }// getBalCrDbSql

    /***************************************************************************
     * handleBalance<BR>
     * 
     * @param conn
     * @param info
     * @param bonusInfo
     * @throws Exception
     **************************************************************************/
    protected void handleBalance(Connection conn, TbBalTransferInfo info, BonusInfo bonusInfo) throws Exception {
        logger.info("handleBalance");
        logger.info(new StringBuilder("info:").append(info).toString());
        logger.info(new StringBuilder("bonusInfo:").append(bonusInfo).toString());
        // When getBalCrDbSql returns an empty result, NO BAL TABLE is logged and nothing is
        // executed, so the row can still be marked successful with no balance written. A database
        // error is rethrown so that action() rolls the row back.
        try {
            String sqlCmd = getBalCrDbSql(conn, info, bonusInfo);
            logger.info(sqlCmd);
            if (!StringUtil.isEmpty(sqlCmd)) {
                DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
            } else {
                logger.warn("NO BAL TABLE");
            }
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
            throw sql;
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw e;
        }

    }// handleBalance

    /**
     * Builds a WHERE fragment for one bonus row of the new balance. For type C it reads:
     * card_no='new id' AND expiry_date='new expiry' AND bonus_id=... AND bonus_SDate=... AND
     * bonus_EDate=....
     */
    protected StringBuffer balTableCondSql(TbBalTransferInfo info, BonusInfo bonusInfo) {
        StringBuffer balTableCond = new StringBuffer("");
        balTableCond.append(getBalanceTypeInfo(info).get("balBalanceIdField")).append("=")
                .append(sqlLiteral(info.getNewBalanceId()));
        balTableCond.append(" AND ");
        balTableCond.append(getBalanceTypeInfo(info).get("balBalanceKeyField")).append("=")
                .append(sqlLiteral(getBalanceTypeInfo(info).get("newBalBalanceKey"))).append(" ");
        balTableCond.append("AND bonus_id=").append(sqlLiteral(bonusInfo.getBonusId())).append(" ");
        balTableCond.append("AND bonus_SDate=").append(sqlLiteral(bonusInfo.getBonusSDate())).append(" ");
        balTableCond.append("AND bonus_EDate=").append(sqlLiteral(bonusInfo.getBonusEDate())).append(" ");
        return balTableCond;
    }// balTableCondSql

    /***************************************************************************
     * getBalanceTypeInfo<BR>
     * 
     * @param balTransferInfo
     * @return HashMap
     **************************************************************************/
    protected static HashMap getBalanceTypeInfo(TbBalTransferInfo balTransferInfo) {
        // Builds a fresh map on every call, from the balance type alone. C maps to TB_CARD and
        // TB_CARD_BAL, keyed by card_no and expiry_date, with the original and new expiry dates as
        // keys. A maps to TB_ACCT and TB_ACCT_BAL, keyed by acct_id and region_id, and both keys
        // are the row's region id. Any other type leaves every value an empty string, and a null
        // balance type throws on equals.
        HashMap<String, String> info = new HashMap<String, String>();
        String mainTable = "";
        String balTableName = "";
        String balBalanceIdField = "";
        String balBalanceKeyField = "";
        String origBalBalanceKey = "";
        String newBalBalanceKey = "";
        if (balTransferInfo.getBalanceType().equals("C")) {
            mainTable = "TB_CARD";
            balTableName = "TB_CARD_BAL";
            balBalanceIdField = "card_no";
            balBalanceKeyField = "expiry_date";
            origBalBalanceKey = balTransferInfo.getOrigExpiryDate();
            newBalBalanceKey = balTransferInfo.getNewExpiryDate();
        } else if (balTransferInfo.getBalanceType().equals("A")) {
            mainTable = "TB_ACCT";
            balTableName = "TB_ACCT_BAL";
            balBalanceIdField = "acct_id";
            balBalanceKeyField = "region_id";
            origBalBalanceKey = balTransferInfo.getRegionId();
            newBalBalanceKey = balTransferInfo.getRegionId();
        }
        /** mainTable */
        info.put("mainTable", mainTable);
        /** balTableName */
        info.put("balTableName", balTableName);
        /** balBalanceIdField */
        info.put("balBalanceIdField", balBalanceIdField);
        /** balBalanceKeyField */
        info.put("balBalanceKeyField", balBalanceKeyField);
        /** origBalBalanceKey */
        info.put("origBalBalanceKey", origBalBalanceKey);
        /** newBalBalanceKey */
        info.put("newBalBalanceKey", newBalBalanceKey);

        return info;
    }

    /***************************************************************************
     * getBalance<BR>
     * 
     * @param info
     * @return List
     **************************************************************************/
    protected List getBalance(TbBalTransferInfo info) {
        // Reads every bonus row of the original balance, matched on its id field and key, before
        // any write, so the list shows the old balance as it stands. The map keys are upper-case
        // column names, and bal_bonus_qty is aliased to BONUS_QTY.
        List bonusInfos = new ArrayList();
        Vector linkList = new Vector();
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("SELECT bonus_id,bonus_sdate, bonus_edate, ");
        sqlCmd.append("bal_bonus_qty as bonus_qty ");
        sqlCmd.append(" FROM ");
        sqlCmd.append(getBalanceTypeInfo(info).get("balTableName"));
        sqlCmd.append(" WHERE ");
        sqlCmd.append(getBalanceTypeInfo(info).get("balBalanceIdField"));
        sqlCmd.append(" =").append(sqlLiteral(info.getOrigBalanceId()));
        sqlCmd.append(" AND ");
        sqlCmd.append(getBalanceTypeInfo(info).get("balBalanceKeyField"));
        sqlCmd.append(" =").append(sqlLiteral(getBalanceTypeInfo(info).get("origBalBalanceKey")));

        logger.debug(sqlCmd.toString());
        try {
            // An empty result leaves the list empty. The row is then still processed, getting one
            // header and no details, and is marked successful.
            linkList = BatchUtil.getInfoListHashMap(sqlCmd.toString());
            for (int i = 0; i < linkList.size(); i++) {
                BonusInfo bonusInfo = new BonusInfo();
                bonusInfo.setBonusId(((HashMap) linkList.get(i)).get("BONUS_ID").toString());
                bonusInfo.setBonusSDate(((HashMap) linkList.get(i)).get("BONUS_SDATE").toString());
                bonusInfo.setBonusEDate(((HashMap) linkList.get(i)).get("BONUS_EDATE").toString());
                // The quantity must come back as a Number. A null column makes toString or
                // doubleValue fail, which is wrapped in a RuntimeException and reaches action()'s
                // catch, so the row is rolled back and marked 2030.
                bonusInfo.setBonusQty(((Number) ((HashMap) linkList.get(i)).get("BONUS_QTY")).doubleValue());
                /** add info to arry */
                bonusInfos.add(bonusInfo);
            }
            logger.debug(bonusInfos);
            return bonusInfos;
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new RuntimeException(e);
        }
    }// getBalance

    protected TbOnlTxnInfo simulateOnlTxn(TbTermBatchInfo termBatchInfo, TbBalTransferInfo balTransferInfo,
            Connection conn, List bonusInfoList) throws SQLException {
        TbOnlTxnInfo onlTxnInfo;
        logger.info("=Simulate Online=");

        // Writes one header per transfer row, then one detail per bonus row, all tied to that
        // header.
        onlTxnInfo = handleOnlTxn(conn, balTransferInfo, termBatchInfo);
        logger.info(onlTxnInfo);

        for (int i = 0; i < bonusInfoList.size(); i++) {
            logger.info("=Simulate Online Dtl=");
            logger.info((BonusInfo) bonusInfoList.get(i));
            handleOnlTxnDtl(conn, balTransferInfo, (BonusInfo) bonusInfoList.get(i), onlTxnInfo);
        }
        return onlTxnInfo;
    }

    protected void balTransfer(TbBalTransferInfo balTransferInfo, Connection conn, List bonusInfoList)
            throws SQLException, Exception {

        // For each bonus row the transfer detail is written before the balance statement, and only
        // an error in the balance step stops the row.
        for (int i = 0; i < bonusInfoList.size(); i++) {
            logger.info((BonusInfo) bonusInfoList.get(i));

            logger.info("=handleBalTransferDtl=");
            handleBalTransferDtl(conn, balTransferInfo, (BonusInfo) bonusInfoList.get(i));
            logger.info("=handleBalance=");
            /** handleBalance */
            handleBalance(conn, balTransferInfo, (BonusInfo) bonusInfoList.get(i));
        }
    }

    protected void handleOneBalTransfer(TbTermBatchInfo termBatchInfo, TbBalTransferInfo balTransferInfo,
            Connection conn) throws SQLException, Exception {
        logger.info("=getBalance=");
        // Order matters here. The bonus rows are read before balTransfer changes anything, and
        // simulateOnlTxn runs before remarkSuccess because remarkSuccess copies the header's date,
        // time and invoice number.
        List bonusInfoList = getBalance(balTransferInfo);

        logger.info(new StringBuilder("bonusInfo:").append(bonusInfoList.size()).toString());
        /** handleBalTransferDtl */
        balTransfer(balTransferInfo, conn, bonusInfoList);

        TbOnlTxnInfo onlTxnInfo = simulateOnlTxn(termBatchInfo, balTransferInfo, conn, bonusInfoList);

        logger.info("=remarkCardTransferred=");
        // Only card transfers mark the source record; accounts get no such update.
        if (balTransferInfo.getBalanceType().equals("C")) {
            /** remarkCardTransferred */
            remarkCardTransferred(conn, balTransferInfo);
        }

        /** remarkSuccess */
        remarkSuccess(conn, balTransferInfo, onlTxnInfo);
    }

    protected static Boolean checkBalanceId(Connection conn, TbBalTransferInfo balTransferInfo) {
        // Returns false without throwing when either id is null, when no main-table row matches
        // the original id and key, or when the count query throws. Quoting here uses
        // StringUtil.toSqlValueWithSQuote rather than sqlLiteral.
        if (balTransferInfo.getOrigBalanceId() == null || balTransferInfo.getNewBalanceId() == null) {
            return false;
        }
        StringBuffer sqlCntOrig = new StringBuffer();
        sqlCntOrig.append(new StringBuilder("SELECT count(*) from ")
                .append(getBalanceTypeInfo(balTransferInfo).get("mainTable")).toString());
        sqlCntOrig.append(" where ");
        sqlCntOrig.append(getBalanceTypeInfo(balTransferInfo).get("balBalanceIdField")).append(" = ");
        sqlCntOrig.append(StringUtil.toSqlValueWithSQuote(balTransferInfo.getOrigBalanceId()));
        sqlCntOrig.append(" AND ");
        sqlCntOrig.append(getBalanceTypeInfo(balTransferInfo).get("balBalanceKeyField")).append(" = ");
        sqlCntOrig.append(StringUtil.toSqlValueWithSQuote(getBalanceTypeInfo(balTransferInfo)
                .get("origBalBalanceKey").toString()));
        try {
            int count = DBService.getDBService().count(sqlCntOrig.toString(), conn);
            if (count <= 0) {
                logger.warn(new StringBuilder("Orig: count<=0 :").append(sqlCntOrig).toString());
                return false;
            }
            Boolean.valueOf(true);
        } catch (Exception ignore) {
            logger.warn(new StringBuilder("checkBalanceId error:").append(sqlCntOrig.toString()).toString(), ignore);
            return false;
        }

        // Second check: the target must also exist with the new key, which is the new expiry date
        // for cards and the region id for accounts.
        StringBuffer sqlCntNew = new StringBuffer();
        sqlCntNew.append(new StringBuilder("SELECT count(*) from ")
                .append(getBalanceTypeInfo(balTransferInfo).get("mainTable")).toString());
        sqlCntNew.append(" where ");
        sqlCntNew.append(getBalanceTypeInfo(balTransferInfo).get("balBalanceIdField")).append(" = ");
        sqlCntNew.append(StringUtil.toSqlValueWithSQuote(balTransferInfo.getNewBalanceId()));
        sqlCntNew.append(" AND ");
        sqlCntNew.append(getBalanceTypeInfo(balTransferInfo).get("balBalanceKeyField")).append(" = ");
        sqlCntNew.append(StringUtil.toSqlValueWithSQuote(getBalanceTypeInfo(balTransferInfo).get("newBalBalanceKey")
                .toString()));
        try {
            int count = DBService.getDBService().count(sqlCntNew.toString(), conn);
            if (count <= 0) {
                logger.warn(new StringBuilder("New : count<=0 : ").append(sqlCntNew).toString());
                return false;
            }
        } catch (Exception ignore) {
            logger.warn(new StringBuilder("checkBalanceId error:").append(sqlCntNew.toString()).toString(), ignore);
            return false;
        }
        Boolean ret = true;
        return ret;
    }

    protected void action(TbTermBatchInfo termBatchInfo, TbBalTransferInfo balTransferInfo, Connection conn)
            throws Exception {
        try {
            // A row that fails the id check is rolled back, marked 2031 and committed, and the
            // loop in process() goes on.
            if (checkBalanceId(conn, balTransferInfo)) {
                handleOneBalTransfer(termBatchInfo, balTransferInfo, conn);
            } else {
                logger.warn("BalanceId does not exist in main file");
                /** RollBack */
                /** remarkFail */
                conn.rollback();
                remarkFail(conn, balTransferInfo, "2031");
            }
            conn.commit();
        } catch (Exception ignore) {
            // On any exception the row's writes are rolled back, the row is marked 2030 and that
            // mark is committed, then the exception is rethrown. The rethrow reaches process(),
            // which stops the loop, so later rows stay unprocessed while earlier commits stand. If
            // the rollback or the mark fails, that error is thrown instead.
            if (conn != null) {
                try {
                    logger.info("RollBack!!");
                    /** RollBack */
                    conn.rollback();
                    /** remarkFail */
                    remarkFail(conn, balTransferInfo, "2030");
                    conn.commit();
                } catch (Exception ignore2) {
                    throw new Exception(ignore2);
                }
            }
            throw new Exception(ignore);
        }
    }

    protected List getBalTransferInfos(Connection conn) throws SQLException {
        Vector balTransferInfos = new Vector();
        // The manager fills the Vector with the rows matching makePreCondition(); the log line
        // only echoes the condition.
        TbBalTransferMgr balTransferMgr = new TbBalTransferMgr(conn);
        balTransferMgr.queryMultiple(makePreCondition(), balTransferInfos);
        logger.info(new StringBuilder("select * from TB_BAL_TRANSFER where ").append(makePreCondition()).toString());
        return balTransferInfos;
    }

    protected String makePreCondition() {
        // Selects pending rows with bonus_base H and status 0 whose valid_sdate to valid_edate
        // window contains batchDate; YYYYMMDD strings compare in date order because they are fixed
        // width. A row is excluded when its new_balance_id joined with new_expiry_date matches a
        // bonus_base C row that is also status 0, inside the window, has no proc_date and has
        // batch_rcode 0000. The batch date is appended inside quotes directly, having passed
        // init()'s format check.
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("bonus_base = '").append("H").append("' ");
        sqlCmd.append("AND valid_sdate <= '").append(getBatchDate()).append("' ");
        sqlCmd.append("AND valid_edate >= '").append(getBatchDate()).append("' ");
        sqlCmd.append("AND status= '0' ");
        sqlCmd.append("AND new_balance_id || new_expiry_date not in ");
        sqlCmd.append("(");
        sqlCmd.append("select new_balance_id || new_expiry_date");
        sqlCmd.append(" FROM ").append(getTableName());
        sqlCmd.append(" WHERE ");
        sqlCmd.append("bonus_base = '").append("C").append("' ");
        sqlCmd.append("AND valid_sdate <= '").append(getBatchDate()).append("' ");
        sqlCmd.append("AND valid_edate >= '").append(getBatchDate()).append("' ");
        sqlCmd.append("AND status= '0' ");
        sqlCmd.append("AND proc_date is null ");
        sqlCmd.append("AND batch_rcode = '").append("0000").append("'");
        sqlCmd.append(")");
        return sqlCmd.toString();
    }

    @Override
    public void process(String[] args) throws Exception {
        logger.info("=====Start Process=====");

        List balTransferInfos;
        // init() throws before any connection is opened.
        init();

        Connection conn = null;
        boolean autoCommit = true;
        try {
            conn = BatchUtil.getConnection();
            // The original auto-commit setting is saved here and restored in finally. With
            // auto-commit off, action() decides when each row commits.
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            logger.info("===preCondition===");
            balTransferInfos = getBalTransferInfos(conn);
            /** preCondition */
            if (balTransferInfos.size() > 0) {
                logger.info("getBatchNoByType");
                // The batch number and the terminal-batch record are created only when at least
                // one row was selected, so an empty run writes nothing.
                setBatchNo(BatchSequenceGenerator.getBatchNoByType(getBatchNoType()));

                logger.info("===Add TB_TERM_BATCH===");
                TbTermBatchInfo termBatchInfo = handleTermBatch();
                logger.info(termBatchInfo);

                logger.info("===action start===");
                for (int i = 0; i < balTransferInfos.size(); i++) {
                    logger.info(new StringBuilder("[BalTransferInfo]:")
                            .append((TbBalTransferInfo) balTransferInfos.get(i)).toString());
                    action(termBatchInfo, (TbBalTransferInfo) balTransferInfos.get(i), conn);
                }
                logger.info("===action end===");

            } else {
                logger.info("no data");
            }

        } catch (Exception ignore) {
            // Any exception from setup or the row loop is rolled back here and rethrown wrapped.
            if (conn != null) {
                try {
                    logger.info("RollBack!!");
                    /** RollBack */
                    conn.rollback();
                } catch (Exception ignore2) {
                    throw new Exception(ignore2);
                }
            }
            throw new Exception(ignore);
        } finally {
            // Restores auto-commit and then closes the connection; a failed restore is only
            // logged.
            if (conn != null) {
                try {
                    conn.setAutoCommit(autoCommit);
                } catch (Exception ignore) {
                    logger.warn("Exception", ignore);
                }
                try {
                    conn.close();
                } catch (Exception ignore) {
                    throw new Exception(ignore);
                }
            }
        }

    }

    public static void main(String[] args) throws SQLException {

        logger.info("progream start");
        SimulateBalTransferDownload instance = new SimulateBalTransferDownload();

        // The no-argument setBatchDate() reads the date system property, or today's date when it
        // is empty.
        instance.setBatchDate();
        // All of these settings must be in place before run, since init() rejects a null batch
        // number type, source, pCode or txnCode.
        instance.setTableName("TB_BAL_TRANSFER");
        instance.setBatchNoType("T");
        instance.setTxnSrc("T");
        instance.setPCode("7317");
        instance.setTxnCode("8527");

        // System.exit(0) ends the JVM once run returns.
        instance.run(null);
        System.exit(0);
    }

}
