/*
 * JUnit 3 test of the "StatusInquiry" controller bean. Before each test it reloads terminal,
 * merchant, card, member and bonus base data from XML files. The test then processes a request
 * read from StatusInquiry.xml and checks the response code.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.inquiry;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.DbUnitUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;

public class StatusInquiryTest extends TestCase{
    
    public StatusInquiryTest(String arg0) {
        super(arg0);
    }
    
    //設定測試環境
    protected void setUp() throws Exception {
        super.setUp();
        // The reload runs before every test method.
        initData();
    }
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    //初始化測試資料
    public void initData() throws Exception{
        // Unlike the balance test, nothing is deleted first and no card balance file is loaded.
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
    }
    
    //測試查詢狀態服務
    public void testProcessBiz() throws Exception{
    	DefMainMock.initDefMainNoSocket("loyalty");
        //讀取測試用TLV
        LMSContext ctx = UnitTestUtil.readToContext("StatusInquiry.xml");
        
        //執行交易
        BaseController inquire = (BaseController) DefMain.getBean("StatusInquiry");
        // The returned context is not kept; the check below reads the response code from ctx, the
        // object that was passed in.
        inquire.process(ctx,UnitTestUtil.getContextSender());       
        
        //判斷執行結果
        assertTrue(ctx.checkRcode());
    }
}
