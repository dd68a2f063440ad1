/*
 * Matches a card transaction against the award campaigns in TB_AWARD_PROG, records what it earns,
 * and undoes those records on reversal, cancel and refund. matchCampaign drives the flow:
 * initialAwardInput and isAwardInputValid prepare and check the input, and prepareWhereCondition
 * selects the candidate campaigns. Each campaign's rules then get the current transaction value
 * plus the accumulation kept in TB_AWARD_CRDPG, the rule relation decides the award, checkLottery
 * may draw, and getBonus sizes each point or coupon against TB_AWARD_PROG_QTY_LIMIT before
 * TB_AWARD_PBNLD rows are written. All SQL runs on the caller's Connection, and this class itself
 * never calls commit or rollback on it. Instance fields such as awardSqlCmd, errMsg, allMember and
 * tableFieldVector1 are overwritten by each call, and the customized* methods return neutral
 * values for subclasses to override.
 */
package tw.com.jaltetix.core.campaign;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;
import org.apache.log4j.Logger;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Builds on Campaign, whose validators (isCardNoValid and the others), the sqlCmd field and the
 * static helpers getWhoAwardCntAccumulation and getProgForWhoIdAndExpiryDate are used here; the
 * six reversal and refund methods override Campaign's versions.
 */
public class Award extends Campaign
{
    static Logger loggerAward = Logger.getLogger(Award.class);
    static String SPRING_PATH = "config/campaign/Award/spring.xml";
    static String LOG4J_PATH = "config/campaign/Award/log4j.xml";
    /**
     * Member id loaded from TB_SYS_CONFIG by initialAwardInput; countProgProduct binds it next to
     * the acquirer id, so a TB_PROG_PRODUCT row filed under either id counts as a product match.
     */
    private String allMember;
    static final String POINT_START_DATE = "00010101";
    static final String PROGSSIVE_CMP_RULE_ID = "0000";
    /**
     * Receives the transaction details at the start of every public entry point, and the same
     * instance is handed to bonusExpiryDateCal when the field initializers run.
     */
    private MessageObject messageObject = new MessageObject();
    private BonusExpiryDateCal bonusExpiryDateCal = new BonusExpiryDateCal(
            messageObject);
    /**
     * A single DBService shared by all instances; only its sqlActionNoRollback is used, for the
     * TB_AWARD_PBNLD status updates and the quantity-limit flag update.
     */
    public static DBService dbs = DBService.getDBService();
    /**
     * Holds only the result of the most recent update statement; nothing in this class reads it
     * back.
     */
    public SqlResult prepareTableSqlResult1;
    /**
     * Scratch result of single-value lookups in setAllMember and checkLottery; both treat null as
     * "no row found".
     */
    public Vector tableFieldVector1 = null;
    /**
     * Text of the last validation or configuration error; it is also copied into the caller's
     * output object before a false return.
     */
    public String errMsg = null;
    /**
     * The most recent SQL text, reused for each query and for log lines; in matchCampaign it is
     * set to the prepared-statement constants only so that the debug log shows which query ran.
     */
    private String awardSqlCmd;
    /**
     * Performs the status changes for saleReversal, refundReversal, refundCancelReversal,
     * cancelReversal, cancel, refund and refundCancel; the setter lets a subclass or caller swap
     * it.
     */
    private GeneralRollBackImpl rollBackImpl = new GeneralRollBackImpl();
    /**
     * Recomputes accumulation campaigns after refundReversal and cancelReversal put records back
     * to valid.
     */
    private IAccuCampReCalculate accuCampRecalculate = new AccuCampReCalculateImpl();

    /**
     * Extension point called only when a record gets status "1", after the Dw merchant, terminal,
     * date and invoice fields are filled, so an override can add the acquirer bin to a completed
     * record.
     */
    public void customizedSetAwardPbnldDwAcqBin(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            AwardInput awardInIn)
    {
        // To do:override here, set dw_acq_bin
    }

