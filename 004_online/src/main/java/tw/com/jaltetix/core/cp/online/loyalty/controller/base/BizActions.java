package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.List;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;

/**
 * A group of actions run as one: each action of bizAction whose test passes runs, in list order.
 * Subclasses decide by doActionTest when the group runs.
 */
public class BizActions implements IBizAction {

	private List<IBizAction> bizAction;

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		int bizActionNum = (bizAction != null) ? bizAction.size() : 0;
		for (int i = 0; i < bizActionNum; i++) {
			if (bizAction.get(i).doActionTest(ctx)) {
				bizAction.get(i).doAction(ctrl, ctx);
			}
		}
	}

	public List<IBizAction> getBizAction() {
		return bizAction;
	}

	public void setBizAction(List<IBizAction> bizAction) {
		this.bizAction = bizAction;
	}
}
