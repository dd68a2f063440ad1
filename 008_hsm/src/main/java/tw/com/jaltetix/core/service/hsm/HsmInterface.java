/*
 * Declares the operations an HSM service offers (DES, triple-DES and AES encryption, MAC and TAC
 * generation, key export under a key-encrypting key, random numbers, key existence checks and key
 * diversification) together with the shared constants for algorithm indices, field lengths,
 * operation modes, status codes and function ids. Every operation except isHsmAlive returns an
 * HsmResult, whose int value carries a status and whose integer and string lists carry outputs.
 */
package tw.com.jaltetix.core.service.hsm;

import java.io.File;

public interface HsmInterface
{

	/**
	 * Algorithm index values; they are not consecutive (19, 20, 21, then 31), so they can't be
	 * walked as a range or derived from one another by adding.
	 */
	public static final int IDX_DES = 19;
	public static final int IDX_DES2 = 20;
	public static final int IDX_DES3 = 21;
	public static final int IDX_AES = 31;

	public static final int SESSION_KEY = 1;
	public static final int REAL_KEY = 2;

	/**
	 * Fixed field lengths used as size checks; ICV_LEN and DIV_LEN are twice IV_LEN, and the ICC
	 * challenge length is 80 against 16 for the plain challenge.
	 */
	public static final int KCV_LEN = 8;
	public static final int AC_LEN = 8;
	public static final int IV_LEN = 8;
	public static final int ICV_LEN = 16;
	public static final int MAC_LEN = 8;
	public static final int KEY16_LEN = 16;
	public static final int DIV_LEN = 16;
	public static final int SAM_ID_LEN = 16;
	public static final int CHALLENGE_DATA_LEN = 16;
	public static final int ICC_CHALLENGE_DATA_LEN = 80;

	/**
	 * Lower and upper bounds, 1 and 16, for a key id length; WRONG_KEYID_LEN is the status named
	 * for a length outside them.
	 */
	public static final int KEYID_LEN_MIN = 1;
	public static final int KEYID_LEN_MAX = 16;

	/**
	 * DES operation modes 1 to 4; the AES modes below reuse 1 and 2, so an op_mode value only has
	 * meaning together with the algorithm being called.
	 */
	public static final int DES_ENCRYPT_ECB = 1;
	public static final int DES_DECRYPT_ECB = 2;
	public static final int DES_ENCRYPT_CBC = 3;
	public static final int DES_DECRYPT_CBC = 4;

	public static final int AES_ENCRYPT = 1;
	public static final int AES_DECRYPT = 2;

	/**
	 * DES_SMAC takes 5, the next number after the four DES modes, so it cannot collide with them.
	 */
	public static final int DES_SMAC = 5;

	/**
	 * HS_OK and DB_OK share 0, and failures are negative, from -1 to -19; NOT_IMPL_YET is the one
	 * positive code in this group and equals 99, the value a fresh HsmResult starts with, so a
	 * result whose status was never set reads as not implemented.
	 */
	public static final int HS_OK = 0;
	public static final int DB_OK = 0;
	public static final int WRONG_OP_TYPE = -8;
	public static final int WRONG_KEYID_LEN = -1;
	public static final int WRONG_DIVKEYID_LEN = -2;
	public static final int WRONG_NUM = -3;
	public static final int WRONG_COMPV_LEN = -4;
	public static final int WRONG_KCVDATA_SIZE = -5;
	public static final int WRONG_KCV = -6;
	public static final int WRONG_SIZE = -7;
	public static final int WRONG_DATA_SIZE = -10;
	public static final int WRONG_DIVDATA_SIZE = -9;
	public static final int WRONG_IV_LEN = -11;
	public static final int REPLACE_SESSIONKEY_WARN = -12;
	public static final int KEY_NON_EXIST = -13;
	public static final int HS_FAIL = -14;
	public static final int DB_FAIL = -15;
	public static final int WRONG_SAM_ID_LEN = -16;
	public static final int WRONG_CHALLENGE_LEN = -17;
	public static final int WRONG_AC_LEN = -18;
	public static final int HSM_TIME_OUT = -19;
	public static final int NOT_IMPL_YET = 99;

