/*
 * Works out start and end dates for bonus points, discount points and coupons from a transaction
 * date and a rule held in a SdateEdateInfo object, and writes the results back into that same
 * object. Each public method reads SDateDefine to pick a rule, such as a birthday, a card approval
 * or activation anniversary, a fixed cut date, an endless period, a rolling extension or a
 * per-card base date read through the caller's connection, and reads EDateDefine for that rule's
 * detail. The point and coupon methods share the helpers for FIXCUTDT, INFINITE, TOEXTEND and
 * PECULIAR, while the discount method shares only FIXCUTDT. Results go out through SDate, EDate,
 * ValidEDate, Rcode and ErrMsg, and the boolean return tells whether a rule succeeded. The
 * MessageObject given at construction must be set before the point or coupon methods run, because
 * they pass it the input for display.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Its only fields are the MessageObject used to display input and the last error text, so one
 * instance can be reused for successive records; every result lives in the SdateEdateInfo passed
 * to each call.
 */
public class BonusExpiryDateCal {
	private static Logger loggerAward = Logger.getLogger(BonusExpiryDateCal.class);
	private MessageObject messageObject;
	/**
	 * Last error text built by a failing branch. It is also copied into the info object's ErrMsg,
	 * and the next failure overwrites it; a successful call does not clear it.
	 */
	private String errMsg;

	/**
	 * The point and coupon methods call messageObject once the transaction date is accepted, so
	 * constructing with null makes those calls throw a NullPointerException.
	 */
	public BonusExpiryDateCal(MessageObject messageObject) {
		this.messageObject = messageObject;
	}

