/*
 * Wraps a 30-character value and exposes fixed fields by offset: MTI 0-4, processing code 4-8,
 * amount 8-18 and invoice reference 18-30.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.ISOUtil;

/**
 * Tag FF34 accept length.
 */

public class TagFF34 implements ITag {

  private StringBuffer storearea = new StringBuffer(30);

  public TagFF34(String data) {
    storearea.append(data);
  }

  public TagFF34(byte[] data) {
    // Byte input is stored as hex text, two characters per byte, so 15 bytes fill all 30
    // positions.
    storearea.append(ISOUtil.hexString(data));
  }

  @Override
  public void parse(String hexString) {
    // Clears the buffer first, so parse replaces the value rather than extending it.
    storearea.delete(0, storearea.length());
    storearea.append(hexString);
  }

  @Override
  public String toTag() {
    return this.storearea.toString();
  }

  public String getMti() { // 4
    return this.storearea.substring(0, 4);
  }

  public String getProcCode() {// 4
    return this.storearea.substring(4, 8);
  }

  public String getTxAmt() {// 10
    return this.storearea.substring(8, 18);
  }

  public String getInvoiceRefNo() {// 12
    return this.storearea.substring(18, 30);
  }

}
