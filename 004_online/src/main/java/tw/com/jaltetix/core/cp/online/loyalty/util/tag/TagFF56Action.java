/*
 * Adds the host proof held in the context under tag FF56. It writes into the context's LMS message
 * rather than respTlv, and adds nothing when the context or its host proof is null.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * <p>
 * 卡片過卡成功證明
 * <p>
 */
public class TagFF56Action implements ITagAction {
	/**
	 * Host端證明
	 * 直接在此加到LMSMSG中
	 */
	public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
	    if(respCtx!=null&&respCtx.getHostProof()!=null)
			respCtx.getLMSMsg().addHexStr(0xFF56,respCtx.getHostProof());
	}
}
