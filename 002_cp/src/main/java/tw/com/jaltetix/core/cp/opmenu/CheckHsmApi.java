/*
 * Calls the native crypto library directly, ten times in sequence. Each pass generates a MAC over
 * a short fixed block and a TAC, with an IV, over a longer block, both using the same fresh random
 * diversification value. Each call writes into an 8-byte buffer and a LongRef, and the code reads
 * both afterwards to trim and log the hex result along with the elapsed time. A throwable ends
 * every remaining pass, and the finally block exits with status 0 in all cases.
 */
package tw.com.jaltetix.core.cp.opmenu;

import java.util.Calendar;

import org.apache.log4j.Logger;

import ps.LongRef;
import ps.YHDPCryptoJNI;

import tw.com.jaltetix.core.service.hsm.Result;
import tw.com.jaltetix.core.service.hsm.YHDPSecurity;
import tw.com.jaltetix.util.ISOUtil;

public class CheckHsmApi {
	private static final Logger logger = Logger.getLogger(CheckHsmApi.class);
	
	public static void main(String args[]) {
		YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();
		// The return value of Init is only logged; the loop runs whatever it returns.
		logger.debug("rv:" + yhdpJni.Init());
		
		try {
			for (int i = 0; i < 10; i++ ){
				// Used here only to turn hex strings into bytes and to create Result holders; the
				// library calls go through yhdpJni.
				YHDPSecurity yhdpSec = new YHDPSecurity();
				String macKeyID = "LPTSAM_NAK";
				// ------------------Generate MAC --------------------------------
				String data = "1F1F963C56E9043D";
				String rdm = ISOUtil.getRdmNum(8);
				String divData = ISOUtil.hexString(rdm.getBytes());
				byte[] divByte = yhdpSec.getByte(true, divData);
				byte[] inputData = yhdpSec.getByte(true, data);
				byte[] outputData = new byte[8];
				LongRef ref = new LongRef();
				Result rs = yhdpSec.instanceResult(1);
				
				long start = Calendar.getInstance().getTimeInMillis();
				
					// result starts at 0, so the guarded MAC call always runs.
					int result = 0;

					if (result==0){
						logger.debug("call yhdpJni.GenerateMAC_1");
						result = yhdpJni.GenerateMAC_1(0, "BAA6B7BBAFCECDCCCBC7C7C7C7C7C7C7C7", 8, macKeyID, divByte, inputData, outputData, ref);
						logger.debug("out yhdpJni.GenerateMAC_1");
					}

					// getResult
					rs.value = result;
					
					String hexStr="";
					if(outputData != null){
						hexStr = ISOUtil.hexString(outputData);
						logger.debug("outputData : " + hexStr);
						
						logger.debug("value:" + ref.value );
						// ref.value is treated as a byte count, so twice that many hex digits are
						// kept. For example, with ref.value 4, the first 8 of the 16 hex digits
						// from the 8-byte buffer are stored.
						rs.stringList[0] = hexStr.substring(0,2*ref.value);
						rs.intList[0] = ref.value;							
					}
					if (result != 0) {
						logger.error("hsm api rv:" + result);
					}
				
				long procTime = Calendar.getInstance().getTimeInMillis() - start;		
				logger.debug("Get time = " + String.valueOf(procTime));

			
				if (result != 0) {
					logger.debug("[HSM-1]:[FAIL]\n");
					
				} else 
					logger.debug("[HSM-1]:[SUCCESS]\n");
				
					// TAC(Terminal Authorization Code)產生
					
					String IV="5948445043415244";
					byte[] ivByte = yhdpSec.getByte(true, IV);
					data = "30303030303532373030303130303030BE8A91D2A646BAB4464646464646464630303030303532360037661154011027102700003030303092012054000075024000011402034AFE00054B40FFFFFFFF";
					inputData = yhdpSec.getByte(true, data);
					// A new Result, output buffer and LongRef are created so that nothing from the
					// MAC call carries into the TAC call; divByte is rebuilt from the same
					// divData.
					rs = yhdpSec.instanceResult(1);
					divByte = yhdpSec.getByte(true, divData);
					outputData = new byte[8];
					ref = new LongRef();
	
						logger.debug("call yhdpJni.GenerateTAC_1");
						result = yhdpJni.GenerateTAC_1(0, "BAA6B7BBAFCECDCCCBC7C7C7C7C7C7C7C7", 8, ivByte, "NIccLK", divByte, inputData, outputData, ref);
						logger.debug("out yhdpJni.GenerateTAC_1");
						
						rs.value = result;
						
						hexStr="";
						if(outputData != null){
							hexStr = ISOUtil.hexString(outputData);
							logger.debug("outputData : " + hexStr);
							
							logger.debug("value:" + ref.value );
							rs.stringList[0] = hexStr.substring(0,2*ref.value);
							rs.intList[0] = ref.value;							
						}
						if (result != 0) {
							logger.error("hsm api rv:" + result);
						}
					
					// start is not reset after the MAC call, so this time covers both the MAC and
					// the TAC of the pass.
					procTime = Calendar.getInstance().getTimeInMillis() - start;		
					logger.debug("Get time = " + String.valueOf(procTime));
		
					if (result != 0) {
						logger.debug("[HSM-1]:[FAIL]\n");
						
					} else 
						logger.debug("[HSM-1]:[SUCCESS]\n");

			}
			
		} catch ( Throwable e ) {
			logger.debug("[HSM-1]:[FAIL Exception] %s\n", e);
		    return;
		} finally {
			System.exit(0);
		}
		
	}
	

}
