/*
 * Imports a detail file in which each line names a program (award or redemption) and a target
 * card, account or customer, checks each line against the database, and turns each line into one
 * insert into TB_PROG_APPOINTLIST. Values parsed from a line and rows looked up for it are kept in
 * instance fields that checkDataLine and handleDataLine share. The remap flag makes checkDataLine
 * do the parsing and lookups, so a following handleDataLine for the same line reuses them instead
 * of re-reading the fields. Running handleDataLine without checkDataLine first would reset
 * regionId and the stripped ids to empty. main builds the instance from a Spring file and hands
 * control to the inherited run.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ErrorDescInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ImpFilesUtil;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.info.TbAcctInfo;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbProgAppointListInfo;
import tw.com.jaltetix.service.db.info.TbRedeemProgInfo;
import tw.com.jaltetix.service.db.mgr.TbAcctMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * Per-line state lives in instance fields, so one instance handles one line at a time.
 */
public class ImpProgList extends AbstractImpFile {

	private static Logger log = Logger.getLogger(ImpProgList.class);
	
	/**
	 * Relative path config/batch/impfiles/ImpProgList/spring.xml, which
	 * FileSystemXmlApplicationContext resolves against the working directory.
	 */
	private static final String SPRING_PATH = new StringBuilder(
			"config").append(File.separator).append("batch").append(
				File.separator).append("impfiles").append(File.separator).append(
					"ImpProgList").append(File.separator).append("spring.xml").toString();
	
	/**
	 * Set by main from the date system property, or from today when that is empty.
	 */
	protected String batchDate = "";
	
	// DetailFile Mapping Fields
	protected String progId = "";
	
	/**
	 * "C", "A" or "U" choose whether the card, account or customer is checked and how the list id
	 * is built. Any other value skips those checks, and no list id is set.
	 */
	protected String balanceType = "";
	
	protected String cardNo = "";
	
	protected String expiryDate = "";
	
	/**
	 * Read from field06. When a card is found it is replaced by the card's account id.
	 */
	protected String acctId = "";
	
	/**
	 * Read from field07. When a card is found it is replaced by the card's customer id.
	 */
	protected String custId = "";
	
	// remap 相關資料
	protected String regionId = "";
	
	// 作為 checkDataLine 與 handleDataLine method 之間資料 remap 用
	private boolean remap = false;
	
	// 其他相關資料
	protected TbAwardProgInfo awardProgInfo = null;
	
	/**
	 * At most one of this and awardProgInfo may be non-null. If both are found, checkDataLine
	 * throws.
	 */
	protected TbRedeemProgInfo redeemProgInfo = null;
	
	/**
	 * Filled by queryCardInfo. It stays null when no card matches or the query fails.
	 */
	protected TbCardInfo cardInfo = null;
	
	protected TbAcctInfo acctInfo = null;
	
	protected TbCustInfo custInfo = null;
	
	// RegionId 須自 2 參數自行設定
	private int acctRegionIdStart = 0;
	
	/**
	 * The width acctRegionIdEnd - acctRegionIdStart must be 1 to 8, or checkDataLine throws when
	 * it has to cut the region out of acctId.
	 */
	private int acctRegionIdEnd = 8;
	
	/**
	 * Same 1-to-8 width rule as for the account bounds, used for customer ids.
	 */
	private int custRegionIdStart = 0;
	
	private int custRegionIdEnd = 8;
	
	// 去掉 regionId 後的 acctId / custId
	protected String realAcctId = "";
	
