/*
 * Truncates one partition or subpartition for each truncate-type rule read from
 * TB_HOUSEKEEP_CONFIG, using the partition metadata rows in TB_HOUSEKEEP_INFO. main builds the
 * instance from a Spring XML file, sets the batch date and an optional table filter from system
 * properties, and calls run. process opens a single connection, held in conn and shared by every
 * helper. It can refresh TB_HOUSEKEEP_INFO through SP_GET_HOUSEKEEP_INFO, then passes each config
 * row to handleOneConfigInfo. That method filters the metadata rows, decides between partition and
 * subpartition truncation, and derives a reference date from the retention days. It then picks the
 * row just before the first one matching that reference and calls SP_TRUNC_PART_TB with it.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbHousekeepConfigInfo;
import tw.com.jaltetix.service.db.info.TbHousekeepInfoInfo;
import tw.com.jaltetix.service.db.mgr.TbHousekeepConfigMgr;
import tw.com.jaltetix.service.db.mgr.TbHousekeepInfoMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 
 * 依TB_HOUSEKEEP_CONFIG truncate 分區表的 partition 或 subpartition。
 */

public class DbTruncate extends AbstractBatchBasic {

	private static Logger log = Logger.getLogger(DbTruncate.class);

	// spring xml path
	private static final String SPRING_PATH = "config/batch/housekeeping/DbTruncate/spring.xml";
	// SP to generate TB_HOUSEKEEP_INFO
	private static final String SP_GET_HOUSEKEEP_INFO = "{call SP_GET_HOUSEKEEP_INFO()}";
	// SP to truncate partition or subpartition
	private static final String SP_TRUNC_PART_TB = "{call SP_TRUNC_PART_TB(?, ?, ?)}";
	// constant for Range partition type
	private static final String PTTYPE_RANGE = "RANGE";
	// constant for List partition type
	private static final String PTTYPE_LIST = "LIST";
	// MAXVALUE string for partition high value
	private static final String MAXVALUE = "MAXVALUE";

	/**
	 * Batch date as YYYYMMDD; handleOneConfigInfo reads its day of month from characters 6 to 8,
	 * and the date is also the base from which retention days are subtracted.
	 */
	protected String batchDate = "";
	// table name to handle, empty means all
	protected String tableName = "";
	// history table name postfix
	protected String historyPostfix = "_H";
	// PARTITION truncate only runs up to this day of month
	protected int afterDay = 25;
	// partition column name mappings
	protected Properties partColumnMappings = null;
	// partition column names holding month values, PAR_MON is always included
	protected List addMonthsFieldNames = null;
	// whether call SP to create TB_HOUSEKEEP_INFO
	protected boolean callGetHousekeepInfo = true;
	// one db connection
	protected Connection conn = null;
	// TB_HOUSEKEEP_CONFIG infos
	protected Vector configInfos = null;
	// TB_HOUSEKEEP_INFO count
	protected int hkInfoCount = 0;

	/**
	 * Connection name passed to DBService in process, which falls back to "trunc" when this is
	 * empty.
	 */
	protected String runUser = "trunc";

	public String getRunUser() {
		return runUser;
	}

	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	/**
	 * 取得 Add Months Field Names。
	 * 
	 * @return Add Months Field Names
	 */
	public List getAddMonthsFieldNames() {
		return addMonthsFieldNames;
	}

	/**
	 * 設定 Add Months Field Names。
	 * 
	 * @param addMonthsFieldNames
	 *            要設定的 Add Months Field Names
	 */
	public void setAddMonthsFieldNames(List addMonthsFieldNames) {
		this.addMonthsFieldNames = addMonthsFieldNames;
	}

	/**
	 * 取得 call Get Housekeep Info。
	 * 
	 * @return call Get Housekeep Info
	 */
	public boolean isCallGetHousekeepInfo() {
		return callGetHousekeepInfo;
	}

	/**
	 * 設定 call Get Housekeep Info。
	 * 
	 * @param callGetHousekeepInfo
	 *            要設定的 call Get Housekeep Info
	 */
	public void setCallGetHousekeepInfo(boolean callGetHousekeepInfo) {
		this.callGetHousekeepInfo = callGetHousekeepInfo;
	}

	/**
	 * 取得 batchDate。<br>
	 * 格式為YYYYMMDD。<br>
	 * 
	 * @return batchDate
	 */
	public String getBatchDate() {
		return batchDate;
	}

