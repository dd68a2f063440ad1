package tw.com.jaltetix.core.cp.online.loyalty.controller.samlogon;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.ISOUtil;

public class HostRandomFiller implements IBizAction, IFiller {

    @Override
    public void doAction(AbstractController ctrl,LMSContext ctx)throws SQLException, TxException {
        this.doFill(ctx);
    }

    @Override
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
            return true;
    }

    @Override
    public void doFill(LMSContext ctx) throws SQLException, TxException {
    	// The random part comes first and the terminal id is appended, so the value in tag FF48
    	// varies with the terminal.
    	String rnd = ISOUtil.getRdmNum(8) + ctx.getLmsTerminalId() ;
    	// Later steps read tag FF48 as the terminal random, for the HSM data block and for the
    	// logon log.
    	ctx.getLMSMsg().addHexStr(LMSTag.SAMCertificateRN, rnd ); 
    }

}
