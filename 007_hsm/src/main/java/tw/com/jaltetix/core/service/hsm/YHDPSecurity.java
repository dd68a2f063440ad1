/*
 * Wraps a native cryptographic module reached through the YHDPCryptoJNI handle: DES and AES
 * encryption, MACs, TACs, random numbers, key export, derivation and challenge responses. Every
 * operation hex-decodes its string inputs with getByte, allocates a fixed-size output buffer and
 * calls the native method with the slotID, pin and pinLen that OpenSession stored. It then
 * hex-encodes the buffer into a Result from instanceResult, keeping only the byte count the native
 * side wrote into a LongRef. OpenSession must therefore run first, because every native call goes
 * through yhdpJni. On a nonzero code, only GenerateMAC_0, GenerateMAC_1 and GenerateTAC_1 call
 * checkResultCode, which finalizes and re-initializes the library.
 */
package tw.com.jaltetix.core.service.hsm;

import org.apache.log4j.Logger;

import ps.LongRef;
import ps.YHDPCryptoJNI;

import tw.com.jaltetix.util.ISOUtil;

public class YHDPSecurity {

	private static final Logger logger = Logger.getLogger(YHDPSecurity.class);

	public static final int SESSION_KEY = 1;
	public static final int REAL_KEY = 2;

	public static final int KCV_LEN = 8;
	public static final int IV_LEN = 8;

	public static final int MAC_LEN = 8;

	public static final int KEY16_LEN = 16;
	public static final int KEYID_LEN_MIN = 1;
	public static final int KEYID_LEN_MAX = 16;

	/**
	 * Operation codes; the op argument of CryptoDES and CryptoDES3 is passed to the native call
	 * unchanged, so callers supply one of these there.
	 */
	public static final int DES_ENCRYPT_ECB = 0x01;
	public static final int DES_DECRYPT_ECB = 0x02;
	public static final int DES_ENCRYPT_CBC = 0x03;
	public static final int DES_DECRYPT_CBC = 0x04;
	public static final int DES_SMAC = 0x05;

	/**
	 * 0x10000 is 65536 bytes; CryptoDES and AES_0 allocate this much per call, so before
	 * truncation the hex string is 131072 characters.
	 */
	public static final int MAX_OUTPUT_SIZE = 0x10000; // 最大輸出長度
	public static final int MAX_MAC_SIZE = 0x08; // MAC 的最大输出长度

	public static final int SLEEP_TIME = 100; // ms

	/**
	 * Stays -1 until setSession is called; getSession is the only reader here.
	 */
	private int session = -1;
	public boolean isOk = true;

	private int slotID;
	private String pin;
	private int pinLen;
	/**
	 * Overwritten by OpenSession with the parsed timeout string; no other code here reads it.
	 */
	private int timeoutSec = 2000;
	private YHDPCryptoJNI yhdpJni;

	/**
	 * Only records the slot, PIN and JNI handle; no native call is made, and the returned Result
	 * holds value 0 and intList {0} with stringList left null. Integer.valueOf throws
	 * NumberFormatException on a non-numeric or null timeout, and by then slotID and pin are
	 * already set but yhdpJni is not.
	 */
	public Result OpenSession(YHDPCryptoJNI yhdpJni, int slotID, String pin, int pinLen, String timeoutSec) {
		this.slotID = slotID;
		this.pin = pin;
		this.pinLen = pinLen;

		Result rs = new Result();
		rs.value = 0;
		rs.intList = new int[1];
		rs.intList[0] = 0;

		this.timeoutSec = Integer.valueOf(timeoutSec);
		this.yhdpJni = yhdpJni;

		return rs;
	}

	native Result CloseSession();

	public Result CloseSession(int session) {
		Result rs = new Result();

		return rs;
	}


	public void setSession(int session) {
		this.session = session;
	}

	public int getSession() {
		return session;
	}

	/**
	 * Returns the native code unchanged; 0 is logged at info level and anything else at error
	 * level.
	 */
	public int hsmInit() {
		logger.debug("call yhdpJni.Init");
		int rv = yhdpJni.Init();
		logger.debug("out yhdpJni.Init");
		if (rv != 0) {
			logger.error("yhdpJni.Init() hsm Rv:" + rv);
		} else {
			logger.info("yhdpJni.Init() hsm Rv:" + rv);
		}
		return rv;
	}

