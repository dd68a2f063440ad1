/*
 * Records a loyalty sale void by copying the original sale's data onto the current transaction and
 * reversing its credit and debit sides. fillTxnDb builds the online transaction record on the
 * context, and updateTxnDb writes it through TbOnlTxnMgr. fillTxnTrace builds the point-counter
 * trace and stores it on the context. insertTxnDtl clones the original sale's award and redeem
 * detail rows under void transaction codes. Each method works on the context's LMS message, host
 * date and database connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnMgr;
import tw.com.jaltetix.util.DbUtil;

/**
 * 實作消費取消交易紀錄的實體類別。
 * */
 
public class TxLoggerSaleVoid extends BaseTxLogger
{
    private static final Logger logger = Logger.getLogger(TxLoggerSaleVoid.class);
    
    /**
     * 填原交易資料。
     * @param ctx LMSContext引數。
     * @param orgOnlTxnInfo onlTxnInfo物件。
     * @exception TxException,SQLException
     * */
    public void fillTxnDb(LMSContext ctx, TbOnlTxnInfo orgOnlTxnInfo) throws SQLException, TxException
    {
        // 填主機記錄資料
        fillTxnDb(ctx);
        // 抄入原交易的資料
        TbOnlTxnInfo info = ctx.getOnlTxnInfo();
        // Runs after the one-argument fillTxnDb has built the record, then overwrites the amounts
        // and the original invoice number with the original sale's values.
        info.setCreditAuthAmt(orgOnlTxnInfo.getCreditAuthAmt());
        info.setTxnAmt(orgOnlTxnInfo.getTxnAmt());
        info.setTxnRedeemAmt(orgOnlTxnInfo.getTxnRedeemAmt());
        info.setOrigLmsInvoiceNo(orgOnlTxnInfo.getLmsInvoiceNo());
        BerTLV tlv = ctx.getLMSMsg();
        String origData = tlv.getHexStr(0xFF34);
        if (origData != null)
        {
        	  // When the message carries tag FF34, its invoice reference number replaces the
        	  // invoice number copied from the original record two lines above.
        	  TagFF34 ff34 = new TagFF34(origData);
        	  info.setOrigLmsInvoiceNo(ff34.getInvoiceRefNo());
        }
        // 抄入原交易的資料
        info.setCurrencyCode(orgOnlTxnInfo.getCurrencyCode());
        // Chip Cr/Db 互換
        info.setChipCrBonusFlag(orgOnlTxnInfo.getChipDbBonusFlag());
        // The bonus flags are stored swapped, so the original's debit flag becomes this void's
        // credit flag and the reverse, for both chip and host.
        info.setChipDbBonusFlag(orgOnlTxnInfo.getChipCrBonusFlag());
        // Host Cr/Db 互換
        info.setHostCrBonusFlag(orgOnlTxnInfo.getHostDbBonusFlag());
        info.setHostDbBonusFlag(orgOnlTxnInfo.getHostCrBonusFlag());

        // 原交易有處理代碼時，填入產品、數量
		if(orgOnlTxnInfo.getProcCode()!=null){
			// Product code and quantity are copied only when the original has a processing code;
			// otherwise they keep what the base fill set.
			info.setProductCode(orgOnlTxnInfo.getProductCode());
			info.setProductQty(orgOnlTxnInfo.getProductQty());
		}
    }

    /**
     * 填原交易資料並更新交易記錄。
     * @param ctx LMSContext引數。
     * @param orgOnlTxnInfo onlTxnInfo物件。
     * @exception TxException,SQLException
     * */
    public void updateTxnDb(LMSContext ctx, TbOnlTxnInfo orgOnlTxnInfo) throws SQLException, TxException
    {
        // 填原交易資料
        fillTxnDb(ctx, orgOnlTxnInfo);
        // 更新記錄
        TbOnlTxnInfo txnInfo = ctx.getOnlTxnInfo();
        // The update must come after fillTxnDb, because it persists whatever ctx.getOnlTxnInfo()
        // holds at that moment.
        TbOnlTxnMgr mgr = new TbOnlTxnMgr(ctx.getConnection());
        mgr.update(txnInfo);
    }

