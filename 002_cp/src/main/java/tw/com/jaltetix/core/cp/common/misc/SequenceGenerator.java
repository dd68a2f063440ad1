package tw.com.jaltetix.core.cp.common.misc;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * <pre>
 * Class Name:  SequenceGenerator
 * DESCRIPTION：由資料庫 sequence 產生的序號 (sequence 於 config/db/schema.sql 建立，
 *              999999 之後循環)：日期 yyyyMMdd 加 6 位序號，或批次類別加 5 位序號。
 * </pre>
 */
public class SequenceGenerator {

	/** LMS 交易序號：yyyyMMdd + 6 位 */
	public static String getLmsInvoiceNo(Connection conn, String date) throws SQLException {
		return date + next(conn, "SEQ_LMS_INVOICE_NO", 6);
	}

	/** 預約加值序號：yyyyMMdd + 6 位 */
	public static String getArSerno(Connection conn, String date) throws SQLException {
		return date + next(conn, "SEQ_AR_SERNO", 6);
	}

	/** 預約名單序號：yyyyMMdd + 6 位 */
	public static String getAlSerno(Connection conn, String date) throws SQLException {
		return date + next(conn, "SEQ_AL_SERNO", 6);
	}

	/** 製卡批號：yyyyMMdd + 6 位 */
	public static String getPersoBatchNo(Connection conn, String date) throws SQLException {
		return date + next(conn, "SEQ_PERSO_BATCH_NO", 6);
	}

	/** 批次代號：類別 + 5 位，例：B00001 */
	public static String getBatchNoByType(Connection conn, String type) throws SQLException {
		return type + next(conn, "SEQ_BATCH_NO", 5);
	}

	private static String next(Connection conn, String sequence, int len) throws SQLException {
		int value = DbUtil.getInteger("SELECT " + sequence + ".NEXTVAL FROM DUAL", conn);
		return StringUtil.pendingKey(value % (int) Math.pow(10, len), len);
	}
}
