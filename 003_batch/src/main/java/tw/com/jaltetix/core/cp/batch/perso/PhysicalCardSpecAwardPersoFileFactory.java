package tw.com.jaltetix.core.cp.batch.perso;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

public class PhysicalCardSpecAwardPersoFileFactory implements PersoFileFactory {
	
	private final Map<String, PersoFileFactory> persoFactoryMap;
	
	/**
	 * Keeps the caller's map itself, so later changes to its entries are seen by makePerso.
	 */
	public PhysicalCardSpecAwardPersoFileFactory(Map<String, PersoFileFactory> persoFactoryMap) {
		this.persoFactoryMap = persoFactoryMap;
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.perso.PersoFileFactory#makePerso(java.sql.Connection, tw.com.jaltetix.service.db.info.TbCardProductInfo, java.util.List, java.lang.String)
	 */
	@Override
	public void makePerso(Connection conn, TbCardProductInfo cardProduct,
			List<TbPersoDtlInfo> persoDetails, String file) throws Exception {
		// Dispatches on the product's physical card spec; an unmapped spec throws
		// IllegalArgumentException before any file is written.
		if(this.persoFactoryMap.containsKey(cardProduct.getPhysicalCardSpec()))
			this.persoFactoryMap.get(cardProduct.getPhysicalCardSpec()).makePerso(conn, cardProduct, persoDetails, file);
		else
			throw new IllegalArgumentException("not support perso, physical card spec:"+cardProduct.getPhysicalCardSpec());

	}

}
