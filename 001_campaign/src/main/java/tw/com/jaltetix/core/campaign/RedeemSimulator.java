/*
 * Replays redeem test cases from CSV files in RedeemTestCase/Input and writes one result line per
 * case to a matching file in RedeemTestCase/Output. Class loading configures log4j and opens an
 * "online" connection, which main swaps for a "campaign" connection before any case runs. For each
 * CSV line, prepareRedeeminput fills the shared RedeemInput from the columns and from TB_CARD,
 * TB_CUST and TB_ASSOCIATOR lookups. main then uses the digit at position 3 of PCode to pick a
 * RedeemExtend call, commits, and writes an approval or rejection line. The
 * RedeemInput/RedeemOutput objects and the static connection are reused across every case and
 * file.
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
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

public class RedeemSimulator
{		
	/**
	 * Fetched once at class load and shared by the static block, prepareRedeeminput and main.
	 */
	private static DBService dbs = DBService.getDBService();
	/**
	 * Static initializers run in textual order, so this null assignment happens before the static
	 * block below assigns the connection; moving the block above this line would reset conn to
	 * null.
	 */
	static Connection conn = null;
	private static String sqlCmd;
	static Logger loggerRedeem = Logger.getLogger(RedeemSimulator.class);	
	String SPRING_PATH = "config" + File.separator + "campaign" + File.separator + "Redeem" + File.separator + "spring.xml";      //spring的設定檔
	static String LOG4J_PATH = "config" + File.separator + "campaign" + File.separator + "Redeem" + File.separator + "log4j.xml";    //log4j的設定檔
	static String REDEEM_TEST_CASE_DIR = "RedeemTestCase";
	private static String tmpString;
	/**
	 * Holds the CSV line built for the current case; cleared at the start of each input file.
	 */
	private static String outputString;
	private static String logString;
	private static int caseNo = 0;
	/**
	 * Static, so the last value read survives from one case to the next until the associator query
	 * assigns it again.
	 */
	private static String associatorLevel = "";
	private static String tnxType;
	private static List<BonusAmtRatio> bonusAmtRatioResult;
	private static List<BonusAmtRatio> bonusRatioResult;	
	private static SqlResult sqlResult;
	
	/**
	 * Selects input files by substring match on the name, not by extension.
	 */
	static class FileFilter implements FilenameFilter 
	{
		String afn;
		FileFilter(String afn) 
		{
			this.afn = afn;
		}
		public boolean accept(File dir, String name) 
		{
			// getName keeps only the last path component, and indexOf is case-sensitive, so
			// "a.csv" and "a.csv.bak" pass while "A.CSV" does not.
			String ret = new File(name).getName();
			if (ret.indexOf(afn) != -1) 
			{
				return true;
			} 
			else 
			{
				return false;
			}
		}
	}
	
	static 
	{
		// Runs before the connection is opened, so log4j is configured from
		// config/campaign/Redeem/log4j.xml before any logging from this class.
		DOMConfigurator.configure(LOG4J_PATH);
		try
		{
			// A failure here is only printed; conn stays null, and main skips its close call when
			// conn is null.
			conn = dbs.getConnection("online");
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}		
    }
	
	// Escapes single quotes so the value can be embedded in a quoted SQL literal
	private static String quoteSql(Object value)
	{
		// String.valueOf turns null into the text null, so a missing column value is compared
		// against the literal 'null'; O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Fills redeemInput from one CSV record, then overwrites card and customer details with
	 * database rows when the card is found. The card and customer fields are reset to "" first, so
	 * values from the previous case on the shared RedeemInput do not carry over.
	 */
	private static void prepareRedeeminput(String[] fieldArray, RedeemInput redeemInput)
	{
		int i = 0;
		HashMap<String, String> redeemTestCaseHashMap = new HashMap<String, String>(); 
		System.out.println("============================");
		if (fieldArray != null)
		{
			// Columns are read by position, 0 through 23; a line with fewer than 24 columns throws
			// ArrayIndexOutOfBoundsException, which nothing in this method or main catches. The
			// CaseNo column is only printed, because main numbers cases by line count.
			redeemTestCaseHashMap.put("CaseNo", fieldArray[i++]);
			redeemTestCaseHashMap.put("LMSInvoiceNo", fieldArray[i++]);
			redeemTestCaseHashMap.put("AcquireId", fieldArray[i++]);
			redeemTestCaseHashMap.put("MerchId", fieldArray[i++]);
			redeemTestCaseHashMap.put("MerchGroupId", fieldArray[i++]);
			redeemTestCaseHashMap.put("TermId", fieldArray[i++]);
			redeemTestCaseHashMap.put("StoreCounterId", fieldArray[i++]);
			redeemTestCaseHashMap.put("TxnDate", fieldArray[i++]);
			redeemTestCaseHashMap.put("TxnTime", fieldArray[i++]);
			redeemTestCaseHashMap.put("PCode", fieldArray[i++]);
			redeemTestCaseHashMap.put("TxnCode", fieldArray[i++]);
			redeemTestCaseHashMap.put("CreditAuthAmt", fieldArray[i++]);
			redeemTestCaseHashMap.put("CreditAuthCode", fieldArray[i++]);
			redeemTestCaseHashMap.put("TransAmt", fieldArray[i++]);
			redeemTestCaseHashMap.put("ProdQty", fieldArray[i++]);
			redeemTestCaseHashMap.put("ProdCode", fieldArray[i++]);
			redeemTestCaseHashMap.put("TransFrom", fieldArray[i++]);
			redeemTestCaseHashMap.put("PartitionCycle", fieldArray[i++]);
			redeemTestCaseHashMap.put("AdjDesc", fieldArray[i++]);
			redeemTestCaseHashMap.put("CurrencyCode", fieldArray[i++]);
			redeemTestCaseHashMap.put("CountryCode", fieldArray[i++]);
			redeemTestCaseHashMap.put("MCCCode", fieldArray[i++]);
			redeemTestCaseHashMap.put("CardNo", fieldArray[i++]);
			redeemTestCaseHashMap.put("ExpiryDate", fieldArray[i++]);
			
			System.out.println("CaseNo = " + redeemTestCaseHashMap.get("CaseNo"));
			System.out.println("LMSInvoiceNo = " + redeemTestCaseHashMap.get("LMSInvoiceNo"));
			System.out.println("AcquireId = " + redeemTestCaseHashMap.get("AcquireId"));
			System.out.println("MerchId = " + redeemTestCaseHashMap.get("MerchId"));			
			System.out.println("MerchGroupId = " + redeemTestCaseHashMap.get("MerchGroupId"));
			System.out.println("TermId = " + redeemTestCaseHashMap.get("TermId"));
			System.out.println("StoreCounterId = " + redeemTestCaseHashMap.get("StoreCounterId"));
			System.out.println("TxnDate = " + redeemTestCaseHashMap.get("TxnDate"));
			System.out.println("TxnTime = " + redeemTestCaseHashMap.get("TxnTime"));
			System.out.println("PCode = " + redeemTestCaseHashMap.get("PCode"));
			System.out.println("TxnCode = " + redeemTestCaseHashMap.get("TxnCode"));
			System.out.println("CreditAuthAmt = " + redeemTestCaseHashMap.get("CreditAuthAmt"));
			System.out.println("CreditAuthCode = " + redeemTestCaseHashMap.get("CreditAuthCode"));
			System.out.println("TransAmt = " + redeemTestCaseHashMap.get("TransAmt"));
			System.out.println("ProdQty = " + redeemTestCaseHashMap.get("ProdQty"));
			System.out.println("ProdCode = " + redeemTestCaseHashMap.get("ProdCode"));
			System.out.println("TransFrom = " + redeemTestCaseHashMap.get("TransFrom"));
			System.out.println("PartitionCycle = " + redeemTestCaseHashMap.get("PartitionCycle"));
			System.out.println("AdjDesc = " + redeemTestCaseHashMap.get("AdjDesc"));
			System.out.println("CurrencyCode = " + redeemTestCaseHashMap.get("CurrencyCode"));
			System.out.println("CountryCode = " + redeemTestCaseHashMap.get("CountryCode"));
			System.out.println("MCCCode = " + redeemTestCaseHashMap.get("MCCCode"));
			System.out.println("CardNo = " + redeemTestCaseHashMap.get("CardNo"));
			System.out.println("ExpiryDate = " + redeemTestCaseHashMap.get("ExpiryDate"));
			
			redeemInput.setTransDate(redeemTestCaseHashMap.get("TxnDate"));
			redeemInput.setTransTime(redeemTestCaseHashMap.get("TxnTime"));
			redeemInput.setLmsInvoiceNo(redeemTestCaseHashMap.get("LMSInvoiceNo"));
			redeemInput.setAcquireId(redeemTestCaseHashMap.get("AcquireId"));
			redeemInput.setMerchId(redeemTestCaseHashMap.get("MerchId"));
			redeemInput.setTermId(redeemTestCaseHashMap.get("TermId"));
			redeemInput.setPCode(redeemTestCaseHashMap.get("PCode"));
			redeemInput.setTransFrom(redeemTestCaseHashMap.get("TransFrom"));
			redeemInput.setMerchGroupId(redeemTestCaseHashMap.get("MerchGroupId"));
			redeemInput.setStoreCounterId(redeemTestCaseHashMap.get("StoreCounterId"));
			redeemInput.setTxnCode(redeemTestCaseHashMap.get("TxnCode"));
			redeemInput.setCreditAuthAmt(UsefulAPI.stringToDouble(redeemTestCaseHashMap.get("CreditAuthAmt").toString()));
			redeemInput.setCreditAuthCode(redeemTestCaseHashMap.get("CreditAuthCode"));
			redeemInput.setTransAmt(UsefulAPI.stringToDouble(redeemTestCaseHashMap.get("TransAmt").toString()));
			redeemInput.setProdQty(UsefulAPI.stringToDouble(redeemTestCaseHashMap.get("ProdQty").toString()));
			redeemInput.setProdCode(redeemTestCaseHashMap.get("ProdCode"));
			redeemInput.setAdjDesc(redeemTestCaseHashMap.get("AdjDesc"));
			redeemInput.setCurrencyCode(redeemTestCaseHashMap.get("CurrencyCode"));
			redeemInput.setCountryCode(redeemTestCaseHashMap.get("CountryCode"));
			redeemInput.setMccCode(redeemTestCaseHashMap.get("MCCCode"));
			
			// Until the TB_CARD lookup succeeds, the card number and expiry come from the CSV and
			// every other card field stays "".
			redeemInput.getRedeemCardInfo().setCardNo(redeemTestCaseHashMap.get("CardNo"));
			redeemInput.getRedeemCardInfo().setExpiryDate(redeemTestCaseHashMap.get("ExpiryDate"));
			redeemInput.getRedeemCardInfo().setPrimaryCard("");
			redeemInput.getRedeemCardInfo().setIssRegionId("");
			redeemInput.getRedeemCardInfo().setIssMemId("");
			redeemInput.getRedeemCardInfo().setCardholderId("");
			redeemInput.getRedeemCardInfo().setAcctId("");
			redeemInput.getRedeemCardInfo().setCardProduct("");
			redeemInput.getRedeemCardInfo().setActiveDate("");
			redeemInput.getRedeemCardInfo().setCreditActiveDate("");
			redeemInput.getRedeemCardInfo().setApprovalDate("");
			redeemInput.getRedeemCardInfo().setCardLevel("");
			redeemInput.getRedeemCardInfo().setCardPlan("");
			redeemInput.getRedeemCardInfo().setCardWithHyloyalApplet("");		
			redeemInput.getRedeemCardInfo().setUd1("");
			redeemInput.getRedeemCardInfo().setUd2("");
			redeemInput.getRedeemCardInfo().setUd3("");
			redeemInput.getRedeemCardInfo().setUd4("");
			redeemInput.getRedeemCardInfo().setUd5("");
			
			redeemInput.getRedeemCustInfo().setCustId("");
			redeemInput.getRedeemCustInfo().setPersonType("");
			redeemInput.getRedeemCustInfo().setPersonId("");
			redeemInput.getRedeemCustInfo().setCustLevel("");
			redeemInput.getRedeemCustInfo().setAssociatorLevel("");
			redeemInput.getRedeemCustInfo().setAssociatorId("");
			redeemInput.getRedeemCustInfo().setGender("");
			redeemInput.getRedeemCustInfo().setBirthday("");
			redeemInput.getRedeemCustInfo().setMarriage("");
			redeemInput.getRedeemCustInfo().setUd1("");
			redeemInput.getRedeemCustInfo().setUd2("");
			redeemInput.getRedeemCustInfo().setUd3("");
			redeemInput.getRedeemCustInfo().setUd4("");
			redeemInput.getRedeemCustInfo().setUd5("");
			
			// The TB_CARD and TB_CUST lookups go through DbUtil rather than the static conn used
			// for the associator query.
			sqlCmd = String.format("SELECT REGION_ID, MEM_ID, CUST_ID, CARDHOLDER_ID, ASSOCIATOR_ID, ACCT_ID, CARD_PRODUCT, CARD_NO, EXPIRY_DATE, ACTIVE_DATE, CREDIT_ACTIVE_DATE, CREDIT_APPROVAL_DATE, PRIMARY_CARD, CARD_LEVEL, CARD_PLAN, UD1, UD2, UD3, UD4, UD5 FROM TB_CARD WHERE CARD_NO = '%s' and EXPIRY_DATE = '%s'", 
	                               quoteSql(redeemTestCaseHashMap.get("CardNo")), quoteSql(redeemTestCaseHashMap.get("ExpiryDate")));
			
			Vector sqlCardVector = new Vector();
			try
			{
				// On SQLException the vector stays empty, so a failed query takes the same path as
				// a card with no matching row.
				sqlCardVector = DbUtil.getInfoListHashMap(sqlCmd.toString());
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			
			// Only the first row is used if several match; with no row, card info keeps the CSV
			// values and customer info stays all "".
			if (sqlCardVector.size() != 0)
			{
				HashMap cardHashMap = (HashMap) sqlCardVector.get(0);
				
				redeemInput.getRedeemCardInfo().setCardNo((String)(cardHashMap.get("CARD_NO")));
				redeemInput.getRedeemCardInfo().setExpiryDate((String)(cardHashMap.get("EXPIRY_DATE")));
				redeemInput.getRedeemCardInfo().setPrimaryCard((String)(cardHashMap.get("PRIMARY_CARD")));
				redeemInput.getRedeemCardInfo().setIssRegionId((String)(cardHashMap.get("REGION_ID")));
				redeemInput.getRedeemCardInfo().setIssMemId((String)(cardHashMap.get("MEM_ID")));
				redeemInput.getRedeemCardInfo().setCardholderId((String)(cardHashMap.get("CARDHOLDER_ID")));
				redeemInput.getRedeemCardInfo().setAcctId((String)(cardHashMap.get("ACCT_ID")));
				redeemInput.getRedeemCardInfo().setCardProduct((String)(cardHashMap.get("CARD_PRODUCT")));
				redeemInput.getRedeemCardInfo().setActiveDate((String)(cardHashMap.get("ACTIVE_DATE")));
				redeemInput.getRedeemCardInfo().setCreditActiveDate((String)(cardHashMap.get("CREDIT_ACTIVE_DATE")));
				redeemInput.getRedeemCardInfo().setApprovalDate((String)(cardHashMap.get("CREDIT_APPROVAL_DATE")));
				redeemInput.getRedeemCardInfo().setCardLevel((String)(cardHashMap.get("CARD_LEVEL")));
				redeemInput.getRedeemCardInfo().setCardPlan((String)(cardHashMap.get("CARD_PLAN")));
				redeemInput.getRedeemCardInfo().setCardWithHyloyalApplet("");		
				redeemInput.getRedeemCardInfo().setUd1((String)(cardHashMap.get("UD1")));
				redeemInput.getRedeemCardInfo().setUd2((String)(cardHashMap.get("UD2")));
				redeemInput.getRedeemCardInfo().setUd3((String)(cardHashMap.get("UD3")));
				redeemInput.getRedeemCardInfo().setUd4((String)(cardHashMap.get("UD4")));
				redeemInput.getRedeemCardInfo().setUd5((String)(cardHashMap.get("UD5")));
		
				// The customer is found through the CUST_ID on the card row, not through any CSV
				// column.
				sqlCmd = String.format("SELECT CUST_ID, PERSON_TYPE, PERSON_ID, CUST_LEVEL, GENDER, BIRTHDAY, MARRIAGE, UD1, UD2, UD3, UD4, UD5 FROM TB_CUST WHERE CUST_ID = '%s'",
					                   quoteSql(cardHashMap.get("CUST_ID")));
				Vector sqlCustVector = new Vector();
				try
				{
					sqlCustVector = DbUtil.getInfoListHashMap(sqlCmd.toString());
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				
				// associatorLevel is a static field, so it is cleared when this query throws. The
				// level is only applied below when a TB_CUST row
				// exists.
				sqlCmd = String.format("SELECT ASSOCIATOR_LEVEL FROM TB_ASSOCIATOR WHERE MEM_ID = '%s' AND ASSOCIATOR_ID = '%s'",
	                                   quoteSql(cardHashMap.get("MEM_ID")), quoteSql(cardHashMap.get("ASSOCIATOR_ID")));
				try
				{
					// Uses the static conn, which by the time main calls this method is the
					// "campaign" connection, not the "online" one from the static block.
					sqlResult = dbs.select(sqlCmd, conn);
					associatorLevel = DBService.selectSingleValue(sqlResult);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					associatorLevel = "";
				}
				
				if (sqlCustVector.size() != 0)
				{
					HashMap custHashMap = (HashMap) sqlCustVector.get(0);
				
					redeemInput.getRedeemCustInfo().setCustId((String)(custHashMap.get("CUST_ID")));
					redeemInput.getRedeemCustInfo().setPersonType((String)(custHashMap.get("PERSON_TYPE")));
					redeemInput.getRedeemCustInfo().setPersonId((String)(custHashMap.get("PERSON_ID")));
					redeemInput.getRedeemCustInfo().setCustLevel((String)(custHashMap.get("CUST_LEVEL")));
					redeemInput.getRedeemCustInfo().setAssociatorLevel(associatorLevel);
					// The associator id comes from the card row, while the other customer fields
					// come from TB_CUST.
					redeemInput.getRedeemCustInfo().setAssociatorId((String)(cardHashMap.get("ASSOCIATOR_ID")));
					redeemInput.getRedeemCustInfo().setGender((String)(custHashMap.get("GENDER")));
					redeemInput.getRedeemCustInfo().setBirthday((String)(custHashMap.get("BIRTHDAY")));
					redeemInput.getRedeemCustInfo().setMarriage((String)(custHashMap.get("MARRIAGE")));
					redeemInput.getRedeemCustInfo().setUd1((String)(custHashMap.get("UD1")));
					redeemInput.getRedeemCustInfo().setUd2((String)(custHashMap.get("UD2")));
					redeemInput.getRedeemCustInfo().setUd3((String)(custHashMap.get("UD3")));
					redeemInput.getRedeemCustInfo().setUd4((String)(custHashMap.get("UD4")));
					redeemInput.getRedeemCustInfo().setUd5((String)(custHashMap.get("UD5")));
				}
			}
		}
		System.out.println("============================");
	}
	
	public static void main(String []argv) throws SQLException
	{
		// Paths are relative to the working directory: input is read from RedeemTestCase/Input and
		// output written to RedeemTestCase/Output.
		File redeemTestCaseDir = new File(REDEEM_TEST_CASE_DIR + "/Input");
		File []redeemTestFileList;
		// listFiles returns null when the directory does not exist, which skips all processing
		// below and goes straight to closing the connection.
		redeemTestFileList = redeemTestCaseDir.listFiles(new FileFilter(".csv"));
		String redeemInputTestFileName = null;
		String redeemOutputTestFileName = null;
		BufferedReader redeemInputTestFile = null;
		String tmpBuffer = null;
		// These four objects are created once and reused for every case of every file.
		RedeemInput redeemInput = new RedeemInput();
		RedeemOutput redeemOutput = new RedeemOutput();
		OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
		RedeemPbnldInfo insertRedeemPbnldInfo = new RedeemPbnldInfo();
		double qty = 0;
        caseNo = 0;		
        
        // Replaces the "online" connection from the static initializer with the "campaign"
        // connection; a failure here is rethrown and ends main before any file is read.
        try
		{
			if (conn != null)
			{
				conn.close();
			}
			conn = dbs.getConnection("campaign");
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
			throw e1;
		}
		
		if (redeemTestFileList != null)
		{
			if (redeemTestFileList.length == 0)
			{
				System.out.println("\nNo test file exist!!");
    			return;
			}
			else
			{
				tmpString = String.format("\nThere are %d test file!!",redeemTestFileList.length);
    			System.out.println(tmpString);
				
				for (int i = 0; i < redeemTestFileList.length; i++)
				{
					// A new RedeemExtend is made for each input file, while the input and output
					// objects above stay shared across files.
					RedeemExtend redeemExtend = new RedeemExtend();
					outputString = "";
					caseNo = 0;
					  
					try
					{
						redeemInputTestFileName = REDEEM_TEST_CASE_DIR + "/Input/" + redeemTestFileList[i].getName();
						logString = "Input file = " + redeemInputTestFileName;
						redeemInputTestFile = new BufferedReader(new FileReader(redeemInputTestFileName));
                                
						// The base name handed over is the file name length minus 6, six
						// characters being ".csv" plus two more before "O.CSV" is appended.
						redeemOutputTestFileName = REDEEM_TEST_CASE_DIR + "/Output/" + UsefulAPI.getSubString(redeemTestFileList[i].getName(),0,redeemTestFileList[i].getName().length()-6) + "O.CSV";
						logString = "Output fiie = " + redeemOutputTestFileName;
						// An IOException opening the writer or reading lines is caught below,
						// which abandons the rest of that file only; the loop moves on to the next
						// file.
						FileWriter redeemOutputTestFile = new FileWriter(redeemOutputTestFileName);
						try
						{
						// Every line counts as a case, including any header line, and caseNo
						// follows line order from 1.
						while ((tmpBuffer = redeemInputTestFile.readLine()) != null)
						{
							caseNo += 1;
							// The -1 limit keeps trailing empty fields, so a line whose last
							// columns are empty still yields every column for the positional
							// reads in prepareRedeeminput. A comma inside a value shifts
							// every later column.
							String []fieldArray = tmpBuffer.split(",", -1);
							prepareRedeeminput(fieldArray, redeemInput);
  
							logString = String.format("====================================\n");
							logString = String.format("CASE #%d:\n", caseNo);
							logString = String.format("CARD NO: %s\n", redeemInput.getRedeemCardInfo().getCardNo());
							logString = String.format("LMS INVOICE NO: %s\n", redeemInput.getLmsInvoiceNo());
							logString = String.format("ACQUIRE ID: %s\n", redeemInput.getAcquireId());
							logString = String.format("MERCH ID: %s\n", redeemInput.getMerchId());

							originalTransactionInfo.setCardNo(redeemInput.getRedeemCardInfo().getCardNo());
							originalTransactionInfo.setExpiryDate(redeemInput.getRedeemCardInfo().getExpiryDate());
							originalTransactionInfo.setLmsInvoiceNo(redeemInput.getLmsInvoiceNo());
							originalTransactionInfo.setPCode(redeemInput.getPCode());
							// The single character picked here selects which RedeemExtend call
							// runs; any value other than 7, 6, 8 or 9 skips all of them, and the
							// case is still written as a rejection line.
							tnxType = UsefulAPI.getSubString(redeemInput.getPCode(), 3, 3);

							try
							{
								if (tnxType.equals("7"))
								{
									long startTime = UsefulAPI.getCurrentDateTimeInMillis();
									try
									{
										// A SQLException from matching is printed only, and the
										// bonus and approval checks below then read whatever
										// redeemOutput currently holds.
										redeemExtend.matchHostCampaign(conn, redeemInput, redeemOutput);
									}
									catch (SQLException e)
									{
										System.out.println(e);
									}
									long endTime = UsefulAPI.getCurrentDateTimeInMillis();
									// %08d pads the case number, so case 7 logs as "[00000007]
									// Call Redeem Campaign Cost ... ms".
									logString = String.format("[%08d] Call Redeem Campaign Cost %8d ms\n",caseNo,(endTime - startTime));
									loggerRedeem.debug(logString);
									
									// If the bonus list is empty this fresh object is used, giving
									// qty 0 and whatever coupon id a new BonusAmtRatio holds.
									BonusAmtRatio bonusRatio = new BonusAmtRatio();
									qty = 0;
									
									bonusRatioResult = redeemOutput.getBonusAmtRatio();
									if (bonusRatioResult.size() != 0)
									{
										bonusRatio = bonusRatioResult.get(0);
										// Only the first bonus entry sets the quantity; a type
										// other than M or P leaves qty at 0.
										if ((bonusRatio.getPointMultiplePercent()).equals("M"))
										{
											// The quotient is truncated before multiplying:
											// redeemAmt 250, multiple value 100 and basis 10 give
											// (int) 2.5 = 2, then 2 × 10 = 20.
											qty = (int) (redeemOutput.getRedeemAmt() / bonusRatio.getPointMultipleVal()) * bonusRatio.getPointMultipleBasis();
										}
										else if ((bonusRatio.getPointMultiplePercent()).equals("P"))
										{
											// Not truncated: redeemAmt 250 at percent value 5
											// gives 250 × 5 / 100 = 12.5.
											qty = (redeemOutput.getRedeemAmt() * bonusRatio.getPointPercentVal()) / 100.0;
										}
									}
									
									// Only approved matches insert a record.
									if (redeemOutput.getRedeemApproval().equals("Y"))
									{
										insertRedeemPbnldInfo.setProgId(redeemOutput.getProgId());										
										insertRedeemPbnldInfo.setRuleId(redeemOutput.getRuleId());										
										insertRedeemPbnldInfo.setSerNo(redeemOutput.getSerNo());										
										insertRedeemPbnldInfo.setCardNo(redeemInput.getRedeemCardInfo().getCardNo());
										insertRedeemPbnldInfo.setExpiryDate(redeemInput.getRedeemCardInfo().getExpiryDate());
										insertRedeemPbnldInfo.setLmsInvoiceNo(redeemInput.getLmsInvoiceNo());
										insertRedeemPbnldInfo.setId(bonusRatio.getPointCouponId());
										insertRedeemPbnldInfo.setIdSDate("20060101");
										insertRedeemPbnldInfo.setIdEDate("29991231");
										insertRedeemPbnldInfo.setQty(qty);
										insertRedeemPbnldInfo.setProgForWhoId(redeemOutput.getProgForWhoId());
										insertRedeemPbnldInfo.setTransFrom(redeemInput.getTransFrom());
										insertRedeemPbnldInfo.setTermId(redeemInput.getTermId());
										insertRedeemPbnldInfo.setMerchId(redeemInput.getMerchId());
										// Stores the part of the transaction amount not covered by
										// redemption: TransAmt 1000 with redeemAmt 250 stores 750.
										insertRedeemPbnldInfo.setCreditAuthAmt(redeemInput.getTransAmt()- redeemOutput.getRedeemAmt());
										insertRedeemPbnldInfo.setCreditAuthCode(redeemInput.getCreditAuthCode());
										insertRedeemPbnldInfo.setTransDate(redeemInput.getTransDate());
										insertRedeemPbnldInfo.setTransTime(redeemInput.getTransTime());
										insertRedeemPbnldInfo.setPCode(redeemInput.getPCode());
										insertRedeemPbnldInfo.setTxnCode(redeemInput.getTxnCode());
										insertRedeemPbnldInfo.setStatus("1");
										insertRedeemPbnldInfo.setRedeemDesc(redeemOutput.getRedeemDesc());
										insertRedeemPbnldInfo.setSign("M");
										
										redeemExtend.insertPbnld(conn, insertRedeemPbnldInfo);
										// Each approved insert is committed on its own, so later
										// failures in the same file do not undo it.
										conn.commit();
									}
								}
								else if (tnxType.equals("6"))
								{
									long startTime = UsefulAPI.getCurrentDateTimeInMillis();
									// Refund, cancel and refund-cancel work from
									// originalTransactionInfo, which carries only card number,
									// expiry, invoice number and PCode from the current input.
									redeemExtend.refund(conn, originalTransactionInfo);
									long endTime = UsefulAPI.getCurrentDateTimeInMillis();
									logString = String.format("[%08d] Call Redeem Campaign Cost %8d ms\n",caseNo,(endTime - startTime));
									loggerRedeem.debug(logString);
									conn.commit();
								}
								else if (tnxType.equals("8"))
								{
									long startTime = UsefulAPI.getCurrentDateTimeInMillis();
									redeemExtend.cancel(conn, originalTransactionInfo);
									long endTime = UsefulAPI.getCurrentDateTimeInMillis();
									logString = String.format("[%08d] Call Redeem Campaign Cost %8d ms\n",caseNo,(endTime - startTime));
									loggerRedeem.debug(logString);
									conn.commit();
								}
								else if (tnxType.equals("9"))
								{
									long startTime = UsefulAPI.getCurrentDateTimeInMillis();
									redeemExtend.refundCancel(conn, originalTransactionInfo);
									long endTime = UsefulAPI.getCurrentDateTimeInMillis();
									logString = String.format("[%08d] Call Redeem Campaign Cost %8d ms\n",caseNo,(endTime - startTime));
									loggerRedeem.debug(logString);
									conn.commit();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							
							// The loop leaves bonusAmtRatio as the last entry in the list, so the
							// output line reports the last bonus entry while qty above came from
							// the first.
							BonusAmtRatio bonusAmtRatio = new BonusAmtRatio();
							bonusAmtRatioResult = redeemOutput.getBonusAmtRatio();
							for (int j = 0; j < bonusAmtRatioResult.size(); j++)
							{
								bonusAmtRatio = bonusAmtRatioResult.get(j);
							}
							
							// Approval alone is not enough; cases with other type digits always
							// produce the rejection line.
							if (redeemOutput.getRedeemApproval().equals("Y") && tnxType.equals("7"))
							{							
								// Twenty-two columns; redeemAmt prints with %f (six decimals)
								// while the other amounts are cast to int, so 12.7 is written as
								// 12.
								outputString = String.format("#%d,%s,%s,%s,%s,%d,%s,%d,%d,%d,%d,%f,%s,%d,%s,%s,%s,%s,%s,%d,%d,%d\n",caseNo,redeemOutput.getProgId(),
																										 										redeemOutput.getRuleId(),
					    																								 							redeemOutput.getProgForWhoId(),
					    																								 							redeemOutput.getRedeemApproval(),
					    																								 							(int)redeemOutput.getAmtPercentVal(),
					    																								 							redeemOutput.getAmtMultiplePercent(),
					    																								 							(int)redeemOutput.getAmtMultipleVal(),
					    																								 							(int)redeemOutput.getAmtMultipleBasis(),
					    																								 							(int)redeemOutput.getMaxAmtMultiple(),
					    																								 							(int)redeemOutput.getMaxPercentAmt(),
					    																								 							redeemOutput.getRedeemAmt(),
					    																								 							redeemOutput.getCarryFlag(),
					    																								 							(int)redeemOutput.getBonusAmtRatioCnt(),
					    																								 							redeemOutput.getErrMsg(),
					    																								 							redeemOutput.getRcode(),
					    																								 							bonusAmtRatio.getPointRedeemPriority(),
					    																								 							bonusAmtRatio.getPointCouponId(),
					    																								 							bonusAmtRatio.getPointMultiplePercent(),
					    																								 							(int)bonusAmtRatio.getPointMultipleBasis(),
					    																								 							(int)bonusAmtRatio.getPointMultipleVal(),
					    																								 							(int)bonusAmtRatio.getPointPercentVal());
							
								logString = String.format("REDEEM APPROVAL: Y\n");
								logString = String.format("REDEEM PROGRAM: %s\n",redeemOutput.getProgId());
							}
							else
							{
								// Keeps the same 22 columns as the approved line, with N in the
								// fifth column and zeros or blanks elsewhere.
								outputString = String.format("#%d,,,,N,0,,0,0,0,0,0,,0,,,,,,0,0,0\n",caseNo);
								logString = String.format("REDEEM APPROVAL: N\n");
							}
							
							redeemOutputTestFile.write(outputString);
							logString = String.format("RESP CODE & ERROR MSG: [%s][%s]\n",redeemOutput.getRcode(), redeemOutput.getErrMsg());
						}                		
						}
						finally
						{
							// Closing in a finally means the lines written so far stay in the
							// output file even when reading stops with an IOException.
							redeemOutputTestFile.close();
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The reader variable is declared outside the file loop, so this closes
						// whichever reader was opened most recently.
						if (redeemInputTestFile != null)
						{
							try
							{
								redeemInputTestFile.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						// Runs after every file whether or not its cases succeeded, committing any
						// remaining work on the shared connection.
						conn.commit();
					}
				}
			}
		}
		// Reached after every file, or directly when the input directory is missing; not reached
		// when the early return for an empty directory runs.
		conn.close();
    }
}
