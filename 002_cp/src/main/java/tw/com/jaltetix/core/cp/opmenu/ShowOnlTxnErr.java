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

/**
 * Prints the latest online transaction error records to the console.
 */
public class ShowOnlTxnErr {

    /**
     * Formats a yyyyMMdd date as yyyy/MM/dd; other lengths are returned unchanged.
     *
     * @param dateStr date text
     *
     * @return formatted date
     */
    public String showDateFmt(String dateStr) {
        String resultDate = dateStr;
        // A null argument throws NullPointerException here.
        if (dateStr.length() == 8) {
            resultDate = dateStr.substring(0, 4) + "/" + dateStr.substring(4, 6) + "/"
                    + dateStr.substring(6, 8);
        }
        return resultDate;
    }

    /**
     * Formats an HHmmss time as HH:mm:ss; other lengths are returned unchanged.
     *
     * @param timeStr time text
     *
     * @return formatted time
     */
    public String showTimeFmt(String timeStr) {
        String resultTime = timeStr;
        if (timeStr.length() == 6) {
            resultTime = timeStr.substring(0, 2) + ":" + timeStr.substring(2, 4) + ":"
                    + timeStr.substring(4, 6);
        }
        return resultTime;
    }

    /**
     * Masks digits 5 to 12 of card numbers longer than 15 characters.
     *
     * @param cardnoStr card number
     *
     * @return masked card number
     */
    public String showMaskCardno(String cardnoStr) {
        String resultCardno = cardnoStr;
        if (cardnoStr.length() > 15) {
            // Keeps the first four characters and everything from index 12 on. A 16-digit number
            // shows 4 digits, 8 X's and the last 4; a 19-digit number keeps its last 7.
            resultCardno = cardnoStr.substring(0, 4) + "XXXXXXXX" + cardnoStr.substring(12, cardnoStr.length());
        }
        return resultCardno;
    }

    /**
     * Reads the ten most recent online transaction errors and prints them.
     */
    @SuppressWarnings("unchecked")
    public void show() {
        Connection      conn = null;
        Date            currDate;
        StringBuffer    sql;
        Vector          result, tmp;
        StringBuffer    content;
        DateFormat      dateFormat;
        int             numResult;

        try {
            currDate   = Calendar.getInstance().getTime();
           
            sql = new StringBuffer();
            sql.append(" select * from ");
            sql.append("( select TXN_DATE, TXN_TIME, P_CODE, ONL_RCODE, ");
            sql.append(" CARD_NO, TXN_AMT, MERCH_ID, TERM_ID ");
            sql.append(" from tb_onl_txn_err ");
            // The row limit sits outside the ordered subquery because Oracle assigns rownum before
            // ORDER BY at the same level. This way the ten newest errors are kept rather than ten
            // arbitrary rows sorted afterwards.
            sql.append(" order by TXN_DATE desc, TXN_TIME desc) where rownum < 11 ");

            content    = new StringBuffer();
            dateFormat = new SimpleDateFormat("yyyy/MM/dd,HH:mm:ss");
            System.out.println("#############" + "online Txn Err record " +dateFormat.format(currDate)+" ################");
            System.out.println("TxnDate    TxnTime  MsgType/PCode     CardNo               TxnAmt              MerchId      TermId");
            System.out.println("========== ======== ================= ==================== =============== =============== ========");
           
            // fall back to the batch connection when the online one is unavailable
            try {
                conn = (DBService.getDBService()).getConnection("onlines");
            } catch (Exception e) {
                // conn is still null when getConnection threw, so the batch source is tried. If
                // that also fails, the outer catch prints the stack trace.
                if (conn == null) {
                    conn = (DBService.getDBService()).getConnection("batch");
                }
            }
            
            result = DbUtil.select(sql.toString(), conn);
            // A null result is treated as no rows.
            numResult = (result != null ? result.size() : 0);
            if (numResult > 0) {

                for (int i = 0; i < numResult; i++) {

                    // Column values come in select order: 0 TXN_DATE, 1 TXN_TIME, 2 P_CODE, 3
                    // ONL_RCODE, 4 CARD_NO, 5 TXN_AMT, 6 MERCH_ID, 7 TERM_ID.
                    tmp = (Vector) result.get(i);

                    if (tmp != null) {
                        // Widths match the header rule lines. The date, time and card columns must
                        // be Strings, or the casts throw and end the listing.
                        System.out.printf("%-10.10s %-8.8s %8.8s/%-8.8s %-20.20s %15.15s  %15s %8s\n",
                                          showDateFmt((String) tmp.get(0)),
                                          showTimeFmt((String) tmp.get(1)), tmp.get(2), tmp.get(3),
                                          showMaskCardno((String) tmp.get(4)), tmp.get(5), tmp.get(6), tmp.get(7));
                    }

                } // for
            } else {
                content.append("no Tx recode!!!");
                content.append("\n");
            }

            // add ending message
            content.append("    Ctrl + C to exit .................");
            content.append("\n");

            conn.close();
            System.out.println(content.toString());
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            ReleaseResource.releaseDB(conn);
        }
    }

    public static void main(String[] args) {
        ShowOnlTxnErr showOnlTxn = new ShowOnlTxnErr();
        showOnlTxn.show();
    }

}  // ShowOnlTxnErr
