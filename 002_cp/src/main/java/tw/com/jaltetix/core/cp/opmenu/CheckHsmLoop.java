/*
 * Repeats three HsmAdapter operations per pass and times each one: a MAC, a TAC with an IV over a
 * longer block, and a CryptoDES3 call with a separate key name. A SUCCESS or FAIL tag is printed
 * for each result. The number of passes comes from the threadCnt system property and defaults to
 * 10; the passes run one after another on the calling thread. The MAC and TAC within one pass
 * share a single random diversification value.
 */
package tw.com.jaltetix.core.cp.opmenu;

import java.util.Calendar;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.common.hsm.HsmAdapter;
import tw.com.jaltetix.core.service.hsm.HsmResult;
import tw.com.jaltetix.core.service.hsm.HsmService;
import tw.com.jaltetix.util.ISOUtil;

public class CheckHsmLoop {
	
	private static final Logger logger = Logger.getLogger(CheckHsmLoop.class);

	public static void main(String args[]) {
		HsmAdapter hsmAdapter = new HsmAdapter(HsmService.getHsmService());
		
		String macKeyID = "LPTSAM_NAK";
		String pEncKey="P3EncKey";
		String threadCnt = System.getProperty("threadCnt");
		int maxCnt = 10;
		if (threadCnt!= null ){
			// A threadCnt that is not an integer throws here, outside the try, so the finally exit
			// does not run. A value of zero or less runs no passes.
			maxCnt = Integer.valueOf(threadCnt);
		}
		
		try {
			for (int i = 0; i < maxCnt; i++ ){
				System.out.printf("==================== loop:"+i+" ====================\n");
				// ----------- Generate MAC ----------------
				String data = "1F1F963C56E9043D";
				String rdm = ISOUtil.getRdmNum(8);
				String divData = ISOUtil.hexString(rdm.getBytes());
				
				long start = Calendar.getInstance().getTimeInMillis();
				HsmResult hr = hsmAdapter.GenerateMAC_1(macKeyID, divData, data);
				
				long procTime = Calendar.getInstance().getTimeInMillis() - start;
				System.out.printf("loop:"+i+" Get time = %s\n", String.valueOf(procTime));
				
				if (hr.getValue() != 0) {
					System.out.printf("Result = %d\n", hr.getValue());
					System.out.printf("[HSM-1]:[FAIL]\n");
				} else 
					System.out.printf("[HSM-1]:[SUCCESS]\n");
				
				// ----------- Generate TAC ----------------
				String IV="5948445043415244";
				data = "30303030303532373030303130303030BE8A91D2A646BAB4464646464646464630303030303532360037661154011027102700003030303092012054000075024000011402034AFE00054B40FFFFFFFF";
				
				// start is reset before each call, so each printed time covers only that one call.
				start = Calendar.getInstance().getTimeInMillis();
				// The TAC reuses the MAC key name and the same divData; the arguments are ordered
				// key, diversification data, data, IV.
				hr = hsmAdapter.GenerateTAC_1(macKeyID, divData, data, IV);
				
				procTime = Calendar.getInstance().getTimeInMillis() - start;
				System.out.printf("Get time = %s\n", String.valueOf(procTime));
	
				if (hr.getValue() != 0) {
					System.out.printf("Result = %d\n", hr.getValue());
					System.out.printf("[HSM-1]:[FAIL]\n");
				} else 
					System.out.printf("[HSM-1]:[SUCCESS]\n");
				
				// ----------- Generate P3 ----------------
				data = "0000011F541B1E09F48495000102AA01000027100000FFFFFFFFFFFFFFFF36000000000000000000";
				
				start = Calendar.getInstance().getTimeInMillis();
				// Uses its own key name, pEncKey, not the MAC key; the meaning of the leading mode
				// argument 3 is set inside HsmAdapter.
				hr = hsmAdapter.CryptoDES3(3, pEncKey ,data, "0000000000000000");

				procTime = Calendar.getInstance().getTimeInMillis() - start;
				System.out.printf("Get time = %s\n", String.valueOf(procTime));
	
				if (hr.getValue() != 0) {
					System.out.printf("Result = %d\n", hr.getValue());
					System.out.printf("[HSM-1]:[FAIL]\n");
				} else 
					System.out.printf("[HSM-1]:[SUCCESS]\n");				
				
			}
			
		} catch ( Throwable e ) {
		    // A throwable in any call stops all remaining passes, and the finally block still
		    // exits with status 0.
		    System.out.printf("[HSM-1]:[FAIL Exception] %s\n", e);
		    return;
		} finally {
			System.exit(0);
		}
		
	}
}
