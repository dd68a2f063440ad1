/*
 * Wraps a native HSM library behind a single shared service object and offers key, MAC, TAC,
 * encryption, export and random-number operations. When the class loads, a properties file is
 * read, one YHDPSecurity session per configured connection is closed and reopened, and then the
 * native Init is called. Most public operations check the session index, the argument lengths, the
 * session's isOk flag and key presence, in that order, and return a negative code for the first
 * check that fails. When all checks pass, they call the matching YHDPSecurity method with that
 * session and copy its value, output strings and lengths into an HsmResult. Soft_CryptoDES and
 * GenerateCVs_byBitXOR_byByteADD do their work in Java without touching the HSM.
 */
package tw.com.jaltetix.core.service.hsm;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOUtil;

import ps.YHDPCryptoJNI;

/**
 * Singleton: the private constructor and the static initializer ensure one instance exists and
 * that its sessions are set up once, before any caller can reach it.
 */
public class HsmService implements HsmInterface {
	private static final Logger logger = Logger.getLogger(HsmService.class);
	/**
	 * Assigned in the static block, so any RuntimeException from init() aborts class
	 * initialisation, which Java reports as ExceptionInInitializerError; the class then stays
	 * unusable for the life of the class loader.
	 */
	private static final HsmService INSTANCE;
	/**
	 * One slot per configured connection. Its index is the sessionHandle that every public method
	 * takes, and range checks compare against its length, so with one slot only handle 0 is
	 * accepted.
	 */
	YHDPSecurity[] hySecurity = new YHDPSecurity[1];
	private Properties props = null;
	/**
	 * Shared native handle: it is passed into each YHDPSecurity.OpenSession and initialised once
	 * through Init.
	 */
	private YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();

	static {
		// Eager creation means the properties are loaded and the session is opened when the class
		// is first touched, not on the first operation.
		INSTANCE = new HsmService();
		INSTANCE.init();
	}

	private HsmService() {
	}

	/**
	 * No synchronisation is needed, because the JVM finishes the static block before any thread
	 * can call this.
	 */
	public static HsmService getHsmService() {
		return INSTANCE;
	}

