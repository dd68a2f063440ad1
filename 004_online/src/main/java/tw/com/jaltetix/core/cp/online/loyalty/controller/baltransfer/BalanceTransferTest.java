/*
 * Runs the BalanceTransfer controller end to end against a database prepared by initData, then
 * checks the response and the stored rows. initData deletes earlier results for invoice
 * 666666660001 and cards 1122334466 and 1122334411, resets the transfer record to status 0 and
 * reloads base tables from DbUnit XML files. testProcessBiz calls initData before processing. The
 * table checks only read, so they depend on rows that processing wrote: four TB_CARD_BAL rows for
 * the new card, transfer status 1, and four TB_ONL_TXN_DTL rows. Each check opens its own
 * DBService connection and releases it in finally.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.Connection;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.DbUnitUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

/**
 * 「紅利轉檔」（Balance Transfer）測試類別。
 * 
 * <p>本類別為單元測試使用，測試「紅利轉檔」（Balance Transfer）時，相關資料庫欄位的內容是否正確。
 */
public class BalanceTransferTest extends TestCase {

    /**
     * 建立「紅利轉檔」交易的測試物件。
     * @param arg0 測試名稱
     */
    public BalanceTransferTest(String arg0) {
        // The name passed to TestCase selects which test method a runner executes.
        super(arg0);
    }

    /**
     * 設定固定的操作流程。
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * 初始化測試資料。
     */
    public void initData() throws Exception {
        // 初始化須清除的資料庫資料
        DBService dbService = DBService.getDBService();
        // initData uses its own connection and commits it before the DbUnit reloads below, which
        // are called without this connection.
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);

        StringBuffer initSql1 = new StringBuffer();
        // Transfer detail rows written by an earlier run for the new card and expiry date are
        // removed first, so the detail count starts from nothing.
        initSql1.append("delete TB_BAL_TRANSFER_DTL");
        initSql1.append(" where new_balance_id='1122334411' and new_expiry_date='20090101'");

        StringBuffer initSql2 = new StringBuffer();
        // Setting STATUS back to 0 lets the transfer be picked up again; ChipBalTransferFiller
        // selects only rows with status 0 or T.
        initSql2.append("update TB_BAL_TRANSFER");
        initSql2.append(" set STATUS='0'");
        initSql2.append(" where NEW_BALANCE_ID='1122334411'");
        initSql2.append(" and NEW_EXPIRY_DATE='20090101'");
        initSql2.append(" and orig_balance_id='1122334466'");

        StringBuffer initSql3 = new StringBuffer();
        // Balances for the original card are removed, but only for the twelve listed bonus IDs and
        // the expiry date; other bonuses on the card are kept.
        initSql3.append("delete TB_CARD_BAL");
        initSql3.append(" where card_no='1122334466' and expiry_date='20090101'");
        initSql3.append(" and bonus_id in ('1100000771', '1100000772', '1100000773', '1100000774',");
        initSql3.append(" '3100000781', '3100000782', '3100000783', '3100000784',");
        initSql3.append(" '6100000222', '6100000223', '6100000224', '6100000225')");

        StringBuffer initSql4 = new StringBuffer();
        // The same twelve bonus IDs are cleared for the new card, so the later TB_CARD_BAL count
        // of 4 reflects only what the XML reload and the transfer leave behind.
        initSql4.append("delete TB_CARD_BAL");
        initSql4.append(" where card_no='1122334411' and expiry_date='20090101'");
        initSql4.append(" and bonus_id in ('1100000771', '1100000772', '1100000773', '1100000774',");
        initSql4.append(" '3100000781', '3100000782', '3100000783', '3100000784',");
        initSql4.append(" '6100000222', '6100000223', '6100000224', '6100000225')");

        StringBuffer initSql5 = new StringBuffer();
        // The transaction header, its detail lines and its trace rows for invoice 666666660001 are
        // removed, so processing the same invoice again starts with no leftover rows.
        initSql5.append("delete TB_ONL_TXN");
        initSql5.append(" where lms_invoice_no='666666660001' and card_no='1122334411'");
        initSql5.append(" and expiry_date='20090101'");

        StringBuffer initSql6 = new StringBuffer();
        initSql6.append("delete TB_ONL_TXN_DTL");
        initSql6.append(" where lms_invoice_no='666666660001' and card_no='1122334411'");
        initSql6.append(" and expiry_date='20090101'");

        StringBuffer initSql7 = new StringBuffer();
        initSql7.append("delete TB_TXN_TRACE");
        initSql7.append(" where lms_invoice_no='666666660001' and card_no='1122334411'");
        initSql7.append(" and expiry_date='20090101'");

        // The numbered and lettered prints only mark progress, showing which step was reached if
        // initData stops partway.
        System.out.println("111111111111");

        DbUtil.sqlAction(initSql1.toString(), conn);
        System.out.println("222222222222");
        DbUtil.sqlAction(initSql2.toString(), conn);
        System.out.println("333333333333");
        DbUtil.sqlAction(initSql3.toString(), conn);
        System.out.println("444444444444");
        DbUtil.sqlAction(initSql4.toString(), conn);
        System.out.println("555555555555");
        DbUtil.sqlAction(initSql5.toString(), conn);
        System.out.println("666666666666");
        DbUtil.sqlAction(initSql6.toString(), conn);
        System.out.println("777777777777");
        DbUtil.sqlAction(initSql7.toString(), conn);
        System.out.println("888888888888");
        // All seven statements are committed together before the connection is closed.
        conn.commit();

