/*
 * Writes one management-transaction row for a settlement message. It collects merchant, terminal,
 * processing code, terminal date and time, response codes, SAM id and partition keys from the
 * context, then inserts the row with TbManagTxnMgr on the context's connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.service.db.info.TbManagTxnInfo;
import tw.com.jaltetix.service.db.mgr.TbManagTxnMgr;

/**
 * 實作對帳交易紀錄的實體類別。
 * */
 
public class TxLoggerSettle extends BaseTxLogger
{
  @Override
  public void insert(Context ctxResp) throws SQLException {

    // The cast throws ClassCastException for any context that is not an LMSContext.
    LMSContext ctx = (LMSContext) ctxResp;

    TbManagTxnInfo tbManagTxnInfo = new TbManagTxnInfo();

    tbManagTxnInfo.setMerchId(ctx.getLmsMerchantId());
    tbManagTxnInfo.setTermId(ctx.getLmsTerminalId());
    tbManagTxnInfo.setPCode(ctx.getLmsPcode());
    tbManagTxnInfo.setIsoField3(ctx.getIsoMsg().getString(3));

    // 填入edcTime與edcDate
    tbManagTxnInfo.setEdcDate(ctx.getTermTxnDate());
    tbManagTxnInfo.setEdcTime(ctx.getTermTxnTime());

    // 填入respCode與onlRcode
    tbManagTxnInfo.setRespCode(Rcode.getRespCode(ctx.getRcode(), ctx.getConnection()));
    tbManagTxnInfo.setOnlRcode(ctx.getRcode());
    tbManagTxnInfo.setStatus("1");
    tbManagTxnInfo.setSamId(ctx.getLMSMsg().getHexStr(0xFF2D));
	
    // 設定filed1
		if(ctx.getOrgCtx()!= null && ctx.getOrgCtx().getIsoMsg().isRequest()){
    		// Field1 is the first six hex characters of tag DF66 in the original request. A
    		// missing or shorter DF66 throws here.
    		String terminalParameterData = ((LMSContext)ctx.getOrgCtx()).getLMSMsg().getHexStr(0xDF66);
    		tbManagTxnInfo.setField1(terminalParameterData.substring(0, 6));
    }
		// 設定filed2
   	if (ctx.getIsoMsg().isResponse()){
   			// Field2 comes from DF66 in this response's own message and has the same length
   			// requirement.
   			String terminalParameterData = ctx.getLMSMsg().getHexStr(0xDF66);
   			tbManagTxnInfo.setField2(terminalParameterData.substring(0, 6));
   	}
    
     //填入partition的key
    tbManagTxnInfo.setParMon(ctx.getParMon());
    tbManagTxnInfo.setParDay(ctx.getParDay());

    TbManagTxnMgr mgr = new TbManagTxnMgr(ctx.getConnection());
    mgr.insert(tbManagTxnInfo);
	}
}
