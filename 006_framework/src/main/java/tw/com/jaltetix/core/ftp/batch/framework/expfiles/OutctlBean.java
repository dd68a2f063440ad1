/*
 * Builds TB_OUTCTL records for the current batch run and inserts or updates them on a connection
 * the caller supplies. makeOutctl clones a template record and, when related is true, overwrites
 * the program name, start date and start time with values from batchResultInfo. The finished
 * record is stored in outctlInfo and returned. If related is set to true, setBatchResultInfo must
 * be called before makeOutctl, or makeOutctl throws. insertOutctl and updateOutctl ignore the
 * bean's state: they use only their arguments, commit if asked, and turn any failure into an
 * SQLException.
 */
package tw.com.jaltetix.core.ftp.batch.framework.expfiles;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;

/**
 * 描述当次批次要产生的Outctl记录的数据Bean.
 * <pre>
 * <b>功能描述</b>
 * 描述当次批次要产生的Outctl记录的数据Bean.将Outctl表中相关字段的操作封装到本类中
 * </pre>
 *
 */
public class OutctlBean {
    /**
     *log.
     */
    private static Logger log = Logger.getLogger(OutctlBean.class);

    /**
     * Supplies the program name, start date and start time that makeOutctl copies into the record.
     * It may stay null only while related is false.
     */
    private TbBatchResultInfo batchResultInfo = null;

    private boolean related = false;
	 /**
	  * Replaced on each makeOutctl call by the new clone, so it always holds the record that was
	  * built last.
	  */
	 private TbOutctlInfo           outctlInfo = null;

    /**
     * 取得批次运行的相关信息.
     * @return 批次运行的相关信息
     */
    public TbBatchResultInfo getBatchResultInfo() {
        return batchResultInfo;
    }

    /**
     * 设置批次运行的相关信息.
     * @param batchResultInfo 批次运行的相关信息
     */
    public void setBatchResultInfo(TbBatchResultInfo batchResultInfo) {
        this.batchResultInfo = batchResultInfo;
    }

    /**
     * 是否与批次运行有关.
     * @return 是否与批次运行有关
     */
    public boolean isRelated() {
        return related;
    }

    /**
     * 设置本批次所产生的Outctl所对应的数据产生是否与批次运行有关.
     * <p>
     * 如果设为true需要通过setBatchResultInfo来提供批次相关信息
     * @param related 是否与批次运行有关
     * @see #setBatchResultInfo(TbBatchResultInfo)
     */
    public void setRelated(boolean related) {
        this.related = related;
    }

	/**
	 * Outctl存储的信息.
	 * @return Outctl存储的信息
	 */
	public TbOutctlInfo getOutctlInfo() {
		return outctlInfo;
	}

	/**
	 * Outctl存储的信息.
	 * @param outctlInfo Outctl存储的信息
	 */
	public void setOutctlInfo(TbOutctlInfo outctlInfo) {
		this.outctlInfo = outctlInfo;
	}

    /**
     * 依照批次运行传入的信息配合已取得的部分必要数据产生本批次运行中产生的的Outctl记录的数据.
     * <p>
     *  cloneOutctlInfo是本批次产生的大部份确定的Outctl字段的值
     * @param cloneOutctlInfo 本批次产生的大部份确定的Outctl字段的值
     * @return Outctl产生的数据
     * @throws IllegalArgumentException 如果cloneOutctlInfo为null，或当related为true时相关信息未给
     * 出警告
     */
    public TbOutctlInfo makeOutctl(TbOutctlInfo cloneOutctlInfo) {
        if (cloneOutctlInfo == null) {
            throw new IllegalArgumentException("outctlInfo is null!");
        }

        // Both arguments are checked before the clone, so a rejected call leaves the previously
        // built outctlInfo unchanged.
        if ((related) && (batchResultInfo == null)) {
            throw new IllegalArgumentException(
                    "related is true but batchResultInfo is null!");
        }

        //copy
        outctlInfo = (TbOutctlInfo) cloneOutctlInfo.clone();

        // Only these three fields are replaced. Every other field keeps the template's value, so a
        // non-related record is just the clone.
        if (related) {
            //related==true时以批次信息赋值
            outctlInfo.setProgramName(batchResultInfo.getProgramName());

            outctlInfo.setStartDate(batchResultInfo.getStartDate());

            outctlInfo.setStartTime(batchResultInfo.getStartTime());
        }

        return outctlInfo;
    }

    /**
     * 对数据库连接作insert TB_OUTCTL表的操作.
     * @param isCommit  是否要提交事务
     * @param conn 数据库连接
     * @param info insert TB_OUTCTL数据的记录信息
     * @return insert成功或失败
     * @throws SQLException 执行异常
     * @throws IllegalArgumentException 如果conn或info为null，给出警告
     */
    public boolean insertOutctl(Connection conn, boolean isCommit,
            TbOutctlInfo info) throws SQLException {
        if (conn == null) {
            throw new IllegalArgumentException("conn is null!");
        }

        if (info == null) {
            throw new IllegalArgumentException("outctlInfo is null!");
        }

        // On success the method returns true. Every failure leaves by exception, so callers never
        // see false.
        boolean ret = false;

        try {
            TbOutctlMgr mgr = new TbOutctlMgr(conn);

            mgr.insert(info);

            // When isCommit is false, the transaction belongs to the caller, who must commit or
            // roll back the insert.
            if (isCommit) {
                //提交事务
                conn.commit();
            }

            ret = true;
        } catch (Exception ignore) {
            ret = false;

            log.warn("insertOutctl fail:" + ignore.getMessage(), ignore);

            // Any exception, including runtime ones from the manager, is rethrown as an
            // SQLException that carries only the message. The full stack trace is logged just
            // above.
            throw new SQLException(ignore.getMessage());
        }

        return ret;
    }
    
    /**
     * 对数据库连接作update TB_OUTCTL表的操作.
     * @param isCommit  是否要提交事务
     * @param conn 数据库连接
     * @param info update TB_OUTCTL数据的记录信息
     * @return update成功或失败
     * @throws SQLException 执行异常
     * @throws IllegalArgumentException 如果conn或info为null，给出警告
     */
    public boolean updateOutctl(Connection conn, boolean isCommit,
            TbOutctlInfo info) throws SQLException {
        if (conn == null) {
            throw new IllegalArgumentException("conn is null!");
        }

        if (info == null) {
            throw new IllegalArgumentException("outctlInfo is null!");
        }

        boolean ret = false;

        try {
            TbOutctlMgr mgr = new TbOutctlMgr(conn);

            // Mirrors insertOutctl: the same argument checks, the same optional commit and the
            // same conversion of failures to SQLException.
            mgr.update(info);

            if (isCommit) {
                //提交事务
                conn.commit();
            }

            ret = true;
        } catch (Exception ignore) {
            ret = false;

            log.warn("updateOutctl fail:" + ignore.getMessage(), ignore);

            throw new SQLException(ignore.getMessage());
        }

        return ret;
    }
}
