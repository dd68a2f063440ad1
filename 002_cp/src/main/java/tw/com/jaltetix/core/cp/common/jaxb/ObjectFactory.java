/*
 * Serves as the registry JAXB uses when a context is built from this package name: it creates each
 * bound class and wraps the three leaf elements of a resource document.
 */
package tw.com.jaltetix.core.cp.common.jaxb;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace URI matches the unqualified element names used by the bound classes.
     */
    private final static QName _Pubdate_QNAME = new QName("", "pubdate");
    private final static QName _Title_QNAME = new QName("", "title");
    private final static QName _Version_QNAME = new QName("", "version");

    public ObjectFactory() {
    }

    public Function createFunction() {
        return new Function();
    }

    public ProductLine createProductLine() {
        return new ProductLine();
    }

    public Lms createLms() {
        return new Lms();
    }

    public Svc createSvc() {
        return new Svc();
    }

    public Resource createResource() {
        return new Resource();
    }

    public Item createItem() {
        return new Item();
    }

    /**
     * Wraps a value as a global pubdate element; the null scope marks it as declared at top level
     * rather than inside a particular class.
     */
    @XmlElementDecl(namespace = "", name = "pubdate")
    public JAXBElement<BigInteger> createPubdate(BigInteger value) {
        return new JAXBElement<BigInteger>(_Pubdate_QNAME, BigInteger.class, null, value);
    }

    /**
     * Title and version follow the same pattern, both carried as plain text strings.
     */
    @XmlElementDecl(namespace = "", name = "title")
    public JAXBElement<String> createTitle(String value) {
        return new JAXBElement<String>(_Title_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "version")
    public JAXBElement<String> createVersion(String value) {
        return new JAXBElement<String>(_Version_QNAME, String.class, null, value);
    }

}
