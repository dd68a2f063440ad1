package ps;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import tw.com.jaltetix.core.service.hsm.Result;

/**
 * Stand-in for the HySecurity vendor library (libHySecurity, not to be had here), Java half: the
 * small native library built from stubs/native/HySecurity.c hands every native call of
 * core.service.hsm.HySecurity to call(name, args), which computes with the key store and the
 * javax.crypto code of the YHDPCryptoJNI stand-in. Keys made by CombineDES, ImportDESbyKEK live in
 * memory until DeleteDES. stringList holds each output in hex, intList its byte count; on an error
 * value is the return code and the strings stay empty.
 */
public class HySecurityLib {

	private static final byte[] ZERO = new byte[8];

	public static Result call(String name, Object[] args) {
		Result r = new Result();
		r.intList = new int[2];
		r.stringList = new String[] { "", "" };
		r.value = YHDPCryptoJNI.run(() -> {
			byte[][] out = compute(name, args);
			for (int i = 0; i < out.length; i++) {
				r.stringList[i] = YHDPCryptoJNI.hex(out[i]);
				r.intList[i] = out[i].length;
			}
			return 0;
		});
		return r;
	}

	private static byte[][] compute(String name, Object[] a) throws GeneralSecurityException {
		switch (name) {
		case "OpenSession":
		case "CloseSession":
			return new byte[0][];
		case "CryptoDES":
			return new byte[][] { YHDPCryptoJNI.des(op(a[1]), key(a[2]), hex(a[5]), hex(a[4])) };
		case "CryptoDES_1":
			return new byte[][] { YHDPCryptoJNI.des(op(a[1]), YHDPCryptoJNI.div(key(a[2]), hex(a[3])), hex(a[6]), hex(a[5])) };
		case "GenerateMAC":
			return new byte[][] { YHDPCryptoJNI.mac(key(a[2]), hex(a[5]), hex(a[4])) };
		case "GenerateMAC_1":
			return new byte[][] { YHDPCryptoJNI.mac(YHDPCryptoJNI.div(key(a[2]), hex(a[3])), hex(a[6]), hex(a[5])) };
		case "GenerateKCV":
			return new byte[][] { YHDPCryptoJNI.des(1, key(a[1]), null, ZERO) };
		case "RandomNumber":
			return new byte[][] { YHDPCryptoJNI.random(op(a[1])) };
		case "IsKeyExisting":
			key(a[1]);
			return new byte[0][];
		case "DeleteDES":
			key(a[1]);
			YHDPCryptoJNI.remove((String) a[1]);
			return new byte[0][];
		case "CombineDES": {
			// num components of 16 bytes, each with its KCV, XORed into the key
			byte[] comps = hex(a[3]);
			byte[] kcvs = hex(a[4]);
			byte[] key = new byte[16];
			for (int n = 0; n < op(a[2]); n++) {
				byte[] comp = Arrays.copyOfRange(comps, n * 16, n * 16 + 16);
				checkKcv(comp, Arrays.copyOfRange(kcvs, n * 8, n * 8 + 8));
				for (int i = 0; i < 16; i++) {
					key[i] ^= comp[i];
				}
			}
			checkKcv(key, hex(a[5]));
			YHDPCryptoJNI.store((String) a[1], key);
			return new byte[0][];
		}
		case "ImportDESbyKEK": {
			byte[] key = YHDPCryptoJNI.des(2, key(a[2]), null, hex(a[3]));
			checkKcv(key, hex(a[4]));
			YHDPCryptoJNI.store((String) a[1], key);
			return new byte[0][];
		}
		case "DiversifyDES2":
			// its algorithm is not known here
			throw new YHDPCryptoJNI.Rc(YHDPCryptoJNI.NOT_IMPL_YET);
		default: {
			// ExportDES_<n>_byKEK_<m>: keyID, KEK, n key diversifications, m KEK diversifications, KCV data
			int n = name.charAt(10) - '0';
			int m = name.charAt(name.length() - 1) - '0';
			byte[] key = key(a[1]);
			byte[] kek = key(a[2]);
			int i = 3;
			for (int j = 0; j < n; j++) {
				key = YHDPCryptoJNI.div(key, hex(a[i++]));
			}
			for (int j = 0; j < m; j++) {
				kek = YHDPCryptoJNI.div(kek, hex(a[i++]));
			}
			return new byte[][] { YHDPCryptoJNI.des(1, kek, null, key), YHDPCryptoJNI.des(1, key, null, hex(a[i])) };
		}
		}
	}

	private static void checkKcv(byte[] key, byte[] kcv) throws GeneralSecurityException {
		if (!Arrays.equals(YHDPCryptoJNI.des(1, key, null, ZERO), kcv)) {
			throw new YHDPCryptoJNI.Rc(YHDPCryptoJNI.WRONG_KCV);
		}
	}

	private static byte[] key(Object keyId) {
		return YHDPCryptoJNI.key(keyId);
	}

	private static byte[] hex(Object hex) {
		return YHDPCryptoJNI.hex(hex);
	}

	private static int op(Object value) {
		return ((Integer) value).intValue();
	}
}