	/**
	 * 計算點數生效日與到期日
	 * 
	 * @param awardInput 回饋輸入資料
	 * @param pointSdateEdateInfo 起訖日參數, 結果亦寫回此物件
	 * @param connFromCaller <code>Connection</code> from Caller
	 * @return boolean
	 */
	public boolean calPointSdateEdate(AwardInput awardInput, SdateEdateInfo pointSdateEdateInfo, Connection connFromCaller) {
		// Each group of four holds one input date's year, its month and day as a single MMDD
		// number, its month, and its day. They stay zero when that date is missing or malformed.
		int birthdayYYYY = 0;
		int birthdayMMDD = 0;
		int birthdayMM = 0;
		int birthdayDD = 0;
		int creditApprovalDateYYYY = 0;
		int creditApprovalDateMMDD = 0;
		int creditApprovalDateMM = 0;
		int creditApprovalDateDD = 0;
		int activeDateYYYY = 0;
		int activeDateMMDD = 0;
		int activeDateMM = 0;
		int activeDateDD = 0;
		int txnDateYYYY = 0;
		int txnDateMMDD = 0;
		int txnDateMM = 0;
		int txnDateDD = 0;
		
		// Outputs are reset first, so a failure that returns early without touching them leaves
		// empty dates plus the Rcode set by that failure. Only the birthday checks overwrite the
		// dates with null.
		pointSdateEdateInfo.setSDate("");
		pointSdateEdateInfo.setEDate("");
		pointSdateEdateInfo.setRcode("0000");
		
		// The birthday is optional at this point. It is split only when it is eight digits, and
		// its absence is caught later by birthdayConditionValidator inside the BRTHDAY branches.
		if (pointSdateEdateInfo.getBirthday() != null  && pointSdateEdateInfo.getBirthday().length() == 8 &&
				Campaign.isNumeric(pointSdateEdateInfo.getBirthday()))
		{
			// Holding the month and day as one integer makes month-days compare in plain number
			// order. 0315 becomes 315 and 0410 becomes 410, so 410 > 315 means the transaction
			// falls after the birthday within its year.
			birthdayYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getBirthday(), 0, 3));
			birthdayMMDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getBirthday(), 4, 7));
			birthdayMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getBirthday(), 4, 5));
			birthdayDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getBirthday(), 6, 7));
		}
		// A bad approval or activation date is only logged, not rejected. The method carries on
		// because only the APPRVAL1 and CARDACT1 rules read these parts.
		if (UsefulAPI.dateValidator(pointSdateEdateInfo.getCreditApprovalDate()) &&
				pointSdateEdateInfo.getCreditApprovalDate() != null && pointSdateEdateInfo.getCreditApprovalDate().length() == 8 &&
				Campaign.isNumeric(pointSdateEdateInfo.getCreditApprovalDate()))
		{
			creditApprovalDateYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getCreditApprovalDate(), 0, 3));
			creditApprovalDateMMDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getCreditApprovalDate(), 4, 7));
			creditApprovalDateMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getCreditApprovalDate(), 4, 5));
			creditApprovalDateDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getCreditApprovalDate(), 6, 7));
		}
		else{
			loggerAward.error("creditApprovalDate Format Error ==> "+pointSdateEdateInfo.getCreditApprovalDate());
		}
		if (UsefulAPI.dateValidator(pointSdateEdateInfo.getActiveDate()) &&
				pointSdateEdateInfo.getActiveDate() != null && pointSdateEdateInfo.getActiveDate().length() == 8 &&
				Campaign.isNumeric(pointSdateEdateInfo.getActiveDate()))
		{
			activeDateYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getActiveDate(), 0, 3));
			activeDateMMDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getActiveDate(), 4, 7));
			activeDateMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getActiveDate(), 4, 5));
			activeDateDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getActiveDate(), 6, 7));
		}
		else{
			loggerAward.error("activeDate Format Error ==> "+pointSdateEdateInfo.getActiveDate());
		}
		
		// Only a transaction date that passes both the validator and the eight-digit numeric check
		// reaches the rules. Any other date drops to the end of the method, which sets Rcode 3008
		// and returns false.
		if(UsefulAPI.dateValidator(pointSdateEdateInfo.getTxnDate())){
			if (pointSdateEdateInfo.getTxnDate() != null && pointSdateEdateInfo.getTxnDate().length() == 8 &&
					Campaign.isNumeric(pointSdateEdateInfo.getTxnDate()))
			{
				txnDateYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getTxnDate(), 0, 3));
				txnDateMMDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getTxnDate(), 4, 7));
				txnDateMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getTxnDate(), 4, 5));
				txnDateDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getTxnDate(), 6, 7));
				
				int mmm = 0;
				loggerAward.debug("=======> get Point Sdate Edate Input Info");
				// Shows the full input before any rule runs, which is why messageObject must be
				// set.
				messageObject.showSdateEdateInfo(pointSdateEdateInfo);
				if (pointSdateEdateInfo.getSDateDefine().equals("BRTHDAY1")) {
					// 點數起始日 BIRTHDAY[1]: 以下一次生日(交易日已過今年生日則取明年)為基準,
					// 再加上 n 個月或 n 天作為到期日
					if (this.birthdayConditionValidator(pointSdateEdateInfo) == false) {
						// Error check
						pointSdateEdateInfo.setSDate(null);
						pointSdateEdateInfo.setEDate(null);
						pointSdateEdateInfo.setRcode("3018");
						return false;
					}
					// The first letter of EDateDefine picks the unit and the digits after it give
					// the count. M adds months and keeps the day, m adds months and then moves to
					// that month's last day, and D adds days.
					if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'M') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						// Birthday 19800315 and transaction 20230410 give 410 > 315, so the base
						// becomes 20240315. A transaction on or before the birthday month-day
						// keeps the transaction year.
						if (txnDateMMDD <= birthdayMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, birthdayDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), birthdayMM, birthdayDD);
						// With M and a count of 6, the base 20240315 is carried forward six months
						// to the expiry date.
						tmpString = UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm);
						pointSdateEdateInfo.setEDate(tmpString);
						// Every point rule that succeeds sets the start to 00010101, so only EDate
						// limits the points.
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'm') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						if (txnDateMMDD <= birthdayMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, birthdayDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), birthdayMM, birthdayDD);
						tmpString = UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm);
						// Snaps the result to its month end. A base of 20240315 plus six months
						// lands in 202409, which has 30 days, so EDate becomes 20240930.
						int dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						// adjust to the last day of the month
						tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'D') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						if (txnDateMMDD <= birthdayMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, birthdayDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), birthdayMM, birthdayDD);
						// D counts days instead of months and does no month-end snapping.
						tmpString = UsefulAPI.getNDaysAfterSomeDay(tmpString, mmm);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else {
						// Error check
						pointSdateEdateInfo.setRcode("3302");
						// Any other first letter is a configuration error. Rcode 3302 is set, and
						// the dates keep the empty strings from the reset at the top.
						errMsg = "First digit = " + pointSdateEdateInfo.getEDateDefine() +
								", must equal one of (M,m,D)!";
						pointSdateEdateInfo.setErrMsg(errMsg);
						loggerAward.debug(errMsg);
						return false;
					}
				}
				else if (pointSdateEdateInfo.getSDateDefine().equals("BRTHDAY2")) {
					// 點數起始日 BIRTHDAY[2]: 同 BIRTHDAY[1], 但生日日期先調整為該月的最後一天
					if (this.birthdayConditionValidator(pointSdateEdateInfo) == false) {
						// Error check
						pointSdateEdateInfo.setSDate(null);
						pointSdateEdateInfo.setEDate(null);
						pointSdateEdateInfo.setRcode("3018");
						return false;
					}

					// The birthday is replaced by the last day of its month in the transaction
					// year, and birthdayMMDD is rewritten to that month end, so the comparisons
					// below test against it. Birthday 19800210 with a 2023 transaction gives
					// 20230228 and birthdayMMDD 228.
					String tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, birthdayDD);
					int dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
					// adjust to the last day of the month
					birthdayMMDD = UsefulAPI.stringToInt(String.format("%02d%02d", birthdayMM, dayOfMonth));
					if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'M') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						if (txnDateMMDD <= birthdayMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, dayOfMonth);
						else {
							// When the base moves to next year, the month end is taken again,
							// because February can have 28 or 29 days. For 202402 that is 29, so
							// the base becomes 20240229.
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), birthdayMM, dayOfMonth);
							// adjust to the last day of the month
							dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
							tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						}
						// After the months are added, the result is snapped to its month end
						// again, so in this rule the M and m letters produce the same date.
						tmpString = UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm);
						// adjust to the last day of the month
						dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'm') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						if (txnDateMMDD <= birthdayMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, dayOfMonth);
						else {
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), birthdayMM, dayOfMonth);
							// adjust to the last day of the month
							dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
							tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						}
						tmpString = UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm);
						// adjust to the last day of the month
						dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'D') {
						// D adds days to the month-end base, so its result need not fall on a
						// month end.
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						if (txnDateMMDD <= birthdayMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, dayOfMonth);
						else {
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), birthdayMM, dayOfMonth);
							// adjust to the last day of the month
							dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
							tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						}
						tmpString = UsefulAPI.getNDaysAfterSomeDay(tmpString, mmm);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else {
						// Error check
						pointSdateEdateInfo.setRcode("3302");
						errMsg = "First digit = " + pointSdateEdateInfo.getEDateDefine() +
								", must equal one of (M,m,D)!!";
						pointSdateEdateInfo.setErrMsg(errMsg);
						loggerAward.debug(errMsg);
						return false;
					}
				}
				else if (pointSdateEdateInfo.getSDateDefine().equals("APPRVAL1")) {
					// 點數起始日 批卡日: 以下一次批卡週年日為基準, 再加上 n 個月或 n 天作為到期日
					if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'M') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						// On the approval anniversary itself, where the MMDD values are equal, the
						// transaction year's anniversary is used. Only a later transaction moves
						// the base to next year.
						if (txnDateMMDD <= creditApprovalDateMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, creditApprovalDateMM, creditApprovalDateDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), creditApprovalDateMM, creditApprovalDateDD);
						// M keeps the anniversary's day of month. Unlike BRTHDAY2, no month-end
						// step is applied to the base.
						pointSdateEdateInfo.setEDate(UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm));
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'm') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						if (txnDateMMDD <= creditApprovalDateMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, creditApprovalDateMM, creditApprovalDateDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), creditApprovalDateMM, creditApprovalDateDD);
						tmpString = UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm);
						// m snaps the result to its month end, as in BRTHDAY1.
						int dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'D') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						if (txnDateMMDD <= creditApprovalDateMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, creditApprovalDateMM, creditApprovalDateDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), creditApprovalDateMM, creditApprovalDateDD);
						// D counts days from the anniversary base, with no month-end step.
						tmpString = UsefulAPI.getNDaysAfterSomeDay(tmpString, mmm);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else {
						// Error check
						pointSdateEdateInfo.setRcode("3302");
						errMsg = "First digit = " + pointSdateEdateInfo.getEDateDefine() +
								", must equal one of (M,m,D)!!";
						pointSdateEdateInfo.setErrMsg(errMsg);
						loggerAward.debug(errMsg);
						return false;
					}
				}
				else if (pointSdateEdateInfo.getSDateDefine().equals("CARDACT1")) {
					// 點數起始日 卡片啟用日: 以下一次啟用週年日為基準, 再加上 n 個月或 n 天作為到期日
					if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'M') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						// This rule uses a strict less-than, so a transaction on the activation
						// anniversary itself moves the base to next year. APPRVAL1 and the
						// birthday rules keep the current year in that case.
						if (txnDateMMDD < activeDateMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, activeDateMM, activeDateDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), activeDateMM, activeDateDD);
						pointSdateEdateInfo.setEDate(UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm));
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'm') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						if (txnDateMMDD < activeDateMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, activeDateMM, activeDateDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), activeDateMM, activeDateDD);
						// m carries the activation base forward by the month count and then snaps
						// to that month's last day.
						tmpString = UsefulAPI.getNMonthsAfterSomeDay(tmpString, mmm);
						int dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else if (pointSdateEdateInfo.getEDateDefine().charAt(0) == 'D') {
						mmm = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getEDateDefine(), 1, 3));
						String tmpString;
						if (txnDateMMDD < activeDateMMDD)
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, activeDateMM, activeDateDD);
						else
							tmpString = String.format("%04d%02d%02d", (txnDateYYYY+1), activeDateMM, activeDateDD);
						// D adds the day count to the activation base.
						tmpString = UsefulAPI.getNDaysAfterSomeDay(tmpString, mmm);
						pointSdateEdateInfo.setEDate(tmpString);
						pointSdateEdateInfo.setSDate("00010101");
					}
					else {
						// Error check
						pointSdateEdateInfo.setRcode("3302");
						errMsg = "First digit = " + pointSdateEdateInfo.getEDateDefine() +
								", must equal one of (M,m,D)!!";
						pointSdateEdateInfo.setErrMsg(errMsg);
						loggerAward.debug(errMsg);
						return false;
					}
				}
				else if (pointSdateEdateInfo.getSDateDefine().equals("FIXCUTDT")){
					// On failure, SDate and EDate keep the empty strings set on entry, and false
					// is returned.
					if (!setSdateEdateToFixCutDate(pointSdateEdateInfo)) {
						return false;
					}
				}
				else if (pointSdateEdateInfo.getSDateDefine().equals("INFINITE")){
					// This rule has no failure path, so its result needs no check.
					setSdateEdateToAlwaysValid(pointSdateEdateInfo);
				}
				else if (pointSdateEdateInfo.getSDateDefine().equals("TOEXTEND")){
					// The helper's boolean result is not checked here, and it returns true in
					// every case.
					setSdateEdateToExtend(pointSdateEdateInfo);
				}
				else if (pointSdateEdateInfo.getSDateDefine().equals("PECULIAR")){
					// PECULIAR fails only on a database error. It also sets
					// TbPeculiarBaseSdateExist and rewrites EDateDefine on the info object.
					if (!customizedSetSdateEdate(awardInput, pointSdateEdateInfo, connFromCaller)) {
						return false;
					}
				}
				else {
					// Any other SDateDefine must itself be an eight-digit number. A rule name that
					// matched no branch above lands here and fails with Rcode 3301.
					if (pointSdateEdateInfo.getSDateDefine().length() == 8 && Campaign.isNumeric(pointSdateEdateInfo.getSDateDefine()))
					{}
					else {
						pointSdateEdateInfo.setRcode("3301");
						pointSdateEdateInfo.setErrMsg("點數起始日(yyyymmdd) = " + pointSdateEdateInfo.getSDateDefine() + " (不合法)!");
						return false;
					}
					// EDateDefine must also be eight digits and becomes the expiry. SDateDefine is
					// only checked here, because the start date is fixed below.
					if (pointSdateEdateInfo.getEDateDefine().length() == 8 && Campaign.isNumeric(pointSdateEdateInfo.getEDateDefine()))
					{}
					else {
						pointSdateEdateInfo.setRcode("3302");
						pointSdateEdateInfo.setErrMsg("點數結束日(yyyymmdd) = " + pointSdateEdateInfo.getEDateDefine() + " (不合法)!");
						return false;
					}

					pointSdateEdateInfo.setSDate("00010101");
					pointSdateEdateInfo.setEDate(pointSdateEdateInfo.getEDateDefine());
				}
				// For PECULIAR, ValidEDate is left as it was on entry; every other successful rule
				// copies EDate into it.
				if(!pointSdateEdateInfo.getSDateDefine().equals("PECULIAR")){
					pointSdateEdateInfo.setValidEDate(pointSdateEdateInfo.getEDate());
				}
				return true;
			}
		}
		
		// Reached when the transaction date fails the validator or the eight-digit numeric check.
		// Rcode 3008 marks the failure, and the dates stay empty.
		loggerAward.error("txnDate Format Error ==> "+pointSdateEdateInfo.getTxnDate());
		pointSdateEdateInfo.setRcode("3008");
		return false;
	}

	/*
     *  FIXCUTDT: EDateDefine 為日切月日(MMDD), cycleMonth 為日切日之後再延長的月數.
     *  到期日為下一個日切日加上 cycleMonth 個月後該月的最後一天.
     */
	protected boolean setSdateEdateToFixCutDate(SdateEdateInfo sdateEdateInfo) {
		String cutYYYYMMDD = null;
		// EDateDefine must be exactly four characters, a month and day, or the method fails at
		// once without writing any date.
		if (sdateEdateInfo.getEDateDefine() != null
				&& sdateEdateInfo.getEDateDefine().length() == 4) {
			try {
				// 以交易日做日期運算
				SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd");
				String txnDate = sdateEdateInfo.getTxnDate();
				Calendar txnCal = Calendar.getInstance();
				txnCal.setTime(dFormat.parse(txnDate));
				// Time fields are zeroed on both calendars, so the millisecond comparison below
				// compares dates only.
				txnCal.set(Calendar.HOUR_OF_DAY, 0);
				txnCal.set(Calendar.MINUTE, 0);
				txnCal.set(Calendar.SECOND, 0);
				txnCal.set(Calendar.MILLISECOND, 0);

				// 計算交易年的日切日
				cutYYYYMMDD = Integer.toString(txnCal.get(Calendar.YEAR)) +
									sdateEdateInfo.getEDateDefine().substring(0, 4);
				// The cut date built in the transaction year is checked by dateValidator before it
				// is parsed.
				if(!UsefulAPI.dateValidator(cutYYYYMMDD)){
					loggerAward.error("[FIXCUTDT]Bonus Sdate Format Error ==> "+sdateEdateInfo.getEDateDefine());
					return false;
				}

				// 日切日之後要延長的月數
				int cycleMonth = Integer.parseInt(sdateEdateInfo.getCycleMonth());
				Calendar cutDateCal = Calendar.getInstance();
				cutDateCal.setTime(dFormat.parse(cutYYYYMMDD));
				cutDateCal.set(Calendar.HOUR_OF_DAY, 0);
				cutDateCal.set(Calendar.MINUTE, 0);
				cutDateCal.set(Calendar.SECOND, 0);
				cutDateCal.set(Calendar.MILLISECOND, 0);
				//如果交易日比今年日切日還晚，則日切月要推到明年
				if(txnCal.getTimeInMillis() > cutDateCal.getTimeInMillis()) {
					cutDateCal.add(Calendar.YEAR, 1);
				}
				// 加上延長的月數
				cutDateCal.add(Calendar.MONTH, cycleMonth);
				// 再把日改成該月的最後一天
				cutDateCal.set(Calendar.DAY_OF_MONTH, cutDateCal.getActualMaximum(Calendar.DAY_OF_MONTH));
				sdateEdateInfo.setSDate("00010101");	// 生效日 固定為西元1年1月1日
				sdateEdateInfo.setEDate(dFormat.format(cutDateCal.getTime())); // 格式為 20130430
				loggerAward.debug("sdateEdateInfo.getEDate() = "+sdateEdateInfo.getEDate());
			} catch (Exception e) {
				loggerAward.error("[FIXCUTDT Error]Bonus EDateDefine ==> "+sdateEdateInfo.getEDateDefine());
				loggerAward.error("[FIXCUTDT Error]CycleMonth ==> "+sdateEdateInfo.getCycleMonth());
				return false;
			}
		} else {
			loggerAward.error("[FIXCUTDT Error]Bonus EDateDefine ==> "+sdateEdateInfo.getEDateDefine());
			return false;
		}
		return true;
	}

	/*
     *  INFINITE: 永久有效
     */
	protected void setSdateEdateToAlwaysValid(SdateEdateInfo sdateEdateInfo) {
		sdateEdateInfo.setSDate("00010101"); // 生效日 固定為西元1年1月1日
		sdateEdateInfo.setEDate("99999999"); // 到期日 固定為 99999999
	}

	/*
     *  TOEXTEND: 自 EDateDefine 起每次延長 cycleMonth 個月, 直到晚於交易日為止
     */
	protected boolean setSdateEdateToExtend(SdateEdateInfo sdateEdateInfo) {
		// Dates are handled as yyyyMMdd numbers, so numeric order matches calendar order; 20230815
		// >= 20230701 is the same test as comparing the dates.
		long tmpEdate = UsefulAPI.stringToLong(sdateEdateInfo.getEDateDefine());
		String tmpString;
		
		loggerAward.error("setSdateEdateToExtend CYCLE MONTH: " + sdateEdateInfo.getCycleMonth());
		loggerAward.error("setSdateEdateToExtend EndDay Define: " + sdateEdateInfo.getEDateDefine());
		loggerAward.error("setSdateEdateToExtend Txn Day: " + sdateEdateInfo.getTxnDate());
		
		// EDateDefine 20230101, cycleMonth 6 and transaction 20230815: neither 20230101 nor
		// 20230701 is later than the transaction, so the loop stops at 20240101. An EDateDefine
		// already later than the transaction is kept unchanged.
		while (UsefulAPI.stringToLong(sdateEdateInfo.getTxnDate()) >= tmpEdate) {
			tmpString = UsefulAPI.getNMonthsAfterSomeDay(Long.toString(tmpEdate),
					UsefulAPI.stringToInt(sdateEdateInfo.getCycleMonth()));
			tmpEdate = UsefulAPI.stringToLong(tmpString);
		}
		
		sdateEdateInfo.setSDate("00010101"); // 生效日 固定為西元1年1月1日
		sdateEdateInfo.setEDate(Long.toString(tmpEdate));
		
		loggerAward.error("setSdateEdateToExtend StartDate: " + sdateEdateInfo.getSDate());
		loggerAward.error("setSdateEdateToExtend   EndDate: " + sdateEdateInfo.getEDate());
		
		// Returns true in every case.
		return true;
	}
		
	/*
	 *  PECULIAR: 客製化計算邏輯, 基準日取自 TB_PECULIAR_BASE_SDATE
	 */
	protected boolean customizedSetSdateEdate(AwardInput awardInput, 
			SdateEdateInfo sdateEdateInfo, Connection connFromCaller) {
		Vector tableFieldVector1 = null;
		// Card number, expiry date and bonus id are placed into the SQL text inside single quotes,
		// with their own single quotes doubled by escapeSql.
		String sqlCmd = String.format("select BASE_SDATE from TB_PECULIAR_BASE_SDATE "
				+ "where CARD_NO = '%s' and EXPIRY_DATE = '%s' and BONUS_ID = '%s'", 
				escapeSql(sdateEdateInfo.getCardNo()), escapeSql(sdateEdateInfo.getExpiryDate()),
				escapeSql(sdateEdateInfo.getBonusId()));
		
		//從TB_PECULIAR_BASE_SDATE取出基準日
		try {
			// A SQLException is logged and returns false before any date is written. The dates
			// then keep the empty strings set by the point and coupon methods.
			tableFieldVector1 = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
		} catch (SQLException e) {
			loggerAward.error("", e);
			return false;
		}
		
		loggerAward.error("sql command: " + sqlCmd);
		
		// A null result takes the
		// no-base-date path. Example: txn 20230415 with cycleMonth 3 moves 4 months to 20230815,
		// and the base becomes 20230801.
		if(tableFieldVector1 == null){
			//無基準日: 由交易日往後推 cycleMonth + 1 個月
			String tmpString = UsefulAPI.getNMonthsAfterSomeDay(sdateEdateInfo.getTxnDate(), 
					UsefulAPI.stringToInt(sdateEdateInfo.getCycleMonth())+1);
			//取該月1日
			tmpString = tmpString.substring(0, 6) + "01";
			// EDateDefine on the info object is overwritten, so after this call it holds the
			// derived base date in place of the caller's rule value.
			sdateEdateInfo.setEDateDefine(tmpString);
			sdateEdateInfo.setTbPeculiarBaseSdateExist(false);
		} else {
			// A non-null result uses only the first row's BASE_SDATE, read through getFieldValue.
			sdateEdateInfo.setEDateDefine(UsefulAPI.getFieldValue(tableFieldVector1.get(0).toString()));
			sdateEdateInfo.setTbPeculiarBaseSdateExist(true);
		}
		
		// The same roll-forward as TOEXTEND then runs from the base date, adding cycleMonth months
		// until the date is later than the transaction.
		long tmpEdate = UsefulAPI.stringToLong(sdateEdateInfo.getEDateDefine());
		String tmpString;
		//每次延長 cycleMonth 個月, 直到晚於交易日為止
		while (UsefulAPI.stringToLong(sdateEdateInfo.getTxnDate()) >= tmpEdate) {
			tmpString = UsefulAPI.getNMonthsAfterSomeDay(Long.toString(tmpEdate),
					UsefulAPI.stringToInt(sdateEdateInfo.getCycleMonth()));
			tmpEdate = UsefulAPI.stringToLong(tmpString);
		}
		
		sdateEdateInfo.setSDate("00010101");
		sdateEdateInfo.setEDate(Long.toString(tmpEdate));
		
		return true;
	}

	// 跳脫 SQL 字串常值中的單引號
	private static String escapeSql(String value) {
		// A null value stays null, and String.format then writes the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 計算折抵點數起訖日
	 * 
	 * @param awardInput 回饋輸入資料
	 * @param pointSdateEdateInfo 起訖日參數, 結果亦寫回此物件
	 * @param connFromCaller <code>Connection</code> from Caller
	 * @return boolean
	 */
	public boolean calDiscPointSdateEdate(AwardInput awardInput, 
			SdateEdateInfo pointSdateEdateInfo, Connection connFromCaller) {
		
		// Unlike the point and coupon methods, outputs and Rcode are not reset on entry, and
		// ValidEDate is never set.
		int txnDateYYYY = 0;
		int txnDateMM = 0;
		int txnDateDD = 0;
		
		// Only dateValidator guards the transaction date here. Its year, month and day are then
		// split without the eight-digit numeric check used by the other methods.
		if(UsefulAPI.dateValidator(pointSdateEdateInfo.getTxnDate())){
			txnDateYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getTxnDate(), 0, 3));
			txnDateMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getTxnDate(), 4, 5));
			txnDateDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(pointSdateEdateInfo.getTxnDate(), 6, 7));
			
			if("TXNDATE1".equals(pointSdateEdateInfo.getSDateDefine())){
				// Here EDateDefine is a plain month count, not a letter followed by digits.
				// Transaction 20230131 with a count of 1 gives 20230228, because Calendar clamps
				// the day to February's length.
				int nMonth = UsefulAPI.stringToInt(pointSdateEdateInfo.getEDateDefine());
				SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd");
				Calendar txnCal = Calendar.getInstance();
				txnCal.set(Calendar.YEAR, txnDateYYYY);
				// Calendar months are zero-based, hence the minus one.
				txnCal.set(Calendar.MONTH, txnDateMM - 1);
				txnCal.set(Calendar.DAY_OF_MONTH, txnDateDD);
				txnCal.add(Calendar.MONTH, nMonth);
				String eDate = sdm.format(txnCal.getTime());
				pointSdateEdateInfo.setSDate("00010101");
				pointSdateEdateInfo.setEDate(eDate);
				return true;
			}else if("TXNDATE2".equals(pointSdateEdateInfo.getSDateDefine())){
				// When the card's discount end date is a valid date later than the transaction,
				// that date is extended instead of the transaction date. A missing card, or an
				// earlier or invalid date, falls back to the transaction date.
				boolean usePreEdate = false;
				CardInfo cardInfo =  awardInput.getCardInfo();
				if(cardInfo != null){
					String discValidEdate = cardInfo.getDiscountValidEdate();
					if(UsefulAPI.dateValidator(discValidEdate)){
						if(UsefulAPI.stringToLong(discValidEdate) > UsefulAPI.stringToLong(pointSdateEdateInfo.getTxnDate())){
							usePreEdate = true;
						}
					}
				}
				String eDate = null;
				SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd");
				int discDateYYYY = 0;
				int discDateMM = 0;
				int discDateDD = 0;
				int nMonth = UsefulAPI.stringToInt(pointSdateEdateInfo.getEDateDefine());
				if(usePreEdate){
					discDateYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(cardInfo.getDiscountValidEdate(), 0, 3));
					discDateMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(cardInfo.getDiscountValidEdate(), 4, 5));
					discDateDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(cardInfo.getDiscountValidEdate(), 6, 7));
					Calendar txnCal = Calendar.getInstance();
					txnCal.set(Calendar.YEAR, discDateYYYY);
					txnCal.set(Calendar.MONTH, discDateMM - 1);
					txnCal.set(Calendar.DAY_OF_MONTH, discDateDD);
					// Discount end 20231130 with 6 months gives 20240530, and the start is fixed
					// at 00010101 below.
					txnCal.add(Calendar.MONTH, nMonth);
					eDate = sdm.format(txnCal.getTime());
				}else{
					Calendar txnCal = Calendar.getInstance();
					txnCal.set(Calendar.YEAR, txnDateYYYY);
					txnCal.set(Calendar.MONTH, txnDateMM - 1);
					txnCal.set(Calendar.DAY_OF_MONTH, txnDateDD);
					txnCal.add(Calendar.MONTH, nMonth);
					eDate = sdm.format(txnCal.getTime());
				}
				pointSdateEdateInfo.setSDate("00010101");
				pointSdateEdateInfo.setEDate(eDate);
				return true;
			}else if ("FIXCUTDT".equals(pointSdateEdateInfo.getSDateDefine())) {
				// A failed FIXCUTDT calculation returns false, as in the point and coupon methods.
				return setSdateEdateToFixCutDate(pointSdateEdateInfo);
			} else {
				// Any other rule needs both defines to be valid dates, and they are copied through
				// unchanged as the start and end.
				if(!UsefulAPI.dateValidator(pointSdateEdateInfo.getSDateDefine())) {
					pointSdateEdateInfo.setRcode("3301");
					pointSdateEdateInfo.setErrMsg("Illegal Point SDateDefine(yyyymmdd) = " + pointSdateEdateInfo.getSDateDefine() + "!");
					return false;
				}
				if(!UsefulAPI.dateValidator(pointSdateEdateInfo.getEDateDefine())) {
					pointSdateEdateInfo.setRcode("3302");
					pointSdateEdateInfo.setErrMsg("Illegal Point EDateDefine(yyyymmdd) = " + pointSdateEdateInfo.getEDateDefine() + "!");
					return false;
				}
				pointSdateEdateInfo.setSDate(pointSdateEdateInfo.getSDateDefine());
				pointSdateEdateInfo.setEDate(pointSdateEdateInfo.getEDateDefine());

				return true;
			}
		}
		
		loggerAward.error("txnDate Format Error ==> " + pointSdateEdateInfo.getTxnDate());
		pointSdateEdateInfo.setRcode("3008");
		return false;
	}
	
	/**
	 * 計算點卷起訖日
	 * 
	 * @param awardInput 回饋輸入資料
	 * @param couponSdateEdateInfo 起訖日參數, 結果亦寫回此物件
	 * @param connFromCaller <code>Connection</code> from Caller
	 * @return boolean
	 */
	public boolean calCouponSdateEdate(AwardInput awardInput, SdateEdateInfo couponSdateEdateInfo, Connection connFromCaller) {
		int birthdayYYYY = 0;
		int birthdayMMDD = 0;
		int birthdayMM = 0;
		int birthdayDD = 0;
		int txnDateYYYY = 0;
		int txnDateMMDD = 0;
		int txnDateMM = 0;
		int txnDateDD = 0;
		
		// Same reset as the point method. Coupon rules set real start dates, and ValidEDate is set
		// for every successful coupon rule.
		couponSdateEdateInfo.setSDate("");
		couponSdateEdateInfo.setEDate("");
		couponSdateEdateInfo.setRcode("0000");
		
		if (couponSdateEdateInfo.getBirthday() != null  && couponSdateEdateInfo.getBirthday().length() == 8 &&
				Campaign.isNumeric(couponSdateEdateInfo.getBirthday()))
		{
			birthdayYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getBirthday(), 0, 3));
			birthdayMMDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getBirthday(), 4, 7));
			birthdayMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getBirthday(), 4, 5));
			birthdayDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getBirthday(), 6, 7));
		}
		if(UsefulAPI.dateValidator(couponSdateEdateInfo.getTxnDate())){
			if (couponSdateEdateInfo.getTxnDate().length() == 8 &&
					Campaign.isNumeric(couponSdateEdateInfo.getTxnDate()))
			{
				txnDateYYYY = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getTxnDate(), 0, 3));
				txnDateMMDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getTxnDate(), 4, 7));
				txnDateMM = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getTxnDate(), 4, 5));
				txnDateDD = UsefulAPI.stringToInt(UsefulAPI.getSubString(couponSdateEdateInfo.getTxnDate(), 6, 7));
				
				int dayOfMonth = 0;
				loggerAward.debug("=======> get Coupon Sdate Edate Input Info");
				messageObject.showSdateEdateInfo(couponSdateEdateInfo);
				if (couponSdateEdateInfo.getSDateDefine().equals("BRTHDAY3")) {
					// 點卷起始日 BIRTHDAY[3]: 依結束日定義取生日當日、當週、當月或當期星座
					// 若交易日已過今年生日則取明年
					if (birthdayConditionValidator(couponSdateEdateInfo) == false) {
						// Error check
						couponSdateEdateInfo.setSDate(null);
						couponSdateEdateInfo.setEDate(null);
						couponSdateEdateInfo.setRcode("3018");
						return false;
					}
					// DAY sets no dates, so SDate and EDate keep the empty strings from the reset
					// and ValidEDate becomes empty, while the method still returns true.
					if (couponSdateEdateInfo.getEDateDefine().equals("DAY")) {
					}
					else if (couponSdateEdateInfo.getEDateDefine().equals("DATE")) {
						// Birthday 19800229 with transaction 20230410: 410 > 229 moves the year to
						// 2024, which has a 29 February, so both dates become 20240229. In a year
						// with a 28-day February the day would be clamped to 28.
						if (txnDateMMDD > birthdayMMDD)
							txnDateYYYY++;
						String tmpString = String.format("%04d%04d", txnDateYYYY, birthdayMMDD);
						dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						if (birthdayDD > dayOfMonth)
							tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);

						couponSdateEdateInfo.setSDate(tmpString);
						couponSdateEdateInfo.setEDate(tmpString);
					}
					else if (couponSdateEdateInfo.getEDateDefine().equals("WEEK")) {
						// 今年的生日
						String tmpString = String.format("%04d%04d", txnDateYYYY, birthdayMMDD);
						dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						if (birthdayDD > dayOfMonth)
							tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						
						// 生日當週的最後一天
						int birthdayWeekNBR = UsefulAPI.getWeekNo(tmpString);
						// getWeekNo gives the day's offset within its week, so adding 6 minus it
						// reaches the week's last day and subtracting it reaches the first. If the
						// transaction falls after the end of this year's birthday week, next
						// year's birthday is used.
						String tmpString1 = UsefulAPI.getNDaysAfterSomeDay(tmpString, 6-birthdayWeekNBR);
						// 如果交易日大於當週生日 改成明年的生日
						if (UsefulAPI.stringToInt(couponSdateEdateInfo.getTxnDate()) > UsefulAPI.stringToInt(tmpString1)) {
							txnDateYYYY++;
							tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, birthdayDD);
							dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
							if (birthdayDD > dayOfMonth)
								tmpString = String.format("%s%02d",UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						}
						
						// The offset is taken again because next year's birthday can fall on a
						// different weekday.
						birthdayWeekNBR = UsefulAPI.getWeekNo(tmpString);
						tmpString1 = UsefulAPI.getNDaysBeforeSomeDay(tmpString, birthdayWeekNBR);
						couponSdateEdateInfo.setSDate(tmpString1);
						tmpString1 = UsefulAPI.getNDaysAfterSomeDay(tmpString, 6-birthdayWeekNBR);
						couponSdateEdateInfo.setEDate(tmpString1);
					}
					else if (couponSdateEdateInfo.getEDateDefine().equals("MONTH")) {
						// 生日當月
						if (txnDateMM > birthdayMM)
							txnDateYYYY++;
						// Covers the whole birthday month. A March birthday with an April 2023
						// transaction gives 20240301 to 20240331, while any transaction in or
						// before the birthday month keeps the current year.
						String tmpString = String.format("%04d%02d", txnDateYYYY, birthdayMM);
						dayOfMonth = UsefulAPI.getDayOfMonth(tmpString);
						couponSdateEdateInfo.setSDate(tmpString+"01");
						couponSdateEdateInfo.setEDate(tmpString+UsefulAPI.intToString(dayOfMonth));
					}
					else if (couponSdateEdateInfo.getEDateDefine().equals("HORO")) {
						// 生日所屬太陽星座期間
						int txnHoroscopeNBR = UsefulAPI.getHoroscopeNbr(couponSdateEdateInfo.getTxnDate());
						int birthdayHoroscopeNBR = UsefulAPI.getHoroscopeNbr(couponSdateEdateInfo.getBirthday());
						
						String birthdayHoroscopePeriod = UsefulAPI.getHoroscopePeriod(birthdayHoroscopeNBR);
						// Numbers 2 to 12 place the start and end in one year. Number 1, and any
						// value outside 2 to 12, places the end in the following year.
						if (2 <= birthdayHoroscopeNBR && birthdayHoroscopeNBR <= 12) {
							// A transaction whose number is past the birthday's, or a December
							// transaction numbered 1, uses next year's period; otherwise the
							// transaction year's period is used.
							if (txnHoroscopeNBR > birthdayHoroscopeNBR) {
								// 起始日與結束日皆取交易年加1
								String tmpString = String.format("%04d%s", (txnDateYYYY+1), UsefulAPI.getSubString(birthdayHoroscopePeriod, 0, 3));
								couponSdateEdateInfo.setSDate(tmpString);
								tmpString = String.format("%04d%s", (txnDateYYYY+1), UsefulAPI.getSubString(birthdayHoroscopePeriod, 4, 7));
								couponSdateEdateInfo.setEDate(tmpString);
							}else if(txnHoroscopeNBR == 1 && txnDateMM == 12){
								// 起始日與結束日皆取交易年加1
								String tmpString = String.format("%04d%s", (txnDateYYYY+1), UsefulAPI.getSubString(birthdayHoroscopePeriod, 0, 3));
								couponSdateEdateInfo.setSDate(tmpString);
								tmpString = String.format("%04d%s", (txnDateYYYY+1), UsefulAPI.getSubString(birthdayHoroscopePeriod, 4, 7));
								couponSdateEdateInfo.setEDate(tmpString);
							} else {
								// 起始日與結束日皆取交易年
								String tmpString = String.format("%04d%s", txnDateYYYY, UsefulAPI.getSubString(birthdayHoroscopePeriod, 0, 3));
								couponSdateEdateInfo.setSDate(tmpString);
								tmpString = String.format("%04d%s", txnDateYYYY, UsefulAPI.getSubString(birthdayHoroscopePeriod, 4, 7));
								couponSdateEdateInfo.setEDate(tmpString);
							}
						} else {
							if (txnHoroscopeNBR > birthdayHoroscopeNBR) {
								// 起始日取交易年, 結束日取交易年加1
								String tmpString = String.format("%04d%s", txnDateYYYY, UsefulAPI.getSubString(birthdayHoroscopePeriod, 0, 3));
								couponSdateEdateInfo.setSDate(tmpString);
								tmpString = String.format("%04d%s", (txnDateYYYY+1), UsefulAPI.getSubString(birthdayHoroscopePeriod, 4, 7));
								couponSdateEdateInfo.setEDate(tmpString);
							} else {
								// For a January transaction not past the birthday's number, the
								// fixed range of 1 to 31 January of the transaction year is used
								// instead of the period.
								if (txnDateMM == 1) {
									// 交易月份為01月: 交易年01月01日 ~ 01月31日
									String tmpString = String.format("%04d%s", txnDateYYYY, "0101");
									couponSdateEdateInfo.setSDate(tmpString);
									tmpString = String.format("%04d%s", txnDateYYYY, "0131");
									couponSdateEdateInfo.setEDate(tmpString);
								} else {
									// 起始日取交易年, 結束日取交易年加1
									String tmpString = String.format("%04d%s", txnDateYYYY, UsefulAPI.getSubString(birthdayHoroscopePeriod, 0, 3));
									couponSdateEdateInfo.setSDate(tmpString);
									tmpString = String.format("%04d%s", (txnDateYYYY+1), UsefulAPI.getSubString(birthdayHoroscopePeriod, 4, 7));
									couponSdateEdateInfo.setEDate(tmpString);
								}
							}
						}
					} else {
						// Error check.
						couponSdateEdateInfo.setRcode("3304");
						// Any other EDateDefine for BRTHDAY3 fails with Rcode 3304.
						errMsg = "coupon end date define = " + couponSdateEdateInfo.getEDateDefine() + ", and it is illegal!";
						couponSdateEdateInfo.setErrMsg(errMsg);
						loggerAward.debug(errMsg);
						return false;
					}
				} else if (couponSdateEdateInfo.getSDateDefine().equals("BRTHDAY4")) {
					// 點卷起始日 BIRTHDAY[4]: 結束日定義為 [起始天數(4碼), 結束天數(4碼)],
					// 以下一次生日分別加上起始天數與結束天數
					if (birthdayConditionValidator(couponSdateEdateInfo) == false) {
						// Error check
						couponSdateEdateInfo.setSDate(null);
						couponSdateEdateInfo.setEDate(null);
						couponSdateEdateInfo.setRcode("3018");
						return false;
					}
					
					// 從設定取開始和結束的天數
					String eDateDefine = couponSdateEdateInfo.getEDateDefine();
					// EDateDefine holds two four-digit day counts. Birthday 19800315 with
					// transaction 20230310 and 00050010 gives 20230320 to 20230325.
					int startDate = UsefulAPI.stringToInt(UsefulAPI.getSubString(eDateDefine, 0, 3));
					int endDate = UsefulAPI.stringToInt(UsefulAPI.getSubString(eDateDefine, 4, 7));
					
					// 取"本年"生日 
					String tmpString = String.format("%04d%04d", txnDateYYYY, birthdayMMDD);
					dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
					if (birthdayDD > dayOfMonth) {
						tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
					}
					
					//若交易日晚於生日則取明年年分
					if (txnDateMMDD > birthdayMMDD) {
						txnDateYYYY++;
						tmpString = String.format("%04d%02d%02d", txnDateYYYY, birthdayMM, birthdayDD);
						dayOfMonth = UsefulAPI.getDayOfMonth(UsefulAPI.getSubString(tmpString, 0, 5));
						if (birthdayDD > dayOfMonth) {
							tmpString = String.format("%s%02d", UsefulAPI.getSubString(tmpString, 0, 5), dayOfMonth);
						}
					}
					 
					String tmpString1 = UsefulAPI.getNDaysAfterSomeDay(tmpString, startDate);
					couponSdateEdateInfo.setSDate(tmpString1);
					tmpString1 = UsefulAPI.getNDaysAfterSomeDay(tmpString, endDate);
					couponSdateEdateInfo.setEDate(tmpString1);
					
				} else if (couponSdateEdateInfo.getSDateDefine().equals("TXNDATE1")) {
					// 點卷起始日 TXN DATE[1]: 結束日定義為 DATE | WEEK | MONTH | YEAR
					if (couponSdateEdateInfo.getEDateDefine().equals("DATE")) {
						// 交易日當日
						couponSdateEdateInfo.setSDate(couponSdateEdateInfo.getTxnDate());
						couponSdateEdateInfo.setEDate(couponSdateEdateInfo.getTxnDate());
					} else if (couponSdateEdateInfo.getEDateDefine().equals("WEEK")) {
						// 交易日當週
						int txnWeekNBR = UsefulAPI.getWeekNo(couponSdateEdateInfo.getTxnDate());
						// A transaction with week offset 2 starts 2 days earlier and ends 4 days
						// later, a span of seven days.
						String tmpString = UsefulAPI.getNDaysBeforeSomeDay(couponSdateEdateInfo.getTxnDate(), txnWeekNBR);
						couponSdateEdateInfo.setSDate(tmpString);
						tmpString = UsefulAPI.getNDaysAfterSomeDay(couponSdateEdateInfo.getTxnDate(), 6-txnWeekNBR);
						couponSdateEdateInfo.setEDate(tmpString);
					} else if (couponSdateEdateInfo.getEDateDefine().equals("MONTH")) {
						// 交易日當月
						String tmpString = String.format("%04d%02d", txnDateYYYY, txnDateMM);
						// Transaction 20240215 gives 20240201 to 20240229, because the month
						// 202402 has 29 days.
						dayOfMonth = UsefulAPI.getDayOfMonth(tmpString);
						couponSdateEdateInfo.setSDate(tmpString+"01");
						couponSdateEdateInfo.setEDate(tmpString+UsefulAPI.intToString(dayOfMonth));
					} else if (couponSdateEdateInfo.getEDateDefine().equals("YEAR")) {
						// 交易日當年
						String tmpString = String.format("%04d", txnDateYYYY);
						couponSdateEdateInfo.setSDate(tmpString+"0101");
						couponSdateEdateInfo.setEDate(tmpString+"1231");
					} else {
						// Error check.
						couponSdateEdateInfo.setRcode("3304");
						errMsg = "Coupon end date define = " + couponSdateEdateInfo.getEDateDefine() + " , and it is illegal!";
						couponSdateEdateInfo.setErrMsg(errMsg);
						loggerAward.debug(errMsg);
						return false;
					}
				} else if (couponSdateEdateInfo.getSDateDefine().equals("TXNDATE2")) {
					// 點卷起始日 TXN DATE[2]: 結束日定義為 [起始天數(4碼), 結束天數(4碼)]
					// 起始日: 交易日加上起始天數
					// 結束日: 交易日加上結束天數
					
					// 從設定取開始和結束的天數
					String eDateDefine = couponSdateEdateInfo.getEDateDefine();
					// Transaction 20230410 with EDateDefine 00010030 gives 20230411 to 20230510.
					int startDate = UsefulAPI.stringToInt(UsefulAPI.getSubString(eDateDefine, 0, 3));
					int endDate = UsefulAPI.stringToInt(UsefulAPI.getSubString(eDateDefine, 4, 7));
					
					String tmpString = String.format("%04d%02d%02d", txnDateYYYY, txnDateMM, txnDateDD);
					String tmpString1 = UsefulAPI.getNDaysAfterSomeDay(tmpString, startDate);
					couponSdateEdateInfo.setSDate(tmpString1);
					tmpString1 = UsefulAPI.getNDaysAfterSomeDay(tmpString, endDate);
					couponSdateEdateInfo.setEDate(tmpString1);
				}else if (couponSdateEdateInfo.getSDateDefine().equals("FIXCUTDT")){
					if (!setSdateEdateToFixCutDate(couponSdateEdateInfo)) {
						return false;
					}
				}else if (couponSdateEdateInfo.getSDateDefine().equals("INFINITE")){
					setSdateEdateToAlwaysValid(couponSdateEdateInfo);
				}else if (couponSdateEdateInfo.getSDateDefine().equals("TOEXTEND")){
					// The TOEXTEND helper's result is not checked here, and it returns true in
					// every case.
					setSdateEdateToExtend(couponSdateEdateInfo);
				}else if (couponSdateEdateInfo.getSDateDefine().equals("PECULIAR")){
					if (!customizedSetSdateEdate(awardInput,couponSdateEdateInfo,connFromCaller)) {
						return false;
					}
				}
				else {
					// Both defines must be eight digits and are copied as the start and end, so
					// the coupon window is the configured one whatever the transaction date.
					if (couponSdateEdateInfo.getSDateDefine().length() == 8 && Campaign.isNumeric(couponSdateEdateInfo.getSDateDefine()))
					{}
					else {
						couponSdateEdateInfo.setRcode("3303");
						couponSdateEdateInfo.setErrMsg("點卷起始日(yyyymmdd) = " + couponSdateEdateInfo.getSDateDefine() + " (不合法)!");
						return false;
					}
					if (couponSdateEdateInfo.getEDateDefine().length() == 8 && Campaign.isNumeric(couponSdateEdateInfo.getEDateDefine()))
					{}
					else {
						couponSdateEdateInfo.setRcode("3304");
						couponSdateEdateInfo.setErrMsg("點卷結束日(yyyymmdd) = " + couponSdateEdateInfo.getEDateDefine() + " (不合法)!");
						return false;
					}

					couponSdateEdateInfo.setSDate(couponSdateEdateInfo.getSDateDefine());
					couponSdateEdateInfo.setEDate(couponSdateEdateInfo.getEDateDefine());
				}
				// Set for every successful coupon rule, PECULIAR included, which differs from the
				// point method.
				couponSdateEdateInfo.setValidEDate(couponSdateEdateInfo.getEDate());
				return true;
			}
		}
			
		loggerAward.error("txnDate Format Error ==> "+couponSdateEdateInfo.getTxnDate());
		couponSdateEdateInfo.setRcode("3008");
		return false;
	}

	/*
	 * 起始日參數若以"BRTHDAY"開頭, 則會員資料中必須有生日且為合法日期, 否則回傳 false;
	 * 其他起始日參數一律回傳 true.
	 */
	protected boolean birthdayConditionValidator(SdateEdateInfo sdateEdateInfo) {
		String sDateDefine = sdateEdateInfo.getSDateDefine();
		// The prefix test ignores case. Any define not starting with BRTHDAY passes without a
		// birthday.
		if ((sDateDefine != null) && (sDateDefine.toUpperCase().startsWith("BRTHDAY")) ) {
			// A null birthday is rejected before dateValidator is called.
			if (sdateEdateInfo.getBirthday() != null && UsefulAPI.dateValidator(sdateEdateInfo.getBirthday()))
				return true;
			else
				return false;
		}
		return true;
	}

	public MessageObject getMessageObject() {
		return messageObject;
	}

	/**
	 * Replacing the message object changes where later calls send their input display.
	 */
	public void setMessageObject(MessageObject messageObject) {
		this.messageObject = messageObject;
	}
	
}
