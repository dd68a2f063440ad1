/*
 * Looks up active terminals (STATUS='1') through the TbMerchMgr and TbTermMgr query helpers and
 * combines terminal lists. getTerminalList branches on id length: 15 characters means a merchant
 * id, and anything else a member id. The altered-terminal lookups keep terminals whose approval is
 * newer than their last parameter generation, or that were never generated, and then drop those
 * owned by excluded members or merchants. compareCollectProc unions or intersects two lists keyed
 * on merchant id plus terminal id, testing one pair at a time through getCollection, which wraps
 * Commons Collections set operations. The only field is the length constant.
 */
package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * TERMID處理<br>
 * [1.檢查會員(Merch Info)有無上架<br>
 * 2.狀態為上架<br>
 * 3.參數更新時間有新增或異動的就必須要]做補差檔，希望能產出一份做補差檔的Collection(含(TermId,MemId))<br>
 * 
 */
public class TerminalAccessorImpl implements TerminalAccessor {

	/**
	 * Marks an id as a merchant id in getTerminalList.
	 */
	private final int merchLength = 15;

	/**
	 * 取得某個會員或店家下的所有詳細Terminal清單。<br>
	 * 1.傳入的ID長度不為15時視為會員代號，以此撈Merch Info，再以MERCHID取得TERMID List<br>
	 * 2.長度為15時視為店家代號，直接取得TERMID List<br>
	 * 
	 * @param connection
	 * @param memberOrMerchOrTerm
	 *            Member或Merch代號
	 * @return 會員或店家下的所有詳細Terminal清單
	 * @throws SQLException
	 */
	@Override
	public Vector<TbTermInfo> getTerminalList(Connection connection, String memberOrMerchOrTerm) throws SQLException {

		Vector<TbTermInfo> result = new Vector<TbTermInfo>();
		// 先用ID長度來判斷不同的問題
		if (memberOrMerchOrTerm.length() != merchLength) {
			Vector<TbMerchInfo> merchList = new Vector<TbMerchInfo>();
			// A TbMerchInfo with only memId set is the query condition, so the call fills
			// merchList with this member's merchants.
			TbMerchInfo condition = new TbMerchInfo();
			condition.setMemId(memberOrMerchOrTerm);

			// 找出這家會員下面所有的merch
			new TbMerchMgr(connection).queryMultiple(condition, merchList);

			for (TbMerchInfo merch : merchList) {
				Vector<TbTermInfo> tresult = new Vector<TbTermInfo>();
				// Makes one query per merchant, matching both member and merchant id. A member
				// with no merchants yields an empty result.
				new TbTermMgr(connection).queryMultiple("STATUS='1' AND MEM_ID=" + StringUtil.toSqlValueWithSQuote(merch.getMemId()) + " AND MERCH_ID="
						+ StringUtil.toSqlValueWithSQuote(merch.getMerchId()), tresult);
				result.addAll(tresult);
			}
		}
		else { // merch len=15的情形
			Vector<TbTermInfo> tresult = new Vector<TbTermInfo>();
			// A merchant id matches terminals directly, with no member filter.
			new TbTermMgr(connection).queryMultiple("STATUS='1' AND MERCH_ID=" + StringUtil.toSqlValueWithSQuote(memberOrMerchOrTerm), tresult);
			result.addAll(tresult);
		}
		return result;
	}

	
	/**
	 * 取得某個會員下的所有詳細Terminal清單。<br>
	 * 只要有MemId,且為啟用,就送出
	 * @param connection
	 * @param acquirer
	 *            會員代號
	 * @return 會員下的所有詳細Terminal清單
	 * @throws SQLException
	 */
	@Override
	public List<TbTermInfo> getTerminals(Connection connection, String acquirer) throws SQLException {
		// 單純抓取該會員底下所有的termid
		Vector<TbTermInfo> result = new Vector<TbTermInfo>();
		// Filters TB_TERM by member id directly instead of going through the member's merchants.
		new TbTermMgr(connection).queryMultiple("MEM_ID=" + StringUtil.toSqlValueWithSQuote(acquirer) + " and STATUS='1'", result);
		return result;
	}

