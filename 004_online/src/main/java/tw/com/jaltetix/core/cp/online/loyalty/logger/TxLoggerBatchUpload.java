/*
 * Builds and stores upload transaction records: a header row, a list of bonus detail rows, and an
 * error row when processing fails. The fill methods read the BER-TLV LMS message, the card info
 * and ISO fields from an LMSContext, copy them into TbUploadTxnInfo and TbUploadTxnDtlInfo beans,
 * and park those beans on the context. insert later reads them back from the response context and
 * writes them through the table managers. The refund variants take identifiers and amounts from
 * the original online transaction, and the detail refund copies rows straight from TB_ONL_TXN_DTL
 * in SQL. In insert and fillRefundUploadTxnDtlDb a duplicate-key failure is tolerated and turns
 * the response code to 0000.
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
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Dates;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardCouponInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardPointsInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponse;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbUploadTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbUploadTxnErrInfo;
import tw.com.jaltetix.service.db.info.TbUploadTxnInfo;
import tw.com.jaltetix.service.db.mgr.TbUploadTxnDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbUploadTxnErrMgr;
import tw.com.jaltetix.service.db.mgr.TbUploadTxnMgr;
import tw.com.jaltetix.svc.cp.online.util.SvcUtil;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Extends BaseTxLogger and overrides its insert and insertOnlTxnErr hooks; the fill methods are
 * extra public steps that put the beans on the context for insert to write.
 */
public class TxLoggerBatchUpload extends BaseTxLogger {
	private static final Logger logger = Logger.getLogger(TxLoggerBatchUpload.class);

	/**
	 * Writes the header bean, then each detail bean, that the fill methods stored on the response
	 * context. The connection comes from the request context (the response's original context), so
	 * these rows share whatever transaction that connection carries. A null header or a null
	 * detail list is skipped rather than treated as an error.
	 */
	@Override
	public void insert(Context ctxResp) throws SQLException {
		logger.debug("insert(Context ctxResp)");
		LMSContext lmsCtxResp = (LMSContext) ctxResp;
		
		LMSContext lmsCtxReq = (LMSContext) lmsCtxResp.getOrgCtx();
		
		// The fallback keeps the connection lookups below from failing when the response has no
		// original request context; the response then stands in for both.
		if (lmsCtxReq == null) {
			logger.debug("lmsCtxResp.getOrgCtx() is null");
			lmsCtxReq = lmsCtxResp;
		}
		
		TbUploadTxnInfo uploadTxnInfo = lmsCtxResp.getUploadTxnInfo();
		TbUploadTxnMgr uploadTxnMgr = new TbUploadTxnMgr(lmsCtxReq.getConnection());
		List<TbUploadTxnDtlInfo> uploadTxnInfoDtlList = lmsCtxResp.getUploadTxnDtlInfo();
		TbUploadTxnDtlMgr uploadTxnDtlMgr = new TbUploadTxnDtlMgr(lmsCtxReq.getConnection());

		if (uploadTxnInfo != null) {
			logger.debug("uploadTxnMgr.insert(uploadTxnInfo)");
			try {
				uploadTxnMgr.insert(uploadTxnInfo);
			} catch(SQLException sqle) {
				logger.debug("getSQLState = "+sqle.getSQLState());
				logger.debug("getErrorCode = "+sqle.getErrorCode());
				//Duplicate Key
				if ("23000".equals(sqle.getSQLState()) && sqle.getErrorCode()==1) {
					logger.debug("don't care duplicate");
					ctxResp.setRcode("0000");
				} else {
					throw sqle;
				}
			}
		}
		 
		if (uploadTxnInfoDtlList != null) {
			logger.debug("uploadTxnDtlMgr.insert(uploadTxnInfoDtl) size = "+uploadTxnInfoDtlList.size());
			// Each detail row is inserted on its own. A duplicate skips only that row, but any
			// other failure ends the loop, and the rows already inserted stay on the connection.
			for(TbUploadTxnDtlInfo uploadTxnInfoDtl : uploadTxnInfoDtlList) {
				try {
					uploadTxnDtlMgr.insert(uploadTxnInfoDtl);
				} catch (SQLException sqle) {
					logger.debug("getSQLState = "+sqle.getSQLState());
					logger.debug("getErrorCode = "+sqle.getErrorCode());
					//Duplicate Key
					if ("23000".equals(sqle.getSQLState()) && sqle.getErrorCode()==1) {
						logger.debug("don't care duplicate");
						ctxResp.setRcode("0000");
					} else {
						throw sqle;
					}
				}
			}
		}
	}

