/*
 * Handles one TB_CARD_BAL row, identified by card number, expiry date, bonus id and bonus dates,
 * whose quantity is negative. The "C" balance handler finds the minimum valid date range for the
 * batch date. The absolute bad quantity is applied there with transaction code 8967, then the
 * original row is set to zero. When the bonus type is "C", a balance-update header and detail are
 * also inserted. remarkSuccess and remarkFailure stamp the original row with the batch date and a
 * result code.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchJobException;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.core.cp.batch.util.beans.BalUpdateBean;
import tw.com.jaltetix.core.cp.batch.util.beans.BalUpdateDtlBean;
import tw.com.jaltetix.core.cp.common.balance.BalanceHandler;
import tw.com.jaltetix.core.cp.common.balance.BalanceHandlerFactory;
import tw.com.jaltetix.core.cp.common.balance.BonusBalanceInfo;
import tw.com.jaltetix.core.cp.common.misc.DateRange;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBadbonusTransferLogInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransDtlInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;

public class UpdateBadCardBalanceJob extends UpdateBadBalanceJob{
    /**
     * One handler is shared by all instances of this job.
     */
    private static final BalanceHandler handler=BalanceHandlerFactory.getBalanceHandler("C");
    private final TbCardBalInfo balance;

    public UpdateBadCardBalanceJob(TbTermBatchInfo terminalBatch,TbCardBalInfo balance){
        super(terminalBatch);
        this.balance=balance;
    }

    @Override
    protected TbBadbonusTransferLogInfo getTransferLog(Connection connection,String batchDate) throws Exception{
        // The key array is {card number, expiry date}, the same pair used in handleClosestBalance.
        DateRange newValidDateRange=handler.getMinValidDateRange(connection,balance.getBonusId(),batchDate,new String[]{balance.getCardNo(),balance.getExpiryDate()});
        TbBadbonusTransferLogInfo log=new TbBadbonusTransferLogInfo();
        log.setBalanceType(handler.getBalanceType());
        log.setBalanceId(balance.getCardNo());
        log.setExpiryDate(balance.getExpiryDate());
        log.setBonusId(balance.getBonusId());
        log.setOrigBonusSdate(balance.getBonusSdate());
        log.setOrigBonusEdate(balance.getBonusEdate());
        log.setNewBonusSdate(newValidDateRange.getStartDate());
        log.setNewBonusEdate(newValidDateRange.getEndDate());
        // The log stores the bad quantity as a positive number, so a balance of -30 is logged as
        // 30.
        log.setBadBonusQty(Math.abs(balance.getBalBonusQty().doubleValue()));
        return log;
    }

    @Override
    protected void preoperation(Connection connection,DateRange newBonusDateRange,String bonusBase) throws Exception{
        // Order matters. For a balance of -30, the handler first receives 30 on the new range, and
        // only then is the original row set to 0, using the unchanged in-memory balance.
        handleClosestBalance(connection,newBonusDateRange);
        handleOriginBalance(connection);
        // Balance-update rows are written only for bonus type "C"; for any other type, only the
        // balance handler and the zeroing step run.
        if("C".equals(bonusBase)){
            handleBalanceUpdate(connection,newBonusDateRange);
        }
    }

    private void handleOriginBalance(Connection connection) throws SQLException{
        // The where clause matches all five key columns, so only the original bad row is zeroed.
        String sql="update TB_CARD_BAL set BAL_BONUS_QTY=0 where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
        PreparedStatementUtils.executeUpdate(connection,sql,balance.getCardNo(),balance.getExpiryDate(),balance.getBonusId(),balance.getBonusSdate(),balance.getBonusEdate());
    }

    private void handleClosestBalance(Connection connection,DateRange range) throws Exception{
        // The quantity is sent as an absolute value with transaction code 8967, matching the
        // transaction detail.
        handler.update(connection,new BonusBalanceInfo(balance.getBonusId(),range,Math.abs(balance.getBalBonusQty().doubleValue())),"8967",new String[]{balance.getCardNo(),balance.getExpiryDate()});
    }

    /**
     * Returns the card's MEM_ID, which becomes the transaction's issuer.
     */
    private String getIssuer(Connection connection) throws SQLException{
        return PreparedStatementUtils.executeQuerySingleValue(connection,"select MEM_ID from TB_CARD where CARD_NO=? and EXPIRY_DATE=?",balance.getCardNo(),balance.getExpiryDate());
    }

    private String getRegionId(Connection connection) throws SQLException{
        String sql="select REGION_ID from TB_CARD where CARD_NO=? and EXPIRY_DATE=?";
        return PreparedStatementUtils.executeQuerySingleValue(connection,sql,balance.getCardNo(),balance.getExpiryDate());
    }

    private void handleBalanceUpdate(Connection connection,DateRange range) throws SQLException{
        // The header object is returned and passed into the detail bean, so both rows share the
        // same card, invoice number and batch data.
        TbBalUpdateInfo balanceUpdateInfo=insertBalanceUpdate(connection);
        insertBalanceUpdateDetail(connection,range,balanceUpdateInfo);
    }

    private TbBalUpdateInfo insertBalanceUpdate(Connection connection) throws SQLException{
        TbBalUpdateInfo info=new TbBalUpdateInfo();
        info.setCardNo(balance.getCardNo());
        info.setExpiryDate(balance.getExpiryDate());
        // Uses the same inherited invoice number that preoperation later puts on the transfer log.
        info.setLmsInvoiceNo(lmsInvoiceNumber);
        info.setBatchNo(terminalBatch.getBatchNo());
        info.setPCode("7917");
        // Transaction date and time come from the terminal batch's settlement date and time, not
        // from the batch date.
        info.setTxnDate(terminalBatch.getTermSettleDate());
        info.setTxnTime(terminalBatch.getTermSettleTime());
        BalUpdateBean bean=new BalUpdateBean();
        bean.setBalUpdateInfo(info);
        DBService.getDBService().sqlAction(bean.getInsertSql(),connection,false);
        return info;
    }

    private void insertBalanceUpdateDetail(Connection connection,DateRange range,TbBalUpdateInfo balanceUpdateInfo) throws SQLException{
        TbBalUpdateDtlInfo info=new TbBalUpdateDtlInfo();
        info.setBonusId(balance.getBonusId());
        // The detail row records the new range, not the original bonus dates.
        info.setBonusSdate(range.getStartDate());
        info.setBonusEdate(range.getEndDate());
        // Same positive quantity as the log and the handler update, for example 30 for -30.
        info.setBonusQty(Math.abs(balance.getBalBonusQty().doubleValue()));
        info.setStatus("0");
        info.setSign("M");
        BalUpdateDtlBean bean=new BalUpdateDtlBean();
        bean.setBalUpdateInfo(balanceUpdateInfo);
        bean.setBalUpdateDtlInfo(info);
        DBService.getDBService().sqlAction(bean.getInsertSql(),connection,false);
    }

    @Override
    protected TbTransInfo makeTransaction(Connection connection) throws Exception{
        // Starts from the base transaction with process code 7917 and adds the issuer, card number
        // and expiry date.
        TbTransInfo info=super.makeTransaction(connection);
        info.setIssMemId(getIssuer(connection));
        info.setCardNo(balance.getCardNo());
        info.setExpiryDate(balance.getExpiryDate());
        return info;
    }

    @Override
    protected TbTransDtlInfo makeTransactionDetail(Connection connection,DateRange range,String bonusBase) throws SQLException{
        TbTransDtlInfo info=new TbTransDtlInfo();
        info.setRegionId(getRegionId(connection));
        info.setBonusBase(bonusBase);
        info.setBalanceType("C");
        info.setBalanceId(balance.getCardNo());
        info.setCardNo(balance.getCardNo());
        info.setExpiryDate(balance.getExpiryDate());
        info.setTxnCode("8967");
        info.setBonusId(balance.getBonusId());
        info.setBonusSdate(range.getStartDate());
        info.setBonusEdate(range.getEndDate());
        info.setBonusQty(Math.abs(balance.getBalBonusQty().doubleValue()));
        return info;
    }

    @Override
    public void remarkSuccess(Connection connection,String batchDate) throws Exception{
        // 0000 marks success; remarkFailure uses 20A1 for the same row.
        remarkBalance(connection,batchDate,"0000");
    }

    @Override
    public void remarkFailure(Connection connection,String batchDate,BatchJobException batchJobException) throws Exception{
        remarkBalance(connection,batchDate,"20A1");
    }

    private void remarkBalance(Connection connection,String batchDate,String rcode) throws SQLException{
        // Matches on the original bonus dates, so the stamp lands on the row that was zeroed, not
        // on the row that received the quantity.
        String sql="update TB_CARD_BAL set BAD_BONUS_DATE=?,BAD_BONUS_RCODE=? where CARD_NO=? and EXPIRY_DATE=? and BONUS_ID=? and BONUS_SDATE=? and BONUS_EDATE=?";
        PreparedStatementUtils.executeUpdate(connection,sql,batchDate,rcode,balance.getCardNo(),balance.getExpiryDate(),balance.getBonusId(),balance.getBonusSdate(),balance.getBonusEdate());
    }

    @Override
    public String toString(){
        // Used for logging; it describes the job by the balance's primary key.
        return new StringBuilder("handle bad bonus for ").append(balance.toPK()).toString();
    }
}
