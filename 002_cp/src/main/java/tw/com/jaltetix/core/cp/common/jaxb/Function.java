/*
 * JAXB binding for the function element: each item child is unmarshalled into the item list
 * through direct field access.
 */
package tw.com.jaltetix.core.cp.common.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The function element of the res file: the list of its item elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "item"
})
@XmlRootElement(name = "function")
public class Function {

    @XmlElement(required = true)
    protected List<Item> item;

    // The list is created on first access, so this never returns null. Callers add items straight
    // to the returned live list, because there is no setter.
    public List<Item> getItem() {
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return this.item;
    }
}
