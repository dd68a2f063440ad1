/*
 * Each method opens a connection from the batch pool through BatchUtil, asks SequenceGenerator for
 * one number, and releases the connection in finally. The number is therefore obtained outside
 * whatever transaction the caller holds on its own connection.
 */
package tw.com.jaltetix.core.cp.batch.util;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * <pre>
 * Class Name:  BatchSequenceGenerator
 * DESCRIPTION：SequenceGenerator 的序號，以自己的 batch 連線取得 (sequence 不隨交易 rollback)
 * </pre>
 */
public class BatchSequenceGenerator {

	public static String getBatchNoByType(String type) throws SQLException {
		Connection conn = BatchUtil.getConnection();
		// No commit is issued here. The finally block runs whether SequenceGenerator returns or
		// throws.
		try {
			return SequenceGenerator.getBatchNoByType(conn, type);
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	/**
	 * date is passed through unchanged to SequenceGenerator.
	 */
	public static String getLmsInvoiceNo(String date) throws SQLException {
		Connection conn = BatchUtil.getConnection();
		try {
			return SequenceGenerator.getLmsInvoiceNo(conn, date);
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	public static String getArSerno(String date) throws SQLException {
		Connection conn = BatchUtil.getConnection();
		try {
			return SequenceGenerator.getArSerno(conn, date);
		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}
}
