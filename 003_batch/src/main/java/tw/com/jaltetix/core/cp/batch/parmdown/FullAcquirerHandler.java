/*
 * Decides which acquirer terminals need a full parameter download and runs the partial handler
 * over them. handle first calls check, which walks the table-condition map. Pending rows in an
 * issuer-BIN or bonus table, or a pending award/redeem program with a user-define range of "0",
 * make check return true. handle then takes the terminal slice bounded by the start and end system
 * properties from the shared cache. Otherwise check builds compareAllProcData from the merchant,
 * terminal and location settings of the pending award and redeem programs. handle then adds a
 * "_UPT" condition for every table, passes the terminals to the partial handler and, when the flag
 * property is "true", updates each terminal's member and the tables; the program vectors filled
 * during check feed the later SQL builders, so check must run first.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbAwardProgInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbRedeemProgInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardProgMgr;
import tw.com.jaltetix.service.db.mgr.TbMemberMgr;
import tw.com.jaltetix.service.db.mgr.TbRedeemProgMgr;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 參數檔下傳，收單全量處理類別
 *
 */
public class FullAcquirerHandler implements ParameterHandler {
	private static final Logger LOG = Logger.getLogger(FullAcquirerHandler.class);

	/**
	 * Terminals to process. check sets it from program settings, or handle sets it from the cache
	 * slice; it is then handed to the partial handler and to the per-member update loop.
	 */
	private List<TbTermInfo> compareAllProcData;

	/**
	 * Table name to extra SQL condition, possibly empty. Award and redeem conditions may hold the
	 * text porgIdList, which handle replaces with the quoted program ids. handle also adds a
	 * "<table>_UPT" key per entry, so after one call the map holds twice as many keys.
	 */
	private Map<String, String> tableConditionMap = new HashMap<String, String>();

	private PartialAcquirerHandler partialHandler;

	private ParameterGenerator parameterGenerator;

	private ParameterGenerateUpdater parameterGenerateUpdater;

	private TerminalAccessor terminalAccessor;

	/**
	 * Shared singleton; handle initialises it on the connection before asking it for the terminal
	 * slice.
	 */
	private ParameterCacheData cache = ParameterCacheData.getInstance();

	/**
	 * User-define columns probed with one count query each, per program, when building merchant
	 * and terminal group conditions.
	 */
	private final String[] udList = { "UD1", "UD2", "UD3", "UD4" };

	/**
	 * Award programs approved but not yet generated, loaded by checkSetTableValue and read by the
	 * id-list, location, merchant and terminal builders and by update.
	 */
	private Vector<TbAwardProgInfo> tbAwardProgInfos = new Vector<TbAwardProgInfo>();

	/**
	 * Redeem programs approved but not yet generated; filled and read the same way as the award
	 * vector.
	 */
	private Vector<TbRedeemProgInfo> tbRedeemProgInfos = new Vector<TbRedeemProgInfo>();

	/**
	 * Read once at construction. handle parses start and end with Integer.valueOf, so they must be
	 * integers whenever check returns true, and calls equals on flag, so flag must be set.
	 */
	private String cutStartCount = System.getProperty("start");

	private String cutEndCount = System.getProperty("end");

	private String updateFlag = System.getProperty("flag");

	public FullAcquirerHandler(PartialAcquirerHandler partialHandler,
			ParameterGenerator parameterGenerator,
			ParameterGenerateUpdater parameterGenerateUpdater,
			TerminalAccessor terminalAccessor) {
		this.partialHandler = partialHandler;
		this.parameterGenerator = parameterGenerator;
		this.parameterGenerateUpdater = parameterGenerateUpdater;
		this.terminalAccessor = terminalAccessor;
	}

