/*
 * Deletes old terminal-parameter download rows from TB_TERM_PAR_VER as a batch handler. handle
 * sets keepDate to batchDate minus keepDay. getTerminals returns each merchant/terminal pair's
 * keepVersion-th newest distinct version, limited to pairs with older rows dated before keepDate.
 * handle then deletes that pair's rows dated before keepDate whose version is below the returned
 * one. Pairs with fewer than keepVersion distinct versions yield no row and are left alone.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandleResult;
import tw.com.jaltetix.core.cp.batch.framework.generic.BatchHandler;
import tw.com.jaltetix.core.cp.batch.util.DateUtils;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;

/**
 * 清理所有旧的终端参数下载记录，此处删除的条件是：<br/>
 * 同一商户下同一台终端，在给定日期之前下载过的、比最近给定版本数更旧的版本记录都应该被删除<br/>
 * 如果最近给定版本数之内的终端下载记录并未在《终端参数下载流水表》中存储满数据，那么也是不会进行任何清理操作的
 *
 */
public class TerminalParameterCleaner implements BatchHandler {

    private final int keepDay;

    private final int keepVersion;

    /**
     *
     * @param keepDay 保留天数，只清理早于 当前批次日期减去该天数 的记录
     * @param keepVersion 给定几个版本，此处如果是2，那么清理操作应该是删除 最近2个版本之前的所有 数据
     */
    public TerminalParameterCleaner(int keepDay, int keepVersion) {
        this.keepDay = keepDay;
        this.keepVersion = keepVersion;
    }

    @Override
    public BatchHandleResult handle(Connection connection, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
        // Example: keepVersion 2 and versions 7, 6 and 5 yield VERNO 6, so only version 5 and
        // older rows dated before keepDate are deleted.
        final String keepDate = DateUtils.getPreviousDate(batchDate, keepDay);

        for (Map<String, String> result : this.getTerminals(connection, keepDate)) {
            String sql = "delete from TB_TERM_PAR_VER where MERCH_ID=? and TERM_ID=? and SYS_DATE<? and VERNO<?";
            PreparedStatementUtils.executeUpdate(connection, sql, result.get("MERCH_ID"), result.get("TERM_ID"), keepDate, result.get("VERNO"));
        }

        // The same success result is returned regardless of rows affected; SQL exceptions reach
        // the caller.
        return BatchHandleResult.DEFAULT_SUCCESS_RESULT;
    }

    /**
     * 查询存在早于keepDate的更旧版本记录的终端（查询出来的为保留版本的最老版本号）
     */
    @SuppressWarnings("SqlResolve")
    private List<Map<String, String>> getTerminals(Connection connection, String keepDate) throws SQLException {
        // distinct makes repeated downloads of a version count once in the ranking, row_number
        // orders versions newest first, and exists limits the result to pairs that have something
        // to delete.
        String sql = "select MERCH_ID,TERM_ID,VERNO" +
                " from (" +
                "select MERCH_ID,TERM_ID,VERNO,row_number() over(partition by MERCH_ID,TERM_ID order by VERNO desc) as VERNO_ROWNUM" +
                " from (" +
                "select distinct MERCH_ID,TERM_ID,VERNO" +
                " from TB_TERM_PAR_VER" +
                ")" +
                ") v" +
                " where VERNO_ROWNUM=?" +
                " and exists (select 1 from TB_TERM_PAR_VER where MERCH_ID=v.MERCH_ID and TERM_ID=v.TERM_ID and VERNO<v.VERNO and SYS_DATE<?)";

        return PreparedStatementUtils.executeQuery(connection, sql, keepVersion, keepDate);
    }
}
