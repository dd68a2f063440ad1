/*
 * Imports a batch file of appointment-list lines and turns each line into SQL that either adds
 * ("P") or cancels ("M") a row in the appointment-list table. A line targets a card (balance type
 * C), an account (A) or a customer (U), names an award program and, for award type 1, a bonus with
 * its dates and quantity. checkDataLine loads the line's fields into instance fields, resolves the
 * card, account, customer, program, bonus and any existing appointment row, and returns error
 * descriptors. handleDataLine reuses that per-line state, because checkDataLine leaves the remap
 * flag set, so checkDataLine must run before handleDataLine for the same line. main builds the
 * instance from a Spring XML file, sets the batch date and file name, and calls the inherited run.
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
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.info.TbAcctInfo;
import tw.com.jaltetix.service.db.info.TbAppointListInfo;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.mgr.TbAcctMgr;
import tw.com.jaltetix.service.db.mgr.TbAppointListMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.util.number.NumberUtil;
import tw.com.jaltetix.util.string.StringUtil;

public class ImpAppointList extends AbstractImpFile {
	private static Logger log = Logger.getLogger(ImpAppointList.class);
	// 指定對應spring.xml檔路徑
	private static final String SPRING_PATH = new StringBuilder("config")
			.append(File.separator).append("batch").append(File.separator)
			.append("impfiles").append(File.separator)
			.append("ImpAppointList").append(File.separator).append("spring.xml")
			.toString();
	
	/**
	 * Set by main from the "date" system property or today's first eight characters; used only as
	 * the key when SequenceGenerator draws a serial for an add line.
	 */
	protected String batchDate = "";
	protected String balanceType = "";
	protected String cardNo = "";
	protected String expiryDate = "";
	protected String acctId = ""; // field05
	protected String custId = ""; // field06
	protected String awardType = "";
	protected String progId = "";
	protected String awardDate = "";
	protected String bonusId = "";
	protected String bonusSdate = "";
	protected String bonusEdate = "";
	/**
	 * Read from field13 as a Number, so the mapping must yield a Number there or the cast in
	 * remapDataLine throws ClassCastException; null is reported as missing only for award type 1.
	 */
	protected Number bonusQty = null;
	protected String awardPM = ""; // field14
    protected String desc = ""; // field15
    /**
     * Per-line working region: reset to configRegionId for each line, then replaced by the card's
     * region on C lines, or cut out of the account or customer id on A and U lines when no region
     * is configured; it is later prefixed to the real id to form APPOINT_ID.
     */
    protected String regionId = "";
    /**
     * Only setRegionId writes this; when it is non-empty, A and U ids are used whole instead of
     * being split into region and id.
     */
    private String configRegionId = "";

	
	/**
	 * Stays empty through checkDataLine; handleDataLine draws a serial into it just before
	 * makeInsertAppointListSQL reads it.
	 */
	protected String alSerno = "";

	/**
	 * True from inside checkDataLine until the next checkDataLine call, so that handleDataLine
	 * keeps the fields and lookup results of the check rather than re-reading the line and
	 * dropping them.
	 */
	private boolean remap = false;
	
	protected TbCardInfo cardInfo = null;
	protected TbAcctInfo acctInfo = null;
	protected TbCustInfo custInfo = null;
	protected TbAwardProgInfo awardProgInfo = null;
	protected TbBonusInfo bonusInfo = null;
	private TbBonusBaseInfo chipBonusBase = null;
	private TbBonusBaseInfo hostBonusBase = null;
	private TbAppointListInfo appointListInfo = null;
	
	// 邏輯欄位的代號
	protected static final String AWARDTYPE_1 = "1"; // 紅利點數
	protected static final String AWARDTYPE_2 = "2"; // 送積點數(不處理)

    // ACCT_ID/CUST_ID 中區號的起訖位置(預設第1~8碼)，其餘字串為實際的ACCT_ID/CUST_ID
    private int acctRegionIdStart = 0;
    /**
     * With the defaults 0 and 8, an id "ABCDEFGH12345" splits into region "ABCDEFGH" and real id
     * "12345"; checkDataLine rejects a width (end minus start) outside 1 to 8.
     */
    private int acctRegionIdEnd = 8;
    private int custRegionIdStart = 0;
    private int custRegionIdEnd = 8;
    protected String realAcctId = "";
	protected String realCustId = "";
	
	
	/**
	 * Empty values or values longer than eight characters are ignored, leaving the earlier
	 * configured region in place.
	 */
	public void setRegionId(String regionId) {
		if ( !StringUtil.isEmpty(regionId) && regionId.length() <= 8) {
			this.regionId = regionId;	
			this.configRegionId = regionId;
		}
	}
	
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

	// 在處理資料行前要執行的 DML
	@Override
	public ExecuteSqlsInfo beforeHandleDataLine() throws Exception {
		return null; // 本程式無需處理
	}

	// 重新設定各對應欄位的變數值，checkDataLine()會先呼叫一次，再呼叫super.checkDataLine(lineInfo)
	// 之後 handleDataLine()再呼叫時不會重新設定
	protected void remapDataLine(DataLineInfo lineInfo) throws Exception {
		// Returns when checkDataLine has already mapped this line, so handleDataLine sees the same
		// regionId, realAcctId, realCustId and lookup results.
		if (remap) {
			return;
		}
		cardInfo = null;
		acctInfo = null;
		custInfo = null;
		bonusInfo = null;
		awardProgInfo = null;
		chipBonusBase = null;
		hostBonusBase = null;
		appointListInfo = null;
        // Restoring the configured region here keeps a region taken from an earlier line's card
        // from carrying over to the next line.
        regionId = configRegionId;
        alSerno = "";
        realAcctId = "";
     	realCustId = "";
     	
		balanceType = (String) lineInfo.getFieldData("field02");

		cardNo = (String) lineInfo.getFieldData("field03");
		expiryDate = (String) lineInfo.getFieldData("field04");
	    expiryDate = DateUtil.normalizeDate(expiryDate);
		// The normalized expiry date is written back into the line's field map, so later reads of
		// field04, including the base-class check, see the normalized form.
		lineInfo.getFieldData().put("field04", expiryDate);
		
		acctId = (String) lineInfo.getFieldData("field05");
		custId = (String) lineInfo.getFieldData("field06");

		awardType = (String) lineInfo.getFieldData("field07");
		progId = (String) lineInfo.getFieldData("field08");
		awardDate = (String) lineInfo.getFieldData("field09");
		
		bonusId = (String) lineInfo.getFieldData("field10");
		bonusSdate = (String) lineInfo.getFieldData("field11");
		bonusEdate = (String) lineInfo.getFieldData("field12");
		bonusQty = (Number) lineInfo.getFieldData("field13");
		
		awardPM = (String) lineInfo.getFieldData("field14");
		desc = (String) lineInfo.getFieldData("field15");  
	}

	/**
	 * Matches only cards whose status is 1, 2 or 3. When several rows match, the first is kept and
	 * a warning is logged. A query exception leaves cardInfo null, which checkDataLine reports as
	 * a 2710 error on field03.
	 */
	private void queryCardInfo() {
		StringBuffer where = new StringBuffer();
		where.append("CARD_NO = ").append(StringUtil.toSqlValueWithSQuote(cardNo));
		where.append(" AND ");
		where.append("EXPIRY_DATE = ").append(
				StringUtil.toSqlValueWithSQuote(expiryDate));
		where.append(" AND ");
		where.append("STATUS IN ('1', '2', '3')");

		try {
			Vector results = new Vector();
			TbCardMgr mgr = new TbCardMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			if (results.size() >= 1) {
				cardInfo = (TbCardInfo) results.get(0);
			}
			if (results.size() > 1) {
				log.warn("queryCardInfo has multiple(" + results.size() + ")!");
			}
		} catch (Exception ignore) {
			cardInfo = null;
			log.warn("queryCardInfo error:" + ignore.getMessage());
		}
	}

	/**
	 * Region and id are parameters because callers pass either the card's own ids or the ids split
	 * from the line; as with cards, the first row wins and errors leave the result null.
	 */
	private void queryAcctInfo(String regionId, String acctId) {
        StringBuffer where = new StringBuffer();
        where.append("REGION_ID = ").append(StringUtil.toSqlValueWithSQuote(regionId));
        where.append(" AND ");
		where.append("ACCT_ID = ").append(StringUtil.toSqlValueWithSQuote(acctId));

		try {
			Vector results = new Vector();
			TbAcctMgr mgr = new TbAcctMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			if (results.size() >= 1) {
				acctInfo = (TbAcctInfo) results.get(0);
			}
			if (results.size() > 1) {
				log.warn("queryAcctInfo has multiple(" + results.size()
						+ ")!");
			}
		} catch (Exception ignore) {
			acctInfo = null;
			log.warn("queryAcctInfo error:" + ignore.getMessage());
		}
	}

	private void queryCustInfo(String regionId, String custId) {
        StringBuffer where = new StringBuffer();
        where.append("REGION_ID = ").append(StringUtil.toSqlValueWithSQuote(regionId));
        where.append(" AND ");
		where.append("CUST_ID = ").append(StringUtil.toSqlValueWithSQuote(custId));

		try {
			Vector results = new Vector();
			TbCustMgr mgr = new TbCustMgr(conn);
			mgr.queryMultiple(where.toString(), results);
			if (results.size() >= 1) {
				custInfo = (TbCustInfo) results.get(0);
			}
			if (results.size() > 1) {
				log.warn("queryCustInfo has multiple(" + results.size()
						+ ")!");
			}
		} catch (Exception ignore) {
			custInfo = null;
			log.warn("queryCustInfo error:" + ignore.getMessage());
		}
	}

	/**
	 * A failed lookup and an exception both leave awardProgInfo null, and checkDataLine then
	 * reports a 2710 error on field08.
	 */
	private void queryAwardProgInfo() {
		try {
			awardProgInfo = Layer2Util.getAppointAwardProg(conn, progId);
		} catch (Exception ignore) {
			awardProgInfo = null;
			log.warn("queryAwardProgInfo error:" + ignore.getMessage());
		}
	}

	private static final String DEFAULT_POINTDATE = StringUtil.pendingKey(0, 8);
	
	
	@Override
	public List checkDataLine(DataLineInfo lineInfo) throws Exception {
		// Clearing the flag first makes remapDataLine re-read the line; setting it afterwards
		// freezes the values for handleDataLine.
		remap = false;
		remapDataLine(lineInfo);
		remap = true;

		List descInfos = super.checkDataLine(lineInfo);
		if (descInfos.size() > 0) {
			log.info("checkDataLine:" + descInfos);
			return descInfos;
		}

		if ("C".equals(balanceType)) {
			if (StringUtil.isEmpty(cardNo)) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field03"), "");
				descInfos.add(descInfo);
			}
			if (StringUtil.isEmpty(expiryDate)) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field04"), "");
				descInfos.add(descInfo);
			}
			queryCardInfo();
			if (cardInfo == null) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field03"), cardNo);
				descInfos.add(descInfo);
			} else {
				// On C lines the region always comes from the card row, overriding any configured
				// region, and the account and customer are looked up by the card's ids; if either
				// is not found, no error is added.
				regionId = cardInfo.getRegionId();
				queryAcctInfo(regionId, cardInfo.getAcctId());
				queryCustInfo(regionId, cardInfo.getCustId());
			}
		} else if ("A".equals(balanceType)) {
			if (StringUtil.isEmpty(acctId)) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field05"), "");
				descInfos.add(descInfo);
			} else { 	
				// 若regionId已有值，不再取前面幾碼
				if ( StringUtil.isEmpty(regionId) ) {
					// A bad offset setting throws an exception instead of adding a line error.
					// Start 0 with end 8 gives width 8 and passes; start 2 with end 12 gives width
					// 10 and throws.
					if (acctRegionIdEnd - acctRegionIdStart <= 0 || acctRegionIdEnd - acctRegionIdStart > 8) {
		          		throw new Exception("invalid acctRegionIdStart(" + acctRegionIdStart
		          				+ "), acctRegionIdEnd(" + acctRegionIdEnd + ") setting!");
		          	}
					// The id must be at least acctRegionIdEnd characters long or substring throws
					// StringIndexOutOfBoundsException; with start 2 and end 6, "XXRRRRYYY" gives
					// region "RRRR" and real id "XXYYY".
					regionId = acctId.substring(acctRegionIdStart, acctRegionIdEnd);
					realAcctId = acctId.substring(0, acctRegionIdStart) + acctId.substring(acctRegionIdEnd);
				} else {
					// With a configured region, the whole field value is taken as the account id.
					realAcctId = acctId;
				}
			}
			
			queryAcctInfo(regionId, realAcctId);
	      	if (acctInfo == null) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field05"), regionId + ":" + realAcctId);
				descInfos.add(descInfo);
	      	} else {
				// Only the account's presence is checked; if its customer is not found, no error
				// is added.
				queryCustInfo(regionId, acctInfo.getCustId());
	      	}
        } else if ("U".equals(balanceType)) {
        	if (StringUtil.isEmpty(custId)) {
        		ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
        				lineInfo.getMappingInfo().getField("field06"), "");
        		descInfos.add(descInfo);
        	} else { 	
                // 若regionId已有值，不再取前面幾碼
        		if ( StringUtil.isEmpty(regionId) ) {
            		if (custRegionIdEnd - custRegionIdStart <= 0 || custRegionIdEnd - custRegionIdStart > 8) {
		          		throw new Exception("invalid custRegionIdStart(" + custRegionIdStart
		          				+ "), custRegionIdEnd(" + custRegionIdEnd + ") setting!");            			
            		}
        			// The same split as for accounts, using the customer offsets; for example,
        			// with the defaults "ABCDEFGH777" gives region "ABCDEFGH" and id "777".
        			regionId = custId.substring(custRegionIdStart, custRegionIdEnd);
    				realCustId = custId.substring(0, custRegionIdStart) + custId.substring(custRegionIdEnd);
        		} else {
        			realCustId = custId;
        		}
        	}
    		queryCustInfo(regionId, realCustId);
        	if (custInfo == null) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field06"), regionId + ":" + realCustId);
				descInfos.add(descInfo);
        	}
        }

		// The program is checked for every balance type, including lines whose type is none of C,
		// A or U.
		queryAwardProgInfo();
		if (awardProgInfo == null) {
			ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
					lineInfo.getMappingInfo().getField("field08"), progId);
			descInfos.add(descInfo);
		}
		
		if (AWARDTYPE_1.equals(awardType)) { // 紅利點數
			if (StringUtil.isEmpty(bonusId)) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field10"), "");
				descInfos.add(descInfo);
			}
			if (bonusQty == null) { 
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field13"), "");
				descInfos.add(descInfo);
			}
			queryBonusInfo();
			if (bonusInfo == null) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2710",
						lineInfo.getMappingInfo().getField("field10"), bonusId);
				descInfos.add(descInfo);
			} else { // 設定bonusSdate, bonusEdate
				// For bonuses of nature "P", empty start and end dates are filled with
				// DEFAULT_POINTDATE so that the required-date checks below pass and the insert and
				// the cancel lookup use the same value.
				if ("P".equals(bonusInfo.getBonusNature()) 
										&& StringUtil.isEmpty(bonusSdate) ) {
					bonusSdate = DEFAULT_POINTDATE;
				}
				if ("P".equals(bonusInfo
						.getBonusNature())
						&& StringUtil.isEmpty(bonusEdate)) {
					bonusEdate = DEFAULT_POINTDATE;
				}
			}
			if (StringUtil.isEmpty(bonusSdate)) { 
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field11"), "");
				descInfos.add(descInfo);
			}
			if (StringUtil.isEmpty(bonusEdate)) { 
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2708",
						lineInfo.getMappingInfo().getField("field12"), "");
				descInfos.add(descInfo);
			}
		}
		
        // A cancel line needs an active matching row; the row found here is the one handleDataLine
        // cancels, and if none exists error 2721 is raised on field14.
        if ("M".equals(awardPM)) {
			queryAppointListInfo();
			if (appointListInfo == null) {
				ErrorDescInfo descInfo = ImpFilesUtil.getErrorDescInfo("2721", 
					lineInfo.getMappingInfo().getField("field14"), awardPM);
				descInfos.add(descInfo);					
		    }
        }

		log.info("checkDataLine:" + descInfos);
		return descInfos;
	}

	/**
	 * This only matches rows that were added and not yet cancelled. The key has to mirror what
	 * makeInsertAppointListSQL writes: C uses card number and expiry date, while A and U use the
	 * region plus the id and DEFAULT_EXPIRYDATE. The bonus columns are only compared for award type 1.
	 */
	private String getAppointListWhere() {
		StringBuffer where = new StringBuffer();
		where.append("ADD_DATE IS NOT NULL");
		where.append(" AND ");
		where.append("ADD_TIME IS NOT NULL");
		where.append(" AND ");
		where.append("CANCEL_DATE IS NULL");
		where.append(" AND ");
		where.append("CANCEL_TIME IS NULL");
		where.append(" AND ");
		where.append("AWARD_TYPE = ").append(StringUtil.toSqlValueWithSQuote(awardType));
		where.append(" AND ");
		where.append("CAL_BASE_DAY = ").append(StringUtil.toSqlValueWithSQuote(awardDate));
		where.append(" AND ");
		where.append("PROG_ID = ").append(StringUtil.toSqlValueWithSQuote(progId));
		if ("C".equals(balanceType)) { // C. 卡號
			where.append(" AND ");
			where.append("APPOINT_ID = ").append(StringUtil.toSqlValueWithSQuote(cardNo));
			where.append(" AND ");
			where.append("EXPIRY_DATE = ").append(StringUtil.toSqlValueWithSQuote(expiryDate));
		} else if ("A".equals(balanceType)) { // A. 帳戶
			where.append(" AND ");
			where.append("APPOINT_ID = ").append(StringUtil.toSqlValueWithSQuote(regionId + realAcctId));
			where.append(" AND ");
			where.append("EXPIRY_DATE = ").append(StringUtil.toSqlValueWithSQuote(DEFAULT_EXPIRYDATE));
		} else if ("U".equals(balanceType)) { // U. 客戶
			where.append(" AND ");
			where.append("APPOINT_ID = ").append(StringUtil.toSqlValueWithSQuote(regionId + realCustId));
			where.append(" AND ");
			where.append("EXPIRY_DATE = ").append(StringUtil.toSqlValueWithSQuote(DEFAULT_EXPIRYDATE));
		}

		if (AWARDTYPE_1.equals(awardType)) { // 紅利點數
			where.append(" AND ");
			where.append("BONUS_ID = ").append(StringUtil.toSqlValueWithSQuote(bonusId));
			where.append(" AND ");
			where.append("BONUS_SDATE = ").append(StringUtil.toSqlValueWithSQuote(bonusSdate));
			where.append(" AND ");
			where.append("BONUS_EDATE = ").append(StringUtil.toSqlValueWithSQuote(bonusEdate));
			where.append(" AND ");
			where.append("BONUS_QTY = ").append(NumberUtil.toSqlValue(bonusQty));
		}

		return where.toString();
	}

	private void queryAppointListInfo() {
		String where = getAppointListWhere();

		Vector results = new Vector();
		try {
			TbAppointListMgr mgr = new TbAppointListMgr(conn);
			// Asks for page 1 with ten rows, newest ADD_DATE and ADD_TIME first, so when
			// duplicates exist the most recently added active row is the one cancelled.
			mgr.queryMultiple(where, 1, 10, results,
					"ADD_DATE DESC, ADD_TIME DESC");
			if (results.size() > 0) {
				appointListInfo = (TbAppointListInfo) results.get(0);
			}
		} catch (Exception ignore) {
			appointListInfo = null;
			log.warn("queryAppointListInfo error:" + ignore.getMessage(),
					ignore);
		}
	}
	
	private void queryBonusInfo() {
		try {
			TbBonusMgr mgr = new TbBonusMgr(conn);
			bonusInfo = mgr.querySingle(bonusId);
		} catch (Exception ignore) {
			bonusInfo = null;
			log.warn("queryBonusInfo error:" + ignore.getMessage());
		}
	}
	
	/**
	 * Skips both lookups when the card number or expiry date is empty, as on A or U lines without
	 * a card, leaving both bases null. Otherwise at least one base must exist, a chip base must
	 * have balance type C, and a host base must have C, A or U.
	 */
	private void checkBonusBase() throws Exception {
		if (StringUtil.isEmpty(cardNo) || StringUtil.isEmpty(expiryDate)) {
			return;
		}
		chipBonusBase = Layer2Util.getBonusBase(conn, cardNo, expiryDate, 
				"C");
		hostBonusBase = Layer2Util.getBonusBase(conn, cardNo, expiryDate, 
				"H");
		if (chipBonusBase == null && hostBonusBase == null) {
			throw new Exception("no chipBonusBase and no hostBonusBase!");
		}
		if (chipBonusBase != null) { 
			if (! Layer2Util.isInArray(chipBonusBase.getBalanceType(), new String[] {"C"})) {
				throw new Exception("invalid balanceType in chipBonusBase");
			}
		}
		if (hostBonusBase != null) { 
			if (! Layer2Util.isInArray(hostBonusBase.getBalanceType(), new String[] {"C", 
					 "A", "U"})) {
				throw new Exception("invalid balanceType in hostBonusBase");
			}
		}
	}
	
	// It is called after checkBonusBase()
	private void checkBalanceTypeBonusId() throws Exception {
		// Relies on bonusInfo set by queryBonusInfo during checkDataLine and on the bases set by
		// checkBonusBase. For example, an A line with bonus type "C" throws, and an A line whose
		// host base has balance type U also throws.
		if ("H".equals(bonusInfo.getBonusType())) {
			if (hostBonusBase == null) {
				throw new Exception("bonusType is 'H' but no hostBonusBase!");
			}
		} else if ("P".equals(bonusInfo.getBonusType())) {
			if (! "C".equals(balanceType)) {
				throw new Exception("bonusType is 'P' but balanceType != C!");
			}
		}

		if ("C".equals(balanceType)) {
			// 只有bonusType是chip時，才判斷有chipBonusBase
			if ("C".equals(bonusInfo.getBonusType())) {
				if (chipBonusBase == null) {
					throw new Exception("bonusType is 'C' but no chipBonusBase!");
				}	
			}
		} else if ("A".equals(balanceType)
				|| "U".equals(balanceType)) {
			if ("C".equals(bonusInfo.getBonusType())) {
				throw new Exception("bonusType is 'C' but balanceType is A or U!");
			}
			if (hostBonusBase != null 
						&& ! balanceType.equals(hostBonusBase.getBalanceType())) {
				throw new Exception("hostBonusBase.getBalanceType() != balanceType!");
			}
		}
	}
	
    private static final String DEFAULT_EXPIRYDATE = Layer2Util.getUnknownExpiryDate();

	/**
	 * The APPOINT_ID and EXPIRY_DATE forms here must match getAppointListWhere, or a later cancel
	 * line will not find the row this insert creates.
	 */
	private String makeInsertAppointListSQL() {

		TbAppointListInfo info = new TbAppointListInfo();
		info.setAppointType(balanceType);
		if ("C".equals(balanceType)) { // C. 卡號
			info.setAppointId(cardNo);
			info.setExpiryDate(expiryDate);
		} else if ("A".equals(balanceType)) { // A. 帳戶
			info.setAppointId(regionId + realAcctId);
		    info.setExpiryDate(DEFAULT_EXPIRYDATE);
		} else if ("U".equals(balanceType)) { // U. 客戶
			info.setAppointId(regionId + realCustId);
		    info.setExpiryDate(DEFAULT_EXPIRYDATE);
		}
		info.setAlSerno(alSerno); // alSerno 由 handleDataLine 取得
		info.setAwardType(awardType);
		info.setProgId(progId);
		info.setCalBaseDay(awardDate);
		// For other award types the bonus columns are left unset on the new row.
		if (AWARDTYPE_1.equals(awardType)) { // 紅利點數時才寫此欄位
			info.setBonusId(bonusId);
			info.setBonusSdate(bonusSdate);
			info.setBonusEdate(bonusEdate);
			info.setBonusQty(bonusQty);
		}
		info.setInfile(inctlInfo.getFullFileName());
		
		// One timestamp supplies the add date (characters 0 to 8), the add time (8 to 14) and the
		// month and day fields (4 to 6 and 6 to 8 of the date part).
		String dateTime = DateUtil.getTodayString();
		info.setAddDate(dateTime.substring(0, 8));
		info.setAddTime(dateTime.substring(8, 14));
		info.setAppointListDesc(desc);
		info.setParMon(dateTime.substring(4, 6));   
		info.setParDay(dateTime.substring(6, 8));  
	
		return info.toInsertSQL();
	}

	@Override
	public List handleDataLine(DataLineInfo lineInfo) throws Exception {
		// After checkDataLine this call returns at once and only keeps the line's mapped state.
		remapDataLine(lineInfo);

		List sqlsInfos = new ArrayList();

		// checkDataLine() 已有針對 不同 awardType 進行 check
		if (AWARDTYPE_1.equals(awardType)) { // 紅利點數
			// Bonus-base and type consistency failures throw out of handleDataLine instead of
			// being returned as line errors.
			checkBonusBase();
			checkBalanceTypeBonusId();
		}

		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		// No commit is requested and a savepoint is requested; the framework that runs the batch
		// acts on these flags.
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);

		// An awardPM value other than "P" or "M" still returns one ExecuteSqlsInfo, but with no
		// SQL in it.
		if ("P".equals(awardPM)) {   // 新增
			alSerno = SequenceGenerator.getAlSerno(conn, batchDate); // 由batchDate取得
			sqlsInfo.addSql(makeInsertAppointListSQL());
		} else if ("M".equals(awardPM)) {   // 取消
			String dateTime = DateUtil.getTodayString();
			// appointListInfo is the row that checkDataLine found; it is non-null only when that
			// check raised no 2721 error for this line.
			appointListInfo.setCancelDate(dateTime.substring(0, 8));
			appointListInfo.setCancelTime(dateTime.substring(8, 14));
			sqlsInfo.addSql(appointListInfo.toUpdateSQL());
		}

		sqlsInfos.add(sqlsInfo);

		log.info("handleDataLine:" + sqlsInfos);
		return sqlsInfos;
	}

	// 取得 ImpAppointList 的物件
	public static ImpAppointList getInstance() {
		// Each call builds a new Spring context from the relative config path, so the working
		// directory must contain config/batch/impfiles/ImpAppointList/spring.xml. Region and
		// offset settings come from whatever that bean definition sets.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(
				SPRING_PATH);
		ImpAppointList instance = (ImpAppointList) apContext
				.getBean("impAppointList");
		return instance;
	}

	public static void main(String[] args) {
		ImpAppointList impAppointList = null;
		try {
			// The batch date can be given with -Ddate=...; without it, the date part of today's
			// timestamp is used.
			String batchDate = System.getProperty("date");
			if (StringUtil.isEmpty(batchDate)) {
				batchDate = DateUtil.getTodayString().substring(0, 8);
			}

			impAppointList = ImpAppointList.getInstance();
			impAppointList.setBatchDate(batchDate);
			impAppointList.setFileName("APPOINT");

			impAppointList.run(args);
		} catch (Exception ignore) {
			// Any failure while setting up or running is logged with its stack trace, and the
			// process exits with status 1.
			log.warn("ImpAppoint run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}
}
