/*
 * Checks a void advice against its original. It runs only when an original was found, requires the
 * original's processing code to be accepted by the controller, and requires the original's
 * terminal id to match the request's.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.online.AbstractController;

public class SaleVoidAdviceOrigValidator implements IBizAction {

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getOrigTxnInfo() != null) {
			return true;
		} else {
			return false;
		}
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {

		int[] allowCode = ((BaseController) ctrl).getAcceptLmsProcCodeArray();
		if (allowCode != null) {
			int pcode = Integer.parseInt(ctx.getOrigTxnInfo().getPCode());
			// The code checked is the original's plus one: an original 7607 is checked as 7608,
			// with rcode 1821 on failure.
			OrigPcodeValidator.validate(allowCode, pcode + 1, ctx,"1821");
		}
		String termid = ctx.getLmsTerminalId();
		// Terminal ids are compared ignoring case; a mismatch gives rcode 1823.
		if (!ctx.getOrigTxnInfo().getTermId().equalsIgnoreCase(termid)) {
			ctx.setRcode("1823");
			throw new TxException("onlTxnInfo.getTermId()!=iso termid");
		}
	}

}
