/*
 * Builds a 16-character form of the card number, then appends the hex string of its bytes with
 * every bit inverted.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import tw.com.jaltetix.util.ISOUtil;

public class DiversifyDataGeneratorImpl implements DiversifyDataGenerator {

	public String getDiversifyData(String cardNo) {
		
		StringBuilder ret = new StringBuilder();
		
		// The number is fitted to exactly 16 characters. A shorter one is right-padded with '0',
		// so "1234" becomes "1234000000000000"; a longer one keeps its last 16 characters.
		if(cardNo.length() == 16) {
			ret.append(cardNo);
		}
		else if(cardNo.length() <= 16) {
			ret.append(cardNo);
			while(ret.length() < 16)
				ret.append('0');
		}
		else
			ret.append(cardNo.substring(cardNo.length()-16));
		
		byte[] complement = ISOUtil.hex2byte(ret.toString());
		
		// XOR with all ones inverts each byte, so 0x12 becomes 0xED.
		for(int i = 0; i < complement.length; i++)
			complement[i] ^= 0xffffffff;
		
		ret.append(ISOUtil.hexString(complement));
		return ret.toString();
	}

}
