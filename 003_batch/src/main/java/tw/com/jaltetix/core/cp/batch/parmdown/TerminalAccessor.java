package tw.com.jaltetix.core.cp.batch.parmdown;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbTermInfo;

/**
 * TERMID處理<br>
 * [1.檢查會員(Merch Info)有無上架<br>
 * 2.狀態為上架<br>
 * 3.參數更新時間有新增或異動的就必須要]做補差檔，希望能產出一份做補差檔的Collection(含(TermId,MemId))<br>
 * 
 */
public interface TerminalAccessor {

	/**
	 * 以union(聯集)的方式作collection
	 */
	
	public static final int UNION = 1;
	/**
	 * 以intersection(交集)的方式作collection
	 */
	public static final int INTERSECTION = 2;
	/**
	 * 以disjunction(析取)的方式作collection
	 */
	public static final int DISJUNCTION = 3;
	/**
	 * 以subtraction(差集)的方式作collection
	 */
	public static final int SUBTRACT = 4;

	/**
	 * 取得某個會員下的所有詳細Terminal清單
	 * 
	 * @param connection
	 * @param acquirer
	 *            會員代號
	 * @return 此會員下的所有詳細Terminal清單
	 * @throws SQLException
	 */
	List<TbTermInfo> getTerminals(Connection connection, String acquirer) throws SQLException;

	/**
	 * 取得某個會員或店家下的所有詳細Terminal清單
	 * @param connection	
	 * @param memberOrMerchOrTerm 會員或店家代號
	 * @return 此會員或店家下的所有詳細Terminal清單
	 * @throws SQLException
	 */
	List<TbTermInfo> getTerminalList(Connection connection, String memberOrMerchOrTerm) throws SQLException;
	
	/**
	 * 取得有改變的Terminal清單
	 * @param connection
	 * @param excludeAcquirerMemberList 要排除出清單的會員代號
	 * @return 會員下的詳細Terminal清單
	 * @throws SQLException
	 */
	List<TbTermInfo> getAlterTerminals(Connection connection, List<String> excludeAcquirerMemberList) throws SQLException;
	
	/**
	 * 取得有改變的會員或是店家的所有詳細資料清單
	 * @param connection
	 * @param excludeAcquirerMemberList 要排除出清單的會員代號
	 * @param excludeMerchIdList 要排除出清單的店家代號
	 * @return 會員或是店家的所有詳細資料清單
	 * @throws SQLException
	 */
	List<TbTermInfo> getAlterTerminalList(Connection connection, List<String> excludeAcquirerMemberList, List<String> excludeMerchIdList) throws SQLException;
	
	/**
	 * 取得有改變的店家清單
	 * @param connection
	 * @param excludeMerchIdList 要排除出清單的店家代號
	 * @return 店家的所有詳細資料清單
	 * @throws SQLException
	 */
	List<TbTermInfo> getAlterTerminalListByMerchId(Connection connection, List<String> excludeMerchIdList) throws SQLException;

	/**
	 * 將兩份TbTermInfoList依比對模式合併或比對
	 * @param procCollectData 已處理或比對過的TbTermInfoList
	 * @param compareCollectData 需拿來比對的TbTermInfoList
	 * @param compareFlag 比對模式
	 * @return 經比對後的TbTermInfoList
	 * @throws Exception
	 */
	List<TbTermInfo> compareCollectProc(List<TbTermInfo> procCollectData, List<TbTermInfo> compareCollectData, int compareFlag) throws Exception;
	
	/**
	 * 依傳入字串來做Collection Mode
	 * @param firstStr
	 * @param secondStr
	 * @param collectFlag Mode
	 * @return 依傳入字串做Collection Mode,並return Collection
	 * @throws Exception
	 */
	Collection getCollection(String firstStr, String secondStr, int collectFlag) throws Exception;
	
}
