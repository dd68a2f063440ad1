/*
 * Creates the bonus balances of each transfer's new card from the unexpired balances of its
 * original card, first for chip transfer entries and then for host entries. For each entry with
 * status "0" it reads TB_CARD_BAL through TbCardBalMgr using a where clause built as text. Each
 * fetched row is rewritten to the new card and expiry, with the whole amount as credit and a zero
 * balance, and then inserted. If the insert fails, the amount is added to the credit of the row
 * already there.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.mgr.TbCardBalMgr;
import tw.com.jaltetix.util.DbUtil;

public class InsertNewBonusBalance implements IBizAction {
	private static final Logger logger = Logger.getLogger(InsertNewBonusBalance.class);

	public InsertNewBonusBalance() {
	}

	/**
	 * Doubles each single quote so that a value can sit inside a quoted SQL literal; for example
	 * ab'c becomes ab''c. Null is returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/* (non-Javadoc)
	 * @see
	 * tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doActionTest(
	 * tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
	 */
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// Always lets the action run.
		return true;
	}

	/* (non-Javadoc)
	 * @see
	 * tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doAction
	 * (tw.com.jaltetix.online.AbstractController,
	 * tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
	 */
	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
		BalTransferInfo[] balTransferInfo = ctx.getChipBalTransferInfo();
		int numBalTransferInfo = 0;
		if (balTransferInfo != null) {
			numBalTransferInfo = balTransferInfo.length;
		}
		// When the chip array is null or empty, only this pass is skipped; the host pass below
		// still runs.
		if (numBalTransferInfo > 0) {
			BalTransferInfo chipTransferInfo = null;
			TbCardBalMgr tbCardBalMgr = new TbCardBalMgr(ctx.getConnection());
			TbCardBalInfo chipCardBalInfo = null;
			Vector<String> params = new Vector<String>();
			for (int i=0; i<numBalTransferInfo; i++) {
				chipTransferInfo = balTransferInfo[i];
				// Skips null entries and any status other than "0".
				if (chipTransferInfo==null || !chipTransferInfo.getStatus().equals("0")) {
					continue;
				}
				// queryMultiple gets the where clause as one string, so the card and expiry are
				// escaped before they are quoted. The host date is appended unquoted.
				StringBuffer chipWhereCond = new StringBuffer();
				chipWhereCond.append(" CARD_NO='");
				chipWhereCond.append(escapeLiteral(chipTransferInfo.getOrigBalanceId()));
				chipWhereCond.append("' and EXPIRY_DATE='");
				chipWhereCond.append(escapeLiteral(chipTransferInfo.getOrigExpiryDate()));
				chipWhereCond.append("' and BONUS_EDATE >= ");
				chipWhereCond.append(ctx.getHostDate());
				chipWhereCond.append(" and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
				Vector result = new Vector();
				tbCardBalMgr.queryMultiple(chipWhereCond.toString(), result);
				int numResult = result!=null?result.size():0;
				for (int j=0; j<numResult; j++) {
					chipCardBalInfo = (TbCardBalInfo)result.get(j);
					if (chipCardBalInfo!=null) {
						// The balance is read before the setters below because setBalBonusQty(0)
						// overwrites it on the same object.
						double bal = chipCardBalInfo.getBalBonusQty().doubleValue();
						try {
							// The fetched object becomes the new row. For example, an old balance
							// of 120 gives a new-card row with balance 0, credit 120 and debit 0,
							// keeping the bonus id and dates.
							chipCardBalInfo.setCardNo(chipTransferInfo.getNewBalanceId());
							chipCardBalInfo.setExpiryDate(chipTransferInfo.getNewExpiryDate());
							chipCardBalInfo.setBalBonusQty(0);
							chipCardBalInfo.setCrBonusQty(bal);
							chipCardBalInfo.setDbBonusQty(0);
							tbCardBalMgr.insert(chipCardBalInfo);
						} catch (SQLException se) {
							logger.debug("CHIP : insert fail then update TB_CARD_BAL");
							StringBuffer updateSql = new StringBuffer();
							updateSql.append("update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY + ?");
							updateSql.append(" where CARD_NO = ? and EXPIRY_DATE = ? and BONUS_SDATE = ? and BONUS_EDATE = ?");
							updateSql.append(" and BONUS_ID = ?");
							params.clear();
							// The amount is bound as its Double.toString text, for example
							// "120.0".
							params.add(Double.toString(bal));
							// getCardNo and getExpiryDate already return the new card's values,
							// set before the insert, so the update targets the new card's row.
							params.add(chipCardBalInfo.getCardNo());
							params.add(chipCardBalInfo.getExpiryDate());
							params.add(chipCardBalInfo.getBonusSdate());
							params.add(chipCardBalInfo.getBonusEdate());
							params.add(chipCardBalInfo.getBonusId());
							DbUtil.sqlAction(updateSql.toString(), params, ctx.getConnection());
						}
					}
				}
			}
		}

		// Host entries are handled the same way but match bonuses of type 'H'. This pass creates
		// its own TbCardBalMgr and parameter vector.
		balTransferInfo = ctx.getHostBalTransferInfo();
		numBalTransferInfo = 0;
		if (balTransferInfo != null) {
			numBalTransferInfo = balTransferInfo.length;
		}
		if (numBalTransferInfo > 0) {
			BalTransferInfo hostTransferInfo = null;
			TbCardBalMgr tbCardBalMgr = new TbCardBalMgr(ctx.getConnection());
			TbCardBalInfo hostCardBalInfo = null;
			Vector<String> params = new Vector<String>();
			for (int i=0; i<numBalTransferInfo; i++) {
				hostTransferInfo = balTransferInfo[i];
				if (hostTransferInfo==null || !hostTransferInfo.getStatus().equals("0")) {
					continue;
				}
				StringBuffer chipWhereCond = new StringBuffer();
				chipWhereCond.append(" CARD_NO='");
				chipWhereCond.append(escapeLiteral(hostTransferInfo.getOrigBalanceId()));
				chipWhereCond.append("' and EXPIRY_DATE='");
				chipWhereCond.append(escapeLiteral(hostTransferInfo.getOrigExpiryDate()));
				chipWhereCond.append("' and BONUS_EDATE >= ");
				chipWhereCond.append(ctx.getHostDate());
				chipWhereCond.append(" and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				Vector result = new Vector();
				tbCardBalMgr.queryMultiple(chipWhereCond.toString(), result);
				int numResult = result!=null?result.size():0;
				for (int j=0; j<numResult; j++) {
					hostCardBalInfo = (TbCardBalInfo)result.get(j);
					if (hostCardBalInfo!=null) {
						double bal = hostCardBalInfo.getBalBonusQty().doubleValue();
						try {
							hostCardBalInfo.setCardNo(hostTransferInfo.getNewBalanceId());
							hostCardBalInfo.setExpiryDate(hostTransferInfo.getNewExpiryDate());
							hostCardBalInfo.setBalBonusQty(0);
							hostCardBalInfo.setCrBonusQty(bal);
							hostCardBalInfo.setDbBonusQty(0);
							tbCardBalMgr.insert(hostCardBalInfo);
						} catch (SQLException se) {
							logger.debug("HOST : insert fail then update TB_CARD_BAL");
							StringBuffer updateSql = new StringBuffer();
							updateSql.append("update TB_CARD_BAL set CR_BONUS_QTY = CR_BONUS_QTY + ?");
							updateSql.append(" where CARD_NO = ? and EXPIRY_DATE = ? and BONUS_SDATE = ? and BONUS_EDATE = ?");
							updateSql.append(" and BONUS_ID = ?");
							params.clear();
							params.add(Double.toString(bal));
							params.add(hostCardBalInfo.getCardNo());
							params.add(hostCardBalInfo.getExpiryDate());
							params.add(hostCardBalInfo.getBonusSdate());
							params.add(hostCardBalInfo.getBonusEdate());
							params.add(hostCardBalInfo.getBonusId());
							// Errors from this update are not caught; they end the action and
							// leave later entries unprocessed.
							DbUtil.sqlAction(updateSql.toString(), params, ctx.getConnection());
						}
					}
				}
			}
		}
	}
}
