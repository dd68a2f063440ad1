/*
 * Looks up the acquirer's highest blacklist version in TB_BLACKLIST_VER and puts it on the context
 * with a date string made by joining the start and end dates. doAction only calls doBiz, so the
 * same lookup runs whether this class is used as an action or as a filler.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

/**
 * 
 * 填入收單單位最新的黑名單版本及日期資訊
 */
public class BlacklistInfoFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(BlacklistInfoFiller.class);

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");

		doBiz(ctx);
	}

	@Override
	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		// The acquirer member id is bound twice, once for the outer query and once for the MAX
		// subquery.
		String sqlGetBlackListInfo = 
				"select BLACK_VER, CONCAT(BLACK_SDATE, BLACK_EDATE) " +
				"from TB_BLACKLIST_VER " +
				"where ACQ_MEM_ID = ? " +
				"and BLACK_VER = (select MAX(BLACK_VER) from TB_BLACKLIST_VER where ACQ_MEM_ID = ?)";
		
		Vector<String> params = new Vector<>();
		params.add(ctx.getAcquireInfo().getMemId());
		params.add(ctx.getAcquireInfo().getMemId());
		Vector result = DbUtil.select(sqlGetBlackListInfo, params, ctx.getConnection());
		// With no row, the context's blacklist info is left unchanged and no error is raised.
		if (result != null && result.size() > 0) {
			Vector tmp = (Vector)result.get(0);
			if (tmp != null) {
				BlacklistInfo blacklistInfo = new BlacklistInfo();
				blacklistInfo.setBlacklistVer((String) tmp.get(0));
				blacklistInfo.setBlacklistDate((String) tmp.get(1));
				ctx.setBlacklistInfo(blacklistInfo);
			}
		}
	}
}
