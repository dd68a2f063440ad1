/*
 * Handles a repair request for a reversal whose original transaction was found, and doActionTest
 * requires the context to hold one. If the original is already in status "9", it only gets its
 * reversal date and time stamped from the host clock, once, and written back. Any other status
 * goes to ReversalUtil.checkReversal with the controller's accepted processing codes.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.repair;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.ReversalUtil;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;

public class ProcessReversalFound implements IBizAction {
	static private final Logger logger = Logger.getLogger(ProcessReversalFound.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if(ctx.getOrigTxnInfo()!=null)
			return true;
		else
			return false;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		//if原狀態(STATUS)為9 還要UPDATE REVERSAL_DATE + REVERSAL_TIME ，如果原來沒有
		if(ctx.getOrigTxnInfo().getStatus().equals("9")){
			// The null check stops a repeated reversal from overwriting the first stamped date and
			// time, and it skips the database write in that case.
			if(ctx.getOrigTxnInfo().getReversalDate() == null){
				ctx.getOrigTxnInfo().setReversalDate(ctx.getHostDate()); //TODO 還是傳入的交易
				ctx.getOrigTxnInfo().setReversalTime(ctx.getHostTime());
				//UPDATE
				TbOnlTxnMgr mgr = new TbOnlTxnMgr(ctx.getConnection());
				mgr.update(ctx.getOrigTxnInfo());
			}

		}else{
			int allowCode[] = ((BaseController)ctrl).getAcceptLmsProcCodeArray();
			ReversalUtil.checkReversal(allowCode, ctx.getOrigTxnInfo(), ctx);
		}

	}

	

}
