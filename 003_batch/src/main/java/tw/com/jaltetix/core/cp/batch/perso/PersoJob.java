/*
 * Produces the perso file for one card product and key version, and records it. action loads the
 * product and its detail rows with STATUS '1'. It finds the next sequence in TB_OUTCTL for the
 * member, file name and batch date, and names the file through the naming strategy. It then has
 * the factory write the file and inserts a TB_OUTCTL row. remarkSuccess marks cards, perso
 * settings and details using the file name that action stored, so it must run after action.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.core.cp.batch.framework.generic.GenericBatchJob;
import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbOutctlInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;
import tw.com.jaltetix.service.db.mgr.TbCardProductMgr;
import tw.com.jaltetix.service.db.mgr.TbOutctlMgr;
import tw.com.jaltetix.service.db.mgr.TbPersoDtlMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 製造卡批次job
 */
public class PersoJob extends GenericBatchJob{
	
	private final String cardProduct;
	private final String keyVersion;
	/**
	 * File definition shared by every job from one factory; its file name keys the TB_OUTCTL
	 * sequence and heads the generated name.
	 */
	private final TbFileInfoInfo fileInfo;
	private final String filePath;
	private final PersoFileFactory persoFactory;
	private final PersoNamingStrategy namingStrategy;
	/**
	 * Assigned only in action; before that, remarkSuccess and getFullFileName see null.
	 */
	private String fullFileName;

	public PersoJob(PersoJobParameter parameterObject, PersoFileFactory factory, PersoNamingStrategy namingStrategy) {
		this.cardProduct = parameterObject.cardProduct;
		this.keyVersion = parameterObject.keyVersion;
		this.fileInfo = parameterObject.fileInfo;
		this.filePath = parameterObject.filePath;
		this.persoFactory = factory;
		this.namingStrategy = namingStrategy;
	}

	@Override
	public void action(Connection conn, String batchDate) throws Exception {
		// The local cardProduct is the loaded row, while this.cardProduct stays the product code
		// used in the queries.
		TbCardProductInfo cardProduct = new TbCardProductMgr(conn).querySingle(this.cardProduct);
		List<TbPersoDtlInfo> persoDetails = this.getPersoDetails(conn);
		String serialNumber = this.getSerialNumber(conn, batchDate, cardProduct.getMemId());
		this.fullFileName = namingStrategy.getPersoFileName(this.fileInfo, cardProduct, batchDate, serialNumber);
		// filePath is joined to the name directly, so it must end with a separator; any existing
		// file of that name is deleted first.
		File f = new File(filePath+fullFileName);
		f.delete();
		this.persoFactory.makePerso(conn, cardProduct, persoDetails, filePath+fullFileName);
		// Runs after makePerso so the row can record the size of the written file.
		this.insertOutControl(conn, batchDate, cardProduct.getMemId(), serialNumber, persoDetails.size());
	}
	
	private String getSerialNumber(Connection conn, String batchDate, String memberId) throws SQLException{
		String sql = "select max(SEQNO) as SEQNO from TB_OUTCTL where MEM_ID=? and FILE_NAME=? and FILE_DATE=?";
		String maxSequence = PreparedStatementUtils.executeQuerySingleValue(conn, sql, memberId, fileInfo.getFileName(), batchDate);
		// If there is no earlier output for this member, file and date, the sequence starts at
		// '01'; otherwise a max of '07' becomes 8, formatted by int2String to length 2.
		if(StringUtil.isEmpty(maxSequence))
			return "01";
		else{
			return StringUtils.int2String(Integer.parseInt(maxSequence)+1, 2);
		}
	}
	
	private List<TbPersoDtlInfo> getPersoDetails(Connection conn) throws SQLException{
		Vector<TbPersoDtlInfo> result = new Vector<TbPersoDtlInfo>();
		TbPersoDtlMgr mgr = new TbPersoDtlMgr(conn);
		// Selects the same STATUS '1' rows that remarkSuccess later moves to '2'.
		mgr.queryMultiple("CARD_PRODUCT='"+this.cardProduct+"' and KEY_VERSION='"+this.keyVersion+"' and STATUS='1'", result);
		return result;
	}
	