	public int hsmFinalize() {
		logger.debug("call yhdpJni.Finalize");
		int rv = yhdpJni.Finalize();
		logger.debug("out yhdpJni.Finalize");
		if (rv != 0) {
			logger.error("yhdpJni.Finalize() hsm Rv:" + rv);
		} else {
			logger.info("yhdpJni.Finalize() hsm Rv:" + rv);
		}
		return rv;
	}

	// On a failed call, finalize and re-initialise the HSM library
	public void checkResultCode(int result) {
		// The hex form is only for the log; for example 48 logs as "30" and -1 as "ffffffff".
		String hexRv = Integer.toHexString(result);
		logger.debug("hexRv:" + hexRv);
		// The Finalize and Init return codes are only logged, so a caller cannot tell from this
		// method whether re-initialization worked.
		if (result != 0) {
			logger.debug("call yhdpJni.Finalize");
			int rv = yhdpJni.Finalize();
			logger.debug("out yhdpJni.Finalize");
			if (rv != 0) {
				logger.error("yhdpJni.Finalize() hsm Rv:" + rv);
			} else {
				logger.info("yhdpJni.Finalize() hsm Rv:" + rv);
			}
			logger.debug("call yhdpJni.Init");
			rv = yhdpJni.Init();
			logger.debug("out yhdpJni.Init");
			if (rv != 0) {
				logger.error("yhdpJni.Init() hsm Rv:" + rv);
			} else {
				logger.info("yhdpJni.Init() hsm Rv:" + rv);
			}
		}
	}

	/**
	 * Only value is filled, with the native return code; the one-slot lists come back holding null
	 * and 0.
	 */
	public Result IsKeyExisting(int session, String keyID, int objectKeyType) {
		Result rs = instanceResult(1);
		int result = 0;
		result = this.yhdpJni.IsKeyExisting(slotID, pin, pinLen, keyID, objectKeyType);
		rs.value = result;
		return rs;
	}

	/**
	 * A negative size throws NegativeArraySizeException. The whole buffer is hex-encoded whatever
	 * the return code, so a size of 8 always gives 16 hex characters, and intList[0] is the
	 * requested size; slot 1 of the two-slot Result stays empty.
	 */
	public Result RandomNumber(int session, int size) {
		Result rs = instanceResult(2);

		byte[] randomNbr = new byte[size];
		int result = this.yhdpJni.RandomNumberGeneration(slotID, size, randomNbr);
		rs.value = result;
		String hexStr = "";
		if (null != randomNbr) {
			hexStr = ISOUtil.hexString(randomNbr);
			rs.stringList[0] = hexStr;
			rs.intList[0] = randomNbr.length;
		}

		return rs;
	}

	/**
	 * Output is cut to the length reported in ref. For example, if the native call writes 16
	 * bytes, the first 32 hex characters of the 65536-byte buffer are kept. The call does not
	 * check the return code, so on failure the caller must inspect value.
	 */
	public Result CryptoDES(int session, int op, String keyID, String data, String IV) {
		Result rs = instanceResult(1);
		byte[] ivByte = getByte(true, IV);
		byte[] inputData = getByte(true, data);
		byte[] outputData = new byte[MAX_OUTPUT_SIZE];
		LongRef ref = new LongRef();
		int result = this.yhdpJni.CryptoDES(slotID, pin, pinLen, op, ivByte, keyID, inputData, outputData, ref);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		return rs;
	}


	public Result CryptoDES3(int session, int op, String keyID, String data, String IV) {
		Result rs = instanceResult(1);
		byte[] ivByte = getByte(true, IV);
		byte[] inputData = getByte(true, data);
		// The buffer is sized by the hex character count of data, which is twice the decoded input
		// length. For example, "0011223344556677" gives 8 input bytes and a 16-byte buffer. A null
		// data string falls back to a fixed size.
		byte[] outputData = new byte[(data != null) ? data.length() : 55625];
		LongRef ref = new LongRef();
		logger.debug("call yhdpJni.CryptoDES3");
		int result = this.yhdpJni.CryptoDES3(slotID, pin, pinLen, op, ivByte, keyID, inputData, outputData, ref);
		logger.debug("out yhdpJni.CryptoDES3");
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			logger.debug("outputData : [" + outputData.length + " bytes]");
			logger.debug("date len:" + ref.value);
			logger.debug("result value:" + rs.value);
			// substring throws StringIndexOutOfBoundsException if the native side reports more
			// bytes than the buffer holds.
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		return rs;
	}

