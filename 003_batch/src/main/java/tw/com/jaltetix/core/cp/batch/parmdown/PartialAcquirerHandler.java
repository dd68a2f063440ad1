/*
 * Finds acquirer member ids and merchant ids whose rows in the configured tables were approved
 * after their parameters were last generated. It expands those ids to active terminals, merges
 * them with the caller's terminal list, generates parameters for each terminal, and then stamps
 * the source rows through the updater. Two injected maps drive every query: tableConditionMap
 * holds an extra SQL filter per table, which may contain the token batchDate, and
 * tableAcquirerFieldMap names each table's id column. Both must be set through the setters before
 * handle runs. The first update call rewrites these maps in place and adds a "_UPT" key for each
 * table, so that state stays with the instance across later calls.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

public class PartialAcquirerHandler implements ParameterHandler {
	private static final Logger LOG = Logger.getLogger(PartialAcquirerHandler.class);

	/**
	 * An id exactly 15 characters long is treated as a merchant id in update, and any other length
	 * as an acquirer member id.
	 */
	private final int merchLength = 15;

	/**
	 * Maps a table name to an extra SQL filter; an empty value means no filter. After
	 * replaceBatchDate runs, the map also holds a "<table>_UPT" key for each original table, and
	 * every method that loops over its keys sees those keys too.
	 */
	private Map<String, String> tableConditionMap = new HashMap<String, String>();
	/**
	 * Maps a table name to the column holding its member or merchant id. The column is spliced
	 * into the SELECT list, the ORDER BY and the IN clause, so every key of tableConditionMap
	 * needs an entry here.
	 */
	private Map<String, String> tableAcquirerFieldMap = new HashMap<String, String>();

	private ParameterGenerator parameterGenerator;
	private ParameterGenerateUpdater parameterGenerateUpdater;

	private TerminalAccessor terminalAccessor;

	/**
	 * Read once when the instance is created and spliced unquoted into the paging SQL as the lower
	 * rnum bound, so it must be a numeric string.
	 */
	private String cutStartCount = System.getProperty("start");

	/**
	 * Read once when the instance is created and spliced unquoted as the upper rownum bound.
	 */
	private String cutEndCount = System.getProperty("end");

	/**
	 * Becomes true after the first expansion, so later update calls do not build "_UPT_UPT" keys
	 * from the "_UPT" keys.
	 */
	private boolean isReplaceBatchDate;

	/**
	 * 用於產生參數的介面
	 * 
	 * @param parameterGenerator
	 *            用於取出個別資料表參數的類別
	 * @param parameterGenerateUpdater
	 *            用於產生參數後更新資料表中已產生參數的類別
	 * @param terminalAccessor
	 *            用於取得比較的抽象資料項目類別
	 */
	public PartialAcquirerHandler(ParameterGenerator parameterGenerator, ParameterGenerateUpdater parameterGenerateUpdater, TerminalAccessor terminalAccessor) {
		// Constructor Injection
		this.parameterGenerator = parameterGenerator;
		this.parameterGenerateUpdater = parameterGenerateUpdater;
		this.terminalAccessor = terminalAccessor;
	}

	/**
	 * 處理多個指定acquirer會員代號的方式。<br>
	 * 1. 先取得所有要被處理的acquirer member id 和所有取得原本的可處理Terminal取得與之聯集的Collection。<br>
	 * 2. 用所取得的Collection來做參數產生。<br>
	 * 3. 更新個別資料表的參數更新日期，以保證參數產生的資料為同一筆。<br>
	 */
	public void handle(Connection connection, String batchDate, List<TbTermParDefInfo> parameterDefineList, List<TbTermInfo> compareCollectData) throws Exception {

		List<TbTermInfo> procCollectData = null; // 已處理後的collection
		// Gathers terminals from three sources and may hold the same terminal more than once. In
		// the shown TerminalAccessorImpl, the union step removes repeats only when
		// compareCollectData is non-empty.
		List<TbTermInfo> alterTermByMemberIdInfos = new ArrayList<TbTermInfo>(); // 異動後的資料

		// 將所有資料表的異動資料條件設定起來
		for (String table : tableConditionMap.keySet()) {
			if (!StringUtil.isEmpty(tableConditionMap.get(table))) {
				// Replaces every occurrence of the literal text batchDate in each non-empty
				// filter. Putting a value under an existing key leaves the key set unchanged, so
				// this is allowed while iterating keySet. The rewrite is permanent, so a later
				// handle call on the same instance keeps the first date.
				tableConditionMap.put(table, tableConditionMap.get(table).replace("batchDate", batchDate));
			}
		}

		// 1.找出所有有異動的資料(表,欄位,條件)
		List<String> acquirerMemberIdList = getAlterAcquirerMemberIdList(connection);

		List<String> merchIdList = getAlterMerchIdList(connection);

		// The two id lists act as exclusions here. Terminals owned by those members or merchants
		// are left out because the loops below add them.
		List<TbTermInfo> alterTermInfos = terminalAccessor.getAlterTerminalList(connection, acquirerMemberIdList, merchIdList);
		for (TbTermInfo terminal : alterTermInfos) {
			alterTermByMemberIdInfos.add(terminal);
		}

		// 2.將所有ACQ member對應的異動或新增的，或是有改動條件的TermId取出
		for (String acquirerMemberId : acquirerMemberIdList) {

			// In the shown implementation, an id that is not 15 characters long is read as a
			// member id and yields the active terminals of all of that member's merchants.
			List<TbTermInfo> tmpTermByMemberIdInfos = terminalAccessor.getTerminalList(connection, acquirerMemberId);
			for (TbTermInfo terminal : tmpTermByMemberIdInfos) {
				alterTermByMemberIdInfos.add(terminal);
			}
		}

		// 有異動的merch id所屬的TermId，排除已由acquirer member id取出的部份
		for (String merchId : merchIdList) {
			List<TbTermInfo> tmpTermByMerchIdInfos = terminalAccessor.getTerminalList(connection, merchId);
			for (TbTermInfo terminal : tmpTermByMerchIdInfos) {
				// Skips terminals whose member was already expanded in the loop above, so they are
				// not added a second time.
				if (!acquirerMemberIdList.contains(terminal.getMemId())) {

					alterTermByMemberIdInfos.add(terminal);
				}
			}

		}

		LOG.info("alter Terminal By MemberId Infomations: " + alterTermByMemberIdInfos);
		LOG.info("compare collect data: " + compareCollectData);

		// 將ACQ member對應的異動或新增的TermId，與原有的TermId取聯集
		procCollectData = terminalAccessor.compareCollectProc(alterTermByMemberIdInfos, compareCollectData,
				TerminalAccessor.UNION);
		LOG.info("processed Collection Data: " + procCollectData);

		// The union is keyed on merchant id plus terminal id. All generation finishes before any
		// update call, so an exception here means no update call runs.
		for (TbTermInfo terminal : procCollectData) {
			// 產生此Terminal的參數
			parameterGenerator.generate(connection, batchDate, parameterDefineList, terminal);
		}

		// 用原始輸入參數去更新參數日期/時間，先從ACQMEMID去更新，後面再用MERCH_ID再更新一次
		LOG.info("update table by acq_mem_id");
		// Members go first, then merchants. Member ids stamp every key except that TB_BONUS gets
		// an expanded id list; merchant ids stamp only the TB_MERCH key.
		for (String acquirerMemberId : acquirerMemberIdList) {
			update(connection, batchDate, acquirerMemberId);
		}

		LOG.info("update table by merch_id");
		for (String merchId : merchIdList) {
			update(connection, batchDate, merchId);
		}
	}

	// 將限制條件全部替換
	private void replaceBatchDate(String batchDate) {
		// 只做一次的工作
		if (!isReplaceBatchDate) {
			// Collects the new keys separately. Adding them to tableConditionMap inside this loop
			// would throw ConcurrentModificationException while its keySet is being iterated.
			Map<String, String> uptTables = new HashMap<String, String>();
			for (String table : tableConditionMap.keySet()) {
				if (!StringUtil.isEmpty(tableConditionMap.get(table))) {
					// Covers the case where update is called before handle has substituted the
					// date; once the token is gone, this replace has no effect.
					tableConditionMap.put(table, tableConditionMap.get(table).replace("batchDate", batchDate));
					// For table T with filter C, this adds key T_UPT with C plus the UPT_STATUS
					// and APRV_STATUS tests. A table with an empty filter gets only those two
					// tests. Each _UPT key also receives T's id column, so getUpdateCondition can
					// build its IN clause.
					uptTables.put(table + "_UPT", tableConditionMap.get(table) + " and UPT_STATUS='3' and APRV_STATUS='1'");
				} else {
					uptTables.put(table + "_UPT", "UPT_STATUS='3' and APRV_STATUS='1'");
				}
				// 擴充db update
				tableAcquirerFieldMap.put(table + "_UPT", tableAcquirerFieldMap.get(table));
			}
			tableConditionMap.putAll(uptTables);
			// Set only after the merge, so a SQLException never leaves the flag set while the maps
			// are half expanded, because nothing above throws one.
			isReplaceBatchDate = true;

		}
	}

	/**
	 * 更新已處理的會員參數更新日期
	 */
	protected void update(Connection connection, String batchDate, String argId) throws SQLException {

		String condition = null;
		// Must run before the loop so the loop also walks the new _UPT keys.
		replaceBatchDate(batchDate); // 將batchDate條件更換掉
		for (String table : tableConditionMap.keySet()) {
			// argId must be non-null. For example, a 15-character id takes the else branch, while
			// an 8-character id goes through the member branch for every key, including TB_MERCH
			// and the _UPT keys.
			if (argId.length() != merchLength) // merchid長度為15
			{
				// TB_BONUS需要以兌換/兌換調整檔裡的acq mem id來做更新
				if (table.equals("TB_BONUS")) {

					// 首先先將此acq_mem_id可能涉及其他acq_mem_id的判斷取出：
					String acqMemIdList = getAcqMemIdList(connection, argId);

					// The list from getAcqMemIdList ends with a separator, so appending argId
					// completes it. When there are no related rows, the list is argId alone.
					acqMemIdList += StringUtil.toSqlValueWithSQuote(argId);

					condition = getUpdateCondition(table, acqMemIdList);

				} else {
					String acqMemId = StringUtil.toSqlValueWithSQuote(argId);

					// 建立更新條件
					condition = getUpdateCondition(table, acqMemId);
				}

			} else {
				// Only the exact key TB_MERCH matches, so TB_MERCH_UPT is never stamped by
				// merchant id.
				if (table.equals("TB_MERCH")) {
					String merchId = StringUtil.toSqlValueWithSQuote(argId);

					condition = getUpdateCondition(table, merchId);
				} else
					continue; // 若不是更新店家資料，就不產生更新SQL用字串
			}

			// Every path that does not set condition has already continued, so condition is always
			// fresh here. The map key, including any "_UPT" key, is passed as the table name.
			parameterGenerateUpdater.update(connection, table, condition);
		}
	}

	// 該acq_mem_id在兌換(TB_BONUS)資料表中對應的acq_mem_id可能不只一個，
	// 所以要經由TB_BONUS_ACQ資料表找出相關的mem_id
	// 傳回以逗號結尾的字串，例如"'M1', 'M2', "
	private String getAcqMemIdList(Connection connection, String acquirerMemberId) throws SQLException {
		StringBuffer acquirerMemberIdList = new StringBuffer();
		PreparedStatement stat = null;
		ResultSet rs = null;

		String memId = null;

		// 直接用子查詢出來
		String sqlCmd = "select DISTINCT(mem_id) from tb_bonus where bonus_id in (select bonus_id from tb_bonus_acq where mem_id=?)";

		LOG.debug("acq mem_id List command: " + sqlCmd);

		try {

			stat = connection.prepareStatement(sqlCmd);
			stat.setString(1, acquirerMemberId);
			rs = stat.executeQuery();

			// DISTINCT lists each related member once, and the order of ids follows the database.
			while (rs.next()) {

				memId = rs.getString(1);

				acquirerMemberIdList.append(StringUtil.toSqlValueWithSQuote(memId));
				acquirerMemberIdList.append(", ");
			}

			if (acquirerMemberIdList == null) {
				return "";
			} else {
				return acquirerMemberIdList.toString();
			}

		} catch (SQLException se) {
			throw se;
		} finally {
			// Passes null in the connection slot; the connection belongs to the caller.
			ReleaseResource.releaseDB(null, stat, rs);
		}
	}

	/**
	 * 根據傳入的acquirer member id來產生更新的條件子句。
	 */
	private String getUpdateCondition(String table, String stratumId) {
		// stratumId must hold at least one id. For example, filter C, column F and ids A and B
		// give the approval tests, then "and C and F IN (A, B)".
		if (StringUtil.isEmpty(tableConditionMap.get(table))) {
			return "aprv_date is not null and aprv_time is not null and " + tableAcquirerFieldMap.get(table) + " IN (" + stratumId + ")";
		} else {
			return "aprv_date is not null and aprv_time is not null and " + tableConditionMap.get(table) + " and " + tableAcquirerFieldMap.get(table) + 
					" IN (" + stratumId + ")";
		}
	}

	/**
	 * 列出有改變到所有要被處理的合作店家資料
	 * 
	 * @param connection
	 * @return 有改變到所有要被處理的合作店家列表
	 * @throws SQLException
	 */
	private List<String> getAlterMerchIdList(Connection connection) throws SQLException {
		// The set merges ids found in more than one merchant table. The returned order follows
		// HashSet iteration, not the SQL ORDER BY.
		Set<String> merchSet = new HashSet<String>();
		for (String table : tableConditionMap.keySet()) {
			// Uses contains, so once the _UPT keys exist, both TB_MERCH and TB_MERCH_UPT are
			// queried.
			if (table.contains("TB_MERCH")) {
				merchSet.addAll(getList4Query(connection, getQueryString(table)));
			}
		}

		List<String> merchIdList = new ArrayList<String>();
		merchIdList.addAll(merchSet);
		LOG.debug("Partial merchant id:" + merchIdList);
		return merchIdList;
	}

	/**
	 * 列出有改變到所有要被處理的acquirer member id資料
	 * 
	 * @param connection
	 * @return 有改變到所有要被處理的acquirer member id列表
	 * @throws SQLException
	 */
	private List<String> getAlterAcquirerMemberIdList(Connection connection) throws SQLException {
		Set<String> acquirerMemberSet = new HashSet<String>();
		for (String table : tableConditionMap.keySet()) {
			// Merchant tables feed getAlterMerchIdList instead. Any key containing TB_BONUS,
			// including TB_BONUS_UPT, takes the union query.
			if (table.contains("TB_MERCH")) {
				continue;
			} else if (table.contains("TB_BONUS")) {
				// 將兌換資料表及兌換調整檔(TB_BONUS_ACQ)的acquirer member id都找出來
				acquirerMemberSet.addAll(getList4Query(connection, getQueryBonusString(table)));
			} else {
				acquirerMemberSet.addAll(getList4Query(connection, getQueryString(table)));
			}
		}

		List<String> acquirerMemberList = new ArrayList<String>();
		acquirerMemberList.addAll(acquirerMemberSet);
		LOG.debug("Partial acquirer member id:" + acquirerMemberList);
		return acquirerMemberList;
	}

	/**
	 * 執行用參數所傳入的sql語句。
	 * 
	 * @param connection
	 * @param query
	 * @return 執行SQL語句所產生ResultSet中第一個欄位的資料列表
	 * @throws SQLException
	 */
	private List<String> getList4Query(Connection connection, String query) throws SQLException {
		Statement stat = null;
		ResultSet rs = null;
		try {

			stat = connection.createStatement();
			rs = stat.executeQuery(query);
			List<String> list = new ArrayList<String>();
			while (rs.next()) {
				// Reads only column 1, which is the id column selected by the paging query.
				list.add(rs.getString(1));
				}
			return list;
		} finally {
			ReleaseResource.releaseDB(null, stat, rs);
		}
	}

	/**
	 * 取得要被執行的分頁SQL語句。
	 * <p>
	 * 產生的SQL語句範例：
	 * 
	 * <pre class="code">
	 * <code>
	 * SELECT field FROM(SELECT field, rownum rnum FROM table where sql_condition AND rownum &lt;= the_end order by field) where rnum &gt;= the_start
	 * </code>
	 * </pre>
	 * <p>
	 * 其中cutEndCount將會在這裡取出當做the_end，cutStartCount將會在這裡取出當做the_start。
	 * </p>
	 * 
	 * @param table
	 *            要執行查詢的資料表Id
	 * @return 要被執行SQL語句的字串
	 */
	private String getQueryString(String table) {
		// 只取已核准且尚未產生參數(或參數產生時間早於核准時間)的資料

		StringBuilder sql = new StringBuilder("SELECT "
				+ tableAcquirerFieldMap.get(table)
				+ " FROM(SELECT "
				+ tableAcquirerFieldMap.get(table)
				+ ", rownum rnum FROM "
				+ table
				+ " where "
				+ "(aprv_date is not null and aprv_time is not null) and ((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))");
		// The filter is appended only when non-empty, so the approval and generation tests always
		// apply.
		if (!StringUtil.isEmpty(tableConditionMap.get(table))) {
			sql.append(" and " + tableConditionMap.get(table));
		}
		// The inner query numbers rows with rownum and keeps at most cutEndCount of them; the
		// outer query drops rows whose rnum is below cutStartCount. For example, start 101 and end
		// 200 keep rows 101 to 200.
		sql.append(" AND rownum <=" + cutEndCount + " order by " + tableAcquirerFieldMap.get(table) + ") where rnum >=" + cutStartCount);
		LOG.debug(table + " : " + sql.toString());
		return sql.toString();
	}

	// 專門給TB_BONUS使用，另外聯集兌換調整檔(TB_BONUS_ACQ)的資料
	private String getQueryBonusString(String table) {
		// 只取已核准且尚未產生參數(或參數產生時間早於核准時間)的資料

		StringBuilder sql = new StringBuilder("SELECT "
				+ tableAcquirerFieldMap.get(table)
				+ " FROM(SELECT "
				+ tableAcquirerFieldMap.get(table)
				+ ", rownum rnum FROM "
				+ table
				+ " where "
				+ "(aprv_date is not null and aprv_time is not null) and ((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))");
		if (!StringUtil.isEmpty(tableConditionMap.get(table))) {
			sql.append(" and " + tableConditionMap.get(table));
		}
		sql.append(" AND rownum <=" + cutEndCount + " order by " + tableAcquirerFieldMap.get(table) + ") where rnum >=" + cutStartCount);
		// union also removes ids that appear in both halves.
		sql.append(" union ");

		// The second half takes ids from approved TB_BONUS_ACQ rows whose bonus row was generated
		// before the adjustment's approval. It uses the bonus table's id column and the same
		// paging bounds, but not tableConditionMap's filter.
		sql.append("SELECT " + tableAcquirerFieldMap.get(table) + " FROM(SELECT " + tableAcquirerFieldMap.get(table) + ", rownum rnum from TB_BONUS_ACQ "
				+ "where exists (Select bonus_id From TB_BONUS where tb_bonus_acq.bonus_id=bonus_id and "
				+ "(TB_BONUS.par_gen_date||TB_BONUS.par_gen_time < TB_BONUS_ACQ.aprv_date||TB_BONUS_ACQ.aprv_time)) "
				+ "and (TB_BONUS_ACQ.aprv_date is not null and TB_BONUS_ACQ.aprv_time is not null)");
		sql.append(" AND rownum <=" + cutEndCount + " order by " + tableAcquirerFieldMap.get(table) + ") where rnum >=" + cutStartCount);
		LOG.debug(table + " : " + sql.toString());
		return sql.toString();
	}

	/**
	 * 設定初始化所需要使用的物件。
	 * 
	 * @param tableConditionMap
	 *            需要取出合作店家的資料表條件<資料表, 條件>
	 */
	public void setTableConditionMap(Map<String, String> tableConditionMap) {
		// The map is stored rather than copied, and handle and update later rewrite it in place,
		// so the caller's map sees those changes.
		this.tableConditionMap = tableConditionMap;
	}

	/**
	 * 設定初始化所需要使用的物件。
	 * 
	 * @param tableAcquirerFieldMap
	 *            合作店家在資料表中的欄位
	 */
	public void setTableAcquirerFieldMap(Map<String, String> tableAcquirerFieldMap) {
		// Stored rather than copied; replaceBatchDate later adds an "_UPT" key here for every
		// table.
		this.tableAcquirerFieldMap = tableAcquirerFieldMap;
	}
}
