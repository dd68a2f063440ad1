/*
 * Rebuilds the host-side redeem amounts of an original transaction for a void. It reads the
 * original invoice reference from tag 0xff34 and loads the card's detail rows of kind "H". Each
 * non-paper row goes either into one of four per-slot point lists or into the coupon list on the
 * context. It runs as a pipeline action when an original exists, or directly as a filler, and
 * fills the same context fields that RedeemPbnldInsert reads.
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
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPoint;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.util.ArraysUtil;

/**
 * Process Step 之一.<br>
 * 用卡號(Card No)及到期日, TLV 標籤 [FF34] Original Invoice Ref. No.
 * 從 tb_onl_txn_dtl 查詢 'H' 的紀錄 from DB.
 * 資料內容包含 bonus id, day, qty
 * 以上獲得參數 for Redeem.
 *
 */
public class RedeemOrigHostBonusFiller implements IBizFiller,IBizAction{
	private static final Logger logger = Logger.getLogger(RedeemOrigHostBonusFiller.class);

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

		// Without a host mode the step does nothing and leaves the context's host redeem objects
		// untouched.
		if(ctx.getHostMode()==null){
			return;
		}

		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		//FF34 Original Invoice Reference No. 
		String origData = ctx.getLMSMsg().getHexStr(0xff34);
		TagFF34 ff34 = new TagFF34(origData);
		TbOnlTxnDtlInfo[] onlTxnDtl = LmsDbUtil.getTbOnlTxnDtl(cardNo,
				expiryDate,ff34.getInvoiceRefNo(),"H", ctx.getConnection());

		if(onlTxnDtl==null){
			return;
		}

		String [] hostBonusId = ctx.getHostBonusId();

		// There are exactly four lists, each index parallel to hostBonusId, so a found idx must be
		// below four. They replace any host redeem objects already on the context, even when no
		// row ends up in them.
		RedeemPointList[] hostCounterRedeem = new RedeemPointList[]{new RedeemPointList(),new RedeemPointList(),new RedeemPointList(),new RedeemPointList()};
		ctx.setHostCounterRedeem(hostCounterRedeem);
		
		RedeemCouponList hostCouponRedeem    = new RedeemCouponList();
		ctx.setHostCouponRedeem(hostCouponRedeem);

		String bonusid = null;
		double qty = 0;
		int idx = -1;
		RedeemCoupon coupon = null;
		RedeemPoint rp = null;
		
		for(int i=0;i<onlTxnDtl.length;i++){
			bonusid = onlTxnDtl[i].getBonusId();
			qty = onlTxnDtl[i].getBonusQty().doubleValue();
			// The lookup runs before the paper-coupon skip, so paper rows are still searched but
			// then dropped.
			idx = ArraysUtil.find(hostBonusId, bonusid);

			if(BonusID.isPaperCoupon(bonusid.charAt(0))){
				continue;
			}

			// An id not found in hostBonusId is stored as a coupon with the row's start date, end
			// date and quantity.
			if(idx<0){
				coupon = new RedeemCoupon();
				coupon.setId(bonusid);
				coupon.setStartDate(onlTxnDtl[i].getBonusSdate());
				coupon.setEndDate(onlTxnDtl[i].getBonusEdate());
				coupon.setQty(qty);
				
				hostCouponRedeem.add(coupon);
			}
			else if( hostCounterRedeem[idx] != null ){
				// Unlike the chip filler, each matching row is appended as its own RedeemPoint
				// with its end date and quantity. So two rows for slot 0 give two separate entries
				// rather than one sum.
				rp = new RedeemPoint();
				rp.setEdate(onlTxnDtl[i].getBonusEdate());
				rp.setPoint(qty);
				hostCounterRedeem[idx].add(rp);
			}

		}//end of for(...)
	}//end of doBiz
}//end of RedeemOrigHostBonusFiller
