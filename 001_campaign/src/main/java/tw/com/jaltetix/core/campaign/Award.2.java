package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.util.DbUtil;

public class Award extends Campaign
{
	static Logger loggerAward = Logger.getLogger(Award.class);
	private MessageObject messageObject = new MessageObject();
    public static DBService dbs = DBService.getDBService();
	public SqlResult prepareTableSqlResult1;
	public String errMsg = null;
	
	private String awardSqlCmd;

	public String customizedMatchCampaignOrder()
	{
		String tmpString = "ONLY_PRIORITY DESC, VALID_SDATE||VALID_STIME DESC ";
		return tmpString;
	}

	public boolean batchAppointInsertPbnld(Connection connFromCaller,
			BatchAppointPbnldInfo batchAppointPbnldInfo) throws SQLException
	{
		messageObject.batchAppointWriteTxnInfo(batchAppointPbnldInfo);
		awardSqlCmd = String.format(this.getFieldOfTbAwardProg() + "WHERE "
				+ "%s ", batchAppointPbnldInfo.getSqlCmd());
		Vector tbAwardProgRecordPool = null;
		tbAwardProgRecordPool = DbUtil.getInfoListHashMap(awardSqlCmd
				.toString(), connFromCaller);

		if ((tbAwardProgRecordPool == null)
				|| (tbAwardProgRecordPool.size() == 0))
		{
			errMsg = String
					.format(
							" No campaign  matched based on Sql Cmd : %s !!",
							batchAppointPbnldInfo.getSqlCmd());

			batchAppointPbnldInfo.setErrMsg(errMsg);
			loggerAward.error(errMsg);
			batchAppointPbnldInfo.setRcode("3412");
			return false;
		}

		// Only the first matching TB_AWARD_PROG record is used.
		// The first character of PROG_FOR_WHO decides the id: A uses AcctId, U uses CustId,
		// C uses CardNo; anything else returns rcode 3415
		HashMap tbAwardProgRecord = (HashMap) tbAwardProgRecordPool.get(0);

		TbAwardPbnldInfo tbAwardPbnldInfo = new TbAwardPbnldInfo();
		tbAwardPbnldInfo.setProgId(batchAppointPbnldInfo.getProgId());
		tbAwardPbnldInfo.setRuleId(batchAppointPbnldInfo.getRuleId());
		tbAwardPbnldInfo.setSerno("00000000");
		tbAwardPbnldInfo.setCardNo(batchAppointPbnldInfo.getCardNo());
		tbAwardPbnldInfo.setExpiryDate(batchAppointPbnldInfo.getExpiryDate());
		tbAwardPbnldInfo.setLmsInvoiceNo(batchAppointPbnldInfo
				.getLmsInvoiceNo());
		tbAwardPbnldInfo.setBonusId(batchAppointPbnldInfo.getBonusId());

		TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo
				.getBonusId(), connFromCaller);

		tbAwardPbnldInfo.setBonusSdate(batchAppointPbnldInfo.getBonusSDate());
		tbAwardPbnldInfo.setBonusEdate(batchAppointPbnldInfo.getBonusEDate());
		tbAwardPbnldInfo.setBonusQty(batchAppointPbnldInfo.getBonusQty());

		String progForWhoId = null;

		batchAppointPbnldInfo.setProgForWho((String) tbAwardProgRecord
				.get("PROG_FOR_WHO"));

		switch (batchAppointPbnldInfo.getProgForWho().charAt(0))
		{
			case 'A':
			{
				progForWhoId = String.format("%s%s", batchAppointPbnldInfo
						.getIssRegionId(), batchAppointPbnldInfo.getAcctId());
				break;
			}

			case 'C':
			{
				progForWhoId = String.format("%s%s", batchAppointPbnldInfo
						.getCardNo(), batchAppointPbnldInfo.getExpiryDate());
				break;
			}

			case 'U':
			{
				progForWhoId = String.format("%s%s", batchAppointPbnldInfo
						.getIssRegionId(), batchAppointPbnldInfo.getCustId());
				break;
			}

			default:
			{
				errMsg = String.format(
						"not allowed symbol (%s) set to ProgForWho",
						batchAppointPbnldInfo.getProgForWho());

				batchAppointPbnldInfo.setErrMsg(errMsg);
				loggerAward.error(errMsg);
				batchAppointPbnldInfo.setRcode("3415");
				return false;
			}
		}
		
		tbAwardPbnldInfo.setProgForWhoId(progForWhoId);

