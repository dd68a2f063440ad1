/*
 * Writes the same logon log row as InsertLogonLog, with merchant, terminal, processing code, ISO
 * field 3, terminal date and time, SAM id, ParMon and ParDay mapped the same way. It also stores
 * the SAM random, so both randoms of the exchange land in one row. The row is built from the
 * context and inserted with TbManagTxnMgr on the context's connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.samlogon;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbManagTxnInfo;
import tw.com.jaltetix.service.db.mgr.TbManagTxnMgr;

public class InsertLogonLog2 implements IBizAction {

	private static final Logger logger = Logger.getLogger(InsertLogonLog2.class);

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		TbManagTxnInfo tbManagTxnInfo = new TbManagTxnInfo(); 
		tbManagTxnInfo.setMerchId(ctx.getLmsMerchantId());
		tbManagTxnInfo.setTermId(ctx.getLmsTerminalId());
		tbManagTxnInfo.setPCode(ctx.getLmsPcode());
		tbManagTxnInfo.setIsoField3(ctx.getIsoMsg().getString(3));
		tbManagTxnInfo.setEdcDate(ctx.getTermTxnDate());
		tbManagTxnInfo.setEdcTime(ctx.getTermTxnTime());
		// The response code is looked up from the online rcode through Rcode on the context's
		// connection. Whatever rcode earlier steps set, including a failure code, therefore
		// decides the logged outcome.
		tbManagTxnInfo.setRespCode(Rcode.getRespCode( ctx.getRcode(), ctx.getConnection() ));
		tbManagTxnInfo.setOnlRcode(ctx.getRcode());
		tbManagTxnInfo.setStatus("1");
		
		tbManagTxnInfo.setSamId(ctx.getLMSMsg().getHexStr(LMSTag.SAMArea));
		// Field1 gets the SAM random from tag FF47 and field2 the terminal random from tag FF48,
		// the reverse of where InsertLogonLog puts FF48.
		tbManagTxnInfo.setField1(ctx.getLMSMsg().getHexStr(LMSTag.SAMRN));
		tbManagTxnInfo.setField2(ctx.getLMSMsg().getHexStr(LMSTag.SAMCertificateRN));
		
		
		// ParMon and ParDay are copied straight from the context; no date is derived here.
		tbManagTxnInfo.setParMon(ctx.getParMon());
		tbManagTxnInfo.setParDay(ctx.getParDay());
		
		TbManagTxnMgr mgr = new TbManagTxnMgr(ctx.getConnection());
		mgr.insert(tbManagTxnInfo);

	}
}