	/**
	 * Produces at most MAC_LEN (8) bytes. checkResultCode runs after the Result is filled, so a
	 * failed call still returns its own code while the library is reset.
	 */
	public Result GenerateMAC_0(int session, String keyID, String data) {
		Result rs = instanceResult(1);
		byte[] inputData = getByte(true, data);
		byte[] outputData = new byte[MAC_LEN];
		LongRef ref = new LongRef();

		int result = this.yhdpJni.GenerateMAC_0(slotID, pin, pinLen, keyID, inputData, outputData, ref);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		checkResultCode(result);
		return rs;
	}

	/**
	 * Same flow as GenerateMAC_0, with the decoded diversification bytes passed between keyID and
	 * the data.
	 */
	public Result GenerateMAC_1(int session, String keyID, String divData, String data) {
		Result rs = instanceResult(1);
		byte[] divByte = getByte(true, divData);
		byte[] inputData = getByte(true, data);
		byte[] outputData = new byte[MAC_LEN];
		LongRef ref = new LongRef();
		logger.debug("call yhdpJni.GenerateMAC_1");
		int result = this.yhdpJni.GenerateMAC_1(slotID, pin, pinLen, keyID, divByte, inputData, outputData, ref);
		logger.debug("out yhdpJni.GenerateMAC_1");
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			logger.debug("outputData : " + hexStr);
			logger.debug("value:" + ref.value);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		checkResultCode(result);
		return rs;
	}

	/**
	 * Calls the native GenerateTAC_0; unlike GenerateTAC_1, it does not run checkResultCode on
	 * failure.
	 */
	public Result GenerateTAC(int session, String keyID, String data, String IV) {
		Result rs = instanceResult(1);
		byte[] ivByte = getByte(true, IV);
		byte[] inputData = getByte(true, data);
		byte[] outputData = new byte[MAC_LEN];
		LongRef ref = new LongRef();
		int result = this.yhdpJni.GenerateTAC_0(slotID, pin, pinLen, ivByte, keyID, inputData, outputData, ref);

		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			logger.debug("len:" + ref.value + " :"+hexStr);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		return rs;
	}

	/**
	 * The native argument order is IV, keyID, diversification data, then input. A nonzero result
	 * triggers the library reset after the Result is filled.
	 */
	public Result GenerateTAC_1(int session, String keyID, String divData, String data, String IV) {
		Result rs = instanceResult(1);
		byte[] ivByte = getByte(true, IV);
		byte[] divByte = getByte(true, divData);
		byte[] inputData = getByte(true, data);
		byte[] outputData = new byte[MAC_LEN];
		LongRef ref = new LongRef();
		logger.debug("call yhdpJni.GenerateTAC_1");
		int result = this.yhdpJni.GenerateTAC_1(slotID, pin, pinLen, ivByte, keyID, divByte, inputData, outputData, ref);
		logger.debug("out yhdpJni.GenerateTAC_1");
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		checkResultCode(result);

		return rs;
	}

	/**
	 * keyID and KEK are passed as plain strings, while the check-value data is hex-decoded. The
	 * wrapped key goes in slot 0 (buffer of KEY16_LEN*3 = 48 bytes) and the check value in slot 1
	 * (KCV_LEN = 8 bytes). A kcvRef of 3, for example, yields 6 hex characters.
	 */
	public Result ExportDES3_0_byKEK3_0(int session, String keyID, String KEK, String kcvData) {
		Result rs = instanceResult(2);
		byte[] kcvByte = getByte(true, kcvData);
		byte[] outputData = new byte[KEY16_LEN * 3];
		byte[] outputKcv = new byte[KCV_LEN];
		LongRef ref = new LongRef();
		LongRef kcvRef = new LongRef();
		int result = this.yhdpJni.ExportDES3_0_byKEK3_0(slotID, pin, pinLen, keyID, KEK, kcvByte, outputData, ref, outputKcv, kcvRef);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		if (null != outputKcv) {
			hexStr = ISOUtil.hexString(outputKcv);
			rs.stringList[1] = hexStr.substring(0, kcvRef.value * 2);
			rs.intList[1] = kcvRef.value;
		}
		return rs;
	}

