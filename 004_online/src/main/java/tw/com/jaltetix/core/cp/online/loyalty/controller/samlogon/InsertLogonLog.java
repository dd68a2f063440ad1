/*
 * Builds one TbManagTxnInfo row from the logon context and inserts it through TbManagTxnMgr on the
 * context's connection. Merchant, terminal, processing code, ISO field 3 and the terminal date and
 * time come from the context, and the SAM id comes from the SAMArea tag. The random is read from
 * tag FF48, so the row records whatever that tag holds when this step runs.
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

/**
 * Records one logon attempt with its outcome; with only tag FF48 logged, field2 is left unset.
 */
public class InsertLogonLog implements IBizAction {

	private static final Logger logger = Logger.getLogger(InsertLogonLog.class);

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
		// RespCode is the code that Rcode maps from the online rcode, looked up on the context's
		// connection; OnlRcode keeps the raw rcode alongside it.
		tbManagTxnInfo.setRespCode(Rcode.getRespCode( ctx.getRcode(), ctx.getConnection() ));
		tbManagTxnInfo.setOnlRcode(ctx.getRcode());
		// Status is set to "1" for every row this step writes, whatever the rcode says.
		tbManagTxnInfo.setStatus("1");
		
		tbManagTxnInfo.setSamId(ctx.getLMSMsg().getHexStr(LMSTag.SAMArea));
		// Field1 keeps the terminal random from tag FF48.
		tbManagTxnInfo.setField1(ctx.getLMSMsg().getHexStr(LMSTag.SAMCertificateRN));
		
		tbManagTxnInfo.setParMon(ctx.getParMon());
		tbManagTxnInfo.setParDay(ctx.getParDay());
		
		TbManagTxnMgr mgr = new TbManagTxnMgr(ctx.getConnection());
		mgr.insert(tbManagTxnInfo);

	}
}