	/**
	 * 取得 PARTITION truncate 執行的最後日.
	 * 
	 * @return afterDay
	 */
	public int getAfterDay() {
		return afterDay;
	}

	/**
	 * 設定 PARTITION truncate 執行的最後日.
	 * 
	 * @param afterDay
	 *            要設定的 afterDay
	 */
	public void setAfterDay(int afterDay) {
		this.afterDay = afterDay;
	}

	/**
	 * 取得 history table name postfix。
	 * 
	 * @return history table name postfix
	 */
	public String getHistoryPostfix() {
		return historyPostfix;
	}

	/**
	 * 設定 history table name postfix。
	 * 
	 * @param historyPostfix
	 *            要設定的 history table name postfix
	 */
	public void setHistoryPostfix(String historyPostfix) {
		this.historyPostfix = historyPostfix;
	}

	/**
	 * Partition column name mapping
	 * 
	 * @return partColumnMappings
	 */
	public Properties getPartColumnMappings() {
		return partColumnMappings;
	}

	/**
	 * set Partition column name mapping
	 * 
	 * @param partColumnMappings
	 */
	public void setPartColumnMappings(Properties partColumnMappings) {
		this.partColumnMappings = partColumnMappings;
	}

	/**
	 * 設定 batchDate。<br>
	 * 傳入格式為YYYYMMDD。<br>
	 * 
	 * @param batchDate
	 *            要設定的 batchDate。
	 */
	public void setBatchDate(String batchDate) {
		// An empty or invalid input is replaced by the first eight characters of today's date
		// string, so the field always holds a checked or current date once this setter runs.
		if (StringUtil.isEmpty(batchDate) || !DateUtil.isValidDate(batchDate)) {
			batchDate = DateUtil.getTodayString().substring(0, 8);
		}
		this.batchDate = batchDate;
	}

	/**
	 * 取得 tableName。
	 * 
	 * @return tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 設定 tableName。
	 * 
	 * @param tableName
	 *            要設定的 tableName。
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 取得TbHousekeepConfigMgr where条件
	 * 
	 * @return where条件
	 */
	private String getWhereCondition() {
		// The HOUSEKEEP_TYPE 'T' filter always applies; the TABLE_NAME filter is added only for a
		// non-empty tableName, so an empty name selects every truncate rule.
		StringBuffer where = new StringBuffer();
		where.append("HOUSEKEEP_TYPE = " + StringUtil.toSqlValueWithSQuote("T"));
		if (!StringUtil.isEmpty(tableName)) {
			where.append(" AND TABLE_NAME = " + StringUtil.toSqlValueWithSQuote(tableName));
		}
		return where.toString();
	}

	/**
	 * 取得指定table_name的HousekeepInfos，以PART_HIGH_VALUE, SUBPART_HIGH_VALUE順序排列
	 * 
	 * @param configInfo
	 * @return
	 * @throws Exception
	 */
	private List getHousekeepInfos(TbHousekeepConfigInfo configInfo) throws Exception {
		// Rows come back sorted by PART_HIGH_VALUE then SUBPART_HIGH_VALUE; the finders rely on
		// this order when they take the row before a match.
		Vector hkInfos = new Vector();
		StringBuffer where = new StringBuffer();
		where.append("TABLE_NAME = " + StringUtil.toSqlValueWithSQuote(configInfo.getTableName()));
		TbHousekeepInfoMgr himgr = new TbHousekeepInfoMgr(conn);
		himgr.queryMultiple(where.toString(), hkInfos, "PART_HIGH_VALUE, SUBPART_HIGH_VALUE");
		Vector retHkInfos = new Vector();

		// The month window is exclusive at the start and inclusive at the end: with EXTNUM_PARMON
		// 0, start is 1 and end is 13, so RANGE high values 2 to 13 are kept and 1 or 14 are
		// dropped.
		int startParMon = (configInfo.getExtnumParmon().intValue()) + 1;
		int endParMon = (configInfo.getExtnumParmon().intValue()) + 12 + 1;
		log.info("startParMon:" + startParMon + " endParMon:" + endParMon);
		// MAXVALUE rows are always dropped; rows whose column is not in addMonthsFieldNames, or
		// whose type is not RANGE, are kept without the window test.
		for (int i = 0; i < hkInfos.size(); i++) {
			TbHousekeepInfoInfo hkInfo = (TbHousekeepInfoInfo) hkInfos.get(i);
			if (MAXVALUE.equals(hkInfo.getPartHighValue())) {
				continue;
			}
			// addMonthsFieldNames must be non-null here; process guarantees this before any config
			// is handled.
			if (addMonthsFieldNames.contains(hkInfo.getPartColumnName()) && PTTYPE_RANGE.equals(hkInfo.getPartitioningType())) {
				// Quotes are stripped before parsing, so a stored value of '5' gives 5; a
				// non-numeric value throws NumberFormatException, which process counts as one
				// failed config.
				int ipartValue = Integer.parseInt(hkInfo.getPartHighValue().replaceAll("'", ""));
				if (startParMon < ipartValue && ipartValue <= endParMon) {
					retHkInfos.add(hkInfo);
				} else {
					log.info("hkInfo ignore:" + hkInfo);
				}
			} else {
				retHkInfos.add(hkInfo);
			}
		}
		return retHkInfos;
	}

