/*
 * Applies a host-side campaign result to the stored bonus balances of a card, an account or a
 * customer. doActionTest lets the step run only when the context holds both a campaign output and
 * a host mode. doAction then uses the host mode to pick the balance table and its two key values.
 * It runs one parameterized update per counter or coupon entry on the context's connection.
 * Awarded quantities are added to CR_BONUS_QTY and redeemed quantities to DB_BONUS_QTY, each on
 * the row matched by key, bonus id, start date and end date.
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

public class RVCampaignUpdateBalanceHost implements IBizAction {

	/**
	 * True only when both the campaign output and the host mode are non-null; doAction compares
	 * the mode with equals, so a null mode would fail there.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getHostRVAwardCampaignOutput() != null
				&& ctx.getHostMode() != null)
			return true;
		else
			return false;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		String hostMode = ctx.getHostMode();
		String acctid = ctx.getCardInfo().getAcctId();
		String custid = ctx.getCardInfo().getCustId();
		String regionid = ctx.getCardInfo().getRegionId();
		String cardno = ctx.getCardInfo().getCardNo();
		String expirydate = ctx.getCardInfo().getExpiryDate();
		String[] hostBonusId = ctx.getHostBonusId();
		RVAwardCampaignOutput rvaco = ctx.getHostRVAwardCampaignOutput();
		PointDateList[] hostRVCounterAward = (rvaco != null) ? rvaco
				.getCounterAward() : null;
		AwardCouponList hostRVCouponAward = (rvaco != null) ? rvaco
				.getCouponAward() : null;
		PointDateList[] hostRVCounterRedeem = (rvaco != null) ? rvaco
				.getCounterRedeem() : null;
		RedeemCouponList hostRVCouponRedeem = (rvaco != null) ? rvaco
				.getCouponRedeem() : null;

		// The two key values fill the second and third placeholders of whichever statements the
		// host mode selects; for mode A they become the account id and the region id.
		String paramTmp1RV = null;
		String paramTmp2RV = null;
		String sqlRedeemRV = null;
		String sqlAwardRV = null;

		// host mode: C = card, A = account, U = customer
		if (hostMode.equals("C")) {
			StringBuffer sqlRedeemCRV = new StringBuffer();
			// Redeem and award statements share one placeholder order: quantity, first key, second
			// key, bonus id, start date, end date; every parameter vector below is built in that
			// order.
			sqlRedeemCRV.append("Update TB_CARD_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ? ");
			sqlRedeemCRV.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

			StringBuffer sqlAwardCRV = new StringBuffer();
			sqlAwardCRV.append("Update TB_CARD_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ? ");
			sqlAwardCRV.append("where A.card_no=? and A.expiry_date=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

			paramTmp1RV = cardno;
			paramTmp2RV = expirydate;

			sqlRedeemRV = sqlRedeemCRV.toString();
			sqlAwardRV = sqlAwardCRV.toString();
		} else if (hostMode.equals("A")) {
			StringBuffer sqlRedeemARV = new StringBuffer();
			sqlRedeemARV.append("Update TB_ACCT_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ? ");
			sqlRedeemARV.append("where A.acct_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

			StringBuffer sqlAwardARV = new StringBuffer();
			sqlAwardARV.append("Update TB_ACCT_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ? ");
			sqlAwardARV.append("where A.acct_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

			paramTmp1RV = acctid;
			paramTmp2RV = regionid;

			sqlRedeemRV = sqlRedeemARV.toString();
			sqlAwardRV = sqlAwardARV.toString();
		} else if (hostMode.equals("U")) {
			StringBuffer sqlRedeemURV = new StringBuffer();
			sqlRedeemURV.append("Update TB_CUST_BAL A set DB_BONUS_QTY = DB_BONUS_QTY + ? ");
			sqlRedeemURV.append("where A.cust_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

			StringBuffer sqlAwardURV = new StringBuffer();
			sqlAwardURV.append("Update TB_CUST_BAL A set CR_BONUS_QTY = CR_BONUS_QTY + ? ");
			sqlAwardURV.append("where A.cust_id=? and A.region_id=? and A.bonus_id=? and A.bonus_sdate=? and A.bonus_edate=?");

			paramTmp1RV = custid;
			paramTmp2RV = regionid;

			sqlRedeemRV = sqlRedeemURV.toString();
			sqlAwardRV = sqlAwardURV.toString();
		}

		// A new vector is built for each update, so parameters from a previous entry never carry
		// over.
		Vector paramsRV = null;

		if (hostRVCounterAward != null
				&& !ArraysUtil.isEmpty(hostRVCounterAward)) {
			// Counter entries carry only an end date, so every counter update binds the start date
			// from the START_DATE system setting, read once per block.
			String sdate = CacheTbSysConfig.getInstance().getValue(
					"START_DATE");
			// Slot i of hostBonusId pairs with slot i of the counter array; slots with a null or
			// empty bonus id are skipped, and hostBonusId must hold at least getMaxPoint() slots
			// or indexing throws.
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				if (hostBonusId[i] != null && hostBonusId[i].length() > 0) {
					if (hostRVCounterAward[i] != null) {
						// Each element is its own balance row by end date; for example, two
						// elements of 100 points with different end dates give two updates, each
						// adding 100 to CR_BONUS_QTY of its own row.
						for (int j = 0; j < hostRVCounterAward[i].size(); j++) {
							paramsRV = new Vector();
							paramsRV.add(hostRVCounterAward[i].get(j).getPoint());
							paramsRV.add(paramTmp1RV);
							paramsRV.add(paramTmp2RV);
							paramsRV.add(hostBonusId[i]);
							paramsRV.add(sdate);
							paramsRV.add(hostRVCounterAward[i].get(j).getEdate());
							// No commit or rollback is issued in this method, so the updates stay
							// within whatever transaction the context's connection is in.
							DbUtil.sqlAction(sqlAwardRV, paramsRV,
									ctx.getConnection());
						}
					}
				}
			}
		}
		if (hostRVCounterRedeem != null
				&& !ArraysUtil.isEmpty(hostRVCounterRedeem)) {
			String sdate = CacheTbSysConfig.getInstance().getValue(
					"START_DATE");

			// Same slot pairing as the award loop, but each point value is added to DB_BONUS_QTY
			// through the redeem statement.
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				if (hostBonusId[i] != null && hostBonusId[i].length() > 0) {
					if (hostRVCounterRedeem[i] != null) {
						for (int j = 0; j < hostRVCounterRedeem[i].size(); j++) {
							paramsRV = new Vector();
							paramsRV.add(hostRVCounterRedeem[i].get(j).getPoint());
							paramsRV.add(paramTmp1RV);
							paramsRV.add(paramTmp2RV);
							paramsRV.add(hostBonusId[i]);
							paramsRV.add(sdate);
							paramsRV.add(hostRVCounterRedeem[i].get(j)
									.getEdate());
							DbUtil.sqlAction(sqlRedeemRV, paramsRV,
									ctx.getConnection());
						}
					}
				}
			}
		}
		// Coupons carry their own id and start and end dates, so unlike counters they need no
		// bonus-id slot or START_DATE lookup; null entries in the list are skipped.
		if (hostRVCouponAward != null && !hostRVCouponAward.isEmpty()) {
			AwardCoupon ac = null;
			for (int i = 0; i < hostRVCouponAward.size(); i++) {
				ac = hostRVCouponAward.get(i);
				if (ac != null) {
					paramsRV = new Vector();
					paramsRV.add(ac.getQty());
					paramsRV.add(paramTmp1RV);
					paramsRV.add(paramTmp2RV);
					paramsRV.add(ac.getId());
					paramsRV.add(ac.getStartDate());
					paramsRV.add(ac.getEndDate());
					DbUtil.sqlAction(sqlAwardRV, paramsRV, ctx.getConnection());
				}
			}
		}
		// Coupon redemptions use the redeem statement, adding each quantity to DB_BONUS_QTY of the
		// row matching the coupon's id and dates.
		if (hostRVCouponRedeem != null && !hostRVCouponRedeem.isEmpty()) {
			RedeemCoupon rc = null;
			for (int i = 0; i < hostRVCouponRedeem.size(); i++) {
				rc = hostRVCouponRedeem.get(i);
				if (rc != null) {
					paramsRV = new Vector();
					paramsRV.add(rc.getQty());
					paramsRV.add(paramTmp1RV);
					paramsRV.add(paramTmp2RV);
					paramsRV.add(rc.getId());
					paramsRV.add(rc.getStartDate());
					paramsRV.add(rc.getEndDate());
					DbUtil.sqlAction(sqlRedeemRV, paramsRV, ctx.getConnection());
				}
			}
		}
	}

}
