package tw.com.jaltetix.core.campaign;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class Award extends Campaign
{
    static Logger loggerAward = Logger.getLogger(Award.class);
    static String SPRING_PATH = "config/campaign/Award/spring.xml";
    static String LOG4J_PATH = "config/campaign/Award/log4j.xml";
    private String allMember;
    static final String POINT_START_DATE = "00010101";
    static final String PROGSSIVE_CMP_RULE_ID = "0000";
    private MessageObject messageObject = new MessageObject();
    private BonusExpiryDateCal bonusExpiryDateCal = new BonusExpiryDateCal(
            messageObject);
    public static DBService dbs = DBService.getDBService();
    public SqlResult prepareTableSqlResult1;
    public Vector tableFieldVector1 = null;
    public String errMsg = null;
    private String awardSqlCmd;
    private GeneralRollBackImpl rollBackImpl = new GeneralRollBackImpl();
    private IAccuCampReCalculate accuCampRecalculate = new AccuCampReCalculateImpl();

    /**
     * Empty hook for subclasses. It is called only when the record gets status "1".
     */
    public void customizedSetAwardPbnldDwAcqBin(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            AwardInput awardInIn)
    {
        // To do:override here, set dw_acq_bin
    }

    /**
     * Empty hook for subclasses. It is called after every field has been set by the rule-based
     * overload.
     */
    public void customizedInitialAwardPbnldInfo(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            TbAwardProgRuleInfo TbAwardProgRuleInfoIn,
            DateInfoOut dateInfoOutIn,
            PointCoupon pointCouponIn,
            AwardInput awardInIn,
            HashMap tbAwardProgRecordIn)
    {
        // To do:override here
    }

    /**
     * Fills an award record from the coupon, transaction and award window. Prog, rule and
     * prog-for-who ids come from the coupon.
     */
    public void initialAwardPbnldInfo(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            DateInfoOut dateInfoOutIn,
            PointCoupon pointCouponIn,
            AwardInput awardInIn,
            HashMap tbAwardProgRecordIn)
    {
        tbAwardPbnldInfoIn.setProgId(pointCouponIn.getProgId());
        tbAwardPbnldInfoIn.setRuleId(pointCouponIn.getRuleId());
        // The serial number is the cycle's program start date, so records in one cycle share it.
        tbAwardPbnldInfoIn.setSerno(dateInfoOutIn.getCycleProgSdate());
        tbAwardPbnldInfoIn.setCardNo(awardInIn.getCardInfo().getCardNo());
        tbAwardPbnldInfoIn.setExpiryDate(awardInIn.getCardInfo()
                .getExpiryDate());
        tbAwardPbnldInfoIn.setLmsInvoiceNo(awardInIn.getLmsInvoiceNo());

        tbAwardPbnldInfoIn.setBonusId(pointCouponIn.getId());
        TbBonusInfo tbBonusInfoTemp = null;

        // A SQLException is only logged, and the record is still filled in. The bonus info is
        // needed only for the bonus-type check below.
        try
        {
            tbBonusInfoTemp = UsefulAPI.getBonusInfo(tbAwardPbnldInfoIn.getBonusId(), awardInIn.getConnFromCaller());
        } catch (SQLException ee)
        {
            loggerAward.error("", ee);
        }

        tbAwardPbnldInfoIn.setBonusSdate(pointCouponIn.getStartDate());
        tbAwardPbnldInfoIn.setBonusEdate(pointCouponIn.getEndDate());

        tbAwardPbnldInfoIn.setBonusQty(pointCouponIn.getQty());
        tbAwardPbnldInfoIn.setProgForWhoId(pointCouponIn.getProgForWhoId());
        tbAwardPbnldInfoIn.setTxnSrc(awardInIn.getTransFrom());
        tbAwardPbnldInfoIn.setTermId(awardInIn.getTermId());
        tbAwardPbnldInfoIn.setMerchId(awardInIn.getMerchId());
        tbAwardPbnldInfoIn.setCreditAuthAmt(awardInIn.getCreditAuthAmt());
        tbAwardPbnldInfoIn.setTxnAmt(awardInIn.getTransAmt());
        tbAwardPbnldInfoIn.setCreditAuthCode(awardInIn.getCreditAuthCode());
        tbAwardPbnldInfoIn.setTxnDate(awardInIn.getTransDate());
        tbAwardPbnldInfoIn.setTxnTime(awardInIn.getTransTime());
        // This assumes the transaction date has at least 8 characters, with month at index 4-5 and
        // day at 6-7. A shorter value throws StringIndexOutOfBoundsException.
        tbAwardPbnldInfoIn.setParMon(awardInIn.getTransDate().substring(4, 6));
        tbAwardPbnldInfoIn.setParDay(awardInIn.getTransDate().substring(6, 8));
        tbAwardPbnldInfoIn.setPCode(awardInIn.getPCode());
        tbAwardPbnldInfoIn.setTxnCode(awardInIn.getTxnCode());
        tbAwardPbnldInfoIn.setProductCode(awardInIn.getProdCode());
        tbAwardPbnldInfoIn.setProductQty(awardInIn.getProdQty());
        tbAwardPbnldInfoIn.setCardProduct(awardInIn.getCardInfo()
                .getCardProduct());

        // An empty currency code leaves whatever currency the record already held.
        if (!StringUtil.isEmpty(awardInIn.getCurrencyCode()))
            tbAwardPbnldInfoIn.setCurrencyCode(awardInIn.getCurrencyCode());

        tbAwardPbnldInfoIn.setValidSdate((String) tbAwardProgRecordIn.get(
                "AWARD_SDATE"));
        tbAwardPbnldInfoIn.setValidStime((String) tbAwardProgRecordIn.get(
                "AWARD_STIME"));
        tbAwardPbnldInfoIn.setValidEdate((String) tbAwardProgRecordIn.get(
                "AWARD_EDATE"));
        tbAwardPbnldInfoIn.setValidEtime((String) tbAwardProgRecordIn.get(
                "AWARD_ETIME"));

        // The award window is inclusive at both ends and is compared as one number built from date
        // digits followed by time digits. This orders correctly only when every date and every
        // time has the same width. For example, an 8-digit date plus a 6-digit time always gives a
        // 14-digit value. A missing AWARD_* key throws here from toString(), although the setters
        // above accepted null.
        if (UsefulAPI
                .stringToLong(
                        tbAwardProgRecordIn.get("AWARD_SDATE")
                                .toString().concat(
                                tbAwardProgRecordIn.get("AWARD_STIME")
                                        .toString())) <= UsefulAPI
                .stringToLong(
                        awardInIn.getTransDate().concat(
                                awardInIn.getTransTime()))
                &&
                UsefulAPI.stringToLong(awardInIn.getTransDate().concat(
                        awardInIn.getTransTime())) <= UsefulAPI
                .stringToLong(tbAwardProgRecordIn.get("AWARD_EDATE")
                        .toString().concat(
                                tbAwardProgRecordIn.get("AWARD_ETIME")
                                        .toString())))
        {
            // The bonus type is read only when calledBy is "L", because && short-circuits. A
            // failed bonus lookup leaves tbBonusInfoTemp null, so only that path touches it.
            if (awardInIn.getCalledBy().equals("L") &&
                    (!tbBonusInfoTemp.getBonusType().equals("H")))
            {
                // Status "0" always comes with every Dw field blank. The same blanking appears in
                // the out-of-window branch.
                tbAwardPbnldInfoIn.setStatus("0");
                tbAwardPbnldInfoIn.setDwMerchId("");
                tbAwardPbnldInfoIn.setDwTermId("");
                tbAwardPbnldInfoIn.setDwBatchNo("");
                tbAwardPbnldInfoIn.setDwTxnDate("");
                tbAwardPbnldInfoIn.setDwTxnTime("");
                tbAwardPbnldInfoIn.setDwLmsInvoiceNo("");
            } else
            {
                // Status "1" is the only case where the Dw fields copy merchant, terminal, date,
                // time and invoice from the transaction. The batch number stays blank.
                tbAwardPbnldInfoIn.setStatus("1");
                tbAwardPbnldInfoIn.setDwMerchId(awardInIn.getMerchId());
                tbAwardPbnldInfoIn.setDwTermId(awardInIn.getTermId());
                tbAwardPbnldInfoIn.setDwBatchNo("");
                tbAwardPbnldInfoIn.setDwTxnDate(awardInIn.getTransDate());
                tbAwardPbnldInfoIn.setDwTxnTime(awardInIn.getTransTime());
                tbAwardPbnldInfoIn.setDwLmsInvoiceNo(awardInIn
                        .getLmsInvoiceNo());
                // The hook runs only for status "1" and after the other Dw fields are set, so an
                // override can read them.
                customizedSetAwardPbnldDwAcqBin(tbAwardPbnldInfoIn, awardInIn);
            }
        } else
        {
            tbAwardPbnldInfoIn.setStatus("0");
            tbAwardPbnldInfoIn.setDwMerchId("");
            tbAwardPbnldInfoIn.setDwTermId("");
            tbAwardPbnldInfoIn.setDwBatchNo("");
            tbAwardPbnldInfoIn.setDwTxnDate("");
            tbAwardPbnldInfoIn.setDwTxnTime("");
            tbAwardPbnldInfoIn.setDwLmsInvoiceNo("");
        }
        // Sign is "P" on every path, whatever the status.
        tbAwardPbnldInfoIn.setSign("P");
    }

    /**
     * Same as the coupon-based overload, except prog id, rule id and prog-for-who id come from the
     * rule info, not the coupon.
     */
    public void initialAwardPbnldInfo(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            TbAwardProgRuleInfo tempTbAwardProgRuleInfo,
            DateInfoOut dateInfoOutIn,
            PointCoupon pointCouponIn,
            AwardInput awardInIn,
            HashMap tbAwardProgRecordIn)
    {
        tbAwardPbnldInfoIn.setProgId(tempTbAwardProgRuleInfo.getProgId());
        tbAwardPbnldInfoIn.setRuleId(tempTbAwardProgRuleInfo.getRuleId());
        tbAwardPbnldInfoIn.setSerno(dateInfoOutIn.getCycleProgSdate());
        tbAwardPbnldInfoIn.setCardNo(awardInIn.getCardInfo().getCardNo());
        tbAwardPbnldInfoIn.setExpiryDate(awardInIn.getCardInfo()
                .getExpiryDate());
        tbAwardPbnldInfoIn.setLmsInvoiceNo(awardInIn.getLmsInvoiceNo());

        tbAwardPbnldInfoIn.setBonusId(pointCouponIn.getId());
        TbBonusInfo tbBonusInfoTemp = null;

        try
        {
            tbBonusInfoTemp = UsefulAPI.getBonusInfo(tbAwardPbnldInfoIn.getBonusId(), awardInIn.getConnFromCaller());
        } catch (SQLException ee)
        {
            loggerAward.error("", ee);
        }

        tbAwardPbnldInfoIn.setBonusSdate(pointCouponIn.getStartDate());
        tbAwardPbnldInfoIn.setBonusEdate(pointCouponIn.getEndDate());

        tbAwardPbnldInfoIn.setBonusQty(pointCouponIn.getQty());
        tbAwardPbnldInfoIn.setProgForWhoId(tempTbAwardProgRuleInfo
                .getTbAwardCrdpgProgForWhoId());
        tbAwardPbnldInfoIn.setTxnSrc(awardInIn.getTransFrom());
        tbAwardPbnldInfoIn.setTermId(awardInIn.getTermId());
        tbAwardPbnldInfoIn.setMerchId(awardInIn.getMerchId());
        tbAwardPbnldInfoIn.setCreditAuthAmt(awardInIn.getCreditAuthAmt());
        tbAwardPbnldInfoIn.setCreditAuthCode(awardInIn.getCreditAuthCode());
        tbAwardPbnldInfoIn.setTxnDate(awardInIn.getTransDate());
        tbAwardPbnldInfoIn.setTxnTime(awardInIn.getTransTime());
        tbAwardPbnldInfoIn.setParMon(awardInIn.getTransDate().substring(4, 6));
        tbAwardPbnldInfoIn.setParDay(awardInIn.getTransDate().substring(6, 8));
        tbAwardPbnldInfoIn.setPCode(awardInIn.getPCode());
        tbAwardPbnldInfoIn.setTxnCode(awardInIn.getTxnCode());
        tbAwardPbnldInfoIn.setTxnAmt(awardInIn.getTransAmt());
        tbAwardPbnldInfoIn.setProductCode(awardInIn.getProdCode());
        tbAwardPbnldInfoIn.setProductQty(awardInIn.getProdQty());
        tbAwardPbnldInfoIn.setCardProduct(awardInIn.getCardInfo()
                .getCardProduct());

        if (!StringUtil.isEmpty(awardInIn.getCurrencyCode()))
            tbAwardPbnldInfoIn.setCurrencyCode(awardInIn.getCurrencyCode());

        tbAwardPbnldInfoIn.setValidSdate((String) tbAwardProgRecordIn.get(
                "AWARD_SDATE"));
        tbAwardPbnldInfoIn.setValidStime((String) tbAwardProgRecordIn.get(
                "AWARD_STIME"));
        tbAwardPbnldInfoIn.setValidEdate((String) tbAwardProgRecordIn.get(
                "AWARD_EDATE"));
        tbAwardPbnldInfoIn.setValidEtime((String) tbAwardProgRecordIn.get(
                "AWARD_ETIME"));

        // Same inclusive window test as the coupon-based overload. Both must stay in step so that
        // the two entry points give the same status.
        if (UsefulAPI
                .stringToLong(
                        tbAwardProgRecordIn.get("AWARD_SDATE")
                                .toString().concat(
                                tbAwardProgRecordIn.get("AWARD_STIME")
                                        .toString())) <= UsefulAPI
                .stringToLong(
                        awardInIn.getTransDate().concat(
                                awardInIn.getTransTime()))
                &&
                UsefulAPI.stringToLong(awardInIn.getTransDate().concat(
                        awardInIn.getTransTime())) <= UsefulAPI
                .stringToLong(tbAwardProgRecordIn.get("AWARD_EDATE")
                        .toString().concat(
                                tbAwardProgRecordIn.get("AWARD_ETIME")
                                        .toString())))
        {
            // The bonus type is consulted only for calls marked "L". Any other caller inside the
            // window gets status "1".
            if (awardInIn.getCalledBy().equals("L") &&
                    (!tbBonusInfoTemp.getBonusType().equals("H")))
            {
                tbAwardPbnldInfoIn.setStatus("0");
                tbAwardPbnldInfoIn.setDwMerchId("");
                tbAwardPbnldInfoIn.setDwTermId("");
                tbAwardPbnldInfoIn.setDwBatchNo("");
                tbAwardPbnldInfoIn.setDwTxnDate("");
                tbAwardPbnldInfoIn.setDwTxnTime("");
                tbAwardPbnldInfoIn.setDwLmsInvoiceNo("");
            } else
            {
                tbAwardPbnldInfoIn.setStatus("1");
                tbAwardPbnldInfoIn.setDwMerchId(awardInIn.getMerchId());
                tbAwardPbnldInfoIn.setDwTermId(awardInIn.getTermId());
                tbAwardPbnldInfoIn.setDwBatchNo("");
                tbAwardPbnldInfoIn.setDwTxnDate(awardInIn.getTransDate());
                tbAwardPbnldInfoIn.setDwTxnTime(awardInIn.getTransTime());
                tbAwardPbnldInfoIn.setDwLmsInvoiceNo(awardInIn
                        .getLmsInvoiceNo());
                customizedSetAwardPbnldDwAcqBin(tbAwardPbnldInfoIn, awardInIn);
            }
        } else
        {
            tbAwardPbnldInfoIn.setStatus("0");
            tbAwardPbnldInfoIn.setDwMerchId("");
            tbAwardPbnldInfoIn.setDwTermId("");
            tbAwardPbnldInfoIn.setDwBatchNo("");
            tbAwardPbnldInfoIn.setDwTxnDate("");
            tbAwardPbnldInfoIn.setDwTxnTime("");
            tbAwardPbnldInfoIn.setDwLmsInvoiceNo("");
        }
        tbAwardPbnldInfoIn.setSign("P");
        // The customizing hook runs last, so an override can replace any field set above. Only
        // this overload calls it.
        customizedInitialAwardPbnldInfo(tbAwardPbnldInfoIn,
                tempTbAwardProgRuleInfo, dateInfoOutIn, pointCouponIn,
                awardInIn, tbAwardProgRecordIn);
    }

    /**
     * Empty hook for subclasses. Nothing in this class calls it.
     */
    public void customizedBatchAppointSetAwardPbnldDwAcqBin(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            BatchAppointPbnldInfo batchAppointPbnldInfoIn)
    {
        // To do:override here, set dw_acq_bin
    }

    /**
     * Empty hook for subclasses. Nothing in this class calls it.
     */
    public void customizedBatchAppointInitialAwardPbnldInfo(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            BatchAppointPbnldInfo batchAppointPbnldInfoIn)
    {
        // To do:override here
    }
}
