/*
 * Maps the root CP-FILE element: a PROLOG, then every CH-REC record in list order, then the
 * EPI-LOG, in the order propOrder fixes.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "prolog",
    "chrec",
    "epilog"
})
@XmlRootElement(name = "CP-FILE")
public class CPFILE {

    @XmlElement(name = "PROLOG", required = true)
    protected PROLOG prolog;
    // The list maps to repeated CH-REC elements placed directly under the root, with no wrapper
    // element.
    @XmlElement(name = "CH-REC", required = true)
    protected List<CHREC> chrec;
    @XmlElement(name = "EPI-LOG", required = true)
    protected EPILOG epilog;

    public PROLOG getPROLOG() {
        return prolog;
    }

    public void setPROLOG(PROLOG value) {
        this.prolog = value;
    }

    // Creates the list on first use and returns it live; records are added through it, since there
    // is no setter.
    public List<CHREC> getCHREC() {
        if (chrec == null) {
            chrec = new ArrayList<CHREC>();
        }
        return this.chrec;
    }

    public EPILOG getEPILOG() {
        return epilog;
    }

    public void setEPILOG(EPILOG value) {
        this.epilog = value;
    }
}
