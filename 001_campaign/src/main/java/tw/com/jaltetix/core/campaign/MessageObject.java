/*
 * Writes readable traces of award-processing inputs to one shared log4j logger, with one method
 * per kind of input: a normal award transaction with its card and customer details, a batch
 * appoint record, a batch appoint cancel record, a rollback transaction, and a start/end date
 * calculation context. Each method only reads getters from its argument and logs one formatted
 * line per field. The class keeps no state beyond the static logger, so any instance can be used.
 * Field lines are split between INFO and DEBUG, so how much of a trace appears depends on the
 * level set for this logger's category.
 */
package tw.com.jaltetix.core.campaign;

import org.apache.log4j.Logger;

/**
 * Holds no instance fields, and every method writes through the static logger below, so instances
 * are interchangeable and a caller may create one per use.
 */
public class MessageObject {
	/**
	 * The category is this class's fully qualified name, so log settings for award tracing must
	 * target tw.com.jaltetix.core.campaign.MessageObject.
	 */
	private static Logger loggerAward = Logger.getLogger(MessageObject.class);
	
	//write for test team only
	public void writeTxnInfo(AwardInput awardInput,String hostChip){
		// Dumps an award transaction before campaign matching: transaction fields first, then card
		// info, then customer info, ending with a matching marker and the hostChip value.
		// awardInput must be non-null; a null argument throws NullPointerException on the next
		// line, after only this header has been logged.
		loggerAward.info("========>Info For Test Team Only ");
		// %s accepts any getter result and prints null as "null", so missing string fields never
		// make a line fail.
		String tmpString = String.format("# Test Case = %s",awardInput.getTestCaseNo());
		loggerAward.info(tmpString);
		
		loggerAward.info("========>Txn Info");
		// The codes in parentheses in this and later labels are fixed text; the value is printed
		// exactly as the getter returns it and is not checked against them.
		tmpString = String.format("Called By = %s (L: Batch-Appoint, N:Batch-Normal,Online)",awardInput.getCalledBy());
		loggerAward.info(tmpString);
		tmpString = String.format("Txn Date(YYYYMMDD) = %s",awardInput.getTransDate());
		loggerAward.info(tmpString);
		tmpString = String.format("Txn Time(HHMMSS) = %s",awardInput.getTransTime());
		loggerAward.info(tmpString);	
		tmpString = String.format("LMS Invoice No = %s",awardInput.getLmsInvoiceNo());	
		loggerAward.info(tmpString);
		tmpString = String.format("Acquired Id = %s",awardInput.getAcquireId());
		loggerAward.info(tmpString);
		tmpString = String.format("Acquired Bin = %s",awardInput.getAcquireBin());
		loggerAward.info(tmpString);
		tmpString = String.format("Merch Id = %s",awardInput.getMerchId());
		loggerAward.info(tmpString);
		tmpString = String.format("Merch UD1 = %s",awardInput.getMerchUD1());
		loggerAward.info(tmpString);
		tmpString = String.format("Merch UD2 = %s",awardInput.getMerchUD2());
		loggerAward.info(tmpString);
		tmpString = String.format("Merch UD3 = %s",awardInput.getMerchUD3());
		loggerAward.info(tmpString);
		tmpString = String.format("Merch UD4 = %s",awardInput.getMerchUD4());
		loggerAward.info(tmpString);
		tmpString = String.format("Merch UD5 = %s",awardInput.getMerchUD5());
		loggerAward.info(tmpString);
		tmpString = String.format("Term Id = %s",awardInput.getTermId());
		loggerAward.info(tmpString);
		tmpString = String.format("Term UD1 = %s",awardInput.getTermUD1());
		loggerAward.info(tmpString);
		tmpString = String.format("Term UD2 = %s",awardInput.getTermUD2());
		loggerAward.info(tmpString);
		tmpString = String.format("Term UD3 = %s",awardInput.getTermUD3());
		loggerAward.info(tmpString);
		tmpString = String.format("Term UD4 = %s",awardInput.getTermUD4());
		loggerAward.info(tmpString);
		tmpString = String.format("Term UD5 = %s",awardInput.getTermUD5());
		loggerAward.info(tmpString);
		tmpString = String.format("Onus = %s (N:onus, F:offus)",awardInput.getOnUs());
		loggerAward.info(tmpString);		
		tmpString = String.format("P code = %s ",awardInput.getPCode());
		loggerAward.info(tmpString);
		tmpString = String.format("Txn code = %s ",awardInput.getTxnCode());
		loggerAward.info(tmpString);
		tmpString = String.format("Txn SRC = %s (O:Online, B:Batch)",awardInput.getTransFrom());
		loggerAward.info(tmpString);
		tmpString = String.format("Sql Cmd : %s",awardInput.getSqlCmd());
		loggerAward.info(tmpString);
		// From here to the end of the transaction block, fields go to DEBUG only, so under an INFO
		// threshold the transaction section stops at the Sql Cmd line.
		tmpString = String.format("Acquire Region Id = %s ",awardInput.getAcquireRegionId());
		loggerAward.debug(tmpString);
		tmpString = String.format("Merch Group Id = %s ",awardInput.getMerchGroupId());
		loggerAward.debug(tmpString);
		tmpString = String.format("Store Counter Id = %s ",awardInput.getStoreCounterId());
		loggerAward.debug(tmpString);
		// %f needs the getter to return a float, double, their wrapper types or a BigDecimal,
		// otherwise String.format throws IllegalFormatConversionException; null prints as "null",
		// and values get six decimals, so an amount of 1500 prints as 1500.000000.
		tmpString = String.format("Credit Auth Amt = %f ",awardInput.getCreditAuthAmt());
		loggerAward.debug(tmpString);
		tmpString = String.format("Credit Auth Code = %s ",awardInput.getCreditAuthCode());
		loggerAward.debug(tmpString);
		tmpString = String.format("Trans Amt = %f ",awardInput.getTransAmt());
		loggerAward.debug(tmpString);
		tmpString = String.format("Bonus Amt = %f ",awardInput.getBonusAmt());
		loggerAward.debug(tmpString);
		tmpString = String.format("Refund Amt = %f ",awardInput.getRefundAmt());
		loggerAward.debug(tmpString);
		tmpString = String.format("Prod Qty = %f ",awardInput.getProdQty());
		loggerAward.debug(tmpString);			
		tmpString = String.format("Prod Code = %s ",awardInput.getProdCode());
		loggerAward.debug(tmpString);	
		tmpString = String.format("Currency Code = %s ",awardInput.getCurrencyCode());
		loggerAward.debug(tmpString);			
		tmpString = String.format("Country Code = %s ",awardInput.getCountryCode());
		loggerAward.debug(tmpString);		
		tmpString = String.format("Mcc Code = %s ",awardInput.getMccCode());
		loggerAward.debug(tmpString);		
		tmpString = String.format("Need Modify Campaign Table = %s (1:need, 0: not need)",awardInput.getNeedModifyCampaignTable());
		loggerAward.debug(tmpString);		
		
		// Logs a message that is only a line break, used as a spacer between sections of the
		// trace.
		loggerAward.info("\n");
		
		// The section header is written even when card info is null; only the field lines and the
		// trailing spacer are skipped, so a missing card shows as this header followed directly by
		// the Cust Info header.
		loggerAward.info("========>Card Info");
		if(awardInput.getCardInfo() != null){
			// getCardInfo() is called again for every field, so it must keep returning the same
			// non-null object it returned in the check above.
			tmpString = String.format("LMS Card No = %s",awardInput.getCardInfo().getCardNo());
			loggerAward.info(tmpString);
			tmpString = String.format("LMS Expiry Date(YYYYMMDD) = %s",awardInput.getCardInfo().getExpiryDate());
			loggerAward.info(tmpString);		
			tmpString = String.format("Primary Card = %s (1:Primary, 0:Second)",awardInput.getCardInfo().getPrimaryCard());			
			loggerAward.info(tmpString);
			tmpString = String.format("Issue region Id = %s ",awardInput.getCardInfo().getIssRegionId());
			loggerAward.info(tmpString);
			tmpString = String.format("Issue member Id = %s ",awardInput.getCardInfo().getIssMemId());
			loggerAward.info(tmpString);
			tmpString = String.format("Cardholder Id = %s ",awardInput.getCardInfo().getCardholderId());
			// Identity, product, date and user-defined card fields are DEBUG only; under INFO a
			// card shows just its number, expiry, primary flag and issuer ids.
			loggerAward.debug(tmpString);
			tmpString = String.format("Acct Id = %s ",awardInput.getCardInfo().getAcctId());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Product = %s ",awardInput.getCardInfo().getCardProduct());
			loggerAward.debug(tmpString);
			tmpString = String.format("Active Date = %s ",awardInput.getCardInfo().getActiveDate());
			loggerAward.debug(tmpString);
			tmpString = String.format("Credit Active Date = %s ",awardInput.getCardInfo().getCreditActiveDate());
			loggerAward.debug(tmpString);
			tmpString = String.format("Approval Date = %s ", awardInput.getCardInfo().getApprovalDate());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Level = %s ",awardInput.getCardInfo().getCardLevel());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Plan = %s ",awardInput.getCardInfo().getCardPlan());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Ud1 = %s ",awardInput.getCardInfo().getUd1());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Ud2 = %s ",awardInput.getCardInfo().getUd2());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Ud3 = %s ", awardInput.getCardInfo().getUd3());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Ud4 = %s ", awardInput.getCardInfo().getUd4());
			loggerAward.debug(tmpString);
			tmpString = String.format("Card Ud5 = %s ", awardInput.getCardInfo().getUd5());
			loggerAward.debug(tmpString);
			// This spacer is inside the null check, so it appears only when card info was present.
			loggerAward.info("\n");
		}
		
		
		loggerAward.info("========>Cust Info ");
		// Every customer field is DEBUG only, so under an INFO threshold a present customer shows
		// just this header and the spacer at the end of the block.
		if(awardInput.getCustInfo() != null){
			tmpString = String.format("Cust Id = %s ",awardInput.getCustInfo().getCustId());
			loggerAward.debug(tmpString);		
			tmpString = String.format("Person Type = %s ",awardInput.getCustInfo().getPersonType());
			loggerAward.debug(tmpString);
			tmpString = String.format("Person Id = %s ",awardInput.getCustInfo().getPersonId());
			loggerAward.debug(tmpString);
			tmpString = String.format("Cust Level = %s ",awardInput.getCustInfo().getCustLevel());
			loggerAward.debug(tmpString);		
			tmpString = String.format("Associator Level = %s ",awardInput.getCustInfo().getAssociatorLevel());
			loggerAward.debug(tmpString);	
			tmpString = String.format("Associator Id = %s ",awardInput.getCustInfo().getAssociatorId());
			loggerAward.debug(tmpString);			
			tmpString = String.format("Gender = %s ",awardInput.getCustInfo().getGender());
			loggerAward.debug(tmpString);					
			tmpString = String.format("Birthday = %s ",awardInput.getCustInfo().getBirthday());
			loggerAward.debug(tmpString);		
			tmpString = String.format("Marriage = %s (0: not yet ； 1: yes)",awardInput.getCustInfo().getMarriage());
			loggerAward.debug(tmpString);	
			tmpString = String.format("Cust Ud1 = %s ",awardInput.getCustInfo().getUd1());
			loggerAward.debug(tmpString);	
			tmpString = String.format("Cust Ud2 = %s ",awardInput.getCustInfo().getUd2());
			loggerAward.debug(tmpString);	
			tmpString = String.format("Cust Ud3 = %s ",awardInput.getCustInfo().getUd3());
			loggerAward.debug(tmpString);	
			tmpString = String.format("Cust Ud4 = %s ",awardInput.getCustInfo().getUd4());
			loggerAward.debug(tmpString);	
			tmpString = String.format("Cust Ud5 = %s ", awardInput.getCustInfo().getUd5());
			loggerAward.debug(tmpString);
			loggerAward.info("\n");
		}
		
		// Written whatever sections were skipped, so the matching marker is always set apart from
		// the last section.
		loggerAward.info("\n");			
		
		loggerAward.info("Start Matching  Campaign:");
		// hostChip is used only here, at DEBUG; a null value prints as "null" through string
		// concatenation.
		loggerAward.debug("hostChip = " + hostChip);
	}
	
	/**
	 * Dumps one batch appoint record before processing, with every field at INFO so the whole
	 * record shows under the usual threshold. Unlike writeTxnInfo it opens with a separator line
	 * and has no card or customer sections. A null argument throws on the first getter call, after
	 * the two header lines are logged.
	 */
	public void batchAppointWriteTxnInfo(BatchAppointPbnldInfo batchAppointPbnldInfo){
		loggerAward.info("===================================================================================");
		loggerAward.info("[Batch]   award depends on specified bonus from file");
		String tmpString = String.format("Prog Id = %s",batchAppointPbnldInfo.getProgId());	
		loggerAward.info(tmpString);
		tmpString = String.format("Sql Cmd : %s",batchAppointPbnldInfo.getSqlCmd());
		loggerAward.info(tmpString);
		// Notes such as "always 9999", "always L" and the C/A/U dependence are printed text only;
		// this method does not enforce them.
		tmpString = String.format("Rule Id = %s (always 9999)",batchAppointPbnldInfo.getRuleId());	
		loggerAward.info(tmpString);		
		tmpString = String.format("Prog For Who = %s (C:card，A:account， U:cust)",batchAppointPbnldInfo.getProgForWho());	
		loggerAward.info(tmpString);		
		tmpString = String.format("Card No = %s (Prog For Who == C:card no，Prog For Who == A/U:0)",batchAppointPbnldInfo.getCardNo());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Expiry Date = %s (Prog For Who == C:expiry date，Prog For Who == A/U:0)",batchAppointPbnldInfo.getExpiryDate());	
		loggerAward.info(tmpString);
		tmpString = String.format("Acct Id = %s ",batchAppointPbnldInfo.getAcctId());	
		loggerAward.info(tmpString);
		tmpString = String.format("Cust Id = %s ",batchAppointPbnldInfo.getCustId());	
		loggerAward.info(tmpString);
		tmpString = String.format("Iss Region Id = %s ",batchAppointPbnldInfo.getIssRegionId());	
		loggerAward.info(tmpString);		
		tmpString = String.format("Lms Invoice No = %s ",batchAppointPbnldInfo.getLmsInvoiceNo());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Bonus Id = %s ",batchAppointPbnldInfo.getBonusId());	
		loggerAward.info(tmpString);		
		tmpString = String.format("Bonus SDate = %s ",batchAppointPbnldInfo.getBonusSDate());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Bonus EDate = %s ",batchAppointPbnldInfo.getBonusEDate());	
		loggerAward.info(tmpString);	
		// Bonus Qty and Credit Auth Amt use %f, so their getters must return a floating-point or
		// BigDecimal value; a quantity of 3 prints as 3.000000.
		tmpString = String.format("Bonus Qty = %f ",batchAppointPbnldInfo.getBonusQty());	
		loggerAward.info(tmpString);
		tmpString = String.format("Trans From = %s (always L)",batchAppointPbnldInfo.getTransFrom());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Term Id = %s ",batchAppointPbnldInfo.getTermId());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Merch Id = %s ",batchAppointPbnldInfo.getMerchId());	
		loggerAward.info(tmpString);
		tmpString = String.format("Credit Auth Amt = %f ",batchAppointPbnldInfo.getCreditAuthAmt());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Credit Auth Code = %s ",batchAppointPbnldInfo.getCreditAuthCode());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Trans Date = %s ",batchAppointPbnldInfo.getTransDate());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Trans Time = %s ",batchAppointPbnldInfo.getTransTime());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Pcode = %s ",batchAppointPbnldInfo.getPCode());	
		loggerAward.info(tmpString);		
		tmpString = String.format("Sign = %s ",batchAppointPbnldInfo.getSign());	
		loggerAward.info(tmpString);		
		loggerAward.info("Start processing:");	
	}
	
	/**
	 * Dumps a rollback request at INFO, after a separator and the test team header. A null
	 * argument throws at the test case line, once those two lines are written.
	 */
	public void writeRollbackTxnInfo(OriginalTransactionInfo originalTransactionInfo){
		loggerAward.info("===================================================================================");	
		//write for test team only
		loggerAward.info("========>Info For Test Team Only ");
		String tmpString = String.format("# Test Case = %s",originalTransactionInfo.getTestCaseNo());
		loggerAward.info(tmpString);
		
		loggerAward.info("========>Rollback Txn Info");
		tmpString = String.format("Txn Source = %s",originalTransactionInfo.getTxnSrc());
		loggerAward.info(tmpString);		
		tmpString = String.format("LMS Card No = %s",originalTransactionInfo.getCardNo());
		loggerAward.info(tmpString);
		tmpString = String.format("LMS Expiry Date(YYYYMMDD) = %s",originalTransactionInfo.getExpiryDate());
		loggerAward.info(tmpString);		
		tmpString = String.format("Original LMS Invoice No = %s",originalTransactionInfo.getLmsInvoiceNo());	
		loggerAward.info(tmpString);	
		// The refund/cancel invoice number is the one labelled Current, while getLmsInvoiceNo
		// feeds the Original line above, so the pair shows which transaction is being reversed.
		tmpString = String.format("Current LMS Invoice No = %s",originalTransactionInfo.getRefundCancelLmsInvoiceNo());	
		loggerAward.info(tmpString);			
		tmpString = String.format("Txn Date = %s",originalTransactionInfo.getTransDate());
		loggerAward.info(tmpString);
		tmpString = String.format("Txn Time = %s",originalTransactionInfo.getTransTime());
		loggerAward.info(tmpString);	
		tmpString = String.format("P code = %s ",originalTransactionInfo.getPCode());
		loggerAward.info(tmpString);
		tmpString = String.format("Txn code = %s ",originalTransactionInfo.getTxnCode());
		loggerAward.info(tmpString);
		loggerAward.info("\n");		
	}
	
	/**
	 * Writes the inputs of a start/end date calculation, all at DEBUG and with no header line.
	 * Every line is indented by two spaces so it reads as a nested block under whatever the caller
	 * logged just before. Under an INFO threshold nothing from this method appears.
	 */
	public void showSdateEdateInfo(SdateEdateInfo sdateEdateInfo){
		String tmpString = String.format("  SDateDefine = %s ",sdateEdateInfo.getSDateDefine());
		loggerAward.debug(tmpString);		
		tmpString = String.format("  EDateDefine = %s ",sdateEdateInfo.getEDateDefine());
		loggerAward.debug(tmpString);	
		tmpString = String.format("  TxnDate = %s ",sdateEdateInfo.getTxnDate());
		loggerAward.debug(tmpString);	
		tmpString = String.format("  Birthday = %s ",sdateEdateInfo.getBirthday());
		loggerAward.debug(tmpString);	
		tmpString = String.format("  CreditApprovalDate = %s ",sdateEdateInfo.getCreditApprovalDate());
		loggerAward.debug(tmpString);
		tmpString = String.format("  SVC Active Date = %s ",sdateEdateInfo.getActiveDate());
		loggerAward.debug(tmpString);
		tmpString = String.format("  CycleMonth = %s ",sdateEdateInfo.getCycleMonth());
		loggerAward.debug(tmpString);					
		tmpString = String.format("  CallBy = %s ",sdateEdateInfo.getCallBy());
		loggerAward.debug(tmpString);
		tmpString = String.format("  BalanceType = %s ",sdateEdateInfo.getBalanceType());
		loggerAward.debug(tmpString);
		tmpString = String.format("  CustId  = %s ",sdateEdateInfo.getCustId());
		loggerAward.debug(tmpString);
		tmpString = String.format("  RegionId = %s ",sdateEdateInfo.getRegionId());
		loggerAward.debug(tmpString);
		tmpString = String.format("  CardNo  = %s ",sdateEdateInfo.getCardNo());
		loggerAward.debug(tmpString);
		tmpString = String.format("  ExpiryDate  = %s ",sdateEdateInfo.getExpiryDate());
		loggerAward.debug(tmpString);
		tmpString = String.format("  BonusId  = %s ",sdateEdateInfo.getBonusId());
		loggerAward.debug(tmpString);					
	}
	
	/**
	 * Dumps one batch appoint cancel record at INFO, framed by a separator and a "Start
	 * processing" marker like batchAppointWriteTxnInfo. Every field uses %s, so any return type is
	 * accepted and null prints as "null"; only a null argument itself throws.
	 */
	public void batchAppointCancelWriteTxnInfo(BatchAppointCancelPbnldInfo batchAppointCancelPbnldInfo){
		loggerAward.info("===================================================================================");	
		loggerAward.info("Input Data For Batch Appoint Cancel :");	
		String tmpString = String.format("Card No = %s ",batchAppointCancelPbnldInfo.getCardNo());	
		loggerAward.info(tmpString);	
		tmpString = String.format("Expiry Date = %s ",batchAppointCancelPbnldInfo.getExpiryDate());	
		loggerAward.info(tmpString);
		tmpString = String.format("Lms Invoice No = %s ",batchAppointCancelPbnldInfo.getLmsInvoiceNo());	
		loggerAward.info(tmpString);
		tmpString = String.format("RefundCancel Lms Invoice No = %s ",batchAppointCancelPbnldInfo.getRefundCancelLmsInvoiceNo());	
		loggerAward.info(tmpString);
		tmpString = String.format("Txn Src = %s ",batchAppointCancelPbnldInfo.getTxnSrc());	
		loggerAward.info(tmpString);
		tmpString = String.format("Txn Code = %s ",batchAppointCancelPbnldInfo.getTxnCode());	
		loggerAward.info(tmpString);
		tmpString = String.format("P Code = %s ",batchAppointCancelPbnldInfo.getPCode());	
		loggerAward.info(tmpString);
		tmpString = String.format("Trans Date = %s ",batchAppointCancelPbnldInfo.getTransDate());	
		loggerAward.info(tmpString);
		tmpString = String.format("Trans Time = %s ",batchAppointCancelPbnldInfo.getTransTime());	
		loggerAward.info(tmpString);
		loggerAward.info("Start processing:");	
	}	
	
}
