/*
 * Runs the appoint-reload reversal controller against XML test input, then checks the database
 * rows for card 1122334455, expiry 20090101. testProcessBiz starts the loyalty runtime without
 * sockets, loads a context from AppointReloadReversal.xml, and asserts that ctx.checkRcode()
 * passes after the controller runs. The two table tests open their own connection and only read.
 * Neither runs the controller, so they check whatever state the database holds for that card when
 * they run.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.pointreload;

import java.sql.Connection;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.BaseController;
import tw.com.jaltetix.core.cp.online.loyalty.util.UnitTestUtil;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.DefMainMock;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

public class AppointReloadReversalTest extends TestCase {

	public AppointReloadReversalTest(String arg0) {
		super(arg0);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testProcessBiz() throws Exception {
		// 初始化LMSResource.
		DefMainMock.initDefMainNoSocket("loyalty");
		
		// 取得測試資料.
		LMSContext ctx = UnitTestUtil.readToContext("AppointReloadReversal.xml");
		
		// 取得 Controller.
		BaseController appointReloadReversal = (BaseController)DefMain.getBean("AppointReloadReversal");
		
		// 執行動作.
		appointReloadReversal.process(ctx, UnitTestUtil.getContextSender());

		assertTrue(ctx.checkRcode());
	}
	
	public void testTbAppointReloadStatus() throws Exception {
		DBService dbService = DBService.getDBService();
		Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
		
		try {
		String sql = "select STATUS from TB_APPOINT_RELOAD where BALANCE_ID = '1122334455' and EXPIRY_DATE = '20090101'";
		String[] tmp = DbUtil.getRow(sql, conn);
		// getRow must return a row, so the card's TB_APPOINT_RELOAD entry has to exist before the
		// per-column checks mean anything.
		assertTrue(tmp!=null);
		
		// 取得長度
		int numResult = (tmp!=null?tmp.length:0);

		// 取回資料
		for(int i=0;i<numResult;i++){
			// Only STATUS is selected, so this checks one value, which must be '0', the status
			// ProcessReversalFound writes back.
			assertTrue(tmp[i].equals("0"));
		}
		
		conn.commit();
		} finally {
			// close and destory both sit in finally, so they run even when an assertion above
			// throws.
			dbService.close(conn);
			dbService.destory();
		}
	}
	
	public void testTbOnlTxnStatus() throws Exception {
		DBService dbService = DBService.getDBService();
		Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
		
		try {
		String sql = "select STATUS from TB_ONL_TXN where lms_invoice_no='666666660001' and card_no='1122334455' and expiry_date='20090101'";
		String[] tmp = DbUtil.getRow(sql, conn);
		assertTrue(tmp!=null);
		
		// 取得長度
		int numResult = (tmp!=null?tmp.length:0);

		// 取回資料
		for(int i=0;i<numResult;i++){
			// '9' is the original-transaction status for which ProcessReversalFound.doActionTest
			// returns false.
			assertTrue(tmp[i].equals("9"));
		}
		
		conn.commit();
		} finally {
			dbService.close(conn);
			dbService.destory();
		}
	}
	
}
