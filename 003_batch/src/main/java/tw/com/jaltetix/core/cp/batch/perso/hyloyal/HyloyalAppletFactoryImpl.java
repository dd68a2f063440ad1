/*
 * Builds the single Applet for one card. Its attributes come from the injected Properties. Its
 * APDU list is a fixed sequence: a select command, a perso command carrying the card profile, and
 * seven change-key commands. Each command after the select carries a counter and ends with a value
 * computed through HsmService. Key ids combine the product's key group, a key type from
 * HyloyalKeyFactory and the card's key version. Properties, the key factory and the diversify
 * generator must be set before getApplets is called.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tw.com.jaltetix.core.service.hsm.HsmResult;
import tw.com.jaltetix.core.service.hsm.HsmService;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;
import tw.com.jaltetix.util.date.DateUtil;
import tw.com.jaltetix.util.string.StringUtil;

public class HyloyalAppletFactoryImpl implements HyloyalAppletFactory {
	
	/**
	 * getProperty returns null for a missing Applet.* key, and JAXB then leaves that attribute
	 * out.
	 */
	private Properties properties;
	private int hsmSessionHandle = 0x00;
	private String hsmKey = "00000000010000";
	private String hsmInitialVector = "0000000000000000";
	private HyloyalKeyFactory hyloyalKeyFactory;
	private DiversifyDataGenerator diversifyDataGenerator;

	/**
	 * Always returns a new list holding exactly one Applet.
	 */
	public List<Applet> getApplets(TbCardProductInfo cardProductInfo,
																 TbPersoDtlInfo persoDtlInfo) throws Exception {
		
		List<Applet> ret = new ArrayList<Applet>();
		
		ret.add(getApplet(cardProductInfo, persoDtlInfo));
		
		return ret;
	}

	private Applet getApplet( TbCardProductInfo cardProductInfo, 
														TbPersoDtlInfo persoDtlInfo ) throws Exception {
		
		Applet applet = new Applet();
		applet.setSD(properties.getProperty("Applet.SD"));
		applet.setCAP(properties.getProperty("Applet.CAP"));
		applet.setPID(properties.getProperty("Applet.PID"));
		applet.setDID(properties.getProperty("Applet.DID"));
		applet.setAID(properties.getProperty("Applet.AID"));
		applet.setInstall(properties.getProperty("Applet.Install"));
		applet.setSpaceLimit(properties.getProperty("Applet.SpaceLimit"));
		
		// Because the counter is post-incremented, the perso command gets 1 and the change-key
		// commands get 2 through 8 in the order below.
		int atc = 1;
		// The diversify data is derived once and shared by all seven change-key commands.
		String diversifyKey = diversifyDataGenerator.getDiversifyData(persoDtlInfo.getCardNo());
		String masterKeyId = getKeyId(cardProductInfo, persoDtlInfo, 
				hyloyalKeyFactory.getMasterKey(cardProductInfo.getCardProduct()));
		
		// The command order is fixed: select, perso, the keys numbered 02 to 07, then 01 last.
		// Each counter value depends on this order.
		applet.getAPDU().add(getSelectCommand(applet.getAID()));
		applet.getAPDU().add(getPersoCommand(getProfileString(persoDtlInfo), atc++, masterKeyId));
		applet.getAPDU().add(getChangeKeyCommand(cardProductInfo, persoDtlInfo, hyloyalKeyFactory.getCreditKey(cardProductInfo.getCardProduct()), "02", atc++, diversifyKey));
		applet.getAPDU().add(getChangeKeyCommand(cardProductInfo, persoDtlInfo, hyloyalKeyFactory.getDebitKey(cardProductInfo.getCardProduct()), "03", atc++, diversifyKey));
		applet.getAPDU().add(getChangeKeyCommand(cardProductInfo, persoDtlInfo, hyloyalKeyFactory.getProofKey(cardProductInfo.getCardProduct()), "04", atc++, diversifyKey));
		applet.getAPDU().add(getChangeKeyCommand(cardProductInfo, persoDtlInfo, hyloyalKeyFactory.getUpdateKey(cardProductInfo.getCardProduct()), "05", atc++, diversifyKey));
		applet.getAPDU().add(getChangeKeyCommand(cardProductInfo, persoDtlInfo, hyloyalKeyFactory.getEventKey(cardProductInfo.getCardProduct()), "06", atc++, diversifyKey));
		applet.getAPDU().add(getChangeKeyCommand(cardProductInfo, persoDtlInfo, hyloyalKeyFactory.getBinaryKey(cardProductInfo.getCardProduct()), "07", atc++, diversifyKey));
		applet.getAPDU().add(getChangeKeyCommand(cardProductInfo, persoDtlInfo, hyloyalKeyFactory.getMasterKey(cardProductInfo.getCardProduct()), "01", atc++, diversifyKey));

		return applet;
	}

	/**
	 * Builds one change-key command. The HSM returns a new key for newKeyId and a check string.
	 * The command is the header, whichKey, a fixed 1C, the key, the first six check characters,
	 * the try limit, and a trailing value from getTCString. A result of 0 is success, -13 is
	 * reported as a missing key, and any other code throws.
	 */
	private String getChangeKeyCommand( TbCardProductInfo cardProductInfo, 
																		  TbPersoDtlInfo persoDtlInfo, 
																		  String keyType, 
																		  String whichKey, 
																		  int atc, 
																		  String diversifyKey ) throws Exception {
		
		String newKeyId = getKeyId(cardProductInfo, persoDtlInfo, keyType);
		HsmResult result = HsmService.getHsmService().ExportDES_1_byKEK_0(hsmSessionHandle, newKeyId, hsmKey, diversifyKey, hsmInitialVector);
		
		if(result.getValue() == 0) {
			String nKey = result.getString(0);
			String kcv = result.getString(1).substring(0, 6);
			// The try limit becomes two upper-case hex digits, so 5 gives "05". A null limit
			// throws NullPointerException here.
			String tryLimit = int2HexString(cardProductInfo.getKeyTryLimit().intValue(), 2);
			// Only the HSM input carries the 8-digit counter: with whichKey "02" and atc 2, it
			// starts "80A60002" followed by "00000002".
			String hsmInput = "80A600" + whichKey + int2HexString(atc, 8) + nKey + kcv + tryLimit + "00000000";
			int hsmSize = hsmInput.length() / 2;
			
			return "80A600" + whichKey + "1C" + nKey + kcv + tryLimit + getTCString(paddingRight(hsmInput, hsmSize, '0'), hsmSize);
		}
		else if(result.getValue() == -13)
			throw new Exception("not exist key:" + newKeyId + " or " + hsmKey);
		
		throw new Exception("HSM error! HSM result value:"+result.getValue());
	}
	
	/**
	 * Joins the parts with no separator: group "G1", type "CR" and version "01" give "G1CR01".
	 */
	private String getKeyId( TbCardProductInfo cardProductInfo, 
													 TbPersoDtlInfo persoDtlInfo, 
													 String keyType ) {
		return cardProductInfo.getKeyGroupId() + keyType + persoDtlInfo.getKeyVersion();
	}

	/**
	 * The AID length is written in bytes as two hex digits, so a 10-character AID gives "05".
	 */
	private String getSelectCommand(String aid) {
		return "00A40400" + int2HexString(aid.length()/2) + aid + "00";
	}

	/**
	 * The HSM input is the header, the 8-digit counter and the profile. The returned command is
	 * the header, a fixed 70, the profile and getTCString's 16 characters.
	 */
	private String getPersoCommand(String profile, int atc, String masterKeyId) throws Exception {
		String hsmInput = "80A20000" + int2HexString(atc, 8) + profile;
		int hsmSize = hsmInput.length()/2;
		
		return "80A20000" + "70" + profile + getTCString(hsmInput, hsmSize);
	}
	
	/**
	 * Sends hsmSize bytes to CryptoDES with the fixed argument 3, then keeps the last 16 hex
	 * characters of the first result string, starting at hsmSize*2 - 16. For 40 bytes that is
	 * characters 64 to 79.
	 */
	private String getTCString(String hsmInput, int hsmSize) throws Exception {
		HsmResult result = HsmService.getHsmService().CryptoDES(hsmSessionHandle, 3, hsmKey, hsmSize, hsmInput, hsmInitialVector);
		
		if(result.getValue() == 0)
			return result.getString(0).substring(hsmSize*2 - 16);
		else if(result.getValue() == -13)
			throw new Exception("not exist key:" + hsmKey);
		
		throw new Exception("HSM error! HSM result value:"+result.getValue());
	}

	/**
	 * Joins the fields in a fixed positional order and upper-cases the result. Changing any
	 * field's width shifts every field after it.
	 */
	private String getProfileString(TbPersoDtlInfo persoDtlInfo) {
		StringBuilder customARecord = new StringBuilder();
		customARecord.append(persoDtlInfo.getMemId());
		// The card number is right-padded with F to 20 characters; a longer number is kept whole.
		customARecord.append(paddingRight(persoDtlInfo.getCardNo(), 20, 'F'));
		customARecord.append(persoDtlInfo.getExpiryDate());
		customARecord.append(persoDtlInfo.getKeyVersion());
		customARecord.append(getMemberIdString(persoDtlInfo.getAssociatorId()));
		customARecord.append(getBirthdayString(persoDtlInfo.getBirthday()));
		customARecord.append(getGenderString(persoDtlInfo.getGender()));
		customARecord.append(DateUtil.getTodayString().substring(0, 8));
		customARecord.append(getStatusString(persoDtlInfo.getCardStatus()));
		customARecord.append(getIdString(persoDtlInfo.getCustId()));
		customARecord.append("00000000");
		customARecord.append(persoDtlInfo.getCardProduct());
		// Padding an empty string gives 94 trailing '0' characters.
		customARecord.append(paddingRight("", 94, '0'));
		
		return customARecord.toString().toUpperCase();
	}

	/**
	 * Hex-encodes the characters, then pads with F or cuts to exactly 20: "AB12" gives "41423132"
	 * followed by twelve F. An empty id gives "30" ten times.
	 */
	private String getMemberIdString(String customId) {
		if(StringUtil.isEmpty(customId))
			return stringToAsciiHexString("0000000000");
		
		return paddingRightOrCut(stringToAsciiHexString(customId), 20, 'F');
	}

	/**
	 * Works like getMemberIdString but with width 24; an empty id gives "30" twelve times.
	 */
	private String getIdString(String associatorId) {
		if(StringUtil.isEmpty(associatorId))
			return stringToAsciiHexString("000000000000");
		
		return paddingRightOrCut(stringToAsciiHexString(associatorId), 24, 'F');
	}

	/**
	 * Only "2" maps to F0; every other value, including null, maps to 03.
	 */
	private String getStatusString(String cardStatus) {
		if("2".equals(cardStatus))
			return "F0";
		
		return "03";
	}

	private String getBirthdayString(String birthday) {
		if(StringUtil.isEmpty(birthday))
			return "00000000";
		
		return birthday;
	}

	/**
	 * "M" gives "4D"; an empty gender gives "30".
	 */
	private String getGenderString(String gender) {
		if(StringUtil.isEmpty(gender))
			return stringToAsciiHexString("0");
		
		return stringToAsciiHexString(gender);
	}

	private static String paddingRight(String source, int final_len, char padding) {
		StringBuilder ret = new StringBuilder(source);
		while(ret.length() < final_len)
			ret.append(padding);
		return ret.toString();
	}
	
	private static String paddingLeft(String source, int final_len, char padding) {
		StringBuilder ret = new StringBuilder(source);
		while(ret.length() < final_len)
			ret.insert(0, padding);
		return ret.toString();
	}
	
	/**
	 * The result is always exactly final_len characters, whether the source is cut or padded.
	 */
	private static String paddingRightOrCut(String source, int final_len, char padding) {
		if(source.length() >= final_len)
			return source.substring(0, final_len);
		else
			return paddingRight(source, final_len, padding);
	}
	
	/**
	 * Each char becomes its code in hex, so "A1" gives "4131"; a char above 0xFF gives more than
	 * two digits.
	 */
	private static String stringToAsciiHexString(String source) {
		StringBuilder ret = new StringBuilder();
		
		for(char c : source.toCharArray())
			ret.append(int2HexString(c));
		
		return ret.toString();
	}
	
	private static String int2HexString(int value) {
		String ret = Integer.toHexString(value);
		return paddingLeft(ret.toUpperCase(), 2, '0');
	}

	/**
	 * Upper-case hex, left-padded with zeros: int2HexString(10, 8) gives "0000000A". Wider values
	 * are not cut.
	 */
	private static String int2HexString(int value, int length) {
		String ret = Integer.toString(value, 16);
		return paddingLeft(ret.toUpperCase(), length, '0');
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setHsmSessionHandle(int hsmSessionHandle) {
		this.hsmSessionHandle = hsmSessionHandle;
	}

	public void setHsmKey(String hsmKey) {
		this.hsmKey = hsmKey;
	}

	public void setHsmInitialVector(String hsmInitialVector) {
		this.hsmInitialVector = hsmInitialVector;
	}

	public void setHyloyalKeyFactory(HyloyalKeyFactory hyloyalKeyFactory) {
		this.hyloyalKeyFactory = hyloyalKeyFactory;
	}

	public void setDiversifyDataGenerator(DiversifyDataGenerator diversifyDataGenerator) {
		this.diversifyDataGenerator = diversifyDataGenerator;
	}
}
