package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * Computes the bonus items for one award rule, applies the quantity limits and writes the
 * accumulation and reach-max updates.
 */
public class Award extends Campaign {
	static Logger loggerAward = Logger.getLogger(Award.class);
	public static DBService dbs = DBService.getDBService();
	// 記錄錯誤訊息
	public String errMsg = null;

	// 取得該規則的點數或優惠券資訊，可能有多筆，所以放到tbAwardProgRuleContentInfoList中回傳
	protected boolean getBonus(Connection connFromCaller, DateInfoOut dateInfoOut, HashMap tbAwardProgRecord, TbAwardProgRuleInfo tbAwardProgRuleInfo, AwardInput awardInput, AwardOutput awardOutput, LinkedList<PointCoupon> tbAwardProgRuleContentInfoList)
			throws SQLException {
		// 計算回饋的起迄日
		SdateEdateInfo sdateEdateInfo = new SdateEdateInfo(); 
		// 紀錄依成數計算出的Bonus數量
		double tmpQty = 0;
		// 紀錄目前活動對象回饋點數或優惠券數量
		double	whoCurrentQty = 0, whoMaxQty = 0, diffBetweenWhoMaxQtyAndWhoCurrentQty = 0;
		// 紀錄該週期目前活動對象回饋點數或優惠券數量
		double	cycleWhoCurrentQty = 0, cycleWhoMaxQty = 0, diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = 0;
		// 紀錄目前Bonus回饋的數量
		double	currentQty = 0, maxQty = 0, diffBetweenMaxQtyAndCurrentQty = 0;
		// 紀錄該週期目前Bonus回饋的數量
		double	cycleCurrentQty = 0, cycleMaxQty = 0, diffBetweenCycleMaxQtyAndCycleCurrentQty = 0;
		// 紀錄單筆或整個活動或每次活動回饋的 Bonus最大的數量
		double eachMaxQty = 0;
		// 取得TB_AWARD_PROG_RULE_CONT
		// Vector所存放的是HashMap
		sqlCmd = String.format(
				new StringBuilder()
				.append("select PROG_ID, RULE_ID, SERNO, BONUS_ID, BONUS_SDATE_DEFINE, BONUS_EDATE_DEFINE, BONUS_QTY, AMT_PERCENT,  CYCLE_MONTH  ")
				.append(customizedTB_AWARD_PROG_RULE_CONTENT_FIELD())
				.append("from TB_AWARD_PROG_RULE_CONT ")
				.append("where ")
				.append("PROG_ID ='%s' and ")
				.append("RULE_ID = '%s'")
				.toString()
				, tbAwardProgRuleInfo.getProgId(), tbAwardProgRuleInfo.getRuleId());
		// Each row is one content item of the rule; each is handled on its own and may add one
		// PointCoupon to the caller's list.
		Vector tbAwardProgRuleContentRecordPool = DbUtil.getInfoListHashMap(
				sqlCmd.toString(), connFromCaller);
		// 該規則內的各個回饋項目(即規則內容)
		HashMap tbAwardProgRuleContentRecord = null;
		// TB_AWARD_PROG_QTY_LIMIT
		HashMap tbAwardProgQtyLimitRecord = null;
		// 活動對象回饋Bonus的累積記錄
		WhoAwardQtyAccumulationInfo whoAwardQtyAccumulationInfo = new WhoAwardQtyAccumulationInfo();
		// bonus累計記錄(TB_AWARD_PROG_QTY_ACCU)
		AwardQtyAccumulationInfo awardQtyAccumulationInfo = new AwardQtyAccumulationInfo();
		// 紀錄tbAwardProgRuleContentRecordPool中的筆數 		
		// 先檢查tbAwardProgRuleContentRecordPool是否為null
		int numProgRule =0; 
		// A null result counts as no content rows; the method then returns true with nothing
		// added.
		if (tbAwardProgRuleContentRecordPool==null) 
			numProgRule =0;
		else 
			numProgRule = tbAwardProgRuleContentRecordPool.size();
		// 執行回饋項目每一筆的點數或優惠券資料處理與寫入
		for (int p = 0; p < numProgRule; p++) {
			tbAwardProgRuleContentRecord = (HashMap) tbAwardProgRuleContentRecordPool
					.get(p);
			// 每一筆回饋項目處理前，先將差異值與目前數量歸零
			diffBetweenWhoMaxQtyAndWhoCurrentQty = 0;
			diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = 0;
			diffBetweenMaxQtyAndCurrentQty = 0;
			diffBetweenCycleMaxQtyAndCycleCurrentQty = 0;
			currentQty = 0;
			cycleCurrentQty = 0;

			// 取得TB_AWARD_PROG_QTY_LIMIT 判斷回饋Bonus的上限
			sqlCmd = String.format("select MAX_QTY, REACH_MAX_FLAG, CYCLE_MAX_QTY, WHO_MAX_QTY, CYCLE_WHO_MAX_QTY, EACH_MAX_QTY from TB_AWARD_PROG_QTY_LIMIT where PROG_ID = '%s' and BONUS_ID = '%s' ",
					(String) tbAwardProgRuleContentRecord.get("PROG_ID"), (String) tbAwardProgRuleContentRecord.get("BONUS_ID")); 
			loggerAward.debug("select TB_AWARD_PROG_QTY_LIMIT sql string "
					+ sqlCmd);

			// 與tb_prog_qty_accu相關欄位
			String progId = null,serno = null;	
			// 考慮crdpg與eem
			if (awardInput.getCalledBy().equals("L")==false) {
				// Limits are read only when calledBy is not "L". For "L" no limit row is loaded,
				// progId and serno stay null, and cycleMaxQty and maxQty stay 0, so none of the
				// caps below apply and no accumulation or reach-max flag is written.
				Vector tbAwardProgQtyLimitRecordPool = DbUtil.getInfoListHashMap(
						sqlCmd.toString(), connFromCaller);
				// Check exception，理論上 QTY_LIMIT一定要設一筆, 如果沒設，就略過該筆設定
				if (tbAwardProgQtyLimitRecordPool == null
						|| tbAwardProgQtyLimitRecordPool.size() == 0) {
					loggerAward
							.error(new StringBuilder()
									.append("TB_AWARD_PROG_QTY_LIMIT must has one record for PROG_ID = ")
									.append((String) tbAwardProgRuleContentRecord.get("PROG_ID"))
									.append(" !!").toString());
					// Without a limit row the bonus is skipped, not awarded without limits.
					continue;
				}
				tbAwardProgQtyLimitRecord = (HashMap) tbAwardProgQtyLimitRecordPool
						.get(0);
				
				cycleMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_MAX_QTY").toString());
			// 檢查該週期內是否已經有回過一次活動期間回饋上限, 如果已經回饋過，就略過不在回饋
				progId = (String) tbAwardProgRuleContentRecord.get("PROG_ID");
				// The cycle start date serves as serno; the same key is used for the cycle
				// accumulation read and update and for the cycle reach-max flag below.
				serno = dateInfoOut.getCycleProgSdate();
				String bonusId = (String) tbAwardProgRuleContentRecord.get("BONUS_ID");
				boolean cycleReachMaxFlag = UsefulAPI.getTbProgQtyAccuCycleReachMaxFlag(progId,serno, bonusId, connFromCaller);
				// 該週期內已經有回過一次回饋上限，或活動期間回饋上限，就不在回饋，直接處理下一個
				if (tbAwardProgQtyLimitRecord.get("REACH_MAX_FLAG").toString()
						.equals("1") || cycleReachMaxFlag) {
					continue;
				}
	
				// 檢查該活動對象，於該週期的回饋點數或優惠券數量是否已大於等於"cycle WHO MAX QTY"，若>=，就略過此設定，
				// 並印錯誤資訊。
				cycleWhoMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("CYCLE_WHO_MAX_QTY").toString());
	
				// 檢查對象回饋是否有設定週期內的最大的回饋上限，如有則要把該設定回饋的數量，儲存於成cycleWhoMaxQty
				if (tbAwardProgRecord.get("PERIOD_TYPE").toString().equals("C")
						&& cycleWhoMaxQty> 0) {
					// The cycle target limit applies only to cycle-type programs with a positive
					// CYCLE_WHO_MAX_QTY; the count covers the current cycle's start to end date.
					whoAwardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
							.getProgId());
					whoAwardQtyAccumulationInfo
							.setBonusId((String) tbAwardProgRuleContentRecord
									.get("BONUS_ID"));
					whoAwardQtyAccumulationInfo
							.setProgForWhoId(tbAwardProgRuleInfo
									.getTbAwardCrdpgProgForWhoId());
					whoAwardQtyAccumulationInfo
							.setStartDate(dateInfoOut.getCycleProgSdate());
					whoAwardQtyAccumulationInfo
							.setEndDate(dateInfoOut.getCycleProgEdate());
					DBAccessUtil.getWhoAwardQtyAccumulation(connFromCaller,
							whoAwardQtyAccumulationInfo);
					cycleWhoCurrentQty = whoAwardQtyAccumulationInfo.getQty();
					// 如果目前點數或優惠券的回饋數量，大於等於該設定的數量，則不予以回饋
					if (cycleWhoCurrentQty >= cycleWhoMaxQty) {
							// Skip messages for the target limits go only to errMsg and the debug
							// log; awardOutput is untouched and the method still returns true.
							errMsg = String
									.format("目前活動對象 (%s), (C:卡片, M:企業會員, A:銀行帳戶, U:銀行客戶) 點數(Bonus_id = %s) 回饋數量(%f), " +
											"大於等於活動(Prod Id = %s) 單一週期(%s~%s) 的上限 (%f)",
											tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho(),
											whoAwardQtyAccumulationInfo.getBonusId(),
											cycleWhoCurrentQty, 
											whoAwardQtyAccumulationInfo.getProgId(),
											whoAwardQtyAccumulationInfo.getStartDate(),
											whoAwardQtyAccumulationInfo.getEndDate(),
											cycleWhoMaxQty);
							loggerAward.debug(errMsg);						
						continue;
					} else
						diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = cycleWhoMaxQty - cycleWhoCurrentQty;
				}

				// 檢查對象回饋是否有設定整個活動期間內的最大的回饋上限
				whoMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("WHO_MAX_QTY").toString());
				if (whoMaxQty > 0) {
					// The same info object is reused, so every field the cycle query set is
					// overwritten here; this count covers the program's whole valid period.
					whoAwardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
							.getProgId());
					whoAwardQtyAccumulationInfo
							.setBonusId((String) tbAwardProgRuleContentRecord
									.get("BONUS_ID"));
					whoAwardQtyAccumulationInfo
							.setProgForWhoId(tbAwardProgRuleInfo
									.getTbAwardCrdpgProgForWhoId());
					whoAwardQtyAccumulationInfo
							.setStartDate((String) tbAwardProgRecord
									.get("VALID_SDATE"));
					whoAwardQtyAccumulationInfo
							.setEndDate((String) tbAwardProgRecord
									.get("VALID_EDATE"));
					DBAccessUtil.getWhoAwardQtyAccumulation(connFromCaller,
							whoAwardQtyAccumulationInfo);
					whoCurrentQty = whoAwardQtyAccumulationInfo.getQty();
					if (whoCurrentQty >= whoMaxQty) {
						errMsg = String
								.format("目前活動對象 (%s), (C:卡片, M:企業會員, A:銀行帳戶, U:銀行客戶) 點數(Bonus_id = %s) 回饋數量(%f), " +
										"大於等於整個活動(Prod Id = %s) 期間(%s~%s) 的上限 (%f)",
										tbAwardProgRuleInfo.getTbAwardCrdpgProgForWho(),
										whoAwardQtyAccumulationInfo.getBonusId(),
										whoCurrentQty, 
										whoAwardQtyAccumulationInfo.getProgId(),
										whoAwardQtyAccumulationInfo.getStartDate(),
										whoAwardQtyAccumulationInfo.getEndDate(),
										whoMaxQty);
						loggerAward.debug(errMsg);
						continue;
					} else {
						diffBetweenWhoMaxQtyAndWhoCurrentQty = whoMaxQty - whoCurrentQty;
					}
				}
			}
			// 將回饋項目資料，從HashMap中，各別取出。 取得TB_BONUS的其他欄位
				PointCoupon pointCoupon = new PointCoupon();
				// 將BONUS_ID存入到pointCoupon之中
				String bonusId = (String) tbAwardProgRuleContentRecord
						.get("BONUS_ID");
				pointCoupon.setId(bonusId);

				TbBonusInfo tbBonusInfo = UsefulAPI.getBonusInfo(bonusId, connFromCaller);
				// Check exception，理論上 TB_BONUS.BONUS_ID一定要有資料, 如果沒有資料，就印訊息, 並略過該筆
				if (tbBonusInfo == null) {
					loggerAward.debug("Can't find bonus info in "
									+ "TB_BONUS with bonus id " + bonusId);
				} else {
					// 計算回饋項目的起迄日
					// 目前判斷bonus是 點數還是 優惠券的作法是從TB_BONUS.getBonusNature()的值, 點數是"P", 其餘當作優惠券
					if (tbBonusInfo.getBonusNature().equals("P")) {
						customizedInitialPointSdateEdateInfo(awardInput,sdateEdateInfo, tbAwardProgRuleContentRecord);
						loggerAward.debug("*******after initital tbPeculiarBaseSdateExist = "	+ sdateEdateInfo.isTbPeculiarBaseSdateExist());
						sdateEdateInfo.setSDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_SDATE_DEFINE"));
						sdateEdateInfo.setEDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_EDATE_DEFINE"));
						sdateEdateInfo.setCycleMonth(tbAwardProgRuleContentRecord.get("CYCLE_MONTH").toString());
						sdateEdateInfo.setTxnDate(awardInput.getTransDate());
						sdateEdateInfo.setBirthday(awardInput.getCustInfo().getBirthday());
						sdateEdateInfo.setCreditApprovalDate(awardInput.getCardInfo().getApprovalDate());
						sdateEdateInfo.setActiveDate(awardInput.getCardInfo().getActiveDate());
						sdateEdateInfo.setCallBy("CampaignAPI");
						// A date failure ends the whole call with false; items already added to
						// the list and accumulations already written for earlier rows are left in
						// place.
						if (!getPointSdateEdate(awardInput,sdateEdateInfo,connFromCaller)) {
							awardOutput.setErrMsg(sdateEdateInfo.getErrMsg());
							awardOutput.setRcode(sdateEdateInfo.getRcode());
							return false;
						}
						loggerAward.debug("*******after getPointSdateEdate tbPeculiarBaseSdateExist = " + sdateEdateInfo.isTbPeculiarBaseSdateExist());

						// 回饋項目的迄日小於交易日，此回饋不給，直接處理下一個回饋項目
						if (UsefulAPI.stringToLong(awardInput.getTransDate()) > UsefulAPI.stringToLong(sdateEdateInfo.getEDate())) {
							String tmpString = String.format("bonus id = %s,  bonus Edate = %s < txn Date = %s", bonusId, sdateEdateInfo.getEDate(), awardInput.getTransDate());
							loggerAward.debug("*******" + tmpString);
							continue;
						}
						// 將起迄日還有其他資訊放到pointCoupon之中
						pointCoupon.setStartDate(sdateEdateInfo.getSDate());
						pointCoupon.setEndDate(sdateEdateInfo.getEDate());
						// A null or empty valid end date falls back to the award's end date.
						if (sdateEdateInfo.getValidEDate() == null
								|| "".equals(sdateEdateInfo.getValidEDate()))
							pointCoupon.setValidEndDate(sdateEdateInfo.getEDate());
						else
							pointCoupon.setValidEndDate(sdateEdateInfo.getValidEDate());
					} else {
						customizedInitialCouponSdateEdateInfo(awardInput,sdateEdateInfo, tbAwardProgRuleContentRecord);
						loggerAward.debug("*******after initital tbPeculiarBaseSdateExist = " + sdateEdateInfo.isTbPeculiarBaseSdateExist());
						sdateEdateInfo.setSDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_SDATE_DEFINE"));
						sdateEdateInfo.setEDateDefine((String) tbAwardProgRuleContentRecord.get("BONUS_EDATE_DEFINE"));
						sdateEdateInfo.setCycleMonth(tbAwardProgRuleContentRecord.get("CYCLE_MONTH").toString());
						sdateEdateInfo.setTxnDate(awardInput.getTransDate());
						sdateEdateInfo.setBirthday(awardInput.getCustInfo().getBirthday());
						sdateEdateInfo.setActiveDate(awardInput.getCardInfo().getActiveDate());
						sdateEdateInfo.setCallBy("CampaignAPI");
						if (!getCouponSdateEdate(awardInput,sdateEdateInfo,connFromCaller)) {
							awardOutput.setErrMsg(sdateEdateInfo.getErrMsg());
							awardOutput.setRcode(sdateEdateInfo.getRcode());
							return false;
						}
						loggerAward.debug("*******after getCouponSdateEdate tbPeculiarBaseSdateExist = " + sdateEdateInfo.isTbPeculiarBaseSdateExist());
						// 回饋項目的迄日小於交易日，此回饋不給，直接處理下一個回饋項目
						if (UsefulAPI.stringToLong(awardInput.getTransDate()) > UsefulAPI.stringToLong(sdateEdateInfo.getEDate())) {
							String tmpString = String.format("bonus id = %s,  bonus Edate = %s < txn Date = %s", bonusId, sdateEdateInfo.getEDate(), awardInput.getTransDate());
							loggerAward.debug("*******" + tmpString);
							continue;
						}
						// 將起迄日還有其他資訊放到pointCoupon之中
						pointCoupon.setStartDate(sdateEdateInfo.getSDate());
						pointCoupon.setEndDate(sdateEdateInfo.getEDate());
						if (sdateEdateInfo.getValidEDate() == null
								|| "".equals(sdateEdateInfo.getValidEDate()))
							pointCoupon.setValidEndDate(sdateEdateInfo.getEDate());
						else
							pointCoupon.setValidEndDate(sdateEdateInfo.getValidEDate());
					}

					// 計算回饋項目的數量, 有兩種計算方法
					// 1)回饋項目倍數，即乘TB_AWARD_PROG_RULE的AWARD_MULTIPLE欄位值
					// 2)交易金額乘以回饋成數（即再乘TB_AWARD_PROG_RULE_CONT的AMT_PERCENT欄位值）
					// 要看TB_AWARD_PROG_RULE的FIX_MULTIPLE_PERCENT欄位值來決定
					// TB_AWARD_PROG_RULE的FIX_MULTIPLE_PERCENT == "F" 或 "M" 則=> 1)回饋項目倍數
					// TB_AWARD_PROG_RULE的FIX_MULTIPLE_PERCENT == "P" 則=> 2)交易金額乘以回饋成數（即再乘TB_AWARD_PROG_RULE_CONT的AMT_PERCENT欄位值）
					switch (tbAwardProgRuleInfo.getFixMultiplePercent()
							.charAt(0)) {
							case 'F':
							case 'M':
							pointCoupon
									.setQty(tbAwardProgRuleInfo.getAwardMultiple()
											* UsefulAPI
											.stringToDouble(tbAwardProgRuleContentRecord
													.get("BONUS_QTY")
													.toString()));
							break;
						case 'P':
							tmpQty = tbAwardProgRuleInfo
									.getAccumulationTxnVal()*UsefulAPI.stringToDouble(tbAwardProgRuleContentRecord.get("AMT_PERCENT").toString()) / 100.0;
							// 取得回饋進位條件字元0:floor、1:round、2:ceil
							switch (tbAwardProgRuleInfo.getBonusCarryFlag()
									.charAt(0)) {
							case '0':
								pointCoupon.setQty(Math.floor(tmpQty));
								break;
							case '1':
								pointCoupon.setQty(UsefulAPI.roundOff(tmpQty));
								break;
							case '2':
								pointCoupon.setQty(Math.ceil(tmpQty));
								break;
							// An undefined carry code ends the whole call with rcode 3410.
							default:
								errMsg = String
										.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) 欄位BONUS_CARRY_FLAG出現未定義字元 (%s)",
												tbAwardProgRuleInfo
														.getProgId(),
												tbAwardProgRuleInfo.getRuleId(),
												tbAwardProgRuleInfo
														.getBonusCarryFlag());
								awardOutput.setErrMsg(errMsg);
								loggerAward.error(errMsg);
								awardOutput.setRcode("3410");
								return false;
							}
							break;
						// An undefined multiple/percent code ends the whole call with rcode 3408.
						default:
							errMsg = String
									.format("TB_AWARD_PROG_RULE (PROG_ID =%s, RULE_ID =%s) FIX_MULTIPLE_PERCENT欄位出現未定義字元 (%s)",
											tbAwardProgRuleInfo.getProgId(),
											tbAwardProgRuleInfo.getRuleId(),
											tbAwardProgRuleInfo
													.getFixMultiplePercent());
							awardOutput.setErrMsg(errMsg);
							loggerAward.error(errMsg);
							awardOutput
									.setRcode("3408");
							return false;
					}

					// 取得目前bonus每週期的回饋數量(TB_PROG_QTY_ACCU)
					// 注意! 只有當回饋期間 = 'C'時才計算
					if (tbAwardProgRecord.get("PERIOD_TYPE").toString()
							.equals("C")	&& cycleMaxQty > 0)
					{				
						awardQtyAccumulationInfo
								.setId((String) tbAwardProgRuleContentRecord
										.get("BONUS_ID"));
						awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
								.getProgId());
						awardQtyAccumulationInfo.setSerno(dateInfoOut.getCycleProgSdate());
						DBAccessUtil.getAwardQtyAccumulation(connFromCaller,
								awardQtyAccumulationInfo, awardOutput);
						// 當回饋期間 = 'C'時才有意義，代表有設定最大週期內的回饋上限
						cycleCurrentQty = awardQtyAccumulationInfo.getQty();
						
						// 再進行每週期的差異判斷
						diffBetweenCycleMaxQtyAndCycleCurrentQty = cycleMaxQty
								- cycleCurrentQty;
					}
					// for點數累積活動以外的活動
					if (awardInput.getCalledBy().equals("L")==false)
					{
						// 取得目前整個活動的bonus回饋數量 (TB_AWARD_PROG_ACCU)
						maxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("MAX_QTY").toString());
						if (maxQty > 0) {
							awardQtyAccumulationInfo
									.setId((String) tbAwardProgRuleContentRecord
											.get("BONUS_ID"));
							awardQtyAccumulationInfo
									.setProgId(tbAwardProgRuleInfo.getProgId());
							// The whole-program accumulation row is keyed by the fixed serno
							// "00000000", while cycle rows use the cycle start date as serno.
							awardQtyAccumulationInfo.setSerno("00000000");
							DBAccessUtil.getAwardQtyAccumulation(connFromCaller,
									awardQtyAccumulationInfo, awardOutput);
							currentQty = awardQtyAccumulationInfo.getQty();
							diffBetweenMaxQtyAndCurrentQty = maxQty - currentQty;
						}
	
						// 取得每次活動的bonus回饋數量上限
						eachMaxQty = UsefulAPI.stringToDouble(tbAwardProgQtyLimitRecord.get("EACH_MAX_QTY").toString());
						// The per-award cap is applied before the remaining quotas, which can only
						// lower it further.
						if (eachMaxQty > 0 && pointCoupon.getQty() > eachMaxQty) {
							pointCoupon.setQty(eachMaxQty);
						}
	
						loggerAward.debug(String.format(
								"=======>Bonus id:%s  Difference Info (0: don't care)",
								tbAwardProgRuleContentRecord.get("BONUS_ID")));
						loggerAward.debug("diffBetweenWhoMaxQtyAndWhoCurrentQty = "+ diffBetweenWhoMaxQtyAndWhoCurrentQty);
						loggerAward.debug("diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty = "+ diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty);
						loggerAward.debug("diffBetweenMaxQtyAndCurrentQty = "+ diffBetweenMaxQtyAndCurrentQty);
						loggerAward.debug("diffBetweenCycleMaxQtyAndCycleCurrentQty = "+ diffBetweenCycleMaxQtyAndCycleCurrentQty);
	
						loggerAward.debug(pointCoupon.getQty() + " bonus should be given!!");
						/*
						 * 上面計算rpt_act_award_point_ray、TB_AWARD_PROG_ACCU、TB_PROG_QTY_ACCU差異值 如果差異值
						 * 小於該回饋項目(bonus)計算出來的回饋數量， 就把該bonus的回饋數量設為差異值。 如果差異值 大於等於該回饋項目(bonus)計算出來的回饋數量，
						 * 就照原來計算出來的回饋數量不變。
						 */
						// 0.0 代表不設定最大值
						if (pointCoupon.getQty() > 0)
						{
							// The four remaining quotas cap the amount one after another, so the
							// award ends at the smallest positive quota. With 100 computed, 80
							// left for the target over the program and 50 left in the cycle, 50 is
							// given. A quota of 0 means no limit was set and is ignored.
							if (diffBetweenWhoMaxQtyAndWhoCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenWhoMaxQtyAndWhoCurrentQty) {
								pointCoupon.setQty(diffBetweenWhoMaxQtyAndWhoCurrentQty);
							}
							if (diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty) {
								pointCoupon.setQty(diffBetweenCycleWhoMaxQtyAndCycleWhoCurrentQty);
							}
							if (diffBetweenMaxQtyAndCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenMaxQtyAndCurrentQty) {
								pointCoupon.setQty(diffBetweenMaxQtyAndCurrentQty);
							}
							if (diffBetweenCycleMaxQtyAndCycleCurrentQty > 0
									&& pointCoupon.getQty() > diffBetweenCycleMaxQtyAndCycleCurrentQty) {
								pointCoupon.setQty(diffBetweenCycleMaxQtyAndCycleCurrentQty);
							}	
						}					
						loggerAward.debug("Actually, " + pointCoupon.getQty() + " bonu(s) are given!!");
					}
					// 更新TB_PROG_QTY_ACCU的REACH_MAX_FLAG (該週期最大回饋的數量達到上限的flag)
					// 注意! 只有當回饋期間 = 'C" 時才有意義，也就是當期間類型等於週期時才需要判斷每週期最大回饋數量
					if (tbAwardProgRecord.get("PERIOD_TYPE").toString()
							.equals("C")	&& cycleMaxQty > 0)
					{
						// Once this award brings the cycle total to the cycle maximum, the flag
						// makes the check above skip this bonus for the rest of the cycle. With
						// 450 already given, 50 now and a maximum of 500, the flag is set.
						if (cycleCurrentQty+pointCoupon.getQty() >= cycleMaxQty)
							UsefulAPI.updateTbProgQtyAccuCycleReachMaxFlag(progId, serno,bonusId, "1",connFromCaller);
						// 更新TB_PROG_QTY_ACCU
						awardQtyAccumulationInfo.setId((String) tbAwardProgRuleContentRecord.get("BONUS_ID"));
						awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo.getProgId());
						awardQtyAccumulationInfo.setSerno(dateInfoOut.getCycleProgSdate());
						awardQtyAccumulationInfo.setQty(pointCoupon.getQty());
						DBAccessUtil.updateAwardQtyAccumulation(connFromCaller,
								awardQtyAccumulationInfo, awardOutput);
					}
					// 更新TB_AWARD_PROG_QTY_LIMIT的REACH_MAX_FLAG (該回饋項目達到最大回饋的數量上限的flag)
					// 更新TB_AWARD_PROG_QTY_LIMIT、TB_AWARD_PROG_ACCU
					if (maxQty > 0)
					{
						// 如果回饋完後，整個活動的回饋的Bonus數量達到最大回饋的Bonus數量上限時，就更新reach_max_flag
						if (currentQty+pointCoupon.getQty() >= maxQty)
						{
							// 更新回饋項目達到最大回饋的數量上限的flag，於TB_AWARD_PROG_QTY_LIMIT，
							// 將他REACH_MAX_FLAG設為1，那麼下次處理交易時，就不會再為此回饋項目處理了。
							sqlCmd = String
									.format("update TB_AWARD_PROG_QTY_LIMIT set "
											+ "REACH_MAX_FLAG = '1'"
											+ "where "
											+ "PROG_ID = '%s' and "
											+ "BONUS_ID = '%s' ",
											(String) tbAwardProgRuleContentRecord.get("PROG_ID"), (String) tbAwardProgRuleContentRecord.get("BONUS_ID"));
							// With REACH_MAX_FLAG at '1', every later call skips this program's
							// bonus at the flag check above.
							dbs.sqlActionNoRollback(sqlCmd, connFromCaller);
						}
						// 更新回饋項目(bonus)回饋數量累積值
						awardQtyAccumulationInfo
								.setId((String) tbAwardProgRuleContentRecord
										.get("BONUS_ID"));
						awardQtyAccumulationInfo.setProgId(tbAwardProgRuleInfo
								.getProgId());
						awardQtyAccumulationInfo.setSerno("00000000");
						awardQtyAccumulationInfo.setQty(pointCoupon.getQty());
						DBAccessUtil.updateAwardQtyAccumulation(connFromCaller,
								awardQtyAccumulationInfo, awardOutput);
					}
					// 設定活動代號和規則代號
					pointCoupon.setProgId(tbAwardProgRuleInfo.getProgId());
					pointCoupon.setRuleId(tbAwardProgRuleInfo.getRuleId());
					// 設定活動對象，資料來源可能是crdpg或mgm
					pointCoupon.setProgForWhoId(tbAwardProgRuleInfo.getTbAwardCrdpgProgForWhoId());
					// 將單一回饋項目(bonus)加入到存放回饋項目的清單之中
					tbAwardProgRuleContentInfoList.add(pointCoupon);
					// Runs after the item has been added to the list, once per awarded bonus.
					customizedInsertDB(sdateEdateInfo, connFromCaller, awardOutput);
				}
			}
		// True even when every row was skipped; false only for the date and code errors above.
		return true;
	}
}
