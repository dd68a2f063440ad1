/*
 * Marks a card's matching appoint-reload grants as used for the current transaction. doAction
 * delegates to doBiz, which updates TB_APPOINT_RELOAD using the same filters ProcessAppointReload
 * uses to select grants. doBiz records the host date, host time and LMS invoice number;
 * ProcessReversalFound later matches that invoice number to undo the change.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.pointreload;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.util.DbUtil;

public class UpdateAppointReloadStatus implements IBizFiller, IBizAction {

	private static final Logger logger = Logger.getLogger(UpdateAppointReloadStatus.class);
	
	public UpdateAppointReloadStatus() {
	}
	
	/* 
	 * 執行業務動作測試.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// Always allows the action.
		return true;
	}
	
	/* 
	 * 執行業務動作.
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}
	
	/* 
	 * 執行業務動作.
	 */
	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		// 取得交易相關資料.
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		// 商家代碼.
		String merchId = ctx.getLmsMerchantId();
		// 特約機構代碼.
		String acqMemId = ctx.getAcquireInfo().getMemId();
		// 卡號
		TbCardInfo cardInfo = ctx.getCardInfo();
		String cardNo = cardInfo.getCardNo();
		String expiryDate = cardInfo.getExpiryDate();

		// LMS交易序號.
		String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(0xFF2F);

		// 取得未知的memId跟merchId.
		String unknowMemId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MEMBER", "00000000");
		String unknowMerchId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MERCH", "000000000000000");

		StringBuffer sql = new StringBuffer();
		sql.append("update TB_APPOINT_RELOAD");
		sql.append(" set STATUS = '1', DW_TXN_DATE = ?, DW_TXN_TIME = ?, DW_LMS_INVOICE_NO = ?");
		sql.append(" where BALANCE_TYPE = 'C'");
		// STATUS = '0' in the filter leaves rows that are already used alone, so a repeated call
		// does not overwrite a recorded invoice number.
		sql.append(" and BALANCE_ID = ? and EXPIRY_DATE = ? and STATUS = '0'");
		sql.append(" and ACQ_MEM_ID in (?, ?)");
		sql.append(" and MERCH_ID in (?, ?)");
		sql.append(" and VALID_SDATE <= ? and VALID_EDATE >= ?");
		
		// 建立執行SQL之參數.
		Vector<String> params = new Vector<String>();
		// Parameters follow the placeholders: the three SET values first, then card, expiry, the
		// member pair, the merchant pair and the host date for both validity bounds.
		params.add(hostDate);
		params.add(hostTime);
		params.add(lmsInvoiceNo);
		params.add(cardNo);
		params.add(expiryDate);
		params.add(acqMemId);
		params.add(unknowMemId);
		params.add(merchId);
		params.add(unknowMerchId);
		params.add(hostDate);
		params.add(hostDate);
		
		// 執行更新.
		DbUtil.sqlAction(sql.toString(), params, ctx.getConnection());
	}
}
