/*
 * Records the advice flag sent in the request on the original online transaction, which is matched
 * by the card's number and expiry and by the original invoice number taken from the message.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * 用來update 原交易. ADVICE_FLAG 
 * 此flag代表原始請求M/I messages能否成功傳遞給chip
 */

public class UpdateAdviceFlag implements IBizAction {

	private static final Logger logger = Logger.getLogger(UpdateAdviceFlag.class);
					 
	/**
	 * Returns true, so the update runs on every call.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
		BerTLV tlv = ctx.getLMSMsg();
		// Both values are read as hex strings from the LMS message TLV; tag 0xFF2F carries the
		// original invoice number.
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);//原lms_invoice_no
		String adviceFlag = tlv.getHexStr(0xFF35);
		String sqlUpd = "update TB_ONL_TXN set ADVICE_FLAG=? where CARD_NO=? and EXPIRY_DATE=? and LMS_INVOICE_NO=?" ;

		Vector<String> paramsUpd = new Vector<String>();
		// Only a flag of exactly six characters is stored; a missing or other-length value is
		// written as "000000".
		paramsUpd.add(adviceFlag!=null && adviceFlag.length()==6 ? adviceFlag : "000000");
		paramsUpd.add(ctx.getCardInfo().getCardNo());
		paramsUpd.add(ctx.getCardInfo().getExpiryDate());
		paramsUpd.add(lmsInvoiceNo);
		SqlResult sr = DbUtil.sqlAction(sqlUpd, paramsUpd, ctx.getConnection());
		// The count is only logged; zero matched rows raise no error.
		if(sr != null)
			logger.debug("update org TB_ONL_TXN adviceFlag=" + sr.getRecordCount());
	}

}
