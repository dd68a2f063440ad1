/*
 * Reverses the award-table effects of an earlier card transaction, found by the card number,
 * expiry date and invoice number in an OriginalTransactionInfo. The rollback methods move STATUS
 * values on TB_AWARD_PBNLD, TB_AWARD_ACCPG, TB_AWARD_DISC_HISTORY and TB_AWARD_PBNLD_DISC rows.
 * Where the rows carried quantities, they also add back or subtract the matching totals in
 * TB_PROG_QTY_ACCU and TB_AWARD_CRDPG, or restore TB_CARD_EXT discount data. Every statement goes
 * through DbUtil on the caller's Connection. Most failure paths set rcode "3401" and the error
 * text on the transaction info, log the statement last stored in the shared sqlCmd field, and
 * rethrow. The helpers bind and selectRecords turn null parameters into empty strings and turn
 * positional result rows into column-named maps.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * Each method overwrites the instance field sqlCmd before it runs a statement, so an error log
 * always shows the most recently built statement of this instance.
 */
public class GeneralRollBackImpl implements IRollBack {
	static Logger				logger	= Logger.getLogger(GeneralRollBackImpl.class);

	/** sql strings */
	private		 String				sqlCmd;
	
	/** database service */
	private static DBService 		dbs = DBService.getDBService();
	
	/**
	 * Used only by rollbackCrdpgAccpgToInvalid to recalculate accumulation campaigns after CRDPG
	 * totals are reduced; it can be replaced through the setter.
	 */
	private IAccuCampReCalculate	accuCampRecalculate;
	
	/**
	 * Defaults the recalculator to AccuCampReCalculateImpl so the class works without any setter
	 * call.
	 */
	public GeneralRollBackImpl() {
		 this.accuCampRecalculate = new AccuCampReCalculateImpl();
	}
		
