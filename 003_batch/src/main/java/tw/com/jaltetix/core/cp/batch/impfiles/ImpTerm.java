/*
 * Imports terminal records from the file named TERM: each data line's string fields are copied
 * into instance fields, checked by the base class and by a merchant lookup, and then turned into
 * one insert or update statement for the terminal table. checkDataLine must run before
 * handleDataLine for the same line, because it reads the fields, sets the remap flag and loads the
 * merchant that the insert statement needs. Per-line state lives in instance fields, so one
 * instance handles one line at a time.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ErrorDescInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ImpFilesUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermPK;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * 端末機匯入程式(TERM)
 * </pre>
 *
 */
public class ImpTerm extends AbstractImpFile {
	private static Logger log = Logger.getLogger(ImpTerm.class);
	/**
	 * Relative path config/batch/impfiles/ImpTerm/spring.xml, built with the platform separator
	 * and resolved against the working directory.
	 */
	private static final String SPRING_PATH = new StringBuilder("config").append(File.separator).append("batch")
			.append(File.separator).append("impfiles").append(File.separator).append("ImpTerm").append(File.separator)
			.append("spring.xml").toString();
	
	/**
	 * Values of the current line, filled from field02 through field15 by remapDataLine; field01 is
	 * not read.
	 */
	protected String termId = "";
	protected String merchId = "";
	protected String storeCounterId = "";
	protected String ecrId = "";
	protected String status = "";
	protected String effectiveDate = "";
	protected String terminationDate = "";
	protected String termVendor = "";
	protected String termType = "";
	protected String ud1 = "";
	protected String ud2 = "";
	protected String ud3 = "";
	protected String ud4 = "";
	protected String ud5 = "";
	/**
	 * True once checkDataLine has mapped the current line, so later remapDataLine calls keep the
	 * values already read.
	 */
	private boolean remap = false;
	/**
	 * When true, every line becomes an insert, even if a terminal with the same merchant and
	 * terminal id already exists.
	 */
	private boolean insertOnly = false;// 是否僅進行insert;
	
	/**
	 * Merchant found by checkDataLine; its member id is copied into inserted rows.
	 */
	protected TbMerchInfo merchInfo = null;
	/**
	 * Existing terminal row for the current merchant and terminal id, or null when there is none;
	 * it decides between update and insert.
	 */
	protected TbTermInfo termInfo = null;
	
	public boolean isInsertOnly() {
		return this.insertOnly;
	}
	
	public void setInsertOnly(boolean insertOnly) {
		this.insertOnly = insertOnly;
	}
	
	/**
	 * 處理dataLine前之前置作業;<br> 
	 * 本程式無前置sqls，回傳null
	 */
	@Override
	public ExecuteSqlsInfo beforeHandleDataLine() throws Exception {
		return null;
	}
	
	
	/**
	 * Clears the cached merchant and terminal before reading a new line, so results from the
	 * previous line are not reused.
	 */
	protected void remapDataLine(DataLineInfo lineInfo) throws Exception {
		if (!remap) {
			merchInfo = null;
			termInfo = null;
			
			termId = (String) lineInfo.getFieldData("field02");
			merchId = (String) lineInfo.getFieldData("field03");
			storeCounterId = (String) lineInfo.getFieldData("field04");
			ecrId = (String) lineInfo.getFieldData("field05");
			status = (String) lineInfo.getFieldData("field06");
			effectiveDate = (String) lineInfo.getFieldData("field07");
			terminationDate = (String) lineInfo.getFieldData("field08");
			termVendor = (String) lineInfo.getFieldData("field09");
			termType = (String) lineInfo.getFieldData("field10");
			ud1 = (String) lineInfo.getFieldData("field11");
			ud2 = (String) lineInfo.getFieldData("field12");
			ud3 = (String) lineInfo.getFieldData("field13");
			ud4 = (String) lineInfo.getFieldData("field14");
			ud5 = (String) lineInfo.getFieldData("field15");
		}
	}
	
	/**
	 * Any query failure is logged and leaves merchInfo null, which checkDataLine then reports as a
	 * missing merchant.
	 */
	private void queryMerchInfo() {
		try {
			TbMerchMgr mgr = new TbMerchMgr(conn);
			merchInfo = mgr.querySingle(merchId);
		} catch(Exception ignore) {
			merchInfo = null;
			log.warn(new StringBuilder("queryMerchInfo merchId(").append(merchId)
					.append(") error:").append(ignore.getMessage()).toString(), ignore);
		}
	}
	
	@Override
	public List checkDataLine(DataLineInfo lineInfo) throws Exception {
		ErrorDescInfo descInfo = null;
		
		// Forces a fresh read of this line, then sets remap so the base check and handleDataLine
		// reuse the same values.
		remap = false;
		remapDataLine(lineInfo);
		remap = true;
		List descInfos = super.checkDataLine(lineInfo);
		// Lines that fail the base checks are returned before the merchant lookup, so they cause
		// no database query.
		if (descInfos.size() > 0) {
			log.info(new StringBuilder("checkDataLine:").append(descInfos).toString());
			
			return descInfos;
		}
		
		queryMerchInfo();
		if (merchInfo == null) {
			// Error 2710 is reported against field03, the merchant id column, with the merchant id
			// that was not found.
			descInfo = ImpFilesUtil.getErrorDescInfo("2710",
					lineInfo.getMappingInfo().getField("field03"), merchId);
			descInfos.add(descInfo);
		}
		
		log.info(new StringBuilder("checkDataLine:").append(descInfos).toString());
		
		return descInfos;
	}
	