	/**
	 * Builds the header bean for a normal upload and stores it on ctx with setUploadTxnInfo.
	 * Values come from the LMS tags (invoice, batch, ATC, access mode, currency, advice flag,
	 * status), from ISO field 3 (processing code) and field 11 (trace number, stored as the
	 * invoice reference), and from the context (merchant, terminal, card, host and terminal
	 * times). Missing card info leaves the card number and expiry null rather than failing.
	 */
	public void fillUploadTxnDb(LMSContext ctx) throws SQLException, TxException {
		logger.debug("fillUploadTxnDb");
		
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
			
		String procCode = ctx.getIsoMsg().getString(3);
		String traceNbr = ctx.getIsoMsg().getString(11);
		String termId = ctx.getLmsTerminalId();
		String merchId = ctx.getLmsMerchantId();
		
		String cardNo = (cardInfo != null) ? cardInfo.getCardNo() : null;
		String expiryDate = (cardInfo != null) ? cardInfo.getExpiryDate() : null;
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		String storedata = tlv.getStr(LMSTag.StoreCounterArea);
		// The store counter area is optional; without it the cashier and POS ids stay unset.
		TagFF24 tagFF24 = null; 
		if (storedata != null) {
			tagFF24 = new TagFF24(storedata);
		}
		String batchNumber = tlv.getHexStr(LMSTag.BatchNumber);
		String atc = tlv.getHexStr(LMSTag.ICCATC);
		String txnAccessMode = tlv.getStr(LMSTag.AccessMode);
		String currencyCode = tlv.getHexStr(LMSTag.CurrencyCode);
		// Drops the first character of the currency code, so a tag value 0123 is stored as 123; an
		// absent tag stays null.
		currencyCode = (currencyCode != null) ? currencyCode.substring(1) : null;
		
		TbUploadTxnInfo uploadTxnInfo = new TbUploadTxnInfo();
		uploadTxnInfo.setTxnSrc(ctx.getTxnSrc());		
		String txnType = tlv.getStr(LMSTag.TransactionType);
		// The transaction type tag is stored as the online flag, and further down it decides where
		// the original invoice number is read from.
		uploadTxnInfo.setOnlineFlag(txnType);
		uploadTxnInfo.setAcqMemId((ctx.getAcquireInfo() != null) ? ctx.getAcquireInfo().getMemId() : null);
		uploadTxnInfo.setIssMemId((ctx.getIssuerInfo() != null) ? ctx.getIssuerInfo().getMemId() : null);
		uploadTxnInfo.setMerchId(merchId);
		uploadTxnInfo.setTermId(termId);
		if(tagFF24 != null) {
			uploadTxnInfo.setCashierId(tagFF24.getCashierId());
			uploadTxnInfo.setPosId(tagFF24.getPosId());
		}
		// The POS reference number is kept only when it is present and is not ten zeros;
		// 0000000000 is handled as if the tag were absent.
		String posRefNumber = tlv.getHexStr(57194);
		if (!StringUtil.isEmpty(posRefNumber) 
				&& !("0000000000".equals(posRefNumber))) {
			uploadTxnInfo.setPosSerno(posRefNumber);
		}
		// Bill type and pay account are copied only when non-empty, so an absent tag leaves those
		// fields unset instead of empty.
		String billType = tlv.getHexStr(65363);
		if (!StringUtil.isEmpty(billType)) {
			uploadTxnInfo.setBillType(billType);
		}
		String payAcct = tlv.getHexStr(LMSTag.PayAccount);
		if (!StringUtil.isEmpty(payAcct)) {
			uploadTxnInfo.setPayAcct(payAcct);	
		}
		// txn earning amount
		double earningAmt = SvcUtil.parseDouble(tlv.getHexStr(LMSTag.EarningAmount));
		// The earning and sales amounts arrive as digit strings without a decimal point. Calc.div
		// with divisor 100 and scale 2 turns a raw 12345 into 123.45.
		uploadTxnInfo.setEarningAmt(Calc.div(earningAmt, 100, 2));
		// total sales amount
		double saleCardAmt = SvcUtil.parseDouble(tlv.getHexStr(65368));
		uploadTxnInfo.setSaleCardAmt(Calc.div(saleCardAmt, 100, 2));
		
		uploadTxnInfo.setBatchNo(batchNumber);
		uploadTxnInfo.setCardNo(cardNo);
		uploadTxnInfo.setExpiryDate(expiryDate);
		uploadTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);
		uploadTxnInfo.setAtc(atc);
		uploadTxnInfo.setPCode(ctx.getLmsPcode());
		//即時計算部份, 皆以主機日期時間為主
		uploadTxnInfo.setTxnDate(ctx.getHostDate());
		uploadTxnInfo.setTxnTime(ctx.getHostTime());
		//離線點數累計部份
		uploadTxnInfo.setTermDate(ctx.getTermTxnDate());
		uploadTxnInfo.setTermTime(ctx.getTermTxnTime());
		// fillAmt is called before getAuthAmt and getLmsAmt are read, so it has to stay ahead of
		// those two reads.
		LmsUtil.fillAmt(ctx);
		uploadTxnInfo.setCreditAuthAmt(ctx.getAuthAmt());
		uploadTxnInfo.setTxnAmt(ctx.getLmsAmt());
		// Only processing code 7647 also records the LMS amount as the redeem amount. The
		// comparison is numeric, so 07647 matches too, and a null or non-numeric pcode throws
		// NumberFormatException out of this method.
		if (7647 == Integer.parseInt(ctx.getLmsPcode())){
			uploadTxnInfo.setTxnRedeemAmt(ctx.getLmsAmt());
		}
		uploadTxnInfo.setInvoiceRefNo(traceNbr);		
		// Offline transactions carry the original invoice number in a tag of its own. Online and
		// incomplete ones embed it in the original data area, which TagFF34 parses. If the
		// relevant tag is absent, the original invoice stays unset.
		if (LmsUtil.isOfflineTxn(txnType)) {
			// offline
			String origLmsInvoiceNo = tlv.getHexStr(65389);
			if (origLmsInvoiceNo != null) {
				uploadTxnInfo.setOrigLmsInvoiceNo(origLmsInvoiceNo);
			}
		} else {
			// online/incomplete
			String origDataArea = 
				tlv.getHexStr(LMSTag.OriginalDataArea);
			if (origDataArea != null) {
				TagFF34 ff34 = new TagFF34(origDataArea);
				uploadTxnInfo.setOrigLmsInvoiceNo(ff34.getInvoiceRefNo());
			}
		}				
		uploadTxnInfo.setProcCode(procCode);
		// The response code is mapped from the internal rcode through a lookup on the context's
		// connection, and the raw rcode is stored beside it.
		uploadTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx.getConnection()));
		uploadTxnInfo.setOnlRcode(ctx.getRcode());
		
		uploadTxnInfo.setTxnAccessMode(txnAccessMode);
		uploadTxnInfo.setCurrencyCode(currencyCode);
		String adviceFlag = tlv.getHexStr(LMSTag.AdviceFlag);
		// An absent advice flag defaults to 000000 and an absent status to 1, so neither column is
		// left null here.
		uploadTxnInfo.setAdviceFlag((adviceFlag != null) ? adviceFlag : "000000");
		
		String txnStatus = tlv.getStr(LMSTag.TransactionStatus);
		uploadTxnInfo.setStatus((txnStatus != null) ? txnStatus : "1");
		
		// The partition month and day come from the terminal transaction date.
		// fillRefundUploadTxnDb uses getParMon and getParDay instead.
		uploadTxnInfo.setParMon(ctx.getTermTxnParMon());
		uploadTxnInfo.setParDay(ctx.getTermTxnParDay());
		// insert picks this bean up again through getUploadTxnInfo, so this call must run on the
		// context that insert later receives.
		ctx.setUploadTxnInfo(uploadTxnInfo);
	}
	
	/**
	 * For Reward/Redeem Refund use
	 */
	public void fillRefundUploadTxnDb(LMSContext ctx, TbOnlTxnInfo origOnlTxnInfo) throws SQLException, TxException {
			
		// Mirrors fillUploadTxnDb for a refund. Source, online flag, acquirer, LMS auth code and
		// all three amounts are copied from origOnlTxnInfo instead of the current message, and
		// fillAmt is not called. The original invoice always comes from the original data area,
		// whatever the transaction type, and the partition uses getParMon and getParDay. A null
		// origOnlTxnInfo fails with NullPointerException.
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
			
		String procCode = ctx.getIsoMsg().getString(3);
		String traceNbr = ctx.getIsoMsg().getString(11);
		String termId = ctx.getLmsTerminalId();
		String merchId = ctx.getLmsMerchantId();
		
		String cardNo = (cardInfo != null) ? cardInfo.getCardNo() : null;
		String expiryDate = (cardInfo != null) ? cardInfo.getExpiryDate() : null;
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		String storedata = tlv.getStr(LMSTag.StoreCounterArea);
		TagFF24 tagFF24 = null; 
		if (storedata != null) {
			tagFF24 = new TagFF24(storedata);
		}
		String batchNumber = tlv.getHexStr(LMSTag.BatchNumber);
		String atc = tlv.getHexStr(LMSTag.ICCATC);
		String txnAccessMode = tlv.getStr(LMSTag.AccessMode);
		String currencyCode = tlv.getHexStr(LMSTag.CurrencyCode);
		currencyCode = (currencyCode != null) ? currencyCode.substring(1) : null;
		
		TbUploadTxnInfo onlTxnInfo = new TbUploadTxnInfo();
		onlTxnInfo.setTxnSrc(origOnlTxnInfo.getTxnSrc());
		onlTxnInfo.setOnlineFlag(origOnlTxnInfo.getOnlineFlag());
		onlTxnInfo.setAcqMemId(origOnlTxnInfo.getAcqMemId());
		// The issuer is set only when it is known; unlike the acquirer, it is not taken over from
		// the original transaction.
		if(ctx.getIssuerInfo() != null){
			onlTxnInfo.setIssMemId(ctx.getIssuerInfo().getMemId());
		}
		onlTxnInfo.setMerchId(merchId);
		onlTxnInfo.setTermId(termId);
		if(tagFF24 != null) {
			onlTxnInfo.setCashierId(tagFF24.getCashierId());
			onlTxnInfo.setPosId(tagFF24.getPosId());
		}
		String posRefNumber = tlv.getHexStr(57194);
		if (!StringUtil.isEmpty(posRefNumber) 
				&& !("0000000000".equals(posRefNumber))) {
			onlTxnInfo.setPosSerno(posRefNumber);
		}
		String billType = tlv.getHexStr(65363);
		if (!StringUtil.isEmpty(billType)) {
			onlTxnInfo.setBillType(billType);
		}
		String payAcct = tlv.getHexStr(LMSTag.PayAccount);
		if (!StringUtil.isEmpty(payAcct)) {
			onlTxnInfo.setPayAcct(payAcct);	
		}
		// txn earning amount
		double earningAmt = SvcUtil.parseDouble(tlv.getHexStr(LMSTag.EarningAmount));
		onlTxnInfo.setEarningAmt(Calc.div(earningAmt, 100, 2));
		// total sales amount
		double saleCardAmt = SvcUtil.parseDouble(tlv.getHexStr(65368));
		onlTxnInfo.setSaleCardAmt(Calc.div(saleCardAmt, 100, 2));
		
		onlTxnInfo.setBatchNo(batchNumber);
		onlTxnInfo.setCardNo(cardNo);
		onlTxnInfo.setExpiryDate(expiryDate);
		onlTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);
		onlTxnInfo.setAtc(atc);
		onlTxnInfo.setPCode(ctx.getLmsPcode());
		onlTxnInfo.setTxnDate(ctx.getHostDate());
		onlTxnInfo.setTxnTime(ctx.getHostTime());
		onlTxnInfo.setTermDate(ctx.getTermTxnDate());
		onlTxnInfo.setTermTime(ctx.getTermTxnTime());
		// amounts are taken over from the original transaction
		onlTxnInfo.setLmsAuthCode(origOnlTxnInfo.getLmsAuthCode());
		onlTxnInfo.setCreditAuthAmt(origOnlTxnInfo.getCreditAuthAmt());
		onlTxnInfo.setTxnAmt(origOnlTxnInfo.getTxnAmt());
		onlTxnInfo.setTxnRedeemAmt(origOnlTxnInfo.getTxnRedeemAmt());
		
		onlTxnInfo.setInvoiceRefNo(traceNbr);		
		String origData = tlv.getHexStr(LMSTag.OriginalDataArea);
		// Without an original data area the original invoice number stays unset.
		if (origData != null) {
			TagFF34 ff34 = new TagFF34(origData);
			onlTxnInfo.setOrigLmsInvoiceNo(ff34.getInvoiceRefNo());
		}
		onlTxnInfo.setProcCode(procCode);
		onlTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx.getConnection()));
		onlTxnInfo.setOnlRcode(ctx.getRcode());
		
		onlTxnInfo.setTxnAccessMode(txnAccessMode);
		onlTxnInfo.setCurrencyCode(currencyCode);
		String adviceFlag = tlv.getHexStr(LMSTag.AdviceFlag);
		if(adviceFlag != null){
			onlTxnInfo.setAdviceFlag(adviceFlag);
		} else {
			onlTxnInfo.setAdviceFlag("000000");
		}
		String txnStatus = tlv.getStr(LMSTag.TransactionStatus); 
		if(txnStatus != null){
			onlTxnInfo.setStatus(txnStatus);
		} else {
			onlTxnInfo.setStatus("1");
		}
		onlTxnInfo.setParMon(ctx.getParMon());
		onlTxnInfo.setParDay(ctx.getParDay());
		ctx.setUploadTxnInfo(onlTxnInfo);
	}
	
	/**
	 * Builds the list of bonus detail rows from the chip data on ctx and stores it with
	 * setUploadTxnDtlInfo. Rows are appended in a fixed order from six sources: counter redeems,
	 * coupon redeems, counter responses, coupon responses, offline merged points and offline
	 * merged coupons. Every row has C as bonus base and balance type and the card number as
	 * balance id, and shares the invoice, processing code, partition day and region.
	 */
	public void fillUploadTxnDtl(LMSContext ctx) {
		logger.debug("fillUploadTxnDtl");
		
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
		
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		
		// Without a card number, expiry or LMS invoice number, no list is set at all, so ctx keeps
		// whatever detail list it already held.
		if (cardInfo == null || cardInfo.getCardNo() == null
				|| cardInfo.getExpiryDate() == null || lmsInvoiceNo == null) {
			logger.info("cardInfo is empty " + "or invoiceNumber is empty "
					+ "cause empty TB_TXN_DTL.");
			return;
		}
		
		String[] chipBonusId = ctx.getChipBonusId();
		PointsDatesArea counterBal = ctx.getChipCounterBal();
		RedeemPointsArea chipCounterRedeem = ctx.getChipCounterRedeem();
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		// Here the processing code is read from the LMS tag, not from ctx.getLmsPcode as in the
		// header.
		String pCode = tlv.getHexStr(LMSTag.LMSProcessingCode);
		String regionId = ctx.getCardInfo().getRegionId();
		
		// 資料分析日欄位
		String txnType = tlv.getStr(LMSTag.TransactionType);
		String parMon = null;
		String parDay = null;
		// Offline rows are partitioned by the terminal date. Online and incomplete rows use the
		// context's getParMon and getParDay.
		if (LmsUtil.isOfflineTxn(txnType)) {
			// offline
			logger.debug("set TermDateTime as TxnDateTime");
			parMon = ctx.getTermTxnParMon();
			parDay = ctx.getTermTxnParDay();
		} else {
			// online/incomplete
			logger.debug("set HostDateTime as TxnDateTime");
			parMon = ctx.getParMon();
			parDay = ctx.getParDay();
		}
		
		List<TbUploadTxnDtlInfo> uploadTxnInfoDtlList = new ArrayList<TbUploadTxnDtlInfo>();
		
		// Slot i of the redeem area pairs with chipBonusId[i], so chipBonusId must hold at least
		// getMaxPoint entries, and counterBal must be present whenever a row is produced. A slot
		// yields a row only when it has a positive point count and a non-empty bonus id; points
		// {0, 5} with ids {A, B} give one row for B with quantity 5. The start date comes from the
		// START_DATE config, the end date from the same slot of the balance area, and the txn code
		// is fixed at 8207.
		if ((chipCounterRedeem != null) && (chipBonusId != null)) {
			int numCounterRedeem = 0;
			
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				if ((chipCounterRedeem.getPoint(i) > 0) && (chipBonusId[i] != null)
						&& (chipBonusId[i].length() > 0)) {
					numCounterRedeem++;
					TbUploadTxnDtlInfo uploadTxnInfoDtl = new TbUploadTxnDtlInfo();
					uploadTxnInfoDtl.setBonusBase("C");
					uploadTxnInfoDtl.setBalanceType("C");
					uploadTxnInfoDtl.setBalanceId(cardNo); // Balance Id = Card No
					uploadTxnInfoDtl.setTxnCode(Integer.toString(8207));
					uploadTxnInfoDtl.setCardNo(cardNo);
					uploadTxnInfoDtl.setExpiryDate(expiryDate);
					uploadTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
					uploadTxnInfoDtl.setPCode(pCode);
					uploadTxnInfoDtl.setBonusId(chipBonusId[i]);
					uploadTxnInfoDtl.setBonusSdate(sdate);
					uploadTxnInfoDtl.setBonusEdate(counterBal.getEdate(i));
					uploadTxnInfoDtl.setBonusQty(chipCounterRedeem.getPoint(i));
					uploadTxnInfoDtl.setTxnRedeemAmt(chipCounterRedeem.getAmt(i));
					uploadTxnInfoDtl.setParMon(parMon);
					uploadTxnInfoDtl.setParDay(parDay);
					uploadTxnInfoDtl.setRegionId(regionId);
					
					uploadTxnInfoDtlList.add(uploadTxnInfoDtl);
				}
			}
			logger.debug("insert chip counter redeem : "
					+ numCounterRedeem);
		}
		
		RedeemCouponList redeemCouponList = ctx.getChipCouponRedeem();
		// Coupon redeems carry their own id, dates and amount, so no bonus-id array is needed.
		// Coupons with a zero or negative quantity are skipped, and the rows that remain also get
		// txn code 8207.
		if ((redeemCouponList != null) && !redeemCouponList.isEmpty()) {
			int numCouponRedeem = 0;

			for (int i = 0; i < redeemCouponList.size(); i++) {
				
				RedeemCoupon redeemCoupon = redeemCouponList.get(i);
				String id = redeemCoupon.getId();

				if (redeemCoupon.getQty() > 0) {
					numCouponRedeem++;
					TbUploadTxnDtlInfo uploadTxnInfoDtl = new TbUploadTxnDtlInfo();
					uploadTxnInfoDtl = new TbUploadTxnDtlInfo();
					uploadTxnInfoDtl.setBonusBase("C");
					uploadTxnInfoDtl.setBalanceType("C");
					uploadTxnInfoDtl.setBalanceId(cardNo); // Balance Id = Card No
					uploadTxnInfoDtl.setTxnCode(Integer.toString(8207));
					uploadTxnInfoDtl.setCardNo(cardNo);
					uploadTxnInfoDtl.setExpiryDate(expiryDate);
					uploadTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
					uploadTxnInfoDtl.setPCode(pCode);
					uploadTxnInfoDtl.setBonusId(id);
					uploadTxnInfoDtl.setBonusSdate(redeemCoupon.getStartDate());
					uploadTxnInfoDtl.setBonusEdate(redeemCoupon.getEndDate());
					uploadTxnInfoDtl.setBonusQty(redeemCoupon.getQty());
					uploadTxnInfoDtl.setTxnRedeemAmt(redeemCoupon.getAmt());
					uploadTxnInfoDtl.setParMon(parMon);
					uploadTxnInfoDtl.setParDay(parDay);
					uploadTxnInfoDtl.setRegionId(regionId);
					
					uploadTxnInfoDtlList.add(uploadTxnInfoDtl);
					
				}
			}
			logger.debug("insert chip coupon redeem : "
					+ numCouponRedeem);
		}
		
		PointsResponseList pointResponseList = ctx.getChipCounterResponseList();
		
		// Each counter response adds one row per slot that has positive points and a non-empty
		// bonus id, under the response's own txn code. Null responses and responses with txn code
		// 8207 are skipped, so 8207 rows come only from the two redeem blocks above.
		if ((pointResponseList != null) && (chipBonusId != null)) {
			int numOfPointResponse = pointResponseList.size();
			
			logger.debug("insert chip counter response: numOfPointResponse = " +
					numOfPointResponse);
			
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for (int i = 0; i < numOfPointResponse; i++) {
				PointsResponse pointsResponse = pointResponseList.get(i);
				
				if ((pointsResponse == null) 
						|| (pointsResponse.getTxCode() == 8207)) {
					continue;
				}
				
				Points points = pointsResponse.getPoints();
				// The dates are read per slot without a null check, so a response that carries
				// points must also carry dates.
				Dates dates = pointsResponse.getDates();
				if (points != null) {
					
					for (int p = 0; p < LMSContext.getMaxPoint(); p++) {
						
						if (points.getPoint(p) > 0 && chipBonusId[p] != null
								&& chipBonusId[p].length() > 0) {
							TbUploadTxnDtlInfo uploadTxnInfoDtl = new TbUploadTxnDtlInfo();
							uploadTxnInfoDtl.setBonusBase("C");
							uploadTxnInfoDtl.setBalanceType("C");
							uploadTxnInfoDtl.setBalanceId(cardNo); // Balance Id = Card No
							uploadTxnInfoDtl.setTxnCode(Integer.toString(pointsResponse.getTxCode()));
							uploadTxnInfoDtl.setCardNo(cardNo);
							uploadTxnInfoDtl.setExpiryDate(expiryDate);
							uploadTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
							uploadTxnInfoDtl.setPCode(pCode);
							uploadTxnInfoDtl.setBonusId(chipBonusId[p]);
							uploadTxnInfoDtl.setBonusSdate(sdate);
							uploadTxnInfoDtl.setBonusEdate(dates.getDate(p));
							uploadTxnInfoDtl.setBonusQty(points.getPoint(p));
							// Awarded rows record a redeem amount of zero; only the redeem blocks
							// carry an amount.
							uploadTxnInfoDtl.setTxnRedeemAmt(0);
							uploadTxnInfoDtl.setParMon(parMon);
							uploadTxnInfoDtl.setParDay(parDay);
							uploadTxnInfoDtl.setRegionId(regionId);
							
							uploadTxnInfoDtlList.add(uploadTxnInfoDtl);
						}
					}
					
				}
			}
			
		}
		
		AwardCouponList couponResponseList = ctx.getChipCouponResponseList();
		
		// Coupon responses are skipped when null, when their txn code is 8207, or when their
		// quantity is not positive. Otherwise each gives one row with the coupon's own id, dates
		// and txn code.
		if (couponResponseList != null) {
			int numOfCouponResponse = couponResponseList.size();
			
			for (int i = 0; i < numOfCouponResponse; i++) {
				logger.debug("insert chip coupon response");
				AwardCoupon responseCoupon = couponResponseList.get(i);
				
				if ((responseCoupon == null) 
						|| (responseCoupon.getTxCode() == 8207)
						||(responseCoupon.getQty() <= 0)) {
					continue;
				}
				
				TbUploadTxnDtlInfo uploadTxnInfoDtl = new TbUploadTxnDtlInfo();
				uploadTxnInfoDtl.setBonusBase("C");
				uploadTxnInfoDtl.setBalanceType("C");
				uploadTxnInfoDtl.setBalanceId(cardNo); // Balance Id = Card No
				uploadTxnInfoDtl.setTxnCode(Integer.toString((responseCoupon.getTxCode())));
				uploadTxnInfoDtl.setCardNo(cardNo);
				uploadTxnInfoDtl.setExpiryDate(expiryDate);
				uploadTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
				uploadTxnInfoDtl.setPCode(pCode);
				uploadTxnInfoDtl.setBonusId(responseCoupon.getId());
				uploadTxnInfoDtl.setBonusSdate(responseCoupon.getStartDate());
				uploadTxnInfoDtl.setBonusEdate(responseCoupon.getEndDate());
				uploadTxnInfoDtl.setBonusQty(responseCoupon.getQty());
				uploadTxnInfoDtl.setTxnRedeemAmt(0);
				uploadTxnInfoDtl.setParMon(parMon);
				uploadTxnInfoDtl.setParDay(parDay);
				uploadTxnInfoDtl.setRegionId(regionId);

				uploadTxnInfoDtlList.add(uploadTxnInfoDtl);
			}
		}
		
		// OfflineAwardPoints
		OfflineAwardPointsInfo offlineAwardPoints = ctx.getOfflineAwardPointsInfo();
		// Offline merged points use the same slot pairing with chipBonusId as the counter redeems,
		// take end dates from the merged award area and START_DATE as start, and get the fixed txn
		// code 8807 with a zero redeem amount.
		if ((offlineAwardPoints != null) && (offlineAwardPoints.getMerageAward() != null) && (chipBonusId != null)) {
			logger.debug("insert offline chip counter award");
			
			PointsDatesArea merageAwardPoints = offlineAwardPoints.getMerageAward();
			String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
			for (int i = 0; i < LMSContext.getMaxPoint(); i++) {
				if ((merageAwardPoints.getPoint(i) > 0) && (chipBonusId[i] != null)
						&& (chipBonusId[i].length() > 0)) {
					TbUploadTxnDtlInfo uploadTxnInfoDtl = new TbUploadTxnDtlInfo();
					uploadTxnInfoDtl.setBonusBase("C");
					uploadTxnInfoDtl.setBalanceType("C");
					uploadTxnInfoDtl.setBalanceId(cardNo); // Balance Id = Card No
					uploadTxnInfoDtl.setTxnCode(Integer.toString(8807));
					uploadTxnInfoDtl.setCardNo(cardNo);
					uploadTxnInfoDtl.setExpiryDate(expiryDate);
					uploadTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
					uploadTxnInfoDtl.setPCode(pCode);
					uploadTxnInfoDtl.setBonusId(chipBonusId[i]);
					uploadTxnInfoDtl.setBonusSdate(sdate);
					uploadTxnInfoDtl.setBonusEdate(merageAwardPoints.getEdate(i));
					uploadTxnInfoDtl.setBonusQty(merageAwardPoints.getPoint(i));
					uploadTxnInfoDtl.setTxnRedeemAmt(0);
					uploadTxnInfoDtl.setParMon(parMon);
					uploadTxnInfoDtl.setParDay(parDay);
					uploadTxnInfoDtl.setRegionId(regionId);
					
					uploadTxnInfoDtlList.add(uploadTxnInfoDtl);
				}
			}
		}
		
		// OfflineAwardCoupon
		OfflineAwardCouponInfo offlineAwardCoupon = ctx.getOfflineAwardCouponInfo();
		
		// Offline merged coupons likewise become 8807 rows, skipping null entries and non-positive
		// quantities.
		if ((offlineAwardCoupon != null) && (offlineAwardCoupon.getMerageAward() != null)) {
			logger.debug("insert offline chip coupon award");
			
			AwardCouponList awardCouponList = offlineAwardCoupon.getMerageAward();
			int numOfAward = awardCouponList.size();
			
			for (int i = 0; i < numOfAward; i++) {
				AwardCoupon awardCoupon = awardCouponList.get(i);
				if (awardCoupon != null && awardCoupon.getQty() > 0) {
					TbUploadTxnDtlInfo uploadTxnInfoDtl = new TbUploadTxnDtlInfo();
					uploadTxnInfoDtl.setBonusBase("C");
					uploadTxnInfoDtl.setBalanceType("C");
					uploadTxnInfoDtl.setBalanceId(cardNo); // Balance Id = Card No
					uploadTxnInfoDtl.setTxnCode(Integer.toString(8807));
					uploadTxnInfoDtl.setCardNo(cardNo);
					uploadTxnInfoDtl.setExpiryDate(expiryDate);
					uploadTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
					uploadTxnInfoDtl.setPCode(pCode);
					uploadTxnInfoDtl.setBonusId(awardCoupon.getId());
					uploadTxnInfoDtl.setBonusSdate(awardCoupon.getStartDate());
					uploadTxnInfoDtl.setBonusEdate(awardCoupon.getEndDate());
					uploadTxnInfoDtl.setBonusQty(awardCoupon.getQty());
					uploadTxnInfoDtl.setTxnRedeemAmt(0);
					uploadTxnInfoDtl.setParMon(parMon);
					uploadTxnInfoDtl.setParDay(parDay);
					uploadTxnInfoDtl.setRegionId(regionId);

					uploadTxnInfoDtlList.add(uploadTxnInfoDtl);
					
				}
			}
			
		}
		
		// Replaces any earlier detail list. When no source produced rows, an empty list is stored,
		// and insert then loops over it without writing.
		ctx.setUploadTxnDtlInfo(uploadTxnInfoDtlList);
	}
	
	/**
	 * For Reward/Redeem Refund use
	 * */
	public void fillRefundUploadTxnDtlDb(LMSContext ctx, TbOnlTxnInfo origOnlTxnInfo) throws SQLException {
					
		//insert into tb_upload_txn_dtl for reward/redeem refund
		try {
			// Copies the original transaction's detail rows from TB_ONL_TXN_DTL into
			// TB_UPLOAD_TXN_DTL with two INSERT ... SELECT statements, re-keyed to the refund's
			// invoice and partition. The rows are written directly on ctx's connection rather than
			// going through the detail beans and insert.
			SqlResult sr = null;
			String lmsInvoiceNo = ctx.getLMSMsg().getHexStr(LMSTag.LMSInvoiceNumber);
			String hostDate = ctx.getHostDate();
			// The partition month and day are the characters at index 4–5 and 6–7 of the host
			// date, so the date must be at least eight characters long.
			String parMon = (hostDate != null) ? hostDate.substring(4, 6) : "";
			String parDay = (hostDate != null) ? hostDate.substring(6, 8) : "";
			// The parameter order matches the placeholders that both statements share: new
			// invoice, month and day for the inserted columns, then card number, expiry and
			// original invoice for the WHERE clause.
			Vector<String> params = new Vector<String>();
			params.add(lmsInvoiceNo);
			params.add(parMon);
			params.add(parDay);
			params.add(ctx.getLMSCardNbr());
			params.add(ctx.getLMSCardExpirationDate());
			params.add(origOnlTxnInfo.getLmsInvoiceNo());
	
			// Original rows with txn code 8807 are copied as 8806. Their processing code keeps its
			// first three characters and gets 6 as the last, so 1234 becomes 1236.
			String sqlChipAwardRefund = "INSERT INTO TB_UPLOAD_TXN_DTL ("
					+ "BONUS_BASE, BALANCE_TYPE, BALANCE_ID," 
					+ "TXN_CODE, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE,"
					+ " BONUS_ID, BONUS_ID1, BONUS_ID2," 
					+ "BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,"
					+ "PAR_MON,PAR_DAY,REGION_ID ) "
					+ "SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, "
					+ "'8806', CARD_NO, EXPIRY_DATE, ?,"
					+ " substr(P_CODE,1,3)||'6' , BONUS_ID, BONUS_ID1, BONUS_ID2,"
					+ " BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,?,?,REGION_ID "
					+ "FROM TB_ONL_TXN_DTL "
					+ "WHERE card_no=? and expiry_date=? "
			 		+"and lms_invoice_no=? and txn_code='8807' ";
			
			sr = DbUtil.sqlAction(sqlChipAwardRefund, params, ctx.getConnection());
			logger.debug("reward refund ins cnt:"+sr.getRecordCount());
						
			// The same copy for rows with txn code 8207, written as 8206 with the same
			// processing-code rewrite. Quantities, dates and redeem amounts carry over unchanged.
			String sqlChipRedeemRefund = "INSERT INTO TB_UPLOAD_TXN_DTL ("
					+ "BONUS_BASE, BALANCE_TYPE, BALANCE_ID,"
					+ "TXN_CODE, CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE,"
					+ " BONUS_ID, BONUS_ID1, BONUS_ID2,"
					+ "BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,"
					+ "PAR_MON,PAR_DAY,REGION_ID ) "
					+ "SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, "
					+ "'8206', CARD_NO, EXPIRY_DATE, ?, "
					+ "substr(P_CODE,1,3)||'6', BONUS_ID, BONUS_ID1, BONUS_ID2,"
					+ " BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,?,?,REGION_ID "
					+ "FROM TB_ONL_TXN_DTL "
					+ "WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='8207' ";
			
			sr = DbUtil.sqlAction(sqlChipRedeemRefund, params, ctx.getConnection());
			logger.debug("redeem refund ins cnt:"+sr.getRecordCount());

		} catch(SQLException sqle) {
			// Both statements share this handler. A duplicate-key failure on the first one sets
			// rcode 0000, and the second statement then never runs; other SQL errors propagate.
			logger.debug("getSQLState = "+sqle.getSQLState());
			logger.debug("getErrorCode = "+sqle.getErrorCode());
			//Duplicate Key
			if ("23000".equals(sqle.getSQLState()) && sqle.getErrorCode()==1) {
				logger.debug("don't care duplicate");
				ctx.setRcode("0000");
			} else {
				throw sqle;
			}
		}
	}
	
	/**
	 * Writes a failed transaction to the upload error table with mostly the same fields as
	 * fillUploadTxnDb, plus the raw message data and an error type taken from the MTI. The
	 * response-code lookup and the insert are wrapped so their failures are logged and not thrown.
	 * Failures in the earlier steps, such as parsing the pcode or reading the MTI, still escape.
	 */
	@Override
	public void insertOnlTxnErr(LMSContext ctx)  {
		
		BerTLV tlv = ctx.getLMSMsg();
		
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		TbCardInfo cardInfo = ctx.getCardInfo();
		String cardNo = null;
		String expiryDate = null;
		if (cardInfo != null) {
			cardNo = ctx.getCardInfo().getCardNo();
			expiryDate = ctx.getCardInfo().getExpiryDate();
		}
		String lmsInvoiceNo = tlv.getHexStr(LMSTag.LMSInvoiceNumber);
		
		// This same value is both stored and compared against 7647 further down. A null or
		// non-numeric pcode throws from parseInt before the error row is written.
		String pCode = ctx.getLmsPcode();
		
		String storedata = tlv.getStr(LMSTag.StoreCounterArea);
		TagFF24 tagFF24 = (storedata != null) ? new TagFF24(storedata) : null;
		
		String batchNumber = tlv.getHexStr(LMSTag.BatchNumber);
		String atc = tlv.getHexStr(LMSTag.ICCATC);
		String txnAccessMode = tlv.getStr(LMSTag.AccessMode);
		String currencyCode = tlv.getHexStr(LMSTag.CurrencyCode);
		currencyCode = (currencyCode != null) ? currencyCode.substring(1) : null;

		TbUploadTxnErrInfo uploadTxnInfo = new TbUploadTxnErrInfo();
		uploadTxnInfo.setLmsRawData(ctx.getRawData());
		uploadTxnInfo.setTxnSrc(ctx.getTxnSrc());	
		String txnType = tlv.getStr(LMSTag.TransactionType);
		uploadTxnInfo.setOnlineFlag(txnType);
		uploadTxnInfo.setAcqMemId((ctx.getAcquireInfo() != null) ? ctx.getAcquireInfo().getMemId() : null);
		uploadTxnInfo.setIssMemId((ctx.getIssuerInfo() != null) ? ctx.getIssuerInfo().getMemId() : null);
		uploadTxnInfo.setMerchId(merchId);
		uploadTxnInfo.setTermId(termId);
		if(tagFF24 != null) {
			uploadTxnInfo.setCashierId(tagFF24.getCashierId());
			uploadTxnInfo.setPosId(tagFF24.getPosId());
		}
		String posRefNumber = tlv.getHexStr(57194);
		if (!StringUtil.isEmpty(posRefNumber) 
				&& !("0000000000".equals(posRefNumber))) {
			uploadTxnInfo.setPosSerno(posRefNumber);
		}
		String billType = tlv.getHexStr(65363);
		if (!StringUtil.isEmpty(billType)) {
			uploadTxnInfo.setBillType(billType);
		}
		String payAcct = tlv.getHexStr(LMSTag.PayAccount);
		if (!StringUtil.isEmpty(payAcct)) {
			uploadTxnInfo.setPayAcct(payAcct);	
		}
		// txn earning amount
		double earningAmt = SvcUtil.parseDouble(tlv.getHexStr(LMSTag.EarningAmount));
		uploadTxnInfo.setEarningAmt(Calc.div(earningAmt, 100, 2));
		// total sales amount
		double saleCardAmt = SvcUtil.parseDouble(tlv.getHexStr(65368));
		uploadTxnInfo.setSaleCardAmt(Calc.div(saleCardAmt, 100, 2));
		
		uploadTxnInfo.setBatchNo(batchNumber);
		uploadTxnInfo.setCardNo(cardNo);
		uploadTxnInfo.setExpiryDate(expiryDate);
		uploadTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);
		uploadTxnInfo.setAtc(atc);
		uploadTxnInfo.setPCode(pCode);
		uploadTxnInfo.setTxnDate(ctx.getHostDate());
		uploadTxnInfo.setTxnTime(ctx.getHostTime());
		//離線點數累計部份
		uploadTxnInfo.setTermDate(ctx.getTermTxnDate());
		uploadTxnInfo.setTermTime(ctx.getTermTxnTime());
		LmsUtil.fillAmt(ctx);
		uploadTxnInfo.setCreditAuthAmt(ctx.getAuthAmt());
		uploadTxnInfo.setTxnAmt(ctx.getLmsAmt());
		if (7647 == Integer.parseInt(pCode)){
			uploadTxnInfo.setTxnRedeemAmt(ctx.getLmsAmt());
		}		

		uploadTxnInfo.setInvoiceRefNo(ctx.getIsoMsg().getString(11));
		if (LmsUtil.isOfflineTxn(txnType)) {
			// offline
			String origLmsInvoiceNo = tlv.getHexStr(65389);
			if (origLmsInvoiceNo != null) {
				uploadTxnInfo.setOrigLmsInvoiceNo(origLmsInvoiceNo);
			}
		} else {
			// online/incomplete
			String origData = 
				tlv.getHexStr(LMSTag.OriginalDataArea);
			if (origData != null) {
				TagFF34 ff34 = new TagFF34(origData);
				uploadTxnInfo.setOrigLmsInvoiceNo(ff34.getInvoiceRefNo());
			}
		}		
		uploadTxnInfo.setProcCode(ctx.getIsoMsg().getString(3));
		uploadTxnInfo.setOnlRcode(ctx.getRcode());
		uploadTxnInfo.setTxnAccessMode(txnAccessMode);
		uploadTxnInfo.setCurrencyCode(currencyCode);		
		String adviceFlag = tlv.getHexStr(LMSTag.AdviceFlag);
		uploadTxnInfo.setAdviceFlag((adviceFlag != null) ? adviceFlag : "000000");		
		String txnStatus = tlv.getStr(LMSTag.TransactionStatus);
		uploadTxnInfo.setStatus((txnStatus != null) ? txnStatus : "1");
		uploadTxnInfo.setParMon(ctx.getTermTxnParMon());
		uploadTxnInfo.setParDay(ctx.getTermTxnParDay());
		uploadTxnInfo.setErrDesc("err desc");
		
		String mti = ctx.getIsoMsg().getMTI();
		
		// error type derived from the MTI
		String chType = "O"; 
		// Each later check overrides the earlier ones. The default is O; a second digit of 2 gives
		// N and a second digit of 4 gives R; a third digit of 2 gives A whatever the second digit
		// is. So 0200 gives N, 0400 gives R, 0220 gives A, and 0100 stays O. The MTI needs at
		// least three characters.
		chType = (mti.charAt(1) == '2') ? "N" : chType;
		chType = (mti.charAt(1) == '4') ? "R" : chType;
		chType = (mti.charAt(2) == '2') ? "A" : chType;
		uploadTxnInfo.setErrType(chType);
		
		// The response-code lookup sits inside the try, so a lookup failure is logged the same way
		// as an insert failure instead of escaping.
		try {
			uploadTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx.getConnection()));
			TbUploadTxnErrMgr onlTxnMgr = new TbUploadTxnErrMgr(ctx.getConnection());
			onlTxnMgr.insert(uploadTxnInfo);					
		} catch(Exception e) {
			uploadTxnInfo.setErrDesc("ins upload txn err table error." );
			StringBuffer strb = new StringBuffer();
			strb.append("ins upload txn err table error.\n[");
			// The log entry dumps the original request context when there is one, and this context
			// otherwise, together with the exception.
			strb.append(ctx.getOrgCtx() != null ? ctx.getOrgCtx() : ctx);
			strb.append("\n]");
			logger.error(strb.toString(), e);
		}		
	}
}