		tbAwardPbnldInfo.setTxnSrc(batchAppointPbnldInfo.getTransFrom());
		tbAwardPbnldInfo.setTermId(batchAppointPbnldInfo.getTermId());
		tbAwardPbnldInfo.setMerchId(batchAppointPbnldInfo.getMerchId());
		tbAwardPbnldInfo.setCreditAuthAmt(batchAppointPbnldInfo.getCreditAuthAmt());
		tbAwardPbnldInfo.setCreditAuthCode(batchAppointPbnldInfo.getCreditAuthCode());
		tbAwardPbnldInfo.setTxnDate(batchAppointPbnldInfo.getTransDate());
		tbAwardPbnldInfo
				.setParMon(batchAppointPbnldInfo.getTransDate().substring(4, 6));
		tbAwardPbnldInfo
				.setParDay(batchAppointPbnldInfo.getTransDate().substring(6, 8));
		tbAwardPbnldInfo.setTxnTime(batchAppointPbnldInfo.getTransTime());
		tbAwardPbnldInfo.setPCode(batchAppointPbnldInfo.getPCode());
		tbAwardPbnldInfo.setTxnCode(batchAppointPbnldInfo.getTxnCode());

		tbAwardPbnldInfo.setValidSdate((String) tbAwardProgRecord.get("AWARD_SDATE"));
		tbAwardPbnldInfo.setValidStime((String) tbAwardProgRecord.get("AWARD_STIME"));
		tbAwardPbnldInfo.setValidEdate((String) tbAwardProgRecord.get("AWARD_EDATE"));
		tbAwardPbnldInfo.setValidEtime((String) tbAwardProgRecord.get("AWARD_ETIME"));

