package tw.com.jaltetix.iso;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.jpos.iso.packager.GenericPackager;

/**
 * Makes the pooled ISO packagers from a jPOS GenericPackager layout file (fields with primary and
 * secondary bitmap).
 */
public class Bitmap2PackagerPoolableObjectFactory extends BasePoolableObjectFactory {

	private final String fileName;

	public Bitmap2PackagerPoolableObjectFactory(String fileName) {
		this.fileName = fileName;
	}

	public Object makeObject() throws Exception {
		return new GenericPackager(fileName);
	}
}
