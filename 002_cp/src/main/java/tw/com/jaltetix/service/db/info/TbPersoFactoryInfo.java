/*
 * Holds one row of TB_PERSO_FACTORY with a single String field, remoteFolder, which is stored
 * exactly as given and may be null.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_PERSO_FACTORY.
 */
public class TbPersoFactoryInfo extends AbstractTbInfo {

	private String remoteFolder;

	public TbPersoFactoryInfo() {
		super("TB_PERSO_FACTORY");
	}

	public String getRemoteFolder() {
		return remoteFolder;
	}

	public void setRemoteFolder(String remoteFolder) {
		this.remoteFolder = remoteFolder;
	}

}
