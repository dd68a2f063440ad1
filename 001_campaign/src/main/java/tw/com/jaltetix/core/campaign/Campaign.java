/*
 * Base type for campaign transaction handling: subclasses supply seven abstract reversal, cancel
 * and refund operations, each run against a Connection the caller owns. The shared helpers turn a
 * program's PROG_FOR_WHO code ('C', 'M', 'A' or 'U') into a holder key made by joining two input
 * values. They then count distinct CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO rows for that key and
 * program in the award or redeem detail table over a TXN_DATE range. The remaining static methods
 * are field validators, mostly presence checks, with fixed-length digit rules for dates and times.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class Campaign {

	/**
	 * Holds the SQL last built by getWhoRedeemCntAccumulation, which overwrites it on each call on
	 * this instance.
	 */
	public String sqlCmd;
	/**
	 * Result rows of the most recent redeem count query; the static award counterpart keeps its
	 * rows in a local Vector because it has no instance to write to.
	 */
	private Vector tableFieldVector = null;
    private static Logger logger = Logger.getLogger(Campaign.class);
	
	/**
	 * Each abstract operation receives the caller's connection and the original transaction's
	 * details and reports success as a boolean, while an SQLException propagates to the caller
	 * instead of being folded into the result.
	 */
	public abstract boolean saleReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	  throws SQLException;

	public abstract boolean refundReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	  throws SQLException;

	public abstract boolean refundCancelReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	  throws SQLException;

	public abstract boolean cancelReversal(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	  throws SQLException;

	public abstract boolean cancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	    throws SQLException;

	public abstract boolean refund(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	    throws SQLException;

	public abstract boolean refundCancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	    throws SQLException;


	/**
	 * Counts distinct CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO values in TB_AWARD_PBNLD for this
	 * holder key and program, with status '0' or '1' and TXN_DATE inside the range, and stores the
	 * count with setCnt. It returns false, with rcode and errMsg set on awardOutput, when
	 * PROG_FOR_WHO is not recognised, and false with errMsg set when the count query fails.
	 */
	public static boolean getWhoAwardCntAccumulation(WhoAwardRedeemCntInfo whoAwardRedeemCntInfo,
			AwardInput awardInput, AwardOutput awardOutput, Connection connFromCaller) {
			
	    ProgForWhoInfo progForWhoInfo = new ProgForWhoInfo();
	    progForWhoInfo.setProgForWho(whoAwardRedeemCntInfo.getProgForWho());
	    progForWhoInfo.setProgId(whoAwardRedeemCntInfo.getProgId());		
	
	    // Only PROG_FOR_WHO and PROG_ID are copied in; the ID and expiry date start as empty
	    // strings and are filled by getProgForWhoIdAndExpiryDate when the code is recognised.
	    progForWhoInfo.setExpiryDate("");
	    progForWhoInfo.setProgForWhoId("");	
	    // For an unrecognised code the helper has already set rcode 3404 and errMsg on
	    // awardOutput, so this only passes false on and leaves the count unset.
	    if (!getProgForWhoIdAndExpiryDate(progForWhoInfo, awardInput, awardOutput)) return false;	   
	    
	    String progForWhoId = progForWhoInfo.getProgForWhoId();
		
		
		// Counting distinct CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO makes several detail rows of one
		// invoice on one card count once. BETWEEN includes both StartDate and EndDate, and because
		// the bounds are quoted strings the comparison follows TXN_DATE's stored text form.
		String sqlCmd = String.format("select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) "
				+ "from TB_AWARD_PBNLD "
				+ "where PROG_FOR_WHO_ID = '%s' and PROG_ID = '%s' and STATUS in ('0', '1') and TXN_DATE between '%s' and '%s'"
				,toSqlLiteral(progForWhoId), toSqlLiteral(whoAwardRedeemCntInfo.getProgId()), toSqlLiteral(whoAwardRedeemCntInfo.getStartDate()),toSqlLiteral(whoAwardRedeemCntInfo.getEndDate()));
				
		logger.debug("~~~~getWhoAwardCntAccumulation.sql =  " + sqlCmd);

		Vector tableFieldVector = null; 
    	try {
    		// The query runs on the caller's connection, which this method does not close.
    		tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
		} catch (SQLException e) {
			e.printStackTrace();
			String tmpString = "getWhoAwardCntAccumulation count query failed: " + e.getMessage();
			awardOutput.setErrMsg(tmpString);
			logger.error(tmpString, e);
			return false;
	    }
		
		// An aggregate COUNT without GROUP BY yields exactly one row, so only element 0 is read;
		// getFieldValue takes the value from that row's string form and stringToInt turns it into
		// the count, which the database reports as 0 when nothing matches.
		int cnt =  UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()));
		whoAwardRedeemCntInfo.setCnt(cnt);
		
		return true;
	}
	
	/**
	 * Redeem-side counterpart of getWhoAwardCntAccumulation. It builds the holder key inline from
	 * RedeemInput's card and customer info instead of calling getProgForWhoIdAndExpiryDate,
	 * compares the whole PROG_FOR_WHO string with equals, and counts in TB_REDEEM_PBNLD. It is an
	 * instance method because it writes the sqlCmd and tableFieldVector fields. It returns false
	 * with rcode 3404 for an unknown code, false with only errMsg when the query fails, and
	 * otherwise stores the count with setCnt.
	 */
	public boolean getWhoRedeemCntAccumulation(WhoAwardRedeemCntInfo whoAwardRedeemCntInfo,
			RedeemInput redeemInput, RedeemOutput redeemOutput, Connection connFromCaller) {
		
		String progForWhoId;
		// Each key is two values joined with no separator, so for 'C' a card number "1111" and
		// expiry "2222" give "11112222"; a null PROG_FOR_WHO throws NullPointerException here.
		if (whoAwardRedeemCntInfo.getProgForWho().equals("C")) {
			progForWhoId = String.format("%s%s", 
					redeemInput.getRedeemCardInfo().getCardNo(), redeemInput.getRedeemCardInfo().getExpiryDate());
		} else if (whoAwardRedeemCntInfo.getProgForWho().equals("M")) {
			progForWhoId = String.format("%s%s", redeemInput.getAcquireId(), redeemInput.getRedeemCustInfo().getAssociatorId());
		} else if (whoAwardRedeemCntInfo.getProgForWho().equals("A")) {
			progForWhoId = String.format("%s%s", redeemInput.getRedeemCardInfo().getIssRegionId(), redeemInput.getRedeemCardInfo().getAcctId());
		} else if (whoAwardRedeemCntInfo.getProgForWho().equals("U")) {
			progForWhoId = String.format("%s%s", redeemInput.getRedeemCardInfo().getIssRegionId(), redeemInput.getRedeemCustInfo().getCustId());
		} else {
			
			String tmpString = String.format("TB_AWARD_PROG (ID = %s) 的PROG_FOR_WHO出現未定義字元: (%s)",
					        whoAwardRedeemCntInfo.getProgId(), whoAwardRedeemCntInfo.getProgForWho());
			redeemOutput.setErrMsg(tmpString);
			logger.error(tmpString);
			redeemOutput.setRcode("3404");
			return false;
		}

		
		sqlCmd = String.format("select count(distinct(CARD_NO||EXPIRY_DATE||LMS_INVOICE_NO)) "
				+ "from TB_REDEEM_PBNLD "
				+ "where PROG_FOR_WHO_ID = '%s' and PROG_ID = '%s' and STATUS in ('0', '1') and TXN_DATE between '%s' and '%s'"
				,toSqlLiteral(progForWhoId), toSqlLiteral(whoAwardRedeemCntInfo.getProgId()), toSqlLiteral(whoAwardRedeemCntInfo.getStartDate()),toSqlLiteral(whoAwardRedeemCntInfo.getEndDate()));
				
		logger.debug("~~~~getWhoRedeemCntAccumulation.sql =  " + sqlCmd);

    	try {
    		tableFieldVector = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
		} catch (SQLException e) {
			e.printStackTrace();
			String tmpString = "getWhoRedeemCntAccumulation count query failed: " + e.getMessage();
			redeemOutput.setErrMsg(tmpString);
			logger.error(tmpString, e);
			return false;
	    }
		
		int cnt =  UsefulAPI.stringToInt(UsefulAPI.getFieldValue(tableFieldVector.get(0).toString()));
		whoAwardRedeemCntInfo.setCnt(cnt);
		
		return true;	
	}
	
	/**
	 * Fills progForWhoId and expiryDate from awardInput according to only the first character of
	 * PROG_FOR_WHO, so a code such as "CX" is treated as 'C' here, while
	 * getWhoRedeemCntAccumulation would reject it. An empty code makes charAt(0) throw
	 * StringIndexOutOfBoundsException and a null one a NullPointerException. Any other first
	 * character sets errMsg and rcode 3404 and returns false.
	 */
	public static boolean getProgForWhoIdAndExpiryDate(ProgForWhoInfo progForWhoInfo,
			                AwardInput awardInput, AwardOutput awardOutput) {
		
		switch (progForWhoInfo.getProgForWho().charAt(0)) {
            case 'C': //卡別
            	String progForWhoId;
            	progForWhoId = String.format("%s%s", 
            			awardInput.getCardInfo().getCardNo(), awardInput.getCardInfo().getExpiryDate());
            	progForWhoInfo.setProgForWhoId(progForWhoId);
            	// Only the card level carries a real expiry date; the member, account and user
            	// levels get the fixed value 99991231 instead.
            	progForWhoInfo.setExpiryDate(awardInput.getCardInfo().getExpiryDate());
            	break;
            case 'M': //會員層級
            	progForWhoId = String.format("%s%s", 
            			awardInput.getAcquireId(), awardInput.getCustInfo().getAssociatorId());
            	progForWhoInfo.setProgForWhoId(progForWhoId);
            	progForWhoInfo.setExpiryDate("99991231");
            	break;
            case 'A': //帳戶層級
            	progForWhoId = String.format("%s%s", 
            			awardInput.getCardInfo().getIssRegionId(), awardInput.getCardInfo().getAcctId());
            	progForWhoInfo.setProgForWhoId(progForWhoId);
            	progForWhoInfo.setExpiryDate("99991231");
            	break;
            case 'U': //使用者層級
            	progForWhoId = String.format("%s%s", 
            			awardInput.getCardInfo().getIssRegionId(), awardInput.getCustInfo().getCustId());
            	progForWhoInfo.setProgForWhoId(progForWhoId);
            	progForWhoInfo.setExpiryDate("99991231");
            	break;
            default:
            	String errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) PROG_FOR_WHO undefind (%s)",
            			progForWhoInfo.getProgId(), progForWhoInfo.getProgForWho());
            	
            	awardOutput.setErrMsg(errMsg);
            	logger.error(errMsg);
            	awardOutput.setRcode("3404");
            	return false;
		}
		return true;
	}
	
	
	/**
	 * Doubles each single quote so that a'b becomes a''b inside the quoted SQL literal;
	 * String.valueOf turns null into the text "null" rather than failing.
	 */
	private static String toSqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Accepts only the ASCII characters 0 to 9, so a sign, decimal point, space or full-width
	 * digit makes it return false, as do null and empty input.
	 */
	public static boolean isNumeric(String theString) {

		// check null or empty
		if ((theString == null) || (theString.length() == 0)) {
			return false;
		}

		// check if all characters from 0-9
		for (int i = 0; i < theString.length(); i++) {
			if ('0' > theString.charAt(i) || theString.charAt(i) > '9') {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The validators from here down share one pattern: null or empty fails, and a few add a fixed
	 * length or a digits-only rule.
	 */
	public static boolean isProgIdValid(String progId){
		
		if ((progId == null) || (progId.length() <= 0))
			return false;
		return true;
	}

	public static boolean isLmsInvoiceNoValid(String lmsInvoiceNo){
		
		if ((lmsInvoiceNo == null) || (lmsInvoiceNo.length() <= 0))
			return false;
		return true;
	}

	public static boolean isAcquireIdValid(String acquireId){
		
		if ((acquireId == null) || (acquireId.length() <= 0))
			return false;
		return true;
	}

	public static boolean isMerchIdValid(String merchId){
		
		if ((merchId == null) || (merchId.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isMerchGroupIdValid(String merchGroupId){
		
		if ((merchGroupId == null) || (merchGroupId.length() <= 0))
			return false;
		return true;
	}

	public static boolean isTermIdValid(String termId) {
		
		if ((termId == null) || (termId.length() <= 0))
			return false;
		return true;
	}

	public static boolean isStoreCounterIdValid(String storeCounterId){
		
		if ((storeCounterId == null) || (storeCounterId.length() <= 0))
			return false;
		return true;
	}

	/**
	 * Dates must be exactly eight digits, so 12345678 passes while a seven-digit value or one
	 * containing slashes fails; month and day are not range-checked.
	 */
	public static boolean isTransDateValid(String transDate) {
		
		if ((transDate == null) || (transDate.length() != 8) || !isNumeric(transDate))
			return false;
		return true;
	}

	/**
	 * Times must be exactly six digits, again with no range check on the parts.
	 */
	public static boolean isTransTimeValid(String transTime) {
		
		if ((transTime == null) || (transTime.length() != 6) || !isNumeric(transTime))
			return false;
		return true;
	}

	public static boolean isPCodeValid(String pCode) {
		
		if ((pCode == null) || (pCode.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isTxnCodeValid(String txnCode){
		
		if ((txnCode == null) || (txnCode.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isCreditAuthCodeValid(String creditAuthCode){
		
		if ((creditAuthCode == null) || (creditAuthCode.length() <= 0))
			return false;
		return true;
	}
	
	/**
	 * Requires exactly one character of any kind, so an empty or two-character value fails while a
	 * single letter or space passes.
	 */
	public static boolean isTransFromValid(String transFrom){
		
		if ((transFrom == null) || (transFrom.length() != 1))
			return false;
		return true;
	}

	public static boolean isOnusValid(String onus){
		
		if ((onus == null) || (onus.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isRegionIdValid(String regionId){
		
		if ((regionId == null) || (regionId.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isIssMemIdValid(String issMemId){
		
		if ((issMemId == null) || (issMemId.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isCardholderIdValid(String cardholderId){
		
		if ((cardholderId == null) || (cardholderId.length() <= 0))
			return false;
		return true;
	}

	public static boolean isAssociatorIdValid(String associatorId){
		
		if ((associatorId == null) || (associatorId.length() <= 0))
			return false;
		return true;
	}
	
	public boolean isAcqBinValid(AwardInput awardInput){
		return true;
	}
	
	public static boolean isAcctIdValid(String acctId){
		
		if ((acctId == null) || (acctId.length() <= 0))
			return false;
		return true;
	}

	
	public static boolean isCardProductValid(String cardProduct){
		
		if ((cardProduct == null) || (cardProduct.length() <= 0))
			return false;
		return true;
	}

	/**
	 * Card numbers must be all digits but may have any length above zero.
	 */
	public static boolean isCardNoValid(String cardNo) {
		
		if ((cardNo == null) || (cardNo.length() <= 0) || !isNumeric(cardNo))
			return false;
		return true;
	}

	/**
	 * Same eight-digit rule as isTransDateValid; isCreditExpiryDateValid and isBirthdayValid below
	 * apply it too.
	 */
	public static boolean isExpiryDateValid(String expiryDate) {
		
		if ((expiryDate == null) || (expiryDate.length() != 8) || !isNumeric(expiryDate))
			return false;
		return true;
	}
	public static boolean isCreditExpiryDateValid(String creditExpiryDate) {
		
		if ((creditExpiryDate == null) || (creditExpiryDate.length() != 8) || !isNumeric(creditExpiryDate))
			return false;
		return true;
	}

	public static boolean isPrimaryCardValid(String primaryCard) {
		
		if ((primaryCard == null) || (primaryCard.length() <= 0))
			return false;
		return true;
	}

	public static boolean isCardLevelValid(String cardLevel) {
		
		if ((cardLevel == null) || (cardLevel.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isCardPlanValid(String cardPlan){
		if ((cardPlan == null) || (cardPlan.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isCardWithHyloyalAppletValid(String cardWithHyloyalApplet) {
		if ((cardWithHyloyalApplet == null) || (cardWithHyloyalApplet.length() <= 0))
			return false;
		return true;
	}

	public static boolean isCustIdValid(String custId){
		if ((custId == null) || (custId.length() <= 0))
			return false;
		return true;
	}

	public static boolean isPersonTypeValid(String personType){
		if ((personType == null) || (personType.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isPersonIdValid(String personId) {
		if ((personId == null) || (personId.length() <= 0))
			return false;
		return true;
	}
	
	public static boolean isCustLevelValid(String custLevel) {
		if ((custLevel == null) || (custLevel.length() <= 0))
			return false;
		return true;
	}
		
	public static boolean isAssociatorLevelValid(String associatorLevel) {
		if ((associatorLevel == null) || (associatorLevel.length() <= 0))
			return false;
		return true;
	}


	public static boolean isGenderValid(String gender){
		if ((gender == null) || (gender.length() <= 0))
			return false;
		return true;
	}

	public static boolean isBirthdayValid(String birthday) {
		if ((birthday == null) || (birthday.length() != 8) || !isNumeric(birthday))
			return false;
		return true;
	}

	public static boolean isMarriageValid(String marriage){
		if ((marriage == null) || (marriage.length() <= 0))
			return false;
		return true;
	}
	
}
