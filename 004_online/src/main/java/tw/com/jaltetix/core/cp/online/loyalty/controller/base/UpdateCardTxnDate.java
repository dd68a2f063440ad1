/*
 * Writes the host date into TB_CARD as the card's first and last transaction dates when they are
 * missing, and as the last date when it differs from the host date; if neither case applies, no
 * statement runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.util.DbUtil;

public class UpdateCardTxnDate implements IBizAction
{


	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException 
	{
	    // 02. get original
		boolean update = false;
		TbCardInfo cardInfo = ctx.getCardInfo();
	    String firstDate = cardInfo.getFirstTxnDate();
	    String lastDate = cardInfo.getLastTxnDate();
	    
	    if( firstDate==null || firstDate.length()<=0 ) 
	    {
	    	// A missing first date is filled once, and a first date that is present is never
	    	// overwritten.
	    	firstDate = ctx.getHostDate();
	    	update = true; 
	    }
	    
	    if( lastDate==null || lastDate.length()<=0 ) 
	    {
	    	lastDate = ctx.getHostDate();
	    	update = true; 
	    }
	    else if( !lastDate.equals(ctx.getHostDate()) )
	    {
	    	lastDate = ctx.getHostDate();
	    	update= true;
	    }
	    
	    // 03. if any. Update it.
	    if( update )
	    {
    		String sqlCmd = "update TB_CARD set FIRST_TXN_DATE=?, LAST_TXN_DATE=? where CARD_NO=? and EXPIRY_DATE=? ";
    		Vector<String> param = new Vector<String>();
    		// Both columns are always written together, so an unchanged first date is written back
    		// exactly as it was read.
    		param.add(firstDate);
    		param.add(lastDate);
    		param.add(ctx.getCardInfo().getCardNo());
    		param.add(ctx.getCardInfo().getExpiryDate());
    		DbUtil.sqlAction(sqlCmd, param, ctx.getConnection());
	    }
	}

	public boolean doActionTest(LMSContext ctx) throws SQLException,TxException{
		return true;
	}	
}
