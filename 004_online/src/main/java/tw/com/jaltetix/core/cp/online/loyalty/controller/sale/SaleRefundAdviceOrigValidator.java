/*
 * Validates a sale refund advice whose original transaction is in the context. It loads the stored
 * online transaction using the card number, the expiry date and the invoice reference from the
 * FF34 original data area. It then derives the LMS processing code from that transaction and
 * checks it against the controller's accepted codes.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * Sale refund orig validator
 *
 */
public class SaleRefundAdviceOrigValidator implements IBizAction {

	/** logger */	
	private static final Logger logger = Logger.getLogger(SaleRefundAdviceOrigValidator.class);
	
	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		if (ctx.getOrigTxnInfo() != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {

		BerTLV tlv = ctx.getLMSMsg();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
		TagFF34 ff34 = new TagFF34(origData);
		// This looks the row up from the message's own reference, not the context's original
		// transaction, so the code is derived from whatever row matches these three keys.
		TbOnlTxnInfo onlTxnInfo = LmsDbUtil.getTbOnlTxn(cardNo, expiryDate, ff34.getInvoiceRefNo(), ctx.getConnection());
		// The first three characters plus '6', for example "1234" to "1236". The result must be
		// numeric for the parseInt below.
		ctx.setLmsPcode(onlTxnInfo.getPCode().substring(0, 3) + '6');
		int[] allowCode = ((BaseController) ctrl).getAcceptLmsProcCodeArray();
		// "1821" is the response code handed to OrigPcodeValidator for this check.
		OrigPcodeValidator.validate(allowCode, Integer.parseInt(ctx.getLmsPcode()), ctx, "1821");
	}

}
