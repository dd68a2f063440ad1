/*
 * Exercises the BlacklistDownload controller against a real database seeded for the test member.
 * setUp clears that member's rows from the terminal, merchant and blacklist tables. It then
 * reloads terminal, merchant, version and detail rows from DbUnit XML files, leaving
 * TB_BLACKLIST_DOWNLOAD empty. testProcessBiz starts the framework without sockets, reads a
 * request context from XML, runs it through the controller bean and compares two response tags
 * with fixed hex strings.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.Connection;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.DbUnitUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

/**
 *  黑名單下載測試
 *  測試資料 ACQ_MEM_ID / MEM_ID = '99999999'
 */
public class BlacklistDownloadTest extends TestCase {


    public BlacklistDownloadTest(String arg0) {
        super(arg0);
    }



    protected void setUp() throws Exception {
        super.setUp();
        initData();
    }



    protected void tearDown() throws Exception {
        super.tearDown();
    }


    /**
     * The deletes run and are committed on a connection that is closed, along with the DBService,
     * before the DbUnit refreshes start.
     */
    public void initData() throws Exception {
        DBService dbService = DBService.getDBService();
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);

        String sql1 = "delete TB_BLACKLIST_VER where ACQ_MEM_ID = '99999999'";
        String sql2 = "delete TB_MERCH where MEM_ID = '99999999'";
        String sql3 = "delete TB_TERM where MEM_ID = '99999999'";
        String sql4 = "delete TB_BLACKLIST_DTL where ACQ_MEM_ID = '99999999'";
        String sql5 = "delete TB_BLACKLIST_DOWNLOAD where ACQ_MEM_ID = '99999999'";
        System.out.println("111111111111");
        DbUtil.sqlAction(sql1, conn);
        System.out.println("222222222222");
        DbUtil.sqlAction(sql2, conn);
        System.out.println("333333333333");
        DbUtil.sqlAction(sql3, conn);
        System.out.println("444444444444");
        DbUtil.sqlAction(sql4, conn);
        System.out.println("555555555555");
        DbUtil.sqlAction(sql5, conn);
        conn.commit();

        dbService.close(conn);
        dbService.destory();

        System.out.println("AAAAAAAAAAAA");
        // Terminal and merchant rows are loaded before the blacklist version and detail rows.
        DbUnitUtil.refreshDbFromFile("TB_TERM.xml");
        System.out.println("BBBBBBBBBBBB");
        DbUnitUtil.refreshDbFromFile("TB_MERCH.xml");
        System.out.println("CCCCCCCCCCCC");
        DbUnitUtil.refreshDbFromFile("TB_BLACKLIST_VER.xml");
        System.out.println("DDDDDDDDDDDD");
        DbUnitUtil.refreshDbFromFile("TB_BLACKLIST_DTL.xml");
    }


    public void testProcessBiz() throws Exception {
        DefMainMock.initDefMainNoSocket("loyalty");

        LMSContext ctx = UnitTestUtil.readToContext("BlacklistDownload.xml");
        BaseController blackDownload = (BaseController) DefMain.getBean("BlacklistDownload");

        // first transaction
        LMSContext resp = (LMSContext) blackDownload.process(ctx, UnitTestUtil.getContextSender());
        // Both expected strings depend on the XML seed data, so changing those files means
        // updating them.
        assertTrue(resp.getLMSMsg().getHexStr(0xFF64).equals("0002000100000002"));
        assertTrue(resp.getLMSMsg().getHexStr(0xDF65).equals("0000012007100120071030C11C0990000209FFFFFFFFFF999912310990000208FFFFFFFFFF99991231"));

    }
}
