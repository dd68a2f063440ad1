/*
 * Binds one item XML element, whose five attributes map straight onto string fields of the same
 * names; ResUtil filters lists of these objects by the forWho attribute.
 */
package tw.com.jaltetix.core.cp.common.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "item")
public class Item {

    /**
     * Holds role characters: ResUtil keeps an item when this string contains a one-character role,
     * or when the whole string matches a given regular expression.
     */
    @XmlAttribute(required = true)
    protected String forWho;
    @XmlAttribute(required = true)
    protected String isEnable;
    /**
     * Optional attributes stay null when the element omits them.
     */
    @XmlAttribute
    protected String isLms;
    @XmlAttribute
    protected String isSvc;
    @XmlAttribute(required = true)
    protected String name;

    public String getForWho() {
        return forWho;
    }

    public void setForWho(String value) {
        this.forWho = value;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String value) {
        this.isEnable = value;
    }

    public String getIsLms() {
        return isLms;
    }

    public void setIsLms(String value) {
        this.isLms = value;
    }

    public String getIsSvc() {
        return isSvc;
    }

    public void setIsSvc(String value) {
        this.isSvc = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
