/*
 * Maps the Chip element with its repeated Applet children. getApplet creates the list on first use
 * and returns it live so callers can add to it.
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
    "applet"
})
@XmlRootElement(name = "Chip")
public class Chip {

    @XmlElement(name = "Applet", required = true)
    protected List<Applet> applet;

    public List<Applet> getApplet() {
        if (applet == null) {
            applet = new ArrayList<Applet>();
        }
        return this.applet;
    }
}
