/*
 * Runs award test cases from CSV files against the campaign engine and writes one result file per
 * input file. main lists the .csv files under AwardTestCase/Input and reads them line by line.
 * prepareAwardinput maps each line's fixed column order onto a shared AwardInput and adds member,
 * merchant, terminal, card, customer and associator rows queried through UsefulAPI and DbUtil. The
 * fourth character of the processing code then routes the case to matchHostCampaign, refund,
 * cancel or refundCancel on an AwardExtend, and prepareOutputString or rollbackPrepareOutputString
 * turn the outcome into CSV text. All of it runs on one static connection opened when the class
 * loads, each case is committed on its own before its lines are written, and a failure that
 * reaches main closes the files and connection and ends the run.
 */
package tw.com.jaltetix.core.campaign;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.DisposeUtil;

/**
 * State lives in static fields, so main, prepareAwardinput and the output builders share one
 * connection and one scratch SQL string that each lookup overwrites before use.
 */
public class AwardSimulator {
	
	/**
	 * Source of the single connection opened in the static block under the name owner.
	 */
	public static DBService dbs = DBService.getDBService();
	/**
	 * Opened once at class load and used for every case; it stays null if that open fails, and
	 * main commits or rolls back on it after each case.
	 */
	static Connection conn = null;
	/**
	 * Rebuilt before each lookup in prepareAwardinput and logged at debug level before it runs.
	 */
	private static String sqlCmd;
	static Logger loggerAward=Logger.getLogger(AwardSimulator.class);
	String SPRING_PATH = "config/campaign/Award/spring.xml" ;
	static String LOG4J_PATH = "config/campaign/Award/log4j.xml";
	static String AWARD_TEST_CASE_DIR = "AwardTestCase" ;
	private static String tmpString;
	/**
	 * Receives the region query result; set to null when that query throws, so the acquirer region
	 * falls back to an empty string.
	 */
	private static Vector tableFieldVector = null;
	
