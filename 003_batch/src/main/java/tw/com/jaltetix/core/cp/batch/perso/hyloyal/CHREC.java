/*
 * Maps one CH-REC record through JAXB field access. It holds Card, Chip and an optional ISD child
 * in that order, plus five required string attributes: PAN, Kind, NID, CIN and CRN. CPFILE keeps a
 * list of these records, written between the prolog and the epilog.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "card",
    "chip",
    "isd"
})
@XmlRootElement(name = "CH-REC")
public class CHREC {

    // The required flag only describes the schema. The marshaller in XMLPersoFileFactory sets no
    // schema, so a null card is left out rather than rejected.
    @XmlElement(name = "Card", required = true)
    protected Card card;
    @XmlElement(name = "Chip", required = true)
    protected Chip chip;
    // This child is optional and is written only when set.
    @XmlElement(name = "ISD")
    protected ISD isd;
    // Attributes go in the start tag, and propOrder does not order them; it lists only the child
    // elements.
    @XmlAttribute(name = "PAN", required = true)
    protected String pan;
    @XmlAttribute(name = "Kind", required = true)
    protected String kind;
    @XmlAttribute(name = "NID", required = true)
    protected String nid;
    @XmlAttribute(name = "CIN", required = true)
    protected String cin;
    @XmlAttribute(name = "CRN", required = true)
    protected String crn;

    public Card getCard() {
        return card;
    }

    public void setCard(Card value) {
        this.card = value;
    }

    public Chip getChip() {
        return chip;
    }

    public void setChip(Chip value) {
        this.chip = value;
    }

    public ISD getISD() {
        return isd;
    }

    public void setISD(ISD value) {
        this.isd = value;
    }

    public String getPAN() {
        return pan;
    }

    public void setPAN(String value) {
        this.pan = value;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String value) {
        this.kind = value;
    }

    public String getNID() {
        return nid;
    }

    public void setNID(String value) {
        this.nid = value;
    }

    public String getCIN() {
        return cin;
    }

    public void setCIN(String value) {
        this.cin = value;
    }

    public String getCRN() {
        return crn;
    }

    public void setCRN(String value) {
        this.crn = value;
    }
}
