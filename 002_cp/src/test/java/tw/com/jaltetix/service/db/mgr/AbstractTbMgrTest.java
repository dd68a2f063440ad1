/*
 * Exercises TbCardBalMgr's query, count, update and generated-SQL paths against three card-balance
 * rows, inserted afresh before each test: C1 to C3 with credit quantities 10, 20 and 30.
 */
package tw.com.jaltetix.service.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCardBalPK;
import tw.com.jaltetix.util.DbUtil;

public class AbstractTbMgrTest {

	private Connection conn;

	private TbCardBalMgr mgr;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		DbUtil.sqlAction("delete from TB_CARD_BAL", conn);
		mgr = new TbCardBalMgr(conn);
		for (int i = 1; i <= 3; i++) {
			TbCardBalInfo info = new TbCardBalInfo();
			info.setCardNo("C" + i);
			info.setExpiryDate("20301231");
			info.setBonusId("B");
			info.setBonusSdate("20260101");
			info.setBonusEdate("20261231");
			info.setCrBonusQty(i * 10);
			mgr.insert(info);
		}
	}

	@After
	public void tearDown() {
		DBService.getDBService().close(conn);
	}

	@Test
	public void queryShapes() throws Exception {
		Vector<TbCardBalInfo> result = new Vector<TbCardBalInfo>();
		// Quantities above 10 match C2 and C3, and descending card number puts C3 first.
		assertEquals(2, mgr.queryMultiple("CR_BONUS_QTY > 10", result, "CARD_NO desc"));
		assertEquals("C3", result.get(0).getCardNo());
		result.clear();
		// Ordered by card number, the arguments 2 and 1 are expected to return just the second
		// row, C2.
		assertEquals(1, mgr.queryMultiple("", 2, 1, result, "CARD_NO"));
		assertEquals("C2", result.get(0).getCardNo());
		TbCardBalInfo example = new TbCardBalInfo();
		// toEmpty clears the example, so only the card number set next becomes a condition.
		example.toEmpty();
		example.setCardNo("C1");
		result.clear();
		assertEquals(1, mgr.queryMultiple(example, result));
		assertEquals(10.0, result.get(0).getCrBonusQty(), 0);
		assertEquals(3, mgr.getCount());
	}

	@Test
	public void updateThenQueryByKey() throws Exception {
		TbCardBalPK pk = new TbCardBalPK();
		pk.setCardNo("C2");
		pk.setExpiryDate("20301231");
		pk.setBonusId("B");
		pk.setBonusSdate("20260101");
		pk.setBonusEdate("20261231");
		TbCardBalInfo info = mgr.querySingle(pk);
		info.setDbBonusQty(5);
		assertEquals(1, mgr.update(info));
		assertEquals(5.0, mgr.querySingle(pk).getDbBonusQty(), 0);
		info.setDbBonusQty(7);
		// toUpdateSQL gives the same update as literal SQL, confirmed by reading 7 back.
		DbUtil.sqlAction(info.toUpdateSQL(), conn);
		assertEquals(7.0, mgr.querySingle(pk).getDbBonusQty(), 0);
		// The quote in C'9 checks that toInsertSQL doubles it inside the literal; a key with no
		// row must give null from querySingle.
		info.setCardNo("C'9");
		DbUtil.sqlAction(info.toInsertSQL(), conn);
		pk.setCardNo("C'9");
		assertEquals(7.0, mgr.querySingle(pk).getDbBonusQty(), 0);
		pk.setCardNo("C8");
		assertNull(mgr.querySingle(pk));
	}
}
