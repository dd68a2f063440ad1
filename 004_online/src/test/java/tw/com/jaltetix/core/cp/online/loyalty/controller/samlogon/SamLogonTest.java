package tw.com.jaltetix.core.cp.online.loyalty.controller.samlogon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tw.com.jaltetix.core.cp.online.OnlineExample.send;
import static tw.com.jaltetix.core.cp.online.OnlineExample.value;
import static tw.com.jaltetix.core.cp.online.TerminalExample.code;

import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.TerminalExample;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

/**
 * SAM logon through the HSM stand-in: the host's random, then the SAM's signature of it, checked
 * with the SAM key (SamValidation) or the key diversified by the SAM id (SignatureValidation).
 */
public class SamLogonTest {

	private static final String TERM_SAM = "select SAM_ID from TB_TERM where TERM_ID = '10000001'";

	@Before
	public void setUp() throws Exception {
		TerminalExample.seed();
	}

	@Test
	public void hostRandomThenTheSignatureOfTheSam() throws Exception {
		String random = send("SamLogon.xml").getLMSMsg().getHexStr(0xFF48);
		assertEquals(16, random.length());
		assertEquals("10000001", random.substring(8));
		assertEquals(random, value("select FIELD1 from TB_MANAG_TXN where ISO_FIELD3 = '940000'"));

		assertEquals("63", code("SamLogonVerify_badsig.xml"));
		assertNull(value(TERM_SAM));
		LMSContext answer = send("SamLogonVerify.xml");
		assertEquals("00", answer.getIsoMsg().getString(39));
		assertEquals("2A2D5042D9F7A238", answer.getLMSMsg().getHexStr(0xFF56));
		assertEquals("1234567890123456", value(TERM_SAM));
		assertEquals("00", code("HySamLogonVerify.xml"));
	}
}
