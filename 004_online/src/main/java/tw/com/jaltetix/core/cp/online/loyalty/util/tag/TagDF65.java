package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistDataDtl;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISOUtil;

/**
 * DF 65
 * 
 * 黑名單資訊
 * 
 */
public class TagDF65 implements ITag {

	/**
	 * Fixed text widths at the head of DF65: 6 for the version, 16 for the date.
	 */
	public final static int VerStrLen = 6;
	public final static int DateStrLen = 16;
	private String blacklistVer;
	private String blacklistDate;
	private BlacklistDataDtl[] blacklistDtl;

	public TagDF65() {}

	// ---------------------------------------------------------------------------
	public TagDF65(String source) {
			parse(source);
	}

	// ---------------------------------------------------------------------------
	public void parse(String source) {
		int idx = 0;
		if (source.length() >= VerStrLen + DateStrLen) {
			blacklistVer = source.substring(idx, idx += VerStrLen);
			blacklistDate = source.substring(idx, idx += DateStrLen);
		}
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.online.loyalty.util.tag.ITag#toTag()
	 */
	public String toTag() {
		return toTag(null != blacklistDtl ? blacklistDtl.length : 0);
	}

	// ---------------------------------------------------------------------------
	public String toTag(int maxNumOfBlacklist) {
		StringBuffer strb = new StringBuffer();

		strb.append(ISOUtil.padLeft(blacklistVer, VerStrLen, '0'));
		strb.append(blacklistDate);

		String blacklistData = packBlacklistData(maxNumOfBlacklist);
		if (null != blacklistData && blacklistData.length() > 0)
			strb.append(blacklistData);

		return strb.toString();
	}

	// ---------------------------------------------------------------------------
	private String packBlacklistData(int maxNumOfBlacklist) {
		if (null != blacklistDtl) {
			StringBuffer strbuf = new StringBuffer();
			int numOfDtl = blacklistDtl.length <= maxNumOfBlacklist ? blacklistDtl.length : maxNumOfBlacklist;
			for (int i = 0; i < numOfDtl; i++) {
				if (null != blacklistDtl[i])
					strbuf.append(blacklistDtl[i].toTag());
			}

			BerTLV tlvC1 = new BerTLV();
			tlvC1.addHexStr(0xC1, strbuf.toString());

			return ISOUtil.hexString(tlvC1.pack());
		}

		return null;
	}

	/**
	 * Getter for property blacklistDate.
	 * @return Value of property blacklistDate.
	 */
	public String getBlacklistDate() {
		return blacklistDate;
	}

	/**
	 * Setter for property blacklistDate.
	 * @param blacklistDate New value of property blacklistDate.
	 */
	public void setBlacklistDate(String blacklistDate) {
		this.blacklistDate = blacklistDate;
	}

	/**
	 * Getter for property blacklistVer.
	 * @return Value of property blacklistVer.
	 */
	public String getBlacklistVer() {
		return blacklistVer;
	}

	/**
	 * Setter for property blacklistVer.
	 * @param blacklistVer New value of property blacklistVer.
	 */
	public void setBlacklistVer(String blacklistVer) {
		this.blacklistVer = blacklistVer;
	}

	/**
	 * Getter for property blacklistDtl.
	 * @return Value of property blacklistDtl.
	 */
	public BlacklistDataDtl[] getBlacklistDtl() {
		return blacklistDtl;
	}

	/**
	 * Setter for property blacklistDtl.
	 * @param blacklistDtl New value of property blacklistDtl.
	 */
	public void setBlacklistDtl(BlacklistDataDtl[] blacklistDtl) {
		this.blacklistDtl = blacklistDtl;
	}

}