	/**
	 * 判斷table是Partition truncate還是SubPartition truncate
	 * 
	 * @param hkInfos
	 * @return -1表示資料無效，1表示Partition truncate，2表示SubPartition truncate
	 */
	private int whichTruncateType(List hkInfos) {

		if (hkInfos == null || hkInfos.size() == 0) {
			log.warn("hkInfos is empty!");
			return -1;
		}
		// Counts rows with no subpartition name: if every row has none the result is 1
		// (partition), if none lack one it is 2 (subpartition). Example: 3 of 3 rows empty gives
		// 1, 0 of 3 gives 2, 1 of 3 gives -1.
		int count = 0;
		for (int i = 0; i < hkInfos.size(); i++) {
			TbHousekeepInfoInfo hkInfo = (TbHousekeepInfoInfo) hkInfos.get(i);

			if (StringUtil.isEmpty(hkInfo.getSubpartitionName())) {
				count++;
			}
		}
		if (count == hkInfos.size()) {
			return 1;
		}
		if (count == 0) {
			return 2;
		}
		log.warn("invalid hkInfos:" + hkInfos);
		return -1;
	}

	/**
	 * 根據props找出合適的(單純Partition)Partition Name
	 * 
	 * @param hkInfos
	 * @param props
	 * @return
	 */
	private String findPartitionName(List hkInfos, Properties props) {

		String ptName = "";
		// findIndex指向第一個Partition high value大於refValue者，其前一個Partition用來truncate
		// 如果findIndex=-1，表示沒有任何Partition high value大於refValue
		// 如果findIndex=0，使用最後的Partition
		// 其它情況一律使用findIndex-1的Partition
		int findIndex = -1;

		// RANGE example: high values 3, 4, 5 with refValue 3 match first at index 1 (4 > 3), so
		// the partition at index 0, with high value 3, is returned.
		for (int i = 0; i < hkInfos.size(); i++) {
			TbHousekeepInfoInfo hkInfo = (TbHousekeepInfoInfo) hkInfos.get(i);
			String partValue = hkInfo.getPartHighValue().replaceAll("'", "");
			// The reference value is looked up by the row's own partition column name; a column
			// absent from props gives "" and the row is skipped.
			String refValue = props.getProperty(hkInfo.getPartColumnName(), "");
			if (MAXVALUE.equals(partValue) || StringUtil.isEmpty(refValue)) {
				continue;
			}
			if (PTTYPE_RANGE.equals(hkInfo.getPartitioningType())) {
				int ipartValue = Integer.parseInt(partValue);
				int irefValue = Integer.parseInt(refValue);
				if (irefValue < ipartValue) {
					findIndex = i;
					break;
				}
			} else
			// Partition type is List
			if (PTTYPE_LIST.equals(hkInfo.getPartitioningType())) {
				// LIST rows match when the quote-stripped value list contains refValue anywhere as
				// a substring.
				if (partValue.indexOf(refValue) != -1) {
					findIndex = i;
					break;
				}
			}
		}

		if (findIndex == -1) {
			log.warn("can't find ptName!");
			log.warn("hkInfos:" + hkInfos);
			log.warn("props:" + props);
			ptName = "";
		} else {
			// Index 0 has no predecessor, so the last row of the list is taken instead.
			if (findIndex == 0) {
				ptName = ((TbHousekeepInfoInfo) hkInfos.get(hkInfos.size() - 1)).getPartitionName();
			} else {
				ptName = ((TbHousekeepInfoInfo) hkInfos.get(findIndex - 1)).getPartitionName();
			}
		}
		return ptName;
	}

