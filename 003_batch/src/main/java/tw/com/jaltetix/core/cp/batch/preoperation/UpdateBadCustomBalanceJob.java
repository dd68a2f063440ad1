/*
 * Does the same work as the card job, but for a TB_CUST_BAL row keyed by region id and customer
 * id, using the "U" balance handler. It applies the absolute bad quantity on the minimum valid
 * date range with code 8967, then zeros the original row. It never writes balance-update rows,
 * whatever the bonus type. It does not override makeTransaction, so the transaction carries only
 * process code 7917 from the base class.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchJobException;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.core.cp.common.balance.BalanceHandler;
import tw.com.jaltetix.core.cp.common.balance.BalanceHandlerFactory;
import tw.com.jaltetix.core.cp.common.balance.BonusBalanceInfo;
import tw.com.jaltetix.core.cp.common.misc.DateRange;
import tw.com.jaltetix.service.db.info.TbBadbonusTransferLogInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;

public class UpdateBadCustomBalanceJob extends UpdateBadBalanceJob{
    private static final BalanceHandler handler=BalanceHandlerFactory.getBalanceHandler("U");
    private final TbCustBalInfo balance;

    public UpdateBadCustomBalanceJob(TbTermBatchInfo terminalBatch,TbCustBalInfo balance){
        super(terminalBatch);
        this.balance=balance;
    }

    @Override
    protected TbBadbonusTransferLogInfo getTransferLog(Connection connection,String batchDate) throws Exception{
        // The key array is {region id, customer id}, the same pair used in handleClosestBalance.
        DateRange newValidDateRange=handler.getMinValidDateRange(connection,balance.getBonusId(),batchDate,new String[]{balance.getRegionId(),balance.getCustId()});
        TbBadbonusTransferLogInfo log=new TbBadbonusTransferLogInfo();
        // Unlike the card log, this log sets a region id and no expiry date.
        log.setRegionId(balance.getRegionId());
        log.setBalanceType(handler.getBalanceType());
        log.setBalanceId(balance.getCustId());
        log.setBonusId(balance.getBonusId());
        log.setOrigBonusSdate(balance.getBonusSdate());
        log.setOrigBonusEdate(balance.getBonusEdate());
        log.setNewBonusSdate(newValidDateRange.getStartDate());
        log.setNewBonusEdate(newValidDateRange.getEndDate());
        // The quantity is logged as positive: -12 is logged as 12.
        log.setBadBonusQty(Math.abs(balance.getBalBonusQty().doubleValue()));
        return log;
    }

    @Override
    protected void preoperation(Connection connection,DateRange newBonusDateRange,String bonusBase) throws Exception{
        // The new range receives the quantity before the original row is zeroed. bonusBase is not
        // used in this variant.
        handleClosestBalance(connection,newBonusDateRange);
        handleOriginBalance(connection);
    }

    private void handleOriginBalance(Connection connection) throws SQLException{
        // All five key columns must match, so only the original bad row becomes 0.
        String sql="update TB_CUST_BAL set BAL_BONUS_QTY=0 where REGION_ID=? and CUST_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
        PreparedStatementUtils.executeUpdate(connection,sql,balance.getRegionId(),balance.getCustId(),balance.getBonusId(),balance.getBonusSdate(),balance.getBonusEdate());
    }

    private void handleClosestBalance(Connection connection,DateRange range) throws Exception{
        // Same absolute quantity and transaction code 8967 as the transaction detail.
        handler.update(connection,new BonusBalanceInfo(balance.getBonusId(),range,Math.abs(balance.getBalBonusQty().doubleValue())),"8967",new String[]{balance.getRegionId(),balance.getCustId()});
    }

    @Override
    protected TbTransDtlInfo makeTransactionDetail(Connection connection,DateRange range,String bonusBase) throws Exception{
        TbTransDtlInfo info=new TbTransDtlInfo();
        // The region comes straight from the balance row, with no extra query.
        info.setRegionId(balance.getRegionId());
        info.setBonusBase(bonusBase);
        // Unlike the card detail, this detail sets no card number or expiry date.
        info.setBalanceType("U");
        info.setBalanceId(balance.getCustId());
        info.setTxnCode("8967");
        info.setBonusId(balance.getBonusId());
        info.setBonusSdate(range.getStartDate());
        info.setBonusEdate(range.getEndDate());
        info.setBonusQty(Math.abs(balance.getBalBonusQty().doubleValue()));
        return info;
    }

    @Override
    public void remarkSuccess(Connection connection,String batchDate) throws Exception{
        // 0000 marks success; 20A1 marks failure.
        remarkBalance(connection,batchDate,"0000");
    }

    @Override
    public void remarkFailure(Connection connection,String batchDate,BatchJobException batchJobException) throws Exception{
        remarkBalance(connection,batchDate,"20A1");
    }

    private void remarkBalance(Connection connection,String batchDate,String rcode) throws SQLException{
        // Keyed by the original bonus dates, so the stamp lands on the zeroed row.
        String sql="update TB_CUST_BAL set BAD_BONUS_DATE=?,BAD_BONUS_RCODE=? where REGION_ID=? and CUST_ID=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
        PreparedStatementUtils.executeUpdate(connection,sql,batchDate,rcode,balance.getRegionId(),balance.getCustId(),balance.getBonusId(),balance.getBonusSdate(),balance.getBonusEdate());
    }

    @Override
    public String toString(){
        // Used for logging; it describes the job by the balance's primary key.
        return new StringBuilder("handle bad bonus for ").append(balance.toPK()).toString();
    }
}
