/*
 * Lists up to five campaign program ids in the response. Chip campaign awards come first, then
 * host campaign awards, each id left-padded with '0' to twelve characters and all concatenated
 * under the campaign id tag.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISOUtil;

/**
 * Loyalty Redeem Award Return Content
 * 
 */

public class TagFF32Action implements ITagAction {

  private static final Logger logger = Logger.getLogger(TagFF32Action.class);

  @Override
  public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
    if (respCtx != null) {
      logger.debug("addTag");

      // Starts as an empty array so that a missing award leaves the loops below with nothing to
      // do.
      AwardContent[] cAwardContent = new AwardContent[0];
      if (respCtx.getChipCampaignAward() != null) {
        cAwardContent = (AwardContent[])
            respCtx.getChipCampaignAward().getAwardContentList().toArray(cAwardContent);
      }

      AwardContent[] hAwardContent = new AwardContent[0];
      if (respCtx.getHostCampaignAward() != null) {
        hAwardContent = (AwardContent[])
            respCtx.getHostCampaignAward().getAwardContentList().toArray(hAwardContent);
      }

      // 取最多前五項來memo
      int limit = 5;
      StringBuffer strb = new StringBuffer();
      // The limit counter is shared by both loops, so host awards only fill the slots the chip
      // awards left; 3 chip and 4 host awards give 3 plus 2 ids, 60 characters in all.
      for (int i = 0; (i < cAwardContent.length) && (limit > 0); i++, limit--) {
        strb.append(ISOUtil.padLeft(cAwardContent[i].getProgId(), 12, '0'));
      }
      for (int i = 0; (i < hAwardContent.length) && (limit > 0); i++, limit--) {
        strb.append(ISOUtil.padLeft(hAwardContent[i].getProgId(), 12, '0'));
      }
      // No tag is written when neither award has content.
      if (strb.length() > 0) {
        respCtx.getLMSMsg().addHexStr(LMSTag.CampaignID, strb.toString());
      }
    }
  }
}
