/*
 * Translates the context's host result code into the POS response code with getResponseCode. It
 * adds that code's bytes, in the platform default charset, to the response message under the LMS
 * response code tag; a null context adds nothing.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * 回傳HostCode對應的POS端Response Code.
 */

public class TagFF2CAction implements ITagAction {
  private static final Logger logger = Logger.getLogger(TagFF2CAction.class);

  public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
    if (respCtx != null) {
      logger.debug("addTag");
   
      respCtx.getLMSMsg().add(LMSTag.LMSResponseCode, 
    		  respCtx.getResponseCode(respCtx.getRcode()).getBytes());
    }
  }
}
