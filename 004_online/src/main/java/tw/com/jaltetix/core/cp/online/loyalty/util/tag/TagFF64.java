/*
 * Holds the four counters of tag FF64 and converts between them and text. The text is four
 * four-digit fields in the order total, send, receive, record. parse reads the fields by position,
 * and toTag writes them back zero-padded on the left, so four-digit unsigned input survives a
 * round trip unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import tw.com.jaltetix.util.ISOUtil;

public class TagFF64 implements ITag {

  public static final int Length = 12;

  public static final int TotalCntStrLen = 4;

  public static final int SendCntStrLen = 4;

  public static final int ReseiveCntStrLen = 4;

  public static final int RecordCntStrLen = 4;

  private int totalCnt;

  private int sendCnt;

  private int receiveCnt;

  private int recordCnt;

  public TagFF64(){}

  public TagFF64(String value){
    parse(value);
  }

  /**
   * value must be at least 16 characters long; shorter input makes substring throw
   * StringIndexOutOfBoundsException, and characters past 16 are ignored. Example:
   * "0120010100030020" yields 120, 101, 3 and 20.
   */
  public void parse(String value) {
    int idx = 0;

    int totalStart = idx;
    idx = idx + TotalCntStrLen;
    totalCnt = parseInt(value.substring(totalStart, idx));

    int sendStart = idx;
    idx = idx + SendCntStrLen;
    sendCnt = parseInt(value.substring(sendStart, idx));

    int receiveStart = idx;
    idx = idx + ReseiveCntStrLen;
    receiveCnt = parseInt(value.substring(receiveStart, idx));

    int recordStart = idx;
    idx = idx + RecordCntStrLen;
    recordCnt = parseInt(value.substring(recordStart, idx));

  }

  /**
   * @return the receiveCnt
   */
  public int getReceiveCnt() {
    return receiveCnt;
  }

  /**
   * @param receiveCnt
   *            the receiveCnt to set
   */
  public void setReceiveCnt(int receiveCnt) {
    this.receiveCnt = receiveCnt;
  }

  /**
   * @return the recordCnt
   */
  public int getRecordCnt() {
    return recordCnt;
  }

  /**
   * @param recordCnt
   *            the recordCnt to set
   */
  public void setRecordCnt(int recordCnt) {
    this.recordCnt = recordCnt;
  }

  /**
   * @return the sendCnt
   */
  public int getSendCnt() {
    return sendCnt;
  }

  /**
   * @param sendCnt
   *            the sendCnt to set
   */
  public void setSendCnt(int sendCnt) {
    this.sendCnt = sendCnt;
  }

  /**
   * @return the totalCnt
   */
  public int getTotalCnt() {
    return totalCnt;
  }

  /**
   * @param totalCnt
   *            the totalCnt to set
   */
  public void setTotalCnt(int totalCnt) {
    this.totalCnt = totalCnt;
  }

  /**
   * Non-numeric slices become 0 instead of failing, so "00A1" reads as 0.
   */
  private int parseInt(String value) {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * 依各欄位之長度與設定的資料，產生FF64 Tag的內容
   * @return 產生的Tag內容
   */
  public String toTag() {
    // Each counter is padded to four digits, so a totalCnt of 7 becomes "0007". The output is 16
    // characters when every counter has at most four digits.
    StringBuffer strb = new StringBuffer();
    strb.append(ISOUtil.padLeft(Integer.toString(totalCnt), 4, '0'));
    strb.append(ISOUtil.padLeft(Integer.toString(sendCnt), 4, '0'));
    strb.append(ISOUtil.padLeft(Integer.toString(receiveCnt), 4, '0'));
    strb.append(ISOUtil.padLeft(Integer.toString(recordCnt), 4, '0'));
    return strb.toString();
  }

}
