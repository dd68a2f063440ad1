package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.util.DbUtil;

public class Award extends Campaign
{
	static Logger loggerAward = Logger.getLogger(Award.class);

	private String allMember;

	private MessageObject messageObject = new MessageObject();
	private BonusExpiryDateCal bonusExpiryDateCal = new BonusExpiryDateCal(messageObject);

	public String errMsg = null;
	private String awardSqlCmd;

	private static final String CRDPG_ACCUM_SQL = "select ACCUM_VAL, USED_ACCUM_VAL from TB_AWARD_CRDPG where PROG_FOR_WHO_ID = ? and EXPIRY_DATE = ? and PROG_ID = ? and RULE_ID = ? and SERNO = ?  ";
	private static final String PROG_PRODUCT_COUNT_SQL = "Select count(*) From TB_PROG_PRODUCT Where PROG_ID = ? and RULE_ID = ? and MEM_ID in (?, ?) and PROD_CODE = ?";

	/********************************
	 * For matching eligible campaign
	 */
	public boolean matchCampaign(String hostChip, Connection connFromCaller, AwardInput awardInput,
			AwardOutput awardOutput) throws SQLException
	{
		initialAwardInput(awardInput, connFromCaller);
		initialAwardOutput(awardOutput);
		messageObject.writeTxnInfo(awardInput, hostChip);

		if (!isAwardInputValid(awardInput, awardOutput))
		{
			loggerAward.error(awardOutput.getErrMsg());
			return (false);
		}

		if (awardInput.getSqlCmd() != null && awardInput.getSqlCmd().length() != 0)
		{
			awardSqlCmd = String.format(getFieldOfTbAwardProg() + "WHERE " + "%s  and "
					+ prepareWhereCondition(hostChip, awardInput), awardInput.getSqlCmd());
		}
		else
		{
			awardSqlCmd = String.format(getFieldOfTbAwardProg() + "WHERE " + "NORMAL_APPOINT = 'N' and "
					+ customizedSqlCondition(awardInput) + prepareWhereCondition(hostChip, awardInput));
		}
		loggerAward.debug("******the match campaign sql :" + awardSqlCmd);

		Vector tbAwardProgRecordPool = DbUtil.getInfoListHashMap(awardSqlCmd, connFromCaller);
		HashMap tbAwardCrdpgRecord = null;
		TbAwardProgRuleInfo tbAwardProgRuleInfo = null;
		WhoAwardRedeemCntInfo whoAwardRedeemCntInfo = new WhoAwardRedeemCntInfo();
		LinkedList<TbAwardProgRuleInfo> tbAwardProgRuleInfoList = new LinkedList<TbAwardProgRuleInfo>();
		boolean matchFlag = false;
		InsertCrdpgInfo insertCrdpgInfo = new InsertCrdpgInfo();
		UpdateCrdpgInfo updateCrdpgInfo = new UpdateCrdpgInfo();
		AccpgInfo accpgInfo = new AccpgInfo();
		AwardPbnldInfo awardPbnldInfo = new AwardPbnldInfo();
		LotteryInfo lotteryInfo = new LotteryInfo();

		DateInfoIn dateInfoIn = new DateInfoIn();
		dateInfoIn.setTransDate(awardInput.getTransDate());
		dateInfoIn.setTransTime(awardInput.getTransTime());
		dateInfoIn.setCustBirthday(awardInput.getCustInfo().getBirthday());
		dateInfoIn.setActiveDate(awardInput.getCardInfo().getActiveDate());
		dateInfoIn.setCreditActiveDate(awardInput.getCardInfo().getCreditActiveDate());
		dateInfoIn.setPCode(awardInput.getPCode());
		dateInfoIn.setApprovalDate(awardInput.getCardInfo().getApprovalDate());
		DateInfoOut dateInfoOut = new DateInfoOut();

		String currentTbAwardProgAllOnly = null;
		int currentTbAwardProgOnlyPriority = 0;
		double preAccumVal = 0.0;
		int rangeL = -1;
		int rangeH = -1;
		double progressiveCalTxnAmt = 0.0;

		AwardOutput discAwardOutput = new AwardOutput();
		DiscountAwardHandler discAwardHandler = new DiscountAwardHandler(bonusExpiryDateCal);

		awardOutput.setRcode("0000");
		loggerAward.debug("tbAwardProgRecordPool size " + tbAwardProgRecordPool.size());

		TbAwardPbnldInfo tbAwardPbnldInfo = new TbAwardPbnldInfo();

		for (int i = 0; tbAwardProgRecordPool != null && i < tbAwardProgRecordPool.size(); i++)
		{
			boolean isProgressive = false;
			tbAwardProgRuleInfoList.clear();
			HashMap tbAwardProgRecord = (HashMap) tbAwardProgRecordPool.get(i);
			String progid = String.format("%s", (String) tbAwardProgRecord.get("PROG_ID"));
			loggerAward.debug("i = " + i + " Campaign ID = " + progid);

			if ("C".equals((String) tbAwardProgRecord.get("RULE_RELATION")))
			{
				isProgressive = true;
			}

			int customizedCampaignConditionResult = customizedCampaignCondition(awardInput, connFromCaller,
					tbAwardProgRecord);
			if (customizedCampaignConditionResult == 1)
			{
				continue;
			}
			if (customizedCampaignConditionResult == 2)
			{
				break;
			}
			if (customizedCampaignConditionResult == 4)
			{
				return (false);
			}

			if (tbAwardProgRecord.get("PROG_FOR_WHO").toString().equals("M")
					&& (awardInput.getCustInfo().getAssociatorId() == null
					|| awardInput.getCustInfo().getAssociatorId().equals("")))
			{
				loggerAward.debug("Associator Id is must , but it is null!!");
				continue;
			}

			// an "only" campaign already matched: stop unless this one has the same priority
			if (currentTbAwardProgAllOnly != null && currentTbAwardProgAllOnly.equals("O")
					&& (tbAwardProgRecord.get("ALL_ONLY").toString().equals("A")
					|| currentTbAwardProgOnlyPriority
					!= UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString())))
			{
				loggerAward.debug("You must check if previously matched campaign's priority is better than someone you want to matched!!");
				break;
			}

			String staticStartDateTime = (String) tbAwardProgRecord.get("STATIC_SDATE")
					+ (String) tbAwardProgRecord.get("STATIC_STIME");
			String staticEndDateTime = (String) tbAwardProgRecord.get("STATIC_EDATE")
					+ (String) tbAwardProgRecord.get("STATIC_ETIME");
			String awardStartDateTime = (String) tbAwardProgRecord.get("AWARD_SDATE")
					+ (String) tbAwardProgRecord.get("AWARD_STIME");
			String awardEndDateTime = (String) tbAwardProgRecord.get("AWARD_EDATE")
					+ (String) tbAwardProgRecord.get("AWARD_ETIME");
			loggerAward.debug("staticStartDateTime " + staticStartDateTime);
			loggerAward.debug("staticEndDateTime " + staticEndDateTime);
			loggerAward.debug("awardStartDateTime " + awardStartDateTime);
			loggerAward.debug("awardEndDateTime " + awardEndDateTime);

			dateInfoIn.setProgId((String) tbAwardProgRecord.get("PROG_ID"));
			dateInfoIn.setPeriodType((String) tbAwardProgRecord.get("PERIOD_TYPE"));
			dateInfoIn.setPeriodDtl((String) tbAwardProgRecord.get("PERIOD_DTL"));
			dateInfoIn.setValidSdate((String) tbAwardProgRecord.get("VALID_SDATE"));
			dateInfoIn.setValidEdate((String) tbAwardProgRecord.get("VALID_EDATE"));
			dateInfoOut.initialDateInfoOut(dateInfoOut);
			String dateOutRCode = dateInfoOut.getRcode();

			boolean checkDateFlag = CampaignChecker.checkDate(dateInfoIn, dateInfoOut, connFromCaller);
			if (!checkDateFlag)
			{
				awardOutput.setAwardContentCnt(0);
				awardOutput.setErrMsg(dateInfoOut.getErrMsg());
				awardOutput.setRcode(dateInfoOut.getRcode());
				return (false);
			}

			if ("FF".equals(dateInfoOut.getRcode()))
			{
				dateInfoOut.setRcode(dateOutRCode);
				continue;
			}

			String tmpString = String.format("check allowed period for this campaign (prog_id = '%s') successfully!!",
					dateInfoIn.getProgId());
			loggerAward.debug(tmpString);

			if (dateInfoOut.getMatchFlag().equals("0"))
			{
				continue;
			}

			tmpString = String.format("this txn is in allowed period for this campaign (prog_id = '%s')!!",
					dateInfoIn.getProgId());
			loggerAward.debug(tmpString);
			loggerAward.debug("CampaignType = " + (String) tbAwardProgRecord.get("CAMPAIGN_TYPE"));

			if ("15".equals((String) tbAwardProgRecord.get("CAMPAIGN_TYPE")))
			{
				loggerAward.debug("This Prog is discount card campaign");
				matchFlag = discAwardHandler.processMatch(awardInput, discAwardOutput, dateInfoOut,
						tbAwardProgRecord, connFromCaller);
				if (matchFlag)
				{
					currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
					currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
				}
				continue;
			}

			// award count limit over the whole valid period
			boolean whoAwardCntAccumulationReachMax = false;
			if (UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_AWARD_CNT").toString()) > 0)
			{
				whoAwardRedeemCntInfo.setProgId((String) tbAwardProgRecord.get("PROG_ID"));
				whoAwardRedeemCntInfo.setProgForWho((String) tbAwardProgRecord.get("PROG_FOR_WHO"));
				whoAwardRedeemCntInfo.setStartDate((String) tbAwardProgRecord.get("VALID_SDATE"));
				whoAwardRedeemCntInfo.setEndDate((String) tbAwardProgRecord.get("VALID_EDATE"));
				if (!Campaign.getWhoAwardCntAccumulation(whoAwardRedeemCntInfo, awardInput, awardOutput, connFromCaller))
				{
					return (false);
				}
				int whoAwardCntAccumulation = whoAwardRedeemCntInfo.getCnt();
				if (whoAwardCntAccumulation < UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_AWARD_CNT").toString()))
				{
					whoAwardCntAccumulationReachMax = false;
				}
				else
				{
					errMsg = String.format("prog for who (%s), (C: card, M:associator, A:account, U:cust) current award count(%d), Prod Id = %s whose period(%s~%s) total max award count (%d)",
							whoAwardRedeemCntInfo.getProgForWho(),
							whoAwardCntAccumulation,
							whoAwardRedeemCntInfo.getProgId(), whoAwardRedeemCntInfo.getStartDate(),
							whoAwardRedeemCntInfo.getEndDate(),
							UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_AWARD_CNT").toString()));
					loggerAward.debug(errMsg);
					whoAwardCntAccumulationReachMax = true;
				}
			}
			tmpString = String.format("whoAwardCntAccumulationReachMax = %s for this campaign (prog_id = '%s')!!",
					whoAwardCntAccumulationReachMax, (String) tbAwardProgRecord.get("PROG_ID"));
			loggerAward.debug(tmpString);

			// award count limit within the current cycle
			boolean whoCycleAwardCntAccumulationReachMax = false;
			if (UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_CYCLE_AWARD_CNT").toString()) > 0
					&& ((String) tbAwardProgRecord.get("PERIOD_TYPE")).charAt(0) == 'C')
			{
				whoAwardRedeemCntInfo.setProgId((String) tbAwardProgRecord.get("PROG_ID"));
				whoAwardRedeemCntInfo.setProgForWho((String) tbAwardProgRecord.get("PROG_FOR_WHO"));
				whoAwardRedeemCntInfo.setStartDate(dateInfoOut.getCycleProgSdate());
				whoAwardRedeemCntInfo.setEndDate(dateInfoOut.getCycleProgEdate());
				if (!Campaign.getWhoAwardCntAccumulation(whoAwardRedeemCntInfo, awardInput, awardOutput, connFromCaller))
				{
					return (false);
				}
				int whoCycleAwardCntAccumulation = whoAwardRedeemCntInfo.getCnt();
				if (whoCycleAwardCntAccumulation < UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_CYCLE_AWARD_CNT").toString()))
				{
					whoCycleAwardCntAccumulationReachMax = false;
				}
				else
				{
					errMsg = String.format("prog for who (%s), (C:card, M:associator, A:account, U:cust) current award count(%d), (Prod Id = %s), whose period(%s~%s) total max award count (%d)",
							whoAwardRedeemCntInfo.getProgForWho(),
							whoCycleAwardCntAccumulation,
							whoAwardRedeemCntInfo.getProgId(), whoAwardRedeemCntInfo.getStartDate(),
							whoAwardRedeemCntInfo.getEndDate(),
							UsefulAPI.stringToInt(tbAwardProgRecord.get("MAX_WHO_CYCLE_AWARD_CNT").toString()));
					loggerAward.debug(errMsg);
					whoCycleAwardCntAccumulationReachMax = true;
				}
			}
			tmpString = String.format("whoCycleAwardCntAccumulationReachMax = %s for this campaign (prog_id = '%s')!!",
					whoCycleAwardCntAccumulationReachMax, (String) tbAwardProgRecord.get("PROG_ID"));
			loggerAward.debug(tmpString);

			awardSqlCmd = String.format(getFieldOfTbAwardProgRule() + "WHERE " + "PROG_ID = '%s' "
					+ (isProgressive ? "order by MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL" : "order by RULE_ID"),
					(String) tbAwardProgRecord.get("PROG_ID"));
			Vector tbAwardProgRuleRecordPool = DbUtil.getInfoListHashMap(awardSqlCmd, connFromCaller);
			ProgForWhoInfo progForWhoInfo = new ProgForWhoInfo();

			if (tbAwardProgRuleRecordPool == null || tbAwardProgRuleRecordPool.size() <= 0)
			{
				loggerAward.debug("Can't find data in TB_AWARD_PROG with PROG_ID " + (String) tbAwardProgRecord.get("PROG_ID"));
				continue;
			}

			for (int j = 0; j < tbAwardProgRuleRecordPool.size(); j++)
			{
				HashMap tbAwardProgRuleRecord = (HashMap) tbAwardProgRuleRecordPool.get(j);
				tbAwardProgRuleInfo = new TbAwardProgRuleInfo();
				tbAwardProgRuleInfo.setProgId((String) tbAwardProgRuleRecord.get("PROG_ID"));
				tbAwardProgRuleInfo.setRuleId((String) tbAwardProgRuleRecord.get("RULE_ID"));
				loggerAward.debug("***********MIN_CAL_UNIT_VAL = " + tbAwardProgRuleRecord.get("MIN_CAL_UNIT_VAL"));
				loggerAward.debug("***********MAX_CAL_UNIT_VAL = " + tbAwardProgRuleRecord.get("MAX_CAL_UNIT_VAL"));
				tbAwardProgRuleInfo.setMinCalUnitVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MIN_CAL_UNIT_VAL").toString()));
				tbAwardProgRuleInfo.setMaxCalUnitVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MAX_CAL_UNIT_VAL").toString()));
				tbAwardProgRuleInfo.setMaxAmount(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MAX_AMOUNT").toString()));
				tbAwardProgRuleInfo.setCalUnit((String) tbAwardProgRuleRecord.get("CAL_UNIT"));
				tbAwardProgRuleInfo.setAmountCntSingle((String) tbAwardProgRuleRecord.get("AMOUNT_CNT_SINGLE"));
				tbAwardProgRuleInfo.setMinAllowCntVal(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MIN_ALLOW_CNT_VAL").toString()));
				tbAwardProgRuleInfo.setFixMultiplePercent((String) tbAwardProgRuleRecord.get("FIX_MULTIPLE_PERCENT"));
				tbAwardProgRuleInfo.setMultipleBasis(UsefulAPI.stringToDouble(tbAwardProgRuleRecord.get("MULTIPLE_BASIS").toString()));
				tbAwardProgRuleInfo.setMaxMultiple(UsefulAPI.stringToInt(tbAwardProgRuleRecord.get("MAX_MULTIPLE").toString()));
				tbAwardProgRuleInfo.setPriority((String) tbAwardProgRuleRecord.get("PRIORITY"));
				tbAwardProgRuleInfo.setProductRange((String) tbAwardProgRuleRecord.get("PRODUCT_RANGE"));
				tbAwardProgRuleInfo.setBonusCarryFlag((String) tbAwardProgRuleRecord.get("BONUS_CARRY_FLAG"));
				tbAwardProgRuleInfo.setTxnVal(0.0);
				tbAwardProgRuleInfo.setAccumulationTxnVal(0.0);
				tbAwardProgRuleInfo.setUsedAccumulationTxnVal(0.0);
				tbAwardProgRuleInfo.setAwardFlag(false);
				tbAwardProgRuleInfo.setAwardMultiple(0);
				tbAwardProgRuleInfo.setProductionMatchFlag(false);
				tbAwardProgRuleInfo.setTbAwardCrdpgProgForWho((String) tbAwardProgRecord.get("PROG_FOR_WHO"));

				progForWhoInfo.setProgForWho(((String) tbAwardProgRecord.get("PROG_FOR_WHO")).toString());
				progForWhoInfo.setProgId(tbAwardProgRuleInfo.getProgId());
				progForWhoInfo.setExpiryDate("");
				progForWhoInfo.setProgForWhoId("");
				if (!Campaign.getProgForWhoIdAndExpiryDate(progForWhoInfo, awardInput, awardOutput))
				{
					return (false);
				}
				tbAwardProgRuleInfo.setTbAwardCrdpgProgForWhoId(progForWhoInfo.getProgForWhoId());
				tbAwardProgRuleInfo.setTbAwardCrdpgExpiryDate(progForWhoInfo.getExpiryDate());
				tbAwardProgRuleInfoList.add(tbAwardProgRuleInfo);
			}
			loggerAward.debug("select and store tb_award_prog_rule ok!!!");

			if (isProgressive && !progRuleValidator(tbAwardProgRuleInfoList))
			{
				loggerAward.debug("progRuleValidator Fail !!");
				continue;
			}

			// calculate the value of the current transaction for each rule
			tmpString = String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime());
			if (UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(tmpString)
					&& UsefulAPI.stringToLong(tmpString) <= UsefulAPI.stringToLong(staticEndDateTime))
			{
				for (int k = 0; k < tbAwardProgRuleInfoList.size(); k++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(k);
					loggerAward.debug(String.format("progId = %s, ruleId = %s, prodRange = %s",
							tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
							tbAwardProgRuleInfo.getProductRange()));

					switch (tbAwardProgRuleInfo.getProductRange().charAt(0))
					{
					case '0':
						matchFlag = true;
						tbAwardProgRuleInfo.setProductionMatchFlag(true);
						break;
					case '1':
						awardSqlCmd = PROG_PRODUCT_COUNT_SQL;
						if (countProgProduct(connFromCaller, tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								allMember, awardInput.getAcquireId(), awardInput.getProdCode()) > 0)
						{
							matchFlag = true;
							tbAwardProgRuleInfo.setProductionMatchFlag(true);
						}
						else
						{
							matchFlag = false;
							tbAwardProgRuleInfo.setProductionMatchFlag(false);
						}
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) PRODUCT_RANGE欄位出現未定義字元 (%s)",
								tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								tbAwardProgRuleInfo.getProductRange());
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3407");
						return (false);
					}

					if (matchFlag)
					{
						switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
						{
						case 'A':
						case 'M':
						case 'a':
						case 'm':
							switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
							{
							case 'A':
								progressiveCalTxnAmt = awardInput.getCreditAuthAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getCreditAuthAmt());
								break;
							case 'B':
								progressiveCalTxnAmt = awardInput.getBonusAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getBonusAmt());
								break;
							case 'Q':
								progressiveCalTxnAmt = awardInput.getProdQty();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getProdQty());
								break;
							case 'R':
								progressiveCalTxnAmt = awardInput.getRefundAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getRefundAmt());
								break;
							case 'T':
								progressiveCalTxnAmt = awardInput.getTransAmt();
								tbAwardProgRuleInfo.setTxnVal(awardInput.getTransAmt());
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getCalUnit());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3405");
								return (false);
							}
							break;
						case 'C':
						case 'F':
						case 'c':
						case 'f':
							switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
							{
							case 'A':
								progressiveCalTxnAmt = awardInput.getCreditAuthAmt();
								if (awardInput.getCreditAuthAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'B':
								progressiveCalTxnAmt = awardInput.getBonusAmt();
								if (awardInput.getBonusAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'Q':
								progressiveCalTxnAmt = awardInput.getProdQty();
								if (awardInput.getProdQty() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'R':
								progressiveCalTxnAmt = awardInput.getRefundAmt();
								if (awardInput.getRefundAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							case 'T':
								progressiveCalTxnAmt = awardInput.getTransAmt();
								if (awardInput.getTransAmt() >= tbAwardProgRuleInfo.getMinAllowCntVal())
									tbAwardProgRuleInfo.setTxnVal(1.0);
								else
									tbAwardProgRuleInfo.setTxnVal(0.0);
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getCalUnit());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3405");
								return (false);
							}
							break;
						case 'P':
						case 'p':
							switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
							{
							case 'Q':
								tbAwardProgRuleInfo.setTxnVal(awardInput.getProdQty());
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getCalUnit());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3405");
								return (false);
							}
							break;
						case 'S':
							tbAwardProgRuleInfo.setTxnVal(0.0);
							break;
						default:
							errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
									tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
									tbAwardProgRuleInfo.getAmountCntSingle());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput.setRcode("3406");
							return (false);
						}
					}
				}
			}
			loggerAward.debug("calculate current amount ok!!  ");

