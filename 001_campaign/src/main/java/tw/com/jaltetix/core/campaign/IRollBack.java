package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 有效性回復
 */
public interface IRollBack {

	/**
	 * 更新累計活動自產spend by tran與Bonus by tran成非有效 根據account id + product id + Invoice no(request)
	 */
	boolean rollbackSelfGeneratedPbnld(String reversalOriginalLmsInvoiceNo, Connection conn,
			OriginalTransactionInfo originalTransactionInfo) throws SQLException;

	/**
	 * 更新累計活動非自產的spend by tran與Bonus by tran有效性為0 根據account id + product id + Invoice no(request)
	 */
	boolean rollbackNonSelfGeneratedPbnldToZero(Connection conn, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException;

	/**
	 * 更新累計活動非自產的spend by tran與Bonus by tran有效性為1 根據account id + product id + Invoice no(request)
	 */
	boolean rollbackNonSelfGeneratedPbnldToOne(Connection conn, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException;

	/**
	 * 更新累計活動自產spend by day與Bonus by day成有效 根據account id + product id + txn date
	 */
	boolean rollbackSelfGeneratedPbnldToValid(String SumDate, Connection conn,
			OriginalTransactionInfo originalTransactionInfo) throws SQLException;

	/**
	 * 更新累計活動自產spend by day與Bonus by day成非有效 根據account id + product id + txn date
	 */
	boolean rollbackSelfGeneratedPbnldToInvalid(String SumDate, Connection conn,
			OriginalTransactionInfo originalTransactionInfo) throws SQLException;

	/**
	 * 更新累計活動自產TB_AWARD_CRDPG_ACCPG成非有效 根據serno
	 */
	boolean rollbackCrdpgAccpgToInvalid(String serno, Connection conn, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException;

	/**
	 * 更新累計活動自產TB_AWARD_CRDPG_ACCPG成有效 根據serno
	 */
	boolean rollbackCrdpgAccpgToValid(String serno, Connection conn, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException;

	/**
	 * 更新折扣活動TB_AWARD_DISC_HISTORY的狀態為newStatus 根據card no + expiry date + Invoice no
	 */
	boolean rollbackDiscHistoryToInValid(String newStatus, Connection conn, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException;

	/**
	 * 更新折扣活動TB_AWARD_PBNLD_DISC的狀態為newStatus 根據card no + expiry date + Invoice no
	 */
	boolean rollbackDiscPBNLDToInValid(String newStatus, Connection conn, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException;

}
