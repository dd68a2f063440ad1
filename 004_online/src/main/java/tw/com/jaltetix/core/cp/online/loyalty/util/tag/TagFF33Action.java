/*
 * Builds the campaign print-out message for the POS. getPromotionMsg joins the chip and host
 * campaign slogans with card-specific messages from TB_PROMOTION_MSG and counts one download.
 * addTag strips the first semicolon, turns '^' into newlines, encodes the text with the message's
 * encoding and cuts it to 100 bytes at a line break. convMsg then re-encodes the stored tag as
 * GB2312 when the merchant's country is CHN or 156.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ZHConverter;

/**
 * 
 * 行銷交易標語, 將活動結果與主機上的promo_msg組成文字回應給POS端.<br>
 * 去除第一個分號並將^改成換行, 超過100 byte時於最後一個換行處截斷.<br>
 * 商店國別為中國時轉為GB2312.<br>
 * Tag Name: ff33<br>
 * 
 */
public class TagFF33Action implements ITagAction {
  private static final Logger logger = Logger.getLogger(TagFF33Action.class);

   
  public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
    if (respCtx != null) {
      logger.debug("addTag");

      String promoMsg = getPromotionMsg(respCtx);
      if ((promoMsg != null) && (promoMsg.length() > 0)) {
        // 去除第一個分號並將^改成換行
        String fltPromoMsg = promoMsg.replaceFirst(";", "");
        fltPromoMsg = fltPromoMsg.replace('^', '\n');

        logger.debug("addTagFF33:[" + promoMsg + "]");
        // The limit is checked on encoded bytes, not characters, so a multi-byte character counts
        // more than once toward it.
        byte[] msg = respCtx.getLMSMsg().getEncodeByte(fltPromoMsg);
        // limit size
        int size = 100;
        if (msg.length > size) {
          int findIdx = size - 1;
          // Scans backward from byte 99 for the last newline (byte 10) within the limit. With a
          // newline at byte 80, the first 81 bytes are kept; with no newline, findIdx ends at -1
          // and the kept text is empty.
          for (; (findIdx >= 0) && (msg[findIdx] != (byte) 10); findIdx--);
          try {
            String m = new String(msg, 0, findIdx + 1, respCtx.getLMSMsg().getEncod());
            // An empty result means no line fits inside the limit, so the tag is left out rather
            // than sent cut mid-line.
            if (m.length() > 0) {
              respCtx.getLMSMsg().addEncodStr(LMSTag.CampaignPrintOutMessage, m);
            } else {
              logger.warn("only one message size > limt will be remove.");
            }
          } catch (UnsupportedEncodingException e) {
            logger.debug("", e);
          }
        } else {
          respCtx.getLMSMsg().addEncodStr(LMSTag.CampaignPrintOutMessage, fltPromoMsg);
        }
        // Convert the message
        convMsg(respCtx);

      }
    }
  }

  private void convMsg(LMSContext respCtx) throws SQLException {
    // Merchant info falls back to the original request context when the response context has none.
    TbMerchInfo minfo = respCtx.getMerchInfo();
    if (minfo == null) {
      LMSContext rqCtx = (LMSContext) respCtx.getOrgCtx();
      if (rqCtx != null) {
        minfo = rqCtx.getMerchInfo();
      }
    }
    if ((minfo != null)
        && (minfo.getCountryCode().equalsIgnoreCase("CHN") || minfo.getCountryCode().equals("156"))) {// CHN
      ZHConverter mycode = ZHConverter.getInstance();
      String bg5 = respCtx.getLMSMsg().getStr(LMSTag.CampaignPrintOutMessage);
      if (bg5 != null) {
        try {
          String big5gb = mycode.convBig5toGB2312(bg5);
          // Replaces the tag with the converted text as GB2312 bytes; a missing charset is only
          // logged and the earlier value stays.
          respCtx.getLMSMsg().add(LMSTag.CampaignPrintOutMessage, big5gb.getBytes("GB2312"));
        } catch (UnsupportedEncodingException e) {
          logger.error(e);
        }
      }
    }
  }

  /**
   * 
   * Get Promotion Message.<br>
   * 組合晶片與主機活動的標語, 再加上主機依CARD_NO+EXPIRY_DATE記錄的有效快訊, 有快訊時累計下載次數一次.<br>
   * 
   * @param ctx a LMSContext object
   * @return Promotion Message
   * @throws SQLException when connection has a problem.
   */
  protected String getPromotionMsg(LMSContext ctx) throws SQLException {

    // 取得晶片與主機活動結果
    AwardOutput chipCampaignAward = ctx.getChipCampaignAward();
    AwardOutput hostCampaignAward = ctx.getHostCampaignAward();
    // The chip slogan goes before the host slogan, and either is skipped when absent.
    StringBuffer promoMsg = new StringBuffer();
    if ((chipCampaignAward != null) && (chipCampaignAward.getPromotionMsg() != null)) {
      promoMsg.append(chipCampaignAward.getPromotionMsg());
    }
    if ((hostCampaignAward != null) && (hostCampaignAward.getPromotionMsg() != null)) {
      promoMsg.append(hostCampaignAward.getPromotionMsg());
    }

    // 以卡號,有效日,核對
    String cardNo = ctx.getCardInfo().getCardNo();
    String expiryDate = ctx.getCardInfo().getExpiryDate();
    StringBuffer sql = new StringBuffer();
    sql.append("select PROMOTION_MSG from TB_PROMOTION_MSG");
    sql.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
    sql.append(" and VALID_SDATE <= ? and VALID_STIME <= ?");
    sql.append(" and VALID_EDATE >= ? and VALID_ETIME >= ?");
    sql.append(" and STATUS ='1' and DW_CNT < DW_LIMIT");

    // The same six bind values serve both the select and the update, in the order card, expiry,
    // start date, start time, end date, end time. Date and time are compared as separate columns.
    Vector<String> params = new Vector<String>();
    params.add(cardNo);
    params.add(expiryDate);
    params.add(ctx.getHostDate());
    params.add(ctx.getHostTime());
    params.add(ctx.getHostDate());
    params.add(ctx.getHostTime());
    String[] result = DbUtil.getRow(sql.toString(), params, ctx.getConnection());
    int numResult = (result != null) ? result.length : 0;
    if (numResult > 0) {
      int index = 0;
      StringBuffer msg = new StringBuffer();
      // Non-null values are joined with newlines and null ones are skipped, so they never produce
      // blank lines.
      for (int i = 0; i < numResult; i++) {
        String tmp = result[i];
        if (tmp != null) {
          if (index > 0) {
            msg.append("\n");
          }
          msg.append(tmp);
          index++;
        }
      }

      // 一次交易累計成一次
      if (msg.toString().length() > 0) {
        StringBuffer update = new StringBuffer();
        update.append("update TB_PROMOTION_MSG set DW_CNT = DW_CNT + 1");
        update.append(" where CARD_NO = ? and EXPIRY_DATE = ?");
        update.append(" and VALID_SDATE <= ? and VALID_STIME <= ?");
        update.append(" and VALID_EDATE >= ? and VALID_ETIME >= ?");
        update.append(" and STATUS ='1'");
        // Increments DW_CNT once per call on the rows matching card, expiry, validity window and
        // status, and only when some message text was found.
        DbUtil.sqlAction(update.toString(), params, ctx.getConnection());
      }
      promoMsg.append(msg);
    }

    // 優惠券餘額超過可列出筆數時加註提示
    if ((ctx.getHostCouponBal() != null)
        && (ctx.getHostCouponBal().length > LMSContext.getMaxBonus())) {
      promoMsg.append("\n");
      promoMsg.append("\u5c1a\u6709\u512a\u60e0\u5238\u9918\u984d\u672a\u5217\u51fa,\u8acb\u4f7f\u7528\u9918\u984d\u67e5\u8a62\u529f\u80fd\u67e5\u8a62\u6240\u6709\u96fb\u5b50\u9322\u53ca\u512a\u60e0\u5238\u9918\u984d.");
    }
    return promoMsg.toString();
  }

}