	/**
	 * 取得有改變的Terminal清單。<br>
	 * 取出TB_TERM中已核准且有異動的資料，並排除指定的會員代號<br>
	 * 
	 * @param connection
	 * @param excludeAcquirerMemberList
	 *            要排除出清單的會員代號
	 * @return 會員下的詳細Terminal清單
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<TbTermInfo> getAlterTerminals(Connection connection, List<String> excludeAcquirerMemberList) throws SQLException {
		Vector<TbTermInfo> result = new Vector<TbTermInfo>();

		// Keeps active terminals whose member exists in TB_MEMBER and that were approved after
		// their last generation. Dates and times are concatenated and compared as text, so they
		// must be fixed-width for the order to hold.
		new TbTermMgr(connection).queryMultiple(
				"MEM_ID in (select MEM_ID from TB_MEMBER) and STATUS='1' and (aprv_date is not null and aprv_time is not null) and ((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))",
				result);

		List<TbTermInfo> terminals = new ArrayList<TbTermInfo>();
		// 將不要的會員代號排除
		for (TbTermInfo terminal : result) {
			// Exclusion happens in Java after the query; excludeAcquirerMemberList must be
			// non-null.
			if (!excludeAcquirerMemberList.contains(terminal.getMemId())) {
				terminals.add(terminal);
			}
		}

		return terminals;
	}

	/**
	 * 取得有改變的會員或是店家的所有詳細資料清單<br>
	 * 找出所有的merch id下有異動的Terminal,並根據條件排除不要的<br>
	 * 
	 * @param connection
	 * @param excludeAcquirerMemberList
	 *            要排除出清單的會員代號
	 * @param excludeMerchIdList
	 *            要排除出清單的店家代號
	 * @return 會員或是店家的所有詳細資料清單
	 * @throws SQLException
	 */
	@Override
	public Vector<TbTermInfo> getAlterTerminalList(Connection connection, List<String> excludeAcquirerMemberList, List<String> excludeMerchIdList) throws SQLException {
		Vector<TbTermInfo> result = new Vector<TbTermInfo>();

		//先將所有Merch全都取出，再由後面將不必要的移除
		Vector<TbMerchInfo> merchList = new Vector<TbMerchInfo>();
		new TbMerchMgr(connection).queryMultiple("", merchList);
		
		for (TbMerchInfo merch : merchList) {
			Vector<TbTermInfo> tresult = new Vector<TbTermInfo>();
			// Makes one TB_TERM query per merchant, so the cost grows with the total merchant
			// count.
			new TbTermMgr(connection).queryMultiple(
					"STATUS='1' AND MERCH_ID=" + StringUtil.toSqlValueWithSQuote(merch.getMerchId()) + " AND "
							+ "(aprv_date is not null and aprv_time is not null) and ((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))",
					tresult);

			//需要排除
			tresult.removeAll(getExcludeTerminalList(excludeAcquirerMemberList, tresult));
			tresult.removeAll(getExcludeTerminalListByMerchId(excludeMerchIdList, tresult));

			result.addAll(tresult);
		} 
		
		return result;
	}

	/**
	 * Returns the terminals of tresult whose member id is excluded. An empty exclusion list
	 * returns an empty list, so nothing is removed.
	 */
	private List<TbTermInfo> getExcludeTerminalList(List<String> excludeAcquirerMemberList, Vector<TbTermInfo> tresult) {
		List<TbTermInfo> excludeList = new ArrayList<TbTermInfo>();
		for(TbTermInfo term:tresult){
			if(excludeAcquirerMemberList.contains(term.getMemId())){
				excludeList.add(term);
			}
		}
		
		return excludeList;
	}

