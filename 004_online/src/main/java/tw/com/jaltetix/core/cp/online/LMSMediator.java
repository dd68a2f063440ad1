/*
 * Filters messages before normal mediation. A message whose MTI starts with "98" goes straight to
 * the parent. Any other goes only if the code read from its LMS message is enabled in
 * CacheResourceConfig. A rejected message is logged with that code and gets null.
 */
package tw.com.jaltetix.core.cp.online;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheResourceConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.Mediator;

public class LMSMediator extends Mediator {

    private static final Logger logger = Logger.getLogger(LMSMediator.class);

    @Override
    public Context onMessage(Context ctx) {
        Context ret = null;
        if (ctx.getIsoMsg().getMTI().startsWith("98")) {
            ret = super.onMessage(ctx);
        } else {
            String pCode = ((LMSContext) ctx).getLMSMsg().getHexStr(0xff21);
            if (CacheResourceConfig.getInstance().isEnable(pCode)) {
                ret = super.onMessage(ctx);
            } else {
                logger.warn("This LMS Version Not Support PCode : " + pCode);
            }
        }
        return ret;
    }
}
