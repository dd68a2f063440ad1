package tw.com.jaltetix.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords kept in the settings files: hex text of the password encrypted with
 * 3DES (ECB, PKCS5 padding) under the key of the setting cipherutil.key (hex).
 */
public class CipherUtil {

	public static byte[] decrypt(String hex) {
		try {
			byte[] key = ISOUtil.hex2byte(SystemUtil.getProperty("cipherutil.key"));
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(ISOUtil.hex2byte(hex));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("cannot decrypt: " + e.getMessage(), e);
		}
	}
}
