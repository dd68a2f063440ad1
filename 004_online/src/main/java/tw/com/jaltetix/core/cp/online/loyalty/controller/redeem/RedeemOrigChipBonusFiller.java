/*
 * Rebuilds the chip-side redeem amounts of an original transaction so a void can reverse them. It
 * reads the original invoice reference from tag 0xff34 and loads the card's detail rows of kind
 * "C". Each non-paper row goes either into a per-slot counter area or into the coupon list on the
 * context. It runs as a pipeline action when an original exists, or directly as a filler.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BonusID;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;

/**
 * Process Step 之一.<br>
 * 用卡號(Card No)及到期日, TLV 標籤 [FF34] Original Invoice Ref. No.
 * 從 tb_onl_txn_dtl 查詢 'C' 的紀錄 from DB.
 * 資料內容包含 bonus id, day, qty
 * 以上獲得參數 for Redeem.
 *
 */
public class RedeemOrigChipBonusFiller implements IBizFiller,IBizAction{
	private static final Logger logger = Logger.getLogger(RedeemOrigChipBonusFiller.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException ,TxException{
		if(ctx.getOrigTxnInfo() != null)
			return true;
		else
			return false;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException{
		logger.debug("doAction");
		doBiz(ctx);
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException{

		// With no chip mode, the chip redeem objects on the context are left as they were.
		if(ctx.getChipMode()==null){
			return;
		}

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		//FF34 Original Invoice Reference No. 
		String origData = ctx.getLMSMsg().getHexStr(0xff34);
		TagFF34 ff34 = new TagFF34(origData);
		TbOnlTxnDtlInfo[] onlTxnDtl = LmsDbUtil.getTbOnlTxnDtl(cardNo,
				expiryDate,ff34.getInvoiceRefNo(),"C", ctx.getConnection());

		// With no detail rows, the method returns before replacing the context's redeem objects.
		if(onlTxnDtl==null){
			return;
		}

		String [] chipBonusId = ctx.getChipBonusId();

		// Fresh containers are attached to the context before the loop, so any earlier chip
		// counter or coupon values are discarded and the loop fills these same objects.
		RedeemPointsArea   chipCounterRedeem = new RedeemPointsArea();
		ctx.setChipCounterRedeem(chipCounterRedeem);
		
		RedeemCouponList chipCouponRedeem    = new RedeemCouponList();
		ctx.setChipCouponRedeem(chipCouponRedeem);

		String bonusid = null;
		double qty = 0;
		int idx = -1;
		RedeemCoupon coupon = null;
		
		for(int i=0;i<onlTxnDtl.length;i++){
			bonusid = onlTxnDtl[i].getBonusId();
			qty = onlTxnDtl[i].getBonusQty().doubleValue();

			// Rows whose first bonus id character is a paper-coupon marker, per
			// BonusID.isPaperCoupon, are skipped. An empty bonus id throws
			// StringIndexOutOfBoundsException here.
			if(BonusID.isPaperCoupon(bonusid.charAt(0))){
				continue;
			}

			idx = ArraysUtil.find(chipBonusId, bonusid);

			// A bonus id absent from chipBonusId becomes a coupon carrying the row's dates and
			// quantity. For example, with chipBonusId {A1, B2}, a row for B2 with quantity 5 gets
			// idx 1 and instead adds 5 to both the points and the amount of slot 1.
			if(idx<0){
				coupon = new RedeemCoupon();
				coupon.setId(bonusid);
				coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
				coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
				coupon.setQty(qty);
				
				chipCouponRedeem.add(coupon);
			}		
			else{
				chipCounterRedeem.addPoint(idx, qty);
				chipCounterRedeem.addAmt(idx, qty);
				chipCounterRedeem.setEndDate(idx, onlTxnDtl[i].getBonusEdate());
			}

		}//end of for(...)
	}//end of doBiz
}//end of RedeemOrigChipBonusFiller
