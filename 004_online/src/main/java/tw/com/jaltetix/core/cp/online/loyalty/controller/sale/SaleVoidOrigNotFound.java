/*
 * Records a void whose original transaction was not found by inserting an empty transaction row
 * with "1", and treats a row that already exists as success.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.logger.BaseTxLogger;
import tw.com.jaltetix.online.AbstractController;

public class SaleVoidOrigNotFound implements IBizAction{

	public boolean doActionTest(LMSContext ctx) throws SQLException,TxException {
		if(ctx.getOrigTxnInfo()==null){
			return true;
		}else{
			return false;
		}
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,TxException {
		try{
			BaseTxLogger txLogger = (BaseTxLogger)ctrl.getTxLogger();
			txLogger.insertEmptyTxnDb(ctx,"1");
		}catch(SQLException sqle){
			// SQLState 23000 is the standard integrity-constraint class. With error code 1, the
			// insert is treated as a repeat and rcode is set to 0000; any other SQL error is
			// rethrown.
			if ("23000".equals(sqle.getSQLState()) && sqle.getErrorCode()==1) { // already insert 
				ctx.setRcode("0000");
			}else{
				throw sqle;
			}
		}
	}

}