    /**
     * 填產生TbTxnTraceInfo物件所需資料。
     * @param ctx LMSContext引數。
     * @param orgTxnTraceInfo 原交易的 TbTxnTraceInfo。
     * */
    public void fillTxnTrace(LMSContext ctx, TbTxnTraceInfo orgTxnTraceInfo)
    {
      PointDateList[] hostCounterBal = ctx.getHostCounterBal();
      PointsDatesArea chipCounterBal = ctx.getChipCounterBal();
      // Defaults to four zeros when no chip counter exists, but the chip "before" values are
      // written only when chipCounterBal is non-null.
      double[] chipCounterBalPoint = (chipCounterBal!=null)? chipCounterBal.getPoints().getPoints():new double[4];
      BerTLV tlv= ctx.getLMSMsg();
      //======================================================
      // 計算 host/chip counter
      //======================================================
      // (1) 新增 TxTraceInfo
      TbTxnTraceInfo txnTraceInfo = new TbTxnTraceInfo();
      // (2) 填入卡片與交易資料
      txnTraceInfo.setCardNo(ctx.getCardInfo().getCardNo());
      txnTraceInfo.setExpiryDate(ctx.getCardInfo().getExpiryDate());
      txnTraceInfo.setLmsInvoiceNo(tlv.getHexStr(0xFF2F));
      txnTraceInfo.setAtc(tlv.getHexStr(0xFF27));
      txnTraceInfo.setTxnDate(ctx.getHostDate());
      txnTraceInfo.setTxnTime(ctx.getHostTime());
      // Month and day partition keys are characters 5–6 and 7–8 of the host date, so a null or
      // shorter host date throws here.
      txnTraceInfo.setParMon(ctx.getHostDate().substring(4,6));
      txnTraceInfo.setParDay(ctx.getHostDate().substring(6,8));

      // (3) 填入 host_counter 的資料
      if(hostCounterBal!=null)
      {
        // Each "before" value is that slot's PointDateList sum, or 0.0 when the slot is null. The
        // array must hold at least four entries.
        txnTraceInfo.setHostPoint1Before((hostCounterBal[0]!=null)?hostCounterBal[0].sum():0.0);
        txnTraceInfo.setHostPoint2Before((hostCounterBal[1]!=null)?hostCounterBal[1].sum():0.0);
        txnTraceInfo.setHostPoint3Before((hostCounterBal[2]!=null)?hostCounterBal[2].sum():0.0);
        txnTraceInfo.setHostPoint4Before((hostCounterBal[3]!=null)?hostCounterBal[3].sum():0.0);
      }
      // The original's debits become this trace's credits and its credits become debits. Without
      // an original trace, the Cr and Db fields are left as they are.
      if(orgTxnTraceInfo!=null)
      {
        //計算點數計數器(將cr跟db對調)
        txnTraceInfo.setHostPoint1Cr(orgTxnTraceInfo.getHostPoint1Db());
        txnTraceInfo.setHostPoint2Cr(orgTxnTraceInfo.getHostPoint2Db());
        txnTraceInfo.setHostPoint3Cr(orgTxnTraceInfo.getHostPoint3Db());
        txnTraceInfo.setHostPoint4Cr(orgTxnTraceInfo.getHostPoint4Db());
        txnTraceInfo.setHostPoint1Db(orgTxnTraceInfo.getHostPoint1Cr());
        txnTraceInfo.setHostPoint2Db(orgTxnTraceInfo.getHostPoint2Cr());
        txnTraceInfo.setHostPoint3Db(orgTxnTraceInfo.getHostPoint3Cr());
        txnTraceInfo.setHostPoint4Db(orgTxnTraceInfo.getHostPoint4Cr());
      }
      if(hostCounterBal!=null)
      {
        // After = before + Cr − Db, with a null Cr or Db counted as 0. For example, before 100, Cr
        // 30 (the original's Db) and Db 10 (the original's Cr) gives 120.
        txnTraceInfo.setHostPoint1After(((hostCounterBal[0]!=null)?hostCounterBal[0].sum():0.0) + (txnTraceInfo.getHostPoint1Cr()!=null?txnTraceInfo.getHostPoint1Cr().doubleValue():0.0) - (txnTraceInfo.getHostPoint1Db()!=null?txnTraceInfo.getHostPoint1Db().doubleValue():0.0));
        txnTraceInfo.setHostPoint2After(((hostCounterBal[1]!=null)?hostCounterBal[1].sum():0.0) + (txnTraceInfo.getHostPoint2Cr()!=null?txnTraceInfo.getHostPoint2Cr().doubleValue():0.0) - (txnTraceInfo.getHostPoint2Db()!=null?txnTraceInfo.getHostPoint2Db().doubleValue():0.0));
        txnTraceInfo.setHostPoint3After(((hostCounterBal[2]!=null)?hostCounterBal[2].sum():0.0) + (txnTraceInfo.getHostPoint3Cr()!=null?txnTraceInfo.getHostPoint3Cr().doubleValue():0.0) - (txnTraceInfo.getHostPoint3Db()!=null?txnTraceInfo.getHostPoint3Db().doubleValue():0.0));
        txnTraceInfo.setHostPoint4After(((hostCounterBal[3]!=null)?hostCounterBal[3].sum():0.0) + (txnTraceInfo.getHostPoint4Cr()!=null?txnTraceInfo.getHostPoint4Cr().doubleValue():0.0) - (txnTraceInfo.getHostPoint4Db()!=null?txnTraceInfo.getHostPoint4Db().doubleValue():0.0));
      }

      // (4) 填入 chip_counter 的資料
      if(chipCounterBal!=null)
      {
        // Only the chip "before" values are filled here. Chip Cr, Db and After are not set by this
        // method.
        txnTraceInfo.setChipPoint1Before(chipCounterBalPoint[0]);
        txnTraceInfo.setChipPoint2Before(chipCounterBalPoint[1]);
        txnTraceInfo.setChipPoint3Before(chipCounterBalPoint[2]);
        txnTraceInfo.setChipPoint4Before(chipCounterBalPoint[3]);
      }

      // (5) 設定 txnTraceInfo
      ctx.setTxnTraceInfo(txnTraceInfo);
    }


