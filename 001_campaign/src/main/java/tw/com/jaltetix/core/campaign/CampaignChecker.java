/*
 * Checks whether one logged transaction qualifies for one campaign, and decides whether a
 * transaction date or time falls in a campaign period. main takes a campaign id, two flag
 * characters and a card number, expiry date and invoice number, either from its arguments or from
 * built-in values. It scans the award log files line by line, filling an AwardInput through
 * copyDataFromFileToTmpAwardInput until isTxnFound sees the same card, expiry and invoice, then
 * runs preMatchCampaign on that record. preMatchCampaign runs one query per condition on the
 * shared static connection, and every query overwrites the shared static sqlCmd. checkDate uses a
 * connection passed in by the caller and reports through a DateInfoOut, and prepareAwardOutput
 * turns an AwardOutput into readable text.
 */
package tw.com.jaltetix.core.campaign;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DisposeUtil;

/**
 * All members are static apart from SPRING_PATH, so no instance is needed: main is the entry
 * point, and the other methods read state set up by main or passed in by their callers.
 */
public class CampaignChecker
{

	/**
	 * One DBService obtained when the class loads; preMatchCampaign and main run every query
	 * through its sqlAction, passing the static connection below.
	 */
	public static DBService dbs = DBService.getDBService();
	/**
	 * Stays null until main opens the "owner" connection, so preMatchCampaign must only run after
	 * that; main closes it in its finally block.
	 */
	static Connection conn = null;
	// sql command
	private static String sqlCmd;
	/**
	 * Used only by main, for the rule query that runs after a successful pre-match.
	 */
	private static String sqlStr;
	
	// configuration information
	// Logger
	static Logger loggerAward = Logger.getLogger("tw.com.jaltetix.core.campaign.CampaignChecker");
	String SPRING_PATH = "config/campaign/Award/spring.xml";
	/**
	 * Relative path handed to DOMConfigurator at the very start of main, so it resolves against
	 * the process working directory.
	 */
	static String LOG4J_PATH = "config/campaign/Award/log4j.xml";
	
	/**
	 * MATCHED and NOTMATCHED alias true and false so that returns read as match outcomes;
	 * isTxnFound reuses them to mean found and not found.
	 */
	final static boolean MATCHED = true;
	final static boolean NOTMATCHED = false;	
	