	/**
	 * 收單全量參數檔處理方法
	 */
	@Override
	public void handle(Connection connection, String batchDate,
			List<TbTermParDefInfo> parameterDefineList,
			List<TbTermInfo> collectData) throws Exception {
		// New "_UPT" keys are gathered here and merged after the loop, because adding keys to
		// tableConditionMap while iterating its keySet is a structural change and would end the
		// iteration with ConcurrentModificationException on a HashMap; replacing an existing key's
		// value inside the loop is allowed.
		Map<String, String> uptTables = new HashMap<String, String>();
		List<TbTermInfo> termList = null;
		// Initialised before check so that getTermList can be called when the full path is taken.
		cache.init(connection);
		
		// True means every acquirer terminal in the start..end slice is processed instead of the
		// program-derived set; an empty or null slice ends the run before the partial handler or
		// any update.
		if (this.check(connection)) {
			termList = cache.getTermList(connection,
					Integer.valueOf(this.cutStartCount),
					Integer.valueOf(this.cutEndCount));
			if (termList == null || termList.size() <= 0) {
				return;
			}			
			this.compareAllProcData = termList;
			LOG.info("get all acq termList: " + this.compareAllProcData);
			LOG.info("all acq termList count: " + termList.size());
		}
		// Example: TB_AWARD_PROG with condition "prog_id in (porgIdList)" and programs P1, P2
		// becomes "prog_id in ('P1', 'P2')", and TB_AWARD_PROG_UPT gets that text followed by the
		// UPT clause; a table with an empty condition gets the UPT clause alone.
		for (String table : this.tableConditionMap.keySet()) {
			// 每個表另加一組 <表名>_UPT 條件 (UPT_STATUS='3' and APRV_STATUS='1')
            if (!StringUtil.isEmpty(this.tableConditionMap.get(table))) {
                if (table.contains("TB_AWARD_PROG")) {
                	this.tableConditionMap.put(table, this.tableConditionMap.get(table).replace("porgIdList", getAwardProgIdList()));
                } else if (table.contains("TB_REDEEM_PROG")) {
                	this.tableConditionMap.put(table, this.tableConditionMap.get(table).replace("porgIdList", getRedeemProgIdList()));	
                } 
                uptTables.put(table + "_UPT", this.tableConditionMap.get(table) + " and UPT_STATUS='3' and APRV_STATUS='1'");
                
            } else {
                uptTables.put(table + "_UPT", "UPT_STATUS='3' and APRV_STATUS='1'");
            }
        }
        this.tableConditionMap.putAll(uptTables);
		// Runs after the "_UPT" keys exist, with whichever terminal list was chosen above.
		this.partialHandler.handle(connection, batchDate, parameterDefineList, compareAllProcData);

		// Each terminal triggers one partialHandler.update for its member id, so a member owning
		// three terminals is updated three times; afterwards update walks every table key, the
		// "_UPT" ones included.
		if (this.updateFlag.equals("true")) {
			if (this.compareAllProcData != null) {
				for (TbTermInfo termInfo : this.compareAllProcData) {
					this.partialHandler.update(connection, batchDate, termInfo.getMemId());
				}				
			} else {
				LOG.info("handle terminal is null !!");
			}
		}

		if (this.updateFlag.equals("true")) {
			this.update(connection);
		}
	}

    /**
     * Joins the award program ids as quoted SQL literals separated by ", "; P1, P2, P3 give "'P1',
     * 'P2', 'P3'". The separator is skipped after the last index, and an empty vector yields an
     * empty string.
     */
    private String getAwardProgIdList() {
        // 組成 'PROG_ID1', 'PROG_ID2', ..., 'PROG_IDn'，用來替換 TB_AWARD_PROG 條件中的 porgIdList
        StringBuffer porgIdList = new StringBuffer();
        for (int idx = 0; idx < this.tbAwardProgInfos.size(); idx++) {
            TbAwardProgInfo tbAwardProgInfo = this.tbAwardProgInfos.get(idx);
            porgIdList.append("'");
            porgIdList.append(tbAwardProgInfo.getProgId());
            porgIdList.append("'");
            if (idx != this.tbAwardProgInfos.size() - 1) {
                porgIdList.append(", ");
            }
        }
        return porgIdList.toString();
    }
    
    /**
     * Same join over the redeem programs; the vector is filled by checkSetTableValue, so this only
     * sees programs once check has run.
     */
    private String getRedeemProgIdList() {
        // 組成 'PROG_ID1', 'PROG_ID2', ..., 'PROG_IDn'，用來替換 TB_REDEEM_PROG 條件中的 porgIdList
        StringBuffer porgIdList = new StringBuffer();
        for (int idx = 0; idx < this.tbRedeemProgInfos.size(); idx++) {
            TbRedeemProgInfo tbRedeemProgInfo = this.tbRedeemProgInfos.get(idx);
            porgIdList.append("'");
            porgIdList.append(tbRedeemProgInfo.getProgId());
            porgIdList.append("'");
            if (idx != this.tbRedeemProgInfos.size() - 1) {
                porgIdList.append(", ");
            }
        }
        return porgIdList.toString();
    }
    
