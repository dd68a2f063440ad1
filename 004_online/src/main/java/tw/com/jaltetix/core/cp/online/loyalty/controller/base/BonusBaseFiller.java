/*
 * Looks up bonus base rows for the card product already stored in the context and records chip and
 * host account modes and bonus ids on it. It then rejects unsupported modes. Nothing happens when
 * the context holds no card info, so a card info filler must run first. Rows tagged C set the chip
 * values and rows tagged H set the host values. A later row with the same tag overwrites an
 * earlier one.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;

/**
 * 從TB_BONUS_BASE查詢資料
 *
 */
public class BonusBaseFiller implements IFiller {
	private static final Logger logger = Logger
			.getLogger(BonusBaseFiller.class);
	
	@Override
	public void doFill(LMSContext ctx) throws SQLException, TxException {
		logger.debug("doFill(LMSContext ctx)");
		if(ctx.getCardInfo() != null){
			// Each row holds a tag at index 0, a mode at index 1 and bonus ids from index 2; it
			// needs at least 2 + getMaxPoint() entries or arraycopy throws.
			String[][] bb = LmsDbUtil.getBonusBase(ctx.getCardInfo().getCardProduct(),ctx.getConnection());
			if(bb != null){
				for(int i = 0; i < bb.length; i++){
					if(bb[i] != null){
						if(bb[i][0] != null && bb[i][0].equals("C")){
							String[] bonusid = new String[LMSContext.getMaxPoint()];
							// Copies exactly getMaxPoint() ids from index 2; with a max of 3, row
							// {C, C, a, b, c} gives ids {a, b, c}.
							System.arraycopy(bb[i], 2, bonusid, 0, bonusid.length);
							ctx.setChipMode(bb[i][1]);
							ctx.setChipBonusId(bonusid);
						}else if (bb[i][0] != null && bb[i][0].equals("H")){
							String[] bonusid = new String[LMSContext.getMaxPoint()];
							System.arraycopy(bb[i], 2, bonusid, 0, bonusid.length);
							ctx.setHostMode(bb[i][1]);
							ctx.setHostBonusId(bonusid);
						}
					}
				}
			}
	
			// Modes are read back from the context, so values it held before this call are
			// validated too.
			String chipMode = ctx.getChipMode();
			String hostMode = ctx.getHostMode();
			if (chipMode != null && !chipMode.equals("C")) {
				ctx.setRcode("1131");// invalid absorption account mode
				throw new TxException("INVALID ABSORPTION ACCOUNT MODE");
			}
			if (hostMode != null && !hostMode.equals("C") && !hostMode.equals("A") && !hostMode.equals("U")) {
				ctx.setRcode("1131");// invalid absorption account mode
				throw new TxException("INVALID ABSORPTION ACCOUNT MODE");
			}
			// One defined mode is enough; both null means no C or H row was found and none was set
			// earlier.
			if (chipMode == null && hostMode == null) {
				ctx.setRcode("1132");// undefind absorption account mode
				throw new TxException("UNDEFIND ABSORPTION ACCOUNT MODE");
			}
		}
	}

}
