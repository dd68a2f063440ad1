/*
 * Tests TlvTagFilter in its MC mode. A context built for MTI 0210 has LMS processing code 7207 in
 * tag 0xFF21 and several extra tags. The test then checks that tags absent from the configured
 * keep-list are deleted and that listed ones survive with their values.
 */
package tw.com.jaltetix.core.cp.online.loyalty.filter;

import java.util.Properties;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * Field58NTagFilter Tester.
 */
public class Field58NTagFilterTest extends TestCase {

	private static final Logger logger = Logger.getLogger(Field58NTagFilterTest.class);

	public Field58NTagFilterTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Method: setTagsN(Properties tagsN)
	 */
	public void testSetTagsN() {
	}

	/**
	 * Method: setTagsMC(Properties tagsMC)
	 */
	public void testSetTagsMC() {
		// test filter for 0210
		LMSContext ctx = new LMSContext();
		ctx.getIsoMsg().setMTI("0210");
		BerTLV tlv = new BerTLV();
		// add 0xFF21
		tlv.addHexStr(0xFF21, "7207");
		ctx.getIsoMsg().set(58, tlv.pack());
		// add 0xFF44
		ctx.getLMSMsg().add(0xFF44, "1234".getBytes());
		// add 0xFF22
		ctx.getLMSMsg().addHexStr(0xFF22, "03000030");
		// add 0xFF29
		ctx.getLMSMsg().addHexStr(0xFF29, "20070417164337");
		// add 0xFF2F
		ctx.getLMSMsg().addHexStr(0xFF2F, "041716434236");
		// Only tagsMC is set, so process takes the keep-list branch rather than the delete-list
		// one.
		TlvTagFilter filter = new TlvTagFilter();
		Properties mcp = new Properties();
		// The key must match the hex string of 0xFF21. The value is a space-separated list of hex
		// tags to keep.
		mcp.put("7207", "FF21 FF22 FF23 FF25 FF26 FF2A FF2C FF3E FF41 FF42 FF44");
		filter.setTagsMC(mcp);
		ctx = (LMSContext) filter.process(ctx);
		logger.debug(ctx + "\n" + ctx.getLMSMsg());
		// 0xFF29 and 0xFF2F are not in the 7207 list, so findIndex returns -1 for each after
		// filtering.
		assertTrue( - 1 == ctx.getLMSMsg().findIndex(0xFF29));
		assertTrue( - 1 == ctx.getLMSMsg().findIndex(0xFF2F));
		// 0xFF44 is listed, so it stays and its bytes still read back as "1234".
		assertTrue("1234".equals(ctx.getLMSMsg().getStr(0xFF44)));
		assertTrue("7207".equals(ctx.getLMSMsg().getHexStr(0xFF21)));
	}
}