	/**
	 * 根據props找出合適的Subpartition Name
	 * 
	 * @param hkInfos
	 * @param props
	 * @return
	 */
	private String findSubpartitionName(List hkInfos, Properties props) {

		String ptName = "";
		// findIndex指向第一個Partition及Subpartition high value都符合refValue者，其前一個Subpartition用來truncate
		// 如果findIndex=-1，表示沒有找到符合的Subpartition
		// 如果findIndex=0，使用最後的Subpartition
		// 其它情況一律使用findIndex-1的Subpartition
		int findIndex = -1;

		// A row matches only when its partition value passes the same RANGE or LIST test as in
		// findPartitionName and its subpartition value passes the test for its own subpartitioning
		// type against the subpartition column's value in props.
		for (int i = 0; i < hkInfos.size(); i++) {
			TbHousekeepInfoInfo hkInfo = (TbHousekeepInfoInfo) hkInfos.get(i);
			String partValue = hkInfo.getPartHighValue().replaceAll("'", "");
			String refValue = props.getProperty(hkInfo.getPartColumnName(), "");
			if (MAXVALUE.equals(partValue) || StringUtil.isEmpty(refValue)) {
				continue;
			}
			if (PTTYPE_RANGE.equals(hkInfo.getPartitioningType())) {
				int ipartValue = Integer.parseInt(partValue);
				int irefValue = Integer.parseInt(refValue);
				if (irefValue < ipartValue) {
					String subpartValue = hkInfo.getSubpartHighValue().replaceAll("'", "");
					String subrefValue = props.getProperty(hkInfo.getSubpartColumnName(), "");
					// A MAXVALUE or unmapped subpartition skips only this row, and the scan goes
					// on to the next one.
					if (MAXVALUE.equals(subpartValue) || StringUtil.isEmpty(subrefValue)) {
						continue;
					}
					// Subpartition type is Range
					if (PTTYPE_RANGE.equals(hkInfo.getSubpartitioningType())) {
						int isubpartValue = Integer.parseInt(subpartValue);
						int isubrefValue = Integer.parseInt(subrefValue);
						if (isubrefValue < isubpartValue) {
							findIndex = i;
							break;
						}
					} else
					// Subpartition type is List
					if (PTTYPE_LIST.equals(hkInfo.getSubpartitioningType())) {
						if (subpartValue.indexOf(subrefValue) != -1) {
							findIndex = i;
							break;
						}
					}
				}
			} else
			// Partition type is List
			if (PTTYPE_LIST.equals(hkInfo.getPartitioningType())) {
				if (partValue.indexOf(refValue) != -1) {
					String subpartValue = hkInfo.getSubpartHighValue().replaceAll("'", "");
					String subrefValue = props.getProperty(hkInfo.getSubpartColumnName(), "");
					if (MAXVALUE.equals(subpartValue) || StringUtil.isEmpty(subrefValue)) {
						continue;
					}
					// Subpartition type is Range
					if (PTTYPE_RANGE.equals(hkInfo.getSubpartitioningType())) {
						int isubpartValue = Integer.parseInt(subpartValue);
						int isubrefValue = Integer.parseInt(subrefValue);
						if (isubrefValue < isubpartValue) {
							findIndex = i;
							break;
						}
					} else
					// Subpartition type is List
					if (PTTYPE_LIST.equals(hkInfo.getSubpartitioningType())) {
						if (subpartValue.indexOf(subrefValue) != -1) {
							findIndex = i;
							break;
						}
					}
				}
			}
		}

		if (findIndex == -1) {
			log.warn("can't find ptName!");
			log.warn("hkInfos:" + hkInfos);
			log.warn("props:" + props);
			ptName = "";
		} else {
			// As with partitions, a match at index 0 takes the last row's subpartition name, and a
			// later match takes the name from the row before it.
			if (findIndex == 0) {
				ptName = ((TbHousekeepInfoInfo) hkInfos.get(hkInfos.size() - 1)).getSubpartitionName();
			} else {
				ptName = ((TbHousekeepInfoInfo) hkInfos.get(findIndex - 1)).getSubpartitionName();
			}
		}
		return ptName;
	}

