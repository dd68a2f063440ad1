/*
 * Wraps a native HSM library for DES key work: building keys from components, importing and
 * exporting keys under a key-encryption key, ECB and CBC encryption and decryption, MAC and
 * check-value generation, random bytes, key lookup and deletion. Every public wrapper takes the
 * caller's arguments and forwards them with values kept on the instance, so OpenSession(int,
 * String) has to run before the other wrappers to fill those values. Outputs come back as Result
 * objects, and callers read their value, intList and stringList fields. The main method is a
 * scripted self-test that runs the same sequence against session numbers 0 and 1, compares hex
 * outputs with fixed expected strings and prints PASS or FAIL.
 */
package tw.com.jaltetix.core.service.hsm;

/**
 * JNI bridge to the HySecurity HSM library. The public wrappers pass the slot and
 * password stored by {@link #OpenSession(int, String)} on to the native calls.
 */
public class HySecurity {
	public static final int SESSION_KEY = 1;
	public static final int REAL_KEY = 2;
	/**
	 * These byte lengths match the hex strings main uses. An 8-byte KCV, IV or MAC is 16 hex
	 * characters, for example the IV "1111111111111111" or the MAC "3F84B9ED2C2489F2". A 16-byte
	 * key is 32 hex characters, the length of every exported portK.
	 */
	public static final int KCV_LEN = 8;
	public static final int IV_LEN = 8;
	public static final int MAC_LEN = 8;
	public static final int KEY16_LEN = 16;
	/**
	 * These are the bounds for a keyID's length. No wrapper in this class checks them, so a keyID
	 * outside 1..16, such as an empty string, reaches the native call unchanged. Every keyID in
	 * main fits: "key123" has 6 characters and "00000000110700" has 14.
	 */
	public static final int KEYID_LEN_MIN = 1;
	public static final int KEYID_LEN_MAX = 16;
	/**
	 * These are the op codes for CryptoDES, CryptoDES_1, GenerateMAC and GenerateMAC_1. Main also
	 * passes 1, 3 and 4 as op1 and op2 of DiversifyDES2.
	 */
	public static final int DES_ENCRYPT_ECB = 1;
	public static final int DES_DECRYPT_ECB = 2;
	public static final int DES_ENCRYPT_CBC = 3;
	public static final int DES_DECRYPT_CBC = 4;
	public static final int DES_SMAC = 5;
	/**
	 * Starts at -1 and changes only through setSession. No wrapper reads it, because each one
	 * takes the session number as an explicit argument.
	 */
	private int session = -1;
	/**
	 * The constructor sets this to true, and no other code in this class writes it.
	 */
	public boolean isOk;

	/**
	 * OpenSession(int, String) fills this field and password, and the wrappers forward them. Until
	 * that call they hold the Java defaults 0 and null, and a wrapper called earlier forwards
	 * exactly those.
	 */
	private int slotID;
	private String password;

	static {
		// Runs once when the class is initialised. If the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialise, so no
		// native method below can be reached.
		System.loadLibrary("HySecurity");
	}

	public HySecurity() {
		isOk = true;
	}

	public void setSession(int session) {
		this.session = session;
	}

	public int getSession() {
		return session;
	}

	/**
	 * Every native method in this class is package-private, like this one. Code outside the
	 * package reaches the HSM only through the public wrappers.
	 */
	native Result OpenSession();

	/**
	 * Stores the slot and password used by all later calls, then opens the session.
	 */
	public Result OpenSession(int slotID, String password) {
		// The fields are assigned before the native call, so the slot and password are already set
		// when it runs. A later OpenSession with other values replaces them for every wrapper that
		// follows.
		this.slotID = slotID;
		this.password = password;
		return OpenSession();
	}

	native Result CloseSession();

	public Result CloseSession(int session) {
		return CloseSession();
	}

	/**
	 * size is the data length in bytes, which is half the length of the hex data string. Main
	 * passes 32 for a 64-character data string and 16 for a 32-character one. op takes one of the
	 * DES_* codes above.
	 */
	native Result CryptoDES(int session, int op, String keyID, int size, String data, String IV, int slotID,
			String password);

	/**
	 * The output is read from stringList[0] as a hex string. In main it has the same length as the
	 * input data: 64 characters in, 64 out.
	 */
	public Result CryptoDES(int session, int op, String keyID, int size, String data, String IV) {
		return CryptoDES(session, op, keyID, size, data, IV, slotID, password);
	}

	/**
	 * Takes the same arguments as CryptoDES plus divData. Main gives it a 32-character divData
	 * with the same key, data and IV that CryptoDES got, and expects a different output, so
	 * divData affects the result.
	 */
	native Result CryptoDES_1(int session, int op, String keyID, String divData, int size, String data, String IV,
			int slotID, String password);

	public Result CryptoDES_1(int session, int op, String keyID, String divData, int size, String data, String IV) {
		return CryptoDES_1(session, op, keyID, divData, size, data, IV, slotID, password);
	}

