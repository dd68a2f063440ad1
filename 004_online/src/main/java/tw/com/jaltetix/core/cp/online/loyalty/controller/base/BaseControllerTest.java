/*
 * Exercises BaseController and three fillers against a live database connection. setUp opens a
 * connection for the default user before each test and tearDown closes it afterwards. Each test
 * passes that connection into a new LMSContext, sets the MTI in field 0 and the process code in
 * field 3, and packs BER-TLV tags into field 58. It then either calls isProcess or runs a filler.
 * The issuer, acquirer and card tests compare the filler's result with a direct LmsDbUtil lookup
 * made on the same connection.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.Connection;
import java.sql.SQLException;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.DbUnitUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;

public class BaseControllerTest extends TestCase  {
	private Connection conn;
	
	/**
	 * Anonymous subclass whose processBiz returns the context unchanged, so only the inherited
	 * matching through isProcess is exercised.
	 */
	private BaseController bc  = new BaseController() {
		@Override
		public LMSContext processBiz(LMSContext ctx) throws SQLException, TxException {
			return ctx;
		}
	};

	public BaseControllerTest(String arg0) {
		super(arg0);
	}

	@Override
	protected void setUp() throws Exception {
		try {
			super.setUp();
			// A new connection is opened for every test method and closed in tearDown.
			conn = DBService.getDBService().getConnection(LMSContext.DEFAULT_DB_USER);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	protected void tearDown() throws Exception {
		try {
			super.tearDown();
			// If super.tearDown or close throws, the error is only printed, so a close failure
			// never fails the test.
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void testIsProcess() {
		LMSContext ctx = new LMSContext();
		ctx.setConnection(conn);
		ctx.getIsoMsg().set(0, "0200");
		ctx.getIsoMsg().set(3, "888888");
		BerTLV tlv = new BerTLV();
				ctx.getLMSMsg();
		tlv.addHexStr(0xFF21,"7607");
		ctx.getIsoMsg().set(58, tlv.pack());
		// From here tlv is the message returned by the context; the later tag edits are made on it
		// and then re-packed into field 58.
		tlv =  ctx.getLMSMsg();
		//確認MTI符合AcceptedMti，結果為TRUE
		bc.setAcceptMti("0200");
		assertTrue(bc.isProcess(ctx));
		//確認PROCESS CODE符合AcceptedProcCode，結果為TRUE
		bc.setAcceptProcCode("888888");
		assertTrue(bc.isProcess(ctx));
		//確認LMSPROCESS CODE符合AcceptedLmsProcCode，結果為TRUE
		bc.setAcceptLmsProcCode("7607 7617 7627 7637 7657 7667");
		assertTrue(bc.isProcess(ctx));
		//確認 MTI、PROCESS CODE、LMSPROCESS CODE三個都不符合，結果為FALSE
		ctx.getIsoMsg().set(0, "0210");
		ctx.getIsoMsg().set(3, "123456");
		// The old 0xFF21 value is removed before the new one is added and re-packed.
		tlv.delByTag(0xFF21);
		tlv.addHexStr(0xFF21,"7608");
		ctx.getIsoMsg().set(58, tlv.pack());
		assertFalse(bc.isProcess(ctx));
		//確認 PROCESS CODE、LMSPROCESS CODE兩個都不符合，結果為FALSE
		ctx.getIsoMsg().set(0, "0200");
		assertFalse(bc.isProcess(ctx));
		//確認 LMSPROCESS CODE不符合，結果為FALSE
		ctx.getIsoMsg().set(3, "888888");
		assertFalse(bc.isProcess(ctx));
		//確認 全符合，結果為TRUE
		tlv.delByTag(0xFF21);
		tlv.addHexStr(0xFF21,"7667");
		ctx.getIsoMsg().set(58, tlv.pack());
		assertTrue(bc.isProcess(ctx));
	}

	public void testFillIssuer() throws Exception {
		// Reloads TB_MEMBER from the dataset so the direct lookup and the filler read the same
		// rows.
		DbUnitUtil.refreshDbFromFile("TB_MEMBER.xml" );
		TbMemberInfo info = LmsDbUtil.getIssuerInfo("77777777", conn);
		LMSContext ctx = new LMSContext();
		ctx.setConnection(conn);
		ctx.getIsoMsg().set(0, "0200");
		ctx.getIsoMsg().set(3, "888888");
		BerTLV tlv = new BerTLV();
		tlv.addHexStr(0xFF21,"7607");
		// Tag 0xFF23 carries the same id queried directly above, so the two results can be
		// compared by member id.
		tlv.addHexStr(0xFF23,"77777777");
		ctx.getIsoMsg().set(58, tlv.pack());
		IssuerFiller issuerFiller = new IssuerFiller();
		issuerFiller.doFill(ctx);
		TbMemberInfo infoI = ctx.getIssuerInfo();
		assertNotNull(infoI);
		assertEquals(infoI.getMemId(), info.getMemId());
	}
	
	public void testFillAcquirer() throws Exception {
		DbUnitUtil.refreshDbFromFile("TB_MEMBER.xml" );
		TbMemberInfo info = LmsDbUtil.getAcquireInfo("77777777","777777777777777",conn);
		LMSContext ctx = new LMSContext();
		ctx.setConnection(conn);
		ctx.getIsoMsg().set(0, "0200");
		ctx.getIsoMsg().set(3, "888888");
		// Fields 41 and 42 hold the same two values passed to getAcquireInfo above.
		ctx.getIsoMsg().set(41, "77777777");
		ctx.getIsoMsg().set(42, "777777777777777");
		BerTLV tlv = new BerTLV();
		tlv.addHexStr(0xFF21,"7607");
		tlv.addHexStr(0xFF23,"77777777");
		ctx.getIsoMsg().set(58, tlv.pack());
		AcquirerFiller acquirerFiller = new AcquirerFiller();
		acquirerFiller.doFill(ctx);
		TbMemberInfo infoI = ctx.getAcquireInfo();
		assertNotNull(infoI);
		assertEquals(infoI.getMemId(), info.getMemId());
	}

	public void testFillCardInfo() throws Exception, TxException {
		DbUnitUtil.refreshDbFromFile("TB_CARD.xml" );
		//程式運作 ---> 5433810004:卡號  21080101:過期日
		TbCardInfo info = LmsDbUtil.getCardInfo("5433810004","21080101",conn);
		LMSContext ctx = new LMSContext();
		ctx.setConnection(conn);
		ctx.getIsoMsg().set(0, "0200");
		ctx.getIsoMsg().set(3, "888888");
		BerTLV tlv = new BerTLV();
		tlv.addHexStr(0xFF21,"7607");
		// This tag value has two more leading characters than the card number queried directly;
		// results are compared by member id and credit card number.
		tlv.addHexStr(0xFF25,"105433810004");
		tlv.addHexStr(0xFF26,"21080101");
		ctx.getIsoMsg().set(58, tlv.pack());
		
		CardInfoFiller cinfoFiller = new CardInfoFiller();
		cinfoFiller.doFill(ctx);
		TbCardInfo infoI = ctx.getCardInfo();
		assertNotNull(infoI);
		assertEquals(infoI.getMemId(), info.getMemId());
		assertEquals(infoI.getCreditCardNo(), info.getCreditCardNo());
	}

	public void testFillBonusBase() throws Exception {
		DbUnitUtil.refreshDbFromFiles(new String[]{"TB_CARD.xml","TB_BONUS_BASE.xml"});
		LMSContext ctx = new LMSContext();
		ctx.setConnection(conn);
		ctx.getIsoMsg().set(0, "0200");
		ctx.getIsoMsg().set(3, "888888");
		BerTLV tlv = new BerTLV();
		tlv.addHexStr(0xFF21,"7607");
		tlv.addHexStr(0xFF23,"77777777");
		tlv.addHexStr(0xFF25,"105433810004");
		tlv.addHexStr(0xFF26,"21080101");
		ctx.getIsoMsg().set(58, tlv.pack());
		BonusBaseFiller bonusBaseFiller = new BonusBaseFiller();
		CardInfoFiller cardInfoFiller = new CardInfoFiller();
		// CardInfoFiller must run first, because BonusBaseFiller does nothing when the context has
		// no card info.
		cardInfoFiller.doFill(ctx);
		bonusBaseFiller.doFill(ctx);
		assertTrue(ctx.getHostMode().equals("C"));
		assertTrue(ctx.getChipMode().equals("C"));
	}

	public void testFillChipBal() {
	}

	public void testFillHostBal(){
	}

}
