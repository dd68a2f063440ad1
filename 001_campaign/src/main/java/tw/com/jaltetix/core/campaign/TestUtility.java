package tw.com.jaltetix.core.campaign;

/**
 * Static helpers that fill a passed input object with fixed sample data. Each call overwrites the
 * fields it sets and leaves all other fields as they were.
 */
public class TestUtility {
    
    //initial AwardInput obj
    public static void initialAwardInput(AwardInput awardInput)
    
    {
        
        // TransDate and TransTime come from the clock, so runs on different days see different
        // dates. Any check that compares them with the fixed birthday or expiry date below can
        // give a different result depending on the run date. A null awardInput throws
        // NullPointerException here.
        awardInput.setTransDate(UsefulAPI.getCurrentDate());//TXN_DATE	CHAR(8)	NULL	交易日期
        
        awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());//TXN_TIME	CHAR(6)	NULL	交易時間
        
        // Text fields in this method are set to a value, "" where there is no sample, rather than
        // left null, so code reading them gets a String back.
        awardInput.setLmsInvoiceNo("999990000001");//INVOICE_NO	varchar(30) 			LMS echo back id,CA send
        
        awardInput.setAcquireId("00000001");//ACQUIRE_ID 	CHAR(8)	NULL	收單行
        
        awardInput.setMerchId("000000000000001");//MEMBER_ID 	CHAR(15)	NULL	特約商店代碼
        
        awardInput.setTermId("00000001");//store_id    //TERM_ID 	    CHAR(15)	NULL	端末機代號
        
        awardInput.setOnUs("N");//IS_ON_US 	              CHAR(1)   NULL    Y/N/P(pending) 是否集團i卡內交易
            
        awardInput.setPCode("7607");//TXN_CODE 	            CHAR(4)	  NULL	交易代碼
        
        awardInput.setTransFrom("O");//TRANSFER_FLAG	CHAR(2)	NULL	C:CS     A:AO    O:POS從哪一個系統傳送過來 
        
        awardInput.setProgId("");//PROG_ID	VarCHAR(10)	NULL	如果是當作計算特定方案用的參數所傳之方案ＩＤ，則置換成送進來的ＩＤ
                
        awardInput.setAcquireRegionId("88600000");//ACQUIRE_REGION_ID	VARCHAR(8)	NULL
        
        awardInput.setMerchGroupId("");//MEMBER_GROUP_ID	CHAR(6)	NULL
        
        awardInput.setStoreCounterId("");//STORE_COUNTER_ID	CHAR(8)	NULL
                
        awardInput.setTxnCode("");//TRANSACTION_CODE	CHAR(2)	NULL
        
        // CreditAuthAmt (2000) and TransAmt (3000) are set separately and differ here, so code
        // under test sees them as two separate inputs.
        awardInput.setCreditAuthAmt(2000);//CREDIT_AUTH_AMT	NUMBER(9,0)	NULL
        
        awardInput.setCreditAuthCode("");//CREDIT_AUTHORIZATION_CODE	CHAR(6)	NULL
        
        awardInput.setTransAmt(3000);//TRANSACTION_AMT	NUMBER(21,0)	NULL
        
        awardInput.setProdQty(0);//PROD_QUANTITY	NUMBER(10,0)	NULL
        
        awardInput.setProdCode("");//PROD_CODE	CHAR(9)	NULL	商品代號
        
        awardInput.setCalledBy("N");//CALLED_BY	CHAR(1)	CHECK (CALLED_BY IN ('Y', 'N'))	用於判斷此筆交易不需要做篩選動作，只需要做計算最近有效的活動
        
        awardInput.setAdjDesc("");//ADJ_DESC	VARCHAR2(200)	NULL
        
        awardInput.setStatus("");
        
        awardInput.setCurrencyCode("");
        
        awardInput.setCountryCode("");
        
        awardInput.setMccCode("");
        
        awardInput.setNeedModifyCampaignTable("1"); 
        
        // A new CardInfo and CustInfo are built on each call, so two inputs filled by this method
        // never share them.
        CardInfo cardInfo = new CardInfo();
        
        // Exactly 19 characters, the full CARDNO width.
        cardInfo.setCardNo("0000000000000000001");//CARDNO	CHAR(19)	NULL	DEFAULT N
        
