/*
 * Routes TP and TC generation to TCTPUtil, choosing per call between its hyloyalV52 methods and
 * its default methods. Every public method first reads the applet version from the card product in
 * the given LMSContext. Only the 2007 version value selects the hyloyalV52 method; null or any
 * other value selects the default one. Results are written into the TPInfo or TCInfo passed in.
 * Callers share one instance obtained through getInstant.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public class TCTPAdapter {

  /**
   * Created by the first getInstant call and returned by every later one.
   */
  private static TCTPAdapter adapter = null;
  /**
   * Only this value is compared in the methods below; a product with "0800", like one with null or
   * any other value, takes the default path.
   */
  public static final String HYLOAL_APPLET_VER_2007 = "0700";
  public static final String HYLOAL_APPLET_VER_2008 = "0800";

  private TCTPAdapter() {

  }

  public static TCTPAdapter getInstant() {
    if (adapter == null) {
      adapter = new TCTPAdapter();
    }
    return adapter;
  }

  /**
   * Fills tpInfo through TCTPUtil and returns nothing. Unlike the TC methods, a failed version
   * lookup here is not turned into a return value.
   */
  public void generateTP(LMSContext ctx, TPInfo tpInfo, KeyInfo keyInfo) {
    String appletVersion = null;
    try {
      // If this lookup throws SQLException, no TP is generated and the error is rethrown unchecked.
      appletVersion = ctx.getCardProduct().getHyloyalAppletVersion();
    } catch (SQLException e) {
      // The SQLException is kept as the cause, so callers can still see the database error.
      throw new IllegalStateException(e);
    }
    // The null check comes first so that a product with no applet version falls through to the
    // default generator instead of failing on equals.
    if (appletVersion != null && appletVersion.equals(HYLOAL_APPLET_VER_2007)) {
      TCTPUtil.hyloyalV52GenerateTp(tpInfo, keyInfo);
    } else {
      TCTPUtil.generateTp(tpInfo, keyInfo);
    }
  }

  /**
   * Returns whatever TCTPUtil reports. A failed version lookup returns false before any TC is
   * generated.
   */
  public boolean generateTCForChipPoint(LMSContext ctx, TCInfo tcInfo,
      KeyInfo keyInfo) {
    boolean retFlag = false;
    String appletVersion = null;
    try {
      appletVersion = ctx.getCardProduct().getHyloyalAppletVersion();
    } catch (SQLException e) {
      return false;
    }
    if (appletVersion != null && appletVersion.equals(HYLOAL_APPLET_VER_2007)) {
      // Only the 2007 path sets file ID "01" before generating. The default path leaves whatever
      // file ID tcInfo already carries.
      tcInfo.setFileID("01");
      retFlag = TCTPUtil.hyloyalV52GenerateTcForChipPoint(tcInfo, keyInfo);
    } else {
      retFlag = TCTPUtil.generateTcForChipPoint(tcInfo, keyInfo);
    }
    return retFlag;
  }

  /**
   * Same version switch as the chip-point case, but no file ID is set on either path.
   */
  public boolean generateTCForChipCoupon(LMSContext ctx, TCInfo tcInfo,
      KeyInfo keyInfo) {
    boolean retFlag = false;
    String appletVersion = null;
    try {
      appletVersion = ctx.getCardProduct().getHyloyalAppletVersion();
    } catch (SQLException e) {
      return false;
    }
    if (appletVersion != null && appletVersion.equals(HYLOAL_APPLET_VER_2007)) {
      retFlag = TCTPUtil.hyloyalV52GenerateTcForChipCoupon(tcInfo, keyInfo);
    } else {
      retFlag = TCTPUtil.generateTcForChipCoupon(tcInfo, keyInfo);
    }
    return retFlag;
  }

  /**
   * Returns false on a failed version lookup, otherwise the chosen TCTPUtil method's result.
   */
  public boolean generateTcForUpdateOnlineDate(LMSContext ctx,
      TCInfo tcInfo, KeyInfo keyInfo) {
    boolean retFlag = false;
    String appletVersion = null;
    try {
      appletVersion = ctx.getCardProduct().getHyloyalAppletVersion();
    } catch (SQLException e) {
      return false;
    }
    if (appletVersion != null && appletVersion.equals(HYLOAL_APPLET_VER_2007)) {
      retFlag = TCTPUtil.hyloyalV52GenerateTcForUpdateOnlineDate(tcInfo,keyInfo);
    } else {
      retFlag = TCTPUtil.generateTcForUpdateOnlineDate(tcInfo, keyInfo);
    }
    return retFlag;
  }

  /**
   * Returns false on a failed version lookup. Card status, if any, must already be set in tcInfo.
   */
  public boolean generateTcForLockCard(LMSContext ctx, TCInfo tcInfo,
      KeyInfo keyInfo) {
    boolean retFlag = false;
    String appletVersion = null;
    try {
      appletVersion = ctx.getCardProduct().getHyloyalAppletVersion();
    } catch (SQLException e) {
      return false;
    }
    if (appletVersion != null && appletVersion.equals(HYLOAL_APPLET_VER_2007)) {
      retFlag = TCTPUtil.hyloyalV52GenerateTcForLockCard(tcInfo, keyInfo);
    } else {
      retFlag = TCTPUtil.generateTcForLockCard(tcInfo, keyInfo);
    }
    return retFlag;
  }

}
