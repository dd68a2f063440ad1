/*
 * Subtracts reversed campaign quantities from the host balance table chosen by the host mode:
 * card, account or customer. doActionTest requires both the reversal output in the context and a
 * host mode. doAction builds one award UPDATE and one redeem UPDATE for that table. It then runs
 * one statement per entry in four groups in turn: award counters, redeem counters, award coupons
 * and redeem coupons. Every statement binds the quantity, the mode's two key values, the bonus id
 * and the bonus start and end dates, in that order.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;

/**
 * Reverses the campaign results on the host balance tables (card, account or customer).
 */
public class ReversalCampaignUpdateBalanceHost implements IBizAction {

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getHostRVAwardCampaignOutput() == null || ctx.getHostMode() == null) return false;
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
			String hostMode = ctx.getHostMode();
			String acctid = ctx.getCardInfo().getAcctId();
			String custid = ctx.getCardInfo().getCustId();
			String regionid = ctx.getCardInfo().getRegionId();
			String cardno = ctx.getCardInfo().getCardNo();
			String expirydate = ctx.getCardInfo().getExpiryDate();
			// Indexed in step with the counter arrays: slot i of each counter array belongs to
			// hostBonusId[i].
			String[] hostBonusId = ctx.getHostBonusId();
			RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();
			// These null checks repeat the doActionTest guard; a null output leaves all four
			// sources null, and then no statement runs.
			PointDateList[] hostRVCounterAward = (rvaco != null) ? rvaco.getCounterAward() : null;
			AwardCouponList hostRVCouponAward = (rvaco != null) ? rvaco.getCouponAward() : null;
			PointDateList[] hostRVCounterRedeem = (rvaco != null) ? rvaco.getCounterRedeem() : null;
			RedeemCouponList hostRVCouponRedeem = (rvaco != null) ? rvaco.getCouponRedeem() : null;

			/* SQL and key parameters by host mode (Card / Acct / Customer) */
			String paramTmp1RV = null;
			// paramTmp1RV and paramTmp2RV fill the second and third placeholders: card number and
			// expiry date for C, account id and region id for A, customer id and region id for U.
			// For any other mode the keys and both SQL strings stay null.
			String paramTmp2RV = null;
			String sqlRedeemRV = null;
			String sqlAwardRV = null;
			if (hostMode.equals("C")) { // Card.
				StringBuffer srb = new StringBuffer();
				// Redeem reversal lowers CR_BONUS_QTY and award reversal lowers DB_BONUS_QTY; all
				// three modes use the same column pairing.
				srb.append("Update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY - ? ");
				srb.append("where A.card_no=? and A.expiry_date=? ");
				srb.append("and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
				StringBuffer sbb = new StringBuffer();
				sbb.append("Update TB_CARD_BAL A set DB_BONUS_QTY = DB_BONUS_QTY - ? ");
				sbb.append("where A.card_no=? and A.expiry_date=? ");
				sbb.append("and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

				paramTmp1RV = cardno;
				paramTmp2RV = expirydate;
				sqlRedeemRV = srb.toString();
				sqlAwardRV = sbb.toString();
			} else if (hostMode.equals("A")) { // Account
				StringBuffer srb = new StringBuffer();
				srb.append("Update TB_ACCT_BAL A set CR_BONUS_QTY = CR_BONUS_QTY - ? ");
				srb.append("where A.acct_id=? and A.region_id=? ");
				srb.append("and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
				StringBuffer sbb = new StringBuffer();
				sbb.append("Update TB_ACCT_BAL A set DB_BONUS_QTY = DB_BONUS_QTY - ? ");
				sbb.append("where A.acct_id=? and A.region_id=? ");
				sbb.append("and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

				paramTmp1RV = acctid;
				paramTmp2RV = regionid;
				sqlRedeemRV = srb.toString();
				sqlAwardRV = sbb.toString();
			} else if (hostMode.equals("U")) { // Customer
				StringBuffer srb = new StringBuffer();
				srb.append("Update TB_CUST_BAL A set CR_BONUS_QTY = CR_BONUS_QTY - ? ");
				srb.append("where A.cust_id=? and A.region_id=? ");
				srb.append("and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");
				StringBuffer sbb = new StringBuffer();
				sbb.append("Update TB_CUST_BAL A set DB_BONUS_QTY = DB_BONUS_QTY - ? ");
				sbb.append("where A.cust_id=? and A.region_id=? ");
				sbb.append("and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

				paramTmp1RV = custid;
				paramTmp2RV = regionid;
				sqlRedeemRV = srb.toString();
				sqlAwardRV = sbb.toString();
			}// mode

			// A new Vector is built for each statement, so no parameters carry over from one row
			// to the next.
			Vector paramsRV = null;

			if (!(hostRVCounterAward == null || ArraysUtil.isEmpty(hostRVCounterAward))) {
				// Every counter row uses the START_DATE system setting as its bonus start date,
				// while the end date comes from each counter entry.
				String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
				// Assumes hostBonusId and the counter array both have at least getMaxPoint()
				// slots. Slots with an empty bonus id or no counter list are skipped. Example:
				// maxPoint 3, ids B1, null and B3, and a two-entry list at slot 0: B1 gets two
				// updates, slot 1 gets none, and slot 2 follows its own list.
				for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
					if (hostBonusId[i] != null && hostBonusId[i].length() > 0
							&& hostRVCounterAward[i] != null) {
						for (int j = 0; j < hostRVCounterAward[i].size(); j++) {
							paramsRV = new Vector();
							paramsRV.add(new Double(hostRVCounterAward[i].get(j).getPoint()));
							paramsRV.add(paramTmp1RV);
							paramsRV.add(paramTmp2RV);
							paramsRV.add(hostBonusId[i]);
							paramsRV.add(sdate);
							paramsRV.add(hostRVCounterAward[i].get(j).getEdate());
							// The result of DbUtil.sqlAction is not read, so the number of balance
							// rows changed is not checked.
							DbUtil.sqlAction(sqlAwardRV, paramsRV, ctx.getConnection());
						}// for j
					}// if
				}// for i
			}// if
			// Walks the counters the same way as the award counters above, but with the redeem
			// statement.
			if (!(hostRVCounterRedeem == null || ArraysUtil.isEmpty(hostRVCounterRedeem))) {
				String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
				for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
					if (hostBonusId[i] != null && hostBonusId[i].length() > 0
							&& hostRVCounterRedeem[i] != null) {
						for (int j = 0; j < hostRVCounterRedeem[i].size(); j++) {
							paramsRV = new Vector();
							paramsRV.add(new Double(hostRVCounterRedeem[i].get(j).getPoint()));
							paramsRV.add(paramTmp1RV);
							paramsRV.add(paramTmp2RV);
							paramsRV.add(hostBonusId[i]);
							paramsRV.add(sdate);
							paramsRV.add(hostRVCounterRedeem[i].get(j).getEdate());
							DbUtil.sqlAction(sqlRedeemRV, paramsRV, ctx.getConnection());
						}// for j
					}// if
				}// for i
			}// if
			// Coupon rows take the bonus id and the start and end dates from the coupon itself
			// rather than START_DATE; null entries are skipped.
			if (!(hostRVCouponAward == null || hostRVCouponAward.isEmpty())) {
				AwardCoupon ac = null;
				for (int i = 0; i < hostRVCouponAward.size(); i++) {
					ac = hostRVCouponAward.get(i);
					if (ac != null) {
						paramsRV = new Vector();
						// The quantity is bound as a Double, the same way as counter points.
						paramsRV.add(new Double(ac.getQty()));
						paramsRV.add(paramTmp1RV);
						paramsRV.add(paramTmp2RV);
						paramsRV.add(ac.getId());
						paramsRV.add(ac.getStartDate());
						paramsRV.add(ac.getEndDate());
						DbUtil.sqlAction(sqlAwardRV, paramsRV, ctx.getConnection());
					}// if
				}// for
			}// if
			// The last group runs with the redeem statement and walks each coupon the same way as
			// the award coupons.
			if (!(hostRVCouponRedeem == null || hostRVCouponRedeem.isEmpty())) {
				RedeemCoupon rc = null;
				for (int i = 0; i < hostRVCouponRedeem.size(); i++) {
					rc = hostRVCouponRedeem.get(i);
					if (rc != null) {
						paramsRV = new Vector();
						paramsRV.add(new Double(rc.getQty()));
						paramsRV.add(paramTmp1RV);
						paramsRV.add(paramTmp2RV);
						paramsRV.add(rc.getId());
						paramsRV.add(rc.getStartDate());
						paramsRV.add(rc.getEndDate());
						DbUtil.sqlAction(sqlRedeemRV, paramsRV, ctx.getConnection());
					}// if
				}// for
			}// if

	}

}
