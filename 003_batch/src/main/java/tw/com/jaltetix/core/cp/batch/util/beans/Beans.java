package tw.com.jaltetix.core.cp.batch.util.beans;

import java.lang.reflect.Field;

import tw.com.jaltetix.service.db.info.AbstractTbInfo;

/**
 * The insert of a detail row: the columns it leaves empty are taken from its header rows
 * (same column name), so that the detail is linked to its header.
 */
class Beans {

	static String insertSql(AbstractTbInfo info, AbstractTbInfo... headers) {
		AbstractTbInfo row = (AbstractTbInfo) info.clone();
		for (Field f : row.toColumnFields()) {
			for (int i = 0; row.toColumnValue(f) == null && i < headers.length; i++) {
				if (headers[i] == null) {
					continue;
				}
				for (Field h : headers[i].toColumnFields()) {
					if (h.getName().equals(f.getName()) && h.getType() == f.getType()) {
						row.setColumnValue(f, headers[i].toColumnValue(h));
					}
				}
			}
		}
		return row.toInsertSQL();
	}
}
