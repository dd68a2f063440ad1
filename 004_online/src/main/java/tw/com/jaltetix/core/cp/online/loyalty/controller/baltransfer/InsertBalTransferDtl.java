/*
 * Records in TB_BAL_TRANSFER_DTL, for each bonus balance, what a transfer carries from the
 * original card to the new one. It reads the chip and host transfer arrays from the context (the
 * host array is the one HostBalTransferFiller fills) and handles chip entries before host entries.
 * For each entry with status "0" it copies every unexpired TB_CARD_BAL row of the original card
 * into the detail table with one insert-select. If that insert fails, it adds the current balances
 * to the existing detail rows and then inserts only the rows still missing. Every statement runs
 * on the context's connection.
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
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

public class InsertBalTransferDtl implements IBizAction {
	private static final Logger logger = Logger.getLogger(InsertBalTransferDtl.class);

	public InsertBalTransferDtl() {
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
	public void doAction(AbstractController abstractController, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
		BalTransferInfo[] chipBalTransferInfo = ctx.getChipBalTransferInfo();
		// Either array may be null, and its count is then zero; the action ends at once when both
		// counts are zero.
		int numChipInfo = 0;
		if (chipBalTransferInfo != null) {
			numChipInfo = chipBalTransferInfo.length;
		}
		BalTransferInfo[] hostBalTransferInfo = ctx.getHostBalTransferInfo();
		int numHostInfo = 0;
		if (hostBalTransferInfo != null) {
			numHostInfo = hostBalTransferInfo.length;
		}
		if (numChipInfo <= 0 && numHostInfo <= 0) {
			return;
		}
		// Builds a comma-separated list of quoted row ids from every non-null entry of both
		// arrays. posIndex counts the ids appended so far, so a separator goes only between ids.
		StringBuffer inCond = new StringBuffer();
		int posIndex = 0;
		for (int i=0; i<numChipInfo; i++) {
			if (chipBalTransferInfo[i]!=null) {
				if (posIndex > 0) {
					inCond.append(", ");
				}
				inCond.append("'");
				inCond.append(chipBalTransferInfo[i].getRowId());
				inCond.append("'");
				posIndex++;
			}
		}

		for (int i=0; i<numHostInfo; i++) {
			if (hostBalTransferInfo[i]!=null) {
				if (posIndex > 0) {
					inCond.append(", ");
				}
				inCond.append("'");
				inCond.append(hostBalTransferInfo[i].getRowId());
				inCond.append("'");
				posIndex++;
			}
		}
		// Returns when no id was appended, that is, when every entry in both arrays is null.
		if (inCond.toString().length() <= 0) {
			return;
		}
		// One parameter vector is shared by every statement and cleared before each fill.
		Vector<String> params = new Vector<String>();
		for (int i=0; i<numChipInfo; i++) {
			// Only status "0" entries get detail rows. Entries with status "T" count in the id
			// list above but are skipped here.
			if (chipBalTransferInfo[i]!=null && chipBalTransferInfo[i].getStatus().equals("0")) {
				StringBuffer dtlInsertSql = new StringBuffer();
				dtlInsertSql.append("insert into TB_BAL_TRANSFER_DTL");
				dtlInsertSql.append(" (BONUS_BASE, BALANCE_TYPE, ORIG_BALANCE_ID, NEW_BALANCE_ID");
				dtlInsertSql.append(", ORIG_EXPIRY_DATE, NEW_EXPIRY_DATE, BONUS_ID");
				dtlInsertSql.append(", BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PAR_MON, PAR_DAY)");
				// Tags the copied rows with base 'C' and balance type 'C', keeps BONUS_ID and the
				// bonus dates, and takes BONUS_QTY from the card's current BAL_BONUS_QTY.
				dtlInsertSql.append(" select 'C', 'C', ?, ?, ?, ?, BONUS_ID");
				dtlInsertSql.append(", BONUS_SDATE, BONUS_EDATE, BAL_BONUS_QTY, ?, ?");
				dtlInsertSql.append(" from TB_CARD_BAL");
				dtlInsertSql.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
				// Copies only balances of the original card whose bonus ends on or after the host
				// date and whose bonus is of type 'C'.
				dtlInsertSql.append(" and BONUS_EDATE >= ? and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
				// Binding order follows the placeholders: the four transfer keys, PAR_MON,
				// PAR_DAY, the original card and expiry for the TB_CARD_BAL filter, then the host
				// date.
				params.clear();
				params.add(chipBalTransferInfo[i].getOrigBalanceId());
				params.add(chipBalTransferInfo[i].getNewBalanceId());
				params.add(chipBalTransferInfo[i].getOrigExpiryDate());
				params.add(chipBalTransferInfo[i].getNewExpiryDate());
				params.add(ctx.getParMon());
				params.add(ctx.getParDay());
				params.add(chipBalTransferInfo[i].getOrigBalanceId());
				params.add(chipBalTransferInfo[i].getOrigExpiryDate());
				params.add(ctx.getHostDate());
				
				try {
					DbUtil.sqlAction(dtlInsertSql.toString(), params, ctx.getConnection());
				} catch (SQLException se) {
					logger.debug("insert fail then update TB_BAL_TRANSFER_DTL");
					StringBuffer dtlUpdateSql = new StringBuffer();
					dtlUpdateSql.append("update TB_BAL_TRANSFER_DTL A");
					// Adds the card's current balance to each existing detail row with the same
					// bonus id, bonus dates, original card and expiry. NVL adds 0 when no matching
					// unexpired balance exists. For example, a detail row at 30 with a card
					// balance of 50 becomes 80.
					dtlUpdateSql.append(" set BONUS_QTY = BONUS_QTY +");
					dtlUpdateSql.append(" NVL((");
					dtlUpdateSql.append("select BAL_BONUS_QTY from TB_CARD_BAL B");
					dtlUpdateSql.append(" where A.BONUS_ID = B.BONUS_ID and A.BONUS_SDATE = B.BONUS_SDATE and A.BONUS_EDATE = B.BONUS_EDATE");
					dtlUpdateSql.append(" and A.ORIG_BALANCE_ID = B.CARD_NO and A.ORIG_EXPIRY_DATE = B.EXPIRY_DATE");
					dtlUpdateSql.append(" and B.BONUS_EDATE >= ? and B.BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='C')");
					dtlUpdateSql.append("),0) where BONUS_BASE = 'C' and BALANCE_TYPE = 'C' and ORIG_BALANCE_ID = ? and NEW_BALANCE_ID = ?");
					dtlUpdateSql.append(" and ORIG_EXPIRY_DATE = ? and NEW_EXPIRY_DATE = ?");
					// The host date is bound first because its placeholder sits in the subquery,
					// ahead of the four key placeholders of the outer where.
					params.clear();
					params.add(ctx.getHostDate());
					params.add(chipBalTransferInfo[i].getOrigBalanceId());
					params.add(chipBalTransferInfo[i].getNewBalanceId());
					params.add(chipBalTransferInfo[i].getOrigExpiryDate());
					params.add(chipBalTransferInfo[i].getNewExpiryDate());
					SqlResult sr = DbUtil.sqlAction(dtlUpdateSql.toString(), params, ctx.getConnection());
					// The update count is only logged and does not change what follows.
					if (sr!=null) {
						logger.debug("update count = "+sr.getRecordCount());
					}
					// Inserts the balance rows that have no detail row yet for this transfer.
					dtlInsertSql.append(" and not exists (select 1 from TB_BAL_TRANSFER_DTL D where D.BONUS_BASE = 'C' and D.BALANCE_TYPE = 'C'");
					dtlInsertSql.append(" and D.ORIG_BALANCE_ID = ? and D.NEW_BALANCE_ID = ? and D.ORIG_EXPIRY_DATE = ? and D.NEW_EXPIRY_DATE = ?");
					dtlInsertSql.append(" and D.BONUS_ID = TB_CARD_BAL.BONUS_ID and D.BONUS_SDATE = TB_CARD_BAL.BONUS_SDATE and D.BONUS_EDATE = TB_CARD_BAL.BONUS_EDATE)");
					// The nine parameters of the first insert come first, then the four transfer
					// keys for the not-exists check, in the order the clauses were appended.
					params.clear();
					params.add(chipBalTransferInfo[i].getOrigBalanceId());
					params.add(chipBalTransferInfo[i].getNewBalanceId());
					params.add(chipBalTransferInfo[i].getOrigExpiryDate());
					params.add(chipBalTransferInfo[i].getNewExpiryDate());
					params.add(ctx.getParMon());
					params.add(ctx.getParDay());
					params.add(chipBalTransferInfo[i].getOrigBalanceId());
					params.add(chipBalTransferInfo[i].getOrigExpiryDate());
					params.add(ctx.getHostDate());
					params.add(chipBalTransferInfo[i].getOrigBalanceId());
					params.add(chipBalTransferInfo[i].getNewBalanceId());
					params.add(chipBalTransferInfo[i].getOrigExpiryDate());
					params.add(chipBalTransferInfo[i].getNewExpiryDate());
					// Rows the update just changed already exist, so the not-exists check leaves
					// them out and each balance row is counted once on this path.
					DbUtil.sqlAction(dtlInsertSql.toString(), params, ctx.getConnection());
				}
			}
		}

		// Host entries go through the same insert, update and re-insert steps with base 'H' and
		// bonus type 'H'; the balance type stays 'C'.
		for (int i=0; i<numHostInfo; i++) {
			if (hostBalTransferInfo[i]!=null && hostBalTransferInfo[i].getStatus().equals("0")) {
				StringBuffer dtlInsertSql = new StringBuffer();
				dtlInsertSql.append("insert into TB_BAL_TRANSFER_DTL");
				dtlInsertSql.append(" (BONUS_BASE, BALANCE_TYPE, ORIG_BALANCE_ID, NEW_BALANCE_ID");
				dtlInsertSql.append(", ORIG_EXPIRY_DATE, NEW_EXPIRY_DATE, BONUS_ID");
				dtlInsertSql.append(", BONUS_SDATE, BONUS_EDATE, BONUS_QTY, PAR_MON, PAR_DAY)");
				dtlInsertSql.append(" select 'H', 'C', ?, ?, ?, ?, BONUS_ID");
				dtlInsertSql.append(", BONUS_SDATE, BONUS_EDATE, BAL_BONUS_QTY, ?, ?");
				dtlInsertSql.append(" from TB_CARD_BAL");
				dtlInsertSql.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
				dtlInsertSql.append(" and BONUS_EDATE >= ? and BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
				params.clear();
				params.add(hostBalTransferInfo[i].getOrigBalanceId());
				params.add(hostBalTransferInfo[i].getNewBalanceId());
				params.add(hostBalTransferInfo[i].getOrigExpiryDate());
				params.add(hostBalTransferInfo[i].getNewExpiryDate());
				params.add(ctx.getParMon());
				params.add(ctx.getParDay());
				params.add(hostBalTransferInfo[i].getOrigBalanceId());
				params.add(hostBalTransferInfo[i].getOrigExpiryDate());
				params.add(ctx.getHostDate());
				
				try {
					DbUtil.sqlAction(dtlInsertSql.toString(), params, ctx.getConnection());
				} catch (SQLException se) {
					logger.debug("insert fail then update TB_BAL_TRANSFER_DTL");
					StringBuffer dtlUpdateSql = new StringBuffer();
					dtlUpdateSql.append("update TB_BAL_TRANSFER_DTL A");
					dtlUpdateSql.append(" set BONUS_QTY = BONUS_QTY +");
					dtlUpdateSql.append(" NVL((");
					dtlUpdateSql.append("select BAL_BONUS_QTY from TB_CARD_BAL B");
					dtlUpdateSql.append(" where A.BONUS_ID = B.BONUS_ID and A.BONUS_SDATE = B.BONUS_SDATE and A.BONUS_EDATE = B.BONUS_EDATE");
					dtlUpdateSql.append(" and A.ORIG_BALANCE_ID = B.CARD_NO and A.ORIG_EXPIRY_DATE = B.EXPIRY_DATE");
					// Unlike the chip update, only bonuses of type 'H' add to the quantity.
					dtlUpdateSql.append(" and B.BONUS_EDATE >= ? and B.BONUS_ID in (select BONUS_ID from TB_BONUS where BONUS_TYPE='H')");
					dtlUpdateSql.append("),0) where BONUS_BASE = 'H' and BALANCE_TYPE = 'C' and ORIG_BALANCE_ID = ? and NEW_BALANCE_ID = ?");
					dtlUpdateSql.append(" and ORIG_EXPIRY_DATE = ? and NEW_EXPIRY_DATE = ?");
					params.clear();
					params.add(ctx.getHostDate());
					params.add(hostBalTransferInfo[i].getOrigBalanceId());
					params.add(hostBalTransferInfo[i].getNewBalanceId());
					params.add(hostBalTransferInfo[i].getOrigExpiryDate());
					params.add(hostBalTransferInfo[i].getNewExpiryDate());
					SqlResult sr = DbUtil.sqlAction(dtlUpdateSql.toString(), params, ctx.getConnection());
					if (sr!=null) {
						logger.debug("update count = "+sr.getRecordCount());
					}
					dtlInsertSql.append(" and not exists (select 1 from TB_BAL_TRANSFER_DTL D where D.BONUS_BASE = 'H' and D.BALANCE_TYPE = 'C'");
					dtlInsertSql.append(" and D.ORIG_BALANCE_ID = ? and D.NEW_BALANCE_ID = ? and D.ORIG_EXPIRY_DATE = ? and D.NEW_EXPIRY_DATE = ?");
					dtlInsertSql.append(" and D.BONUS_ID = TB_CARD_BAL.BONUS_ID and D.BONUS_SDATE = TB_CARD_BAL.BONUS_SDATE and D.BONUS_EDATE = TB_CARD_BAL.BONUS_EDATE)");
					params.clear();
					params.add(hostBalTransferInfo[i].getOrigBalanceId());
					params.add(hostBalTransferInfo[i].getNewBalanceId());
					params.add(hostBalTransferInfo[i].getOrigExpiryDate());
					params.add(hostBalTransferInfo[i].getNewExpiryDate());
					params.add(ctx.getParMon());
					params.add(ctx.getParDay());
					params.add(hostBalTransferInfo[i].getOrigBalanceId());
					params.add(hostBalTransferInfo[i].getOrigExpiryDate());
					params.add(ctx.getHostDate());
					params.add(hostBalTransferInfo[i].getOrigBalanceId());
					params.add(hostBalTransferInfo[i].getNewBalanceId());
					params.add(hostBalTransferInfo[i].getOrigExpiryDate());
					params.add(hostBalTransferInfo[i].getNewExpiryDate());
					// If this statement fails, the exception ends the action and the remaining
					// host entries are left unprocessed.
					DbUtil.sqlAction(dtlInsertSql.toString(), params, ctx.getConnection());
				}
			}
		}
	}
}
