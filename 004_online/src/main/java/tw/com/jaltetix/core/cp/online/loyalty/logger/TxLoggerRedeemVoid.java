/*
 * Records the void of a redeem for both the chip and host balance sides. fillTxnDb runs the base
 * fill, then either copies amounts and bonus flags from the original transaction or builds a
 * two-character chip credit flag from the chip redeem data. fillTxnTrace sums the host balance and
 * redeem lists into a trace record of before, credit and after points, plus chip points before.
 * insertTxnDtl copies the original host detail rows in SQL and builds chip detail rows in memory.
 * The update methods hand balance changes to BalanceDbUtil. Every method reads and writes the
 * shared LMSContext.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.util.DbUtil;

public class TxLoggerRedeemVoid extends BaseTxLogger {

	private static final Logger logger = Logger.getLogger(TxLoggerRedeemVoid.class);
	
	public void fillTxnDb(LMSContext ctx, TbOnlTxnInfo origOnlTxnInfo) throws SQLException, TxException {
		// The single-argument fill runs first, and the lines below then overwrite fields of the
		// record held by ctx.getOnlTxnInfo().
		fillTxnDb(ctx);
		
		// take over amounts and bonus flags from the original transaction when available
		TbOnlTxnInfo tbOnlTxn = ctx.getOnlTxnInfo();
		if(origOnlTxnInfo!=null){
			tbOnlTxn.setCreditAuthAmt(origOnlTxnInfo.getCreditAuthAmt());
			tbOnlTxn.setTxnAmt(origOnlTxnInfo.getTxnAmt());
			tbOnlTxn.setTxnRedeemAmt(origOnlTxnInfo.getTxnRedeemAmt());
			tbOnlTxn.setCurrencyCode(origOnlTxnInfo.getCurrencyCode());
			
			// The original transaction's Db (debit) bonus flags are written into this record's Cr
			// (credit) fields, so the void credits back the sides the original debited.
			tbOnlTxn.setChipCrBonusFlag(origOnlTxnInfo.getChipDbBonusFlag());
			tbOnlTxn.setHostCrBonusFlag(origOnlTxnInfo.getHostDbBonusFlag());
		}else{
			// 把ChipCrBonusFlag設定下去
			String sPointUpdateFlag  = ((ctx.getChipCounterRedeem() == null
					|| ctx.getChipCounterRedeem().isEmpty()) ? "0" : "1");
			String sCouponUpdateFlag = ((ctx.getChipCouponRedeem() == null
					|| ctx.getChipCouponRedeem().isEmpty()) ? "0" : "1");
	
			// The flag is the point digit followed by the coupon digit. For example, points
			// redeemed with no coupons gives "10", both gives "11" and neither gives "00".
			tbOnlTxn.setChipCrBonusFlag(sPointUpdateFlag + sCouponUpdateFlag);
		}
	}
	
	/**
	 * Builds the trace only when card number, expiry date and invoice number are all present.
	 * Otherwise it logs and returns, and the context's trace is left unset.
	 */
	@Override
	public void fillTxnTrace(LMSContext ctx) {
		
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		
		// without card data or invoice number no trace is built
		if(cardInfo == null ||  cardInfo.getCardNo()==null 
								|| cardInfo.getExpiryDate()==null
								|| lmsInvoiceNo==null) {
			logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_TRACE.");
			return;	
		}
		
		PointDateList[] hostCounterBal = ctx.getHostCounterBal();
		RedeemPointList[] hostCounterRedeem = ctx.getHostCounterRedeem();
		PointsDatesArea chipCounterBal = ctx.getChipCounterBal();

		// Slot j holds the sum of host balance list j, and null lists leave 0. The trace reads
		// slots 0 to 3, so LMSContext.getMaxPoint() must be at least 4.
		double[] sumHBalBefore = new double[LMSContext.getMaxPoint()];
		if (hostCounterBal != null) {
			for (int j = 0; j < hostCounterBal.length; j++) {
				if (hostCounterBal[j] != null)
					sumHBalBefore[j] = hostCounterBal[j].sum();
			}
		}
		double[] sumHRedeem = new double[LMSContext.getMaxPoint()];
		if (hostCounterRedeem != null) {
			for (int j = 0; j < hostCounterRedeem.length; j++) {
				if (hostCounterRedeem[j] != null)
					sumHRedeem[j] = hostCounterRedeem[j].sum();
			}			
		}
		// When there is no chip balance, four zeros are used, but the chip fields below are only
		// set when chipCounterBal is non-null.
		double[] chipCounterBalPoint = (chipCounterBal == null ?  
				new double[4] : chipCounterBal.getPoints().getPoints() );
		
		TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();
		txnTraceInfo.setCardNo(cardInfo.getCardNo());				
		txnTraceInfo.setExpiryDate(cardInfo.getExpiryDate());	
		txnTraceInfo.setLmsInvoiceNo(lmsInvoiceNo);
		txnTraceInfo.setAtc(tlv.getHexStr(LMSTag.ICCATC));		
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		txnTraceInfo.setTxnDate(hostDate);		
		txnTraceInfo.setTxnTime(hostTime);		
		// hostDate must be non-null and at least eight characters here. Characters 5–6 become the
		// partition month and 7–8 the partition day.
		txnTraceInfo.setParMon(hostDate.substring(4,6));		
		txnTraceInfo.setParDay(hostDate.substring(6,8));	
		
		if (hostCounterBal != null) {
			txnTraceInfo.setHostPoint1Before(sumHBalBefore[0]);
			txnTraceInfo.setHostPoint2Before(sumHBalBefore[1]);	
			txnTraceInfo.setHostPoint3Before(sumHBalBefore[2]);		
			txnTraceInfo.setHostPoint4Before(sumHBalBefore[3]);			
		}
		if (hostCounterRedeem != null) {
			txnTraceInfo.setHostPoint1Cr(sumHRedeem[0]);
			txnTraceInfo.setHostPoint2Cr(sumHRedeem[1]);
			txnTraceInfo.setHostPoint3Cr(sumHRedeem[2]);
			txnTraceInfo.setHostPoint4Cr(sumHRedeem[3]);
		}
		// After equals before plus the credited-back redeem. For example, a balance of 100 and a
		// redeem of 30 in slot 0 give 130. When only one of the two lists exists, the other side
		// counts as 0.
		if (hostCounterBal != null || hostCounterRedeem != null) {
			txnTraceInfo.setHostPoint1After(sumHBalBefore[0] + sumHRedeem[0]);	
			txnTraceInfo.setHostPoint2After(sumHBalBefore[1] + sumHRedeem[1]);			
			txnTraceInfo.setHostPoint3After(sumHBalBefore[2] + sumHRedeem[2]);
			txnTraceInfo.setHostPoint4After(sumHBalBefore[3] + sumHRedeem[3]);			
		}			
		if (chipCounterBal != null) {
			txnTraceInfo.setChipPoint1Before(chipCounterBalPoint[0]);
			txnTraceInfo.setChipPoint2Before(chipCounterBalPoint[1]);
			txnTraceInfo.setChipPoint3Before(chipCounterBalPoint[2]);
			txnTraceInfo.setChipPoint4Before(chipCounterBalPoint[3]);
		}
		ctx.setTxnTraceInfo(txnTraceInfo);
	}
	
	/**
	 * Host detail rows are written straight to the database, while chip rows are only placed in
	 * the context through setOnlTxnDtlInfo. Each side runs only when its mode is non-null.
	 */
	public void insertTxnDtl(LMSContext ctx, String cardNo, String expiryDate, String origInvoiceRefNo) throws SQLException {
		
		BerTLV tlv = ctx.getLMSMsg();
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		String hostDate = ctx.getHostDate();
		
		// A null hostDate yields empty partition month and day rather than an exception.
		String parMon = (hostDate != null ? hostDate.substring(4, 6) : "");
		String parDay = (hostDate != null ? hostDate.substring(6, 8) : "");   
		
		String chipMode = ctx.getChipMode();
		String hostMode = ctx.getHostMode();
		
		// for host database's tb_onl_txn_dtl, copy from original datas by lmsInvoiceNo and card_no and expiry_date , and put revision on TXN_CODE
		if (hostMode != null)
		{
			// The order must match the five placeholders: PAR_MON and PAR_DAY in the select list,
			// then card_no, expiry_date and lms_invoice_no in the WHERE clause.
			Vector <String> vParams = new Vector<String>();					
			vParams.add(parMon);
			vParams.add(parDay);		
			vParams.add(cardNo);
			vParams.add(expiryDate);
			vParams.add(origInvoiceRefNo);
			StringBuffer buf = new StringBuffer();
			// Selects the original's host rows (BONUS_BASE 'H', txn_code 8207, matched on
			// origInvoiceRefNo) and reinserts them with txn_code 8208 and the new invoice number.
			// P_CODE keeps its first three characters and takes '8' as the fourth, so "1234"
			// becomes "1238".
			buf.append("INSERT INTO TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE, ");                 
			buf.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID, BONUS_SDATE, ");                                      
			buf.append("BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,PAR_MON,PAR_DAY,REGION_ID ) ");                               
			buf.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, ");                                          
			buf.append("'").append(8208)
				.append("', CARD_NO, EXPIRY_DATE, '").append(lmsInvoiceNo).append("', ");                           
			buf.append("substr(P_CODE,1,3)||'").append('8').append("', BONUS_ID, ");    
			buf.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT, ?, ?, REGION_ID FROM TB_ONL_TXN_DTL ");                    
			buf.append("WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='").append(8207)
				.append("' and BONUS_BASE = 'H' ");
			
			DbUtil.sqlAction(buf.toString(), vParams, ctx.getConnection());			
		}
			
		//for chip's tb_onl_txn_dtl, copy from temp storage 
		if (chipMode != null) {
			String[] chipBonusId = ctx.getChipBonusId();						
			List<TbOnlTxnDtlInfo> onlTxnInfoDtlList = new ArrayList<TbOnlTxnDtlInfo>();
			String pCode = ctx.getLmsPcode();
			String regionId = ctx.getCardInfo().getRegionId();

			RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
			// True means nothing was redeemed from chip points, so the point loop is skipped.
			boolean bChipCounterRedeem = (chipCounterRedeem == null || chipCounterRedeem.isEmpty()); 
			logger.debug("bChipCounterRedeem:"+ bChipCounterRedeem);
									
			//For Point Redeem
			TbOnlTxnDtlInfo onlTxnInfoDtl = null;			
			if (!bChipCounterRedeem) {
				String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");		
				// Adds one row per bonus slot that has a non-empty id and positive redeemed
				// points. The start date comes from the START_DATE system config, and the end date
				// and quantity come from the same slot of the redeem area. chipBonusId must be
				// non-null whenever points were redeemed.
				for (int i = 0; i < chipBonusId.length; i++) {
					if (chipBonusId[i].length() > 0 && ctx.getChipCounterRedeem().getPoint(i)>0) {
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						onlTxnInfoDtl.setBonusBase("C");
						onlTxnInfoDtl.setBalanceType(chipMode);
						onlTxnInfoDtl.setBalanceId(cardNo);
						onlTxnInfoDtl.setTxnCode(String.valueOf(8208));
						onlTxnInfoDtl.setCardNo(cardNo);
						onlTxnInfoDtl.setExpiryDate(expiryDate);
						onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
						onlTxnInfoDtl.setPCode(pCode);
						onlTxnInfoDtl.setBonusId(chipBonusId[i]);
						onlTxnInfoDtl.setBonusSdate(sdate);
						onlTxnInfoDtl.setBonusEdate(ctx.getChipCounterRedeem().getEndDate(i));
						onlTxnInfoDtl.setBonusQty(ctx.getChipCounterRedeem().getPoint(i));
						onlTxnInfoDtl.setParMon(hostDate != null ? hostDate.substring(4, 6) : "");
						onlTxnInfoDtl.setParDay(hostDate != null ? hostDate.substring(6, 8) : "");
						onlTxnInfoDtl.setRegionId(regionId);
						onlTxnInfoDtlList.add(onlTxnInfoDtl);
					}
				}
			}	
			
			//For Coupon Redeem
			RedeemCouponList chipCouponRedeem = ctx.getChipCouponRedeem();
			
			// As with points, true means no chip coupons were redeemed.
			boolean bChipCouponRedeem = (chipCouponRedeem == null || chipCouponRedeem.isEmpty()) ; 
			logger.debug("bChipCouponRedeem:"+bChipCouponRedeem);
			if (!bChipCouponRedeem) {
				int size = ctx.getChipCouponRedeem().size();
				RedeemCoupon rp = null;
				String id = null;
				for (int i=0; i<size; i++) {
					rp = ctx.getChipCouponRedeem().get(i);
					// Null coupons and zero quantities are skipped. Unlike point rows, coupon rows
					// carry their own start date and redeem amount.
					if (rp != null && rp.getQty() > 0)	
					{
						id = rp.getId();					
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						onlTxnInfoDtl.setBonusBase("C");
						onlTxnInfoDtl.setBalanceType(chipMode);
						onlTxnInfoDtl.setBalanceId(cardNo);
						onlTxnInfoDtl.setTxnCode(String.valueOf(8208));
						onlTxnInfoDtl.setCardNo(cardNo);
						onlTxnInfoDtl.setExpiryDate(expiryDate);
						onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
						onlTxnInfoDtl.setPCode(pCode);
						onlTxnInfoDtl.setBonusId(id);
						onlTxnInfoDtl.setBonusSdate(rp.getStartDate());
						onlTxnInfoDtl.setBonusEdate(rp.getEndDate());
						onlTxnInfoDtl.setBonusQty(rp.getQty());
						onlTxnInfoDtl.setTxnRedeemAmt(rp.getAmt());
						onlTxnInfoDtl.setParMon(hostDate != null ? hostDate.substring(4, 6) : "");
						onlTxnInfoDtl.setParDay(hostDate != null ? hostDate.substring(6, 8) : "");
						onlTxnInfoDtl.setRegionId(regionId);
						onlTxnInfoDtlList.add(onlTxnInfoDtl);
					}
				}
			}	
			
			logger.debug("onlTxnInfoDtlList.size():"+ onlTxnInfoDtlList.size());
			// When no row qualifies, the context's detail array is left unchanged.
			if (onlTxnInfoDtlList.size()>0) {
				TbOnlTxnDtlInfo[] onlTxnDtlInfo = new TbOnlTxnDtlInfo[0];
				onlTxnDtlInfo = onlTxnInfoDtlList.toArray(onlTxnDtlInfo);
				ctx.setOnlTxnDtlInfo(onlTxnDtlInfo);
			}
		}
	}	

   /**
    * 更新晶片卡卡戶積點檔
    * @param ctx
    * @throws SQLException 
    */
	public void updateChipBonusBalance(LMSContext ctx) throws SQLException, TxException {
		  String[] chipBonusId = ctx.getChipBonusId();
		  // Point balances are updated before coupon balances, and the point update uses the chip
		  // bonus ids read from the context.
		  BalanceDbUtil.updateChipBonusBalanceRedeemVoidPoint(ctx, chipBonusId);
		BalanceDbUtil.updateChipBonusBalanceRedeemCouponVoidDirectly(ctx);
	}


   /**
    * 更新主機卡卡戶積點檔
    * @param ctx
    * @throws SQLException 
    */
	public void updateHostBonusBalance(LMSContext ctx) throws SQLException, TxException {
		String hostMode = ctx.getHostMode();
		// A null host mode (a chip-only card) and modes other than C, A and U leave host balances
		// unchanged.
		if (hostMode != null && (hostMode.equals("C") 
				|| hostMode.equals("A") 
				|| hostMode.equals("U"))) {
			//先更新point部份，再更新coupon部份
			BalanceDbUtil.updateHostBonusBalanceRedeemVoidPoint(ctx);
			BalanceDbUtil.updateHostBonusBalanceRedeemVoidCouponDirectly(ctx);
		}
	}
}