	static {
		// Log4j is configured before the connection is opened so the first messages already go to
		// the configured appenders; an SQLException on opening is only printed, leaving conn null.
		DOMConfigurator.configure(LOG4J_PATH); 
		try {
			conn = dbs.getConnection("owner");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// Doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql (String value) {
		// A null value comes back unchanged and String.format then writes the text null between
		// the quotes; a value a'b becomes a''b.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
	/**
	 * Returns false only when fieldArray is null. Columns are read by position, 27 of them from
	 * case number at index 0 to expiry date at index 26, so a line with fewer fields throws
	 * ArrayIndexOutOfBoundsException; because String.split drops trailing empty strings, a line
	 * ending in empty columns is short as well. The lookups run in this order because later ones
	 * use earlier results: the card row supplies the keys for the customer and associator queries.
	 */
	private static boolean prepareAwardinput (String [] fieldArray, AwardInput awardInput) {
		
		int i = 0;
		// Column names map to the raw strings so the setters below read by name instead of by
		// index.
		HashMap <String, String> awardTestCaseHashMap = new HashMap<String, String> ();
		boolean retFlag = true;
		
		if (fieldArray != null) {
			awardTestCaseHashMap.put("CASE_NO",  fieldArray[i++]);
			awardTestCaseHashMap.put("PROG_ID" , fieldArray[i++]);
			awardTestCaseHashMap.put("LMS_INVOICE_NO"  , fieldArray[i++]);
			awardTestCaseHashMap.put("ACQUIRE_ID"  , fieldArray[i++]);
			awardTestCaseHashMap.put("MERCH_ID"  , fieldArray[i++]);
			awardTestCaseHashMap.put("MERCH_GROUP_ID"  , fieldArray[i++]);
			awardTestCaseHashMap.put("TERM_ID"  , fieldArray[i++]);
			awardTestCaseHashMap.put("STORE_COUNTER_ID"  , fieldArray[i++]);
			awardTestCaseHashMap.put("TXN_DATE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("TXN_TIME"  , fieldArray[i++]);
			awardTestCaseHashMap.put("P_CODE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("TXN_CODE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("CREDIT_AUTH_AMT"  , fieldArray[i++]);
			awardTestCaseHashMap.put("CREDIT_AUTH_CODE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("TRANS_AMT"  , fieldArray[i++]);
			awardTestCaseHashMap.put("PROD_QTY"  , fieldArray[i++]);
			awardTestCaseHashMap.put("PROD_CODE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("TRANS_FROM"  , fieldArray[i++]);
			awardTestCaseHashMap.put("PARTITION_CYCLE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("ADJ_DESC"  , fieldArray[i++]);
			awardTestCaseHashMap.put("ONUS"  , fieldArray[i++]);
			awardTestCaseHashMap.put("STATUS"  , fieldArray[i++]);
			awardTestCaseHashMap.put("CURRENCY_CODE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("COUNTRY_CODE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("MCC_CODE"  , fieldArray[i++]);
			awardTestCaseHashMap.put("CARD_NO"  , fieldArray[i++]);
			awardTestCaseHashMap.put("EXPIRY_DATE"  , fieldArray[i++]);
					
			awardInput.setTestCaseNo(awardTestCaseHashMap.get("CASE_NO"));
			
			// --------------- 設定參數基本資料 -------------------
			awardInput.setCalledBy("N");
			awardInput.setTransDate(awardTestCaseHashMap.get("TXN_DATE"));
			awardInput.setTransTime(awardTestCaseHashMap.get("TXN_TIME"));
			awardInput.setLmsInvoiceNo(awardTestCaseHashMap.get("LMS_INVOICE_NO"));
			awardInput.setAcquireId(awardTestCaseHashMap.get("ACQUIRE_ID"));
				
			// The acquirer id is used as the member id, so the acquirer's region comes from
			// TB_MEMBER.
			sqlCmd = String.format("select REGION_ID  from TB_MEMBER where MEM_ID = '%s'",escapeSql(awardTestCaseHashMap.get("ACQUIRE_ID")));   
			loggerAward.debug("sqlCmd = " + sqlCmd);
			
			try {
				tableFieldVector = UsefulAPI.getInfoList(sqlCmd,"owner");
			} catch (SQLException e1) {
				e1.printStackTrace();
				tableFieldVector = null;
			}
											
			// Only element 0 of the result is read; after a failed query the region is set to an
			// empty string rather than left unset.
			if (tableFieldVector != null) {
				awardInput.setAcquireRegionId(UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()));
			} else {
				awardInput.setAcquireRegionId("");
			}
			
			awardInput.setMerchId(awardTestCaseHashMap.get("MERCH_ID"));
			
			// ---- 從Merch的資料補設定參數 ---
			sqlCmd = String.format("select UD1, UD2, UD3, UD4, UD5  from TB_MERCH where MERCH_ID = '%s'",escapeSql(awardTestCaseHashMap.get("MERCH_ID")));
			loggerAward.debug("sqlCmd = " + sqlCmd);
			
			// The five merchant UD values are set only when a row is found; with no row or a
			// failed query none of those setters is called.
			Vector tbMerchRecordPool = null;
			
			try {
				tbMerchRecordPool = DbUtil.getInfoListHashMap(sqlCmd.toString(),"owner");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if (tbMerchRecordPool != null && tbMerchRecordPool.size() > 0) {
				HashMap tbMerchRecord = (HashMap) tbMerchRecordPool.get(0);
				awardInput.setMerchUD1((String) tbMerchRecord.get("UD1"));
				awardInput.setMerchUD2((String) tbMerchRecord.get("UD2"));
				awardInput.setMerchUD3((String) tbMerchRecord.get("UD3"));
				awardInput.setMerchUD4((String) tbMerchRecord.get("UD4"));
				awardInput.setMerchUD5((String) tbMerchRecord.get("UD5"));
			}
					
			awardInput.setTermId(awardTestCaseHashMap.get("TERM_ID"));

			// Terminal rows are keyed by merchant and terminal together, so the same terminal id
			// under a different merchant does not match.
			sqlCmd = String.format("select UD1, UD2, UD3, UD4, UD5  from TB_TERM where MERCH_ID = '%s' AND TERM_ID = '%s'",
					escapeSql(awardTestCaseHashMap.get("MERCH_ID")), escapeSql(awardTestCaseHashMap.get("TERM_ID")));
			loggerAward.debug("sqlCmd = " + sqlCmd);
			
			Vector tbTermRecordPool = null;
			
			try {
				tbTermRecordPool = DbUtil.getInfoListHashMap(sqlCmd.toString(),"owner");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if (tbTermRecordPool != null && tbTermRecordPool.size() > 0) {
				HashMap tbTermRecord = (HashMap) tbTermRecordPool.get(0);
				awardInput.setTermUD1((String) tbTermRecord.get("UD1"));
				awardInput.setTermUD2((String) tbTermRecord.get("UD2"));
				awardInput.setTermUD3((String) tbTermRecord.get("UD3"));
				awardInput.setTermUD4((String) tbTermRecord.get("UD4"));
				awardInput.setTermUD5((String) tbTermRecord.get("UD5"));
			}
			
			
			awardInput.setOnUs(awardTestCaseHashMap.get("ONUS"));

			awardInput.setPCode(awardTestCaseHashMap.get("P_CODE"));
			awardInput.setTxnCode(awardTestCaseHashMap.get("TXN_CODE"));
			awardInput.setTransFrom(awardTestCaseHashMap.get("TRANS_FROM"));
			
			awardInput.setProgId(awardTestCaseHashMap.get("PROG_ID"));
			awardInput.setMerchGroupId(awardTestCaseHashMap.get("MERCH_GROUP_ID"));
			awardInput.setStoreCounterId(awardTestCaseHashMap.get("STORE_COUNTER_ID"));
			awardInput.setCreditAuthAmt(UsefulAPI.stringToDouble(awardTestCaseHashMap.get("CREDIT_AUTH_AMT")));
			
			awardInput.setCreditAuthCode(awardTestCaseHashMap.get("CREDIT_AUTH_CODE"));
			awardInput.setTransAmt(UsefulAPI.stringToDouble(awardTestCaseHashMap.get("TRANS_AMT")));
			awardInput.setProdQty(UsefulAPI.stringToDouble(awardTestCaseHashMap.get("PROD_QTY")));
			awardInput.setProdCode(awardTestCaseHashMap.get("PROD_CODE"));

			awardInput.setAdjDesc(awardTestCaseHashMap.get("ADJ_DESC"));	
			awardInput.setStatus(awardTestCaseHashMap.get("STATUS"));
			awardInput.setCurrencyCode(awardTestCaseHashMap.get("CURRENCY_CODE"));
			awardInput.setCountryCode(awardTestCaseHashMap.get("COUNTRY_CODE"));
			awardInput.setMccCode(awardTestCaseHashMap.get("MCC_CODE"));
			
			// The flag is 0 only when TRANS_FROM is B and P_CODE is one of the six listed codes: B
			// with 7616 gives 0, while B with 7601 or A with 7616 gives 1.
			if (awardTestCaseHashMap.get("TRANS_FROM").equals("B") &&
			    (awardTestCaseHashMap.get("P_CODE").equals("7606") || 
				 awardTestCaseHashMap.get("P_CODE").equals("7616") ||
				 awardTestCaseHashMap.get("P_CODE").equals("7636") ||
				 awardTestCaseHashMap.get("P_CODE").equals("7656") ||
				 awardTestCaseHashMap.get("P_CODE").equals("7666") ||
				 awardTestCaseHashMap.get("P_CODE").equals("7226") )) {
				awardInput.setNeedModifyCampaignTable("0");	
			} else {
				awardInput.setNeedModifyCampaignTable("1");	
			}
			
			// --------------- 設定參數基本資料 End  -------------------
			
			awardInput.getCardInfo().setCardNo(awardTestCaseHashMap.get("CARD_NO"));
			awardInput.getCardInfo().setExpiryDate(awardTestCaseHashMap.get("EXPIRY_DATE"));
			
			// --- 從DB 撈 Card 的基本資料----
			sqlCmd = String.format("select  REGION_ID, ASSOCIATOR_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, ACCT_ID, CARD_PRODUCT, ACTIVE_DATE, "
					+ "CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, UD1, UD2, UD3, UD4, UD5 " +
				" from TB_CARD  " +
				" where CARD_NO = '%s' and EXPIRY_DATE = '%s'"
					,escapeSql(awardTestCaseHashMap.get("CARD_NO")), escapeSql(awardTestCaseHashMap.get("EXPIRY_DATE")));
					
			loggerAward.debug("sqlCmd = " + sqlCmd);
			
			Vector tbCardRecordPool = null;
			
			try {
				tbCardRecordPool = DbUtil.getInfoListHashMap(sqlCmd.toString(),"owner");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// The card must exist: the pool stays null if the query throws and an empty result has
			// no element 0, and either way this get throws, which main handles by closing the
			// files and connection and rethrowing.
			HashMap tbCardRecord = (HashMap) tbCardRecordPool.get(0);
			
			awardInput.getCardInfo().setPrimaryCard((String) tbCardRecord.get("PRIMARY_CARD"));
			awardInput.getCardInfo().setIssRegionId((String) tbCardRecord.get("REGION_ID"));
			awardInput.getCardInfo().setIssMemId((String) tbCardRecord.get("MEM_ID"));
			awardInput.getCardInfo().setCardholderId((String) tbCardRecord.get("CARDHOLDER_ID"));
			awardInput.getCardInfo().setAcctId((String) tbCardRecord.get("ACCT_ID"));
			awardInput.getCardInfo().setCardProduct((String) tbCardRecord.get("CARD_PRODUCT"));
			awardInput.getCardInfo().setActiveDate((String) tbCardRecord.get("ACTIVE_DATE"));
			awardInput.getCardInfo().setCreditActiveDate((String) tbCardRecord.get("CREDIT_ACTIVE_DATE"));
			awardInput.getCardInfo().setApprovalDate((String)tbCardRecord.get("CREDIT_APPROVAL_DATE"));
			awardInput.getCardInfo().setCardLevel((String)tbCardRecord.get("CARD_LEVEL"));
			awardInput.getCardInfo().setCardPlan((String)tbCardRecord.get("CARD_PLAN"));
			awardInput.getCardInfo().setUd1((String) tbCardRecord.get("UD1"));
			awardInput.getCardInfo().setUd2((String) tbCardRecord.get("UD2"));
			awardInput.getCardInfo().setUd3((String) tbCardRecord.get("UD3"));
			awardInput.getCardInfo().setUd4((String) tbCardRecord.get("UD4"));
			awardInput.getCardInfo().setUd5((String) tbCardRecord.get("UD5"));
			
			// The customer id comes from the card row and, together with the card's region, is the
			// key of the TB_CUST query that follows.
			awardInput.getCustInfo().setCustId((String) tbCardRecord.get("CUST_ID"));
			
			// --- 從DB 撈 Customer 要的基本資料  ----
			sqlCmd = String.format("select PERSON_TYPE, PERSON_ID, CUST_LEVEL, GENDER, BIRTHDAY, MARRIAGE,"
					+ "UD1, UD2, UD3, UD4, UD5 " +
				" from TB_CUST  " +
				" where REGION_ID = '%s' and CUST_ID = '%s'"
					,escapeSql((String)tbCardRecord.get("REGION_ID")), escapeSql((String)tbCardRecord.get("CUST_ID")));
					
			loggerAward.debug("sqlCmd = " + sqlCmd);
			
			Vector tbCustRecordPool = null;
			
			try {
				tbCustRecordPool = DbUtil.getInfoListHashMap(sqlCmd.toString(),"owner");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// Same requirement as the card lookup: a failed query or a missing customer row throws
			// here.
			HashMap tbCustRecord = (HashMap) tbCustRecordPool.get(0);
			
			awardInput.getCustInfo().setPersonType((String) tbCustRecord.get("PERSON_TYPE"));
			awardInput.getCustInfo().setPersonId((String) tbCustRecord.get("PERSON_ID"));
			awardInput.getCustInfo().setCustLevel((String) tbCustRecord.get("CUST_LEVEL"));
			awardInput.getCustInfo().setGender((String) tbCustRecord.get("GENDER"));
			awardInput.getCustInfo().setBirthday((String) tbCustRecord.get("BIRTHDAY"));
			awardInput.getCustInfo().setMarriage((String) tbCustRecord.get("MARRIAGE"));
			awardInput.getCustInfo().setUd1((String) tbCustRecord.get("UD1"));
			awardInput.getCustInfo().setUd2((String) tbCustRecord.get("UD2"));
			awardInput.getCustInfo().setUd3((String) tbCustRecord.get("UD3"));
			awardInput.getCustInfo().setUd4((String) tbCustRecord.get("UD4"));
			awardInput.getCustInfo().setUd5((String) tbCustRecord.get("UD5"));
					
			// 將 ASSOCIATOR 的屬性讀出來
			sqlCmd = String.format("select ASSOCIATOR_LEVEL   from TB_ASSOCIATOR  " +
				" where MEM_ID = '%s' and ASSOCIATOR_ID = '%s'"
					,escapeSql(awardTestCaseHashMap.get("ACQUIRE_ID")), escapeSql((String)tbCardRecord.get("ASSOCIATOR_ID")));
					
			// The associator is looked up under the acquirer as member, not the card's issuing
			// member; when no row matches, the level becomes an empty string while the id from the
			// card is still kept.
			loggerAward.debug("sqlCmd = " + sqlCmd);
			
			awardInput.getCustInfo().setAssociatorId((String)tbCardRecord.get("ASSOCIATOR_ID"));
			
			Vector tbAssociatorRecordPool = null;
			
			try {
				tbAssociatorRecordPool = DbUtil.getInfoListHashMap(sqlCmd.toString(),"owner");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if (tbAssociatorRecordPool != null && tbAssociatorRecordPool.size() > 0) {
				HashMap tbAssociatorRecord = (HashMap) tbAssociatorRecordPool.get(0);
				awardInput.getCustInfo().setAssociatorLevel((String)tbAssociatorRecord.get("ASSOCIATOR_LEVEL"));
			} else {
				awardInput.getCustInfo().setAssociatorLevel("");
			}
		
		} else {
			// Only a null array takes this branch, and awardInput is left as it was.
			retFlag = false;
		}
		
		return retFlag;
	}
	
	/**
	 * Builds the single header line used for refund, cancel and refund-cancel cases, which produce
	 * no award lines: case number C1 gives C1,0,,,, with count 0 and empty error and return code.
	 * Clearing the buffer first keeps lines of the previous case out of what main writes next.
	 */
	public static void rollbackPrepareOutputString(String [] fieldArray, StringBuffer theStringBuffer) {
		// 把原來的 StringBuffer 清空
		theStringBuffer.delete(0, theStringBuffer.length());

		// 設定 Return Code and Error Message
		String tmpString = String.format("%s,%d,%s,%s,,\n", fieldArray[0], 0, "",	"");
		theStringBuffer.append(tmpString);

	}

	/**
	 * Writes a header of case number, award content count, error message and return code, then one
	 * line per point coupon of every award content; two contents holding one and three coupons
	 * yield one header and four detail lines. The loops stop at the counts the output reports, not
	 * at the list sizes, so each list must hold at least that many entries or get throws
	 * IndexOutOfBoundsException.
	 */
	public static void prepareOutputString (String [] fieldArray, AwardOutput awardOutput, StringBuffer theStringBuffer) {
		// 把原來的 StringBuffer 清空
		theStringBuffer.delete(0, theStringBuffer.length());
		
		// 設定 Return Code and Error Message
		String tmpString = String.format("%s,%d,%s,%s,,\n", fieldArray[0], awardOutput.getAwardContentCnt(),
			awardOutput.getErrMsg(), awardOutput.getRcode());
	    theStringBuffer.append(tmpString);
					    
	    LinkedList awardContentList = awardOutput.getAwardContentList();
	    int awardContentCnt = awardOutput.getAwardContentCnt();
	    int currAwardContentCnt;
	    for (currAwardContentCnt = 0 ; currAwardContentCnt < awardContentCnt ; currAwardContentCnt++) {
	        AwardContent awardContent = (AwardContent) awardContentList.get(currAwardContentCnt);
	        LinkedList pointCouponList = awardContent.getPointCouponList();
	        int pointCouponCnt = awardContent.getPointCouponCnt();
	        int currPointCouponCnt;
	        for (currPointCouponCnt = 0 ; currPointCouponCnt < pointCouponCnt ; currPointCouponCnt++) {
	            PointCoupon pointCoupon = (PointCoupon) pointCouponList.get(currPointCouponCnt);
	            // Detail columns are program id, rule id, coupon id, start date, end date and
	            // quantity, the last converted to int so it prints with %d.
	            tmpString = String.format("%s,%s,%s,%s,%s,%d\n",
	                awardContent.getProgId(), awardContent.getRuleId(), pointCoupon.getId(),
	                pointCoupon.getStartDate(), pointCoupon.getEndDate(),
	                (int) pointCoupon.getQty());
	            theStringBuffer.append(tmpString);
	        }
	    }
	}

	
	/**
	 filter test files whose name contains the given fragment
	 */
	static class FileFilter implements FilenameFilter {
		/**
		 * Substring looked for anywhere in the name, not only at its end.
		 */
		String nameFragment;
		FileFilter(String nameFragment) {
			this.nameFragment = nameFragment;
		}
		/**
		 * Wrapping fileName in a File and taking getName keeps only its last path element before
		 * the test; the directory argument is not consulted.
		 */
		public boolean accept(File directory, String fileName) {
			File file = new File(fileName);
			String fileName1 = file.getName();
			// With the fragment .csv, both a.csv and a.csv.bak are accepted.
			if (fileName1.indexOf(nameFragment) != -1) {
				return true;
			} else {
				return false;
			}
		}
	};
	
	/**
	 * Copies the keys of the current case into the OriginalTransactionInfo passed to refund,
	 * cancel and refundCancel, and clears its error message and return code because main reuses
	 * the same object for every line.
	 */
	static void initialOriginalTransactionInfo (OriginalTransactionInfo originalTransactionInfo, AwardInput awardInput) {
		originalTransactionInfo.setTestCaseNo(awardInput.getTestCaseNo());
		originalTransactionInfo.setCardNo(awardInput.getCardInfo().getCardNo());
		originalTransactionInfo.setExpiryDate(awardInput.getCardInfo().getExpiryDate());
		originalTransactionInfo.setLmsInvoiceNo(awardInput.getLmsInvoiceNo());
		originalTransactionInfo.setPCode(awardInput.getPCode());
		originalTransactionInfo.setTransDate(awardInput.getTransDate());
		originalTransactionInfo.setTransTime(awardInput.getTransTime());
		originalTransactionInfo.setErrMsg("");
		originalTransactionInfo.setRcode("");
	}
	
	public static void main(String[] args) throws SQLException, IOException {
		
		// Paths are relative to the working directory; the Output folder must already exist, since
		// FileWriter does not create directories and throws when the parent is missing.
		File awardTestCaseDir = new File(AWARD_TEST_CASE_DIR + "/" + "Input");
		
		File [] awardTestFileList = awardTestCaseDir.listFiles(new FileFilter(".csv"));
		
		String awardInputTestFileName = null;
		String awardOutputTestFileName = null;
		BufferedReader awardInputTestFile = null;
		FileWriter awardOutputTestFile = null;
		
		String [] fieldArray;
		String tmpBuffer = null;
				
		// One AwardInput, AwardOutput and AwardExtend serve all files and lines; each case
		// overwrites the fields it sets.
		AwardInput awardInput= new AwardInput();
		AwardOutput awardOutput= new AwardOutput();
		Award awardExtend = new AwardExtend();
		
		StringBuffer theStringBuffer = new StringBuffer();
		
		long timeBeforeCallCampaign = 0;
		long timeAfterCallCampaign = 0;
		
		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		
		// listFiles returns null when the directory is missing or not a directory, which leads to
		// the hint below; an existing folder with no matching file returns early.
		if (awardTestFileList != null) {
			if (awardTestFileList.length == 0) {
				loggerAward.debug("\nNo test file exist!!");
				return;
			}
			
			for (int i = 0 ; i < awardTestFileList.length ; i++) {
				try {
					awardInputTestFileName = AWARD_TEST_CASE_DIR + "/Input/" + awardTestFileList[i].getName();
					loggerAward.debug("Input test file = " + awardInputTestFileName);
					awardInputTestFile = new BufferedReader(new FileReader(awardInputTestFileName));
					
					// The end index passed to getSubString is the name length minus six, then
					// O.csv is appended; a 12-character input name passes 0 and 6.
					awardOutputTestFileName = AWARD_TEST_CASE_DIR + "/Output/" + 
									                UsefulAPI.getSubString(awardTestFileList[i].getName(), 0, awardTestFileList[i].getName().length() - 6) + "O.csv";
			
					loggerAward.debug("Output test file = " + awardOutputTestFileName);
					awardOutputTestFile = new FileWriter(awardOutputTestFileName);
					
				} catch (IOException e) {
					// A failure opening either file ends the whole run, not just this file, after
					// closing the reader and the shared connection.
					e.printStackTrace();
					if (awardInputTestFile != null) {
						awardInputTestFile.close();
					}
					DisposeUtil.close(conn);
					return;
				}
				
				// Reads to end of file; both files are closed there before the next input file is
				// opened, which is also when the writer's buffered text is flushed.
				while (true) {
					try {
						tmpBuffer = awardInputTestFile.readLine();
						if (tmpBuffer == null) {
							awardInputTestFile.close();
							awardOutputTestFile.close();
							break;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						DisposeUtil.close(conn);
						awardInputTestFile.close();
						awardOutputTestFile.close();
						return;
					}

					try {
					// Fields cannot hold commas, since a plain split would shift every later
					// column.
					fieldArray = tmpBuffer.split(",");
					prepareAwardinput(fieldArray, awardInput);
					initialOriginalTransactionInfo(originalTransactionInfo, awardInput);
					
					/**
					 * Call Match Host Campaign 
					 */		
					
				    try {
				    	
				    	// The fourth character of P_CODE picks the action: 7606 gives 6 and a
				    	// refund, 7608 a cancel, 7609 a refund cancel, and any other character, as
				    	// in 7601, a campaign match; a code shorter than four characters throws
				    	// StringIndexOutOfBoundsException. default is listed first, but Java still
				    	// checks every case label.
				    	switch (awardInput.getPCode().charAt(3)) {
						default :
						{
							timeBeforeCallCampaign = UsefulAPI.getCurrentDateTimeInMillis();
							awardExtend.matchHostCampaign (conn, awardInput, awardOutput);					
							timeAfterCallCampaign = UsefulAPI.getCurrentDateTimeInMillis();
							// The elapsed time is the difference of two
							// UsefulAPI.getCurrentDateTimeInMillis readings, logged at fatal level
							// so it passes any log4j threshold short of OFF.
							tmpBuffer = String.format("Match Campaign Cost %d !!", timeAfterCallCampaign - timeBeforeCallCampaign);
							loggerAward.fatal(tmpBuffer);

							prepareOutputString(fieldArray, awardOutput, theStringBuffer);
						} 
						break;	
						
						case '6' :  // refund
							awardExtend.refund(conn, originalTransactionInfo);	
							rollbackPrepareOutputString(fieldArray, theStringBuffer);							
							break;
							
						case '8' :  // cancel
							awardExtend.cancel(conn, originalTransactionInfo);
							rollbackPrepareOutputString(fieldArray, theStringBuffer);					
							break;
							
						case '9' :  // refund cancel
							awardExtend.refundCancel(conn, originalTransactionInfo);
							rollbackPrepareOutputString(fieldArray, theStringBuffer);					
							break;
				    	}
				    	
				    	// Each case is committed before its lines are written, so a line in the
				    	// output file means its database work was committed, and a later failure
				    	// leaves earlier cases committed.
				    	conn.commit();							
				    	awardOutputTestFile.write(theStringBuffer.toString()) ;
				    	
					} catch (SQLException e) {
						e.printStackTrace();
						// Rolls back only the failing case, then closes the reader, writer and
						// connection and rethrows, ending the run.
						conn.rollback();
						DisposeUtil.close(conn);
						awardInputTestFile.close();
						awardOutputTestFile.close();
						throw e;
					}
					} catch (RuntimeException e) {
						// Runtime failures such as a short CSV line, a short P_CODE or a missing
						// card row close both files and the connection and are rethrown.
						awardInputTestFile.close();
						awardOutputTestFile.close();
						DisposeUtil.close(conn);
						throw e;
					} catch (IOException e) {
						awardInputTestFile.close();
						awardOutputTestFile.close();
						DisposeUtil.close(conn);
						throw e;
					}
				}
			}
		} else  {
			loggerAward.debug("\nCheck if directory AwardTestCase exist!!");
		}
		
		// Reached after the last file or after the missing-directory message; either path ends by
		// closing the shared connection.
		tmpString = String.format("\n Process Award Test Case Successfully!!");
		loggerAward.debug(tmpString);
		
		DisposeUtil.close(conn);
	}
	
}