	/*
	 * 將TB_AWARD_PBNLD.Status為1的記錄改為0
	 */
	@Override
	public boolean rollbackNonSelfGeneratedPbnldToZero(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	throws SQLException {
		boolean returnFlag = true;
		
		try {
			// 只處理LMS_INVOICE_NO不等於此交易, 但DW_LMS_INVOICE_NO等於此交易的PBNLD
			sqlCmd = "update TB_AWARD_PBNLD set " +
					 "STATUS = '0' " +
					 "where CARD_NO = ? and EXPIRY_DATE = ? and " +
					 "LMS_INVOICE_NO != ? and DW_LMS_INVOICE_NO = ? and " +
					 "STATUS IN ('1' )";
			// The invoice number is bound twice: first for LMS_INVOICE_NO != ? and then for
			// DW_LMS_INVOICE_NO = ?. For invoice "A", a row with LMS_INVOICE_NO "B" and
			// DW_LMS_INVOICE_NO "A" is set to '0', while rows recorded under "A" itself are left
			// alone.
			DbUtil.sqlAction(sqlCmd, bind(originalTransactionInfo.getCardNo(),
									originalTransactionInfo.getExpiryDate(),
									originalTransactionInfo.getLmsInvoiceNo(),
									originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
		} catch (SQLException e) {
			// The rcode and message are stored on the shared transaction info before the rethrow,
			// so callers can read them even after catching the exception.
			originalTransactionInfo.setRcode("3401");
			originalTransactionInfo.setErrMsg(e.toString());
			logger.error("sql command: "+sqlCmd);
			logger.error(e.toString());
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	}
	
	/*
	 * 將TB_AWARD_PBNLD.Status為0的記錄還原為1
	 */
	@Override
	public boolean rollbackNonSelfGeneratedPbnldToOne(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
	throws SQLException {
		boolean returnFlag = true;
		try {
			// 只處理LMS_INVOICE_NO不等於此交易, 但DW_LMS_INVOICE_NO等於此交易的PBNLD
			sqlCmd = "update TB_AWARD_PBNLD set " +
					 "STATUS = '1' " +
					 "where CARD_NO = ? and EXPIRY_DATE = ? and " +
					 "LMS_INVOICE_NO != ? and DW_LMS_INVOICE_NO = ? and " +
					 "STATUS IN ('0' )";
			// Exact inverse of rollbackNonSelfGeneratedPbnldToZero: the same row selection, moving
			// '0' back to '1'.
			DbUtil.sqlAction(sqlCmd, bind(originalTransactionInfo.getCardNo(),
									originalTransactionInfo.getExpiryDate(),
									originalTransactionInfo.getLmsInvoiceNo(),
									originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
		} catch (SQLException e) {
			originalTransactionInfo.setRcode("3401");
			originalTransactionInfo.setErrMsg(e.toString());
			logger.error("sql command: "+sqlCmd);
			logger.error(e.toString());
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	}
	
	/*
	   NeedMaintainTbProgQtyAccu為空時才還原TB_PROG_QTY_ACCU的累計數量
	*/
	@Override
	public boolean rollbackSelfGeneratedPbnldToValid(String status,
									Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo)
									throws SQLException {
		
		// The quantity restore has to run before the status updates below. addAwardQtyAccumulation
		// selects PBNLD rows whose STATUS is not '0' or '1', and after these updates those rows
		// would no longer match.
		if(originalTransactionInfo.getNeedMaintainTbProgQtyAccu()==null ||
		   originalTransactionInfo.getNeedMaintainTbProgQtyAccu().equals("")) {
		   addAwardQtyAccumulation(connFromCaller,originalTransactionInfo);	
		}
		
		boolean returnFlag = true;
		
		try {
			// The lowercase form of status maps to '0' and the uppercase form maps to '1'. This
			// undoes the mapping in rollbackSelfGeneratedPbnldToInvalid. For status "x", rows 'x'
			// become '0' and rows 'X' become '1'.
			sqlCmd = "update TB_AWARD_PBNLD set " +
					"STATUS = '0' " +
					"where CARD_NO = ? and EXPIRY_DATE = ? and " +
					"LMS_INVOICE_NO = ? and " +
					"STATUS = ? ";
			DbUtil.sqlAction(sqlCmd, bind(originalTransactionInfo.getCardNo(),
					originalTransactionInfo.getExpiryDate(),
					originalTransactionInfo.getLmsInvoiceNo(),
					status.toLowerCase()), connFromCaller);
			
			// The first update only writes '0', and this one only matches the uppercase status, so
			// rows already moved by the first update are not touched again. With a case-less
			// status such as "9", both forms are equal, so the first update moves every such row
			// to '0' and this one finds none.
			sqlCmd = "update TB_AWARD_PBNLD set " +
					"STATUS = '1' " +
					"where CARD_NO = ? and EXPIRY_DATE = ? and " +
					"LMS_INVOICE_NO = ? and " +
					"STATUS = ? ";
			DbUtil.sqlAction(sqlCmd, bind(originalTransactionInfo.getCardNo(),
					originalTransactionInfo.getExpiryDate(),
					originalTransactionInfo.getLmsInvoiceNo(),
					status.toUpperCase()), connFromCaller);
		} catch (SQLException e) {
			originalTransactionInfo.setRcode("3401");
			originalTransactionInfo.setErrMsg(e.toString());
			logger.error("sql command: "+sqlCmd);
			logger.error(e.toString());	
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	}
	
	/*
	   將TB_AWARD_PBNLD中STATUS為0和1的記錄改為指定STATUS的小寫和大寫
	*/
	@Override
	public boolean rollbackSelfGeneratedPbnldToInvalid(String status,
													Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo)
													throws SQLException {
		// The subtraction reads PBNLD rows with STATUS '0' or '1', so it must run before the
		// updates below rename those statuses.
		if(originalTransactionInfo.getNeedMaintainTbProgQtyAccu()==null ||
				originalTransactionInfo.getNeedMaintainTbProgQtyAccu().equals("")) {
			   subtractAwardQtyAccumulation(connFromCaller,originalTransactionInfo);
		}
		
		boolean returnFlag = true;
		
		try {
			// Rows at '0' get the lowercase status and rows at '1' get the uppercase status. For
			// "x", '0' becomes 'x' and '1' becomes 'X'. A case-less status such as "9" gives both
			// the same value, so the later valid rollback cannot tell them apart and turns all of
			// them to '0'.
			sqlCmd = "update TB_AWARD_PBNLD set " +
					"STATUS = ? " +
					"where CARD_NO = ? and EXPIRY_DATE = ? and " +
					"LMS_INVOICE_NO = ? and " +
					"STATUS = '0'  ";
			DbUtil.sqlAction(sqlCmd, bind(status.toLowerCase(),
					originalTransactionInfo.getCardNo(),
					originalTransactionInfo.getExpiryDate(),
					originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
			
			sqlCmd = "update TB_AWARD_PBNLD set " +
					"STATUS = ? " +
					"where CARD_NO = ? and EXPIRY_DATE = ? and " +
					"LMS_INVOICE_NO = ? and " +
					"STATUS = '1' ";
			DbUtil.sqlAction(sqlCmd, bind(status.toUpperCase(),
					originalTransactionInfo.getCardNo(),
					originalTransactionInfo.getExpiryDate(),
					originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
		} catch (SQLException e) {
			originalTransactionInfo.setRcode("3401");
			originalTransactionInfo.setErrMsg(e.toString());
			logger.error("sql command: "+sqlCmd);
			logger.error(e.toString());	
			returnFlag = false;
			throw e;
		}
		return returnFlag;
	
	}
	
	@Override
	public boolean rollbackSelfGeneratedPbnld(String status,
													Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo)
													throws SQLException {
		
		return false;
	}
	
	/*
	 直接把ACCPG的STATUS為1還原成要被改為的STATUS，不做WARNING確認
	 同時必須還原被改變的CRDPG的累計值以重計活動
	*/
	@Override
	public boolean rollbackCrdpgAccpgToInvalid(String status,
												Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo)
												throws SQLException {
		Vector tbAwardAccpgRecordPool;
		
		// Only ACCPG rows still at STATUS '1' for this invoice are reversed; rows already moved to
		// another status are skipped.
		sqlCmd = "select PROG_ID, RULE_ID, SERNO, PROG_FOR_WHO, PROG_FOR_WHO_ID, " +      
				 "ACCUM_CNT, ACCUM_VAL,  AWARD_CNT, USED_ACCUM_VAL " +
				 " from TB_AWARD_ACCPG " +		
		         "where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ? and STATUS = '1' ";
		logger.debug("sqlCmd = "+sqlCmd);
		tbAwardAccpgRecordPool = selectRecords(sqlCmd, ACCPG_COLUMNS,
				bind(originalTransactionInfo.getCardNo(),
					 originalTransactionInfo.getExpiryDate(),
					 originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
		
		// The card's current discount data is loaded once, before any CRDPG change, and passed to
		// both recalculation calls.
		CardInfo cardInfo = this.fillCurrentCardDiscInfo(originalTransactionInfo, connFromCaller); 
		// Starts empty and is shared by reCalculateAccuCampaign and finishReCalAccuCampaign, so
		// whatever the first call leaves in it reaches the second.
		List<ReCalAwardContent> reCalAwardContentList = new ArrayList<ReCalAwardContent>();
		
		for(int p=0;p<tbAwardAccpgRecordPool.size();p++){
		   HashMap tbAwardAccpgRecord = (HashMap)tbAwardAccpgRecordPool.get(p);

		   String expiryDate;
		   // A PROG_FOR_WHO of "C" keys the CRDPG row on the card's own expiry date. Any other
		   // value uses the fixed expiry "99991231".
		   if(tbAwardAccpgRecord.get("PROG_FOR_WHO").toString().equals("C")) 
		      expiryDate = originalTransactionInfo.getExpiryDate();
		   else
		      expiryDate = "99991231";
		    		
		   // Subtracts this ACCPG row's four contributions from the matching CRDPG totals and
		   // stamps the rollback transaction's date and time on it.
		   sqlCmd = "update TB_AWARD_CRDPG set " +
		   			"ACCUM_CNT = ACCUM_CNT - ?, ACCUM_VAL = ACCUM_VAL - ?, " +
		            "AWARD_CNT = AWARD_CNT - ?, USED_ACCUM_VAL = USED_ACCUM_VAL - ?, " +
		            "TXN_DATE = ?, TXN_TIME = ? where " +
		            "PROG_FOR_WHO_ID = ? and EXPIRY_DATE = ? and " +
		   			"PROG_ID = ? and RULE_ID = ? and SERNO = ?  ";
		   // The values are parsed again through UsefulAPI, and the decimal ones are written with
		   // %f. For example, an ACCUM_VAL of 12.5 is bound as "12.500000". The binding order must
		   // match the eleven placeholders above.
		   Vector<String> crdpgParams = bind(
				   				String.valueOf(UsefulAPI.stringToInt(tbAwardAccpgRecord.get("ACCUM_CNT").toString())),
		                        String.format("%f", UsefulAPI.stringToDouble(tbAwardAccpgRecord.get("ACCUM_VAL").toString())),    
				   				String.valueOf(UsefulAPI.stringToInt(tbAwardAccpgRecord.get("AWARD_CNT").toString())),
		                        String.format("%f", UsefulAPI.stringToDouble(tbAwardAccpgRecord.get("USED_ACCUM_VAL").toString())),    
		                        originalTransactionInfo.getTransDate(),originalTransactionInfo.getTransTime(), 
		                        (String)tbAwardAccpgRecord.get("PROG_FOR_WHO_ID"), 
		                        expiryDate,      
		                        (String)tbAwardAccpgRecord.get("PROG_ID"),
		                        (String)tbAwardAccpgRecord.get("RULE_ID"),    
				   			    (String)tbAwardAccpgRecord.get("SERNO")); 
		   try{
			   SqlResult result = DbUtil.sqlAction(sqlCmd, crdpgParams, connFromCaller);
			   
			   // Only a CRDPG update that touched a row, in a call that carries recalculation
			   // info, queues the program for re-checking.
			   if(result != null && result.getRecordCount() > 0) {
				   if (originalTransactionInfo.getReCalAccuInfo() != null) {
					   //Campaign needs to recalculate
				       HashMap needCheck = originalTransactionInfo.getReCalAccuInfo().getCampaignParams().getNeedCheckAwardProg();
				       // The map is created lazily and stored back on the campaign params, so
				       // later ACCPG rows add to the same map.
				       if (needCheck == null) {
				    	   needCheck = new HashMap();
				    	   originalTransactionInfo.getReCalAccuInfo().getCampaignParams().setNeedCheckAwardProg(needCheck);
				       }
				       // The key concatenates owner id, expiry, program, rule and serial with no
				       // separator. For example, "A1", "99991231", "P", "R", "S" gives
				       // "A199991231PRS". The first record seen for a key is kept.
				       String key = tbAwardAccpgRecord.get("PROG_FOR_WHO_ID") + expiryDate + tbAwardAccpgRecord.get("PROG_ID") + 
				                    tbAwardAccpgRecord.get("RULE_ID") + tbAwardAccpgRecord.get("SERNO");
				       if (needCheck.get(key) == null) {
		                   // The ACCPG select returns no EXPIRY_DATE, so the CRDPG expiry chosen
		                   // above is added to the queued record.
		                   tbAwardAccpgRecord.put("EXPIRY_DATE", expiryDate);  //Add expiry date
				           needCheck.put(key, tbAwardAccpgRecord);
				       }
				   }
			   }
		   }catch(SQLException e){
			   originalTransactionInfo.setRcode("3401");
			   originalTransactionInfo.setErrMsg(e.toString());
			   logger.error("sql command: "+sqlCmd);
			   logger.error(e.toString());	
			   throw e;
		   }	
		}
		
		// Runs after every CRDPG subtraction, so it sees the reduced totals. It sits outside any
		// try here, so this method sets no rcode for its failures.
		accuCampRecalculate.reCalculateAccuCampaign(connFromCaller, originalTransactionInfo, cardInfo, reCalAwardContentList);
				
		try {
			    // ACCPG rows are marked with the new status only after the recalculation has
			    // finished. Until then they still match STATUS '1' like the rows selected above.
			    accuCampRecalculate.finishReCalAccuCampaign(connFromCaller, originalTransactionInfo, cardInfo, reCalAwardContentList);
			    
				sqlCmd = "update TB_AWARD_ACCPG set " + 
						 "STATUS = ?, TXN_DATE = ?, TXN_TIME = ? " +
		                 "where CARD_NO = ? and EXPIRY_DATE = ? and " +
						 "LMS_INVOICE_NO = ? and STATUS = '1' ";
			    DbUtil.sqlAction(sqlCmd, bind(status, originalTransactionInfo.getTransDate(),originalTransactionInfo.getTransTime(), 
			                             originalTransactionInfo.getCardNo(),originalTransactionInfo.getExpiryDate(), 
			                             originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
			} catch (SQLException e) {
			    originalTransactionInfo.setRcode("3401");
		        originalTransactionInfo.setErrMsg(e.toString());
		        logger.error("sql command: "+sqlCmd);
			    logger.error(e.toString());
			    throw e;
			    }
		
		return true;
		
	}
		
	/*
	 把ACCPG中STATUS為指定值的記錄改回1，不做WARNING確認
	 同時把ACCPG的累計值加回CRDPG
	*/
	@Override
	public boolean rollbackCrdpgAccpgToValid(String status,
												Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo)
												throws SQLException {
		Vector tbAwardAccpgRecordPool;
		
		// Selects the ACCPG rows that an earlier invalidation marked with this status value.
		sqlCmd = "select PROG_ID, RULE_ID, SERNO, PROG_FOR_WHO, PROG_FOR_WHO_ID, " +      
				 "ACCUM_CNT, ACCUM_VAL,  AWARD_CNT, USED_ACCUM_VAL " +
				 " from TB_AWARD_ACCPG " +
		         "where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ? and STATUS = ? ";
		tbAwardAccpgRecordPool = selectRecords(sqlCmd, ACCPG_COLUMNS,
				bind(originalTransactionInfo.getCardNo(),
					 originalTransactionInfo.getExpiryDate(),
					 originalTransactionInfo.getLmsInvoiceNo(),status), connFromCaller);
		
		for(int p=0;p<tbAwardAccpgRecordPool.size();p++){
		   HashMap tbAwardAccpgRecord = (HashMap)tbAwardAccpgRecordPool.get(p);

		   String expiryDate;
		   if(tbAwardAccpgRecord.get("PROG_FOR_WHO").toString().equals("C")) 
		      expiryDate = originalTransactionInfo.getExpiryDate();
		   else
		      expiryDate = "99991231";
		    		
		   // Adds the ACCPG contributions back to CRDPG, the mirror of the subtraction in
		   // rollbackCrdpgAccpgToInvalid, using the same key and expiry rule.
		   sqlCmd = "update TB_AWARD_CRDPG set " +
		   			"ACCUM_CNT = ACCUM_CNT + ?, ACCUM_VAL = ACCUM_VAL + ?, " +
		            "AWARD_CNT = AWARD_CNT + ?, USED_ACCUM_VAL = USED_ACCUM_VAL + ?, " +
		            "TXN_DATE = ?, TXN_TIME = ? where " +
		            "PROG_FOR_WHO_ID = ? and EXPIRY_DATE = ? and " +
		   			"PROG_ID = ? and RULE_ID = ? and SERNO = ?  ";
		   Vector<String> crdpgParams = bind(
				   				String.valueOf(UsefulAPI.stringToInt(tbAwardAccpgRecord.get("ACCUM_CNT").toString())),
		                        String.format("%f", UsefulAPI.stringToDouble(tbAwardAccpgRecord.get("ACCUM_VAL").toString())),    
				   				String.valueOf(UsefulAPI.stringToInt(tbAwardAccpgRecord.get("AWARD_CNT").toString())),
		                        String.format("%f", UsefulAPI.stringToDouble(tbAwardAccpgRecord.get("USED_ACCUM_VAL").toString())),    
		                        originalTransactionInfo.getTransDate(),originalTransactionInfo.getTransTime(), 
		                        (String)tbAwardAccpgRecord.get("PROG_FOR_WHO_ID"), 
		                        expiryDate,      
		                        (String)tbAwardAccpgRecord.get("PROG_ID"),
		                        (String)tbAwardAccpgRecord.get("RULE_ID"),    
				                (String)tbAwardAccpgRecord.get("SERNO")); 
		   try{
		       // Unlike the invalid path, this path queues no re-checking and runs no campaign
		       // recalculation; the update count is ignored.
		       DbUtil.sqlAction(sqlCmd, crdpgParams, connFromCaller);
		   }catch(SQLException e){
			   originalTransactionInfo.setRcode("3401");
			   originalTransactionInfo.setErrMsg(e.toString());
			   logger.error("sql command: "+sqlCmd);
			   logger.error(e.toString());	
			   throw e;
		   }	
		}
		
		try {
			    // ACCPG rows return to '1' only after every CRDPG row has been restored.
			    sqlCmd = "update TB_AWARD_ACCPG set " + 
	                     "STATUS = '1', TXN_DATE = ?, TXN_TIME = ? " +
		                 "where CARD_NO = ? and EXPIRY_DATE = ? and " +
	                     "LMS_INVOICE_NO = ? and STATUS = ? ";
			    DbUtil.sqlAction(sqlCmd, bind(originalTransactionInfo.getTransDate(),originalTransactionInfo.getTransTime(), 
                                         originalTransactionInfo.getCardNo(),originalTransactionInfo.getExpiryDate(), 
                                         originalTransactionInfo.getLmsInvoiceNo(), status), connFromCaller);
				} catch (SQLException e) {
			    originalTransactionInfo.setRcode("3401");
		        originalTransactionInfo.setErrMsg(e.toString());
		        logger.error("sql command: "+sqlCmd);
			    logger.error(e.toString());
			    throw e;
			    }
		
		return true;
		
	}
	
	@Override
	public boolean rollbackDiscHistoryToInValid(String newStatus, Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo)
	throws SQLException {
		// A null transaction info makes this a no-op that still returns true.
		if (originalTransactionInfo != null) {
			// Only the first returned history row is used, even if the invoice has several.
			sqlCmd = "select ORIG_DISCOUNT, ORIG_DISCOUNT_VALID_SDATE, ORIG_DISCOUNT_VALID_EDATE, ORIG_PRE_DISCOUNT_VALID_EDATE, STATUS "
				   + "from TB_AWARD_DISC_HISTORY where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ?";
			Vector<String> params = new Vector<String>();
			params.add(originalTransactionInfo.getCardNo() == null ? "" : originalTransactionInfo.getCardNo());
			params.add(originalTransactionInfo.getExpiryDate() == null ? "" : originalTransactionInfo.getExpiryDate());
			params.add(originalTransactionInfo.getLmsInvoiceNo() == null ? "" : originalTransactionInfo.getLmsInvoiceNo());
			Vector result = DbUtil.select(sqlCmd, params, connFromCaller);
			if (result != null && result.size() > 0) {
				Vector record = (Vector)result.get(0);
				if (record != null) {
					// DISCOUNT arrives as a Number, and the date columns as Strings, in SELECT
					// column order.
					Number origDiscountRate = (Number)record.get(0);
					String origDiscountSdate = (String)record.get(1);
					String origDiscountEdate = (String)record.get(2);
					String origPreDiscountEdate = (String)record.get(3);
					String oldStatus = (String)record.get(4);
					
					// Card data is restored only while the history row is still '1'. Once it
					// carries another status, a repeated call only logs, so TB_CARD_EXT is changed
					// at most once per history row.
					if ("1".equals(oldStatus)) {
						sqlCmd = "update TB_AWARD_DISC_HISTORY set STATUS = ? where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ?";
						params.clear();
						params.add(newStatus);
						params.add(originalTransactionInfo.getCardNo() == null ? "" : originalTransactionInfo.getCardNo());
						params.add(originalTransactionInfo.getExpiryDate() == null ? "" : originalTransactionInfo.getExpiryDate());
						params.add(originalTransactionInfo.getLmsInvoiceNo() == null ? "" : originalTransactionInfo.getLmsInvoiceNo());
						SqlResult sqlResult = DbUtil.sqlAction(sqlCmd, params, connFromCaller);
						if (sqlResult != null) logger.info("Original History Update Cnt = " + sqlResult.getRecordCount());
						else logger.info("Original History Update Cnt = 0");
						
						// A missing or 100.0 original discount means no discount was in force, so
						// the TB_CARD_EXT row is deleted. Any other rate writes the four saved
						// values back.
						if (origDiscountRate == null || 100.0 == origDiscountRate.doubleValue()) {
							//No discount, delete card ext info
							sqlCmd = "delete TB_CARD_EXT where CARD_NO = ? and EXPIRY_DATE = ?";
							params.clear();
							params.add(originalTransactionInfo.getCardNo() == null ? "" : originalTransactionInfo.getCardNo());
							params.add(originalTransactionInfo.getExpiryDate() == null ? "" : originalTransactionInfo.getExpiryDate());
							DbUtil.sqlAction(sqlCmd, params, connFromCaller);
							logger.debug("no discount, delete card ext info!");
						} else {
							//Discount info, update card ext info
							sqlCmd = "update TB_CARD_EXT set " +
									 "DISCOUNT = ?, DISCOUNT_VALID_SDATE = ?, DISCOUNT_VALID_EDATE = ?, PRE_DISCOUNT_VALID_EDATE = ? " +
									 "where CARD_NO = ? and EXPIRY_DATE = ?";
							params.clear();
							// Double.toString writes the rate with a decimal point; for example,
							// 85 is bound as "85.0".
							params.add(origDiscountRate == null ? "100" : Double.toString(origDiscountRate.doubleValue()));
							params.add(origDiscountSdate == null ? "" : origDiscountSdate);
							params.add(origDiscountEdate == null ? "" : origDiscountEdate);
							params.add(origPreDiscountEdate == null ? "" : origPreDiscountEdate);
							params.add(originalTransactionInfo.getCardNo() == null ? "" : originalTransactionInfo.getCardNo());
							params.add(originalTransactionInfo.getExpiryDate() == null ? "" : originalTransactionInfo.getExpiryDate());
							sqlResult = DbUtil.sqlAction(sqlCmd, params, connFromCaller);
							if (sqlResult != null) logger.info("TB_CARD_EXT Update Cnt = " + sqlResult.getRecordCount());
							else logger.info("TB_CARD_EXT Update Cnt = 0");
						}
					} else {
						logger.info("Original History Status != 1[STATUS=" +  oldStatus + "]");
					}
				} else {
					logger.info("Original History Information Not Found");
				}
			} else {
				logger.info("Original History Information Not Found");
			}
		}
		
		// The result is always true. SQL failures here propagate from DbUtil without rcode or
		// message being set on the info.
		return true;
	}

	@Override
	public boolean rollbackDiscPBNLDToInValid(String newStatus, Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo)
	throws SQLException {
		if (originalTransactionInfo != null) {
			// One statement re-marks every discount PBNLD row of the invoice. As in the history
			// rollback, a failure propagates without rcode being set.
			sqlCmd = "update TB_AWARD_PBNLD_DISC set STATUS = ? where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ?";
			Vector<String> params = new Vector<String>();
			params.add(newStatus);
			params.add(originalTransactionInfo.getCardNo() == null ? "" : originalTransactionInfo.getCardNo());
			params.add(originalTransactionInfo.getExpiryDate() == null ? "" : originalTransactionInfo.getExpiryDate());
			params.add(originalTransactionInfo.getLmsInvoiceNo() == null ? "" : originalTransactionInfo.getLmsInvoiceNo());
			SqlResult sqlResult = DbUtil.sqlAction(sqlCmd, params, connFromCaller);
			if (sqlResult != null) logger.info("TB_AWARD_PBNLD_DISC Update Cnt = " + sqlResult.getRecordCount());
			else logger.info("TB_AWARD_PBNLD_DISC Update Cnt = 0");
		}
		
		return true;
	}

	/**
	 * For each PBNLD row of the invoice in a status other than '0' or '1', this adds BONUS_QTY
	 * back to both its per-serial TB_PROG_QTY_ACCU row and the '00000000' total row. After each
	 * update it refreshes the reach-max flags through UsefulAPI.
	 */
	private boolean addAwardQtyAccumulation(Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo) throws SQLException {
		Vector tbAwardPbnldRecordPool;
		Vector tbAwardProgQtyLimitRecordPool;
		
		sqlCmd = "select PROG_ID, SERNO, BONUS_ID, BONUS_QTY " +
				 " from TB_AWARD_PBNLD " +		
				 "where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ? and STATUS NOT IN ('0', '1') ";
		tbAwardPbnldRecordPool = selectRecords(sqlCmd, PBNLD_COLUMNS,
				bind(originalTransactionInfo.getCardNo(),
					 originalTransactionInfo.getExpiryDate(),
					 originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
		for(int p=0;p<tbAwardPbnldRecordPool.size();p++){
	         HashMap tbAwardPbnldRecord = (HashMap)tbAwardPbnldRecordPool.get(p);
	         
	         sqlCmd = "select REACH_MAX_FLAG, MAX_QTY, CYCLE_MAX_QTY " +      
	        		  " from TB_AWARD_PROG_QTY_LIMIT " +		
	        		  "where PROG_ID = ? and BONUS_ID = ?";
	    	 tbAwardProgQtyLimitRecordPool = selectRecords(sqlCmd, QTY_LIMIT_COLUMNS,
	    			 bind((String)tbAwardPbnldRecord.get("PROG_ID"),    
	    				  (String)tbAwardPbnldRecord.get("BONUS_ID")), connFromCaller);
	    	 logger.error("@@@@@@@@@@@@@@@@@@@sqlCmd = "+sqlCmd);
	    	 // Each PROG_ID/BONUS_ID needs at least one TB_AWARD_PROG_QTY_LIMIT row; an empty
	    	 // result makes get(0) throw ArrayIndexOutOfBoundsException. Only the first row is
	    	 // used.
	    	 HashMap tbAwardProgQtyLimitRecord = (HashMap)tbAwardProgQtyLimitRecordPool.get(0);
	    	 
	    	 // The cycle flag and the system setting are read again for every PBNLD row. A missing
	    	 // setting counts as "N", so a row at any limit is skipped; "Y" never skips.
	    	 boolean cycleReachMaxFlag = rollBackGetTbProgQtyAccuCycleReachMaxFlag(tbAwardPbnldRecord,connFromCaller);
	    	 String rollbackAfterReachQtyLimitFlag = getRollbackAfterReachQtyLimit(connFromCaller);
	    	 logger.debug("cycleReachMaxFlag = "+cycleReachMaxFlag);
	    	 logger.debug("rollbackAfterReachQtyLimitFlag = "+rollbackAfterReachQtyLimitFlag);
	    	 
	    	 // 設定為N時, 已達上限的不還原累計數量
	    	 if(rollbackAfterReachQtyLimitFlag.equals("N") &&
	    		(tbAwardProgQtyLimitRecord.get("REACH_MAX_FLAG").toString().equals("1") || cycleReachMaxFlag))
	    	    continue;
	    	 
	    	 // Restores the quantity on the row for this PBNLD serial; the total row is handled
	    	 // separately below.
	    	 sqlCmd = "update TB_PROG_QTY_ACCU set " +
	    			  "BONUS_QTY = BONUS_QTY + ? " +
	    			  "where PROG_ID = ? and BONUS_ID = ? and SERNO = ?  ";
	    	 Vector<String> accuParams = bind(
				                    String.format("%f", UsefulAPI.stringToDouble(tbAwardPbnldRecord.get("BONUS_QTY").toString())),
				                    (String)tbAwardPbnldRecord.get("PROG_ID"), 
		                            (String)tbAwardPbnldRecord.get("BONUS_ID"),
		                            (String)tbAwardPbnldRecord.get("SERNO")); 
	    	 
	    	 String progId = (String)tbAwardPbnldRecord.get("PROG_ID");
	    	 String serno = (String)tbAwardPbnldRecord.get("SERNO");
	    	 String bonusId = (String)tbAwardPbnldRecord.get("BONUS_ID");
			   try{
			       DbUtil.sqlAction(sqlCmd, accuParams, connFromCaller);
			       // The cycle flag is refreshed after the serial row's quantity changes, using
			       // CYCLE_MAX_QTY from the limit row read above.
			       double cycleMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_MAX_QTY").toString());
			       UsefulAPI.rollbackUpdateTbProgQtyAccuCycleReachMaxFlagToOne(progId,serno,bonusId,cycleMaxQty,connFromCaller);
			   }catch(SQLException e){
				   originalTransactionInfo.setRcode("3401");
				   originalTransactionInfo.setErrMsg(e.toString());
				   logger.error("sql command: "+sqlCmd);
				   logger.error(e.toString());	
				   throw e;
			   }	
			   
	    	 // The same BONUS_QTY is applied to the program/bonus total kept under SERNO
	    	 // '00000000'.
	    	 sqlCmd = "update TB_PROG_QTY_ACCU set " +
	    			  "BONUS_QTY = BONUS_QTY + ? " +
	    			  "where PROG_ID = ? and BONUS_ID = ? and SERNO = '00000000'  ";
	    	 Vector<String> totalParams = bind(
		                            String.format("%f", UsefulAPI.stringToDouble(tbAwardPbnldRecord.get("BONUS_QTY").toString())),
		                            (String)tbAwardPbnldRecord.get("PROG_ID"), 
				                    (String)tbAwardPbnldRecord.get("BONUS_ID")); 
				   try{
				       DbUtil.sqlAction(sqlCmd, totalParams, connFromCaller);
				       // The current quantity is read after the total update, so the limit flag
				       // refresh sees the restored amount.
				       double currentQty = UsefulAPI.getCurrentQty(progId, bonusId, connFromCaller);
				       UsefulAPI.rollbackUpdateTbAwardProgQtyLimitReachMaxFlagToOne(progId,serno,bonusId,currentQty,connFromCaller);
				   }catch(SQLException e){
					   originalTransactionInfo.setRcode("3401");
					   originalTransactionInfo.setErrMsg(e.toString());
					   logger.error("sql command: "+sqlCmd);
					   logger.error(e.toString());	
					   throw e;
				   }		
		}
		return true;
	}

	/**
	 * Mirror of addAwardQtyAccumulation for PBNLD rows still at '0' or '1': it subtracts BONUS_QTY
	 * from the serial and total rows, then refreshes the reach-max flags.
	 */
	private boolean subtractAwardQtyAccumulation(Connection connFromCaller,OriginalTransactionInfo originalTransactionInfo) throws SQLException {
		Vector tbAwardPbnldRecordPool;
		Vector tbAwardProgQtyLimitRecordPool;
		
		sqlCmd = "select PROG_ID, SERNO, BONUS_ID, BONUS_QTY " +
				 " from TB_AWARD_PBNLD " +		
				 "where CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ? and STATUS IN ('0', '1') ";
		
		tbAwardPbnldRecordPool = selectRecords(sqlCmd, PBNLD_COLUMNS,
				bind(originalTransactionInfo.getCardNo(),
					 originalTransactionInfo.getExpiryDate(),
					 originalTransactionInfo.getLmsInvoiceNo()), connFromCaller);
		for(int p=0;p<tbAwardPbnldRecordPool.size();p++){
	         HashMap tbAwardPbnldRecord = (HashMap)tbAwardPbnldRecordPool.get(p);
	         
	         sqlCmd = "select REACH_MAX_FLAG, MAX_QTY, CYCLE_MAX_QTY " +      
	        		  " from TB_AWARD_PROG_QTY_LIMIT " +		
	        		  "where PROG_ID = ? and BONUS_ID = ?";
	    	 tbAwardProgQtyLimitRecordPool = selectRecords(sqlCmd, QTY_LIMIT_COLUMNS,
	    			 bind((String)tbAwardPbnldRecord.get("PROG_ID"),    
	    				  (String)tbAwardPbnldRecord.get("BONUS_ID")), connFromCaller);
	    	 
	    	 logger.error("sqlCmd = "+sqlCmd);
	    	 logger.error("*******tbAwardProgQtyLimitRecordPool.size = "+tbAwardProgQtyLimitRecordPool.size());
	    	 
	    	 // Same rule as in addAwardQtyAccumulation: an empty limit result makes get(0) throw
	    	 // ArrayIndexOutOfBoundsException.
	    	 HashMap tbAwardProgQtyLimitRecord = (HashMap)tbAwardProgQtyLimitRecordPool.get(0);
	    	 
	    	 boolean cycleReachMaxFlag = rollBackGetTbProgQtyAccuCycleReachMaxFlag(tbAwardPbnldRecord,connFromCaller);
	    	 String rollbackAfterReachQtyLimitFlag = getRollbackAfterReachQtyLimit(connFromCaller);
	    	 logger.debug("cycleReachMaxFlag = "+cycleReachMaxFlag);
	    	 logger.debug("rollbackAfterReachQtyLimitFlag = "+rollbackAfterReachQtyLimitFlag);
	    	 
	    	 // 設定為N時, 已達上限的不扣回累計數量
	    	 if(rollbackAfterReachQtyLimitFlag.equals("N") &&
	    		(tbAwardProgQtyLimitRecord.get("REACH_MAX_FLAG").toString().equals("1") || cycleReachMaxFlag))
	    	    continue;
	    	 
	    	 // Takes this row's quantity off the per-serial accumulation; the '00000000' total row
	    	 // is reduced in the next block.
	    	 sqlCmd = "update TB_PROG_QTY_ACCU set " +
	    			  "BONUS_QTY = BONUS_QTY - ? " +
	    			  "where PROG_ID = ? and BONUS_ID = ? and SERNO = ?  ";
	    	 Vector<String> accuParams = bind(
				                    String.format("%f", UsefulAPI.stringToDouble(tbAwardPbnldRecord.get("BONUS_QTY").toString())),
				                    (String)tbAwardPbnldRecord.get("PROG_ID"), 
		                            (String)tbAwardPbnldRecord.get("BONUS_ID"),
		                            (String)tbAwardPbnldRecord.get("SERNO")); 
	    	
	    	 String progId = (String)tbAwardPbnldRecord.get("PROG_ID");
	    	 String serno = (String)tbAwardPbnldRecord.get("SERNO");
	    	 String bonusId = (String)tbAwardPbnldRecord.get("BONUS_ID");
	    	 // CYCLE_MAX_QTY is parsed before the update, so a parse failure stops the row before
	    	 // any quantity changes.
	    	 double cycleMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_MAX_QTY").toString());
			   try{
			       DbUtil.sqlAction(sqlCmd, accuParams, connFromCaller);
			       UsefulAPI.rollbackUpdateTbProgQtyAccuCycleReachMaxFlagToZero(progId,serno,bonusId,cycleMaxQty,connFromCaller);
			   }catch(SQLException e){
				   originalTransactionInfo.setRcode("3401");
				   originalTransactionInfo.setErrMsg(e.toString());
				   logger.error("sql command: "+sqlCmd);
				   logger.error(e.toString());	
				   throw e;
			   }	
			   
	    	 sqlCmd = "update TB_PROG_QTY_ACCU set " +
	    			  "BONUS_QTY = BONUS_QTY - ? " +
	    			  "where PROG_ID = ? and BONUS_ID = ? and SERNO = '00000000'  ";
	    	 Vector<String> totalParams = bind(
		                            String.format("%f", UsefulAPI.stringToDouble(tbAwardPbnldRecord.get("BONUS_QTY").toString())),
		                            (String)tbAwardPbnldRecord.get("PROG_ID"), 
				                    (String)tbAwardPbnldRecord.get("BONUS_ID")); 
				   try{
				       DbUtil.sqlAction(sqlCmd, totalParams, connFromCaller);
				       // The reduced total is read back before the limit flag refresh, matching
				       // the order used in the add path.
				       double currentQty = UsefulAPI.getCurrentQty(progId, bonusId, connFromCaller);
				       UsefulAPI.rollbackUpdateTbAwardProgQtyLimitReachMaxFlagToZero(progId,serno,bonusId,currentQty,connFromCaller);
				   }catch(SQLException e){
					   originalTransactionInfo.setRcode("3401");
					   originalTransactionInfo.setErrMsg(e.toString());
					   logger.error("sql command: "+sqlCmd);
					   logger.error(e.toString());	
					   throw e;
				   }		
		}
		return true;
	}
	
	/**
	 * Never returns null. A SQLException is logged and rethrown with rcode 3401.
	 * No row or a null row yields a CardInfo with discount 100.0 and null dates, and a null
	 * DISCOUNT column also becomes 100.0.
	 */
	private CardInfo fillCurrentCardDiscInfo(OriginalTransactionInfo originalTransactionInfo, Connection connFromCaller) throws SQLException {
		CardInfo cardInfo = null;
		try {
			if (originalTransactionInfo != null) {
				// This local variable shadows the sqlCmd field, so this lookup leaves the field's
				// last statement unchanged for other methods' error logs.
				String sqlCmd = "select DISCOUNT, DISCOUNT_VALID_SDATE, DISCOUNT_VALID_EDATE, PRE_DISCOUNT_VALID_EDATE " +
								"from TB_CARD_EXT where CARD_NO = ? and EXPIRY_DATE = ?";
				Vector<String> params = new Vector<String>();
				params.add(originalTransactionInfo.getCardNo());
				params.add(originalTransactionInfo.getExpiryDate());
				
				Vector result = DbUtil.select(sqlCmd, params, connFromCaller);
				int numResult = (result == null ? 0 : result.size());
		        if (numResult > 0) {
		        	Vector record = (Vector)result.get(0);
		        	if (record != null) {
		        		Number discount = (Number)record.get(0);
		        		if (cardInfo == null) cardInfo = new CardInfo();
		        		cardInfo.setCardNo(originalTransactionInfo.getCardNo());
		        		cardInfo.setExpiryDate(originalTransactionInfo.getExpiryDate());
		        		// A null DISCOUNT column becomes 100.0, the same value the default branch
		        		// below uses when no row exists.
		        		cardInfo.setDiscount(discount == null ? 100.0 : discount.doubleValue());
		        		cardInfo.setDiscountValidSdate((String)record.get(1));
		        		cardInfo.setDiscountValidEdate((String)record.get(2));
		        		cardInfo.setPreDiscountValidEdate((String)record.get(3));
		        	}
		        }
			}
		} catch (SQLException e) {
			logger.error("", e);
			originalTransactionInfo.setRcode("3401");
			originalTransactionInfo.setErrMsg(e.toString());
			throw e;
		}
		
		if (cardInfo == null) {
			logger.debug("Can't get discount infomation from TB_CARD_EXT, use default value!");
			cardInfo = new CardInfo();
    		cardInfo.setCardNo(originalTransactionInfo.getCardNo());
    		cardInfo.setExpiryDate(originalTransactionInfo.getExpiryDate());
    		cardInfo.setDiscount(100.0);
    		cardInfo.setDiscountValidSdate(null);
    		cardInfo.setDiscountValidEdate(null);
    		cardInfo.setPreDiscountValidEdate(null);
		}
		
		logger.debug("Discount = " + cardInfo.getDiscount());
		logger.debug("DiscountValidSdate = " + cardInfo.getDiscountValidSdate());
		logger.debug("DiscountValidEdate = " + cardInfo.getDiscountValidEdate());
		logger.debug("PreDiscountValidEdate = " + cardInfo.getPreDiscountValidEdate());
		
		return cardInfo;
	}
	
	/**
	 * Pulls the program, serial and bonus keys from a PBNLD record and passes them to the
	 * UsefulAPI lookup.
	 */
	private boolean rollBackGetTbProgQtyAccuCycleReachMaxFlag(HashMap tbAwardPbnldRecord,Connection connFromCaller) 
	        throws SQLException{	
		String progId = (String)tbAwardPbnldRecord.get("PROG_ID");
		String serno = (String)tbAwardPbnldRecord.get("SERNO");
		String bonusId = (String)tbAwardPbnldRecord.get("BONUS_ID");
		return UsefulAPI.getTbProgQtyAccuCycleReachMaxFlag(progId,serno,bonusId,connFromCaller);
	}
	
	/**
	 * Each array must list names in the same order as the columns of its SELECT, because
	 * selectRecords pairs them by position.
	 */
	private static final String[] ACCPG_COLUMNS = new String[]{"PROG_ID", "RULE_ID", "SERNO", "PROG_FOR_WHO", "PROG_FOR_WHO_ID",
			"ACCUM_CNT", "ACCUM_VAL", "AWARD_CNT", "USED_ACCUM_VAL"};
	private static final String[] PBNLD_COLUMNS = new String[]{"PROG_ID", "SERNO", "BONUS_ID", "BONUS_QTY"};
	private static final String[] QTY_LIMIT_COLUMNS = new String[]{"REACH_MAX_FLAG", "MAX_QTY", "CYCLE_MAX_QTY"};

	/**
	 * Values are bound in argument order, so the order must match the statement's placeholders. A
	 * null value becomes an empty string.
	 */
	private static Vector<String> bind(String... values) {
		Vector<String> params = new Vector<String>();
		for (String value : values) {
			params.add(value == null ? "" : value);
		}
		return params;
	}

	/**
	 * A null select result gives an empty Vector, so callers' loops run zero times. Each row
	 * becomes a HashMap with columns[c] mapped to row value c.
	 */
	private static Vector selectRecords(String sql, String[] columns, Vector<String> params, Connection conn)
	        throws SQLException {
		Vector records = new Vector();
		Vector result = DbUtil.select(sql, params, conn);
		if (result == null) return records;
		for (int i = 0; i < result.size(); i++) {
			Vector row = (Vector)result.get(i);
			HashMap record = new HashMap();
			for (int c = 0; c < columns.length; c++) {
				record.put(columns[c], row.get(c));
			}
			records.add(record);
		}
		return records;
	}

	/**
	 * When the TB_SYS_CONFIG lookup reports failure, the default is "N". Otherwise it returns
	 * whatever the lookup wrote into the one-element array.
	 */
	private String getRollbackAfterReachQtyLimit(Connection conn) {
		String[] fieldValue = new String[]{new String()};
		if (!UsefulAPI.getDataFromTbSysConfig("ROLLBACK_AFTER_REACH_QTY_LIMIT", fieldValue, conn)) return "N";
		return fieldValue[0];
	}

	public IAccuCampReCalculate getAccuCampRecalculate() {
		return accuCampRecalculate;
	}

	/**
	 * Replaces the recalculator that rollbackCrdpgAccpgToInvalid uses. The replacement takes
	 * effect on that method's next call.
	 */
	public void setAccuCampRecalculate(IAccuCampReCalculate accuCampRecalculate) {
		this.accuCampRecalculate = accuCampRecalculate;
	}
	
}