	/**
	 * The KEK diversification bytes follow the KEK name in the native call.
	 */
	public Result ExportDES3_0_byKEK3_1(int session, String keyID, String KEK, String kekDivData, String kcvData) {
		Result rs = instanceResult(2);
		byte[] kcvByte = getByte(true, kcvData);
		byte[] kekDivByte = getByte(true, kekDivData);
		byte[] outputData = new byte[KEY16_LEN * 3];
		byte[] outputKcv = new byte[KCV_LEN];
		LongRef ref = new LongRef();
		LongRef kcvRef = new LongRef();
		int result = this.yhdpJni.ExportDES3_0_byKEK3_1(slotID, pin, pinLen, keyID, KEK, kekDivByte, kcvByte, outputData, ref, outputKcv, kcvRef);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		if (null != outputKcv) {
			hexStr = ISOUtil.hexString(outputKcv);
			rs.stringList[1] = hexStr.substring(0, kcvRef.value * 2);
			rs.intList[1] = kcvRef.value;
		}
		return rs;
	}

	/**
	 * Unlike ExportDES3_0_byKEK3_1, the diversification bytes are passed before the KEK name, so
	 * they apply on the key side of this native call.
	 */
	public Result ExportDES3_1_byKEK3_0(int session, String keyID, String KEK, String kekDivData, String kcvData) {
		Result rs = instanceResult(2);
		byte[] kcvByte = getByte(true, kcvData);
		byte[] kekDivByte = getByte(true, kekDivData);
		byte[] outputData = new byte[KEY16_LEN * 3];
		byte[] outputKcv = new byte[KCV_LEN];
		LongRef ref = new LongRef();
		LongRef kcvRef = new LongRef();
		int result = this.yhdpJni.ExportDES3_1_byKEK3_0(slotID, pin, pinLen, keyID, kekDivByte, KEK, kcvByte, outputData, ref, outputKcv, kcvRef);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		if (null != outputKcv) {
			hexStr = ISOUtil.hexString(outputKcv);
			rs.stringList[1] = hexStr.substring(0, kcvRef.value * 2);
			rs.intList[1] = kcvRef.value;
		}
		return rs;
	}

	/**
	 * Key diversification bytes follow keyID, and KEK diversification bytes follow KEK. Callers
	 * must keep the two Java parameters distinct, because both are hex strings.
	 */
	public Result ExportDES3_1_byKEK3_1(int session, String keyID, String KEK, String kekDivData, String kcvData, String DES3DivData) {
		Result rs = instanceResult(2);
		byte[] kcvByte = getByte(true, kcvData);
		byte[] kekDivByte = getByte(true, kekDivData);
		byte[] DEC3DivByte = getByte(true, DES3DivData);
		byte[] outputData = new byte[KEY16_LEN * 3];
		byte[] outputKcv = new byte[KCV_LEN];
		LongRef ref = new LongRef();
		LongRef kcvRef = new LongRef();
		int result = this.yhdpJni.ExportDES3_1_byKEK3_1(slotID, pin, pinLen, keyID, DEC3DivByte, KEK, kekDivByte, kcvByte, outputData, ref, outputKcv, kcvRef);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		if (null != outputKcv) {
			hexStr = ISOUtil.hexString(outputKcv);
			rs.stringList[1] = hexStr.substring(0, kcvRef.value * 2);
			rs.intList[1] = kcvRef.value;
		}
		return rs;
	}

	/**
	 * The decoded ac bytes go right after keyID; the output layout matches the DES3 exports, with
	 * the wrapped key in slot 0 and the check value in slot 1.
	 */
	public Result ExportAES16_0_byKEK3_1_Mi(int session, String keyID, String ac, String KEK, String kekDivData, String kcvData) {
		Result rs = instanceResult(2);
		byte[] kcvByte = getByte(true, kcvData);
		byte[] kekDivByte = getByte(true, kekDivData);
		byte[] acByte = getByte(true, ac);
		byte[] outputData = new byte[KEY16_LEN * 3];
		byte[] outputKcv = new byte[KCV_LEN];
		LongRef ref = new LongRef();
		LongRef kcvRef = new LongRef();
		int result = this.yhdpJni.ExportAES16_0_byKEK3_1_Mi(slotID, pin, pinLen, keyID, acByte, KEK, kekDivByte, kcvByte, outputData, ref, outputKcv, kcvRef);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		if (null != outputKcv) {
			hexStr = ISOUtil.hexString(outputKcv);
			rs.stringList[1] = hexStr.substring(0, kcvRef.value * 2);
			rs.intList[1] = kcvRef.value;
		}
		return rs;
	}

