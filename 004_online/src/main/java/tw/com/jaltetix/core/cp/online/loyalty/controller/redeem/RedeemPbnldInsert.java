/*
 * Writes one redeem record for each host point entry and for each qualifying host coupon, tagging
 * every record with program, rule and serial data from RedeemOutput. Card, invoice, terminal,
 * merchant and host date and time come from the context and its message. Point entries take their
 * start date from the START_DATE system setting, while coupons carry their own. Points are
 * inserted first, then coupons, all through one manager bound to the context's connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.redeem;

import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.RedeemOutput;
import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IRedeemPbnldInsert;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbRedeemPbnldInfo;
import tw.com.jaltetix.service.db.mgr.TbRedeemPbnldMgr;

public class RedeemPbnldInsert implements IRedeemPbnldInsert{

	public void insertRedeemPbnld(LMSContext ctx, RedeemOutput redeemOutput) throws SQLException {

		// The counter lists and hostBonusId are read as parallel arrays: every entry of list i is
		// stored under bonus id i.
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		String[] hostBonusId = ctx.getHostBonusId();

		// 以下準備資料
		BerTLV tlv = ctx.getLMSMsg();
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		// The values of tags 0xff2f and 0xff21 go unchanged into every row's invoice number and
		// processing code.
		String lmsInvoiceNo = tlv.getHexStr(0xff2f);
		String pCode = tlv.getHexStr(0xff21);
		String cardProduct = ctx.getCardInfo().getCardProduct();
		
		TbRedeemPbnldInfo redeemPbnldInfo = null;
		TbRedeemPbnldMgr redeemPbnldMgr = new TbRedeemPbnldMgr(ctx.getConnection());
		
		// 從 sys_config 取 START_DATE
		CacheTbSysConfig sysConfig =  CacheTbSysConfig.getInstance();
		// Read once per call from the cached system config and used only as the start date of
		// point rows.
		String sdate = sysConfig.getValue("START_DATE");

		// 先存 HostCounterRedeem 的點數
		for (int i = 0; hostCounterRedeem != null && i < hostCounterRedeem.length; i++) {
			// A null counter array or a null list simply ends its loop. Each entry j of list i
			// produces one row.
			for(int j=0; hostCounterRedeem[i] != null && j < hostCounterRedeem[i].size(); j++ ){
				
				// Slots without a bonus id are skipped even when their list holds entries.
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
					redeemPbnldInfo.setBonusSdate(sdate);  // 利用 System Config 裡的 START_DATE
					redeemPbnldInfo.setBonusEdate(hostCounterRedeem[i].get(j).getEdate());
					redeemPbnldInfo.setBonusQty(hostCounterRedeem[i].get(j).getPoint());
					
					redeemPbnldInfo.setTermId(termId);
					redeemPbnldInfo.setMerchId(merchId);
					redeemPbnldInfo.setCreditAuthAmt(ctx.getAuthAmt());
					// Every row gets the same fixed values here: an empty auth code, source "R",
					// code 8207, status "1" and sign "M".
					redeemPbnldInfo.setCreditAuthCode("");

					redeemPbnldInfo.setTxnDate(ctx.getHostDate());
					redeemPbnldInfo.setTxnTime(ctx.getHostTime());
					redeemPbnldInfo.setProcDate(ctx.getHostDate());
					redeemPbnldInfo.setProcTime(ctx.getHostTime());
					redeemPbnldInfo.setPCode(pCode);
					redeemPbnldInfo.setTxnSrc("R");
					redeemPbnldInfo.setTxnCode(String.valueOf(8207));
					redeemPbnldInfo.setStatus("1");
					redeemPbnldInfo.setSign("M");
					// Partition month and day come from indexes 4–5 and 6–7 of the host date, so
					// that value must be at least eight characters or substring throws.
					redeemPbnldInfo.setParMon(ctx.getHostDate().substring(4, 6));
					redeemPbnldInfo.setParDay(ctx.getHostDate().substring(6, 8));
					redeemPbnldInfo.setCardProduct(cardProduct);
					
					// An SQLException from any insert stops the method; rows already inserted are
					// not undone here.
					redeemPbnldMgr.insert(redeemPbnldInfo);
				}
			}

		}// end of for (...)

		// 再存 HostCouponRedeem 的 Coupon
		RedeemCouponList hostCouponRedeem = ctx.getHostCouponRedeem();
		RedeemCoupon rc = null;
		// A null coupon list writes no coupon rows.
		if(hostCouponRedeem != null){
			for (int i = 0; i<hostCouponRedeem.size(); i++) {
				rc = hostCouponRedeem.get(i);
				// A coupon is written only if its id has at least two characters and its quantity
				// is above zero. For example, quantity 0 or the id "A" writes nothing.
				if ( rc.getId()!=null && rc.getId().length()>=2 && !(rc.getQty()<=0)) {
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
					redeemPbnldInfo.setTxnSrc("R");
					redeemPbnldInfo.setTxnCode(String.valueOf(8207));
					redeemPbnldInfo.setStatus("1");
					redeemPbnldInfo.setSign("M");
					redeemPbnldInfo.setParMon(ctx.getHostDate().substring(4, 6));
					redeemPbnldInfo.setParDay(ctx.getHostDate().substring(6, 8));
					redeemPbnldInfo.setCardProduct(cardProduct);
					
					redeemPbnldMgr.insert(redeemPbnldInfo);
				}
			}
		}

	}//end of insertRedeemPbnld(LMSContext ctx, RedeemOutput redeemOutput)

}//end of RedeemPbnldInsert