	/**
	 * Main calls this with DES_ENCRYPT_CBC, 16 bytes of data and a 16-character IV. It reads an
	 * 8-byte MAC, 16 hex characters, from stringList[0].
	 */
	native Result GenerateMAC(int session, int op, String keyID, int size, String data, String IV, int slotID,
			String password);

	public Result GenerateMAC(int session, int op, String keyID, int size, String data, String IV) {
		return GenerateMAC(session, op, keyID, size, data, IV, slotID, password);
	}

	/**
	 * This is the divData variant of GenerateMAC. At the end of main it is called with size 8 and
	 * a 16-character data string, keeping size at half the hex length.
	 */
	native Result GenerateMAC_1(int session, int op, String keyID, String divData, int size, String data, String IV,
			int slotID, String password);

	public Result GenerateMAC_1(int session, int op, String keyID, String divData, int size, String data, String IV) {
		return GenerateMAC_1(session, op, keyID, divData, size, data, IV, slotID, password);
	}

	/**
	 * num is the number of components. compV holds num 32-character components back to back, and
	 * kcvV holds num 16-character check values. Main's calls bear this out: num 3 comes with a
	 * 96-character compV and a 48-character kcvV, num 2 with 64 and 32, and num 1 with 32 and 16.
	 * The last argument, KCV, matches the combined key: main later expects GenerateKCV on key123
	 * to return the same 82E13665B4624DF5 it passed here.
	 */
	native Result CombineDES(int session, String keyID, int num, String compV, String kcvV, String KCV, int slotID,
			String password);

	public Result CombineDES(int session, String keyID, int num, String compV, String kcvV, String KCV) {
		return CombineDES(session, keyID, num, compV, kcvV, KCV, slotID, password);
	}

	/**
	 * KEK names a key already stored under this session; main builds "Demo" with CombineDES before
	 * importing under it. protK is 32 hex characters and KCV is 16.
	 */
	native Result ImportDESbyKEK(int session, String keyID, String KEK, String protK, String KCV, int slotID,
			String password);

	public Result ImportDESbyKEK(int session, String keyID, String KEK, String protK, String KCV) {
		return ImportDESbyKEK(session, keyID, KEK, protK, KCV, slotID, password);
	}

	/**
	 * In main every key created by CombineDES or ImportDESbyKEK is later removed with this call.
	 * That includes the KEK "Demo", which is deleted only after the import that uses it.
	 */
	native Result DeleteDES(int session, String keyID, int slotID, String password);

	public Result DeleteDES(int session, String keyID) {
		return DeleteDES(session, keyID, slotID, password);
	}

	/**
	 * The check value comes back in stringList[0] as 16 hex characters.
	 */
	native Result GenerateKCV(int session, String keyID, int slotID, String password);

	public Result GenerateKCV(int session, String keyID) {
		return GenerateKCV(session, keyID, slotID, password);
	}

	/**
	 * Only slotID is forwarded here, because this native call takes no password. size is the
	 * requested count; main asks for 10 and 20.
	 */
	native Result RandomNumber(int session, int size, int slotID);

	public Result RandomNumber(int session, int size) {
		return RandomNumber(session, size, slotID);
	}

	/**
	 * Main calls this twice in a row on the same key and only prints r.value, so the answer is
	 * never compared with an expected value.
	 */
	native Result IsKeyExisting(int session, String keyID, int slotID, String password);

	public Result IsKeyExisting(int session, String keyID) {
		return IsKeyExisting(session, keyID, slotID, password);
	}

	/**
	 * The nine export methods are named ExportDES_a_byKEK_b. Here a is how many divData arguments
	 * the method takes (0 to 2) and b is how many kekDivData arguments it takes (0 to 2). Each one
	 * returns the protected key in stringList[0] as 32 hex characters and a KCV in stringList[1].
	 * kcvData is 16 hex characters in every call in main.
	 */
	native Result ExportDES_0_byKEK_0(int session, String keyID, String KEK, String kcvData, int slotID, String password);

	public Result ExportDES_0_byKEK_0(int session, String keyID, String KEK, String kcvData) {
		return ExportDES_0_byKEK_0(session, keyID, KEK, kcvData, slotID, password);
	}

	native Result ExportDES_0_byKEK_1(int session, String keyID, String KEK, String kekDivData, String kcvData, int slotID,
			String password);

	public Result ExportDES_0_byKEK_1(int session, String keyID, String KEK, String kekDivData, String kcvData) {
		return ExportDES_0_byKEK_1(session, keyID, KEK, kekDivData, kcvData, slotID, password);
	}

	native Result ExportDES_0_byKEK_2(int session, String keyID, String KEK, String kekDivData1, String kekDivData2, String kcvData,
			int slotID, String password);

	public Result ExportDES_0_byKEK_2(int session, String keyID, String KEK, String kekDivData1, String kekDivData2, String kcvData) {
		return ExportDES_0_byKEK_2(session, keyID, KEK, kekDivData1, kekDivData2, kcvData, slotID, password);
	}

