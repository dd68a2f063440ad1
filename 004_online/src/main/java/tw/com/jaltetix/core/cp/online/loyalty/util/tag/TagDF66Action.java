/*
 * Adds tag DF66 to the response message only when the response context carries parameter info. It
 * builds a TagDF66 from that info's version, the context's parameter details, and the host date
 * followed by the host time as the date. It then packs the tag with the
 * LMSContext.getMaxParameters() limit, passing the context so values can be encoded by merchant
 * country.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersDtl;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * <pre>
 * 取所有Parameters
 * 回傳Parameters Data
 * </pre>
 *
 */
public class TagDF66Action implements ITagAction {

	private static final Logger logger = Logger.getLogger(TagDF66Action.class);

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.online.loyalty.util.tag.ITagAction#addTag(tw.com.jaltetix.core.cp.online.loyalty.LMSContext, tw.com.jaltetix.iso.field.BerTLV)
	 */
	public void addTag(LMSContext respCtx, BerTLV orgTLV)
			throws SQLException, TxException {
		
		if(respCtx.getParametersInfo() != null ) {
			String					hParamVer = respCtx.getParametersInfo().getParamVer();
	        ParametersDtl []	paramDtlArray = respCtx.getParametersDtl();
	        String hostDate = respCtx.getHostDate();
	        String hostTime = respCtx.getHostTime();
	        
	        TagDF66 tagDF66 = new TagDF66();
			tagDF66.setParamVer(hParamVer);
	        tagDF66.setParamDate(hostDate + hostTime);
			tagDF66.setParamDtlArray(paramDtlArray);
		
			// Any DF66 already in the message is deleted before the new one is added.
			respCtx.getLMSMsg().delByTag(0xDF66);
			
			respCtx.getLMSMsg().addHexStr(0xDF66, tagDF66.toTag(LMSContext.getMaxParameters(), respCtx));
		}
	}	
	
}