	/**
	 * A second status family, 3001 to 3008; these are positive, so a check that treats only
	 * negative values as errors would let them through.
	 */
	public static final int KEY_TYPE_INCONSISTENT = 3001;
	public static final int KEY_NOT_FOUND = 3002;
	public static final int OP_MODE_INVALID = 3003;
	public static final int RANDOM_NUMBER_LEN_INVALID = 3004;
	public static final int IV_LEN_INVALID = 3005;
	public static final int INPUTDATA_LEN_INVALID = 3006;
	public static final int KCV_LEN_INVALID = 3007;
	public static final int DIV_DATA_LEN_INVALID = 3008;


	/**
	 * Function ids as two-digit, zero-padded strings; each has an int twin below with the same
	 * number, for example "10" and 10 for FID_ExportDES_2_byKEK_1, and the two tables must be kept
	 * in step when one is added or changed.
	 */
	public static final String FID_CryptoDES = "01";
	public static final String FID_GenerateMAC_1 = "02";
	public static final String FID_ExportDES_0_byKEK_0 = "03";
	public static final String FID_ExportDES_0_byKEK_1 = "04";
	public static final String FID_ExportDES_0_byKEK_2 = "05";
	public static final String FID_ExportDES_1_byKEK_0 = "06";
	public static final String FID_ExportDES_1_byKEK_1 = "07";
	public static final String FID_ExportDES_1_byKEK_2 = "08";
	public static final String FID_ExportDES_2_byKEK_0 = "09";
	public static final String FID_ExportDES_2_byKEK_1 = "10";
	public static final String FID_ExportDES_2_byKEK_2 = "11";
	public static final String FID_RandomNumber = "12";
	public static final String FID_IsKeyExisting = "13";
	public static final String FID_DiversifyDES2 = "14";
	public static final String FID_CryptoDES_1 = "15";

	public static final int FID_CryptoDES_int = 1;
	public static final int FID_GenerateMAC_1_int = 2;
	public static final int FID_ExportDES_0_byKEK_0_int = 3;
	public static final int FID_ExportDES_0_byKEK_1_int = 4;
	public static final int FID_ExportDES_0_byKEK_2_int = 5;
	public static final int FID_ExportDES_1_byKEK_0_int = 6;
	public static final int FID_ExportDES_1_byKEK_1_int = 7;
	public static final int FID_ExportDES_1_byKEK_2_int = 8;
	public static final int FID_ExportDES_2_byKEK_0_int = 9;
	public static final int FID_ExportDES_2_byKEK_1_int = 10;
	public static final int FID_ExportDES_2_byKEK_2_int = 11;
	public static final int FID_RandomNumber_int = 12;
	public static final int FID_IsKeyExisting_int = 13;
	public static final int FID_DiversifyDES2_int = 14;
	public static final int FID_CryptoDES_1_int = 15;

	/**
	 * Built once at class load from "config", the platform's File.separator and the file name,
	 * giving config/hsmservice.properties on Unix-like systems; the path is relative, so java.io
	 * resolves it against the working directory.
	 */
	public static final String HSM_PROPERTIES_FILE = new StringBuffer().append ("config").append (File.separator).append ("hsmservice.properties").toString ();

	/**
	 * HSM_A and HSM_B are zero-based positions 0 and 1, while HSM_NUMBER holds the count 1.
	 */
	public static final int HSM_NUMBER = 1;
	public static final int HSM_A = 0;
	public static final int HSM_B = 1;
	/**
	 * Diversification type codes kept as the strings "1" to "3", not ints, so they must be
	 * compared with equals rather than ==.
	 */
	public static final String DIV_TYPE1 = "1";
	public static final String DIV_TYPE2 = "2";
	public static final String DIV_TYPE3 = "3";

	public static final String KEY_A = "AK";
	public static final String KEY_B = "BK";

	/**
	 * The two CryptoDES overloads both begin with two ints but in opposite order (op_type then
	 * major_index here, major_index then op_type in the five-argument form), so swapped arguments
	 * still compile; this form also adds an int op_mode.
	 */
	public HsmResult CryptoDES (final int op_type, final int major_index, final String zek_af, final int op_mode, final String p_d_size, final String Invec);

