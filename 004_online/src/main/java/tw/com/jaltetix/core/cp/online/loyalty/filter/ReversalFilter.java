/*
 * Reversals get the same treatment as advices. When ISO field 39 is null or anything other than
 * "00", both field 39 and TLV tag 0xFF2C are set to "00", so the reversal is always recorded as
 * approved.
 */
package tw.com.jaltetix.core.cp.online.loyalty.filter;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IFilter;

/**
 * for Reversal (0x0420)
 */
public class ReversalFilter implements IFilter {
	private static final Logger logger = Logger.getLogger(ReversalFilter.class);

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.online.IFilter#process(tw.com.jaltetix.online.Context)
	 */
	public Context process(Context ctx) {
		BerTLV tlv58 = ((LMSContext) ctx).getLMSMsg();
		String resp = ctx.getIsoMsg().getString(39);
		// Comparing with equals rather than the reverse avoids testing a null resp.
		if (resp == null || !resp.equals("00")) {
			// modify field 39 and 0xFF2C
			ctx.getIsoMsg().set(39, "00");
			tlv58.add(0xFF2C, "00".getBytes());
			logger.debug("replace non 00 to 00 for reversal");
		}
		return ctx;
	}
}
