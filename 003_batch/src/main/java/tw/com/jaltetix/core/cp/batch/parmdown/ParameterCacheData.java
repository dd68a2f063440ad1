/*
 * Loads reference rows for acquirer definitions, merchants and bonuses into lists held by a shared
 * instance, and pages through active terminals into TbTermInfo objects. Callers get the instance
 * with getInstance, call init with a connection to fill the three lists, and then read them
 * through the getters. getTermList does not use that cache: it queries on every call with its own
 * row range. Each row is a map from column name to string value, as returned by
 * PreparedStatementUtils.executeQuery.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.com.jaltetix.core.cp.batch.util.PreparedStatementUtils;
import tw.com.jaltetix.service.db.info.TbTermInfo;

public class ParameterCacheData {
	/**
	 * These lists stay null until init runs, so the getters return null before that.
	 */
	private List<Map<String, String>> acqDefList = null;
	private List<Map<String, String>> merchList = null;
	/**
	 * init does not fill this list; getTermList reassigns it on every call, so it holds only the
	 * raw rows of the most recent page.
	 */
	private List<Map<String, String>> termList = null;
	private List<Map<String, String>> bonusList = null;
	/**
	 * This eagerly created instance is what getInstance returns; the class keeps the default
	 * public constructor, so other instances can still be created.
	 */
	private final static ParameterCacheData ctr = new ParameterCacheData();

	/**
	 * Runs three queries in order and replaces each list whole; if a later query throws
	 * SQLException, the lists filled by earlier queries stay replaced.
	 */
	public void init(Connection con) throws SQLException {
		String acqDefSql = "Select "
				+ "ACQ_MEM_ID, ISS_MEM_ID, REDEEM_UPPER_LIMIT, REDEEM_UPPER_PERT, MAX_OFFLINE_REDEEM, REDEEM_UPPER "
				+ "from TB_ACQ_DEF";
		acqDefList = PreparedStatementUtils.executeQuery(con, acqDefSql);

		String merchSql = "Select MERCH_ID from TB_MERCH";
		merchList = PreparedStatementUtils.executeQuery(con, merchSql);

		String bonusSql = "Select BONUS_ID, BONUS_NAME, PRINT_TYPE from TB_BONUS";
		bonusList = PreparedStatementUtils.executeQuery(con, bonusSql);
	}

	public static final ParameterCacheData getInstance() {
		return ctr;
	}

	public List<Map<String, String>> getAcqList() {
		return acqDefList;
	}

	public List<Map<String, String>> getMerchList() {
		return merchList;
	}

	public List<TbTermInfo> getTermList(Connection con, int start, int last) throws SQLException {
		// This subquery picks member ids whose MEM_TYPE has '1' as its second character; only
		// terminals of those members are paged.
		String acqSql = "select mem_id FROM TB_MEMBER WHERE SUBSTR(MEM_TYPE, 2, 1)='1'";
		// Pages Oracle-style with both bounds inclusive: the inner query orders active terminals
		// (STATUS '1') with a matching merchant by MERCH_ID and TERM_ID, rownum caps at last, and
		// the outer filter keeps rnum from start on. For example, start=101 and last=200 return
		// rows 101 to 200.
		String termSql = new StringBuilder(
				"Select * from(Select a.*, rownum rnum from (Select t.APRV_DATE, t.APRV_TIME, t.APRV_USERID, t.DW_PAR_VERNO, t.ECR_ID, t.EFFECTIVE_DATE, t.FUNC, t.MEM_ID, ")
						.append("t.MERCH_ID, t.PAR_GEN_DATE, t.PAR_GEN_TIME, t.PAR_VERNO, t.STATUS, t.STORE_COUNTER_ID, t.TERM_ID, t.TERMINATION_DATE, ")
						.append("t.TERM_TYPE, t.TERM_VENDOR, t.UD1, t.UD2, t.UD3, t.UD4,t.UD5,t.LATEST_SETTLE_DAY,t.SAM_ID,t.KEY_VERSION,t.PREVIOUS_KEY_VERSION, ")
						.append("t.UPT_DATE, t.UPT_TIME, t.UPT_USERID from TB_TERM t,TB_MERCH m Where t.mem_id IN (").append(acqSql)
						.append(") AND t.STATUS='1' AND t.MEM_ID=m.MEM_ID AND t.MERCH_ID=m.MERCH_ID ").append("ORDER BY t.MERCH_ID, t.TERM_ID)a ")
						.append("where rownum <= ")
						.append(last)
						.append(") ")
						.append("where rnum >= ")
						.append(start).toString();

		System.out.println("termSql: " + termSql);
		termList = PreparedStatementUtils.executeQuery(con, termSql);
		List<TbTermInfo> termInfoList = new ArrayList<>();
		// Copies each row map field by field into a new TbTermInfo, reading each value by its
		// upper-case column name; the result keeps the query's order.
		for (int i = 0; i < this.termList.size(); i++) {
			TbTermInfo termInfo = new TbTermInfo();
			termInfo.setAprvDate(this.termList.get(i).get("APRV_DATE"));
			termInfo.setAprvTime(this.termList.get(i).get("APRV_TIME"));
			termInfo.setAprvUserid(this.termList.get(i).get("APRV_USERID"));
			termInfo.setDwParVerno(this.termList.get(i).get("DW_PAR_VERNO"));
			termInfo.setEcrId(this.termList.get(i).get("ECR_ID"));
			termInfo.setEffectiveDate(this.termList.get(i).get("EFFECTIVE_DATE"));
			termInfo.setFunc(this.termList.get(i).get("FUNC"));
			termInfo.setMemId(this.termList.get(i).get("MEM_ID"));
			termInfo.setMerchId(this.termList.get(i).get("MERCH_ID"));
			termInfo.setParGenDate(this.termList.get(i).get("PAR_GEN_DATE"));
			termInfo.setParGenTime(this.termList.get(i).get("PAR_GEN_TIME"));
			termInfo.setParVerno(this.termList.get(i).get("PAR_VERNO"));
			termInfo.setStatus(this.termList.get(i).get("STATUS"));
			termInfo.setStoreCounterId(this.termList.get(i).get("STORE_COUNTER_ID"));
			termInfo.setTermId(this.termList.get(i).get("TERM_ID"));
			termInfo.setTerminationDate(this.termList.get(i).get("TERMINATION_DATE"));
			termInfo.setTermType(this.termList.get(i).get("TERM_TYPE"));
			termInfo.setTermVendor(this.termList.get(i).get("TERM_VENDOR"));
			termInfo.setUd1(this.termList.get(i).get("UD1"));
			termInfo.setUd2(this.termList.get(i).get("UD2"));
			termInfo.setUd3(this.termList.get(i).get("UD3"));
			termInfo.setUd4(this.termList.get(i).get("UD4"));
			termInfo.setUd5(this.termList.get(i).get("UD5"));
			termInfo.setUptDate(this.termList.get(i).get("UPT_DATE"));
			termInfo.setUptTime(this.termList.get(i).get("UPT_TIME"));
			termInfo.setUptUserid(this.termList.get(i).get("UPT_USERID"));
			termInfo.setLatestSettleDay(this.termList.get(i).get("LATEST_SETTLE_DAY"));
			termInfo.setSamId(this.termList.get(i).get("SAM_ID"));
			termInfo.setKeyVersion(this.termList.get(i).get("KEY_VERSION"));
			termInfo.setPreviousKeyVersion(this.termList.get(i).get("PREVIOUS_KEY_VERSION"));
			termInfoList.add(termInfo);
		}
		return termInfoList;
	}

	public List<Map<String, String>> getBonusList() {
		return bonusList;
	}
}
