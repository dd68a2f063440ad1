/*
 * Checks fixed inputs against fixed outputs on one HySecurity object using session 0. Keys are
 * built from components with CombineDES, then used for 3DES, diversified 3DES and MACs, exported
 * under a KEK, imported under another key, and finally deleted. Later calls use keys that earlier
 * CombineDES calls created, so the steps must run in this order.
 */
package tw.com.jaltetix.core.service.hsm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Vectors of HySecurity.main; needs the native library (-Djava.library.path=target/native). */
public class HySecurityTest {

	@Test
	public void knownAnswers() {
		HySecurity hw = new HySecurity();
		hw.OpenSession(0, "HSM_PASSWORD");
		String iv0 = "0000000000000000";
		// 32 zero bytes as hex, used as filler components.
		String zeros = "0000000000000000000000000000000000000000000000000000000000000000";
		// Three components, the last two all zero, each followed by its own 8-byte check value.
		// The combined key equals the first component, so the final check value repeats the first
		// one.
		assertEquals(0, hw.CombineDES(0, "T1111", 3, "11111111111111111111111111111111" + zeros,
				"82E13665B4624DF58CA64DE9C1B123A78CA64DE9C1B123A7", "82E13665B4624DF5").value);
		// One component whose given check value does not match it, so the call returns -6.
		assertEquals(-6, hw.CombineDES(0, "T_BAD", 1, "11111111111111111111111111111111", "8CA64DE9C1B123A7",
				"8CA64DE9C1B123A7").value);
		assertEquals("950973182317F80B", hw.CryptoDES(0, 1, "T1111", 8, "2222222222222222", iv0).stringList[0]);
		assertEquals("597B7324B38CBCA56A48401780BF8F96",
				hw.CryptoDES(0, 4, "T1111", 16, "22222222222222222222222222222222", "1111111111111111").stringList[0]);
		// Like the call above, except the key is first diversified by the 16 bytes given before
		// the length.
		assertEquals("007EB8A29415F933", hw.CryptoDES_1(0, 1, "T1111", "12345678901234567890123456789012", 8,
				"2222222222222222", iv0).stringList[0]);
		assertEquals("3F84B9ED2C2489F2",
				hw.GenerateMAC(0, 3, "T1111", 16, "22222222222222222222222222222222", iv0).stringList[0]);
		assertEquals("F37A7E16AC65A93C", hw.GenerateMAC_1(0, 3, "T1111", "55555555555555555555555555555555", 16,
				"33333333333333333333333333333333", "4444444444444444").stringList[0]);
		assertEquals(0, hw.CombineDES(0, "T0118", 3, "01020304050607081112131415161718" + zeros,
				"1C6CB104DB3191C08CA64DE9C1B123A78CA64DE9C1B123A7", "1C6CB104DB3191C0").value);
		// Key T1111 exported under KEK T0118, with two diversifications for each and then the
		// check data; stringList[0] is the exported key and stringList[1] its check value.
		Result r = hw.ExportDES_2_byKEK_2(0, "T1111", "T0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "44444444444444444444444444444444",
				"55555555555555555555555555555555", "5555555555555555");
		assertEquals("494DFB33E544342F494DFB33E544342F", r.stringList[0]);
		assertEquals("9486BD6D852BE4FD", r.stringList[1]);
		assertEquals(0, hw.CombineDES(0, "TDemo", 1, "72727272727272727272727272727272", "19E79E1032880B88",
				"19E79E1032880B88").value);
		// Imports the encrypted key under KEK TDemo, which the line above created, checked against
		// the given check value.
		assertEquals(0, hw.ImportDESbyKEK(0, "TImport", "TDemo", "5B5C68CED0BF9B1B5B5C68CED0BF9B1B",
				"ADC67D8473BF2F06").value);
		// After the delete, asking for TImport gives -13.
		assertEquals(0, hw.DeleteDES(0, "TImport").value);
		assertEquals(-13, hw.IsKeyExisting(0, "TImport").value);
	}
}
