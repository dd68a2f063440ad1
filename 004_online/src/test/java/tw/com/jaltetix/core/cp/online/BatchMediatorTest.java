package tw.com.jaltetix.core.cp.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jpos.iso.ISODate;

import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;
import tw.com.jaltetix.service.db.mgr.TbOnlTxnErrMgr;
import tw.com.jaltetix.util.DbUtil;

/**
 * BatchMediator (config/loyalty/batchMediator.xml) replays a stored TB_ONL_TXN_ERR row through the
 * controllers and stamps it, also a row of a batch not yet settled.
 */
public class BatchMediatorTest {

	// the balance inquiry of testdata/loyalty/InquiryBalance_AllPoint.xml as a terminal sends it
	private static final String RAW = "02002020000000C1000088888800001931303030303030313130303030303030303030303030310046"
			+ "FF21027567FF2203000001FF230410000001FF2509166600000000000001FF260420991231FF290720261217120000FF2E020901"
			+ "FF2F06000000000209FF4B06410000000000";

	/** A new instance each time: the singleton keeps the beans of the context it was made in. */
	@Before
	@After
	public void newInstance() throws Exception {
		Field bm = BatchMediator.class.getDeclaredField("bm");
		bm.setAccessible(true);
		bm.set(null, null);
	}

	@Test
	public void unsettledErrorIsReplayedAndStamped() throws Exception {
		TerminalExample.seed();
		Vector<String> params = new Vector<String>();
		params.add(RAW);
		DbUtil.sqlAction("insert into TB_ONL_TXN_ERR (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, MERCH_ID, TERM_ID, BATCH_NO,"
				+ " TXN_DATE, TXN_TIME, P_CODE, ERR_TYPE, ONL_RCODE, LMS_RAW_DATA) values ('6600000000000001', '20991231',"
				+ " '000000000209', '100000000000001', '10000001', '000001', '20261217', '120000', '7567', 'A', '1001', ?)",
				params, OnlineExample.conn);
		OnlineExample.conn.commit();
		Vector<TbOnlTxnErrInfo> rows = new Vector<TbOnlTxnErrInfo>();
		new TbOnlTxnErrMgr(OnlineExample.conn).queryMultiple("LMS_INVOICE_NO = '000000000209'", rows);

		assertTrue(BatchMediator.getInstance().process(rows.get(0)));
		assertEquals(ISODate.formatDate(new java.util.Date(), "yyyyMMdd") + ":0000",
				value("select ERR_PROC_DATE || ':' || ERR_PROC_RCODE from TB_ONL_TXN_ERR where LMS_INVOICE_NO = '000000000209'"));
		assertEquals("00", value("select RESP_CODE from TB_ONL_TXN where LMS_INVOICE_NO = '000000000209'"));
	}
}
