/*
 * Fills the transaction, detail and trace records for an offline advice upload by running the base
 * logger's fill first and then overriding selected fields. fillTxnDb sets the source and online
 * flags, stores the host date and time as the upload date and time, and replaces the transaction
 * date and time with the terminal's. fillTxnTrace blanks the whole host side of the trace. It
 * builds the chip side from two TLV areas of the LMS message: the terminal balance gives the
 * before values, and the optional transaction points give the debits, with after computed as
 * before minus debit. Each method works on objects the context already holds.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;

/**
 * 離線批次更新交易 logger
 * 
 */
public class TxLoggerOfflineAdvice extends BaseTxLogger {

    /** Logger */
    private static final Logger logger = Logger.getLogger(TxLoggerOfflineAdvice.class);

    @Override
    public void fillTxnDb(LMSContext ctx) throws SQLException, TxException {
        // Runs before the assignments below, so the values set here are the ones left on the
        // record, whatever the base fill put in these fields.
        super.fillTxnDb(ctx);
        ctx.getOnlTxnInfo().setTxnSrc("E"); //交易來源E代表下載檔
        ctx.getOnlTxnInfo().setOnlineFlag("F"); //F代表離線卡
        ctx.getOnlTxnInfo().setOfflineUploadDate(ctx.getHostDate()); //加入離線上傳日期和時間
        ctx.getOnlTxnInfo().setOfflineUploadTime(ctx.getHostTime());
        ctx.getOnlTxnInfo().setTxnDate(ctx.getTermTxnDate()); //加入端末上傳的交易日期與時間，交易日期與時間一併改為離線交易的日期和時間
        ctx.getOnlTxnInfo().setTxnTime(ctx.getTermTxnTime());
    }//fillTxnDb

    @Override
    public void fillTxnDtlDb(LMSContext ctx) {
        // The base fill runs first, so the detail array read next comes from the context after the
        // base method has run.
        super.fillTxnDtlDb(ctx);
        TbOnlTxnDtlInfo[] onlTxnDtlInfo = ctx.getOnlTxnDtlInfo();
        for (int i = 0; i < onlTxnDtlInfo.length; i++) { 
        	if(onlTxnDtlInfo[i].getPCode().equals(7647))
        	{
        		onlTxnDtlInfo[i].setTxnRedeemAmt(onlTxnDtlInfo[i].getBonusQty()); //將加贈數量放入折抵金額中
        	}
        	
        }
    }//fillTxnDtlDb

	@Override
	public void fillTxnTrace(LMSContext ctx) {
		super.fillTxnTrace(ctx);
		// The host side gets no balance snapshot for any of the four point slots: before and after
		// are null, and credit and debit are zero.
		ctx.getTxnTraceInfo().setHostPoint1Before(null); //host的before都為null
        ctx.getTxnTraceInfo().setHostPoint2Before(null);
        ctx.getTxnTraceInfo().setHostPoint3Before(null);
        ctx.getTxnTraceInfo().setHostPoint4Before(null);
        
        ctx.getTxnTraceInfo().setHostPoint1Cr(0d); //host的cr都為0
        ctx.getTxnTraceInfo().setHostPoint2Cr(0d);
        ctx.getTxnTraceInfo().setHostPoint3Cr(0d);
        ctx.getTxnTraceInfo().setHostPoint4Cr(0d);
        
        ctx.getTxnTraceInfo().setHostPoint1Db(0d); //host的db都為0
        ctx.getTxnTraceInfo().setHostPoint2Db(0d);
        ctx.getTxnTraceInfo().setHostPoint3Db(0d);
        ctx.getTxnTraceInfo().setHostPoint4Db(0d);
        
        ctx.getTxnTraceInfo().setHostPoint1After(null); //host的after都為null
        ctx.getTxnTraceInfo().setHostPoint2After(null);
        ctx.getTxnTraceInfo().setHostPoint3After(null);
        ctx.getTxnTraceInfo().setHostPoint4After(null);
		
        BerTLV tlv = ctx.getLMSMsg();
        // Unlike the transaction area below, this tag's value goes straight into PointsDatesArea
        // with no null check, so the message is expected to carry it.
        String chipPointsBalanceArea = tlv.getHexStr(LMSTag.ChipPointsBalanceArea); //端末餘額
        PointsDatesArea pointsDatesArea = new PointsDatesArea(chipPointsBalanceArea);
        // Slots 0 to 3 of the parsed area map to chip points 1 to 4, and the same slots are reused
        // for the after values below.
        ctx.getTxnTraceInfo().setChipPoint1Before(pointsDatesArea.getPoint(0)); //TXN_TRACE之端末before都應該塞入端末的餘額資訊
        ctx.getTxnTraceInfo().setChipPoint2Before(pointsDatesArea.getPoint(1));
        ctx.getTxnTraceInfo().setChipPoint3Before(pointsDatesArea.getPoint(2));
        ctx.getTxnTraceInfo().setChipPoint4Before(pointsDatesArea.getPoint(3));
       
        // Chip credits are always zero here; only debits come from the message.
        ctx.getTxnTraceInfo().setChipPoint1Cr(0d);
        ctx.getTxnTraceInfo().setChipPoint2Cr(0d);
        ctx.getTxnTraceInfo().setChipPoint3Cr(0d);
        ctx.getTxnTraceInfo().setChipPoint4Cr(0d);
        
        String chipPointsTransactionArea = tlv.getHexStr(LMSTag.ChipPointsTransactionArea); //交易點數
        // point stays null when the transaction area tag is absent, and that choice picks which
        // branch fills debit and after.
        Points point = null;
        if(chipPointsTransactionArea != null)
        	point = new Points(chipPointsTransactionArea);
        if(point != null){
        	ctx.getTxnTraceInfo().setChipPoint1Db(point.getPoint(0));
        	ctx.getTxnTraceInfo().setChipPoint2Db(point.getPoint(1));
        	ctx.getTxnTraceInfo().setChipPoint3Db(point.getPoint(2));
        	ctx.getTxnTraceInfo().setChipPoint4Db(point.getPoint(3));
        	// After is before minus debit for each slot, e.g. a slot-0 balance of 500 and a
        	// transaction of 120 give 380.
        	ctx.getTxnTraceInfo().setChipPoint1After(pointsDatesArea.getPoint(0)-point.getPoint(0));
        	ctx.getTxnTraceInfo().setChipPoint2After(pointsDatesArea.getPoint(1)-point.getPoint(1));
        	ctx.getTxnTraceInfo().setChipPoint3After(pointsDatesArea.getPoint(2)-point.getPoint(2));
        	ctx.getTxnTraceInfo().setChipPoint4After(pointsDatesArea.getPoint(3)-point.getPoint(3));
        }
        else{
        	// With no transaction area, nothing is debited and each after value equals its before
        	// value.
        	ctx.getTxnTraceInfo().setChipPoint1Db(0d);
        	ctx.getTxnTraceInfo().setChipPoint2Db(0d);
        	ctx.getTxnTraceInfo().setChipPoint3Db(0d);
        	ctx.getTxnTraceInfo().setChipPoint4Db(0d);
        	ctx.getTxnTraceInfo().setChipPoint1After(pointsDatesArea.getPoint(0));
            ctx.getTxnTraceInfo().setChipPoint2After(pointsDatesArea.getPoint(1));
            ctx.getTxnTraceInfo().setChipPoint3After(pointsDatesArea.getPoint(2));
            ctx.getTxnTraceInfo().setChipPoint4After(pointsDatesArea.getPoint(3));
        }
        
	}//fillTxnTrace

}//end class
