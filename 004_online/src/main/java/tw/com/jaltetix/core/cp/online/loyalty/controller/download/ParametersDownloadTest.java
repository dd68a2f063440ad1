/*
 * Exercises the parameter-download flow end to end against a database. setUp first clears and
 * reloads the merchant and terminal rows. The test then builds a request context from an XML
 * fixture, runs the controller bean named ParametersDownload and checks the response. The reload
 * finishes before testProcessBiz runs, and the controller reads those tables.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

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

public class ParametersDownloadTest extends TestCase
{
	public ParametersDownloadTest(String arg0)
	{
		super(arg0);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		initData();
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	public void initData() throws Exception
	{
		DBService dbService = DBService.getDBService();
		Connection conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
		// Both deletes remove the fixture rows for this member id before the XML reload, so a
		// rerun starts from the same rows.
		String sql1 = "delete TB_MERCH where MEM_ID = '99999999'";
		String sql2 = "delete TB_TERM where MEM_ID = '99999999'";
		
		System.out.println("111111111111");
		DbUtil.sqlAction(sql1, conn);
		System.out.println("222222222222");
		DbUtil.sqlAction(sql2, conn);		
		// The deletes are committed before the connection is released and the tables are refilled
		// from the XML fixtures.
		conn.commit();
		dbService.close(conn);
		dbService.destory();
		
		DbUnitUtil.refreshDbFromFile("TB_TERM.xml");
		DbUnitUtil.refreshDbFromFile("TB_MERCH.xml");
	}
	
	public void testProcessBiz() throws Exception
	{		
		// Sets up DefMain for the loyalty module without a socket, before the fixture is read and
		// the controller bean is looked up by name.
		DefMainMock.initDefMainNoSocket("loyalty");
		LMSContext ctx = UnitTestUtil.readToContext("ParametersDownload.xml");
		
		// start biz
		BaseController paramsDownload = (BaseController) DefMain.getBean("ParametersDownload");
		LMSContext respCtx = (LMSContext) paramsDownload.process(ctx, UnitTestUtil.getContextSender());
		
		// Passes only if the response holds exactly this value for tag FF64; the
		// getHexStr(57190) value is only printed.
		assertTrue(respCtx.getLMSMsg().getHexStr(LMSTag.UploadDownloadController).equals("0029000100000010"));
		System.out.println(respCtx.getLMSMsg().getHexStr(57190));
	}
}