	/**
	 * 取得有改變的店家清單<br>
	 * 
	 * @param connection
	 * @param excludeMerchIdList
	 *            要排除出清單的店家代號
	 * @return 店家的所有詳細資料清單
	 * @throws SQLException
	 */
	@Override
	public Vector<TbTermInfo> getAlterTerminalListByMerchId(Connection connection, List<String> excludeMerchIdList) throws SQLException {
		Vector<TbTermInfo> result = new Vector<TbTermInfo>();
		Vector<TbMerchInfo> merchList = new Vector<TbMerchInfo>();
		new TbMerchMgr(connection).queryMultiple("", merchList);
		System.out.println("merchList: " + merchList.toString());

		for (TbMerchInfo merch : merchList) {
			Vector<TbTermInfo> tresult = new Vector<TbTermInfo>();
			new TbTermMgr(connection).queryMultiple(
					"STATUS='1' AND MERCH_ID=" + StringUtil.toSqlValueWithSQuote(merch.getMerchId()) + " AND "
							+ "(aprv_date is not null and aprv_time is not null) and ((par_gen_date is null and par_gen_time is null) or (par_gen_date||par_gen_time < aprv_date||aprv_time))",
					tresult);
			// Unlike getAlterTerminalList, this excludes by merchant id only.
			tresult.removeAll(getExcludeTerminalListByMerchId(excludeMerchIdList, tresult));

			result.addAll(tresult);
		}

		return result;
	}
	
	/**
	 * Returns the terminals of tresult whose merchant id is excluded.
	 */
	private List<TbTermInfo> getExcludeTerminalListByMerchId(List<String> excludeMerchIdList, Vector<TbTermInfo> tresult) {
		List<TbTermInfo> excludeList = new ArrayList<TbTermInfo>();
		for(TbTermInfo term:tresult){
			if(excludeMerchIdList.contains(term.getMerchId())){
				excludeList.add(term);
			}
		}
		
		return excludeList;
	}

	/**
	 * 將兩份TbTermInfoList依比對模式以merch id + term id合併(聯集)或比對(交集)
	 * 
	 * @param firstTermList
	 *            已處理或比對過的TbTermInfoList
	 * @param secondTermList
	 *            需拿來比對的TbTermInfoList
	 * @param compareFlag
	 *            比對模式
	 * @return 經比對後的處理完結果
	 * @throws Exception
	 */
	@Override
	public List<TbTermInfo> compareCollectProc(List<TbTermInfo> firstTermList, List<TbTermInfo> secondTermList, int compareFlag) throws Exception {
		List<TbTermInfo> procedInfoList = new ArrayList<TbTermInfo>();
 
		new TbTermInfo();
		boolean compareResult = true;
		// 先檢查是否有一個List是空的
		if (compareFlag == UNION) {
			// Traced: if the first list is null or empty and the second is non-null, the second is
			// returned as is, even when empty. If the first is non-null and the second is null or
			// empty, the first is returned as is. Only two null lists reach the null return. No
			// merging or de-duplication happens on these paths.
			if ((firstTermList == null || firstTermList.size() == 0) && secondTermList != null) {

				return secondTermList;
			}
			if (firstTermList != null && (secondTermList == null || secondTermList.size() == 0)) {

				return firstTermList;
			}
			if ((firstTermList == null || firstTermList.size() == 0) && (secondTermList == null || secondTermList.size() == 0)) {

				return null;
			}
		} else if (compareFlag == INTERSECTION) {
			// For an intersection, a null or empty list on either side gives null.
			if (firstTermList == null || firstTermList.size() == 0 || secondTermList == null || secondTermList.size() == 0) {
				return null;
			}
		} else {
			// DISJUNCTION and SUBTRACT are rejected here, although getCollection handles them.
			throw new Exception("error compare type !");
		}

		for (int i = 0; i < firstTermList.size(); i++) {
			// The key is the merchant id followed directly by the terminal id.
			String merchGroupStr = firstTermList.get(i).getMerchId() + firstTermList.get(i).getTermId();

			for (int j = 0; j < secondTermList.size(); j++) {
				String termGroupStr = secondTermList.get(j).getMerchId() + secondTermList.get(j).getTermId();

				if (compareFlag == UNION) {
					// 將已找出來的第一部份儲存
					if (j == 0) {
						if (procedInfoList.size() != 0) {
							for (int k = 0; k < procedInfoList.size(); k++) {

								// 重作比對合併後的procedInfoList是否已包含此筆
								String tempStr = procedInfoList.get(k).getMerchId() + procedInfoList.get(k).getTermId();
								if (tempStr.equals(merchGroupStr)) {
									compareResult = false;
									break;
								} else {
									compareResult = true;
								}
							}

							if (compareResult) {
								procedInfoList.add(firstTermList.get(i));
							}

						} else {
							procedInfoList.add(firstTermList.get(i));
						}

					}

					// 用merch or term id去找出兩者聯集
					Collection collection = this.getCollection(merchGroupStr, termGroupStr, UNION);
					// A union of two one-element lists has size 2 only when the keys differ.
					// Example: first [A], second [A, B]. At j=0, A is added and union(A, A) has
					// size 1. At j=1, union(A, B) has size 2 and B is added, giving [A, B].
					if (collection.size() > 1) {
						// procedInfoList is non-empty here after the j == 0 step, so this loop
						// always runs and sets compareResult. Each pair rescans the collected
						// list.
						for (int k = 0; k < procedInfoList.size(); k++) {

							// 重作比對合併後的procedInfoList是否已包含此筆
							String tempStr = procedInfoList.get(k).getMerchId() + procedInfoList.get(k).getTermId();
							if (tempStr.equals(termGroupStr)) {
								compareResult = false;
								break;
							} else {
								compareResult = true;
							}
						}

						if (compareResult) {
							procedInfoList.add(secondTermList.get(j));
						}
					}
				} else if (compareFlag == INTERSECTION) {
					Collection collection = this.getCollection(merchGroupStr, termGroupStr, INTERSECTION);

					// Non-empty only when the keys match. The first-list item is added once and
					// the inner loop stops, so the result keeps the first list's order and
					// objects.
					if (collection.size() > 0) {
						procedInfoList.add(firstTermList.get(i));

						break;
					}
				}
			}
		}
		return procedInfoList;
	}

