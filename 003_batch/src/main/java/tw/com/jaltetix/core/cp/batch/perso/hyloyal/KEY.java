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
 *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Ver" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ENC" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="MAC" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="KEK" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "KEY")
public class KEY {
	
	/**
	 * With field access, JAXB reads these fields directly, not the getters. Output names come only
	 * from each name= value, not from the Java field names.
	 */
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	@XmlAttribute(name = "Ver", required = true)
	protected String ver;
	/**
	 * HyloyalPersoFactory fills ENC, MAC and KEK with an HSM-exported key followed by a
	 * 6-character check value.
	 */
	@XmlAttribute(name = "ENC", required = true)
	protected String enc;
	@XmlAttribute(name = "MAC", required = true)
	protected String mac;
	/**
	 * An attribute left null is omitted on marshalling, even though required=true, because
	 * required is not enforced unless a schema is attached.
	 */
	@XmlAttribute(name = "KEK", required = true)
	protected String kek;
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getVer() {
		return ver;
	}
	
	public void setVer(String value) {
		this.ver = value;
	}
	
	public String getENC() {
		return enc;
	}
	
	public void setENC(String value) {
		this.enc = value;
	}
	
	public String getMAC() {
		return mac;
	}
	
	public void setMAC(String value) {
		this.mac = value;
	}
	
	public String getKEK() {
		return kek;
	}
	
	public void setKEK(String value) {
		this.kek = value;
	}
	
}