		if ((UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE")
				.toString()
				.concat(tbAwardProgRecord.get("AWARD_STIME").toString())) 
				<= UsefulAPI.stringToLong(batchAppointPbnldInfo
				.getTransDate().concat(batchAppointPbnldInfo.getTransTime())))
				&& 
			     (UsefulAPI.stringToLong(batchAppointPbnldInfo
				.getTransDate().concat(batchAppointPbnldInfo.getTransTime()))
				       <= UsefulAPI.stringToLong(tbAwardProgRecord.get(
				       "AWARD_EDATE").toString()
				       .concat(
                       tbAwardProgRecord.get("AWARD_ETIME").toString()))) 
				&& 
			     (tbBonusInfo.getBonusType().equals("H")))
		{
			tbAwardPbnldInfo.setStatus("1");

			tbAwardPbnldInfo.setDwMerchId(batchAppointPbnldInfo.getMerchId());
			tbAwardPbnldInfo.setDwTermId(batchAppointPbnldInfo.getTermId());
			tbAwardPbnldInfo.setDwBatchNo("");
			tbAwardPbnldInfo.setDwTxnDate(batchAppointPbnldInfo
					.getTransDate());
			tbAwardPbnldInfo.setDwTxnTime(batchAppointPbnldInfo
					.getTransTime());
			tbAwardPbnldInfo.setDwLmsInvoiceNo(batchAppointPbnldInfo
					.getLmsInvoiceNo());
			customizedBatchAppointSetAwardPbnldDwAcqBin(tbAwardPbnldInfo, batchAppointPbnldInfo);

			batchAppointPbnldInfo.setReturnStatus("1");
		}
		else // outside the award period or not a host bonus: status '0'
		{

			tbAwardPbnldInfo.setStatus("0");

			tbAwardPbnldInfo.setDwMerchId("");
			tbAwardPbnldInfo.setDwTermId("");
			tbAwardPbnldInfo.setDwBatchNo("");
			tbAwardPbnldInfo.setDwTxnDate("");
			tbAwardPbnldInfo.setDwTxnTime("");
			tbAwardPbnldInfo.setDwLmsInvoiceNo("");

			batchAppointPbnldInfo.setReturnStatus("0");
		}

		tbAwardPbnldInfo.setSign("P");

		customizedBatchAppointInitialAwardPbnldInfo(tbAwardPbnldInfo, batchAppointPbnldInfo);

		AwardPbnldInfo awardPbnldInfo = new AwardPbnldInfo();

		try
		{
			DBAccessUtil.insertPbnld(tbAwardPbnldInfo,connFromCaller,
					awardPbnldInfo);
		} 
		catch (SQLException e)
		{
			batchAppointPbnldInfo.setErrMsg(awardPbnldInfo.getErrMsg());
			batchAppointPbnldInfo.setRcode(awardPbnldInfo.getRcode());
			throw e;
		}

		batchAppointPbnldInfo.setRcode("0000");

		loggerAward.error("success!!");
		batchAppointPbnldInfo.setErrMsg("");

		return true;

	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	public boolean batchAppointCancelPbnld(Connection connFromCaller,
			BatchAppointCancelPbnldInfo batchAppointCancelPbnldInfo)
			throws SQLException {

		HashMap tbAwardPblndRecord = null;

		messageObject.batchAppointCancelWriteTxnInfo(batchAppointCancelPbnldInfo);

		awardSqlCmd = String
				.format(
						"select BONUS_ID, BONUS_SDATE, BONUS_EDATE, BONUS_QTY, STATUS"
								+ " from TB_AWARD_PBNLD "
								+ "WHERE CARD_NO = '%s' and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s'",
						escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
						escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()),
						escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));

		loggerAward.error("select sql = " + awardSqlCmd);

		Vector tbAwardPblndRecordPool = null;
		tbAwardPblndRecordPool = DbUtil.getInfoListHashMap(awardSqlCmd.toString(),connFromCaller);

		loggerAward.error("select sql = " + awardSqlCmd);

		int i = 0;
		while ((tbAwardPblndRecordPool != null)
				&& (i < tbAwardPblndRecordPool.size())) {

			tbAwardPblndRecord = (HashMap) tbAwardPblndRecordPool.get(i);

			PbnldContentInfo pbnldContentInfo = new PbnldContentInfo();

			pbnldContentInfo.setBonusId((String) tbAwardPblndRecord
					.get("BONUS_ID"));
			pbnldContentInfo.setBonusSDate((String) tbAwardPblndRecord
					.get("BONUS_SDATE"));
			pbnldContentInfo.setBonusEDate((String) tbAwardPblndRecord
					.get("BONUS_EDATE"));
			pbnldContentInfo.setBonusQty(Double.valueOf(tbAwardPblndRecord
					.get("BONUS_QTY").toString()));
			pbnldContentInfo.setStatus((String) tbAwardPblndRecord.get("STATUS"));

			batchAppointCancelPbnldInfo.getPbnldContentInfoList().add(
					pbnldContentInfo);

			i += 1;
		}

		try {
			awardSqlCmd =
			           String.format(
				      "update TB_AWARD_PBNLD set STATUS = 'C' WHERE CARD_NO = '%s' "
					+"and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s' and STATUS = '0'",
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));
			
			prepareTableSqlResult1 = dbs.sqlActionNoRollback(awardSqlCmd, connFromCaller);
			
			sqlCmd =String.format("insert into TB_AWARD_PBNLD_NEG "+
					"select * from  TB_AWARD_PBNLD where CARD_NO = '%s' and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s' "+
					"and STATUS = '1' " , escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()), 
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));
			
			prepareTableSqlResult1 = dbs.sqlActionNoRollback(sqlCmd, connFromCaller);
			
			sqlCmd = String.format("update TB_AWARD_PBNLD_NEG set LMS_INVOICE_NO = '%s', TXN_SRC = '%s' , TXN_CODE = '%s' , P_CODE = '%s' "
					+", TXN_DATE = '%s' , TXN_TIME = '%s' "					
					+"where CARD_NO = '%s' and EXPIRY_DATE = '%s' and LMS_INVOICE_NO = '%s' "
					+"and STATUS = '1' " ,                     escapeSqlLiteral(batchAppointCancelPbnldInfo.getRefundCancelLmsInvoiceNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTxnSrc()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTxnCode()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getPCode()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTransDate()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getTransTime()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getCardNo()),
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getExpiryDate()), 
					escapeSqlLiteral(batchAppointCancelPbnldInfo.getLmsInvoiceNo()));
	
			prepareTableSqlResult1 = dbs.sqlActionNoRollback(sqlCmd, connFromCaller);
			
		} catch (SQLException e) {
			batchAppointCancelPbnldInfo.setRcode("3401");
            batchAppointCancelPbnldInfo.setErrMsg(e.toString());
	 		loggerAward.error("sql command: " + awardSqlCmd);
			loggerAward.error(e.toString());
			throw e;
		}

		return true;
	}

	public boolean isRollbackInputValid(OriginalTransactionInfo originalTransactionInfo)
	{

		if (!isCardNoValid(originalTransactionInfo.getCardNo()))
		{
			originalTransactionInfo.setRcode("3107");

			errMsg = "illegal cardNo ";
			originalTransactionInfo.setErrMsg(errMsg);

			return false;
		}

		if (!isExpiryDateValid(originalTransactionInfo.getExpiryDate()))
		{
			originalTransactionInfo.setRcode("3108");

			errMsg = "illegal expiryDate";
			originalTransactionInfo.setErrMsg(errMsg);

			return false;
		}

		if (!isLmsInvoiceNoValid(originalTransactionInfo.getLmsInvoiceNo()))
		{
			originalTransactionInfo.setRcode("3002");// illegal LMS invoice
			// number
			errMsg = String.format("illegal lmsInvoiceNo");
			originalTransactionInfo.setErrMsg(errMsg);

			return false;
		}

		return true;
	}

	protected boolean isAwardInputValid(AwardInput awardInput,AwardOutput awardOutput)
	{
		if (!isAcqBinValid(awardInput))
		{
			awardOutput.setRcode("3017");
			errMsg = String.format("illegal ACQ_BIN");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTransDateValid(awardInput.getTransDate()))
		{
			awardOutput.setRcode("3008");// illegal date
			errMsg = String.format("illegal txn Date");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTransTimeValid(awardInput.getTransTime())) // only if date is
		// correct, time
		// will be
		// checked
		{
			awardOutput.setRcode("3009");// illegal time
			errMsg = String.format("illegal txn Time");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isCardNoValid(awardInput.getCardInfo().getCardNo()))
		{
			awardOutput.setRcode("3107");

			errMsg = "illegal cardNo";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isExpiryDateValid(awardInput.getCardInfo().getExpiryDate()))
		{
			awardOutput.setRcode("3108");

			errMsg = "illegal expiryDate";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isLmsInvoiceNoValid(awardInput.getLmsInvoiceNo()))
		{
			awardOutput.setRcode("3002");// illegal LMS invoice number
			errMsg = String.format("illegal lmsInvoiceNo");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isPrimaryCardValid(awardInput.getCardInfo().getPrimaryCard()))
		{
			awardOutput.setRcode("3111");// illegal primaryCard
			errMsg = "illegal primaryCard";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isMerchIdValid(awardInput.getMerchId()))
		{
			awardOutput.setRcode("3004");// illegal Merch ID
			errMsg = String.format("illegal merchId");
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTermIdValid(awardInput.getTermId()))
		{
			awardOutput.setRcode("3006");
			errMsg = "illegal termId";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isOnusValid(awardInput.getOnUs()))
		{
			awardOutput.setRcode("3016");
			errMsg = "illegal onus";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isPCodeValid(awardInput.getPCode()))
		{
			awardOutput.setRcode("3010");
			errMsg = "illegal pCode";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		if (!isTransFromValid(awardInput.getTransFrom()))
		{
			awardOutput.setRcode("3015");
			errMsg = "illegal txnSRC";
			awardOutput.setErrMsg(errMsg);

			return false;
		}
		
		if (!isRegionIdValid(awardInput.getCardInfo().getIssRegionId()))
		{
			awardOutput.setRcode("3101");
			errMsg = "illegal IssueRegionId";
			awardOutput.setErrMsg(errMsg);

			return false;
		}
		
		if (!isIssMemIdValid(awardInput.getCardInfo().getIssMemId()))
		{
			awardOutput.setRcode("3102");
			errMsg = "illegal issMemId";
			awardOutput.setErrMsg(errMsg);

			return false;
		}

		return true;
	}

	public boolean matchHostCampaign(Connection connFromCaller, AwardInput awardInput, AwardOutput awardOutput)
			throws SQLException
	{
		return matchCampaign("H", connFromCaller, awardInput, awardOutput);
	}

	public boolean matchChipCampaign(Connection connFromCaller, AwardInput awardInput, AwardOutput awardOutput)
			throws SQLException
	{
		return matchCampaign("C", connFromCaller, awardInput, awardOutput);
	}

	public String getFieldOfTbAwardProg()
	{
		String tmpString = "SELECT PROG_ID, HOST_CHIP, ONUS_FLAG, TXN_SRC, PRIORITY_OR_SYSTEM, PROG_FOR_WHO, VALID_SDATE, VALID_EDATE, VALID_STIME, VALID_ETIME, STATIC_SDATE, STATIC_EDATE, STATIC_STIME, STATIC_ETIME, AWARD_SDATE, AWARD_EDATE, AWARD_STIME, AWARD_ETIME, PROG_DESC, RULE_RELATION, PERIOD_TYPE, PERIOD_DTL, ISS_MEMBER_RANGE, LOCATION_RANGE, MERCH_WANTED, CUST_RANGE, CARD_RANGE, CARD_PRODUCT_RANGE, TXN_RANGE, LOTTERY_RANGE, MAX_WINNER_CNT, MAX_CYCLE_WINNER_CNT, PROBABILITY, APPOINT_LIST_RANGE, MAX_CYCLE_AWARD_CNT, CYCLE_AWARD_CNT_REACH_MAX, MAX_WHO_CYCLE_AWARD_CNT, MAX_WHO_AWARD_CNT, STATUS, ALL_ONLY, ONLY_PRIORITY, ISS_REGION_ID, PROMOTION_MSG, CAMPAIGN_TYPE "
				+ customizedTB_AWARD_PROG_FIELD() + "FROM TB_AWARD_PROG ";
		return tmpString;
	}

}
