/*
 * Imports a batch file of card transactions line by line and turns each valid line into campaign
 * SQL statements. beforeHandleDataLine allocates a type "B" batch number and queues the insert of
 * its term batch row. For each line, checkDataLine loads the fields into the instance fields and
 * runs the parent class's mandatory checks. It then looks up the card, merchant, terminal and file
 * code rows, and maps the file code to a processing code and sign. handleDataLine reuses that
 * per-line state to build a CampaignInfo, run CallCampaignBean and return its SQL, so a line must
 * be checked before it is handled.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.callcampaign.CallCampaignBean;
import tw.com.jaltetix.core.cp.batch.callcampaign.CallCampaignInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ErrorDescInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ImpFilesUtil;
import tw.com.jaltetix.core.cp.batch.util.beans.TermBatchBean;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbFileCodeInfo;
import tw.com.jaltetix.service.db.info.TbFileCodePK;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermPK;
import tw.com.jaltetix.service.db.mgr.TbFileCodeMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class ImpTrans extends AbstractImpFile {
    private static Logger log = Logger.getLogger(ImpTrans.class);

    /**
     * Relative path config/batch/impfiles/ImpTrans/spring.xml, joined with the platform separator;
     * main uses it only when that file exists.
     */
    private static final String SPRING_PATH = new StringBuilder("config")
            .append(File.separator).append("batch").append(File.separator)
            .append("impfiles").append(File.separator)
            .append("ImpTrans").append(File.separator).append("spring.xml")
            .toString();

    /* FIELD DECLARATION */
    protected String batchDate = "";

    /**
     * The card's own number and expiry come from field02/field03 and the credit card pair from
     * field04/field05. checkDataLine identifies the card by the first pair when both of its parts
     * are present, otherwise by the second pair.
     */
    protected String cardNo = "";
    protected String expiryDate = "";
    protected String creditCardNo = "";
    protected String creditExpiryDate = "";

    protected String merchId = "";
    protected String termId = "";
    protected String creditTxnCode = "";
    protected String mccCode = "";
    protected String onlineFlag = "";
    protected String countryCode = "";

    protected String txnDate = "";
    protected String txnTime = "";
    protected String creditAuthCode = "";
    protected String localCurrency = "";
    protected Number localAmt = null;
    protected String txnCurrencyCode = "";
    protected Number txnAmt = null;
    protected String txnDesc = "";

    /**
     * Set in mappingCreditTxnCode from the file code row. All three stay empty when the processing
     * code matches neither pattern, and sign P or M later decides which amount fields get txnAmt.
     */
    protected String pcode = "";
    protected String txnCode = "";
    protected String sign = "";

    /**
     * Guard for remapDataLine: false makes it reload the line, true makes it do nothing.
     * checkDataLine leaves it true, so handleDataLine keeps the values and lookups from the check.
     */
    protected boolean remap = false;

    /**
     * Batch number from beforeHandleDataLine, passed to every CallCampaignInfo as its batch
     * number.
     */
    protected String termBatchNo = "";

    /* handles during checking and handling records */

    protected TbTermBatchInfo termBatchInfo = null;
    /**
     * Lookup results for the current line, cleared by remapDataLine and set by the query methods.
     * Null means not found, failed or not queried for this line.
     */
    protected TbCardInfo      cardInfo      = null;
    protected TbMerchInfo     merchInfo     = null;
    protected TbTermInfo      termInfo      = null;
    protected TbFileCodeInfo  fileCodeInfo  = null;

    /**
     * Constructor for ImpTrans.
     */
    public ImpTrans() {
        super();
    }

    /**
     * Returns the batchDate.
     * @return String
     */
    public String getBatchDate() {
        return batchDate;
    }

    /**
     * Sets the batchDate.
     * @param batchDate The batchDate to set
     */
    public void setBatchDate(String batchDate) {
        this.batchDate = batchDate;
    }

    /**
     * @see tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile#beforeHandleDataLine()
     */
    public ExecuteSqlsInfo beforeHandleDataLine() throws Exception {
        /* initialize term_batch */
        termBatchNo = SequenceGenerator.getBatchNoByType(conn, "B");
        // Builds the row with type "B", the new number, batchDate and the input control info. The
        // number is kept in termBatchNo for the later campaign calls.
        termBatchInfo = Layer2Util.initTermBatch("B", termBatchNo, batchDate,
                inctlInfo);
        /* insert into term_batch */
        TermBatchBean bean = new TermBatchBean();
        bean.setTermBatchInfo(termBatchInfo);
        /* initialize the sqls to be executed */
        ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
        // Neither commit nor savepoint is requested for this insert, so committing is left to
        // whatever executes the returned SQL.
        sqlsInfo.setCommit(false);
        sqlsInfo.setSavepoint(false);
        sqlsInfo.addSql(bean.getInsertSql());
        termBatchInfo = bean.getTermBatchInfo();
        return sqlsInfo;
    }

    protected void remapDataLine(DataLineInfo lineInfo) throws Exception {
        /* get the data line field value */
        if (!remap) {
            // Clears the codes and lookups of the previous line, so a lookup skipped for this line
            // (merchant and terminal when onlineFlag is not N) is not reused from the last one.
            pcode  = "";
            txnCode = "";
            sign = "";
            cardInfo = null;
            merchInfo = null;
            termInfo = null;
            fileCodeInfo = null;
            /* get field string */
            cardNo = (String) lineInfo.getFieldData("field02");
            expiryDate = (String) lineInfo.getFieldData("field03");
            // Normalized dates are written back into the field map so anything reading lineInfo
            // afterwards sees the same value as this instance.
            expiryDate = DateUtil.normalizeDate(expiryDate);
            lineInfo.getFieldData().put("field03", expiryDate);
            creditCardNo = (String) lineInfo.getFieldData("field04");
            creditExpiryDate = (String) lineInfo.getFieldData("field05");
            creditExpiryDate = DateUtil.normalizeDate(creditExpiryDate);
            lineInfo.getFieldData().put("field05", creditExpiryDate);

            merchId = (String) lineInfo.getFieldData("field06");
            termId = (String) lineInfo.getFieldData("field07");
            creditTxnCode = (String) lineInfo.getFieldData("field08");
            mccCode = (String) lineInfo.getFieldData("field09");
            onlineFlag = (String) lineInfo.getFieldData("field10");
            countryCode = (String) lineInfo.getFieldData("field11");
            txnDate = (String) lineInfo.getFieldData("field12");
            txnTime = (String) lineInfo.getFieldData("field13");

            creditAuthCode = (String) lineInfo.getFieldData("field14");
            localCurrency = (String) lineInfo.getFieldData("field15");
            // Amounts are cast to Number, so the line mapping must supply numeric objects for
            // field16 and field18; any other type there throws ClassCastException.
            localAmt = (Number) lineInfo.getFieldData("field16");
            txnCurrencyCode = (String) lineInfo.getFieldData("field17");
            txnAmt = (Number) lineInfo.getFieldData("field18");
            txnDesc = (String) lineInfo.getFieldData("field19");
        }
    }

    protected void queryMerchInfo() {
        try {
            TbMerchMgr mgr = new TbMerchMgr(conn);
            merchInfo = (TbMerchInfo) mgr.querySingle(merchId);
        } catch (Exception ignore) {
            // Any exception is logged and turned into a null result, which checkDataLine reports
            // as a line error instead of stopping the import.
            merchInfo = null;
            log.warn(new StringBuilder("queryMerchInfo merchId(").append(
                    merchId).append(") error:").append(ignore.getMessage())
                    .toString(), ignore);
        }
    }

    protected void queryTermInfo() {
        try {
            TbTermPK pk = new TbTermPK();
            TbTermMgr mgr = new TbTermMgr(conn);
            pk.setMerchId(merchId);
            pk.setTermId(termId);
            // The terminal is keyed by the merchant id and terminal id together, so the same
            // termId under another merchant does not match.
            termInfo = (TbTermInfo) mgr.querySingle(pk);
        } catch (Exception ignore) {
            termInfo = null;
            log.warn(new StringBuilder("queryTermInfo merchId:termId(").append(
                    merchId).append(":").append(termId).append(") error:")
                    .append(ignore.getMessage()).toString(), ignore);
        }
    }

    protected void queryFileCodeInfo() {
        try {
            TbFileCodePK pk = new TbFileCodePK();
            TbFileCodeMgr mgr = new TbFileCodeMgr(conn);
            // Tries onus flag "A" first and falls back to the line's onlineFlag only when that row
            // is missing; e.g. creditTxnCode 05 with flag N queries (A, 05) and then (N, 05).
            pk.setOnusFlag("A");
            pk.setFileCode(creditTxnCode);
            fileCodeInfo = (TbFileCodeInfo) mgr.querySingle(pk);
            if (fileCodeInfo == null) {
                pk.setOnusFlag(onlineFlag);
                fileCodeInfo = (TbFileCodeInfo) mgr.querySingle(pk);
            }
        } catch (Exception ignore) {
            fileCodeInfo = null;
            log.warn(new StringBuilder(
                    "queryFileCodeInfo onlineFlag:creditTxnCode(A,").append(
                    onlineFlag).append(":").append(creditTxnCode).append(
                    ") error:").append(ignore.getMessage()).toString(), ignore);
        }
    }

    protected void queryCardInfo() {
        try {
            // Uses the card's own number and expiry, the expiry already normalized by
            // remapDataLine.
            cardInfo = Layer2Util.getCardInfo(conn, cardNo, expiryDate);
        } catch (Exception ignore) {
            cardInfo = null;
            log.warn("queryCardInfo error:" + ignore.getMessage());
        }
    }

    protected void queryCardInfoByCredit() {
        try {
            cardInfo = Layer2Util.getCardInfoByCredit(conn, creditCardNo,
                    creditExpiryDate);
        } catch (Exception ignore) {
            cardInfo = null;
            log.warn("queryCardInfoByCredit error:" + ignore.getMessage());
        }
    }

    /**
     *
     * @see tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile#checkDataLine(DataLineInfo)
     */
    public List checkDataLine(DataLineInfo lineInfo) throws Exception {
        /* get the data line field value */
        remap = false;
        // Forces a fresh load of this line; setting remap afterwards makes the later
        // handleDataLine call for the same line keep this state.
        remapDataLine(lineInfo);
        remap = true;
        /* invoke super class's checkDataLine() */
        List descInfos = super.checkDataLine(lineInfo);
        // Mandatory-field errors end the check here, so no database lookup runs on an incomplete
        // line.
        if (descInfos.size() > 0) {
            log.info("checkDataLine:" + descInfos);
            return descInfos;
        }
        /*
         * since, all mondatory columns have values, start external validation
         * now.
         */

        /* step 1 , join card table to verify card_no and expiry_date */
        if (!StringUtil.isEmpty(cardNo) && !StringUtil.isEmpty(expiryDate)) {
            // When the own card and expiry are both present, the credit card pair is ignored even
            // if this lookup fails.
            queryCardInfo();
            if (cardInfo == null) {
                ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
                        lineInfo.getMappingInfo().getField("field02"), cardNo);
                descInfos.add(descInfo);
            }
        } else if (!StringUtil.isEmpty(creditCardNo)
                && !StringUtil.isEmpty(creditExpiryDate)) {
            queryCardInfoByCredit();
            if (cardInfo == null) {
                ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
                        lineInfo.getMappingInfo().getField("field04"),
                        creditCardNo);
                descInfos.add(descInfo);
            }
        } else {
            // With neither pair complete, the error is raised against field02 with the possibly
            // empty own card number.
            ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
                    lineInfo.getMappingInfo().getField("field02"), cardNo);
            descInfos.add(descInfo);
        }

        /* step 2 , join merch table to verify merch_id */
        if ("N".equals(onlineFlag)) {
            // Merchant and terminal are verified only for onlineFlag N. For other flags they stay
            // null, and makeCampaignInfo sends an empty acquirer id.
            queryMerchInfo();
            if (merchInfo == null) {
                ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
                        lineInfo.getMappingInfo().getField("field06"), merchId);
                descInfos.add(descInfo);
            }

            /* step 3 , join term table to verify term_id */
            queryTermInfo();
            // Runs even when the merchant was not found, so one line can report both fields.
            if (termInfo == null) {
                ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
                        lineInfo.getMappingInfo().getField("field07"), termId);
                descInfos.add(descInfo);
            }
        }

        /* step 4 , join file_code table to verify batch txncode */
        queryFileCodeInfo();
        // Errors accumulate rather than returning early; every lookup failure uses the same code
        // "2710", and the field reference tells them apart.
        if (fileCodeInfo == null) {
            ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
                    lineInfo.getMappingInfo().getField("field08"), creditTxnCode);
            descInfos.add(descInfo);
        } else {
            mappingCreditTxnCode();
            // A file code whose processing code matches neither pattern leaves pcode and txnCode
            // empty and is reported like a missing code.
            if (StringUtil.isEmpty(pcode) && StringUtil.isEmpty(txnCode)) {
                ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
                        lineInfo.getMappingInfo().getField("field08"), creditTxnCode);
                descInfos.add(descInfo);
            }
        }

        log.info("checkDataLine:" + descInfos);
        return descInfos;
    }

    protected void mappingCreditTxnCode() {
        // Only a four-character processing code starting with 7 is mapped. 7xx7, e.g. 7007, gives
        // txnCode 8807 and sign P. 7xx6, e.g. 7006, gives 8806 and sign M. Anything else, such as
        // 7005, leaves the three fields as remapDataLine cleared them.
        if (fileCodeInfo.getPCode().length() == 4) {
            if (fileCodeInfo.getPCode().charAt(0) == '7' &&
                    fileCodeInfo.getPCode().charAt(3) == '7') {
                pcode = fileCodeInfo.getPCode();
                txnCode = "8807";
                sign = "P";
            }
            else if (fileCodeInfo.getPCode().charAt(0) == '7' &&
                    fileCodeInfo.getPCode().charAt(3) == '6') {
                pcode = fileCodeInfo.getPCode();
                txnCode = "8806";
                sign = "M";
            }
        }
    }

    protected CampaignInfo makeCampaignInfo() {
        // Builds the campaign request from the state left by checkDataLine: codes from the file
        // code mapping, lookups where found, and line values for dates, currency and amounts.
        CampaignInfo campaignInfo = new CampaignInfo();
        campaignInfo.setCheck(false);
        campaignInfo.setCalledBy("N");
        campaignInfo.setProgId("");
        campaignInfo.setCardNo(cardInfo.getCardNo());
        campaignInfo.setExpiryDate(cardInfo.getExpiryDate());

        if (cardInfo != null) {
            campaignInfo.setCardInfo(cardInfo);
        }
        if (merchInfo != null) {
            campaignInfo.setAcquireId(merchInfo.getMemId());
        } else {
            campaignInfo.setAcquireId("");
        }
        campaignInfo.setMerchId(merchId);
        if (merchInfo != null) {
            campaignInfo.setMerchInfo(merchInfo);
        }
        campaignInfo.setTermId(termId);
        if (termInfo != null) {
            campaignInfo.setTermInfo(termInfo);
        }
        campaignInfo.setStoreCounterId("");
        campaignInfo.setPCode(pcode);
        campaignInfo.setTxnCode(txnCode);
        campaignInfo.setTransDate(txnDate);
        campaignInfo.setTransTime(txnTime);
        campaignInfo.setCurrencyCode(txnCurrencyCode);
        // Sign P puts txnAmt in the authorized and transaction amounts with refund -1, and sign M
        // does the reverse; e.g. txnAmt 150 with M gives auth -1, trans -1, refund 150. With any
        // other sign none of the three is set here.
        if ("P".equals(sign)) {
            campaignInfo.setCreditAuthAmt(txnAmt.doubleValue());
            campaignInfo.setTransAmt(txnAmt.doubleValue());
            campaignInfo.setRefundAmt(-1);
        }
        else if ("M".equals(sign)) {
            campaignInfo.setCreditAuthAmt(-1);
            campaignInfo.setTransAmt(-1);
            campaignInfo.setRefundAmt(txnAmt.doubleValue());
        }
        campaignInfo.setTransFrom("B");
        campaignInfo.setCreditAuthCode(creditAuthCode);

        campaignInfo.setOnUs(onlineFlag);
        campaignInfo.setCountryCode(countryCode);
        campaignInfo.setMccCode(mccCode);
        return campaignInfo;
    }

    protected ExecuteSqlsInfo handleCallCampaign() throws Exception {
        ExecuteSqlsInfo sqlsInfo = null;
        CallCampaignInfo ccInfo = null;
        CallCampaignBean ccBean = null;

        ccInfo = new CallCampaignInfo();
        CampaignInfo campaignInfo = makeCampaignInfo();
        ccInfo.setCampaignInfo(campaignInfo);
        ccInfo.setBatchDate(batchDate);
        ccInfo.setBatchNo(termBatchNo);
        ccInfo.setLocalCurrency(localCurrency);
        // A missing local amount is sent as 0 rather than left unset.
        if (localAmt != null) {
            ccInfo.setLocalAmt(localAmt.doubleValue());
        }
        else {
            ccInfo.setLocalAmt(0);
        }
        ccInfo.setOnlineFlag("O");
        ccInfo.setTransTxnSrc("B");
        ccInfo.setInfileName(inctlInfo.getFullFileName());
        ccInfo.setInfileNameDate(inctlInfo.getFileDate());
        ccInfo.setGiftFlag(false);
        ccBean = new CallCampaignBean();
        ccBean.setCallCampaignInfo(ccInfo);
        ccBean.setConnection(conn);
        ccBean.setSign(sign);
        // process runs with the connection and sign set above; getAllSQLs is read only after it.
        ccBean.process();
        List allSqls = ccBean.getAllSQLs();
        /* initialize the sqls to be executed */
        sqlsInfo = new ExecuteSqlsInfo();
        sqlsInfo.setCommit(false);
        // Unlike the term batch insert, these statements request a savepoint, still without
        // commit. They are copied in the order the bean returned them.
        sqlsInfo.setSavepoint(true);
        for (int i = 0; i < allSqls.size(); i++) {
            String sql = (String) allSqls.get(i);
            sqlsInfo.addSql(sql);
        }
        return sqlsInfo;
    }

    /**
     * @see tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile#handleDataLine(DataLineInfo)
     */
    public List handleDataLine(DataLineInfo lineInfo) throws Exception {
        /* get the data line field value */
        remapDataLine(lineInfo);

        // The remapDataLine call above does nothing while remap is still true from checkDataLine,
        // so handling relies on that check's fields and lookups; one ExecuteSqlsInfo is returned
        // per line.
        List sqlsInfos = new ArrayList();

        ExecuteSqlsInfo sqlsInfo = handleCallCampaign();
        sqlsInfos.add(sqlsInfo);
        log.info("handleDataLine:" + sqlsInfos);
        return sqlsInfos;
    }

    public static ImpTrans getInstance() {

        // Creates a new Spring context on every call, reading SPRING_PATH relative to the working
        // directory, and returns its "impTrans" bean.
        ApplicationContext apContext = new FileSystemXmlApplicationContext(
                SPRING_PATH);
        ImpTrans instance = (ImpTrans) apContext.getBean("impTrans");
        return instance;
    }

    public static void main(String[] args) {
        ImpTrans impTrans = null;
        try {
            // Batch date comes from the system property date, else the first eight characters of
            // today's date string.
            String batchDate = System.getProperty("date");
            if (StringUtil.isEmpty(batchDate)) {
                batchDate = DateUtil.getTodayString().substring(0, 8);
            }
            File f = new File(SPRING_PATH);
            // Uses the Spring-configured instance when the config file exists, otherwise a
            // default-constructed one.
            if (f.exists() && f.isFile()) {
               impTrans = ImpTrans.getInstance();
            } else {
               impTrans = new ImpTrans();
            }
            impTrans.setBatchDate(batchDate);
            impTrans.setFileName("BATCH");
            impTrans.run(args);
        } catch (Exception ignore) {
            log.warn(new StringBuilder("ImpTrans run fail:").append(
                    ignore.getMessage()).toString(), ignore);
            // Any failure while setting up or running is logged and ends the process with exit
            // status 1.
            System.exit(1);
        }
    }
}
