/*
 * Redoes a sale void when the context holds no original transaction. It looks up the original
 * online transaction by card, expiry and invoice. If one is found, it rewrites a cloned context's
 * message into a void request and validates it with VoidUtil.checkVoid against the saleVoid
 * controller's accepted codes. When the original's status is "1", it runs the injected bizAction
 * list on the clone with saleVoid as controller. saleVoid must be set before doAction, and a
 * failing step copies the clone's rcode back to ctx before rethrowing.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.VoidUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;

/**
 * Redo-Sale-Void: 查出原交易後以撤銷流程重做
 */
public class RedoSaleVoidAction implements IBizAction {
	
	/**
	 * Controller whose accepted processing codes drive checkVoid and which is passed to each void
	 * step.
	 */
	private BaseController saleVoid;
	
	/**
	 * Ordered void steps; each runs only when its doActionTest passes on the cloned context.
	 */
	private List<IBizAction> bizAction;

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// The redo path applies only when no original transaction has been attached to the context
		// yet.
		if (ctx.getOrigTxnInfo()==null) { // 無此Orig
			return true;
		}
		
		return false; 
	}

	private static final Logger logger = Logger.getLogger(RedoSaleVoidAction.class);
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);

		/*
		 * 查出ORIG...如果狀態成功則執行撤銷流程
		 */
		TbOnlTxnInfo onlTxnInfoVoid = LmsDbUtil.getOrigOnlTxn(cardNo, expiryDate, lmsInvoiceNo,ctx.getConnection());
		if (onlTxnInfoVoid!=null) {
			logger.debug("redo Loyalty Sale Void");
			String strAdviceAmt = tlv.getHexStr(0xFF2B);
			
			LMSContext ctxVoid = (LMSContext)ctx.clone();
			// The clone is given ctx's connection so the void steps work on the same connection as
			// the surrounding processing.
			ctxVoid.setConnection(ctx.getConnection());  
			BerTLV tlvVoid = ctxVoid.getLMSMsg();
			String pcode = tlvVoid.getHexStr(0xFF21);
			// Replaces the last processing-code digit with '8', e.g. "1234" becomes "1238".
			tlvVoid.addHexStr(0xFF21,pcode.substring(0,3)+'8');
			// FF34 is "0200", the first three processing-code digits, '7', the advice amount
			// (empty when FF2B is absent), then the current invoice; e.g. pcode "1234", no amount,
			// invoice "AB" gives "02001237AB".
			tlvVoid.addHexStr(0xFF34,
					"0200"+pcode.substring(0,3)+'7'+
					(strAdviceAmt!=null?strAdviceAmt:"")+lmsInvoiceNo);
			// Points FF2F at the original's invoice so the void steps address the original sale.
			tlvVoid.addHexStr(0xFF2F, onlTxnInfoVoid.getLmsInvoiceNo());
			
			int[] allowCode = saleVoid.getAcceptLmsProcCodeArray();
			VoidUtil.checkVoid(allowCode,onlTxnInfoVoid,ctx);
			
			if (onlTxnInfoVoid.getStatus().equals("1")) { // 成功
				ctxVoid.setOrigTxnInfo(ctx.getOrigTxnInfo());  
				logger.debug("redo Loyalty Sale void"); 
				// A null step list yields zero iterations instead of failing.
				int bizActionNum = bizAction!=null ? bizAction.size() : 0;  
				try {
					for(int i=0;i<bizActionNum;i++){
						if (bizAction.get(i).doActionTest(ctxVoid)) {
							bizAction.get(i).doAction(saleVoid,ctxVoid);
						}
					}
				}
				catch (TxException txe) {
					// Carries the void's result code back so the caller's response reflects why
					// the redo failed.
					ctx.setRcode(ctxVoid.getRcode());
					throw txe;
				} 
				catch (SQLException sqle) {
					ctx.setRcode(ctxVoid.getRcode());
					throw sqle;
				}
			}
		}
	}
 
	public List<IBizAction> getBizAction() {
		return bizAction;
	}

	public void setBizAction(List<IBizAction> bizAction) {
		this.bizAction = bizAction;
	}

	public BaseController getSaleVoid() {
		return saleVoid;
	}

	public void setSaleVoid(BaseController saleVoid) {
		this.saleVoid = saleVoid;
	}	
}
