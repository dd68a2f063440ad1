/*
 * Holds a fixed-layout text value and slices it: characters 0-6 are the cashier id and 6-12 the
 * POS id, which is trimmed and left-padded with '0' to six characters, so "  12  " becomes 000012.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.ISOUtil;

/**
 * Tag FF24 accept length.
 */

public class TagFF24 implements ITag {

  private StringBuffer storearea      = new StringBuffer(18);

  public TagFF24() {
  }

  public TagFF24(String data) {
    this.storearea.append(data);
  }

  public TagFF24(byte[] data) {
    this.storearea.append(new String(data));
  }

  @Override
  public void parse(String hexString) {
    // Appends to what is already stored, so parsing after a data constructor extends the value.
    this.storearea.append(hexString);
  }

  @Override
  public String toTag() {
    return this.storearea.toString();
  }

  public String getCashierId() {
    return this.storearea.substring(0, 6);
  }

  public String getPosId() {
    String posId = this.storearea.substring(6, 12);
    return ISOUtil.padLeft(posId.trim(), 6, '0');
  }
}
