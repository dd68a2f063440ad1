/*
 * Undoes a day cut: for each configured table it clears CUT_DATE and CUT_TIME and resets CUT_RCODE
 * to '0000' on rows stamped with the batch date whose code is not '0000'.
 */
package tw.com.jaltetix.core.cp.batch.daycut;

import java.sql.Connection;

import tw.com.jaltetix.core.cp.batch.framework.generic.RecoverHandler;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * Cut in拆recover handler.
 * 
 *
 */
public class DayCutRecoverHandler implements RecoverHandler {

    /**
     * The caller's array is kept by reference, so later changes to it alter which tables recover
     * updates.
     */
    private final String[] tables;

    /**
     * DayCutRecoverHandler.
     * 
     * @param tableNames table names
     */
    public DayCutRecoverHandler(String[] tableNames) {
        this.tables = tableNames;
    }

    /* (non-Javadoc)
     * @see tw.com.jaltetix.core.cp.batch.framework.generic.RecoverHandler#recover(java.sql.Connection, java.lang.String, tw.com.jaltetix.service.db.info.TbBatchResultInfo)
     */
    public void recover(Connection connection, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
        for (String table : tables) {
            String sql = "update " + table + " set CUT_DATE=null,CUT_TIME=null," + "CUT_RCODE='"
                + "0000" + "' where CUT_DATE='" + batchDate + "'"
                + " and CUT_RCODE<>'" + "0000" + "'";

            // Tables are updated one at a time on the supplied connection; an exception stops the
            // remaining tables.
            DBService.getDBService().sqlAction(sql, connection, false);
        }
    }

}
