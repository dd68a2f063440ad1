/*
 * Runs the BalanceTransferReversal controller on a request read from BalanceTransferReversal.xml,
 * then checks database state. The TB_BAL_TRANSFER row linking card 1122334466 to card 1122334411
 * must have status T, and the matching TB_ONL_TXN row must have status 9. The process test sets up
 * DefMain without a socket, looks up the controller bean by name and passes a context sender from
 * UnitTestUtil. Each database test opens its own connection from DBService and releases it in
 * finally. No test data is inserted here, so the table checks depend on rows already in the
 * database.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.Connection;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

/**
 * 「紅利轉檔」（Balance Transfer）反向交易測試類別。
 * 
 * <p>本類別為單元測試使用，測試「紅利轉檔」（Balance Transfer）反向交易時，相關資料庫欄位的內容是否正確。
 */
public class BalanceTransferReversalTest extends TestCase {

    /**
     * 建立「紅利轉檔」反向交易的測試物件。
     * @param arg0 測試名稱
     */
    public BalanceTransferReversalTest(String arg0) {
        super(arg0);
    }

    /**
     * 設定固定的操作流程。
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * 結束時固定的操作流程。
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * 測試 {@link BaseController#process} 的功能是否正確。
     * @throws Exception 若測試執行過程有誤，則會丟出此錯誤。 
     */
    public void testProcessBiz() throws Exception {
        // DefMain has to be set up before DefMain.getBean can return the controller below.
        DefMainMock.initDefMainNoSocket("loyalty");
        LMSContext ctx = UnitTestUtil.readToContext(
                "BalanceTransferReversal.xml");
        BaseController balanceTransferReversal = (BaseController)DefMain.getBean(
                "BalanceTransferReversal");
        balanceTransferReversal.process(ctx,
                UnitTestUtil.getContextSender());
        // Success is judged only from the result code left on the request context; the response
        // itself is not examined.
        assertTrue(ctx.checkRcode());
    }

    /**
     * 測試「紅利轉檔」反向交易時，資料表 TB_BAL_TRANSFER 的資料是否正確。
     * @throws Exception 若測試執行過程有誤，則會丟出此錯誤。 
     */
    public void testTbBalTransferStatus() throws Exception {
        DBService dbService = DBService.getDBService();
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
        try {
            String sql = "select status from TB_BAL_TRANSFER"
                    + " where orig_balance_id='1122334466'"
                    + " and new_balance_id='1122334411'";
            // Every element of the returned array is compared with T; a null result fails the
            // first assertion, and the null guard on the next line keeps the loop from running on
            // it.
            String[] tmp = DbUtil.getRow(sql, conn);
            assertTrue(tmp != null);
            int numResult = tmp != null ? tmp.length : 0;
            for (int i = 0; i < numResult; i++) {
                assertTrue(tmp[i].equals("T"));
            }
            // Commit only ends the read-only transaction; nothing is written here.
            conn.commit();
        } finally {
            // The connection is closed before destory is called, inside finally, so both still run
            // when an assertion throws.
            dbService.close(conn);
            dbService.destory();
        }
    }

    /**
     * 測試「紅利轉檔」反向交易時，資料表 TB_ONL_TXN 的資料是否正確。
     * @throws Exception 若測試執行過程有誤，則會丟出此錯誤。 
     */
    public void testTbOnlTxnStatus() throws Exception {
        DBService dbService = DBService.getDBService();
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
        try {
            String sql = "select STATUS from TB_ONL_TXN"
                    + " where lms_invoice_no='666666660001'"
                    + " and card_no='1122334411'"
                    + " and expiry_date='20090101'";
            // Same pattern as the transfer check, but here each returned value must equal 9, keyed
            // by invoice, card number and expiry date.
            String[] tmp = DbUtil.getRow(sql, conn);
            assertTrue(tmp != null);
            int numResult = tmp != null ? tmp.length : 0;
            for (int i = 0; i < numResult; i++) {
                assertTrue(tmp[i].equals("9"));
            }
            conn.commit();
        } finally {
            dbService.close(conn);
            dbService.destory();
        }
    }

}