	// formats a statement, doubling single quotes inside string arguments
	private static String formatSql(String format, Object... args)
	{
		// Builds a parallel argument array so the caller's array is left untouched while String
		// arguments are escaped.
		Object[] quoted = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			// Only String arguments are escaped, by doubling each single quote so the value stays
			// inside its quoted SQL literal, e.g. O'Neil becomes O''Neil. Numbers and chars pass
			// through unchanged, which keeps %d, %03d and %c working. A null argument fails the
			// instanceof test and String.format prints it as null.
			quoted[i] = (args[i] instanceof String) ? ((String) args[i]).replace("'", "''") : args[i];
		}
		// The format string supplies the surrounding quotes itself, so every %s that holds text
		// must already sit between single quotes in the template.
		return String.format(format, quoted);
	}
	
	/**
	 * Rewrites theStringBuffer from scratch: header, then per matched campaign its program and
	 * rule ids, then each point or coupon with its id, start date, end date and quantity. On any
	 * rcode other than "0000" it writes the rcode and error message instead.
	 */
	public static void prepareAwardOutput(AwardOutput theAwardOutput,
			StringBuffer theStringBuffer)
	{
		// Clears any previous text first, so a caller can reuse one buffer across calls.
		theStringBuffer.delete(0, theStringBuffer.length()); 
		
		// "0000" is the only success code; getRcode must return a non-null value, because equals
		// is called on it directly.
		if (theAwardOutput.getRcode().equals("0000"))
		{
			// got something match
			
			List awardContentList = theAwardOutput.getAwardContentList();
			// The loop bound comes from getAwardContentCnt and not from the list size, so the list
			// must hold at least that many entries or get fails.
			int awardContentCnt = theAwardOutput.getAwardContentCnt();
			String tmpString = String.format(
					"Match Campaign Success, Total %d Camapign Matched!! \n",
					awardContentCnt);			
			// The header carries the total count before the per-campaign details.
			theStringBuffer.append(tmpString);
			
			for (int currAwardContentCnt=0; 
					 currAwardContentCnt<awardContentCnt;
					 currAwardContentCnt++)
			{
				// The raw List needs a cast; an element that is not an AwardContent throws
				// ClassCastException.
				AwardContent awardContent = (AwardContent) awardContentList.get(currAwardContentCnt);
			
				// Entries are numbered from 1 for display, so index 0 prints as 1.
				tmpString = String.format("第 %d個符合的Campaign詳細內容如下 \n", currAwardContentCnt+1);
				theStringBuffer.append(tmpString);

				tmpString = String.format(" ProgId = %s \n", awardContent.getProgId());				
				theStringBuffer.append(tmpString);		
		
				tmpString = String.format(" RuleId = %s \n", awardContent.getRuleId());				
				theStringBuffer.append(tmpString);							
				
				List pointCouponList = awardContent.getPointCouponList();
				// As with the campaigns, the coupon count comes from getPointCouponCnt and must
				// not exceed the size of the list.
				int pointCouponCnt = awardContent.getPointCouponCnt();

				for (int currPointCouponCnt=0; 
						currPointCouponCnt<pointCouponCnt;
						currPointCouponCnt++)
				{
					// Each coupon element is cast the same way as the campaign entries.
					PointCoupon pointCoupon = (PointCoupon) pointCouponList.get(currPointCouponCnt);
				
					tmpString = String.format("第 %d個回饋內容如下 \n", 
							currPointCouponCnt+1);
					theStringBuffer.append(tmpString);
				
					tmpString = String.format(" BonusId = %s \n", pointCoupon.getId());				
					theStringBuffer.append(tmpString);		
			
					tmpString = String.format(" BonusStartDate = %s \n", pointCoupon.getStartDate());				
					theStringBuffer.append(tmpString);							

					tmpString = String.format(" BonusEndDate = %s \n", pointCoupon.getEndDate());				
					theStringBuffer.append(tmpString);						

					// %f needs a floating-point or BigDecimal value and prints six decimals, e.g.
					// a quantity of 5.0 appears as 5.000000.
					tmpString = String.format(" BonusEndDate = %f \n", pointCoupon.getQty());				
					theStringBuffer.append(tmpString);
				}				
			}
		}
		else
		{
			// no match
			theStringBuffer.append("Match Campaign Fail!! \n");
			// The failure branch prints the code and message as returned, including a null message
			// as the text null.
			theStringBuffer.append(new StringBuilder("rcode = ").append(theAwardOutput.getRcode()).append("\n").toString());
			theStringBuffer.append(new StringBuilder("Error message = ").append(theAwardOutput.getErrMsg()).append("\n").toString());
		}		
	}
	// hook for project specific pre-match checks
	static boolean customizedPreMatchCampaign(AwardInput awardInput, 
			char hostChip, char normalAppoint) throws SQLException {
		
		
		// Always returns MATCHED, so by default this hook never rejects a campaign;
		// preMatchCampaign calls it only after every database check has passed.
		return MATCHED;
	}	
	// Checks the transaction against every range setting of the campaign in TB_AWARD_PROG,
	// stopping at the first one that does not match
	static boolean preMatchCampaign(AwardInput awardInput, char hostChip, char normalAppoint)
			throws SQLException
	{
		// Each check selects the campaign's own TB_AWARD_PROG row under one extra condition; zero
		// rows means that condition failed. The first failure logs which input or table to inspect
		// and returns NOTMATCHED, so later checks never run. This first check also catches an
		// unknown PROG_ID, which is reported under the HOST_CHIP message.
		sqlCmd = formatSql(
		"select * from TB_AWARD_PROG WHERE HOST_CHIP = '%s' AND PROG_ID = '%s' ",
		String.valueOf(hostChip),
		awardInput.getProgId());		
		// Results are read only for their record count; the rows themselves are not used.
		SqlResult prepareTableSqlResult = dbs.sqlAction(sqlCmd, conn);
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(
					"hostChip = '%c', No campaign matched, please check TB_AWARD_PROG.HOST_CHIP!!", 
					hostChip);
			loggerAward.debug(tmpString);
			
			return NOTMATCHED;
		}		
		
		// The char flags are turned into Strings so formatSql treats them like every other quoted
		// text value.
		sqlCmd = formatSql(
		"select * from TB_AWARD_PROG WHERE NORMAL_APPOINT = '%s' AND PROG_ID = '%s' ",
		String.valueOf(normalAppoint),
		awardInput.getProgId());						
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(
					"normalAppoint = '%c', No campaign matched, please check TB_AWARD_PROG.NORMAL_APPOINT!!",
					normalAppoint);
			loggerAward.debug(tmpString);
			
			return NOTMATCHED;
		}	
		
		// getOnUs is compared as a whole string with ONUS_FLAG; the log parser only ever stores
		// its first character.
		sqlCmd = formatSql(
		"select * from TB_AWARD_PROG WHERE ONUS_FLAG = '%s' AND PROG_ID = '%s' ",
		awardInput.getOnUs(),
		awardInput.getProgId());						
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(
					"onUs = '%s', No campaign matched, please check TB_AWARD_PROG.ONUS_FLAG!!",
					awardInput.getOnUs());
			loggerAward.debug(tmpString);
			
			return NOTMATCHED;
		}		
		
		// TXN_SRC 'A' accepts every transaction source
		sqlCmd = formatSql(
		"select * from TB_AWARD_PROG WHERE TXN_SRC in ('%s', 'A') AND PROG_ID = '%s' ",
		awardInput.getTransFrom(),
		awardInput.getProgId());						
		// A campaign with TXN_SRC 'A' passes whatever source the input carries; any other value
		// must equal getTransFrom exactly.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(
					"txnSrc = '%s', No campaign matched, please check TB_AWARD_PROG.TXN_SRC!!",
					awardInput.getTransFrom());
			loggerAward.debug(tmpString);
			
			return NOTMATCHED;
		}				
				
		// Date and time are glued together and compared as strings with the campaign's start and
		// end stamps, e.g. date 20200615 and time 143000 give 20200615143000. This ordering holds
		// only while every part has fixed width with leading zeros.
		sqlCmd = formatSql(
		"select * from TB_AWARD_PROG WHERE '%s%s' between VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME AND PROG_ID = '%s' ",
		awardInput.getTransDate(),
		awardInput.getTransTime(),
		awardInput.getProgId());								
		// BETWEEN includes both ends, so a transaction at the exact start or end stamp still
		// matches.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(
					"TransDate||TransTime = '%s-%s', No campaign matched, please check TB_AWARD_PROG.VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME!!",
					awardInput.getTransDate(),
					awardInput.getTransTime());
			loggerAward.debug(tmpString);
			
			return NOTMATCHED;
		}
				
		// ISS_MEMBER_RANGE '0' accepts every issuer, otherwise the issuer must be listed in TB_PROG_ISS_MEMBER
		sqlCmd = formatSql(
				"select * from TB_AWARD_PROG WHERE (ISS_MEMBER_RANGE = '0' OR " +
				"  (    " +
				"( (select COUNT(*) from TB_PROG_ISS_MEMBER where PROG_ID = '%s' and MEM_ID = '%s') > 0)     " +
				")) AND PROG_ID = '%s' ",
				awardInput.getProgId(),
				awardInput.getCardInfo().getIssMemId(),
				awardInput.getProgId());				
		// With ISS_MEMBER_RANGE other than '0', the issuer member id must be listed for this
		// program in TB_PROG_ISS_MEMBER. Unlike the later field checks there is no '00000000' row
		// that applies to all members, so the match is on the exact id only.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			// The message explains the usual cause: a restricted range with no TB_PROG_ISS_MEMBER
			// row for this issuer.
			String tmpString = String.format(			
					"IssuerId = '%s', No campaign matched, if TB_AWARD_PROG.ISS_MEMBER_RANGE" +
					" = '1' , there should be one record in TB_PROG_ISS_MEMBER !!",
					awardInput.getCardInfo().getIssMemId());
			loggerAward.debug(tmpString);						
			
			return NOTMATCHED;
		}	
		
		// merchant user defined fields UD1..UD5 in TB_PROG_MERCH_USER_DEF;
		// a field without any record is not restricted
		sqlCmd = formatSql(
			"select * from TB_AWARD_PROG WHERE  (MERCH_USER_DEFINE_RANGE = '0' OR   (     " +
			"((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5' AND FIELD_VALUE = '%s')  > 0) )  " +
			")    )  AND PROG_ID = '%s' ",
			
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getMerchUD1(),		
						
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getMerchUD2(),					
			
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getMerchUD3(),		
						
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getMerchUD4(),				
			
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getMerchUD5(),			
			
			awardInput.getProgId()
			);
		
		// For each of UD1 to UD5 the condition holds when the program has no row for that field
		// under MEM_ID '00000000' or the acquirer id, or when one of those rows has FIELD_VALUE
		// equal to the input. All five must hold. Example: UD1 rows 'A' and 'B' with input 'C'
		// fail, while a UD2 with no rows passes whatever the input. The 26 arguments run in groups
		// of five per field plus the final PROG_ID, and their order must follow the placeholders.
		loggerAward.debug(sqlCmd);
		
		// The full statement is logged just before this call, so a failure can be replayed by hand
		// from the debug log.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);		
		// Zero rows here means a restricted merchant range where at least one of the five fields
		// rejected the input.
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(
					" \nAcquireId = '%s', \n MerchUD1  = '%s', \n MerchUD2  = '%s', \n MerchUD3  = '%s', \n MerchUD4  = '%s', \n MerchUD5  = '%s', \n" +	
					"No campaign matched, if TB_AWARD_PROG.MERCH_USER_DEFINE_RANGE" +
					" = '1' , there should be at least one record in TB_PROG_MERCH_USER_DEF !!",
					awardInput.getAcquireId(), 
					awardInput.getMerchUD1(),	
					awardInput.getMerchUD2(),	
					awardInput.getMerchUD3(),
					awardInput.getMerchUD4(),
					awardInput.getMerchUD5()
					);
			loggerAward.debug(tmpString);				
			
			return NOTMATCHED;
		}	
	
		// terminal user defined fields UD1..UD5 in TB_PROG_TERM_USER_DEF, same rules as the merchant fields
		sqlCmd = formatSql(
			"select * from TB_AWARD_PROG WHERE (TERM_USER_DEFINE_RANGE = '0' OR   (     " +
			"((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4' AND FIELD_VALUE = '%s')  > 0) )  " +
			"and    " +
			"((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5') = 0)) or " +
			"((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5' AND FIELD_VALUE = '%s')  > 0) )  " +
			")) AND PROG_ID = '%s' ",

			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getTermUD1(),			
			
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getTermUD2(),			
			
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getTermUD3(),			
			
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getTermUD4(),						

			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			awardInput.getTermUD5(),
			
			awardInput.getProgId()
			);			
		
		// Terminal fields use the same five-part rule as the merchant fields, against
		// TB_PROG_TERM_USER_DEF, with the acquirer id as member and the terminal UD values as
		// inputs.
		loggerAward.debug(sqlCmd);
		
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);		
		
		// Zero rows means TERM_USER_DEFINE_RANGE is restricted and at least one terminal field
		// rejected the input.
		if (prepareTableSqlResult.getRecordCount() == 0)
		{

			String tmpString = String.format(			
					" \nAcquireId = '%s', \n TermUD1  = '%s', \n TermUD2  = '%s', \n TermUD3  = '%s', \n TermUD4  = '%s', \n TermUD5  = '%s', \n" +	
					"No campaign matched, if TB_AWARD_PROG.TERM_USER_DEFINE_RANGE" +
					" = '1' , there should be at least one record in TB_PROG_TERM_USER_DEF !!",
					awardInput.getAcquireId(),
					awardInput.getTermUD1(),
					awardInput.getTermUD2(),
					awardInput.getTermUD3(),
					awardInput.getTermUD4(),
					awardInput.getTermUD5()
					);
			loggerAward.debug(tmpString);	
						
			return NOTMATCHED;
		}	
		// locations: without any record in TB_PROG_LOCATION every location matches,
		// otherwise one of the location levels allowed by ONUS_FLAG must match
		sqlCmd = formatSql(			
			"select * from TB_AWARD_PROG WHERE (" +
			" ((select COUNT(*) from TB_PROG_LOCATION where PROG_ID = '%s' ) = 0 ) or" +
			" ( ONUS_FLAG = 'N' AND ((select COUNT(*) from TB_PROG_LOCATION where ( (PROG_ID = '%s' ) and" +
			" ((LOCATION_LEVEL = 'A' and LOCATION_ID = '%s') or" +
			" (LOCATION_LEVEL = 'G' and LOCATION_ID = '%s%s') or" +
			" (LOCATION_LEVEL = 'M' and LOCATION_ID = '%s') or" +
			" (LOCATION_LEVEL = 'T' and LOCATION_ID = '%s%s') or" +
			" (LOCATION_LEVEL = 'S' and LOCATION_ID = '%s%s')" +
			" ) )) >0)" +
			" ) or" +  
			"( ONUS_FLAG = 'F' AND ((select COUNT(*) from TB_PROG_LOCATION where ( (PROG_ID = '%s' ) and" +
			" ((LOCATION_LEVEL = 'B' and LOCATION_ID = '%s') or" +
			" (LOCATION_LEVEL = 'A' and LOCATION_ID = '%s%s') or" +
			" (LOCATION_LEVEL = 'M' and LOCATION_ID = '%s%s')  " +
			") )) >0)" +
			" )" +  
			" ) AND PROG_ID = '%s' ",
			awardInput.getProgId(),
			
			awardInput.getProgId(),
			awardInput.getAcquireId(),
			
			awardInput.getAcquireId(),awardInput.getMerchGroupId(),
			awardInput.getMerchId(),
			awardInput.getMerchId(), awardInput.getTermId(),
			awardInput.getMerchId(), awardInput.getStoreCounterId(),
			
			awardInput.getProgId(),
			awardInput.getAcquireBin(),
			awardInput.getAcquireBin(), awardInput.getAcquireId(),
			awardInput.getAcquireBin(), awardInput.getMerchId(),
			
			awardInput.getProgId()
			);
			
		// With no TB_PROG_LOCATION row the program accepts any location. Otherwise LOCATION_ID is
		// matched against keys built from the input. For ONUS_FLAG 'N', level A uses the acquirer
		// id, G the acquirer id plus the merchant group id, M the merchant id, T the merchant id
		// plus the terminal id, and S the merchant id plus the store counter id. For 'F', B uses
		// the acquirer bin, A the bin plus the acquirer id, and M the bin plus the merchant id.
		// Example: acquirer 0001 and group G1 give 0001G1. Any other ONUS_FLAG fails once location
		// rows exist.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);			
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{

			// All six location inputs are logged, since any one of the concatenated keys may be
			// the one that failed to match.
			String tmpString = String.format(			
					"\n AcquireId = '%s', \n MerchGroupId = '%s', \n MerchId = '%s', \n TermId = '%s', " +
					"\n StoreCounterId = '%s', \n AcquireBin = '%s', \n" +	
					"No campaign matched, please check TB_PROG_LOCATION!!",
					awardInput.getAcquireId(),
					awardInput.getMerchGroupId(),
					awardInput.getMerchId(),
					awardInput.getTermId(),
					awardInput.getStoreCounterId(),
					awardInput.getAcquireBin()
					);
			loggerAward.debug(tmpString);	
			
			return NOTMATCHED;
		}		
								
		// customer fields in TB_PROG_CUST; for AGE the first three digits of FIELD_VALUE
		// are the lowest age and the last three digits the highest age
		sqlCmd = formatSql(			
		"select * from TB_AWARD_PROG WHERE (CUST_RANGE = '0' OR   (     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'SEX') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'SEX' AND FIELD_VALUE = '%s')  > 0) )  " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'CUST_MEM_LEVEL') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'CUST_MEM_LEVEL' AND FIELD_VALUE = '%s')  > 0) )  " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL' AND FIELD_VALUE = '%s')  > 0) )  " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'AGE') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'AGE' AND SUBSTR(FIELD_VALUE, 1, 3) <= '%03d'  AND '%03d' <= SUBSTR(FIELD_VALUE, 4, 3)) > 0) ) " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1' AND FIELD_VALUE = '%s')  > 0) )  " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2' AND FIELD_VALUE = '%s')  > 0) )  " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3' AND FIELD_VALUE = '%s')  > 0) )  " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4' AND FIELD_VALUE = '%s')  > 0) )  " +
		"and    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5') = 0)) or " +
		"((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5' AND FIELD_VALUE = '%s')  > 0) )  " +
		"))AND PROG_ID = '%s' ",

		
		awardInput.getProgId(),
		awardInput.getAcquireId(),
		
		awardInput.getProgId(),
		awardInput.getAcquireId(),
		awardInput.getCustInfo().getGender(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCustInfo().getCustLevel(),
		
		awardInput.getProgId(),
		awardInput.getAcquireId(),
		
		awardInput.getProgId(),
		awardInput.getAcquireId(),
		awardInput.getCustInfo().getAssociatorLevel(),
		
		awardInput.getProgId(),
		awardInput.getAcquireId(),
		
		awardInput.getProgId(),
		awardInput.getAcquireId(),
		UsefulAPI.getAge(awardInput.getCustInfo().getBirthday(), awardInput.getTransDate()),
		UsefulAPI.getAge(awardInput.getCustInfo().getBirthday(), awardInput.getTransDate()),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCustInfo().getUd1(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCustInfo().getUd2(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCustInfo().getUd3(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCustInfo().getUd4(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCustInfo().getUd5(),
		
		awardInput.getProgId()
		);		
			
		
		// Each customer field follows the merchant rule, but with different member ids: SEX,
		// ASSOCIATOR_MEM_LEVEL and AGE use the acquirer id, while CUST_MEM_LEVEL and UD1 to UD5
		// use the issuer member id. For AGE, FIELD_VALUE holds two three-digit bounds and the age
		// is zero-padded to match. Example: age 30 becomes '030', which lies within '018065'
		// because '018' <= '030' and '030' <= '065' as strings. getAge must return an integer type
		// for %03d.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);	
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			// The logged age is computed again from the birthday and transaction date, using the
			// same getAge call that fed the query.
			String tmpString = String.format(			
					"\n AcquireId = '%s', \n Cust.Sex = '%s', \n IssuserId = '%s', \n CustLevel = '%s', " +
					"\n AssociatorLevel = '%s' , \n Birthday = '%s',\n Age = '%s' , \n " +
					"Cust.Ud1 = '%s' , \n Cust.Ud2 = '%s' , \n Cust.Ud3 = '%s' , \n Cust.Ud4 = '%s' , \n Cust.Ud5 = '%s', \n" +	
					"No campaign matched, if TB_AWARD_PROG.CUST_RANGE" +
					" = '1' , there should be at least one record in TB_PROG_CUST !!",
					awardInput.getAcquireId(),
					awardInput.getCustInfo().getGender(),
					awardInput.getCardInfo().getIssMemId(),
					awardInput.getCustInfo().getCustLevel(),
					awardInput.getCustInfo().getAssociatorLevel(),
					awardInput.getCustInfo().getBirthday(),
					UsefulAPI.getAge(awardInput.getCustInfo().getBirthday(), awardInput.getTransDate()),
					awardInput.getCustInfo().getUd1(),
					awardInput.getCustInfo().getUd2(),
					awardInput.getCustInfo().getUd3(),
					awardInput.getCustInfo().getUd4(),
					awardInput.getCustInfo().getUd5()
					);
			loggerAward.debug(tmpString);								
			
			return NOTMATCHED;
		}																		

		// card fields in TB_PROG_CARD; CARD_REGISTER_MEMBER is checked against the acquirer id only
		sqlCmd = formatSql(			
		"select * from TB_AWARD_PROG WHERE (CARD_RANGE = '0' OR   (    " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND FIELD_NAME = 'CARD_REGISTER_MEMBER' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID = '%s' AND FIELD_NAME = 'CARD_REGISTER_MEMBER')> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'CARD_LEVEL' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'CARD_LEVEL' AND FIELD_VALUE = '%s' )> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'CARD_PLAN' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'CARD_PLAN' AND FIELD_VALUE = '%s' )> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'PRIMARY_CARD' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'PRIMARY_CARD' AND FIELD_VALUE = '%s' )> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD1' AND FIELD_VALUE = '%s' )> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD2' AND FIELD_VALUE = '%s' )> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD3' AND FIELD_VALUE = '%s' )> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD4' AND FIELD_VALUE = '%s' )> 0) ) " +
		"and     " +
		"((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5' ) = 0)) or " +
		" ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND FIELD_NAME = 'UD5' AND FIELD_VALUE = '%s' )> 0) ) " +
		"  )) AND PROG_ID = '%s' ",
		
		awardInput.getProgId(),
		awardInput.getProgId(),
		awardInput.getAcquireId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getCardLevel(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),		
	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getCardPlan(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),		
	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getPrimaryCard(),
 	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),				
 	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getUd1(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),				
 	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getUd2(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),				
 	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getUd3(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),				
 	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getUd4(),
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),				
 	
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getUd5(),
			
		 awardInput.getProgId()			
		);													
				
		// CARD_REGISTER_MEMBER differs from the other card fields. It counts rows whose MEM_ID
		// equals the acquirer id exactly, with no FIELD_VALUE test and no '00000000' rows.
		// CARD_LEVEL, CARD_PLAN, PRIMARY_CARD and UD1 to UD5 follow the usual rule under
		// '00000000' or the issuer member id.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);				
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			// Ten card values are logged so that each restricted field can be checked against
			// TB_PROG_CARD.
			String tmpString = String.format(								
				" \n AcquireId = '%s', \n IssuerId = '%s', \n CardLevel = '%s', \n CardPlan = '%s', \n PrimaryCard = '%s', " +
				"\n Card.Ud1 = '%s', \n Card.Ud2 = '%s', \n Card.Ud3 = '%s', \n Card.Ud4 = '%s', \n Card.Ud5 = '%s', \n" +	
				"No campaign matched, if TB_AWARD_PROG.CARD_RANGE" +
				" = '1' , there should be at least one record in TB_PROG_CARD !!",
				awardInput.getAcquireId(),
				awardInput.getCardInfo().getIssMemId(),
				awardInput.getCardInfo().getCardLevel(),
				awardInput.getCardInfo().getCardPlan(),
				awardInput.getCardInfo().getPrimaryCard(),
				awardInput.getCardInfo().getUd1(),
				awardInput.getCardInfo().getUd2(),
				awardInput.getCardInfo().getUd3(),
				awardInput.getCardInfo().getUd4(),
				awardInput.getCardInfo().getUd5()
				);
			
			loggerAward.debug(tmpString);
						
			return NOTMATCHED;
		}					
		
		// card products in TB_PROG_CARD_PRODUCT
		sqlCmd = formatSql(
		"select * from TB_AWARD_PROG WHERE (CARD_PRODUCT_RANGE = '0' OR   (    " +
		"((SELECT COUNT(*) FROM TB_PROG_CARD_PRODUCT WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND CARD_PRODUCT = '%s' ) > 0)    " +
		")) AND PROG_ID = '%s' ",	
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getCardInfo().getCardProduct(),
		awardInput.getProgId()																		
		);
		
		// With CARD_PRODUCT_RANGE other than '0', the card product must be listed for the program
		// under '00000000' or the issuer member id; there is no pass for a product with no rows.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);		
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
		
			String tmpString = String.format(																					
			"\n IssuerId = '%s', \n CardProduct = '%s', \n" +	
			"No campaign matched, if TB_AWARD_PROG.CARD_PRODUCT_RANGE" +
			" = '1' , there should be one record in TB_PROG_CARD_PRODUCT !!",
			awardInput.getCardInfo().getIssMemId(),
			awardInput.getCardInfo().getCardProduct()
			);
				
			loggerAward.debug(tmpString);
			 							
			return NOTMATCHED;
		}																																	

		// processing codes in TB_PROG_PCODE
		sqlCmd = formatSql(				
		"select * from TB_AWARD_PROG WHERE (TXN_RANGE = '0' OR   (    " +
		"((SELECT COUNT(*) FROM TB_PROG_PCODE WHERE PROG_ID = '%s' AND MEM_ID in ('00000000', '%s') AND P_CODE = '%s') > 0)    " +
		")) AND PROG_ID = '%s' ",
		
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssMemId(),
		awardInput.getPCode(),
		
		awardInput.getProgId()
		);
		
		// Processing codes work like card products: with TXN_RANGE other than '0', getPCode must
		// appear in TB_PROG_PCODE under '00000000' or the issuer member id.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);		
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(		
				"\n IssuerId = '%s', \n Pcode = '%s', \n" +	
				"No campaign matched, if TB_AWARD_PROG.TXN_RANGE" +
				" = '1' , there should be at least one record in TB_PROG_PCODE !!",
				awardInput.getCardInfo().getIssMemId(),
				awardInput.getPCode()
				);
			loggerAward.debug(tmpString);	
										
			return NOTMATCHED;									
		}																																
					
		// appointed lists in TB_PROG_APPOINT_LIST, the LIST_ID used depends on TB_AWARD_PROG.PROG_FOR_WHO
		sqlCmd = formatSql(				
		"select * from TB_AWARD_PROG WHERE PROG_ID = '%s' AND (APPOINT_LIST_RANGE = '0' OR   (    " +
		"((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='C' AND PROG_ID = '%s' AND LIST_ID = '%s%s' )> 0 )  OR      " +
		"((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='U' AND PROG_ID = '%s' AND LIST_ID = '%s%s' )> 0 )  OR      " +
		"((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='A' AND PROG_ID = '%s' AND LIST_ID = '%s%s' )> 0 )     " +
		"))",
		
		awardInput.getProgId(),
		awardInput.getProgId(),
		awardInput.getCardInfo().getCardNo(), awardInput.getCardInfo().getExpiryDate(),
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssRegionId(), awardInput.getCustInfo().getCustId(),
		awardInput.getProgId(),
		awardInput.getCardInfo().getIssRegionId(), awardInput.getCardInfo().getAcctId()
		);
		// Each subquery refers to the outer TB_AWARD_PROG row, so only the one whose PROG_FOR_WHO
		// matches can count. 'C' looks up card number plus expiry date, 'U' issuer region plus
		// customer id, and 'A' issuer region plus account id. Example: card 1234 with expiry
		// 20991231 needs LIST_ID '123420991231'. Unlike the other checks, PROG_ID is tested before
		// the range condition.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);	

		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			// All five possible key parts are logged, because which key applied depends on
			// PROG_FOR_WHO, and that value is not in the input.
			String tmpString = String.format(																		
			 "\n CardNo = '%s',  \n ExpiryDate = '%s' , \n IssuerRegionId = '%s', \n CustId = '%s', \n AccountId = '%s', \n" +				
			 "No campaign matched, if TB_AWARD_PROG.APPOINT_LIST_RANGE" +
			 " = '1' , there should be at least one record in TB_PROG_APPOINT_LIST depending on TB_AWARD_PROG.PROG_FOR_WHO !!",
			 awardInput.getCardInfo().getCardNo(),
			 awardInput.getCardInfo().getExpiryDate(),
			 awardInput.getCardInfo().getIssRegionId(),
			 awardInput.getCustInfo().getCustId(),
			 awardInput.getCardInfo().getAcctId()
			 );
			loggerAward.debug(tmpString);		
														
			return NOTMATCHED;																			
		}			
		
		// MCC, country and currency restrictions in TB_PROG_CUSTOM; no record means no restriction
		sqlCmd = formatSql(					
		"select * from TB_AWARD_PROG WHERE (" +
		"((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = '%s' AND FIELD_NAME = 'MCC' ) = 0) " +
		"OR   (    " +
		"((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = '%s' AND FIELD_NAME = 'MCC' AND FIELD_VALUE = '%s') > 0)    " +
		")) AND PROG_ID = '%s' ",
		
		awardInput.getProgId(),
		awardInput.getProgId(),
		awardInput.getMccCode(),
		awardInput.getProgId()
		);	
			
		// TB_PROG_CUSTOM rows carry no member id; a program without MCC rows accepts every MCC,
		// otherwise getMccCode must equal one stored FIELD_VALUE.
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);	

		if (prepareTableSqlResult.getRecordCount() == 0)
		{
			String tmpString = String.format(			
			"Mcc = '%s', No campaign matched, please check TB_PROG_CUSTOM !!",
			awardInput.getMccCode()
			);
			loggerAward.debug(tmpString);				
						
			return NOTMATCHED;
		}			
		
	// Country codes follow the same rule as MCC, under FIELD_NAME 'COUNTRY'.
	sqlCmd = formatSql(						
	"select * from TB_AWARD_PROG WHERE (" +
	"((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = '%s' AND FIELD_NAME = 'COUNTRY' ) = 0) " +
	"OR   (    " +
	"((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = '%s' AND FIELD_NAME = 'COUNTRY' AND FIELD_VALUE = '%s') > 0)    " +
	")) AND PROG_ID = '%s' ",
	awardInput.getProgId(),
	awardInput.getProgId(),
	awardInput.getCountryCode(),
	
	awardInput.getProgId()
	);
	
	prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);	
	
	if (prepareTableSqlResult.getRecordCount() == 0)
	{
			
			String tmpString = String.format(			
							"COUNTRY = '%s', No campaign matched, please check TB_PROG_CUSTOM !!",
							awardInput.getCountryCode()
					);
			loggerAward.debug(tmpString);	
					
			return NOTMATCHED;
	}			
	
	// Currency codes follow the same rule, under FIELD_NAME 'CURRENCY'.
	sqlCmd = formatSql(						
	"select * from TB_AWARD_PROG WHERE (" +
	"((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = '%s' AND FIELD_NAME = 'CURRENCY' ) = 0) " +
	"OR   (    " +
	"((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = '%s' AND FIELD_NAME = 'CURRENCY' AND FIELD_VALUE = '%s') > 0)    " +
	")) AND PROG_ID = '%s' ",
	
	awardInput.getProgId(),
	awardInput.getProgId(),
	awardInput.getCurrencyCode(),
	
	awardInput.getProgId()
	);
	
	prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);	

	if (prepareTableSqlResult.getRecordCount() == 0)
	{			
			String tmpString = String.format(			
							"CURRENCY = '%s', No campaign matched, please check TB_PROG_CUSTOM !!",
							awardInput.getCurrencyCode()
					);
			loggerAward.debug(tmpString);	
					
			return NOTMATCHED;
	}			
		
	
		// The issuer region must equal ISS_REGION_ID exactly; there is no wildcard or range flag
		// for this column.
		sqlCmd = formatSql(						
		"select * from TB_AWARD_PROG WHERE ISS_REGION_ID = '%s' AND PROG_ID = '%s' ",
				awardInput.getCardInfo().getIssRegionId(),
				awardInput.getProgId()
				);
			
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);			
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{			
			String tmpString = String.format(			
				"IssRegionId = '%s', No campaign matched, please check TB_AWARD_PROG.ISS_REGION_ID !!",
				awardInput.getCardInfo().getIssRegionId()
				);
			loggerAward.debug(tmpString);
			
			return NOTMATCHED;
		}		
	
		
		// Only STATUS '1' passes; because this test comes after all the others, a campaign with
		// another status is reported only when every other condition has already matched.
		sqlCmd = formatSql(						
		"select * from TB_AWARD_PROG WHERE STATUS = '1' AND PROG_ID = '%s' ",
			awardInput.getProgId()
				);
		prepareTableSqlResult = dbs.sqlAction(sqlCmd,conn);			
		
		if (prepareTableSqlResult.getRecordCount() == 0)
		{			
			String tmpString = String.format(			
				"Please check TB_AWARD_PROG.STATUS!! It must equal 1 !!",	
				awardInput.getCardInfo().getIssRegionId()
				
				);
			loggerAward.debug(tmpString);	
			
			return NOTMATCHED;
		}	
		
		// The project hook runs last and can only turn a match into a non-match, never the other
		// way round.
		if (!customizedPreMatchCampaign(awardInput, hostChip, normalAppoint))
		{
			return NOTMATCHED;
		}
		
		// Reached only when every database check and the hook have passed.
		return MATCHED;
	}
		
	
	/**
	 * A logged record is the same transaction as the request when card number, expiry date and LMS
	 * invoice number are all equal. A null object or a null field on either side counts as not
	 * found, so main can test its still-null record before reading any file.
	 */
	static boolean isTxnFound(AwardInput tmpAwardInput, AwardInput awardInput)
	{
		if (tmpAwardInput == null || awardInput == null)
		{
			return NOTMATCHED;
		}
		// Both card info objects must exist before their fields are read.
		if (tmpAwardInput.getCardInfo() == null || awardInput.getCardInfo() == null)
		{
			return NOTMATCHED;
		}		
		if (tmpAwardInput.getCardInfo().getCardNo() == null || awardInput.getCardInfo().getCardNo() == null)
		{
			return NOTMATCHED;
		}				
		if (tmpAwardInput.getCardInfo().getExpiryDate() == null || awardInput.getCardInfo().getExpiryDate() == null)
		{
			return NOTMATCHED;
		}		
		// The invoice number is checked last among the null guards, since it lives on the input
		// rather than on the card info.
		if (tmpAwardInput.getLmsInvoiceNo() == null  || awardInput.getLmsInvoiceNo() == null )
		{
			return NOTMATCHED;
		}
				
		// Comparison is exact and case-sensitive; values read from the log are trimmed by the
		// parser, so main's arguments must not carry surrounding spaces either.
		if ((tmpAwardInput.getCardInfo().getCardNo().equals(awardInput.getCardInfo().getCardNo())) && 
			(tmpAwardInput.getCardInfo().getExpiryDate().equals(awardInput.getCardInfo().getExpiryDate())) && 
			(tmpAwardInput.getLmsInvoiceNo().equals(awardInput.getLmsInvoiceNo())))
		{
			return MATCHED;
		}
		else
		{
			return NOTMATCHED;
		}				
	}
	
	// hook for project specific log fields
	static void customizedCopyDataFromFileToTmpAwardInput(String tmpBuffer, AwardInput tmpAwardInput)
	{
	}
	/**
	 * Sets at most one field per line: the first label in this chain that occurs anywhere in the
	 * line wins, so the order of the tests matters. The value is cut starting at the label's
	 * length, so the label must begin the line, which main arranges by stripping the log prefix.
	 * Lines that contain no label leave tmpAwardInput unchanged. Card and customer fields are
	 * written through getCardInfo and getCustInfo, which must return objects, as main also
	 * assumes.
	 */
	static void copyDataFromFileToTmpAwardInput(String tmpBuffer, AwardInput tmpAwardInput)
	{
		if (tmpBuffer.contains("Called By = "))
		{
			// One-character fields keep just the single character after the label; a line that
			// ends right after the label throws StringIndexOutOfBoundsException.
			tmpAwardInput.setCalledBy(tmpBuffer.substring("Called By = ".length(), "Called By = ".length() + 1));		
		}
		else if (tmpBuffer.contains("Txn Date(YYYYMMDD) = "))
		{
			// Free-length fields take the rest of the line and trim it, e.g. "LMS Invoice No = 17
			// " gives "17".
			tmpAwardInput.setTransDate(tmpBuffer.substring("Txn Date(YYYYMMDD) = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Txn Time(HHMMSS) = "))
		{
			tmpAwardInput.setTransTime(tmpBuffer.substring("Txn Time(HHMMSS) = ".length(), tmpBuffer.length()).trim());
		}				
		else if (tmpBuffer.contains("LMS Invoice No = "))
		{
			tmpAwardInput.setLmsInvoiceNo(tmpBuffer.substring("LMS Invoice No = ".length(), tmpBuffer.length()).trim());
		}							
		else if (tmpBuffer.contains("Acquired Id = "))
		{
			tmpAwardInput.setAcquireId(tmpBuffer.substring("Acquired Id = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Acquired Bin = "))
		{
			tmpAwardInput.setAcquireBin(tmpBuffer.substring("Acquired Bin = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Merch Id = "))
		{
			tmpAwardInput.setMerchId(tmpBuffer.substring("Merch Id = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Merch UD1 = "))
		{
			tmpAwardInput.setMerchUD1(tmpBuffer.substring("Merch UD1 = ".length(), tmpBuffer.length()).trim());
		}
		
		else if (tmpBuffer.contains("Merch UD2 = "))
		{
			tmpAwardInput.setMerchUD2(tmpBuffer.substring("Merch UD2 = ".length(), tmpBuffer.length()).trim());
		}
		
		else if (tmpBuffer.contains("Merch UD3 = "))
		{
			tmpAwardInput.setMerchUD3(tmpBuffer.substring("Merch UD3 = ".length(), tmpBuffer.length()).trim());
		}
		
		else if (tmpBuffer.contains("Merch UD4 = "))
		{
			tmpAwardInput.setMerchUD4(tmpBuffer.substring("Merch UD4 = ".length(), tmpBuffer.length()).trim());
		}
		
		else if (tmpBuffer.contains("Merch UD5 = "))
		{
			tmpAwardInput.setMerchUD5(tmpBuffer.substring("Merch UD5 = ".length(), tmpBuffer.length()).trim());
		}
						
		else if (tmpBuffer.contains("Term Id = "))
		{
			tmpAwardInput.setTermId(tmpBuffer.substring("Term Id = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Term UD1 = "))
		{
			tmpAwardInput.setTermUD1(tmpBuffer.substring("Term UD1 = ".length(), tmpBuffer.length()).trim());
		}					
		
		else if (tmpBuffer.contains("Term UD2 = "))
		{
			tmpAwardInput.setTermUD2(tmpBuffer.substring("Term UD2 = ".length(), tmpBuffer.length()).trim());
		}	
		
		else if (tmpBuffer.contains("Term UD3 = "))
		{
			tmpAwardInput.setTermUD3(tmpBuffer.substring("Term UD3 = ".length(), tmpBuffer.length()).trim());
		}	
		
		else if (tmpBuffer.contains("Term UD4 = "))
		{
			tmpAwardInput.setTermUD4(tmpBuffer.substring("Term UD4 = ".length(), tmpBuffer.length()).trim());
		}
		
		else if (tmpBuffer.contains("Term UD5 = "))
		{
			tmpAwardInput.setTermUD5(tmpBuffer.substring("Term UD5 = ".length(), tmpBuffer.length()).trim());
		}			
			
		else if (tmpBuffer.contains("Onus = "))
		{
			// Like Called By, only one character is kept, so a two-character on-us value is
			// truncated to its first character.
			tmpAwardInput.setOnUs(tmpBuffer.substring("Onus = ".length(), "Onus = ".length() + 1).trim());
		}	
		else if (tmpBuffer.contains("P code = "))
		{
			tmpAwardInput.setPCode(tmpBuffer.substring("P code = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Txn SRC = "))
		{
			// The transaction source keeps one character, which preMatchCampaign compares with
			// TXN_SRC alongside the catch-all 'A'.
			tmpAwardInput.setTransFrom(tmpBuffer.substring("Txn SRC = ".length(), "Txn SRC = ".length() + 1).trim());
		}
		else if (tmpBuffer.contains("Sql Cmd : "))
		{
			// The logged SQL text is stored on the record; main later replaces it with its own
			// PROG_ID and NORMAL_APPOINT fragment.
			tmpAwardInput.setSqlCmd(tmpBuffer.substring("Sql Cmd : ".length(), tmpBuffer.length()).trim());
		}					
		else if (tmpBuffer.contains("Acquire Region Id = "))
		{
			tmpAwardInput.setAcquireRegionId(tmpBuffer.substring("Acquire Region Id = ".length(), tmpBuffer.length()).trim());
		}						
		
		else if (tmpBuffer.contains("Merch Group Id = "))
		{
			tmpAwardInput.setMerchGroupId(tmpBuffer.substring("Merch Group Id = ".length(), tmpBuffer.length()).trim());
		}				
		else if (tmpBuffer.contains("Store Counter Id = "))
		{
			tmpAwardInput.setStoreCounterId(tmpBuffer.substring("Store Counter Id = ".length(), tmpBuffer.length()).trim());
		}				
		else if (tmpBuffer.contains("Credit Auth Amt = "))
		{
			// Double.valueOf ignores surrounding whitespace, so no trim is needed; text that is
			// not a number throws NumberFormatException out of main.
			tmpAwardInput.setCreditAuthAmt(Double.valueOf(tmpBuffer.substring("Credit Auth Amt = ".length(), tmpBuffer.length())));
		}						
		else if (tmpBuffer.contains("Credit Auth Code = "))
		{
			tmpAwardInput.setCreditAuthCode(tmpBuffer.substring("Credit Auth Code = ".length(), tmpBuffer.length()).trim());
		}						
		else if (tmpBuffer.contains("Trans Amt = "))
		{
			tmpAwardInput.setTransAmt(Double.valueOf(tmpBuffer.substring("Trans Amt = ".length(), tmpBuffer.length())));
		}						
		else if (tmpBuffer.contains("Prod Qty = "))
		{
			tmpAwardInput.setProdQty(Double.valueOf(tmpBuffer.substring("Prod Qty = ".length(), tmpBuffer.length())));
		}						
		else if (tmpBuffer.contains("Prod Code = "))
		{
			tmpAwardInput.setProdCode(tmpBuffer.substring("Prod Code = ".length(), tmpBuffer.length()).trim());
		}						
		else if (tmpBuffer.contains("Currency Code = "))
		{
			tmpAwardInput.setCurrencyCode(tmpBuffer.substring("Currency Code = ".length(), tmpBuffer.length()).trim());
		}										
		else if (tmpBuffer.contains("Country Code = "))
		{
			tmpAwardInput.setCountryCode(tmpBuffer.substring("Country Code = ".length(), tmpBuffer.length()).trim());
		}										
		else if (tmpBuffer.contains("Mcc Code = "))
		{
			tmpAwardInput.setMccCode(tmpBuffer.substring("Mcc Code = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Need Modify Campaign Table = "))
		{
			// Again only the single character after the label is kept.
			tmpAwardInput.setNeedModifyCampaignTable(tmpBuffer.substring("Need Modify Campaign Table = ".length(), "Need Modify Campaign Table = ".length() + 1).trim());
		}										
									
		else if (tmpBuffer.contains("LMS Card No = "))
		{
			// From here on the values go into the card info object instead of the top-level input.
			tmpAwardInput.getCardInfo().setCardNo(tmpBuffer.substring("LMS Card No = ".length(), tmpBuffer.length()).trim());
		}						
		else if (tmpBuffer.contains("LMS Expiry Date(YYYYMMDD) = "))
		{
			tmpAwardInput.getCardInfo().setExpiryDate(tmpBuffer.substring("LMS Expiry Date(YYYYMMDD) = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Primary Card = "))
		{
			// Primary card is a one-character field, like Onus and Txn SRC.
			tmpAwardInput.getCardInfo().setPrimaryCard(tmpBuffer.substring("Primary Card = ".length(), "Primary Card = ".length() + 1).trim());
		}		
		else if (tmpBuffer.contains("Issue region Id = "))
		{
			tmpAwardInput.getCardInfo().setIssRegionId(tmpBuffer.substring("Issue region Id = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Issue member Id = "))
		{
			tmpAwardInput.getCardInfo().setIssMemId(tmpBuffer.substring("Issue member Id = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Cardholder Id = "))
		{
			tmpAwardInput.getCardInfo().setCardholderId(tmpBuffer.substring("Cardholder Id = ".length(), tmpBuffer.length()).trim());
		}										
		else if (tmpBuffer.contains("Acct Id = "))
		{
			tmpAwardInput.getCardInfo().setAcctId(tmpBuffer.substring("Acct Id = ".length(), tmpBuffer.length()).trim());
		}					
		else if (tmpBuffer.contains("Card Product = "))
		{
			tmpAwardInput.getCardInfo().setCardProduct(tmpBuffer.substring("Card Product = ".length(), tmpBuffer.length()).trim());
		}					
		else if (tmpBuffer.contains("Active Date = ") && (tmpBuffer.substring(0, 14).contains("Active Date = ")))
		{
			tmpAwardInput.getCardInfo().setActiveDate(tmpBuffer.substring("Active Date = ".length(), tmpBuffer.length()).trim());
		}					
		else if (tmpBuffer.contains("Credit Active Date = "))
		{
			tmpAwardInput.getCardInfo().setCreditActiveDate(tmpBuffer.substring("Credit Active Date = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Approval Date = "))
		{
			tmpAwardInput.getCardInfo().setApprovalDate(tmpBuffer.substring("Approval Date = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Card Level = "))
		{
			tmpAwardInput.getCardInfo().setCardLevel(tmpBuffer.substring("Card Level = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Card Plan = "))
		{
			tmpAwardInput.getCardInfo().setCardPlan(tmpBuffer.substring("Card Plan = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Card Ud1 = "))
		{
			tmpAwardInput.getCardInfo().setUd1(tmpBuffer.substring("Card Ud1 = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Card Ud2 = "))
		{
			tmpAwardInput.getCardInfo().setUd2(tmpBuffer.substring("Card Ud2 = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Card Ud3 = "))
		{
			tmpAwardInput.getCardInfo().setUd3(tmpBuffer.substring("Card Ud3 = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Card Ud4 = "))
		{
			tmpAwardInput.getCardInfo().setUd4(tmpBuffer.substring("Card Ud4 = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Card Ud5 = "))
		{
			tmpAwardInput.getCardInfo().setUd5(tmpBuffer.substring("Card Ud5 = ".length(), tmpBuffer.length()).trim());
		}			
		else if (tmpBuffer.contains("Cust Id = "))
		{
			// Customer fields are stored in the customer info object; the label "Cust Id = " does
			// not occur inside "Associator Id = " or "Person Id = ", so their order is free.
			tmpAwardInput.getCustInfo().setCustId(tmpBuffer.substring("Cust Id = ".length(), tmpBuffer.length()).trim());
		}
		else if (tmpBuffer.contains("Person Type = "))
		{
			tmpAwardInput.getCustInfo().setPersonType(tmpBuffer.substring("Person Type = ".length(), tmpBuffer.length()).trim());
		}			
		else if (tmpBuffer.contains("Person Id = "))
		{
			tmpAwardInput.getCustInfo().setPersonId(tmpBuffer.substring("Person Id = ".length(), tmpBuffer.length()).trim());
		}			
		else if (tmpBuffer.contains("Cust Level = "))
		{
			tmpAwardInput.getCustInfo().setCustLevel(tmpBuffer.substring("Cust Level = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Associator Level = "))
		{
			tmpAwardInput.getCustInfo().setAssociatorLevel(tmpBuffer.substring("Associator Level = ".length(), tmpBuffer.length()).trim());
		}				
		else if (tmpBuffer.contains("Associator Id = "))
		{
			tmpAwardInput.getCustInfo().setAssociatorId(tmpBuffer.substring("Associator Id = ".length(), tmpBuffer.length()).trim());
		}					
		else if (tmpBuffer.contains("Gender = "))
		{
			tmpAwardInput.getCustInfo().setGender(tmpBuffer.substring("Gender = ".length(), tmpBuffer.length()).trim());
		}					
		else if (tmpBuffer.contains("Birthday = "))
		{
			tmpAwardInput.getCustInfo().setBirthday(tmpBuffer.substring("Birthday = ".length(), tmpBuffer.length()).trim());
		}					
		else if (tmpBuffer.contains("Marriage = "))
		{
			// Marriage keeps one character, like the other flag fields.
			tmpAwardInput.getCustInfo().setMarriage(tmpBuffer.substring("Marriage = ".length(), "Marriage = ".length() + 1).trim());
		}								
		else if (tmpBuffer.contains("Cust Ud1 = "))
		{
			tmpAwardInput.getCustInfo().setUd1(tmpBuffer.substring("Cust Ud1 = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Cust Ud2 = "))
		{
			tmpAwardInput.getCustInfo().setUd2(tmpBuffer.substring("Cust Ud2 = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Cust Ud3 = "))
		{
			tmpAwardInput.getCustInfo().setUd3(tmpBuffer.substring("Cust Ud3 = ".length(), tmpBuffer.length()).trim());
		}		
		else if (tmpBuffer.contains("Cust Ud4 = "))
		{
			tmpAwardInput.getCustInfo().setUd4(tmpBuffer.substring("Cust Ud4 = ".length(), tmpBuffer.length()).trim());
		}	
		else if (tmpBuffer.contains("Cust Ud5 = "))
		{
			tmpAwardInput.getCustInfo().setUd5(tmpBuffer.substring("Cust Ud5 = ".length(), tmpBuffer.length()).trim());
		}					
	}
	public static void main(String[] argv) throws Exception
	{
		// Logging is configured before the first debug call, so every later message follows the
		// log4j XML file.
		DOMConfigurator.configure(LOG4J_PATH);
		// Fills the static connection that preMatchCampaign and the rule query rely on.
		conn = dbs.getConnection("owner");
		AwardInput awardInput = new AwardInput();		
		AwardOutput awardOutput = new AwardOutput();		
		Award award = new Award();			
		char hostChip, normalAppoint;
		
		// Without arguments a built-in request is used. Otherwise six arguments are read in order:
		// program id, host/chip flag, normal/appoint flag, card number, expiry date and invoice
		// number. Fewer than six throws ArrayIndexOutOfBoundsException, and only the first
		// character of the two flag arguments is used.
		if (argv.length == 0)
		{
			awardInput.setProgId("000000000001");				
			hostChip = 'H';
			normalAppoint = 'N';
						
			loggerAward.debug("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "Start matching campaign : " + awardInput.getProgId() + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");			
			awardInput.getCardInfo().setCardNo("4002850776346007");
			awardInput.getCardInfo().setExpiryDate("20131231");	
			awardInput.setLmsInvoiceNo("000000000017");
		}
		else
		{
			awardInput.setProgId(argv[0]);
			hostChip = argv[1].charAt(0);
			normalAppoint = argv[2].charAt(0);
		
			loggerAward.debug("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "Start matching campaign : " + awardInput.getProgId() + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");									
			awardInput.getCardInfo().setCardNo(argv[3]);
			awardInput.getCardInfo().setExpiryDate(argv[4]);	
			awardInput.setLmsInvoiceNo(argv[5]);

		}		
		// Built with File.separator, so it becomes log/campaign_log/Award or its platform
		// equivalent, relative to the working directory.
		String AWARD_LOG_DIR = new StringBuilder("log").append(File.separator).append("campaign_log").append(File.separator).append("Award").toString();
		File awardLogDir = new File(AWARD_LOG_DIR);
		
		loggerAward.debug(new StringBuilder("the campaign log = ").append(AWARD_LOG_DIR).toString());
		
		// listFiles returns null when the directory is missing or unreadable, which the null check
		// below handles like an empty list.
		File awardLogFileList[] = awardLogDir.listFiles(new AwardSimulator.FileFilter("Award.log"));
		String awardLogFileName = null;
		BufferedReader awardLogBufferedReader = null;
		String tmpBuffer;
		AwardInput tmpAwardInput  = null;
		if ((awardLogFileList != null) && (awardLogFileList.length > 0))
		{			
			for (int i=0; i<awardLogFileList.length; i++)
			{
				awardLogFileName = new StringBuilder().append(AWARD_LOG_DIR).append(File.separator).append(awardLogFileList[i].getName()).toString();
				
				// Only names starting with "Award" are parsed; a name shorter than five characters
				// throws StringIndexOutOfBoundsException.
				if (awardLogFileList[i].getName().substring(0, 5).equals("Award"))				
				{
					String tmpString = String.format("Award Log [%d] = %s", (i+1), awardLogFileName);
					loggerAward.debug(tmpString);							
					loggerAward.debug("start processing this file");
					
					// A fresh record per file keeps values from one file out of the next. Within a
					// file, values build up across records: each label overwrites its field, and a
					// field that a later record does not log keeps its earlier value.
					tmpAwardInput = new AwardInput();
					
					awardLogBufferedReader = new BufferedReader(new FileReader(awardLogFileName));
					while (true)
					{
						tmpBuffer = awardLogBufferedReader.readLine();
						
						if (tmpBuffer == null)
						{
							break;
						}						
						// strip the log prefix up to the first "- "
						if ((tmpBuffer.length() - 1) >= (tmpBuffer.indexOf("-") + 2))
						{
							// Keeps the text after the first '-' plus the following character,
							// e.g. "DEBUG - Merch Id = 12" becomes "Merch Id = 12". The guard
							// needs at least one character left after the cut. A line with no '-'
							// has indexOf -1, so the cut starts at index 1 and only its first
							// character is dropped.
							tmpBuffer = tmpBuffer.substring(tmpBuffer.indexOf("-") + 2, tmpBuffer.length());							
						}
						// Both parsers see every line, and the project hook runs second, so it can
						// overwrite a field the default parser has just set.
						copyDataFromFileToTmpAwardInput(tmpBuffer, tmpAwardInput);
						
						customizedCopyDataFromFileToTmpAwardInput(tmpBuffer, tmpAwardInput);
						// A "hostChip = " line closes a logged record, so the identity check runs
						// only at record boundaries, when card, expiry and invoice are complete.
						if (tmpBuffer.contains("hostChip = "))
						{
							if (isTxnFound(tmpAwardInput, awardInput))
							{
								break;
							}
						}
					}
					
					// Tested again because the read loop ends either on a match or at end of file,
					// and only a match stops the search across files.
					if (isTxnFound(tmpAwardInput, awardInput))
					{
						loggerAward.debug("the txn found in this file !!");
						
						loggerAward.debug("end processing this file\n");
						awardLogBufferedReader.close();
						// Leaving the file loop here skips the later close, so the reader is
						// closed first.
						break;
					}
					
					loggerAward.debug("end processing this file\n");															
				}
				
				// Closes the reader of a file that did not match. For a skipped non-Award name it
				// closes the previous file's reader again, which BufferedReader treats as a no-op.
				if (awardLogBufferedReader != null)
				{
					awardLogBufferedReader.close();								
				}
			}																	
		}
		else
		{
			loggerAward.debug("\nNo Award Log file exist!!");
		}
		
		// Covers three cases: no log files, no Award file, or no record matching all three keys.
		// tmpAwardInput is still null when no file was parsed, and isTxnFound treats that as not
		// found.
		if (!isTxnFound(tmpAwardInput, awardInput))
		{
			String tmpString = String.format(
					"Input.CardNo = %s , Input.ExpiryDate = %s, Input.LmsInvoiceNo = %s, can not find data in every Award Log File!!",
					awardInput.getCardInfo().getCardNo(),
					awardInput.getCardInfo().getExpiryDate(),
					awardInput.getLmsInvoiceNo());
			loggerAward.debug(tmpString);
			
			loggerAward.debug("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~End matching campaign : " + awardInput.getProgId() + 
							  "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n\n\n");
			return;
		}
		
		// The campaign comes from the request and not from the log, so a logged transaction can be
		// checked against any program.
		tmpAwardInput.setProgId(awardInput.getProgId());
		
		String tmpString = String.format(																					
				"PROG_ID = '%s'  AND  NORMAL_APPOINT = '%c'",				
				tmpAwardInput.getProgId(), normalAppoint);
		
		// Stores a WHERE fragment such as PROG_ID = 'X'  AND  NORMAL_APPOINT = 'N' on the record;
		// %c prints the flag character.
		tmpAwardInput.setSqlCmd(tmpString);		
		
		StringBuffer printString = new StringBuffer();		
		try
		{
			// Commits whatever is pending on the connection before the matching queries start.
			conn.commit();

			loggerAward.debug(new StringBuilder("~~AcquireBin = ").append(tmpAwardInput.getAcquireBin()).toString());			
			// Only a full pre-match moves on to loading the program's rules whose
			// AMOUNT_CNT_SINGLE is 'A' or 'C'.
			if (preMatchCampaign(tmpAwardInput, hostChip, normalAppoint))
			{				
				sqlStr = formatSql(
						"select * from TB_AWARD_PROG_RULE where PROG_ID = '%s' and AMOUNT_CNT_SINGLE in ('A','C') ",		
						tmpAwardInput.getProgId());
				SqlResult sqlResultRule = dbs.sqlAction(sqlStr,conn);	 	
			}			
		}
		catch (SQLException e)
		{
			// The error is logged with its stack trace and rethrown, so main ends with the
			// SQLException while the finally block still closes the connection and logs the end
			// marker.
			loggerAward.error("campaign check failed", e);
			throw e;
		}
		finally
		{
			DisposeUtil.close(conn);			
			loggerAward.debug("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~End matching campaign : " + awardInput.getProgId() + 
							  "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n\n\n");						
		}
							
	} // end of main
	

// logs a failed TB_PROG_VALID_DATE lookup and reports it through dateInfoOut
private static boolean reportLookupError(DateInfoIn dateInfoIn, DateInfoOut dateInfoOut, SQLException e)
{
	// Shared by every lookup in checkDate: it builds one message, sets match flag "0" and rcode
	// "3401", and returns NOTMATCHED, so callers can write return reportLookupError(...).
	String msg = String.format("=======>campaign ID = %s , TB_PROG_VALID_DATE lookup failed: %s",
			dateInfoIn.getProgId(), e.getMessage());
	dateInfoOut.setErrMsg(msg);
	dateInfoOut.setMatchFlag("0");
	dateInfoOut.setRcode("3401");
	loggerAward.error(msg, e);
	return NOTMATCHED;
}

/**
 * Decides whether the transaction date or time falls in the campaign period and sets the cycle
 * start and end dates. Outputs go into dateInfoOut: the match flag "1" or "0", the cycle dates
 * and, on error, rcode and message. The return value is NOTMATCHED only for an unknown period type
 * or detail, or a failed TB_PROG_VALID_DATE lookup. A date that simply does not fit returns
 * MATCHED with match flag "0", so callers must
 * read the flag.
 */
public static boolean checkDate(DateInfoIn dateInfoIn, DateInfoOut dateInfoOut, Connection connFromCaller)
{
	
	// All inputs are read up front, but each case uses only some of them: the birthday only in
	// cases 2 to 6 of the C/F/M branch, the validity dates only in the 'S' branch, the active date
	// only in S/8 and the approval date only in S/7.
	String transDate = dateInfoIn.getTransDate();
	String transTime = dateInfoIn.getTransTime();
	String validSdate = dateInfoIn.getValidSdate();
	String validEdate = dateInfoIn.getValidEdate();
	String custBirthday = dateInfoIn.getCustBirthday();
	String activeDate =dateInfoIn.getActiveDate();
	String creditActiveDate = dateInfoIn.getCreditActiveDate(); 
	String pCode = dateInfoIn.getPCode();
	String approvalDate = dateInfoIn.getApprovalDate();
	
	String tmpString;
	String start;
	String end;
	String midValue;
	String value;								
	String dd;
	
	int weekNo ;
	// Holds the rows that UsefulAPI.getInfoList returns; each case reads only its first element.
	Vector tableFieldVector = null;
	
	// The first character of PERIOD_TYPE selects the table of PERIOD_DTL cases: 'C', 'F' and 'M'
	// share one, 'S' has another, and anything else sets rcode 3402. An empty period type throws
	// StringIndexOutOfBoundsException from charAt(0).
	switch (dateInfoIn.getPeriodType().charAt(0))
	{
		case 'C':
		case 'F':
		case 'M':
								switch (UsefulAPI.stringToInt(dateInfoIn.getPeriodDtl()))
								{																				
									// Month list: the transaction month (indexes 4 and 5 of
									// YYYYMMDD) must appear as a DATE_VALUE row for the program,
									// e.g. a row '06' allows June.
									case 0:
											sqlCmd = formatSql(						
											"select count(*) from TB_PROG_VALID_DATE where PROG_ID = '%s' and DATE_VALUE = '%s'",
											dateInfoIn.getProgId(),
											UsefulAPI.getSubString(transDate, 4, 5));
								
											try {
												tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
											} catch (SQLException e) {
												return reportLookupError(dateInfoIn, dateInfoOut, e);
											}
									
											// The count(*) value is taken from the first row via
											// getFieldValue; any count above zero means the month
											// is listed.
											if (UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector.get(0).toString())) > 0)
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												
												tmpString = String.format("=======>campaign Id:%s  Trans Month:(%s) not allowed!! " +
														"There is no data in TB_PROG_VALID_DATE!!",												
														dateInfoIn.getProgId(), UsefulAPI.getSubString(transDate, 4, 5));	
												loggerAward.debug(tmpString);	
											}
											
											// Cases 0 to 6 all set the cycle to the calendar year
											// of the transaction: year YYYY gives YYYY0101 to
											// YYYY1231.
											midValue = UsefulAPI.getSubString(transDate, 0, 3);
											dateInfoOut.setCycleProgSdate(midValue.concat("0101"));
											dateInfoOut.setCycleProgEdate(midValue.concat("1231"));							
											break;
									// Month-day window: a single DATE_VALUE holds start mmdd in
									// characters 0 to 3 and end mmdd in 4 to 7. Example:
									// '03150420' allows 0315 to 0420, and 0401 passes as the
									// integers 315 <= 401 <= 420. A start later than its end, such
									// as '12010131', matches no date.
									case 1:
											sqlCmd = formatSql(						
											"select DATE_VALUE from TB_PROG_VALID_DATE where PROG_ID = '%s'",
											dateInfoIn.getProgId());
								
											try {
												tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
											} catch (SQLException e) {
												return reportLookupError(dateInfoIn, dateInfoOut, e);
											}
								
											value = UsefulAPI.getFieldValue(tableFieldVector.get(0).toString());
											start = UsefulAPI.getSubString(value, 0, 3);
											end = UsefulAPI.getSubString(value, 4, 7);
							
											if ( (UsefulAPI.stringToInt(start) <= UsefulAPI.stringToInt(UsefulAPI.getSubString(transDate, 4, 7))) && 
												 (UsefulAPI.stringToInt(UsefulAPI.getSubString(transDate, 4, 7)) <= UsefulAPI.stringToInt(end)) )
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");										
												tmpString = String.format("=======>campaign Id:%s " +
														"Txn's mmdd(%s) not allowed !! (allowed period is from %s to %s", 
														dateInfoIn.getProgId(), 
														UsefulAPI.getSubString(transDate, 4, 7), start, end);
												loggerAward.debug(tmpString);
											}
											
											midValue = UsefulAPI.getSubString(transDate, 0, 3);
											dateInfoOut.setCycleProgSdate(midValue.concat("0101"));
											dateInfoOut.setCycleProgEdate(midValue.concat("1231"));
											break;
									case 2:
											// An invalid birthday sets rcode "FF" and returns true
											// (MATCHED) without touching the match flag or cycle
											// dates, so callers must check the rcode. Cases 3 to 6
											// do the same.
											if (UsefulAPI.dateValidator(custBirthday) == false)
											{
												dateInfoOut.setRcode("FF");
												return true;
											}											
											// Birthday month: the transaction month must equal the
											// birth month, compared as integers.
											if (UsefulAPI.stringToInt(UsefulAPI.getSubString(transDate, 4, 5)) == 
												UsefulAPI.stringToInt(UsefulAPI.getSubString(custBirthday, 4, 5)))
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												tmpString = String.format("=======>campaign Id:%s Trans Month:%s not equal birth Month :%s!!",												
														dateInfoIn.getProgId(),  UsefulAPI.getSubString(transDate, 4, 5),
														UsefulAPI.getSubString(custBirthday, 4, 5));
												loggerAward.debug(tmpString);
											}									
											midValue = UsefulAPI.getSubString(transDate, 0, 3);
											dateInfoOut.setCycleProgSdate(midValue.concat("0101"));
											dateInfoOut.setCycleProgEdate(midValue.concat("1231"));																		
											break;											
									case 3:					
											if (UsefulAPI.dateValidator(custBirthday) == false)
											{
												dateInfoOut.setRcode("FF");
												return true;
											}											
											// move the birthday into the transaction year
											custBirthday = String.format("%s%s", UsefulAPI.getSubString(transDate, 0, 3), UsefulAPI.getSubString(custBirthday, 4, 7));
											dd = UsefulAPI.getSubString(custBirthday, 6, 7);
											
											int birthdayDD = UsefulAPI.stringToInt(dd);
											// A day past the end of that month is clamped to the
											// day count getDayOfMonth reports, e.g. 0229 becomes
											// 0228 when February has 28 days, so the rebuilt date
											// exists before its week is computed.
											int dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(custBirthday, 0, 5));
											if (birthdayDD > dayOfMonth)
											{
												custBirthday = String.format("%s%02d", UsefulAPI.getSubString(custBirthday, 0, 5), dayOfMonth);												
											}							
												
											// Both dates go through the same getWeekOfYear, so
											// they match when they fall in the same week of that
											// year.
											if (UsefulAPI.getWeekOfYear(transDate) == 
												UsefulAPI.getWeekOfYear(custBirthday))
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												
												tmpString = String.format("=======>campaign Id:%s Trans week no:%d not equal birth week no:%d!!",												
														dateInfoIn.getProgId(),  UsefulAPI.getWeekOfYear(transDate),
														UsefulAPI.getWeekOfYear(custBirthday));
												loggerAward.debug(tmpString);
											}
											
											midValue = UsefulAPI.getSubString(transDate, 0, 3);
											dateInfoOut.setCycleProgSdate(midValue.concat("0101"));
											dateInfoOut.setCycleProgEdate(midValue.concat("1231"));				
											break;
									case 4:
											if (UsefulAPI.dateValidator(custBirthday) == false)
											{
												dateInfoOut.setRcode("FF");
												return true;
											}
											// Birthday itself: the full mmdd of transaction and
											// birthday must be equal.
											if (UsefulAPI.stringToInt(UsefulAPI.getSubString(transDate, 4, 7)) == 
												UsefulAPI.stringToInt(UsefulAPI.getSubString(custBirthday, 4, 7)))
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												tmpString = String.format("=======>campaign Id:%s Txn's mmdd:%s not equal birth's mmdd:%s !!",												
														dateInfoIn.getProgId(),  
														UsefulAPI.getSubString(transDate, 4, 7),
														UsefulAPI.getSubString(custBirthday, 4, 7));
												loggerAward.debug(tmpString);
											}
											
											midValue = UsefulAPI.getSubString(transDate, 0, 3);
											dateInfoOut.setCycleProgSdate(midValue.concat("0101"));
											dateInfoOut.setCycleProgEdate(midValue.concat("1231"));											
											break;
									case 5:
											if (UsefulAPI.dateValidator(custBirthday) == false)
											{
												dateInfoOut.setRcode("FF");
												return true;
											}           
																					
											// Both dates go through getHoroscopeNbr, and the two
											// results must be equal.
											if (UsefulAPI.getHoroscopeNbr(transDate) == 
												UsefulAPI.getHoroscopeNbr(custBirthday))
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												tmpString = String.format("=======>campaign Id:%s Txn's horoscope:%d not equal birth's horoscope:%d!!",												
														dateInfoIn.getProgId(),  UsefulAPI.getHoroscopeNbr(transDate),
														UsefulAPI.getHoroscopeNbr(custBirthday));
												loggerAward.debug(tmpString);
											}
											
											midValue = UsefulAPI.getSubString(transDate, 0, 3);
											dateInfoOut.setCycleProgSdate(midValue.concat("0101"));
											dateInfoOut.setCycleProgEdate(midValue.concat("1231"));
											break;
									case 6:
										if (UsefulAPI.dateValidator(custBirthday) == false)
										{
											dateInfoOut.setRcode("FF");
											return true;
										}	
									
										// Day of month: the dd of the transaction must equal the
										// dd of the birthday, whatever the month.
										if (UsefulAPI.stringToInt(UsefulAPI.getSubString(transDate, 6, 7)) == 
											UsefulAPI.stringToInt(UsefulAPI.getSubString(custBirthday, 6, 7)))
										{
											dateInfoOut.setMatchFlag("1");
										}
										else
										{
											dateInfoOut.setMatchFlag("0");
											tmpString = String.format("=======>campaign Id:%s Txn's dd:%s not equal birth's dd:%s !!",												
													dateInfoIn.getProgId(),  
													UsefulAPI.getSubString(transDate, 6, 7),
													UsefulAPI.getSubString(custBirthday, 6, 7));
											loggerAward.debug(tmpString);
										}									
										midValue = UsefulAPI.getSubString(transDate, 0, 3);
										dateInfoOut.setCycleProgSdate(midValue.concat("0101"));
										dateInfoOut.setCycleProgEdate(midValue.concat("1231"));										
										break;
									// Day list: the transaction's day (indexes 6 and 7) must
									// appear as a DATE_VALUE row, stored with its leading zero,
									// e.g. '05'.
									case 7:
											sqlCmd = formatSql(														
											"select count(*) from TB_PROG_VALID_DATE where PROG_ID = '%s' and DATE_VALUE = '%s'",
											dateInfoIn.getProgId(),
											UsefulAPI.getSubString(transDate, 6, 7));												
								
											try {
												tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
											} catch (SQLException e) {
												return reportLookupError(dateInfoIn, dateInfoOut, e);
											}									
											if (UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector.get(0).toString())) > 0)
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												tmpString = String.format("=======>campaign Id:%s Txn's dd:%s is not allowed!! " +
														"There is no data in TB_PROG_VALID_DATE!!",												
														dateInfoIn.getProgId(),  
														UsefulAPI.getSubString(transDate, 6, 7));
												loggerAward.debug(tmpString);
											}							
											
											// The cycle is the transaction month, from YYYYMM01 to
											// YYYYMM plus the last day from getDayOfMonth, e.g. 30
											// for a 30-day month.
											midValue = UsefulAPI.getSubString(transDate, 0, 5);
											dateInfoOut.setCycleProgSdate(midValue.concat("01"));
											
											dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(transDate, 0, 5));
											dateInfoOut.setCycleProgEdate(UsefulAPI.getSubString(transDate, 0, 5).concat(UsefulAPI.intToString(dayOfMonth))); 											
											break;
									case 8:
											// Week-day list: DATE_VALUE is compared with weekNo
											// printed by %d, so it must be stored without padding,
											// e.g. '3'. The cycle runs from weekNo days before to
											// 6 - weekNo days after the transaction, always seven
											// days: for weekNo 3, three days before to three days
											// after.
											weekNo = UsefulAPI.getWeekNo(transDate);
											sqlCmd = formatSql(																				
											"select count(*) from TB_PROG_VALID_DATE where PROG_ID = '%s' and DATE_VALUE = '%d'",
											dateInfoIn.getProgId(),
											weekNo);						
								
											try {
												tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
											} catch (SQLException e) {
												return reportLookupError(dateInfoIn, dateInfoOut, e);
											}	
											
											if (UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector.get(0).toString())) > 0)
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												tmpString = String.format("=======>campaign Id:%s Txn's week no:%s is not allowed!! " +
														"There is no data in TB_PROG_VALID_DATE!!",												
														dateInfoIn.getProgId(), weekNo);
												loggerAward.debug(tmpString);
											}												
											
											dateInfoOut.setCycleProgSdate(UsefulAPI.getNDaysBeforeSomeDay(transDate, weekNo));
											dateInfoOut.setCycleProgEdate(UsefulAPI.getNDaysAfterSomeDay(transDate, 6 - weekNo));
											break;						
									// Hour list: the first two digits of the HHMMSS transaction
									// time must appear as a DATE_VALUE row, e.g. '14'.
									case 9:
											sqlCmd = formatSql(						
											"select count(*) from TB_PROG_VALID_DATE where PROG_ID = '%s' and DATE_VALUE = '%s'",
											dateInfoIn.getProgId(),
											UsefulAPI.getSubString(transTime, 0, 1));
								
											try {
												tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
											} catch (SQLException e) {
												return reportLookupError(dateInfoIn, dateInfoOut, e);
											}	
								
											if (UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector.get(0).toString())) > 0)
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");
												tmpString = String.format("=======>campaign Id:%s Txn's hour:%s is not allowed!! " +
														"There is no data in TB_PROG_VALID_DATE!!",												
														dateInfoIn.getProgId(), UsefulAPI.getSubString(transTime, 0, 1));
												loggerAward.debug(tmpString);
											}	
											
											// Time-based cases 9 and 10 set the cycle to the
											// transaction day alone.
											dateInfoOut.setCycleProgSdate(transDate);
											dateInfoOut.setCycleProgEdate(transDate);												
											break;
									// Time window: DATE_VALUE holds start HHMMSS in characters 0
									// to 5 and end in 6 to 11. Example: '090000180000' with time
									// 123000 passes as 90000 <= 123000 <= 180000. Both ends are
									// inclusive.
									case 10:
											sqlCmd = formatSql(
											"select DATE_VALUE from TB_PROG_VALID_DATE where PROG_ID = '%s'",
											dateInfoIn.getProgId());
								
											try {
												tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
											} catch (SQLException e) {
												return reportLookupError(dateInfoIn, dateInfoOut, e);
											}
								
											value = UsefulAPI.getFieldValue(tableFieldVector.get(0).toString());
											start = UsefulAPI.getSubString(value, 0, 5);
											end = UsefulAPI.getSubString(value, 6, 11);								
							
											if ( (UsefulAPI.stringToInt(start) <= UsefulAPI.stringToInt(transTime)) && 
												 (UsefulAPI.stringToInt(transTime) <= UsefulAPI.stringToInt(end)) )
											{
												dateInfoOut.setMatchFlag("1");
											}
											else
											{
												dateInfoOut.setMatchFlag("0");											
												tmpString = String.format("=======>campaign Id:%s Trans time:%s is not allowed!! " +
														"Allowed time is from %s to %s !!",
														dateInfoIn.getProgId(), transTime, start, end); 
												loggerAward.debug(tmpString);
											}
											
											dateInfoOut.setCycleProgSdate(transDate);
											dateInfoOut.setCycleProgEdate(transDate);											
											break;
									// Any other detail value under C/F/M is a setup error: rcode
									// 3403, message stored on the output, and NOTMATCHED returned.
									default:
											tmpString = String.format("=======>campaign ID = %s , not allowed value (%s) assigned to TB_AWARD_PROG.PERIOD_DTL",
																		dateInfoIn.getProgId(), dateInfoIn.getPeriodDtl());
															
											dateInfoOut.setErrMsg(tmpString);
											dateInfoOut.setRcode("3403");										
											loggerAward.error(tmpString);
											return NOTMATCHED;										
								} // end of switch (UsefulAPI.stringToInt(dateInfoIn.getPeriodDtl()))
								// Ends the C/F/M branch; each case above has already set its own
								// cycle dates.
								break;
		case 'S': 
								switch (UsefulAPI.stringToInt(dateInfoIn.getPeriodDtl()))
								{																																
									// Plain period: the transaction date must lie within the
									// campaign validity dates, both ends included, compared as
									// eight-digit integers.
									case 1:
										if ((UsefulAPI.stringToInt(validSdate) <= UsefulAPI.stringToInt(transDate)) &&
											(UsefulAPI.stringToInt(transDate) <= UsefulAPI.stringToInt(validEdate)))
										{
											dateInfoOut.setMatchFlag("1");
										}
										else
										{
											dateInfoOut.setMatchFlag("0");
											tmpString = String.format("=======>Camapign Id:%s, Trans dates:%s is not allowed (allowed period is from %s to %s) ",
											dateInfoIn.getProgId(), transDate, validSdate, validEdate);
											loggerAward.debug(tmpString);
										}											
										break;																		
									case 7:
										sqlCmd = formatSql(						
										"select DATE_VALUE from TB_PROG_VALID_DATE where PROG_ID = '%s'",
										dateInfoIn.getProgId());
							
										try {
											tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
										} catch (SQLException e) {
											return reportLookupError(dateInfoIn, dateInfoOut, e);
										}

										value = UsefulAPI.getFieldValue(tableFieldVector.get(0).toString());
										// Relative to approval: DATE_VALUE holds two two-digit day
										// offsets, e.g. '0530' allows from 5 to 30 days after the
										// approval date, both ends included.
										start = UsefulAPI.getNDaysAfterSomeDay(approvalDate, UsefulAPI.stringToInt(UsefulAPI.getSubString(value, 0, 1)));
										end = UsefulAPI.getNDaysAfterSomeDay(approvalDate, UsefulAPI.stringToInt(UsefulAPI.getSubString(value, 2, 3)));
						
										if ( (UsefulAPI.stringToInt(start) <= UsefulAPI.stringToInt(transDate)) && 
											 (UsefulAPI.stringToInt(transDate) <= UsefulAPI.stringToInt(end)) )
										{
											dateInfoOut.setMatchFlag("1");
										}
										else
										{
											dateInfoOut.setMatchFlag("0");										
											tmpString = String.format("=======>Camapign Id:%s Trans dates:%s is not allowed (allowed period is from %s to %s)) ",
											dateInfoIn.getProgId(), transDate, start, end);
											loggerAward.debug(tmpString);
										}	
										break;
									case 8:
										sqlCmd = formatSql(						
										"select DATE_VALUE from TB_PROG_VALID_DATE where PROG_ID = '%s'",
										dateInfoIn.getProgId());
									
										try {
											tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
										} catch (SQLException e) 
										{
											return reportLookupError(dateInfoIn, dateInfoOut, e);
										}																			
																			
										String starStr = null;
										String endStr = null;
										
										value = UsefulAPI.getFieldValue(tableFieldVector.get(0).toString());																	
										// Relative to activation, with the same offsets as case 7,
										// but only when DATE_VALUE has exactly four characters.
										// Otherwise both offsets are zero and only the activation
										// day itself passes.
										if ((value != null) && (value.length() == 4))
										{
											start = UsefulAPI.getNDaysAfterSomeDay(activeDate, UsefulAPI.stringToInt(UsefulAPI.getSubString(value, 0, 1)));
											end = UsefulAPI.getNDaysAfterSomeDay(activeDate, UsefulAPI.stringToInt(UsefulAPI.getSubString(value, 2, 3)));
											
											starStr = UsefulAPI.getSubString(value, 0, 1);
											endStr = UsefulAPI.getSubString(value, 2, 3);
										}
										else // use original date
										{
											start = UsefulAPI.getNDaysAfterSomeDay(activeDate, 0);
											end = UsefulAPI.getNDaysAfterSomeDay(activeDate, 0);
										}																					
																																				
										loggerAward.debug(new StringBuilder("starStr = ").append(starStr).append(";endStr = ").append(endStr).toString());
										
										
										// DATE_VALUE '0000' is a special case that matches any
										// transaction date. When DATE_VALUE was not four
										// characters, starStr stays null and the normal window
										// test runs.
										if (("00".equals(starStr)) && ("00".equals(endStr)))
										{									
											dateInfoOut.setMatchFlag("1");
										}
										else
										{
											if ( (UsefulAPI.stringToInt(start) <= UsefulAPI.stringToInt(transDate)) && 
												 (UsefulAPI.stringToInt(transDate) <= UsefulAPI.stringToInt(end)) )
											{
												dateInfoOut.setMatchFlag("1");											
											}
											else
											{
												dateInfoOut.setMatchFlag("0");										
												tmpString = String.format("=======>Camapign Id:%s Trans dates:%s is not allowed (allowed period is from %s to %s) ",
												dateInfoIn.getProgId(), transDate, start, end);
												loggerAward.debug(tmpString);
											}	
										}
										break;
									default:
											tmpString = String.format("=======>campaign ID = %s , not allowed value (%s) assigned to TB_AWARD_PROG.PERIOD_DTL",
																		dateInfoIn.getProgId(), dateInfoIn.getPeriodDtl());
															
											// Unknown detail values under 'S' also return
											// NOTMATCHED with rcode 3403, before any cycle dates
											// are set.
											dateInfoOut.setErrMsg(tmpString);
											dateInfoOut.setRcode("3403");										
											loggerAward.error(tmpString);
											return NOTMATCHED;		
							} // end of switch (UsefulAPI.stringToInt(dateInfoIn.getPeriodDtl()))
							
							// Under 'S' the cycle is always the campaign validity period,
							// whichever detail case ran.
							dateInfoOut.setCycleProgSdate(validSdate);
							dateInfoOut.setCycleProgEdate(validEdate);				
							break;	
		default:											
				tmpString = String.format("=======>campaign ID = %s , not allowed value (%s) assigned to TB_AWARD_PROG.PERIOD_TYPE",
																		dateInfoIn.getProgId(), dateInfoIn.getPeriodType());
				dateInfoOut.setErrMsg(tmpString);
				// An unknown period type gets its own rcode 3402, which tells it apart from a bad
				// PERIOD_DTL (3403).
				dateInfoOut.setRcode("3402");										
				loggerAward.error(tmpString);
				return NOTMATCHED;
	}
	// Every handled case ends here with MATCHED, whether its match flag is "1" or "0".
	return MATCHED;
}
							

}
