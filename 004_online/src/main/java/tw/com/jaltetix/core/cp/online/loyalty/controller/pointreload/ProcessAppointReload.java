/*
 * Turns a card's pending appoint-reload grants into awards stored on the transaction context.
 * doAction first calls getAppointReload, which selects matching master/detail rows and resolves
 * each row's bonus start and end dates. It passes the resulting array to fillAward, which sorts
 * each grant into chip counter points, a paper coupon list or a coupon list, and sets all three on
 * the context. When no usable grant exists, getAppointReload sets rcode 1902 and throws, so
 * fillAward never runs and the context's awards are left unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.pointreload;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.CampaignHelper;
import tw.com.jaltetix.core.cp.online.loyalty.util.AppointReloadInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.util.DbUtil;

public class ProcessAppointReload implements IBizAction {
	
	/** 查詢Campaign 輔助物件.*/
	private CampaignHelper campaignHelper = new CampaignHelper();
	
	private static final Logger logger = Logger.getLogger(ProcessAppointReload.class);
	
	public ProcessAppointReload() {
	}
	
	/* 
	 * 執行業務動作測試.
	 */
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// Always allows the action; no precondition is checked here.
		return true;
	}
	
	/* 
	 * 執行業務動作.
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		
		// 取得指定贈點資料.
		AppointReloadInfo[] arInfoArray = getAppointReload(ctx);

		// 將指定贈點轉成要加上卡片上的獎勵物件.
		fillAward(ctx, arInfoArray);
	}
	
	/**
	 * 取得指定贈點資料.
	 * @param ctx
	 * @return
	 * @throws SQLException
	 * @throws TxException
	 */
	protected AppointReloadInfo[] getAppointReload(LMSContext ctx) throws SQLException, TxException {
		// 取得交易相關資料.
		String hostDate = ctx.getHostDate();

		// 商家代碼.
		String merchId = ctx.getLmsMerchantId();
		// 特約機構代碼.
		String acqMemId = ctx.getAcquireInfo().getMemId();
		// 卡號
		TbCardInfo cardInfo = ctx.getCardInfo();
		String cardNo = cardInfo.getCardNo();
		String expiryDate = cardInfo.getExpiryDate();
		
		// 取得未知的memId跟merchId.
		String unknowMemId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MEMBER", "00000000");
		// The query accepts either the transaction's own value or these, so rows whose ACQ_MEM_ID
		// or MERCH_ID equals them match every acquirer or merchant. The second argument is the
		// fallback when the config has no entry.
		String unknowMerchId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MERCH", "000000000000000");
		
		// 準備查詢指定贈點的SQL.
		StringBuffer  sql = new StringBuffer();
		sql.append("select BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY");
		sql.append(" From TB_APPOINT_RELOAD M, TB_APPOINT_RELOAD_DTL D");
		sql.append(" where M.BALANCE_ID = D.BALANCE_ID and M.EXPIRY_DATE = D.EXPIRY_DATE");
		// Only BALANCE_TYPE 'C' grants with STATUS '0' are selected. The grant's validity window
		// must contain the host date, which is bound to both bounds.
		sql.append(" and M.AR_SERNO = D.AR_SERNO and M.BALANCE_TYPE='C'");
		sql.append(" and M.BALANCE_ID = ? and M.EXPIRY_DATE = ?");
		sql.append(" and M.ACQ_MEM_ID in (?, ?)");
		sql.append(" and M.MERCH_ID in (?, ?)");
		sql.append(" and M.STATUS='0'");
		sql.append(" and M.VALID_SDATE <= ? and M.VALID_EDATE >= ? ORDER BY D.BONUS_EDATE");  // 依截止日期作排序.
		
		// 建立查詢參數.
		Vector<String> params = new Vector<String>();
		// Bind order must follow the placeholders: card, expiry, two member IDs, two merchant IDs,
		// then the host date twice.
		params.add(cardNo);
		params.add(expiryDate);
		params.add(acqMemId);
		params.add(unknowMemId);
		params.add(merchId);
		params.add(unknowMerchId);
		params.add(hostDate);
		params.add(hostDate);
		
		// 執行查詢.
		Vector result = DbUtil.select(sql.toString(), params, ctx.getConnection());
		
		// 取得查詢的筆數.
		int numAr = (result!=null?result.size():0);
		// 沒有指定贈點資料.
		if(numAr<=0){
			// 設定拒絕代碼.
			ctx.setRcode("1902");
			throw new TxException("Appoint reload data not exist!");
		}
		logger.debug("Number of Appoint Reload Data : " + numAr);
		
		// 建立需要動態贈送的獎勵
		AppointReloadInfo[] arInfo = new AppointReloadInfo[numAr];
		Vector tmp = null;
		int realNumArInfo = 0;
		String bonusId = null;
		String sDateDef = null;
		String eDateDef = null;
		SdateEdateInfo sdeInfo = null;
		for(int i=0;i<numAr;i++){
			tmp = (Vector)result.get(i);
			// 確認存在資料
			if(tmp != null && tmp.size() >= 4){
				bonusId = (String)tmp.get(0);
				sDateDef = (String)tmp.get(1);
				eDateDef = (String)tmp.get(2);
				
				// 取得起訖日
				sdeInfo = campaignHelper.getSDateEdateInfo(ctx, bonusId, sDateDef, eDateDef, "C", 8817);
				// 取得起訖日有誤
				if(sdeInfo.getRcode()!=null && !sdeInfo.getRcode().equals("0000")){
					logger.warn("cannot get SDateEdateInfo at bonusid:"+bonusId+" sDateDef:"+sDateDef+" eDateDef:"+eDateDef);
				}else{
					// 建立贈送資料.
					arInfo[i] = new AppointReloadInfo();
					arInfo[i].setBonusId(bonusId);
					arInfo[i].setBonusSdate(sdeInfo.getSDate());
					arInfo[i].setBonusEdate(sdeInfo.getEDate());
					// Column 3 is read through Number so the quantity works with any numeric
					// column type.
					arInfo[i].setBonusQty(((Number)tmp.get(3)).doubleValue());
					realNumArInfo++;
				}
			}
		}
		
		// 無有效的指定贈點資料.
		if(realNumArInfo <= 0){
			// 設定拒絕代碼.
			ctx.setRcode("1902");
			throw new TxException("All Appoint reload data are null!");
		}

		return arInfo;
	}
	
	/**
	 * 將指定贈點轉成要加上卡片上的獎勵物件.
	 * @param ctx
	 * @param arInfoArray
	 */
	protected void fillAward(LMSContext ctx, AppointReloadInfo[] arInfoArray) {
		AwardCouponList awardCouponList = null;
		AwardCouponList awardPaperCoupon = null;

		// 卡面獎勵點數物件.
		String[] chipBonusId = ctx.getChipBonusId();
		// A null chip bonus list is treated as empty, so every grant goes to one of the coupon
		// lists.
		int numChipBonusId = (chipBonusId!=null?chipBonusId.length : 0);
		
		// Always created and set on the context, even when no grant matches a chip bonus. The
		// coupon lists are created only on first use and stay null otherwise.
		PointsDatesArea chipCounterAward = new PointsDatesArea();
		
		int numArInfo = arInfoArray.length;
		for(int i=0;i<numArInfo;i++){
			AppointReloadInfo arInfo = arInfoArray[i];
			if(arInfo != null){
				String bonusId = arInfo.getBonusId();
				logger.debug("Bonus ID = "+bonusId);
				
				boolean isMatch = false;
				for(int m=0;m<numChipBonusId;m++){
					// 判斷是否屬於卡面點數.
					if(bonusId.equals(chipBonusId[m])){
						logger.debug("Match Bonus ID index = " + m);
						
						// 加上主動贈點資料.
						chipCounterAward.addPoint(m, arInfo.getBonusQty());
						// Grants arrive in BONUS_EDATE order, so when several hit one slot, the
						// last setEdate call comes from the grant with the latest stored end date.
						chipCounterAward.setEdate(m, arInfo.getBonusEdate());
						
						isMatch = true;
						break;
					}
				}
				if(!isMatch){
					// Non-chip grants are split by getBonusId1(): '8' goes to the paper coupon
					// list and any other value to the coupon list. Both branches fill the same
					// fields.
					if(arInfo.getBonusId1() == '8'){
						// 建立紙本贈送物件.
						if(awardPaperCoupon == null){
							awardPaperCoupon = new AwardCouponList();
						}
						
						// 加到列表裡.
						AwardCoupon awardCoupon = new AwardCoupon();
						awardCoupon.setId(arInfo.getBonusId());
						awardCoupon.setStartDate(arInfo.getBonusSdate());
						awardCoupon.setEndDate(arInfo.getBonusEdate());
						awardCoupon.setQty(arInfo.getBonusQty());
						awardCoupon.setTxCode(8817);  // 指定贈點的交易代碼.
						
						awardPaperCoupon.mergeAdd(awardCoupon);
					}else{
						// 建立贈送條碼列表物件.
						if(awardCouponList == null){
							awardCouponList = new AwardCouponList();
						}
					
						// 加到列表裡.
						AwardCoupon awardCoupon = new AwardCoupon();
						awardCoupon.setId(arInfo.getBonusId());
						awardCoupon.setStartDate(arInfo.getBonusSdate());
						awardCoupon.setEndDate(arInfo.getBonusEdate());
						awardCoupon.setQty(arInfo.getBonusQty());
						awardCoupon.setTxCode(8817);  // 指定贈點的交易代碼.
						
						awardCouponList.mergeAdd(awardCoupon);
					}
				}
			}
		}
		// 設定卡面獎勵點數物件.
		ctx.setChipCounterAward(chipCounterAward);
		// 設定紙本贈送物件.
		ctx.setChipPaperCouponAward(awardPaperCoupon);
		// 設定贈送條碼列表物件.
		ctx.setChipCouponAward(awardCouponList);
	}
	
}