	/**
	 * 處理單一TbHousekeepConfigInfo
	 * 
	 * @param configInfo
	 * @throws Exception
	 */
	public void handleOneConfigInfo(TbHousekeepConfigInfo configInfo) throws Exception {

		// Any exception thrown from this method, including this validation failure, is caught by
		// process, counted as one failed config, and the loop moves on.
		if (!HouseKeepingUtil.isValidConfigInfo4Truncate(batchDate, configInfo, historyPostfix)) {
			throw new Exception("invalid configInfo!");
		}
		// TbHousekeepConfigInfo里面的保留天數(TIME_VALUE)
		int beforeDays = configInfo.getTimeValue().intValue();
		// 取指定table_name的HousekeepInfos，以PART_HIGH_VALUE, SUBPART_HIGH_VALUE順序排列
		List hkInfos = getHousekeepInfos(configInfo);
		// 判斷table是Partition truncate還是SubPartition truncate
		int truncType = whichTruncateType(hkInfos);
		// refDate=batchDate - beforeDays
		String refDate = DateUtil.addDate(batchDate, beforeDays * -1);
		log.info("batchDate:" + batchDate + " refDate:" + refDate);
		// 把refDate和partColumnMappings合併為props
		Properties props = HouseKeepingUtil.convertConditionMappings(configInfo.getExtnumParmon().intValue(), refDate, partColumnMappings, false);
		// props maps partition column names to values that HouseKeepingUtil derives from refDate
		// (TIME_VALUE days before batchDate), EXTNUM_PARMON and partColumnMappings; both finders
		// look up each row's column name in it.
		String ptType = "";
		String ptName = "";
		// A truncType of -1 leaves ptType and ptName empty, so the empty-name check below throws
		// for this config.
		if (truncType == 1) {
			// Partition
			ptType = "PARTITION";
			ptName = findPartitionName(hkInfos, props);
		} else
		if (truncType == 2) {
			// SubPartition
			ptType = "SUBPARTITION";
			ptName = findSubpartitionName(hkInfos, props);
		}
		log.info("tableName:" + configInfo.getTableName() + " ptType:" + ptType + " ptName:" + ptName);
		if (StringUtil.isEmpty(ptName)) {
			throw new Exception("ptName is empty!");
		}
		// Example: with afterDay 25, a batch date on day 28 skips PARTITION truncation, while
		// SUBPARTITION truncation still runs on any day; the chosen name has already been logged.
		int batchDay = Integer.parseInt(batchDate.substring(6, 8));
		if (batchDay > afterDay && "PARTITION".equals(ptType)) {
			log.info("ptType is PARTITION and batchDay(" + batchDay + ") > afterDay(" + afterDay + ")! no run truncate!");
			return;
		}
		// Commits right after the procedure call, so each config's truncation stands even if a
		// later one fails; on error it rolls back, ignores any rollback failure, and rethrows.
		CallableStatement cstmt = null;
		try {
			cstmt = conn.prepareCall(SP_TRUNC_PART_TB);
			cstmt.setString(1, configInfo.getTableName());
			cstmt.setString(2, ptName);
			cstmt.setString(3, ptType);
			int ret = cstmt.executeUpdate();
			conn.commit();
			log.info("ret:" + ret);
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception ee) {
			}
			throw e;
		} finally {
			// Only the statement is closed; the shared connection stays open for the next config
			// and is released by process.
			ReleaseResource.releaseDB(null, cstmt, null);
		}
	}

	/**
	 * do SP_GET_HOUSEKEEP_INFO
	 * 
	 * @throws Exception
	 */
	public void callGetHousekeepInfo() throws Exception {

		// Rebuilds TB_HOUSEKEEP_INFO through the procedure, commits, then stores the table's row
		// count in hkInfoCount, which process checks before reading configs.
		CallableStatement cstmt = null;
		try {
			cstmt = conn.prepareCall(SP_GET_HOUSEKEEP_INFO);
			int ret = cstmt.executeUpdate();
			log.info("ret:" + ret + " for " + SP_GET_HOUSEKEEP_INFO);
			conn.commit();
			TbHousekeepInfoMgr himgr = new TbHousekeepInfoMgr(conn);
			hkInfoCount = himgr.getCount();
			log.info("hkInfoCount:" + hkInfoCount);
		} finally {
			ReleaseResource.releaseDB(null, cstmt, null);
		}
	}

	/**
	 * Entry point of {@link DbTruncate}
	 */
	public void process(String[] argv) throws Exception {
		try {
			if (StringUtil.isEmpty(runUser)) {
				runUser = "trunc";
			}
			// conn is opened only here, and every helper uses it, so the helpers work only within
			// a call to this method.
			conn = DBService.getDBService().getConnection(runUser);
			// Ensures addMonthsFieldNames is non-null and contains PAR_MON before
			// getHousekeepInfos reads it; an injected list is extended in place.
			if (addMonthsFieldNames == null) {
				addMonthsFieldNames = new ArrayList();
				addMonthsFieldNames.add("PAR_MON");
			} else
			if (!addMonthsFieldNames.contains("PAR_MON")) {
				addMonthsFieldNames.add("PAR_MON");
			}
			// refresh TB_HOUSEKEEP_INFO by SP when required
			if (callGetHousekeepInfo) {
				callGetHousekeepInfo();
				// After a refresh, zero info rows means there is nothing to truncate, so the
				// method returns early; without a refresh, the count is only logged.
				if (hkInfoCount == 0) {
					log.info("no handle any truncate!");
					return;
				}
			} else {
				TbHousekeepInfoMgr himgr = new TbHousekeepInfoMgr(conn);
				hkInfoCount = himgr.getCount();
				log.info("hkInfoCount:" + hkInfoCount);
			}

			String where = getWhereCondition();
			TbHousekeepConfigMgr hkMgr = new TbHousekeepConfigMgr(conn);
			configInfos = new Vector();

			// Sorted by EXTNUM_PARMON descending and then by table name, which fixes the order in
			// which truncations are committed.
			hkMgr.queryMultiple(where, configInfos, "EXTNUM_PARMON DESC, TABLE_NAME ASC");
			if (configInfos == null || configInfos.size() == 0) {
				log.info("configInfos is empty!");
				return;
			}
			// Each config is handled on its own; a failure is logged and counted so the remaining
			// configs still run.
			int errorCount = 0;
			for (int i = 0; i < configInfos.size(); i++) {
				TbHousekeepConfigInfo configInfo = (TbHousekeepConfigInfo) configInfos.get(i);
				log.info("configInfo:" + configInfo);
				try {
					handleOneConfigInfo(configInfo);
				} catch (Exception e) {
					// ignore catch exception
					errorCount++;
					log.warn("handleOneConfigInfo error:" + e.getMessage(), e);
				}
			}
			// rcode is left untouched when every config succeeds. Example: 3 failures out of 3
			// gives 2999, and 1 failure out of 3 gives 2001.
			if (errorCount > 0) {
				// 全部都error，給予99rcode
				if (errorCount == configInfos.size()) {
					super.setRcode("2999");
				}
				// 部份error，給予01rcode
				else {
					super.setRcode("2001");
				}
			}
		} finally {
			// Runs on the early returns and on exceptions too, so the connection opened above is
			// always released.
			tw.com.jaltetix.util.ReleaseResource.releaseDB(conn);
		}
	}

	/**
	 * Spring进入点
	 */
	public static DbTruncate getInstance() {
		// Each call builds a new Spring context from a file-system path, so SPRING_PATH is
		// resolved against the working directory; the bean named "dbTruncate" is returned.
		ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		DbTruncate instance = (DbTruncate) apContext.getBean("dbTruncate");
		return instance;
	}

	// 本機排程呼叫進入點
	public static void main(String[] args) {
		DbTruncate dbTruncate = null;
		// Both properties default to empty: an empty date becomes today in setBatchDate, and an
		// empty table name selects every truncate rule.
		String batchDate = System.getProperty("date", "");
		String tableName = System.getProperty("table", "");
		try {
			dbTruncate = getInstance();
			// Any command-line argument skips the refresh and uses the existing TB_HOUSEKEEP_INFO
			// rows; with no arguments the table is rebuilt first.
			if (args.length >= 1) {
				dbTruncate.setCallGetHousekeepInfo(false);
			} else {
				dbTruncate.setCallGetHousekeepInfo(true);
			}
			dbTruncate.setBatchDate(batchDate);
			dbTruncate.setTableName(tableName);
			dbTruncate.run(args);
		} catch (Exception ignore) {
			// Failures are logged and the process exits with a non-zero status.
			log.warn("DbDelete run fail:" + ignore.getMessage(), ignore);
			System.exit(1);
		}
	}
}
