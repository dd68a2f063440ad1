/*
 * Rejects a processing code that is not in the allowed list by setting the caller's rcode and
 * throwing TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;

public class OrigPcodeValidator {
	
	public static void validate(int allowCode[], int pcode, LMSContext ctx, String rcode) throws TxException {
		boolean isFind = false;
		// An empty list rejects every code; for example, {2, 4} rejects 3.
		for(int i=0; i<allowCode.length; i++) {
			if(pcode == allowCode[i]) {
				isFind = true;
				break;
			}
		}
		if(!isFind) {
			ctx.setRcode(rcode);
			throw new TxException("cannot find original PCode");
		}		
	}
}
