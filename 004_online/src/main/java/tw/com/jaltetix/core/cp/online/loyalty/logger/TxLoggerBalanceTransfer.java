/*
 * Turns a parsed balance-transfer loyalty message held in the LMSContext into database record
 * objects and stores them back on the context rather than inserting them. fillTxnDb builds the
 * online transaction header from ISO fields, TLV tags, terminal and host data. fillTxnTrace builds
 * the point trace: host balances before, host credits, totals after, and chip balances before.
 * fillTxnDtlDb builds one detail row per awarded host or chip point bucket or coupon. None of the
 * three reads what another stores. The trace and detail steps produce nothing when card number,
 * expiry date or invoice number is missing.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDate;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.svc.cp.online.util.SvcUtil;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.string.StringUtil;

public class TxLoggerBalanceTransfer extends BaseTxLogger {
	private static final Logger logger = Logger.getLogger(TxLoggerBalanceTransfer.class);

	public TxLoggerBalanceTransfer() {
	}

	/**
	 * Builds the TB_ONLTXN_INFO record and puts it on the context; card number and expiry stay
	 * null when no card info was found.
	 */
	@Override
	public void fillTxnDb(LMSContext ctx) throws SQLException {
		logger.debug("fillTxnDb(LMSContext ctx)");
		// data from LMS message
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
		String procCode = ctx.getIsoMsg().getString(3);
		String traceNbr = ctx.getIsoMsg().getString(11);

		// data from terminal
		String termId = ctx.getLmsTerminalId();
		String merchId = ctx.getLmsMerchantId();

		// data from instance or tlv
		String cardNo = (cardInfo != null) ? cardInfo.getCardNo() : null;
		String expiryDate = (cardInfo != null) ? cardInfo.getExpiryDate() : null;
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		String pCode = ctx.getLmsPcode();
		String storedata = tlv.getStr(0xFF24);
		TagFF24 tagFF24 = null;
		// Cashier and POS ids come from the FF24 store data only when that tag is present;
		// otherwise they stay unset.
		if (storedata != null) {
			tagFF24 = new TagFF24(storedata);
		}
			
		String batchNumber = tlv.getHexStr(0xFF22);
		String atc = tlv.getHexStr(0xFF27);
		String txnAccessMode = tlv.getStr(0xFF45);
		String currencyCode = tlv.getHexStr(0xFF2E);
		// Drops the first hex digit of the currency tag, so a tag read as "0901" becomes "901".
		currencyCode = (currencyCode != null) ? currencyCode.substring(1) : null;
 

		// data from host
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();

		// fill TB_ONLTXN_INFO.
		TbOnlTxnInfo onlTxnInfo = new TbOnlTxnInfo();
		onlTxnInfo.setTxnSrc("E");		
		onlTxnInfo.setOnlineFlag("N");


		if (ctx.getAcquireInfo() != null) {
			onlTxnInfo.setAcqMemId(ctx.getAcquireInfo().getMemId());
		}

		if (ctx.getIssuerInfo() != null) {
			onlTxnInfo.setIssMemId(ctx.getIssuerInfo().getMemId());
		}

		onlTxnInfo.setMerchId(merchId);

		if(tagFF24 != null){
			onlTxnInfo.setCashierId(tagFF24.getCashierId());
			onlTxnInfo.setPosId(tagFF24.getPosId());
		}

		String posRefNumber = tlv.getHexStr(0xDF6A);

		// A POS reference that is empty or all ten zeros is treated as absent and not recorded.
		if(!StringUtil.isEmpty(posRefNumber) && !"0000000000".equals(posRefNumber)){
			onlTxnInfo.setPosSerno(posRefNumber);
		}

		String billType = tlv.getHexStr(0xFF53);

		if(!StringUtil.isEmpty(billType)){
			onlTxnInfo.setBillType(billType);
		}

		String payAcct = tlv.getHexStr(0xFF67);

		if(!StringUtil.isEmpty(payAcct)){
			onlTxnInfo.setPayAcct(payAcct);
		}

		// EARNING_AMT
		double earningAmt = SvcUtil.parseDouble(tlv.getHexStr(0xFF52));
		// The tag amount is in hundredths, so a parsed value of 12345 is stored as 123.45; the
		// sale-card amount below is scaled the same way.
		onlTxnInfo.setEarningAmt(Calc.div(earningAmt,100d,2));
		
		//設定刷卡金購物金額
		double saleCardAmt = SvcUtil.parseDouble(tlv.getHexStr(0xFF58));
		onlTxnInfo.setSaleCardAmt(Calc.div(saleCardAmt,100d,2));
		
		
		onlTxnInfo.setTermId(termId);
		onlTxnInfo.setBatchNo(batchNumber);
		onlTxnInfo.setCardNo(cardNo);
		onlTxnInfo.setExpiryDate(expiryDate);
		onlTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);

		if (atc != null) {
			onlTxnInfo.setAtc(atc);
		}

		onlTxnInfo.setPCode(pCode);
		onlTxnInfo.setTxnDate(hostDate);
		onlTxnInfo.setTxnTime(hostTime);
		onlTxnInfo.setTermDate(ctx.getTermTxnDate());
		onlTxnInfo.setTermTime(ctx.getTermTxnTime());
		onlTxnInfo.setLmsAuthCode(ctx.getLmsAuthCode());
		// Credit-auth, transaction and redeem amounts are always recorded as zero for this
		// transaction type.
		onlTxnInfo.setCreditAuthAmt(0);
		onlTxnInfo.setTxnAmt(0);
		onlTxnInfo.setTxnRedeemAmt(0);
		onlTxnInfo.setInvoiceRefNo(traceNbr);
		onlTxnInfo.setProcCode(procCode);
		// The response code is looked up from the internal rcode through the context's database
		// connection, and the raw rcode is kept alongside it.
		onlTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(),ctx.getConnection()));
		onlTxnInfo.setOnlRcode(ctx.getRcode());
		onlTxnInfo.setTxnAccessMode(txnAccessMode);

		// bonus flag
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		AwardCouponList chipCouponAward = ctx.getChipCouponAward();
		PointDateList[] hostCounterAward = ctx.getHostCounterAward();
		AwardCouponList hostCouponAward = ctx.getHostCouponAward();

		// Each boolean is true when the award is missing or empty, which selects "0"; a chip
		// counter award with no chip coupon gives a chip credit flag of "10".
		boolean bChipCounterAward = (chipCounterAward == null) || (chipCounterAward.isEmpty());
		boolean bChipCouponAward = (chipCouponAward == null) || (chipCouponAward.isEmpty());
		boolean bHostCounterAward = (hostCounterAward == null) || (ArraysUtil.isEmpty(hostCounterAward));
		boolean bHostCouponAward = (hostCouponAward == null) || (hostCouponAward.isEmpty());

		onlTxnInfo.setChipCrBonusFlag((bChipCounterAward ? "0" : "1") + (bChipCouponAward ? "0" : "1"));
		onlTxnInfo.setChipDbBonusFlag("00");
		onlTxnInfo.setHostCrBonusFlag((bHostCounterAward ? "0" : "1") + (bHostCouponAward ? "0" : "1"));
		onlTxnInfo.setHostDbBonusFlag("00");
		onlTxnInfo.setPaperCouponFlag("0");

		// Only the second digit varies: it is "1" when the chip coupon list holds more entries
		// than LMSContext.getMaxBonus(), so a limit of 5 with 6 coupons gives "01".
		onlTxnInfo.setBalUpdateGenFlag("0" + ((chipCouponAward != null && chipCouponAward.size() > LMSContext.getMaxBonus()) ? "1" : "0"));
		onlTxnInfo.setBalUpdateDwFlag("00");
		onlTxnInfo.setStatus("1");
		onlTxnInfo.setParMon(ctx.getParMon());
		onlTxnInfo.setParDay(ctx.getParDay());
		ctx.setOnlTxnInfo(onlTxnInfo);
	}

	/**
	 * Builds the TB_TXN_TRACE record of point balances for this card and invoice; when the guard
	 * fails it only logs and leaves the context's trace info untouched.
	 */
	@Override
	public void fillTxnTrace(LMSContext ctx) {
		logger.debug("fillTxnTrace(LMSContext ctx)");
		
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);

		if ((cardInfo == null) || (cardInfo.getCardNo() == null) || (cardInfo.getExpiryDate() == null) || (lmsInvoiceNo == null)) {
			logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_TRACE.");
		} else {
			PointDateList[] hostCounterBal = ctx.getHostCounterBal();
			PointDateList[] hostCounterAward = ctx.getHostCounterAward();
			PointsDatesArea chipCounterBal = ctx.getChipCounterBal();

			// Host balances are summed per point slot; hostCounterBal must not be longer than
			// LMSContext.getMaxPoint(), and that limit must be at least 4 since slots 0 to 3 are
			// read below.
			double[] sumHBalBefore = new double[LMSContext.getMaxPoint()];

			if (hostCounterBal != null) {
				for (int idx = 0; idx < hostCounterBal.length; idx++) {
					if (hostCounterBal[idx] != null) {
						sumHBalBefore[idx] = hostCounterBal[idx].sum();
					}
				}
			}

			// Award sums use a fixed four-slot array, so hostCounterAward must have at most four
			// entries; null entries leave their slot at zero.
			double[] hostCounterAwardPoint = new double[4];

			if (!ArraysUtil.isEmpty(hostCounterAward)) {
				for (int idx = 0; idx < hostCounterAward.length; idx++) {
					if (hostCounterAward[idx] != null) {
						hostCounterAwardPoint[idx] = hostCounterAward[idx].sum();
					}
				}
			}
			
			// Falls back to four zeros when there is no chip balance area; a present area must
			// supply at least four points.
			double[] chipCounterBalPoint = (chipCounterBal != null) ? chipCounterBal.getPoints().getPoints() : new double[4];

			TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();
			txnTraceInfo.setCardNo(cardInfo.getCardNo());
			txnTraceInfo.setExpiryDate(cardInfo.getExpiryDate());
			txnTraceInfo.setLmsInvoiceNo(lmsInvoiceNo);
			txnTraceInfo.setAtc(tlv.getHexStr(0xFF27));
			txnTraceInfo.setTxnDate(ctx.getHostDate());
			txnTraceInfo.setTxnTime(ctx.getHostTime());

			// Before-values are set only when host balances exist, and credit values only when
			// host awards exist; otherwise those fields stay unset.
			if (hostCounterBal != null) {
				txnTraceInfo.setHostPoint1Before(sumHBalBefore[0]);
				txnTraceInfo.setHostPoint2Before(sumHBalBefore[1]);
				txnTraceInfo.setHostPoint3Before(sumHBalBefore[2]);
				txnTraceInfo.setHostPoint4Before(sumHBalBefore[3]);
			}

			if (hostCounterAward != null) {
				txnTraceInfo.setHostPoint1Cr(hostCounterAwardPoint[0]);
				txnTraceInfo.setHostPoint2Cr(hostCounterAwardPoint[1]);
				txnTraceInfo.setHostPoint3Cr(hostCounterAwardPoint[2]);
				txnTraceInfo.setHostPoint4Cr(hostCounterAwardPoint[3]);
			}

			// After-values are before plus credit per slot, with a missing side counting as zero:
			// a balance of 100 and an award of 20 gives 120, and with no balances an award of 20
			// gives 20.
			if ((hostCounterBal != null) || (hostCounterAward != null)) {
				txnTraceInfo.setHostPoint1After(sumHBalBefore[0] + hostCounterAwardPoint[0]);
				txnTraceInfo.setHostPoint2After(sumHBalBefore[1] + hostCounterAwardPoint[1]);
				txnTraceInfo.setHostPoint3After(sumHBalBefore[2] + hostCounterAwardPoint[2]);
				txnTraceInfo.setHostPoint4After(sumHBalBefore[3] + hostCounterAwardPoint[3]);
			}

			// For the chip only the before-balance is traced; no chip credit or after-values are
			// set.
			if (chipCounterBal != null) {
				txnTraceInfo.setChipPoint1Before(chipCounterBalPoint[0]);
				txnTraceInfo.setChipPoint2Before(chipCounterBalPoint[1]);
				txnTraceInfo.setChipPoint3Before(chipCounterBalPoint[2]);
				txnTraceInfo.setChipPoint4Before(chipCounterBalPoint[3]);
			}

			txnTraceInfo.setParMon(ctx.getParMon());
			txnTraceInfo.setParDay(ctx.getParDay());

			ctx.setTxnTraceInfo(txnTraceInfo);
		}
	}

	/**
	 * Builds detail rows in the order host points, host coupons, chip points, chip coupons, and
	 * stores them on the context as an array.
	 */
	@Override
	public void fillTxnDtlDb(LMSContext ctx) {
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);

		// Same guard as the trace: without card number, expiry date and invoice number no detail
		// rows are built.
		if ((cardInfo == null) || (cardInfo.getCardNo() == null) || (cardInfo.getExpiryDate() == null) || (lmsInvoiceNo == null)) {
			logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_DTL.");
		} else {
			String hostMode = ctx.getHostMode();
			String chipMode = ctx.getChipMode();
			String[] hostBonusId = ctx.getHostBonusId();
			String[] chipBonusId = ctx.getChipBonusId();

			String cardNo = ctx.getCardInfo().getCardNo();
			String expiryDate = ctx.getCardInfo().getExpiryDate();

			// The processing code here comes from tag FF21, unlike the header, which uses the
			// context's LMS pcode.
			String pCode = tlv.getHexStr(0xFF21);

			String regionId = ctx.getCardInfo().getRegionId();

			PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
			AwardCouponList chipCouponAward = ctx.getChipCouponAward();
			PointDateList[] hostCounterAward = ctx.getHostCounterAward();
			AwardCouponList hostCouponAward = ctx.getHostCouponAward();

			List<TbOnlTxnDtlInfo> onlTxnInfoDtlList = new ArrayList<TbOnlTxnDtlInfo>();			

			String sBalanceId = null;
	
			// Host balances are keyed by host mode: "C" uses the card number, "A" the account id
			// and "U" the customer id; any other mode leaves the balance id null.
			if (hostMode != null) {
				if (hostMode.equals("C")) {
					sBalanceId = cardNo;
				} else if (hostMode.equals("A")) {
					sBalanceId = ctx.getCardInfo().getAcctId();
				} else if (hostMode.equals("U")) {
					sBalanceId = ctx.getCardInfo().getCustId();
				}
			}
			
			TbOnlTxnDtlInfo onlTxnInfoDtl = null;
			// Host bonus ids and host counter awards are parallel by index, and an award entry is
			// read only when its bonus id is non-empty. Each point row becomes a detail row dated
			// from the system START_DATE to the row's own end date.
			if (hostMode != null && hostCounterAward != null && !ArraysUtil.isEmpty(hostCounterAward)) {
				PointDate pd = null;
				String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE"); //系統起始日

				for (int i = 0; i < hostBonusId.length; i++) {
					logger.debug("hostBonusId["+i+"]:"+hostBonusId[i]);
					if (hostBonusId[i] != null && hostBonusId[i].length() > 0 && hostCounterAward[i] != null) {
						logger.debug("hostCounterAward["+i+"].size():"+hostCounterAward[i].size());
						for(int j=0; j<hostCounterAward[i].size(); j++){	
							pd = hostCounterAward[i].get(j);
							
							logger.debug("hostCounterAward[i].get("+j+")"+pd.getEdate()+":"+pd.getPoint());
							
							// Any nonzero amount is kept, negative ones included, whereas coupon
							// and chip point rows below require a quantity above zero.
							if(pd.getPoint()!=0) {
								onlTxnInfoDtl = new TbOnlTxnDtlInfo();
								onlTxnInfoDtl.setBonusBase("H");
								onlTxnInfoDtl.setBalanceType(hostMode);
								onlTxnInfoDtl.setBalanceId(sBalanceId);
								// Every detail row built here carries transaction code 8527.
								onlTxnInfoDtl.setTxnCode(String.valueOf(8527));
								onlTxnInfoDtl.setCardNo(cardNo);
								onlTxnInfoDtl.setExpiryDate(expiryDate);
								onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
								onlTxnInfoDtl.setPCode(pCode);
								onlTxnInfoDtl.setBonusId(hostBonusId[i]);
								onlTxnInfoDtl.setBonusSdate(sdate); //使用起始日
								onlTxnInfoDtl.setBonusEdate(pd.getEdate());
								onlTxnInfoDtl.setBonusQty(pd.getPoint());
								onlTxnInfoDtl.setParMon(ctx.getParMon());
								onlTxnInfoDtl.setParDay(ctx.getParDay());
								onlTxnInfoDtl.setRegionId(regionId);
								onlTxnInfoDtlList.add(onlTxnInfoDtl);
							}
						}
					}
				}
			}

			// Each host coupon with a positive quantity becomes a row using the coupon's own id
			// and start and end dates.
			if (hostMode != null && hostCouponAward != null && !hostCouponAward.isEmpty()) {
				int size = hostCouponAward.size();
				AwardCoupon ap = null;
				String id = null;

				for (int i = 0; i < size; i++) {
					ap = hostCouponAward.get(i);

					if ((ap != null) && (ap.getQty() > 0)) {
						id = ap.getId();
						
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						onlTxnInfoDtl.setBonusBase("H");
						onlTxnInfoDtl.setBalanceType(hostMode);
						onlTxnInfoDtl.setBalanceId(sBalanceId);
						onlTxnInfoDtl.setTxnCode(String.valueOf(8527));
						onlTxnInfoDtl.setCardNo(cardNo);
						onlTxnInfoDtl.setExpiryDate(expiryDate);
						onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
						onlTxnInfoDtl.setPCode(pCode);
						onlTxnInfoDtl.setBonusId(id);
						onlTxnInfoDtl.setBonusSdate(ap.getStartDate());
						onlTxnInfoDtl.setBonusEdate(ap.getEndDate());
						onlTxnInfoDtl.setBonusQty(ap.getQty());
						onlTxnInfoDtl.setParMon(ctx.getParMon());
						onlTxnInfoDtl.setParDay(ctx.getParDay());
						onlTxnInfoDtl.setRegionId(regionId);
						onlTxnInfoDtlList.add(onlTxnInfoDtl);
					}
				}
			}

			// Chip point rows use one slot per chip bonus id, so the chip award area needs a point
			// and end date for each index of chipBonusId; the balance id is always the card
			// number, whatever the chip mode.
			if (chipMode != null && chipCounterAward != null && !chipCounterAward.isEmpty()) {			
				String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE"); //系統起始日
				
				for (int i = 0; i < chipBonusId.length; i++) {
					if (chipBonusId[i] != null && chipBonusId[i].length() > 0 && chipCounterAward.getPoint(i) > 0) { //點數
						logger.debug("chipBonusId[i] = "+chipBonusId[i]);
						
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						onlTxnInfoDtl.setBonusBase("C");
						onlTxnInfoDtl.setBalanceType(chipMode);
						onlTxnInfoDtl.setBalanceId(cardNo);
						onlTxnInfoDtl.setTxnCode(String.valueOf(8527));
						onlTxnInfoDtl.setCardNo(cardNo);
						onlTxnInfoDtl.setExpiryDate(expiryDate);
						onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
						onlTxnInfoDtl.setPCode(pCode);
						onlTxnInfoDtl.setBonusId(chipBonusId[i]);
						onlTxnInfoDtl.setBonusSdate(sdate);
						onlTxnInfoDtl.setBonusEdate(chipCounterAward.getEdate(i));
						onlTxnInfoDtl.setBonusQty(chipCounterAward.getPoint(i));
						onlTxnInfoDtl.setParMon(ctx.getParMon());
						onlTxnInfoDtl.setParDay(ctx.getParDay());
						onlTxnInfoDtl.setRegionId(regionId);
						onlTxnInfoDtlList.add(onlTxnInfoDtl);
						logger.debug("onlTxnInfoDtl = "+onlTxnInfoDtl.toInsertSQL()); 
					}
				}
			}

			// Chip coupons follow the host coupon rules but are keyed to the card number with
			// bonus base "C".
			if (chipMode != null && chipCouponAward != null && !chipCouponAward.isEmpty()) {
				int size = chipCouponAward.size();
				AwardCoupon ap = null;
				String id = null;

				for (int i = 0; i < size; i++) {
					ap = chipCouponAward.get(i);

					if ((ap != null) && (ap.getQty() > 0)) {
						id = ap.getId();
						
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						onlTxnInfoDtl.setBonusBase("C");
						onlTxnInfoDtl.setBalanceType(chipMode);
						onlTxnInfoDtl.setBalanceId(cardNo);
						onlTxnInfoDtl.setTxnCode(String.valueOf(8527));
						onlTxnInfoDtl.setCardNo(cardNo);
						onlTxnInfoDtl.setExpiryDate(expiryDate);
						onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
						onlTxnInfoDtl.setPCode(pCode);
						onlTxnInfoDtl.setBonusId(id);
						onlTxnInfoDtl.setBonusSdate(ap.getStartDate());
						onlTxnInfoDtl.setBonusEdate(ap.getEndDate());
						onlTxnInfoDtl.setBonusQty(ap.getQty());
						onlTxnInfoDtl.setParMon(ctx.getParMon());
						onlTxnInfoDtl.setParDay(ctx.getParDay());
						onlTxnInfoDtl.setRegionId(regionId);
						onlTxnInfoDtlList.add(onlTxnInfoDtl);
					}
				}
			}

			// With no qualifying awards nothing is stored, so the context keeps whatever detail
			// array it held before.
			if (onlTxnInfoDtlList.size() > 0) {
				// The zero-length array only supplies the element type; toArray returns a new
				// array sized to the list.
				TbOnlTxnDtlInfo[] onlTxnDtlInfo = new TbOnlTxnDtlInfo[0];
				onlTxnDtlInfo = onlTxnInfoDtlList.toArray(onlTxnDtlInfo);

				ctx.setOnlTxnDtlInfo(onlTxnDtlInfo);
			}
		}
	}
}