        dbService.close(conn);
        dbService.destory();

        // 初始化基本資料
        System.out.println("AAAAAAAAAAAA");
        // Reference data is reloaded from XML after the deletes: terminal, merchant, card, member,
        // bonus base, card balance and transfer records.
        DbUnitUtil.refreshDbFromFile("TB_TERM.xml");
        System.out.println("BBBBBBBBBBBB");
        DbUnitUtil.refreshDbFromFile("TB_MERCH.xml");
        System.out.println("CCCCCCCCCCCC");
        DbUnitUtil.refreshDbFromFile("TB_CARD.xml");
        System.out.println("DDDDDDDDDDDD");
        DbUnitUtil.refreshDbFromFile("TB_MEMBER.xml");
        System.out.println("EEEEEEEEEEEE");
        DbUnitUtil.refreshDbFromFile("TB_BONUS_BASE.xml");
        System.out.println("FFFFFFFFFFFF");
        DbUnitUtil.refreshDbFromFile("TB_CARD_BAL.xml");
        System.out.println("GGGGGGGGGGGG");
        DbUnitUtil.refreshDbFromFile("TB_BAL_TRANSFER.xml");
        System.out.println("HHHHHHHHHHHH");

        // 初始化其他資料
        DbUnitUtil.refreshDbFromFile("TB_BONUS.xml");
        System.out.println("IIIIIIIIIIII");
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
        // The database is reset first, so this test can be repeated; the table checks in this
        // class read the state it leaves.
        initData();
        DefMainMock.initDefMainNoSocket("loyalty");
        LMSContext ctx = UnitTestUtil.readToContext("BalanceTransfer.xml");
        BaseController balanceTransfer = (BaseController)DefMain.getBean("BalanceTransfer");
        // process returns the response context, which is kept apart from the request context ctx
        // for the tag check below.
        LMSContext respCtx = (LMSContext)balanceTransfer.process(ctx,
                UnitTestUtil.getContextSender());

        // The result code is printed before the assertion, so a failing run still shows which code
        // was set.
        System.out.println("Rcode = " + ctx.getRcode());
        assertTrue(ctx.checkRcode());

        // The hex string of response tag FF3E must match the expected value exactly; any change
        // in layout or amounts breaks it.
        String tagFF3EValue = respCtx.getLMSMsg().getHexStr(LMSTag.HostPointsBalanceArea);
        System.out.println("tagFF3EValue = " + tagFF3EValue);
        assertTrue(tagFF3EValue.equals("11110000003000000000400000000000000000000000"));
    }

    /**
     * 測試「紅利轉檔」交易時，資料表 TB_CARD_BAL 是否有如預期寫入新卡號及過期日的紅利。
     * @throws Exception 若測試執行過程有誤，則會丟出此錯誤。 
     */
    public void testTbCardBalCount() throws Exception {
        DBService dbService = DBService.getDBService();
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
        try {
        // Four balance rows are expected for the new card and expiry date after the transfer.
        String sql = "select count(*) from TB_CARD_BAL"
                + " where card_no='1122334411'"
                + " and expiry_date='20090101'";
        int count = DbUtil.getInteger(sql, conn);
        assertTrue(count == 4);
        conn.commit();
        } finally {
            dbService.close(conn);
            dbService.destory();
        }
    }

    /**
     * 測試「紅利轉檔」交易時，資料表 TB_BAL_TRANSFER 的資料是否正確。
     * @throws Exception 若測試執行過程有誤，則會丟出此錯誤。 
     */
    public void testTbBalTransferStatus() throws Exception {
        DBService dbService = DBService.getDBService();
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
        try {
        // After a transfer the status must be 1, where initData set it to 0 and the reversal test
        // expects T.
        String sql = "select status from TB_BAL_TRANSFER"
                + " where orig_balance_id='1122334466'"
                + " and new_balance_id='1122334411'";
        String[] tmp = DbUtil.getRow(sql, conn);
        assertTrue(tmp != null);
        int numResult = tmp != null ? tmp.length : 0;
        for (int i = 0; i < numResult; i++) {
            assertTrue(tmp[i].equals("1"));
        }
        conn.commit();
        } finally {
            dbService.close(conn);
            dbService.destory();
        }
    }

    /**
     * 測試「紅利轉檔」交易時，資料表 TB_ONL_TXN_DTL 的明細筆數是否正確。
     * @throws Exception 若測試執行過程有誤，則會丟出此錯誤。 
     */
    public void testTbOnlTxnDtlCount() throws Exception {
        DBService dbService = DBService.getDBService();
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
        try {
        // Four detail lines are expected for the invoice on the new card.
        String sql = "select count(*) from TB_ONL_TXN_DTL"
                + " where lms_invoice_no='666666660001'"
                + " and card_no='1122334411'"
                + " and expiry_date='20090101'";
        int count = DbUtil.getInteger(sql, conn);
        assertTrue(count == 4);
        conn.commit();
        } finally {
            dbService.close(conn);
            dbService.destory();
        }
    }

}