	/**
	 * 檢查是否需要對全部收單終端處理，若需要則為True；
	 * 否則依回饋/贖回設定算出須處理的終端，存入compareAllProcData
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public boolean check(Connection connection) throws Exception {
		// Per program kind, a group result (merchant plus terminal user-define terminals) and an
		// all result (group plus location terminals); an all result stays null when its kind has
		// no pending programs or its location query gives null.
		List<TbTermInfo> compareAwardGroupDataList = null,compareRedeemGroupDataList = null;
		List<TbTermInfo> compareAwardAllDataList = null, compareRedeemAllDataList = null;
		// checkSetTableValue runs before each table's branch both to detect the full-run case and
		// to load the program vector the branch reads; the first true returns at once, leaving
		// later tables unchecked and compareAllProcData unchanged.
		for (String table : this.tableConditionMap.keySet()) {
			if (this.checkSetTableValue(table, connection)) {
				return true;
			}
			if(table.contains("TB_AWARD_PROG")){
				LOG.info("TB_AWARD_PROG - Processing");
				if(tbAwardProgInfos.size() != 0) { // 检核是否至少有存在一筆TB_AWARD_PROG
					// >> 1.商店 & 2.商店群組
					List<TbTermInfo> merchGroupTermInfos = this.getAwardProgMgList(connection);
					LOG.info("merchant group terminal Infomations:  " + merchGroupTermInfos);
					// >> 3. 终端群组
					List<TbTermInfo> termGroupTermInfos = this.getAwardProgTgList(connection);
					LOG.info("terminal group terminal Infomations: " + termGroupTermInfos);
					// Merchant-group and terminal-group terminals are combined with mode 2, the
					// same mode used below to add location terminals; mode 1 appears only in the
					// final award/redeem merge.
					compareAwardGroupDataList = this.terminalAccessor.compareCollectProc(merchGroupTermInfos, termGroupTermInfos, 2);
					LOG.info("compare group data infomations: " + compareAwardGroupDataList);
					// >> 4. tb_prog_location 中设定的位置范围
					List<TbTermInfo> locaRangeDataList = this.getAwardProgLrList(connection);
					LOG.info("location range data infomations: " + locaRangeDataList);
					if(locaRangeDataList != null) {
						// Skipped when the location query gives null, so the award all result
						// stays null even if the group result was built.
						compareAwardAllDataList = this.terminalAccessor.compareCollectProc(compareAwardGroupDataList, locaRangeDataList, 2);
						LOG.info("compare Award all data infomations: " + compareAwardAllDataList);						
					}
				} else {
					LOG.info("TB_AWARD_PROG infomations is null !");
				}
			    LOG.info("TB_AWARD_PROG - Processed");
			}				
			if(table.contains("TB_REDEEM_PROG")){
				LOG.info("TB_REDEEM_PROG - Processing");
				if(tbRedeemProgInfos.size() != 0) { // 检核是否至少有存在一筆TB_REDEEM_PROG
					// >> 1.商店 & 2.商店群組
					List<TbTermInfo> merchGroupTermList = this.getRedeemProgMgList(connection);
					LOG.info("merchant group terminal Infomations: " + merchGroupTermList);
					// >> 3. 终端群组
					List<TbTermInfo> termGroupTermList = this.getRedeemProgTgList(connection);
					LOG.info("terminal group terminal Infomations: " + termGroupTermList);
					compareRedeemGroupDataList = this.terminalAccessor.compareCollectProc(merchGroupTermList, termGroupTermList, 2);
					LOG.info("compare Redeem group data Infomations: " + compareRedeemGroupDataList);
					// >> 4. tb_prog_location 中设定的位置范围 (OnusFlag固定N)
					List<TbTermInfo> locationRangeDataList = this.getRedeemProgLrList(connection);
					LOG.info("location range data infomations: " + locationRangeDataList);
					if(locationRangeDataList != null) {
						// Like the award side, the redeem all result is only set when location
						// data exists.
						compareRedeemAllDataList = this.terminalAccessor.compareCollectProc(compareRedeemGroupDataList, locationRangeDataList, 2);
						LOG.info("compare Redeem all data Infomations: " + compareRedeemAllDataList);						
					}
				} else {
					LOG.info("TB_REDEEM_PROG infomations is null !");
				}
				LOG.info("TB_REDEEM_PROG - Processed");
			}	
		}
		// 合併贖回與回饋的結果
		if(compareRedeemAllDataList != null && compareAwardAllDataList != null) {
			this.compareAllProcData = this.terminalAccessor.compareCollectProc(compareRedeemAllDataList, compareAwardAllDataList, 1); 			
		} else if(compareRedeemAllDataList != null && compareAwardAllDataList == null) {
			this.compareAllProcData = this.terminalAccessor.compareCollectProc(compareRedeemAllDataList, null, 1);
		} else if(compareRedeemAllDataList == null && compareAwardAllDataList != null) {
			this.compareAllProcData = this.terminalAccessor.compareCollectProc(null, compareAwardAllDataList, 1);
		} else {
			this.compareAllProcData = this.terminalAccessor.compareCollectProc(null, null, 1);
		}
		
		LOG.info("compare all processed data: " + this.compareAllProcData);
		
		// False tells handle to keep the compareAllProcData computed here rather than load the
		// cache slice.
		return false;
	}
	
	/**
	 * 依各回饋的 tb_prog_location 位置设定查出终端
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getAwardProgLrList(Connection connection)
			throws SQLException {
		// Joins each program's location query with " union "; two programs give "<query P1> union
		// <query P2>". The counter finds the last program so no trailing union is added, and the
		// union also merges duplicate terminal rows across programs. check calls this only when
		// the vector is non-empty. Each program's own onus flag picks the query shape.
		int tbAwardProgCount = 0;
		String locationRangeSql = "";
		List<TbTermInfo> procedInfoList = null;
		for (TbAwardProgInfo tbAwardProgInfo : this.tbAwardProgInfos) {
			tbAwardProgCount++;
			String sql = getProgLocationSql(tbAwardProgInfo.getOnusFlag(), tbAwardProgInfo.getProgId());
			locationRangeSql = locationRangeSql + sql;
			if (tbAwardProgCount != this.tbAwardProgInfos.size()) {
				locationRangeSql = locationRangeSql + " union ";
			}
		}
		LOG.debug("award porg location all SQL Command: " + locationRangeSql);
		List<Map<String, String>> locaRangeList = PreparedStatementUtils.executeQuery(connection, locationRangeSql);
		procedInfoList = map2TbTerm(locaRangeList);

		return procedInfoList;
	}
	
	/**
	 * 依各赎回的 tb_prog_location 位置设定查出终端
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getRedeemProgLrList(Connection connection)
			throws SQLException {
		int tbRedeemProgCount = 0;
		String locationRangeSql = "";
		List<TbTermInfo> procedInfoList = null;
		// Redeem programs always use the "N" shape, which covers levels A, G, M and T but not B.
		String OnusFlag = "N"; //赎回的OnusFlag固定N
		for (TbRedeemProgInfo tbRedeemProgInfo : this.tbRedeemProgInfos) {
			tbRedeemProgCount++;
			String sql = getProgLocationSql(OnusFlag, tbRedeemProgInfo.getProgId());
			locationRangeSql = locationRangeSql + sql;
			if (tbRedeemProgCount != this.tbRedeemProgInfos.size()) {
				locationRangeSql = locationRangeSql + " union ";
			}
		}
		LOG.debug("Redeem porg location SQL Command: " + locationRangeSql);
		List<Map<String, String>> locaRangeList = PreparedStatementUtils.executeQuery(connection, locationRangeSql);
		// A null result is passed on as null, which check reads as no location data.
		if(locaRangeList != null) {
			procedInfoList = map2TbTerm(locaRangeList);
		}

		return procedInfoList;
	}

	private List<TbTermInfo> map2TbTerm(List<Map<String, String>> locaRangeList) {
		// Copies only member, merchant and terminal ids; acq_bin, selected by the location SQL, is
		// dropped. The upper-case keys rely on the row maps from executeQuery using those labels.
		List<TbTermInfo> procedInfoList = new ArrayList<TbTermInfo>();
		for (Map<String, String> locaRangeInfo : locaRangeList) {
			TbTermInfo tbTermInfo = new TbTermInfo();
			tbTermInfo.setMemId(locaRangeInfo.get("MEM_ID"));
			tbTermInfo.setMerchId(locaRangeInfo.get("MERCH_ID"));
			tbTermInfo.setTermId(locaRangeInfo.get("TERM_ID"));

			procedInfoList.add(tbTermInfo);
		}
		return procedInfoList;
	}

	/**
	 * 依位置设定查询终端的SQL
	 * @param OnusFlag
	 * @param progId
	 * @return
	 */
	private String getProgLocationSql(String OnusFlag, String progId) {
		// With flag "N", location_id matches: level A the member id; G the member id concatenated
		// with the merchant group id via TB_MERCH_GROUP_RLN; M the merchant id; T the merchant id
		// concatenated with the terminal id (merchant M001 with terminal T01 gives 'M001T01'). Any
		// other flag uses A, M and B, where B is member id, group id and acq_bin concatenated. A
		// null flag throws at equals.
		String sql = "";
		if (OnusFlag.equals("N")) {
			sql = "select term_id,merch_id,mem_id,acq_bin from tb_term where mem_id IN (select location_id from tb_prog_location where prog_id = '" + progId + "' AND location_level = 'A') " 
						+ "union " 
						+ "select term_id,merch_id,mem_id,acq_bin from tb_term where merch_id IN (select merch_id from TB_MERCH_GROUP_RLN where (mem_id||merch_group_id) IN (select location_id from tb_prog_location where prog_id = '" + progId + "' AND location_level = 'G'))"
						+ " union "
						+ "select term_id,merch_id,mem_id,acq_bin from tb_term where merch_id IN (select location_id from tb_prog_location where prog_id = '" + progId + "' AND location_level = 'M')"
						+ " union "
						+ "select term_id,merch_id,mem_id,acq_bin from tb_term where merch_id||term_id IN (select location_id from tb_prog_location where prog_id = '" + progId + "' AND location_level = 'T')";
		} else {
			sql = "select term_id,merch_id,mem_id,acq_bin from tb_term where mem_id IN (select location_id from tb_prog_location where prog_id = '" + progId + "' AND location_level = 'A') " 
					+ "union "
					+ "select term_id,merch_id,mem_id,acq_bin from tb_term where merch_id IN (select merch_id from TB_MERCH_GROUP_RLN where (mem_id||merch_group_id||acq_bin) IN (select location_id from tb_prog_location where prog_id = '" + progId + "' AND location_level = 'B'))" 
					+ " union "
					+ "select term_id,merch_id,mem_id,acq_bin from tb_term where merch_id IN (select location_id from tb_prog_location where prog_id = '" + progId + "' AND location_level = 'M')";
		}
		return sql;
	}	
	
