/*
 * Maps one Applet element through JAXB field access. Seven fields become attributes, and the apdu
 * list becomes repeated APDU child elements in list order. HyloyalAppletFactoryImpl fills the
 * attributes from its properties, then appends command strings to the list that getAPDU returns.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "apdu"
})
@XmlRootElement(name = "Applet")
public class Applet {

    // An empty namespace makes each APDU element unqualified.
    @XmlElement(name = "APDU", namespace = "")
    protected List<String> apdu;
    @XmlAttribute(name = "SD", required = true)
    protected String sd;
    @XmlAttribute(name = "CAP", required = true)
    protected String cap;
    @XmlAttribute(name = "PID", required = true)
    protected String pid;
    @XmlAttribute(name = "DID", required = true)
    protected String did;
    @XmlAttribute(name = "AID", required = true)
    protected String aid;
    @XmlAttribute(name = "Install", required = true)
    protected String install;
    // This is the only attribute not marked required. JAXB leaves it out of the XML when the value
    // is null.
    @XmlAttribute(name = "SpaceLimit")
    protected String spaceLimit;

    // Creates the list on first use and returns the live list, so callers add APDUs by adding to
    // it; there is no setter.
    public List<String> getAPDU() {
        if (apdu == null) {
            apdu = new ArrayList<String>();
        }
        return this.apdu;
    }

    public String getSD() {
        return sd;
    }

    public void setSD(String value) {
        this.sd = value;
    }

    public String getCAP() {
        return cap;
    }

    public void setCAP(String value) {
        this.cap = value;
    }

    public String getPID() {
        return pid;
    }

    public void setPID(String value) {
        this.pid = value;
    }

    public String getDID() {
        return did;
    }

    public void setDID(String value) {
        this.did = value;
    }

    public String getAID() {
        return aid;
    }

    public void setAID(String value) {
        this.aid = value;
    }

    public String getInstall() {
        return install;
    }

    public void setInstall(String value) {
        this.install = value;
    }

    public String getSpaceLimit() {
        return spaceLimit;
    }

    public void setSpaceLimit(String value) {
        this.spaceLimit = value;
    }
}
