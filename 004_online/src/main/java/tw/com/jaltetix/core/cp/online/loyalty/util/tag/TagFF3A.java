/*
 * Builds the chip points response area for the response TLV. The constructor copies the chip
 * redeem, chip award and balance update counters from the context. addTag turns each non-empty
 * counter into a PointsResponse, packs the list into an inner TLV and puts a fixed date area in
 * front of it. The reward and redeem transaction codes start at 0 and must be set before addTag
 * for other values to appear.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISOUtil;

/**
 * Points
 * 
 */

public class TagFF3A {

  private static final Logger logger = Logger.getLogger(TagFF3A.class);

  /**
   * Transaction codes stamped on the chip redeem and chip award responses; the balance updates use
   * their own fixed codes.
   */
  protected int rewardTxCode = 0, redeemTxCode = 0;
  protected PointsDatesArea chipCounterAward;
  protected RedeemPointsArea chipCounterRedeem;
  protected Points[] balCounterUpdate;

  protected PointsResponseList pointsResponseList;
  protected LMSContext ctx;

  public TagFF3A(LMSContext param) {
    ctx = param;
    if (ctx != null) {
      chipCounterRedeem = ctx.getChipCounterRedeem();
    }
    if (ctx != null) {
      chipCounterAward = ctx.getChipCounterAward();
    }
    if (ctx != null) {
      balCounterUpdate = ctx.getBalCounterUpdate();
    }
  }

  public void addTag(BerTLV tlv) {

    logger.debug("addTagFF3A:");
    // A new list is made on every call, so repeated calls do not accumulate, and the getter
    // returns null until the first call.
    pointsResponseList = new PointsResponseList();

    // The order in the list is redeem, award, then the first and second balance update counters.
    if ((chipCounterRedeem != null) && !chipCounterRedeem.isEmpty()) {
      PointsResponse pointsResponse =
          new PointsResponse(redeemTxCode, chipCounterRedeem.getPoints());
      pointsResponseList.add(pointsResponse);
    }

    if ((chipCounterAward != null) && !chipCounterAward.isEmpty()) {
      PointsResponse pointsResponse =
          new PointsResponse(rewardTxCode, chipCounterAward.getPoints());
      pointsResponseList.add(pointsResponse);
    }

    // A non-null array needs at least two entries, since both index 0 and index 1 are read; these
    // entries get codes 8507 and 8517.
    if (balCounterUpdate != null) {
      if ((balCounterUpdate[0] != null) && !balCounterUpdate[0].isEmpty()) {
        PointsResponse pointsResponse = new PointsResponse(8507, balCounterUpdate[0]);
        pointsResponseList.add(pointsResponse);
      }
      if ((balCounterUpdate[1] != null) && !balCounterUpdate[1].isEmpty()) {
        PointsResponse pointsResponse = new PointsResponse(8517, balCounterUpdate[1]);
        pointsResponseList.add(pointsResponse);
      }
    }

    if (pointsResponseList.size() > 0) {
      // for date area
      byte[] pointsDate = ISOUtil.hex2byte("99991231999912319999123199991231");

      BerTLV tlv3A = new BerTLV();
      // The list is packed as hex text, decoded to bytes and stored under inner tag 193;
      // packResponseList is protected, so a subclass can change the packing.
      tlv3A.add(193, ISOUtil.hex2byte(packResponseList()));
      byte[] cs = tlv3A.pack();

      byte[] b = new byte[pointsDate.length + cs.length];
      System.arraycopy(pointsDate, 0, b, 0, pointsDate.length); // date
      System.arraycopy(cs, 0, b, pointsDate.length, cs.length); // value

      // Nothing is added to the TLV when no counter had content.
      tlv.add(LMSTag.ChipPointsResponseArea, b);
    }
  }

  protected String packResponseList() {
    return pointsResponseList.toTag();
  }

  public PointsResponseList getPointsResponseList() {
    return pointsResponseList;
  }

  public int getRedeemTxCode() {
    return redeemTxCode;
  }

  public void setRedeemTxCode(int redeemTxCode) {
    this.redeemTxCode = redeemTxCode;
  }

  public int getRewardTxCode() {
    return rewardTxCode;
  }

  public void setRewardTxCode(int rewardTxCode) {
    this.rewardTxCode = rewardTxCode;
  }

  public Points[] getBalCounterUpdate() {
    return balCounterUpdate;
  }

  public void setBalCounterUpdate(Points[] balCounterUpdate) {
    this.balCounterUpdate = balCounterUpdate;
  }

  public PointsDatesArea getChipCounterAward() {
    return chipCounterAward;
  }

  public void setChipCounterAward(PointsDatesArea chipCounterAward) {
    this.chipCounterAward = chipCounterAward;
  }

  public RedeemPointsArea getChipCounterRedeem() {
    return chipCounterRedeem;
  }

  public void setChipCounterRedeem(RedeemPointsArea chipCounterRedeem) {
    this.chipCounterRedeem = chipCounterRedeem;
  }

}
