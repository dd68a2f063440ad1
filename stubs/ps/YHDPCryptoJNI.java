package ps;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Stand-in for ps.YHDPCryptoJNI, the HSM vendor's JNI class, and the HSM device behind it (neither
 * can be had here). It computes in Java with javax.crypto: 2-key 3DES ECB/CBC, MAC = last block
 * of 3DES-CBC, diversified key = 3DES-ECB of the diversification data under the master key (8
 * bytes of data D stand for D followed by its complement), export = the key 3DES-ECB encrypted
 * under the KEK plus its check value (3DES-ECB of the KCV data), random numbers. The keys are read
 * from the key file that the setting hsmservice.stub.keyFile of config/hsmservice.properties
 * names (key id = hex key); the slot and PIN are not checked. Return codes: 0 OK, -13 unknown key
 * id, the others as named in core.service.hsm.HsmInterface.
 */
public class YHDPCryptoJNI {

	private static final Logger logger = Logger.getLogger(YHDPCryptoJNI.class);

	static final int KEY_NON_EXIST = -13;
	static final int HS_FAIL = -14;
	static final int WRONG_KCV = -6;
	static final int NOT_IMPL_YET = 99;
	static final int OP_MODE_INVALID = 3003;
	static final int RANDOM_NUMBER_LEN_INVALID = 3004;
	static final int IV_LEN_INVALID = 3005;
	static final int INPUTDATA_LEN_INVALID = 3006;
	static final int DIV_DATA_LEN_INVALID = 3008;

	private static final Map<String, byte[]> keys = new Hashtable<String, byte[]>();
	private static boolean loaded = false;
	private static final SecureRandom random = new SecureRandom();
	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	/** A device error: the return code of the call. */
	static class Rc extends RuntimeException {
		final int rc;

		Rc(int rc) {
			super("rc " + rc, null, false, false);
			this.rc = rc;
		}
	}

	interface Call {
		int run() throws GeneralSecurityException;
	}

	static int run(Call call) {
		try {
			return call.run();
		} catch (Rc e) {
			return e.rc;
		} catch (GeneralSecurityException e) {
			logger.error("crypto fail", e);
			return HS_FAIL;
		}
	}

	/** (Re)reads the key file; keys made by YHDP_DERIVE stay. */
	static synchronized int load() {
		Properties conf = new Properties();
		Properties file = new Properties();
		try (InputStream in = new FileInputStream("config/hsmservice.properties")) {
			conf.load(in);
			try (InputStream k = new FileInputStream(conf.getProperty("hsmservice.stub.keyFile"))) {
				file.load(k);
			}
			for (String id : file.stringPropertyNames()) {
				keys.put(id, HEX.parseHex(file.getProperty(id).trim()));
			}
		} catch (Exception e) {
			logger.error("key file not loaded", e);
			return HS_FAIL;
		}
		loaded = true;
		return 0;
	}

	static synchronized byte[] key(Object keyId) {
		if (!loaded) {
			load();
		}
		byte[] key = keys.get(keyId);
		if (key == null) {
			throw new Rc(KEY_NON_EXIST);
		}
		return key;
	}

	static void store(String keyId, byte[] key) {
		keys.put(keyId, key);
	}

	static void remove(String keyId) {
		keys.remove(keyId);
	}

	static byte[] hex(Object hex) {
		return HEX.parseHex((String) hex);
	}

	static String hex(byte[] data) {
		return HEX.formatHex(data);
	}