	private void insertOutControl(Connection conn, String batchDate, String memberId, String serialNumber, int totalRecord) throws SQLException{
		TbOutctlInfo outControl = new TbOutctlInfo();
		outControl.setMemId(memberId);
		outControl.setFileName(this.fileInfo.getFileName());
		outControl.setFileDate(batchDate);
		outControl.setSeqno(serialNumber);
		outControl.setFileType("P");
		outControl.setWorkFlag("1");
		outControl.setTotRec(totalRecord);
		// Reads the size of the file that makePerso has already written.
		outControl.setFileSize(new File(filePath+fullFileName).length());
		outControl.setFullFileName(fullFileName);
		// Takes characters 4-5 of batchDate as the month and everything from 6 on as the day, so
		// batchDate is expected as year, month and day digits.
		outControl.setParMon(batchDate.substring(4, 6));
		outControl.setParDay(batchDate.substring(6));
		TbOutctlMgr mgr = new TbOutctlMgr(conn);
		mgr.insert(outControl);
	}
	
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.generic.GenericBatchJob#remarkSuccess(java.sql.Connection, java.lang.String)
	 */
	@Override
	public void remarkSuccess(Connection conn, String batchDate) throws Exception {
		//TB_CARD
		String sql = "update TB_CARD c set OUTFILE=?,STATUS=(select CARD_STATUS from TB_PERSO_DTL where CARD_NO=c.CARD_NO " +
				"and EXPIRY_DATE=c.EXPIRY_DATE and CARD_PRODUCT=? and KEY_VERSION=? and STATUS='1') where exists " +
				"(select 1 from TB_PERSO_DTL where CARD_NO=c.CARD_NO and EXPIRY_DATE=c.EXPIRY_DATE and CARD_PRODUCT=? and KEY_VERSION=? and STATUS='1')";
		// Only cards with a matching STATUS '1' detail, same card number and expiry date, are
		// updated; each gets the file name and that detail's CARD_STATUS. The exists clause keeps
		// other cards from having STATUS set to null by the subquery.
		PreparedStatementUtils.executeUpdate(conn, sql, this.fullFileName, this.cardProduct, this.keyVersion, this.cardProduct, this.keyVersion);
		//TB_PERSO_SETTING: 製卡完成者設定為2-製卡完成
		String updatePersoSetting = "update TB_PERSO_SETTING set STATUS='2' where STATUS='1'"
				+ " and (MEM_ID,PERSO_BATCH_NO) in (select MEM_ID,PERSO_BATCH_NO from TB_PERSO_DTL "
				+ "where CARD_PRODUCT=? and KEY_VERSION=? and STATUS='1')";
		// Finds member and perso batch pairs through the details still at STATUS '1' for this
		// product and key version.
		PreparedStatementUtils.executeUpdate(conn, updatePersoSetting, this.cardProduct, this.keyVersion);
		//TB_PERSO_DTL
		String updateDetail = "update TB_PERSO_DTL set STATUS='2',PERSO_FILENAME=?" +
				" where CARD_PRODUCT=? and KEY_VERSION=? and STATUS='1'";
		// Runs last because both earlier updates find their rows through details that are still in
		// STATUS '1'.
		PreparedStatementUtils.executeUpdate(conn, updateDetail, this.fullFileName, this.cardProduct, this.keyVersion);
	}

	@Override
	public String toString() {
		return "perso file for cardProduct="+this.cardProduct+" and keyVersion="+this.keyVersion;
	}

	public String getCardProduct() {
		return cardProduct;
	}

	public String getKeyVersion() {
		return keyVersion;
	}

	public String getFullFileName() {
		return fullFileName;
	}
}
