/*
 * Supplies the check value that the magnetic stripe builder appends to track 2; NULL_STRATEGY
 * returns a fixed three-character value whatever connection or detail it is given.
 */
package tw.com.jaltetix.core.cp.batch.perso.magneticstripe;

import java.sql.Connection;

import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

public  interface  CVVStrategy
{
	public static CVVStrategy NULL_STRATEGY = new CVVStrategy() {
		public String generate(Connection connection, TbPersoDtlInfo persoDetail) {
			return "000"; //不加密
		}
	};

	public String generate(Connection connection, TbPersoDtlInfo persoDetail);
	
}
