/*
 * Holds the three track strings of one magnetic stripe as the JAXB-bound MS element, written as
 * T1, T2 and T3 in that order; binding goes through the fields, so the accessors play no part in
 * marshalling.
 */
package tw.com.jaltetix.core.cp.batch.perso.magneticstripe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"t1", "t2", "t3"})
@XmlRootElement(name="MS")
public class MS
{
	@XmlElement(name="T1", required=true)
	protected String t1;
	@XmlElement(name="T2", required=true)
	protected String t2;
	@XmlElement(name="T3", required=true)
	protected String t3;

	public String getT1()
	{
		return this.t1;
	}

	public void setT1(String value)
	{
		this.t1 = value;
	}

	public String getT2() {
		return this.t2;
	}

	public void setT2(String value)
	{
		this.t2 = value;
	}

	public String getT3() {
		return this.t3;
	}

	public void setT3(String value)
	{
		this.t3 = value;
	}
}
