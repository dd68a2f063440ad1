/*
 * Tests HsmService through its singleton. A TP requested through HsmAdapter, the way
 * TCTPUtil.generateTp does, must equal one computed in plain javax.crypto from the key in
 * config/hsmkeys.properties. Session 0 must report alive and session 1 must not. Malformed
 * arguments or an unknown key id must come back as fixed negative return values in the result.
 */
package tw.com.jaltetix.core.service.hsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import tw.com.jaltetix.core.cp.common.hsm.HsmAdapter;
import tw.com.jaltetix.util.ISOUtil;

public class HsmServiceTest {

	/**
	 * Eight zero bytes as hex, used as the IV.
	 */
	private static final String IV0 = "0000000000000000";
	/**
	 * Exactly one 8-byte block, so the MAC and 3DES calls need no padding.
	 */
	private static final String DATA = "1F1F963C56E9043D";

	/** What a terminal does: card key = 3DES-ECB(master key, div), MAC = last 3DES-CBC block. */
	private static String terminalMac(String keyId, String div, String data) throws Exception {
		// Reads the key file, relative to the working directory, on every call; each key id maps
		// to a hex key.
		Properties keys = new Properties();
		try (FileInputStream in = new FileInputStream("config/hsmkeys.properties")) {
			keys.load(in);
		}
		String key = keys.getProperty(keyId);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		// The 32-hex-digit key followed by its first 16 digits gives the 24-byte K1K2K1 that
		// DESede requires.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ISOUtil.hex2byte(key + key.substring(0, 16)), "DESede"));
		String cardKey = ISOUtil.hexString(c.doFinal(ISOUtil.hex2byte(div)));
		c = Cipher.getInstance("DESede/CBC/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ISOUtil.hex2byte(cardKey + cardKey.substring(0, 16)), "DESede"),
				new IvParameterSpec(new byte[8]));
		String mac = ISOUtil.hexString(c.doFinal(ISOUtil.hex2byte(data)));
		// The last 16 hex digits are the final 8-byte CBC block, which is the MAC.
		return mac.substring(mac.length() - 16);
	}

	/** The TP as TCTPUtil.generateTp asks for it, against the TP of a terminal holding the key. */
	@Test
	public void tpOfTheTerminalKeyValidates() throws Exception {
		String div = "8000010000000017" + "7FFFFEFFFFFFFFE8"; // card + nibble-inverted card
		String data = "0000000a" + "323430353031313233343536"; // ATC 10, 240501123456 as ASCII
		// data.length() / 2 is the byte count: 32 hex digits give 16 bytes.
		HsmResult r = new HsmAdapter(HsmService.getHsmService()).GenerateMAC_1(3, "00000000010499", div,
				data.length() / 2, data, IV0);
		assertEquals(0, r.getValue());
		// The TP is the first 4 bytes (8 hex digits) of the returned MAC.
		String tp = r.getString(0).substring(0, 8);
		assertEquals(terminalMac("00000000010499", div, data).substring(0, 8), tp);
		// The same data under another key id must give a different TP, so the match above depends
		// on the key chosen.
		assertNotEquals(terminalMac("00000000010400", div, data).substring(0, 8), tp);
	}

	@Test
	public void healthCheckOfAWorkingDevice() {
		assertTrue(HsmService.getHsmService().isHsmAlive(0));
		assertFalse(HsmService.getHsmService().isHsmAlive(1)); // no such session
	}

	@Test
	public void argumentChecksAndErrors() {
		HsmService hsm = HsmService.getHsmService();
		String div = "3132333435363738";
		// Session 2 gives -14; every other check here uses session 0.
		assertEquals(-14, hsm.GenerateMAC_1(2, "LPTSAM_NAK", div, DATA).getValue());
		assertEquals(-1, hsm.GenerateMAC_1(0, "LPTSAM_NAK_01234567", div, DATA).getValue());
		assertEquals(-10, hsm.GenerateMAC_1(0, "LPTSAM_NAK", div, "1F1F").getValue());
		assertEquals(-9, hsm.GenerateMAC_1(0, "LPTSAM_NAK", "31323334", DATA).getValue());
		// Op 5 gives -8; on the next line an IV of a single byte gives -11.
		assertEquals(-8, hsm.CryptoDES3(0, 5, "P3EncKey", DATA, IV0).getValue());
		assertEquals(-11, hsm.CryptoDES3(0, 3, "P3EncKey", DATA, "00").getValue());
		assertEquals(-5, hsm.ExportDES_1_byKEK_0(0, "00000000220999", "00000000220299", div + div, "00").getValue());
		// -13 is the value YHDPCryptoJNI names KEY_NON_EXIST, used for a key id it does not hold.
		assertEquals(-13, hsm.GenerateMAC_1(0, "NO_SUCH_KEY", div, DATA).getValue());
		// 8 bytes of div data D (CheckHsm) and D with its complement (TCTPUtil, perso) give one key
		assertEquals(hsm.GenerateMAC_1(0, "LPTSAM_NAK", div, DATA).getString(0),
				hsm.GenerateMAC_1(0, "LPTSAM_NAK", div + "CECDCCCBCAC9C8C7", DATA).getString(0));
	}
}