	/**
	 * Same flow as CryptoDES without an IV, using the 65536-byte buffer and truncating to
	 * ref.value bytes.
	 */
	public Result AES_0(int session, int op, String keyID, String inputData) {
		Result rs = instanceResult(1);
		byte[] inputDataByte = getByte(true, inputData);
		byte[] outputData = new byte[MAX_OUTPUT_SIZE];
		LongRef ref = new LongRef();

		int result = this.yhdpJni.AES_0(slotID, pin, pinLen, op, keyID, inputDataByte, outputData, ref);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		return rs;
	}


	/**
	 * Only the return code comes back; the derived key stays on the native side under DivKeyId,
	 * which is passed as a plain string.
	 */
	public Result YHDP_DERIVE(int session, String keyID, String divData, String DivKeyId) {
		Result rs = instanceResult(1);
		byte[] DivByte = getByte(true, divData);


		int result = this.yhdpJni.YHDP_DERIVE(slotID, pin, pinLen, keyID, DivByte, DivKeyId);
		rs.value = result;
		
		return rs;
	}
	
	/**
	 * The response is written into a 48-byte buffer and truncated to ref.value bytes.
	 */
	public Result YHDP_RESPONSE_ICC(int session, String keyID, String iccDiv, String icv, String challengeData) {
		Result rs = instanceResult(1);
		byte[] iccDivByte = getByte(true, iccDiv);
		byte[] icvByte = getByte(true, icv);
		byte[] challengeDataByte = getByte(true, challengeData);
		byte[] outputData = new byte[KEY16_LEN * 3];
		LongRef ref = new LongRef();


		int result = this.yhdpJni.YHDP_RESPONSE_ICC(slotID, pin, pinLen, keyID, iccDivByte, icvByte, challengeDataByte, outputData, ref);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		return rs;
	}
	
	/**
	 * The response buffer is MAC_LEN (8) bytes, so the reported length must not exceed 8.
	 */
	public Result YHDP_RESPONSE_SAM(int session, String keyID, String samID, String challengeData) {
		Result rs = instanceResult(1);
		byte[] samIdByte = getByte(true, samID);
		byte[] challengeDataByte = getByte(true, challengeData);
		byte[] outputData = new byte[MAC_LEN];
		LongRef ref = new LongRef();


		int result = this.yhdpJni.YHDP_RESPONSE_SAM(slotID, pin, pinLen, keyID, samIdByte, challengeDataByte, outputData, ref);
		rs.value = result;
		String hexStr = "";
		if (null != outputData) {
			hexStr = ISOUtil.hexString(outputData);
			rs.stringList[0] = hexStr.substring(0, ref.value * 2);
			rs.intList[0] = ref.value;
		}
		return rs;
	}
	
	public String ShowVersion() {
		return this.yhdpJni.ShowVersion();
	}

	/**
	 * A cnt of zero or less leaves both lists null, and callers that index them would then throw
	 * NullPointerException.
	 */
	public Result instanceResult(int cnt) {
		Result rs = new Result();
		if (cnt > 0) {
			rs.intList = new int[cnt];
			rs.stringList = new String[cnt];
		}
		return rs;
	}

	/**
	 * Every call in this class passes true. The false branch uses the platform default charset and
	 * throws NullPointerException on null input.
	 */
	public byte[] getByte(boolean isHexToByte, String date) {
		byte[] out = null;
		if (isHexToByte) {
			out = ISOUtil.hex2byte(date);
		} else {
			out = date.getBytes();
		}

		return out;
	}

	/**
	 * Adding 0x100 forces three hex digits so substring(1) keeps two, including the leading zero.
	 * For example, byte 0x0A becomes 0x10A, then "10a", "0a" and "0A", and byte -1 masks to 255,
	 * giving "1ff" and then "FF".
	 */
	public static String byte2hex(byte[] bytes) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hexString.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1).toUpperCase());
		}
		return hexString.toString();
	}

}