	/**
	 * 1. 赎回从TB_PROG_TERM_USER_DEF中查询有设定的UD1-UD4字段
	 * 2. 从TB_TERM中查询对应UD字段值符合的终端
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getRedeemProgTgList(Connection connection)
			throws SQLException {
		// One condition accumulates across all redeem programs, so a terminal matching any
		// program's setting is selected.
		StringBuffer condition = new StringBuffer();
		for (TbRedeemProgInfo tbRedeemProgInfo : this.tbRedeemProgInfos) {
			int termUdCount = 0;
			List<String> termUdList = new ArrayList<String>();
			for (String udNo : this.udList) {
				// Four count queries per program, one per UD column, to find which columns this
				// program sets.
				String termUserDfCountSql = "select count(*) from tb_prog_term_user_def where prog_id = '" + tbRedeemProgInfo.getProgId() + "' and  field_name ='" + udNo + "'";
				int termUserDfCount = DBService.getDBService().count(termUserDfCountSql, connection);
				if (termUserDfCount > 0) {
					termUdList.add(udNo);
				}
			}
			for (String termUd : termUdList) {
				termUdCount++;
				// Example: P1 sets UD1 and UD3 and P2 sets UD2, giving "UD1 in (…P1…UD1) OR UD3 in
				// (…P1…UD3) OR UD2 in (…P2…UD2)". The leading OR joins a program to the previous
				// ones, and the trailing OR is skipped after a program's last column. A program
				// with no columns adds nothing.
				if (termUdCount == 1 && condition.length() > 0) condition.append(" OR ");
				String tempConditionSql = "";
				tempConditionSql = termUd + " in (select field_value from tb_prog_term_user_def where prog_id = '" + tbRedeemProgInfo.getProgId() + "' and  field_name ='" + termUd + "')";
				condition.append(tempConditionSql);

				if (termUdCount != termUdList.size()) {
					condition.append(" OR ");
				}
			}
		}
		// Null when no program sets any column; check passes that null straight to
		// compareCollectProc.
		if (this.tbRedeemProgInfos.size() == 0 || condition.length() == 0) return null;
		String termIdSql = "select term_id from tb_term where "
				+ condition.toString();
		LOG.info("termId Sql: " + termIdSql);
		// Only term ids are fetched here; member and merchant ids are filled in per id by
		// getTermInfoListByTerm.
		String[] termIdList = DbUtil.getColumn(termIdSql, connection);
		List<TbTermInfo> termInfoList = this.getTermInfoListByTerm(termIdList,connection);

		return termInfoList;
	}
	
	/**
	 * 1. 回馈从TB_PROG_TERM_USER_DEF中查询有设定的UD1-UD4字段
	 * 2. 从TB_TERM中查询对应UD字段值符合的终端
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getAwardProgTgList(Connection connection)
			throws SQLException {

		// Same construction as the redeem terminal builder over the award programs; the counter is
		// reset per program so the joining OR is added only before a program's first column.
		StringBuffer condition = new StringBuffer();

		for (TbAwardProgInfo tbAwardProgInfo : this.tbAwardProgInfos) {
			int merchUdCount = 0;
			List<String> termUdList = new ArrayList<String>();
			for (String udNo : this.udList) {
				String termUserDfCountSql = "select count(*) from tb_prog_term_user_def where prog_id = '" + tbAwardProgInfo.getProgId() + "' and  field_name ='" + udNo + "'";
				int termUserDfCount = DBService.getDBService().count(termUserDfCountSql, connection);
				if (termUserDfCount > 0) {
					termUdList.add(udNo);
				}
			}
			for (String termUd : termUdList) {
				merchUdCount++;
				if (merchUdCount == 1 && condition.length() > 0) condition.append(" OR ");
				String tempConditionSql = "";
				tempConditionSql = termUd +" in (select field_value from tb_prog_term_user_def where prog_id = '" + tbAwardProgInfo.getProgId() + "' and  field_name ='" + termUd + "')";
				condition.append(tempConditionSql);

				if (merchUdCount != termUdList.size()) {
					condition.append(" OR ");
				}
			}
		}
		// Null in the same cases as the redeem version, which check hands on to
		// compareCollectProc.
		if (this.tbAwardProgInfos.size() == 0 || condition.length() == 0) return null;
		String termIdSql = "select term_id from tb_term where "
				+ condition.toString();
		LOG.info("termId Sql: " + termIdSql);
		String[] termIdList = DbUtil.getColumn(termIdSql, connection);
		List<TbTermInfo> termInfoList = this.getTermInfoListByTerm(termIdList, connection);

		return termInfoList;
	}
	
	
	/**
	 * 1. 赎回从TB_PROG_MERCH_USER_DEF中查询有设定的UD1-UD4字段
	 * 2. 从TB_MERCH中查询对应UD字段值符合的商店
	 * 3. 在TB_TERM中查询（MEM_ID,MERCH_ID,TERM_ID）
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getRedeemProgMgList(Connection connection)
			throws SQLException {
		// Merchant-side twin of the terminal builder: reads tb_prog_merch_user_def, selects
		// merchant ids from tb_merch, then expands each merchant to its terminals.
		StringBuffer condition = new StringBuffer();

		for (TbRedeemProgInfo tbRedeemProgInfo : this.tbRedeemProgInfos) {
			int termUdCount = 0;
			List<String> merchUdList = new ArrayList<String>();
			for (String udNo : this.udList) {
				String merchUserDfCountSql = "select count(*) from tb_prog_merch_user_def where prog_id = '" + tbRedeemProgInfo.getProgId() + "' and  field_name ='" + udNo + "'";
				int merchUserDfCount = DBService.getDBService().count(merchUserDfCountSql, connection);
				if (merchUserDfCount > 0) {
					merchUdList.add(udNo);
				}
			}
			for (String merchUd : merchUdList) {
				termUdCount++;
				if (termUdCount == 1 && condition.length() > 0) condition.append(" OR ");
				String tempConditionSql = "";
				tempConditionSql = merchUd +" in (select field_value from tb_prog_merch_user_def where prog_id = '" + tbRedeemProgInfo.getProgId() + "' and  field_name ='" + merchUd + "')";
				condition.append(tempConditionSql);

				if (termUdCount != merchUdList.size()) {
					condition.append(" OR ");
				}
			}
		}
		// An empty program vector also leaves the condition empty, so this single test covers both
		// cases.
		if (condition.length() == 0) return null;
		String merchIdSql = "select merch_id from tb_merch where "
				+ condition.toString();
		LOG.info("merchId Sql: " + merchIdSql);
		String[] merchIdList = DbUtil.getColumn(merchIdSql, connection);
		List<TbTermInfo> termInfoList = this.getTermInfoListByMerch(merchIdList, connection);
		return termInfoList;
	}
	
	/**
	 * 根据merchIdList在TB_TERM中查询得到TB_TERM
	 * @param merchIdList
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getTermInfoListByMerch(String[] merchIdList,
			Connection conn) throws SQLException {
		// One entry per terminal row; a merchant with no terminals adds nothing. The merchant id
		// is taken from the argument, and a fresh TbTermMgr is built for each merchant.
		List<TbTermInfo> termInfoList = new ArrayList<TbTermInfo>();
		for (String merchId : merchIdList) {
			Vector<TbTermInfo> result = new Vector<TbTermInfo>();
			TbTermMgr tbTermMgr = new TbTermMgr(conn);
			tbTermMgr.queryMultiple("MERCH_ID='" + merchId + "'", result, null);
			for (TbTermInfo info : result) {
				TbTermInfo tbTermInfo = new TbTermInfo();
				tbTermInfo.setMemId(info.getMemId());
				tbTermInfo.setMerchId(merchId);
				tbTermInfo.setTermId(info.getTermId());
				termInfoList.add(tbTermInfo);
			}
		}
		return termInfoList;
	}

	/**
	 * 根据TermIdList在TB_TERM中查询得到TB_TERM
	 * 
	 * TODO：考虑到1.有可能查出多个TERM符合 2.TERM有可能就不存在TB_TERM中
	 * @param termIdList
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getTermInfoListByTerm(String[] termIdList,
			Connection conn) throws SQLException {
		// Exactly one entry per term id. With no matching row the entry stays as newly
		// constructed, term id included, because every setter is inside the loop; with several
		// rows the last row's member and merchant overwrite the earlier ones.
		List<TbTermInfo> termInfoList = new ArrayList<TbTermInfo>();
		for (String termId : termIdList) {
			Vector<TbTermInfo> result = new Vector<TbTermInfo>();
			TbTermMgr tbTermMgr = new TbTermMgr(conn);
			TbTermInfo tbTermInfo = new TbTermInfo();
			tbTermMgr.queryMultiple("TERM_ID='" + termId + "'", result, null);
			for (TbTermInfo info : result) {
				tbTermInfo.setMemId(info.getMemId());
				tbTermInfo.setMerchId(info.getMerchId());
				tbTermInfo.setTermId(termId);
			}
			termInfoList.add(tbTermInfo);
		}
		return termInfoList;
	}

	/**
	 * 1. 回馈从TB_PROG_MERCH_USER_DEF中查询有设定的UD1-UD4字段
	 * 2. 从TB_MERCH中查询对应UD字段值符合的商店
	 * 3. 在TB_TERM中查询（MEM_ID,MERCH_ID,TERM_ID）
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private List<TbTermInfo> getAwardProgMgList(Connection connection)
			throws SQLException {
		// Award version of the merchant builder; the condition and null return work as in the
		// redeem one.
		StringBuffer condition = new StringBuffer();

		for (TbAwardProgInfo tbAwardProgInfo : this.tbAwardProgInfos) {
			int merchUdCount = 0;
			List<String> merchUdList = new ArrayList<String>();
			for (String udNo : this.udList) {
				String merchUserDfCountSql = "select count(*) from tb_prog_merch_user_def where prog_id = '" + tbAwardProgInfo.getProgId() + "' and  field_name ='" + udNo + "'";
				int merchUserDfCount = DBService.getDBService().count(merchUserDfCountSql, connection);
				if (merchUserDfCount > 0) {
					merchUdList.add(udNo);
				}
			}
			for (String merchUd : merchUdList) {
				merchUdCount++;
				if (merchUdCount == 1 && condition.length() > 0) condition.append(" OR ");
				String tempConditionSql = "";
				tempConditionSql = merchUd + " in (select field_value from tb_prog_merch_user_def where prog_id = '" + tbAwardProgInfo.getProgId() + "' and  field_name ='" + merchUd + "')";
				condition.append(tempConditionSql);

				if (merchUdCount != merchUdList.size()) {
					condition.append(" OR ");
				}
			}
		}
		if (condition.length() == 0) return null;
		String merchIdSql = "select merch_id from tb_merch where "
				+ condition.toString();
		LOG.info("merchId Sql: " + merchIdSql);
		String[] merchIdList = DbUtil.getColumn(merchIdSql, connection);
		List<TbTermInfo> termInfoList = this.getTermInfoListByMerch(merchIdList, connection);

		return termInfoList;
	}
	
	/** 
	 * 若TB_ISS_BIN、TB_BONUS有待產生的資料，或有回饋/贖回的商店或終端自訂範圍為0，則回傳true；
	 * 同時載入待產生的TB_AWARD_PROG、TB_REDEEM_PROG資料
	 * 
	 * @param table
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private boolean checkSetTableValue(String table, Connection conn) throws SQLException {
		// The count uses getQueryString, so the table's extra condition narrows which pending rows
		// count.
		if (table.contains("TB_ISS_BIN") || table.contains("TB_BONUS")) {
			if (DBService.getDBService().count(this.getQueryString(table), conn) > 0) {
				LOG.info("TB_ISS_BIN or TB_BONUS count > 0");
				return true;
			} 
		}
		
		if (table.contains("TB_AWARD_PROG")) {
			TbAwardProgMgr tbAwardProgMgr = new TbAwardProgMgr(conn);
			// Pending means approved and either never generated or generated before approval. The
			// concatenated date and time strings compare as text, which matches time order only
			// when both columns are fixed-width digit strings.
			tbAwardProgMgr.queryMultiple("(aprv_date is not null and aprv_time is not null) " +
			                     "and ((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))", this.tbAwardProgInfos, null);
			for (TbAwardProgInfo tbAwardProgInfo : this.tbAwardProgInfos) {
				LOG.debug("tbAwardProgInfo: " + tbAwardProgInfo);
				// The first program with "0" in either range field triggers the full run; programs
				// after it are not inspected.
				if (!tbAwardProgInfo.getMerchUserDefineRange().equals("0")
						&& !tbAwardProgInfo.getTermUserDefineRange().equals("0")) {
					continue;
				} else {
					LOG.info("TB_AWARD_PROG.MERCH_USER_DEFINE_RANGE or TB_AWARD_PROG.TERM_USER_DEFINE_RANGE = 0");
					return true;
				}
			}
		}
		if (table.contains("TB_REDEEM_PROG")) {
			TbRedeemProgMgr tbRedeemProgMgr = new TbRedeemProgMgr(conn);
			// Same pending filter and "0" range test as for award programs, loading the redeem
			// vector.
			tbRedeemProgMgr.queryMultiple("(aprv_date is not null and aprv_time is not null) " +
							"and ((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))", this.tbRedeemProgInfos, null);
			for (TbRedeemProgInfo tbRedeemProgInfo : this.tbRedeemProgInfos) {
				LOG.debug("tbRedeemProgInfo: " + tbRedeemProgInfo);
				if (!tbRedeemProgInfo.getMerchUserDefineRange().equals("0")
						&& !tbRedeemProgInfo.getTermUserDefineRange().equals("0")) {
					continue;
				} else {
					LOG.info("TB_REDEEM_PROG.MERCH_USER_DEFINE_RANGE or TB_REDEEM_PROG.TERM_USER_DEFINE_RANGE = 0");
					return true;
				}
			}
		}
		
		return false;
	}
	
    private String getQueryString(String table) {
        // Example: TB_BONUS with condition X gives "select count(*) from TB_BONUS where (approved)
        // and ((never generated) or (generated before approval)) and X"; an empty condition adds
        // no " and ".
        StringBuilder sql = new StringBuilder("select count(*) from " + table + " where " +
                                              "(aprv_date is not null and aprv_time is not null)" + " and "
                                            + "((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))");
        if (!StringUtil.isEmpty(this.tableConditionMap.get(table))) {
            sql.append(" and ");
            sql.append(this.tableConditionMap.get(table));
        }
        return sql.toString();
    }
    
    private List<String> getAllAcquirerMemberId(Connection connection) throws SQLException {
        Vector<TbMemberInfo> result = new Vector<TbMemberInfo>();
        TbMemberMgr tbMemberMgr = new TbMemberMgr(connection);
        // SQL substr is 1-based, so this keeps members whose mem_type has '1' as its second
        // character, e.g. "01".
        tbMemberMgr.queryMultiple("substr(mem_type, 2, 1)='1'", result);

        List<String> acquirerMemberIdList = new ArrayList<String>();
        for (TbMemberInfo acquirer: result) {
            acquirerMemberIdList.add(acquirer.getMemId());
        }
        return acquirerMemberIdList;
    }
    
	private void update(Connection connection) throws SQLException {
		// Visits every key, "_UPT" ones too; those keys still contain the table name, so they take
		// the same branch as their base table.
		String updateCondition = null;
		for (String table : this.tableConditionMap.keySet()) {
			if (table.contains("TB_AWARD_PROG")) {
				if (this.tbAwardProgInfos.size() != 0 ) {
					updateCondition = this.getUpdateCondition(table);
				} else {
					// With no pending programs the table's own condition is left out and only the
					// approval test is passed to the updater.
					updateCondition = "aprv_date is not null and aprv_time is not null";
				}
			} else if (table.contains("TB_REDEEM_PROG")) {
				if (this.tbRedeemProgInfos.size() != 0) {
					updateCondition = this.getUpdateCondition(table);
				} else {
					updateCondition = "aprv_date is not null and aprv_time is not null";
				}
			} else {
				updateCondition = this.getUpdateCondition(table);
			}
			this.parameterGenerateUpdater.update(connection, table, updateCondition);
		}
	}
	
    /**
     * Returns the approval test alone, or joined to the table's condition with " and ".
     */
    private String getUpdateCondition(String table) {
        if (StringUtil.isEmpty(this.tableConditionMap.get(table))) {
            return "aprv_date is not null and aprv_time is not null";
        }
        return "aprv_date is not null and aprv_time is not null and " + this.tableConditionMap.get(table);
    }

	/**
	 * Java stores the reference, so handle's placeholder replacement and "_UPT" keys change the
	 * caller's map. Call this before handle: with the default empty map, check and update have no
	 * tables to loop over.
	 */
	public void setTableConditionMap(Map<String, String> tableConditionMap) {
		this.tableConditionMap = tableConditionMap;
	}
}
