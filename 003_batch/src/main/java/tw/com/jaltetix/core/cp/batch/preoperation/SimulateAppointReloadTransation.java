/*
 * Reads the appointment reload rows that are due on the batch date and turns each one into a
 * posted transaction. process opens the shared connection field, switches off auto-commit and
 * loads the due rows. If there are any, it writes one term batch header and passes each row to
 * action. action inserts one transaction and one detail record per detail row, then stamps the
 * appointment as done, committing per appointment; on failure it rolls that appointment back and
 * stamps it failed instead. The setters and setBatch must be called before process.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.util.BatchSequenceGenerator;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.batch.util.beans.ITermBatchBean;
import tw.com.jaltetix.core.cp.batch.util.beans.ITransBean;
import tw.com.jaltetix.core.cp.batch.util.beans.ITransDtlBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TermBatchBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TransBean;
import tw.com.jaltetix.core.cp.batch.util.beans.TransDtlBean;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignAdapterImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignFillerImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignAdapter;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller;
import tw.com.jaltetix.core.cp.common.misc.DateRange;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;
import tw.com.jaltetix.service.db.info.TbBonusBasePK;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardPK;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.service.db.mgr.TbAppointReloadDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbAppointReloadMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusBaseMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class SimulateAppointReloadTransation {
    private static final Logger logger = Logger.getLogger(SimulateAppointReloadTransation.class);
    /**
     * Opened by process and used directly by genCardMemId, handleTrans, remarkSuccess and both row
     * queries; the Connection parameters that other methods take receive this same object from
     * process and action.
     */
    Connection conn = null;
    /**
     * Holds the connection's auto-commit mode as process found it, so the finally block in process
     * can restore it before closing.
     */
    boolean autoCommit = true;

    /**
     * Batch date in YYYYMMDD form; it decides which appointments are due, becomes the settle and
     * cut date of the term batch, and is written as proc_date on each appointment.
     */
    private String batchDate;
    private String txnSrc;
    /**
     * Program code copied into both the transaction and each of its detail records.
     */
    private String pCode;
    /**
     * Written into every detail record as its transaction code.
     */
    private String txnCode;
    /**
     * Sequence type handed to BatchSequenceGenerator to draw the term batch number.
     */
    private String batchNoType;

    /**
     * Receives the run's result code; remarkFail sets it on each failed appointment, so if it is
     * still null then, the first failed appointment makes action throw and stops the run.
     */
    private AbstractBatchBasic batch;

    /**
     * 功能：設定 AbstractBatchBasic 屬性。
     *
     * @param b 物件
     */
    public void setBatch(AbstractBatchBasic b) {
        this.batch = b;
    }

    /**
     * 功能：取得 處理日期。
     *
     * @return BatchDate 處理日期
     */
    public String getBatchDate() {
        return batchDate;
    }

    /**
     * 功能：取得 用來產生batch_no的type。
     *
     * @return BatchNoType 代號
     */
    public String getBatchNoType() {
        return batchNoType;
    }

    /**
     * 功能：設定 batchNoType。
     *
     * @param batchNoType 代號
     */
    public void setBatchNoType(String batchNoType) {
        this.batchNoType = batchNoType;
    }

    /**
     * 功能：設定 batchDate。
     *
     * @param batchDate 處理日期
     */
    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    /**
     * 功能：取得 ProgramCode。
     *
     * @return ProgramCode 代號
     */
    public String getPCode() {
        return pCode;
    }

    /**
     * 功能：設定 ProgramCode。
     *
     * @param code 代號
     */
    public void setPCode(String code) {
        pCode = code;
    }

    public String getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }

    /**
     * 功能：取得 TxnSrc。
     *
     * @return TxnSrc 代號
     */
    public String getTxnSrc() {
        return txnSrc;
    }

    /**
     * 功能：設定 TxnSrc。
     *
     * @param txnSrc 代號
     */
    public void setTxnSrc(String txnSrc) {
        this.txnSrc = txnSrc;
    }

    /**
     * 功能：產生一個ITermBatchBean供繼承者在運算過程中使用。
     * 繼承者可以實作自己的ITermBatchBean及override此 method
     * 以便從util/beans中取得.
     *
     * @return ITermBatchBean
     */
    protected ITermBatchBean makeTermBatchBean() {
        ITermBatchBean bean = new TermBatchBean();
        return bean;
    }

    /**
     * 功能：產生一個ITransBean供繼承者在運算過程中使用。
     * 繼承者可以實作自己的ITransBean及override此 method
     * 以便從util/beans中取得.
     *
     * @return ITransBean
     */
    protected ITransBean makeOnlTxnBean() {
        ITransBean bean = new TransBean();
        return bean;
    }

    /**
     * 功能：產生一個ITransDtlBean供繼承者在運算過程中使用。
     * 繼承者可以實作自己的ITransDtlBean及override此 method
     * 以便從util/beans中取得.
     *
     * @return ITransDtlBean
     */
    protected ITransDtlBean makeOnlTxnDtlBean() {
        ITransDtlBean bean = new TransDtlBean();
        return bean;
    }

    /**
     * 功能：初始化程式，檢查BatchDate格式是否正確，並且
     * 檢查TxnSrc、BatchNoType、PCode及TxnCode是否空值。
     *
     * @exception Exception 程式例外
     */
    private void init() throws Exception {
        BatchUtil.getNow();

        // The batch date must pass checkChristianDate before any connection is opened, so a
        // malformed date stops the run with nothing written.
        if (!BatchUtil.checkChristianDate(getBatchDate()))
            throw new Exception("Date Format Error:Please Input YYYYMMDD");

        if (getTxnSrc() == null && !"".equals(getTxnSrc()))
            throw new Exception("Null TxnSrc");

        if (getBatchNoType() == null && !"".equals(getBatchNoType()))
            throw new Exception("Null BatchNoType");

        if (getPCode() == null && !"".equals(getPCode()))
            throw new Exception("Null PCode");

        if (getTxnCode() == null && !"".equals(getTxnCode()))
            throw new Exception("Null TxnCode");

        logger.debug("init(): ok.\n");
    }

    /**
     * Builds the term batch header: a new batch number from the sequence for batchNoType, the
     * batch date as both settle and cut date, BatchUtil.sysTime as both times, and no input file.
     */
    protected TbTermBatchInfo makeTermBatchInfo() throws SQLException {
        TbTermBatchInfo termBatchInfo = new TbTermBatchInfo();

        termBatchInfo.setTxnSrc(getTxnSrc());
        termBatchInfo.setBatchNo(BatchSequenceGenerator.getBatchNoByType(getBatchNoType()));
        termBatchInfo.setTermSettleDate(getBatchDate());
        termBatchInfo.setTermSettleTime(BatchUtil.sysTime);
        termBatchInfo.setCutDate(getBatchDate());
        termBatchInfo.setCutTime(BatchUtil.sysTime);
        termBatchInfo.setInfile(null);

        return termBatchInfo;
    }

    /**
     * Copies the header's batch number and its settle and cut dates and times into the
     * transaction, so every transaction of the run points at the same term batch; each transaction
     * also draws its own LMS invoice number for BatchUtil.sysDay.
     */
    protected TbTransInfo makeTransInfo(TbAppointReloadInfo appointReloadInfo, TbTermBatchInfo termBatchInfo) throws SQLException {
        TbTransInfo transInfo = new TbTransInfo();

        transInfo.setTxnSrc(getTxnSrc());
        transInfo.setBatchNo(termBatchInfo.getBatchNo());
        transInfo.setTermSettleDate(termBatchInfo.getTermSettleDate());
        transInfo.setTermSettleTime(termBatchInfo.getTermSettleTime());
        transInfo.setCutDate(termBatchInfo.getCutDate());
        transInfo.setCutTime(termBatchInfo.getCutTime());
        transInfo.setCardNo(appointReloadInfo.getCardNo());
        transInfo.setExpiryDate(appointReloadInfo.getExpiryDate());
        transInfo.setLmsInvoiceNo(BatchSequenceGenerator.getLmsInvoiceNo(BatchUtil.sysDay));
        transInfo.setPCode(getPCode());
        transInfo.setTxnDate(BatchUtil.sysDay);
        transInfo.setTxnTime(BatchUtil.sysTime);
        transInfo.setAcqMemId(appointReloadInfo.getAcqMemId());
        // The issuing member is looked up only when the appointment has both a card number and an
        // expiry date; otherwise it is left unset.
        if (!StringUtil.isEmpty(appointReloadInfo.getCardNo())
            & !StringUtil.isEmpty(appointReloadInfo.getExpiryDate())) {
            transInfo.setIssMemId(genCardMemId(appointReloadInfo.getCardNo(), appointReloadInfo.getExpiryDate()));
        }
        return transInfo;
    }

    /**
     * Returns the MEM_ID of the card matching card number and expiry date, or an empty string when
     * no card row matches; if several match, the first row returned is used.
     */
    protected String genCardMemId(String cardNo, String expiryDate) throws SQLException {
        String sqlCmd = "SELECT MEM_ID FROM TB_CARD WHERE CARD_NO=? AND EXPIRY_DATE=?";
        logger.info(sqlCmd);
        String memId = "";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(sqlCmd);
            stmt.setString(1, cardNo);
            stmt.setString(2, expiryDate);
            rs = stmt.executeQuery();
            if (rs.next()) {
                memId = rs.getString("MEM_ID");
            }
        } finally {
            // The result set and statement are closed in finally even when the query throws, so
            // they are not left open on the shared connection across appointments.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return memId;
    }


    /**
     * 功能：產生交易明細資料
     *
     * @param conn               Connection
     * @param appointReloadInfo  TbAppointReloadInfo
     * @param appointReloadDtlInfo TbAppointReloadDtlInfo
     * @return TbTransDtlInfo
     * @throws SQLException throws
     */
    protected TbTransDtlInfo makeTransDtl(Connection conn, TbAppointReloadInfo appointReloadInfo, TbAppointReloadDtlInfo appointReloadDtlInfo)
        throws SQLException {
        // Region, bonus base, balance type and balance id come from the appointment header; bonus
        // id and quantity come from the detail row.
        TbTransDtlInfo transDtlInfo = new TbTransDtlInfo();

        transDtlInfo.setRegionId(appointReloadInfo.getRegionId());
        transDtlInfo.setBonusBase(appointReloadInfo.getBonusBase());
        transDtlInfo.setBalanceType(appointReloadInfo.getBalanceType());
        transDtlInfo.setBalanceId(appointReloadInfo.getBalanceId());
        transDtlInfo.setPCode(getPCode());
        transDtlInfo.setTxnCode(getTxnCode());
        transDtlInfo.setBonusId(appointReloadDtlInfo.getBonusId());
        transDtlInfo.setBonusQty(appointReloadDtlInfo.getBonusQty()); //金額
        // With card and expiry present, the bonus validity dates come from the campaign rules for
        // that card; without them, the detail row's own start and end dates are copied unchanged.
        if (!StringUtil.isEmpty(appointReloadInfo.getCardNo())
            && !StringUtil.isEmpty(appointReloadInfo.getExpiryDate())) {
            //依 getSdateEdateInfo 取得 sdate, edate
            TbCardInfo card = getCard(conn, appointReloadInfo.getCardNo(), appointReloadInfo.getExpiryDate());
            // The balance type passed to the campaign lookup is resolved per bonus id and card
            // product by getBalanceType, not taken from the appointment's balance type set above.
            DateRange range = getCampaignBonusDateRange(conn, card, BatchUtil.sysDay,
                appointReloadDtlInfo.getBonusId(),
                getBalanceType(appointReloadDtlInfo.getBonusId(), conn, card),
                appointReloadDtlInfo.getBonusSdate(), appointReloadDtlInfo.getBonusEdate());

            transDtlInfo.setBonusSdate(range.getStartDate());
            transDtlInfo.setBonusEdate(range.getEndDate());
        } else {
            transDtlInfo.setBonusSdate(appointReloadDtlInfo.getBonusSdate());
            transDtlInfo.setBonusEdate(appointReloadDtlInfo.getBonusEdate());
        }

        return transDtlInfo;
    }

    /**
     * Reads the bonus's type through TbBonusMgr, then uses it as the bonus base together with the
     * card's product as the key for TbBonusBaseMgr, whose balance type is returned.
     */
    private String getBalanceType(String bonusId, Connection conn, TbCardInfo card) throws SQLException {

        TbBonusMgr mgr = new TbBonusMgr(conn);
        String bonusType = mgr.querySingle(bonusId).getBonusType();

        TbBonusBasePK pk = new TbBonusBasePK();
        pk.setCardProduct(card.getCardProduct());
        pk.setBonusBase(bonusType);

        TbBonusBaseMgr mgr2 = new TbBonusBaseMgr(conn);
        return mgr2.querySingle(pk).getBalanceType();
    }


    /**
     * 功能：取得信用卡檔TbCard資料物件。
     *
     * @return TbCardInfo
     */
    private TbCardInfo getCard(Connection conn, String cardNumber, String expiryDate) throws SQLException {
        // Reads the single card whose key is the card number plus expiry date.
        TbCardPK fpcarPK = new TbCardPK();
        fpcarPK.setCardNo(cardNumber);
        fpcarPK.setExpiryDate(expiryDate);
        TbCardMgr mgr = new TbCardMgr(conn);
        TbCardInfo fpcarInfo = mgr.querySingle(fpcarPK);
        return fpcarInfo;
    }

    /**
     * 功能：依活動設定取得紅利有效日期起迄。
     *
     * @return DateRange
     */
    private DateRange getCampaignBonusDateRange(Connection conn, TbCardInfo card, String txnDate, String bonusId, String balanceType, String bonusSdate, String bonusEdate)
        throws SQLException {
        // The campaign lookup is keyed on the card's number, expiry, region, customer and account
        // plus the transaction date, which makeTransDtl passes as BatchUtil.sysDay.
        CampaignInfo campaignInfo = new CampaignInfo();
        campaignInfo.setCardNo(card.getCardNo());
        campaignInfo.setExpiryDate(card.getExpiryDate());
        campaignInfo.setTransDate(txnDate);
        campaignInfo.setRegionId(card.getRegionId());
        campaignInfo.setCustId(card.getCustId());
        campaignInfo.setAcctId(card.getAcctId());

        // The filler is built from campaignInfo and the adapter reads through it, both on the same
        // connection as the appointment being posted.
        ICampaignFiller filler = new CampaignFillerImpl(conn, campaignInfo);
        ICampaignAdapter adapter = new CampaignAdapterImpl(conn, filler);
        SdateEdateInfo sdateEdateInfo = adapter.getSdateEdateInfo(bonusId, balanceType, bonusSdate, bonusEdate);

        // An empty return code or 0000 counts as success; any other code, for example 1234,
        // becomes an SQLException carrying the code and message, and that fails the current
        // appointment.
        if (!StringUtil.isEmpty(sdateEdateInfo.getRcode()) && !"0000".equals(sdateEdateInfo.getRcode())) {
            throw new SQLException("getSdateEdateInfo fail!(" + sdateEdateInfo.getRcode() + ":" + sdateEdateInfo.getErrMsg() + ")");
        }
        DateRange dateRange = new DateRange();
        dateRange.setStartDate(sdateEdateInfo.getSDate());
        dateRange.setEndDate(sdateEdateInfo.getEDate());
        return dateRange;
    }


    /**
     * 功能：寫入批次交易總檔
     */
    protected TbTermBatchInfo handleTermBatch() throws Exception {
        // The bean comes from the overridable factory and produces the insert statement from the
        // header; the header returned is read back from the bean, and handleTrans copies its
        // values into every transaction.
        ITermBatchBean bean = makeTermBatchBean();
        TbTermBatchInfo termBatchInfo = makeTermBatchInfo();
        bean.setTermBatchInfo(termBatchInfo);

        String sqlCmd = bean.getInsertSql();

        logger.debug(sqlCmd);
        try {
            // Runs through BatchUtil.executeSql, not the conn field; any failure is logged and
            // rethrown with the method name, so process stops before any appointment is handled.
            BatchUtil.executeSql(sqlCmd);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
            throw new Exception("handleTermBatch()" + sql, sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
            throw new Exception("handleTermBatch()" + e, e);
        }
        return bean.getTermBatchInfo();
    }

    /**
     * 功能：寫入交易檔
     *
     * @param appointReloadInfo TbAppointReloadInfo
     * @param termBatchInfo     TbTermBatchInfo
     */
    protected TbTransInfo handleTrans(TbAppointReloadInfo appointReloadInfo, TbTermBatchInfo termBatchInfo) throws SQLException {
        // The transaction is inserted on the shared connection inside the appointment's open unit
        // of work, so a later detail failure rolls it back with the rest.
        ITransBean bean = makeOnlTxnBean();
        TbTransInfo transInfo = makeTransInfo(appointReloadInfo, termBatchInfo);
        bean.setTransInfo(transInfo);

        String sqlCmd = bean.getInsertSql();
        logger.info("Insert OnlTxnInfo: " + sqlCmd);
        DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        return bean.getTransInfo();
    }

    /**
     * 功能：寫入交易明細檔
     *
     * @param conn               Connection
     * @param appointReloadInfo  TbAppointReloadInfo
     * @param appointReloadDtlInfo TbAppointReloadDtlInfo
     * @param transInfo          TbTransInfo
     */
    protected void handleTransDtl(Connection conn, TbAppointReloadInfo appointReloadInfo, TbAppointReloadDtlInfo appointReloadDtlInfo, TbTransInfo transInfo)
        throws SQLException {
        ITransDtlBean bean = makeOnlTxnDtlBean();
        // makeTransDtl runs outside the try, so a card, bonus or date-range failure reaches action
        // and rolls the whole row back. A failed insert below does the same.
        TbTransDtlInfo td = makeTransDtl(conn, appointReloadInfo, appointReloadDtlInfo);
        // The detail bean receives both the parent transaction and the detail record, since its
        // insert statement is built from both.
        bean.setTransInfo(transInfo);
        bean.setTransDtlInfo(td);
        String sqlCmd = bean.getInsertSql();
        logger.debug(sqlCmd);

        try {
            DBService.getDBService().sqlAction(sqlCmd.toString(), conn);
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
            throw sql;
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
    }

    /**
     * 功能：回寫批次結果為成功
     *
     * @param appointReloadInfo TbAppointReloadInfo
     * @param transInfo         TbTransInfo
     */
    protected void remarkSuccess(TbAppointReloadInfo appointReloadInfo, TbTransInfo transInfo) throws Exception {
        // Stamps the appointment with the batch date, result code 0000 and the new transaction's
        // date, time and LMS invoice number; once the dw fields are filled, getAppointReloadWhere
        // no longer selects it on later runs.
        logger.info("remarkSuccess");
        StringBuffer sqlCmd = new StringBuffer("");

        sqlCmd.append("UPDATE TB_APPOINT_RELOAD");
        sqlCmd.append(" SET ");
        sqlCmd.append("proc_date =?, ");
        sqlCmd.append("batch_rcode =?, ");
        sqlCmd.append("dw_txn_date =?, ");
        sqlCmd.append("dw_txn_time =?, ");
        sqlCmd.append("dw_lms_invoice_no =? ");
        sqlCmd.append("WHERE ");

        // These four key columns pick out one appointment; remarkFail and getAppointReloadDtlWhere
        // use the same key.
        sqlCmd.append("bonus_base = ? ");
        sqlCmd.append("AND balance_type =? ");
        sqlCmd.append("AND balance_id =? ");
        sqlCmd.append("AND ar_serno =? ");

        logger.debug(sqlCmd);

        try {
            // Parameters bind in order: the five SET values first, then the four key values.
            executeUpdate(conn, sqlCmd.toString(), new Object[] {
                getBatchDate(), "0000", transInfo.getTxnDate(), transInfo.getTxnTime(), transInfo.getLmsInvoiceNo(),
                appointReloadInfo.getBonusBase(), appointReloadInfo.getBalanceType(),
                appointReloadInfo.getBalanceId(), appointReloadInfo.getArSerno()});
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
            throw sql;
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
    }

    /**
     * 功能：回寫批次結果為失敗
     *
     * @param conn              Connection
     * @param appointReloadInfo TbAppointReloadInfo
     */
    protected void remarkFail(Connection conn, TbAppointReloadInfo appointReloadInfo) throws Exception {
        // The run as a whole is marked 2001, while the appointment row itself gets 2021 below.
        batch.setRcode("2001");
        logger.warn("remarkFail");
        StringBuffer sqlCmd = new StringBuffer("");

        sqlCmd.append("UPDATE TB_APPOINT_RELOAD");
        sqlCmd.append(" SET ");
        sqlCmd.append("proc_date =?, ");
        sqlCmd.append("batch_rcode =? ");
        sqlCmd.append("WHERE ");

        sqlCmd.append("bonus_base = ? ");
        sqlCmd.append("AND balance_type =? ");
        sqlCmd.append("AND balance_id =? ");
        sqlCmd.append("AND ar_serno =? ");

        logger.warn(sqlCmd);

        try {
            // Only proc_date and result code 2021 are written; because getAppointReloadWhere
            // requires result code 0000, a failed appointment is not selected again by later runs.
            // Errors here are only logged, and action still commits afterwards.
            executeUpdate(conn, sqlCmd.toString(), new Object[] {
                getBatchDate(), "2021",
                appointReloadInfo.getBonusBase(), appointReloadInfo.getBalanceType(),
                appointReloadInfo.getBalanceId(), appointReloadInfo.getArSerno()});
        } catch (SQLException sql) {
            logger.warn("sql Exception", sql);
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
    }

    /**
     * 功能：處理單筆預約儲值資料，失敗時回滾並回寫失敗結果。
     *
     * @param conn              Connection
     * @param termBatchInfo     TbTermBatchInfo
     * @param appointReloadInfo TbAppointReloadInfo
     * @throws Exception 程式例外
     */
    private void action(Connection conn, TbTermBatchInfo termBatchInfo, TbAppointReloadInfo appointReloadInfo) throws Exception {
        // Each appointment is its own unit of work: the transaction insert, all detail inserts and
        // the success stamp become durable together at the commit at the end.
        try {
            TbTransInfo transInfo = handleTrans(appointReloadInfo, termBatchInfo);
            logger.info(transInfo);

            // Detail rows are fetched by the appointment's four key columns; an appointment with
            // no detail rows still gets its transaction and is marked successful.
            List appointReloadDtlList = getAppointReloadDtlInfos(appointReloadInfo);
            for (int j = 0; j < appointReloadDtlList.size(); j++) {
                logger.info(appointReloadDtlList.get(j));
                handleTransDtl(conn, appointReloadInfo, (TbAppointReloadDtlInfo) appointReloadDtlList.get(j), transInfo);
            }
            remarkSuccess(appointReloadInfo,  transInfo);
            conn.commit();//-- 成功!!
        } catch (Exception ignore) {
            // On failure the appointment's inserts are rolled back first, then the failure stamp
            // is written and committed on its own, so the failure mark is kept while the partial
            // transaction is not.
            if (conn != null) {
                try {
                    logger.info("RollBack!!");
                    conn.rollback();
                    remarkFail(conn, appointReloadInfo);
                    conn.commit();
                } catch (Exception ignore2) {
                    // Only a failure in this recovery path escapes action, and it ends the whole
                    // run in process.
                    throw new Exception(ignore2);
                }
            }
        }
    }

    /**
     * A query error is thrown as a RuntimeException, so action rolls the row back and marks it
     * failed.
     */
    private List getAppointReloadDtlInfos(TbAppointReloadInfo appointReloadInfo) {
        String where = getAppointReloadDtlWhere(appointReloadInfo);
        Vector results = new Vector();
        TbAppointReloadDtlMgr mgr;

        try {
            mgr = new TbAppointReloadDtlMgr(conn);
            mgr.queryMultiple(where, results);
        } catch (Exception ignore) {
            logger.warn("getAppointReloadInfos error:" + ignore.getMessage(), ignore);
            throw new RuntimeException(ignore);
        }
        return results;
    }

    /**
     * Builds a literal WHERE clause on the appointment's four key columns; each value passes
     * through quote first.
     */
    protected String getAppointReloadDtlWhere(TbAppointReloadInfo appointReloadInfo) {
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("bonus_base = '").append(quote(appointReloadInfo.getBonusBase())).append("' ");
        sqlCmd.append("AND balance_type ='").append(quote(appointReloadInfo.getBalanceType())).append("' ");
        sqlCmd.append("AND balance_id ='").append(quote(appointReloadInfo.getBalanceId())).append("' ");
        sqlCmd.append("AND ar_serno ='").append(quote(appointReloadInfo.getArSerno())).append("' ");
        return sqlCmd.toString();
    }

    /**
     * Doubles single quotes so a value stays inside its SQL literal, for example O'K becomes O''K;
     * a null value is written as the text null.
     */
    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Binds params by position, element k to placeholder k+1, through setObject; the statement is
     * closed in finally whether or not the update succeeds, and nothing is committed here, so the
     * caller decides when.
     */
    private static void executeUpdate(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement stmt = c.prepareStatement(sql);
        try {
            for (int k = 0; k < params.length; k++) {
                stmt.setObject(k + 1, params[k]);
            }
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * A query error is logged and rethrown, so process rolls back and fails the run.
     */
    private List getAppointReloadInfos() {
        String where = getAppointReloadWhere();
        Vector results = new Vector();
        TbAppointReloadMgr mgr;

        try {
            mgr = new TbAppointReloadMgr(conn);
            mgr.queryMultiple(where, results);
            logger.info("Condition:" + where);
        } catch (Exception ignore) {
            logger.warn("getAppointReloadInfos error:" + ignore.getMessage(), ignore);
            throw new RuntimeException(ignore);
        }
        return results;
    }

    /**
     * 相關數值查詢條件
     */
    protected String getAppointReloadWhere() {
        // Selects appointments with bonus base H, a validity window containing the batch date,
        // status 1, result code 0000 and no dw transaction date, time or invoice number. For batch
        // date D, a row valid from D onward qualifies, while one whose window ended the day before
        // D does not.
        StringBuffer sqlCmd = new StringBuffer("");
        sqlCmd.append("bonus_base = '").append("H").append("' ");
        // The batch date goes in as the YYYYMMDD text checked by init and is compared with the
        // columns as a string literal.
        sqlCmd.append("AND valid_sdate <= '").append(getBatchDate()).append("' ");
        sqlCmd.append("AND valid_edate >= '").append(getBatchDate()).append("' ");
        sqlCmd.append("AND status= '").append("1").append("' ");
        sqlCmd.append("AND batch_rcode = '").append("0000").append("'");
        sqlCmd.append("AND dw_txn_date is null AND dw_txn_time is null ");
        sqlCmd.append("AND dw_lms_invoice_no is null");
        return sqlCmd.toString();
    }

    /**
     * 功能：批次處理主要流程。
     *
     * @param argv String[]
     * @throws Exception main exception
     */
    public void process(String[] argv) throws Exception {
        logger.info("=====Start Process=====");
        // init runs before the try, so a bad argument fails the run without opening a connection.
        init();
        try {
            conn = BatchUtil.getConnection();
            // The original auto-commit mode is saved before being switched off, so the commits in
            // action are the points where each appointment's work becomes durable.
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            List appointReloadInfos = getAppointReloadInfos();
            logger.info(appointReloadInfos);
            int i;
            // The term batch header is written only when at least one appointment is due; with
            // none, the run ends with nothing written.
            if (appointReloadInfos.size() > 0) {
                logger.info("===Add TB_TERM_BATCH===");
                // One header serves every appointment of this run.
                TbTermBatchInfo termBatchInfo = handleTermBatch();
                logger.info(termBatchInfo);
                logger.info("===action start===");
                for (i = 0; i < appointReloadInfos.size(); i++) {
                    TbAppointReloadInfo appointReloadInfo = (TbAppointReloadInfo) appointReloadInfos.get(i);
                    logger.info("[AppointReloadInfo]:" + appointReloadInfo);
                    // A failing appointment is absorbed inside action, so the loop goes on to the
                    // next one.
                    action(conn, termBatchInfo, appointReloadInfo);
                }
                logger.info("===action end===");
            } else {
                logger.info("no data");
            }
        } catch (Exception ignore) {
            if (conn != null) {
                try {
                    logger.info("RollBack!!");
                    // A failure outside action, such as writing the term batch, rolls back
                    // whatever is still uncommitted and is rethrown. Rows already committed by
                    // action stay.
                    conn.rollback();//-- 失敗!!
                    conn.commit();
                } catch (Exception ignore2) {
                    throw new Exception(ignore2);
                }
            }
            // Any failure that reaches here is rethrown wrapped after the rollback, so the caller
            // sees the run fail.
            throw new Exception(ignore);
        } finally {
            if (conn != null) {
                try {
                    // Auto-commit is restored before closing; if restoring fails, the connection
                    // is still closed and that failure is rethrown.
                    conn.setAutoCommit(autoCommit);
                } catch (Exception ignore) {
                    try {
                        conn.close();
                    } catch (Exception ignore2) {
                        logger.warn("Exception", ignore2);
                    }
                    throw new Exception(ignore);
                }

                try {
                    conn.close();
                } catch (Exception ignore) {
                    throw new Exception(ignore);
                }
            }
        }
    }
}
