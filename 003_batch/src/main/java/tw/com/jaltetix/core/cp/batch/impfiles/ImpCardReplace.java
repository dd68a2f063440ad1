/*
 * Imports a card replacement file in which each data line names an original card and a new card;
 * the code checks the pair, then builds the SQL that creates the new card and moves open balance
 * transfers and appointed reloads onto it. beforeHandleDataLine reads four batch settings and one
 * perso batch number, and these serve every line of the run. checkDataLine reads the line's fields
 * through remapDataLine, looks up both cards, the chip and host bonus bases and the member data,
 * works out the transfer validity window, and collects errors. handleDataLine reuses that state,
 * so checkDataLine must have run on the same line first. main picks the batch date and file name
 * and starts the run.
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
import tw.com.jaltetix.core.cp.common.misc.CustAssociatorInfo;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;
import tw.com.jaltetix.service.db.info.TbBalTransferInfo;
import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardPK;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;
import tw.com.jaltetix.service.db.mgr.TbAppointReloadDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbAppointReloadMgr;
import tw.com.jaltetix.service.db.mgr.TbBalTransferMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 卡片重置匯入
 */
public class ImpCardReplace extends AbstractImpFile 
{
	
	//log
	private static Logger log = Logger.getLogger(ImpCardReplace.class);
	
	//for spring
	private static final String SPRING_PATH = "config" + File.separator + "batch" + File.separator + 
											"impfiles" + File.separator + 
											"ImpCardReplace" + File.separator + 
											"spring.xml";
	
	//for spring inject
	protected String batchDate = "";
	
	//檢查資料行時, 作一次即可
	protected String 		origCardNo	  			= "";
	/**
	 * Filled per line by remapDataLine from field02 to field11; the three expiry dates hold the
	 * normalized YYYYMMDD form.
	 */
	protected String 		origExpiryDate 			= "";
	protected String 		newCardNo				= "";
	protected String 		newExpiryDate 			= "";
	protected String 		newCreditCardNo			= "";		//若此值與效期皆無給, 新信用卡卡號會從原卡信用卡卡號搬移
	protected String 		newCreditExpiryDate 	= "";
	protected String 		replaceDate 			= "";
	protected String 		replaceType				= "";
	protected String 		appletFlag				= "";
	protected String 		keyVersion				= "";
	
	/**
	 * Set only by queryOrigCardInfo and queryNewCardInfo in checkDataLine; null means the card was
	 * not found or the query failed.
	 */
	protected TbCardInfo origCardInfo = null;
	protected TbCardInfo newCardInfo = null;
	
	//系統可搬移天數(續卡)
	protected final String CC_BAL_TRANSFER_ALLOWDAY = "BAL_TRANSFER_ALLOWDAY";
	/**
	 * -1 means unset or unparsable, and beforeHandleDataLine rejects that; 999 means the transfer
	 * window has no end date.
	 */
	protected int ccTransferDays = -1;
		
	//系統可搬移天數(掛失/故障)
	protected final String LFC_BAL_TRANSFER_ALLOWDAY = "LFC_BAL_TRANSFER_ALLOWDAY";
	protected int lfcTransferDays = -1;
		
	//系統搬移等待天數
	protected final String BAL_TRANSFER_DAY = "BAL_TRANSFER_DAY";
	protected int transferWaitdays = -1;
		
	//系統卡片初始狀況
	protected final String INIT_CARD_STATUS = "INIT_CARD_STATUS";
	protected String initStatus = "";
	
	/**
	 * Looked up per line for the original card under kinds C and H; either may be null, but
	 * checkDataLine rejects a line where both are null.
	 */
	protected TbBonusBaseInfo chipBonusBase = null;
	protected TbBonusBaseInfo hostBonusBase = null;
	
	//for balTransfer
	protected String validStartDate = "";
	/**
	 * The transfer window computed in checkDataLine and stamped on every new transfer record for
	 * the line.
	 */
	protected String validEndDate = "";
	
	//for 會員卡製作明細/收件者檔
	protected String persoBatchNo = "";
	/**
	 * Loaded only when appletFlag is 1, and used for the birthday and gender in the perso detail
	 * row.
	 */
	protected CustAssociatorInfo custAssociatorInfo = null;
	
	//讓checkDataLine與handlLine,同一份交易只要做一次就好
	private boolean remap = false;
	
	//for replaceType
	protected final String REPLACETYPE_LOST = "L";
	/**
	 * Replacement types from field09: L and F start the transfer window at batchDate, and C starts
	 * it from the original expiry date.
	 */
	protected final String REPLACETYPE_FAIL = "F";
	protected final String REPLACETYPE_CONT = "C";
	
	//for appletFlag
	protected final String APPLETFLAG_0 = "0";
	protected final String APPLETFLAG_1 = "1";
	
	/**
	 * @return the batchDate
	 */
	public String getBatchDate() 
	{
		return batchDate;
	}

