/*
 * Recalculates a card's discount-campaign accumulation once the accumulated amount in
 * TB_AWARD_CRDPG no longer equals its last used value, and records the resulting discount award or
 * reversal. doProcess reads the CRDPG totals and the program rule, and turns a rise into an award
 * amount rounded down to a whole multiple, or a fall into a redeem amount rounded up to whole
 * units. getBonusContentDisc then supplies the discount rate and dates, taken from the rule
 * content and earlier TB_AWARD_PBNLD_DISC rows. The result is written as a PBNLD_DISC row through
 * insertPbnldDisc, plus the ACCPG insert and CRDPG update from GeneralAccuReCalHandler, and for
 * awards the per-who caps are checked with checkReachMax. getBonusContentDisc overwrites the
 * campaign validity dates on the OriginalTransactionInfo that insertPbnldDisc later reads, so it
 * must run first.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbAwardPbnldDiscInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardPbnldDiscMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

//=========================================================
@SuppressWarnings("rawtypes")
public class DiscAccuReCalHandler extends GeneralAccuReCalHandler
{
    static Logger logger = Logger.getLogger(DiscAccuReCalHandler.class);

    /**
     * Shared SQL text that doProcess and getBonusContentDisc overwrite before each query, so it
     * only holds the statement most recently built; checkReachMax declares its own local of the
     * same name instead.
     */
    private String sqlCmd;

    //=========================================================
    public ReCalAwardContent doProcess(HashMap reCalProgInfo, CardInfo cardInfo, OriginalTransactionInfo
            originalTransactionInfo, Connection connFromCaller) throws SQLException
    {
        // Entry point for one CRDPG row named by reCalProgInfo: it returns an award content only
        // when a coupon was built and written and, for awards, the caps in checkReachMax were not
        // yet reached; every other path, including each not-found case below, returns null after
        // only logging.
        logger.debug("Start reCalDiscountCampaign");

        // Stays null unless one of the two coupon branches below succeeds; the award branch may
        // set it back to null after its rows are already written.
        ReCalAwardContent retReCalAwardContent = null;
        double accumVal, multipleBasis, totalAccuVal;
        double minCalUnitVal, maxCalUnitVal, awardUsedAccumVal, redeemUsedAccumVal;
        // Starts at zero so the variable is defined even when the CRDPG lookup finds nothing,
        // although it is only read after that lookup succeeds.
        double usedAccumVal = 0;

        Vector crdpgResult, ruleResult, ruleRecord;

        if (reCalProgInfo != null)
        {
            // Every value is cast to String, so the map must hold these six keys as strings; a
            // missing key just yields a null bind value in the queries below.
            String progForWhoId = (String) reCalProgInfo.get("PROG_FOR_WHO_ID");
            String progForWho = (String) reCalProgInfo.get("PROG_FOR_WHO");
            String expiryDate = (String) reCalProgInfo.get("EXPIRY_DATE");
            String progId = (String) reCalProgInfo.get("PROG_ID");
            String ruleId = (String) reCalProgInfo.get("RULE_ID");
            String serno = (String) reCalProgInfo.get("SERNO");
            logger.debug("Check CRDPG ==> PROG_FOR_WHO_ID=" + progForWhoId + ";EXPIRY_DATE" + expiryDate +
                    ";PROG_ID=" + progId + ";RULE_ID=" + ruleId + ";SERNO=" + serno);
            // The five bind values are added in the same order as the five placeholders; only the
            // first returned row is used.
            sqlCmd = "select ACCUM_VAL, USED_ACCUM_VAL from TB_AWARD_CRDPG where PROG_FOR_WHO_ID=? and EXPIRY_DATE=? and PROG_ID=? and RULE_ID=? and SERNO=?";
            Vector<String> params = new Vector<String>();
            params.add(progForWhoId);
            params.add(expiryDate);
            params.add(progId);
            params.add(ruleId);
            params.add(serno);
            // DbUtil.select returns a Vector of rows, each row a Vector of column values in
            // select-list order, which is why the code reads columns by position.
            crdpgResult = DbUtil.select(sqlCmd, params, connFromCaller);
            if (crdpgResult != null && crdpgResult.size() > 0)
            {
                // The first row is read as a Vector of columns; an empty row is handled like a
                // missing record.
                Vector tmpRecord = (Vector) crdpgResult.get(0);
                if (tmpRecord != null && tmpRecord.size() > 0)
                {
                    // Both amounts are read through Number so any numeric JDBC type works; index 0
                    // and 1 follow the select list, so reordering that list would swap these
                    // values.
                    accumVal = ((Number) tmpRecord.get(0)).doubleValue();           //ACCUM_VAL - 新累積金額
                    usedAccumVal = ((Number) tmpRecord.get(1)).doubleValue();       //USED_ACCUM_VAL - 舊累積金額
                    logger.debug("accumVal = " + accumVal);
                    logger.debug("usedAccumVal = " + usedAccumVal);

                    // Proceeds only when the two amounts differ; equal amounts mean nothing has
                    // changed since the last recalculation, so nothing is written.
                    if (accumVal > usedAccumVal || accumVal < usedAccumVal)
                    {
                        // Only positions 0, 1, 4, 6 and 7 are read below, so those columns must
                        // keep their places in this select list.
                        sqlCmd = "select MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, " +
                                "MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, BONUS_CARRY_FLAG " +
                                "from TB_AWARD_PROG_RULE where PROG_ID=? and RULE_ID=?";
                        // The same parameter vector is reused, so clearing it first keeps the
                        // CRDPG keys from being bound to this two-placeholder query.
                        params.clear();
                        params.add(progId);
                        params.add(ruleId);
                        ruleResult = DbUtil.select(sqlCmd, params, connFromCaller);
                        if (ruleResult != null && ruleResult.size() > 0)
                        {
                            ruleRecord = (Vector) ruleResult.get(0);
                            if (ruleRecord != null && ruleRecord.size() > 0)
                            {
                                // MIN_CAL_UNIT_VAL gates both branches: an increase must be at
                                // least this large, and on a decrease it is both the threshold for
                                // usedAccumVal and the step of the redeem loop.
                                minCalUnitVal = ((Number) ruleRecord.get(0)).doubleValue();                      //MIN_CAL_UNIT_VAL
                                maxCalUnitVal = ((Number) ruleRecord.get(1)).doubleValue();                      //MAX_CAL_UNIT_VAL
                                // AMOUNT_CNT_SINGLE and FIX_MULTIPLE_PERCENT are cast to String;
                                // FIX_MULTIPLE_PERCENT is later read with charAt(0), so it has to
                                // hold at least one character.
                                String amountCntSingle = (String) ruleRecord.get(4);                    //AMOUNT_CNT_SINGLE
                                String fixMultPercent = (String) ruleRecord.get(6);                     //FIX_MULTIPLE_PERCENT
                                // MULTIPLE_BASIS is the rounding unit for awards; with a basis of
                                // 0 the double remainder is NaN, the award amount becomes NaN, and
                                // the later test against zero fails, so no award is written.
                                multipleBasis = ((Number) ruleRecord.get(7)).doubleValue();                      //MULTIPLE_BASIS

                                // Only types A and C are recalculated here; any other value, null
                                // included, falls to the log-only else branch.
                                if ("A".equals(amountCntSingle) || "C".equals(amountCntSingle))
                                {
                                    // 累積金額增加：計算回饋
                                    if (accumVal > usedAccumVal && accumVal - usedAccumVal >= minCalUnitVal)
                                    {
                                        // Only the first character of the rule's mode is compared,
                                        // and only 'M' produces a non-zero amount.
                                        switch (fixMultPercent.charAt(0))
                                        {
                                            // Rounds the increase down to a whole multiple of
                                            // MULTIPLE_BASIS: accumVal 1250, usedAccumVal 1000,
                                            // basis 100 gives 250 - (250 % 100) = 200.
                                            case 'M':
                                                //依倍數基準取整的累積金額
                                                awardUsedAccumVal = (accumVal - usedAccumVal) - ((accumVal - usedAccumVal) % multipleBasis);
                                                break;
                                            default:
                                                // Any mode other than 'M' logs and forces a zero
                                                // amount, which skips every write below.
                                                logger.debug("Undefind FIX_MULTIPLE_PERCENT [" + fixMultPercent + "]");
                                                awardUsedAccumVal = 0;
                                                break;
                                        }
                                        // A positive value here means at least one full basis unit
                                        // was gained since the last recalculation.
                                        logger.debug("awardUsedAccumVal = " + awardUsedAccumVal);
                                        //可以產生新回饋
                                        if (awardUsedAccumVal > 0)
                                        {
                                            //取得累積總金額
                                            totalAccuVal = accumVal;

                                            //取得折扣單一比率
                                            PointCoupon awardPointCoupon = getBonusContentDisc(connFromCaller, awardUsedAccumVal,
                                                    totalAccuVal, progId, ruleId, progForWhoId, fixMultPercent, originalTransactionInfo, false);

                                            // A null coupon means no rule content or no matching
                                            // earlier PBNLD_DISC row was found, in which case
                                            // nothing is written and null is returned.
                                            if (awardPointCoupon != null)
                                            {
                                                // The returned content carries the CRDPG keys and
                                                // the coupon; insertPbnldDisc reads its serial
                                                // number and coupon.
                                                retReCalAwardContent = new ReCalAwardContent();
                                                retReCalAwardContent.setProgId(progId);
                                                retReCalAwardContent.setRuleId(ruleId);
                                                retReCalAwardContent.setSerNo(serno);
                                                retReCalAwardContent.setPointCoupon(awardPointCoupon);

                                                //insert PBNLD_DISC
                                                insertPbnldDisc(connFromCaller, cardInfo, totalAccuVal, originalTransactionInfo,
                                                        retReCalAwardContent, "P", "X");

                                                //insert accpg and update crdpg
                                                insertAccpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno,
                                                        progForWho, progForWhoId, awardUsedAccumVal, false);

                                                // The writes run in a fixed order on the caller's
                                                // connection: PBNLD_DISC row with sign P and status
                                                // X, then ACCPG, then CRDPG, all for the rounded
                                                // award amount, not the raw difference; nothing in
                                                // this method commits.
                                                updateCrdpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno,
                                                        progForWhoId, expiryDate, awardUsedAccumVal, false);

                                                //===========check whoAwardCnt and whoCycleAwardCnt===========

                                                if (checkReachMax(originalTransactionInfo, retReCalAwardContent, awardPointCoupon, connFromCaller))
                                                {
                                                    // The cap check runs after the writes, so reaching a
                                                    // cap only drops the content returned to the caller;
                                                    // the rows inserted and updated above stay in place.
                                                    retReCalAwardContent = null;
                                                    // Logged when either the total or the per-cycle cap
                                                    // in checkReachMax is reached.
                                                    logger.debug("Reach Max Award Count, No need to update discount rate");
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Reached when the increase is at least
                                            // MIN_CAL_UNIT_VAL but smaller than one
                                            // MULTIPLE_BASIS, or when the mode is not 'M'.
                                            logger.debug("awardUsedAccumVal = 0");
                                        }
                                    }
                                    // 累積金額減少：計算扣抵
                                    else if (accumVal < usedAccumVal && usedAccumVal >= minCalUnitVal)
                                    {
                                        //可以計算剖抵折扣部分
                                        switch (fixMultPercent.charAt(0))
                                        {
                                            // The redeem amount is the drop rounded up to whole
                                            // MIN_CAL_UNIT_VAL steps, counted down from
                                            // usedAccumVal until it is no longer above accumVal.
                                            case 'M':
                                                // Works on a copy so that usedAccumVal keeps the
                                                // stored value for logging.
                                                double tmpusedAccumVal = usedAccumVal;
                                                // Starts at zero so that a loop that never runs
                                                // yields zero, which skips the writes below.
                                                redeemUsedAccumVal = 0;
                                                // The positive-step test keeps the loop from running
                                                // forever: with a step of 0 the copy would never
                                                // fall, and with a negative step it would grow
                                                // instead.
                                                while (minCalUnitVal > 0 && accumVal < tmpusedAccumVal)
                                                {
                                                    // Worked case: usedAccumVal 1000, accumVal 650, step
                                                    // 100 goes 900, 800, 700, 600 and stops because 650
                                                    // is not below 600, giving a redeem amount of 400.
                                                    tmpusedAccumVal = tmpusedAccumVal - minCalUnitVal;
                                                    // Accumulates exactly the amount subtracted from the
                                                    // copy, so it always equals usedAccumVal minus the
                                                    // final copy.
                                                    redeemUsedAccumVal = redeemUsedAccumVal + minCalUnitVal;
                                                }
                                                // Note that the decrease branch needs only
                                                // usedAccumVal >= MIN_CAL_UNIT_VAL, not a drop of
                                                // that size, so even a small drop redeems one full
                                                // step.
                                                break;
                                            default:
                                                logger.debug("Undefind FIX_MULTIPLE_PERCENT [" + fixMultPercent + "]");
                                                redeemUsedAccumVal = 0;
                                                break;
                                        }
                                        // A positive value here is the amount to take back from
                                        // the card's accumulation.
                                        logger.debug("redeemUsedAccumVal = " + redeemUsedAccumVal);
                                        // A zero result, from an unknown FIX_MULTIPLE_PERCENT or a
                                        // MIN_CAL_UNIT_VAL that is not positive, skips all writes
                                        // and leaves the return value null.
                                        if (redeemUsedAccumVal > 0)
                                        {
                                            //取得累積總金額
                                            totalAccuVal = accumVal;

                                            //取得折扣單一比率
                                            PointCoupon redeemPointCoupon = getBonusContentDisc(connFromCaller, redeemUsedAccumVal,
                                                    totalAccuVal, progId, ruleId, progForWhoId, fixMultPercent, originalTransactionInfo, true);

                                            // A null coupon skips the writes; unlike the award
                                            // branch, the redeem branch does not consult
                                            // checkReachMax.
                                            if (redeemPointCoupon != null)
                                            {
                                                // Built the same way as the award content, but
                                                // holding the coupon whose rate comes from an
                                                // earlier record.
                                                retReCalAwardContent = new ReCalAwardContent();
                                                retReCalAwardContent.setProgId(progId);
                                                retReCalAwardContent.setRuleId(ruleId);
                                                retReCalAwardContent.setSerNo(serno);
                                                retReCalAwardContent.setPointCoupon(redeemPointCoupon);

                                                //insert PBNLD_DISC
                                                insertPbnldDisc(connFromCaller, cardInfo, totalAccuVal, originalTransactionInfo,
                                                        retReCalAwardContent, "M", "S");


                                                //insert accpg and update crdpg
                                                insertAccpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno,
                                                        progForWho, progForWhoId, redeemUsedAccumVal, true);

                                                // The same write order as the award branch, but with
                                                // sign M and status S, and with true as the final
                                                // argument of the ACCPG and CRDPG helpers to mark a
                                                // redeem.
                                                updateCrdpg(connFromCaller, originalTransactionInfo, progId, ruleId, serno,
                                                        progForWhoId, expiryDate, redeemUsedAccumVal, true);
                                            }
                                        }
                                        else
                                        {
                                            logger.debug("redeemUsedAccumVal = 0");
                                        }
                                    }
                                    else
                                    {
                                        // Reached when the increase is below MIN_CAL_UNIT_VAL, or
                                        // on a decrease when usedAccumVal itself is below
                                        // MIN_CAL_UNIT_VAL; the four values are logged to show
                                        // which case it was.
                                        logger.debug("       ACCUM_VAL = " + accumVal);
                                        logger.debug("  USED_ACCUM_VAL = " + usedAccumVal);
                                        logger.debug("MIN_CAL_UNIT_VAL = " + minCalUnitVal);
                                        logger.debug("MAX_CAL_UNIT_VAL = " + maxCalUnitVal);
                                    }
                                }
                                else
                                {
                                    // Rules of any other accumulation type are left untouched and
                                    // produce a null result.
                                    logger.debug("Doesn't an accumulative campaign [AMOUNT_CNT_SINGLE=" + amountCntSingle + "]");
                                }
                            }
                            else
                            {
                                // An empty first rule row is logged with the same message as a
                                // missing rule result.
                                logger.debug("Select TB_AWARD_PROG_RULE not found ....");
                            }
                        }
                        else
                        {
                            // No rule row for this PROG_ID and RULE_ID means there is nothing to
                            // calculate.
                            logger.debug("Select TB_AWARD_PROG_RULE not found ....");
                        }
                    }
                    else
                    {
                        // Equal amounts leave every table untouched.
                        logger.debug("ACCUM_VAL is equal to USED_ACCUM_VAL");
                    }
                }
                else
                {
                    // An empty first CRDPG row is logged with the same message as a missing
                    // result.
                    logger.debug("Select TB_AWARD_CRDPG not found ....");
                }
            }
            else
            {
                // Without a CRDPG row there is no accumulation to compare.
                logger.debug("Select TB_AWARD_CRDPG not found ....");
            }
        }
        else
        {
            // A null program map returns null at once, with no queries.
            logger.debug("reCalProgInfo is null");
        }
        // The result is non-null only for a written redeem, or for a written award whose caps are
        // not yet reached.
        return retReCalAwardContent;
    }  // end of doProcess

    //==================================================================
    private void insertPbnldDisc(Connection connFromCaller, CardInfo cardInfo, double totalAccuVal, OriginalTransactionInfo originalTransactionInfo,
                                 ReCalAwardContent reCalAwardContent, String sign, String Status)
            throws SQLException
    {
        // Builds and inserts one TB_AWARD_PBNLD_DISC row from the coupon, the transaction and the
        // card's discount before this change; nothing is inserted when the content or its coupon
        // is null. sign picks the reward transaction code for P and the redeem code for anything
        // else, and Status is written as given.
        PointCoupon pointCoupon = reCalAwardContent == null ? null : reCalAwardContent.getPointCoupon();
        // Declared here and created on demand below; since it is a fresh local, each call builds a
        // new manager on the caller's connection.
        TbAwardPbnldDiscMgr tbAwardPbnldDiscMgr = null;
        if (pointCoupon != null)
        {
            TbAwardPbnldDiscInfo tbAwardPbnldDiscInfo = new TbAwardPbnldDiscInfo();
            tbAwardPbnldDiscInfo.setProgId(pointCoupon.getProgId());
            tbAwardPbnldDiscInfo.setRuleId(pointCoupon.getRuleId());
            tbAwardPbnldDiscInfo.setSerno(reCalAwardContent.getSerNo());
            // Card number and expiry date come from the transaction, while the serial number comes
            // from the award content.
            tbAwardPbnldDiscInfo.setCardNo(originalTransactionInfo.getCardNo());
            tbAwardPbnldDiscInfo.setExpiryDate(originalTransactionInfo.getExpiryDate());
            // The invoice stored is the refund or cancel invoice, not the original invoice that
            // getBonusContentDisc matched against.
            tbAwardPbnldDiscInfo.setLmsInvoiceNo(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
            tbAwardPbnldDiscInfo.setBonusId(pointCoupon.getId());
            tbAwardPbnldDiscInfo.setBonusSdate(pointCoupon.getStartDate());
            tbAwardPbnldDiscInfo.setBonusEdate(pointCoupon.getEndDate());
            tbAwardPbnldDiscInfo.setBonusQty(pointCoupon.getQty());
            tbAwardPbnldDiscInfo.setProgForWhoId(pointCoupon.getProgForWhoId());
            tbAwardPbnldDiscInfo.setTxnSrc(originalTransactionInfo.getTxnSrc());
            // Terminal, merchant, amounts and auth code are copied from the recalculation input
            // parameters carried on the transaction.
            tbAwardPbnldDiscInfo.setTermId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getTermId());
            tbAwardPbnldDiscInfo.setMerchId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getMerchId());
            tbAwardPbnldDiscInfo.setCreditAuthAmt(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCreditAuthAmt());
            tbAwardPbnldDiscInfo.setTxnAmt(originalTransactionInfo.getReCalAccuInfo().getInputParams().getTransAmt());
            tbAwardPbnldDiscInfo.setCreditAuthCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCreditAuthCode());
            tbAwardPbnldDiscInfo.setTxnDate(originalTransactionInfo.getTransDate());
            tbAwardPbnldDiscInfo.setTxnTime(originalTransactionInfo.getTransTime());
            // Month and day are cut from character positions 4-5 and 6-7 of the transaction date,
            // so that date must be at least eight characters long.
            tbAwardPbnldDiscInfo.setParMon(originalTransactionInfo.getTransDate().substring(4, 6));
            tbAwardPbnldDiscInfo.setParDay(originalTransactionInfo.getTransDate().substring(6, 8));
            tbAwardPbnldDiscInfo.setPCode(originalTransactionInfo.getPCode());
            // Only the literal P selects the reward transaction code; doProcess passes P for
            // awards and M for redeems.
            if ("P".equals(sign))
            {
                tbAwardPbnldDiscInfo.setTxnCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getRewardTxnCode());
            }
            else
            {
                tbAwardPbnldDiscInfo.setTxnCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getRedeemTxnCode());
            }
            // The currency code is copied only when non-empty, so an empty value leaves whatever
            // default the info object holds.
            if (!StringUtil.isEmpty(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCurrencyCode()))
                tbAwardPbnldDiscInfo.setCurrencyCode(originalTransactionInfo.getReCalAccuInfo().getInputParams().getCurrencyCode());
            // These four values were overwritten by getBonusContentDisc from the matched earlier
            // PBNLD_DISC row, so they reflect that row's validity window rather than the program's
            // own.
            String awardSdate = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidSdate();
            String awardEdate = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidEdate();
            String awardStime = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidStime();
            String awardEtime = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getProgValidEtime();
            tbAwardPbnldDiscInfo.setValidSdate(awardSdate);
            tbAwardPbnldDiscInfo.setValidStime(awardStime);
            tbAwardPbnldDiscInfo.setValidEdate(awardEdate);
            tbAwardPbnldDiscInfo.setValidEtime(awardEtime);
            // For an award this rate is the rule's AMT_PERCENT; for a redeem it is the earlier
            // record's discount, or 100 when that was null.
            tbAwardPbnldDiscInfo.setDiscount(pointCoupon.getDiscountRate());
            tbAwardPbnldDiscInfo.setAccumVal(totalAccuVal);
            // The card's current discount and its dates are kept as the original values, which a
            // later redeem reads back as ORIG_DISCOUNT and its date columns.
            tbAwardPbnldDiscInfo.setOrigDiscount(cardInfo.getDiscount());
            tbAwardPbnldDiscInfo.setOrigDiscountValidSdate(cardInfo.getDiscountValidSdate());
            tbAwardPbnldDiscInfo.setOrigDiscountValidEdate(cardInfo.getDiscountValidEdate());
            tbAwardPbnldDiscInfo.setOrigPreDiscountValidEdate(cardInfo.getPreDiscountValidEdate());

            // Date and time strings are concatenated and compared as numbers, inclusive at both
            // ends; this orders correctly only when every part has a fixed width, since digits of
            // different lengths would compare by size, not by position.
            if ((UsefulAPI.stringToLong(awardSdate.concat(awardStime)) <= UsefulAPI.stringToLong(originalTransactionInfo.getTransDate().concat(originalTransactionInfo.getTransTime()))) &&
                    (UsefulAPI.stringToLong(originalTransactionInfo.getTransDate().concat(originalTransactionInfo.getTransTime())) <= UsefulAPI.stringToLong(awardEdate.concat(awardEtime))))
            {
                // Both branches store the same status; inside the window the Dw fields copy the
                // transaction's merchant, terminal, date, time and refund invoice.
                tbAwardPbnldDiscInfo.setStatus(Status);
                tbAwardPbnldDiscInfo.setDwMerchId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getMerchId());
                tbAwardPbnldDiscInfo.setDwTermId(originalTransactionInfo.getReCalAccuInfo().getInputParams().getTermId());
                // The batch number is always stored empty, inside or outside the window.
                tbAwardPbnldDiscInfo.setDwBatchNo("");
                tbAwardPbnldDiscInfo.setDwTxnDate(originalTransactionInfo.getTransDate());
                tbAwardPbnldDiscInfo.setDwTxnTime(originalTransactionInfo.getTransTime());
                tbAwardPbnldDiscInfo.setDwLmsInvoiceNo(originalTransactionInfo.getRefundCancelLmsInvoiceNo());
            }
            else
            {
                // Outside the validity window every Dw field is stored as an empty string.
                tbAwardPbnldDiscInfo.setStatus(Status);
                tbAwardPbnldDiscInfo.setDwMerchId("");
                tbAwardPbnldDiscInfo.setDwTermId("");
                tbAwardPbnldDiscInfo.setDwBatchNo("");
                tbAwardPbnldDiscInfo.setDwTxnDate("");
                tbAwardPbnldDiscInfo.setDwTxnTime("");
                tbAwardPbnldDiscInfo.setDwLmsInvoiceNo("");
            }
            // The test is always true here, because the manager variable is a fresh local that is
            // still null.
            if (tbAwardPbnldDiscMgr == null) tbAwardPbnldDiscMgr = new TbAwardPbnldDiscMgr(connFromCaller);
            // Logs the generated INSERT text before the insert runs.
            logger.debug("SqlCmd = " + tbAwardPbnldDiscInfo.toInsertSQL());
            // The insert runs on the caller's connection and any SQLException reaches doProcess
            // unhandled.
            tbAwardPbnldDiscMgr.insert(tbAwardPbnldDiscInfo);
        }
    }

    //===============================================================
    private PointCoupon getBonusContentDisc(Connection connFromCaller, double awardUsedAccumVal, double totalAccuVal,
                                            String progId, String ruleId, String progForWhoId, String fixMultPercent,
                                            OriginalTransactionInfo originalTransactionInfo, boolean isRedeem) throws SQLException
    {
        // Builds the coupon for an award or redeem from the first rule-content row, then takes
        // dates and, for redeems, the rate from an earlier PBNLD_DISC row found in up to three
        // tiers: same invoice, else the largest ACCUM_VAL at or above totalAccuVal, else the
        // largest below it. Returns null when no tier matches or a matched row is null;
        // awardUsedAccumVal is not read.
        sqlCmd = "select PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, " +
                "BONUS_QTY, AMT_PERCENT from TB_AWARD_PROG_RULE_CONT where PROG_ID=? and RULE_ID=?";
        Vector<String> params = new Vector<String>();
        params.add(progId);
        params.add(ruleId);
        // Only columns 3, 6 and 7 of the first content row are used: BONUS_ID, BONUS_QTY and
        // AMT_PERCENT.
        Vector ruleCntResult = DbUtil.select(sqlCmd, params, connFromCaller);
        PointCoupon returnPointCoupon = null;
        if (ruleCntResult != null && ruleCntResult.size() > 0)
        {
            // The first rule-content row is used when the rule has several; an empty row returns
            // null, like a missing result.
            Vector ruleCntRecord = (Vector) ruleCntResult.get(0);
            if (ruleCntRecord != null && ruleCntRecord.size() > 0)
            {
                // BONUS_ID becomes the coupon id and is also a key in every PBNLD_DISC lookup
                // below.
                String bonusId = (String) ruleCntRecord.get(3);                        //BONUS_ID
                double bonusQty = ((Number) ruleCntRecord.get(6)).doubleValue();       //BONUS_QTY
                // AMT_PERCENT stays the discount rate for awards; redeem paths replace it with a
                // rate from the earlier record.
                double amtPercent = ((Number) ruleCntRecord.get(7)).doubleValue();     //AMT_PERCENT

                // The coupon is created before any PBNLD_DISC lookup, so it is discarded whenever
                // a later return null is taken.
                returnPointCoupon = new PointCoupon();
                returnPointCoupon.setId(bonusId);

                // 找出同 PROG_ID, RULE_ID, CARD_NO, EXPIRY_DATE, BONUS_ID, LMS_INVOICE_NO 的原始 PBNLD_DISC 檔
                // 取出原 PBNLD 中的 Bonus Date Range
                sqlCmd = "select BONUS_SDATE, BONUS_EDATE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, " +
                        "DISCOUNT, ORIG_DISCOUNT, ORIG_DISCOUNT_VALID_SDATE, ORIG_DISCOUNT_VALID_EDATE, ORIG_PRE_DISCOUNT_VALID_EDATE " +
                        "from TB_AWARD_PBNLD_DISC " +
                        "where PROG_ID = ? " +
                        "and RULE_ID = ? " +
                        "and CARD_NO = ? " +
                        "and EXPIRY_DATE = ? " +
                        "and BONUS_ID = ? " +
                        "and LMS_INVOICE_NO = ?";
                // The parameter vector is cleared before each new query, because it is shared by
                // all three tiers.
                params.clear();
                params.add(progId);
                params.add(ruleId);
                params.add(originalTransactionInfo.getCardNo());
                params.add(originalTransactionInfo.getExpiryDate());
                params.add(bonusId);
                // The first tier matches the transaction's original invoice number, finding the
                // record written for that same purchase.
                params.add(originalTransactionInfo.getLmsInvoiceNo());
                Vector pbnldResult = DbUtil.select(sqlCmd, params, connFromCaller);
                if (pbnldResult != null && pbnldResult.size() > 0)
                {
                    Vector pbnldRecord = (Vector) pbnldResult.get(0);
                    // Only a null first row is checked here; an empty row would fail at the get
                    // calls below.
                    if (pbnldRecord == null)
                    {
                        logger.debug("Can't find the bonus id[" + bonusId + "] from TB_AWARD_PBNLD_DISC");
                        return null;
                    }
                    logger.debug("Get Bonus Valid Date from original PBNLD_DISC transaction ...");
                    // A redeem restores the card's discount from before that award: ORIG_DISCOUNT,
                    // or 100 when null, with the original discount validity dates.
                    if (isRedeem)
                    {
                        //ORIG_DISCOUNT
                        Number origDiscRate = (Number) pbnldRecord.get(7);
                        amtPercent = origDiscRate == null ? 100 : origDiscRate.doubleValue();
                        
                        //ORIG_DISCOUNT_VALID_SDATE
                        returnPointCoupon.setStartDate((String) pbnldRecord.get(8));
                        
                        //ORIG_DISCOUNT_VALID_EDATE
                        returnPointCoupon.setEndDate((String) pbnldRecord.get(9));
                    }
                    else
                    {
                        // An award reuses the bonus date range of the earlier record.
                        returnPointCoupon.setStartDate((String) pbnldRecord.get(0));
                        returnPointCoupon.setEndDate((String) pbnldRecord.get(1));
                    }
                    // These four setters change the shared campaign parameters on the transaction
                    // object, which insertPbnldDisc reads afterwards as the validity window.
                    originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidSdate((String) pbnldRecord.get( 2));
                    originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEdate((String) pbnldRecord.get( 3));
                    originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidStime((String) pbnldRecord.get( 4));
                    originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEtime((String) pbnldRecord.get( 5));
                }
                // 找出同 PROG_ID, RULE_ID, CARD_NO, EXPIRY_DATE, BONUS_ID 並且 STATUS='1' 的 PBNLD_DISC 檔:
                // 取原 PBNLD 中的 Bonus Date Range
                // 若有多個日期區間（不同的回饋階層）則需再依 Amount Range 比較決定那一個 Bonus Date Range
                else
                {
                    // Second tier: only status 1 rows at or after the original transaction's date
                    // and time, with ACCUM_VAL at least the current total; ordering descending and
                    // keeping rownum < 2 returns the row with the largest such ACCUM_VAL.
                    sqlCmd = "select * from " +
                            "(select BONUS_SDATE, BONUS_EDATE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, " +
                            "DISCOUNT, ORIG_DISCOUNT, ORIG_DISCOUNT_VALID_SDATE, ORIG_DISCOUNT_VALID_EDATE, ORIG_PRE_DISCOUNT_VALID_EDATE, rownum " +
                            "from TB_AWARD_PBNLD_DISC " +
                            "where PROG_ID = ? " +
                            "and RULE_ID = ? " +
                            "and CARD_NO = ? " +
                            "and EXPIRY_DATE = ? " +
                            "and BONUS_ID = ? " +
                            "and STATUS = ? " +
                            "and TXN_DATE||TXN_TIME >= ? " +
                            "and ACCUM_VAL >= ? " +
                            "order by ACCUM_VAL desc) " +
                            "where rownum < 2";

                    params.clear();
                    params.add(progId);
                    params.add(ruleId);
                    params.add(originalTransactionInfo.getCardNo());
                    params.add(originalTransactionInfo.getExpiryDate());
                    params.add(bonusId);
                    // Only status 1 rows are eligible, so rows written with X or S by doProcess
                    // are never matched here.
                    params.add("1");
                    // A null original date or time is replaced by an empty string, so the bound
                    // becomes only the part that is present, or empty.
                    params.add((originalTransactionInfo.getOrigTransDate() == null ? "" : originalTransactionInfo.getOrigTransDate()) +
                               (originalTransactionInfo.getOrigTransTime() == null ? "" : originalTransactionInfo.getOrigTransTime()));
                    // The total is bound as text from Double.toString, so 1250 is sent as 1250.0.
                    params.add(Double.toString(totalAccuVal));
                    pbnldResult = DbUtil.select(sqlCmd, params, connFromCaller);
                    if (pbnldResult != null && pbnldResult.size() > 0)
                    {
                        Vector pbnldRecord = (Vector) pbnldResult.get(0);
                        // Skips null row entries; with rownum < 2 the result has at most one row,
                        // so the loop ends after the first.
                        int idx = 1;
                        while (pbnldRecord == null && idx < pbnldResult.size())
                            pbnldRecord = (Vector) pbnldResult.get(idx++);
                        if (pbnldRecord == null)
                        {
                            logger.debug("Can't find the bonus id[" + bonusId + "] from TB_AWARD_PBNLD_DISC");
                            return null;
                        }
                        logger.debug("Get Bonus Valid Date from PBNLD_DISC Award Record (ACCUM_VAL >= CURRENT ACCUM VAL) ...");
                        // Same split as the first tier: ORIG_DISCOUNT and its dates for redeems,
                        // bonus dates for awards.
                        if (isRedeem)
                        {
                            Number origDiscRate = (Number) pbnldRecord.get(7);
                            amtPercent = origDiscRate == null ? 100 : origDiscRate.doubleValue();
                            returnPointCoupon.setStartDate((String) pbnldRecord.get(8));
                            returnPointCoupon.setEndDate((String) pbnldRecord.get(9));
                        }
                        else
                        {
                            returnPointCoupon.setStartDate((String) pbnldRecord.get(0));
                            returnPointCoupon.setEndDate((String) pbnldRecord.get(1));
                        }
                        // As in the first tier, the campaign validity fields are replaced with
                        // this record's values.
                        originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidSdate((String) pbnldRecord.get( 2));
                        originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEdate((String) pbnldRecord.get( 3));
                        originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidStime((String) pbnldRecord.get( 4));
                        originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEtime((String) pbnldRecord.get( 5));
                    }
                    else
                    {
                        // Third tier, used only when no record reaches the current total: the
                        // largest ACCUM_VAL below it under the same status and time filters.
                        sqlCmd = "select * from " +
                                "(select BONUS_SDATE, BONUS_EDATE, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, " +
                                "DISCOUNT, ORIG_DISCOUNT, ORIG_DISCOUNT_VALID_SDATE, ORIG_DISCOUNT_VALID_EDATE, ORIG_PRE_DISCOUNT_VALID_EDATE, rownum " +
                                "from TB_AWARD_PBNLD_DISC " +
                                "where PROG_ID = ? " +
                                "and RULE_ID = ? " +
                                "and CARD_NO = ? " +
                                "and EXPIRY_DATE = ? " +
                                "and BONUS_ID = ? " +
                                "and STATUS = ? " +
                                "and TXN_DATE||TXN_TIME >= ? " +
                                "and ACCUM_VAL < ? " +
                                "order by ACCUM_VAL desc) " +
                                "where rownum < 2";

                        params.clear();
                        params.add(progId);
                        params.add(ruleId);
                        params.add(originalTransactionInfo.getCardNo());
                        params.add(originalTransactionInfo.getExpiryDate());
                        params.add(bonusId);
                        params.add("1");
                        params.add((originalTransactionInfo.getOrigTransDate() == null ? "" : originalTransactionInfo.getOrigTransDate()) +
                                   (originalTransactionInfo.getOrigTransTime() == null ? "" : originalTransactionInfo.getOrigTransTime()));
                        params.add(Double.toString(totalAccuVal));
                        pbnldResult = DbUtil.select(sqlCmd, params, connFromCaller);
                        if (pbnldResult != null && pbnldResult.size() > 0)
                        {
                            Vector pbnldRecord = (Vector) pbnldResult.get(0);
                            int idx = 1;
                            while (pbnldRecord == null && idx < pbnldResult.size())
                                pbnldRecord = (Vector) pbnldResult.get(idx++);
                            if (pbnldRecord == null)
                            {
                                logger.debug("Can't find the bonus id[" + bonusId + "] from TB_AWARD_PBNLD_DISC");
                                return null;
                            }
                            logger.debug("Get Bonus Valid Date from PBNLD_DISC Award Record (ACCUM_VAL < CURRENT ACCUM VAL)...");
                            if (isRedeem)
                            {
                                // Here the redeem rate comes from DISCOUNT (column 6) and the
                                // dates from the bonus columns, not from the ORIG_* columns the
                                // other two tiers use.
                                Number discRate = (Number) pbnldRecord.get(6);
                                amtPercent = discRate == null ? 100 : discRate.doubleValue();
                                returnPointCoupon.setStartDate((String) pbnldRecord.get(0));
                                returnPointCoupon.setEndDate((String) pbnldRecord.get(1));
                            }
                            else
                            {
                                // The award path takes the bonus dates, as in the other tiers.
                                returnPointCoupon.setStartDate((String) pbnldRecord.get(0));
                                returnPointCoupon.setEndDate((String) pbnldRecord.get(1));
                            }
                            // The campaign validity fields are replaced from this record as well.
                            originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidSdate((String) pbnldRecord.get( 2));
                            originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEdate((String) pbnldRecord.get( 3));
                            originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidStime((String) pbnldRecord.get( 4));
                            originalTransactionInfo.reCalAccuInfo.getCampaignParams().setProgValidEtime((String) pbnldRecord.get( 5));
                        }
                        else
                        {
                            // No matching record in any tier returns null, so doProcess writes
                            // nothing for this change.
                            logger.debug("Can't find the bonus id[" + bonusId + "] from TB_AWARD_PBNLD_DISC");
                            return null;
                        }
                    }
                }
                // Quantity is set only for mode F; other modes leave the coupon's quantity unset.
                switch (fixMultPercent.charAt(0))
                {
                    case 'F':
                        logger.debug("bonusQty = " + bonusQty);
                        returnPointCoupon.setQty(bonusQty);
                        break;
                    default:
                        break;
                }

                // Keys are set after the lookups; insertPbnldDisc and checkReachMax read them back
                // from the coupon.
                returnPointCoupon.setProgId(progId);
                returnPointCoupon.setRuleId(ruleId);
                returnPointCoupon.setProgForWhoId(progForWhoId);
                // amtPercent now holds the rule's percent or the rate taken from the earlier
                // record.
                returnPointCoupon.setDiscountRate(amtPercent);
                // An empty start date is replaced with the fixed value 00010101, so the stored
                // range always has a start.
                if (returnPointCoupon.getStartDate() == null || returnPointCoupon.getStartDate().length() == 0)
                {
                    logger.debug("Overwrite SDate to 00010101");
                    returnPointCoupon.setStartDate("00010101");
                }
                // An empty end date takes the original transaction date, which may itself be null.
                if (returnPointCoupon.getEndDate() == null || returnPointCoupon.getEndDate().length() == 0)
                {
                    logger.debug("Overwrite EDate to " + originalTransactionInfo.getOrigTransDate());
                    returnPointCoupon.setEndDate(originalTransactionInfo.getOrigTransDate());
                }
            }
        }
        // Returns null only when the rule content is missing or empty, or through the early
        // returns above.
        return returnPointCoupon;
    } //===== end method getBonusContentDisc()

    /**
     * Returns true when the per-who total award cap, or for period type C the per-cycle cap, is
     * already reached; it returns false when any argument is null, no program row exists, or both
     * caps are zero or unset.
     */
    private boolean checkReachMax(OriginalTransactionInfo originalTransactionInfo, ReCalAwardContent tmpAwardContent, PointCoupon tmpPointCoupon, Connection connFromCaller) throws SQLException
    {
        if (originalTransactionInfo != null && tmpAwardContent != null && tmpPointCoupon != null)
        {
            // This local sqlCmd hides the class field, so these queries do not change the shared
            // text used by the other methods.
            String sqlCmd = "select VALID_SDATE, VALID_EDATE, MAX_WHO_AWARD_CNT, MAX_WHO_CYCLE_AWARD_CNT, PERIOD_TYPE, PERIOD_DTL from TB_AWARD_PROG where PROG_ID = ?";
            Vector<String> params = new Vector<String>();
            params.add(tmpPointCoupon.getProgId());
            Vector progResultList = DbUtil.select(sqlCmd, params, connFromCaller);
            if (progResultList != null && progResultList.size() > 0)
            {
                // The first program row is used; its validity dates bound the total count below.
                Vector progRecordInfo = (Vector) progResultList.get(0);
                String progValidStartDate = (String) progRecordInfo.get(0); // ProgramLevel's valid start date
                String progValidEndDate = (String) progRecordInfo.get(1);   // ProgramLevel's valid end date
                // A null cap becomes 0, and a cap of 0 turns that check off.
                int maxWhoAwardCnt = progRecordInfo.get(2) == null ? 0 : ((Number) progRecordInfo.get( 2)).intValue();
                int maxWhoCycleAwardCnt = progRecordInfo.get(3) == null ? 0 : ((Number) progRecordInfo.get( 3)).intValue();
                String periodType = (String) progRecordInfo.get(4);   // ProgramLevel's period type
                String periodDtl = (String) progRecordInfo.get(5);    // ProgramLevel's period detail

                // Check if who_award_cnt_accumulation reach max
                if (maxWhoAwardCnt > 0)
                {
                    // 回饋筆數 = STATUS 為 0、1 的筆數 減去 STATUS 為 S（扣抵）的筆數
                    sqlCmd = "select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) from TB_AWARD_PBNLD_DISC where PROG_FOR_WHO_ID = ? " +
                            "and PROG_ID = ? and STATUS in (?, ?) and TXN_DATE between ? and ?";
                    // Counted rows are distinct card, expiry and invoice combinations with status
                    // 0 or 1 inside the program's validity dates.
                    params.clear();
                    params.add(tmpPointCoupon.getProgForWhoId());
                    params.add(tmpPointCoupon.getProgId());
                    params.add("0");
                    params.add("1");
                    params.add(progValidStartDate);
                    params.add(progValidEndDate);
                    // DbUtil.getInteger returns the single count value of the query.
                    int positiveCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller); // STATUS 0、1 的 row counts

                    sqlCmd = "select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) from TB_AWARD_PBNLD_DISC where PROG_FOR_WHO_ID = ? " +
                            "and PROG_ID = ? and STATUS = ? and TXN_DATE between ? and ?";
                    params.clear();
                    params.add(tmpPointCoupon.getProgForWhoId());
                    params.add(tmpPointCoupon.getProgId());
                    // Rows with status S, the redeem status written by doProcess, are subtracted
                    // from the count.
                    params.add("S");
                    params.add(progValidStartDate);
                    params.add(progValidEndDate);
                    int negativeCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller); // STATUS S（扣抵）的 row counts

                    // Worked case: 5 awarded and 2 reversed give 3, which reaches a cap of 3 and
                    // returns true.
                    if (positiveCnt - negativeCnt >= maxWhoAwardCnt)
                    {
                        logger.debug("whoAwardCntAccumulationReachMax = true for this campaign (prog_id = '" +
                                tmpPointCoupon.getProgId() + "')!!");
                        return true;
                    }
                }

                // Check if who_cycle_award_cnt_accumulation reach max
                if ("C".equals(periodType) && maxWhoCycleAwardCnt > 0)
                {
                    // The member's birthday is looked up through the card's member and associator
                    // ids, since CampaignChecker.checkDate may use it to place the cycle.
                    sqlCmd = "select a.birthday from tb_associator a, tb_card b where b.card_no = ? and b.expiry_date = ?" +
                            " and b.mem_id = a.mem_id and b.associator_id = a.associator_id";
                    params.clear();
                    params.add(originalTransactionInfo.getCardNo());
                    params.add(originalTransactionInfo.getExpiryDate());
                    // DbUtil.getString returns the single value of the query.
                    String birthday = DbUtil.getString(sqlCmd, params, connFromCaller);

                    // Activation and approval dates are passed empty, so only the transaction,
                    // birthday and program period decide the cycle.
                    DateInfoIn dateInfoIn = new DateInfoIn();
                    dateInfoIn.setTransDate(originalTransactionInfo.getTransDate());
                    dateInfoIn.setTransTime(originalTransactionInfo.getTransTime());
                    dateInfoIn.setCustBirthday(birthday);
                    dateInfoIn.setActiveDate("");
                    dateInfoIn.setCreditActiveDate("");
                    dateInfoIn.setPCode(originalTransactionInfo.getPCode());
                    dateInfoIn.setApprovalDate("");
                    dateInfoIn.setProgId(tmpPointCoupon.getProgId());
                    dateInfoIn.setPeriodType(periodType);
                    dateInfoIn.setPeriodDtl(periodDtl);
                    // Program's valid start date & valid end date
                    dateInfoIn.setValidSdate(progValidStartDate);
                    dateInfoIn.setValidEdate(progValidEndDate);

                    DateInfoOut dateInfoOut = new DateInfoOut();
                    // checkDate fills dateInfoOut with the current cycle's start and end; a false
                    // result skips the cycle cap entirely.
                    boolean checkDateFlag = CampaignChecker.checkDate(dateInfoIn, dateInfoOut, connFromCaller);
                    if (checkDateFlag)
                    {
                        // 週期內回饋筆數 = STATUS 為 0、1 的筆數 減去 STATUS 為 S（扣抵）的筆數
                        sqlCmd = "select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) from TB_AWARD_PBNLD_DISC where PROG_FOR_WHO_ID = ? " +
                                "and PROG_ID = ? and STATUS in (?, ?) and TXN_DATE between ? and ?";
                        params.clear();
                        params.add(tmpPointCoupon.getProgForWhoId());
                        params.add(tmpPointCoupon.getProgId());
                        params.add("0");
                        params.add("1");
                        // The same count pair as for the total cap, but limited to the current
                        // cycle's dates.
                        params.add(dateInfoOut.getCycleProgSdate());
                        params.add(dateInfoOut.getCycleProgEdate());
                        int positiveCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller); // STATUS 0、1 的 row counts

                        sqlCmd = "select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) from TB_AWARD_PBNLD_DISC where PROG_FOR_WHO_ID = ? " +
                                "and PROG_ID = ? and STATUS = ? and TXN_DATE between ? and ?";
                        params.clear();
                        params.add(tmpPointCoupon.getProgForWhoId());
                        params.add(tmpPointCoupon.getProgId());
                        params.add("S");
                        params.add(dateInfoOut.getCycleProgSdate());
                        params.add(dateInfoOut.getCycleProgEdate());
                        int negativeCnt = DbUtil.getInteger(sqlCmd, params, connFromCaller); // STATUS S（扣抵）的 row counts

                        // Same rule as the total cap: net awards in the cycle at or above the cap
                        // return true.
                        if (positiveCnt - negativeCnt >= maxWhoCycleAwardCnt)
                        {
                            logger.debug("whoCycleAwardCntAccumulationReachMax = true for this campaign (prog_id = '" +
                                    tmpPointCoupon.getProgId() + "')!!");
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when neither cap is hit, when no program row exists, or when the cycle date
        // check fails.
        return false;
    }
} //===== end class DiscAccuReCalHandler
