/*
 * Prepares the data for a transaction certificate over the chip coupon responses (the FF3B list),
 * but adds nothing to tlv. As in the FF51 action, addTag returns at once when skiphsm is true.
 * Otherwise it needs the card number, expiry date, ATC from FF27, terminal id, transaction start
 * time and a non-empty coupon response list. When all of these are present, the TCInfo field is
 * created if absent and refreshed, and its contents can be read through getTcInfo afterwards.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.KeyInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCInfo;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.SystemUtil;

/**
 * FF52: 準備GenerateTC所需的資料(TCInfo), 目前不將結果放入Tag中.
 *
 */
public class TagFF52Action implements ITagAction {

  private static final Logger logger = Logger.getLogger(TagFF52Action.class);
  private String extPrefix;
  private TCInfo tcInfo;

  public void addTag(LMSContext ctx, BerTLV tlv) throws SQLException, TxException {
    
	boolean skipHsm = SystemUtil.getBoolean("skiphsm", false);
  	if(skipHsm){
  		return;
  	}

    logger.debug("addTagFF52:");
    /* pepare data required by TC calculation request */
    String cardNo = ctx.getCardInfo().getCardNo();
    String expiryDate = ctx.getCardInfo().getExpiryDate();
    String atc = tlv.getHexStr(0xFF27);
    String terminalId = ctx.getLmsTerminalId();
    String hostDateTime = ISODate.formatDate(ctx.getTimeTxInit(), "yyyyMMddHHmmss");

    // If any required value is missing, tcInfo is left untouched and no error is raised.
    if (ctx.getChipCouponResponseList() != null 
          && ctx.getChipCouponResponseList().size() > 0 
          && cardNo != null
          && expiryDate != null && atc != null && terminalId != null && hostDateTime != null) {

      // The ATC is set only on creation. A TCInfo given by setTcInfo or left from an earlier call
      // keeps its ATC, while card, expiry, terminal and time are rewritten.
      if (tcInfo == null) {
        tcInfo = new TCInfo();
        tcInfo.setAtc(atc);
      }

      tcInfo.setTagFF3BList(ctx.getChipCouponResponseList());
      tcInfo.setCardNo(cardNo);
      tcInfo.setExpiryDate(expiryDate);
      tcInfo.setTerminalId(terminalId);
      tcInfo.setHostDateTime(hostDateTime);

      KeyInfo keyInfo = new KeyInfo();
      keyInfo.setCardNo(cardNo);
      keyInfo.setExpiryDate(expiryDate);
      keyInfo.setKeyVersion(ctx.getCardInfo().getKeyVersion());
      keyInfo.setKeyGroupId(ctx.getCardProduct().getKeyGroupId());
    }
  }

  public void setExtPrefix(String extPrefix) {
    this.extPrefix = extPrefix;
  }

  public String getExtPrefix() {
    return extPrefix;
  }

  public TCInfo getTcInfo() {
    return tcInfo;
  }

  public void setTcInfo(TCInfo tcInfo) {
    this.tcInfo = tcInfo;
  }

}
