/*
 * Shared helpers for housekeeping batches: checking config rows, expanding a reference date into
 * placeholder values, and listing a table's columns. convertConditionMappings turns a yyyyMMdd
 * reference date into quoted or plain pieces for each mapped key, and convertCondition then
 * substitutes those pieces into a condition string; DbUpdate calls them in that order. Checking is
 * split into a common test of timeValue against history and backup days, wrapped by delete- and
 * truncate-specific range checks. The class keeps no state besides its logger and the token
 * constants.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbHousekeepConfigInfo;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.date.DateUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 一些共通的方法. 
 * 
 */
public class HouseKeepingUtil {

	private static Logger log = Logger.getLogger(HouseKeepingUtil.class);

	// $refDate format: yyyyMMdd -> ex: 20101012
	// $refDate.YYYYMM format: yyyyMM -> ex: 201010
	public static final String REFDATE        = "$refDate";
	/**
	 * Tokens are matched by exact equality against mapping values, so $refDate.YYYY is not
	 * mistaken for $refDate; from 20101012 the YYYY, MMDD, MM and DD forms give 2010, 1012, 10 and
	 * 12.
	 */
	public static final String REFDATE_YYYYMM = "$refDate.YYYYMM";
	public static final String REFDATE_YYYY   = "$refDate.YYYY";
	public static final String REFDATE_MMDD   = "$refDate.MMDD";
	public static final String REFDATE_MM     = "$refDate.MM";
	public static final String REFDATE_DD     = "$refDate.DD";

	/** 取得一段時間的總天數.
	 * @param batchDate 日期
	 * @param months 月數
	 * @return 一段時間的總天數
	 */
	public static int getNumDays(String batchDate, int months) {
		// Adds DateUtil.getLastDayOfMonth for each of the months before batchDate, one month back
		// through months back; months of zero or less give 0.
		int numDays = 0;
		for (int i = 1; i <= months; i++) {
			String date = DateUtil.addMonth(batchDate, -i);
			numDays += DateUtil.getLastDayOfMonth(date);
		}
		return numDays;
	}

	
	/** 驗證所有設定檔中共的條件是否mapping正確.
	 * @param batchDate 日期
	 * @param configInfo 設定檔
	 * @return 是否合法
	 */
	public static boolean isValidConfigInfo4Common(String batchDate,
			TbHousekeepConfigInfo configInfo) {
		// timeValue must be positive; the function code then decides which of historyDays and
		// backupDays must be present and strictly smaller than it.
		if (configInfo.getTimeValue().intValue() <= 0) {
			log.warn("must > 0, invalid timeValue(" + configInfo.getTimeValue() + ")!");
			return false;
		} else {
			int beforeDays = configInfo.getTimeValue().intValue();
			// Codes 1 and 3 need historyDays and codes 2 and 3 need backupDays; e.g. code 3 with
			// timeValue 90, historyDays 60 and backupDays 90 fails because 90 is not greater than
			// 90.
			if ("1".equals(configInfo.getFunction()) || "3".equals(configInfo.getFunction())) {
				if (configInfo.getHistoryDays() == null) {
					log.warn("no historyDays!");
					return false;
				} else {
					if (beforeDays <= configInfo.getHistoryDays().intValue()) {
						log.warn("beforeDays(" + beforeDays + ") <= historyDays(" + configInfo.getHistoryDays().intValue() + ")!");
						return false;
					}
				}
			}
			if ("2".equals(configInfo.getFunction()) || "3".equals(configInfo.getFunction())) {
				if (configInfo.getBackupDays() == null) {
					log.warn("no backupDays!");
					return false;
				} else {
					if (beforeDays <= configInfo.getBackupDays().intValue()) {
						log.warn("beforeDays(" + beforeDays + ") <= backupDays(" + configInfo.getBackupDays().intValue() + ")!");
						return false;
					}
				}
			}
		}
		return true;
	}

	
	/** 驗證是否為合法的設定資料(針對自動刪除).
	 * @param batchDate 日期
	 * @param configInfo 設定檔
	 * @return 是否合法
	 */
	public static boolean isValidConfigInfo4Delete(String batchDate,
			TbHousekeepConfigInfo configInfo) {
		// The delete form requires a non-empty DELETE_CONDITION before any range checks.
		if (StringUtil.isEmpty(configInfo.getDeleteCondition())) {
			log.warn("deleteCondition is empty!");
			return false;		
		}
		
		// 確認自動更新, 保留天數需介於30至350天, 若為非以現年度分割的設定檔.
		if (configInfo.getExtnumParmon().intValue() == 0 &&
				"U".equals(configInfo.getHousekeepType())) {
			// Applies only to U rows with EXTNUM_PARMON 0; e.g. timeValue 365 fails, while a row
			// with EXTNUM_PARMON 12 skips this range and goes straight to the common check.
			if ((configInfo.getTimeValue().intValue() < 30) || (configInfo.getTimeValue().intValue() > 350)) {
				log.warn("invalid timeValue, must be 30 ~ 350, but is " + configInfo.getTimeValue().intValue());
				return false;
			}
		}
		
		return isValidConfigInfo4Common(batchDate, configInfo);
	}
	
	
	