        // 99991231 is the largest yyyyMMdd value, so it sorts after any current transaction date.
        cardInfo.setExpiryDate("99991231");//EXPIRY_DATE	CHAR(8)	NULL	DEFAULT N
                
        cardInfo.setPrimaryCard("1");
        
        cardInfo.setIssRegionId("88600000");//ISS_REGION_ID	VARCHAR(8)	NULL	DEFAULT N
        
        cardInfo.setIssMemId("00000001");//ISS_MEMBER_ID	CHAR(8)	NULL	DEFAULT N

        cardInfo.setCardholderId("");//CARDHOLDER_ID	CHAR(10)	NULL	DEFAULT N

        cardInfo.setAcctId("");//ACCT_ID	CHAR(10)	NULL	DEFAULT N
        
        cardInfo.setCardProduct("1111");//CARDPRODUCT	CHAR(4)	NULL	DEFAULT N
        
        cardInfo.setActiveDate("");//ACTIVE_DATE	CHAR(8)	NULL	DEFAULT N
        
        cardInfo.setCreditActiveDate("");//CREDIT_ACTIVE_DATE	CHAR(8)	NULL	DEFAULT N
        
        cardInfo.setApprovalDate("");//APPROVAL_DATE	CHAR(8)	NULL	DEFAULT N
                
        cardInfo.setCardLevel("");

        cardInfo.setCardPlan("V");
        
        cardInfo.setCardWithHyloyalApplet("");

        cardInfo.setUd1("");        
        cardInfo.setUd2("");        
        cardInfo.setUd3("");        
        cardInfo.setUd4("");        
        cardInfo.setUd5("");
        
        awardInput.setCardInfo(cardInfo);
        
        CustInfo custInfo = new CustInfo();

        custInfo.setCustId("123456");//CUST_ID	CHAR(8)	NULL	DEFAULT N
        
        custInfo.setPersonType("V");//PERSON_TYPE	CHAR(1)	NULL	DEFAULT N
        
        custInfo.setPersonId("");//PERSON_ID	CHAR(11)	NULL	DEFAULT N
        
        custInfo.setCustLevel("V");//CUST_LEVEL	CHAR(1)	NULL	DEFAULT N

        custInfo.setAssociatorLevel("");

        custInfo.setAssociatorId("");//ASSOCIATOR_ID	CHAR(15)	NULL	DEFAULT N

        custInfo.setGender("M");//GENDER	CHAR(1)	NULL	DEFAULT N
        
        custInfo.setBirthday("20090912");//BIRTHDAY	CHAR(8)	NULL	DEFAULT N
        
        custInfo.setMarriage("0");//MARRIAGE	CHAR(1)	NULL	DEFAULT N
        
        custInfo.setUd1("");        
        custInfo.setUd2("");        
        custInfo.setUd3("");        
        custInfo.setUd4("");        
        custInfo.setUd5("");
        
