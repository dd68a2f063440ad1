package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Product" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="COS" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="IIN" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "PROLOG")
public class PROLOG {
	
	/**
	 * HyloyalPersoFactory copies these four values from the properties PROLOG.Product,
	 * PROLOG.Type, PROLOG.COS and PROLOG.IIN. A missing property leaves the field null, and
	 * marshalling then drops the attribute despite required=true.
	 */
	@XmlAttribute(name = "Product", required = true)
	protected String product;
	@XmlAttribute(name = "Type", required = true)
	protected String type;
	@XmlAttribute(name = "COS", required = true)
	protected String cos;
	@XmlAttribute(name = "IIN", required = true)
	protected String iin;
	
	public String getProduct() {
		return product;
	}
	
	public void setProduct(String value) {
		this.product = value;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String value) {
		this.type = value;
	}
	
	public String getCOS() {
		return cos;
	}
	
	public void setCOS(String value) {
		this.cos = value;
	}
	
	public String getIIN() {
		return iin;
	}
	
	public void setIIN(String value) {
		this.iin = value;
	}
	
}
