package tw.com.jaltetix.core.cp.online.loyalty.util;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.sale.OrigPcodeValidator;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * Checks that an original transaction may be voided, as SaleVoidOrigValidator does for a void
 * request.
 */
public class VoidUtil {

	/**
	 * The original's pcode plus one must be in allowCode (rcode 1221; a null allowCode skips the
	 * check) and it must come from the requesting terminal (rcode 1224).
	 */
	public static void checkVoid(int[] allowCode, TbOnlTxnInfo onlTxnInfo, LMSContext ctx) throws TxException {
		if (allowCode != null) {
			int pcode = Integer.parseInt(onlTxnInfo.getPCode());
			OrigPcodeValidator.validate(allowCode, pcode + 1, ctx, "1221");
		}
		if (!onlTxnInfo.getTermId().equalsIgnoreCase(ctx.getLmsTerminalId())) {
			ctx.setRcode("1224");
			throw new TxException("onlTxnInfo.getTermId()!=iso termid");
		}
	}
}
