/*
 * Reads the balances a transfer moves out of its source cards and records them on the LMSContext
 * for later steps to use. The chip side and the host side run the same sequence one after the
 * other. Each runs only when its mode is "C" and it has at least one BalTransferInfo entry. For
 * each side, doAction builds bind lists from the entries' original balance ids and expiry dates.
 * It then queries TB_CARD_BAL twice, first for point balances and then for coupon balances, and
 * stores the grouped rows in the context's counter-award and coupon-award holders.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class TransferOriginalBalance implements IBizAction
{
    private static final Logger logger = Logger.getLogger (TransferOriginalBalance.class);

    /**
     * Returns true without reading ctx, so nothing is checked before doAction runs.
     */
    @SuppressWarnings("unchecked")
    public boolean doActionTest (LMSContext ctx) throws SQLException, TxException
    {
        return true;
    }

    @SuppressWarnings("unchecked")
    public void doAction (AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
    {
        logger.debug ("doAction");

        // 取得轉入原因參數
        BalTransferInfo[] chipBalTransferInfo = ctx.getChipBalTransferInfo();      // 晶片原始參數資訊
        // A null array counts as zero entries, so the chip branch below is skipped instead of
        // throwing.
        int numChipInfo = (chipBalTransferInfo != null) ? chipBalTransferInfo.length : 0;
        BalTransferInfo[] hostBalTransferInfo = ctx.getHostBalTransferInfo();      // 後台原始參數資訊
        int numHostInfo = (hostBalTransferInfo != null) ? hostBalTransferInfo.length : 0;

        String chipMode = ctx.getChipMode ();
        // The mode test is an exact, case-sensitive match with "C". A null mode skips the branch.
        if ((chipMode != null) && chipMode.equals ("C") && (numChipInfo > 0))
        {
            // construct cardNo and expiryDate condition for "IN" statement
            StringBuffer cardNoInCond = new StringBuffer();
            StringBuffer expiryDateInCond = new StringBuffer();
            Vector<String> cardNoParams = new Vector<String>();
            Vector<String> expiryDateParams = new Vector<String>();
            // The two counters advance together, once per non-null entry, and only decide when a
            // ", " separator is needed. For entries [A, null, B], each condition becomes "?, ?"
            // and each parameter list holds the values of A and B.
            int cardPosIndex = 0;
            int expiryPosIndex = 0;
            for (int i = 0; i < numChipInfo; i++)
            {
                // Null entries add neither a placeholder nor a parameter, which keeps the
                // placeholder count equal to the parameter count.
                if (chipBalTransferInfo[i] != null)
                {
                    // for cardNo
                    if (cardPosIndex > 0)
                        cardNoInCond.append(", ");
                    cardNoInCond.append ("?");
                    cardNoParams.add (String.valueOf (chipBalTransferInfo[i].getOrigBalanceId()));
                    cardPosIndex++;

                    // for expiryDate
                    if (expiryPosIndex > 0)
                        expiryDateInCond.append(", ");
                    expiryDateInCond.append ("?");
                    expiryDateParams.add (String.valueOf (chipBalTransferInfo[i].getOrigExpiryDate()));
                    expiryPosIndex++;
                }
            }

            // 查詢點數原始狀態並記錄
            StringBuffer pointSql = new StringBuffer ();
            // The loop below reads columns by position: index 0 as the bonus id, index 1 as the
            // summed quantity (a Number), and index 2 as the end date. Reordering this select list
            // means changing those reads too.
            pointSql.append ("select BONUS_ID, SUM(BAL_BONUS_QTY), BONUS_EDATE as BONUS_QTY");
            pointSql.append (" from TB_CARD_BAL");
            pointSql.append (" where CARD_NO in (");
            pointSql.append (cardNoInCond.toString());
            pointSql.append (") and EXPIRY_DATE in (");
            pointSql.append (expiryDateInCond.toString());
            pointSql.append (")");
            // Only balances whose end date is on or after the host date are summed, and only for
            // bonus ids found in TB_BONUS with BONUS_TYPE 'C' and BONUS_NATURE 'P'. Grouping by id
            // and end date yields one row per id per end date.
            pointSql.append (" and BONUS_EDATE >= ? and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='P')");
            pointSql.append (" Group by BONUS_ID, BONUS_EDATE");

            // Bind order must follow placeholder order: all card values, then all expiry values,
            // then the host date. With two entries that is five parameters.
            Vector<String> params = new Vector<String>();
            params.addAll (cardNoParams);
            params.addAll (expiryDateParams);
            params.add (ctx.getHostDate());
            Vector result = DbUtil.select (pointSql.toString(), params, ctx.getConnection());
            int numResult = (result != null) ? result.size() : 0;

            String[] chipBonusId = ctx.getChipBonusId ();
            int numBonusId = (chipBonusId != null) ? chipBonusId.length : 0;
            // The point holder is created and placed in ctx only when rows came back and chip
            // bonus ids are configured. Otherwise the context's chip counter award is left
            // untouched.
            if ((numResult > 0) && (numBonusId > 0))
            {
                logger.debug ("numResult = " + numResult);
                logger.debug ("numBonusId = " + numBonusId);

                PointsDatesArea chipCounterAward = new PointsDatesArea();
                ctx.setChipCounterAward (chipCounterAward);

                Vector tmp = null;
                // Each row is compared with the first four chip bonus ids in order, and the first
                // match picks slot 0 to 3. Rows that match none, or that match only a fifth or
                // later id, are dropped. An id with several end dates gives several rows, and each
                // one calls addPoint and setEdate on the same slot in result order.
                for (int i = 0; i < numResult; i++)
                {
                    tmp = (Vector) result.get(i);
                    if (tmp != null)
                    {
                        String bonusId = (String)tmp.get(0);
                        // The length guard keeps the index inside chipBonusId when fewer than four
                        // ids are configured.
                        if ((numBonusId >= 1) && (bonusId.equals(chipBonusId[0])))
                        {
                            chipCounterAward.addPoint (0, ((Number) tmp.get(1)).doubleValue());
                            chipCounterAward.setEdate (0, (String) tmp.get(2));
                        }
                        else if ((numBonusId >= 2) && (bonusId.equals(chipBonusId[1])))
                        {
                            chipCounterAward.addPoint (1, ((Number) tmp.get(1)).doubleValue());
                            chipCounterAward.setEdate (1, (String) tmp.get(2));
                        }
                        else if ((numBonusId >= 3) && (bonusId.equals(chipBonusId[2])))
                        {
                            chipCounterAward.addPoint (2, ((Number) tmp.get(1)).doubleValue());
                            chipCounterAward.setEdate (2, (String) tmp.get(2));
                        }
                        else if ((numBonusId >= 4) && (bonusId.equals(chipBonusId[3])))
                        {
                            chipCounterAward.addPoint (3, ((Number) tmp.get(1)).doubleValue());
                            chipCounterAward.setEdate (3, (String) tmp.get(2));
                        }
                    }
                }
            }

            // 查詢Coupon原始狀態並記錄
            StringBuffer couponSql = new StringBuffer();
            // Columns are read by position below: id, start date, end date, then the summed
            // quantity at index 3.
            couponSql.append ("select BONUS_ID, BONUS_SDATE, BONUS_EDATE, sum(BAL_BONUS_QTY) as BONUS_QTY");
            couponSql.append(" from TB_CARD_BAL" );
            couponSql.append(" where CARD_NO in (");
            couponSql.append (cardNoInCond.toString());
            couponSql.append (") and EXPIRY_DATE in (");
            couponSql.append (expiryDateInCond.toString());
            couponSql.append (")");
            // Uses the same card, expiry and host-date filter as the points query, but restricted
            // to BONUS_NATURE 'C'. Grouping adds the start date, so each id, start date and end
            // date combination is one row.
            couponSql.append (" and BONUS_EDATE >= ? and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C' and BONUS_NATURE='C')");
            couponSql.append (" Group by BONUS_ID, BONUS_SDATE, BONUS_EDATE");

            // The parameter vector is cleared and refilled in the same order because this query
            // has the same placeholder layout as the points query.
            params.clear();
            params.addAll (cardNoParams);
            params.addAll (expiryDateParams);
            params.add (ctx.getHostDate());
            Vector couponResult = DbUtil.select (couponSql.toString(), params, ctx.getConnection());

            int numCouponResult = (couponResult != null) ? couponResult.size() : 0;
            // The coupon list is created and set in ctx only when at least one coupon row came
            // back.
            if (numCouponResult > 0)
            {
                AwardCouponList chipCouponAwardList = new AwardCouponList();
                ctx.setChipCouponAward (chipCouponAwardList);

                Vector tmp = null;
                for (int i = 0; i < numCouponResult; i++)
                {
                    tmp = (Vector) couponResult.get(i);
                    if (tmp != null)
                    {
                        AwardCoupon awardCoupon = new AwardCoupon ();
                        awardCoupon.setId ((String) tmp.get(0));
                        awardCoupon.setStartDate ((String) tmp.get(1));
                        awardCoupon.setEndDate ((String) tmp.get(2));
                        // The sum arrives as a Number and is stored as a double.
                        awardCoupon.setQty (((Number) tmp.get(3)).doubleValue());
                        chipCouponAwardList.mergeAdd (awardCoupon);
                    }
                }
            }
        }

        // The host side runs whether or not the chip side ran, so one call can fill both sets of
        // context fields.
        String hostMode = ctx.getHostMode();
        if ((hostMode != null) && hostMode.equals ("C") && (numHostInfo > 0))
        {
            // construct cardNo and expiryDate condition for "IN" statement
            StringBuffer cardNoInCond = new StringBuffer();
            StringBuffer expiryDateInCond = new StringBuffer();
            Vector<String> cardNoParams = new Vector<String>();
            Vector<String> expiryDateParams = new Vector<String>();
            int cardPosIndex = 0;
            int expiryPosIndex = 0;
            for (int i = 0; i < numHostInfo; i++)
            {
                if (hostBalTransferInfo[i] != null)
                {
                    // for cardNo
                    if (cardPosIndex > 0)
                        cardNoInCond.append(", ");
                    cardNoInCond.append("?");
                    cardNoParams.add(String.valueOf(hostBalTransferInfo[i].getOrigBalanceId()));
                    cardPosIndex++;

                    // for expiryDate
                    if (expiryPosIndex > 0)
                        expiryDateInCond.append(", ");
                    expiryDateInCond.append ("?");
                    expiryDateParams.add (String.valueOf (hostBalTransferInfo[i].getOrigExpiryDate()));
                    expiryPosIndex++;
                }
            }

            // 查詢點數原始狀態並記錄
            StringBuffer pointSql = new StringBuffer();
            // This column order differs from the chip points query: index 0 is the id, 1 the end
            // date, 2 the summed quantity and 3 the start date. The PointDate construction below
            // depends on these positions.
            pointSql.append ("select BONUS_ID, BONUS_EDATE, SUM(BAL_BONUS_QTY) as BONUS_QTY, BONUS_SDATE");
            pointSql.append (" from TB_CARD_BAL");
            pointSql.append (" where CARD_NO in (");
            pointSql.append (cardNoInCond.toString());
            pointSql.append (") and EXPIRY_DATE in (");
            pointSql.append (expiryDateInCond.toString());
            pointSql.append (")");
            // Restricted to bonus ids with BONUS_TYPE 'H' and BONUS_NATURE 'P'. Grouping by id,
            // end date and start date gives one row per distinct date pair.
            pointSql.append (" and BONUS_EDATE >= ? and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='P')");
            pointSql.append (" Group by BONUS_ID, BONUS_EDATE, BONUS_SDATE");

            Vector<String> params = new Vector<String>();
            params.addAll (cardNoParams);
            params.addAll (expiryDateParams);
            params.add (ctx.getHostDate());
            Vector result = DbUtil.select (pointSql.toString(), params, ctx.getConnection());
            int numResult = (result != null) ? result.size() : 0;

            String[] hostBonusId = ctx.getHostBonusId (); // 後台增點
            int numBonusId = (hostBonusId != null) ? hostBonusId.length : 0;
            // As on the chip side, the holder is set in ctx only when there are both rows and
            // configured host bonus ids.
            if ((numResult > 0) && (numBonusId > 0))
            {
                // Slots are filled lazily, only for bonus ids that have at least one matching row,
                // so unmatched slots stay null. A match on the fourth id writes index 3, so the
                // array needs at least four slots for that case.
                PointDateList[] hostCounterAward = new PointDateList[LMSContext.getMaxPoint()];
                ctx.setHostCounterAward (hostCounterAward);

                Vector tmp = null;
                for (int i = 0; i < numResult; i++)
                {
                    tmp = (Vector) result.get(i);
                    if (tmp != null)
                    {
                        String bonusId = (String)tmp.get(0);
                        // Unlike the chip side, a null entry in hostBonusId is skipped and
                        // matching moves on to the next id.
                        if ((numBonusId >= 1) && (hostBonusId[0] != null) && bonusId.equals(hostBonusId[0]))
                        {
                            if (hostCounterAward[0] == null)
                                hostCounterAward[0] = new PointDateList();
                            // PointDate receives the quantity, start date and end date, taken from
                            // indexes 2, 3 and 1. Each row for this id is passed to the same list
                            // through mergeAdd.
                            hostCounterAward[0].mergeAdd (new PointDate(((Number) tmp.get(2)).doubleValue(), (String) tmp.get(3), (String) tmp.get(1)));
                        }
                        else if ((numBonusId >= 2) && (hostBonusId[1] != null) && bonusId.equals(hostBonusId[1]))
                        {
                            if (hostCounterAward[1] == null)
                                hostCounterAward[1] = new PointDateList ();
                            hostCounterAward[1].mergeAdd (new PointDate(((Number) tmp.get(2)).doubleValue(), (String) tmp.get(3), (String) tmp.get(1)));
                        }
                        else if ((numBonusId >= 3) && (hostBonusId[2] != null) && bonusId.equals(hostBonusId[2]))
                        {
                            if (hostCounterAward[2] == null)
                                hostCounterAward[2] = new PointDateList ();
                            hostCounterAward[2].mergeAdd(new PointDate(((Number) tmp.get(2)).doubleValue(), (String) tmp.get(3), (String) tmp.get(1)));
                        }
                        else if ((numBonusId >= 4) && (hostBonusId[3] != null) && bonusId.equals(hostBonusId[3]))
                        {
                            if (hostCounterAward[3] == null)
                                hostCounterAward[3] = new PointDateList ();
                            hostCounterAward[3].mergeAdd (new PointDate(((Number) tmp.get(2)).doubleValue(), (String) tmp.get(3), (String) tmp.get(1)));
                        }
                    }
                }
            }

            // 查詢Coupon原始狀態並記錄
            StringBuffer couponSql = new StringBuffer();
            couponSql.append ("select BONUS_ID, BONUS_SDATE, BONUS_EDATE, sum(BAL_BONUS_QTY) as BONUS_QTY");
            couponSql.append (" from TB_CARD_BAL" );
            couponSql.append (" where CARD_NO in (");
            couponSql.append (cardNoInCond.toString());
            couponSql.append (") and EXPIRY_DATE in (");
            couponSql.append (expiryDateInCond.toString());
            couponSql.append (")");
            // Restricted to bonus ids with BONUS_TYPE 'H' and BONUS_NATURE 'C'. The filter and
            // parameter order are otherwise the same as in the chip coupon query.
            couponSql.append (" and BONUS_EDATE >= ? and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H' and BONUS_NATURE='C')");
            couponSql.append (" Group by BONUS_ID, BONUS_SDATE, BONUS_EDATE");

            // Cleared and refilled because the coupon query binds the same card, expiry and date
            // values in the same order.
            params.clear();
            params.addAll (cardNoParams);
            params.addAll (expiryDateParams);
            params.add (ctx.getHostDate());
            Vector couponResult = DbUtil.select (couponSql.toString(), params, ctx.getConnection());

            int numCouponResult = (couponResult != null) ? couponResult.size() : 0;
            if (numCouponResult > 0)
            {
                AwardCouponList hostCouponAwardList = new AwardCouponList ();
                ctx.setHostCouponAward (hostCouponAwardList);

                Vector tmp = null;
                for (int i = 0; i < numCouponResult; i++)
                {
                    tmp = (Vector) couponResult.get(i);
                    if (tmp != null)
                    {
                        AwardCoupon awardCoupon = new AwardCoupon ();
                        awardCoupon.setId ((String) tmp.get(0));
                        awardCoupon.setStartDate ((String) tmp.get(1));
                        awardCoupon.setEndDate ((String) tmp.get(2));
                        // The quantity sits at index 3 here, not at index 2 as in the host points
                        // query.
                        awardCoupon.setQty (((Number) tmp.get(3)).doubleValue());
                        hostCouponAwardList.mergeAdd (awardCoupon);
                    }
                }
            }
        }
    }
}
