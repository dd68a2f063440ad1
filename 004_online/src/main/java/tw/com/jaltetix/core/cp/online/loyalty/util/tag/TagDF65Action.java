/*
 * Adds tag DF65 to the response message only when the response context carries blacklist info. It
 * copies version and date from that info, attaches the context's blacklist details, and packs them
 * through TagDF65. Without blacklist info the message is left unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistDataDtl;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * <pre>
 * 回傳黑名單資訊 (DF65)
 * </pre>
 *
 */
public class TagDF65Action implements ITagAction {

	private static final Logger logger = Logger.getLogger(TagDF65Action.class);

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.online.loyalty.util.tag.ITagAction#addTag(tw.com.jaltetix.core.cp.online.loyalty.LMSContext, tw.com.jaltetix.iso.field.BerTLV)
	 */
	public void addTag(LMSContext respCtx, BerTLV orgTLV)
			throws SQLException, TxException {
		
		BlacklistInfo hBinfo = respCtx.getBlacklistInfo();

		if (hBinfo != null) {	
			
			BlacklistDataDtl[] blacklistDtl = respCtx.getBlacklistDtl();
			
			TagDF65 tagDF65 = new TagDF65();
			
			tagDF65.setBlacklistVer(hBinfo.getBlacklistVer());
			tagDF65.setBlacklistDate(hBinfo.getBlacklistDate());
			tagDF65.setBlacklistDtl(blacklistDtl);
			
			// The limit of 20 caps how many detail entries TagDF65 packs; entries beyond the
			// twentieth are dropped.
			respCtx.getLMSMsg().addHexStr(0xDF65, tagDF65.toTag(20));
		}
	}

}