	/**
	 * custId with the first occurrence of regionId removed. It is used for the customer lookup and
	 * the list id.
	 */
	protected String realCustId = "";
	
	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}
	
	public int getAcctRegionIdEnd() {
		return acctRegionIdEnd;
	}

	public void setAcctRegionIdEnd(int acctRegionIdEnd) {
		this.acctRegionIdEnd = acctRegionIdEnd;
	}

	public int getAcctRegionIdStart() {
		return acctRegionIdStart;
	}

	public void setAcctRegionIdStart(int acctRegionIdStart) {
		this.acctRegionIdStart = acctRegionIdStart;
	}

	public int getCustRegionIdEnd() {
		return custRegionIdEnd;
	}

	public void setCustRegionIdEnd(int custRegionIdEnd) {
		this.custRegionIdEnd = custRegionIdEnd;
	}

	public int getCustRegionIdStart() {
		return custRegionIdStart;
	}

	public void setCustRegionIdStart(int custRegionIdStart) {
		this.custRegionIdStart = custRegionIdStart;
	}

	/**
	 * <pre>
	 * 處理資料前, 需做之動作
	 * </pre>
	 */
	@Override
	public ExecuteSqlsInfo beforeHandleDataLine() throws Exception {
		// No statements are prepared before the lines are processed.
		return null;
	}
	
	/**
	 * <pre>
	 * 將 DataLine 作需要的 remap
	 *     1.remap 主要作用為將程式中所會到的 field 作 remap
	 *       有些 DetailFile 所定義出來的 field 與程式中實際所用到的 field, 常常會不同
	 *       並做後續之程式中所有使用到欄位皆由 remap 後結果作使用
	 *     2.已 remap 過時不會重新讀取
	 * </pre>
	 * 
	 * @param lineInfo
	 * @throws Exception
	 */
	protected void remapDataLine(DataLineInfo lineInfo) throws Exception {
		// When remap is true, the values computed in checkDataLine are kept, including acctId or
		// custId replaced from the card. Otherwise every derived field is cleared so nothing
		// carries over from the previous line.
		if ( !remap ) {
			regionId = "";
			awardProgInfo = null;
			redeemProgInfo = null;
			cardInfo = null;
			acctInfo = null;
			custInfo = null;
			realAcctId = "";
			realCustId = "";
			
			progId = (String) lineInfo.getFieldData("field02");
			balanceType = (String) lineInfo.getFieldData("field03");
			cardNo = (String) lineInfo.getFieldData("field04");
			expiryDate = (String) lineInfo.getFieldData("field05");
			// 先將 expiryDate 正規化, 以利後續 check 使用
			expiryDate = DateUtil.normalizeDate(expiryDate);
			lineInfo.getFieldData().put("field05", expiryDate);
			acctId = (String) lineInfo.getFieldData("field06");
			custId = (String) lineInfo.getFieldData("field07");

		}
	}

	/**
	 * Query CardInfo with cardNo, expiryDate
	 */
	private void queryCardInfo() {
		// Only cards whose STATUS is one of the three listed codes match. The values are quoted
		// through StringUtil.toSqlValueWithSQuote.
		StringBuffer where = new StringBuffer();
		where.append(new StringBuilder("CARD_NO = ").append(
				StringUtil.toSqlValueWithSQuote(cardNo)).toString());
		where.append(" AND ");
		where.append(new StringBuilder("EXPIRY_DATE = ").append(
				StringUtil.toSqlValueWithSQuote(expiryDate)).toString());
		where.append(" AND ");
		where.append("STATUS IN ('1', '2', '3')");
		
		try {
			Vector results = new Vector();
			TbCardMgr mgr = new TbCardMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			// The first row is used. Extra rows only cause a warning.
			if ( results.size() >= 1 ) {
				cardInfo = (TbCardInfo) results.get(0);
			}
			if ( results.size() > 1 ) {
				log.warn(new StringBuilder("queryCardInfo has multiple(").append(
					results.size()).append(")!").toString());
			}
		} catch (Exception ignore) {
			// A failed query counts as not found, so the caller reports error 2710 rather than
			// aborting.
			cardInfo = null;
			log.warn(new StringBuilder("queryCardInfo error:").append(
					ignore.getMessage()).toString());
		}
	}
	
	/**
	 * Query AcctInfo with regionId, realAcctId
	 */
	private void queryAcctInfo() {
		// Uses the regionId and realAcctId that checkDataLine has already worked out.
		StringBuffer where = new StringBuffer();
		where.append(new StringBuilder("REGION_ID = ").append(
				StringUtil.toSqlValueWithSQuote(regionId)).toString());
		where.append(" AND ");
		where.append(new StringBuilder("ACCT_ID = ").append(
				StringUtil.toSqlValueWithSQuote(realAcctId)).toString());
		
		try {
			Vector results = new Vector();
			TbAcctMgr mgr = new TbAcctMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			if ( results.size() >= 1 ) {
				acctInfo = (TbAcctInfo) results.get(0);
			}
			if ( results.size() > 1 ) {
				log.warn(new StringBuilder("queryAcctInfo has multiple(").append(
					results.size()).append(")!").toString());
			}
		} catch (Exception ignore) {
			// A failure counts as no account.
			acctInfo = null;
			log.warn(new StringBuilder("queryAcctInfo error:").append(
					ignore.getMessage()).toString());
		}
	}

	/**
	 * Query CustInfo with regionId, realCustId
	 */
	private void queryCustInfo() {
		// Uses regionId and realCustId, which must be computed first.
		StringBuffer where = new StringBuffer();
		where.append(new StringBuilder("REGION_ID = ").append(
				StringUtil.toSqlValueWithSQuote(regionId)).toString());
		where.append(" AND ");
		where.append(new StringBuilder("CUST_ID = ").append(
				StringUtil.toSqlValueWithSQuote(realCustId)).toString());
		
		try {
			Vector results = new Vector();
			TbCustMgr mgr = new TbCustMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			if ( results.size() >= 1 ) {
				custInfo = (TbCustInfo) results.get(0);
			}
			if ( results.size() > 1 ) {
				log.warn(new StringBuilder("queryCustInfo has multiple(").append(
					results.size()).append(")!").toString());
			}
		} catch (Exception ignore) {
			// A failure counts as no customer.
			custInfo = null;
			log.warn(new StringBuilder("queryCustInfo error:").append(
					ignore.getMessage()).toString());
		}
	}

	private void queryAwardProgInfo() {
		try {
			// A lookup failure counts as an unknown program.
			awardProgInfo = Layer2Util.getAwardProg(conn, progId);
		} catch (Exception ignore) {
			awardProgInfo = null;
			log.warn(new StringBuilder("queryAwardProgInfo error:").append(
					ignore.getMessage()).toString());
		}
	}
	
	private void queryRedeemProgInfo() {
		try {
			// A lookup failure counts as an unknown program.
			redeemProgInfo = Layer2Util.getRedeemProg(conn, progId);
		} catch (Exception ignore) {
			redeemProgInfo = null;
			log.warn(new StringBuilder("queryRedeemProgInfo error:").append(
					ignore.getMessage()).toString());
		}
	}

	/**
	 * <pre>
	 * 檢查 DataLine 的 List 主要用來檢查是否符合規定
	 * </pre>
	 * 
	 * @param lineInfo
	 * @return 錯誤資訊 ErrorDescInfo 的 List
	 * @throws Exception
	 */
	@Override
	public List checkDataLine(DataLineInfo lineInfo) throws Exception {
		// Clearing the flag makes remapDataLine read this line fresh. Setting it afterwards keeps
		// the results for handleDataLine.
		remap = false;
		
		remapDataLine(lineInfo);
		
		// remap 作為後績程式邏輯要使用
		remap = true;
		
		// 會先執行 super.checkDataLine 之 master method
		List descInfos = super.checkDataLine(lineInfo);
		// Errors from the base check end the method early, before any database lookup.
		if ( descInfos.size() > 0 ) {
			log.info(new StringBuilder("checkDataLine:").append(descInfos).toString());
			return descInfos;
		}
		
		/**
		 * <pre>
		 * check begin
		 *     - progId 在 tbAwardProgInfo & tbRedeemProgInfo 為相斥資料
		 *     - balanceType 與卡號/帳戶/客戶的檢查
		 * 檢查錯誤會產生 ErrorDescInfo, 該 Info 為此一錯誤資訊
		 * </pre>
		 */

		queryAwardProgInfo();
		queryRedeemProgInfo();
		// An unknown program adds error 2710 on field02, but checking goes on with regionId still
		// empty.
		if ( (awardProgInfo == null) && (redeemProgInfo == null) ) {
			ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
					lineInfo.getMappingInfo().getField("field02"), progId);
			descInfos.add(descInfo);
		}
		// 只允許 awardProgInfo or redeemProgInfo 其中之一存在
		if ( (awardProgInfo != null) && (redeemProgInfo != null) ) {
			// Finding both programs is treated as a data fault. The exception leaves the method
			// instead of becoming an error entry.
			throw new Exception("awardProgInfo and redeemProgInfo are not null!");
		} else if ( awardProgInfo != null ) {
			// A region taken from the program has priority over cutting one out of acctId or
			// custId below.
			regionId = awardProgInfo.getIssRegionId();
		} else if ( redeemProgInfo != null ) {
			regionId = redeemProgInfo.getIssRegionId();
		}
 		// 檢查 balanceType 是否與 progId 的 progForWho 一致
		if ( awardProgInfo != null ) {
			// balanceType must equal the program's progForWho. A mismatch adds 2710 on field03.
			if ( !awardProgInfo.getProgForWho().equals(balanceType) ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field03"), balanceType);
				descInfos.add(descInfo);
			}
		} else if ( redeemProgInfo != null ) {
			if ( !redeemProgInfo.getProgForWho().equals(balanceType) ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field03"), balanceType);
				descInfos.add(descInfo);
			}
		}
		
		// 有卡號時由卡片資料取得 custId, acctId
		if ( !StringUtil.isEmpty(cardNo) && !StringUtil.isEmpty(expiryDate) ) {
			// The card is looked up whenever card number and expiry are both present, for any
			// balance type. A found card then decides the account and customer used by "A" and "U"
			// lines.
			queryCardInfo();
			if ( cardInfo != null ) {
				custId = cardInfo.getCustId();
				acctId = cardInfo.getAcctId();
			}
		}
		
		// Card target: a missing card number or expiry each adds 2708, and an unmatched card adds
		// 2710.
		if ( "C".equals(balanceType) ) {
			if ( StringUtil.isEmpty(cardNo) ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field04"), "");
				descInfos.add(descInfo);
			}
			if ( StringUtil.isEmpty(expiryDate) ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field05"), "");
				descInfos.add(descInfo);
			}
			if ( cardInfo == null ) {
				// Reached when the earlier lookup was skipped or failed. It then runs with
				// whatever card number and expiry the line has.
				queryCardInfo();
			}
			if ( cardInfo == null ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field04"), cardNo);
				descInfos.add(descInfo);
			}
		} else if ( "A".equals(balanceType) ) {
			if ( StringUtil.isEmpty(acctId) ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field06"), "");
				descInfos.add(descInfo);
			} else {
				// 需要先將加值帳戶的正確 acctId 抓出
				if ( StringUtil.isEmpty(regionId) ) {
					// The bounds are only checked when the region has to be cut out of the id. For
					// example, start 0 and end 8 gives width 8 and passes, while start 3 and end 3
					// throws.
					if ( ((acctRegionIdEnd - acctRegionIdStart) <= 0) ||
						 ((acctRegionIdEnd - acctRegionIdStart) > 8) ) {
						throw new Exception(new StringBuilder("invalid acctRegionIdStart(").append(
								acctRegionIdStart).append("), acctRegionIdEnd(").append(
									acctRegionIdEnd).append(") setting!").toString());
					}
					// When acctId is shorter than acctRegionIdEnd, regionId stays empty and the
					// lookup below reports the account as not found.
					if ( acctId.length() >= acctRegionIdEnd ) {
						regionId = acctId.substring(acctRegionIdStart, acctRegionIdEnd);
					}
				}
				// Also when the program gave the region. Only the first literal occurrence of
				// regionId is removed. For example, acctId "ABCD1234XYZ" with
				// the default 0..8 gives regionId "ABCD1234" and realAcctId "XYZ".
				realAcctId = stripRegionId(acctId, regionId);
			}
			// Runs even after an empty-acctId error, with realAcctId still empty.
			queryAcctInfo();
			if ( acctInfo == null ) {
				// The reported value is region and id joined by a colon, for example
				// "ABCD1234:XYZ". String.valueOf prints a null region as "null".
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field06"), new StringBuilder(
								String.valueOf(regionId)).append(":").append(realAcctId).toString());
				descInfos.add(descInfo);
			}
		} else if ( "U".equals(balanceType) ) {
			// Customer target: same steps as the account branch, using the cust bounds and
			// field07.
			if ( StringUtil.isEmpty(custId) ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field07"), "");
				descInfos.add(descInfo);
			} else {
				// 需要先將客戶的正確 custId 抓出
				if ( StringUtil.isEmpty(regionId) ) {
					if ( ((custRegionIdEnd - custRegionIdStart) <= 0) ||
						 ((custRegionIdEnd - custRegionIdStart) > 8) ) {
						throw new Exception(new StringBuilder("invalid custRegionIdStart(").append(
								custRegionIdStart).append("), custRegionIdEnd(").append(
									custRegionIdEnd).append(") setting!").toString());
					}
					// When custId is shorter than custRegionIdEnd, regionId stays empty and the
					// lookup below reports the customer as not found.
					if ( custId.length() >= custRegionIdEnd ) {
						regionId = custId.substring(custRegionIdStart, custRegionIdEnd);
					}
				}
				// Same removal as for accounts. For example, custId "ABCD1234XYZ" gives
				// regionId "ABCD1234" and realCustId "XYZ".
				realCustId = stripRegionId(custId, regionId);
			}
			// Runs even after an empty-custId error.
			queryCustInfo();
			if ( custInfo == null ) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field07"), new StringBuilder(
								String.valueOf(regionId)).append(":").append(realCustId).toString());
				descInfos.add(descInfo);
			}
		}	

		// An empty list means the line passed and may go on to handleDataLine.
		log.info(new StringBuilder("checkDataLine:").append(descInfos).toString());
		return descInfos;
	}

	/**
	 * Removes the first occurrence of region wherever it sits, not only at the start. For example,
	 * "XYABCD1234" with "ABCD1234" gives "XY". An empty region, or one not found, returns id
	 * unchanged.
	 */
	private static String stripRegionId(String id, String region) {
		int idx = id.indexOf(region);
		if ( (region.length() == 0) || (idx < 0) ) {
			return id;
		}
		return id.substring(0, idx) + id.substring(idx + region.length());
	}

	/**
	 * The list id is cardNo+expiryDate for cards and regionId+realAcctId or regionId+realCustId
	 * otherwise. When the region was a prefix, this rebuilds the file's id, for example
	 * "ABCD1234"+"XYZ".
	 */
	private String makeInsertProgAppointList() {
		TbProgAppointListInfo info = new TbProgAppointListInfo();
		info.setProgId(progId);
		if ( "C".equals(balanceType) ) {
			info.setListId(new StringBuilder(String.valueOf(cardNo)).append(expiryDate).toString());
		} else if ( "A".equals(balanceType) ) {
			info.setListId(new StringBuilder(String.valueOf(regionId)).append(realAcctId).toString());
		} else if ( "U".equals(balanceType) ) {
			info.setListId(new StringBuilder(String.valueOf(regionId)).append(realCustId).toString());
		}
		return info.toInsertSQL();
	}
	
	/**
	 * <pre>
	 * 逐行處理資料 DataLine, 產生 insert TB_PROG_APPOINTLIST 的 SQL
	 *     lineInfo 內含 DetailFile 內每行所對應的資料, 可由以下方法取得:
	 *       lineInfo.getMappingInfo().getField("fieldXX")
	 *       lineInfo.getFieldData("fieldXX") = "欄位值"
	 * </pre>
	 * 
	 * @param lineInfo
	 * @return ExecuteSqlsInfo 的 List
	 * @throws Exception
	 */
	@Override
	public List handleDataLine(DataLineInfo lineInfo) throws Exception {
		// Does nothing when checkDataLine has just set remap, so the list id uses the region and
		// stripped ids found during checking.
		remapDataLine(lineInfo);

		List sqlsInfos = new ArrayList();
		
		// < insert TB_PROG_APPOINTLIST >
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		// Commit is left to the caller, and a savepoint is requested for this line's single
		// insert.
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);
		sqlsInfo.addSql(makeInsertProgAppointList());
		sqlsInfos.add(sqlsInfo);
		
		log.info(new StringBuilder("handleDataLine:").append(
				sqlsInfos).toString());
		return sqlsInfos;
	}

	/**
	 * <pre>
	 * 取得 ImpProgList 實體
	 * </pre>
	 * 
	 * @return 由 spring 設定檔建立的 ImpProgList
	 */
	public static ImpProgList getInstance() {
		// Each call builds a new Spring context from SPRING_PATH and returns its "impProgList"
		// bean.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		ImpProgList instance = (ImpProgList) apContext.getBean("impProgList");
		return instance;
	}
	
	public static void main(String[] args) {
		ImpProgList impProgList = null;
		try {
			// read parameter date
			String batchDate = System.getProperty("date");
			if ( StringUtil.isEmpty(batchDate) ) {
				batchDate = DateUtil.getTodayString().substring(0, 8);
			}
			impProgList = ImpProgList.getInstance();
			impProgList.setBatchDate(batchDate);
			// Sets PROGLIST as the file name on the instance before run.
			impProgList.setFileName("PROGLIST");
			impProgList.run(args);
		} catch (Exception ignore) {
			log.warn(new StringBuilder("ImpProgList run fail:").append(
					ignore.getMessage()).toString(), ignore);
			// Any failure during setup or the run ends the process with exit status 1 after
			// logging the exception.
			System.exit(1);
		}
	}	
	
}
