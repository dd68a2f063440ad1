/*
 * Loads the bonus detail of an original transaction together with each program's payer split.
 * getDetail picks one of four detail tables from the original TXN_CODE and queries it by card,
 * expiry, invoice, bonus ID, code and bonus date range. It appends one PayRateDetail per row to
 * payRate's list, then reads TB_PROG_PAY_RATE for that row's program and appends its payers to the
 * detail. The rcode on payRate reports success or an unusable TXN_CODE.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.util.DbUtil;

public class CampaignPayRate {

	/**
	 * The working SQL and result rows live in fields, not locals, so each getDetail call
	 * overwrites what the previous call on this instance left.
	 */
	private String exeSqlCmd;
	private String sqlCmdTmp;
	private Vector sqlVector;
	private Vector sqlVectorTmp;

	private static String toSqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	
	/**
	 * Appends to the lists already held by payRate and by each new detail and never clears earlier
	 * entries. When either query fails it returns false with no rcode set, and details added
	 * before the failure stay in the list.
	 */
	public boolean getDetail(Connection connFromCaller, 
							OriginalTransactionDtlInfo originalTransactionDtlInfo,
							PayRate payRate
							) throws Exception {

		List<PayRateDetail> payRateDetailList = payRate.getPayRateDetail();

		//pick the source table from the 1st and 3rd digits of the original TXN_CODE
		if (originalTransactionDtlInfo.getTxnCode() == null) {
			payRate.setRcode("3511"); //原始交易TXN_CODE不得為空值
			return false;
		} else if (
				(UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 1,1).equals("8") ||
				UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 1,1).equals("7")) &&
				(UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("7") ||
				UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("9")) ) {
			
			// First digit 7 or 8 with third digit 7 or 9 reads TB_AWARD_PBNLD, and only this
			// branch matches the invoice against DW_LMS_INVOICE_NO while the other three use
			// LMS_INVOICE_NO. First digit 2 reads TB_REDEEM_PBNLD instead, and a third digit of 6
			// or 8 moves either side to its _NEG table.
			exeSqlCmd = String.format("SELECT PROG_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY "+
					  "FROM TB_AWARD_PBNLD " +
					  "WHERE CARD_NO = '%s' AND " +
					  "EXPIRY_DATE = '%s' AND DW_LMS_INVOICE_NO = '%s' AND " +
					  "BONUS_ID = '%s' AND TXN_CODE = '%s' AND " +
					  "BONUS_SDATE = '%s' AND BONUS_EDATE = '%s'",
					  toSqlLiteral(originalTransactionDtlInfo.getCardNo()),
					  toSqlLiteral(originalTransactionDtlInfo.getExpiryDate()),
					  toSqlLiteral(originalTransactionDtlInfo.getLmsInvoiceNo()),
					  toSqlLiteral(originalTransactionDtlInfo.getId()),
					  toSqlLiteral(originalTransactionDtlInfo.getTxnCode()),
					  toSqlLiteral(originalTransactionDtlInfo.getBonusSDate()),
					  toSqlLiteral(originalTransactionDtlInfo.getBonusEDate())
					  );
			
		} else if (UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 1,1).equals("2") &&
				(UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("7") ||
				UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("9")) ) {
			
			exeSqlCmd = String.format("SELECT PROG_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY "+
					  "FROM TB_REDEEM_PBNLD " +
					  "WHERE CARD_NO = '%s' AND " +
					  "EXPIRY_DATE = '%s' AND LMS_INVOICE_NO = '%s' AND " +
					  "BONUS_ID = '%s' AND TXN_CODE = '%s' AND " +
					  "BONUS_SDATE = '%s' AND BONUS_EDATE = '%s'",
					  toSqlLiteral(originalTransactionDtlInfo.getCardNo()),
					  toSqlLiteral(originalTransactionDtlInfo.getExpiryDate()),
					  toSqlLiteral(originalTransactionDtlInfo.getLmsInvoiceNo()),
					  toSqlLiteral(originalTransactionDtlInfo.getId()),
					  toSqlLiteral(originalTransactionDtlInfo.getTxnCode()),
					  toSqlLiteral(originalTransactionDtlInfo.getBonusSDate()),
					  toSqlLiteral(originalTransactionDtlInfo.getBonusEDate())
					  );
		} else if((UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 1,1).equals("8") ||
				UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 1,1).equals("7")) &&
				(UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("6") ||
				UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("8")) ) {
			
				exeSqlCmd = String.format("SELECT PROG_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY "+
							  "FROM TB_AWARD_PBNLD_NEG " +
							  "WHERE CARD_NO = '%s' AND " +
							  "EXPIRY_DATE = '%s' AND LMS_INVOICE_NO = '%s' AND " +
							  "BONUS_ID = '%s' AND TXN_CODE = '%s' AND " +
							  "BONUS_SDATE = '%s' AND BONUS_EDATE = '%s'",
							  toSqlLiteral(originalTransactionDtlInfo.getCardNo()),
							  toSqlLiteral(originalTransactionDtlInfo.getExpiryDate()),
							  toSqlLiteral(originalTransactionDtlInfo.getLmsInvoiceNo()),
							  toSqlLiteral(originalTransactionDtlInfo.getId()),
							  toSqlLiteral(originalTransactionDtlInfo.getTxnCode()),
							  toSqlLiteral(originalTransactionDtlInfo.getBonusSDate()),
							  toSqlLiteral(originalTransactionDtlInfo.getBonusEDate())
							  );

		} else  if (UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 1,1).equals("2") &&
				(UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("6") ||
				UsefulAPI.getSubString(originalTransactionDtlInfo.getTxnCode(), 3,3).equals("8")) ) {
			
			exeSqlCmd = String.format("SELECT PROG_ID, BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY "+
					  "FROM TB_REDEEM_PBNLD_NEG " +
					  "WHERE CARD_NO = '%s' AND " +
					  "EXPIRY_DATE = '%s' AND LMS_INVOICE_NO = '%s' AND " +
					  "BONUS_ID = '%s' AND TXN_CODE = '%s' AND " +
					  "BONUS_SDATE = '%s' AND BONUS_EDATE = '%s'",
					  toSqlLiteral(originalTransactionDtlInfo.getCardNo()),
					  toSqlLiteral(originalTransactionDtlInfo.getExpiryDate()),
					  toSqlLiteral(originalTransactionDtlInfo.getLmsInvoiceNo()),
					  toSqlLiteral(originalTransactionDtlInfo.getId()),
					  toSqlLiteral(originalTransactionDtlInfo.getTxnCode()),
					  toSqlLiteral(originalTransactionDtlInfo.getBonusSDate()),
					  toSqlLiteral(originalTransactionDtlInfo.getBonusEDate())
					  );
		} else {
			// Any other pair, such as a first digit of 1 or a third digit of 5, ends here with the
			// same 3511 used for a null TXN_CODE.
			payRate.setRcode("3511");
			return false;
		}

		sqlVector = null;
	    try {
	    	// The detail query runs on the caller's connection; a failure is printed and false
	    	// returned without setting rcode.
	    	sqlVector = DbUtil.getInfoListHashMap(exeSqlCmd.toString(), connFromCaller);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (sqlVector.size() != 0) {
			
			for (int i = 0; i < sqlVector.size(); i++) {
				
				PayRateDetail payRateDetail = new PayRateDetail();
				HashMap payRateHashMap = (HashMap) sqlVector.get(i);
				
				payRateDetail.setProgId((String)payRateHashMap.get("PROG_ID"));
				payRateDetail.setId((String)payRateHashMap.get("BONUS_ID"));
				payRateDetail.setStartDate((String)payRateHashMap.get("BONUS_SDATE"));
				payRateDetail.setEndDate((String)payRateHashMap.get("BONUS_EDATE"));
				// BONUS_QTY goes through toString, so a null column value throws
				// NullPointerException, whereas the string columns are cast directly and may stay
				// null.
				payRateDetail.setQty(UsefulAPI.stringToDouble(payRateHashMap.get("BONUS_QTY").toString()));
				payRateDetailList.add(payRateDetail);
				
				// The detail is already in payRateDetailList, so filling this member list through
				// its reference updates the detail the caller will see.
				List<PayRateMember> payRateMemberList =  payRateDetail.getPayRateMember(); 
				
				//get WHO_PAY_ID, WHO_PAY_TYPE, PAY_RATE
				sqlCmdTmp = String.format("SELECT WHO_PAY_ID, WHO_PAY_TYPE, PAY_RATE "+
						"FROM TB_PROG_PAY_RATE " +
						"WHERE PROG_ID = '%s'",
						toSqlLiteral(payRateHashMap.get("PROG_ID"))
						);
				
				sqlVectorTmp = null;
			    try {
			    	// This lookup calls getInfoListHashMap without connFromCaller, so it does not
			    	// run on the caller's connection.
			    	sqlVectorTmp = DbUtil.getInfoListHashMap(sqlCmdTmp.toString());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}				
				if (sqlVectorTmp.size() != 0) {
					// totalPayMemberCnt is set only when rows exist, so a program with no
					// TB_PROG_PAY_RATE rows keeps the detail's default count and gets no members.
					payRateDetail.setTotalPayMemberCnt(sqlVectorTmp.size()); 
					for (int j = 0; j < sqlVectorTmp.size(); j++) {
						PayRateMember payRateMember = new PayRateMember();
						HashMap payRateMemberHashMap = (HashMap) sqlVectorTmp.get(j);
						payRateMember.setWhoPayId((String)payRateMemberHashMap.get("WHO_PAY_ID"));
						payRateMember.setRate(UsefulAPI.stringToDouble(payRateMemberHashMap.get("PAY_RATE").toString()));
						payRateMember.setWhoPayType((String)payRateMemberHashMap.get("WHO_PAY_TYPE"));
						payRateMemberList.add(payRateMember);
					}
				}				
				
			}
		}
	
		// Also reached when the detail query returns no rows, so 0000 with an empty list means no
		// matching detail rather than an error.
		payRate.setRcode("0000"); //normal
		return true;
	}
}
