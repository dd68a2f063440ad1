/*
 * Binds the productLine element, a pair of required children that hold the lms and svc attribute
 * sets.
 */
package tw.com.jaltetix.core.cp.common.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the written child order as lms, then svc.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "lms",
    "svc"
})
@XmlRootElement(name = "productLine")
public class ProductLine {

    // Without schema validation, an absent child leaves this field null.
    @XmlElement(required = true)
    protected Lms lms;
    @XmlElement(required = true)
    protected Svc svc;

    public Lms getLms() {
        return lms;
    }

    public void setLms(Lms value) {
        this.lms = value;
    }

    public Svc getSvc() {
        return svc;
    }

    public void setSvc(Svc value) {
        this.svc = value;
    }

}
