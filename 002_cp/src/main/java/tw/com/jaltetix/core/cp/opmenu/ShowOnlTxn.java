/*
 * Prints the ten most recent online transactions, newest first, as one console table headed with
 * the current time. Card numbers are masked before printing. The method tries the "onlines"
 * connection and falls back to "batch" if getting it throws. A notice is printed when no rows come
 * back, and an exit hint is added in every case.
 */
package tw.com.jaltetix.core.cp.opmenu;

import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ReleaseResource;

public class ShowOnlTxn {

	public String showDateFmt(String dateStr) {

		String resultDate = dateStr;
		if (dateStr.length() == 8) {
			resultDate = dateStr.substring(0, 4) + "/"
					+ dateStr.substring(4, 6) + "/"
					+ dateStr.substring(6, 8);
		}
		return resultDate;
	}

	public String showTimeFmt(String timeStr) {

		String resultTime = timeStr;
		if (timeStr.length() == 6) {
			resultTime = timeStr.substring(0, 2) + ":"
					+ timeStr.substring(2, 4) + ":"
					+ timeStr.substring(4, 6);
		}
		return resultTime;
	}

	/**
	 * Values longer than 15 characters keep the first 4 characters and everything from index 12
	 * on, with eight X's replacing indexes 4 to 11. A 16-digit number therefore shows only its
	 * first and last four digits, while 15 characters or fewer are shown unmasked.
	 */
	public String showMaskCardno(String cardnoStr) {

		String resultCardno = cardnoStr;
		if (cardnoStr.length() > 15) {
			resultCardno = cardnoStr.substring(0, 4) + "XXXXXXXX"
					+ cardnoStr.substring(12, cardnoStr.length());
		}
		return resultCardno;
	}

	public void show() {

		Connection conn = null;

		try {
			Date currDate = Calendar.getInstance().getTime();
			StringBuffer sql = new StringBuffer();
			// Sorting is done inside the subquery and the rownum < 11 limit is applied outside it,
			// so the ten rows kept are the newest ones rather than ten arbitrary rows.
			sql.append("select * from (select TXN_DATE, TXN_TIME, P_CODE, ONL_RCODE, CARD_NO, TXN_AMT, MERCH_ID, TERM_ID from tb_onl_txn order by TXN_DATE desc, TXN_TIME desc) where rownum < 11");

			StringBuffer content = new StringBuffer();
			Vector result;

			// HH is the 24-hour clock, so no AM/PM marker is needed.
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd,HH:mm:ss");

			System.out.println("#############"+"online Txn record "
							+ dateFormat.format(currDate)
							+ " ################");
			System.out.println("TxnDate    TxnTime  MsgType/PCode     CardNo               TxnAmt              MerchId      TermId");
			System.out.println("========== ======== ================= ==================== =============== =============== ========");

			try {
				conn = DBService.getDBService().getConnection("onlines");
			} catch (Exception e) {
				if (conn == null) {
					// Reached only when getting "onlines" throws; if "batch" also throws, the
					// outer catch prints the stack trace.
					conn = DBService.getDBService().getConnection("batch");
				}
			}

			// Each row is read as a Vector whose indexes 0 to 7 follow the inner select's column
			// order.
			result = DbUtil.select(sql.toString(), conn);

			int numResult = (result != null) ? result.size() : 0;

			if (numResult > 0) {
				for (int i = 0; i < numResult; i++) {
					Vector tmp = (Vector) result.get(i);
					if (tmp != null) {
						// P_CODE and ONL_RCODE are joined with a slash to fill the single
						// MsgType/PCode column. The amount, merchant and terminal values are
						// printed right-aligned as they come back.
						System.out.printf(
								"%-10s %-8s %8s/%-8s %-20.20s %15s  %15s %8s\n",
								showDateFmt((String) tmp.get(0)), // TxnDate
								showTimeFmt((String) tmp.get(1)), // TxnTime
								tmp.get(2), // P_Code
								tmp.get(3), // Onl_Rcode
								showMaskCardno((String) tmp.get(4)), // CardNo
								tmp.get(5), // txnAmt
								tmp.get(6), // MerchId
								tmp.get(7) // TermId
						);
					}
				}
			} else {
				content.append("no Tx recode!!!");
				content.append("\n");

			}

			// Appended whether or not rows were found, so the hint always ends the output.
			content.append("    Ctrl + C to exit .................");
			content.append("\n");
			conn.close();

			System.out.println(content.toString());

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			ReleaseResource.releaseDB(conn);
		}
	}

	public static void main(String[] args) {

		ShowOnlTxn showOnlTxn = new ShowOnlTxn();
		showOnlTxn.show();
	}

}