    /**
     * Called last by the six-argument initialAwardPbnldInfo, so an override sees and may change
     * every field already set; the five-argument variant does not call it.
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
     * Fills a TB_AWARD_PBNLD record for one coupon of a progressive (relation 'C') campaign, where
     * coupons from several rules are merged, so prog, rule and target ids come from the coupon
     * itself. matchCampaign reuses one record object for every insert, so a field that this fill
     * skips keeps the value from the previous coupon.
     */
    public void initialAwardPbnldInfo(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            DateInfoOut dateInfoOutIn,
            PointCoupon pointCouponIn,
            AwardInput awardInIn,
            HashMap tbAwardProgRecordIn)
    {
        // getBonus stamps each coupon with its rule, so a merged coupon still carries the id of
        // the rule that produced it.
        tbAwardPbnldInfoIn.setProgId(pointCouponIn.getProgId());
        tbAwardPbnldInfoIn.setRuleId(pointCouponIn.getRuleId());
        // The serial number is the start date of the current campaign cycle from the date check,
        // so records group by cycle.
        tbAwardPbnldInfoIn.setSerno(dateInfoOutIn.getCycleProgSdate());
        tbAwardPbnldInfoIn.setCardNo(awardInIn.getCardInfo().getCardNo());
        tbAwardPbnldInfoIn.setExpiryDate(awardInIn.getCardInfo()
                .getExpiryDate());
        tbAwardPbnldInfoIn.setLmsInvoiceNo(awardInIn.getLmsInvoiceNo());

        // The bonus row is needed for its type below: calledBy "L" with a non-"H" bonus yields a
        // pending record. A failed lookup is only logged here.
        tbAwardPbnldInfoIn.setBonusId(pointCouponIn.getId());
        TbBonusInfo tbBonusInfoTemp = null;

        // A failed lookup is only logged, so the record is still filled and the bonus-type test
        // below uses whatever the lookup returned.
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
        // For a yyyyMMdd transaction date, characters 5-6 give the month and 7-8 the day. A date
        // shorter than 8 characters makes substring throw StringIndexOutOfBoundsException.
        tbAwardPbnldInfoIn.setParMon(awardInIn.getTransDate().substring(4, 6));
        tbAwardPbnldInfoIn.setParDay(awardInIn.getTransDate().substring(6, 8));
        tbAwardPbnldInfoIn.setPCode(awardInIn.getPCode());
        tbAwardPbnldInfoIn.setTxnCode(awardInIn.getTxnCode());
        tbAwardPbnldInfoIn.setProductCode(awardInIn.getProdCode());
        tbAwardPbnldInfoIn.setProductQty(awardInIn.getProdQty());
        tbAwardPbnldInfoIn.setCardProduct(awardInIn.getCardInfo()
                .getCardProduct());

        // Copied only when present, so an empty code leaves the previous value in the record.
        if (!StringUtil.isEmpty(awardInIn.getCurrencyCode()))
            tbAwardPbnldInfoIn.setCurrencyCode(awardInIn.getCurrencyCode());

        // The award window of the campaign is stored on the record, and the same four values are
        // tested just below.
        tbAwardPbnldInfoIn.setValidSdate((String) tbAwardProgRecordIn.get(
                "AWARD_SDATE"));
        tbAwardPbnldInfoIn.setValidStime((String) tbAwardProgRecordIn.get(
                "AWARD_STIME"));
        tbAwardPbnldInfoIn.setValidEdate((String) tbAwardProgRecordIn.get(
                "AWARD_EDATE"));
        tbAwardPbnldInfoIn.setValidEtime((String) tbAwardProgRecordIn.get(
                "AWARD_ETIME"));

        // Date and time strings are concatenated and compared as numbers through
        // UsefulAPI.stringToLong. An 8-digit date and a 6-digit time make a 14-digit value, which
        // fits in a long. This ordering holds only because every part is fixed width, so a time
        // such as 90000 without its leading zero would sort wrong. Both ends of the window are
        // inclusive.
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
            // Inside the window, a calledBy "L" request with a bonus type other than "H" produces
            // a pending record with status "0" and blank Dw fields. Every other case gets status
            // "1" with the Dw fields copied from the current transaction.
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
            // Outside the award window the record is always written as pending, whatever the
            // caller or bonus type.
            tbAwardPbnldInfoIn.setStatus("0");
            tbAwardPbnldInfoIn.setDwMerchId("");
            tbAwardPbnldInfoIn.setDwTermId("");
            tbAwardPbnldInfoIn.setDwBatchNo("");
            tbAwardPbnldInfoIn.setDwTxnDate("");
            tbAwardPbnldInfoIn.setDwTxnTime("");
            tbAwardPbnldInfoIn.setDwLmsInvoiceNo("");
        }
        // Every record built by these fill methods carries sign "P".
        tbAwardPbnldInfoIn.setSign("P");
    }

    /**
     * Fills a TB_AWARD_PBNLD record for the AND ('A') and OR ('O') relations, taking prog and rule
     * ids and the CRDPG target id from the rule instead of the coupon. The status logic matches
     * the five-argument version, and this variant ends by calling customizedInitialAwardPbnldInfo.
     */
    public void initialAwardPbnldInfo(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            TbAwardProgRuleInfo tempTbAwardProgRuleInfo,
            DateInfoOut dateInfoOutIn,
            PointCoupon pointCouponIn,
            AwardInput awardInIn,
            HashMap tbAwardProgRecordIn)
    {
        // The rule passed in is the one whose contents getBonus read: the first rule for 'A', the
        // first awarded rule for 'O'.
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
        // The target id was resolved per rule by getProgForWhoIdAndExpiryDate in matchCampaign.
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
        // Called after sign and status are final, so an override may change any field set above.
        customizedInitialAwardPbnldInfo(tbAwardPbnldInfoIn,
                tempTbAwardProgRuleInfo, dateInfoOutIn, pointCouponIn,
                awardInIn, tbAwardProgRecordIn);
    }

    /**
     * Batch counterpart of customizedSetAwardPbnldDwAcqBin; batchAppointInsertPbnld calls it only
     * for records that get status "1".
     */
    public void customizedBatchAppointSetAwardPbnldDwAcqBin(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            BatchAppointPbnldInfo batchAppointPbnldInfoIn)
    {
        // To do:override here, set dw_acq_bin
    }

    /**
     * Called by batchAppointInsertPbnld after status and sign are set and before the insert.
     */
    public void customizedBatchAppointInitialAwardPbnldInfo(
            TbAwardPbnldInfo tbAwardPbnldInfoIn,
            BatchAppointPbnldInfo batchAppointPbnldInfoIn)
    {
        // To do:override here
    }

	/**
	 * Appended to the match query's ORDER BY after ALL_ONLY, so rows sort by ALL_ONLY ascending,
	 * then ONLY_PRIORITY descending, then the latest valid start first. The priority stop in
	 * matchCampaign depends on campaigns of equal ONLY_PRIORITY being adjacent, so an override
	 * must keep ONLY_PRIORITY in the ordering.
	 */
	public String customizedMatchCampaignOrder()
	{
		// VALID_SDATE||VALID_STIME sorts as text; it orders correctly only while both parts are
		// fixed width.
		String tmpString = "ONLY_PRIORITY DESC, VALID_SDATE||VALID_STIME DESC ";
		return tmpString;
	}

	/**
	 * Writes one appointed TB_AWARD_PBNLD record for a batch request. The caller's SQL fragment
	 * picks the campaign, the first matching row supplies the award window and PROG_FOR_WHO, and
	 * bonus and transaction data come from the request. Returns false with rcode 3412 or 3415 on
	 * the two lookup failures, and true with rcode "0000" after a successful insert. Database
	 * errors propagate.
	 */
	public boolean batchAppointInsertPbnld(Connection connFromCaller,
			BatchAppointPbnldInfo batchAppointPbnldInfo) throws SQLException
	{
		// Logging of the request happens before any check, so rejected requests are recorded too.
		messageObject.batchAppointWriteTxnInfo(batchAppointPbnldInfo);
		// The request's fragment goes after WHERE verbatim and must be a complete condition.
		awardSqlCmd = String.format(this.getFieldOfTbAwardProg() + "WHERE "
				+ "%s ", batchAppointPbnldInfo.getSqlCmd());
		Vector tbAwardProgRecordPool = null;
		tbAwardProgRecordPool = DbUtil.getInfoListHashMap(awardSqlCmd
				.toString(), connFromCaller);

		// A null pool and an empty pool are treated the same: no campaign, so rcode 3412.
		if ((tbAwardProgRecordPool == null)
				|| (tbAwardProgRecordPool.size() == 0))
		{
			errMsg = String
					.format(
							" No campaign  matched based on Sql Cmd : %s !!",
							batchAppointPbnldInfo.getSqlCmd());

			batchAppointPbnldInfo.setErrMsg(errMsg);
			loggerAward.error(errMsg);
			batchAppointPbnldInfo.setRcode("3412");
			return false;
		}

		// Only the first matching TB_AWARD_PROG record is used.
		// The first character of PROG_FOR_WHO decides the id: A uses AcctId, U uses CustId,
		// C uses CardNo; anything else returns rcode 3415
		HashMap tbAwardProgRecord = (HashMap) tbAwardProgRecordPool.get(0);

		// A new record per call, unlike matchCampaign, so no field carries over from an earlier
		// insert.
		TbAwardPbnldInfo tbAwardPbnldInfo = new TbAwardPbnldInfo();
		tbAwardPbnldInfo.setProgId(batchAppointPbnldInfo.getProgId());
		tbAwardPbnldInfo.setRuleId(batchAppointPbnldInfo.getRuleId());
		// Appointed records use the fixed serial "00000000" instead of a cycle start date.
		tbAwardPbnldInfo.setSerno("00000000");
		tbAwardPbnldInfo.setCardNo(batchAppointPbnldInfo.getCardNo());
		tbAwardPbnldInfo.setExpiryDate(batchAppointPbnldInfo.getExpiryDate());
		tbAwardPbnldInfo.setLmsInvoiceNo(batchAppointPbnldInfo
				.getLmsInvoiceNo());
		tbAwardPbnldInfo.setBonusId(batchAppointPbnldInfo.getBonusId());

		// Unlike the fill methods, a failed bonus lookup here throws to the caller instead of
		// being logged.
		TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo
				.getBonusId(), connFromCaller);

		tbAwardPbnldInfo.setBonusSdate(batchAppointPbnldInfo.getBonusSDate());
		tbAwardPbnldInfo.setBonusEdate(batchAppointPbnldInfo.getBonusEDate());
		tbAwardPbnldInfo.setBonusQty(batchAppointPbnldInfo.getBonusQty());

		String progForWhoId = null;

		// The request takes PROG_FOR_WHO from the campaign row, so the first character tested
		// below is the campaign's setting; an empty value makes charAt(0) throw.
		batchAppointPbnldInfo.setProgForWho((String) tbAwardProgRecord
				.get("PROG_FOR_WHO"));

		// The concatenated ids built here use the same layouts as the appoint-list values bound in
		// prepareWhereCondition, so a record written here names its target the way the matcher
		// does.
		switch (batchAppointPbnldInfo.getProgForWho().charAt(0))
		{
			case 'A':
			{
				progForWhoId = String.format("%s%s", batchAppointPbnldInfo
						.getIssRegionId(), batchAppointPbnldInfo.getAcctId());
				break;
			}

			case 'C':
			{
				progForWhoId = String.format("%s%s", batchAppointPbnldInfo
						.getCardNo(), batchAppointPbnldInfo.getExpiryDate());
				break;
			}

			case 'U':
			{
				progForWhoId = String.format("%s%s", batchAppointPbnldInfo
						.getIssRegionId(), batchAppointPbnldInfo.getCustId());
				break;
			}

			default:
			{
				errMsg = String.format(
						"not allowed symbol (%s) set to ProgForWho",
						batchAppointPbnldInfo.getProgForWho());

				batchAppointPbnldInfo.setErrMsg(errMsg);
				loggerAward.error(errMsg);
				batchAppointPbnldInfo.setRcode("3415");
				return false;
			}
		}
		
		// Reached only for 'A', 'C' or 'U', because every other value returns from the default
		// branch.
		tbAwardPbnldInfo.setProgForWhoId(progForWhoId);

		tbAwardPbnldInfo.setTxnSrc(batchAppointPbnldInfo.getTransFrom());
		tbAwardPbnldInfo.setTermId(batchAppointPbnldInfo.getTermId());
		tbAwardPbnldInfo.setMerchId(batchAppointPbnldInfo.getMerchId());
		tbAwardPbnldInfo.setCreditAuthAmt(batchAppointPbnldInfo.getCreditAuthAmt());
		tbAwardPbnldInfo.setCreditAuthCode(batchAppointPbnldInfo.getCreditAuthCode());
		tbAwardPbnldInfo.setTxnDate(batchAppointPbnldInfo.getTransDate());
		// Same yyyyMMdd positions as in initialAwardPbnldInfo, giving month "03" and day "15" from
		// a date ending in "0315".
		tbAwardPbnldInfo
				.setParMon(batchAppointPbnldInfo.getTransDate().substring(4, 6));
		tbAwardPbnldInfo
				.setParDay(batchAppointPbnldInfo.getTransDate().substring(6, 8));
		tbAwardPbnldInfo.setTxnTime(batchAppointPbnldInfo.getTransTime());
		tbAwardPbnldInfo.setPCode(batchAppointPbnldInfo.getPCode());
		tbAwardPbnldInfo.setTxnCode(batchAppointPbnldInfo.getTxnCode());

		tbAwardPbnldInfo.setValidSdate((String) tbAwardProgRecord.get("AWARD_SDATE"));
		tbAwardPbnldInfo.setValidStime((String) tbAwardProgRecord.get("AWARD_STIME"));
		tbAwardPbnldInfo.setValidEdate((String) tbAwardProgRecord.get("AWARD_EDATE"));
		tbAwardPbnldInfo.setValidEtime((String) tbAwardProgRecord.get("AWARD_ETIME"));

		// Unlike the online fill, status "1" here needs all three: transaction time not before the
		// award start, not after the award end, and a bonus of type "H". Any other combination
		// gives a pending record.
		if ((UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE")
				.toString()
				.concat(tbAwardProgRecord.get("AWARD_STIME").toString())) 
				<= UsefulAPI.stringToLong(batchAppointPbnldInfo
				.getTransDate().concat(batchAppointPbnldInfo.getTransTime())))
				&& 
			     (UsefulAPI.stringToLong(batchAppointPbnldInfo
				.getTransDate().concat(batchAppointPbnldInfo.getTransTime()))
				       <= UsefulAPI.stringToLong(tbAwardProgRecord.get(
				       "AWARD_EDATE").toString()
				       .concat(
                       tbAwardProgRecord.get("AWARD_ETIME").toString()))) 
				&& 
			     (tbBonusInfo.getBonusType().equals("H")))
		{
			tbAwardPbnldInfo.setStatus("1");

			tbAwardPbnldInfo.setDwMerchId(batchAppointPbnldInfo.getMerchId());
			tbAwardPbnldInfo.setDwTermId(batchAppointPbnldInfo.getTermId());
			tbAwardPbnldInfo.setDwBatchNo("");
			tbAwardPbnldInfo.setDwTxnDate(batchAppointPbnldInfo
					.getTransDate());
			tbAwardPbnldInfo.setDwTxnTime(batchAppointPbnldInfo
					.getTransTime());
			tbAwardPbnldInfo.setDwLmsInvoiceNo(batchAppointPbnldInfo
					.getLmsInvoiceNo());
			customizedBatchAppointSetAwardPbnldDwAcqBin(tbAwardPbnldInfo, batchAppointPbnldInfo);

			// The return status mirrors the record status, so the batch caller learns whether the
			// award became valid at once.
			batchAppointPbnldInfo.setReturnStatus("1");
		}
		else // outside the award period or not a host bonus: status '0'
		{

			// The Dw fields are blanked so the record carries no settlement data until it becomes
			// valid.
			tbAwardPbnldInfo.setStatus("0");

			tbAwardPbnldInfo.setDwMerchId("");
			tbAwardPbnldInfo.setDwTermId("");
			tbAwardPbnldInfo.setDwBatchNo("");
			tbAwardPbnldInfo.setDwTxnDate("");
			tbAwardPbnldInfo.setDwTxnTime("");
			tbAwardPbnldInfo.setDwLmsInvoiceNo("");

			batchAppointPbnldInfo.setReturnStatus("0");
		}

		// Sign "P" is set before the extension point so an override can change it.
		tbAwardPbnldInfo.setSign("P");

		// Runs after status and sign are final, so an override sees the completed record.
		customizedBatchAppointInitialAwardPbnldInfo(tbAwardPbnldInfo, batchAppointPbnldInfo);

		AwardPbnldInfo awardPbnldInfo = new AwardPbnldInfo();

		// The insert is expected to fill awardPbnldInfo's message and code before throwing; they
		// are copied to the request and the exception is rethrown, so the caller still decides on
		// rollback.
		try
		{
			DBAccessUtil.insertPbnld(tbAwardPbnldInfo,connFromCaller,
					awardPbnldInfo);
		} 
		catch (SQLException e)
		{
			// The request's error fields come from the insert helper, not from this method.
			batchAppointPbnldInfo.setErrMsg(awardPbnldInfo.getErrMsg());
			batchAppointPbnldInfo.setRcode(awardPbnldInfo.getRcode());
			throw e;
		}

		// Success clears the error message so a reused request object shows no stale text.
		batchAppointPbnldInfo.setRcode("0000");

		loggerAward.error("success!!");
		batchAppointPbnldInfo.setErrMsg("");

		return true;

	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value)
	{
		// A null value stays null, and String.format then writes it as the text null inside the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Cancels the records of one card, expiry date and invoice in three statements after taking a
	 * snapshot. The snapshot lists every matching record with its status before any change. Then
	 * pending records (status '0') become 'C', valid records (status '1') are copied to
	 * TB_AWARD_PBNLD_NEG, and those copies are restamped with the refund-cancel invoice and
	 * transaction fields. Returns true or throws with rcode 3401.
	 */
	public boolean batchAppointCancelPbnld(Connection connFromCaller,
			BatchAppointCancelPbnldInfo batchAppointCancelPbnldInfo)
			throws SQLException {

		HashMap tbAwardPblndRecord = null;

		// The request is logged before any query so a failing cancel is still traced.
		messageObject.batchAppointCancelWriteTxnInfo(batchAppointCancelPbnldInfo);

		// Reads the snapshot first, so the content list shows statuses as they were before this
		// cancel.
		awardSqlCmd = String
				.format(
						"select BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, STATUS"
								+ " from TB_AWARD_PBNLD "
								+ "WHERE CARD_NO = '%s' and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s'",
						escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
						escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()),
						escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));

		loggerAward.error("select sql = " + awardSqlCmd);

		Vector tbAwardPblndRecordPool = null;
		tbAwardPblndRecordPool = DbUtil.getInfoListHashMap(awardSqlCmd.toString(),connFromCaller);

		loggerAward.error("select sql = " + awardSqlCmd);

		// Each row becomes one PbnldContentInfo appended to the request's own list; a null pool
		// adds nothing.
		int i = 0;
		while ((tbAwardPblndRecordPool != null)
				&& (i < tbAwardPblndRecordPool.size())) {

			tbAwardPblndRecord = (HashMap) tbAwardPblndRecordPool.get(i);

			PbnldContentInfo pbnldContentInfo = new PbnldContentInfo();

			pbnldContentInfo.setBonusId((String) tbAwardPblndRecord
					.get("BONUS_ID"));
			pbnldContentInfo.setBonusSDate((String) tbAwardPblndRecord
					.get("BONUS_SDATE"));
			pbnldContentInfo.setBonusEDate((String) tbAwardPblndRecord
					.get("BONUS_EDATE"));
			// BONUS_QTY is parsed through its text form, so a numeric column value and a string
			// value both work.
			pbnldContentInfo.setBonusQty(Double.valueOf(tbAwardPblndRecord
					.get("BONUS_QTY").toString()));
			pbnldContentInfo.setStatus((String) tbAwardPblndRecord.get("STATUS"));

			batchAppointCancelPbnldInfo.getPbnldContentInfoList().add(
					pbnldContentInfo);

			i += 1;
		}

		// The three statements must run in this order: the copy selects status '1' rows, and the
		// NEG update then finds the copies by the original invoice number before it replaces that
		// number with the refund-cancel one.
		try {
			// Only pending rows change status; valid rows keep status '1' in TB_AWARD_PBNLD and
			// are reversed through the NEG copy instead.
			awardSqlCmd =
			           String.format(
				      "update TB_AWARD_PBNLD set STATUS = 'C' WHERE CARD_NO = '%s' "
					+"and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s' and STATUS = '0'",
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));
			
			// Uses the no-rollback call, so on failure the caller's transaction decides what to
			// undo.
			prepareTableSqlResult1 = dbs.sqlActionNoRollback(awardSqlCmd, connFromCaller);
			
			// The copy takes every column with select *, so TB_AWARD_PBNLD_NEG must have the same
			// column layout as TB_AWARD_PBNLD.
			sqlCmd =String.format("insert into TB_AWARD_PBNLD_NEG "+
					"select * from  TB_AWARD_PBNLD where CARD_NO = '%s' and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s' "+
					"and STATUS = '1' " , escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()), 
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));
			
			prepareTableSqlResult1 = dbs.sqlActionNoRollback(sqlCmd, connFromCaller);
			
			// The WHERE clause also matches NEG rows left under the same card, expiry and invoice
			// by an earlier cancel, and those rows are restamped as well.
			sqlCmd = String.format("update TB_AWARD_PBNLD_NEG set LMS_INVOICE_NO = '%s', TXN_SRC = '%s' , TXN_CODE = '%s' , P_CODE = '%s' "
					+", TXN_DATE = '%s' , TXN_TIME = '%s' "					
					+"where CARD_NO = '%s' and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s' "
					+"and STATUS = '1' " ,                     escapeSqlLiteral(batchAppointCancelPbnldInfo.getRefundCancelLmsInvoiceNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTxnSrc()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTxnCode()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getPCode()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTransDate()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTransTime()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()), 
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));
	
			prepareTableSqlResult1 = dbs.sqlActionNoRollback(sqlCmd, connFromCaller);
			
		} catch (SQLException e) {
			// Any of the three statements failing sets rcode 3401 and the exception text before
			// rethrowing; statements already run stay in the caller's transaction.
			batchAppointCancelPbnldInfo.setRcode("3401");
            batchAppointCancelPbnldInfo.setErrMsg(e.toString());
	 		loggerAward.error("sql command: " + awardSqlCmd);
			loggerAward.error(e.toString());
			throw e;
		}

		// Always true when no exception is thrown, even if nothing matched the card and invoice.
		return true;
	}

	/**
	 * Checks card number, expiry date and invoice number in that order and stops at the first
	 * failure, setting rcode 3107, 3108 or 3002 on the input object. The reversal, cancel and
	 * refund methods all call it before changing anything.
	 */
	public boolean isRollbackInputValid(OriginalTransactionInfo originalTransactionInfo)
	{

		// The card number is checked first, so an input with a bad card number and a bad expiry
		// date reports only 3107.
		if (!isCardNoValid(originalTransactionInfo.getCardNo()))
		{
			originalTransactionInfo.setRcode("3107");

			errMsg = "illegal cardNo ";
			originalTransactionInfo.setErrMsg(errMsg);

			return false;
		}

		if (!isExpiryDateValid(originalTransactionInfo.getExpiryDate()))
		{
			originalTransactionInfo.setRcode("3108");

			errMsg = "illegal expiryDate";
			originalTransactionInfo.setErrMsg(errMsg);

			return false;
		}

		if (!isLmsInvoiceNoValid(originalTransactionInfo.getLmsInvoiceNo()))
		{
			originalTransactionInfo.setRcode("3002");// illegal LMS invoice
			// number
			errMsg = String.format("illegal lmsInvoiceNo");
			originalTransactionInfo.setErrMsg(errMsg);

			return false;
		}

		return true;
	}

	/**
	 * Runs the checks in a fixed order and reports only the first failure: acquirer bin, date,
	 * time, card number, expiry, invoice, primary card, merchant, terminal, on-us flag, processing
	 * code, transaction source, issuer region and issuer member. A transaction with a bad date and
	 * a bad card number gets rcode 3008.
	 */
	protected boolean isAwardInputValid(AwardInput awardInput,AwardOutput awardOutput)
	{
		// The whole AwardInput goes to the acquirer-bin check, unlike the other checks, which
		// receive one field.
		if (!isAcqBinValid(awardInput))
		{
			awardOutput.setRcode("3017");
			errMsg = String.format("illegal ACQ_BIN");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTransDateValid(awardInput.getTransDate()))
		{
			awardOutput.setRcode("3008");// illegal date
			errMsg = String.format("illegal txn Date");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTransTimeValid(awardInput.getTransTime())) // only if date is
		// correct, time
		// will be
		// checked
		{
			awardOutput.setRcode("3009");// illegal time
			errMsg = String.format("illegal txn Time");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isCardNoValid(awardInput.getCardInfo().getCardNo()))
		{
			awardOutput.setRcode("3107");

			errMsg = "illegal cardNo";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isExpiryDateValid(awardInput.getCardInfo().getExpiryDate()))
		{
			awardOutput.setRcode("3108");

			errMsg = "illegal expiryDate";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isLmsInvoiceNoValid(awardInput.getLmsInvoiceNo()))
		{
			awardOutput.setRcode("3002");// illegal LMS invoice number
			errMsg = String.format("illegal lmsInvoiceNo");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isPrimaryCardValid(awardInput.getCardInfo().getPrimaryCard()))
		{
			awardOutput.setRcode("3111");// illegal primaryCard
			errMsg = "illegal primaryCard";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isMerchIdValid(awardInput.getMerchId()))
		{
			awardOutput.setRcode("3004");// illegal Merch ID
			errMsg = String.format("illegal merchId");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTermIdValid(awardInput.getTermId()))
		{
			awardOutput.setRcode("3006");
			errMsg = "illegal termId";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isOnusValid(awardInput.getOnUs()))
		{
			awardOutput.setRcode("3016");
			errMsg = "illegal onus";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isPCodeValid(awardInput.getPCode()))
		{
			awardOutput.setRcode("3010");
			errMsg = "illegal pCode";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTransFromValid(awardInput.getTransFrom()))
		{
			awardOutput.setRcode("3015");
			errMsg = "illegal txnSRC";
			awardOutput.setErrMsg(errMsg);

			return false;
		}
		
		if (!isRegionIdValid(awardInput.getCardInfo().getIssRegionId()))
		{
			awardOutput.setRcode("3101");
			errMsg = "illegal IssueRegionId";
			awardOutput.setErrMsg(errMsg);

			return false;
		}
		
		if (!isIssMemIdValid(awardInput.getCardInfo().getIssMemId()))
		{
			awardOutput.setRcode("3102");
			errMsg = "illegal issMemId";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		// True only when all fourteen checks pass; the output object is untouched on success.
		return true;
	}

	/**
	 * Binds "H" to the HOST_CHIP condition, so only host campaigns are considered.
	 */
	public boolean matchHostCampaign(Connection connFromCaller, AwardInput awardInput, AwardOutput awardOutput)
			throws SQLException
	{
		return matchCampaign("H", connFromCaller, awardInput, awardOutput);
	}

	/**
	 * Binds "C" to the HOST_CHIP condition, so only chip campaigns are considered.
	 */
	public boolean matchChipCampaign(Connection connFromCaller, AwardInput awardInput, AwardOutput awardOutput)
			throws SQLException
	{
		return matchCampaign("C", connFromCaller, awardInput, awardOutput);
	}

	/**
	 * Returns the SELECT up to and including "FROM TB_AWARD_PROG ", and callers append "WHERE ".
	 * Extra columns from customizedTB_AWARD_PROG_FIELD go between CAMPAIGN_TYPE and FROM, so that
	 * text must start with a comma and end with a space.
	 */
	public String getFieldOfTbAwardProg()
	{
		// The trailing space after CAMPAIGN_TYPE and the one after TB_AWARD_PROG keep the joined
		// SQL valid when the extension returns an empty string.
		String tmpString = "SELECT PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM, PROG_FOR_WHO, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE, STATIC_STIME, STATIC_ETIME, AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE, CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT, PROBABILITY, APPOINT_LIST_RANGE, MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX, MAX_WHO_CYCLE_AWARD_CNT, MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID, PROMOTION_MSG, CAMPAIGN_TYPE "
				+ customizedTB_AWARD_PROG_FIELD() + "FROM TB_AWARD_PROG ";
		return tmpString;
	}

    /**
     * This member function prepares the where parts of the SQL command used to
     * match award campaigns.
     *
     * @param params receives the values of the command's ?, in their order
     * @return A String which is the where parts of SQL command
     */
    public String prepareWhereCondition(String hostChip, AwardInput awardInput, Vector params) {
        // Each filter group follows one pattern: a campaign passes when its *_RANGE flag is '0',
        // or when, for each field name, it has either no row for that name or a row whose value
        // equals the bound parameter, so an unconfigured field never excludes. TB_PROG_LOCATION
        // applies only when it has rows: with none, ISS_REGION_ID must equal the acquirer region;
        // ONUS_FLAG 'N' matches levels A, G, M, T, S and 'F' matches B, A, M. The text ends in
        // ORDER BY, so callers may add conditions only before it.
        String whereCondition = new StringBuilder("HOST_CHIP = ? and ")
                                        .append("ONUS_FLAG = ? and ")
                                        .append("TXN_SRC in (?, 'A') ")
                                        .append( // Transaction Source
                                                " and ")
                                        .append(
                                                "( ? between VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME ) and ")
                                        // Transaction (DATE + TIME) between CAMPAIGN Effective DATETIME
                                        .append("(ISS_MEMBER_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ( (select COUNT(*) from TB_PROG_ISS_MEMBER where PROG_ID = TB_AWARD_PROG.PROG_ID and MEM_ID = ?) > 0)   ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(MERCH_USER_DEFINE_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("     " +
                                                "((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND  FIELD_NAME = 'UD1' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD2' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD3' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD4' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD5' AND FIELD_VALUE = ?)  > 0) ) ")
                                        .append(" )")
                                        .append(") and ")
                                        .append("(TERM_USER_DEFINE_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("     " +
                                                "((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5' AND FIELD_VALUE = ?)  > 0) ) ")
                                        .append(" )")
                                        .append(") and ")
                                        .append("( ((select COUNT(*) from TB_PROG_LOCATION where PROG_ID = TB_AWARD_PROG.PROG_ID ) = 0 and ISS_REGION_ID = ?")
                                        .append(") or " +
                                                "( ONUS_FLAG = 'N' AND ((select COUNT(*) from TB_PROG_LOCATION where ( (PROG_ID = TB_AWARD_PROG.PROG_ID ) and ((LOCATION_LEVEL = 'A' and LOCATION_ID = ?) or (LOCATION_LEVEL = 'G' and LOCATION_ID = ?) or (LOCATION_LEVEL = 'M' and LOCATION_ID = ?) or (LOCATION_LEVEL = 'T' and LOCATION_ID = ?) or (LOCATION_LEVEL = 'S' and LOCATION_ID = ?) ) )) >0) ) or" +
                                                "( ONUS_FLAG = 'F' AND ((select COUNT(*) from TB_PROG_LOCATION where ( (PROG_ID = TB_AWARD_PROG.PROG_ID ) and ((LOCATION_LEVEL = 'B' and LOCATION_ID = ?) or (LOCATION_LEVEL = 'A' and LOCATION_ID = ?) or (LOCATION_LEVEL = 'M' and LOCATION_ID = ?)  ) )) >0) ) ")
                                        .append(") and ")
                                        .append("(CUST_RANGE = '0' OR  ")
                                        .append(" (  ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'SEX') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'SEX' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'CUST_MEM_LEVEL') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CUST_MEM_LEVEL' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'AGE') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'AGE' AND SUBSTR(FIELD_VALUE, 1, 3) <= ?  AND ? <= SUBSTR(FIELD_VALUE, 4, 3)) > 0) )" +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4' AND FIELD_VALUE = ?)  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5' AND FIELD_VALUE = ?)  > 0) ) ")
                                        .append(" )")
                                        .append(") and ")
                                        .append("(CARD_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND  FIELD_NAME = 'CARD_LEVEL' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'CARD_LEVEL' " +
                                                "AND FIELD_VALUE = ? )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CARD_PLAN' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'CARD_PLAN' " +
                                                "AND FIELD_VALUE = ? )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'PRIMARY_CARD' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'PRIMARY_CARD' " +
                                                "AND FIELD_VALUE = ? )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD1' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1' " +
                                                "AND FIELD_VALUE = ? )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD2' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2' " +
                                                "AND FIELD_VALUE = ? )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD3' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3' " +
                                                "AND FIELD_VALUE = ? )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD4' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4' " +
                                                "AND FIELD_VALUE = ? )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD5' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5' " +
                                                "AND FIELD_VALUE = ? )> 0) ) ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(CARD_PRODUCT_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CARD_PRODUCT WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND CARD_PRODUCT = ? ) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(TXN_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_PCODE WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND P_CODE = ?) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(APPOINT_LIST_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='C' AND PROG_ID = TB_AWARD_PROG.PROG_ID AND LIST_ID = ? )> 0 )  OR  ")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='U' AND PROG_ID = TB_AWARD_PROG.PROG_ID AND LIST_ID = ? )> 0 )  OR  ")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='A' AND PROG_ID = TB_AWARD_PROG.PROG_ID AND LIST_ID = ? )> 0 )   ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'MCC' ) = 0) OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'MCC' AND FIELD_VALUE = ? ) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'COUNTRY' ) = 0) OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'COUNTRY' AND FIELD_VALUE = ?) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CURRENCY' ) = 0) OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CURRENCY' AND FIELD_VALUE = ? ) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("ISS_REGION_ID = ? AND ")
                                        .append("STATUS = '1' ")
                                        .append("ORDER BY ")
                                        .append("ALL_ONLY, ")
                                        .append(customizedMatchCampaignOrder())
                                        .toString();
        // Values are added in the order of the ? marks above, 51 in all, so a new or moved
        // condition needs its value at the same position here. The age is bound twice and
        // formatted to three digits so it compares as text against FIELD_VALUE: age 35 becomes
        // "035", and a row "018060" matches because "018" <= "035" <= "060". The appoint-list ids
        // follow PROG_FOR_WHO: card plus expiry, region plus customer id, region plus account id.
        Collections.addAll(params,
                hostChip,
                awardInput.getOnUs(),
                awardInput.getTransFrom(),
                String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime()),
                awardInput.getCardInfo().getIssMemId(),
                awardInput.getMerchUD1(),
                awardInput.getMerchUD2(),
                awardInput.getMerchUD3(),
                awardInput.getMerchUD4(),
                awardInput.getMerchUD5(),
                awardInput.getTermUD1(),
                awardInput.getTermUD2(),
                awardInput.getTermUD3(),
                awardInput.getTermUD4(),
                awardInput.getTermUD5(),
                awardInput.getAcquireRegionId(),
                awardInput.getAcquireId(),
                String.format("%s%s", awardInput.getAcquireId(), awardInput.getMerchGroupId()),
                awardInput.getMerchId(),
                String.format("%s%s", awardInput.getMerchId(), awardInput.getTermId()),
                String.format("%s%s", awardInput.getMerchId(), awardInput.getStoreCounterId()),
                awardInput.getAcquireBin(),
                String.format("%s%s", awardInput.getAcquireBin(), awardInput.getAcquireId()),
                String.format("%s%s", awardInput.getAcquireBin(), awardInput.getMerchId()),
                awardInput.getCustInfo().getGender(),
                awardInput.getCustInfo().getCustLevel(),
                awardInput.getCustInfo().getAssociatorLevel(),
                String.format("%03d", UsefulAPI.getAge(awardInput.getCustInfo().getBirthday(), awardInput.getTransDate())),
                String.format("%03d", UsefulAPI.getAge(awardInput.getCustInfo().getBirthday(), awardInput.getTransDate())),
                awardInput.getCustInfo().getUd1(),
                awardInput.getCustInfo().getUd2(),
                awardInput.getCustInfo().getUd3(),
                awardInput.getCustInfo().getUd4(),
                awardInput.getCustInfo().getUd5(),
                awardInput.getCardInfo().getCardLevel(),
                awardInput.getCardInfo().getCardPlan(),
                awardInput.getCardInfo().getPrimaryCard(),
                awardInput.getCardInfo().getUd1(),
                awardInput.getCardInfo().getUd2(),
                awardInput.getCardInfo().getUd3(),
                awardInput.getCardInfo().getUd4(),
                awardInput.getCardInfo().getUd5(),
                awardInput.getCardInfo().getCardProduct(),
                awardInput.getPCode(),
                String.format("%s%s", awardInput.getCardInfo().getCardNo(), awardInput.getCardInfo().getExpiryDate()),
                String.format("%s%s", awardInput.getCardInfo().getIssRegionId(), awardInput.getCustInfo().getCustId()),
                String.format("%s%s", awardInput.getCardInfo().getIssRegionId(), awardInput.getCardInfo().getAcctId()),
                awardInput.getMccCode(),
                awardInput.getCountryCode(),
                awardInput.getCurrencyCode(),
                awardInput.getCardInfo().getIssRegionId());
        // Campaigns whose TXN_SRC is 'A' pass for any source, and the fourth value, transaction
        // date plus time, is compared as text with VALID_SDATE||VALID_STIME, inclusive at both
        // ends.
        return whereCondition;
    }

	/**
	 * Column list for one campaign's rules; matchCampaign appends the WHERE clause and an ORDER BY
	 * that depends on the rule relation.
	 */
	protected String getFieldOfTbAwardProgRule() {
    	String tmpString = 
    	 "SELECT PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, " +
		 "MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG " +
		 "FROM TB_AWARD_PROG_RULE " ; 
    	return tmpString;
    }
    
    /**
     * Resets the output so awards and messages from an earlier call on the same object do not
     * carry over; matchCampaign calls it before validating input.
     */
    public void initialAwardOutput(AwardOutput awardOutput) {
    	awardOutput.setAwardContentCnt(0);
    	// The list itself is cleared and kept, so a caller holding a reference sees it emptied.
    	awardOutput.getAwardContentList().clear();
    	awardOutput.setErrMsg("");
		awardOutput.setRcode("");
		awardOutput.setPromotionMsg("");
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String quoteSqlValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
    }
        
    /**
     * Copies the merchant's user-defined fields UD1-UD5 onto the input; prepareWhereCondition
     * binds them against TB_PROG_MERCH_USER_DEF. When no TB_MERCH row matches, the fields keep
     * whatever the caller set.
     */
    protected void setTbMerchUerderDefine(AwardInput awardInput, Connection connFromCaller)  throws SQLException {
		String tmpString1 = "select UD1, UD2 , UD3, UD4, UD5 from TB_MERCH WHERE ";
		String tmpString2;
		 
		// The acquirer bin narrows the lookup only when it is non-null, non-empty and not the text
		// "null"; otherwise the merchant id alone is used and the first matching row wins.
		if (awardInput.getAcquireBin() != null && !awardInput.getAcquireBin().equals("") && !awardInput.getAcquireBin().equals("null")) {
			tmpString2 = String.format(" ACQ_BIN = '%s' and MERCH_ID = '%s'  ", quoteSqlValue(awardInput.getAcquireBin()), quoteSqlValue(awardInput.getMerchId()));
 		}else {
 			tmpString2 = String.format(" MERCH_ID = '%s'", quoteSqlValue(awardInput.getMerchId()));
 		}
		tmpString1 = tmpString1 +tmpString2;
		loggerAward.debug("setTbMerchUerderDefine sql: "+tmpString1);		
		Vector tbMerchPool = DbUtil.getInfoListHashMap(tmpString1, connFromCaller); 
		// No row is not an error: the method returns and matching continues with the input's
		// current UD values.
		if (tbMerchPool == null || tbMerchPool.size() == 0) {
			loggerAward.debug("No data in TB_MERCH ==> sql: "+tmpString1);			
			return ;
		}
		// Only the first row is read, so duplicate merchant rows fall back to whichever the
		// database returns first.
		HashMap tbMerch = (HashMap) tbMerchPool.get(0);
		awardInput.setMerchUD1((String)tbMerch.get("UD1"));
		awardInput.setMerchUD2((String)tbMerch.get("UD2"));
		awardInput.setMerchUD3((String)tbMerch.get("UD3"));
		awardInput.setMerchUD4((String)tbMerch.get("UD4"));
		awardInput.setMerchUD5((String)tbMerch.get("UD5"));
    }

    /**
     * Same as the merchant lookup but for TB_TERM, keyed by merchant and terminal and, when
     * present, acquirer bin; the values feed the terminal UD conditions of the match query.
     */
    protected void setTbTermUerderDefine(AwardInput awardInput, Connection connFromCaller)  throws SQLException {
		String tmpString1 = "select UD1, UD2 , UD3, UD4, UD5 from TB_TERM WHERE ";
		String tmpString2;
		 
		// Uses the same test on the acquirer bin as the merchant lookup, so both lookups use the
		// same keys.
		if (awardInput.getAcquireBin() != null && !awardInput.getAcquireBin().equals("") && !awardInput.getAcquireBin().equals("null")) {    				
			tmpString2 = String.format(" ACQ_BIN = '%s' and MERCH_ID = '%s'  and TERM_ID = '%s' ", quoteSqlValue(awardInput.getAcquireBin()), quoteSqlValue(awardInput.getMerchId()), quoteSqlValue(awardInput.getTermId()));
			}else {
				tmpString2 = String.format(" MERCH_ID = '%s' and TERM_ID = '%s' ", quoteSqlValue(awardInput.getMerchId()), quoteSqlValue(awardInput.getTermId()));
			}
		
		tmpString1 = tmpString1+tmpString2;
		
		Vector tbTermPool = DbUtil.getInfoListHashMap(tmpString1, connFromCaller); 
		if (tbTermPool == null || tbTermPool.size() == 0) {
			loggerAward.debug("No data in TB_TERM ==> sql: "+tmpString1);			
			return ;
		}
		HashMap tbTerm = (HashMap) tbTermPool.get(0);
		awardInput.setTermUD1((String)tbTerm.get("UD1"));
		awardInput.setTermUD2((String)tbTerm.get("UD2"));
		awardInput.setTermUD3((String)tbTerm.get("UD3"));
		awardInput.setTermUD4((String)tbTerm.get("UD4"));
		awardInput.setTermUD5((String)tbTerm.get("UD5"));
    }    
    
    /**
     * Reads the ALL_MEMBER setting and returns it rather than storing it; initialAwardInput stores
     * the result in allMember.
     */
    public String setAllMember(Connection connFromCaller) {
		this.awardSqlCmd = String.format("select VALUE from TB_SYS_CONFIG where PARM = 'ALL_MEMBER'");

		try {
			this.tableFieldVector1 = UsefulAPI.getInfoList(this.awardSqlCmd, connFromCaller);
		}catch(SQLException e) {
			loggerAward.error("",e);
		}
	
		String tmpAllMember;
		// A non-null result supplies the value from its first row through UsefulAPI.getFieldValue.
		if (tableFieldVector1 != null) {
			tmpAllMember = UsefulAPI.getFieldValue(this.tableFieldVector1.get(0).toString());
		}else {
			// When no result comes back, the default "00000000" is used and matching goes on.
			tmpAllMember = "00000000";
			loggerAward.debug("No parameter (ALL_MEMBER) found in TB_SYS_CONFIG ==> sql: "+awardSqlCmd);
		}
			
		loggerAward.debug("ALL_MEMBER = "+tmpAllMember);
		return tmpAllMember;
    }
    
    
    /**
     * Prepares the input before validation and matching. It defaults missing customer data and
     * test-case number, attaches the caller's connection (initialAwardPbnldInfo reads it back for
     * bonus lookups), loads merchant and terminal UD fields for the match query, and reloads
     * allMember. It must run before prepareWhereCondition, and matchCampaign calls it first.
     */
    protected void initialAwardInput(AwardInput awardInput, Connection connFromCaller) throws SQLException
    {
    	loggerAward.info("===================================================================================");
    	// 修正傳入的生日格式
    	if(awardInput.getCustInfo() != null) {
	    	// A null or empty birthday becomes "00000000" so later age and date calculations get a
	    	// fixed-width value.
	    	if (awardInput.getCustInfo().getBirthday() == null || awardInput.getCustInfo().getBirthday().length() == 0)
	    	{
	    		awardInput.getCustInfo().setBirthday("00000000");
	    	}
    	}    	

    	// Runs after the birthday default, so a CustInfo created here gets whatever birthday its
    	// constructor sets.
    	if(awardInput.getCustInfo() == null) {
    		awardInput.setCustInfo(new CustInfo(true));
    	}
    	
    	if(awardInput.getTestCaseNo() == null) {
    		awardInput.setTestCaseNo("");  // for make test_case
    	}
    	
    	// Must come before any bonus lookup made through initialAwardPbnldInfo, which uses the
    	// connection stored on the input.
    	awardInput.setConnFromCaller(connFromCaller); 	
		// Both lookups run before validation, so they query with merchant and terminal ids that
		// have not yet been checked.
		setTbMerchUerderDefine(awardInput, connFromCaller);
		setTbTermUerderDefine(awardInput, connFromCaller);  		
    	if (awardInput.getCardInfo() != null)
    		awardInput.getCardInfo().setAlreadySelect(false);
    	// Reloaded on every call, so a change to TB_SYS_CONFIG takes effect on the next match.
    	allMember = setAllMember(connFromCaller);
    }    
	

	/**
	 * Inserted between "NORMAL_APPOINT = 'N' and " and the standard conditions with no separator,
	 * so a non-empty override must be a complete condition that ends in "and ", for example "X =
	 * 'Y' and ".
	 */
	public String customizedSqlCondition(AwardInput awardInput) {
		String tmpString = ""; // overwrite in subClass
		return tmpString;
	}	

	/**
	 * Lets a subclass decide per campaign row before any date or limit check: 1 skips the
	 * campaign, 2 ends the loop and still runs the final discount and pbnld steps, 4 makes
	 * matchCampaign return false at once. Any other value, including the default 0, continues
	 * normally.
	 */
	public int customizedCampaignCondition(AwardInput awardInput, Connection connFromCaller, HashMap tbAwardProgRecord) throws SQLException
	{
		return 0;
	}

	/**
	 * Keyed by target id, expiry, campaign, rule and cycle start; progressive campaigns query it
	 * with rule "0000" and other campaigns with the real rule id.
	 */
	private static final String CRDPG_ACCUM_SQL = "select ACCUM_VAL, USED_ACCUM_VAL from TB_AWARD_CRDPG where PROG_FOR_WHO_ID = ? and EXPIRY_DATE = ? and PROG_ID = ? and RULE_ID = ? and SERNO = ?  ";
	/**
	 * Counts product-list rows for the rule under either allMember or the acquirer id; a count
	 * above zero means the product matches.
	 */
	private static final String PROG_PRODUCT_COUNT_SQL = "Select count(*) From TB_PROG_PRODUCT Where PROG_ID = ? and RULE_ID = ? and MEM_ID in (?, ?) and PROD_CODE = ?";

	/********************************
	 * For matching eligible campaign
	 */
	public boolean matchCampaign(String hostChip, Connection connFromCaller, AwardInput awardInput,
			AwardOutput awardOutput) throws SQLException
	{
		// The order matters: the input is completed before messageObject logs it and before
		// validation, and the output is reset so a failed validation returns a clean output with
		// only rcode and message set.
		initialAwardInput(awardInput, connFromCaller);
		initialAwardOutput(awardOutput);
		messageObject.writeTxnInfo(awardInput, hostChip);

		// Invalid input returns false before any campaign query, with rcode and message set by
		// isAwardInputValid.
		if (!isAwardInputValid(awardInput, awardOutput))
		{
			loggerAward.error(awardOutput.getErrMsg());
			return (false);
		}

		// Filled by prepareWhereCondition with the values for its ? marks, in order.
		Vector whereParams = new Vector();
		if (awardInput.getSqlCmd() != null && awardInput.getSqlCmd().length() != 0)
		{
			// A caller-supplied SQL fragment replaces the NORMAL_APPOINT filter and the customized
			// condition, so appointed campaigns are reachable only this way. The fragment must be
			// a complete condition without a trailing "and".
			awardSqlCmd = getFieldOfTbAwardProg() + "WHERE " + awardInput.getSqlCmd() + "  and "
					+ prepareWhereCondition(hostChip, awardInput, whereParams);
		}
		else
		{
			// Without a fragment only non-appointed campaigns qualify, narrowed by any subclass
			// condition.
			awardSqlCmd = getFieldOfTbAwardProg() + "WHERE " + "NORMAL_APPOINT = 'N' and "
					+ customizedSqlCondition(awardInput) + prepareWhereCondition(hostChip, awardInput, whereParams);
		}
		loggerAward.debug("******the match campaign sql :" + awardSqlCmd + " " + whereParams);

		// Rows come back in the ORDER BY of prepareWhereCondition; the only-priority stop below
		// relies on that order.
		Vector tbAwardProgRecordPool = DbUtil.selectHash(awardSqlCmd, whereParams, connFromCaller);
		// Holds the last CRDPG row read during this call, or null; it is passed to
		// customizedCheckAccumulationCondition.
		HashMap tbAwardCrdpgRecord = null;
		TbAwardProgRuleInfo tbAwardProgRuleInfo = null;
		WhoAwardRedeemCntInfo whoAwardRedeemCntInfo = new WhoAwardRedeemCntInfo();
		LinkedList<TbAwardProgRuleInfo> tbAwardProgRuleInfoList = new LinkedList<TbAwardProgRuleInfo>();
		boolean matchFlag = false;
		InsertCrdpgInfo insertCrdpgInfo = new InsertCrdpgInfo();
		UpdateCrdpgInfo updateCrdpgInfo = new UpdateCrdpgInfo();
		AccpgInfo accpgInfo = new AccpgInfo();
		AwardPbnldInfo awardPbnldInfo = new AwardPbnldInfo();
		LotteryInfo lotteryInfo = new LotteryInfo();

		DateInfoIn dateInfoIn = new DateInfoIn();
		dateInfoIn.setTransDate(awardInput.getTransDate());
		dateInfoIn.setTransTime(awardInput.getTransTime());
		dateInfoIn.setCustBirthday(awardInput.getCustInfo().getBirthday());
		dateInfoIn.setActiveDate(awardInput.getCardInfo().getActiveDate());
		dateInfoIn.setCreditActiveDate(awardInput.getCardInfo().getCreditActiveDate());
		dateInfoIn.setPCode(awardInput.getPCode());
		dateInfoIn.setApprovalDate(awardInput.getCardInfo().getApprovalDate());
		DateInfoOut dateInfoOut = new DateInfoOut();

		// These two record the ALL_ONLY value and ONLY_PRIORITY of the last campaign that actually
		// gave a reward; they stay null and 0 until one does.
		String currentTbAwardProgAllOnly = null;
		int currentTbAwardProgOnlyPriority = 0;
		double preAccumVal = 0.0;
		int rangeL = -1;
		int rangeH = -1;
		double progressiveCalTxnAmt = 0.0;

		// Discount-card campaigns collect into this separate output, which processFinishMatch
		// combines with the main output after the loop.
		AwardOutput discAwardOutput = new AwardOutput();
		DiscountAwardHandler discAwardHandler = new DiscountAwardHandler(bonusExpiryDateCal);

		// Set to success up front; later steps overwrite it only on failure, and the last steps
		// set it again.
		awardOutput.setRcode("0000");
		loggerAward.debug("tbAwardProgRecordPool size " + tbAwardProgRecordPool.size());

		// One record object serves every TB_AWARD_PBNLD insert of this call and is refilled before
		// each one.
		TbAwardPbnldInfo tbAwardPbnldInfo = new TbAwardPbnldInfo();

		for (int i = 0; tbAwardProgRecordPool != null && i < tbAwardProgRecordPool.size(); i++)
		{
			// Per-campaign state is reset here; the rule list is cleared and refilled for every
			// campaign.
			boolean isProgressive = false;
			tbAwardProgRuleInfoList.clear();
			HashMap tbAwardProgRecord = (HashMap) tbAwardProgRecordPool.get(i);
			String progid = String.format("%s", (String) tbAwardProgRecord.get("PROG_ID"));
			loggerAward.debug("i = " + i + " Campaign ID = " + progid);

			// RULE_RELATION 'C' marks a progressive campaign: tiered rules share one accumulation
			// under rule id "0000".
			if ("C".equals((String) tbAwardProgRecord.get("RULE_RELATION")))
			{
				isProgressive = true;
			}

			// Runs before any date or limit check, so a subclass can veto a campaign cheaply.
			int customizedCampaignConditionResult = customizedCampaignCondition(awardInput, connFromCaller,
					tbAwardProgRecord);
			if (customizedCampaignConditionResult == 1)
			{
				continue;
			}
			if (customizedCampaignConditionResult == 2)
			{
				break;
			}
			if (customizedCampaignConditionResult == 4)
			{
				return (false);
			}

			// Campaigns for associators ("M") are skipped when the customer has no associator id.
			if (tbAwardProgRecord.get("PROG_FOR_WHO").toString().equals("M")
					&& (awardInput.getCustInfo().getAssociatorId() == null
					|| awardInput.getCustInfo().getAssociatorId().equals("")))
			{
				loggerAward.debug("Associator Id is must , but it is null!!");
				continue;
			}

			// an "only" campaign already matched: stop unless this one has the same priority
			if (currentTbAwardProgAllOnly != null && currentTbAwardProgAllOnly.equals("O")
					&& (tbAwardProgRecord.get("ALL_ONLY").toString().equals("A")
					|| currentTbAwardProgOnlyPriority
					!= UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString())))
			{
				// Rows are sorted with ALL_ONLY 'A' before 'O' and then by ONLY_PRIORITY
				// descending, so once an 'O' campaign has given a reward, later rows of the same
				// priority still run. With 'O' campaigns at priorities 5, 5 and 3, both 5s run and
				// the loop stops at the 3.
				loggerAward.debug("You must check if previously matched campaign's priority is better than someone you want to matched!!");
				break;
			}

			// The static window decides whether this transaction's value counts toward the rules;
			// the award window decides whether records become valid at once and whether content is
			// reported.
			String staticStartDateTime = (String) tbAwardProgRecord.get("STATIC_SDATE")
					+ (String) tbAwardProgRecord.get("STATIC_STIME");
			String staticEndDateTime = (String) tbAwardProgRecord.get("STATIC_EDATE")
					+ (String) tbAwardProgRecord.get("STATIC_ETIME");
			String awardStartDateTime = (String) tbAwardProgRecord.get("AWARD_SDATE")
					+ (String) tbAwardProgRecord.get("AWARD_STIME");
			String awardEndDateTime = (String) tbAwardProgRecord.get("AWARD_EDATE")
					+ (String) tbAwardProgRecord.get("AWARD_ETIME");
			loggerAward.debug("staticStartDateTime " + staticStartDateTime);
			loggerAward.debug("staticEndDateTime " + staticEndDateTime);
			loggerAward.debug("awardStartDateTime " + awardStartDateTime);
			loggerAward.debug("awardEndDateTime " + awardEndDateTime);

			// DateInfoIn is reused across campaigns; only the campaign-specific fields change
			// here.
			dateInfoIn.setProgId((String) tbAwardProgRecord.get("PROG_ID"));
			dateInfoIn.setPeriodType((String) tbAwardProgRecord.get("PERIOD_TYPE"));
			dateInfoIn.setPeriodDtl((String) tbAwardProgRecord.get("PERIOD_DTL"));
			dateInfoIn.setValidSdate((String) tbAwardProgRecord.get("VALID_SDATE"));
			dateInfoIn.setValidEdate((String) tbAwardProgRecord.get("VALID_EDATE"));
			// The saved rcode lets a skip code "FF" be undone so it does not carry into the next
			// campaign.
			dateInfoOut.initialDateInfoOut(dateInfoOut);
			String dateOutRCode = dateInfoOut.getRcode();

			// A failing date check ends the whole match with its rcode, not just this campaign.
			boolean checkDateFlag = CampaignChecker.checkDate(dateInfoIn, dateInfoOut, connFromCaller);
			if (!checkDateFlag)
			{
				awardOutput.setAwardContentCnt(0);
				awardOutput.setErrMsg(dateInfoOut.getErrMsg());
				awardOutput.setRcode(dateInfoOut.getRcode());
				return (false);
			}

			// "FF" marks a campaign to skip; restoring the earlier rcode keeps the overall result
			// clean.
			if ("FF".equals(dateInfoOut.getRcode()))
			{
				dateInfoOut.setRcode(dateOutRCode);
				continue;
			}

			String tmpString = String.format("check allowed period for this campaign (prog_id = '%s') successfully!!",
					dateInfoIn.getProgId());
			loggerAward.debug(tmpString);

			// Match flag "0" means the transaction falls outside the campaign's period rules
			// (PERIOD_TYPE and PERIOD_DTL), so the campaign is skipped.
			if (dateInfoOut.getMatchFlag().equals("0"))
			{
				continue;
			}

			tmpString = String.format("this txn is in allowed period for this campaign (prog_id = '%s')!!",
					dateInfoIn.getProgId());
			loggerAward.debug(tmpString);
			loggerAward.debug("CampaignType = " + (String) tbAwardProgRecord.get("CAMPAIGN_TYPE"));

			// Type "15" campaigns are handled entirely by the discount handler. A match still sets
			// the only/all state, so a matched discount campaign can stop later ones.
			if ("15".equals((String) tbAwardProgRecord.get("CAMPAIGN_TYPE")))
			{
				loggerAward.debug("This Prog is discount card campaign");
				matchFlag = discAwardHandler.processMatch(awardInput, discAwardOutput, dateInfoOut,
						tbAwardProgRecord, connFromCaller);
				if (matchFlag)
				{
					currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
					currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
				}
				continue;
			}

			// award count limit over the whole valid period
			boolean whoAwardCntAccumulationReachMax = false;
			// The count covers the whole valid period. Reaching it does not skip the campaign: the
			// flag only keeps award flags false below, so the relation step gives no bonus. With a
			// maximum of 3 and 3 awards already made, the flag is true.
			if (UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_AWARD_CNT").toString()) > 0)
			{
				whoAwardRedeemCntInfo.setProgId((String) tbAwardProgRecord.get("PROG_ID"));
				whoAwardRedeemCntInfo.setProgForWho((String) tbAwardProgRecord.get("PROG_FOR_WHO"));
				whoAwardRedeemCntInfo.setStartDate((String) tbAwardProgRecord.get("VALID_SDATE"));
				whoAwardRedeemCntInfo.setEndDate((String) tbAwardProgRecord.get("VALID_EDATE"));
				if (!Campaign.getWhoAwardCntAccumulation(whoAwardRedeemCntInfo, awardInput, awardOutput, connFromCaller))
				{
					return (false);
				}
				// The count comes back in the same info object that is reused for the cycle check
				// below.
				int whoAwardCntAccumulation = whoAwardRedeemCntInfo.getCnt();
				if (whoAwardCntAccumulation < UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_AWARD_CNT").toString()))
				{
					whoAwardCntAccumulationReachMax = false;
				}
				else
				{
					errMsg = String.format("prog for who (%s), (C: card, M:associator, A:account, U:cust) current award count(%d), Prod Id = %s whose period(%s~%s) total max award count (%d)",
							whoAwardRedeemCntInfo.getProgForWho(),
							whoAwardCntAccumulation,
							whoAwardRedeemCntInfo.getProgId(), whoAwardRedeemCntInfo.getStartDate(),
							whoAwardRedeemCntInfo.getEndDate(),
							UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_AWARD_CNT").toString()));
					loggerAward.debug(errMsg);
					whoAwardCntAccumulationReachMax = true;
				}
			}
			tmpString = String.format("whoAwardCntAccumulationReachMax = %s for this campaign (prog_id = '%s')!!",
					whoAwardCntAccumulationReachMax, (String) tbAwardProgRecord.get("PROG_ID"));
			loggerAward.debug(tmpString);

			// award count limit within the current cycle
			boolean whoCycleAwardCntAccumulationReachMax = false;
			// The cycle limit applies only to cyclic campaigns (PERIOD_TYPE starting with 'C') and
			// counts between the cycle dates from the date check.
			if (UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_CYCLE_AWARD_CNT").toString()) > 0
					&& ((String) tbAwardProgRecord.get("PERIOD_TYPE")).charAt(0) == 'C')
			{
				whoAwardRedeemCntInfo.setProgId((String) tbAwardProgRecord.get("PROG_ID"));
				whoAwardRedeemCntInfo.setProgForWho((String) tbAwardProgRecord.get("PROG_FOR_WHO"));
				whoAwardRedeemCntInfo.setStartDate(dateInfoOut.getCycleProgSdate());
				whoAwardRedeemCntInfo.setEndDate(dateInfoOut.getCycleProgEdate());
				if (!Campaign.getWhoAwardCntAccumulation(whoAwardRedeemCntInfo, awardInput, awardOutput, connFromCaller))
				{
					return (false);
				}
				int whoCycleAwardCntAccumulation = whoAwardRedeemCntInfo.getCnt();
				if (whoCycleAwardCntAccumulation < UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_CYCLE_AWARD_CNT").toString()))
				{
					whoCycleAwardCntAccumulationReachMax = false;
				}
				else
				{
					errMsg = String.format("prog for who (%s), (C:card, M:associator, A:account, U:cust) current award count(%d), (Prod Id = %s), whose period(%s~%s) total max award count (%d)",
							whoAwardRedeemCntInfo.getProgForWho(),
							whoCycleAwardCntAccumulation,
							whoAwardRedeemCntInfo.getProgId(), whoAwardRedeemCntInfo.getStartDate(),
							whoAwardRedeemCntInfo.getEndDate(),
							UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_CYCLE_AWARD_CNT").toString()));
					loggerAward.debug(errMsg);
					whoCycleAwardCntAccumulationReachMax = true;
				}
			}
			tmpString = String.format("whoCycleAwardCntAccumulationReachMax = %s for this campaign (prog_id = '%s')!!",
					whoCycleAwardCntAccumulationReachMax, (String) tbAwardProgRecord.get("PROG_ID"));
			loggerAward.debug(tmpString);

			// Progressive rules are ordered by their value range so list index follows tier order,
			// which the range search below assumes; other campaigns order rules by id.
			awardSqlCmd = String.format(getFieldOfTbAwardProgRule() + "WHERE " + "PROG_ID = '%s' "
					+ (isProgressive ? "order by MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL" : "order by RULE_ID"),
					(String) tbAwardProgRecord.get("PROG_ID"));
			Vector tbAwardProgRuleRecordPool = DbUtil.getInfoListHashMap(awardSqlCmd, connFromCaller);
			ProgForWhoInfo progForWhoInfo = new ProgForWhoInfo();

			// A campaign without rules is skipped, not treated as an error.
			if (tbAwardProgRuleRecordPool == null || tbAwardProgRuleRecordPool.size() <= 0)
			{
				loggerAward.debug("Can't find data in TB_AWARD_PROG with PROG_ID " + (String) tbAwardProgRecord.get("PROG_ID"));
				continue;
			}

			// Every computed field is reset per rule so nothing from an earlier campaign or call
			// leaks in. The target id and expiry used to key CRDPG rows are resolved for each
			// rule.
			for (int j = 0; j < tbAwardProgRuleRecordPool.size(); j++)
			{
				HashMap tbAwardProgRuleRecord = (HashMap) tbAwardProgRuleRecordPool.get(j);
				tbAwardProgRuleInfo = new TbAwardProgRuleInfo();
				tbAwardProgRuleInfo.setProgId((String) tbAwardProgRuleRecord.get("PROG_ID"));
				tbAwardProgRuleInfo.setRuleId((String) tbAwardProgRuleRecord.get("RULE_ID"));
				loggerAward.debug("***********MIN_CAL_UNIT_VAL = " + tbAwardProgRuleRecord.get("MIN_CAL_UNIT_VAL"));
				loggerAward.debug("***********MAX_CAL_UNIT_VAL = " + tbAwardProgRuleRecord.get("MAX_CAL_UNIT_VAL"));
				tbAwardProgRuleInfo.setMinCalUnitVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MIN_CAL_UNIT_VAL").toString()));
				tbAwardProgRuleInfo.setMaxCalUnitVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MAX_CAL_UNIT_VAL").toString()));
				tbAwardProgRuleInfo.setMaxAmount(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MAX_AMOUNT").toString()));
				tbAwardProgRuleInfo.setCalUnit((String) tbAwardProgRuleRecord.get("CAL_UNIT"));
				tbAwardProgRuleInfo.setAmountCntSingle((String) tbAwardProgRuleRecord.get("AMOUNT_CNT_SINGLE"));
				tbAwardProgRuleInfo.setMinAllowCntVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MIN_ALLOW_CNT_VAL").toString()));
				tbAwardProgRuleInfo.setFixMultiplePercent((String) tbAwardProgRuleRecord.get("FIX_MULTIPLE_PERCENT"));
				tbAwardProgRuleInfo.setMultipleBasis(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MULTIPLE_BASIS").toString()));
				tbAwardProgRuleInfo.setMaxMultiple(UsefulAPI.stringToInt(tbAwardProgRuleRecord.get("MAX_MULTIPLE").toString()));
				tbAwardProgRuleInfo.setPriority((String) tbAwardProgRuleRecord.get("PRIORITY"));
				tbAwardProgRuleInfo.setProductRange((String) tbAwardProgRuleRecord.get("PRODUCT_RANGE"));
				tbAwardProgRuleInfo.setBonusCarryFlag((String) tbAwardProgRuleRecord.get("BONUS_CARRY_FLAG"));
				// Zero values mean "no contribution yet"; the static window step and the CRDPG
				// step below fill them.
				tbAwardProgRuleInfo.setTxnVal(0.0);
				tbAwardProgRuleInfo.setAccumulationTxnVal(0.0);
				tbAwardProgRuleInfo.setUsedAccumulationTxnVal(0.0);
				tbAwardProgRuleInfo.setAwardFlag(false);
				tbAwardProgRuleInfo.setAwardMultiple(0);
				tbAwardProgRuleInfo.setProductionMatchFlag(false);
				tbAwardProgRuleInfo.setTbAwardCrdpgProgForWho((String) tbAwardProgRecord.get("PROG_FOR_WHO"));

				// Resolution fails only through Campaign.getProgForWhoIdAndExpiryDate, and that
				// failure returns false with whatever code it set on the output.
				progForWhoInfo.setProgForWho(((String) tbAwardProgRecord.get("PROG_FOR_WHO")).toString());
				progForWhoInfo.setProgId(tbAwardProgRuleInfo.getProgId());
				progForWhoInfo.setExpiryDate("");
				progForWhoInfo.setProgForWhoId("");
				// A failure here ends the whole match, not just this rule.
				if (!Campaign.getProgForWhoIdAndExpiryDate(progForWhoInfo, awardInput, awardOutput))
				{
					return (false);
				}
				tbAwardProgRuleInfo.setTbAwardCrdpgProgForWhoId(progForWhoInfo.getProgForWhoId());
				tbAwardProgRuleInfo.setTbAwardCrdpgExpiryDate(progForWhoInfo.getExpiryDate());
				tbAwardProgRuleInfoList.add(tbAwardProgRuleInfo);
			}
			loggerAward.debug("select and store tb_award_prog_rule ok!!!");

			// A progressive campaign with mixed or unsupported rule kinds is skipped.
			if (isProgressive && !progRuleValidator(tbAwardProgRuleInfoList))
			{
				loggerAward.debug("progRuleValidator Fail !!");
				continue;
			}

			// calculate the value of the current transaction for each rule
			tmpString = String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime());
			// Outside the static window every rule keeps txnVal 0.0, so the transaction adds
			// nothing to the accumulations.
			if (UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(tmpString)
					&& UsefulAPI.stringToLong(tmpString) <= UsefulAPI.stringToLong(staticEndDateTime))
			{
				for (int k = 0; k < tbAwardProgRuleInfoList.size(); k++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(k);
					loggerAward.debug(String.format("progId = %s, ruleId = %s, prodRange = %s",
							tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
							tbAwardProgRuleInfo.getProductRange()));

					// PRODUCT_RANGE '0' accepts any product; '1' needs a TB_PROG_PRODUCT row for
					// this rule and product. Any other character ends the match with rcode 3407.
					switch (tbAwardProgRuleInfo.getProductRange().charAt(0))
					{
					case '0':
						matchFlag = true;
						tbAwardProgRuleInfo.setProductionMatchFlag(true);
						break;
					case '1':
						// Set only so the debug log shows the product query; countProgProduct uses
						// the constant itself.
						awardSqlCmd = PROG_PRODUCT_COUNT_SQL;
						if (countProgProduct(connFromCaller, tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								allMember, awardInput.getAcquireId(), awardInput.getProdCode()) > 0)
						{
							matchFlag = true;
							tbAwardProgRuleInfo.setProductionMatchFlag(true);
						}
						else
						{
							matchFlag = false;
							tbAwardProgRuleInfo.setProductionMatchFlag(false);
						}
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) PRODUCT_RANGE欄位出現未定義字元 (%s)",
								tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								tbAwardProgRuleInfo.getProductRange());
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3407");
						return (false);
					}

					// matchFlag holds the product result of the rule just tested, so a rule
					// without a product match contributes no value.
					if (matchFlag)
					{
						// Amount kinds (A, M, a, m) take the raw value named by CAL_UNIT. Count
						// kinds (C, F, c, f) take 1.0 when that value reaches MIN_ALLOW_CNT_VAL,
						// else 0.0: with a minimum of 100, an amount of 250 counts 1 and 80 counts
						// 0. P needs CAL_UNIT Q, and S contributes 0 here. CAL_UNIT A, B, Q, R and
						// T pick credit-auth, bonus, quantity, refund and transaction amounts.
						switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
						{
						case 'A':
						case 'M':
						case 'a':
						case 'm':
							switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
							{
							case 'A':
								progressiveCalTxnAmt = awardInput.getCreditAuthAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getCreditAuthAmt());
								break;
							case 'B':
								progressiveCalTxnAmt = awardInput.getBonusAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getBonusAmt());
								break;
							case 'Q':
								progressiveCalTxnAmt = awardInput.getProdQty();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getProdQty());
								break;
							case 'R':
								progressiveCalTxnAmt = awardInput.getRefundAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getRefundAmt());
								break;
							case 'T':
								progressiveCalTxnAmt = awardInput.getTransAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getTransAmt());
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getCalUnit());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3405");
								return (false);
							}
							break;
						// progressiveCalTxnAmt still receives the raw amount for count kinds;
						// progressive 'F' campaigns use it to size awards.
						case 'C':
						case 'F':
						case 'c':
						case 'f':
							switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
							{
							case 'A':
								progressiveCalTxnAmt = awardInput.getCreditAuthAmt();
								if (awardInput.getCreditAuthAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'B':
								progressiveCalTxnAmt = awardInput.getBonusAmt();
								if (awardInput.getBonusAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'Q':
								progressiveCalTxnAmt = awardInput.getProdQty();
								if (awardInput.getProdQty() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'R':
								progressiveCalTxnAmt = awardInput.getRefundAmt();
								if (awardInput.getRefundAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'T':
								progressiveCalTxnAmt = awardInput.getTransAmt();
								if (awardInput.getTransAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getCalUnit());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3405");
								return (false);
							}
							break;
						// Per-product kinds count only quantity; any other CAL_UNIT ends the match
						// with rcode 3405.
						case 'P':
						case 'p':
							switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
							{
							case 'Q':
								tbAwardProgRuleInfo.setTxnVal(awardInput.getProdQty());
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getCalUnit());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3405");
								return (false);
							}
							break;
						// Single-transaction kinds are valued in the accumulation step instead,
						// straight from the input.
						case 'S':
							tbAwardProgRuleInfo.setTxnVal(0.0);
							break;
						default:
							errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
									tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
									tbAwardProgRuleInfo.getAmountCntSingle());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput.setRcode("3406");
							return (false);
						}
					}
				}
			}
			loggerAward.debug("calculate current amount ok!!  ");

			// add the accumulation kept in TB_AWARD_CRDPG
			if (isProgressive)
			{
				// progressive campaigns keep one accumulation record under RULE_ID '0000'
				awardSqlCmd = CRDPG_ACCUM_SQL;
				// One shared accumulation row under rule "0000" per target, expiry, campaign and
				// cycle. The lookup keys come from whichever rule the variable last held, which is
				// fine because target, expiry and campaign are the same for every rule.
				Vector tbAwardCrdpgRecordPool = selectCrdpgAccum(connFromCaller,
						tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId(),
						tbAwardProgRuleInfo.getTbAwardCrdpgExpiryDate(),
						tbAwardProgRuleInfo.getProgId(), "0000",
						dateInfoOut.getCycleProgSdate());
				loggerAward.debug(awardSqlCmd);
				if (tbAwardCrdpgRecordPool != null && tbAwardCrdpgRecordPool.size() > 0)
				{
					loggerAward.debug("There is one record in TB_AWARD_CRDPG");
					tbAwardCrdpgRecord = (HashMap) tbAwardCrdpgRecordPool.get(0);
					// With a previous accumulation of 1200 of which 1000 is used and a current
					// value of 300, each rule's accumulation becomes 300 + 1200 - 1000 = 500.
					preAccumVal = UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("ACCUM_VAL").toString());
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
								+ UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("ACCUM_VAL").toString())
								- UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("USED_ACCUM_VAL").toString()));
					}
				}
				else
				{
					// First transaction for this target and cycle: the accumulation is just the
					// current value, and a new "0000" row is inserted.
					loggerAward.debug("There is no record in TB_AWARD_CRDPG");
					preAccumVal = 0.0;
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
					}
					// The first rule stands in for the campaign, renamed to "0000" just for the
					// insert.
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(0);
					String origRuleId = tbAwardProgRuleInfo.getRuleId();
					// The rule id goes back afterwards because getBonus and the output read the
					// rule's own id.
					tbAwardProgRuleInfo.setRuleId("0000");
					insertCrdpgInfo.initialCrdpgInfo(insertCrdpgInfo, tbAwardProgRuleInfo, awardInput, dateInfoOut);
					if (!DBAccessUtil.insertCrdpg(connFromCaller, insertCrdpgInfo, awardOutput))
					{
						return (false);
					}
					// Skipped when the insert fails, since that path returns false at once.
					tbAwardProgRuleInfo.setRuleId(origRuleId);
				}
			}
			else
			{
				// Non-progressive rules keep their own CRDPG row per rule. Accumulating kinds add
				// the stored balance; S rules use only the current transaction.
				for (int x = 0; x < tbAwardProgRuleInfoList.size(); x++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(x);
					switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
					{
					case 'A':
					case 'C':
					case 'P':
					case 'a':
					case 'c':
					case 'p':
						// Set only for the debug line below; selectCrdpgAccum binds the constant
						// itself.
						awardSqlCmd = CRDPG_ACCUM_SQL;
						Vector tbAwardCrdpgRecordPool = selectCrdpgAccum(connFromCaller,
								tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId(),
								tbAwardProgRuleInfo.getTbAwardCrdpgExpiryDate(),
								tbAwardProgRuleInfo.getProgId(),
								tbAwardProgRuleInfo.getRuleId(),
								dateInfoOut.getCycleProgSdate());
						loggerAward.debug(awardSqlCmd);
						if (tbAwardCrdpgRecordPool != null && tbAwardCrdpgRecordPool.size() > 0)
						{
							loggerAward.debug("There is one record in TB_AWARD_CRDPG");
							tbAwardCrdpgRecord = (HashMap) tbAwardCrdpgRecordPool.get(0);
							tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
									+ UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("ACCUM_VAL").toString())
									- UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("USED_ACCUM_VAL").toString()));
							break;
						}
						loggerAward.debug("There is no record in TB_AWARD_CRDPG");
						preAccumVal = 0.0;
						tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
						insertCrdpgInfo.initialCrdpgInfo(insertCrdpgInfo, tbAwardProgRuleInfo, awardInput, dateInfoOut);
						if (!DBAccessUtil.insertCrdpg(connFromCaller, insertCrdpgInfo, awardOutput))
						{
							return (false);
						}
						break;
					// S rules ignore stored balances; each transaction stands alone.
					case 'S':
						switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
						{
						case 'A':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getCreditAuthAmt());
							break;
						case 'B':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getBonusAmt());
							break;
						case 'Q':
							// For quantity, a rule without a product match gets 0.0, so unrelated
							// products never qualify.
							if (tbAwardProgRuleInfo.getProductionMatchFlag())
								tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getProdQty());
							else
								tbAwardProgRuleInfo.setAccumulationTxnVal(0.0);
							break;
						case 'R':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getRefundAmt());
							break;
						case 'T':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getTransAmt());
							break;
						default:
							errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
									tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
									tbAwardProgRuleInfo.getCalUnit());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput.setRcode("3405");
							return (false);
						}
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
								tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								tbAwardProgRuleInfo.getAmountCntSingle());
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3406");
						return (false);
					}
				}
			}
			loggerAward.debug("calculate total accumulation ok!!  ");

			// progressive: find the rule ranges before (rangeL) and after (rangeH) this transaction
			if (isProgressive)
			{
				// Finds the tier containing the stored balance (rangeL) and the tier containing
				// balance plus this transaction (rangeH). With tiers [0,1000), [1000,5000) and
				// [5000,max), a balance of 800 and a transaction of 300 give rangeL 0 and rangeH
				// 1. Either stays -1 when no tier contains the value.
				rangeL = -1;
				rangeH = -1;
				for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
				{
					TbAwardProgRuleInfo tmpRuleInfo = tbAwardProgRuleInfoList.get(ri);
					// With nothing accumulated and a first tier that starts above zero, the search
					// starts at the first tier.
					if (preAccumVal == 0.0 && tmpRuleInfo.getMinCalUnitVal() > 0.0)
					{
						rangeL = 0;
						break;
					}
					if (tmpRuleInfo.getMinCalUnitVal() <= preAccumVal && preAccumVal < tmpRuleInfo.getMaxCalUnitVal())
					{
						rangeL = ri;
						break;
					}
				}
				// The upper search starts at rangeL, or at 0 when rangeL was not found, and uses
				// each tier's own txnVal.
				for (int ri = rangeL >= 0 ? rangeL : 0; ri < tbAwardProgRuleInfoList.size(); ri++)
				{
					TbAwardProgRuleInfo tmpRuleInfo = tbAwardProgRuleInfoList.get(ri);
					if (tmpRuleInfo.getMinCalUnitVal() <= preAccumVal + tmpRuleInfo.getTxnVal()
							&& preAccumVal + tmpRuleInfo.getTxnVal() < tmpRuleInfo.getMaxCalUnitVal())
					{
						rangeH = ri;
						break;
					}
				}
				// For progressive count campaigns only the tier actually reached earns, so the
				// lower bound is moved up to it.
				if ("F".equals(tbAwardProgRuleInfoList.get(0).getAmountCntSingle()))
				{
					rangeL = rangeH;
				}
				loggerAward.debug("ragngeL = " + rangeL);
				loggerAward.debug("ragngeH = " + rangeH);
				// An upper tier not found (for example a total above every tier, giving -1) skips
				// the campaign.
				if (rangeH < rangeL)
				{
					loggerAward.debug("get Range Error !!");
					continue;
				}
			}

			// Runs after any new CRDPG row has been inserted, so a false return skips the campaign
			// but keeps that row.
			if (!customizedCheckAccumulationCondition(awardInput, awardOutput, tbAwardProgRecord,
					tbAwardCrdpgRecord, connFromCaller))
			{
				continue;
			}

			// decide which rules are awarded and their multiples
			if (!whoAwardCntAccumulationReachMax && !whoCycleAwardCntAccumulationReachMax)
			{
				// Each rule's awardFlag was set false when the rule list was built; only tiers
				// inside the range can turn it on here, and then only inside the static window.
				if (isProgressive)
				{
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						// Rules outside [rangeL, rangeH] are marked not awarded in the else branch
						// below.
						if (ri >= rangeL && ri <= rangeH)
						{
							tmpString = String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime());
							if (UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(tmpString)
									&& UsefulAPI.stringToLong(tmpString) <= UsefulAPI.stringToLong(staticEndDateTime))
							{
								tbAwardProgRuleInfo.setAwardFlag(true);
							}
							else
							{
								tbAwardProgRuleInfo.setAwardFlag(false);
							}
							// MAX_AMOUNT above zero caps the value that P-type awards are computed
							// from.
							if (tbAwardProgRuleInfo.getMaxAmount() > 0.0
									&& tbAwardProgRuleInfo.getAccumulationTxnVal() > tbAwardProgRuleInfo.getMaxAmount())
							{
								tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxAmount());
							}
							switch (tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0))
							{
							// A fixed award gives one multiple regardless of how far the value
							// reaches into the tier.
							case 'F':
								tbAwardProgRuleInfo.setAwardMultiple(1);
								tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								break;
							case 'M':
								if (rangeL == rangeH && rangeL == 0)
								{
									if ("F".equals(tbAwardProgRuleInfo.getAmountCntSingle()))
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (progressiveCalTxnAmt
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getTxnVal()
												- tbAwardProgRuleInfo.getMinCalUnitVal())
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
								}
								// A transaction that stays inside one tier earns txnVal divided by
								// MULTIPLE_BASIS, or the raw amount divided by it for count ('F')
								// campaigns. With basis 100 and txnVal 350 the multiple is 3.
								if (rangeL == rangeH)
								{
									if ("F".equals(tbAwardProgRuleInfo.getAmountCntSingle()))
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (progressiveCalTxnAmt
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (tbAwardProgRuleInfo.getTxnVal()
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
								}
								else if (ri == rangeL)
								{
									// The lower tier earns for the part of the transaction below
									// its ceiling: with a balance of 800, a ceiling of 1000 and
									// basis 100 that is (1000 - 800) / 100 = 2.
									if (rangeL == 0 && preAccumVal < tbAwardProgRuleInfo.getMinCalUnitVal())
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getTxnVal()
												- tbAwardProgRuleInfo.getMinCalUnitVal())
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getMaxCalUnitVal()
												- preAccumVal)
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
								}
								else if (ri == rangeH)
								{
									// The upper tier earns for the part above its floor: 800 + 300
									// - 1000 = 100, so with basis 100 the multiple is 1.
									tbAwardProgRuleInfo.setAwardMultiple((int) ((preAccumVal
											+ tbAwardProgRuleInfo.getTxnVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal())
											/ tbAwardProgRuleInfo.getMultipleBasis()));
								}
								else
								{
									// Tiers crossed completely earn their full width divided by
									// the basis.
									tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getMaxCalUnitVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal())
											/ tbAwardProgRuleInfo.getMultipleBasis()));
								}
								// MAX_MULTIPLE above zero caps the multiple; zero means no cap.
								if (tbAwardProgRuleInfo.getMaxMultiple() > 0
										&& tbAwardProgRuleInfo.getAwardMultiple() > tbAwardProgRuleInfo.getMaxMultiple())
								{
									tbAwardProgRuleInfo.setAwardMultiple(tbAwardProgRuleInfo.getMaxMultiple());
								}
								tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								break;
							// Percentage awards store the value falling inside each tier as the
							// accumulation, which getBonus multiplies by AMT_PERCENT: in the
							// example above, 200 for the lower tier and 100 for the upper.
							case 'P':
								if (rangeL == rangeH && rangeL == 0)
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal());
								}
								else if (rangeL == rangeH)
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								}
								else if (ri == rangeL)
								{
									if (rangeL == 0 && preAccumVal < tbAwardProgRuleInfo.getMinCalUnitVal())
									{
										tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
												- tbAwardProgRuleInfo.getMinCalUnitVal());
									}
									else
									{
										tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxCalUnitVal()
												- preAccumVal);
									}
								}
								else if (ri == rangeH)
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(preAccumVal
											+ tbAwardProgRuleInfo.getTxnVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal());
								}
								else
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxCalUnitVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal());
								}
								tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT欄位出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getFixMultiplePercent());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3408");
								return (false);
							}
						}
						else
						{
							tbAwardProgRuleInfo.setAwardFlag(false);
						}
					}
				}
				else
				{
					// Non-progressive rules award when the accumulation lies between MIN and MAX
					// inclusive. This differs from the half-open tiers of progressive campaigns.
					for (int y = 0; y < tbAwardProgRuleInfoList.size(); y++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(y);
						loggerAward.debug("************tb_Award_Prog_Rule_Info.MinCalUnitVal = " + tbAwardProgRuleInfo.getMinCalUnitVal());
						loggerAward.debug("************tb_Award_Prog_Rule_Info.MaxCalUnitVal = " + tbAwardProgRuleInfo.getMaxCalUnitVal());
						loggerAward.debug("************Total AccumulationTxnVal = " + tbAwardProgRuleInfo.getAccumulationTxnVal());
						// An accumulation of exactly MAX_CAL_UNIT_VAL still qualifies here.
						if (tbAwardProgRuleInfo.getMinCalUnitVal() <= tbAwardProgRuleInfo.getAccumulationTxnVal()
								&& tbAwardProgRuleInfo.getAccumulationTxnVal() <= tbAwardProgRuleInfo.getMaxCalUnitVal())
						{
							// Accumulating kinds need the transaction inside the static window; S
							// rules always award once in range.
							switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
							{
							case 'A':
							case 'C':
							case 'P':
							case 'a':
							case 'c':
							case 'p':
								tmpString = String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime());
								if (UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(tmpString)
										&& UsefulAPI.stringToLong(tmpString) <= UsefulAPI.stringToLong(staticEndDateTime))
								{
									tbAwardProgRuleInfo.setAwardFlag(true);
								}
								else
								{
									tbAwardProgRuleInfo.setAwardFlag(false);
								}
								break;
							// Single-transaction rules were already limited by their range test,
							// so they award whenever they reach this point.
							case 'S':
								tbAwardProgRuleInfo.setAwardFlag(true);
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getAmountCntSingle());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3406");
								return (false);
							}

							if (tbAwardProgRuleInfo.getAwardFlag())
							{
								// Lowercase a and c use the stored total only as a threshold: the
								// award is computed on the current value alone. With a minimum of
								// 1000, a total of 1200 and a current value of 300, the award is
								// based on 300.
								if (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'a'
										|| tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'c')
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								}
								if (tbAwardProgRuleInfo.getMaxAmount() > 0.0
										&& tbAwardProgRuleInfo.getAccumulationTxnVal() > tbAwardProgRuleInfo.getMaxAmount())
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxAmount());
								}
								switch (tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0))
								{
								// A fixed award consumes the whole accumulation, so the balance
								// starts from zero next time.
								case 'F':
									tbAwardProgRuleInfo.setAwardMultiple(1);
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getAccumulationTxnVal());
									break;
								case 'M':
									// The multiple is the whole number of bases in the
									// accumulation, capped by MAX_MULTIPLE when that is positive.
									if (tbAwardProgRuleInfo.getMaxMultiple() <= 0)
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (tbAwardProgRuleInfo.getAccumulationTxnVal()
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (tbAwardProgRuleInfo.getAccumulationTxnVal()
												/ tbAwardProgRuleInfo.getMultipleBasis()));
										if (tbAwardProgRuleInfo.getAwardMultiple() > tbAwardProgRuleInfo.getMaxMultiple())
										{
											tbAwardProgRuleInfo.setAwardMultiple(tbAwardProgRuleInfo.getMaxMultiple());
										}
									}
									// Only full bases are consumed, so the remainder carries over:
									// 1250 with basis 500 gives multiple 2, uses 1000 and leaves
									// 250.
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getMultipleBasis()
											* tbAwardProgRuleInfo.getAwardMultiple());
									break;
								// Percentage awards consume the whole accumulation they were
								// computed on.
								case 'P':
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getAccumulationTxnVal());
									break;
								default:
									errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT欄位出現未定義字元 (%s)",
											tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
											tbAwardProgRuleInfo.getFixMultiplePercent());
									awardOutput.setErrMsg(errMsg);
									loggerAward.error(errMsg);
									awardOutput.setRcode("3408");
									return (false);
								}
								// Threshold-only kinds consume nothing, so the stored total keeps
								// growing.
								if (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'a'
										|| tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'c')
								{
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(0.0);
								}
							}
						}
						else
						{
							// Out-of-range rules are not awarded but still have their value added
							// to CRDPG in the relation step.
							tbAwardProgRuleInfo.setAwardFlag(false);
							loggerAward.debug("total accumulation not allowed !!! ");
						}
					}
				}
			}

			loggerAward.debug("total prog rule = " + tbAwardProgRuleInfoList.size());

			// 'A' needs every rule awarded and product-matched, 'C' is progressive, 'O' needs any
			// one rule. Any other value ends the match with rcode 3411.
			switch (((String) tbAwardProgRecord.get("RULE_RELATION")).charAt(0))
			{
			// The relation starts as matched, and any rule that is unawarded or without a product
			// match clears it.
			case 'A':
				matchFlag = true;
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					// Both flags are needed; a rule in range but for another product stops the
					// whole AND match.
					if (!tbAwardProgRuleInfo.getAwardFlag() || !tbAwardProgRuleInfo.getProductionMatchFlag())
					{
						matchFlag = false;
						loggerAward.debug("[AND RELATION] campaign not matched!! ");
						break;
					}
				}
				loggerAward.debug("play lottery ok and match Flag = " + matchFlag + " !! ");
				if (matchFlag)
				{
					// LOTTERY_RANGE '0' means no draw; '1' needs a winning draw within the winner
					// limits; anything else ends the match with rcode 3409.
					switch (((String) tbAwardProgRecord.get("LOTTERY_RANGE")).charAt(0))
					{
					case '0':
						matchFlag = true;
						break;
					case '1':
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgRecord, dateInfoOut, awardInput);
						if (checkLottery(connFromCaller, lotteryInfo, awardOutput))
							matchFlag = true;
						else
							matchFlag = false;
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) LOTTERY_RANGE欄位出現未定義字元 (%s)",
								(String) tbAwardProgRecord.get("PROG_ID"),
								(String) tbAwardProgRecord.get("LOTTERY_RANGE"));
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3409");
						return (false);
					}
				}
				loggerAward.debug("play lottery ok!! ");

				if (matchFlag)
				{
					// For AND campaigns the reward contents and multiple come from the first rule
					// only.
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(0);
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
					if (!getBonus(connFromCaller, dateInfoOut, tbAwardProgRecord, tbAwardProgRuleInfo, awardInput,
							awardOutput, tbAwardProgRuleContentInfoList))
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of  getBonus fail !!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						continue;
					}
					loggerAward.debug("[AND RELATION] campaign matched and get bonus ok!! ");

					// getBonus can succeed with no coupons when every content was skipped by
					// limits or expiry; that case falls through to the "gives you nothing" log
					// below.
					if (tbAwardProgRuleContentInfoList.size() > 0)
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you bonus!!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						// Only a campaign that actually gives a coupon sets the only/all state
						// that can stop later campaigns.
						currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
						currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
						int tbAwardProgRuleContentInfoListSize = tbAwardProgRuleContentInfoList.size() - 1;

						// Mode '0' or '2' writes one record through insertPbnldNegativeOrInquiry
						// with that mode character. Mode '1' inserts every coupon into
						// TB_AWARD_PBNLD. Any other character writes nothing.
						switch (awardInput.getNeedModifyCampaignTable().charAt(0))
						{
						case '0':
						case '2':
						{
							// Only the last coupon of the list is written in these modes.
							PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
							initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
									awardInput, tbAwardProgRecord);
							try
							{
								if (awardInput.getNeedModifyCampaignTable().charAt(0) == '0')
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '0', awardPbnldInfo);
								else
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '2', awardPbnldInfo);
							}
							catch (SQLException e)
							{
								awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
								awardOutput.setRcode(awardPbnldInfo.getRcode());
								throw e;
							}
							break;
						}
						case '1':
							// Walks from the last coupon to the first so that remove(index) cannot
							// shift coupons not yet visited.
							for (; tbAwardProgRuleContentInfoListSize >= 0; tbAwardProgRuleContentInfoListSize--)
							{
								PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
								initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
										awardInput, tbAwardProgRecord);
								try
								{
									DBAccessUtil.insertPbnld(tbAwardPbnldInfo, connFromCaller, awardPbnldInfo);
									TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo.getBonusId(), connFromCaller);
									// Pending coupons (calledBy "L", bonus type not "H") are
									// written but dropped from the returned list.
									if (awardInput.getCalledBy().equals("L") && !tbBonusInfo.getBonusType().equals("H"))
									{
										tbAwardProgRuleContentInfoList.remove(tbAwardProgRuleContentInfoListSize);
									}
								}
								catch (SQLException e)
								{
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						default:
							break;
						}

						// Content is reported only when coupons remain and the transaction lies in
						// the award window; records already written stay either way.
						if (tbAwardProgRuleContentInfoList.size() > 0
								&& UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_STIME").toString()))
								<= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								&& UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								<= UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_EDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_ETIME").toString())))
						{
							AwardContent awardContent = new AwardContent();
							awardContent.setProgId(tbAwardProgRuleInfo.getProgId());
							awardContent.setRuleId(tbAwardProgRuleInfo.getRuleId());
							awardContent.setPointCouponCnt(tbAwardProgRuleContentInfoList.size());
							awardContent.setPointCouponList(tbAwardProgRuleContentInfoList);
							awardOutput.getAwardContentList().add(awardContent);
							// Each awarding campaign appends ";" plus its message, so one message
							// on an empty text gives ";X".
							String promoMsg = (String) tbAwardProgRecord.get("PROMOTION_MSG");
							if (promoMsg != null && promoMsg.length() > 0)
							{
								awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + promoMsg);
							}
						}

						// CRDPG and ACCPG are updated for every accumulating rule after the award,
						// recording how much accumulation was used; S rules have no CRDPG row.
						for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
						{
							tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
							switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
							{
							case 'A':
							case 'C':
							case 'P':
							case 'a':
							case 'c':
							case 'p':
								updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
								if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
								{
									return (false);
								}
								accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
								if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
								{
									return (false);
								}
								break;
							case 'S':
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getAmountCntSingle());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3406");
								return (false);
							}
						}
						loggerAward.debug("[AND RELATION] processing ok!! ");
						continue;
					}
					// getBonus succeeded with nothing to give: expired bonus dates or quantity
					// limits removed every content.
					tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!",
							tbAwardProgRecord.get("PROG_ID"));
					loggerAward.info(tmpString);
					continue;
				}

				loggerAward.debug("[AND RELATION] campaign not matched!! ");
				// An unmatched AND campaign still stores this transaction's value in CRDPG and
				// ACCPG, so the accumulation grows toward later matches.
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
					{
					case 'A':
					case 'C':
					case 'P':
					case 'a':
					case 'c':
					case 'p':
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
						{
							return (false);
						}
						accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
						{
							return (false);
						}
						break;
					case 'S':
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
								tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								tbAwardProgRuleInfo.getAmountCntSingle());
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3406");
						return (false);
					}
				}
				continue;

			case 'C':
			{
				loggerAward.debug("start to play lottery!! ");
				// matchFlag is not recomputed over the rules for progressive campaigns; it still
				// holds the result of the product-range step.
				if (matchFlag)
				{
					switch (((String) tbAwardProgRecord.get("LOTTERY_RANGE")).charAt(0))
					{
					case '0':
						matchFlag = true;
						break;
					case '1':
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgRecord, dateInfoOut, awardInput);
						if (checkLottery(connFromCaller, lotteryInfo, awardOutput))
							matchFlag = true;
						else
							matchFlag = false;
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) LOTTERY_RANGE欄位出現未定義字元 (%s)",
								(String) tbAwardProgRecord.get("PROG_ID"),
								(String) tbAwardProgRecord.get("LOTTERY_RANGE"));
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3409");
						return (false);
					}
				}
				loggerAward.debug("play lottery ok and match Flag = " + matchFlag + " !! ");

				// Both tiers must have been found; otherwise the campaign goes to the not-matched
				// branch.
				if (matchFlag && rangeL >= 0 && rangeH >= 0)
				{
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
					boolean getBonusFail = false;
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						if (tbAwardProgRuleInfo.getAwardFlag())
						{
							boolean swapTxnVal = false;
							double swapAccuTxnAmt = 0.0;
							// Count ('F') tiers are sized on the raw transaction amount, so the
							// accumulation is temporarily replaced for getBonus and put back
							// afterwards.
							if ("F".equals(tbAwardProgRuleInfo.getAmountCntSingle()))
							{
								swapTxnVal = true;
								swapAccuTxnAmt = tbAwardProgRuleInfo.getAccumulationTxnVal();
								tbAwardProgRuleInfo.setAccumulationTxnVal(progressiveCalTxnAmt);
							}
							if (!getBonus(connFromCaller, dateInfoOut, tbAwardProgRecord, tbAwardProgRuleInfo,
									awardInput, awardOutput, tbAwardProgRuleContentInfoList))
							{
								tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of  getBonus fail !!",
										tbAwardProgRecord.get("PROG_ID"));
								loggerAward.info(tmpString);
								getBonusFail = true;
								break;
							}
							loggerAward.debug("[C RELATION] Rule " + tbAwardProgRuleInfo.getRuleId() + " Match and get bonus OK !!");
							if (swapTxnVal)
							{
								// Put back so the CRDPG update below records the real
								// accumulation.
								tbAwardProgRuleInfo.setAccumulationTxnVal(swapAccuTxnAmt);
							}
						}
						else
						{
							loggerAward.debug("[C RELATION] Rule " + tbAwardProgRuleInfo.getRuleId() + " Not Match !");
						}
					}
					// If any tier fails, the coupons from all tiers of this campaign are dropped.
					if (getBonusFail)
					{
						tbAwardProgRuleContentInfoList.clear();
					}

					if (tbAwardProgRuleContentInfoList.size() > 0)
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you bonus!!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
						currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
						loggerAward.debug("[C RELATION] Start Insert PBNLD ");

						// merge rewards with the same id and period
						HashMap<String, PointCoupon> mergedReward = new HashMap<String, PointCoupon>();
						// Coupons with the same bonus id and the same start and end dates are
						// combined by adding quantities: quantities 2 and 3 become one coupon of
						// 5. The first coupon object is changed in place.
						for (int rc = 0; rc < tbAwardProgRuleContentInfoList.size(); rc++)
						{
							PointCoupon pcTmp = tbAwardProgRuleContentInfoList.get(rc);
							if (pcTmp != null)
							{
								// The key is id plus start plus end as one string.
								String key = String.valueOf(pcTmp.getId()) + pcTmp.getStartDate() + pcTmp.getEndDate();
								PointCoupon pcExist = mergedReward.get(key);
								if (pcExist != null)
								{
									pcExist.setQty(pcExist.getQty() + pcTmp.getQty());
								}
								else
								{
									mergedReward.put(key, pcTmp);
								}
							}
						}
						int numMergedReward = mergedReward.size();

						// Same modes as for AND and OR, but the record is filled by the
						// five-argument initialAwardPbnldInfo, which takes rule and target from
						// each coupon.
						switch (awardInput.getNeedModifyCampaignTable().charAt(0))
						{
						case '0':
						case '2':
						{
							// Only one record is written in these modes.
							PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(numMergedReward - 1);
							initialAwardPbnldInfo(tbAwardPbnldInfo, dateInfoOut, pointCoupon, awardInput, tbAwardProgRecord);
							try
							{
								if (awardInput.getNeedModifyCampaignTable().charAt(0) == '0')
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '0', awardPbnldInfo);
								else
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '2', awardPbnldInfo);
							}
							catch (SQLException e)
							{
								awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
								awardOutput.setRcode(awardPbnldInfo.getRcode());
								throw e;
							}
							break;
						}
						case '1':
						{
							// Iterates the merged coupons so each combined quantity becomes one
							// record.
							Iterator<String> rewardIterator = mergedReward.keySet().iterator();
							while (rewardIterator.hasNext())
							{
								String rKey = rewardIterator.next();
								PointCoupon pointCoupon = mergedReward.get(rKey);
								initialAwardPbnldInfo(tbAwardPbnldInfo, dateInfoOut, pointCoupon, awardInput, tbAwardProgRecord);
								try
								{
									DBAccessUtil.insertPbnld(tbAwardPbnldInfo, connFromCaller, awardPbnldInfo);
									TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo.getBonusId(), connFromCaller);
									if (awardInput.getCalledBy().equals("L") && !tbBonusInfo.getBonusType().equals("H"))
									{
										// Removing through the iterator is the only way to delete
										// during this loop without a
										// ConcurrentModificationException.
										rewardIterator.remove();
									}
								}
								catch (SQLException e)
								{
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						}
						default:
							break;
						}

						// Recounted because pending coupons may have been removed.
						numMergedReward = mergedReward.size();
						if (numMergedReward > 0
								&& UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_STIME").toString()))
								<= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								&& UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								<= UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_EDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_ETIME").toString())))
						{
							// group the rewards by prog id and rule id
							HashMap<String, AwardContent> acHashMap = new HashMap<String, AwardContent>();
							// Merged coupons are grouped into one AwardContent per campaign and
							// rule; HashMap iteration means the order of contents in the output is
							// not fixed.
							Iterator<PointCoupon> pcIterator = mergedReward.values().iterator();
							while (pcIterator.hasNext())
							{
								PointCoupon tmpPc = pcIterator.next();
								// A coupon joining an existing group increments its count and is
								// appended to its list.
								String acKey = String.valueOf(tmpPc.getProgId()) + tmpPc.getRuleId();
								AwardContent tmpAC = acHashMap.get(acKey);
								if (tmpAC != null)
								{
									tmpAC.setPointCouponCnt(tmpAC.getPointCouponCnt() + 1);
									tmpAC.getPointCouponList().add(tmpPc);
									continue;
								}
								AwardContent newAC = new AwardContent();
								newAC.setProgId(tmpPc.getProgId());
								newAC.setRuleId(tmpPc.getRuleId());
								newAC.setPointCouponCnt(1);
								LinkedList<PointCoupon> newRewardList = new LinkedList<PointCoupon>();
								newRewardList.add(tmpPc);
								newAC.setPointCouponList(newRewardList);
								acHashMap.put(acKey, newAC);
							}
							// Every group goes into the output, after the award-window check
							// above.
							Iterator<AwardContent> acIterator = acHashMap.values().iterator();
							while (acIterator.hasNext())
							{
								awardOutput.getAwardContentList().add(acIterator.next());
							}
							String promoMsg = (String) tbAwardProgRecord.get("PROMOTION_MSG");
							if (promoMsg != null && promoMsg.length() > 0)
							{
								awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + promoMsg);
							}
						}

						loggerAward.debug("[C RELATION] matain ACCPG and CRDPG ");
						// The shared accumulation is updated once for the whole campaign, through
						// the rule at rangeL.
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(rangeL);
						String origRuleId = tbAwardProgRuleInfo.getRuleId();
						// The rule is renamed to "0000" only for the CRDPG and ACCPG calls, then
						// renamed back.
						tbAwardProgRuleInfo.setRuleId("0000");
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
						{
							return (false);
						}
						accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
						{
							return (false);
						}
						tbAwardProgRuleInfo.setRuleId(origRuleId);
						loggerAward.debug("[C RELATION] processing ok ");
						continue;
					}
					tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!",
							tbAwardProgRecord.get("PROG_ID"));
					loggerAward.info(tmpString);
					continue;
				}

				loggerAward.debug("[C RELATION] campaign not matched!! ");
				// With no lower tier found, the first rule carries the "0000" update so the value
				// is still stored.
				if (rangeL < 0)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(0);
				}
				else
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(rangeL);
				}
				String origRuleId = tbAwardProgRuleInfo.getRuleId();
				tbAwardProgRuleInfo.setRuleId("0000");
				updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
				if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
				{
					return (false);
				}
				accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
				if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
				{
					return (false);
				}
				tbAwardProgRuleInfo.setRuleId(origRuleId);
				continue;
			}

			case 'O':
				// Unlike the AND case, the relation starts unmatched and any one qualifying rule
				// sets it.
				matchFlag = false;
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					loggerAward.debug("rule index " + (z + 1));
					loggerAward.debug("getAwardFlag =  " + tbAwardProgRuleInfo.getAwardFlag());
					loggerAward.debug("getProductionMatchFlag =  " + tbAwardProgRuleInfo.getProductionMatchFlag());
					// The loop stops at the first qualifying rule, leaving it in
					// tbAwardProgRuleInfo for getBonus and the record fill; with no qualifying
					// rule the variable holds the last rule.
					if (tbAwardProgRuleInfo.getAwardFlag() && tbAwardProgRuleInfo.getProductionMatchFlag())
					{
						matchFlag = true;
						loggerAward.debug("[OR RELATION] one tb_award_prog_rule matched!! ");
						break;
					}
				}
				loggerAward.debug("start to play lottery!! ");
				if (matchFlag)
				{
					switch (((String) tbAwardProgRecord.get("LOTTERY_RANGE")).charAt(0))
					{
					case '0':
						matchFlag = true;
						break;
					case '1':
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgRecord, dateInfoOut, awardInput);
						if (checkLottery(connFromCaller, lotteryInfo, awardOutput))
							matchFlag = true;
						else
							matchFlag = false;
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) LOTTERY_RANGE欄位出現未定義字元 (%s)",
								(String) tbAwardProgRecord.get("PROG_ID"),
								(String) tbAwardProgRecord.get("LOTTERY_RANGE"));
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3409");
						return (false);
					}
				}
				loggerAward.debug("play lottery ok and match Flag = " + matchFlag + " !! ");

				if (matchFlag)
				{
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
					// Only the first qualifying rule's contents are rewarded.
					if (!getBonus(connFromCaller, dateInfoOut, tbAwardProgRecord, tbAwardProgRuleInfo, awardInput,
							awardOutput, tbAwardProgRuleContentInfoList))
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of  getBonus fail !!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						continue;
					}
					loggerAward.debug("[OR RELATION] campaign matched and get bonus ok!! ");

					if (tbAwardProgRuleContentInfoList.size() > 0)
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you bonus!!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
						currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
						int tbAwardProgRuleContentInfoListSize = tbAwardProgRuleContentInfoList.size() - 1;

						switch (awardInput.getNeedModifyCampaignTable().charAt(0))
						{
						case '0':
						case '2':
						{
							PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
							initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
									awardInput, tbAwardProgRecord);
							try
							{
								if (awardInput.getNeedModifyCampaignTable().charAt(0) == '0')
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '0', awardPbnldInfo);
								else
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '2', awardPbnldInfo);
							}
							catch (SQLException e)
							{
								awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
								awardOutput.setRcode(awardPbnldInfo.getRcode());
								throw e;
							}
							break;
						}
						case '1':
							for (; tbAwardProgRuleContentInfoListSize >= 0; tbAwardProgRuleContentInfoListSize--)
							{
								PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
								initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
										awardInput, tbAwardProgRecord);
								try
								{
									DBAccessUtil.insertPbnld(tbAwardPbnldInfo, connFromCaller, awardPbnldInfo);
									TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo.getBonusId(), connFromCaller);
									if (awardInput.getCalledBy().equals("L") && !tbBonusInfo.getBonusType().equals("H"))
									{
										tbAwardProgRuleContentInfoList.remove(tbAwardProgRuleContentInfoListSize);
									}
								}
								catch (SQLException e)
								{
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						default:
							break;
						}

						if (tbAwardProgRuleContentInfoList.size() > 0
								&& UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_STIME").toString()))
								<= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								&& UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								<= UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_EDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_ETIME").toString())))
						{
							AwardContent awardContent = new AwardContent();
							awardContent.setProgId(tbAwardProgRuleInfo.getProgId());
							awardContent.setRuleId(tbAwardProgRuleInfo.getRuleId());
							awardContent.setPointCouponCnt(tbAwardProgRuleContentInfoList.size());
							awardContent.setPointCouponList(tbAwardProgRuleContentInfoList);
							awardOutput.getAwardContentList().add(awardContent);
							String promoMsg = (String) tbAwardProgRecord.get("PROMOTION_MSG");
							if (promoMsg != null && promoMsg.length() > 0)
							{
								awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + promoMsg);
							}
						}

						// After an OR award only the winning rule's CRDPG and ACCPG are updated.
						switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
						{
						case 'A':
						case 'C':
						case 'P':
						case 'a':
						case 'c':
						case 'p':
							updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
							if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
							{
								return (false);
							}
							accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
							if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
							{
								return (false);
							}
							break;
						case 'S':
							break;
						default:
							errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
									tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
									tbAwardProgRuleInfo.getAmountCntSingle());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput.setRcode("3406");
							return (false);
						}
						loggerAward.debug("[OR RELATION] processing ok ");
						continue;
					}
					tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!",
							tbAwardProgRecord.get("PROG_ID"));
					loggerAward.info(tmpString);
					continue;
				}

				loggerAward.debug("[OR RELATION] campaign not matched!! ");
				// An unmatched OR campaign updates every accumulating rule; unknown kinds are
				// skipped here instead of ending the match.
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
					{
					case 'A':
					case 'C':
					case 'P':
					case 'a':
					case 'c':
					case 'p':
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
						{
							return (false);
						}
						accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
						{
							return (false);
						}
						break;
					default:
						break;
					}
				}
				continue;

			default:
				// The message takes the prog id from tbAwardProgRuleInfo, which holds the last
				// rule handled.
				errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) 欄位RULE_RELATION出現未定義字元 (%s)",
						tbAwardProgRuleInfo.getProgId(),
						tbAwardProgRecord.get("RULE_RELATION"));
				awardOutput.setErrMsg(errMsg);
				loggerAward.error(errMsg);
				awardOutput.setRcode("3411");
				return (false);
			}
		}

		// Runs even when the loop ended early through code 2 or the priority stop.
		discAwardHandler.processFinishMatch(awardInput, awardOutput, discAwardOutput, connFromCaller);

		// For transaction source "O", DBAccessUtil.getPbnld runs with the text from
		// customizedGetPbnldSetDwAcqBin, and a failure there makes the whole match return false.
		if (awardInput.getTransFrom().equals("O")
				&& !DBAccessUtil.getPbnld(connFromCaller, awardInput, awardOutput, customizedGetPbnldSetDwAcqBin(awardInput)))
		{
			return (false);
		}

		// The count reflects every content added, including those merged in by the discount
		// handler.
		awardOutput.setAwardContentCnt(awardOutput.getAwardContentList().size());
		awardOutput.setRcode("0000");
		return (true);
	}

	/**
	 * Text passed to DBAccessUtil.getPbnld for source "O"; empty by default.
	 */
	public String customizedGetPbnldSetDwAcqBin(AwardInput awardInput)
	{
		return "";
	}

	/**
	 * Binds the five values in the order of PROG_PRODUCT_COUNT_SQL (campaign, rule, two member
	 * ids, product) and returns the count, or 0 when no row comes back.
	 */
	private int countProgProduct(Connection conn, String progId, String ruleId, String memId,
			String acquireId, String prodCode) throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(PROG_PRODUCT_COUNT_SQL);
			stmt.setString(1, progId);
			stmt.setString(2, ruleId);
			stmt.setString(3, memId);
			stmt.setString(4, acquireId);
			stmt.setString(5, prodCode);
			rs = stmt.executeQuery();
			// The result set is closed before the statement in the finally block, whether the
			// query succeeds or throws.
			return rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Runs CRDPG_ACCUM_SQL with bound values and returns rows in the same HashMap-in-Vector shape
	 * as DbUtil, so callers read ACCUM_VAL and USED_ACCUM_VAL by key.
	 */
	private Vector selectCrdpgAccum(Connection conn, String progForWhoId, String expiryDate, String progId,
			String ruleId, String serno) throws SQLException
	{
		// Never returns null; no matching row gives an empty Vector, which callers test by size.
		Vector result = new Vector();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(CRDPG_ACCUM_SQL);
			stmt.setString(1, progForWhoId);
			stmt.setString(2, expiryDate);
			stmt.setString(3, progId);
			stmt.setString(4, ruleId);
			stmt.setString(5, serno);
			rs = stmt.executeQuery();
			// Values are kept as strings; callers convert them with UsefulAPI.stringToDouble.
			while (rs.next())
			{
				HashMap row = new HashMap();
				row.put("ACCUM_VAL", rs.getString("ACCUM_VAL"));
				row.put("USED_ACCUM_VAL", rs.getString("USED_ACCUM_VAL"));
				result.add(row);
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		return result;
	}

	/**
	 * Extension point that can veto a campaign after its accumulation is computed; returning false
	 * skips it, but a newly inserted CRDPG row stays.
	 */
	protected boolean customizedCheckAccumulationCondition(AwardInput awardInput, 
			                                             AwardOutput awardOutput,
			                                             HashMap tbAwardProgRecord,
			                                             HashMap tbAwardCrdpgRecord,
			                                             Connection connFromCaller )
	{
		return (true);
	}

	/**
	 * Extra columns for the rule-content query go between CYCLE_MONTH and "from", so the text must
	 * start with a comma and end with a space.
	 */
	public String customizedTB_AWARD_PROG_RULE_CONTENT_FIELD()
	{
		String emptyString = "";
		return emptyString;
	}

	/**
	 * Joined between CAMPAIGN_TYPE and FROM by getFieldOfTbAwardProg; the same comma and space
	 * rule applies.
	 */
	public String customizedTB_AWARD_PROG_FIELD()
	{
		String emptyString = "";
		return emptyString;
	}
	
	/**
	 * Runs before the point-date fields are filled, so the default marks the peculiar base start
	 * date as existing for the expiry calculation.
	 */
	public void customizedInitialPointSdateEdateInfo(AwardInput awardInput, SdateEdateInfo pointSdateEdateInfo, 
			                                         HashMap tbAwardprgRuleContentrecord)
	{
		pointSdateEdateInfo.setTbPeculiarBaseSdateExist(true);
	}

	/**
	 * Coupon counterpart of the point default; it also sets the flag to true.
	 */
	public void customizedInitialCouponSdateEdateInfo(AwardInput awardInput, SdateEdateInfo couponSdateEdateInfo, 
								                      HashMap tbAwardprgRuleContentrecord)
	{
		couponSdateEdateInfo.setTbPeculiarBaseSdateExist(true);
	}

	/**
	 * Called after each coupon is added to the list, with that coupon's date info; does nothing by
	 * default.
	 */
	public void customizedInsertDB(SdateEdateInfo sdateEdateInfo, Connection connFromCaller,
			                       AwardOutput awardOutput) throws SQLException
	{
		return;
	}

	// 記錄錯誤訊息

	// 取得該規則的點數或優惠券資訊，可能有多筆，所以放到tbAwardProgRuleContentInfoList中回傳
	protected boolean getBonus(Connection connFromCaller, DateInfoOut dateInfoOut, HashMap tbAwardProgRecord, TbAwardProgRuleInfo tbAwardProgRuleInfo, AwardInput awardInput, AwardOutput awardOutput, LinkedList<PointCoupon> tbAwardProgRuleContentInfoList)
			throws SQLException {
		// 計算回饋的起迄日
		SdateEdateInfo sdateEdateInfo = new SdateEdateInfo(); 
		// 紀錄依成數計算出的Bonus數量
		double tmpQty = 0;
		// 紀錄目前活動對象回饋點數或優惠券數量
		double	whoCurrentQty = 0, whoMaxQty = 0, diffBetweenWhoMaxQtyAndWhoCurrentQty = 0;
		// 紀錄該週期目前活動對象回饋點數或優惠券數量
		double	cycleWhoCurrentQty = 0, cycleWhoMaxQty = 0, diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = 0;
		// 紀錄目前Bonus回饋的數量
		double	currentQty = 0, maxQty = 0, diffBetweenMaxQtyAndCurrentQty = 0;
		// 紀錄該週期目前Bonus回饋的數量
		double	cycleCurrentQty = 0, cycleMaxQty = 0, diffBetweenCycleMaxQtyAndCycleCurrentQty = 0;
		// 紀錄單筆或整個活動或每次活動回饋的 Bonus最大的數量
		double eachMaxQty = 0;
		// 取得TB_AWARD_PROG_RULE_CONT
		// Vector所存放的是HashMap
		sqlCmd = String.format(
				new StringBuilder()
				.append("select PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT,  CYCLE_MONTH  ")
				.append(customizedTB_AWARD_PROG_RULE_CONTENT_FIELD())
				.append("from TB_AWARD_PROG_RULE_CONT ")
				.append("where ")
				.append("PROG_ID ='%s' and ")
				.append("RULE_ID = '%s'")
				.toString()
				, tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId());
		// Each content row goes through these steps: for callers other than "L", limits are read
		// and rows at a limit are skipped while the remaining headroom is noted; then the bonus
		// row and its dates are looked up, the quantity is computed and capped, the limit counters
		// are updated, and the coupon is added. The method returns false only for a failed date
		// calculation or an unknown flag; skipped rows simply do not add a coupon.
		Vector tbAwardProgRuleContentRecordPool = DbUtil.getInfoListHashMap(
				sqlCmd.toString(), connFromCaller);
		// 該規則內的各個回饋項目(即規則內容)
		HashMap tbAwardProgRuleContentRecord = null;
		// TB_AWARD_PROG_QTY_LIMIT
		HashMap tbAwardProgQtyLimitRecord = null;
		// 活動對象回饋Bonus的累積記錄
		WhoAwardQtyAccumulationInfo whoAwardQtyAccumulationInfo = new WhoAwardQtyAccumulationInfo();
		// bonus累計記錄(TB_AWARD_PROG_QTY_ACCU)
		AwardQtyAccumulationInfo awardQtyAccumulationInfo = new AwardQtyAccumulationInfo();
		// 紀錄tbAwardProgRuleContentRecordPool中的筆數 		
		// 先檢查tbAwardProgRuleContentRecordPool是否為null
		int numProgRule =0; 
		// A null pool means the rule has no contents and the method returns true with nothing
		// added.
		if (tbAwardProgRuleContentRecordPool==null) 
			numProgRule =0;
		else 
			numProgRule = tbAwardProgRuleContentRecordPool.size();
		// 執行回饋項目每一筆的點數或優惠券資料處理與寫入
		for (int p = 0; p < numProgRule; p++) {
			// Headroom and current totals are reset per row so one bonus's limits do not trim
			// another's.
			tbAwardProgRuleContentRecord = (HashMap) tbAwardProgRuleContentRecordPool
					.get(p);
			// 每一筆回饋項目處理前，先將差異值與目前數量歸零
			diffBetweenWhoMaxQtyAndWhoCurrentQty = 0;
			diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = 0;
			diffBetweenMaxQtyAndCurrentQty = 0;
			diffBetweenCycleMaxQtyAndCycleCurrentQty = 0;
			currentQty = 0;
			cycleCurrentQty = 0;

			// 取得TB_AWARD_PROG_QTY_LIMIT 判斷回饋Bonus的上限
			sqlCmd = String.format("select MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY from TB_AWARD_PROG_QTY_LIMIT where PROG_ID = '%s' and BONUS_ID = '%s' ",
					(String) tbAwardProgRuleContentRecord.get("PROG_ID"), (String) tbAwardProgRuleContentRecord.get("BONUS_ID")); 
			loggerAward.debug("select TB_AWARD_PROG_QTY_LIMIT sql string "
					+ sqlCmd);

			// 與tb_prog_qty_accu相關欄位
			String progId = null,serno = null;	
			// 考慮crdpg與eem
			if (awardInput.getCalledBy().equals("L")==false) {
				// For calledBy "L" this whole limit block is skipped, so the limit record stays
				// null and cycleMaxQty stays 0, which also skips the cycle update below.
				Vector tbAwardProgQtyLimitRecordPool = DbUtil.getInfoListHashMap(
						sqlCmd.toString(), connFromCaller);
				// Check exception，理論上 QTY_LIMIT一定要設一筆, 如果沒設，就略過該筆設定
				if (tbAwardProgQtyLimitRecordPool == null
						|| tbAwardProgQtyLimitRecordPool.size() == 0) {
					loggerAward
							.error(new StringBuilder()
									.append("TB_AWARD_PROG_QTY_LIMIT must has one record for PROG_ID = ")
									.append((String) tbAwardProgRuleContentRecord.get("PROG_ID"))
									.append(" !!").toString());
					// A row without a limit record is skipped, not treated as an error.
					continue;
				}
				tbAwardProgQtyLimitRecord = (HashMap) tbAwardProgQtyLimitRecordPool
						.get(0);
				
				// A cycle maximum of 0 turns off the cycle quantity tracking further down.
				cycleMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_MAX_QTY").toString());
			// 檢查該週期內是否已經有回過一次活動期間回饋上限, 如果已經回饋過，就略過不在回饋
				progId = (String) tbAwardProgRuleContentRecord.get("PROG_ID");
				serno = dateInfoOut.getCycleProgSdate();
				String bonusId = (String) tbAwardProgRuleContentRecord.get("BONUS_ID");
				// The cycle flag is read from TB_PROG_QTY_ACCU by campaign, cycle start and bonus.
				boolean cycleReachMaxFlag = UsefulAPI.getTbProgQtyAccuCycleReachMaxFlag(progId,serno, bonusId, connFromCaller);
				// 該週期內已經有回過一次回饋上限，或活動期間回饋上限，就不在回饋，直接處理下一個
				if (tbAwardProgQtyLimitRecord.get("REACH_MAX_FLAG").toString()
						.equals("1") || cycleReachMaxFlag) {
					// Either flag means the limit was reached earlier: the campaign-wide
					// REACH_MAX_FLAG or the flag for this cycle.
					continue;
				}
	
				// 檢查該活動對象，於該週期的回饋點數或優惠券數量是否已大於等於"cycle WHO MAX QTY"，若>=，就略過此設定，
				// 並印錯誤資訊。
				cycleWhoMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_WHO_MAX_QTY").toString());
	
				// 檢查對象回饋是否有設定週期內的最大的回饋上限，如有則要把該設定回饋的數量，儲存於成cycleWhoMaxQty
				if (tbAwardProgRecord.get("PERIOD_TYPE").toString().equals("C")
						&& cycleWhoMaxQty> 0) {
					// Sums what this target already received of this bonus in the current cycle.
					whoAwardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
							.getProgId());
					whoAwardQtyAccumulationInfo
							.setBonusId((String) tbAwardProgRuleContentRecord
									.get("BONUS_ID"));
					whoAwardQtyAccumulationInfo
							.setProgForWhoId(tbAwardProgRuleInfo
									.getTbAwardCrdpgProgForWhoId());
					whoAwardQtyAccumulationInfo
							.setStartDate(dateInfoOut.getCycleProgSdate());
					whoAwardQtyAccumulationInfo
							.setEndDate(dateInfoOut.getCycleProgEdate());
					DBAccessUtil.getWhoAwardQtyAccumulation(connFromCaller,
							whoAwardQtyAccumulationInfo);
					// The headroom is the maximum minus the current total: with a maximum of 10
					// and 7 already given it is 3, and a coupon of 5 is later trimmed to 3.
					cycleWhoCurrentQty = whoAwardQtyAccumulationInfo.getQty();
					// 如果目前點數或優惠券的回饋數量，大於等於該設定的數量，則不予以回饋
					if (cycleWhoCurrentQty >= cycleWhoMaxQty) {
							errMsg = String
									.format("目前活動對象 (%s), (C:卡片, M:企業會員, A:銀行帳戶, U:銀行客戶) 點數(Bonus_id = %s) 回饋數量(%f), " +
											"大於等於活動(Prod Id = %s) 單一週期(%s~%s) 的上限 (%f)",
											tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho(),
											whoAwardQtyAccumulationInfo.getBonusId(),
											cycleWhoCurrentQty, 
											whoAwardQtyAccumulationInfo.getProgId(),
											whoAwardQtyAccumulationInfo.getStartDate(),
											whoAwardQtyAccumulationInfo.getEndDate(),
											cycleWhoMaxQty);
							loggerAward.debug(errMsg);						
						continue;
					} else
						diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = cycleWhoMaxQty - cycleWhoCurrentQty;
				}

				// 檢查對象回饋是否有設定整個活動期間內的最大的回饋上限
				whoMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("WHO_MAX_QTY").toString());
				// The whole-period limit counts from VALID_SDATE to VALID_EDATE, not over the
				// cycle.
				if (whoMaxQty > 0) {
					whoAwardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
							.getProgId());
					whoAwardQtyAccumulationInfo
							.setBonusId((String) tbAwardProgRuleContentRecord
									.get("BONUS_ID"));
					whoAwardQtyAccumulationInfo
							.setProgForWhoId(tbAwardProgRuleInfo
									.getTbAwardCrdpgProgForWhoId());
					whoAwardQtyAccumulationInfo
							.setStartDate((String) tbAwardProgRecord
									.get("VALID_SDATE"));
					whoAwardQtyAccumulationInfo
							.setEndDate((String) tbAwardProgRecord
									.get("VALID_EDATE"));
					DBAccessUtil.getWhoAwardQtyAccumulation(connFromCaller,
							whoAwardQtyAccumulationInfo);
					// Reaching the limit skips this bonus only; other contents of the rule are
					// still processed.
					whoCurrentQty = whoAwardQtyAccumulationInfo.getQty();
					if (whoCurrentQty >= whoMaxQty) {
						errMsg = String
								.format("目前活動對象 (%s), (C:卡片, M:企業會員, A:銀行帳戶, U:銀行客戶) 點數(Bonus_id = %s) 回饋數量(%f), " +
										"大於等於整個活動(Prod Id = %s) 期間(%s~%s) 的上限 (%f)",
										tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho(),
										whoAwardQtyAccumulationInfo.getBonusId(),
										whoCurrentQty, 
										whoAwardQtyAccumulationInfo.getProgId(),
										whoAwardQtyAccumulationInfo.getStartDate(),
										whoAwardQtyAccumulationInfo.getEndDate(),
										whoMaxQty);
						loggerAward.debug(errMsg);
						continue;
					} else {
						diffBetweenWhoMaxQtyAndWhoCurrentQty = whoMaxQty - whoCurrentQty;
					}
				}
			}
			// 將回饋項目資料，從HashMap中，各別取出。 取得TB_BONUS的其他欄位
				PointCoupon pointCoupon = new PointCoupon();
				// 將BONUS_ID存入到pointCoupon之中
				String bonusId = (String) tbAwardProgRuleContentRecord
						.get("BONUS_ID");
				// A fresh PointCoupon per content row, since each one added to the list must be
				// its own object.
				pointCoupon.setId(bonusId);

				// TB_BONUS decides between the point and coupon date rules.
				TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(bonusId, connFromCaller);
				// Check exception，理論上 TB_BONUS.BONUS_ID一定要有資料, 如果沒有資料，就印訊息, 並略過該筆
				if (tbBonusInfo == null) {
					// A missing bonus row is logged and the content gives nothing.
					loggerAward.debug("Can't find bonus info in "
									+ "TB_BONUS with bonus id " + bonusId);
				} else {
					// 計算回饋項目的起迄日
					// 目前判斷bonus是 點數還是 優惠券的作法是從TB_BONUS.getBonusNature()的值, 點數是"P", 其餘當作優惠券
					if (tbBonusInfo.getBonusNature().equals("P")) {
						// Points take the start and end rules from the content row and also pass
						// the credit approval date; the coupon path below does not set it.
						customizedInitialPointSdateEdateInfo(awardInput,sdateEdateInfo, tbAwardProgRuleContentRecord);
						loggerAward.debug("*******after initital tbPeculiarBaseSdateExist = "	+ sdateEdateInfo.isTbPeculiarBaseSdateExist());
						sdateEdateInfo.setSDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_SDATE_DEFINE"));
						sdateEdateInfo.setEDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_EDATE_DEFINE"));
						sdateEdateInfo.setCycleMonth(tbAwardProgRuleContentRecord.get("CYCLE_MONTH").toString());
						sdateEdateInfo.setTxnDate(awardInput.getTransDate());
						sdateEdateInfo.setBirthday(awardInput.getCustInfo().getBirthday());
						sdateEdateInfo.setCreditApprovalDate(awardInput.getCardInfo().getApprovalDate());
						sdateEdateInfo.setActiveDate(awardInput.getCardInfo().getActiveDate());
						sdateEdateInfo.setCallBy("CampaignAPI");
						// A failed date calculation ends getBonus with its rcode, and
						// matchCampaign then skips the campaign.
						if (!getPointSdateEdate(awardInput,sdateEdateInfo,connFromCaller)) {
							awardOutput.setErrMsg(sdateEdateInfo.getErrMsg());
							awardOutput.setRcode(sdateEdateInfo.getRcode());
							return false;
						}
						loggerAward.debug("*******after getPointSdateEdate tbPeculiarBaseSdateExist = " + sdateEdateInfo.isTbPeculiarBaseSdateExist());

						// 回饋項目的迄日小於交易日，此回饋不給，直接處理下一個回饋項目
						if (UsefulAPI.stringToLong(awardInput.getTransDate()) > UsefulAPI.stringToLong(sdateEdateInfo.getEDate())) {
							// A bonus ending before the transaction date is not given; the
							// comparison uses the dates as numbers.
							String tmpString = String.format("bonus id = %s,  bonus Edate = %s < txn Date = %s", bonusId, sdateEdateInfo.getEDate(), awardInput.getTransDate());
							loggerAward.debug("*******" + tmpString);
							continue;
						}
						// 將起迄日還有其他資訊放到pointCoupon之中
						pointCoupon.setStartDate(sdateEdateInfo.getSDate());
						pointCoupon.setEndDate(sdateEdateInfo.getEDate());
						// Without a separate valid end date, the coupon stays valid until its end
						// date.
						if (sdateEdateInfo.getValidEDate() == null
								|| "".equals(sdateEdateInfo.getValidEDate()))
							pointCoupon.setValidEndDate(sdateEdateInfo.getEDate());
						else
							pointCoupon.setValidEndDate(sdateEdateInfo.getValidEDate());
					} else {
						// Coupons use the coupon date rules but otherwise follow the same steps as
						// points.
						customizedInitialCouponSdateEdateInfo(awardInput,sdateEdateInfo, tbAwardProgRuleContentRecord);
						loggerAward.debug("*******after initital tbPeculiarBaseSdateExist = " + sdateEdateInfo.isTbPeculiarBaseSdateExist());
						sdateEdateInfo.setSDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_SDATE_DEFINE"));
						sdateEdateInfo.setEDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_EDATE_DEFINE"));
						sdateEdateInfo.setCycleMonth(tbAwardProgRuleContentRecord.get("CYCLE_MONTH").toString());
						sdateEdateInfo.setTxnDate(awardInput.getTransDate());
						sdateEdateInfo.setBirthday(awardInput.getCustInfo().getBirthday());
						sdateEdateInfo.setActiveDate(awardInput.getCardInfo().getActiveDate());
						sdateEdateInfo.setCallBy("CampaignAPI");
						// A failed coupon date calculation also ends getBonus.
						if (!getCouponSdateEdate(awardInput,sdateEdateInfo,connFromCaller)) {
							awardOutput.setErrMsg(sdateEdateInfo.getErrMsg());
							awardOutput.setRcode(sdateEdateInfo.getRcode());
							return false;
						}
						loggerAward.debug("*******after getCouponSdateEdate tbPeculiarBaseSdateExist = " + sdateEdateInfo.isTbPeculiarBaseSdateExist());
						// 回饋項目的迄日小於交易日，此回饋不給，直接處理下一個回饋項目
						if (UsefulAPI.stringToLong(awardInput.getTransDate()) > UsefulAPI.stringToLong(sdateEdateInfo.getEDate())) {
							String tmpString = String.format("bonus id = %s,  bonus Edate = %s < txn Date = %s", bonusId, sdateEdateInfo.getEDate(), awardInput.getTransDate());
							loggerAward.debug("*******" + tmpString);
							continue;
						}
						// 將起迄日還有其他資訊放到pointCoupon之中
						pointCoupon.setStartDate(sdateEdateInfo.getSDate());
						pointCoupon.setEndDate(sdateEdateInfo.getEDate());
						if (sdateEdateInfo.getValidEDate() == null
								|| "".equals(sdateEdateInfo.getValidEDate()))
							pointCoupon.setValidEndDate(sdateEdateInfo.getEDate());
						else
							pointCoupon.setValidEndDate(sdateEdateInfo.getValidEDate());
					}

					// 計算回饋項目的數量, 有兩種計算方法
					// 1)回饋項目倍數，即乘TB_AWARD_PROG_RULE的AWARD_MULTIPLE欄位值
					// 2)交易金額乘以回饋成數（即再乘TB_AWARD_PROG_RULE_CONT的AMT_PERCENT欄位值）
					// 要看TB_AWARD_PROG_RULE的FIX_MULTIPLE_PERCENT欄位值來決定
					// TB_AWARD_PROG_RULE的FIX_MULTIPLE_PERCENT == "F" 或 "M" 則=> 1)回饋項目倍數
					// TB_AWARD_PROG_RULE的FIX_MULTIPLE_PERCENT == "P" 則=> 2)交易金額乘以回饋成數（即再乘TB_AWARD_PROG_RULE_CONT的AMT_PERCENT欄位值）
					switch (tbAwardProgRuleInfo.getFixMultiplePercent()
							.charAt(0)) {
							// Fixed and multiple awards give the multiple times BONUS_QTY: a
							// multiple of 2 and a quantity of 50 give 100. A fixed award always
							// has multiple 1.
							case 'F':
							case 'M':
							pointCoupon
									.setQty(tbAwardProgRuleInfo.getAwardMultiple()
											* UsefulAPI
											.stringToDouble(tbAwardProgRuleContentRecord
													.get("BONUS_QTY")
													.toString()));
							break;
						case 'P':
							// Percentage awards take the accumulation times AMT_PERCENT over 100:
							// 1234 at 1.5 percent gives 18.51 before carrying.
							tmpQty = tbAwardProgRuleInfo
									.getAccumulationTxnVal()*UsefulAPI.stringToDouble(tbAwardProgRuleContentRecord.get("AMT_PERCENT").toString()) / 100.0;
							// 取得回饋進位條件字元0:floor、1:round、2:ceil
							switch (tbAwardProgRuleInfo.getBonusCarryFlag()
									.charAt(0)) {
							// Flag '0' drops the fraction (18.51 becomes 18), '1' uses
							// UsefulAPI.roundOff, and '2' rounds up (19). Any other flag ends with
							// rcode 3410.
							case '0':
								pointCoupon.setQty(Math.floor(tmpQty));
								break;
							case '1':
								pointCoupon.setQty(UsefulAPI.roundOff(tmpQty));
								break;
							case '2':
								// Always rounds up, so any fraction of a point counts as a whole
								// one.
								pointCoupon.setQty(Math.ceil(tmpQty));
								break;
							default:
								errMsg = String
										.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位BONUS_CARRY_FLAG出現未定義字元 (%s)",
												tbAwardProgRuleInfo
														.getProgId(),
												tbAwardProgRuleInfo.getRuleId(),
												tbAwardProgRuleInfo
														.getBonusCarryFlag());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3410");
								return false;
							}
							break;
						default:
							errMsg = String
									.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT欄位出現未定義字元 (%s)",
											tbAwardProgRuleInfo.getProgId(),
											tbAwardProgRuleInfo.getRuleId(),
											tbAwardProgRuleInfo
													.getFixMultiplePercent());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput
									.setRcode("3408");
							return false;
					}

					// 取得目前bonus每週期的回饋數量(TB_PROG_QTY_ACCU)
					// 注意! 只有當回饋期間 = 'C'時才計算
					if (tbAwardProgRecord.get("PERIOD_TYPE").toString()
							.equals("C")	&& cycleMaxQty > 0)
					{				
						// The cycle total is read only for cyclic campaigns that set a cycle
						// maximum.
						awardQtyAccumulationInfo
								.setId((String) tbAwardProgRuleContentRecord
										.get("BONUS_ID"));
						awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
								.getProgId());
						awardQtyAccumulationInfo.setSerno(dateInfoOut.getCycleProgSdate());
						DBAccessUtil.getAwardQtyAccumulation(connFromCaller,
								awardQtyAccumulationInfo, awardOutput);
						// 當回饋期間 = 'C'時才有意義，代表有設定最大週期內的回饋上限
						cycleCurrentQty = awardQtyAccumulationInfo.getQty();
						
						// 再進行每週期的差異判斷
						diffBetweenCycleMaxQtyAndCycleCurrentQty = cycleMaxQty
								- cycleCurrentQty;
					}
					// for點數累積活動以外的活動
					if (awardInput.getCalledBy().equals("L")==false)
					{
						// 取得目前整個活動的bonus回饋數量 (TB_AWARD_PROG_ACCU)
						maxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("MAX_QTY").toString());
						// The campaign-wide total is kept under serial "00000000".
						if (maxQty > 0) {
							awardQtyAccumulationInfo
									.setId((String) tbAwardProgRuleContentRecord
											.get("BONUS_ID"));
							awardQtyAccumulationInfo
									.setProgId(tbAwardProgRuleInfo.getProgId());
							awardQtyAccumulationInfo.setSerno("00000000");
							DBAccessUtil.getAwardQtyAccumulation(connFromCaller,
									awardQtyAccumulationInfo, awardOutput);
							currentQty = awardQtyAccumulationInfo.getQty();
							diffBetweenMaxQtyAndCurrentQty = maxQty - currentQty;
						}
	
						// 取得每次活動的bonus回饋數量上限
						eachMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("EACH_MAX_QTY").toString());
						// The per-award maximum is applied before the headroom caps, so it cannot
						// raise a quantity.
						if (eachMaxQty > 0 && pointCoupon.getQty() > eachMaxQty) {
							pointCoupon.setQty(eachMaxQty);
						}
	
						loggerAward.debug(String.format(
								"=======>Bonus id:%s  Difference Info (0: don't care)",
								tbAwardProgRuleContentRecord.get("BONUS_ID")));
						loggerAward.debug("diffBetweenWhoMaxQtyAndWhoCurrentQty = "+ diffBetweenWhoMaxQtyAndWhoCurrentQty);
						loggerAward.debug("diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = "+ diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty);
						loggerAward.debug("diffBetweenMaxQtyAndCurrentQty = "+ diffBetweenMaxQtyAndCurrentQty);
						loggerAward.debug("diffBetweenCycleMaxQtyAndCycleCurrentQty = "+ diffBetweenCycleMaxQtyAndCycleCurrentQty);
	
						loggerAward.debug(pointCoupon.getQty() + " bonus should be given!!");
						/*
						 * 上面計算rpt_act_award_point_ray、TB_AWARD_PROG_ACCU、TB_PROG_QTY_ACCU差異值 如果差異值
						 * 小於該回饋項目(bonus)計算出來的回饋數量， 就把該bonus的回饋數量設為差異值。 如果差異值 大於等於該回饋項目(bonus)計算出來的回饋數量，
						 * 就照原來計算出來的回饋數量不變。
						 */
						// 0.0 代表不設定最大值
						if (pointCoupon.getQty() > 0)
						{
							// Each positive headroom can only lower the quantity, and a headroom
							// of 0 means "no limit set". With 100 computed, an each-maximum of 80
							// gives 80, a target headroom of 50 gives 50, and a cycle headroom of
							// 60 leaves 50.
							if (diffBetweenWhoMaxQtyAndWhoCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenWhoMaxQtyAndWhoCurrentQty) {
								pointCoupon.setQty(diffBetweenWhoMaxQtyAndWhoCurrentQty);
							}
							if (diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty) {
								pointCoupon.setQty(diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty);
							}
							if (diffBetweenMaxQtyAndCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenMaxQtyAndCurrentQty) {
								pointCoupon.setQty(diffBetweenMaxQtyAndCurrentQty);
							}
							if (diffBetweenCycleMaxQtyAndCycleCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenCycleMaxQtyAndCycleCurrentQty) {
								pointCoupon.setQty(diffBetweenCycleMaxQtyAndCycleCurrentQty);
							}	
						}					
						loggerAward.debug("Actually, " + pointCoupon.getQty() + " bonu(s) are given!!");
					}
					// 更新TB_PROG_QTY_ACCU的REACH_MAX_FLAG (該週期最大回饋的數量達到上限的flag)
					// 注意! 只有當回饋期間 = 'C" 時才有意義，也就是當期間類型等於週期時才需要判斷每週期最大回饋數量
					if (tbAwardProgRecord.get("PERIOD_TYPE").toString()
							.equals("C")	&& cycleMaxQty > 0)
					{
						// The cycle flag is set when this award brings the cycle total to the
						// maximum or beyond, so the next call skips the bonus at the flag check.
						if (cycleCurrentQty+pointCoupon.getQty() >= cycleMaxQty)
							UsefulAPI.updateTbProgQtyAccuCycleReachMaxFlag(progId, serno,bonusId, "1",connFromCaller);
						// 更新TB_PROG_QTY_ACCU
						awardQtyAccumulationInfo.setId((String) tbAwardProgRuleContentRecord.get("BONUS_ID"));
						awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
						awardQtyAccumulationInfo.setSerno(dateInfoOut.getCycleProgSdate());
						awardQtyAccumulationInfo.setQty(pointCoupon.getQty());
						DBAccessUtil.updateAwardQtyAccumulation(connFromCaller,
								awardQtyAccumulationInfo, awardOutput);
					}
					// 更新TB_AWARD_PROG_QTY_LIMIT的REACH_MAX_FLAG (該回饋項目達到最大回饋的數量上限的flag)
					// 更新TB_AWARD_PROG_QTY_LIMIT、TB_AWARD_PROG_ACCU
					if (maxQty > 0)
					{
						// 如果回饋完後，整個活動的回饋的Bonus數量達到最大回饋的Bonus數量上限時，就更新reach_max_flag
						if (currentQty+pointCoupon.getQty() >= maxQty)
						{
							// 更新回饋項目達到最大回饋的數量上限的flag，於TB_AWARD_PROG_QTY_LIMIT，
							// 將他REACH_MAX_FLAG設為1，那麼下次處理交易時，就不會再為此回饋項目處理了。
							sqlCmd = String
									.format("update TB_AWARD_PROG_QTY_LIMIT set "
											+ "REACH_MAX_FLAG = '1'"
											+ "where "
											+ "PROG_ID = '%s' and "
											+ "BONUS_ID = '%s' ",
											(String) tbAwardProgRuleContentRecord.get("PROG_ID"), (String) tbAwardProgRuleContentRecord.get("BONUS_ID"));
							// Once set, REACH_MAX_FLAG makes every later call skip this bonus for
							// the campaign.
							dbs.sqlActionNoRollback(sqlCmd, connFromCaller);
						}
						// 更新回饋項目(bonus)回饋數量累積值
						awardQtyAccumulationInfo
								.setId((String) tbAwardProgRuleContentRecord
										.get("BONUS_ID"));
						awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
								.getProgId());
						// The running total is kept under the campaign-wide serial, matching the
						// read above.
						awardQtyAccumulationInfo.setSerno("00000000");
						awardQtyAccumulationInfo.setQty(pointCoupon.getQty());
						DBAccessUtil.updateAwardQtyAccumulation(connFromCaller,
								awardQtyAccumulationInfo, awardOutput);
					}
					// 設定活動代號和規則代號
					pointCoupon.setProgId(tbAwardProgRuleInfo.getProgId());
					pointCoupon.setRuleId(tbAwardProgRuleInfo.getRuleId());
					// 設定活動對象，資料來源可能是crdpg或mgm
					pointCoupon.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
					// 將單一回饋項目(bonus)加入到存放回饋項目的清單之中
					tbAwardProgRuleContentInfoList.add(pointCoupon);
					customizedInsertDB(sdateEdateInfo, connFromCaller, awardOutput);
				}
			}
		// True even when no coupon was added; callers test the list size.
		return true;
	}

  /**
   * Reverses a sale. The common pattern is to log the request, validate it (returning false with
   * its rcode), then run the status changes in a fixed order and return true. Here externally
   * generated records go to zero, own records and accumulations are marked invalid with code "9",
   * and discount records and history follow. Database errors propagate.
   */
  @Override
  public boolean saleReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException {

    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    // All changes run on the caller's connection, so a failure part way leaves the caller to roll
    // back.
    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("9", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToInvalid("9", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscPBNLDToInValid("9", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscHistoryToInValid("9", connFromCaller, originalTransactionInfo);

    return true;
  }

  /**
   * Undoes a refund: records and accumulations go back to valid with code "R", then accumulation
   * campaigns are recalculated.
   */
  @Override
  public boolean refundReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    rollBackImpl.rollbackNonSelfGeneratedPbnldToOne(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToValid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToValid("R", connFromCaller, originalTransactionInfo);
    // Recalculation runs last so it sees the restored records.
    accuCampRecalculate.reversalRecalculate(connFromCaller, originalTransactionInfo);

    return true;
  }

  /**
   * Undoes a refund cancel by marking records invalid again with code "R"; discount records are
   * not touched.
   */
  @Override
  public boolean refundCancelReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToInvalid("R", connFromCaller, originalTransactionInfo);

    return true;
  }

  /**
   * Undoes a cancel with code "C" and recalculates accumulation campaigns.
   */
  @Override
  public boolean cancelReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    rollBackImpl.rollbackNonSelfGeneratedPbnldToOne(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToValid("C", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToValid("C", connFromCaller, originalTransactionInfo);
    accuCampRecalculate.reversalRecalculate(connFromCaller, originalTransactionInfo);

    return true;
  }


  /**
   * Cancels a transaction: records are copied to the negative table, discount records and history
   * are invalidated with "C", then award records and accumulations are invalidated.
   */
  @Override
  public boolean cancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    // The copy runs before any rollback call.
    DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackDiscPBNLDToInValid");
    rollBackImpl.rollbackDiscPBNLDToInValid("C", connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackDiscHistoryToInValid");
    rollBackImpl.rollbackDiscHistoryToInValid("C", connFromCaller, originalTransactionInfo);

    loggerAward.debug("rollbackNonSelfGeneratedPbnldToZero");
    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackSelfGeneratedPbnldToInvalid");
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("C", connFromCaller, originalTransactionInfo);
    loggerAward.debug("rollbackCrdpgAccpgToInvalid");
    rollBackImpl.rollbackCrdpgAccpgToInvalid("C", connFromCaller, originalTransactionInfo);

    return true;
  }


  /**
   * Refund: the same steps as cancel but with code "R".
   */
  @Override
  public boolean refund(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscPBNLDToInValid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackDiscHistoryToInValid("R", connFromCaller, originalTransactionInfo);

    rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToInvalid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToInvalid("R", connFromCaller, originalTransactionInfo);

    return true;
  }

  /**
   * Refund cancel: copies the records, then sets them back to valid with code "R"; no
   * recalculation follows.
   */
  @Override
  public boolean refundCancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
      throws SQLException
  {
    messageObject.writeRollbackTxnInfo(originalTransactionInfo);
    if (!isRollbackInputValid(originalTransactionInfo)) {
      loggerAward.error(originalTransactionInfo.getErrMsg());
      return false;
    }

    DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);

    rollBackImpl.rollbackNonSelfGeneratedPbnldToOne(connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackSelfGeneratedPbnldToValid("R", connFromCaller, originalTransactionInfo);
    rollBackImpl.rollbackCrdpgAccpgToValid("R", connFromCaller, originalTransactionInfo);

    return true;
  }


  /**
   * Delegates to bonusExpiryDateCal; getBonus calls it for point bonuses.
   */
  public boolean getPointSdateEdate(AwardInput awardInput, SdateEdateInfo pointSdateEdateInfo,
      Connection connFromCaller) {
    return bonusExpiryDateCal.calPointSdateEdate(awardInput, pointSdateEdateInfo, connFromCaller);
  }

  /**
   * Delegates the coupon date calculation; getBonus calls it for non-point bonuses.
   */
  public boolean getCouponSdateEdate(AwardInput awardInput, SdateEdateInfo couponSdateEdateInfo,
                                     Connection connFromCaller) {
    return bonusExpiryDateCal.calCouponSdateEdate(awardInput, couponSdateEdateInfo, connFromCaller);
  }

  /**
   * Draws a winner with probability given as a fraction between 0 and 1 in steps of one in ten
   * million.
   */
  private boolean winLottery(double probability)
  {
    boolean result = false;
    Random random = new SecureRandom();

    //max 7 digits
    int precision = 7;
    // Only the remainder modulo 10^7 is compared below.
    int randomNo = random.nextInt((int)Math.pow(10, precision)*1000);
    // A probability of 0.25 gives a winning range up to 2,499,999, so 2.5 million of the 10
    // million remainders win. A probability of 0 gives -1 and never wins; 1 covers every
    // remainder.
    int winNoRange  = (int)(probability*(int)Math.pow(10, precision)) - 1;

    // The remainder is never negative, so only the upper bound decides.
    if (randomNo % (int)Math.pow(10, precision) >= 0 && randomNo % (int)Math.pow(10, precision) <= winNoRange) {
      return true;
    }
    return result;
  }

  /**
   * Decides a lottery in steps: draw first, then check the campaign-wide winner count kept under
   * serial "00000000", then for cyclic campaigns the count for the current cycle, and finally
   * record the win. A row that does not exist yet is created with a count of zero.
   */
  private boolean checkLottery(Connection connFromCaller,
                               LotteryInfo lotteryInfo,
                               AwardOutput awardOutput) throws SQLException
  {
    boolean result = false;
    String tmpString = null;
    int currentWinnerCnt = 0;
    int currentCycleWinnerCnt = 0;

    //Check if client can win award
    if (!winLottery(lotteryInfo.getProbability())) {
      // A losing draw returns false without touching the database.
      tmpString = String.format("Campaign Id:%s,  CardNo:%s, LMSInvoiceNo:%s, You don't win lottery!!", lotteryInfo.getProgId(), lotteryInfo.getCardNo(), lotteryInfo.getLmsInvoiceNo());
      loggerAward.info(tmpString);
      return result;
    }

    // The prog id is quoted by doubling single quotes before it goes into the SQL text.
    sqlCmd = String.format("select CURRENT_WINNER_CNT from TB_AWARD_PROG_LOTT_LOG where PROG_ID = '%s' and SERNO = '00000000'", String.valueOf(lotteryInfo.getProgId()).replace("'", "''"));
    tableFieldVector1 = UsefulAPI.getInfoList(sqlCmd, connFromCaller);

    //Is it the very first winner ?
    if (null == tableFieldVector1) {
      //Insert for very first winner
      DBAccessUtil.newTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
    } else {
      // With an existing row, the stored count is compared against the campaign maximum.
      currentWinnerCnt = UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector1.get(0).toString()));
    }


    //Check if the campaign winner count has reached the max
    if (lotteryInfo.getMaxWinnerCnt() > 0 && currentWinnerCnt >= lotteryInfo.getMaxWinnerCnt()) {
      // A winning draw is refused when the campaign already has its maximum number of winners; a
      // maximum of 0 means no limit.
      tmpString = String.format("Campaign Id:%s, cardNo:%s, LMSInvoiceNo:%s, Current winner count:%d, Max winner count:%d ", lotteryInfo.getProgId(), lotteryInfo.getCardNo(), lotteryInfo.getLmsInvoiceNo(), currentWinnerCnt, lotteryInfo.getMaxWinnerCnt());
      loggerAward.info(tmpString);
      return result;
    }


    //Cyclic period: winner count is also limited within the current cycle
    if (lotteryInfo.getPeriodType().equals("C")) {

      // The cycle row is keyed by the cycle start serial from LotteryInfo.
      sqlCmd = String.format("select CURRENT_WINNER_CNT from TB_AWARD_PROG_LOTT_LOG where PROG_ID = '%s' and SERNO = '%s'", String.valueOf(lotteryInfo.getProgId()).replace("'", "''"), String.valueOf(lotteryInfo.getSerno()).replace("'", "''"));
      tableFieldVector1 = UsefulAPI.getInfoList(sqlCmd, connFromCaller);

      //Is it the very first winner within cyclling period ?
      if (null == tableFieldVector1) {
        //Insert for very first winner within cyclling period
        DBAccessUtil.newCycleTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
      } else {
        // Same count read as for the campaign-wide row, but for this cycle.
        currentCycleWinnerCnt = UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector1.get(0).toString()));
      }

      //Check if the winner count is full within a cyclling period
      if (lotteryInfo.getMaxCycleWinnerCnt() > 0 && currentCycleWinnerCnt >= lotteryInfo.getMaxCycleWinnerCnt()) {
        // A full cycle refuses the winner even if the campaign-wide maximum is not reached.
        tmpString = String.format("Campaign Id:%s, SERNO:%s, cardNo:%s, LMSInvoiceNo:%s, Current winner count:%d, Max winner count:%d ",
                                       lotteryInfo.getProgId(),
                                       lotteryInfo.getSerno(),
                                       lotteryInfo.getCardNo(),
                                       lotteryInfo.getLmsInvoiceNo(),
                                       currentCycleWinnerCnt,
                                       lotteryInfo.getMaxCycleWinnerCnt());
        loggerAward.info(tmpString);
        return result;
      }

      // In the cyclic branch both the cycle row and the campaign-wide row are raised; the
      // non-cyclic branch raises only the campaign-wide row.
      DBAccessUtil.updateCycleTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
      // True only after the counters are updated.
      result = true;

    } else {
      // Non-cyclic campaigns update only the campaign-wide counter.
      DBAccessUtil.updateTbAwardProgLottLog(connFromCaller, lotteryInfo, awardOutput);
      result = true;
    }

    return result;
  }

  /**
   * Checks a progressive campaign's rules: when any rule's AMOUNT_CNT_SINGLE is exactly "M" or
   * "F", every rule must have the same value. Kinds M, M, F fail; A, A pass, because no M or F is
   * present.
   */
  protected boolean progRuleValidator(LinkedList<TbAwardProgRuleInfo> tbAwardProgRuleInfoList){
    String currentACS = "";
    for(int i = 0 ; i < tbAwardProgRuleInfoList.size(); i ++){
      TbAwardProgRuleInfo tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(i);
      // Comparison is on the whole string, so lowercase m or f do not count as M or F.
      if("M".equals(tbAwardProgRuleInfo.getAmountCntSingle()) || "F".equals(tbAwardProgRuleInfo.getAmountCntSingle())){
        currentACS = tbAwardProgRuleInfo.getAmountCntSingle();
        break;
      }
    }
    // Runs only when an M or F rule was found.
    if(!"".equals(currentACS)){
      for(int j = 0 ; j < tbAwardProgRuleInfoList.size(); j ++){
        TbAwardProgRuleInfo tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(j);
        if(!currentACS.equals(tbAwardProgRuleInfo.getAmountCntSingle())){
          loggerAward.debug("Prog is Progressive But All Rule's AmountCntSingle are Different");
          return false;
        }
      }
      if(!"M".equals(currentACS) && !"F".equals(currentACS)){
        loggerAward.debug("Prog is Progressive But AmountCntSingle Not in (M, F)");
        return false;
      }
    }
    // Lists without any M or F rule pass unchecked.
    return true;
  }

  public GeneralRollBackImpl getRollBackImpl() {
    return rollBackImpl;
  }

  /**
   * Changes the handler used by all seven reversal, cancel and refund methods from the next call
   * on.
   */
  public void setRollBackImpl(GeneralRollBackImpl rollBackImpl) {
    this.rollBackImpl = rollBackImpl;
  }

  public IAccuCampReCalculate getAccuCampRecalculate() {
    return accuCampRecalculate;
  }

  /**
   * Takes effect on the next refundReversal or cancelReversal call.
   */
  public void setAccuCampRecalculate(IAccuCampReCalculate accuCampRecalculate) {
    this.accuCampRecalculate = accuCampRecalculate;
  }

  public MessageObject getMessageObject() {
    return messageObject;
  }

  public void setMessageObject(MessageObject messageObject) {
    this.messageObject = messageObject;
  }

  public BonusExpiryDateCal getBonusExpiryDateCal() {
    return bonusExpiryDateCal;
  }

  /**
   * getBonus uses the new calculator at once through getPointSdateEdate and getCouponSdateEdate,
   * and the discount handler gets it from the next matchCampaign call, since it is built at the
   * start of each call.
   */
  public void setBonusExpiryDateCal(BonusExpiryDateCal bonusExpiryDateCal) {
    this.bonusExpiryDateCal = bonusExpiryDateCal;
  }
}
