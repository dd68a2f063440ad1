/*
 * Records a repair transaction. fillTxnDb rejects the request with rcode 1901 and a TxException
 * when the context holds neither counter nor coupon balance updates. Otherwise it runs the base
 * fill and stores a two-character balance-update flag. fillTxnTrace writes a trace with card,
 * invoice, counter and date fields only.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;

public class TxLoggerRepair extends BaseTxLogger {

	@Override
	public void fillTxnDb(LMSContext ctx) throws SQLException, TxException {
		
		Points[] balCounterUpdate = ctx.getBalCounterUpdate();
		// balCounterUpdate must be non-null with non-null entries 0 and 1, and either one being
		// non-empty counts as a counter update.
		boolean isCounterUpdate = !(balCounterUpdate[0].isEmpty()) || !(balCounterUpdate[1].isEmpty()); 
		AwardCouponList[] balCouponUpdate = ctx.getBalCouponUpdate();
		int chipCouponBalUpdateCnt = 0;
		// A null array or null entries count as zero coupons.
		if (balCouponUpdate != null) {
			if (balCouponUpdate[0] != null)
				chipCouponBalUpdateCnt += balCouponUpdate[0].size();
			if (balCouponUpdate[1] != null)
				chipCouponBalUpdateCnt += balCouponUpdate[1].size();
		}
		boolean isCouponUpdate = (chipCouponBalUpdateCnt > 0);
		if (!isCounterUpdate && !isCouponUpdate)
		{
			// The exception is thrown before super.fillTxnDb, so no transaction record is filled
			// for a rejected repair.
			ctx.setRcode("1901");
			throw new TxException("no repair data to response");
		}
		super.fillTxnDb(ctx);
		// Counter digit first, then coupon digit. For example, counters changed with no coupons
		// gives "10".
		String balUpdateDwFlag = (isCounterUpdate ? "1" : "0") + (isCouponUpdate ? "1" : "0");
		ctx.getOnlTxnInfo().setBalUpdateDwFlag(balUpdateDwFlag);
	}
	
	@Override
	public void fillTxnTrace(LMSContext ctx) {
		
		BerTLV tlv = ctx.getLMSMsg();
		TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();

		// Card info and hostDate must be non-null here, and no balance fields are set on this
		// trace.
		txnTraceInfo.setCardNo(ctx.getCardInfo().getCardNo());				
		txnTraceInfo.setExpiryDate(ctx.getCardInfo().getExpiryDate());	
		txnTraceInfo.setLmsInvoiceNo(tlv.getHexStr(LMSTag.LMSInvoiceNumber));
		txnTraceInfo.setAtc(tlv.getHexStr(LMSTag.ICCATC));		
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		txnTraceInfo.setTxnDate(hostDate);		
		txnTraceInfo.setTxnTime(hostTime);		
		txnTraceInfo.setParMon(hostDate.substring(4,6));		
		txnTraceInfo.setParDay(hostDate.substring(6,8));
		ctx.setTxnTraceInfo(txnTraceInfo);		
	}
}
