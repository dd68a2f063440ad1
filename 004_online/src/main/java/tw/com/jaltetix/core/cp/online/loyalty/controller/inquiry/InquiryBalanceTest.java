/*
 * JUnit 3 test of the "InquiryBalance" controller bean. Before each test it deletes earlier rows
 * for a fixed card, expiry date and invoice from the balance, online transaction, detail and trace
 * tables, and commits. It then reloads terminal, merchant, card, member, bonus base and card
 * balance data from XML files. The test runs a request read from an XML file and compares the
 * response tag 0xFF3E with a fixed hex string.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.inquiry;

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

public class InquiryBalanceTest extends TestCase{
    
    public InquiryBalanceTest(String arg0) {
        super(arg0);
    }
    
    //設定測試環境
    protected void setUp() throws Exception {
        super.setUp();
        // The data reset runs before every test method, so each test starts from the same rows.
        initData();
    }
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    //初始化測試資料
    public void initData() throws Exception{
        DBService dbService = DBService.getDBService();
        Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
        // All four deletes share the card number and expiry date, and the last three also match
        // the invoice number, so only rows for this fixture are removed.
        String sql1 = "delete TB_CARD_BAL where card_no='1122334422' and expiry_date='20090101'";
        String sql2 = "delete TB_ONL_TXN where lms_invoice_no='666666660001' and card_no='1122334422' and expiry_date='20090101'";
        String sql3 = "delete TB_ONL_TXN_DTL where lms_invoice_no='666666660001' and card_no='1122334422' and expiry_date='20090101'";
        String sql4 = "delete TB_TXN_TRACE where lms_invoice_no='666666660001' and card_no='1122334422' and expiry_date='20090101'";
        
        // The printed markers only show how far the setup got.
        System.out.println("111111111111");
        DbUtil.sqlAction(sql1, conn);
        System.out.println("222222222222");
        DbUtil.sqlAction(sql2, conn);
        System.out.println("333333333333");
        DbUtil.sqlAction(sql3, conn);
        System.out.println("444444444444");
        DbUtil.sqlAction(sql4, conn);
        System.out.println("555555555555");
        // The commit makes the deletes stick before the connection is closed and the service is
        // shut down.
        conn.commit();
        dbService.close(conn);
        dbService.destory();
        
        System.out.println("AAAAAAAAAAAA");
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
        // The card balance rows come back from the file after the delete above, so the balances
        // under test are the ones in TB_CARD_BAL.xml.
        DbUnitUtil.refreshDbFromFile("TB_CARD_BAL.xml");
        System.out.println("GGGGGGGGGGGG");
    }
    
    //測試餘額查詢服務
    public void testInquiryAllPoint() throws Exception{
    	// DefMain is set up without a socket before any bean is fetched from it.
    	DefMainMock.initDefMainNoSocket("loyalty");
        //讀取測試用TLV
        LMSContext ctx = UnitTestUtil.readToContext("InquiryBalance_AllPoint.xml");
        
        //執行交易
        BaseController inquire = (BaseController) DefMain.getBean("InquiryBalance");
        // The response is the context returned by process, not the one passed in.
        LMSContext respCtx = (LMSContext) inquire.process(ctx,UnitTestUtil.getContextSender());       
        
        //判斷執行結果
        assertTrue(respCtx.checkRcode());
        String ff3e = respCtx.getLMSMsg().getHexStr(0xFF3E);
        // The whole tag value must match exactly, so any change to the balance fixture changes
        // this expected string.
        assertTrue(ff3e.equals("11110000002000000000400000000060000000008000"));
    }
}
