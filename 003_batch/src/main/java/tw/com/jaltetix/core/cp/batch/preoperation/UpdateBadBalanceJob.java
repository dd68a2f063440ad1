/*
 * Moves one negative ("bad") bonus balance onto a new validity date range and records the move as
 * a one-detail transaction plus a transfer log row. preoperation asks the subclass for the log,
 * which carries the new date range. It then looks up the bonus type, builds and keeps the
 * transaction detail, and lets the subclass change the balances. Only after all of that does it
 * stamp and insert the log. makeTransactionDetails returns the stored detail, so it must be called
 * after preoperation.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.core.cp.common.misc.DateRange;
import tw.com.jaltetix.service.db.info.TbBadbonusTransferLogInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;
import tw.com.jaltetix.service.db.mgr.TbBadbonusTransferLogMgr;

public abstract class UpdateBadBalanceJob extends PreoperationJob {
    /**
     * Set only in preoperation and read by makeTransactionDetails; it is null until preoperation
     * has run.
     */
    private TbTransDtlInfo detail;

    public UpdateBadBalanceJob(TbTermBatchInfo terminalBatch){
        super(terminalBatch);
    }

    @Override
    protected void preoperation(Connection connection,String batchDate) throws Exception{
        TbBadbonusTransferLogInfo log=getTransferLog(connection,batchDate);
        String bonusBase=bonusBase(connection,log.getBonusId());
        DateRange newBonusDateRange=new DateRange(log.getNewBonusSdate(),log.getNewBonusEdate());
        // The detail is built before the subclass changes any balance, so any lookups it makes see
        // the rows as they were before this job.
        detail=makeTransactionDetail(connection,newBonusDateRange,bonusBase);
        preoperation(connection,newBonusDateRange,bonusBase);
        // The log is inserted last, so it is written only if every earlier step finished without
        // throwing.
        log.setTransLmsInvoiceNo(lmsInvoiceNumber);
        new TbBadbonusTransferLogMgr(connection).insert(log);
    }

    /**
     * Returns the bonus's BONUS_TYPE. It is passed on as bonusBase to both makeTransactionDetail
     * and the subclass preoperation.
     */
    protected String bonusBase(Connection connection,String bonusId) throws SQLException{
        String sql="select BONUS_TYPE from TB_BONUS where BONUS_ID=?";
        return PreparedStatementUtils.executeQuerySingleValue(connection,sql,bonusId);
    }

    protected abstract TbBadbonusTransferLogInfo getTransferLog(Connection connection,String batchDate) throws Exception;
    protected abstract void preoperation(Connection connection,DateRange newDateRange,String bonusBase) throws Exception;

    @Override
    protected TbTransInfo makeTransaction(Connection connection) throws Exception{
        TbTransInfo info=new TbTransInfo();
        // Every transaction built here carries process code 7917; subclasses may call this and add
        // their own key fields.
        info.setPCode("7917");
        return info;
    }

    @Override
    protected Collection<TbTransDtlInfo> makeTransactionDetails(Connection connection) throws Exception{
        return Arrays.asList(detail);
    }

    protected abstract TbTransDtlInfo makeTransactionDetail(Connection connection,DateRange newDateRange,String bonusBase) throws Exception;
}
