/*
 * Works out which parameter version the host holds for the merchant and terminal in the request,
 * and how many parameter rows that version has. It stores both in a new ParametersInfo on the
 * context. doAction only wraps doBiz with debug logging. doBiz calls getCurrentParamVer first
 * because the count query is filtered by that version. ProcessParametersDownload later reads this
 * ParametersInfo from the context, so this filler has to run before it.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class ParametersInfoFiller implements IBizAction, IBizFiller
{
	private static final Logger logger = Logger.getLogger(ParametersInfoFiller.class);

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("doAction(AbstractController, LMSContext) - start");
		}

		doBiz(ctx);

		if (logger.isDebugEnabled())
		{
			logger.debug("doAction(AbstractController, LMSContext) - end");
		}
	}
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
	{
		return true;
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException
	{
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		// If no version exists, the exception propagates from here and no ParametersInfo is put on
		// the context.
		String hParamVer = getCurrentParamVer(ctx, merchId, termId);
		ParametersInfo pInfo = new ParametersInfo();
		pInfo.setParamVer(hParamVer);
		int hTotalCnt = getTotalParamNum(ctx, merchId, termId, hParamVer);
		pInfo.setTotalCntOfParam(hTotalCnt);

		ctx.setParametersInfo(pInfo);
	}

	/*
	 * Select the latest version (MAX(VERNO)) from TB_TERM_PAR_VER table, per
	 * MERCH_ID and TERM_ID.
	 * If there are no records in table, the data is not exist.
	 */
	protected String getCurrentParamVer(LMSContext ctx, String merchId, String termId) throws SQLException, TxException
	{
		String sql = "Select MAX(VERNO) from TB_TERM_PAR_VER where MERCH_ID = ? and TERM_ID = ?";
		Vector<String> params = new Vector<String>();
		params.add(merchId);
		params.add(termId);
		// An aggregate MAX over zero matching rows is SQL NULL, so absence is detected by the null
		// or empty check below rather than by a row count.
		String ret = DbUtil.getString(sql, params, ctx.getConnection());

		if (ret != null && ret.length() > 0)
		{
			return ret;
		}
		else
		{
			// Result code 1991 marks the missing-version case and is set on the context before the
			// exception is thrown.
			ctx.setRcode("1991");
			throw new TxException("Can not get parameter version from DB!");
		}
	}

	/*
	 * Get the total amount of parameters.
	 */
	protected int getTotalParamNum(LMSContext ctx, String merchId, String termId, String hParamVer) throws SQLException
	{
		String sql = "Select COUNT(*) from TB_TERM_PAR_VER where MERCH_ID = ? and TERM_ID = ? and VERNO = ?";
		Vector<String> params = new Vector<String>();
		params.add(merchId);
		params.add(termId);
		params.add(hParamVer);
		// The count covers every record of this version, so it is the total that
		// ProcessParametersDownload compares with the terminal's FF64 total count.
		int ret = DbUtil.getInteger(sql, params, ctx.getConnection());
		return ret;
	}
}