    /**
     * 重複插入消費的獎勵、兌換明細。
     * @param ctx LMSContext引數。
     * @param cardNo 卡號。
     * @param expiryDate 到期日。
     * @param origInvoiceRefNo Sale time 的 invoiceRefNo
     * @exception SQLException
     */
     public void insertTxnDtl(LMSContext ctx, String cardNo, String expiryDate, String origInvoiceRefNo) throws SQLException
     {
        SqlResult sr = null;
        BerTLV tlv = ctx.getLMSMsg();

        // 取得本次交易的 invoice no 與分區鍵
        String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
        String hostDate = ctx.getHostDate();
        // When the host date is null, both partition keys become empty strings instead of
        // throwing.
        String parMon = (hostDate!=null)? hostDate.substring(4,6):"";
        String parDay = (hostDate!=null)? hostDate.substring(6,8):"";

        // 建立 sql 與參數
        Vector<String> params = new Vector<String>();
        // Parameter order must match the placeholders: the new invoice number, month and day in
        // the SELECT list, then card number, expiry date and original invoice number in the WHERE
        // clause. Both statements use the same vector.
        params.add(lmsInvoiceNo);
        params.add(parMon);
        params.add(parDay);
        params.add(cardNo);
        params.add(expiryDate);
        params.add(origInvoiceRefNo);  // 消費時的 InvoiceNo

        // 執行獎勵明細的 SQL
        StringBuffer sqlHostAwardVoid = new StringBuffer();
        sqlHostAwardVoid.append("INSERT INTO TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE, ");
        sqlHostAwardVoid.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID,BONUS_SDATE, ");
        sqlHostAwardVoid.append("BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,PAR_MON,PAR_DAY,REGION_ID ) ");
        // Copies every detail row of the original sale with TXN_CODE 8807 into a new row with code
        // 8808. P_CODE keeps its first three characters and gets '8' appended, so 'ABCD' becomes
        // 'ABC8'.
        sqlHostAwardVoid.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, '8808");
        sqlHostAwardVoid.append("', CARD_NO, EXPIRY_DATE, ?, substr(P_CODE,1,3)||'8' , BONUS_ID, ");
        sqlHostAwardVoid.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,?,?,REGION_ID FROM TB_ONL_TXN_DTL ");
        sqlHostAwardVoid.append("WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='8807' ");
        sr = DbUtil.sqlAction(sqlHostAwardVoid.toString(),params,ctx.getConnection());
        // The record count tells how many award rows were cloned. Zero means the original sale had
        // none for this card and invoice.
        logger.debug("reward ins cnt:" + sr.getRecordCount());

        // 執行兌換明細的 SQL
        StringBuffer sqlHostRedeemVoid  = new StringBuffer();
        sqlHostRedeemVoid.append("INSERT INTO TB_ONL_TXN_DTL (BONUS_BASE, BALANCE_TYPE, BALANCE_ID,TXN_CODE, ");
        sqlHostRedeemVoid.append("CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, P_CODE, BONUS_ID,BONUS_SDATE, ");
        sqlHostRedeemVoid.append("BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT,PAR_MON,PAR_DAY,REGION_ID ) ");
        // Same cloning for redeem rows: code 8207 becomes 8208, with the same P_CODE rewrite and
        // the same parameters.
        sqlHostRedeemVoid.append("SELECT BONUS_BASE, BALANCE_TYPE, BALANCE_ID, '8208");
        sqlHostRedeemVoid.append("', CARD_NO, EXPIRY_DATE, ?, substr(P_CODE,1,3)||'8', BONUS_ID, ");
        sqlHostRedeemVoid.append("BONUS_SDATE, BONUS_EDATE, BONUS_QTY, TXN_REDEEM_AMT ,?,?,REGION_ID FROM TB_ONL_TXN_DTL ");
        sqlHostRedeemVoid.append("WHERE card_no=? and expiry_date=? and lms_invoice_no=? and txn_code='8207' ");
        sr = DbUtil.sqlAction(sqlHostRedeemVoid.toString(),params,ctx.getConnection());
        logger.debug("redeem ins cnt:" + sr.getRecordCount());

        // Finishes by passing this void's own invoice number, not the sale's, to insertRVTxnDtl.
        insertRVTxnDtl(ctx, cardNo, expiryDate, lmsInvoiceNo);
     }
}