	/** op 1 ECB encrypt, 2 ECB decrypt, 3 CBC encrypt, 4 CBC decrypt; a 16 byte key is K1K2K1. */
	static byte[] des(int op, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		if ((op < 1) || (op > 4)) {
			throw new Rc(OP_MODE_INVALID);
		}
		if ((data.length % 8) != 0) {
			throw new Rc(INPUTDATA_LEN_INVALID);
		}
		byte[] k = new byte[24];
		for (int i = 0; i < 24; i++) {
			k[i] = key[(i < key.length) ? i : ((i % 16) % key.length)];
		}
		int mode = ((op % 2) == 1) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		Cipher cipher;
		if (op <= 2) {
			cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "DESede"));
		} else {
			if ((iv == null) || (iv.length != 8)) {
				throw new Rc(IV_LEN_INVALID);
			}
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	static byte[] div(byte[] key, byte[] divData) throws GeneralSecurityException {
		if (divData.length == 8) {
			byte[] full = new byte[16];
			for (int i = 0; i < 8; i++) {
				full[i] = divData[i];
				full[i + 8] = (byte) ~divData[i];
			}
			divData = full;
		}
		if (divData.length != 16) {
			throw new Rc(DIV_DATA_LEN_INVALID);
		}
		return des(1, key, null, divData);
	}

	static byte[] mac(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		byte[] enc = des(3, key, (iv != null) ? iv : new byte[8], data);
		return java.util.Arrays.copyOfRange(enc, enc.length - 8, enc.length);
	}

	static byte[] random(int size) {
		if (size < 0) {
			throw new Rc(RANDOM_NUMBER_LEN_INVALID);
		}
		byte[] out = new byte[size];
		random.nextBytes(out);
		return out;
	}

	private static int put(byte[] value, byte[] out, LongRef len) {
		if (value.length > out.length) {
			throw new Rc(INPUTDATA_LEN_INVALID);
		}
		System.arraycopy(value, 0, out, 0, value.length);
		len.value = value.length;
		return 0;
	}

	private static int export(byte[] key, byte[] kek, byte[] kcvData, byte[] out, LongRef len, byte[] kcv,
			LongRef kcvLen) throws GeneralSecurityException {
		put(des(1, kek, null, key), out, len);
		return put(des(1, key, null, kcvData), kcv, kcvLen);
	}

	public int Init() {
		return load();
	}

	public int Finalize() {
		return 0;
	}

	public String ShowVersion() {
		return "YHDPCryptoJNI stand-in (javax.crypto)";
	}

	public int IsKeyExisting(int slotID, String pin, int pinLen, String keyID, int keyType) {
		return run(() -> {
			key(keyID);
			return 0;
		});
	}

	public int RandomNumberGeneration(int slotID, int size, byte[] out) {
		return run(() -> {
			System.arraycopy(random(size), 0, out, 0, size);
			return 0;
		});
	}

	public int CryptoDES(int slotID, String pin, int pinLen, int op, byte[] iv, String keyID, byte[] in, byte[] out,
			LongRef len) {
		return run(() -> put(des(op, key(keyID), iv, in), out, len));
	}

	public int CryptoDES3(int slotID, String pin, int pinLen, int op, byte[] iv, String keyID, byte[] in, byte[] out,
			LongRef len) {
		return CryptoDES(slotID, pin, pinLen, op, iv, keyID, in, out, len);
	}

	public int GenerateMAC_0(int slotID, String pin, int pinLen, String keyID, byte[] in, byte[] out, LongRef len) {
		return run(() -> put(mac(key(keyID), null, in), out, len));
	}

	public int GenerateMAC_1(int slotID, String pin, int pinLen, String keyID, byte[] divData, byte[] in, byte[] out,
			LongRef len) {
		return run(() -> put(mac(div(key(keyID), divData), null, in), out, len));
	}

	public int GenerateTAC_0(int slotID, String pin, int pinLen, byte[] iv, String keyID, byte[] in, byte[] out,
			LongRef len) {
		return run(() -> put(mac(key(keyID), iv, in), out, len));
	}

	public int GenerateTAC_1(int slotID, String pin, int pinLen, byte[] iv, String keyID, byte[] divData, byte[] in,
			byte[] out, LongRef len) {
		return run(() -> put(mac(div(key(keyID), divData), iv, in), out, len));
	}

	public int ExportDES3_0_byKEK3_0(int slotID, String pin, int pinLen, String keyID, String kekID, byte[] kcvData,
			byte[] out, LongRef len, byte[] kcv, LongRef kcvLen) {
		return run(() -> export(key(keyID), key(kekID), kcvData, out, len, kcv, kcvLen));
	}

	public int ExportDES3_0_byKEK3_1(int slotID, String pin, int pinLen, String keyID, String kekID, byte[] kekDiv,
			byte[] kcvData, byte[] out, LongRef len, byte[] kcv, LongRef kcvLen) {
		return run(() -> export(key(keyID), div(key(kekID), kekDiv), kcvData, out, len, kcv, kcvLen));
	}

	public int ExportDES3_1_byKEK3_0(int slotID, String pin, int pinLen, String keyID, byte[] keyDiv, String kekID,
			byte[] kcvData, byte[] out, LongRef len, byte[] kcv, LongRef kcvLen) {
		return run(() -> export(div(key(keyID), keyDiv), key(kekID), kcvData, out, len, kcv, kcvLen));
	}

	public int ExportDES3_1_byKEK3_1(int slotID, String pin, int pinLen, String keyID, byte[] keyDiv, String kekID,
			byte[] kekDiv, byte[] kcvData, byte[] out, LongRef len, byte[] kcv, LongRef kcvLen) {
		return run(() -> export(div(key(keyID), keyDiv), div(key(kekID), kekDiv), kcvData, out, len, kcv, kcvLen));
	}

	/** The vendor's AES key export format is not known here: answered as not implemented. */
	public int ExportAES16_0_byKEK3_1_Mi(int slotID, String pin, int pinLen, String keyID, byte[] ac, String kekID,
			byte[] kekDiv, byte[] kcvData, byte[] out, LongRef len, byte[] kcv, LongRef kcvLen) {
		return NOT_IMPL_YET;
	}

	/** op 1 encrypt, 2 decrypt, AES-ECB. */
	public int AES_0(int slotID, String pin, int pinLen, int op, String keyID, byte[] in, byte[] out, LongRef len) {
		return run(() -> {
			if ((op != 1) && (op != 2)) {
				throw new Rc(OP_MODE_INVALID);
			}
			if ((in.length % 16) != 0) {
				throw new Rc(INPUTDATA_LEN_INVALID);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init((op == 1) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key(keyID), "AES"));
			return put(cipher.doFinal(in), out, len);
		});
	}

	/** Stores the key diversified from keyID by divData under newKeyID. */
	public int YHDP_DERIVE(int slotID, String pin, int pinLen, String keyID, byte[] divData, String newKeyID) {
		return run(() -> {
			store(newKeyID, div(key(keyID), divData));
			return 0;
		});
	}

	/** The vendor's ICC response algorithm is not known here: answered as not implemented. */
	public int YHDP_RESPONSE_ICC(int slotID, String pin, int pinLen, String keyID, byte[] iccDiv, byte[] icv,
			byte[] challenge, byte[] out, LongRef len) {
		return NOT_IMPL_YET;
	}

	/** The vendor's SAM response algorithm is not known here: answered as not implemented. */
	public int YHDP_RESPONSE_SAM(int slotID, String pin, int pinLen, String keyID, byte[] samID, byte[] challenge,
			byte[] out, LongRef len) {
		return NOT_IMPL_YET;
	}
}
