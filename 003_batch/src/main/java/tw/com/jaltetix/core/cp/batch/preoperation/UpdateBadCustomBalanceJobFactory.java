/*
 * Finds customer balances that are negative, whose bonus ended before the batch date minus
 * getBadBonusDay days, and that have a row for the same region, customer and bonus still valid on
 * the batch date. Each such row becomes one UpdateBadCustomBalanceJob.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.util.Map;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchJob;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;

public class UpdateBadCustomBalanceJobFactory extends UpdateBadBalanceJobFactory{
    @Override
    protected String getSQL(String batchDate,TbBatchResultInfo tbBatchResultInfo) throws Exception{
        // The exists subquery requires a current row for the same region, customer and bonus, so a
        // bad balance with no valid target range is not selected.
        return new StringBuilder("select REGION_ID,CUST_ID,BONUS_ID,BONUS_SDATE,BONUS_EDATE,BAL_BONUS_QTY from TB_CUST_BAL c where BAL_BONUS_QTY<0 and BONUS_EDATE<'")
                .append(DateUtils.getPreviousDate(batchDate,getBadBonusDay()))
                .append("' and exists (select 1 from TB_CUST_BAL d where c.REGION_ID=d.REGION_ID and c.CUST_ID=d.CUST_ID and c.BONUS_ID=d.BONUS_ID and BONUS_EDATE>='")
                .append(batchDate)
                .append("')").toString();
    }

    @Override
    protected BatchJob makeBatchJob(Map<String,String> resultMap) throws Exception{
        TbCustBalInfo info=new TbCustBalInfo();
        info.setRegionId(resultMap.get("REGION_ID"));
        info.setCustId(resultMap.get("CUST_ID"));
        info.setBonusId(resultMap.get("BONUS_ID"));
        info.setBonusSdate(resultMap.get("BONUS_SDATE"));
        info.setBonusEdate(resultMap.get("BONUS_EDATE"));
        // A null or non-numeric BAL_BONUS_QTY throws while parsing, so no job is created for that
        // row.
        info.setBalBonusQty(Double.parseDouble(resultMap.get("BAL_BONUS_QTY")));
        return new UpdateBadCustomBalanceJob(terminalBatch,info);
    }
}
