/*
 * For chip mode "C", parses the hex value of message tag 0xff38 into a PointsDatesArea and stores
 * it in the context as the chip counter balance. ChipCounterRedeemFiller later reads that balance
 * for end dates. doActionTest always accepts, and doAction only delegates to doBiz.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.online.AbstractController;

/**
 * <pre>
 * LMS 查詢 晶片卡目前餘額資訊
 * </pre>
 */
public class ChipBalanceFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(ChipBalanceFiller.class);
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");

		doBiz(ctx);
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		String chipMode = ctx.getChipMode();
		// Any other mode, a null mode or an absent tag leaves the balance unset.
		if (chipMode != null && chipMode.equals("C")) {
			// 晶片計次卡之晶片點數資訊
			String chipBalArea = ctx.getLMSMsg().getHexStr(0xff38);
			if(chipBalArea != null){
				PointsDatesArea chipCounterBal = new PointsDatesArea(chipBalArea);
				ctx.setChipCounterBal(chipCounterBal);
			}
		}
	}
}
