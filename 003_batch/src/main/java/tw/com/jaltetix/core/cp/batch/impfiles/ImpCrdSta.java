/*
 * Applies card status changes from a CRDSTA import file, one line at a time. checkDataLine copies
 * the line's fields into instance fields, validates them, and looks up the card row by card number
 * and normalized expiry date. handleDataLine then edits that same looked-up TbCardInfo and returns
 * its statements in one ExecuteSqlsInfo. The instance fields and cardInfo carry state from the
 * check of a line to its handling, so checkDataLine must run first for each line, and
 * handleDataLine relies on it having found a card. main picks the batch date and the instance,
 * then calls run.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ErrorDescInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ImpFilesUtil;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class ImpCrdSta extends AbstractImpFile {

	private static Logger log = Logger.getLogger(ImpCrdSta.class);

	private static final String SPRING_PATH = new StringBuilder("config").append(File.separator).append("batch").append(File.separator).append("impfiles").append(File.separator).append("ImpCrdSta").append(File.separator)
			.append("spring.xml").toString();

	protected String batchDate = ""; // 批次日期
	protected String cardNo = "";
	protected String expiryDate = "";
	protected String updateType = "";
	protected String status = "";
	protected String failCode = "";
	protected String creditActiveDate = "";
	protected String regDate = "";
	protected String regTime = "";
	protected String cardBillCutDay = "";
	protected String custBillCutDay = "";
	protected String cutActiveDate = "";
	protected String ud1 = "";
	protected String ud2 = "";
	protected String ud3 = "";
	protected String ud4 = "";
	protected String ud5 = "";

	/**
	 * Set by checkDataLine once a line is mapped, so the remapDataLine call in handleDataLine
	 * keeps the values already read instead of reading the line again.
	 */
	private boolean remap = false;

	protected final String UPDATETYPE_1 = "1";
	protected final String UPDATETYPE_2 = "2";

	protected TbCardInfo cardInfo = null;

	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}

	@Override
	public ExecuteSqlsInfo beforeHandleDataLine() throws Exception {
		return null;
	}

	/**
	 * Copies field02 to field16 of the line into the instance fields and clears cardInfo, but only
	 * while remap is false. The expiry date is normalized and written back into the line's field
	 * data under field03, so later reads of field03 see the same value used for the card lookup
	 * and the WHERE clause.
	 */
	protected void remapDataLine(DataLineInfo lineInfo) {
		if (!remap) {
			cardInfo = null;

			// 原卡號
			cardNo = (String) lineInfo.getFieldData("field02");
			// 卡片有效年月
			expiryDate = (String) lineInfo.getFieldData("field03");
			expiryDate = DateUtil.normalizeDate(expiryDate);
			lineInfo.getFieldData().put("field03", expiryDate);
			// 異動類別
			updateType = (String) lineInfo.getFieldData("field04");
			// 狀態
			status = (String) lineInfo.getFieldData("field05");
			// 登錄失敗原因
			failCode = (String) lineInfo.getFieldData("field06");
			// 徵審過日期
			creditActiveDate = (String) lineInfo.getFieldData("field07");
			// 登錄成功日期
			regDate = (String) lineInfo.getFieldData("field08");
			// 登錄成功時間
			regTime = (String) lineInfo.getFieldData("field09");
			// 帳單日期(卡片)
			cardBillCutDay = (String) lineInfo.getFieldData("field10");
			// 更新客戶資料時用
			custBillCutDay = cardBillCutDay;
			// 帳單啟始日(卡片)
			cutActiveDate = (String) lineInfo.getFieldData("field11");

			// 個人化資料
			ud1 = (String) lineInfo.getFieldData("field12");
			ud2 = (String) lineInfo.getFieldData("field13");
			ud3 = (String) lineInfo.getFieldData("field14");
			ud4 = (String) lineInfo.getFieldData("field15");
			ud5 = (String) lineInfo.getFieldData("field16");
		}
	}

	/**
	 * Accepts a six-digit hours-minutes-seconds string such as 235959. The caller skips this test
	 * for empty input, which is instead required only by the status-9 rule.
	 */
	private boolean isValidTime(String time) {
		String[] patterns = new String[] { "HHmmss" };
		return DateUtil.isValidDate(time, patterns);
	}

	/**
	 * Loads the card row for cardNo and expiryDate into cardInfo. Any lookup exception is logged
	 * and leaves cardInfo null, which checkDataLine reports as a 2710 error on field02 instead of
	 * stopping the batch.
	 */
	private void queryCardInfo() {
		try {
			cardInfo = Layer2Util.getCardInfo(conn, cardNo, expiryDate);
		} catch (Exception ignore) {
			cardInfo = null;
			log.warn(new StringBuilder("queryCardInfo error:").append(ignore.getMessage()).toString());
		}
	}

	@Override
	public List checkDataLine(DataLineInfo lineInfo) throws Exception {
		ErrorDescInfo descInfo;
		// Clearing remap forces a fresh read of this line; setting it afterwards makes
		// handleDataLine keep these values and the cardInfo found below.
		remap = false;
		remapDataLine(lineInfo);
		remap = true;

		// check mondatory fields
		List descInfos = super.checkDataLine(lineInfo);

		// check field09
		if (!StringUtil.isEmpty(regTime) && !isValidTime(regTime)) {
			// A registration time that is present but malformed is a 2709 error on field09. An
			// empty one is allowed here and is required only when update type 2 has status 9.
			descInfo = ImpFilesUtil.getErrorDescInfo("2709", lineInfo.getMappingInfo().getField("field09"), regTime);
			descInfos.add(descInfo);
		}

		// Any error from the superclass check or the time format returns at once, so no card
		// lookup is made for a line already known to be bad.
		if (descInfos.size() > 0) {
			log.info(new StringBuilder("checkDataLine:").append(descInfos).toString());

			return descInfos;
		}

		// The card lookup runs only for lines that passed the format checks. The rules below still
		// run when no card is found, so one line can collect several errors.
		queryCardInfo();

		if (cardInfo == null) {
			descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field02"), cardNo);
			descInfos.add(descInfo);
		}

		// 異動類別為1 , 徵信檔啟動日必填
		if (UPDATETYPE_1.equals(updateType) && StringUtil.isEmpty(creditActiveDate)) {
			descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field07"), creditActiveDate);
			descInfos.add(descInfo);
		}
		// 異動類別為2 , 狀態只能為3或9
		if (UPDATETYPE_2.equals(updateType) && !ImpFilesUtil.isInArray(status, new String[] { "3", "9" })) {
			// Under update type 2, any status other than 3 or 9 is a 2710 error on field05. An
			// update type other than 1 or 2 draws no error from any of these rules.
			descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field05"), status);
			descInfos.add(descInfo);
		}

		// 異動類別為2 , 狀態為9時相關欄位必填
		if (UPDATETYPE_2.equals(updateType) && "9".equals(status)) {
			// For example, type 2 with status 9 and an empty failCode and regDate adds two 2710
			// errors, one on field06 and one on field08.
			if (StringUtil.isEmpty(failCode)) {
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field06"), failCode);
				descInfos.add(descInfo);
			}
			if (StringUtil.isEmpty(regDate)) {
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field08"), regDate);
				descInfos.add(descInfo);
			}
			if (StringUtil.isEmpty(regTime)) {
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field09"), regTime);
				descInfos.add(descInfo);
			}
		}
		// 異動類別為2 , 狀態為3時相關欄位必填
		if (UPDATETYPE_2.equals(updateType) && "3".equals(status)) {
			if (StringUtil.isEmpty(cardBillCutDay)) {
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field10"), cardBillCutDay);
				descInfos.add(descInfo);
			}
			// The bill start date must be present (2710) and, when present, a valid date (2709).
			// The else-if keeps an empty value from being reported twice.
			if (StringUtil.isEmpty(cutActiveDate)) {
				descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field11"), cutActiveDate);
				descInfos.add(descInfo);
			} else if (!DateUtil.isValidDate(cutActiveDate)) {
				descInfo = ImpFilesUtil.getErrorDescInfo("2709", lineInfo.getMappingInfo().getField("field11"), cutActiveDate);
				descInfos.add(descInfo);
			}
		}

		log.info(new StringBuilder("checkDataLine:").append(descInfos).toString());
		return descInfos;
	}

	/**
	 * Builds the WHERE clause that selects the card by number and expiry date, with each value
	 * passed through StringUtil.toSqlValueWithSQuote. handleDataLine embeds it in a subquery to
	 * find the card's customer.
	 */
	private String getCardWhere() {
		StringBuffer sql = new StringBuffer();
		sql.append(" WHERE ");

		sql.append(new StringBuilder("CARD_NO = ").append(StringUtil.toSqlValueWithSQuote(cardNo)).toString());
		sql.append(" AND ");
		sql.append(new StringBuilder("EXPIRY_DATE = ").append(StringUtil.toSqlValueWithSQuote(expiryDate)).toString());

		return sql.toString();
	}

	@Override
	public List handleDataLine(DataLineInfo lineInfo) throws Exception {
		// Uses the values and cardInfo left by checkDataLine for this line; with remap still true,
		// this call does not read the line again.
		remapDataLine(lineInfo);

		List sqlsInfos = new ArrayList();
		ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
		// All statements for the line travel together in this one ExecuteSqlsInfo, flagged for a
		// savepoint and no commit.
		sqlsInfo.setCommit(false);
		sqlsInfo.setSavepoint(true);

		// Type 1 sets the card to status 3 and uses the credit active date as both the active date
		// and the credit active date.
		if (UPDATETYPE_1.equals(updateType)) {
			cardInfo.setStatus("3"); // 卡狀態改3
			cardInfo.setActiveDate(creditActiveDate); //實際啟動日
			cardInfo.setCreditActiveDate(creditActiveDate); // 徵審過日 更新徵信啟動日
			cardInfo.setStatusUpdateDate(batchDate);
			sqlsInfo.addSql(cardInfo.toUpdateSQL());
		} else if (UPDATETYPE_2.equals(updateType)) {
			if ("3".equals(status)) {
				// Status 3 changes the card's bill cut day and its effective date and sets status
				// 3. The ud fields are copied only when non-empty, so a blank column in the file
				// keeps the stored value.
				cardInfo.setNewBillCutDay(cardBillCutDay); // 卡片帳戶帳單日
				cardInfo.setBillValidDate(cutActiveDate); // 帳單日變更日
				cardInfo.setStatus("3"); // 卡狀態改3
				cardInfo.setStatusUpdateDate(batchDate);
				// 個人化資料
				if (!StringUtil.isEmpty(ud1)) {
					cardInfo.setUd1(ud1);
				}
				if (!StringUtil.isEmpty(ud2)) {
					cardInfo.setUd2(ud2);
				}
				if (!StringUtil.isEmpty(ud3)) {
					cardInfo.setUd3(ud3);
				}
				if (!StringUtil.isEmpty(ud4)) {
					cardInfo.setUd4(ud4);
				}
				if (!StringUtil.isEmpty(ud5)) {
					cardInfo.setUd5(ud5);
				}
				sqlsInfo.addSql(cardInfo.toUpdateSQL());

				// The customer row is matched by comparing REGION_ID || CUST_ID with the same
				// concatenation taken from the card row, so that customer gets the card's bill cut
				// day and bill start date.
				StringBuffer sql = new StringBuffer();
				sql.append("UPDATE TB_CUST SET ");

				sql.append(new StringBuilder("NEW_BILL_CUT_DAY = ").append(StringUtil.toSqlValueWithSQuote(custBillCutDay)).toString());
				sql.append(new StringBuilder(", BILL_VALID_DATE = ").append(StringUtil.toSqlValueWithSQuote(cutActiveDate)).toString());

				sql.append(" WHERE ");
				sql.append("REGION_ID || CUST_ID = (");
				sql.append("SELECT REGION_ID || CUST_ID FROM TB_CARD");
				sql.append(getCardWhere());
				sql.append(")");
				sqlsInfo.addSql(sql.toString());

			} else if ("9".equals(status)) {
				// Status 9 records the fail code and the registration date and time on the card.
				cardInfo.setFailCode(failCode); // 登錄失敗原因
				cardInfo.setRegDate(regDate); // 登錄成功日期
				cardInfo.setRegTime(regTime); // 登錄成功時間
				cardInfo.setStatusUpdateDate(batchDate);
				cardInfo.setStatus("9"); // 卡狀態改9
				sqlsInfo.addSql(cardInfo.toUpdateSQL());

			}
		}

		// One ExecuteSqlsInfo is returned per line; for an update type other than 1 or 2, no SQL
		// is added to it.
		sqlsInfos.add(sqlsInfo);

		log.info(new StringBuilder("handleDataLine:").append(sqlsInfos).toString());
		return sqlsInfos;
	}

	public static ImpCrdSta getInstance() {
		// Builds a new Spring context from SPRING_PATH on each call and returns its impCrdSta
		// bean.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		ImpCrdSta instance = (ImpCrdSta) apContext.getBean("impCrdSta");

		return instance;
	}

	public static void main(String[] args) {
		ImpCrdSta impCrdSta = null;

		try {
			// 參數 date yyyyMMdd
			String batchDate = System.getProperty("date");
			if (StringUtil.isEmpty(batchDate))
				batchDate = DateUtil.getTodayString().substring(0, 8);

			// The Spring file is optional and is resolved against the working directory; without
			// it, a plain instance with default settings runs.
			File f = new File(SPRING_PATH);
			if (f.exists() && f.isFile())
				impCrdSta = getInstance();
			else
				impCrdSta = new ImpCrdSta();

			impCrdSta.setBatchDate(batchDate);
			impCrdSta.setFileName("CRDSTA");
			impCrdSta.run(args);
		} catch (Exception ignore) {
			// Failures are logged and the process ends with a non-zero exit code.
			log.warn(new StringBuilder("ImpCrdSta run fail:").append(ignore.getMessage()).toString(), ignore);
			System.exit(1);
		}
	}

}
