package tw.com.jaltetix.core.cp.online.loyalty.controller.settlement;

import static org.junit.Assert.assertEquals;
import static tw.com.jaltetix.core.cp.online.OnlineExample.send;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;
import static tw.com.jaltetix.core.cp.online.TerminalExample.code;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.TerminalExample;

/**
 * Settlement: the terminal's totals against the batch's sales (920000) or, after a batch upload,
 * against its uploads (960000); a difference answers 1911 (95) and marks the batch 9.
 */
public class SettlementTest {

	@Before
	public void setUp() throws Exception {
		TerminalExample.seed();
		send("sale_7607.xml");
	}

	@Test
	public void totalsBalanceOnlyWhenTheyMatchTheBatch() throws Exception {
		assertEquals("00", code("Settlement.xml"));
		assertEquals("95", code("Settlement_unbalanced.xml"));
		assertEquals("1:1000:1,9:1000:2", value("select listagg(TERM_SETTLE_FLAG || ':' || cast(HOST_LMS_AMT as int) || ':'"
				+ " || cast(EDC_LMS_CNT as int), ',') within group (order by EDC_LMS_CNT) from TB_TERM_BATCH where TERM_ID = '10000001'"));
		assertEquals("0000:920000", value("select ONL_RCODE || ':' || ISO_FIELD3 from TB_MANAG_TXN where TERM_ID = '10000001'"));
		// the terminal uploads its two sales and settles again
		send("BatchUpload.xml");
		send("BatchUpload_online.xml");
		assertEquals("00", code("Settlement96.xml"));
		assertEquals("1:2000", value("select TERM_SETTLE_FLAG2 || ':' || cast(HOST_LMS_AMT as int) from TB_TERM_BATCH"
				+ " where TERM_ID = '10000001' and EDC_LMS_CNT = 2"));
	}
}
