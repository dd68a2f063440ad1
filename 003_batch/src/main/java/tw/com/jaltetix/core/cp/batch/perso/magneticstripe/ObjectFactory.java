/*
 * JAXB registry whose factory methods create empty MSFILE and MS instances.
 */
package tw.com.jaltetix.core.cp.batch.perso.magneticstripe;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	public MSFILE createMSFILE()
	{
		return new MSFILE();
	}

	public MS createMS()
	{
		return new MS();
	}
}
