/*
 * Applies original-award balance transfers for each transfer entry held in the context. Chip
 * entries are processed first, then host entries. Each entry in status "0" gets three LmsDbUtil
 * calls in a fixed order on the shared connection. doActionTest always returns true, so this
 * action always runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.online.AbstractController;

public class  TransferOriginalAward implements IBizAction{
	
	private static final Logger logger = Logger.getLogger(TransferOriginalAward.class);
	
	/**
	 * Unconditional: no context state is checked.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
			TxException {
		logger.debug("doAction");
		
		//-- Chip file
		BalTransferInfo[] chipBalTransferInfo = ctx.getChipBalTransferInfo();
		// A null chip array counts as zero entries, so the loop is skipped.
		int numchipBalTransfer = chipBalTransferInfo != null ? chipBalTransferInfo.length : 0;
		
		BalTransferInfo chipInfo = null;
		for (int i = 0; i < numchipBalTransfer; i++) {
			chipInfo = chipBalTransferInfo[i];
			// Null entries and entries in any status other than "0" are skipped. getStatus() must
			// not be null.
			if (chipInfo != null && chipInfo.getStatus().equals("0")) {
				// For each entry the order is AwardPbnldTransfer, then AwardCrdpgTransfer, then
				// RedeemPbnldTransfer.
				LmsDbUtil.AwardPbnldTransfer(ctx.getConnection(), chipInfo);
				LmsDbUtil.AwardCrdpgTransfer(ctx.getConnection(), chipInfo);
				LmsDbUtil.RedeemPbnldTransfer(ctx.getConnection(), chipInfo);
			}
		}
		
		//-- Host file
		BalTransferInfo[] hostBalTransferInfo = ctx.getHostBalTransferInfo();
		// A null host array also counts as zero entries.
		int numHostBalTransfer = hostBalTransferInfo != null ? hostBalTransferInfo.length: 0;
		
		BalTransferInfo hostInfo = null;
		for (int i = 0; i < numHostBalTransfer; i++) {
			hostInfo = hostBalTransferInfo[i];
			// Host entries use the same filter and the same three calls as chip entries.
			if (hostInfo != null && hostInfo.getStatus().equals("0")) {
				LmsDbUtil.AwardPbnldTransfer(ctx.getConnection(), hostInfo);
				LmsDbUtil.AwardCrdpgTransfer(ctx.getConnection(), hostInfo);
				LmsDbUtil.RedeemPbnldTransfer(ctx.getConnection(), hostInfo);
			}
			
		}
		
	}
}
