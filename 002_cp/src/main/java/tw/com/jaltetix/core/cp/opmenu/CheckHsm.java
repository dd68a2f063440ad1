/*
 * Times a single HsmAdapter MAC generation over a fixed key name and data block, using a fresh
 * random diversification value, then prints the elapsed milliseconds and a SUCCESS or FAIL tag.
 * Every path ends the JVM with status 0, so only the printed tag shows the outcome.
 */
package tw.com.jaltetix.core.cp.opmenu;

import java.util.Calendar;

import tw.com.jaltetix.core.cp.common.hsm.HsmAdapter;
import tw.com.jaltetix.core.service.hsm.HsmResult;
import tw.com.jaltetix.core.service.hsm.HsmService;
import tw.com.jaltetix.util.ISOUtil;

public class CheckHsm {
	
	public static void main(String args[]) {
		HsmAdapter hsmAdapter = new HsmAdapter(HsmService.getHsmService());
		
		String macKeyID = "LPTSAM_NAK";
		
		try {
			// ----------- Generate MAC ----------------
			String data = "1F1F963C56E9043D";
			String rdm = ISOUtil.getRdmNum(8);
			String divData = ISOUtil.hexString(rdm.getBytes());
			
			long start = Calendar.getInstance().getTimeInMillis();
			HsmResult hr = hsmAdapter.GenerateMAC_1(macKeyID, divData, data);
			
			long procTime = Calendar.getInstance().getTimeInMillis() - start;
			System.out.printf("Get time = %s\n", String.valueOf(procTime));
			
			// Any non-zero result value counts as failure and is printed before the FAIL tag.
			if (hr.getValue() != 0) {
				System.out.printf("Result = %d\n", hr.getValue());
				System.out.printf("[HSM-1]:[FAIL]\n");
			} else 
				System.out.printf("[HSM-1]:[SUCCESS]\n");
			
		} catch ( Throwable e ) {
		    System.out.printf("[HSM-1]:[FAIL Exception] %s\n", e);
		    return;
		} finally {
			System.exit(0);
		}	
	}
}
