package tw.com.jaltetix.core.cp.batch.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.SystemUtil;
import tw.com.jaltetix.util.date.DateUtil;

/**
 * <pre>
 * Class Name:  BatchUtil
 * DESCRIPTION：批次共用函式。連線取自 DBService 的 "batch" pool；
 *              工作目錄與暫存目錄取自 config/system.properties 的
 *              batch.work.dir (預設 ./work) 與 batch.temp.dir (預設 ./temp)。
 * </pre>
 */
public class BatchUtil {

	private static Logger log = Logger.getLogger(BatchUtil.class);

	public static final String POOL = "batch";
	public static final String WORK_DIR_KEY = "batch.work.dir";
	public static final String TEMP_DIR_KEY = "batch.temp.dir";

	/** getNow 設定的系統日期 yyyyMMdd */
	public static String sysDay = "";
	/** getNow 設定的系統時間 HHmmss */
	public static String sysTime = "";

	public static Connection getConnection() {
		try {
			return DBService.getDBService().getConnection(POOL);
		} catch (SQLException e) {
			log.error("getConnection error:" + e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 取得目前系統日期與時間，存入 sysDay 與 sysTime
	 */
	public static void getNow() {
		String now = DateUtil.getTodayString();
		sysDay = now.substring(0, 8);
		sysTime = now.substring(8, 14);
	}

	public static String getWorkDirectory() {
		return SystemUtil.getProperty(WORK_DIR_KEY, "./work");
	}

	public static String getTempDirectory() {
		return SystemUtil.getProperty(TEMP_DIR_KEY, "./temp");
	}

	/**
	 * @return 是否為合法的西元日期 yyyyMMdd
	 */
	public static boolean checkChristianDate(String date) {
		return DateUtil.isValidDate(date);
	}

	/**
	 * @return date (yyyyMMdd) 加 days 天
	 */
	public static String getSomeDay(String date, int days) {
		return DateUtil.addDate(date, days);
	}

	/**
	 * 以 pool 的連線查詢，查詢失敗時記錄錯誤並丟出 IllegalStateException
	 * 
	 * @return 每列一個欄位值的 Vector
	 */
	public static Vector getInfoList(String sql, String pool) {
		Connection conn = null;
		try {
			conn = DBService.getDBService().getConnection(pool);
			return DbUtil.select(sql, conn);
		} catch (SQLException e) {
			log.error("getInfoList error:" + sql, e);
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	/**
	 * @return 每列一個 HashMap (大寫欄位名稱 → 值)；查詢失敗時丟出 IllegalStateException
	 */
	public static Vector getInfoListHashMap(String sql) {
		Connection conn = null;
		try {
			conn = getConnection();
			return DbUtil.selectHash(sql, null, conn);
		} catch (SQLException e) {
			log.error("getInfoListHashMap error:" + sql, e);
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	/**
	 * 分段查詢：自第 start 筆 (由 1 起算) 起取 size 筆。
	 * 
	 * @param type 1 傳回 HashMap 的列，其他值傳回 Vector 的列
	 */
	public static Vector getInfoListMultiple(String sql, int type, int start, int size) {
		String pageSql = "SELECT * FROM (" + sql + ") OFFSET " + Math.max(start - 1, 0) + " ROWS FETCH NEXT " + size + " ROWS ONLY";
		if (type == 1) {
			return getInfoListHashMap(pageSql);
		}
		return getInfoList(pageSql, POOL);
	}

	/**
	 * 以自己的連線執行一個 SQL 並 commit
	 */
	public static void executeSql(String sql) throws SQLException {
		Connection conn = null;
		try {
			conn = getConnection();
			DBService.getDBService().sqlAction(sql, conn);
			conn.commit();
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}
}
