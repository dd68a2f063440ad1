/*
 * Binds the svc element inside productLine, with the same three required string attributes as lms,
 * kept as a separate class.
 */
package tw.com.jaltetix.core.cp.common.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the protected fields directly instead of the accessor pairs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "svc")
public class Svc {

    /**
     * Attribute values are kept as raw strings; no boolean conversion happens during binding.
     */
    @XmlAttribute(required = true)
    protected String isChip;
    @XmlAttribute(required = true)
    protected String isEnable;
    @XmlAttribute(required = true)
    protected String isHost;

    public String getIsChip() {
        return isChip;
    }

    public void setIsChip(String value) {
        this.isChip = value;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String value) {
        this.isEnable = value;
    }

    public String getIsHost() {
        return isHost;
    }

    public void setIsHost(String value) {
        this.isHost = value;
    }

}
