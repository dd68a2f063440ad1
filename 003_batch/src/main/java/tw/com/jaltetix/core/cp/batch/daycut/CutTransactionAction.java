package tw.com.jaltetix.core.cp.batch.daycut;

import java.sql.Connection;

/**
 * DayCutTransction action.
 * 
 *
 */
public interface CutTransactionAction {

    /**
     * cutTransaction.
     * 
     * @param connection connection
     * @param tables table array
     * @param cutInfos array
     * @param batchDate batchdate
     * @param batchTime batchtime
     * @throws Exception Exception
     */
    void cutTransaction(Connection connection, String[] tables, Object[] cutInfos, String batchDate, String batchTime)
        throws Exception;

    /**
     * remarkSuccess.
     * 
     * @param connection connection
     * @param tables table array
     * @param txnInfos array
     * @param batchDate batchdate
     * @param batchTime batchtime
     * @throws Exception Exception
     */
    void remarkSuccess(Connection connection, String[] tables, Object[] txnInfos, String batchDate, String batchTime)
        throws Exception;

    /**
     * remarkFailure.
     * 
     * @param connection connection
     * @param tables table array
     * @param txnInfos array
     * @param batchDate batchdate
     * @param batchTime batchtime
     * @throws Exception Exception
     */
    void remarkFailure(Connection connection, String[] tables, Object[] txnInfos, String batchDate, String batchTime)
        throws Exception;

}