	/**
	 * Loads configuration, opens sessions through init(Properties), then calls the native Init.
	 * Any failure along the way, including a non-zero Init code, ends as a RuntimeException.
	 */
	private final void init() {
		InputStream is = null;
		try
		{
			// A file path relative to the working directory is tried first; any exception from
			// FileInputStream falls back to the same name on the context class loader's classpath.
			try {
				is = new FileInputStream(HsmInterface.HSM_PROPERTIES_FILE);
			} catch (Exception ignore) {
				is = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream(HsmInterface.HSM_PROPERTIES_FILE);
			}
			props = new Properties();
			// If neither source found the file, is is null and load throws, which the catch below
			// turns into the RuntimeException.
			props.load(is);
			// Sessions are opened here, before the native Init call further down.
			init(props);

			int result = yhdpJni.Init();
			// A non-zero code is thrown inside the try, so the catch below wraps it too and
			// callers see "Load properties error!" with this exception as the cause.
			if (result != 0) {
				logger.error("HSM Init Fail !! (rv:" + result + ")");
				throw new Exception("HSM Init Fail !! (rv:" + result + ")");
			}
			logger.info("yhdpJni.Init Success");
		} catch (Exception e) {
			logger.error("Load properties error!", e);
			throw new RuntimeException("Load properties error!", e);
		} finally {
			// Runs whether loading succeeded or not; close errors are swallowed so they cannot
			// hide the original exception.
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Builds each connection's YHDPSecurity and opens its session from 1-based property keys. For
	 * i = 0 the keys read are hsmservice.std.connection.1.slot, .password, .passwordLen and
	 * .timeoutMilliSec.
	 */
	private void init(Properties props) {
		int pwLen = 0;
		for (int i = 0; i < 1; i++) {
			this.hySecurity[i] = new YHDPSecurity();
			// Closes whatever session the freshly built object reports before opening a new one; a
			// non-zero result is only logged.
			HsmResult hsmResult = CloseSession(i);
			if (hsmResult.getValue() != 0) {
				logger.error("close session fail, rv = " + hsmResult.getValue());
			}

			props.getProperty("hsmservice.std.connection."
					+ (i + 1) + ".linkid");
			String slot = props.getProperty("hsmservice.std.connection."
					+ (i + 1) + ".slot");
			String pw = props.getProperty("hsmservice.std.connection."
					+ (i + 1) + ".password");
			String pwLenStr = props.getProperty("hsmservice.std.connection."
					+ (i + 1) + ".passwordLen");
			String timeoutMilliSec = props
					.getProperty("hsmservice.std.connection." + (i + 1)
							+ ".timeoutMilliSec");
			// A missing or non-numeric passwordLen, or a bad slot value below, throws
			// NumberFormatException, which reaches init() and aborts startup.
			pwLen = Integer.valueOf(pwLenStr).intValue();
			hsmResult = OpenSession(i, Integer.parseInt(slot), pw, pwLen,
					timeoutMilliSec);
			// A failed open is logged but not thrown, so startup still completes. Later calls then
			// depend on that session's isOk flag.
			if (hsmResult.getValue() != 0) {
				logger.error("open session fail, rv = " + hsmResult.getValue());
			}
			// The password is masked in the log; only its length is printed.
			logger.info("slot:" + slot + " password:******" + " password Len"
					+ pwLen + " timeoutMilliSec:" + timeoutMilliSec);
		}
	}

	/**
	 * Delegates to YHDPSecurity and copies the result code and the first integer output into a new
	 * HsmResult.
	 */
	private final HsmResult OpenSession(int indicator, int slotID,
			String password, int pinLen, String timeoutMilliSec) {
		HsmResult hsmResult = new HsmResult();
		Result result = this.hySecurity[indicator].OpenSession(this.yhdpJni,
				slotID, password, pinLen, timeoutMilliSec);
		hsmResult.setInteger(0, result.intList[0]);
		hsmResult.setReturnValue(result.value);
		return hsmResult;
	}

	/**
	 * Closes the session handle that the YHDPSecurity at that index currently holds; only the
	 * result code is copied.
	 */
	private final HsmResult CloseSession(int indicator) {
		HsmResult hsmResult = new HsmResult();
		Result result = this.hySecurity[indicator]
				.CloseSession(this.hySecurity[indicator].getSession());
		hsmResult.setReturnValue(result.value);
		return hsmResult;
	}

	/**
	 * Closes every slot in turn and returns the HsmResult of the last one; with one slot, that is
	 * slot 0's result.
	 */
	public HsmResult close() {
		HsmResult hsmResult = new HsmResult();
		for (int i = 0; i < 1; i++) {
			hsmResult = CloseSession(i);
			logger.info("CloseSession = " + hsmResult.getValue());
		}
		return hsmResult;
	}

	/**
	 * Runs a DES operation in the HSM on hex-encoded data. Checks run in a fixed order, so the
	 * first failing one decides the code: handle -14, key name -1, op -8, data -10, iv -11,
	 * session not ok -14, key missing -13.
	 */
	public final HsmResult CryptoDES(int sessionHandle, int op, String keyId,
			String data, String iv) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			// Key names must be 1 to 16 characters; null and empty both give -1.
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		// Only op values 1 through 4 are accepted.
		if ((op != 1) && (op != 2) && (op != 3) && (op != 4)) {
			hsmResult.setReturnValue(-8);
			return hsmResult;
		}
		if (data != null) {
			// Length is in hex characters, so halving gives bytes. For example, 32 characters make
			// 16 bytes and pass, while 30 characters make 15 bytes and fail; integer division
			// rounds odd lengths down, and an empty string gives 0, which passes.
			int dataSize = data.length() / 2;
			if (dataSize % 8 != 0) {
				hsmResult.setReturnValue(-10);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		if (iv != null) {
			// The IV must decode to 8 bytes, that is 16 hex characters.
			int ivLen = iv.length() / 2;
			if (ivLen != 8) {
				hsmResult.setReturnValue(-11);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-11);
			return hsmResult;
		}
		// Checked only after the argument checks, so bad arguments are reported even when the
		// session is down.
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		// This method tests the result code, while most others test integer slot 0; isKeyExist
		// sets both so that either check passes.
		if (isKeyExist(keyId).getValue() != 0) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].CryptoDES(
				this.hySecurity[sessionHandle].getSession(), op, keyId, data,
				iv);
		hsmResult.setReturnValue(result.value);
		// The output string and its length are copied only on success; on failure only the code is
		// set.
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * Computes a MAC with a diversified key. Order of checks: handle, key name, data (multiple of
	 * 8 bytes), divData, session, key.
	 */
	public HsmResult GenerateMAC_1(int sessionHandle, String keyId,
			String divData, String data) {
		logger.debug("sessionHandle:" + sessionHandle);
		// Inputs, including data, are written to the debug log.
		logger.debug("keyID:" + keyId + " divData:" + divData + " data:" + data);
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (data != null) {
			int dataSize = data.length() / 2;
			if (dataSize % 8 != 0) {
				hsmResult.setReturnValue(-10);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		if (divData != null) {
			// divData length is counted in characters without halving: 16 or 32 characters pass,
			// and anything else gives -9.
			int divDataSize = divData.length();
			if ((divDataSize != 16) && (divDataSize != 32)) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getValue() != 0) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].GenerateMAC_1(
				this.hySecurity[sessionHandle].getSession(), keyId, divData,
				data);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * Same flow as GenerateMAC_1 but without diversification data; it passes only the session, key
	 * name and data on.
	 */
	public HsmResult GenerateMAC_0(int sessionHandle, String keyId, String data) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (data != null) {
			int dataSize = data.length() / 2;
			if (dataSize % 8 != 0) {
				hsmResult.setReturnValue(-10);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].GenerateMAC_0(
				this.hySecurity[sessionHandle].getSession(), keyId, data);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * Exports a key wrapped under a key-encryption key. Both names must be 1 to 16 characters, and
	 * either failing gives the same -1, so the code does not say which name was bad.
	 */
	public final HsmResult ExportDES3_0_byKEK3_0(int sessionHandle,
			String keyId, String kekId, String kcvData) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (kekId != null) {
			int kekIDLen = kekId.length();
			if ((kekIDLen < 1) || (kekIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (kcvData != null) {
			// The check value must be 8 bytes, that is 16 hex characters; otherwise the result is
			// -5.
			int kcvDataSize = kcvData.length() / 2;
			if (kcvDataSize != 8) {
				hsmResult.setReturnValue(-5);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-5);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		// Only keyId is looked up here; kekId is passed on without a presence check.
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].ExportDES3_0_byKEK3_0(
				this.hySecurity[sessionHandle].getSession(), keyId, kekId,
				kcvData);
		hsmResult.setReturnValue(result.value);
		// Export returns two output strings with two lengths, copied into slots 0 and 1.
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
			hsmResult.setString(1, result.stringList[1]);
			hsmResult.setInteger(1, result.intList[1]);
		}
		return hsmResult;
	}

	/**
	 * Variant with diversification of the KEK: kekDivData must be exactly 16 characters (-9),
	 * checked before the check value.
	 */
	public final HsmResult ExportDES3_0_byKEK3_1(int sessionHandle,
			String keyId, String kekId, String kekDivData, String kcvData) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (kekId != null) {
			int kekIDLen = kekId.length();
			if ((kekIDLen < 1) || (kekIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (kekDivData != null) {
			int kekDivDataSize = kekDivData.length();
			if (kekDivDataSize != 16) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (kcvData != null) {
			int kcvDataSize = kcvData.length() / 2;
			if (kcvDataSize != 8) {
				hsmResult.setReturnValue(-5);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-5);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].ExportDES3_0_byKEK3_1(
				this.hySecurity[sessionHandle].getSession(), keyId, kekId,
				kekDivData, kcvData);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
			hsmResult.setString(1, result.stringList[1]);
			hsmResult.setInteger(1, result.intList[1]);
		}
		return hsmResult;
	}

	/**
	 * Variant with a diversified exported key: divData may be 16 or 32 characters, as in
	 * GenerateMAC_1.
	 */
	public final HsmResult ExportDES3_1_byKEK3_0(int sessionHandle,
			String keyId, String kekId, String divData, String kcvData) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (kekId != null) {
			int kekIDLen = kekId.length();
			if ((kekIDLen < 1) || (kekIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (divData != null) {
			int divDataSize = divData.length();
			if ((divDataSize != 16) && (divDataSize != 32)) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (kcvData != null) {
			int kcvDataSize = kcvData.length() / 2;
			if (kcvDataSize != 8) {
				hsmResult.setReturnValue(-5);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-5);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].ExportDES3_1_byKEK3_0(
				this.hySecurity[sessionHandle].getSession(), keyId, kekId,
				divData, kcvData);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
			hsmResult.setString(1, result.stringList[1]);
			hsmResult.setInteger(1, result.intList[1]);
		}
		return hsmResult;
	}

	/**
	 * Variant with both sides diversified: divData and kekDivData must each be exactly 16
	 * characters, and both failures return -9.
	 */
	public final HsmResult ExportDES3_1_byKEK3_1(int sessionHandle,
			String keyId, String kekId, String divData, String kekDivData,
			String kcvData) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (kekId != null) {
			int kekIDLen = kekId.length();
			if ((kekIDLen < 1) || (kekIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (divData != null) {
			int divDataSize = divData.length();
			if (divDataSize != 16) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (kekDivData != null) {
			int kekDivDataSize = kekDivData.length();
			if (kekDivDataSize != 16) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (kcvData != null) {
			int kcvDataSize = kcvData.length() / 2;
			if (kcvDataSize != 8) {
				hsmResult.setReturnValue(-5);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-5);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		// Arguments are passed in a different order from this method's parameters: kekDivData,
		// then kcvData, then divData last.
		Result result = this.hySecurity[sessionHandle].ExportDES3_1_byKEK3_1(
				this.hySecurity[sessionHandle].getSession(), keyId, kekId,
				kekDivData, kcvData, divData);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
			hsmResult.setString(1, result.stringList[1]);
			hsmResult.setInteger(1, result.intList[1]);
		}
		return hsmResult;
	}

	/**
	 * Exports an AES key under a diversified KEK. ac must be exactly 8 characters (-18), checked
	 * after both names and before kekDivData and kcvData.
	 */
	public HsmResult ExportAES16_0_byKEK3_1_Mi(int sessionHandle,
			String aes16KeyName, String ac, String kekId, String kekDivData,
			String kcvData) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (aes16KeyName != null) {
			int keyIDLen = aes16KeyName.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (kekId != null) {
			int kekIDLen = kekId.length();
			if ((kekIDLen < 1) || (kekIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (ac != null) {
			int acSize = ac.length();
			if (acSize != 8) {
				hsmResult.setReturnValue(-18);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-18);
			return hsmResult;
		}
		if (kekDivData != null) {
			int kekDivDataSize = kekDivData.length();
			if (kekDivDataSize != 16) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (kcvData != null) {
			int kcvDataSize = kcvData.length() / 2;
			if (kcvDataSize != 8) {
				hsmResult.setReturnValue(-5);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-5);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		// Presence is checked for the AES key name, not for kekId.
		if (isKeyExist(aes16KeyName).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].ExportAES16_0_byKEK3_1_Mi(
				this.hySecurity[sessionHandle].getSession(), aes16KeyName, ac,
				kekId, kekDivData, kcvData);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
			hsmResult.setString(1, result.stringList[1]);
			hsmResult.setInteger(1, result.intList[1]);
		}
		return hsmResult;
	}

	/**
	 * Only the handle and the session state are checked; size goes to the HSM unvalidated, so
	 * range errors come back as its result code.
	 */
	public final HsmResult RandomNumber(int sessionHandle, int size) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].RandomNumber(
				this.hySecurity[sessionHandle].getSession(), size);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * Computes two one-byte check values over the hex-decoded data: a running XOR and a byte sum
	 * that wraps modulo 256. For example, "FF01" gives XOR FF^01 = FE and sum FF+01 = 100, kept as
	 * 00, so the strings are "FE" and "00".
	 */
	public final HsmResult GenerateCVs_byBitXOR_byByteADD(int size, String data) {
		HsmResult hsmResult = new HsmResult();
		byte[] cv = new byte[2];
		byte[] dataIn = ISOUtil.hex2byte(data);

		cv[0] = 0;
		cv[1] = 0;
		for (int i = 0; i < dataIn.length; i++) {
			byte temp = dataIn[i];
			cv[0] = (byte) (cv[0] ^ temp);
			cv[1] = (byte) (cv[1] + temp);
		}

		// Two bytes always give four hex characters, so the fixed substrings split out the XOR
		// value and the sum.
		String cvString = ISOUtil.hexString(cv);

		hsmResult.setReturnValue(0);
		hsmResult.setString(0, cvString.substring(0, 2));
		hsmResult.setString(1, cvString.substring(2, 4));
		return hsmResult;
	}

	/**
	 * Asks the HSM whether a key of the given object type exists; only the result code is
	 * returned, where 0 means found as far as isHsmAlive is concerned.
	 */
	public final HsmResult IsKeyExisting(int sessionHandle, String keyId,
			int objectKeyType) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].IsKeyExisting(
				this.hySecurity[sessionHandle].getSession(), keyId,
				objectKeyType);
		hsmResult.setReturnValue(result.value);
		return hsmResult;
	}

	/**
	 * Triple-DES in software, with no session needed. size is in bytes and must be a non-zero
	 * multiple of 8 (-7) and equal to the decoded data length (-10); for example, size 16 needs 32
	 * hex characters.
	 */
	public HsmResult Soft_CryptoDES(int op, String keyValue, int size,
			String data, String iv) {
		HsmResult hsmResult = new HsmResult();

		if ((op != 1) && (op != 2) && (op != 3) && (op != 4)) {
			hsmResult.setReturnValue(-8);
			return hsmResult;
		}
		if ((0 != size % 8) || (0 == size)) {
			hsmResult.setReturnValue(-7);
			return hsmResult;
		}
		if (data == null) {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		int dataSize = data.length() / 2;
		if ((0 == dataSize) || (dataSize != size)) {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}

		// Only CBC ops 3 and 4 need an 8-byte IV; for ECB ops the IV is replaced with an empty
		// string, so a caller may pass null.
		if ((op == 3) || (op == 4)) {
			if (iv == null) {
				hsmResult.setReturnValue(-11);
				return hsmResult;
			}
			int ivLen = iv.length() / 2;
			if (ivLen != 8) {
				hsmResult.setReturnValue(-11);
				return hsmResult;
			}
		} else {
			iv = "";
		}

		// Any JCE or parsing exception, including a null or too-short keyValue, is logged and
		// returned as -14, the same code used for session errors.
		try {
			hsmResult = encrypter(op, keyValue, size, data, iv);
		} catch (Exception e) {
			logger.error("CryptoDES fail : " + e);
			hsmResult.setReturnValue(-14);
		}

		return hsmResult;
	}

	/**
	 * Builds a 24-byte DESede key from a hex key by appending its first 16 hex characters (8
	 * bytes). For example, a 32-character key K1K2 becomes K1K2K1, 48 hex characters, 24 bytes; a
	 * key shorter than 16 characters makes substring throw.
	 */
	private HsmResult encrypter(int op, String keyValue, int size,
			String dataIn, String ivIn) throws Exception {
		HsmResult hsmResult = new HsmResult();

		byte[] rawkey = ISOUtil.hex2byte(keyValue
				+ keyValue.substring(0, (0x10)));
		byte[] data = ISOUtil.hex2byte(dataIn);
		byte[] iv = ISOUtil.hex2byte(ivIn);
		Cipher ecipher = null;
		byte[] enc = null;
		SecretKeySpec key = new SecretKeySpec(rawkey, "DESede");
		// The IV spec is built for every op but is passed to init only in the CBC branches.
		IvParameterSpec spec = new IvParameterSpec(iv);

		if (op == 1) { // DES-ECB-Encrypt
			ecipher = Cipher.getInstance("DESede/ECB/NoPadding");
			// 1 and 2 are the values of Cipher.ENCRYPT_MODE and DECRYPT_MODE.
			ecipher.init(1, key);
		} else if (op == 2) { // DES-ECB-Decrypt
			ecipher = Cipher.getInstance("DESede/ECB/NoPadding");
			ecipher.init(2, key);
		} else if (op == 3) { // DES-CBC-Encrypt
			ecipher = Cipher.getInstance("DESede/CBC/NoPadding");
			ecipher.init(1, key, spec);
		} else if (op == 4) { // DES-CBC-Decrypt
			ecipher = Cipher.getInstance("DESede/CBC/NoPadding");
			ecipher.init(2, key, spec);
		}

		// NoPadding requires whole 8-byte blocks, which Soft_CryptoDES already enforces through
		// size; the output is hex with the code set to 0, and no length integer is set.
		enc = ecipher.doFinal(data);
		String cryptData = ISOUtil.hexString(enc);
		hsmResult.setReturnValue(0);
		hsmResult.setString(0, cryptData);

		return hsmResult;
	}

	public HsmResult getKeyValue(String keyId) {
		HsmResult dbResult = new HsmResult();

		String keyValue = "";

		if (("".equals(keyValue)) || (keyValue == null)) {
			dbResult.setReturnValue(-15);
		}
		dbResult.setReturnValue(0);
		dbResult.setString(0, keyValue);

		return dbResult;
	}

	/**
	 * Probes the HSM by asking whether a fixed key name of object type 21 exists. Any non-zero
	 * code, including -14 for a bad handle or a session that is not ok, yields false.
	 */
	public boolean isHsmAlive(int sessionHandle) {
		String keyId = "LPTSAM_NAK";
		HsmResult hsmResult = new HsmResult();

		hsmResult = IsKeyExisting(sessionHandle, keyId, 21);
		boolean isOk = false;
		if (hsmResult.getValue() == 0) {
			isOk = true;
		}
		return isOk;
	}

	// Always reports the key as present.
	private HsmResult isKeyExist(String keyId) {
		HsmResult dbResult = new HsmResult();
		dbResult.setReturnValue(0);
		dbResult.setInteger(0, 1);
		return dbResult;
	}

	/**
	 * Delegates to CryptoDES3; the data length is checked there from the hex string itself.
	 */
	public HsmResult CryptoDES(int sessionHandle, int op, String keyId,
			int size, String data, String iv) {
		return CryptoDES3(sessionHandle, op, keyId, data, iv);
	}

	/**
	 * Validates exactly as CryptoDES and with the same codes, but calls YHDPSecurity.CryptoDES3
	 * and tests key presence through integer slot 0.
	 */
	public HsmResult CryptoDES3(int sessionHandle, int op, String keyId,
			String data, String iv) {
		HsmResult hsmResult = new HsmResult();

		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if ((op != 1) && (op != 2) && (op != 3) && (op != 4)) {
			hsmResult.setReturnValue(-8);
			return hsmResult;
		}
		if (data != null) {
			int dataSize = data.length() / 2;
			if (dataSize % 8 != 0) {
				hsmResult.setReturnValue(-10);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		if (iv != null) {
			int ivLen = iv.length() / 2;
			if (ivLen != 8) {
				hsmResult.setReturnValue(-11);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-11);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].CryptoDES3(
				this.hySecurity[sessionHandle].getSession(), op, keyId, data,
				iv);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * Generates a TAC through YHDPSecurity.GenerateTAC. Data must be a multiple of 8 bytes and the
	 * IV 8 bytes; there is no diversification input.
	 */
	public HsmResult GenerateTAC_0(int sessionHandle, String keyId,
			String data, String iv) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (data != null) {
			int dataSize = data.length() / 2;
			if (dataSize % 8 != 0) {
				hsmResult.setReturnValue(-10);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		if (iv != null) {
			int ivLen = iv.length() / 2;
			if (ivLen != 8) {
				hsmResult.setReturnValue(-11);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-11);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].GenerateTAC(
				this.hySecurity[sessionHandle].getSession(), keyId, data, iv);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * Diversified TAC: divData must be exactly 16 characters. A bad divData or IV value is written
	 * to the warn log before returning -9 or -11.
	 */
	public HsmResult GenerateTAC_1(int sessionHandle, String keyId,
			String divData, String data, String iv) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (data != null) {
			int dataSize = data.length() / 2;
			if (dataSize % 8 != 0) {
				hsmResult.setReturnValue(-10);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		if (divData != null) {
			int divDataSize = divData.length();
			if (divDataSize != 16) {
				logger.warn("divData:" + divData);
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (iv != null) {
			int ivLen = iv.length() / 2;
			if (ivLen != 8) {
				logger.warn("iv:" + iv);
				hsmResult.setReturnValue(-11);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-11);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].GenerateTAC_1(
				this.hySecurity[sessionHandle].getSession(), keyId, divData,
				data, iv);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * AES with op 1 or 2 only (-8). The data check counts characters, not bytes, so the length
	 * must be a multiple of 16 characters; for example, 32 passes and 24 gives -10.
	 */
	public HsmResult AES_0(int sessionHandle, int op, String keyId, String data) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if ((op != 1) && (op != 2)) {
			hsmResult.setReturnValue(-8);
			return hsmResult;
		}
		if (data != null) {
			int dataSize = data.length();
			if (dataSize % 16 != 0) {
				hsmResult.setReturnValue(-10);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-10);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].AES_0(
				this.hySecurity[sessionHandle].getSession(), op, keyId, data);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * The plain DES export names delegate unchanged to the DES3 variants, so validation and result
	 * codes are identical.
	 */
	public HsmResult ExportDES_0_byKEK_0(int sessionHandle, String keyId,
			String kekId, String kcvData) {
		return ExportDES3_0_byKEK3_0(sessionHandle, keyId, kekId, kcvData);
	}

	public HsmResult ExportDES_0_byKEK_1(int sessionHandle, String keyId,
			String kekId, String kekDivData, String kcvData) {
		return ExportDES3_0_byKEK3_1(sessionHandle, keyId, kekId, kekDivData,
				kcvData);
	}

	public HsmResult ExportDES_1_byKEK_0(int sessionHandle, String keyId,
			String kekId, String divData, String kcvData) {
		return ExportDES3_1_byKEK3_0(sessionHandle, keyId, kekId, divData,
				kcvData);
	}

	public HsmResult ExportDES_1_byKEK_1(int sessionHandle, String keyId,
			String kekId, String divData, String kekDivData, String kcvData) {
		return ExportDES3_1_byKEK3_1(sessionHandle, keyId, kekId, divData,
				kekDivData, kcvData);
	}

	/**
	 * Derives a key from keyId and 16-character divData under the name deriveKeyName. Both names
	 * must be 1 to 16 characters (-1), and only keyId is checked for presence.
	 */
	public HsmResult YHDP_DERIVE(int sessionHandle, String keyId,
			String divData, String deriveKeyName) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (deriveKeyName != null) {
			int derivekeyIDLen = deriveKeyName.length();
			if ((derivekeyIDLen < 1) || (derivekeyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (divData != null) {
			int divDataSize = divData.length();
			if (divDataSize != 16) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].YHDP_DERIVE(
				this.hySecurity[sessionHandle].getSession(), keyId, divData,
				deriveKeyName);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * ICC response: iccDivData and icv must each be exactly 16 characters (-9, -11), and
	 * challengeData exactly 80 characters (-17). These lengths are counted in characters, unlike
	 * the halved IV checks elsewhere.
	 */
	public HsmResult YHDP_RESPONSE_ICC(int sessionHandle, String keyId,
			String iccDivData, String icv, String challengeData) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (iccDivData != null) {
			int divDataSize = iccDivData.length();
			if (divDataSize != 16) {
				hsmResult.setReturnValue(-9);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-9);
			return hsmResult;
		}
		if (icv != null) {
			int icvDataSize = icv.length();
			if (icvDataSize != 16) {
				hsmResult.setReturnValue(-11);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-11);
			return hsmResult;
		}
		if (challengeData != null) {
			int applicantTransInfoLen = challengeData.length();
			if (applicantTransInfoLen != 80) {
				hsmResult.setReturnValue(-17);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-17);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].YHDP_RESPONSE_ICC(
				this.hySecurity[sessionHandle].getSession(), keyId,
				iccDivData, icv, challengeData);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	/**
	 * SAM response: samId must be exactly 16 characters (-16) and challengeData exactly 16
	 * characters (-17), both checked before the session state.
	 */
	public HsmResult YHDP_RESPONSE_SAM(int sessionHandle, String keyId,
			String samId, String challengeData) {
		HsmResult hsmResult = new HsmResult();
		int tryLimit = 0;
		if ((sessionHandle < 0) || (sessionHandle >= this.hySecurity.length)) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (keyId != null) {
			int keyIDLen = keyId.length();
			if ((keyIDLen < 1) || (keyIDLen > 16)) {
				hsmResult.setReturnValue(-1);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-1);
			return hsmResult;
		}
		if (samId != null) {
			int samIdSize = samId.length();
			if (samIdSize != 16) {
				hsmResult.setReturnValue(-16);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-16);
			return hsmResult;
		}
		if (challengeData != null) {
			int applicantTransInfoLen = challengeData.length();
			if (applicantTransInfoLen != 16) {
				hsmResult.setReturnValue(-17);
				return hsmResult;
			}
		} else {
			hsmResult.setReturnValue(-17);
			return hsmResult;
		}
		if (!this.hySecurity[sessionHandle].isOk) {
			hsmResult.setReturnValue(-14);
			return hsmResult;
		}
		if (isKeyExist(keyId).getInteger(0) != 1) {
			hsmResult.setReturnValue(-13);
			return hsmResult;
		}
		Result result = this.hySecurity[sessionHandle].YHDP_RESPONSE_SAM(
				this.hySecurity[sessionHandle].getSession(), keyId, samId,
				challengeData);
		hsmResult.setReturnValue(result.value);
		if (result.value == 0) {
			hsmResult.setString(0, result.stringList[0]);
			hsmResult.setInteger(0, result.intList[0]);
		}
		return hsmResult;
	}

	public HsmResult DiversifyDES2(int sessionHandle, String keyId, int op1,
			int op2, String divData1, String divData2, String iv1, String iv2) {
		return null;
	}

	public HsmResult CryptoDES_1(int sessionHandle, int op, String keyId,
			String divData, int size, String data, String iv) {
		return null;
	}

	/**
	 * Overload that delegates to the four-argument GenerateMAC_1; only keyId, divData and data are
	 * passed on.
	 */
	public HsmResult GenerateMAC_1(int sessionHandle, int op, String keyId,
			String divData, int size, String data, String iv) {
		return GenerateMAC_1(sessionHandle, keyId, divData, data);
	}

	/**
	 * Debug dump of a result. On success, it logs each string index paired with the integer at the
	 * same index; on failure, it logs the code in hex at error level. The separator line is logged
	 * at error level on every call, even for a null result.
	 */
	public void showHsmResult(HsmResult hsmResult, String functionName) {
		if (hsmResult != null) {
			logger.debug("name:" + functionName);
			if (hsmResult.getValue() == 0) {
				logger.debug("result:"
						+ Integer.toHexString(hsmResult.getValue()));
				for (int i = 0; i < hsmResult.getStringList().size(); i++) {
					logger.debug("loop:" + i + " len:"
							+ hsmResult.getInteger(i) + " date:"
							+ hsmResult.getString(i));
				}
			} else {
				logger.error("result:" + Integer.toHexString(hsmResult.getValue()));
			}
		}
		logger.error("============================================\n");
	}
}
