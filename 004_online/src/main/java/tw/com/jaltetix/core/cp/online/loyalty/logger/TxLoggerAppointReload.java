/*
 * Builds the database records for an appointed-reload loyalty transaction from what LMSContext
 * holds: the TLV message, the card info and the host and chip award lists. fillTxnDb fills one
 * transaction header. Its amounts are fixed at zero, and its flag strings depend on which chip
 * awards are present. fillTxnTrace records the four chip counter balances held before the
 * transaction. fillTxnDtlDb turns each qualifying host or chip award into a detail row. Each
 * method hands its result back through a setter on the context instead of returning it, and none
 * reads another's output, so this code needs no order among them.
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

public class TxLoggerAppointReload extends BaseTxLogger {
	private static final Logger logger = Logger.getLogger(TxLoggerAppointReload.class);
	
	/**
	 * Builds the TbOnlTxnInfo header and stores it with ctx.setOnlTxnInfo. Of the calls here, only
	 * the response-code lookup is given the database connection.
	 */
	@Override
	public void fillTxnDb(LMSContext ctx) throws SQLException
	{
		// tlv
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
		
		String procCode = ctx.getIsoMsg().getString(3);
		String traceNbr = ctx.getIsoMsg().getString(11);
		String termId = ctx.getLmsTerminalId();		
		String merchId = ctx.getLmsMerchantId(); 
		// With no card info the header is still built, with a null card number and expiry date.
		String cardNo = (cardInfo != null)?cardInfo.getCardNo():null;		
		String expiryDate = (cardInfo != null)?cardInfo.getExpiryDate():null;	
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		String pCode = ctx.getLmsPcode();				
		
        //FF24 Content of TxnPosDataStor
		String storedata = tlv.getStr(0xFF24);
		TagFF24 tagFF24 = null;
		// Cashier and POS ids are set only when tag FF24 is present; otherwise they stay unset on
		// the header.
		if (storedata != null)
		{
			tagFF24 = new TagFF24(storedata);
		}		
		
		String batchNumber = tlv.getHexStr(0xFF22);			
		String atc = tlv.getHexStr(0xFF27);
		String txnAccessMode = tlv.getStr(0xFF45);
		String currencyCode = tlv.getHexStr(0xFF2E);

		currencyCode = (currencyCode != null)?currencyCode.substring(1):null;		
		
		//host datetime 
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		
		TbOnlTxnInfo onlTxnInfo = new TbOnlTxnInfo();
		
		//交易來源
		onlTxnInfo.setTxnSrc("E");
		onlTxnInfo.setOnlineFlag("N");
				
		if( ctx.getAcquireInfo() != null )
			onlTxnInfo.setAcqMemId(ctx.getAcquireInfo().getMemId());
		
		if( ctx.getIssuerInfo() != null )
			onlTxnInfo.setIssMemId(ctx.getIssuerInfo().getMemId());
				
		onlTxnInfo.setMerchId(merchId);
				
		if (tagFF24 != null)
		{
			onlTxnInfo.setCashierId(tagFF24.getCashierId());
			onlTxnInfo.setPosId(tagFF24.getPosId());
		}		
		
		String posRefNumber = tlv.getHexStr(0xDF6A);
		// A POS reference made only of zeros counts as absent, so for "0000000000" PosSerno stays
		// unset.
		if(!StringUtil.isEmpty(posRefNumber) && !"0000000000".equals(posRefNumber))
		{
			onlTxnInfo.setPosSerno(posRefNumber);
		}
		
		String billType = tlv.getHexStr(0xFF53);
		if(!StringUtil.isEmpty(billType))
		{
			onlTxnInfo.setBillType(billType);
		}
		
		String payAcct = tlv.getHexStr(0xFF67);
		if(!StringUtil.isEmpty(payAcct))
		{
			onlTxnInfo.setPayAcct(payAcct);
		}
		
		//計算後將除以100
		double earningAmt = SvcUtil.parseDouble(tlv.getHexStr(0xFF52));
		// The tag arrives in hundredths. For example, a hex string "12345" parses to 12345.0, and
		// dividing by 100.0 to two decimals stores 123.45.
		onlTxnInfo.setEarningAmt(Calc.div(earningAmt, 100.0, 2));

		double saleCardAmt = SvcUtil.parseDouble(tlv.getHexStr(0xFF58));
		onlTxnInfo.setSaleCardAmt(Calc.div(saleCardAmt, 100.0, 2));			
				
		onlTxnInfo.setTermId(termId);

		onlTxnInfo.setBatchNo(batchNumber);		
		onlTxnInfo.setCardNo(cardNo);

		onlTxnInfo.setExpiryDate(expiryDate);
		
		onlTxnInfo.setLmsInvoiceNo(lmsInvoiceNo);	
		if (atc != null) onlTxnInfo.setAtc(atc);
		
		onlTxnInfo.setPCode(pCode);

		onlTxnInfo.setTxnDate(hostDate);	
		onlTxnInfo.setTxnTime(hostTime);
		
		onlTxnInfo.setTermDate(ctx.getTermTxnDate());
		onlTxnInfo.setTermTime(ctx.getTermTxnTime());				
		
		onlTxnInfo.setLmsAuthCode(ctx.getLmsAuthCode());		
		
		// This transaction type records no purchase, redeem or credit-authorised amount, so all
		// three are zero.
		onlTxnInfo.setCreditAuthAmt(0);

		onlTxnInfo.setTxnAmt(0);
		onlTxnInfo.setTxnRedeemAmt(0);
		
		onlTxnInfo.setInvoiceRefNo(traceNbr);
		onlTxnInfo.setProcCode(procCode);
				
		//Response Code
		onlTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx.getConnection()));
		onlTxnInfo.setTxnAccessMode(txnAccessMode);


		PointsDatesArea chipCounterAward =  ctx.getChipCounterAward();
		AwardCouponList chipCouponAward = ctx.getChipCouponAward();
		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();

		// These booleans are true when the award is missing or empty, so true maps to flag digit
		// "0" below.
		boolean bChipCounterAward = (chipCounterAward == null || chipCounterAward.isEmpty());
		boolean bChipCouponAward = (chipCouponAward == null || chipCouponAward.isEmpty());
		boolean bChipPaperCouponAward = (chipPaperCouponAward == null || chipPaperCouponAward.isEmpty());
		
		//IC&網路信用卡回贈暨補次註記 (晶片內回贈暨補次註記)
		onlTxnInfo.setChipCrBonusFlag("" + (bChipCounterAward?"0":"1") + (bChipCouponAward?"0":"1"));
		//IC&網路簽帳金融卡回贈暨補次註記 :固定為00	 (晶片內達回贈暨補次註記)		
		onlTxnInfo.setChipDbBonusFlag("00");
		
		//Host端信用卡回贈暨補次註記 :固定為00
		onlTxnInfo.setHostCrBonusFlag("00"); 
		//Host端簽帳金融卡回贈暨補次註記 :固定為00
		onlTxnInfo.setHostDbBonusFlag("00");
				
		onlTxnInfo.setPaperCouponFlag(bChipPaperCouponAward?"0":"1");	

		//晶片回贈張數超過上限時註記為1
		onlTxnInfo.setBalUpdateGenFlag("0" + (( chipCouponAward != null && chipCouponAward.size() > LMSContext.getMaxBonus()) ? "1":"0"));
		//固定為00
		onlTxnInfo.setBalUpdateDwFlag("00");

		//交易狀態
		onlTxnInfo.setStatus("1");		
				
		onlTxnInfo.setParMon(ctx.getParMon());
		onlTxnInfo.setParDay(ctx.getParDay());
		
		logger.debug("fillTxnDb(LMSContext ctx)");
		ctx.setOnlTxnInfo(onlTxnInfo);
	}
	
	/**
	 * Stores a trace row holding the card, the FF2F invoice number, the ATC and the chip balances
	 * before the transaction. Nothing is stored if the card number, the expiry date or the invoice
	 * number is missing.
	 */
	@Override
	public void fillTxnTrace(LMSContext ctx)
	{
		// tlv
		BerTLV tlv = ctx.getLMSMsg();
		TbCardInfo cardInfo = ctx.getCardInfo();
		
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		if(cardInfo == null || cardInfo.getCardNo() == null || cardInfo.getExpiryDate() == null || lmsInvoiceNo == null)
		{
			logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_TRACE.");
			return;
		}
		TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();
		
		txnTraceInfo.setCardNo(cardInfo.getCardNo());
		txnTraceInfo.setExpiryDate(cardInfo.getExpiryDate());
		txnTraceInfo.setLmsInvoiceNo(lmsInvoiceNo);
		
		txnTraceInfo.setAtc(tlv.getHexStr(0xFF27)); 
				
		//host datetime 
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		

		//假如是null會造成NullPointerException
		PointsDatesArea chipCounterBal = ctx.getChipCounterBal();
		
		// Each balance stays 0 when the context has no chip balance area; otherwise slots 0 to 3
		// are read in order.
		double chipCounterBal1 = 0;
		double chipCounterBal2 = 0;
		double chipCounterBal3 = 0;
		double chipCounterBal4 = 0;
		
		if (chipCounterBal != null)
		{
			chipCounterBal1 = chipCounterBal.getPoint(0);
			chipCounterBal2 = chipCounterBal.getPoint(1);
			chipCounterBal3 = chipCounterBal.getPoint(2);
			chipCounterBal4 = chipCounterBal.getPoint(3);			
		}
		
		txnTraceInfo.setChipPoint1Before(chipCounterBal1);
		txnTraceInfo.setChipPoint2Before(chipCounterBal2);
		txnTraceInfo.setChipPoint3Before(chipCounterBal3);
		txnTraceInfo.setChipPoint4Before(chipCounterBal4);
		
		txnTraceInfo.setTxnDate(hostDate);
		txnTraceInfo.setTxnTime(hostTime);
		

		txnTraceInfo.setParMon(ctx.getParMon());
		txnTraceInfo.setParDay(ctx.getParDay());
		
		logger.debug("fillTxnTrace(LMSContext ctx)");
		
		ctx.setTxnTraceInfo(txnTraceInfo);
	}	
		
	/**
	 * Collects one TbOnlTxnDtlInfo per qualifying award, in a fixed order: host points, host
	 * coupons, chip paper coupons, chip points, then chip coupons. Every row uses transaction code
	 * 8817 and shares the card, invoice, P-code, partition month and day and region. It returns
	 * early under the same missing-data rule as fillTxnTrace.
	 */
	@Override
	public void fillTxnDtlDb(LMSContext ctx)
	{		
	    BerTLV tlv = ctx.getLMSMsg();		
	    TbCardInfo cardInfo = ctx.getCardInfo();
	    
	    String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
	    if(cardInfo == null || cardInfo.getCardNo() == null || cardInfo.getExpiryDate() == null || lmsInvoiceNo == null)
		{
			logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_DTL.");
			return;
		}
	    
		final String hostMode = ctx.getHostMode();
		final String chipMode = ctx.getChipMode();
		
		final String[] hostBonusId = ctx.getHostBonusId();
		final String[] chipBonusId = ctx.getChipBonusId();
		
		// This is the same card info object already null-checked above, so the card number and
		// expiry date here cannot be null.
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();
		String pCode = ctx.getLmsPcode();	
		String regionId = ctx.getCardInfo().getRegionId();
		
		AwardCouponList chipPaperCouponAward = ctx.getChipPaperCouponAward();
		PointsDatesArea chipCounterAward = ctx.getChipCounterAward();
		AwardCouponList chipCouponAward = ctx.getChipCouponAward();
		PointDateList hostCounterAward[] = ctx.getHostCounterAward();
		AwardCouponList hostCouponAward = ctx.getHostCouponAward();
		
		
		List<TbOnlTxnDtlInfo> onlTxnInfoDtlList = new ArrayList<TbOnlTxnDtlInfo>();
		TbOnlTxnDtlInfo onlTxnInfoDtl = null;
		
		//Host
		if (hostMode != null)
		{
			String sBalanceId = null;
			// Host mode picks the balance owner: "C" uses the card number, "A" the account id and
			// "U" the customer id. Any other mode leaves sBalanceId null, and rows are still
			// written with it.
			if (hostMode.equals("C"))
			{
				sBalanceId = cardNo;
			}
			else if (hostMode.equals("A"))
			{
				sBalanceId = ctx.getCardInfo().getAcctId();
			}
			else if (hostMode.equals("U"))
			{
				sBalanceId = ctx.getCardInfo().getCustId();
			}
			
			//Host Point
			if (hostCounterAward != null && !ArraysUtil.isEmpty(hostCounterAward))
			{
				PointDate pd = null;
				// Point entries carry only an end date, so every host point row takes its start
				// date from the START_DATE system setting.
				String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
				// Walks the bonus ids by index and pairs hostBonusId[i] with hostCounterAward[i].
				// This needs hostCounterAward to have a slot for each index of hostBonusId. Ids
				// that are null or empty skip their slot entirely.
				for (int i = 0; i < hostBonusId.length; i++)
				{
					logger.debug("hostBonusId[" + i + "]:" + hostBonusId[i]);
					if (hostBonusId[i] != null && hostBonusId[i].length() > 0)
					{
						if (hostCounterAward[i] != null)
						{
							logger.debug("hostCounterAward[" + i + "].size():" + hostCounterAward[i].size());
							for (int j = 0; j < hostCounterAward[i].size(); j++)
							{
								pd = hostCounterAward[i].get(j);
								logger.debug("hostCounterAward[i].get(" + j + ")" + 
										pd.getEdate() + ":" + pd.getPoint());
								
								
								// Host points are kept when non-zero, so negative quantities
								// produce rows too, unlike chip points, which need a positive
								// value.
								if (pd.getPoint() != 0)
								{									
									onlTxnInfoDtl = new TbOnlTxnDtlInfo();
									
									onlTxnInfoDtl.setBonusBase("H"); 
									onlTxnInfoDtl.setBalanceType(hostMode);
									onlTxnInfoDtl.setBalanceId(sBalanceId);
									
									//Data
									onlTxnInfoDtl.setTxnCode(String.valueOf(8817));								
									onlTxnInfoDtl.setCardNo(cardNo);
									onlTxnInfoDtl.setExpiryDate(expiryDate);
									onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
									onlTxnInfoDtl.setPCode(pCode);
									
									onlTxnInfoDtl.setBonusId(hostBonusId[i]);
									onlTxnInfoDtl.setBonusSdate(sdate);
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
			}
			
			//Host Coupon
			if (hostCouponAward != null && !hostCouponAward.isEmpty())
			{
				int size = hostCouponAward.size();
				AwardCoupon ap = null;
				String id = null;
				for (int i = 0; i < size; i++)
				{
					ap = hostCouponAward.get(i);
					// Null coupons and coupons with a quantity of zero or less produce no row.
					if (ap != null && ap.getQty() > 0)
					{
						id = ap.getId();		
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						
						onlTxnInfoDtl.setBonusBase("H"); 
						onlTxnInfoDtl.setBalanceType(hostMode);
						onlTxnInfoDtl.setBalanceId(sBalanceId);
						
						//Data
						onlTxnInfoDtl.setTxnCode(String.valueOf(8817));								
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
		}
		
		if (chipMode != null)
		{
			//chipPaperCouponAward
			if (chipPaperCouponAward != null && !chipPaperCouponAward.isEmpty())
			{				
				int size = chipPaperCouponAward.size();
				AwardCoupon ac = null;
							
				for (int i = 0; i < size; i++)
				{
					ac = chipPaperCouponAward.get(i);
					// Paper coupons are filtered only for null, so a zero-quantity paper coupon
					// still gets a row.
					if (ac != null)
					{
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						onlTxnInfoDtl.setBonusBase("C"); 
						onlTxnInfoDtl.setBalanceType(chipMode);
						// Every chip row is keyed by card number, whatever chipMode says; chipMode
						// only fills the balance type.
						onlTxnInfoDtl.setBalanceId(cardNo);

						//Data
						onlTxnInfoDtl.setTxnCode(String.valueOf(8817));								
						onlTxnInfoDtl.setCardNo(cardNo);
						onlTxnInfoDtl.setExpiryDate(expiryDate);
						onlTxnInfoDtl.setLmsInvoiceNo(lmsInvoiceNo);
						onlTxnInfoDtl.setPCode(pCode);
						
						onlTxnInfoDtl.setBonusId(ac.getId());
						onlTxnInfoDtl.setBonusSdate(ac.getStartDate());
						onlTxnInfoDtl.setBonusEdate(ac.getEndDate());
						onlTxnInfoDtl.setBonusQty(ac.getQty());
						
						onlTxnInfoDtl.setParMon(ctx.getParMon());
						onlTxnInfoDtl.setParDay(ctx.getParDay());
						onlTxnInfoDtl.setRegionId(regionId);
						
						onlTxnInfoDtlList.add(onlTxnInfoDtl);
					}
				}
			} 
			
			//chipCounterAward
			if (chipCounterAward != null && !chipCounterAward.isEmpty())
			{
				String sdate = CacheTbSysConfig.getInstance().getValue("START_DATE");
				// Chip slot i of the counter area pairs with chipBonusId[i]. For example, with ids
				// {"B1", "", "B3"} and points {10, 5, 0}, only B1 gets a row: slot 1 has a blank
				// id and slot 2 has no points.
				for (int i = 0; i < chipBonusId.length; i++)
				{									
					if (chipBonusId[i] != null && chipBonusId[i].length() > 0)
					{	
						if (chipCounterAward.getPoint(i) > 0)
						{
							onlTxnInfoDtl = new TbOnlTxnDtlInfo();			
							
							onlTxnInfoDtl.setBonusBase("C");
							onlTxnInfoDtl.setBalanceType(chipMode);
							onlTxnInfoDtl.setBalanceId(cardNo);
							
							//Data
							onlTxnInfoDtl.setTxnCode(String.valueOf(8817));								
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
						}
					}
				}
			}
			
			//chipCoupons
			if (chipCouponAward != null && !chipCouponAward.isEmpty())
			{				
				int size = chipCouponAward.size();
				AwardCoupon ap = null;
				String id = null;					
						
				for (int i = 0; i < size; i++)
				{
					ap = chipCouponAward.get(i);
					if (ap != null && ap.getQty() > 0)
					{
						id = ap.getId();
						onlTxnInfoDtl = new TbOnlTxnDtlInfo();
						
						onlTxnInfoDtl.setBonusBase("C"); 
						onlTxnInfoDtl.setBalanceType(chipMode);
						onlTxnInfoDtl.setBalanceId(cardNo);

						//Data
						onlTxnInfoDtl.setTxnCode(String.valueOf(8817));								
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
		}
		
		// When no award qualifies, the detail info on the context is left as it was rather than
		// set to an empty array.
		if (onlTxnInfoDtlList.size() > 0)
		{
			// Passing a zero-length array lets toArray allocate one of exactly the list's size
			// with the right element type.
			TbOnlTxnDtlInfo[] onlTxnDtlInfo = new TbOnlTxnDtlInfo[0];
			onlTxnDtlInfo = onlTxnInfoDtlList.toArray(onlTxnDtlInfo);
			ctx.setOnlTxnDtlInfo(onlTxnDtlInfo);
		}
	}
					
}
