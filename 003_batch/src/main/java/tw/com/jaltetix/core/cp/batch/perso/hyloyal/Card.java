/*
 * Maps the Card element of a CH-REC record. It has six optional text children, EMBOSS and then L1
 * through L5, written in propOrder order and without a namespace.
 */
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB requires propOrder to name every mapped field, so a new field must also be added to this
 * list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "emboss",
    "l1",
    "l2",
    "l3",
    "l4",
    "l5"
})
@XmlRootElement(name = "Card")
public class Card {

    // No element here is marked required. A null field produces no element, so a Card with nothing
    // set is written as an empty Card element.
    @XmlElement(name = "EMBOSS", namespace = "")
    protected String emboss;
    @XmlElement(name = "L1", namespace = "")
    protected String l1;
    @XmlElement(name = "L2", namespace = "")
    protected String l2;
    @XmlElement(name = "L3", namespace = "")
    protected String l3;
    @XmlElement(name = "L4", namespace = "")
    protected String l4;
    @XmlElement(name = "L5", namespace = "")
    protected String l5;

    public String getEMBOSS() {
        return emboss;
    }

    public void setEMBOSS(String value) {
        this.emboss = value;
    }

    public String getL1() {
        return l1;
    }

    public void setL1(String value) {
        this.l1 = value;
    }

    public String getL2() {
        return l2;
    }

    public void setL2(String value) {
        this.l2 = value;
    }

    public String getL3() {
        return l3;
    }

    public void setL3(String value) {
        this.l3 = value;
    }

    public String getL4() {
        return l4;
    }

    public void setL4(String value) {
        this.l4 = value;
    }

    public String getL5() {
        return l5;
    }

    public void setL5(String value) {
        this.l5 = value;
    }
}