	public HsmResult Soft_CryptoDES (final int major_index, final String zek_af, final int op_mode, final String p_d_size, final String Invec);

	public HsmResult CryptoDES_1 (final int op_type, final int major_index, final String zek_af, final String divData, final int op_mode, final String p_d_size, final String Invec);

	public HsmResult GenerateMAC_0 (final int major_index, final String zak, final String data_size);

	public HsmResult GenerateMAC_1 (final int major_index, final String zak, final String Invec, final String data);

	/**
	 * Seven-argument GenerateMAC_1 overload; unlike the four-argument one above, it takes op_mode
	 * as a String and adds an int mac_err.
	 */
	public HsmResult GenerateMAC_1 (final int op_type, final int major_index, final String zak_af, final String op_mode, final int mac_err, final String zak, final String data);

	public HsmResult ExportDES_0_byKEK_0 (final int major_index, final String zmke_af, final String zmke, final String zek);

	public HsmResult ExportDES_0_byKEK_1 (final int major_index, final String zmke_af, final String zmke, final String Invec, final String zek);

	public HsmResult ExportDES_1_byKEK_0 (final int major_index, final String zmke_af, final String zmke, final String Invec, final String zek);

	public HsmResult ExportDES_1_byKEK_1 (final int major_index, final String zmke_af, final String zmke, final String Invec, final String zek, final String data);

	public HsmResult ExportAES16_0_byKEK3_1_Mi (final int major_index, final String zmke_af, final String zmke, final String Invec, final String zek, final String data);

	public HsmResult RandomNumber (final int major_index, final int random_len);

	public HsmResult IsKeyExisting (final int major_index, final String keyIsExisting_kind, final int keyIsExisting_af);

	public HsmResult GenerateCVs_byBitXOR_byByteADD (final int length, final String p_zmk);

	/**
	 * The only method returning a plain boolean rather than an HsmResult, so it reports no status
	 * code.
	 */
	public boolean isHsmAlive (final int hsm_index);

	public HsmResult GenerateTAC_0 (final int major_index, final String zmk, final String Invec, final String stan);

	/**
	 * Same parameters as GenerateTAC_0 plus an op_mode passed as a String, whereas the CryptoDES
	 * variants take op_mode as an int.
	 */
	public HsmResult GenerateTAC_1 (final int major_index, final String zmk, final String Invec, final String stan, final String op_mode);

	public HsmResult AES_0 (final int major_index, final int op_type, final String stan, final String zek);

	public HsmResult YHDP_DERIVE (final int major_index, final String DH_Zmk, final String Plain_data, final String Service_pub_key_W1);

	public HsmResult YHDP_RESPONSE_ICC (final int major_index, final String ICC_Derive_Key_DDK, final String ICC_Challenge, final String ICC_id, final String ICC_App_Info);

	public HsmResult YHDP_RESPONSE_SAM (final int major_index, final String AES_Derive_Key_SDK, final String SAM_Challenge, final String SAM_id);

	public HsmResult CryptoDES3 (final int major_index, final int op_type, final String zek, final String p_d_size, final String Invec);

	public HsmResult CryptoDES (final int major_index, final int op_type, final String zek, final String p_d_size, final String Invec);

	public HsmResult ExportDES3_0_byKEK3_0 (final int major_index, final String zmke_af, final String zmke, final String zek);

	public HsmResult ExportDES3_0_byKEK3_1 (final int major_index, final String zmke_af, final String zmke, final String Invec, final String zek);

	public HsmResult ExportDES3_1_byKEK3_0 (final int major_index, final String zmke_af, final String zmke, final String Invec, final String zek);

	public HsmResult ExportDES3_1_byKEK3_1 (final int major_index, final String zmke_af, final String zmke, final String Invec, final String zek, final String data);

	/**
	 * Takes divData_SESSION_len and masterKey_AF as ints placed between the string key and data
	 * arguments, so argument order must be matched with care.
	 */
	public HsmResult DiversifyDES2 (final int major_index, final String DH_Zmk, final int divData_SESSION_len, final int masterKey_AF, final String masterKey, final String ICC_id, final String ICC_App_Info, final String Plain_data);
}
