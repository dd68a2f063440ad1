/*
 * Adds the host transaction date-time to the response message as the host date directly followed
 * by the host time; nothing is added when no context is given.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * Response Transmission Date Time<br>
 * Value: host date followed by host time
 */

public class TagFF2AAction implements ITagAction {
  private static final Logger logger = Logger.getLogger(TagFF2AAction.class);

  @Override
  public void addTag(LMSContext response, BerTLV respTlv) throws SQLException, TxException {
    if (response != null) {
      logger.debug("addTag");
      // The value is added with addHexStr to the context's LMS message, not to the passed TLV,
      // which this method does not touch.
      response.getLMSMsg().addHexStr(LMSTag.HostTransactionDateTime,
          new StringBuilder().append(response.getHostDate()).append(response.getHostTime())
              .toString());
    }
  }
}
