/*
 * Builds the chip counter redemption data from message tag 0xff36 and stores it in the context as
 * the chip counter redemption. Each slot's end date is taken from the chip counter balance already
 * in the context, as stored by ChipBalanceFiller. Unless isZeroAmt is set, each slot's points are
 * copied into its amount.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

/**
 * <pre>
 * LMS 晶片卡(計次卡)餘額贖回
 * </pre>
 */
public class ChipCounterRedeemFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(ChipCounterRedeemFiller.class);
	/**
	 * Per-instance switch read on every doBiz call; setZeroAmt changes it for all later calls on
	 * the same instance.
	 */
	private boolean isZeroAmt = false; //為 true 時不填入金額
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		//晶片Balance domain data
		String chipMode = ctx.getChipMode();
		// server return 訊息
		String chipTxArea = tlv.getHexStr(0xff36);
		
		// A redemption area with no chip mode is rejected with response code 1203. With no area at
		// all, whatever the mode, nothing is done.
		if(chipMode == null &&  chipTxArea != null){
			ctx.setRcode("1203");
			throw new TxException("chipMode == null && chipTxArea != null");
		} else if (chipMode != null && chipTxArea != null) {
			RedeemPointsArea chipCounterRedeem = new RedeemPointsArea(chipTxArea);
			
			PointsDatesArea pda = ctx.getChipCounterBal();
			// Walks slots 0 to getMaxPoint()-1 and reads the balance's end date for every slot in
			// that range.
			for(int i = 0; i < LMSContext.getMaxPoint() ; i++){
				chipCounterRedeem.setEndDate(i, pda.getEdate(i));
				//isZeroAmt 為 false 時，金額以點數填入
				if (!isZeroAmt) {
					chipCounterRedeem.setAmt(i, chipCounterRedeem.getPoint(i));
				}
			}		
			//ISO Message : 晶片卡計次兌換資訊
			ctx.setChipCounterRedeem(chipCounterRedeem);
		}
	}
	
	public boolean isZeroAmt() {
		return isZeroAmt;
	}

	public void setZeroAmt(boolean isZeroAmt) {
		this.isZeroAmt = isZeroAmt;
	}
}
