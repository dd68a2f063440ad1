package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {
	
	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for this package.
	 * 
	 */
	public ObjectFactory() {
	}
	
	/**
	 * Create an instance of {@link PROLOG }
	 * 
	 */
	public PROLOG createPROLOG() {
		// A JAXBContext built from this package discovers its classes through these create
		// methods. A new class reachable from no other bound class needs its own method here.
		return new PROLOG();
	}
	
	/**
	 * Create an instance of {@link CHREC }
	 * 
	 */
	public CHREC createCHREC() {
		return new CHREC();
	}
	
	/**
	 * Create an instance of {@link Card }
	 * 
	 */
	public Card createCard() {
		return new Card();
	}
	
	/**
	 * Create an instance of {@link Chip }
	 * 
	 */
	public Chip createChip() {
		return new Chip();
	}
	
	/**
	 * Create an instance of {@link Applet }
	 * 
	 */
	public Applet createApplet() {
		return new Applet();
	}
	
	/**
	 * Create an instance of {@link KEY }
	 * 
	 */
	public KEY createKEY() {
		return new KEY();
	}
	
	/**
	 * Create an instance of {@link CPFILE }
	 * 
	 */
	public CPFILE createCPFILE() {
		// CPFILE is the root element that HyloyalPersoFactory returns. Every create method returns
		// an empty instance with all fields null.
		return new CPFILE();
	}
	
	/**
	 * Create an instance of {@link ISD }
	 * 
	 */
	public ISD createISD() {
		return new ISD();
	}
	
	/**
	 * Create an instance of {@link EPILOG }
	 * 
	 */
	public EPILOG createEPILOG() {
		return new EPILOG();
	}
	
}
