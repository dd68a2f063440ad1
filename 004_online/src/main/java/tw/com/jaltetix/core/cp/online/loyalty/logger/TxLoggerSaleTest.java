/*
 * JUnit test that loads TB_CARD_BAL rows from an XML dataset and runs
 * TxLoggerSale.updateChipBonusBalance in chip mode "C" against a real database connection. It then
 * deletes the rows it touched and closes the connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.sql.Connection;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.DbUnitUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbCardInfo;

public class TxLoggerSaleTest extends TestCase
{

	public TxLoggerSaleTest(String arg0)
	{
		super(arg0);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * 測試Update的地方,sql是否正確
	 */
	public void testUpdateChipBonusBalance() throws Exception{		
		// The dataset must be loaded first so that the balance rows the update targets exist.
		DbUnitUtil.refreshDbFromFile("TB_CARD_BAL.xml");
		TxLoggerSale logger = new TxLoggerSale();
		//給下列參數的值
		TbCardInfo info = new TbCardInfo();
		info.setCardNo("5433810004");
		info.setExpiryDate("21080101");
		
		RedeemPointsArea chipCounterRedeem = new RedeemPointsArea();
		Points p = new Points();
		p.setPoint(0,1.0);
		p.setPoint(1,1.0);
		p.setPoint(2,2.0);
		p.setPoint(3,3.0);
		chipCounterRedeem.setPoints(p);
		
		//將上列各參數設定到LMSContext
		LMSContext ctx = new LMSContext();
		ctx.setChipMode("C");//Card
		ctx.setCardInfo(info);
		// The null and empty entries check that unusable bonus id slots can appear next to valid
		// ones.
		String[] ss = {"7777777777",null,"7777777776",""};	//只有"7777777777","7777777776"可用
		ctx.setChipBonusId(ss);
		ctx.setChipCounterRedeem(chipCounterRedeem);
		
		//呼叫到該logger的function
		Connection conn=null;
		try
		{
			conn = DBService.getDBService().getConnection(LMSContext.DEFAULT_DB_USER);
			ctx.setConnection(conn);
			logger.updateChipBonusBalance(ctx);
			//刪除測試過的row
			String sql = "delete from TB_CARD_BAL where CARD_NO='5433810004' and EXPIRY_DATE='21080101' and BONUS_ID in ('7777777776','7777777777')";
			DBService.getDBService().sqlAction(sql, conn);
		} catch(Exception e){
			e.printStackTrace();
			throw e;
		} finally {			
			// The connection is closed in finally, so it is released even when the update or the
			// cleanup throws.
			if(conn!=null)
			{
				conn.close();
			}			
		}		
	}

	public void testUpdateHostBonusBalance()
	{
	}
}
