/*
 * Records in TB_BLACKLIST_DOWNLOAD how far a terminal's blacklist download has got. It uses the
 * end record number that ProcessBlacklistDownload stored in the context's BlacklistInfo. When that
 * end record equals the blacklist total, the row is also set to STATUS 1 and stamped with the host
 * date and time. Otherwise only the reached record number is written.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class UpdateBlacklistDownload implements IBizAction
{

	private static final Logger logger = Logger.getLogger(UpdateBlacklistDownload.class);

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
	{

		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		BlacklistInfo hBinfo = ctx.getBlacklistInfo();
		int endRecNo = hBinfo.getEndRecNo();
		// Example: with a total of 50, a slice ending at 50 completes the download, while one
		// ending at 40 takes the else branch.
		if (endRecNo == hBinfo.getTotalNumOfBlacklist().intValue())
		{
			String update_sql = "Update TB_BLACKLIST_DOWNLOAD set STATUS = 1"
					+ ", DW_RECNO = ?, DW_EDATE = ?, DW_ETIME = ? "
					+ "where MERCH_ID = ? and TERM_ID = ? and BLACK_VER = ?";
			Vector<String> params = new Vector<String>();
			// The record number is written with plain Integer.toString, e.g. "40", without zero
			// padding.
			params.add(Integer.toString(endRecNo));
			params.add(hostDate);
			params.add(hostTime);
			params.add(merchId);
			params.add(termId);
			params.add(hBinfo.getBlacklistVer());
			DbUtil.sqlAction(update_sql, params, ctx.getConnection());
		}
		else
		{
			String update_sql = "Update TB_BLACKLIST_DOWNLOAD set " + "DW_RECNO = ? "
					+ "where MERCH_ID = ? and TERM_ID = ? and BLACK_VER = ?";
			Vector<String> params = new Vector<String>();
			params.add(Integer.toString(endRecNo));
			params.add(merchId);
			params.add(termId);
			params.add(hBinfo.getBlacklistVer());
			DbUtil.sqlAction(update_sql, params, ctx.getConnection());
		}
	}

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
	{
		return true;
	}
}
