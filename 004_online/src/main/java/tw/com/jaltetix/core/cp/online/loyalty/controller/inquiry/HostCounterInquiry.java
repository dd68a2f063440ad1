/*
 * Fills host balance data for bonus inquiries of type P, A or X, with case ignored, by handing the
 * work to HostBalanceFiller. Type X uses the overload that takes an extra true argument.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.inquiry;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.HostBalanceFiller;
import tw.com.jaltetix.online.AbstractController;

public class HostCounterInquiry implements IBizAction{
	private static final Logger logger = Logger.getLogger(HostCounterInquiry.class);

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// The null checks come first so that the type comparisons never run on a missing inquiry
		// info or type.
		if ((ctx.getBonusInquiryInfo() != null) && (ctx.getBonusInquiryInfo().getBonusType() != null) &&
			(ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("P") || ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("A") ||
			         ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("X"))) {
			return true;
		}
		return false;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		HostBalanceFiller hostBalFiller = new HostBalanceFiller();
		// The inquiry info and type are used without null checks, so this relies on doActionTest
		// having returned true.
		if(ctx.getBonusInquiryInfo().getBonusType().equalsIgnoreCase("X")){
			hostBalFiller.doAction(ctrl, ctx, true);
		}else{
			hostBalFiller.doAction(ctrl, ctx);
		}
	}

}
