package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * 原交易: the TB_ONL_TXN row the message refers to, for the advice, reversal, void and refund
 * actions that read ctx.getOrigTxnInfo(). A reversal (MTI x4xx) undoes the transaction of its own
 * invoice (FF2F); a void, refund or their advice names its original in FF34 (with useOrigData
 * false, as for an advice without FF34, the original is the message's own transaction). No row
 * leaves it null.
 */
public class OrigTxnInfoFiller implements IFiller {
	private static final Logger logger = Logger.getLogger(OrigTxnInfoFiller.class);

	private boolean useOrigData = true;

	public void doFill(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		String invoiceNo = tlv.getHexStr(0xFF2F);
		String origData = tlv.getHexStr(0xFF34);
		boolean isReversal = ctx.getIsoMsg().getMTI().charAt(1) == '4';
		if (!isReversal && useOrigData && origData != null) {
			invoiceNo = new TagFF34(origData).getInvoiceRefNo();
		}
		ctx.setOrigTxnInfo(LmsDbUtil.getTbOnlTxn(ctx.getLMSCardNbr(), ctx.getLMSCardExpirationDate(), invoiceNo,
				ctx.getConnection()));
		logger.debug("original of " + invoiceNo + ": " + (ctx.getOrigTxnInfo() != null));
	}

	public boolean isUseOrigData() {
		return useOrigData;
	}

	public void setUseOrigData(boolean useOrigData) {
		this.useOrigData = useOrigData;
	}
}
