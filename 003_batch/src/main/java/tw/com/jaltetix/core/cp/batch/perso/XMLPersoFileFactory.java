/*
 * Writes one personalization file as XML. makePerso gets the object tree from the subclass's
 * getPersoObject, then marshals it with JAXB as indented UTF-8 through a
 * NameSpaceFilterOutputStream built from the perso argument. The stream is closed whether or not
 * marshalling succeeds.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

public abstract class XMLPersoFileFactory implements PersoFileFactory {

	public void makePerso( Connection con, 
												 TbCardProductInfo cardProductInfo, 
												 List<TbPersoDtlInfo> persoDtlInfoList,
												 String perso ) throws Exception {
		
		marshal(getPersoObject(con, cardProductInfo, persoDtlInfoList), perso);
	}

	private void marshal(Object persoObject, String perso) 
		throws JAXBException, PropertyException, FileNotFoundException {
		
		// The context is built on each call from the object's runtime class, so each subclass can
		// return its own annotated root type; a null object fails here.
		Marshaller m = JAXBContext.newInstance(persoObject.getClass()).createMarshaller();
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		OutputStream out = new NameSpaceFilterOutputStream(perso);
		try {
			m.marshal(persoObject, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// A failure on close is rethrown as JAXBException, so the method throws only the
				// exception types it declares.
				throw new JAXBException(e);
			}
		}
	}
	
	protected abstract Object getPersoObject( Connection con, 
																						TbCardProductInfo cardProductInfo, 
																						List<TbPersoDtlInfo> persoDtlInfoList ) throws Exception;
}