        awardInput.setCustInfo(custInfo);
    
    }
    
    
    //initial RedeemInput obj
    public static void initialRedeemInput(RedeemInput redeemInput)
    
    {
        
        // Unlike initialAwardInput, every date here is fixed, so results repeat from run to run.
        // The dates are in order: approval 20080430, activation 20080505, transaction 20080610,
        // expiry 20991231.
        CardInfo cardInfo = new CardInfo();
        
        cardInfo.setCardNo("112233445566778899");//CARDNO	CHAR(19)	NULL	DEFAULT N
        
        cardInfo.setExpiryDate("20991231");//EXPIRY_DATE	CHAR(8)	NULL	DEFAULT N
        
        cardInfo.setIssRegionId("88600000");//ISS_REGION_ID	VARCHAR(8)	NULL	DEFAULT N
        
        cardInfo.setIssMemId("00000001");//ISS_MEMBER_ID	CHAR(8)	NULL	DEFAULT N

        cardInfo.setCardholderId("F111111111");//CARDHOLDER_ID	CHAR(10)	NULL	DEFAULT N

        cardInfo.setAcctId("F111111111");//ACCT_ID	CHAR(10)	NULL	DEFAULT N
        
        cardInfo.setCardProduct("1199");//CARDPRODUCT	CHAR(4)	NULL	DEFAULT N
                
        cardInfo.setCreditActiveDate("20080505");//CREDIT_ACTIVE_DATE	CHAR(8)	NULL	DEFAULT N
        
        cardInfo.setActiveDate("20080505");//ACTIVE_DATE	CHAR(8)	NULL	DEFAULT N
        
        cardInfo.setApprovalDate("20080430");//APPROVAL_DATE	CHAR(8)	NULL	DEFAULT N
        
        cardInfo.setCreditCardNo("1234543218958463");//CREDITCARD_NO	CHAR(19)	NULL	
        
        cardInfo.setCreditExpiryDate("20991231");//CREDITCARD_EXPIRY_DATE	CHAR(8)	NULL	
        
        cardInfo.setPrimaryCard("1");//CARDDOLDER_ID_FLAG
        
        cardInfo.setCardLevel("P");        
        
        cardInfo.setCardPlan("V");        
        
        cardInfo.setCardWithHyloyalApplet("N");        

                
        CustInfo custInfo = new CustInfo();

        custInfo.setCustId("F111111111");//CUST_ID	CHAR(8)	NULL	DEFAULT N

        custInfo.setPersonId("F111111111");//PERSON_ID	CHAR(11)	NULL	DEFAULT N
 
        custInfo.setCustLevel("V");//CUST_LEVEL	CHAR(1)	NULL	DEFAULT N

        custInfo.setGender("M");//GENDER	CHAR(1)	NULL	DEFAULT N
        
        custInfo.setBirthday("19890101");//BIRTHDAY	CHAR(8)	NULL	DEFAULT N
        
        custInfo.setMarriage("0");//MARRIAGE	CHAR(1)	NULL	DEFAULT N
        
        custInfo.setUd1("P");//CUST_TYPE	CHAR(1)	NULL	DEFAULT N
                
        redeemInput.setLmsInvoiceNo("000000999999");
        
        redeemInput.setAcquireId("50010001");//ACQUIRE_ID 	CHAR(8)	NULL	收單行
        
        redeemInput.setMerchId("005047687871411");//MEMBER_ID 	CHAR(15)	NULL	特約商店代碼
        
        redeemInput.setMerchGroupId("");//MEMBER_GROUP_ID	CHAR(6)	NULL
        
        redeemInput.setTermId("00000074");//store_id    //TERM_ID 	    CHAR(15)	NULL	端末機代號
        
        redeemInput.setStoreCounterId("33333333");//TERMINAL_ID	CHAR(8)	NULL
        
        redeemInput.setTransDate("20080610");//TXN_DATE	CHAR(8)	NULL	交易日期
        
        redeemInput.setTransTime("100000");//TXN_TIME	CHAR(6)	NULL	交易時間
        
        redeemInput.setPCode("7777");//TXN_CODE 	            CHAR(4)	  NULL	交易代碼
        
        redeemInput.setTxnCode("7777");//TRANSACTION_CODE	CHAR(2)	NULL        
        
        redeemInput.setCreditAuthAmt(500);//CREDIT_AUTH_AMT	NUMBER(9,0)	NULL
        
        redeemInput.setCreditAuthCode("");//CREDIT_AUTHORIZATION_CODE	CHAR(6)	NULL
        
        redeemInput.setTransAmt(500);//TRANSACTION_AMT	NUMBER(21,0)	NULL
        
        // Quantity 1 with a product code, unlike the award sample, which has quantity 0 and an
        // empty product code.
        redeemInput.setProdQty(1);//PROD_QUANTITY	NUMBER(10,0)	NULL
        
        redeemInput.setProdCode("NSR500");//PROD_CODE	CHAR(9)	NULL	商品代號
        
        redeemInput.setTransFrom("O");        
        
        // Card and customer data go in through setRedeemCardInfo and setRedeemCustInfo, not
        // through setCardInfo and setCustInfo as in initialAwardInput.
        redeemInput.setRedeemCardInfo(cardInfo);
        
        redeemInput.setRedeemCustInfo(custInfo);      
        
        redeemInput.setCurrencyCode("901");
        
        redeemInput.setCountryCode("158");                
    
    }
            
}
