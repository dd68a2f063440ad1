/*
 * Marks the parameter records just sent to a terminal and advances its download progress. doAction
 * takes the version, total, start and end record numbers from the context's ParametersInfo, which
 * ProcessParametersDownload fills, and passes them to updateParameterDownload. That method first
 * sets STATUS 1 on the TB_TERM_PAR_VER rows in the sent range and then updates
 * TB_TERM_PAR_DOWNLOAD. When the end record reaches the total, the download row is set to STATUS 1
 * with the host date and time; otherwise only DW_RECNO moves forward.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISOUtil;

public class UpdateParametersDownload implements IBizAction
{
	
	private static final Logger logger = Logger.getLogger(UpdateParametersDownload.class);

	public static final int RecNoStrLen = 4;	
	
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
	{		
		String hParamVer = ctx.getParametersInfo().getParamVer();
		int hTotalCnt = ctx.getParametersInfo().getTotalCntOfParam();
		int startRecNo = ctx.getParametersInfo().getStartRecNo();
		int endRecNo = ctx.getParametersInfo().getEndRecNo();
		
		updateParameterDownload(ctx, hParamVer, hTotalCnt, startRecNo, endRecNo);
	}
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
	{
		return true;
	}
	
	protected void updateParameterDownload(LMSContext ctx, String hParamVer, int hTotalCnt, int startRecNo, int endRecNo) throws SQLException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("updateParameterDownload(LMSContext, String, int, int, int) - start");
		}
		
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String update_sql = "Update TB_TERM_PAR_VER set STATUS = 1 where MERCH_ID = ? and TERM_ID = ? and VERNO = ? and RECNO between ? and ?";
		Vector<String> params = new Vector<String>();
		params.add(merchId);
		params.add(termId);
		params.add(hParamVer);
		params.add(ISOUtil.padLeft(Integer.toString(startRecNo), RecNoStrLen, '0'));
		// The bounds are padded to four characters, as they were when the rows were selected, so
		// the same range is updated; start 6 and end 12 become "0006" to "0012".
		params.add(ISOUtil.padLeft(Integer.toString(endRecNo), RecNoStrLen, '0'));
		DbUtil.sqlAction(update_sql, params, ctx.getConnection());
		
		// The parameter list is cleared so that the second statement binds only its own values, in
		// its own order.
		params.clear();
		// Example: a total of 12 and an end of 12 closes the download, while an end of 10 only
		// records progress.
		if (endRecNo == hTotalCnt)
		{
			update_sql = "update TB_TERM_PAR_DOWNLOAD set STATUS = 1, DW_RECNO = ?, DW_EDATE = ?, DW_ETIME = ? where MERCH_ID = ? and TERM_ID = ? and VERNO = ?";
			params.add(ISOUtil.padLeft(Integer.toString(endRecNo), RecNoStrLen, '0'));
			params.add(hostDate);
			params.add(hostTime);
			params.add(merchId);
			params.add(termId);
			params.add(hParamVer);
			DbUtil.sqlAction(update_sql, params, ctx.getConnection());
		} 
		else
		{
			update_sql = "update TB_TERM_PAR_DOWNLOAD set DW_RECNO = ? where MERCH_ID = ? and TERM_ID = ? and VERNO = ?";
			params.add(ISOUtil.padLeft(Integer.toString(endRecNo), RecNoStrLen, '0'));
			params.add(merchId);
			params.add(termId);
			params.add(hParamVer);
			DbUtil.sqlAction(update_sql, params, ctx.getConnection());
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug("updateParameterDownload(LMSContext, String, int, int, int) - end");
		}
	}

}
