/*
 * Adds the context's LMS auth code to the response message as the LmsAuthResp tag, as bytes in the
 * platform default charset, only when the code is non-null and non-empty.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;

//兌換碼內容。
public class TagFF44Action implements ITagAction {
	private static final Logger logger = Logger.getLogger(TagFF44Action.class);

	public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
		logger.debug("addTag");
		if (respCtx.getLmsAuthCode() != null && respCtx.getLmsAuthCode().length() > 0) {
			respCtx.getLMSMsg().add(LMSTag.LmsAuthResp, respCtx.getLmsAuthCode().getBytes());
		}
	}
}