			// add the accumulation kept in TB_AWARD_CRDPG
			if (isProgressive)
			{
				// progressive campaigns keep one accumulation record under RULE_ID '0000'
				awardSqlCmd = CRDPG_ACCUM_SQL;
				Vector tbAwardCrdpgRecordPool = selectCrdpgAccum(connFromCaller,
						tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId(),
						tbAwardProgRuleInfo.getTbAwardCrdpgExpiryDate(),
						tbAwardProgRuleInfo.getProgId(), "0000",
						dateInfoOut.getCycleProgSdate());
				loggerAward.debug(awardSqlCmd);
				if (tbAwardCrdpgRecordPool != null && tbAwardCrdpgRecordPool.size() > 0)
				{
					loggerAward.debug("There is one record in TB_AWARD_CRDPG");
					tbAwardCrdpgRecord = (HashMap) tbAwardCrdpgRecordPool.get(0);
					preAccumVal = UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("ACCUM_VAL").toString());
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
								+ UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("ACCUM_VAL").toString())
								- UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("USED_ACCUM_VAL").toString()));
					}
				}
				else
				{
					loggerAward.debug("There is no record in TB_AWARD_CRDPG");
					preAccumVal = 0.0;
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
					}
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(0);
					String origRuleId = tbAwardProgRuleInfo.getRuleId();
					tbAwardProgRuleInfo.setRuleId("0000");
					insertCrdpgInfo.initialCrdpgInfo(insertCrdpgInfo, tbAwardProgRuleInfo, awardInput, dateInfoOut);
					if (!DBAccessUtil.insertCrdpg(connFromCaller, insertCrdpgInfo, awardOutput))
					{
						return (false);
					}
					tbAwardProgRuleInfo.setRuleId(origRuleId);
				}
			}
			else
			{
				for (int x = 0; x < tbAwardProgRuleInfoList.size(); x++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(x);
					switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
					{
					case 'A':
					case 'C':
					case 'P':
					case 'a':
					case 'c':
					case 'p':
						awardSqlCmd = CRDPG_ACCUM_SQL;
						Vector tbAwardCrdpgRecordPool = selectCrdpgAccum(connFromCaller,
								tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId(),
								tbAwardProgRuleInfo.getTbAwardCrdpgExpiryDate(),
								tbAwardProgRuleInfo.getProgId(),
								tbAwardProgRuleInfo.getRuleId(),
								dateInfoOut.getCycleProgSdate());
						loggerAward.debug(awardSqlCmd);
						if (tbAwardCrdpgRecordPool != null && tbAwardCrdpgRecordPool.size() > 0)
						{
							loggerAward.debug("There is one record in TB_AWARD_CRDPG");
							tbAwardCrdpgRecord = (HashMap) tbAwardCrdpgRecordPool.get(0);
							tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
									+ UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("ACCUM_VAL").toString())
									- UsefulAPI.stringToDouble(tbAwardCrdpgRecord.get("USED_ACCUM_VAL").toString()));
							break;
						}
						loggerAward.debug("There is no record in TB_AWARD_CRDPG");
						preAccumVal = 0.0;
						tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
						insertCrdpgInfo.initialCrdpgInfo(insertCrdpgInfo, tbAwardProgRuleInfo, awardInput, dateInfoOut);
						if (!DBAccessUtil.insertCrdpg(connFromCaller, insertCrdpgInfo, awardOutput))
						{
							return (false);
						}
						break;
					case 'S':
						switch (tbAwardProgRuleInfo.getCalUnit().charAt(0))
						{
						case 'A':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getCreditAuthAmt());
							break;
						case 'B':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getBonusAmt());
							break;
						case 'Q':
							if (tbAwardProgRuleInfo.getProductionMatchFlag())
								tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getProdQty());
							else
								tbAwardProgRuleInfo.setAccumulationTxnVal(0.0);
							break;
						case 'R':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getRefundAmt());
							break;
						case 'T':
							tbAwardProgRuleInfo.setAccumulationTxnVal(awardInput.getTransAmt());
							break;
						default:
							errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位CAL_UNIT出現未定義字元 (%s)",
									tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
									tbAwardProgRuleInfo.getCalUnit());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput.setRcode("3405");
							return (false);
						}
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
								tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								tbAwardProgRuleInfo.getAmountCntSingle());
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3406");
						return (false);
					}
				}
			}
			loggerAward.debug("calculate total accumulation ok!!  ");

			// progressive: find the rule ranges before (rangeL) and after (rangeH) this transaction
			if (isProgressive)
			{
				for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
				{
					TbAwardProgRuleInfo tmpRuleInfo = tbAwardProgRuleInfoList.get(ri);
					if (preAccumVal == 0.0 && tmpRuleInfo.getMinCalUnitVal() > 0.0)
					{
						rangeL = 0;
						break;
					}
					if (tmpRuleInfo.getMinCalUnitVal() <= preAccumVal && preAccumVal < tmpRuleInfo.getMaxCalUnitVal())
					{
						rangeL = ri;
						break;
					}
				}
				for (int ri = rangeL >= 0 ? rangeL : 0; ri < tbAwardProgRuleInfoList.size(); ri++)
				{
					TbAwardProgRuleInfo tmpRuleInfo = tbAwardProgRuleInfoList.get(ri);
					if (tmpRuleInfo.getMinCalUnitVal() <= preAccumVal + tmpRuleInfo.getTxnVal()
							&& preAccumVal + tmpRuleInfo.getTxnVal() < tmpRuleInfo.getMaxCalUnitVal())
					{
						rangeH = ri;
						break;
					}
				}
				if ("F".equals(tbAwardProgRuleInfoList.get(0).getAmountCntSingle()))
				{
					rangeL = rangeH;
				}
				loggerAward.debug("ragngeL = " + rangeL);
				loggerAward.debug("ragngeH = " + rangeH);
				if (rangeH < rangeL)
				{
					loggerAward.debug("get Range Error !!");
					continue;
				}
			}

			if (!customizedCheckAccumulationCondition(awardInput, awardOutput, tbAwardProgRecord,
					tbAwardCrdpgRecord, connFromCaller))
			{
				continue;
			}

			// decide which rules are awarded and their multiples
			if (!whoAwardCntAccumulationReachMax && !whoCycleAwardCntAccumulationReachMax)
			{
				if (isProgressive)
				{
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						if (ri >= rangeL && ri <= rangeH)
						{
							tmpString = String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime());
							if (UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(tmpString)
									&& UsefulAPI.stringToLong(tmpString) <= UsefulAPI.stringToLong(staticEndDateTime))
							{
								tbAwardProgRuleInfo.setAwardFlag(true);
							}
							else
							{
								tbAwardProgRuleInfo.setAwardFlag(false);
							}
							if (tbAwardProgRuleInfo.getMaxAmount() > 0.0
									&& tbAwardProgRuleInfo.getAccumulationTxnVal() > tbAwardProgRuleInfo.getMaxAmount())
							{
								tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxAmount());
							}
							switch (tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0))
							{
							case 'F':
								tbAwardProgRuleInfo.setAwardMultiple(1);
								tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								break;
							case 'M':
								if (rangeL == rangeH && rangeL == 0)
								{
									if ("F".equals(tbAwardProgRuleInfo.getAmountCntSingle()))
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (progressiveCalTxnAmt
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getTxnVal()
												- tbAwardProgRuleInfo.getMinCalUnitVal())
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
								}
								if (rangeL == rangeH)
								{
									if ("F".equals(tbAwardProgRuleInfo.getAmountCntSingle()))
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (progressiveCalTxnAmt
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (tbAwardProgRuleInfo.getTxnVal()
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
								}
								else if (ri == rangeL)
								{
									if (rangeL == 0 && preAccumVal < tbAwardProgRuleInfo.getMinCalUnitVal())
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getTxnVal()
												- tbAwardProgRuleInfo.getMinCalUnitVal())
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getMaxCalUnitVal()
												- preAccumVal)
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
								}
								else if (ri == rangeH)
								{
									tbAwardProgRuleInfo.setAwardMultiple((int) ((preAccumVal
											+ tbAwardProgRuleInfo.getTxnVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal())
											/ tbAwardProgRuleInfo.getMultipleBasis()));
								}
								else
								{
									tbAwardProgRuleInfo.setAwardMultiple((int) ((tbAwardProgRuleInfo.getMaxCalUnitVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal())
											/ tbAwardProgRuleInfo.getMultipleBasis()));
								}
								if (tbAwardProgRuleInfo.getMaxMultiple() > 0
										&& tbAwardProgRuleInfo.getAwardMultiple() > tbAwardProgRuleInfo.getMaxMultiple())
								{
									tbAwardProgRuleInfo.setAwardMultiple(tbAwardProgRuleInfo.getMaxMultiple());
								}
								tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								break;
							case 'P':
								if (rangeL == rangeH && rangeL == 0)
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal());
								}
								else if (rangeL == rangeH)
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								}
								else if (ri == rangeL)
								{
									if (rangeL == 0 && preAccumVal < tbAwardProgRuleInfo.getMinCalUnitVal())
									{
										tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal()
												- tbAwardProgRuleInfo.getMinCalUnitVal());
									}
									else
									{
										tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxCalUnitVal()
												- preAccumVal);
									}
								}
								else if (ri == rangeH)
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(preAccumVal
											+ tbAwardProgRuleInfo.getTxnVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal());
								}
								else
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxCalUnitVal()
											- tbAwardProgRuleInfo.getMinCalUnitVal());
								}
								tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT欄位出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getFixMultiplePercent());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3408");
								return (false);
							}
						}
						else
						{
							tbAwardProgRuleInfo.setAwardFlag(false);
						}
					}
				}
				else
				{
					for (int y = 0; y < tbAwardProgRuleInfoList.size(); y++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(y);
						loggerAward.debug("************tb_Award_Prog_Rule_Info.MinCalUnitVal = " + tbAwardProgRuleInfo.getMinCalUnitVal());
						loggerAward.debug("************tb_Award_Prog_Rule_Info.MaxCalUnitVal = " + tbAwardProgRuleInfo.getMaxCalUnitVal());
						loggerAward.debug("************Total AccumulationTxnVal = " + tbAwardProgRuleInfo.getAccumulationTxnVal());
						if (tbAwardProgRuleInfo.getMinCalUnitVal() <= tbAwardProgRuleInfo.getAccumulationTxnVal()
								&& tbAwardProgRuleInfo.getAccumulationTxnVal() <= tbAwardProgRuleInfo.getMaxCalUnitVal())
						{
							switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
							{
							case 'A':
							case 'C':
							case 'P':
							case 'a':
							case 'c':
							case 'p':
								tmpString = String.format("%s%s", awardInput.getTransDate(), awardInput.getTransTime());
								if (UsefulAPI.stringToLong(staticStartDateTime) <= UsefulAPI.stringToLong(tmpString)
										&& UsefulAPI.stringToLong(tmpString) <= UsefulAPI.stringToLong(staticEndDateTime))
								{
									tbAwardProgRuleInfo.setAwardFlag(true);
								}
								else
								{
									tbAwardProgRuleInfo.setAwardFlag(false);
								}
								break;
							case 'S':
								tbAwardProgRuleInfo.setAwardFlag(true);
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getAmountCntSingle());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3406");
								return (false);
							}

							if (tbAwardProgRuleInfo.getAwardFlag())
							{
								if (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'a'
										|| tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'c')
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getTxnVal());
								}
								if (tbAwardProgRuleInfo.getMaxAmount() > 0.0
										&& tbAwardProgRuleInfo.getAccumulationTxnVal() > tbAwardProgRuleInfo.getMaxAmount())
								{
									tbAwardProgRuleInfo.setAccumulationTxnVal(tbAwardProgRuleInfo.getMaxAmount());
								}
								switch (tbAwardProgRuleInfo.getFixMultiplePercent().charAt(0))
								{
								case 'F':
									tbAwardProgRuleInfo.setAwardMultiple(1);
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getAccumulationTxnVal());
									break;
								case 'M':
									if (tbAwardProgRuleInfo.getMaxMultiple() <= 0)
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (tbAwardProgRuleInfo.getAccumulationTxnVal()
												/ tbAwardProgRuleInfo.getMultipleBasis()));
									}
									else
									{
										tbAwardProgRuleInfo.setAwardMultiple((int) (tbAwardProgRuleInfo.getAccumulationTxnVal()
												/ tbAwardProgRuleInfo.getMultipleBasis()));
										if (tbAwardProgRuleInfo.getAwardMultiple() > tbAwardProgRuleInfo.getMaxMultiple())
										{
											tbAwardProgRuleInfo.setAwardMultiple(tbAwardProgRuleInfo.getMaxMultiple());
										}
									}
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getMultipleBasis()
											* tbAwardProgRuleInfo.getAwardMultiple());
									break;
								case 'P':
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(tbAwardProgRuleInfo.getAccumulationTxnVal());
									break;
								default:
									errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT欄位出現未定義字元 (%s)",
											tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
											tbAwardProgRuleInfo.getFixMultiplePercent());
									awardOutput.setErrMsg(errMsg);
									loggerAward.error(errMsg);
									awardOutput.setRcode("3408");
									return (false);
								}
								if (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'a'
										|| tbAwardProgRuleInfo.getAmountCntSingle().charAt(0) == 'c')
								{
									tbAwardProgRuleInfo.setUsedAccumulationTxnVal(0.0);
								}
							}
						}
						else
						{
							tbAwardProgRuleInfo.setAwardFlag(false);
							loggerAward.debug("total accumulation not allowed !!! ");
						}
					}
				}
			}

			loggerAward.debug("total prog rule = " + tbAwardProgRuleInfoList.size());

			switch (((String) tbAwardProgRecord.get("RULE_RELATION")).charAt(0))
			{
			case 'A':
				matchFlag = true;
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					if (!tbAwardProgRuleInfo.getAwardFlag() || !tbAwardProgRuleInfo.getProductionMatchFlag())
					{
						matchFlag = false;
						loggerAward.debug("[AND RELATION] campaign not matched!! ");
						break;
					}
				}
				loggerAward.debug("play lottery ok and match Flag = " + matchFlag + " !! ");
				if (matchFlag)
				{
					switch (((String) tbAwardProgRecord.get("LOTTERY_RANGE")).charAt(0))
					{
					case '0':
						matchFlag = true;
						break;
					case '1':
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgRecord, dateInfoOut, awardInput);
						if (checkLottery(connFromCaller, lotteryInfo, awardOutput))
							matchFlag = true;
						else
							matchFlag = false;
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) LOTTERY_RANGE欄位出現未定義字元 (%s)",
								(String) tbAwardProgRecord.get("PROG_ID"),
								(String) tbAwardProgRecord.get("LOTTERY_RANGE"));
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3409");
						return (false);
					}
				}
				loggerAward.debug("play lottery ok!! ");

				if (matchFlag)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(0);
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
					if (!getBonus(connFromCaller, dateInfoOut, tbAwardProgRecord, tbAwardProgRuleInfo, awardInput,
							awardOutput, tbAwardProgRuleContentInfoList))
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of  getBonus fail !!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						continue;
					}
					loggerAward.debug("[AND RELATION] campaign matched and get bonus ok!! ");

					if (tbAwardProgRuleContentInfoList.size() > 0)
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you bonus!!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
						currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
						int tbAwardProgRuleContentInfoListSize = tbAwardProgRuleContentInfoList.size() - 1;

						switch (awardInput.getNeedModifyCampaignTable().charAt(0))
						{
						case '0':
						case '2':
						{
							PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
							initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
									awardInput, tbAwardProgRecord);
							try
							{
								if (awardInput.getNeedModifyCampaignTable().charAt(0) == '0')
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '0', awardPbnldInfo);
								else
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '2', awardPbnldInfo);
							}
							catch (SQLException e)
							{
								awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
								awardOutput.setRcode(awardPbnldInfo.getRcode());
								throw e;
							}
							break;
						}
						case '1':
							for (; tbAwardProgRuleContentInfoListSize >= 0; tbAwardProgRuleContentInfoListSize--)
							{
								PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
								initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
										awardInput, tbAwardProgRecord);
								try
								{
									DBAccessUtil.insertPbnld(tbAwardPbnldInfo, connFromCaller, awardPbnldInfo);
									TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo.getBonusId(), connFromCaller);
									if (awardInput.getCalledBy().equals("L") && !tbBonusInfo.getBonusType().equals("H"))
									{
										tbAwardProgRuleContentInfoList.remove(tbAwardProgRuleContentInfoListSize);
									}
								}
								catch (SQLException e)
								{
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						default:
							break;
						}

						if (tbAwardProgRuleContentInfoList.size() > 0
								&& UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_STIME").toString()))
								<= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								&& UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								<= UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_EDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_ETIME").toString())))
						{
							AwardContent awardContent = new AwardContent();
							awardContent.setProgId(tbAwardProgRuleInfo.getProgId());
							awardContent.setRuleId(tbAwardProgRuleInfo.getRuleId());
							awardContent.setPointCouponCnt(tbAwardProgRuleContentInfoList.size());
							awardContent.setPointCouponList(tbAwardProgRuleContentInfoList);
							awardOutput.getAwardContentList().add(awardContent);
							String promoMsg = (String) tbAwardProgRecord.get("PROMOTION_MSG");
							if (promoMsg != null && promoMsg.length() > 0)
							{
								awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + promoMsg);
							}
						}

						for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
						{
							tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
							switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
							{
							case 'A':
							case 'C':
							case 'P':
							case 'a':
							case 'c':
							case 'p':
								updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
								if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
								{
									return (false);
								}
								accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
								if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
								{
									return (false);
								}
								break;
							case 'S':
								break;
							default:
								errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
										tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
										tbAwardProgRuleInfo.getAmountCntSingle());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3406");
								return (false);
							}
						}
						loggerAward.debug("[AND RELATION] processing ok!! ");
						continue;
					}
					tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!",
							tbAwardProgRecord.get("PROG_ID"));
					loggerAward.info(tmpString);
					continue;
				}

				loggerAward.debug("[AND RELATION] campaign not matched!! ");
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
					{
					case 'A':
					case 'C':
					case 'P':
					case 'a':
					case 'c':
					case 'p':
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
						{
							return (false);
						}
						accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
						{
							return (false);
						}
						break;
					case 'S':
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
								tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
								tbAwardProgRuleInfo.getAmountCntSingle());
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3406");
						return (false);
					}
				}
				continue;

			case 'C':
			{
				loggerAward.debug("start to play lottery!! ");
				if (matchFlag)
				{
					switch (((String) tbAwardProgRecord.get("LOTTERY_RANGE")).charAt(0))
					{
					case '0':
						matchFlag = true;
						break;
					case '1':
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgRecord, dateInfoOut, awardInput);
						if (checkLottery(connFromCaller, lotteryInfo, awardOutput))
							matchFlag = true;
						else
							matchFlag = false;
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) LOTTERY_RANGE欄位出現未定義字元 (%s)",
								(String) tbAwardProgRecord.get("PROG_ID"),
								(String) tbAwardProgRecord.get("LOTTERY_RANGE"));
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3409");
						return (false);
					}
				}
				loggerAward.debug("play lottery ok and match Flag = " + matchFlag + " !! ");

				if (matchFlag && rangeL >= 0 && rangeH >= 0)
				{
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
					boolean getBonusFail = false;
					for (int ri = 0; ri < tbAwardProgRuleInfoList.size(); ri++)
					{
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(ri);
						if (tbAwardProgRuleInfo.getAwardFlag())
						{
							boolean swapTxnVal = false;
							double swapAccuTxnAmt = 0.0;
							if ("F".equals(tbAwardProgRuleInfo.getAmountCntSingle()))
							{
								swapTxnVal = true;
								swapAccuTxnAmt = tbAwardProgRuleInfo.getAccumulationTxnVal();
								tbAwardProgRuleInfo.setAccumulationTxnVal(progressiveCalTxnAmt);
							}
							if (!getBonus(connFromCaller, dateInfoOut, tbAwardProgRecord, tbAwardProgRuleInfo,
									awardInput, awardOutput, tbAwardProgRuleContentInfoList))
							{
								tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of  getBonus fail !!",
										tbAwardProgRecord.get("PROG_ID"));
								loggerAward.info(tmpString);
								getBonusFail = true;
								break;
							}
							loggerAward.debug("[C RELATION] Rule " + tbAwardProgRuleInfo.getRuleId() + " Match and get bonus OK !!");
							if (swapTxnVal)
							{
								tbAwardProgRuleInfo.setAccumulationTxnVal(swapAccuTxnAmt);
							}
						}
						else
						{
							loggerAward.debug("[C RELATION] Rule " + tbAwardProgRuleInfo.getRuleId() + " Not Match !");
						}
					}
					if (getBonusFail)
					{
						tbAwardProgRuleContentInfoList.clear();
					}

					if (tbAwardProgRuleContentInfoList.size() > 0)
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you bonus!!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
						currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
						loggerAward.debug("[C RELATION] Start Insert PBNLD ");

						// merge rewards with the same id and period
						HashMap<String, PointCoupon> mergedReward = new HashMap<String, PointCoupon>();
						for (int rc = 0; rc < tbAwardProgRuleContentInfoList.size(); rc++)
						{
							PointCoupon pcTmp = tbAwardProgRuleContentInfoList.get(rc);
							if (pcTmp != null)
							{
								String key = String.valueOf(pcTmp.getId()) + pcTmp.getStartDate() + pcTmp.getEndDate();
								PointCoupon pcExist = mergedReward.get(key);
								if (pcExist != null)
								{
									pcExist.setQty(pcExist.getQty() + pcTmp.getQty());
								}
								else
								{
									mergedReward.put(key, pcTmp);
								}
							}
						}
						int numMergedReward = mergedReward.size();

						switch (awardInput.getNeedModifyCampaignTable().charAt(0))
						{
						case '0':
						case '2':
						{
							PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(numMergedReward - 1);
							initialAwardPbnldInfo(tbAwardPbnldInfo, dateInfoOut, pointCoupon, awardInput, tbAwardProgRecord);
							try
							{
								if (awardInput.getNeedModifyCampaignTable().charAt(0) == '0')
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '0', awardPbnldInfo);
								else
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '2', awardPbnldInfo);
							}
							catch (SQLException e)
							{
								awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
								awardOutput.setRcode(awardPbnldInfo.getRcode());
								throw e;
							}
							break;
						}
						case '1':
						{
							Iterator<String> rewardIterator = mergedReward.keySet().iterator();
							while (rewardIterator.hasNext())
							{
								String rKey = rewardIterator.next();
								PointCoupon pointCoupon = mergedReward.get(rKey);
								initialAwardPbnldInfo(tbAwardPbnldInfo, dateInfoOut, pointCoupon, awardInput, tbAwardProgRecord);
								try
								{
									DBAccessUtil.insertPbnld(tbAwardPbnldInfo, connFromCaller, awardPbnldInfo);
									TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo.getBonusId(), connFromCaller);
									if (awardInput.getCalledBy().equals("L") && !tbBonusInfo.getBonusType().equals("H"))
									{
										rewardIterator.remove();
									}
								}
								catch (SQLException e)
								{
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						}
						default:
							break;
						}

						numMergedReward = mergedReward.size();
						if (numMergedReward > 0
								&& UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_STIME").toString()))
								<= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								&& UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								<= UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_EDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_ETIME").toString())))
						{
							// group the rewards by prog id and rule id
							HashMap<String, AwardContent> acHashMap = new HashMap<String, AwardContent>();
							Iterator<PointCoupon> pcIterator = mergedReward.values().iterator();
							while (pcIterator.hasNext())
							{
								PointCoupon tmpPc = pcIterator.next();
								String acKey = String.valueOf(tmpPc.getProgId()) + tmpPc.getRuleId();
								AwardContent tmpAC = acHashMap.get(acKey);
								if (tmpAC != null)
								{
									tmpAC.setPointCouponCnt(tmpAC.getPointCouponCnt() + 1);
									tmpAC.getPointCouponList().add(tmpPc);
									continue;
								}
								AwardContent newAC = new AwardContent();
								newAC.setProgId(tmpPc.getProgId());
								newAC.setRuleId(tmpPc.getRuleId());
								newAC.setPointCouponCnt(1);
								LinkedList<PointCoupon> newRewardList = new LinkedList<PointCoupon>();
								newRewardList.add(tmpPc);
								newAC.setPointCouponList(newRewardList);
								acHashMap.put(acKey, newAC);
							}
							Iterator<AwardContent> acIterator = acHashMap.values().iterator();
							while (acIterator.hasNext())
							{
								awardOutput.getAwardContentList().add(acIterator.next());
							}
							String promoMsg = (String) tbAwardProgRecord.get("PROMOTION_MSG");
							if (promoMsg != null && promoMsg.length() > 0)
							{
								awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + promoMsg);
							}
						}

						loggerAward.debug("[C RELATION] matain ACCPG and CRDPG ");
						tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(rangeL);
						String origRuleId = tbAwardProgRuleInfo.getRuleId();
						tbAwardProgRuleInfo.setRuleId("0000");
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
						{
							return (false);
						}
						accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
						{
							return (false);
						}
						tbAwardProgRuleInfo.setRuleId(origRuleId);
						loggerAward.debug("[C RELATION] processing ok ");
						continue;
					}
					tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!",
							tbAwardProgRecord.get("PROG_ID"));
					loggerAward.info(tmpString);
					continue;
				}

				loggerAward.debug("[C RELATION] campaign not matched!! ");
				if (rangeL < 0)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(0);
				}
				else
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(rangeL);
				}
				String origRuleId = tbAwardProgRuleInfo.getRuleId();
				tbAwardProgRuleInfo.setRuleId("0000");
				updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
				if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
				{
					return (false);
				}
				accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
				if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
				{
					return (false);
				}
				tbAwardProgRuleInfo.setRuleId(origRuleId);
				continue;
			}

			case 'O':
				matchFlag = false;
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					loggerAward.debug("rule index " + (z + 1));
					loggerAward.debug("getAwardFlag =  " + tbAwardProgRuleInfo.getAwardFlag());
					loggerAward.debug("getProductionMatchFlag =  " + tbAwardProgRuleInfo.getProductionMatchFlag());
					if (tbAwardProgRuleInfo.getAwardFlag() && tbAwardProgRuleInfo.getProductionMatchFlag())
					{
						matchFlag = true;
						loggerAward.debug("[OR RELATION] one tb_award_prog_rule matched!! ");
						break;
					}
				}
				loggerAward.debug("start to play lottery!! ");
				if (matchFlag)
				{
					switch (((String) tbAwardProgRecord.get("LOTTERY_RANGE")).charAt(0))
					{
					case '0':
						matchFlag = true;
						break;
					case '1':
						lotteryInfo.initialLotteryInfo(lotteryInfo, tbAwardProgRecord, dateInfoOut, awardInput);
						if (checkLottery(connFromCaller, lotteryInfo, awardOutput))
							matchFlag = true;
						else
							matchFlag = false;
						break;
					default:
						errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) LOTTERY_RANGE欄位出現未定義字元 (%s)",
								(String) tbAwardProgRecord.get("PROG_ID"),
								(String) tbAwardProgRecord.get("LOTTERY_RANGE"));
						awardOutput.setErrMsg(errMsg);
						loggerAward.error(errMsg);
						awardOutput.setRcode("3409");
						return (false);
					}
				}
				loggerAward.debug("play lottery ok and match Flag = " + matchFlag + " !! ");

				if (matchFlag)
				{
					LinkedList<PointCoupon> tbAwardProgRuleContentInfoList = new LinkedList<PointCoupon>();
					if (!getBonus(connFromCaller, dateInfoOut, tbAwardProgRecord, tbAwardProgRuleInfo, awardInput,
							awardOutput, tbAwardProgRuleContentInfoList))
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of  getBonus fail !!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						continue;
					}
					loggerAward.debug("[OR RELATION] campaign matched and get bonus ok!! ");

					if (tbAwardProgRuleContentInfoList.size() > 0)
					{
						tmpString = String.format("=======>This campaign (prog_id = '%s') gives you bonus!!",
								tbAwardProgRecord.get("PROG_ID"));
						loggerAward.info(tmpString);
						currentTbAwardProgAllOnly = (String) tbAwardProgRecord.get("ALL_ONLY");
						currentTbAwardProgOnlyPriority = UsefulAPI.stringToInt(tbAwardProgRecord.get("ONLY_PRIORITY").toString());
						int tbAwardProgRuleContentInfoListSize = tbAwardProgRuleContentInfoList.size() - 1;

						switch (awardInput.getNeedModifyCampaignTable().charAt(0))
						{
						case '0':
						case '2':
						{
							PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
							initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
									awardInput, tbAwardProgRecord);
							try
							{
								if (awardInput.getNeedModifyCampaignTable().charAt(0) == '0')
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '0', awardPbnldInfo);
								else
									DBAccessUtil.insertPbnldNegativeOrInquiry(connFromCaller, tbAwardPbnldInfo, '2', awardPbnldInfo);
							}
							catch (SQLException e)
							{
								awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
								awardOutput.setRcode(awardPbnldInfo.getRcode());
								throw e;
							}
							break;
						}
						case '1':
							for (; tbAwardProgRuleContentInfoListSize >= 0; tbAwardProgRuleContentInfoListSize--)
							{
								PointCoupon pointCoupon = tbAwardProgRuleContentInfoList.get(tbAwardProgRuleContentInfoListSize);
								initialAwardPbnldInfo(tbAwardPbnldInfo, tbAwardProgRuleInfo, dateInfoOut, pointCoupon,
										awardInput, tbAwardProgRecord);
								try
								{
									DBAccessUtil.insertPbnld(tbAwardPbnldInfo, connFromCaller, awardPbnldInfo);
									TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(tbAwardPbnldInfo.getBonusId(), connFromCaller);
									if (awardInput.getCalledBy().equals("L") && !tbBonusInfo.getBonusType().equals("H"))
									{
										tbAwardProgRuleContentInfoList.remove(tbAwardProgRuleContentInfoListSize);
									}
								}
								catch (SQLException e)
								{
									awardOutput.setErrMsg(awardPbnldInfo.getErrMsg());
									awardOutput.setRcode(awardPbnldInfo.getRcode());
									throw e;
								}
							}
							break;
						default:
							break;
						}

						if (tbAwardProgRuleContentInfoList.size() > 0
								&& UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_SDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_STIME").toString()))
								<= UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								&& UsefulAPI.stringToLong(awardInput.getTransDate().concat(awardInput.getTransTime()))
								<= UsefulAPI.stringToLong(tbAwardProgRecord.get("AWARD_EDATE").toString()
										.concat(tbAwardProgRecord.get("AWARD_ETIME").toString())))
						{
							AwardContent awardContent = new AwardContent();
							awardContent.setProgId(tbAwardProgRuleInfo.getProgId());
							awardContent.setRuleId(tbAwardProgRuleInfo.getRuleId());
							awardContent.setPointCouponCnt(tbAwardProgRuleContentInfoList.size());
							awardContent.setPointCouponList(tbAwardProgRuleContentInfoList);
							awardOutput.getAwardContentList().add(awardContent);
							String promoMsg = (String) tbAwardProgRecord.get("PROMOTION_MSG");
							if (promoMsg != null && promoMsg.length() > 0)
							{
								awardOutput.setPromotionMsg(awardOutput.getPromotionMsg() + ";" + promoMsg);
							}
						}

						switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
						{
						case 'A':
						case 'C':
						case 'P':
						case 'a':
						case 'c':
						case 'p':
							updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
							if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
							{
								return (false);
							}
							accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
							if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
							{
								return (false);
							}
							break;
						case 'S':
							break;
						default:
							errMsg = String.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位AMOUNT_CNT_SINGLE出現未定義字元 (%s)",
									tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId(),
									tbAwardProgRuleInfo.getAmountCntSingle());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput.setRcode("3406");
							return (false);
						}
						loggerAward.debug("[OR RELATION] processing ok ");
						continue;
					}
					tmpString = String.format("=======>This campaign (prog_id = '%s') gives you nothing because of BONUS EDATE EXPIRED OR reaching max quantity, please check TB_AWARD_PROG_QTY_LIMIT !!",
							tbAwardProgRecord.get("PROG_ID"));
					loggerAward.info(tmpString);
					continue;
				}

				loggerAward.debug("[OR RELATION] campaign not matched!! ");
				for (int z = 0; z < tbAwardProgRuleInfoList.size(); z++)
				{
					tbAwardProgRuleInfo = tbAwardProgRuleInfoList.get(z);
					switch (tbAwardProgRuleInfo.getAmountCntSingle().charAt(0))
					{
					case 'A':
					case 'C':
					case 'P':
					case 'a':
					case 'c':
					case 'p':
						updateCrdpgInfo.initialUpdateCrdpgInfo(updateCrdpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.updateCrdpg(connFromCaller, updateCrdpgInfo, awardOutput))
						{
							return (false);
						}
						accpgInfo.initialAccpgInfo(accpgInfo, tbAwardProgRuleInfo, dateInfoOut, awardInput);
						if (!DBAccessUtil.insertAccpg(connFromCaller, accpgInfo, awardOutput))
						{
							return (false);
						}
						break;
					default:
						break;
					}
				}
				continue;

			default:
				errMsg = String.format("TB_AWARD_PROG (PROG_ID =%s) 欄位RULE_RELATION出現未定義字元 (%s)",
						tbAwardProgRuleInfo.getProgId(),
						tbAwardProgRecord.get("RULE_RELATION"));
				awardOutput.setErrMsg(errMsg);
				loggerAward.error(errMsg);
				awardOutput.setRcode("3411");
				return (false);
			}
		}

		discAwardHandler.processFinishMatch(awardInput, awardOutput, discAwardOutput, connFromCaller);

		if (awardInput.getTransFrom().equals("O")
				&& !DBAccessUtil.getPbnld(connFromCaller, awardInput, awardOutput, customizedGetPbnldSetDwAcqBin(awardInput)))
		{
			return (false);
		}

		awardOutput.setAwardContentCnt(awardOutput.getAwardContentList().size());
		awardOutput.setRcode("0000");
		return (true);
	}

	public String customizedGetPbnldSetDwAcqBin(AwardInput awardInput)
	{
		return "";
	}

	private int countProgProduct(Connection conn, String progId, String ruleId, String memId,
			String acquireId, String prodCode) throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(PROG_PRODUCT_COUNT_SQL);
			stmt.setString(1, progId);
			stmt.setString(2, ruleId);
			stmt.setString(3, memId);
			stmt.setString(4, acquireId);
			stmt.setString(5, prodCode);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	private Vector selectCrdpgAccum(Connection conn, String progForWhoId, String expiryDate, String progId,
			String ruleId, String serno) throws SQLException
	{
		Vector result = new Vector();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(CRDPG_ACCUM_SQL);
			stmt.setString(1, progForWhoId);
			stmt.setString(2, expiryDate);
			stmt.setString(3, progId);
			stmt.setString(4, ruleId);
			stmt.setString(5, serno);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				HashMap row = new HashMap();
				row.put("ACCUM_VAL", rs.getString("ACCUM_VAL"));
				row.put("USED_ACCUM_VAL", rs.getString("USED_ACCUM_VAL"));
				result.add(row);
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		return result;
	}

	protected boolean customizedCheckAccumulationCondition(AwardInput awardInput, 
			                                             AwardOutput awardOutput,
			                                             HashMap tbAwardProgRecord,
			                                             HashMap tbAwardCrdpgRecord,
			                                             Connection connFromCaller )
	{
		return (true);
	}

	public String customizedTB_AWARD_PROG_RULE_CONTENT_FIELD()
	{
		String emptyString = "";
		return emptyString;
	}

	public String customizedTB_AWARD_PROG_FIELD()
	{
		String emptyString = "";
		return emptyString;
	}
	
	public void customizedInitialPointSdateEdateInfo(AwardInput awardInput, SdateEdateInfo pointSdateEdateInfo, 
			                                         HashMap tbAwardprgRuleContentrecord)
	{
		pointSdateEdateInfo.setTbPeculiarBaseSdateExist(true);
	}

	public void customizedInitialCouponSdateEdateInfo(AwardInput awardInput, SdateEdateInfo couponSdateEdateInfo, 
								                      HashMap tbAwardprgRuleContentrecord)
	{
		couponSdateEdateInfo.setTbPeculiarBaseSdateExist(true);
	}

	public void customizedInsertDB(SdateEdateInfo sdateEdateInfo, Connection connFromCaller,
			                       AwardOutput awardOutput) throws SQLException
	{
		return;
	}
}