	/**
	 * This variant adds one divData for the key being exported. In main that changes the expected
	 * KCV in stringList[1] compared with the ExportDES_0 variants, while adding kekDivData does
	 * not.
	 */
	native Result ExportDES_1_byKEK_0(int session, String keyID, String KEK, String divData, String kcvData, int slotID,
			String password);

	public Result ExportDES_1_byKEK_0(int session, String keyID, String KEK, String divData, String kcvData) {
		return ExportDES_1_byKEK_0(session, keyID, KEK, divData, kcvData, slotID, password);
	}

	native Result ExportDES_1_byKEK_1(int session, String keyID, String KEK, String divData, String kekDivData, String kcvData,
			int slotID, String password);

	public Result ExportDES_1_byKEK_1(int session, String keyID, String KEK, String divData, String kekDivData, String kcvData) {
		return ExportDES_1_byKEK_1(session, keyID, KEK, divData, kekDivData, kcvData, slotID, password);
	}

	native Result ExportDES_1_byKEK_2(int session, String keyID, String KEK, String divData, String kekDivData1, String kekDivData2,
			String kcvData, int slotID, String password);

	public Result ExportDES_1_byKEK_2(int session, String keyID, String KEK, String divData, String kekDivData1, String kekDivData2,
			String kcvData) {
		return ExportDES_1_byKEK_2(session, keyID, KEK, divData, kekDivData1, kekDivData2, kcvData, slotID, password);
	}

	/**
	 * Two divData strings, divData1 and divData2, each 32 hex characters in main, go in before the
	 * KEK arguments.
	 */
	native Result ExportDES_2_byKEK_0(int session, String keyID, String KEK, String divData1, String divData2, String kcvData,
			int slotID, String password);

	public Result ExportDES_2_byKEK_0(int session, String keyID, String KEK, String divData1, String divData2, String kcvData) {
		return ExportDES_2_byKEK_0(session, keyID, KEK, divData1, divData2, kcvData, slotID, password);
	}

	native Result ExportDES_2_byKEK_1(int session, String keyID, String KEK, String divData1, String divData2, String kekDivData,
			String kcvData, int slotID, String password);

	public Result ExportDES_2_byKEK_1(int session, String keyID, String KEK, String divData1, String divData2, String kekDivData,
			String kcvData) {
		return ExportDES_2_byKEK_1(session, keyID, KEK, divData1, divData2, kekDivData, kcvData, slotID, password);
	}

	native Result ExportDES_2_byKEK_2(int session, String keyID, String KEK, String divData1, String divData2, String kekDivData1,
			String kekDivData2, String kcvData, int slotID, String password);

	public Result ExportDES_2_byKEK_2(int session, String keyID, String KEK, String divData1, String divData2, String kekDivData1,
			String kekDivData2, String kcvData) {
		return ExportDES_2_byKEK_2(session, keyID, KEK, divData1, divData2, kekDivData1, kekDivData2, kcvData, slotID, password);
	}

	/**
	 * Main pairs op1 with divData1 and iv1, and op2 with divData2 and iv2. In its calls, iv1 is
	 * 1122334455667788 exactly when op1 is 3 or 4, and iv2 follows the same rule with op2. The
	 * result is 32 hex characters in stringList[0].
	 */
	native Result DiversifyDES2(int session, String keyID, int op1, int op2, String divData1, String divData2, String iv1,
			String iv2, int slotID, String password);

	public Result DiversifyDES2(int session, String keyID, int op1, int op2, String divData1, String divData2, String iv1, String iv2) {
		return DiversifyDES2(session, keyID, op1, op2, divData1, divData2, iv1, iv2, slotID, password);
	}

	/**
	 * This method has no public wrapper and is given neither slotID nor password. It returns a
	 * String directly rather than a Result.
	 */
	native String GetHsmIP(String port);

