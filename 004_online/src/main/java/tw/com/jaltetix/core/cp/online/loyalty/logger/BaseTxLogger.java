/*
 * Records loyalty transactions into the online transaction tables: one master row, per-bonus
 * detail rows, a balance trace row, or an error row. The fill methods read the parsed LMS message
 * (BER-TLV tags), card data and award or redeem results from an LMSContext, build records, and
 * attach them back to that context. insert later reads those attached records from the request
 * context and writes them through the table managers on its connection. insertEmptyTxnDb and
 * insertOnlTxnErr build and write a row in one step, and insertRVTxnDtl writes detail rows
 * directly with SQL. The paper-award code map is the only instance state, shared by every call on
 * a logger.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RVAwardCampaignOutput;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF49;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.TxLogger;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnErrMgr;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;
import tw.com.jaltetix.service.db.mgr.TbTxnTraceMgr;
import tw.com.jaltetix.svc.cp.online.util.SvcUtil;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Only insert overrides TxLogger; the other public and protected methods are extra helpers called
 * on this type directly.
 */
public class BaseTxLogger extends TxLogger {
    private static final Logger logger = Logger.getLogger(BaseTxLogger.class);
    /**
     * Maps an LMS processing code (the pCode tag value) to the transaction code written on
     * paper-coupon award detail rows. It starts empty, so until setPaperAwardTxCode supplies
     * entries every lookup in fillTxnDtlDb falls back to 8807. The same instance serves every
     * transaction handled by this logger, so replacing or editing it affects all later lookups.
     */
    private Properties paperAwardTxCode = new Properties();

    /**
     * Writes whatever records were attached to the context: the master row first, then each detail
     * row in array order, then the trace row. Each part is skipped when its record is null, so a
     * context on which only fillTxnDb ran produces just the master row. No commit or rollback is
     * done here, and an SQLException from any insert stops the remaining inserts and propagates to
     * the caller.
     */
    @Override
    public void insert(Context ctxResp) throws SQLException {
        logger.debug("insert(Context ctxResp)");
        LMSContext lmsCtxResp = (LMSContext) ctxResp;
        // Records and the connection are taken from the linked request context when there is one,
        // otherwise from the passed context itself; the fill methods must therefore have been run
        // on that same object for anything to be written.
        LMSContext lmsCtxReq = (LMSContext) lmsCtxResp.getOrgCtx();
        if (lmsCtxReq == null) {
            logger.debug("lmsCtxResp.getOrgCtx() is null");
            lmsCtxReq = lmsCtxResp;
        }

        TbOnlTxnInfo onlTxnInfo = lmsCtxReq.getOnlTxnInfo();
        // All three managers share the request context's connection, so the writes land in
        // whatever transaction that connection is in.
        TbOnlTxnMgr onlTxnMgr = new TbOnlTxnMgr(lmsCtxReq.getConnection());
        TbOnlTxnDtlInfo[] onlTxnInfoDtl = lmsCtxReq.getOnlTxnDtlInfo();
        TbOnlTxnDtlMgr onlTxnDtlMgr = new TbOnlTxnDtlMgr(lmsCtxReq
                .getConnection());

        TbTxnTraceInfo txnTraceInfo = lmsCtxReq.getTxnTraceInfo();
        TbTxnTraceMgr txnTraceMgr = new TbTxnTraceMgr(lmsCtxReq.getConnection());

        if (onlTxnInfo != null) {
            logger.debug("onlTxnMgr.insert(onlTxnInfo)");
            // Response time is stored as elapsed milliseconds in text form: a transaction
            // initialised 350 ms before this line is recorded as "350". It is computed just before
            // the insert, so it covers all processing up to logging.
            onlTxnInfo.setResponseTime(Long.toString(System.currentTimeMillis()
                    - lmsCtxReq.getTimeTxInit().getTime()));
            onlTxnMgr.insert(onlTxnInfo);
        }

        if (onlTxnInfoDtl != null) {
            logger.debug("onlTxnDtlMgr.insert(onlTxnInfoDtl[i])");

            // Detail rows are inserted one by one in the order fillTxnDtlDb built them; a failure
            // part-way leaves the earlier rows written on the connection.
            for (int i = 0; i < onlTxnInfoDtl.length; i++)
                onlTxnDtlMgr.insert(onlTxnInfoDtl[i]);
        }

        if (txnTraceInfo != null) {
            logger.debug("TbTxnTraceMgr.insert(txnTraceInfo)");
            txnTraceMgr.insert(txnTraceInfo);
        }
    }

    /**
     * Builds and immediately inserts a master row from the message alone, with the caller's
     * status, and without the price, amounts, auth code and currency that fillTxnDb sets. Card
     * number and expiry come from getCardInfo() with no null check, so card info must already be
     * loaded. The row is not attached to the context, so it is independent of what insert writes
     * later.
     */
    public void insertEmptyTxnDb(LMSContext ctx, String status) throws SQLException {
        BerTLV tlv = ctx.getLMSMsg();
        String merchId = ctx.getLmsMerchantId();
        String termId = ctx.getLmsTerminalId();
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();
        String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
        String pCode = ctx.getLmsPcode();
        // The store counter area is read with getStr rather than getHexStr and parsed by TagFF24
        // for cashier and POS ids; when the tag is absent both fields stay unset.
        String storedata = tlv.getStr(LMSTag.StoreCounterArea);
        TagFF24 tagFF24 = null;
        if (storedata != null) {
            tagFF24 = new TagFF24(storedata);
        }

        String batchNumber = tlv.getHexStr(LMSTag.BatchNumber);
        String atc = tlv.getHexStr(LMSTag.ICCATC);
        String txnAccessMode = tlv.getStr(LMSTag.AccessMode);

        TbOnlTxnInfo onlTxnInfo = new TbOnlTxnInfo();
        onlTxnInfo.setTxnSrc(ctx.getTxnSrc());
        onlTxnInfo.setOnlineFlag("N");
        // Missing acquirer or issuer info is stored as an empty member id rather than left unset.
        onlTxnInfo.setAcqMemId(ctx.getAcquireInfo() != null ? ctx
                .getAcquireInfo().getMemId() : "");
        onlTxnInfo.setIssMemId(ctx.getIssuerInfo() != null ? ctx.getIssuerInfo()
                .getMemId() : "");
        onlTxnInfo.setMerchId(merchId);
        onlTxnInfo.setTermId(termId);
        if (tagFF24 != null) {
            onlTxnInfo.setCashierId(tagFF24.getCashierId());
            onlTxnInfo.setPosId(tagFF24.getPosId());
        }
        // A POS reference made of ten zeros is treated like an absent one, so the serial number is
        // only set for any other non-empty value.
        String posRefNumber = tlv.getHexStr(57194);
        if (!StringUtil.isEmpty(posRefNumber) && !"0000000000".equals(posRefNumber)){
            onlTxnInfo.setPosSerno(posRefNumber);            
        }        
        String billType = tlv .getHexStr(65363);
        if (!StringUtil.isEmpty(billType)){
            onlTxnInfo .setBillType(billType);            
        }
        String payAcct = tlv.getHexStr(LMSTag.PayAccount);
        if (!StringUtil.isEmpty(payAcct)){
            onlTxnInfo .setPayAcct(payAcct);            
        }
        // The tag holds the amount in hundredths; dividing by 100 turns a tag value of 12345 into
        // 123.45. Both amounts are set even when their tag is absent, using whatever
        // SvcUtil.parseDouble returns for that input.
        double earningAmt = SvcUtil.parseDouble( tlv.getHexStr(LMSTag.EarningAmount));        
        onlTxnInfo .setEarningAmt(Calc.div(earningAmt, 100.0, 2));
        double saleCardAmt = SvcUtil.parseDouble( tlv.getHexStr(65368));
        onlTxnInfo .setSaleCardAmt(Calc.div(saleCardAmt, 100.0, 2));
        String funcId = tlv.getHexStr(LMSTag.ReloadRedeemProgramID);
        // Unlike bill type and pay account, the program id is copied whenever it is non-null,
        // including an empty string.
        if(funcId!=null){
            onlTxnInfo.setFuncId(funcId);
        }
        onlTxnInfo.setBatchNo(batchNumber);
        onlTxnInfo.setCardNo(cardNo);
        onlTxnInfo.setExpiryDate(expiryDate);
        onlTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);
        // When the message refers to an earlier transaction, the FF34 original data area supplies
        // that transaction's invoice number.
        String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
        if (origData != null) {
            TagFF34 ff34 = new TagFF34(origData);
            onlTxnInfo.setOrigLmsInvoiceNo(ff34.getInvoiceRefNo());
        }

