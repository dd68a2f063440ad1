package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.util.Properties;

import junit.framework.TestCase;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.util.ISOUtil;

public class Field58MTagValidatorTest extends TestCase {

	public Field58MTagValidatorTest(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testValidate() {
		TlvTagValidator validator = new TlvTagValidator();
		Properties prop = new Properties();
		validator.setTags(prop);
		
		LMSContext lmsctx = new LMSContext();
		lmsctx.setRcodeOk("0000");		
		//0200
		lmsctx.getIsoMsg().setMTI("0200");
		lmsctx.getIsoMsg().set(58, ISOUtil.hex2byte("FF21027607" + 						//FF21: 請款代碼
			"FF2203777777" +  				//FF22: M merchant id
			"FF230477777777" + 				//FF23: M cat id (Pass)
			"FF2412313233343531323334353631323334353620" + //FF24: M terminal Id
			"FF2506105433810004" + 								//FF25: m 交易日期時間
			"FF260420080101" + 			//FF26: M 交易金額
			"FF2703123456" + 				//FF27: M 交易序號
			"FF280412345678" + 			//FF28: 付款收據編號
			"FF290720061115045400" +							//FF29: m 結算日期
			"FF2B050000010000" + 				//FF2B: 支付系統通路別
			"FF2E020901" +  				//FF2E: m HOST CODE
			"FF31020000" + 	 							//FF31: 0:一般,1:無卡交易
			"FF38140000000100000000000000000000000000000000" + //FF38: 電子發票資訊
			"FF450130" +  //FF45: M VD OR MOTO
			"FF2F06011716042798"));               //FF2F: M Protocol version
		
		//mti + pcode(7607) 
		//FF21 M
		//FF22 M merchant id 
		//FF25 m 交易日期時間
		//FF26(總額)
		//FF29m 清算日期
		//FF2B(固定)
		//FF2E m HOST CODE
		//FF2F M Protocol version
		//FF45 M VD OR MOTO
		
		prop.put("0200" + "7607", "FF21 FF22 FF25 FF26 FF29 FF2B FF2E FF2F FF45");
		validator.validate(lmsctx);
		assertTrue(lmsctx.checkRcode());
		
		prop.put("0200" + "7607", "FF21");
		validator.validate(lmsctx);
		assertTrue(lmsctx.checkRcode());
		
		prop.put("0200" + "7607", "");
		validator.validate(lmsctx);
		assertTrue(lmsctx.checkRcode());
		
		prop.put("0200" + "7607", "               ");
		validator.validate(lmsctx);
		assertTrue(lmsctx.checkRcode());
		
		prop.put("0200" + "7607", "FF21 FF22 FF25 FF26 FF29 FF2B FF2E FF2F FF45 FF2A");
		validator.validate(lmsctx);
		assertFalse(lmsctx.checkRcode());
		assertTrue("1181".equals(lmsctx.getRcode()));
	}

}
