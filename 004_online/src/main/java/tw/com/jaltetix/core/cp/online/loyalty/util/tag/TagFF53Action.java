/*
 * Computes a transaction certificate for an online-date update, but only when the context's chip
 * mode is "C", compared ignoring case. addTag returns immediately if skiphsm is true, and does
 * nothing in any other chip mode. In mode "C" it needs the card number, expiry date, ATC from FF27
 * and transaction start time. Unlike the FF51 and FF52 actions, it sets no terminal id. The result
 * stays in the TCInfo field, which getTcInfo exposes, and no tag is added to tlv.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.KeyInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCTPAdapter;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.SystemUtil;

public class TagFF53Action implements ITagAction {
  private static final Logger logger = Logger.getLogger(TagFF53Action.class);

  private TCInfo tcInfo;

  public void addTag(LMSContext ctx, BerTLV tlv) throws SQLException, TxException {
    
    boolean skipHsm = SystemUtil.getBoolean("skiphsm", false);
    if(skipHsm){
      return;
    }
    
    logger.debug("addTagFF53:");
    /* pepare data required by TC calculation request */
    
    String chipMode = ctx.getChipMode();
    // A null chip mode takes the else branch, just as any value other than "C" does.
    if( chipMode != null && "C".equalsIgnoreCase(chipMode)  )//透過賣場上行LPT的情況
    {     
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();
        String atc = tlv.getHexStr(0xFF27);
        String hostDateTime = ISODate.formatDate(ctx.getTimeTxInit(), "yyyyMMddHHmmss");

        if (cardNo != null  && expiryDate != null && atc != null  && hostDateTime != null) {

          // The ATC is set only when the TCInfo is created here; a TCInfo supplied through
          // setTcInfo keeps its own ATC.
          if (tcInfo == null) {
            tcInfo = new TCInfo();
            tcInfo.setAtc(atc);
          }

          tcInfo.setCardNo(cardNo);
          tcInfo.setExpiryDate(expiryDate);
          tcInfo.setHostDateTime(hostDateTime);

          KeyInfo keyInfo = new KeyInfo();
          keyInfo.setCardNo(cardNo);
          keyInfo.setExpiryDate(expiryDate);
          keyInfo.setKeyVersion(ctx.getCardInfo().getKeyVersion());
          keyInfo.setKeyGroupId(ctx.getCardProduct().getKeyGroupId());

          // On failure, the result code is copied into the context and a TxException is thrown.
          if (!TCTPAdapter.getInstant().generateTcForUpdateOnlineDate(ctx, tcInfo, keyInfo)) {
            ctx.setRcode(String.valueOf(tcInfo.getRcode()));
            throw new TxException("addTagFF53 error Rcode:" + tcInfo.getRcode());
          }

          tcInfo.getTc();
        }
    }
    else
    {
        //直接使用FF56中的hostproof
    }
  }

  public TCInfo getTcInfo() {
    return tcInfo;
  }

  public void setTcInfo(TCInfo tcInfo) {
    this.tcInfo = tcInfo;
  }

}
