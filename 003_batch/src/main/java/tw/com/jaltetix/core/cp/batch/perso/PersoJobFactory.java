/*
 * Builds one PersoJob for each distinct card product and key version among detail rows with STATUS
 * '1'. init loads the PERSO output file definition and builds the output directory from the work
 * directory plus the definition's local path. It creates that directory and then calls the parent
 * init. makeBatchJob reads each cursor row and gives the job the shared file definition,
 * directory, perso file factory and naming strategy.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import tw.com.jaltetix.core.cp.batch.framework.generic.BatchJob;
import tw.com.jaltetix.core.cp.batch.framework.generic.CursorBatchJobFactory;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.info.TbBatchResultInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoPK;
import tw.com.jaltetix.service.db.mgr.TbFileInfoMgr;

/**製卡批次JOB產生類別
 *
 */
public class PersoJobFactory extends CursorBatchJobFactory{
	
	private final PersoFileFactory persoFileFactory;
	/**
	 * Default naming. setNamingStrategy affects only jobs made afterwards, because each job keeps
	 * the reference it was given.
	 */
	private PersoNamingStrategy namingStrategy = new XMLNamingStrategy();
	private TbFileInfoInfo fileInfo;
	private String filePath;

	public PersoJobFactory(PersoFileFactory persoFileFactory) {
		this.persoFileFactory = persoFileFactory;
	}
	
	@Override
	public void init(Connection conn, String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		// The fields that makeBatchJob uses are filled before the parent init runs.
		this.fileInfo = this.getPersoFileInfo(conn);
		// separatorsToSystem turns '/' or '\' into the platform separator; PersoJob appends the
		// file name straight to this path.
		this.filePath = FilenameUtils.separatorsToSystem(BatchUtil.getWorkDirectory()+fileInfo.getLocalPath());
		// Creates the directory and any missing parents.
		new File(this.filePath).mkdirs();
		super.init(conn, batchDate, tbBatchResultInfo);
	}

	private TbFileInfoInfo getPersoFileInfo(Connection conn) throws SQLException{
		TbFileInfoPK key = new TbFileInfoPK();
		// Looks the definition up by the fixed key PERSO with InOut 'O'.
		key.setFileName("PERSO");
		key.setInOut("O");
		TbFileInfoMgr mgr = new TbFileInfoMgr(conn);
		return mgr.querySingle(key);
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.generic.CursorBatchJobFactory#getSQL(java.lang.String, tw.com.jaltetix.service.db.info.TbBatchResultInfo)
	 */
	@Override
	protected String getSQL(String batchDate, TbBatchResultInfo tbBatchResultInfo) throws Exception {
		// DISTINCT yields one row, and so one job, per product and key version pair, however many
		// details share that pair.
		return "select distinct CARD_PRODUCT, KEY_VERSION from TB_PERSO_DTL where STATUS='1'";
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.generic.CursorBatchJobFactory#makeBatchJob(java.util.Map)
	 */
	@Override
	protected BatchJob makeBatchJob(Map<String, String> resultMap) throws Exception {
		// The columns are read by the names selected in getSQL.
		String cardProduct = resultMap.get("CARD_PRODUCT");
		String keyVersion = resultMap.get("KEY_VERSION");
		return new PersoJob(new PersoJobParameter(cardProduct, keyVersion, fileInfo, filePath), persoFileFactory, this.namingStrategy);
	}

	/**設定檔名命名規則,若未設定則採用預設值{@link XMLNamingStrategy}
	 * 
	 * @param namingStrategy
	 */
	public void setNamingStrategy(PersoNamingStrategy namingStrategy) {
		this.namingStrategy = namingStrategy;
	}

}
