/*
 * Runs the parameter download batch in one transaction. It reads every active parameter definition
 * (status '1'), passes them to the configured ParameterHandler with a null terminal list, and
 * commits only if the handler returns normally. SQL errors and version number overflows roll back
 * and are rethrown, the overflow after setting return code 2931; the connection is released in
 * every case. Both dataSource and parameterHandler must be set before process is called.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbTermParDefMgr;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * Parameter download processor.
 * 
 */
public class ParameterDownloadProcessor extends AbstractBatchBasic {
	/**
	 * Selects approved rows that were never generated, or whose generation date and time, joined
	 * as one string, sort before the approval date and time.
	 */
	public final static String GENDATE_CONDITION = "(aprv_date is not null and aprv_time is not null) and "
			+ "((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))";
	public final static String UPDATE_CONDITION = "aprv_date is not null and aprv_time is not null";

	private static final Logger LOG = Logger.getLogger(ParameterDownloadProcessor.class);

	private static final String VERSION_NUMBER_OVERFLOW_RCODE = "2931";

	/**
	 * Fixed when the processor is constructed, as the first 8 characters of the today string, so a
	 * run that crosses midnight keeps its start date.
	 */
	private String batchDate = DateUtil.getTodayString().substring(0, 8);

	private DataSource dataSource;

	private ParameterHandler parameterHandler;

	public ParameterDownloadProcessor() {
		super();
	}

	public ParameterDownloadProcessor(ParameterHandler parameterHandler) {
		super();
		this.parameterHandler = parameterHandler;
	}

	@Override
	public void process(String[] args) throws Exception {
		Connection connection = null;

		try {
			connection = dataSource.getConnection();
			// Auto-commit is off so that every insert and update the handler makes succeeds or
			// fails together.
			connection.setAutoCommit(false);

			parameterHandler.handle(connection, batchDate, getParameterDefines(connection), null);

			connection.commit();
		} catch (SQLException e) {
			LOG.warn("SQL exception when process parameter download", e);

			if (connection != null)
				connection.rollback();

			throw e;
		} catch (VersionNumberOverflowException e) {
			LOG.warn("Version number overflow exception", e);

			setRcode(VERSION_NUMBER_OVERFLOW_RCODE);

			connection.rollback();

			throw e;
		} finally {
			ReleaseResource.releaseDB(connection);
		}
	}

	/**
	 * Get parameter defines.
	 * 
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermParDefInfo> getParameterDefines(Connection connection) throws SQLException {
		Vector<TbTermParDefInfo> result = new Vector<TbTermParDefInfo>();
		new TbTermParDefMgr(connection).queryMultiple("status='1'", result);

		return result;
	}

	/**
	 * Set {@link #parameterHandler}.
	 * 
	 * @param parameterHandler
	 */
	public void setParameterHandler(ParameterHandler parameterHandler) {
		this.parameterHandler = parameterHandler;
	}

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
