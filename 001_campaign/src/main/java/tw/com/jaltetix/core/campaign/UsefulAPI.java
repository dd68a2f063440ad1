/*
 * Static helpers for campaign processing: numeric and yyyyMMdd string conversion, Calendar-based
 * date arithmetic, a sign number and period derived from MMDD, and reads and updates of card,
 * customer, bonus, program-quantity, award-limit and config rows. Most database methods take the
 * caller's Connection and answer null, 0 or false when an input is null or the query finds no row,
 * or not exactly one row. getInfoList with a DB user name is the one method that opens and closes
 * its own connection. Every value formatted into SQL here goes through quoteSql first.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jpos.iso.ISODate;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.DisposeUtil;

public class UsefulAPI {

    /**
     * Receives SQL debug output and SQL error reports from the methods below.
     */
    static Logger loggerAward  = Logger.getLogger(UsefulAPI.class);

	/**
	 * Whole years from two yyyyMMdd numbers by integer division, e.g. (20240315 - 19900316) /
	 * 10000 = 339999 / 10000 = 33, so a birthday not yet reached this year is not counted. A null,
	 * non-8-character, non-numeric or all-zero birthday gives 0; txnDate is not checked and counts
	 * as 0 if non-numeric.
	 */
	public static int getAge(String birthday, String txnDate) {
		if (birthday != null && birthday.length() == 8 && Campaign.isNumeric(birthday) && !birthday.equals("00000000")) {
			return (UsefulAPI.stringToInt(txnDate) - UsefulAPI.stringToInt(birthday)) / 10000;
		}
		return 0;
	}
	
	/**
	 * Shared service used by both getInfoList overloads and by every update method.
	 */
	public static DBService dbs = DBService.getDBService();
	/**
	 * Adds 0.5 and truncates through an int cast, then widens back to double: 2.5 becomes 3.0 and
	 * 2.4 becomes 2.0.
	 */
	public static double roundOff(double theNo){
		return (int)(theNo+0.5);
	}

	// doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String quoteSql(String value){
		// A null value stays null, which String.format then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public static String getCurrentDate(){
		return ISODate.formatDate(new Date(), "yyyyMMdd");
	}
	public static String getCurrentTimeToMiniSecond(){
		// Nine characters, with milliseconds as the last three.
		return ISODate.formatDate(new Date(), "HHmmssSSS");
	}
	public static String getCurrentTimeToSecond(){
		return ISODate.formatDate(new Date(), "HHmmss");
	}

	/**
	 * Null and any string Campaign.isNumeric rejects give 0. A string it accepts that exceeds int
	 * range still makes parseInt throw.
	 */
	public static int stringToInt(String theString){
		if (theString!=null && Campaign.isNumeric(theString)){
			return Integer.parseInt(theString);
		} else {
			return 0;
		}	
	}

	public static  long stringToLong(String theString){
		if (theString!=null && Campaign.isNumeric(theString)){
			return Long.parseLong(theString);
		} else {
			return 0L;
		}
	}

	/**
	 * Only null and the empty string map to 0.0. Any other non-numeric text throws
	 * NumberFormatException, unlike stringToInt and stringToLong.
	 */
	public static  double stringToDouble(String theString){
		if (theString==null || theString.equals("")) {
			return 0.0;
		} else {  
			return Double.parseDouble(theString);
		}	
	}


	public static String intToString(int theInt){

		return String.valueOf(theInt);
	}

	/**
	 * %f always writes six decimals and the cut then truncates. For 3.14159 with precision 2,
	 * "3.141590" has its dot at 1, so getSubString(tmp, 0, 3) gives "3.14". Precision 0 keeps the
	 * trailing dot ("3."), and a precision above 6 runs past the string and throws.
	 */
	public static String doubleToString(double theDouble, int precision) {
		String tmp = String.format("%f", theDouble);
		int tmpIndex = tmp.indexOf(".");
		String finalString = getSubString(tmp, 0, tmpIndex+precision);
		return finalString;
	}

	public static  String doubleToString(double theDouble){
		return String.valueOf(theDouble);
	}

	/**
	 * Formats now as text and parses it back in the default time zone to get epoch milliseconds. A
	 * parse failure is printed and 0 is returned.
	 */
	public static long getCurrentDateTimeInMillis(){
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
		long timeInMillisecond = 0L;
		try{
			Calendar theCalendar = Calendar.getInstance();
			String yyyyMMddHHmmssSSS = ISODate.formatDate(new Date(), "yyyyMMddHHmmssSSS");
			Date date = sdm.parse(yyyyMMddHHmmssSSS);
			theCalendar.setTime(date);
			timeInMillisecond = theCalendar.getTimeInMillis();
		} catch (java.text.ParseException e){
			e.printStackTrace();
		}

		return timeInMillisecond;
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7, so the result runs from 0 (Sunday) to 6 (Saturday). A
	 * parse failure also yields 0. The default parser is lenient, so "20240230" rolls over to 1
	 * March.
	 */
	public static int getWeekNo(String someDay){
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd"); 
		int weekNo = 0;
		try{
			Date date = sdm.parse(someDay);
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.setTime(date);
			weekNo = theCalendar.get(Calendar.DAY_OF_WEEK) -1;
		} catch (java.text.ParseException e){
			e.printStackTrace();
		}

		return weekNo;
	}

	/**
	 * WEEK_OF_YEAR follows the default locale's first day of week and minimal-days rule.
	 */
	public static int getWeekOfYear(String someDay){
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd"); 
		int weekOfYear = 0;
		try{
			Date date = sdm.parse(someDay);
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.setTime(date);
			weekOfYear = theCalendar.get(Calendar.WEEK_OF_YEAR);
		} catch (java.text.ParseException e){
			e.printStackTrace();
		}
		// Runs even after a parse failure, and a string shorter than 8 characters throws here. An
		// MMDD of "0000" forces 0 whatever the lenient parse produced.
		if (getSubString(someDay, 4, 7).equals("0000")){
			return 0;
		}else {

			return weekOfYear;
		}
	}
	/**
	 * Gives 1 to 366, or 0 on a parse failure or an MMDD of "0000", as in getWeekOfYear.
	 */
	public static int getDayOfYear(String someDay) {
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd"); 
		int dayOfYear = 0;
		try{
			Date date = sdm.parse(someDay);
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.setTime(date);
			dayOfYear = theCalendar.get(Calendar.DAY_OF_YEAR);
		}catch (java.text.ParseException e){
			e.printStackTrace();
		}
		if (getSubString(someDay, 4, 7).equals("0000")){
			return 0;
		}else {

			return dayOfYear;
		}

	}

	/**
	 * Appends "01" and asks for the month's actual last day: "202402" becomes "20240201", which
	 * gives 29. A parse failure gives 0.
	 */
	public static int getDayOfMonth(String yyyyMM) {
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd"); 
		String yyyyMMDD = String.format("%s%s", yyyyMM, "01");
		int dayOfMonth = 0;
		try{
			Date date = sdm.parse(yyyyMMDD);
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.setTime(date);
			dayOfMonth = theCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}catch (java.text.ParseException e){
			e.printStackTrace();
		}
		return dayOfMonth;
	}


	/**
	 * Adding days crosses month and year boundaries: "20231230" with n = 3 gives "20240102". A
	 * parse failure gives null.
	 */
	public static String getNDaysAfterSomeDay(String someDay, int n) {
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd"); 
		String YYYYMMDD = null;
		try{
			Date date = sdm.parse(someDay);
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.setTime(date);
			theCalendar.add(Calendar.DAY_OF_YEAR,n);

			YYYYMMDD = ISODate.formatDate(theCalendar.getTime(), "yyyyMMdd");
		}catch (java.text.ParseException e){
			e.printStackTrace();
		}
		return YYYYMMDD;
	}

	/**
	 * Calendar clamps to the target month's last day: "20240131" plus 1 month gives "20240229".
	 */
	public static String getNMonthsAfterSomeDay(String someDay, int n) {
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd"); 
		String YYYYMMDD = null;
		try{
			Date date = sdm.parse(someDay);
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.setTime(date);
			theCalendar.add(Calendar.MONTH,n);

			YYYYMMDD = ISODate.formatDate(theCalendar.getTime(), "yyyyMMdd");
		}catch (java.text.ParseException e){
			e.printStackTrace();
		}
		return YYYYMMDD;
	}

	public static String getNDaysBeforeSomeDay(String someDay, int n) {
		return getNDaysAfterSomeDay(someDay, -n);
	}

	/**
	 * Drops the first and last character: "'ABC'" gives "ABC". A string shorter than 2 characters
	 * throws.
	 */
	public static String getFieldValue(String originalFieldValue) {
		return originalFieldValue.substring(1, originalFieldValue.length()-1);
	}
	/**
	 * endIndex is inclusive: ("20240315", 4, 7) gives "0315".
	 */
	public static String getSubString(String theString, int startIndex, int endIndex) {
		return theString.substring(startIndex, endIndex+1);		
	}

	/**
	 * Returns the "result_vector" Vector only when the select reports at least one record,
	 * otherwise null. The connection is fetched before the try block, and finally closes it even
	 * when select throws.
	 */
	public static Vector getInfoList(String sqlStr, String whichDBUser) throws SQLException{

		Vector infoList = null;
		Connection conn = null;
		Hashtable resultInfo = null;
		conn = dbs.getConnection(whichDBUser);	

		try {
		SqlResult sqlResult = dbs.select(sqlStr, conn);
		resultInfo = sqlResult.getResultList();

		if ((resultInfo != null) && (sqlResult.getRecordCount() > 0)){
			infoList = (Vector)resultInfo.get("result_vector");		
		}

		resultInfo = null;
		} finally {
			DisposeUtil.close(conn);
		}
		return infoList;
	}

	/**
	 * Same result rules as the overload above, but it logs the SQL and leaves the caller's
	 * connection open.
	 */
	public static Vector getInfoList(String sqlStr, Connection connFromCaller) throws SQLException{

		loggerAward.debug("sqlStr = " + sqlStr);

		Vector infoList = null;
		Hashtable resultInfo = null;
		SqlResult sqlResult = dbs.select(sqlStr, connFromCaller);
		resultInfo = sqlResult.getResultList();

		if ((resultInfo != null) && (sqlResult.getRecordCount() > 0)){
			infoList = (Vector)resultInfo.get("result_vector");		
		}

		resultInfo = null;
		return infoList;
	}


	// sign number 1-12 from the MMDD part of a yyyyMMdd date, 0 when MMDD is 0000
	public static int getHoroscopeNbr(String oneDay){
		// MMDD is compared as a number: "19900315" gives 315, which is ≤ 320, so 3. Both 1225 and
		// 0115 give 1 because sign 1 spans the year end.
		int nbr = stringToInt(getSubString(oneDay, 4, 7));

		if (nbr == 0){
			return nbr;
		} else if (nbr <= 120 || nbr > 1220){
			return 1;
		} else if (nbr <= 220){
			return 2;
		} else if (nbr <= 320){
			return 3;
		} else if (nbr <= 420){
			return 4;
		} else if (nbr <= 520){
			return 5;
		} else if (nbr <= 620){
			return 6;
		} else if (nbr <= 720){
			return 7;
		} else if (nbr <= 820){
			return 8;
		} else if (nbr <= 920){
			return 9;
		} else if (nbr <= 1020){
			return 10;
		} else if (nbr <= 1120){
			return 11;
		} else if (nbr <= 1220){
			return 12;
		} else {
			return 0;
		}
	}

	/**
	 * Returns start MMDD followed by end MMDD, matching the boundaries in getHoroscopeNbr. Sign 1
	 * is fixed because it spans December to January; for 3, "0221" + "0320" gives "02210320". Any
	 * number outside 1 to 12 gives null.
	 */
	public static String getHoroscopePeriod(int horoscopeNBR){
		switch (horoscopeNBR) {
		case 1:
			return "12210120";
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			String tmpString;
			tmpString =  String.format("%02d%02d", horoscopeNBR-1, 21);			
			tmpString += String.format("%02d%02d", horoscopeNBR, 20);
			return tmpString;
		default:
			return null;
		}

	}

	/**
	 * Joins TB_BONUS_BASE to the card's row through CARD_PRODUCT. The value is returned only when
	 * exactly one row matches; zero or several rows give null, as does a null argument. An
	 * SQLException is logged with the SQL and turned into null rather than thrown.
	 */
	public static String getBalanceType(
			String cardNo,
			String expiryDate,
			String bonusBase,
			Connection conn)
	{
		if (cardNo == null 
				|| expiryDate == null
				|| bonusBase == null){
			return null;
		}

		String[] stringArray = {
				quoteSql(cardNo), 
				quoteSql(expiryDate),
				quoteSql(bonusBase)};

		String sql = String.format("select A.BALANCE_TYPE as BALANCE_TYPE from TB_BONUS_BASE A, TB_CARD C where C.CARD_NO = '%s' and C.EXPIRY_DATE ='%s' and A.CARD_PRODUCT = C.CARD_PRODUCT and  A.BONUS_BASE = '%s'", (Object [])stringArray);

		Vector tbBonusBaseRecordPool = null;
		String balancceType = null;

		try {
			tbBonusBaseRecordPool = DbUtil.getInfoListHashMap(sql.toString(), conn);
			if (tbBonusBaseRecordPool != null && tbBonusBaseRecordPool.size() == 1){
				HashMap tbBonusBaseRecord = (HashMap)tbBonusBaseRecordPool.get(0);
				balancceType = tbBonusBaseRecord.get("BALANCE_TYPE").toString();
			} else {
				return null;
			}
		}
		catch (SQLException e){
			loggerAward.error("sql error : " + sql, e);
			return null;
		}

		return balancceType;		
	}

	/**
	 * Gives queryMultiple a TbCardInfo carrying only the card number and expiry date;
	 * queryMultiple fills result and returns a count. Only a count of exactly 1 returns a record.
	 * getCustInfo and getBonusInfo follow the same pattern.
	 */
	public static TbCardInfo getCardInfo(String cardNo, String expiryDate, Connection conn) throws SQLException{

		if (cardNo == null || expiryDate == null){
			return null;
		}

		TbCardInfo  cardInfo = new TbCardInfo();
		cardInfo.setCardNo(cardNo);
		cardInfo.setExpiryDate(expiryDate);
		Vector result = new Vector();
		TbCardMgr cardCtr = new TbCardMgr(conn);
		int count = cardCtr.queryMultiple(cardInfo, result);
		if (count == 1){
			cardInfo = (TbCardInfo)result.get(0);
		} else {
			cardInfo = null;
		}

		return cardInfo;

	}

	public static TbCustInfo getCustInfo(String regionId, String custId, Connection conn) throws SQLException{

		if (regionId == null || custId == null){
			return null;
		}

		TbCustInfo custInfo = new TbCustInfo();
		custInfo.setRegionId(regionId);
		custInfo.setCustId(custId);
		Vector result = new Vector();
		TbCustMgr custCtr = new TbCustMgr(conn);
		int count = custCtr.queryMultiple(custInfo, result);
		if (count == 1){
			custInfo = (TbCustInfo)result.get(0);
		} else {
			custInfo = null;
		}

		return custInfo;

	}	


	/**
	 * Returns the first matching row's VALID_SDATE and VALID_EDATE as a HashMap. Unlike
	 * getBalanceType, extra rows are ignored rather than giving null.
	 */
	public static HashMap geTbAwardProgOffInfo(String progId,Connection conn) throws SQLException{
		if (progId == null){
			return null;
		}
		Vector tbAwardProgOffRecordPool = null;

		String sqlCmd = String.format("select VALID_SDATE, VALID_EDATE from TB_AWARD_PROG_OFF where PROG_ID ='%s'", quoteSql(progId));
		tbAwardProgOffRecordPool = DbUtil.getInfoListHashMap(sqlCmd, conn);
		if (tbAwardProgOffRecordPool == null || tbAwardProgOffRecordPool.size() == 0){
			return null;
		} else {
			return (HashMap)tbAwardProgOffRecordPool.get(0);
		}
	}	

	public static TbBonusInfo getBonusInfo(String bonusId, Connection conn) throws SQLException{
		if (bonusId == null){
			return null;
		}

		TbBonusInfo bonusInfo = new TbBonusInfo();
		bonusInfo.setBonusId(bonusId);
		Vector result = new Vector();
		TbBonusMgr bonusMgr = new TbBonusMgr(conn);
		int count = bonusMgr.queryMultiple(bonusInfo, result);
		if (count == 1){
			bonusInfo = (TbBonusInfo)result.get(0);
		} else {
			bonusInfo = null;
		}
		return bonusInfo;
	}


	/**
	 * True only when the first matching row's flag reads exactly "1". No row, or any other value,
	 * gives false.
	 */
	public static boolean getTbProgQtyAccuCycleReachMaxFlag(String progId,
			String serno,
			String bonusId,
			Connection conn)
					throws SQLException
	{
		String sqlCmd = String.format("select CYCLE_REACH_MAX_FLAG from TB_PROG_QTY_ACCU where "
				+ " PROG_ID = '%s' and SERNO= '%s' and BONUS_ID = '%s' ", quoteSql(progId), quoteSql(serno), quoteSql(bonusId));

		Vector tbProgQtyAccuRecordPool	= null;

		tbProgQtyAccuRecordPool = DbUtil.getInfoListHashMap(sqlCmd, conn);
		if (tbProgQtyAccuRecordPool == null || tbProgQtyAccuRecordPool.size() == 0){
			return false;
		} else {

			HashMap tbProgQtyAccuRecord = (HashMap)tbProgQtyAccuRecordPool.get(0);
			if (tbProgQtyAccuRecord.get("CYCLE_REACH_MAX_FLAG").toString().equals("1")){
				return true;
			} else {
				return false;
			}
		}

	}


	/**
	 * Reads only the row whose SERNO is '00000000'. No such row gives 0.0.
	 */
	public static double getCurrentQty(
			String progId,
			String bonusId,
			Connection conn)
					throws SQLException
	{
		String sqlCmd = String.format("select BONUS_QTY from TB_PROG_QTY_ACCU where "
				+ " PROG_ID = '%s' and SERNO= '00000000' and BONUS_ID = '%s' ", quoteSql(progId), quoteSql(bonusId));

		Vector tbProgQtyAccuRecordPool	= null;

		tbProgQtyAccuRecordPool = DbUtil.getInfoListHashMap(sqlCmd, conn);
		if (tbProgQtyAccuRecordPool == null || tbProgQtyAccuRecordPool.size() == 0){
			return 0.0;
		} else {

			HashMap tbProgQtyAccuRecord = (HashMap)tbProgQtyAccuRecordPool.get(0);
			return stringToDouble(tbProgQtyAccuRecord.get("BONUS_QTY").toString());
		}
	}

	/**
	 * Works as an out parameter: on success the first row's VALUE goes into fieldValue[0], so the
	 * caller must pass an array of at least one element. No row or an SQL error gives false, and
	 * the error is logged at debug level only.
	 */
	public static boolean getDataFromTbSysConfig(
			String fieldName,
			String [] fieldValue,
			Connection conn) 
	{

		String sqlCmd = String.format("select VALUE from TB_SYS_CONFIG where PARM = '%s'", quoteSql(fieldName));

		Vector tbSysConfigRecordPool	= null;
		try {
			tbSysConfigRecordPool = DbUtil.getInfoListHashMap(sqlCmd.toString(), conn);


			if (tbSysConfigRecordPool == null || tbSysConfigRecordPool.size() == 0){
				return false;
			} else {
				HashMap tbSysConfigRecord = (HashMap)tbSysConfigRecordPool.get(0);
				fieldValue[0] = (String)tbSysConfigRecord.get("VALUE");
				return true;
			}
		} catch (SQLException e) {
			loggerAward.debug("sql error : " + sqlCmd);			
			return false;
		}
	}

	/**
	 * Writes the given flag value to every row matching all three keys.
	 */
	public static void updateTbProgQtyAccuCycleReachMaxFlag(
			String progId,
			String serno,
			String bonusId,
			String cycleReachMaxFlagValue,
			Connection conn)
					throws SQLException
	{

		String sqlCmd = String.format("update TB_PROG_QTY_ACCU set CYCLE_REACH_MAX_FLAG ='%s' "
				+ " where  PROG_ID = '%s' and SERNO= '%s' and BONUS_ID = '%s' ", quoteSql(cycleReachMaxFlagValue), quoteSql(progId), quoteSql(serno), quoteSql(bonusId));


		dbs.sqlActionNoRollback(sqlCmd, conn);

	}	

	public static void rollbackUpdateTbProgQtyAccuCycleReachMaxFlagToZero(
			String progId,
			String serno,
			String bonusId,
			double maxQty,
			Connection conn)
					throws SQLException
	{

		// Resets the flag only where BONUS_QTY is still below maxQty, which %f writes with six
		// decimals (100 becomes 100.000000). A maxQty of 0 skips the update entirely.
		String sqlCmd = String.format("update TB_PROG_QTY_ACCU set CYCLE_REACH_MAX_FLAG ='0' "
				+ " where  PROG_ID = '%s' and SERNO= '%s' and BONUS_ID = '%s' and BONUS_QTY < %f", quoteSql(progId), quoteSql(serno), quoteSql(bonusId), maxQty);

		if (maxQty != 0){
			dbs.sqlActionNoRollback(sqlCmd, conn);
		}

	}	

	public static void rollbackUpdateTbProgQtyAccuCycleReachMaxFlagToOne(
			String progId,
			String serno,
			String bonusId,
			double maxQty,
			Connection conn)
					throws SQLException
	{

		// Mirror of the reset above: sets '1' where BONUS_QTY has reached maxQty, and likewise
		// does nothing when maxQty is 0.
		String sqlCmd = String.format("update TB_PROG_QTY_ACCU set CYCLE_REACH_MAX_FLAG ='1' "
				+ " where  PROG_ID = '%s' and SERNO= '%s' and BONUS_ID = '%s' and BONUS_QTY >= %f", quoteSql(progId), quoteSql(serno), quoteSql(bonusId), maxQty);

		if (maxQty != 0){
			dbs.sqlActionNoRollback(sqlCmd, conn);
		}

	}	

	public static void rollbackUpdateTbAwardProgQtyLimitReachMaxFlagToOne(	String progId,
			String serno,
			String bonusId,
			double currentQty,			
			Connection conn)
					throws SQLException
	{

		// Limits apply per PROG_ID and BONUS_ID only. MAX_QTY > 0 keeps zero-limit rows untouched,
		// and unlike the cycle-flag methods no guard skips the update.
		String sqlCmd = String.format("update TB_AWARD_PROG_QTY_LIMIT set REACH_MAX_FLAG ='1' "
				+ " where  PROG_ID = '%s' and BONUS_ID = '%s' and MAX_QTY > 0 and MAX_QTY <= %f", quoteSql(progId), quoteSql(bonusId), currentQty);

		dbs.sqlActionNoRollback(sqlCmd, conn);

	}	
	public static void rollbackUpdateTbAwardProgQtyLimitReachMaxFlagToZero(	String progId,
			String serno,
			String bonusId,
			double currentQty,			
			Connection conn)
					throws SQLException
	{

		// Mirror of the method above: clears the flag on positive limits still above currentQty,
		// e.g. MAX_QTY 50 with currentQty 40.
		String sqlCmd = String.format("update TB_AWARD_PROG_QTY_LIMIT set REACH_MAX_FLAG ='0' "
				+ " where  PROG_ID = '%s' and BONUS_ID = '%s' and MAX_QTY > 0 and MAX_QTY > %f", quoteSql(progId), quoteSql(bonusId), currentQty);


		dbs.sqlActionNoRollback(sqlCmd, conn);
	}

	/**
	 * A strict parse rejects impossible dates such as "20240230". Formatting the result back and
	 * comparing also rejects text the parser accepts but does not consume: "20240315x" parses,
	 * reformats to "20240315" and fails the equality check.
	 */
	public static boolean dateValidator(String date)
	{
		if (date == null){
			return false;
		}
		try{
			SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd");
			dFormat.setLenient(false);
			if (!dFormat.format(dFormat.parse(date)).equals(date)) {
				return false;
			}
		}catch(ParseException p){
			return false;
		}
		return true;
	}

}