	/**
	 * 依傳入字串來做Collection Mode<br>
	 * 
	 * @param firstMerchOrTerm
	 * @param secondMerchOrTerm
	 * @param collectFlag
	 *            Mode
	 * @return 依傳入字串做Collection Mode,並return Collection
	 * @throws Exception
	 * @see java.util.Collection
	 */
	@Override
	public Collection getCollection(String firstMerchOrTerm, String secondMerchOrTerm, int collectFlag) throws Exception {
		List<String> firstMerchOrTermList = new ArrayList<String>();
		List<String> secondMerchOrTermList = new ArrayList<String>();

		// Wraps each string in a one-element list so the set operations can compare them. For
		// example, the union of "A" and "B" has size 2, and the union of "A" and "A" has size 1.
		firstMerchOrTermList.add(firstMerchOrTerm);
		secondMerchOrTermList.add(secondMerchOrTerm);

		Collection collection = null;

		// Cases 1 to 4 match UNION, INTERSECTION, DISJUNCTION and SUBTRACT in TerminalAccessor;
		// any other value throws.
		switch (collectFlag) {
		case 1:
			// 處理聯集
			collection = CollectionUtils.union(firstMerchOrTermList, secondMerchOrTermList);
			break;
		case 2:
			// 處理交集
			collection = CollectionUtils.intersection(firstMerchOrTermList, secondMerchOrTermList);
			break;
		case 3:
			// 處理兩者之間不是交集的元素合集
			collection = CollectionUtils.disjunction(firstMerchOrTermList, secondMerchOrTermList);
			break;
		case 4:
			// 處理差集
			// 先看第一個集合有哪些元素是不屬於第二個集合的
			collection = CollectionUtils.subtract(firstMerchOrTermList, secondMerchOrTermList);
			break;
		default:
			throw new Exception("error collection type !!");
		}
		return collection;
	}

}
