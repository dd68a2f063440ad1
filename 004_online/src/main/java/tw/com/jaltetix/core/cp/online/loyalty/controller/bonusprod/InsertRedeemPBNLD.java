/*
 * Writes the approved bonus product redemption to the redeem table through TbRedeemPbnldMgr, one
 * row per host counter point entry and one per host coupon. It runs only after MatchBPCampaign has
 * stored an approved RedeemOutput under the key "MatchBPCampaign". The campaign fields from that
 * output are copied into every row, together with card, terminal, merchant, invoice and host time
 * data from the context. Counter rows are marked with source "O" and coupon rows with "R"; both
 * use transaction code 8207, status "1" and sign "M".
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.bonusprod;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbRedeemPbnldInfo;
import tw.com.jaltetix.service.db.mgr.TbRedeemPbnldMgr;

public class InsertRedeemPBNLD implements IBizAction {
	private final static Logger logger = Logger.getLogger(InsertRedeemPBNLD.class);

	/**
	 * Only runs when the matched bonus product campaign was approved.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException 	{	
		// The key string matches MatchBPCampaign.CTX_KEY; a missing output or an approval other
		// than "Y" skips the insert.
		RedeemOutput redeemOutput = (RedeemOutput) ctx.getSrcMsgProperties().get("MatchBPCampaign");
		if ( redeemOutput != null && "Y".equals(redeemOutput.getRedeemApproval())) {
			return true;			
		} else {
			return false;
		}
	}
	
	/**
	 * Inserts a redeem record for each host counter point and host coupon.
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		
		RedeemOutput redeemOutput = (RedeemOutput) ctx.getSrcMsgProperties().get("MatchBPCampaign");
		
		// Each index i pairs a point list with the bonus id at hostBonusId[i], so hostBonusId
		// needs at least as many entries as hostCounterRedeem has.
		RedeemPointList [] hostCounterRedeem = ctx.getHostCounterRedeem();
		String[] hostBonusId = ctx.getHostBonusId();
		
		BerTLV tlv = ctx.getLMSMsg();
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		String pCode = tlv.getHexStr(0xFF21);
		
		TbRedeemPbnldInfo redeemPbnldInfo = null;
		// Every insert in both loops goes through this one manager, built on the context
		// connection.
		TbRedeemPbnldMgr redeemPbnldMgr = new TbRedeemPbnldMgr(ctx.getConnection());
		
		// Counter rows take their bonus start date from the START_DATE system setting, while
		// coupon rows use each coupon's own start date.
		String sdate =CacheTbSysConfig.getInstance().getValue("START_DATE");
		
		// redeem counter
		for (int i = 0; hostCounterRedeem != null && i < hostCounterRedeem.length; i++) {
			for (int j = 0; hostCounterRedeem[i] != null && j < hostCounterRedeem[i].size(); j++) {
				// Slots without a bonus id are skipped even when their point list has entries.
				if (hostBonusId[i] != null && hostBonusId[i].length() > 0) {
					redeemPbnldInfo = new TbRedeemPbnldInfo();
					redeemPbnldInfo.setProgId(redeemOutput.getProgId());
					redeemPbnldInfo.setRuleId(redeemOutput.getRuleId());
					redeemPbnldInfo.setProgForWhoId(redeemOutput.getProgForWhoId());
					redeemPbnldInfo.setSerno(redeemOutput.getSerNo());
					redeemPbnldInfo.setRedeemDesc(redeemOutput.getRedeemDesc());
					redeemPbnldInfo.setCardNo(ctx.getCardInfo().getCardNo());
					redeemPbnldInfo.setExpiryDate(ctx.getCardInfo().getExpiryDate());
					redeemPbnldInfo.setLmsInvoiceNo(lmsInvoiceNo);
					
					redeemPbnldInfo.setBonusId(hostBonusId[i]);
					redeemPbnldInfo.setBonusSdate(sdate);
					redeemPbnldInfo.setBonusEdate(hostCounterRedeem[i].get(j).getEdate());
					redeemPbnldInfo.setBonusQty(hostCounterRedeem[i].get(j).getPoint());
					
					redeemPbnldInfo.setTermId(termId);
					redeemPbnldInfo.setMerchId(merchId);
					redeemPbnldInfo.setCreditAuthAmt(ctx.getAuthAmt());
					// The credit auth code is stored empty on every row, while the auth amount is
					// the one MatchBPCampaign sets from the redeem amount times the quantity.
					redeemPbnldInfo.setCreditAuthCode("");
					
					redeemPbnldInfo.setTxnDate(ctx.getHostDate());
					redeemPbnldInfo.setTxnTime(ctx.getHostTime());
					redeemPbnldInfo.setProcDate(ctx.getHostDate());
					redeemPbnldInfo.setProcTime(ctx.getHostTime());
					redeemPbnldInfo.setPCode(pCode);
					
					redeemPbnldInfo.setTxnSrc("O");
					redeemPbnldInfo.setTxnCode(String.valueOf(8207));
					redeemPbnldInfo.setStatus("1");
					redeemPbnldInfo.setSign("M");
					// The partition month and day are characters 5–6 and 7–8 of the host date, so
					// the host date needs at least eight characters or substring throws.
					redeemPbnldInfo.setParMon(ctx.getHostDate().substring(4,6));
					redeemPbnldInfo.setParDay(ctx.getHostDate().substring(6,8));
					redeemPbnldMgr.insert(redeemPbnldInfo);
				}
			}
		}
		
		// redeem coupon
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		RedeemCoupon rc = null;
		if(hostCouponRedeem != null) {
			for(int i = 0 ;i < hostCouponRedeem.size() ;i++) {
				rc = hostCouponRedeem.get(i);
				// Only coupons with an id of at least two characters and a positive quantity are
				// written; others are skipped silently.
				if (rc.getId() != null && rc.getId().length() >= 2 && !(rc.getQty() <= 0) ) {
					redeemPbnldInfo = new TbRedeemPbnldInfo();
					redeemPbnldInfo.setProgId(redeemOutput.getProgId());
					redeemPbnldInfo.setRuleId(redeemOutput.getRuleId());
					redeemPbnldInfo.setProgForWhoId(redeemOutput.getProgForWhoId());
					redeemPbnldInfo.setSerno(redeemOutput.getSerNo());
					redeemPbnldInfo.setRedeemDesc(redeemOutput.getRedeemDesc());
					redeemPbnldInfo.setCardNo(ctx.getCardInfo().getCardNo());
					redeemPbnldInfo.setExpiryDate(ctx.getCardInfo().getExpiryDate());
					redeemPbnldInfo.setLmsInvoiceNo(lmsInvoiceNo);
					
					
					redeemPbnldInfo.setBonusId(rc.getId());
					redeemPbnldInfo.setBonusSdate(rc.getStartDate());
					redeemPbnldInfo.setBonusEdate(rc.getEndDate());
					redeemPbnldInfo.setBonusQty(rc.getQty());
					
					redeemPbnldInfo.setTermId(termId);
					redeemPbnldInfo.setMerchId(merchId);
					redeemPbnldInfo.setCreditAuthAmt(ctx.getAuthAmt());
					redeemPbnldInfo.setCreditAuthCode("");
					
					redeemPbnldInfo.setTxnDate(ctx.getHostDate());
					redeemPbnldInfo.setTxnTime(ctx.getHostTime());
					redeemPbnldInfo.setProcDate(ctx.getHostDate());
					redeemPbnldInfo.setProcTime(ctx.getHostTime());
					redeemPbnldInfo.setPCode(pCode);
					
					// Source "R" sets coupon rows apart from the "O" counter rows above; every
					// other field is filled the same way.
					redeemPbnldInfo.setTxnSrc("R");
					redeemPbnldInfo.setTxnCode(String.valueOf(8207));
					redeemPbnldInfo.setStatus("1");
					redeemPbnldInfo.setSign("M");
					redeemPbnldInfo.setParMon(ctx.getHostDate().substring(4,6));
					redeemPbnldInfo.setParDay(ctx.getHostDate().substring(6,8));
					redeemPbnldMgr.insert(redeemPbnldInfo);					
				}
			}
		}

	}	
}
