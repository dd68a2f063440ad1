/*
 * Looks up the customer's local name in TB_CUST by the card's region id and customer id. It
 * appends the name, encoded as BIG5, to the campaign print-out message. Nothing is added when
 * either id is empty or no name comes back.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ZHConverter;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Return customer name in tag FF33.
 */

public class TagFF33DemoAction implements ITagAction {
  private static final Logger logger = Logger.getLogger(TagFF33DemoAction.class);
  private static final String SEL_CMD = "select LOC_NAME from TB_CUST where REGION_ID = ? and CUST_ID = ?";

  public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
    if (respCtx != null) {
      logger.debug("addTag");

      String custName = getCustName(respCtx);
      if ((custName != null) && (custName.length() > 0)) {
        logger.debug("addTagFF33:[" + custName + "]");
        try {
          // append adds to whatever the print-out tag already holds instead of replacing it.
          respCtx.getLMSMsg().append(LMSTag.CampaignPrintOutMessage, custName.getBytes("BIG5"));
        } catch (UnsupportedEncodingException e) {
          logger.error(e);
        }
      }
    }
  }

  /**
   * Takes merchant info from the response or, failing that, from the original request context. For
   * country code CHN or 156 it re-encodes the stored print-out text as GB2312 bytes, with no
   * Big5-to-GB2312 character conversion step.
   */
  private void convMsg(LMSContext respCtx) throws SQLException {
    TbMerchInfo minfo = respCtx.getMerchInfo();
    if (minfo == null) {
      LMSContext rqCtx = (LMSContext) respCtx.getOrgCtx();
      if (rqCtx != null) {
        minfo = rqCtx.getMerchInfo();
      }
    }
    if ((minfo != null)
        && (minfo.getCountryCode().equalsIgnoreCase("CHN") || minfo.getCountryCode().equals("156"))) {// CHN
      ZHConverter.getInstance();
      String bg5 = respCtx.getLMSMsg().getStr(LMSTag.CampaignPrintOutMessage);
      if (bg5 != null) {
        try {
          respCtx.getLMSMsg().add(LMSTag.CampaignPrintOutMessage, bg5.getBytes("GB2312"));
        } catch (UnsupportedEncodingException e) {
          logger.error(e);
        }
      }
    }
  }

  /**
   * Get Customer Name.
   * 
   * @param ctx a LMSContext object
   * @return CustomerName
   * @throws SQLException when connection has a problem.
   */
  protected String getCustName(LMSContext ctx) throws SQLException {
    String regionId = ctx.getCardInfo().getRegionId();
    String custId = ctx.getCardInfo().getCustId();

    // Both ids must be non-empty; otherwise their values are logged at debug level and null is
    // returned, which addTag treats as no name.
    if (!StringUtil.isEmpty(regionId) && !StringUtil.isEmpty(custId)) {
      Vector<String> params = new Vector<String>();
      params.add(regionId);
      params.add(custId);
      // Returns the single LOC_NAME value that DbUtil.getString gives for the region and customer
      // pair.
      return DbUtil.getString(SEL_CMD, params, ctx.getConnection());
    }

    logger.debug("RegionId = " + regionId + "; CustId = " + custId);
    return null;
  }

}
