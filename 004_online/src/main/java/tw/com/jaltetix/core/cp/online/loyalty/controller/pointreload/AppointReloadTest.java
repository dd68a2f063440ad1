/*
 * Seeds fixed data for card 1122334455, expiry 20090101, runs the appoint-reload controller, and
 * checks the awards and table updates it produces. initData deletes that card's transaction,
 * detail and trace rows for invoice 666666660001, sets its TB_APPOINT_RELOAD rows back to status
 * '0' and clears TB_CARD_BAL. It then reloads reference and balance tables from DbUnit XML files.
 * testProcessBiz calls initData before the controller, and both table tests call testProcessBiz
 * first, so each starts from the same seeded state and processes the reload again.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.pointreload;

import java.sql.Connection;
import java.util.Vector;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.DbUnitUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

public class AppointReloadTest extends TestCase {

	public AppointReloadTest(String arg0) {
		super(arg0);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void initData() throws Exception {
		DBService dbService = DBService.getDBService();
		Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);

		// 刪除交易資料.
		StringBuffer initSql1 = new StringBuffer();
		initSql1.append("delete TB_ONL_TXN where lms_invoice_no='666666660001' and card_no='1122334455' and expiry_date='20090101'");
		StringBuffer initSql2 = new StringBuffer();
		initSql2.append("delete TB_ONL_TXN_DTL where lms_invoice_no='666666660001' and card_no='1122334455' and expiry_date='20090101'");
		StringBuffer initSql3 = new StringBuffer();
		initSql3.append("delete TB_TXN_TRACE where lms_invoice_no='666666660001' and card_no='1122334455' and expiry_date='20090101'");

		// 重新產生APPOINT_RELOAD
		StringBuffer initSql4 = new StringBuffer();
		// STATUS must be '0' again because ProcessAppointReload and UpdateAppointReloadStatus only
		// act on rows with STATUS '0'.
		initSql4.append("update TB_APPOINT_RELOAD set STATUS='0' where BALANCE_ID='1122334455' and EXPIRY_DATE='20090101'");
		// 刪除TB_CARD_BAL
		StringBuffer initSql5 = new StringBuffer();
		initSql5.append("delete TB_CARD_BAL where card_no='1122334455' and expiry_date='20090101'");
		
		// The numbered and lettered markers show in the output which delete or refresh step was
		// reached.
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

		// The deletes share one connection and are committed and closed before the DbUnit
		// refreshes start, which then load rows, including TB_CARD_BAL, from their XML files.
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
		DbUnitUtil.refreshDbFromFile("TB_CARD_BAL.xml");
		System.out.println("GGGGGGGGGGGG");
		DbUnitUtil.refreshDbFromFile("TB_APPOINT_RELOAD.xml");
		System.out.println("HHHHHHHHHHHH");
		DbUnitUtil.refreshDbFromFile("TB_APPOINT_RELOAD_DTL.xml");
		System.out.println("IIIIIIIIIIII");
	}
	
	public void testProcessBiz() throws Exception {
		// 初始化.
		initData();
		
		// 初始化LMSResource.
		DefMainMock.initDefMainNoSocket("loyalty");
			
		// 取得測試資料.
		LMSContext ctx = UnitTestUtil.readToContext("AppointReload.xml");
		
		// 取得 Controller.
		BaseController appointReload = (BaseController)DefMain.getBean("AppointReload");
		
		// 執行動作.
		appointReload.process(ctx, UnitTestUtil.getContextSender());
		
		System.out.println(ctx.getLMSMsg().toString());

		assertTrue(ctx.checkRcode());
		
		// 檢查回傳的load point 點數有效日是否正確.
		String tagFF3AValue = ctx.getLMSMsg().getHexStr(0xFF3A);
		// The award tag is compared only when present and non-empty, so a response without tag
		// 0xFF3A passes this part of the test.
		if(tagFF3AValue!= null && tagFF3AValue.length()>0){
			assertTrue(tagFF3AValue.equals("99991231999912319999123199991231C11688170000004000000000400000000040000000004000"));
		}
	}
	
	public void testTbCardBal() throws Exception {
		testProcessBiz();
		DBService dbService = DBService.getDBService();
		Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
		try {
		
		String sql = "select BONUS_ID, CR_BONUS_QTY from TB_CARD_BAL where card_no='1122334455'";
		Vector result = DbUtil.select(sql, conn);
		assertTrue(result!=null);
		int numResult = (result!=null?result.size():0);
		// Exactly four balance rows are expected for the card after one processing run.
		assertTrue(numResult==4);
		
		// 取回資料
		Vector tmp = null;
		String bonusId = null;
		double qty = 0;
		// A flag turns true only when its bonus ID appears with the expected quantity. For
		// example, 1100000773 must carry 40; a row with that ID but quantity 35 leaves id3 false,
		// and the final assertion fails.
		boolean id1 = false, id2 = false, id3 = false, id4 = false;
		for(int i=0;i<numResult;i++){
			tmp = (Vector)result.get(i);
			if(tmp != null){
				bonusId = (String)tmp.get(0);
				// The quantity is read through Number so that any numeric type the driver returns
				// can be compared as a double.
				qty = ((Number)tmp.get(1)).doubleValue();
				
				if(bonusId.equals("1100000771")){
					if(qty == 20d){
						id1 = true;
					}
				}else if(bonusId.equals("1100000772")){
					if(qty == 30d){
						id2 = true;
					}
				}else if(bonusId.equals("1100000773")){
					if(qty == 40d){
						id3 = true;
					}
				}else if(bonusId.equals("1100000774")){
					if(qty == 50d){
						id4 = true;
					}
				}
			}
		}
		assertTrue(id1&&id2&&id3&&id4);
		
		conn.commit();
		} finally {
		dbService.close(conn);
		dbService.destory();
		}
	}
	
	public void testTbAppointReloadStatus() throws Exception {
		testProcessBiz();
		DBService dbService = DBService.getDBService();
		Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
		try {
		
		String sql = "select status from TB_APPOINT_RELOAD where balance_id='1122334455' and expiry_date='20090101'";
		String[] tmp = DbUtil.getRow(sql, conn);
		assertTrue(tmp!=null);
		
		// 取得長度
		int numResult = (tmp!=null?tmp.length:0);

		// 取回資料
		for(int i=0;i<numResult;i++){
			// After processing, STATUS must be '1', the value UpdateAppointReloadStatus writes on
			// matching rows.
			assertTrue(tmp[i].equals("1"));
		}
		
		conn.commit();
		} finally {
		dbService.close(conn);
		dbService.destory();
		}
	}
	
}