	/** 驗證是否為合法的設定資料(針對自動truncate).
	 * @param batchDate 日期
	 * @param configInfo 設定檔
	 * @param historyPostfix 歷史檔資料表名稱後綴
	 * @return 是否合法
	 */
	public static boolean isValidConfigInfo4Truncate(String batchDate,
			TbHousekeepConfigInfo configInfo, String historyPostfix) {
		// The common check runs first; tables ending in historyPostfix return its result without
		// the range test.
		boolean ret = isValidConfigInfo4Common(batchDate, configInfo);
		// 若為歷史檔則忽略以下檢查
		if (configInfo.getTableName().endsWith(historyPostfix)) {
			return ret;
		}
		if (ret == false) {
			return ret;
		}

		// 確認自動truncate, 保留天數需介於30至300天, 若為非以現年度分割的設定檔.
		if (configInfo.getExtnumParmon().intValue() == 0 &&
				"T".equals(configInfo.getHousekeepType())) {
			// For unsplit T rows the range is 30–300 days, narrower than the 350 upper bound of
			// the delete check.
			if ((configInfo.getTimeValue().intValue() < 30) || (configInfo.getTimeValue().intValue() > 300)) {
				log.warn("invalid timeValue, must be 30 ~ 300, but is " + configInfo.getTimeValue().intValue());
				return false;
			}
		}
		
		
		return true;
	}
	
	
	/** 轉換 DELETE_CONDITION 中所有可設定的值.
	 * @param addMonths 若要加N個月
	 * @param refDate 日期
	 * @param conditionMappings 可設定的值mapping 
	 * @param withSQuote 是否需要有上單引號的字串
	 * @return 轉換後的mapping
	 */	
	public static Properties convertConditionMappings(int addMonths, String refDate, Properties conditionMappings, boolean withSQuote) {
		Properties props = new Properties();
		
		// Slicing assumes refDate holds at least eight characters in yyyyMMdd order.
		String refDateYYYYMM = refDate.substring(0, 6);
		String refDateYYYY = refDate.substring(0, 4);
		String refDateMMDD = refDate.substring(4, 8);
		String refDateMM = refDate.substring(4, 6);
		// Only a non-zero multiple of 12 shifts the month, and it is added without wrapping the
		// year, e.g. 20101012 with 12 gives month 22 while the year stays 2010; values such as 6
		// change nothing.
		if (addMonths != 0 && (addMonths % 12 == 0)) {
			// Note:加上N個月...
			try {
				int mm = Integer.parseInt(refDateMM) + addMonths;
				refDateMM = StringUtil.pendingKey(mm, 2);
			} catch (Exception ignore) {
				log.warn("handle addMonths error:" + ignore.getMessage(), ignore);
			}
		}
		String refDateDD = refDate.substring(6, 8);
		
		// Every key whose value is a known token gets the matching piece, quoted when withSQuote
		// is set; other keys are logged and left out of the result.
		Enumeration names = conditionMappings.propertyNames();
		while (names.hasMoreElements()) {
			String key = (String)names.nextElement();
			String value = conditionMappings.getProperty(key);
			
			if (REFDATE.equals(value)) {
				if (withSQuote) {
					props.setProperty(key, StringUtil.toSqlValueWithSQuote(refDate));
				} else {
					props.setProperty(key, refDate);
				}
			} else if (REFDATE_YYYYMM.equals(value)) {
				if (withSQuote) {
					props.setProperty(key, StringUtil.toSqlValueWithSQuote(refDateYYYYMM));
				} else {
					props.setProperty(key, refDateYYYYMM);
				}
			} else if (REFDATE_YYYY.equals(value)) {
				if (withSQuote) {
					props.setProperty(key, StringUtil.toSqlValueWithSQuote(refDateYYYY));
				} else {
					props.setProperty(key, refDateYYYY);
				}
			} else if (REFDATE_MMDD.equals(value)) {
				if (withSQuote) {
					props.setProperty(key, StringUtil.toSqlValueWithSQuote(refDateMMDD));
				} else {
					props.setProperty(key, refDateMMDD);
				}
			} else if (REFDATE_MM.equals(value)) {
				if (withSQuote) {
					props.setProperty(key, StringUtil.toSqlValueWithSQuote(refDateMM));
				} else {
					props.setProperty(key, refDateMM);
				}
			} else if (REFDATE_DD.equals(value)) {
				if (withSQuote) {
					props.setProperty(key, StringUtil.toSqlValueWithSQuote(refDateDD));
				} else {
					props.setProperty(key, refDateDD);
				}
			} else {
				log.info("invalid value:" + value);
			}
		}
		return props;
	}

	
	/** 轉換要執行的delete_condition.
	 * @param condition 原始條件
	 * @param props 可設定的值mapping 
	 * @return 轉型後的条件
	 */	
	public static String convertCondition(String condition, Properties props) {
		String convertCondition = condition;
		// A null or empty condition returns an empty string, so callers always get a non-null
		// result.
		if (StringUtil.isEmpty(convertCondition)) {
			return "";
		}
		Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String key = (String)names.nextElement();
			String value = props.getProperty(key);
			// Each key is replaced everywhere in the condition in enumeration order; replaceAll
			// reads the key as a regular expression and the value as a replacement string.
			convertCondition = convertCondition.replaceAll(key, value);
		}
		return convertCondition;
	}

	
	/** 取得資料表的所有欄位名稱(透過ResultSetMetaData取得).
	 * @param conn DB連線
	 * @param tableName 資料表名稱
	 * @return 資料表所有欄位名稱
	 * @throws SQLException DB處理出錯
	 */
	public static String getAllFieldNames(Connection conn, String tableName)
		throws SQLException {
		// WHERE 1 = 0 returns no rows but still yields result set metadata, so the columns can be
		// read without fetching data.
		String sql = "SELECT * FROM " + tableName + " WHERE 1 = 0"; 
		
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		
		StringBuffer fieldNames = new StringBuffer();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				if (i > 1) {
					fieldNames.append(", ");
				}
				// Names are joined with comma and space in column order, e.g. A, B, C.
				fieldNames.append(rsmd.getColumnName(i));
			}
		} finally {
			ReleaseResource.releaseDB(null, stmt, rs);
		}
		
		return fieldNames.toString();
	}

	
	
}
