/*
 * Builds the online transaction and trace records for an inquiry from the BER-TLV message, the ISO
 * message and context values. fillTxnDb creates a fresh TbOnlTxnInfo and does not call the base
 * class. It copies identifiers, optional store and billing fields, scaled amounts and a mapped
 * response code into that record. Then it stores the record on the context. fillTxnTrace stores a
 * trace carrying only card, invoice, ATC, date and partition fields, with no point balances.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.svc.cp.online.util.SvcUtil;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.string.StringUtil;

public class TxLoggerInquire  extends BaseTxLogger {
    private final static Logger logger = Logger.getLogger(TxLoggerInquire.class);
    @Override
    public void fillTxnDb(LMSContext context) throws SQLException{
        BerTLV berTlv = context.getLMSMsg();
        TbCardInfo cardInfo = context.getCardInfo();
        // ISO field 3 becomes the processing code and field 11 becomes the invoice reference
        // number, further down.
        String strBitMap3ProcCode =  context.getIsoMsg().getString(3);
        String strBitMap11TraceNbr = context.getIsoMsg().getString(11);
        String strLmsTerminalId = context.getLmsTerminalId();
        String strHostMerchantId = context.getLmsMerchantId();
        // A missing card leaves the card number and expiry as null instead of skipping the record.
        // Unlike the trace, the transaction row is still built.
        String strHostCardNo =  (cardInfo != null)? cardInfo.getCardNo() :null ;
        String strHostExpDate = (cardInfo != null)? cardInfo.getExpiryDate() :null;
        String strInvoiceNumber = berTlv.getHexStr(LMSTag.LMSInvoiceNumber);


        String strHostPCode = context.getLmsPcode();
        String ffSTORE_DATA = berTlv.getStr(LMSTag.StoreCounterArea);
        TagFF24 ffItem87 = null;
        // The cashier and POS ids come from the store counter area only when that tag is present
        // in the message.
        if (ffSTORE_DATA != null) {
            ffItem87 = new TagFF24(ffSTORE_DATA);
        }

        String hostBatchNumber = berTlv.getHexStr(LMSTag.BatchNumber);
        String hostAtc = berTlv.getHexStr(LMSTag.ICCATC);
        String hostTxnAccessMode = berTlv.getStr(LMSTag.AccessMode);
        String hostCurrencyCode = berTlv.getHexStr(LMSTag.CurrencyCode);

        // Drops the first character of the hex string, so a four-digit value keeps its last three
        // digits.
        hostCurrencyCode = hostCurrencyCode != null ? hostCurrencyCode.substring(1) : null;

        String hostTxnDate = context.getHostDate();
        String hostTxnTime = context.getHostTime();

        TbOnlTxnInfo onlTxnInfo  = new TbOnlTxnInfo();
        // These are fixed values for every inquiry record, whatever the message contains. The
        // status "1" further down is fixed in the same way.
        onlTxnInfo.setTxnSrc("E");
        onlTxnInfo.setOnlineFlag("N");
        if (context.getAcquireInfo() != null)
            onlTxnInfo.setAcqMemId(context.getAcquireInfo().getMemId()   );
        if (context.getIssuerInfo() != null)
            onlTxnInfo.setIssMemId(context.getIssuerInfo().getMemId()   );
        onlTxnInfo.setMerchId(strHostMerchantId);

        if (ffItem87 != null) {
            onlTxnInfo.setCashierId(ffItem87.getCashierId() );
            onlTxnInfo.setPosId(ffItem87.getPosId());
        }

        String strPosRefNumber = berTlv.getHexStr(57194);
        // The POS serial is left unset when the tag is empty or all zeros. The empty branches for
        // bill type and pay account below follow the same rule: no setter is called on empty
        // input.
        if(StringUtil.isEmpty(strPosRefNumber) || "0000000000".equals(strPosRefNumber)){

        }else{
            onlTxnInfo.setPosSerno(strPosRefNumber );
        }
        String strBillType = berTlv.getHexStr(65363);
        if(StringUtil.isEmpty(strBillType)){

        }else{
            onlTxnInfo.setBillType(strBillType );
        }
        String strPayAcct = berTlv.getHexStr(LMSTag.PayAccount);
        if(StringUtil.isEmpty(strPayAcct)){

        }else{
            onlTxnInfo.setPayAcct(strPayAcct);
        }
        // Both amounts are parsed from hex-string tags and passed to Calc.div with a divisor of
        // 100.0 and 2 as the third argument before they are stored.
        double h62 = SvcUtil.parseDouble(berTlv.getHexStr(LMSTag.EarningAmount));
        onlTxnInfo.setEarningAmt(  Calc.div(h62, 100.0, 2));
        double h68 = SvcUtil.parseDouble(berTlv.getHexStr(65368))  ;
        onlTxnInfo.setSaleCardAmt(   Calc.div(h68, 100.0, 2));

        onlTxnInfo.setTermId(strLmsTerminalId);
        onlTxnInfo.setBatchNo(hostBatchNumber);
        onlTxnInfo.setCardNo(strHostCardNo);
        onlTxnInfo.setExpiryDate(strHostExpDate);
        onlTxnInfo.setLmsInvoiceNo(strInvoiceNumber);
        onlTxnInfo.setAtc(hostAtc);
        onlTxnInfo.setPCode(strHostPCode)  ;
        onlTxnInfo.setTxnDate(hostTxnDate);
        onlTxnInfo.setTxnTime(hostTxnTime );
        onlTxnInfo.setTermDate(context.getTermTxnDate());
        onlTxnInfo.setTermTime(context.getTermTxnTime() );

        onlTxnInfo.setLmsAuthCode(context.getLmsAuthCode());


        onlTxnInfo.setInvoiceRefNo(strBitMap11TraceNbr) ;
        onlTxnInfo.setProcCode( strBitMap3ProcCode );
        // The internal result code is mapped to a response code through the context's database
        // connection, so a SQLException can surface from here.
        String respCode = Rcode.getRespCode(context.getRcode(), context.getConnection());
        onlTxnInfo.setRespCode(respCode) ;
        onlTxnInfo.setTxnAccessMode(hostTxnAccessMode)  ;


        onlTxnInfo.setStatus("1")  ;

        onlTxnInfo.setParMon(context.getParMon());
        onlTxnInfo.setParDay( context.getParDay());
        logger.debug("fillTxnDb(LMSContext ctx)");

        // The record is only attached to the context here; nothing is written to the database
        // inside this method.
        context.setOnlTxnInfo( onlTxnInfo ) ;

    }

    @Override
    public void fillTxnTrace(LMSContext context) {
        BerTLV berTlv = context.getLMSMsg();
        TbCardInfo cardInfo = context.getCardInfo();
        String strInvoiceNumber = berTlv.getHexStr(LMSTag.LMSInvoiceNumber);
        // The trace is skipped under the same conditions as in the store-award logger: no card,
        // expiry or invoice number means no trace.
        if (cardInfo == null || cardInfo.getCardNo() == null || cardInfo.getExpiryDate() == null ||strInvoiceNumber == null ) {
            logger.info("cardInfo is empty or invoiceNumber is empty cause empty TB_TXN_TRACE.");
            return ;
        }

        TbTxnTraceInfo traceInfo = new TbTxnTraceInfo();
        traceInfo.setCardNo(cardInfo.getCardNo());
        traceInfo.setExpiryDate(cardInfo.getExpiryDate());
        traceInfo.setLmsInvoiceNo( strInvoiceNumber );
        traceInfo.setAtc(berTlv.getHexStr(LMSTag.ICCATC));
        String hdate = context.getHostDate();
        String htime = context.getHostTime();
        traceInfo.setTxnDate(hdate);
        traceInfo.setTxnTime(htime);
        traceInfo.setParMon(context.getParMon());
        traceInfo.setParDay( context.getParDay());

        logger.debug("fillTxnTrace(LMSContext ctx)");
        context.setTxnTraceInfo( traceInfo) ;
    }
}