	/**
	 * @param batchDate the batchDate to set
	 */
	public void setBatchDate(String batchDate) 
	{
		// Set by main or by Spring injection. It starts the window for L and F replacements,
		// bounds VALID_EDATE in the old-record queries and becomes the new card's status update
		// date.
		this.batchDate = batchDate;
	}
	
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile
	 * #beforeHandleDataLine()
	 */
	@Override
	public ExecuteSqlsInfo beforeHandleDataLine() throws Exception 
	{
		//讀取系統設定, 決定系統可搬移天數
		try
		{
			// A missing setting, or one that does not parse as an int, lands in the catch and
			// leaves -1, which the checks below turn into a startup failure.
			ccTransferDays = Integer.parseInt(Layer2Util.getBatchConfig(CC_BAL_TRANSFER_ALLOWDAY));
		}
		catch(Exception ignore)
    	{
			ccTransferDays = -1;
    	}
		
		//讀取系統設定, 決定系統可搬移天數
		try
		{
			lfcTransferDays = Integer.parseInt(Layer2Util.getBatchConfig(LFC_BAL_TRANSFER_ALLOWDAY));
		}
		catch(Exception ignore)
		{
			lfcTransferDays = -1;
		}
    	
		//讀取系統設定, 決定搬移等待天數
		try
		{
			transferWaitdays = Integer.parseInt(Layer2Util.getBatchConfig(BAL_TRANSFER_DAY));
		}
		catch(Exception ignore)
		{
			transferWaitdays = -1;
		}
		
		//讀取系統設定, 決定系統卡片初始狀況
		initStatus = Layer2Util.getBatchConfig(INIT_CARD_STATUS);
		if(StringUtil.isEmpty(initStatus))
		{
			//未設定時使用預設狀態
			initStatus = "3";
		}
		
		///////////////////////////////////////////////////
		//取得會員卡製作明細批次編號
		persoBatchNo = SequenceGenerator.getPersoBatchNo(conn, batchDate);
		
		///////////////////////////////////////////////////
		//check parameter
		if (ccTransferDays == -1)
		{
			throw new Exception("TB_SYS_CONFIG " + CC_BAL_TRANSFER_ALLOWDAY + " not set!");
    	}
		
		//check parameter
		if (lfcTransferDays == -1)
		{
			throw new Exception("TB_SYS_CONFIG " + LFC_BAL_TRANSFER_ALLOWDAY + " not set!");
    	}
		
		//check parameter
		if (transferWaitdays == -1)
		{
			throw new Exception("TB_SYS_CONFIG " + BAL_TRANSFER_DAY + " not set!");
    	}
		
		//check parameter
		if (StringUtil.isEmpty(initStatus))
		{
			throw new Exception("TB_SYS_CONFIG " + INIT_CARD_STATUS + " not set!");
    	}
		
		// No setup SQL is returned; the settings stay in fields for every line of the run.
		return null;
	}
	
	/**
	 * 從lineInfo取出各欄位, 日期欄位統一格式後寫回lineInfo, 並查詢原卡的bonusBase
	 * <br>
	 * 已執行過(remap為true)則不再執行
	 * 
	 * @param lineInfo
	 */
	protected void remapDataLine(DataLineInfo lineInfo)throws Exception
	{
		// Reads only while remap is false. checkDataLine clears the flag before calling and sets
		// it afterwards, so the next handleDataLine call reuses these values without a second pair
		// of bonus base queries.
		if (remap == false)
		{
	    	//init
	    	origCardInfo = null;
	    	// Per-line results are cleared first so that a line whose lookups fail does not carry
	    	// over the previous line's card, bonus base or member data.
	    	newCardInfo = null;
	    	chipBonusBase = null;
	    	hostBonusBase = null;
	    	custAssociatorInfo = null;
			
			origCardNo = (String)lineInfo.getFieldData("field02");
			origExpiryDate = (String)lineInfo.getFieldData("field03");
			origExpiryDate = DateUtil.normalizeDate(origExpiryDate); //統一轉成YYYYMMDD格式
			// The normalized date is written back so that later reads of this field from lineInfo,
			// including the one in super.checkDataLine, see the same value as the fields.
			lineInfo.getFieldData().put("field03", origExpiryDate);
			
			newCardNo = (String)lineInfo.getFieldData("field04");
			newExpiryDate = (String)lineInfo.getFieldData("field05");
			newExpiryDate = DateUtil.normalizeDate(newExpiryDate); //統一轉成YYYYMMDD格式
			lineInfo.getFieldData().put("field05", newExpiryDate);
			
			newCreditCardNo = (String)lineInfo.getFieldData("field06");
			newCreditExpiryDate = (String)lineInfo.getFieldData("field07");
			newCreditExpiryDate = DateUtil.normalizeDate(newCreditExpiryDate); //統一轉成YYYYMMDD格式
			lineInfo.getFieldData().put("field07", newCreditExpiryDate);
			
			replaceDate = (String)lineInfo.getFieldData("field08");
			replaceType = (String)lineInfo.getFieldData("field09");
			appletFlag = (String)lineInfo.getFieldData("field10");
			keyVersion = (String)lineInfo.getFieldData("field11");
			
			//chip
			chipBonusBase = Layer2Util.getBonusBase(conn, origCardNo, origExpiryDate, "C");
			
			//host
			hostBonusBase = Layer2Util.getBonusBase(conn, origCardNo, origExpiryDate, "H");
		}
	}
	