        onlTxnInfo.setAtc(atc);
        onlTxnInfo.setPCode(pCode);
        onlTxnInfo.setTxnDate(ctx.getHostDate());
        onlTxnInfo.setTxnTime(ctx.getHostTime());
        onlTxnInfo.setTermDate(ctx.getTermTxnDate());
        onlTxnInfo.setTermTime(ctx.getTermTxnTime());
        // ISO 8583 field 11 (trace number) and field 3 (processing code) from the ISO message are
        // stored alongside the LMS-level values.
        onlTxnInfo.setInvoiceRefNo(ctx.getIsoMsg().getString(11));
        onlTxnInfo.setProcCode(ctx.getIsoMsg().getString(3));
        // The internal result code is kept as OnlRcode, while Rcode.getRespCode maps it to the
        // response code using the context's connection, so this step may touch the database.
        onlTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx
                .getConnection()));
        onlTxnInfo.setOnlRcode(ctx.getRcode());

        onlTxnInfo.setTxnAccessMode(txnAccessMode);

        onlTxnInfo.setStatus(status);
        onlTxnInfo.setParMon(ctx.getParMon());
        onlTxnInfo.setParDay(ctx.getParDay());
        // In the ISO 8583 MTI the second digit 4 marks a reversal and the third digit 2 an advice.
        // Reversal date and time are set only for reversals that are not advices: "0400" sets
        // them, while "0420" and "0200" do not.
        if (ctx.getIsoMsg().getMTI().charAt(1) == '4'
                && ctx.getIsoMsg().getMTI().charAt(2) != '2') {
            onlTxnInfo.setReversalDate(ctx.getHostDate());
            onlTxnInfo.setReversalTime(ctx.getHostTime());
        }
        // TagFF49 is built even when the product area tag is absent; product code and quantity are
        // copied only when it yields a non-empty code.
        TagFF49 ff49 = new TagFF49(tlv.getHexStr(LMSTag.ProductArea));
        if (ff49.getProdCode().length() > 0) {
            onlTxnInfo.setProductCode(ff49.getProdCode());
            onlTxnInfo.setProductQty(ff49.getProdQty());
        }

        // The insert happens immediately on the context's connection; an SQLException propagates
        // to the caller.
        TbOnlTxnMgr onlTxnMgr = new TbOnlTxnMgr(ctx.getConnection());
        onlTxnMgr.insert(onlTxnInfo);
    }

    /**
     * Writes one error-table row for a failed transaction, including the context's raw data, a
     * status of "1" and an error-processing code of "0000". Exceptions from the response-code
     * lookup and the insert are caught and logged with the request context (or this context when
     * none is linked) instead of propagating, so a failed error-row write does not disturb the
     * caller's flow.
     */
    public void insertOnlTxnErr(LMSContext ctx) {
        BerTLV tlv = ctx.getLMSMsg();

        String merchId = ctx.getLmsMerchantId();
        String termId = ctx.getLmsTerminalId();
        String cardNo = null;
        String expiryDate = null;
        TbCardInfo cardInfo = ctx.getCardInfo();
        // When card info was not loaded, card number and expiry fall back to the values parsed
        // from the LMS message, so the error row still identifies the card.
        if (cardInfo != null) {
            cardNo = ctx.getCardInfo().getCardNo();
            expiryDate = ctx.getCardInfo().getExpiryDate();
        } else {
            cardNo = ctx.getLMSCardNbr();
            expiryDate = ctx.getLMSCardExpirationDate();
        }
        String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
        String pCode = ctx.getLmsPcode();
        String storedata = tlv.getStr(LMSTag.StoreCounterArea);
        TagFF24 tagFF24 = null;
        if (storedata != null) {
            tagFF24 = new TagFF24(storedata);
        }

        String batchNumber = tlv.getHexStr(LMSTag.BatchNumber);
        String atc = tlv.getHexStr(LMSTag.ICCATC);
        String txnAccessMode = tlv.getStr(LMSTag.AccessMode);

        TbOnlTxnErrInfo onlTxnInfo = new TbOnlTxnErrInfo();
        onlTxnInfo.setLmsRawData(ctx.getRawData());
        onlTxnInfo.setTxnSrc(ctx.getTxnSrc());
        onlTxnInfo.setOnlineFlag("N");
        onlTxnInfo.setAcqMemId(ctx.getAcquireInfo() != null ? ctx
                .getAcquireInfo().getMemId() : "");
        onlTxnInfo.setIssMemId(ctx.getIssuerInfo() != null ? ctx.getIssuerInfo()
                .getMemId() : "");
        onlTxnInfo.setMerchId(merchId);
        onlTxnInfo.setTermId(termId);
        if (tagFF24 != null) {
            onlTxnInfo.setCashierId(tagFF24.getCashierId());
            onlTxnInfo.setPosId(tagFF24.getPosId());
        }
        String posRefNumber = tlv.getHexStr(57194);
        if (!StringUtil.isEmpty(posRefNumber) && !"0000000000".equals(posRefNumber)){
            onlTxnInfo.setPosSerno(posRefNumber);            
        }        
      
        // Unlike the master-row builders, no bill type, pay account, amounts or program id are
        // copied into the error row.
        onlTxnInfo.setBatchNo(batchNumber);
        onlTxnInfo.setCardNo(cardNo);
        onlTxnInfo.setExpiryDate(expiryDate);
        onlTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);
        onlTxnInfo.setAtc(atc);
        onlTxnInfo.setPCode(pCode);
        onlTxnInfo.setTxnDate(ctx.getHostDate());
        onlTxnInfo.setTxnTime(ctx.getHostTime());
        onlTxnInfo.setTermDate(ctx.getTermTxnDate());
        onlTxnInfo.setTermTime(ctx.getTermTxnTime());
        onlTxnInfo.setInvoiceRefNo(ctx.getIsoMsg().getString(11));
        String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
        if (origData != null) {
            TagFF34 ff34 = new TagFF34(origData);
            onlTxnInfo.setOrigLmsInvoiceNo(ff34.getInvoiceRefNo());
        }
        onlTxnInfo.setProcCode(ctx.getIsoMsg().getString(3));
        onlTxnInfo.setOnlRcode(ctx.getRcode());

        onlTxnInfo.setTxnAccessMode(txnAccessMode);

        onlTxnInfo.setStatus("1");
        onlTxnInfo.setParMon(ctx.getParMon());
        onlTxnInfo.setParDay(ctx.getParDay());

        // An empty or missing description is replaced by the fixed text "err desc", so the column
        // is never blank.
        if (StringUtil.isEmpty(ctx.getErrDesc())) {
            onlTxnInfo.setErrDesc("err desc");
        } else {
            onlTxnInfo.setErrDesc(ctx.getErrDesc());
        }

        // The error type is derived from the MTI, each later check overriding the earlier ones:
        // start with "O", class digit 2 gives "N", class digit 4 gives "R", and function digit 2
        // overrides to "A". So "0200" gives N, "0400" gives R, "0420" gives A, "0220" gives A and
        // "0100" stays O.
        String chType = "O";
        chType = ctx.getIsoMsg().getMTI().charAt(1) == '2' ? "N" : chType;
        chType = ctx.getIsoMsg().getMTI().charAt(1) == '4' ? "R" : chType;
        chType = ctx.getIsoMsg().getMTI().charAt(2) == '2' ? "A" : chType;
        onlTxnInfo.setErrType(chType);

        onlTxnInfo.setErrProcRcode("0000");

        TagFF49 ff49 = new TagFF49(tlv.getHexStr(LMSTag.ProductArea));
        if (ff49.getProdCode().length() > 0) {
            onlTxnInfo.setProductCode(ff49.getProdCode());
            onlTxnInfo.setProductQty(ff49.getProdQty());
        }

        // The response-code lookup sits inside the try together with the insert, so a failed
        // lookup is logged the same way as a failed insert.
        try {
            onlTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx
                    .getConnection()));

            TbOnlTxnErrMgr onlTxnMgr = new TbOnlTxnErrMgr(ctx.getConnection());
            onlTxnMgr.insert(onlTxnInfo);
        } catch (Exception e) {
            // The description change stays on the in-memory record; the failure itself is reported
            // through the log entry below.
            onlTxnInfo.setErrDesc("ins onl txn err table error.");

            StringBuffer strb = new StringBuffer();

            // The log entry embeds the context's string form between brackets so the failing
            // transaction can be traced from the log.
            strb.append("ins onl txn err table error.\n[").append(
                    (ctx.getOrgCtx() != null ? ctx.getOrgCtx() : ctx)).append(
                    "\n]");
            logger.error(strb.toString(), e);
        }
    }

    /**
     * Builds the master row for a normal transaction and attaches it to the context with
     * setOnlTxnInfo; nothing is written here, insert does that later. Beyond what insertEmptyTxnDb
     * stores, it adds the price, credit auth, LMS and redeem amounts, the LMS auth code, the
     * currency code and two optional tags. Status is fixed at "1".
     */
    public void fillTxnDb(LMSContext ctx) throws SQLException, TxException {
        BerTLV tlv = ctx.getLMSMsg();
        TbCardInfo cardInfo = ctx.getCardInfo();


        String procCode = ctx.getIsoMsg().getString(3);
        String traceNbr = ctx.getIsoMsg().getString(11);
        String termId = ctx.getLmsTerminalId();
        String merchId = ctx.getLmsMerchantId();
        // Missing card info gives an empty card number and expiry here, whereas insertEmptyTxnDb
        // needs card info to be present.
        String cardNo = cardInfo != null ? cardInfo.getCardNo() : "";
        String expiryDate = cardInfo != null ? cardInfo.getExpiryDate() : "";
        String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);

        String storedata = tlv.getStr(LMSTag.StoreCounterArea);
        TagFF24 tagFF24 = null;
        if (storedata != null) {
            tagFF24 = new TagFF24(storedata);
        }

        String batchNumber = tlv.getHexStr(LMSTag.BatchNumber);
        String atc = tlv.getHexStr(LMSTag.ICCATC);
        String txnAccessMode = tlv.getStr(LMSTag.AccessMode);
        String currencyCode = tlv.getHexStr(LMSTag.CurrencyCode);
        // The first character of the currency tag is dropped: a hex value "0123" is stored as
        // "123". An absent tag gives an empty string.
        currencyCode = currencyCode != null ? currencyCode.substring(1) : "";

        TbOnlTxnInfo onlTxnInfo = new TbOnlTxnInfo();
        onlTxnInfo.setTxnSrc(ctx.getTxnSrc());
        onlTxnInfo.setOnlineFlag("N");
        // Here a missing acquirer or issuer leaves the member id at the record's default, unlike
        // the two other builders that store an empty string.
        if (ctx.getAcquireInfo() != null) {
            onlTxnInfo.setAcqMemId(ctx.getAcquireInfo().getMemId());
        }

        if (ctx.getIssuerInfo() != null) {
            onlTxnInfo.setIssMemId(ctx.getIssuerInfo().getMemId());
        }
        onlTxnInfo.setMerchId(merchId);
        onlTxnInfo.setTermId(termId);

        if (tagFF24 != null) {
            onlTxnInfo.setCashierId(tagFF24.getCashierId());
            onlTxnInfo.setPosId(tagFF24.getPosId());
        }
        String posRefNumber = tlv.getHexStr(57194);
        if (!StringUtil.isEmpty(posRefNumber) && !"0000000000".equals(posRefNumber)){
            onlTxnInfo.setPosSerno(posRefNumber);            
        }
        
        String billType = tlv .getHexStr(65363);
        if (!StringUtil.isEmpty(billType)){
            onlTxnInfo .setBillType(billType);            
        }
        
        String payAcct = tlv.getHexStr(LMSTag.PayAccount);
        if (!StringUtil.isEmpty(payAcct)){
            onlTxnInfo .setPayAcct(payAcct);            
        }
        double earningAmt = SvcUtil.parseDouble( tlv.getHexStr(LMSTag.EarningAmount));        
        onlTxnInfo .setEarningAmt(Calc.div(earningAmt, 100.0, 2));
        double saleCardAmt = SvcUtil.parseDouble( tlv.getHexStr(65368));
        onlTxnInfo .setSaleCardAmt(Calc.div(saleCardAmt, 100.0, 2));
        
        String funcId = tlv.getHexStr(LMSTag.ReloadRedeemProgramID);
        if(funcId!=null){
            onlTxnInfo.setFuncId(funcId);
        }
        onlTxnInfo.setBatchNo(batchNumber);
        onlTxnInfo.setCardNo(cardNo);
        onlTxnInfo.setExpiryDate(expiryDate);
        onlTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);
        String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
        if (origData != null) {
            TagFF34 ff34 = new TagFF34(origData);
            onlTxnInfo.setOrigLmsInvoiceNo(ff34.getInvoiceRefNo());
        }

        onlTxnInfo.setAtc(atc);
        // The LMS processing code comes from the context here, while fillTxnDtlDb reads it from
        // the message tag.
        onlTxnInfo.setPCode(ctx.getLmsPcode());
        onlTxnInfo.setTxnDate(ctx.getHostDate());
        onlTxnInfo.setTxnTime(ctx.getHostTime());

        onlTxnInfo.setTermDate(ctx.getTermTxnDate());
        onlTxnInfo.setTermTime(ctx.getTermTxnTime());
        onlTxnInfo.setLmsAuthCode(ctx.getLmsAuthCode());

        // The price falls back to the LMS amount when the context price is zero or negative: price
        // 0 with LMS amount 500 stores 500, while price 300 stores 300.
        onlTxnInfo
                .setTxnPrice(ctx.getTxnPrice() > 0 ? ctx.getTxnPrice() : ctx
                        .getLmsAmt());


        // These context amounts are copied as they are, with no division by 100 as applied to the
        // earning and sale-card tag amounts above.
        onlTxnInfo.setCreditAuthAmt(ctx.getAuthAmt());
        onlTxnInfo.setTxnAmt(ctx.getLmsAmt());
        onlTxnInfo.setTxnRedeemAmt(ctx.getRedeemAmt());

        onlTxnInfo.setInvoiceRefNo(traceNbr);
        onlTxnInfo.setProcCode(procCode);
        onlTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx
                .getConnection()));
        onlTxnInfo.setOnlRcode(ctx.getRcode());

        onlTxnInfo.setTxnAccessMode(txnAccessMode);
        onlTxnInfo.setCurrencyCode(currencyCode);

        onlTxnInfo.setStatus("1");
        onlTxnInfo.setParMon(ctx.getParMon());
        onlTxnInfo.setParDay(ctx.getParDay());

        TagFF49 ff49 = new TagFF49(tlv.getHexStr(LMSTag.ProductArea));
        if (ff49.getProdCode().length() > 0) {
            onlTxnInfo.setProductCode(ff49.getProdCode());
            onlTxnInfo.setProductQty(ff49.getProdQty());
        }
        // Both optional tags are copied only when present; each lookup is done twice, once for the
        // test and once for the value.
        if (tlv.getHexStr(57195) != null) {
            onlTxnInfo.setBnsinessDate(tlv.getHexStr(57195));
        }
        if (tlv.getHexStr(57198) != null) {
            onlTxnInfo.setProductInfo(tlv.getHexStr(57198));
        }
        logger.debug("ctx.setOnlTxnInfo(onlTxnInfo)");
        // Attaching the record is what lets insert write it, so this must run on the context that
        // insert later reaches, before insert is called.
        ctx.setOnlTxnInfo(onlTxnInfo);
    }

    /**
     * Turns the chip and host award and redeem results on the context into one detail record per
     * qualifying bonus entry and attaches them as an array. Host rows (base "H") use the host mode
     * as balance type and a balance id chosen from it; chip rows (base "C") use the chip mode and
     * the card number. Awards get 8807 (or the mapped paper code), redeems 8207, and redeem rows
     * also carry the redeem amount. Rows appear in the array in the order of the blocks below.
     */
    public void fillTxnDtlDb(LMSContext ctx) {
        BerTLV tlv = ctx.getLMSMsg();
        TbCardInfo cardInfo = ctx.getCardInfo();
        String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
        // Without card number, expiry or invoice number the rows cannot be keyed, so the method
        // returns before touching the context; any detail array already attached stays as it was.
        if (cardInfo == null || cardInfo.getCardNo() == null
                || cardInfo.getExpiryDate() == null || lmsInvoiceNo == null) {
            logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_DTL.");
            return;
        }
        // A null host mode disables every host block and a null chip mode every chip block, even
        // when their result lists are present.
        String hostMode = ctx.getHostMode();
        String chipMode = ctx.getChipMode();
        String[] hostBonusId = ctx.getHostBonusId();
        String[] chipBonusId = ctx.getChipBonusId();
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();
        String pCode = tlv.getHexStr(LMSTag.LMSProcessingCode);
        String regionId = ctx.getCardInfo().getRegionId();

        AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
        AwardCouponList hostPaperCouponAward = ctx.getHostPaperCouponAward();
        PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
        AwardCouponList chipCouponAward = ctx.getChipCouponAward();

        RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
        RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
        PointDateList[] hostCounterAward = ctx.getHostCounterAward();
        AwardCouponList hostCouponAward = ctx.getHostCouponAward();
        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
        RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();

        List<TbOnlTxnDtlInfo> onlTxnInfoDtlList = new ArrayList<TbOnlTxnDtlInfo>();
        // The host balance id depends on the host mode: "C" uses the card number, "A" the account
        // id and "U" the customer id; any other mode leaves it null, and host rows then carry a
        // null balance id.
        String sBalanceId = null;
        if (hostMode != null) {
            if (hostMode.equals("C")) {
                sBalanceId = cardNo;
            } else if (hostMode.equals("A")) {
                sBalanceId = ctx.getCardInfo().getAcctId();
            } else if (hostMode.equals("U")) {
                sBalanceId = ctx.getCardInfo().getCustId();
            }
        }
        TbOnlTxnDtlInfo onlTxnInfoDtl = null;

        // Null entries and zero quantities are skipped; unlike the later coupon blocks, negative
        // quantities are kept because the test is != 0 rather than > 0.
        if (chipMode != null && chipPaperCouponAward != null
                && !chipPaperCouponAward.isEmpty()) {
            int size = chipPaperCouponAward.size();
            AwardCoupon ac = null;
            // The code is looked up once before the loop, so every paper row in this block shares
            // it; a pCode with no entry in the map gets 8807.
            String txCode = paperAwardTxCode.getProperty(pCode, String
                    .valueOf(8807));
            for (int i = 0; i < size; i++) {
                ac = chipPaperCouponAward.get(i);
                if (ac != null && ac.getQty() != 0) {
                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();
                    onlTxnInfoDtl.setBonusBase("C");
                    onlTxnInfoDtl.setBalanceType(chipMode);
                    // Chip rows are always keyed by the card number, whatever the chip mode is.
                    onlTxnInfoDtl.setBalanceId(cardNo);
                    onlTxnInfoDtl.setTxnCode(txCode);
                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);

                    onlTxnInfoDtl.setBonusId(ac.getId());
                    onlTxnInfoDtl.setBonusSdate(ac.getStartDate());
                    onlTxnInfoDtl.setBonusEdate(ac.getEndDate());
                    onlTxnInfoDtl.setBonusQty(ac.getQty());
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }
            }

        }

        // Same as the chip paper block, but with host base, host mode and the mode-based balance
        // id.
        if (hostMode != null && hostPaperCouponAward != null
                && !hostPaperCouponAward.isEmpty()) {
            int size = hostPaperCouponAward.size();
            AwardCoupon ac = null;
            String txCode = paperAwardTxCode.getProperty(pCode, String
                    .valueOf(8807));
            for (int i = 0; i < size; i++) {
                ac = hostPaperCouponAward.get(i);
                if (ac != null && ac.getQty() != 0) {
                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();
                    onlTxnInfoDtl.setBonusBase("H");
                    onlTxnInfoDtl.setBalanceType(hostMode);
                    onlTxnInfoDtl.setBalanceId(sBalanceId);
                    onlTxnInfoDtl.setTxnCode(txCode);

                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);
                    onlTxnInfoDtl.setBonusId(ac.getId());
                    onlTxnInfoDtl.setBonusSdate(ac.getStartDate());
                    onlTxnInfoDtl.setBonusEdate(ac.getEndDate());
                    onlTxnInfoDtl.setBonusQty(ac.getQty());
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }
            }

        }

        // hostBonusId and hostCounterAward are parallel by position: slot i's points are booked
        // under hostBonusId[i]. The loop runs over hostBonusId, so hostCounterAward needs at least
        // as many slots. Each PointDate with non-zero points becomes one row, so a slot holding
        // three dated point lots yields three rows.
        if (hostMode != null && hostCounterAward != null
                && !ArraysUtil.isEmpty(hostCounterAward)) {
            PointDate pd = null;
            // The configured START_DATE is used as the start date of every counter row in this
            // block, while the end date comes from each PointDate.
            String sdate = CacheTbSysConfig.getInstance().getValue(
                    "START_DATE");

            for (int i = 0; i < hostBonusId.length; i++) {
                if (hostBonusId[i] != null && hostBonusId[i].length() > 0
                        && hostCounterAward[i] != null) {
                    for (int j = 0; j < hostCounterAward[i].size(); j++) {
                        pd = hostCounterAward[i].get(j);
                        if (pd.getPoint() != 0) {
                            onlTxnInfoDtl = new TbOnlTxnDtlInfo();
                            onlTxnInfoDtl.setBonusBase("H");
                            onlTxnInfoDtl.setBalanceType(hostMode);
                            onlTxnInfoDtl.setBalanceId(sBalanceId);
                            onlTxnInfoDtl.setTxnCode(String.valueOf(8807));
                            onlTxnInfoDtl.setCardNo(cardNo);
                            onlTxnInfoDtl.setExpiryDate(expiryDate);
                            onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                            onlTxnInfoDtl.setPCode(pCode);

                            onlTxnInfoDtl.setBonusId(hostBonusId[i]);
                            onlTxnInfoDtl.setBonusSdate(sdate);
                            onlTxnInfoDtl.setBonusEdate(pd.getEdate());
                            onlTxnInfoDtl.setBonusQty(pd.getPoint());
                            onlTxnInfoDtl.setParMon(ctx.getParMon());
                            onlTxnInfoDtl.setParDay(ctx.getParDay());
                            onlTxnInfoDtl.setRegionId(regionId);
                            onlTxnInfoDtlList.add(onlTxnInfoDtl);
                        }
                    }
                }

            }
        }

        // Only positive quantities produce rows, and each row keeps the coupon's own start and end
        // dates.
        if (hostMode != null && hostCouponAward != null
                && !hostCouponAward.isEmpty()) {
            int size = hostCouponAward.size();
            AwardCoupon ap = null;
            String id = null;

            for (int i = 0; i < size; i++) {
                ap = hostCouponAward.get(i);
                if (ap != null && ap.getQty() > 0) {
                    id = ap.getId();
                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();

                    onlTxnInfoDtl.setBonusBase("H");
                    onlTxnInfoDtl.setBalanceType(hostMode);
                    onlTxnInfoDtl.setBalanceId(sBalanceId);
                    onlTxnInfoDtl.setTxnCode(String.valueOf(8807));

                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);

                    onlTxnInfoDtl.setBonusId(id);
                    onlTxnInfoDtl.setBonusSdate(ap.getStartDate());
                    onlTxnInfoDtl.setBonusEdate(ap.getEndDate());
                    onlTxnInfoDtl.setBonusQty(ap.getQty());
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }

            }
        }

        // chipCounterAward is read by slot index matching chipBonusId, giving at most one row per
        // slot; slots with an empty bonus id or without positive points are skipped.
        if (chipMode != null && chipCounterAward != null
                && !chipCounterAward.isEmpty()) {
            String sdate = CacheTbSysConfig.getInstance().getValue(
                    "START_DATE");

            for (int i = 0; i < chipBonusId.length; i++) {
                if (chipBonusId[i] != null && chipBonusId[i].length() > 0
                        && chipCounterAward.getPoint(i) > 0) {
                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();

                    onlTxnInfoDtl.setBonusBase("C");
                    onlTxnInfoDtl.setBalanceType(chipMode);
                    onlTxnInfoDtl.setBalanceId(cardNo);
                    onlTxnInfoDtl.setTxnCode(String.valueOf(8807));

                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);

                    onlTxnInfoDtl.setBonusId(chipBonusId[i]);
                    onlTxnInfoDtl.setBonusSdate(sdate);
                    onlTxnInfoDtl.setBonusEdate(chipCounterAward.getEdate(i));
                    onlTxnInfoDtl.setBonusQty(chipCounterAward.getPoint(i));
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }
            }
        }

        // Same rules as the host coupon awards, but with chip base, chip mode and the card number
        // as balance id.
        if (chipMode != null && chipCouponAward != null
                && !chipCouponAward.isEmpty()) {
            int size = chipCouponAward.size();
            AwardCoupon ap = null;
            String id = null;

            for (int i = 0; i < size; i++) {
                ap = chipCouponAward.get(i);

                if (ap != null && ap.getQty() > 0) {
                    id = ap.getId();

                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();

                    onlTxnInfoDtl.setBonusBase("C");
                    onlTxnInfoDtl.setBalanceType(chipMode);
                    onlTxnInfoDtl.setBalanceId(cardNo);
                    onlTxnInfoDtl.setTxnCode(String.valueOf(8807));

                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);

                    onlTxnInfoDtl.setBonusId(id);
                    onlTxnInfoDtl.setBonusSdate(ap.getStartDate());
                    onlTxnInfoDtl.setBonusEdate(ap.getEndDate());
                    onlTxnInfoDtl.setBonusQty(ap.getQty());
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }
            }
        }

        // The null check on hostCounterRedeem[i] sits in the inner loop condition, so a null slot
        // yields no rows. Slots pair with hostBonusId by position, and this outer loop runs over
        // hostCounterRedeem, so hostBonusId must be at least as long. Each positive RedeemPoint
        // gives one 8207 row carrying its amount.
        if (hostMode != null && hostCounterRedeem != null
                && !ArraysUtil.isEmpty(hostCounterRedeem)) {
            RedeemPoint rp = null;

            String sdate = CacheTbSysConfig.getInstance().getValue(
                    "START_DATE");

            for (int i = 0; i < hostCounterRedeem.length; i++) {
                for (int j = 0; hostCounterRedeem[i] != null
                        && j < hostCounterRedeem[i].size(); j++) {
                    if (hostBonusId[i] != null && hostBonusId[i].length() > 0) {
                        rp = hostCounterRedeem[i].get(j);

                        if (rp != null && rp.getPoint() > 0) {
                            onlTxnInfoDtl = new TbOnlTxnDtlInfo();

                            onlTxnInfoDtl.setBonusBase("H");
                            onlTxnInfoDtl.setBalanceType(hostMode);
                            onlTxnInfoDtl.setBalanceId(sBalanceId);
                            onlTxnInfoDtl.setTxnCode(String.valueOf(8207));
                            onlTxnInfoDtl.setCardNo(cardNo);
                            onlTxnInfoDtl.setExpiryDate(expiryDate);
                            onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                            onlTxnInfoDtl.setPCode(pCode);

                            onlTxnInfoDtl.setBonusId(hostBonusId[i]);
                            onlTxnInfoDtl.setBonusSdate(sdate);
                            onlTxnInfoDtl.setBonusEdate(rp.getEdate());
                            onlTxnInfoDtl.setBonusQty(rp.getPoint());
                            onlTxnInfoDtl.setTxnRedeemAmt(rp.getAmt());
                            onlTxnInfoDtl.setParMon(ctx.getParMon());
                            onlTxnInfoDtl.setParDay(ctx.getParDay());
                            onlTxnInfoDtl.setRegionId(regionId);
                            onlTxnInfoDtlList.add(onlTxnInfoDtl);
                        }
                    }
                }
            }
        }

        // Each positive-quantity redeemed coupon gives one 8207 row with its own dates and redeem
        // amount.
        if (hostMode != null && hostCouponRedeem != null
                && !hostCouponRedeem.isEmpty()) {
            int size = hostCouponRedeem.size();
            RedeemCoupon rp = null;
            String id = null;

            for (int i = 0; i < size; i++) {
                rp = hostCouponRedeem.get(i);

                if (rp != null && rp.getQty() > 0) {
                    id = rp.getId();
                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();

                    onlTxnInfoDtl.setBonusBase("H");
                    onlTxnInfoDtl.setBalanceType(hostMode);
                    onlTxnInfoDtl.setBalanceId(sBalanceId);
                    onlTxnInfoDtl.setTxnCode(String.valueOf(8207));
                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);

                    onlTxnInfoDtl.setBonusId(id);
                    onlTxnInfoDtl.setBonusSdate(rp.getStartDate());
                    onlTxnInfoDtl.setBonusEdate(rp.getEndDate());
                    onlTxnInfoDtl.setBonusQty(rp.getQty());
                    onlTxnInfoDtl.setTxnRedeemAmt(rp.getAmt());
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }
            }
        }

        // One row per slot with positive points, taking end date and amount from the same slot
        // index of chipCounterRedeem.
        if (chipMode != null && chipCounterRedeem != null
                && !chipCounterRedeem.isEmpty()) {
            String sdate = CacheTbSysConfig.getInstance().getValue(
                    "START_DATE");

            for (int i = 0; i < chipBonusId.length; i++) {
                if (chipBonusId[i] != null && chipBonusId[i].length() > 0
                        && chipCounterRedeem.getPoint(i) > 0) {
                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();

                    onlTxnInfoDtl.setBonusBase("C");
                    onlTxnInfoDtl.setBalanceType(chipMode);
                    onlTxnInfoDtl.setBalanceId(cardNo);
                    onlTxnInfoDtl.setTxnCode(String.valueOf(8207));
                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);

                    onlTxnInfoDtl.setBonusId(chipBonusId[i]);
                    onlTxnInfoDtl.setBonusSdate(sdate);
                    onlTxnInfoDtl.setBonusEdate(chipCounterRedeem.getEndDate(i));
                    onlTxnInfoDtl.setBonusQty(chipCounterRedeem.getPoint(i));
                    onlTxnInfoDtl.setTxnRedeemAmt(chipCounterRedeem.getAmt(i));
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }
            }
        }

        // Same rules as the host coupon redeems, but with chip base, chip mode and the card number
        // as balance id.
        if (chipMode != null && chipCouponRedeem != null
                && !chipCouponRedeem.isEmpty()) {
            int size = chipCouponRedeem.size();
            RedeemCoupon rp = null;
            String id = null;

            for (int i = 0; i < size; i++) {
                rp = chipCouponRedeem.get(i);

                if (rp != null && rp.getQty() > 0) {
                    id = rp.getId();
                    onlTxnInfoDtl = new TbOnlTxnDtlInfo();

                    onlTxnInfoDtl.setBonusBase("C");
                    onlTxnInfoDtl.setBalanceType(chipMode);
                    onlTxnInfoDtl.setBalanceId(cardNo);
                    onlTxnInfoDtl.setTxnCode(String.valueOf(8207));
                    onlTxnInfoDtl.setCardNo(cardNo);
                    onlTxnInfoDtl.setExpiryDate(expiryDate);
                    onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
                    onlTxnInfoDtl.setPCode(pCode);

                    onlTxnInfoDtl.setBonusId(id);
                    onlTxnInfoDtl.setBonusSdate(rp.getStartDate());
                    onlTxnInfoDtl.setBonusEdate(rp.getEndDate());
                    onlTxnInfoDtl.setBonusQty(rp.getQty());
                    onlTxnInfoDtl.setTxnRedeemAmt(rp.getAmt());
                    onlTxnInfoDtl.setParMon(ctx.getParMon());
                    onlTxnInfoDtl.setParDay(ctx.getParDay());
                    onlTxnInfoDtl.setRegionId(regionId);
                    onlTxnInfoDtlList.add(onlTxnInfoDtl);
                }
            }
        }

        // The array is attached only when at least one row was built; otherwise the context keeps
        // whatever detail array it had, and insert skips details when that is null.
        if (onlTxnInfoDtlList.size() > 0) {
            TbOnlTxnDtlInfo[] onlTxnDtlInfo = new TbOnlTxnDtlInfo[0];
            onlTxnDtlInfo = onlTxnInfoDtlList.toArray(onlTxnDtlInfo);
            ctx.setOnlTxnDtlInfo(onlTxnDtlInfo);
        }

    }

    /**
     * Builds the balance trace record for the card and attaches it to the context: host before,
     * credited, debited and after totals for four point slots, plus the chip before balances. It
     * uses the same guard as fillTxnDtlDb, returning without touching the context when card or
     * invoice data is missing.
     */
    public void fillTxnTrace(LMSContext ctx) {
        BerTLV tlv = ctx.getLMSMsg();
        TbCardInfo cardInfo = ctx.getCardInfo();
        String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
        if (cardInfo == null || cardInfo.getCardNo() == null
                || cardInfo.getExpiryDate() == null || lmsInvoiceNo == null) {
            logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_TRACE.");
            return;
        }

        PointDateList[] hostCounterBal = ctx.getHostCounterBal();
        RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
        PointDateList[] hostCounterAward = ctx.getHostCounterAward();
        PointsDatesArea chipCounterBal = ctx.getChipCounterBal();

        // Each slot of the host balance list is summed into the same index; the sum arrays are
        // sized by LMSContext.getMaxPoint(), so the source arrays must not be longer, and the
        // fixed indexes 0 to 3 below need at least four slots. Null slots stay 0.
        double[] sumHBalBefore = new double[LMSContext.getMaxPoint()];
        if (hostCounterBal != null) {
            for (int i = 0; i < hostCounterBal.length; i++) {
                if (hostCounterBal[i] != null)
                    sumHBalBefore[i] = hostCounterBal[i].sum();
            }
        }

        double[] sumHRedeem = new double[LMSContext.getMaxPoint()];
        if (hostCounterRedeem != null) {
            for (int i = 0; i < hostCounterRedeem.length; i++) {
                if (hostCounterRedeem[i] != null)
                    sumHRedeem[i] = hostCounterRedeem[i].sum();
            }
        }

        double[] sumHAward = new double[LMSContext.getMaxPoint()];
        // The award sums are guarded by ArraysUtil.isEmpty rather than a plain null test as the
        // two loops above use.
        if (!ArraysUtil.isEmpty(hostCounterAward)) {
            for (int i = 0; i < hostCounterAward.length; i++) {
                if (hostCounterAward[i] != null)
                    sumHAward[i] = hostCounterAward[i].sum();
            }
        }

        // Chip balances come from the nested points array of chipCounterBal.
        double[] chipCounterBalPoint = chipCounterBal != null ? chipCounterBal.getPoints().getPoints() : new double[4];

        // The trace row is keyed by card number, expiry, invoice number and ATC, with host date
        // and time as the transaction time.
        TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();
        txnTraceInfo.setCardNo(cardInfo.getCardNo());
        txnTraceInfo.setExpiryDate(cardInfo.getExpiryDate());
        txnTraceInfo.setLmsInvoiceNo(lmsInvoiceNo);
        txnTraceInfo.setAtc(tlv.getHexStr(LMSTag.ICCATC));

        String hostDate = ctx.getHostDate();
        String hostTime = ctx.getHostTime();
        txnTraceInfo.setTxnDate(hostDate);
        txnTraceInfo.setTxnTime(hostTime);

        txnTraceInfo.setParMon(ctx.getParMon());
        txnTraceInfo.setParDay(ctx.getParDay());

        // Before, credit and debit columns are set only when their source list is non-null, so a
        // missing source leaves those columns at the record's default.
        if (hostCounterBal != null) {
            txnTraceInfo.setHostPoint1Before(sumHBalBefore[0]);
            txnTraceInfo.setHostPoint2Before(sumHBalBefore[1]);
            txnTraceInfo.setHostPoint3Before(sumHBalBefore[2]);
            txnTraceInfo.setHostPoint4Before(sumHBalBefore[3]);
        }

        if (hostCounterAward != null) {
            txnTraceInfo.setHostPoint1Cr(sumHAward[0]);
            txnTraceInfo.setHostPoint2Cr(sumHAward[1]);
            txnTraceInfo.setHostPoint3Cr(sumHAward[2]);
            txnTraceInfo.setHostPoint4Cr(sumHAward[3]);
        }

        if (hostCounterRedeem != null) {
            txnTraceInfo.setHostPoint1Db(sumHRedeem[0]);
            txnTraceInfo.setHostPoint2Db(sumHRedeem[1]);
            txnTraceInfo.setHostPoint3Db(sumHRedeem[2]);
            txnTraceInfo.setHostPoint4Db(sumHRedeem[3]);
        }

        // The after balance per slot is before plus award minus redeem, computed when any source
        // exists, with missing sources counting as 0. Example: before 100, award 20 and redeem 30
        // give 90; with only an award of 20 the result is 20.
        if (hostCounterBal != null || hostCounterAward != null
                || hostCounterRedeem != null) {
            txnTraceInfo.setHostPoint1After(sumHBalBefore[0] + sumHAward[0]
                    - sumHRedeem[0]);
            txnTraceInfo.setHostPoint2After(sumHBalBefore[1] + sumHAward[1]
                    - sumHRedeem[1]);
            txnTraceInfo.setHostPoint3After(sumHBalBefore[2] + sumHAward[2]
                    - sumHRedeem[2]);
            txnTraceInfo.setHostPoint4After(sumHBalBefore[3] + sumHAward[3]
                    - sumHRedeem[3]);
        }

        // Only chip before balances are traced; no chip credit, debit or after values are set.
        if (chipCounterBal != null) {
            txnTraceInfo.setChipPoint1Before(chipCounterBalPoint[0]);
            txnTraceInfo.setChipPoint2Before(chipCounterBalPoint[1]);
            txnTraceInfo.setChipPoint3Before(chipCounterBalPoint[2]);
            txnTraceInfo.setChipPoint4Before(chipCounterBalPoint[3]);
        }

        // Attaching the record is what lets insert write the trace row.
        ctx.setTxnTraceInfo(txnTraceInfo);
    }

    /**
     * Writes detail rows for the host RV award campaign output directly into TB_ONL_TXN_DTL with
     * parameterised SQL on the context's connection, one statement per row, instead of adding them
     * to the context's detail array. Every row has base "H", the host mode, the mode-based balance
     * id and a redeem amount of 0. Nothing happens without campaign output or host mode; an
     * SQLException from any statement stops the remaining ones.
     */
    protected void insertRVTxnDtl(LMSContext ctx, String cardNo,
                                  String expiryDate, String lmsInvoiceNo) throws SQLException {
        RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();

        if (rvaco == null) {
            return;
        }

        PointDateList[] hostRVCounterAward = rvaco.getCounterAward();
        AwardCouponList hostRVCouponAward = rvaco.getCouponAward();
        PointDateList[] hostRVCounterRedeem = rvaco.getCounterRedeem();
        RedeemCouponList hostRVCouponRedeem = rvaco.getCouponRedeem();
        String[] hostBonusId = ctx.getHostBonusId();
        String sBalanceId = null;
        // Card info is dereferenced before any check, so it must be loaded whenever campaign
        // output is present.
        String regionId = ctx.getCardInfo().getRegionId();

        String hostMode = ctx.getHostMode();
        if (hostMode != null) {
            if (hostMode.equals("C")) {
                sBalanceId = cardNo;
            } else if (hostMode.equals("A")) {
                sBalanceId = ctx.getCardInfo().getAcctId();
            } else if (hostMode.equals("U")) {
                sBalanceId = ctx.getCardInfo().getCustId();
            }
        }

        if (hostMode != null) {
            // The sixteen placeholders are filled in column order by each Vector below, so adding
            // or reordering a column means changing every block the same way.
            String sql = "insert into TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE,CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID,BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,PAR_MON,PAR_DAY,REGION_ID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            Vector paramsRV = null;

            String defsdate = CacheTbSysConfig.getInstance().getValue(
                    "START_DATE");
            PointDate pd = null;

            // Slots pair with hostBonusId by position and the loop runs over hostBonusId; each
            // PointDate with non-zero points becomes an 8207 row using the configured start date
            // and the PointDate's end date.
            if (hostRVCounterRedeem != null && !ArraysUtil.isEmpty(hostRVCounterRedeem)) {
                for (int i = 0; i < hostBonusId.length; i++) {
                    if (hostBonusId[i] != null && hostBonusId[i].length() > 0
                            && hostRVCounterRedeem[i] != null) {
                        logger.debug("host redeem point RV ins dtl: " + hostBonusId[i]);

                        for (int j = 0; j < hostRVCounterRedeem[i].size(); j++) {
                            pd = hostRVCounterRedeem[i].get(j);

                            if (pd.getPoint() != 0) {
                                paramsRV = new Vector();
                                paramsRV.add("H");
                                paramsRV.add(ctx.getHostMode());
                                paramsRV.add(sBalanceId);
                                paramsRV.add("8207");
                                paramsRV.add(cardNo);
                                paramsRV.add(expiryDate);
                                paramsRV.add(lmsInvoiceNo);
                                paramsRV.add(ctx.getLmsPcode());
                                paramsRV.add(hostBonusId[i]);
                                paramsRV.add(defsdate);
                                paramsRV.add(pd.getEdate());
                                paramsRV.add(pd.getPoint());
                                // The redeem amount column is written as 0 in every RV row.
                                paramsRV.add(0);
                                paramsRV.add(ctx.getParMon());
                                paramsRV.add(ctx.getParDay());
                                paramsRV.add(regionId);
                                DbUtil.sqlAction(sql, paramsRV, ctx
                                        .getConnection());
                            }

                        }
                    }
                }
            }

            // Same pairing and filter as the redeem block, but rows get 8807.
            if (hostRVCounterAward != null && !ArraysUtil.isEmpty(hostRVCounterAward)) {
                for (int i = 0; i < hostBonusId.length; i++) {
                    if (hostBonusId[i] != null && hostBonusId[i].length() > 0
                            && hostRVCounterAward[i] != null) {
                        logger.debug("host award point RV ins dtl: " + hostBonusId[i]);

                        for (int j = 0; j < hostRVCounterAward[i].size(); j++) {
                            pd = hostRVCounterAward[i].get(j);

                            if (pd.getPoint() != 0) {
                                paramsRV = new Vector();
                                paramsRV.add("H");
                                paramsRV.add(ctx.getHostMode());
                                paramsRV.add(sBalanceId);
                                paramsRV.add("8807");
                                paramsRV.add(cardNo);
                                paramsRV.add(expiryDate);
                                paramsRV.add(lmsInvoiceNo);
                                paramsRV.add(ctx.getLmsPcode());
                                paramsRV.add(hostBonusId[i]);
                                paramsRV.add(defsdate);
                                paramsRV.add(pd.getEdate());
                                paramsRV.add(pd.getPoint());
                                paramsRV.add(0);
                                paramsRV.add(ctx.getParMon());
                                paramsRV.add(ctx.getParDay());
                                paramsRV.add(regionId);
                                DbUtil.sqlAction(sql, paramsRV, ctx
                                        .getConnection());
                            }

                        }
                    }
                }
            }

            // Every redeemed coupon is written, with no quantity filter, using the coupon's own
            // dates and quantity and 8207.
            if (hostRVCouponRedeem != null) {
                RedeemCoupon rp = null;
                String id = null;

                for (int i = 0; i < hostRVCouponRedeem.size(); i++) {
                    rp = hostRVCouponRedeem.get(i);
                    id = rp.getId();

                    paramsRV = new Vector();
                    paramsRV.add("H");
                    paramsRV.add(ctx.getHostMode());
                    paramsRV.add(sBalanceId);
                    paramsRV.add("8207");
                    paramsRV.add(cardNo);
                    paramsRV.add(expiryDate);
                    paramsRV.add(lmsInvoiceNo);
                    paramsRV.add(ctx.getLmsPcode());
                    paramsRV.add(id);
                    paramsRV.add(rp.getStartDate());
                    paramsRV.add(rp.getEndDate());
                    paramsRV.add(rp.getQty());
                    paramsRV.add(0);
                    paramsRV.add(ctx.getParMon());
                    paramsRV.add(ctx.getParDay());
                    paramsRV.add(regionId);
                    DbUtil.sqlAction(sql, paramsRV, ctx.getConnection());

                }
            }

            // Every awarded coupon is written, with no quantity filter, using the coupon's own
            // dates and quantity and 8807.
            if (hostRVCouponAward != null) {
                AwardCoupon ac = null;
                String id = null;

                for (int i = 0; i < hostRVCouponAward.size(); i++) {
                    ac = hostRVCouponAward.get(i);
                    id = ac.getId();

                    paramsRV = new Vector();
                    paramsRV.add("H");
                    paramsRV.add(ctx.getHostMode());
                    paramsRV.add(sBalanceId);
                    paramsRV.add("8807");
                    paramsRV.add(cardNo);
                    paramsRV.add(expiryDate);
                    paramsRV.add(lmsInvoiceNo);
                    paramsRV.add(ctx.getLmsPcode());
                    paramsRV.add(id);
                    paramsRV.add(ac.getStartDate());
                    paramsRV.add(ac.getEndDate());
                    paramsRV.add(ac.getQty());
                    paramsRV.add(0);
                    paramsRV.add(ctx.getParMon());
                    paramsRV.add(ctx.getParDay());
                    paramsRV.add(regionId);
                    DbUtil.sqlAction(sql, paramsRV, ctx.getConnection());
                }
            }
        }
    }

    /**
     * Returns the map itself, so changes made through it affect later lookups in fillTxnDtlDb.
     */
    public Properties getPaperAwardTxCode() {
        return paperAwardTxCode;
    }

    /**
     * Replaces the map used for paper-coupon award codes; keys are processing codes and values the
     * transaction codes to write.
     */
    public void setPaperAwardTxCode(Properties paperAwardTxCode) {
        this.paperAwardTxCode = paperAwardTxCode;
    }
}
