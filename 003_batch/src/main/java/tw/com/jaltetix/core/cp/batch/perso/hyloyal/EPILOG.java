/*
 * Maps the closing EPI-LOG element. It has no content and two required string attributes, TOTAL
 * and TIME, which are stored exactly as given.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "EPI-LOG")
public class EPILOG {

    /**
     * The total is stored as a String, so the caller converts any count before calling setTOTAL.
     */
    @XmlAttribute(name = "TOTAL", required = true)
    protected String total;
    @XmlAttribute(name = "TIME", required = true)
    protected String time;

    public String getTOTAL() {
        return total;
    }

    public void setTOTAL(String value) {
        this.total = value;
    }

    public String getTIME() {
        return time;
    }

    public void setTIME(String value) {
        this.time = value;
    }
}
