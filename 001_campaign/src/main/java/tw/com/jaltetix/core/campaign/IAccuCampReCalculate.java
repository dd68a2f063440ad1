/*
 * Declares recalculation of accumulated campaigns for an original transaction on a caller-supplied
 * connection; recalculating and finishing also take card info and recalculated award content,
 * while reversal needs only the transaction.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface IAccuCampReCalculate {

	void reCalculateAccuCampaign(Connection conn, OriginalTransactionInfo originalTransactionInfo, CardInfo cardInfo,
			List<ReCalAwardContent> reCalAwardContentList) throws SQLException;

	void reversalRecalculate(Connection conn, OriginalTransactionInfo originalTransactionInfo) throws SQLException;

	void finishReCalAccuCampaign(Connection conn, OriginalTransactionInfo originalTransactionInfo, CardInfo cardInfo,
			List<ReCalAwardContent> reCalAwardContentList) throws SQLException;

}
