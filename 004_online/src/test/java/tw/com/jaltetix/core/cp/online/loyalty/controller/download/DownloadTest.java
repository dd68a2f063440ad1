/*
 * Sends parameter and blacklist downloads from the terminal example through the Mediator. It
 * checks the answer's response code and tags, then the download and log tables. Each test seeds
 * again first, so every download starts from the seeded state. A second message, the _latest file,
 * must then be answered 94.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import static org.junit.Assert.assertEquals;
import static tw.com.jaltetix.core.cp.online.OnlineExample.send;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;
import static tw.com.jaltetix.core.cp.online.TerminalExample.code;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.TerminalExample;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

/**
 * ParametersDownload and BlacklistDownload: the records of the newest version go to the terminal
 * and the download is logged; a terminal that has them all is answered 1992 (94).
 */
public class DownloadTest {

	@Before
	public void setUp() throws Exception {
		TerminalExample.seed();
	}

	@Test
	public void parametersOfTheNewestVersion() throws Exception {
		LMSContext answer = send("ParametersDownload.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		// FF64 is compared whole, as hex text.
		assertEquals("0003000100000003", answer.getLMSMsg().getHexStr(0xFF64));
		String df66 = answer.getLMSMsg().getHexStr(0xDF66);
		// Only the first six hex digits of DF66 and its last 30 are checked; the rest of the
		// records are left unchecked.
		assertEquals("000001", df66.substring(0, 6));
		// C1, 13 bytes: "Example store"
		assertEquals("C10D4578616D706C652073746F7265", df66.substring(df66.length() - 30));
		// STATUS and DW_RECNO of the terminal's parameter download row after this download.
		assertEquals("1:3", value("select STATUS || ':' || cast(DW_RECNO as int) from TB_TERM_PAR_DOWNLOAD where TERM_ID = '10000001'"));
		// Counts the terminal's log rows and picks the VALUE of its E1 row; it must equal the six
		// digits that open DF66.
		assertEquals("3:000001", value("select count(*) || ':' || max(decode(TAG, 'E1', VALUE)) from TB_TERM_PAR_LOG"
				+ " where TERM_ID = '10000001'"));
		// The terminal of this file already holds the newest records, so it gets 94 instead of 00.
		assertEquals("94", code("ParametersDownload_latest.xml"));
	}

	@Test
	public void blacklistOfTheNewestVersion() throws Exception {
		LMSContext answer = send("BlacklistDownload.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		// DF65 is checked whole: a prefix, then two parts of 26 hex digits of the same form.
		assertEquals("0000012026010120991231C11A" + "16660000000000009820991231" + "16660000000000009920991231",
				answer.getLMSMsg().getHexStr(0xDF65));
		// The blacklist row ends with STATUS 1 and DW_RECNO 2, against 3 for the parameter
		// download.
		assertEquals("1:2", value("select STATUS || ':' || cast(DW_RECNO as int) from TB_BLACKLIST_DOWNLOAD where TERM_ID = '10000001'"));
		assertEquals("94", code("BlacklistDownload_latest.xml"));
	}
}
