package tw.com.jaltetix.core.cp.online.loyalty.controller.batchupload;

import static org.junit.Assert.assertEquals;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;
import static tw.com.jaltetix.core.cp.online.TerminalExample.code;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.TerminalExample;

/**
 * BatchUpload (0320 900000): the upload of a sale done offline is kept with the coupon its
 * terminal awarded; an upload that its validators refuse is kept as an error.
 */
public class BatchUploadTest {

	@Before
	public void setUp() throws Exception {
		TerminalExample.seed();
	}

	@Test
	public void offlineSaleIsKeptWithItsAwardAndARefusedOneAsError() throws Exception {
		assertEquals("00", code("BatchUpload.xml"));
		assertEquals("F:1000:1", value("select ONLINE_FLAG || ':' || cast(TXN_AMT as int) || ':' || STATUS"
				+ " from TB_UPLOAD_TXN where LMS_INVOICE_NO = '000000000301'"));
		assertEquals("100000000001:20000001:1", value("select PROG_ID || ':' || BONUS_ID || ':' || cast(BONUS_QTY as int)"
				+ " from TB_AWARD_PBNLD where LMS_INVOICE_NO = '000000000301'"));
		assertEquals("20000001:8807", value("select BONUS_ID || ':' || TXN_CODE from TB_UPLOAD_TXN_DTL"
				+ " where LMS_INVOICE_NO = '000000000301'"));
		assertEquals("14", code("BatchUpload_unknown_card.xml"));
		assertEquals("1104:A", value("select ONL_RCODE || ':' || ERR_TYPE from TB_UPLOAD_TXN_ERR"
				+ " where LMS_INVOICE_NO = '000000000302'"));
	}
}
