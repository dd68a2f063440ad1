/*
 * Loads the balance-transfer rows whose new card number and expiry match the card in the context,
 * but only when host mode is "C", and stores them on the context as BalTransferInfo entries.
 * InsertBalTransferDtl and InsertNewBonusBalance later read that host array. doAction only
 * delegates to doBiz, which runs one parameterised select through DbUtil and maps each returned
 * row column by column. The class keeps no state beyond its static logger.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;
import java.util.Vector;

import oracle.sql.ROWID;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

/**
 * Implements both the filler and the action interface, so it runs either through doBiz directly or
 * through doAction.
 */
public class HostBalTransferFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(HostBalTransferFiller.class);

	public HostBalTransferFiller() {
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doActionTest(tw
	 * .com.jaltetix.core.cp.online.loyalty.LMSContext)
	 */
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// Always lets the action run; nothing is checked here.
		return true;
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doAction(tw.com
	 * .jaltetix.online.AbstractController, tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
	 */
	@Override
	public void doAction(AbstractController abstractController, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
		// All the work is in doBiz; the controller argument is not used.
		this.doBiz(ctx);
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller#doBiz(tw.com.
	 * jaltetix.core.cp.online.loyalty.LMSContext)
	 */
	@Override
	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		logger.debug("fillHostBalTransfer(LMSContext ctx)");
		BalTransferInfo[] balTransferInfo = null;
		String hostMode = ctx.getHostMode();
		logger.debug("hostMode = "+hostMode);
		// Any host mode other than exactly "C", including null, leaves the context untouched. So
		// when the query runs, BALANCE_TYPE is always compared with "C".
		if (hostMode == null || !hostMode.equals("C")) {
			return;
		}
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String merchId = ctx.getLmsMerchantId();
		String acqMemId = ctx.getAcquireInfo().getMemId();
		// The acquirer and merchant filters each accept either the real id or a configured
		// fallback id, so a transfer row stored with the fallback id matches whatever acquirer or
		// merchant is in the context. The second argument is the default used when the config has
		// no value.
		String unknowMemId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MEMBER", "00000000");
		String unknowMerchId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MERCH", "000000000000000");
		StringBuffer sql = new StringBuffer();
		sql.append("select ROWID, BALANCE_TYPE, ORIG_BALANCE_ID, ORIG_EXPIRY_DATE, NEW_BALANCE_ID, NEW_EXPIRY_DATE, STATUS");
		sql.append(" from TB_BAL_TRANSFER");
		// Rows are matched on their new balance id and new expiry, so the current card is the
		// destination of the transfer, not its source.
		sql.append(" where BONUS_BASE = 'H' and BALANCE_TYPE = ? and NEW_BALANCE_ID = ? and NEW_EXPIRY_DATE = ?");
		sql.append(" and ACQ_MEM_ID in (?, ?)");
		sql.append(" and MERCH_ID in (?, ?)");
		// Both validity bounds include the host date. Rows with status '0' or 'T' are loaded, but
		// the later steps act only on '0'.
		sql.append(" and VALID_SDATE <= ? and VALID_EDATE >= ? and STATUS in ('0', 'T')");
		// Parameters are bound by position, so this order must follow the placeholders: host mode,
		// card, expiry, two members, two merchants, then the date twice.
		Vector<String> params = new Vector<String>();
		params.add(hostMode);
		params.add(cardNo);
		params.add(expiryDate);
		params.add(acqMemId);
		params.add(unknowMemId);
		params.add(merchId);
		params.add(unknowMerchId);
		params.add(ctx.getHostDate());
		params.add(ctx.getHostDate());
		// DbUtil.select gives one Vector per row, with columns in select-list order, and the index
		// reads below depend on that order. A null result counts as zero rows.
		Vector result = DbUtil.select(sql.toString(), params, ctx.getConnection());
		int numResult = result!=null?result.size():0;
		logger.debug("numResult = "+numResult);
		if (numResult > 0) {
			balTransferInfo = new BalTransferInfo[numResult];
			Vector tmp = null;
			for (int i = 0; i < numResult; i++) {
				tmp = (Vector)result.get(i);
				// A null row leaves a null slot in the array, and the consumers skip null slots.
				if (tmp!=null) {
					balTransferInfo[i] = new BalTransferInfo();
					// The ROWID column may come back as an Oracle ROWID object or already as a
					// String; both end up as its string form, which InsertBalTransferDtl quotes
					// into its id list.
					if (tmp.get(0) instanceof ROWID) {
						balTransferInfo[i].setRowId(((ROWID)tmp.get(0)).stringValue());
					} else {
						balTransferInfo[i].setRowId((String)tmp.get(0));
					}
					balTransferInfo[i].setBalanceType((String)tmp.get(1));
					balTransferInfo[i].setOrigBalanceId((String)tmp.get(2));
					balTransferInfo[i].setOrigExpiryDate((String)tmp.get(3));
					balTransferInfo[i].setNewBalanceId((String)tmp.get(4));
					balTransferInfo[i].setNewExpiryDate((String)tmp.get(5));
					balTransferInfo[i].setStatus((String)tmp.get(6));
					logger.debug("Status = "+(String)tmp.get(6));
				}
			}
			// The context is set only when at least one row came back; with none, any host
			// transfer info it already held stays as it was.
			ctx.setHostBalTransferInfo(balTransferInfo);
		}
	}
}
