/*
 * Binds the root resource element: header text fields, a numeric pubdate, then the productLine and
 * function children. ResUtil unmarshals a whole document into this class and reads items through
 * getFunction.
 */
package tw.com.jaltetix.core.cp.common.jaxb;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order in which the five children are written: title, version, pubdate,
 * productLine, function.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "title",
    "version",
    "pubdate",
    "productLine",
    "function"
})
@XmlRootElement(name = "resource")
public class Resource {

    @XmlElement(required = true)
    protected String title;
    @XmlElement(required = true)
    protected String version;
    // The pubdate text is read as an integer of any size, with no date type applied.
    @XmlElement(required = true)
    protected BigInteger pubdate;
    @XmlElement(required = true)
    protected ProductLine productLine;
    // Item filtering in ResUtil reads its item list through this field, so it must be set before
    // those calls.
    @XmlElement(required = true)
    protected Function function;

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public BigInteger getPubdate() {
        return pubdate;
    }

    public void setPubdate(BigInteger value) {
        this.pubdate = value;
    }

    public ProductLine getProductLine() {
        return productLine;
    }

    public void setProductLine(ProductLine value) {
        this.productLine = value;
    }

    public Function getFunction() {
        return function;
    }

    public void setFunction(Function value) {
        this.function = value;
    }

}
