/*
 * Registers a terminal's parameter download in two tables. doAction first upserts the header row
 * in TB_TERM_PAR_DOWNLOAD from the version and total count held in ctx's parameters info. It then
 * appends one TB_TERM_PAR_LOG row for each parameter detail in ctx. Merchant and terminal ids and
 * the host date and time come from ctx, and every statement runs on the ctx connection.
 * doActionTest returns true, so the step always runs.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersDtl;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * 寫入下載參數相關TABLE<br>
 */
public class InsertParametersDownload implements IBizAction {


    private static final Logger logger = Logger.getLogger(InsertParametersDownload.class);



    /*
     * (non-Javadoc)
     *
     * @see
     * tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doAction(tw
     * .com.jaltetix.online.AbstractController,
     * tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
     */
    public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException,
            TxException {
        // getParametersInfo must be non-null here, since it is dereferenced twice.
        String paramVer = ctx.getParametersInfo().getParamVer();
        int totalCnt = ctx.getParametersInfo().getTotalCntOfParam();
        insertParametersDownload(ctx, paramVer, totalCnt);

        ParametersDtl[] paramDtlArray = ctx.getParametersDtl();
        insertParametersDownloadLog(ctx, paramVer, paramDtlArray);
    }



    /*
     * (non-Javadoc)
     *
     * @see
     * tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction#doActionTest
     * (tw.com.jaltetix.core.cp.online.loyalty.LMSContext)
     */
    public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
        return true;
    }



    /**
     * 寫入下載參數相關TABLE<br>
     *
     * TB_TERM_PAR_DOWNLOAD<br>
     *
     * @param ctx
     * @param hParamVer
     * @param hTotalCnt
     * @throws SQLException
     */
    protected void insertParametersDownload(LMSContext ctx, String hParamVer,
            int hTotalCnt) throws SQLException, TxException {
        String hostDate = ctx.getHostDate();
        String hostTime = ctx.getHostTime();
        String acqMemId = ctx.getAcquireInfo().getMemId();
        String merchId = ctx.getLmsMerchantId();
        String termId = ctx.getLmsTerminalId();

        // The update, keyed on merchant, terminal and version, resets STATUS to '0' and DW_RECNO
        // to '0000' and restamps the start date and time, so a repeated download of the same
        // version restarts it.
        String update_sql = "Update TB_TERM_PAR_DOWNLOAD " +
                "set ACQ_MEM_ID = ?, STATUS = '0', TTL_REC = ?, DW_RECNO = '0000'" +
                ", DW_SDATE = ?, DW_STIME = ? " +
                "where MERCH_ID = ? and TERM_ID = ? and VERNO = ?";
        Vector<String> params = new Vector<String>();
        params.add(acqMemId);
        params.add(Integer.toString(hTotalCnt));
        params.add(hostDate);
        params.add(hostTime);
        params.add(merchId);
        params.add(termId);
        params.add(hParamVer);
        SqlResult sr = DbUtil.sqlAction(update_sql, params, ctx.getConnection());
        // Zero updated rows means no header exists yet for this merchant, terminal and version, so
        // one is inserted.
        if (sr.getRecordCount() == 0) {
            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO TB_TERM_PAR_DOWNLOAD (");
            sql.append("ACQ_MEM_ID");
            sql.append(", MERCH_ID");
            sql.append(", TERM_ID");
            sql.append(", VERNO");
            sql.append(", STATUS");
            sql.append(", TTL_REC");
            sql.append(", DW_RECNO");
            sql.append(", DW_SDATE");
            sql.append(", DW_STIME");
            sql.append(") VALUES (?, ?, ?, ?, '0', ");
            // The total count is written into the SQL text instead of being bound; as an int it
            // adds only digits, leaving six placeholders for the six values added below.
            sql.append(hTotalCnt);
            sql.append(", '0000', ?, ?)");
            Vector<String> insertParams = new Vector<String>();
            insertParams.add(acqMemId);
            insertParams.add(merchId);
            insertParams.add(termId);
            insertParams.add(hParamVer);
            insertParams.add(hostDate);
            insertParams.add(hostTime);

            DbUtil.sqlAction(sql.toString(), insertParams, ctx.getConnection());
        }
    }



    /**
     * 將Host參數註冊至TB_TERM_PAR_LOG<br>
     *
     * TB_TERM_PAR_LOG<br>
     *
     * @param ctx
     * @param hParamVer
     * @param paramDtlArray
     * @throws SQLException
     */
    protected void insertParametersDownloadLog(LMSContext ctx, String hParamVer,
            ParametersDtl[] paramDtlArray) throws SQLException {
        // A null or empty array logs nothing.
        int loop = (paramDtlArray != null) ? paramDtlArray.length : 0;
        if (loop > 0) {
            String hostDate = ctx.getHostDate();
            String hostTime = ctx.getHostTime();
            String merchId = ctx.getLmsMerchantId();
            String termId = ctx.getLmsTerminalId();
            // The log is insert-only, so each download adds a fresh set of rows stamped with the
            // current host date and time rather than replacing earlier ones.
            String sqlCmd = "INSERT INTO TB_TERM_PAR_LOG (MERCH_ID,TERM_ID,DW_DATE,DW_TIME,VERNO,TAG,SERNO,VALUE) values (?,?,?,?,?,?,?,?)";
            for (int i = 0; i < loop; i++) {
                ParametersDtl paramDtl = paramDtlArray[i];
                // Null entries are skipped; for example, an array of three with one null writes
                // two rows.
                if (paramDtl != null) {
                    Vector<String> params = new Vector<String>();
                    params.add(merchId);
                    params.add(termId);
                    params.add(hostDate);
                    params.add(hostTime);
                    params.add(hParamVer);
                    params.add(paramDtl.getTag());
                    // Tag, serial number and value are bound in that order to the TAG, SERNO and
                    // VALUE columns.
                    params.add(paramDtl.getSerNo());
                    params.add(paramDtl.getValue());

                    DbUtil.sqlAction(sqlCmd, params, ctx.getConnection());
                }
            }
        }

    }
}
