/*
 * Root MS-FILE element that wraps a list of MS stripes for JAXB.
 */
package tw.com.jaltetix.core.cp.batch.perso.magneticstripe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"ms"})
@XmlRootElement(name="MS-FILE")
public class MSFILE
{

	@XmlElement(name="MS", namespace="http://www.jaltetix.com.tw/core/cp/batch/perso", required=true)
	protected List<MS> ms;

	// Creates the list on first call and returns the live list, so callers add stripes to it
	// directly since there is no setter.
	public List<MS> getMS()
	{
		if (this.ms == null) {
			this.ms = new ArrayList<MS>();
		}
		return this.ms;
	}
}
