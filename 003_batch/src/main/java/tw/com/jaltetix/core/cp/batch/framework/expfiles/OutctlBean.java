package tw.com.jaltetix.core.cp.batch.framework.expfiles;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;

/**
 *
 *Class Description: 輸出OUTCTL之處理．<br/>
 *Class Detail Description: OutctlBean當joinBean用．<br/>
 */
public class OutctlBean {

    // Logger
    private static Logger log = Logger.getLogger(OutctlBean.class);
    /** 關聯之BatchResultInfo */
    private TbBatchResultInfo batchResultInfo = null;
    /** 兩個檔案是否具有關聯性, TRUE具有, FALSE不具有 */
    private boolean related = false;
    /** outctlInfo */
    private TbOutctlInfo outctlInfo = null;
    /**
     * get batchResultInfo
     * @return TbBatchResultInfo
     */
    public TbBatchResultInfo getBatchResultInfo() {
        return batchResultInfo;
    }
    /**
     * set batchResultInfo
     * @param batchResultInfo - TbBatchResultInfo
     */
    public void setBatchResultInfo(final TbBatchResultInfo batchResultInfo) {
        this.batchResultInfo = batchResultInfo;
    }
    /**
     * get related
     * @return boolean
     */
    public boolean isRelated() {
        return related;
    }
    /**
     * set related
     * @param related - boolean
     */
    public void setRelated(final boolean related) {
        this.related = related;
    }
    /**
     * get outctlInfo
     * @return TbOutctlInfo
     */
    public TbOutctlInfo getOutctlInfo() {
        return outctlInfo;
    }
    /**
     * set outctlInfo
     * @param outctlInfo - TbOutctlInfo
     */
    public void setOutctlInfo(final TbOutctlInfo outctlInfo) {
        this.outctlInfo = outctlInfo;
    }
    /**
     *
     * 產生TbOutctlInfo值，並歸檔（組成joinBean）<br/>
     * @param  outctlInfo - 向TbOutctlInfo填入值的值  <br/>
     * @return TbOutctlInfo - outctlInfo<br/>
     * @exception IllegalArgumentException
     * <br/><b>NOTE:</b><br/>
     * related為true 但batchResultInfo為null. <br/>
     * outctlInfo為null. <br/>
     */
    public TbOutctlInfo makeOutctl(final TbOutctlInfo outctlInfo) {
        if (outctlInfo == null) {
            throw new IllegalArgumentException("outctlInfo is null!");
        }
        // Both checks run before the field is replaced, so a rejected call leaves the previously
        // stored outctlInfo in place.
        if (related) {
            if (batchResultInfo == null) {
                throw new IllegalArgumentException("related is true but batchResultInfo is null!");
            }
        }
        // 先clone 以避免汙染 outctlInfo
        this.outctlInfo = (TbOutctlInfo)outctlInfo.clone();
        // 如此 file 與 outctl 就會關聯
        if (related) {
            // Copying the batch's program name, start date and start time ties this OUTCTL record
            // to the batch result. The fields come from the clone, so the caller's object keeps
            // its own values. The returned object is the one this bean holds, so later changes to
            // it also change getOutctlInfo().
            this.outctlInfo.setProgramName(batchResultInfo.getProgramName());
            this.outctlInfo.setStartDate(batchResultInfo.getStartDate());
            this.outctlInfo.setStartTime(batchResultInfo.getStartTime());
        }
        return this.outctlInfo;
    }

    /**
     *
     * 將OutctlInfo資料寫入<br/>
     * @param  conn - Connection <br/>
     * @param isCommit - boolean <br/>
     * @param  outctlInfo - TbOutctlInfo <br/>
     * @return boolean - OUTCTL資料寫入結果<br/> true:SUCCESS, 失敗時拋出SQLException
     * @exception SQLException ,IllegalArgumentException
     * <br/><b>NOTE:</b><br/>
     * conn為null. <br/>
     * outctlInfo為null. <br/>
     */
    public boolean insertOutctl(final Connection conn, final boolean isCommit, final TbOutctlInfo outctlInfo) throws SQLException {
        if (conn == null) {
            throw new IllegalArgumentException("conn is null!");
        }
        if (outctlInfo == null) {
            throw new IllegalArgumentException("outctlInfo is null!");
        }
        boolean ret = false;
        try {
            // The manager works on the caller's connection, which is left open.
            TbOutctlMgr mgr = new TbOutctlMgr(conn);
            mgr.insert(outctlInfo);
            // When isCommit is false, the caller owns the transaction. Nothing is committed or
            // rolled back here, even on failure.
            if (isCommit) {
                conn.commit();
            }
            ret = true;
        }
        catch (Exception ignore) {
            ret = false;
            log.warn(new StringBuilder("insertOutctl fail:").append(ignore.getMessage()).toString(), ignore);
            // Every failure, runtime ones included, is rethrown as SQLException carrying only the
            // message. The original cause and stack trace appear only in the warning log. So this
            // method either returns true or throws.
            throw new SQLException(ignore.getMessage());
        }
        return ret;
    }

    /**
     * 修改資料庫OUTCTL資料<br/>
     *  @param  conn - Connection <br/>
     *  @param isCommit - boolean <br/>
     * @param  outctlInfo - TbOutctlInfo <br/>
     * @return boolean - OUTCTL資料修改結果<br/> true:SUCCESS, 失敗時拋出SQLException
     * @exception SQLException ,IllegalArgumentException
     * <br/><b>NOTE:</b><br/>
     * conn為null. <br/>
     * outctlInfo為null. <br/>
     */
     public boolean updateOutctl(final Connection conn, final boolean isCommit, final TbOutctlInfo outctlInfo) throws SQLException {
         if (conn == null) {
             throw new IllegalArgumentException("conn is null!");
         }
         if (outctlInfo == null) {
             throw new IllegalArgumentException("outctlInfo is null!");
         }
         boolean ret = false;
         try {
             TbOutctlMgr mgr = new TbOutctlMgr(conn);
             mgr.update(outctlInfo);
             // Same contract as insertOutctl: commit only on request, no rollback on failure.
             if (isCommit) {
                 conn.commit();
             }
             ret = true;
         }
         catch (Exception ignore) {
             ret = false;
             log.warn(new StringBuilder("updateOutctl fail:").append(ignore.getMessage()).toString(), ignore);
             throw new SQLException(ignore.getMessage());
         }
         return ret;
     }
}