	/**
	 * 查詢指定原卡資料
	 */
	private void queryOrigCardInfo()
	{
		TbCardPK pk = null;
		
		// Looks up the card by number and expiry; any exception is logged and treated the same as
		// not found.
		try
		{
			pk = new TbCardPK();
			pk.setCardNo(origCardNo);
			pk.setExpiryDate(origExpiryDate);
			TbCardMgr mgr = new TbCardMgr(conn);
			origCardInfo = mgr.querySingle(pk);
		}
		catch(Exception ignore)
		{
			origCardInfo = null;
			
			log.warn("check queryOrigCardInfo (" + pk + ") error:" + ignore.getMessage(), ignore);
		}
	}
	
	/**
	 * 查詢指定新卡資料
	 */
	private void queryNewCardInfo()
	{
		TbCardPK pk = null;
		
		// Same lookup for the new card; here a null result is the passing case, since the new card
		// must not exist yet.
		try
		{
			pk = new TbCardPK();
			pk.setCardNo(newCardNo);
			pk.setExpiryDate(newExpiryDate);
			TbCardMgr mgr = new TbCardMgr(conn);
			newCardInfo = mgr.querySingle(pk);
		}
		catch(Exception ignore)
		{
			newCardInfo = null;
			
			log.warn("check queryNewCardInfo (" + pk + ") error:" + ignore.getMessage(), ignore);
		}
	}
	
	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile
	 * #checkDataLine(
	 * tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo)
	 */
	@Override
	public List checkDataLine(DataLineInfo lineInfo) throws Exception 
	{
		List descInfos;
		ErrorDescInfo descInfo;
		
		//每筆資料重新取出欄位, 無論check fail or pass, 都要做
		remap = false;
		remapDataLine(lineInfo);
		// Set right after remapping so that handleDataLine on this line reads the fields from
		// memory, not from lineInfo again.
		remap = true;
		
		//先呼叫基底的check, 若其中有任一欄位錯誤, 則不需再往下走
		descInfos = super.checkDataLine(lineInfo);
		if (descInfos.size() > 0)
		{
			log.info("checkDataLine:" + descInfos);
			
			return descInfos;
		}
		
		//原卡必須存在
		queryOrigCardInfo();
		// From here errors are added to the list, not returned at once, so one line can report
		// several problems.
		if (origCardInfo == null)
		{
			descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field02"), origCardNo);
			descInfos.add(descInfo);
		}
		else
		{
			//非續卡時, 原卡狀態必須為9
			if(!REPLACETYPE_CONT.equals(replaceType) && 
				!"9".equals(origCardInfo.getStatus()))
			{
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", null, origCardInfo.getStatus());
				descInfos.add(descInfo);
			}
			
			//卡要沒有轉點數或餘額過
			if("1".equals(origCardInfo.getBalTransferFlag()))
			{
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", null, origCardInfo.getBalTransferFlag());
				descInfos.add(descInfo);
			}
			
			//appletFlag為1時, 需查得客戶會員資料
			if(APPLETFLAG_1.equals(appletFlag))
			{
				// A failed member lookup is logged and treated as missing, which this check then
				// reports.
				try
				{			
					custAssociatorInfo = Layer2Util.getCustAssociatorInfo(conn, 
							origCardInfo.getRegionId(),
							origCardInfo.getMemId(),
							origCardInfo.getCustId(),
							origCardInfo.getAssociatorId());
				}
				catch(Exception ignore)
				{
					custAssociatorInfo = null;
					
					log.warn("check custAssociatorInfo error:" + ignore.getMessage(), ignore);
				}
				
				if(custAssociatorInfo == null)
				{
					descInfo = ImpFilesUtil.getErrorDescInfo("2710", null, 
							origCardInfo.getRegionId() + ":" + 
							origCardInfo.getMemId() + ":" + 
							origCardInfo.getCustId());
					descInfos.add(descInfo);
				}
			}
		}
		
		//新卡不可已存在
		queryNewCardInfo();
		if (newCardInfo != null)
		{
			descInfo = ImpFilesUtil.getErrorDescInfo("2711", lineInfo.getMappingInfo().getField("field04"), newCardNo);
			descInfos.add(descInfo);
		}
		
		//至少要存在一個bonusBase
		if(chipBonusBase==null && hostBonusBase==null)
		{
			descInfo = ImpFilesUtil.getErrorDescInfo("2710", null, "");
			descInfo.setErrorMsg(descInfo.getErrorMsg() + ":getBonusBase no bonusBase!");
			descInfos.add(descInfo);
		}
		
		// The chip base accepts only balance type C, and the host base accepts C, A or U.
		// handleDataLine moves records only for type C, so an A or U host base passes here but
		// adds no transfer or reload SQL.
		if(chipBonusBase != null)
		{
			if (!ImpFilesUtil.isInArray(chipBonusBase.getBalanceType(), new String[]{"C"}))
			{
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", null, chipBonusBase.getBalanceType());
				descInfo.setErrorMsg(descInfo.getErrorMsg() + ":getBonusBase invalid balanceType!");
				descInfos.add(descInfo);
			}
		}
		
		if(hostBonusBase != null)
		{
			if (!ImpFilesUtil.isInArray(hostBonusBase.getBalanceType(), new String[]{"C", "A", "U"}))
			{
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", null, hostBonusBase.getBalanceType());
				descInfo.setErrorMsg(descInfo.getErrorMsg() + ":getBonusBase invalid balanceType!");
				descInfos.add(descInfo);
			}
		}
		
		//根據型態, 計算搬移的有效起迄日期(天數999表示無期限)
		if(REPLACETYPE_CONT.equals(replaceType))
		{
			//續卡: 由原卡效期加上等待天數起算
			validStartDate = DateUtil.addDate(origExpiryDate, transferWaitdays);
			// Example: with ccTransferDays 999 the end is 99991231 whatever the start date; any
			// other count is added to validStartDate.
			if(ccTransferDays == 999)
			{
				validEndDate = "99991231";
			}
			else
			{
				validEndDate = DateUtil.addDate(validStartDate, ccTransferDays);
			}
		}
		else if(REPLACETYPE_LOST.equals(replaceType) || 
				REPLACETYPE_FAIL.equals(replaceType))
		{
			//掛失/故障: 由batchDate加上等待天數起算
			validStartDate = DateUtil.addDate(batchDate, transferWaitdays);
			if(lfcTransferDays == 999)
			{
				validEndDate = "99991231";
			}
			else
			{
				validEndDate = DateUtil.addDate(validStartDate, lfcTransferDays);
			}
		}
		
		//防呆
		if (!DateUtil.isValidDate(validStartDate))
		{
			descInfo = ImpFilesUtil.getErrorDescInfo("2709", null, validStartDate);
			descInfos.add(descInfo);
		}
		
		//防呆
		if (!DateUtil.isValidDate(validEndDate))
		{
			descInfo = ImpFilesUtil.getErrorDescInfo("2709", null, validEndDate);
			descInfos.add(descInfo);
		}
		
		log.info("checkDataLine:" + descInfos);
		
		// An empty list means the line passed; the card info, bonus bases and window set above are
		// what handleDataLine uses next.
		return descInfos;
	}
	
	/**
	 * Resolved once when the class loads and placed on every transfer record this job inserts.
	 */
	private static String DEFAULT_ACQMEMID = Layer2Util.getUnknownMemberId();
	private static String DEFAULT_MERCHID = Layer2Util.getUnknownMerchId();

	/**
	 * 製造新增搬移資料
	 * 
	 * @param bonusBase
	 * @param balanceType
	 * @return
	 */
	private String makeInsertBalTransferSQL(String bonusBase, String balanceType)
	{
		// Builds a new status 0 transfer record from the original card to the new card for one
		// bonus base and balance type, valid from validStartDate to validEndDate.
		TbBalTransferInfo info = new TbBalTransferInfo();
		
		info.setRegionId(origCardInfo.getRegionId());
		info.setBonusBase(bonusBase);
		info.setBalanceType(balanceType);
		info.setOrigBalanceId(origCardNo);					//原始餘額代碼
		info.setNewBalanceId(newCardNo);					//新餘額代碼
		info.setOrigExpiryDate(origExpiryDate);				//原始有效日期
		info.setNewExpiryDate(newExpiryDate);				//新有效日期
		info.setBtSrc("B");									//轉點來源, 換卡檔轉點
		info.setAcqMemId(DEFAULT_ACQMEMID);					//收單會員代碼
		info.setMerchId(DEFAULT_MERCHID);					//特店代碼
		info.setValidSdate(validStartDate);					//有效起始日期
		info.setValidEdate(validEndDate);					//有效止日期
		info.setStatus("0");								//狀態
		info.setInfile(inctlInfo.getFullFileName());				//來源檔案
		// For a YYYYMMDD start date, substring(4,6) takes the MM part and substring(6,8) takes the
		// DD part; a string shorter than eight characters would throw here.
		info.setParMon(validStartDate.substring(4, 6));		//分割月份
		info.setParDay(validStartDate.substring(6, 8));		//分割日期
		
		return info.toInsertSQL();
	}
	
	/**
	 * 新卡資料insert SQL
	 * 
	 * @return
	 */
	private String makeInsertCardSQL()
	{
		// 卡片初始狀況
		String cardInitStatus = "";
		// Whatever the applet flag, the new card gets initStatus, which is the configured
		// INIT_CARD_STATUS or 3 when that setting is empty.
		if(APPLETFLAG_0.equals(appletFlag))
		{
			cardInitStatus = initStatus;
		}
		else
		{
			cardInitStatus = initStatus;
		}
		
		//如果新信用卡號碼及效期都是空的, 就直接從原卡拿
		if (StringUtil.isEmpty(newCreditCardNo) && StringUtil.isEmpty(newCreditExpiryDate))
		{
			newCreditCardNo = origCardInfo.getCreditCardNo();
			newCreditExpiryDate = origCardInfo.getCreditExpiryDate();
		}
		
		TbCardInfo info = new TbCardInfo();
		// Owner, account, product, level, plan, key version and the user-defined fields are copied
		// from the original card. Only the card number, expiries, approval date, status and source
		// file come from this line or run.
		info.setRegionId(origCardInfo.getRegionId());
		info.setMemId(origCardInfo.getMemId());
		info.setCustId(origCardInfo.getCustId());
		info.setCardholderId(origCardInfo.getCardholderId());
		info.setAssociatorId(origCardInfo.getAssociatorId());
		info.setAcctId(origCardInfo.getAcctId());
		info.setCardProduct(origCardInfo.getCardProduct());
		info.setCardNo(newCardNo);
		info.setExpiryDate(newExpiryDate);
		info.setCreditCardNo(newCreditCardNo);
		info.setCreditExpiryDate(newCreditExpiryDate);
		info.setCreditApprovalDate(replaceDate);
		info.setPrimaryCard(origCardInfo.getPrimaryCard());
		info.setCardLevel(origCardInfo.getCardLevel());
		info.setCardPlan(origCardInfo.getCardPlan());
		info.setStatus(cardInitStatus);
		info.setStatusUpdateDate(batchDate);
		info.setInfile(inctlInfo.getFullFileName());
		info.setKeyVersion(origCardInfo.getKeyVersion());
		info.setUd1(origCardInfo.getUd1());
		info.setUd2(origCardInfo.getUd2());
		info.setUd3(origCardInfo.getUd3());
		info.setUd4(origCardInfo.getUd4());
		info.setUd5(origCardInfo.getUd5());
		
		//會製作收件者檔時, 要有批次編號對應
		if(APPLETFLAG_1.equals(appletFlag))
		{
			info.setPersoBatchNo(persoBatchNo);	//會員卡製作明細批次編號
		}
		
		return info.toInsertSQL();
	}
	
	/**
	 * tb_perso_dtl收件者檔Table
	 * 
	 * @return
	 */
	private String makeInsertPersoDtlSQL()
	{
		// Builds the recipient detail row for the new card under the run's persoBatchNo. It is
		// called only when appletFlag is 1, the same case in which the new card row carries that
		// batch number.
		TbPersoDtlInfo info = new TbPersoDtlInfo();
		info.setMemId(origCardInfo.getMemId());
		info.setPersoBatchNo(persoBatchNo);							//批次編號
		info.setCardNo(newCardNo);						//新卡片卡號
		info.setExpiryDate(newExpiryDate);					//新卡片有效日期
		info.setStatus("3");	//狀態
		// Unlike the card row, which copies the original card's key version, this row takes its
		// key version from field11 of the line.
		info.setKeyVersion(keyVersion);						//用於作卡加密演算法之KEY版本
		
		//超過12碼則截斷
		if(origCardInfo.getCustId().length() > 12)
		{
			// Example: a 15-character customer id keeps its first 12 characters, and an id of 12
			// or fewer is kept whole.
			info.setCustId(origCardInfo.getCustId().substring(0, 12));	//會員內部識別碼
		}
		else
		{
			info.setCustId(origCardInfo.getCustId());	//會員內部識別碼
		}
		
		//超過10碼則截斷
		if(origCardInfo.getAssociatorId().length() > 10)
		{
			info.setAssociatorId(origCardInfo.getAssociatorId().substring(0, 10));//消費者內部識別碼
		}
		else
		{
			info.setAssociatorId(origCardInfo.getAssociatorId());//消費者內部識別碼
		}
		
		//生日和性別, 消費者資料
		if(custAssociatorInfo != null)
		{
			// Birthday and gender are left unset when no member info was loaded.
			info.setBirthday(custAssociatorInfo.getCustInfo().getBirthday());//生日
			info.setGender(custAssociatorInfo.getCustInfo().getGender());//性別
		}
		
		info.setCardProduct(origCardInfo.getCardProduct());	//製卡代碼
		info.setStatus("1");	//狀態
		
		return info.toInsertSQL();
	}
	
	/**
	 * 取得舊搬移查詢where
	 * <br>
	 * 以此卡為新卡的有效搬移資料(由new反查回old)
	 * 
	 * @param origCardNo
	 * @param origExpiryDate
	 * @param bonusBase
	 * @param balanceType
	 * @return
	 */
	private String getOldBalTransferWhere(String origCardNo, String origExpiryDate, String bonusBase, String balanceType)
	{
		// Matches open (status 0) transfer records that point at the given card as their new card
		// and whose window has not ended before batchDate; each value is quoted through
		// toSqlValueWithSQuote.
		StringBuffer where = new StringBuffer();
		
		where.append("BONUS_BASE = " + StringUtil.toSqlValueWithSQuote(bonusBase));
		where.append(" AND ");
		where.append("BALANCE_TYPE = " + StringUtil.toSqlValueWithSQuote(balanceType));
		where.append(" AND ");
		where.append("NEW_BALANCE_ID = " + StringUtil.toSqlValueWithSQuote(origCardNo));
		where.append(" AND ");
		where.append("NEW_EXPIRY_DATE = " + StringUtil.toSqlValueWithSQuote(origExpiryDate));
		where.append(" AND ");
		where.append("STATUS = " + StringUtil.toSqlValueWithSQuote("0"));
		where.append(" AND ");
		where.append("VALID_EDATE >= " + StringUtil.toSqlValueWithSQuote(batchDate));
		
		return where.toString();
	}
	
	/**
	 * 取得舊搬移資訊
	 * 
	 * @param origCardNo
	 * @param origExpiryDate
	 * @param bonusBase
	 * @param balanceType
	 * @return
	 */
	private TbBalTransferInfo getOldBalTransferInfo(String origCardNo, String origExpiryDate, String bonusBase, String balanceType)
	{
		String where = getOldBalTransferWhere(origCardNo, origExpiryDate, bonusBase, balanceType);
		
		TbBalTransferInfo oldInfo = null;
		// A query failure becomes a RuntimeException, which stops handling of this line instead of
		// dropping part of the chain. Returns null when nothing matches.
		try
		{
			Vector results = new Vector();
			TbBalTransferMgr mgr = new TbBalTransferMgr(conn);
			mgr.queryMultiple(where, results);
			if (results.size() >= 1)
			{
				//只取第一筆, 多筆時記錄警告
				oldInfo = ((TbBalTransferInfo)results.get(0));
				
				if (results.size() > 1)
				{
					log.warn("getOldBalTransferInfo has multiple(" + results.size() + ")!");
				}
			}
		}
		catch(Exception ignore)
		{
			log.warn("getOldBalTransferInfo error:" + ignore.getMessage(), ignore);
			throw new RuntimeException("getOldBalTransferInfo error:" + ignore.getMessage(), ignore);
		}
		
		return oldInfo;
	}

	/**
	 * 處理單一舊搬移資訊
	 * <br>
	 * 先將舊資料狀態改為9, 再clone一筆改為搬移到新卡的資料
	 * 
	 * @param oldInfo
	 * @return
	 */
	private List handleOneBalTransfer(TbBalTransferInfo oldInfo)
	{
		List sqls = new ArrayList();
		
		// The clone is taken before the status change, so the copy keeps status 0 and the old
		// window while only its target is moved to the new card.
		TbBalTransferInfo cloneInfo = (TbBalTransferInfo)oldInfo.clone();
		
		/////////////////////////////////////////////////////
		//舊資料狀態調整
		oldInfo.setStatus("9");	//狀態
		
		sqls.add(oldInfo.toUpdateSQL());
		
		/////////////////////////////////////////////////////
		//新資料
		cloneInfo.setNewBalanceId(newCardNo);				//新餘額代碼
		cloneInfo.setNewExpiryDate(newExpiryDate);			//新有效日期
		
		sqls.add(cloneInfo.toInsertSQL());

		return sqls;
	}
	
	/**
	 * 處理搬移資訊
	 * 
	 * @param bonusBase
	 * @param balanceType
	 * @return
	 */
	private List handleBalTransfer(String bonusBase, String balanceType)
	{
		List sqls = new ArrayList();
		
		// The record for this replacement goes first, ahead of the updates to earlier records.
		sqls.add(makeInsertBalTransferSQL(bonusBase, balanceType));
		
		/////////////////////////////////////////////////////
		//舊資料狀態調整
		
		TbBalTransferInfo oldInfo = getOldBalTransferInfo(origCardNo, origExpiryDate, bonusBase, balanceType);
		// Example: an open record A to B exists and B is now replaced by C. The B to C record is
		// added, the A to B record is set to 9 and an A to C copy is inserted, then records ending
		// at A are sought, and so on until none is found, so each open link in the chain ends at
		// C.
		while(oldInfo != null)
		{
			sqls.addAll(handleOneBalTransfer(oldInfo));
			
			//沿著搬移鏈往前一張卡追溯
			oldInfo = getOldBalTransferInfo(oldInfo.getOrigBalanceId(), oldInfo.getOrigExpiryDate(), bonusBase, balanceType);
		}
		
		return sqls;
	}


	/**
	 * 取得舊預約加值Where
	 * 
	 * @param origCardNo
	 * @param origExpiryDate
	 * @param bonusBase
	 * @param balanceType
	 * @return
	 */
	private String getOldAppointReloadWhere(String origCardNo, String origExpiryDate, String bonusBase, String balanceType)
	{
		// Same filter as the transfer query but on BALANCE_ID and EXPIRY_DATE, so it finds the
		// card's own open appointed reloads, not records pointing at the card.
		StringBuffer where = new StringBuffer();
		
		where.append("BONUS_BASE = " + StringUtil.toSqlValueWithSQuote(bonusBase));
		where.append(" AND ");
		where.append("BALANCE_TYPE = " + StringUtil.toSqlValueWithSQuote(balanceType));
		where.append(" AND ");
		where.append("BALANCE_ID = " + StringUtil.toSqlValueWithSQuote(origCardNo));
		where.append(" AND ");
		where.append("EXPIRY_DATE = " + StringUtil.toSqlValueWithSQuote(origExpiryDate));
		where.append(" AND ");
		where.append("STATUS = " + StringUtil.toSqlValueWithSQuote("0"));
		where.append(" AND ");
		where.append("VALID_EDATE >= " + StringUtil.toSqlValueWithSQuote(batchDate));
		
		return where.toString();
	}
	
	/**
	 * 取得舊預約加值資料列表
	 * 
	 * @param origCardNo
	 * @param origExpiryDate
	 * @param bonusBase
	 * @param balanceType
	 * @return
	 */
	private List getOldAppointReloadInfos(String origCardNo, String origExpiryDate, String bonusBase, String balanceType)
	{
		String where = getOldAppointReloadWhere(origCardNo, origExpiryDate, bonusBase, balanceType);
		
		// Returned as is; an empty result leaves handleAppointReload with no SQL.
		Vector results = new Vector();
		try
		{
			TbAppointReloadMgr mgr = new TbAppointReloadMgr(conn);
			mgr.queryMultiple(where, results);
		}
		catch(Exception ignore)
		{
			log.warn("getOldAppointReloadInfos error:" + ignore.getMessage(), ignore);
			throw new RuntimeException("getOldAppointReloadInfos error:" + ignore.getMessage(), ignore);
		}
		
		return results;
	}
	
	/**
	 * 取得預約加值明細
	 * 
	 * @param appointReloadInfo
	 * @return
	 */
	private List getAppointReloadDtlInfos(TbAppointReloadInfo appointReloadInfo)
	{
		Vector details = new Vector();
		TbAppointReloadDtlInfo qinfo = new TbAppointReloadDtlInfo();
		
		qinfo.toEmpty();
		
		// Details are looked up by the header's bonus base, balance type, balance id, expiry date
		// and serial number, that is, under the old card.
		qinfo.setBonusBase(appointReloadInfo.getBonusBase());
		qinfo.setBalanceType(appointReloadInfo.getBalanceType());
		qinfo.setBalanceId(appointReloadInfo.getBalanceId());
		qinfo.setExpiryDate(appointReloadInfo.getExpiryDate());
		qinfo.setArSerno(appointReloadInfo.getArSerno());
		
		try
		{
			TbAppointReloadDtlMgr mgr = new TbAppointReloadDtlMgr(conn);
			mgr.queryMultiple(qinfo, details);
		}
		catch(Exception ignore)
		{
			log.warn("getAppointReloadDtlInfos error:" + ignore.getMessage(), ignore);
			throw new RuntimeException("getAppointReloadDtlInfos error:" + ignore.getMessage(), ignore);
		}
		
		return details;
	}
	
	
	/**
	 * 處理預約加值資訊
	 * @param bonusBase
	 * @param balanceType
	 * @return
	 */
	private List handleAppointReload(String bonusBase, String balanceType)
	{
		List sqls = new ArrayList();
		
		List appointReloadInfos = getOldAppointReloadInfos(origCardNo, origExpiryDate, bonusBase, balanceType);
		// The serial number is fetched only when there is at least one reload to copy.
		if (appointReloadInfos.size() > 0)
		{
			String arSerno = "";
			try
			{
				// One serial number is shared by every copied reload and detail of this card and
				// balance type. If generation fails, the line is not handled.
				arSerno = SequenceGenerator.getArSerno(conn, batchDate);
			}
			catch(Exception ignore)
			{
				log.warn("getArSerno error:" + ignore.getMessage(), ignore);
				throw new RuntimeException("getArSerno error:" + ignore.getMessage(), ignore);
			}
			
			for (int i=0; i<appointReloadInfos.size(); i++)
			{
				TbAppointReloadInfo appointReloadInfo = (TbAppointReloadInfo)appointReloadInfos.get(i);
				
				// Cloned before setStatus so the copy does not take status 9; the copy then gets
				// the new card, the new expiry, the shared serial number and status 0.
				TbAppointReloadInfo cloneInfo = (TbAppointReloadInfo)appointReloadInfo.clone();
				
				/////////////////////////////////////////////////////
				//舊資料狀態調整
				appointReloadInfo.setStatus("9");	//狀態
				sqls.add(appointReloadInfo.toUpdateSQL());
				
				/////////////////////////////////////////////////////
				//新資料
				cloneInfo.setBalanceId(newCardNo);				//卡號
				cloneInfo.setExpiryDate(newExpiryDate);			//新卡效期
				cloneInfo.setArSerno(arSerno);					//Serno
				cloneInfo.setStatus("0");						//狀態
				
				sqls.add(cloneInfo.toInsertSQL());
				
				/////////////////////////////////////////////////////
				//明細複製到新卡
				List details = getAppointReloadDtlInfos(appointReloadInfo);
				// Details are read with the old header's keys, changed in place and inserted, not
				// updated, so the old detail rows stay and a second set is added under the new
				// card and serial number.
				for (int j=0; j<details.size(); j++)
				{
					TbAppointReloadDtlInfo detail = (TbAppointReloadDtlInfo)details.get(j);
					
					detail.setBalanceId(newCardNo);				//卡號
					detail.setExpiryDate(newExpiryDate);		//新卡效期
					detail.setArSerno(arSerno);					//Serno
					
					sqls.add(detail.toInsertSQL());
				}
			}
			
			return sqls;
		}
		else
		{
			//無預約加值資料
			return sqls;
		}
		
	}

	/* (non-Javadoc)
	 * @see tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile
	 * #handleDataLine(
	 * tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo)
	 */
	@Override
	public List handleDataLine(DataLineInfo lineInfo) throws Exception 
	{
		// With remap already true from checkDataLine this reads nothing; origCardInfo,
		// validStartDate and validEndDate used below are set only by checkDataLine.
		remapDataLine(lineInfo);
		
		List sqlsInfos = new ArrayList();
		// One ExecuteSqlsInfo carries every statement for the line, in this order: chip transfers
		// and reloads, host transfers and reloads, new card, perso detail, original card flag.
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);
		
        // 一、搬移資料及預約加值移到新卡號
		if (chipBonusBase != null)
		{
			// Only balance type C is moved; the host base is then handled the same way.
			if("C".equals(chipBonusBase.getBalanceType()))
			{
		        //1.1 搬移記錄檔
				List balTransferSqls = handleBalTransfer(chipBonusBase.getBonusBase(), chipBonusBase.getBalanceType());
				for (int i=0; i<balTransferSqls.size(); i++)
				{
					String sql = (String)balTransferSqls.get(i);
					sqlsInfo.addSql(sql);
				}
				
		        //1.2 預約加值
				List appointReloadSqls = handleAppointReload(chipBonusBase.getBonusBase(), chipBonusBase.getBalanceType());
				for (int i=0; i<appointReloadSqls.size(); i++)
				{
					String sql = (String)appointReloadSqls.get(i);
					sqlsInfo.addSql(sql);
				}
			}
		}
		
		if (hostBonusBase != null)
		{
			if("C".equals(hostBonusBase.getBalanceType()))
			{
				List balTransferSqls = handleBalTransfer(hostBonusBase.getBonusBase(), hostBonusBase.getBalanceType());
				for (int i=0; i<balTransferSqls.size(); i++)
				{
					String sql = (String)balTransferSqls.get(i);
					sqlsInfo.addSql(sql);
				}
				
				List appointReloadSqls = handleAppointReload(hostBonusBase.getBonusBase(), hostBonusBase.getBalanceType());
				for (int i=0; i<appointReloadSqls.size(); i++)
				{
					String sql = (String)appointReloadSqls.get(i);
					sqlsInfo.addSql(sql);
				}
			}
		}
		
        // 二、將新卡寫入到cardTable
		String sql = makeInsertCardSQL();
		sqlsInfo.addSql(sql);
		
        // 三、製作明細
        if(APPLETFLAG_1.equals(appletFlag))
        {
    		String sqlPerso = makeInsertPersoDtlSQL();
    		sqlsInfo.addSql(sqlPerso);
        }
        
		//四、已產生搬移點數/餘額, update card balTransferFlag
		origCardInfo.setBalTransferFlag("1");
		sqlsInfo.addSql(origCardInfo.toUpdateSQL());
        
		sqlsInfos.add(sqlsInfo);
		
		log.info("handleDataLine:" + sqlsInfos);
		
		return sqlsInfos;
	}
	
	public static ImpCardReplace getInstance()
	{
		// Each call builds a new Spring context from the file path relative to the working
		// directory and returns the impCardReplace bean.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		ImpCardReplace instance = (ImpCardReplace)apContext.getBean("impCardReplace");
		
		return instance;
	}
	
	public static void main(String[] args) 
	{
		ImpCardReplace impCardReplace = null;
	
		try
		{
			
			//Read system property
	    	String batchDate = System.getProperty("date");
	    	
	    	//未指定日期時使用今日
	    	if (StringUtil.isEmpty(batchDate))
	    	{
	    		// Without the date property, the first eight characters of DateUtil.getTodayString
	    		// become the batch date.
	    		batchDate = DateUtil.getTodayString().substring(0, 8);
	    	}
	    	
	    	File f = new File(SPRING_PATH);
			// Without the Spring file the job still runs, on a plain instance that keeps the field
			// defaults.
			if (f.exists() && f.isFile())
			{
				impCardReplace = ImpCardReplace.getInstance(); 
			}
			else
			{
		    	impCardReplace = new ImpCardReplace();
			}
	    	
			// Set after any Spring injection, so the property or today's date takes precedence
			// over a batchDate from spring.xml.
			impCardReplace.setBatchDate(batchDate);
	    	impCardReplace.setFileName("CARDREPLACE");
	    	
	    	impCardReplace.run(args);
		}
		catch(Exception ignore)
		{
			// Failures are logged and the process exits with a non-zero status.
			log.warn("ImpCardReplace run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}
}