	/**
	 * Builds a full row from the line; the member id comes from merchInfo, so the merchant lookup
	 * in checkDataLine must already have run.
	 */
	private String makeInsertTermSQL() {
		TbTermInfo info = new TbTermInfo();
		
		info.setMemId(merchInfo.getMemId());
		info.setMerchId(merchId);
		info.setTermId(termId);
		info.setStoreCounterId(storeCounterId);
		info.setEcrId(ecrId);
		info.setTermVendor(termVendor);
		info.setTermType(termType);
		info.setStatus(status);
		info.setEffectiveDate(effectiveDate);
		info.setTerminationDate(terminationDate);
		info.setUd1(ud1);
		info.setUd2(ud2);
		info.setUd3(ud3);
		info.setUd4(ud4);
		info.setUd5(ud5);
		
		return info.toInsertSQL();
	}
	
	/**
	 * Only non-empty line values overwrite the stored row. For example, a blank status keeps the
	 * status already stored. The merchant id and terminal id are the keys and are never changed.
	 */
	private String makeUpdateTermSQL() {
		if (!StringUtil.isEmpty(this.storeCounterId)) {
			termInfo.setStoreCounterId(this.storeCounterId);
		}
		if (!StringUtil.isEmpty(this.ecrId)) {
			termInfo.setEcrId(this.ecrId);
		}
		if (!StringUtil.isEmpty(this.termVendor)) {
			termInfo.setTermVendor(this.termVendor);
		}
		if (!StringUtil.isEmpty(this.termType)) {
			termInfo.setTermType(this.termType);
		}
		if (!StringUtil.isEmpty(this.status)) {
			termInfo.setStatus(this.status);
		}
		if (!StringUtil.isEmpty(this.effectiveDate)) {
			termInfo.setEffectiveDate(this.effectiveDate);
		}
		if (!StringUtil.isEmpty(this.terminationDate)) {
			termInfo.setTerminationDate(this.terminationDate);
		}
		if (!StringUtil.isEmpty(this.ud1)) {
			termInfo.setUd1(this.ud1);
		}
		if (!StringUtil.isEmpty(this.ud2)) {
			termInfo.setUd2(this.ud2);
		}
		if (!StringUtil.isEmpty(this.ud3)) {
			termInfo.setUd3(this.ud3);
		}
		if (!StringUtil.isEmpty(this.ud4)) {
			termInfo.setUd4(this.ud4);
		}
		if (!StringUtil.isEmpty(this.ud5)) {
			termInfo.setUd5(this.ud5);
		}
		
		return termInfo.toUpdateSQL();
	}
	
	/**
	 * Looks the row up by the composite key of merchant id and terminal id.
	 */
	private void queryTermInfo() throws Exception {
		TbTermPK pk = new TbTermPK();
		TbTermMgr mgr = new TbTermMgr(conn);
		
		pk.setMerchId(merchId);
		pk.setTermId(termId);
		termInfo = mgr.querySingle(pk);
	}
	
	@Override
	public List handleDataLine(DataLineInfo lineInfo) throws Exception {
		// remap is still true from checkDataLine, so this keeps the values mapped there.
		remapDataLine(lineInfo);
		List sqlsInfos = new ArrayList();
		ExecuteSqlsInfo sqlsInfo = null;
		
		
		queryTermInfo();
		
		sqlsInfo = new ExecuteSqlsInfo();
		// The statement runs without its own commit and with a savepoint.
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);
		// Insert-only mode skips the existence check, although queryTermInfo has already run.
		if (insertOnly) {
			sqlsInfo.addSql(makeInsertTermSQL());
		} else {
			if (termInfo != null) {
				sqlsInfo.addSql(makeUpdateTermSQL());
			} else {
				sqlsInfo.addSql(makeInsertTermSQL());
			}
		}
		sqlsInfos.add(sqlsInfo);
		log.info(new StringBuilder("handleDataLine:").append(sqlsInfos).toString());
		
		return sqlsInfos;
	}
	
	/**
	 * Builds a new Spring context on each call; the bean named impTerm must be an ImpTerm.
	 */
	public static ImpTerm getInstance() {
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		ImpTerm instance = (ImpTerm) apContext.getBean("impTerm");
		
		return instance;
	}
	
	public static void main(String args[]) {
		ImpTerm impTerm = null;
		
		try {
			File f = new File(SPRING_PATH);
			// The Spring configuration is optional; without the file, a plain instance with
			// default settings is used.
			if (f.exists() && f.isFile()) {
				impTerm = getInstance();
			} else {
				impTerm = new ImpTerm();
			}
			
			impTerm.setFileName("TERM");
			impTerm.run(args);
		} catch(Exception ignore) {
			log.warn(new StringBuilder("ImpTerm run fail:")
					.append(ignore.getMessage()).toString(), ignore);
			// Any failure ends the process with exit status 1 after logging.
			System.exit(1);
		}
	}
	
}
