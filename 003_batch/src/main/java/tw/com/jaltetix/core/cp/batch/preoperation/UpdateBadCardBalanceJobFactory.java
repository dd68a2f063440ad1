/*
 * Finds card balances that are negative, whose bonus ended before the batch date minus
 * getBadBonusDay days, and that have a row for the same card, expiry and bonus still valid on the
 * batch date. Each such row becomes one UpdateBadCardBalanceJob for the inherited terminal batch.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.util.Map;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchJob;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;

public class UpdateBadCardBalanceJobFactory extends UpdateBadBalanceJobFactory{
    @Override
    protected String getSQL(String batchDate,TbBatchResultInfo tbBatchResultInfo) throws Exception{
        // Dates are placed into the SQL as quoted literals and compared with BONUS_EDATE as text,
        // so the date format must match the column format.
        return new StringBuilder("select CARD_NO,EXPIRY_DATE,BONUS_ID,BONUS_SDATE,BONUS_EDATE,BAL_BONUS_QTY from TB_CARD_BAL c where BAL_BONUS_QTY<0 and BONUS_EDATE<'")
                .append(DateUtils.getPreviousDate(batchDate,getBadBonusDay()))
                .append("' and exists (select 1 from TB_CARD_BAL d where c.CARD_NO=d.CARD_NO and c.EXPIRY_DATE=d.EXPIRY_DATE and c.BONUS_ID=d.BONUS_ID and BONUS_EDATE>='")
                .append(batchDate)
                .append("')").toString();
    }

    @Override
    protected BatchJob makeBatchJob(Map<String,String> resultMap) throws Exception{
        TbCardBalInfo info=new TbCardBalInfo();
        info.setCardNo(resultMap.get("CARD_NO"));
        info.setExpiryDate(resultMap.get("EXPIRY_DATE"));
        info.setBonusId(resultMap.get("BONUS_ID"));
        info.setBonusSdate(resultMap.get("BONUS_SDATE"));
        info.setBonusEdate(resultMap.get("BONUS_EDATE"));
        // The quantity is parsed from its text form; a null or non-numeric value throws here,
        // before any job is built.
        info.setBalBonusQty(Double.parseDouble(resultMap.get("BAL_BONUS_QTY")));
        return new UpdateBadCardBalanceJob(terminalBatch,info);
    }
}
