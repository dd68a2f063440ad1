/*
 * Carries inputs for TP generation (card number, expiry, ATC, terminal date-time) and the outputs
 * tp and rcode. Callers fill the inputs, and TCTPUtil.generateTp writes tp back into the same
 * object, as the tests show.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import org.apache.log4j.Logger;

public class TPInfo {

  private static final Logger logger = Logger.getLogger(TPInfo.class);

  private String cardNo;
  private String expiryDate;
  private String atc;
  private String termDateTime;

  private String tp;
  /**
   * A primitive int, so it reads 0 until set, never null.
   */
  private int rcode;
public int getRcode() {
	return rcode;
}

public void setRcode(int rcode) {
	this.rcode = rcode;
}

public String getTp() {
    return tp;
  }

  public void setTp(String tp) {
    this.tp = tp;
  }
  
  /**
   * Static accessor that exposes this class's shared logger.
   */
  public static Logger getLogger() {
	    return logger;
	  }


  public String getAtc() {
    return atc;
  }

  public void setAtc(String atc) {
    this.atc = atc;
  }

  public String getCardNo() {
    return cardNo;
  }

  public void setCardNo(String cardNo) {
    this.cardNo = cardNo;
  }

  public String getTermDateTime() {
    return termDateTime;
  }

  public void setTermDateTime(String termDateTime) {
    this.termDateTime = termDateTime;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }

  /**
   * Starts with Object.toString (class name and hash), then prints each field on its own line;
   * unset String fields print as "null".
   */
  @Override
  public String toString() {

    StringBuffer sb = new StringBuffer();

    sb.append("TPInfo::[");

    sb.append(super.toString() + " ");

    sb.append("\n cardNo:=");
    sb.append(cardNo);

    sb.append("\n expiryDate:=");
    sb.append(expiryDate);

    sb.append("\n atc:=");
    sb.append(atc);
    
    sb.append("\n termDateTime:=");
    sb.append(termDateTime);

    sb.append("\n tp:=");
    sb.append(tp);

    sb.append("\n rcode:=");
    sb.append(rcode);

    sb.append("]");

    return sb.toString();
  }

}