	/**
	 * Runs four blocks in order: session 0, session 1, then two longer blocks for 0 and 1 again,
	 * each opened with OpenSession on slot 0. A final GenerateMAC_1 follows on session 1. Results
	 * are read without null or length checks, so a missing stringList entry ends main with an
	 * exception instead of printing FAIL.
	 */
	public static void main(String args[]) {
		HySecurity hw = new HySecurity();
		Result r;

		System.out
				.println("========================================Start HSM 0================================================");
		// The slot and password stored here are what every later wrapper call forwards, until the
		// next OpenSession.
		r = hw.OpenSession(0, "HSM_PASSWORD");

		System.out.println("OpenSession rv = " + r.value);
		// intList[0] is only printed. The session numbers passed below come from the local session
		// variable, which is set by hand to 0 or 1.
		System.out.println("OpenSession session = " + r.intList[0]);
		int session = 0;
		// Creates key123 from three components. Its KCV argument reappears later as the expected
		// GenerateKCV output, so both checks concern the same key.
		r = hw.CombineDES(session, "key123", 3,
				"111111111111111111111111111111110000000000000000000000000000000000000000000000000000000000000000",
				"82E13665B4624DF58CA64DE9C1B123A78CA64DE9C1B123A7", "82E13665B4624DF5");
		System.out.println("CombineDES value= " + r.value);

		// The 64 hex characters of data make size 32, which is four identical 8-byte blocks. ECB
		// encrypts each block on its own, so the expected output is one 16-character block
		// repeated four times.
		r = hw.CryptoDES(session, HySecurity.DES_ENCRYPT_ECB, "key123", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES Encrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("950973182317F80B950973182317F80B950973182317F80B950973182317F80B") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// This decrypts the same four identical blocks. Under ECB that again gives one
		// 16-character block repeated four times.
		r = hw.CryptoDES(session, HySecurity.DES_DECRYPT_ECB, "key123", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES Decrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("486A6235A29DADB4486A6235A29DADB4486A6235A29DADB4486A6235A29DADB4") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// With CBC each block is chained to the one before it, so all four expected output blocks
		// differ even though the input blocks repeat.
		r = hw.CryptoDES(session, HySecurity.DES_ENCRYPT_CBC, "key123", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES Encrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("F679786E2411E3DE81C5467F1A78289285CA6CECB69496F88A18818B9DADCA77") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// In CBC decryption each plaintext block is the decrypted block XORed with the previous
		// ciphertext block. Blocks 2 to 4 see identical inputs and therefore all expect
		// 6A48401780BF8F96, while block 1 uses the IV instead and differs.
		r = hw.CryptoDES(session, HySecurity.DES_DECRYPT_CBC, "key123", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES Decrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("597B7324B38CBCA56A48401780BF8F966A48401780BF8F966A48401780BF8F96") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// The same four cases are repeated with a 32-character divData. The ECB expectations still
		// repeat one block four times.
		r = hw.CryptoDES_1(session, HySecurity.DES_ENCRYPT_ECB, "key123", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES_1 Encrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("007EB8A29415F933007EB8A29415F933007EB8A29415F933007EB8A29415F933") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES_1(session, HySecurity.DES_DECRYPT_ECB, "key123", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES_1 Decrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("7F2F0EACD6B7C3B07F2F0EACD6B7C3B07F2F0EACD6B7C3B07F2F0EACD6B7C3B0") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES_1(session, HySecurity.DES_ENCRYPT_CBC, "key123", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES_1 Encrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("9D75F6FBF1B5CEF54F1558E22B7E9E263E4561FCFC2354E456420906DDEE8937") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// The CBC-decrypt pattern holds here too: blocks 2 to 4 expect 5D0D2C8EF495E192 and block
		// 1 differs.
		r = hw.CryptoDES_1(session, HySecurity.DES_DECRYPT_CBC, "key123", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES_1 Decrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("6E3E1FBDC7A6D2A15D0D2C8EF495E1925D0D2C8EF495E1925D0D2C8EF495E192") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// 32 hex characters of data make size 16, and the expected MAC is a single 16-character
		// block.
		r = hw.GenerateMAC(session, HySecurity.DES_ENCRYPT_CBC, "key123", 16, "22222222222222222222222222222222",
				"0000000000000000");
		System.out.println("GenerateMAC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("3F84B9ED2C2489F2") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// divData, data and IV are all different constant strings here, and the expected MAC is 16
		// characters.
		r = hw.GenerateMAC_1(session, HySecurity.DES_ENCRYPT_CBC, "key123", "55555555555555555555555555555555", 16,
				"33333333333333333333333333333333", "4444444444444444");
		System.out.println("GenerateMAC_1 value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("F37A7E16AC65A93C") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// The expected value equals the KCV argument given to CombineDES when key123 was built.
		r = hw.GenerateKCV(session, "key123");
		System.out.println("GenerateKCV value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("82E13665B4624DF5") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// Random output has no fixed expected string, so both results are only printed.
		r = hw.RandomNumber(session, 10);
		System.out.println("RandomNumber value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);

		r = hw.RandomNumber(session, 20);
		System.out.println("RandomNumber value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);

		r = hw.IsKeyExisting(session, "key123");
		System.out.println("IsKeyExisting value= " + r.value);
		r = hw.IsKeyExisting(session, "key123");
		System.out.println("IsKeyExisting value= " + r.value);

		// key123 is removed before the session is closed, so the later blocks do not depend on it.
		r = hw.DeleteDES(session, "key123");
		System.out.println("DeleteDES value= " + r.value);
		// The Result of this call is not kept or printed.
		hw.CloseSession(session);
		System.out
				.println("========================================End HSM 0================================================");

		System.out
				.println("========================================Start HSM 1================================================");
		// The second block repeats the first on session 1, using key12345. Its components and KCV
		// are the same as key123's, so every expected string stays identical.
		session = 1;
		// OpenSession is again given slot 0; only the local session variable differs from the
		// first block.
		r = hw.OpenSession(0, "HSM_PASSWORD");

		System.out.println("OpenSession rv = " + r.value);
		System.out.println("OpenSession session = " + r.intList[0]);
		r = hw.CombineDES(session, "key12345", 3,
				"111111111111111111111111111111110000000000000000000000000000000000000000000000000000000000000000",
				"82E13665B4624DF58CA64DE9C1B123A78CA64DE9C1B123A7", "82E13665B4624DF5");
		System.out.println("CombineDES value= " + r.value);

		r = hw.CryptoDES(session, HySecurity.DES_ENCRYPT_ECB, "key12345", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES Encrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("950973182317F80B950973182317F80B950973182317F80B950973182317F80B") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES(session, HySecurity.DES_DECRYPT_ECB, "key12345", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES Decrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("486A6235A29DADB4486A6235A29DADB4486A6235A29DADB4486A6235A29DADB4") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES(session, HySecurity.DES_ENCRYPT_CBC, "key12345", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES Encrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("F679786E2411E3DE81C5467F1A78289285CA6CECB69496F88A18818B9DADCA77") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES(session, HySecurity.DES_DECRYPT_CBC, "key12345", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES Decrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("597B7324B38CBCA56A48401780BF8F966A48401780BF8F966A48401780BF8F96") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES_1(session, HySecurity.DES_ENCRYPT_ECB, "key12345", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES_1 Encrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("007EB8A29415F933007EB8A29415F933007EB8A29415F933007EB8A29415F933") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES_1(session, HySecurity.DES_DECRYPT_ECB, "key12345", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "0000000000000000");
		System.out.println("CryptoDES_1 Decrypt_ECB value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("7F2F0EACD6B7C3B07F2F0EACD6B7C3B07F2F0EACD6B7C3B07F2F0EACD6B7C3B0") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES_1(session, HySecurity.DES_ENCRYPT_CBC, "key12345", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES_1 Encrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("9D75F6FBF1B5CEF54F1558E22B7E9E263E4561FCFC2354E456420906DDEE8937") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.CryptoDES_1(session, HySecurity.DES_DECRYPT_CBC, "key12345", "12345678901234567890123456789012", 32,
				"2222222222222222222222222222222222222222222222222222222222222222", "1111111111111111");
		System.out.println("CryptoDES_1 Decrypt_CBC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("6E3E1FBDC7A6D2A15D0D2C8EF495E1925D0D2C8EF495E1925D0D2C8EF495E192") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.GenerateMAC(session, HySecurity.DES_ENCRYPT_CBC, "key12345", 16, "22222222222222222222222222222222",
				"0000000000000000");
		System.out.println("GenerateMAC value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("3F84B9ED2C2489F2") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.GenerateMAC_1(session, HySecurity.DES_ENCRYPT_CBC, "key12345", "55555555555555555555555555555555", 16,
				"33333333333333333333333333333333", "4444444444444444");
		System.out.println("GenerateMAC_1 value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("F37A7E16AC65A93C") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.GenerateKCV(session, "key12345");
		System.out.println("GenerateKCV value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		if (r.stringList[0].compareTo("82E13665B4624DF5") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.RandomNumber(session, 10);
		System.out.println("RandomNumber value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);

		r = hw.RandomNumber(session, 20);
		System.out.println("RandomNumber value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);

		r = hw.IsKeyExisting(session, "key12345");
		System.out.println("IsKeyExisting value= " + r.value);
		r = hw.IsKeyExisting(session, "key12345");
		System.out.println("IsKeyExisting value= " + r.value);

		// key12345 is removed before CloseSession, mirroring the first block.
		r = hw.DeleteDES(session, "key12345");
		System.out.println("DeleteDES value= " + r.value);
		hw.CloseSession(session);
		System.out
				.println("========================================End HSM 1================================================");

		System.out
				.println("========================================Start HSM 0 共通平台================================================");
		// The third block opens slot 0 again and uses session 0 for the export, import and
		// diversification checks.
		r = hw.OpenSession(0, "HSM_PASSWORD");

		System.out.println("OpenSession rv = " + r.value);
		System.out.println("OpenSession session = " + r.intList[0]);
		session = 0;
		// Demo1111 is the key that gets exported below. It is built from the same components, kcvV
		// and KCV as key123.
		r = hw.CombineDES(session, "Demo1111", 3,
				"111111111111111111111111111111110000000000000000000000000000000000000000000000000000000000000000",
				"82E13665B4624DF58CA64DE9C1B123A78CA64DE9C1B123A7", "82E13665B4624DF5");
		System.out.println("CombineDES value= " + r.value);
		// Demo0118 serves as the KEK argument of every export call that follows, so it must exist
		// before them.
		r = hw.CombineDES(session, "Demo0118", 3,
				"010203040506070811121314151617180000000000000000000000000000000000000000000000000000000000000000",
				"1C6CB104DB3191C08CA64DE9C1B123A78CA64DE9C1B123A7", "1C6CB104DB3191C0");
		System.out.println("CombineDES value= " + r.value);

		// With no divData and no kekDivData, the expected portK is 32 characters made of one
		// 16-character block twice, and the expected KCV is DD600F71D757FBAC.
		r = hw.ExportDES_0_byKEK_0(session, "Demo1111", "Demo0118", "5555555555555555");
		System.out.println("ExportDES_0_byKEK_0 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("15F7E23E7739FB3115F7E23E7739FB31") == 0)
				&& (r.stringList[1].compareTo("DD600F71D757FBAC") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// Adding one kekDivData changes the expected portK. The KCV stays DD600F71D757FBAC, the
		// same as in the ExportDES_0 call without it.
		r = hw.ExportDES_0_byKEK_1(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"5555555555555555");
		System.out.println("ExportDES_0_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("DA3392A8E929F147DA3392A8E929F147") == 0)
				&& (r.stringList[1].compareTo("DD600F71D757FBAC") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_0_byKEK_2(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "5555555555555555");
		System.out.println("ExportDES_0_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("F325C9247D8E1A6EF325C9247D8E1A6E") == 0)
				&& (r.stringList[1].compareTo("DD600F71D757FBAC") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// With one divData the expected KCV changes to 567FB89AB954F6A2 for all three kekDivData
		// counts. In the same way, all three ExportDES_2 calls further down share
		// 9486BD6D852BE4FD.
		r = hw.ExportDES_1_byKEK_0(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"5555555555555555");
		System.out.println("ExportDES_1_byKEK_0 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("3AAC08444E71DAAD3AAC08444E71DAAD") == 0)
				&& (r.stringList[1].compareTo("567FB89AB954F6A2") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_1_byKEK_1(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"22222222222222222222222222222222", "5555555555555555");
		System.out.println("ExportDES_1_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("312079AF3E7C0A4B312079AF3E7C0A4B") == 0)
				&& (r.stringList[1].compareTo("567FB89AB954F6A2") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_1_byKEK_2(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"22222222222222222222222222222222", "44444444444444444444444444444444", "5555555555555555");
		System.out.println("ExportDES_1_byKEK_2 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("070F11B704E031A2070F11B704E031A2") == 0)
				&& (r.stringList[1].compareTo("567FB89AB954F6A2") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// divData1 and divData2 are taken in that order. The expected portK differs from those of
		// all six earlier export variants.
		r = hw.ExportDES_2_byKEK_0(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "5555555555555555");
		System.out.println("ExportDES_2_byKEK_0 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("B250E33069E83D0DB250E33069E83D0D") == 0)
				&& (r.stringList[1].compareTo("9486BD6D852BE4FD") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_2_byKEK_1(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "44444444444444444444444444444444", "5555555555555555");
		System.out.println("ExportDES_2_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("F9EC2DD14D2262A4F9EC2DD14D2262A4") == 0)
				&& (r.stringList[1].compareTo("9486BD6D852BE4FD") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_2_byKEK_2(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "44444444444444444444444444444444",
				"55555555555555555555555555555555", "5555555555555555");
		System.out.println("ExportDES_2_byKEK_2 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("494DFB33E544342F494DFB33E544342F") == 0)
				&& (r.stringList[1].compareTo("9486BD6D852BE4FD") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// Both export keys are removed once the nine export checks are done.
		r = hw.DeleteDES(session, "Demo1111");
		System.out.println("DeleteDES value= " + r.value);
		r = hw.DeleteDES(session, "Demo0118");
		System.out.println("DeleteDES value= " + r.value);

		// With num 1 there is one 32-character component and one 16-character check value, and
		// that check value equals the KCV argument.
		r = hw.CombineDES(session, "Demo", 1, "72727272727272727272727272727272", "19E79E1032880B88",
				"19E79E1032880B88");
		System.out.println("CombineDES value= " + r.value);

		// The KCV for num 2 differs from both per-component check values in kcvV. ADC67D8473BF2F06
		// is also the KCV given to ImportDESbyKEK below.
		r = hw.CombineDES(session, "Demo_2", 2,
				"1111111111111111111111111111111122222222222222222222222222222222",
				"82E13665B4624DF500962B60AA556E65", "ADC67D8473BF2F06");
		System.out.println("CombineDES value= " + r.value);

		r = hw.DeleteDES(session, "Demo_2");
		System.out.println("DeleteDES value= " + r.value);

		// In this num 3 call the final KCV again differs from all three per-component check values
		// in kcvV.
		r = hw.CombineDES(session, "Demo_3", 3,
				"111111111111111111111111111111112222222222222222222222222222222233333333333333333333333333333333",
				"82E13665B4624DF500962B60AA556E65ADC67D8473BF2F06", "8CA64DE9C1B123A7");
		System.out.println("CombineDES value= " + r.value);

		r = hw.DeleteDES(session, "Demo_3");
		System.out.println("DeleteDES value= " + r.value);

		// This runs while Demo, built above with num 1, still exists, because Demo is deleted only
		// after this call. Reordering the two would leave the import without its KEK.
		r = hw.ImportDESbyKEK(session, "Demo_by_KEK", "Demo", "5B5C68CED0BF9B1B5B5C68CED0BF9B1B",
				"ADC67D8473BF2F06");
		System.out.println("ImportDESbyKEK value= " + r.value);
		r = hw.DeleteDES(session, "Demo");
		System.out.println("DeleteDES value= " + r.value);
		r = hw.DeleteDES(session, "Demo_by_KEK");
		System.out.println("DeleteDES value= " + r.value);

		// cnt++ compares before incrementing. First 0 < 1 enters the body and leaves cnt at 1,
		// then 1 < 1 ends the loop, so the body runs exactly once.
		int cnt = 0;
		while (cnt++ < 1) {
			// key3344 is not created anywhere in main, unlike the other keys used here.
			r = hw.DiversifyDES2(session, "key3344", 1, 1, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "0000000000000000", "0000000000000000");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("69BB0605C7DFD39421CDBB40632AE08B") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			// op1 is 3 here, and iv1 is 1122334455667788 while iv2 stays 0000000000000000.
			r = hw.DiversifyDES2(session, "key3344", 3, 1, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "1122334455667788", "0000000000000000");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("4940381CD8AA0259A149FE7889A8EDC4") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			r = hw.DiversifyDES2(session, "key3344", 1, 3, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "0000000000000000", "1122334455667788");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("270CCA0930C1CAC109C07F0FD8C011E9") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			r = hw.DiversifyDES2(session, "key3344", 4, 1, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "1122334455667788", "0000000000000000");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("98768C58968C612BC2443AE07647D13B") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			// This result is only printed inside the loop and is checked after the loop ends.
			r = hw.DiversifyDES2(session, "key3344", 4, 4, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "1122334455667788", "1122334455667788");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
		}

		// r still holds the result of the last DiversifyDES2 call in the loop, where op1 and op2
		// are both 4, so this checks that call.
		if (r.stringList[0].compareTo("9C1675AA0510D151815B1A8F7F9A5C41") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		System.out
				.println("========================================End HSM 0 共通平台================================================");
		// The session is closed after the end banner is printed.
		hw.CloseSession(session);

		System.out
				.println("========================================Start HSM 1 共通平台================================================");
		// The fourth block repeats the third on session 1 with the same keys and expected strings.
		r = hw.OpenSession(0, "HSM_PASSWORD");

		System.out.println("OpenSession rv = " + r.value);
		System.out.println("OpenSession session = " + r.intList[0]);
		// session is set after OpenSession here, while the second block set it before. It is used
		// only as an argument, so the order has no effect.
		session = 1;
		r = hw.CombineDES(session, "Demo1111", 3,
				"111111111111111111111111111111110000000000000000000000000000000000000000000000000000000000000000",
				"82E13665B4624DF58CA64DE9C1B123A78CA64DE9C1B123A7", "82E13665B4624DF5");
		System.out.println("CombineDES value= " + r.value);
		r = hw.CombineDES(session, "Demo0118", 3,
				"010203040506070811121314151617180000000000000000000000000000000000000000000000000000000000000000",
				"1C6CB104DB3191C08CA64DE9C1B123A78CA64DE9C1B123A7", "1C6CB104DB3191C0");
		System.out.println("CombineDES value= " + r.value);

		r = hw.ExportDES_0_byKEK_0(session, "Demo1111", "Demo0118", "5555555555555555");
		System.out.println("ExportDES_0_byKEK_0 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("15F7E23E7739FB3115F7E23E7739FB31") == 0)
				&& (r.stringList[1].compareTo("DD600F71D757FBAC") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_0_byKEK_1(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"5555555555555555");
		System.out.println("ExportDES_0_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("DA3392A8E929F147DA3392A8E929F147") == 0)
				&& (r.stringList[1].compareTo("DD600F71D757FBAC") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_0_byKEK_2(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "5555555555555555");
		System.out.println("ExportDES_0_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("F325C9247D8E1A6EF325C9247D8E1A6E") == 0)
				&& (r.stringList[1].compareTo("DD600F71D757FBAC") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_1_byKEK_0(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"5555555555555555");
		System.out.println("ExportDES_1_byKEK_0 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("3AAC08444E71DAAD3AAC08444E71DAAD") == 0)
				&& (r.stringList[1].compareTo("567FB89AB954F6A2") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_1_byKEK_1(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"22222222222222222222222222222222", "5555555555555555");
		System.out.println("ExportDES_1_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("312079AF3E7C0A4B312079AF3E7C0A4B") == 0)
				&& (r.stringList[1].compareTo("567FB89AB954F6A2") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_1_byKEK_2(session, "Demo1111", "Demo0118", "33333333333333333333333333333333",
				"22222222222222222222222222222222", "44444444444444444444444444444444", "5555555555555555");
		System.out.println("ExportDES_1_byKEK_2 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("070F11B704E031A2070F11B704E031A2") == 0)
				&& (r.stringList[1].compareTo("567FB89AB954F6A2") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_2_byKEK_0(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "5555555555555555");
		System.out.println("ExportDES_2_byKEK_0 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("B250E33069E83D0DB250E33069E83D0D") == 0)
				&& (r.stringList[1].compareTo("9486BD6D852BE4FD") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_2_byKEK_1(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "44444444444444444444444444444444", "5555555555555555");
		System.out.println("ExportDES_2_byKEK_1 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("F9EC2DD14D2262A4F9EC2DD14D2262A4") == 0)
				&& (r.stringList[1].compareTo("9486BD6D852BE4FD") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		r = hw.ExportDES_2_byKEK_2(session, "Demo1111", "Demo0118", "22222222222222222222222222222222",
				"33333333333333333333333333333333", "44444444444444444444444444444444",
				"55555555555555555555555555555555", "5555555555555555");
		System.out.println("ExportDES_2_byKEK_2 value= " + r.value);
		System.out.println("portK= " + r.stringList[0]);
		System.out.println("KCV= " + r.stringList[1]);
		if ((r.stringList[0].compareTo("494DFB33E544342F494DFB33E544342F") == 0)
				&& (r.stringList[1].compareTo("9486BD6D852BE4FD") == 0))
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		// As in the third block, both export keys are removed before the component tests reuse the
		// session.
		r = hw.DeleteDES(session, "Demo1111");
		System.out.println("DeleteDES value= " + r.value);
		r = hw.DeleteDES(session, "Demo0118");
		System.out.println("DeleteDES value= " + r.value);

		r = hw.CombineDES(session, "Demo", 1, "72727272727272727272727272727272", "19E79E1032880B88",
				"19E79E1032880B88");
		System.out.println("CombineDES value= " + r.value);

		r = hw.CombineDES(session, "Demo_2", 2,
				"1111111111111111111111111111111122222222222222222222222222222222",
				"82E13665B4624DF500962B60AA556E65", "ADC67D8473BF2F06");
		System.out.println("CombineDES value= " + r.value);

		r = hw.DeleteDES(session, "Demo_2");
		System.out.println("DeleteDES value= " + r.value);

		r = hw.CombineDES(session, "Demo_3", 3,
				"111111111111111111111111111111112222222222222222222222222222222233333333333333333333333333333333",
				"82E13665B4624DF500962B60AA556E65ADC67D8473BF2F06", "8CA64DE9C1B123A7");
		System.out.println("CombineDES value= " + r.value);

		r = hw.DeleteDES(session, "Demo_3");
		System.out.println("DeleteDES value= " + r.value);

		// Demo exists at this point and is deleted only afterwards, the same ordering as in the
		// third block.
		r = hw.ImportDESbyKEK(session, "Demo_by_KEK", "Demo", "5B5C68CED0BF9B1B5B5C68CED0BF9B1B",
				"ADC67D8473BF2F06");
		System.out.println("ImportDESbyKEK value= " + r.value);
		r = hw.DeleteDES(session, "Demo");
		System.out.println("DeleteDES value= " + r.value);
		r = hw.DeleteDES(session, "Demo_by_KEK");
		System.out.println("DeleteDES value= " + r.value);

		// cnt has to be reset to 0 here. Otherwise 1 < 1 would be false immediately and the loop
		// body would be skipped.
		cnt = 0;
		while (cnt++ < 1) {
			r = hw.DiversifyDES2(session, "key3344", 1, 1, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "0000000000000000", "0000000000000000");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("69BB0605C7DFD39421CDBB40632AE08B") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			r = hw.DiversifyDES2(session, "key3344", 3, 1, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "1122334455667788", "0000000000000000");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("4940381CD8AA0259A149FE7889A8EDC4") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			r = hw.DiversifyDES2(session, "key3344", 1, 3, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "0000000000000000", "1122334455667788");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("270CCA0930C1CAC109C07F0FD8C011E9") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			r = hw.DiversifyDES2(session, "key3344", 4, 1, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "1122334455667788", "0000000000000000");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
			if (r.stringList[0].compareTo("98768C58968C612BC2443AE07647D13B") == 0)
				System.out.println("PASS........\n");
			else
				System.out.println("FAIL........\n");

			r = hw.DiversifyDES2(session, "key3344", 4, 4, "12345678EDCBA987EDCBA98712345678",
					"1234567890123456EDCBA9876FEDCBA9", "1122334455667788", "1122334455667788");
			System.out.println("DiversifyDES2 value= " + r.value);
			System.out.println(" out= " + r.stringList[0]);
		}
		// As in the third block, r still holds the last call with op1 and op2 both set to 4.
		if (r.stringList[0].compareTo("9C1675AA0510D151815B1A8F7F9A5C41") == 0)
			System.out.println("PASS........\n");
		else
			System.out.println("FAIL........\n");

		System.out
				.println("========================================End HSM 1 共通平台================================================");

		session = 1;
		// The keyID "00000000110700" has 14 characters, within KEYID_LEN_MIN..KEYID_LEN_MAX. Its
		// 16 hex characters of data match size 8. The session argument is the literal 1, and the
		// result is only printed.
		r = hw.GenerateMAC_1(1, HySecurity.DES_ENCRYPT_CBC, "00000000110700", "811010017EEFEFFEFFFFFFFFFFFFFFFF", 8,
				"BF31B2D2132AF591", "0000000000000000");
		System.out.println("GenerateMAC_1 value= " + r.value);
		System.out.println("stringList[0]= " + r.stringList[0]);
		// This is the only CloseSession after the fourth block's OpenSession, so it comes after
		// the final MAC call.
		hw.CloseSession(session);
	}
}
