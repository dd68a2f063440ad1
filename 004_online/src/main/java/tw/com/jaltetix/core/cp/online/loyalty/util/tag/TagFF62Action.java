/*
 * Adds tag FF62 holding the terminal batch's settlement date followed by its settlement time,
 * written into the context's LMS message rather than respTlv.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * <P>FF62	最後交易對帳時間，內容為對帳日期加對帳時間
 *
 */
public class TagFF62Action implements ITagAction {

	public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException 
	{		
        if(respCtx!=null)
        {
            TbTermBatchInfo info=respCtx.getTermBatchInfo();
            // The response context's own batch info takes priority. The original context's batch
            // info is used only when the first is null, and nothing is added when both are absent.
            if(info==null)
                if(respCtx.getOrgCtx()!=null)
                    info=((LMSContext)respCtx.getOrgCtx()).getTermBatchInfo();
            
            if(info!=null)
            {
                String datetime=info.getTermSettleDate()+info.getTermSettleTime();
                respCtx.getLMSMsg().addHexStr(0xFF62, datetime);
            }
        }
	}
}
