/*
 * JUnit 3 tests that drive AwardExtend's discount-campaign matching, refund and cancel calls
 * against a live database for the single card 9991000000000001. Every test first runs
 * cleanTestData, which deletes rows tied to ST-prefixed programs and 9991-prefixed cards and sets
 * every program at status 1 to X. It then loads one fixture set through an init helper, either
 * from XML files through DbUnitUtil or from inline SQL inserts. The test body fills an AwardInput,
 * calls AwardExtend on one connection, commits after each call and prints the elapsed time.
 * rollbackData at the end of each test's try block sets the X programs back to status 1.
 */
package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.util.Calendar;

import junit.framework.TestCase;

import org.apache.log4j.xml.DOMConfigurator;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISOUtil;

/**
 * Being a junit.framework.TestCase, only the public no-argument methods whose names start with
 * test are run by JUnit 3; the init, clean and rollback helpers are reached only through those
 * tests.
 */
public class DiscountAwardCampaignTest extends TestCase{

	/**
	 * Shared by every helper and test, each of which reassigns it from DBService.getDBService()
	 * before use. rollbackData, called inside a test's try block, reassigns it and runs destory
	 * before that test's own finally uses the field again.
	 */
	private DBService dbService = null;	
	
    /**
     * JUnit 3 passes the name of the test method to run, and TestCase uses it to pick that method.
     */
    public DiscountAwardCampaignTest( String arg0 )
    {
        super( arg0 );
    }

    /**
     * No shared fixture is built here; each test method calls cleanTestData and one init helper at
     * its start instead.
     */
    protected void setUp() throws Exception {
    	super.setUp();
	}

	protected void tearDown() throws Exception {
    	super.tearDown();
	}  



	/**
	 * 將卡片資料, 活動資料 設定至資料庫
	 * @throws Exception 
	 */
	public void initData() throws Exception{
		//設定log訊息的路徑
		String file = "config/campaign/log4j.xml";	
		// The log4j.configuration system property records which file was loaded. Once any helper
		// has set it to this path, later helpers in the same JVM skip the reconfiguration; the
		// comparison ignores case.
		String cfgstr=System.getProperty("log4j.configuration");
		if(cfgstr==null || !cfgstr.equalsIgnoreCase(file)){			
			// Configures log4j from the XML file and starts a watchdog that checks the file for
			// changes every 60000 ms (60 seconds).
			DOMConfigurator.configureAndWatch(file,60000);
			// Marks the configuration as done so the check above is false on the next helper call.
			System.setProperty("log4j.configuration",file);
		}
		// Same log setup and connection handling as the other init helpers; this one loads the
		// base fixture set used by the Single, SingleRefund and Accu tests.
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			// The connection is opened here but not passed to the loads below, since
			// refreshDbFromFile takes only a file name and a set name.
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);

			// Loads the discount set in a fixed order: cards first, then program, rule, rule
			// content and quantity limit. The variant helpers keep this order and swap only the
			// rule-content file.
			DbUnitUtil.refreshDbFromFile("TB_CARD.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE_CONT.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_QTY_LIMIT.xml", "discount");

		}catch(Exception e){
			// Prints the failure and rethrows it, so the calling test stops before reaching its
			// body.
			e.printStackTrace(System.out);
			throw e;
		}finally{
			// Closing and destory run only when a connection was obtained; if getConnection threw,
			// both are skipped.
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}		
	}	
	
	/**
	 * Same as initData except that rule content comes from the txndate1 file; used by
	 * testDiscAwardCampaign_TXNDATE1.
	 */
	public void initDataTxndate1() throws Exception{
		
		//設定log訊息的路徑
		String file = "config/campaign/log4j.xml";	
		String cfgstr=System.getProperty("log4j.configuration");
		if(cfgstr==null || !cfgstr.equalsIgnoreCase(file)){			
			DOMConfigurator.configureAndWatch(file,60000);
			System.setProperty("log4j.configuration",file);
		}
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			DbUnitUtil.refreshDbFromFile("TB_CARD.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE.xml", "discount");
			// The only file that differs from initData; the TXNDATE1 test runs with a fixed
			// transaction date of 20091212 against it.
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE_CONT_txndate1.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_QTY_LIMIT.xml", "discount");
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw e;
		}finally{
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}		
	}
	
	/**
	 * Like initDataTxndate1 but with the txndate2 rule-content file, and it first inserts a
	 * TB_CARD_EXT row for the test card through the same connection.
	 */
	public void initDataTxndate2() throws Exception{
		
		//設定log訊息的路徑
		String file = "config/campaign/log4j.xml";	
		String cfgstr=System.getProperty("log4j.configuration");
		if(cfgstr==null || !cfgstr.equalsIgnoreCase(file)){			
			DOMConfigurator.configureAndWatch(file,60000);
			System.setProperty("log4j.configuration",file);
		}
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			// The card number is the one every test uses, and its 9991 prefix is what
			// cleanTestData matches, so each run starts with no TB_CARD_EXT row for it. The row's
			// DISCOUNT_VALID_EDATE of 20090101 lies before the 20091212 transaction date the
			// calling test sets.
			String sqlCmd = "Insert into TB_CARD_EXT (CARD_NO,EXPIRY_DATE,DISCOUNT,DISCOUNT_VALID_SDATE,DISCOUNT_VALID_EDATE,PRE_DISCOUNT_VALID_EDATE)" +
			" values ('9991000000000001','99991231',100,'00010101','20090101','00000000')";
			DbUtil.sqlAction(sqlCmd, conn);
			DbUnitUtil.refreshDbFromFile("TB_CARD.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE.xml", "discount");
			// The rule content for the case whose date range falls outside the campaign period,
			// per the calling test's own comment.
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE_CONT_txndate2.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_QTY_LIMIT.xml", "discount");
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw e;
		}finally{
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}		
	}		
	
	/**
	 * Same card-extension insert as initDataTxndate2, followed by the fixed-cut rule-content file;
	 * used by testDiscAwardCampaign_FIXCUTDT.
	 */
	public void initDataFixcut() throws Exception{
		
		//設定log訊息的路徑
		String file = "config/campaign/log4j.xml";	
		String cfgstr=System.getProperty("log4j.configuration");
		if(cfgstr==null || !cfgstr.equalsIgnoreCase(file)){			
			DOMConfigurator.configureAndWatch(file,60000);
			System.setProperty("log4j.configuration",file);
		}
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			String sqlCmd = "Insert into TB_CARD_EXT (CARD_NO,EXPIRY_DATE,DISCOUNT,DISCOUNT_VALID_SDATE,DISCOUNT_VALID_EDATE,PRE_DISCOUNT_VALID_EDATE)" +
			" values ('9991000000000001','99991231',100,'00010101','20090101','00000000')";
			DbUtil.sqlAction(sqlCmd, conn);
			// Commits the TB_CARD_EXT row before any fixture file is loaded.
			conn.commit();
			DbUnitUtil.refreshDbFromFile("TB_CARD.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE.xml", "discount");
			// Only the rule-content file differs from the other file-based helpers.
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_RULE_CONT_fixedcut.xml", "discount");
			DbUnitUtil.refreshDbFromFile("TB_AWARD_PROG_QTY_LIMIT.xml", "discount");
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw e;
		}finally{
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}		
	}			
	
	/**
	 * Builds two programs, ST0000000001 and ST0000000002, from inline SQL, each with one program
	 * row, one rule-content row, one rule row and one quantity-limit row. All eight inserts share
	 * one commit at the end. Used by testDiscAwardCampaignAccu2 and
	 * testDiscAwardCampaignAccuCancel1.
	 */
	public void initDataSIT() throws Exception{
		//設定log訊息的路徑
		String file = "config/campaign/log4j.xml";	
		String cfgstr=System.getProperty("log4j.configuration");
		if(cfgstr==null || !cfgstr.equalsIgnoreCase(file)){			
			DOMConfigurator.configureAndWatch(file,60000);
			System.setProperty("log4j.configuration",file);
		}
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			// The program row is inserted with STATUS 1 after cleanTestData has moved other
			// status-1 programs to X. Its valid, statistic and award windows all run 20100120 to
			// 20100210, from 000000 to 235959 each day. MAX_WHO_AWARD_CNT is 2 here, which is the
			// value initDataSIT2 changes.
			String sqlCmd = "Insert into TB_AWARD_PROG (PROG_ID,HOST_CHIP,ONUS_FLAG,TXN_SRC,PRIORITY_OR_SYSTEM,PROG_FOR_WHO,VALID_SDATE,VALID_EDATE,VALID_STIME,VALID_ETIME,STATIC_SDATE,STATIC_EDATE,STATIC_STIME,STATIC_ETIME,AWARD_SDATE,AWARD_EDATE,AWARD_STIME,AWARD_ETIME,PROG_DESC,RULE_RELATION,PERIOD_TYPE,PERIOD_DTL,ISS_MEMBER_RANGE,LOCATION_RANGE,MERCH_WANTED,CUST_RANGE,CARD_RANGE,CARD_PRODUCT_RANGE,TXN_RANGE,LOTTERY_RANGE,MAX_WINNER_CNT,MAX_CYCLE_WINNER_CNT,PROBABILITY,APPOINT_LIST_RANGE,MAX_CYCLE_AWARD_CNT,CYCLE_AWARD_CNT_REACH_MAX,MAX_WHO_CYCLE_AWARD_CNT,MAX_WHO_AWARD_CNT,STATUS,ALL_ONLY,ONLY_PRIORITY,ISS_REGION_ID,MERCH_USER_DEFINE_RANGE,TERM_USER_DEFINE_RANGE,NORMAL_APPOINT,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME,PAR_GEN_DATE,PAR_GEN_TIME,PROMOTION_MSG,CAMPAIGN_TYPE,PROG_NAME,PRODUCT_RANGE)" +
			" values ('ST0000000001','H','N','O','S','C','20100120','20100210','000000','235959','20100120','20100210','000000','235959','20100120','20100210','000000','235959','滿10000打9折(交易日期+7個月)','A','S','01','0','0','0','0','0','0','0','0',0,0,0,'0',0,'0',0,2,'1','A',1,'88600000','0','0','N','testp1','20100120','163455','testp2','20100120','163932','20100121','030931','恭喜!獲9折回饋(交易日期+7個月)','15','滿10000打9折(交易日期+7個月)','0')";
			DbUtil.sqlAction(sqlCmd, conn);
			// Rule content for program ST0000000001: bonus 0000000009, start defined by TXNDATE1,
			// end value 7, quantity 1, AMT_PERCENT 90, and a null CYCLE_MONTH.
			sqlCmd = "Insert into TB_AWARD_PROG_RULE_CONT (PROG_ID,RULE_ID,SERNO,BONUS_ID,BONUS_SDATE_DEFINE,BONUS_EDATE_DEFINE,BONUS_QTY,AMT_PERCENT,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME,CYCLE_MONTH)" +
			" values ('ST0000000001','0001','0','0000000009','TXNDATE1','7',1,90,'testp1','20100120','163455','testp2','20100120','163933',null)";
			DbUtil.sqlAction(sqlCmd, conn);
			// Rule 0001 for ST0000000001: MIN_CAL_UNIT_VAL 11000 with an upper bound of
			// 9999999999, CAL_UNIT T, AMOUNT_CNT_SINGLE A, FIX_MULTIPLE_PERCENT M, MULTIPLE_BASIS
			// 11000 and MAX_MULTIPLE 1.
			sqlCmd = "Insert into TB_AWARD_PROG_RULE (PROG_ID,RULE_ID,RULE_DESC,MIN_CAL_UNIT_VAL,MAX_CAL_UNIT_VAL,MAX_AMOUNT,CAL_UNIT,AMOUNT_CNT_SINGLE,MIN_ALLOW_CNT_VAL,FIX_MULTIPLE_PERCENT,MULTIPLE_BASIS,MAX_MULTIPLE,PRIORITY,PRODUCT_RANGE,BONUS_CARRY_FLAG,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME)" +
			" values ('ST0000000001','0001',null,11000,9999999999,0,'T','A',0,'M',11000,1,'0','0','0','testp1','20100120','163455','testp2','20100120','163933')";
			DbUtil.sqlAction(sqlCmd, conn);
			// Quantity-limit row for the same program and bonus, with every count column set to 0.
			sqlCmd = "Insert into TB_AWARD_PROG_QTY_LIMIT (PROG_ID,BONUS_ID,MAX_QTY,REACH_MAX_FLAG,CYCLE_MAX_QTY,WHO_MAX_QTY,CYCLE_WHO_MAX_QTY,EACH_MAX_QTY,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME)" +
			" values ('ST0000000001','0000000009',0,'0',0,0,0,0,'testp1','20100120','163455','testp2','20100120','163933')";
			DbUtil.sqlAction(sqlCmd, conn);
			// Second program, identical to the first apart from its id, descriptions and promotion
			// message, including STATUS 1 and MAX_WHO_AWARD_CNT 2.
			sqlCmd = "Insert into TB_AWARD_PROG (PROG_ID,HOST_CHIP,ONUS_FLAG,TXN_SRC,PRIORITY_OR_SYSTEM,PROG_FOR_WHO,VALID_SDATE,VALID_EDATE,VALID_STIME,VALID_ETIME,STATIC_SDATE,STATIC_EDATE,STATIC_STIME,STATIC_ETIME,AWARD_SDATE,AWARD_EDATE,AWARD_STIME,AWARD_ETIME,PROG_DESC,RULE_RELATION,PERIOD_TYPE,PERIOD_DTL,ISS_MEMBER_RANGE,LOCATION_RANGE,MERCH_WANTED,CUST_RANGE,CARD_RANGE,CARD_PRODUCT_RANGE,TXN_RANGE,LOTTERY_RANGE,MAX_WINNER_CNT,MAX_CYCLE_WINNER_CNT,PROBABILITY,APPOINT_LIST_RANGE,MAX_CYCLE_AWARD_CNT,CYCLE_AWARD_CNT_REACH_MAX,MAX_WHO_CYCLE_AWARD_CNT,MAX_WHO_AWARD_CNT,STATUS,ALL_ONLY,ONLY_PRIORITY,ISS_REGION_ID,MERCH_USER_DEFINE_RANGE,TERM_USER_DEFINE_RANGE,NORMAL_APPOINT,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME,PAR_GEN_DATE,PAR_GEN_TIME,PROMOTION_MSG,CAMPAIGN_TYPE,PROG_NAME,PRODUCT_RANGE)" +
			" values ('ST0000000002','H','N','O','S','C','20100120','20100210','000000','235959','20100120','20100210','000000','235959','20100120','20100210','000000','235959','滿15000打85折(交易日期+7個月)','A','S','01','0','0','0','0','0','0','0','0',0,0,0,'0',0,'0',0,2,'1','A',1,'88600000','0','0','N','testp1','20100120','163455','testp2','20100120','163932','20100121','030931','恭喜!獲85折回饋(交易日期+7個月)','15','滿15000打85折(交易日期+7個月)','0')";
			DbUtil.sqlAction(sqlCmd, conn);
			// Same bonus and date definitions as the first program's content row, but with
			// AMT_PERCENT 80.
			sqlCmd = "Insert into TB_AWARD_PROG_RULE_CONT (PROG_ID,RULE_ID,SERNO,BONUS_ID,BONUS_SDATE_DEFINE,BONUS_EDATE_DEFINE,BONUS_QTY,AMT_PERCENT,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME,CYCLE_MONTH)" +
			" values ('ST0000000002','0001','0','0000000009','TXNDATE1','7',1,80,'testp1','20100120','163455','testp2','20100120','163933',null)";
			DbUtil.sqlAction(sqlCmd, conn);
			// Rule for ST0000000002, which differs from the first program's rule only in
			// MIN_CAL_UNIT_VAL and MULTIPLE_BASIS, both 15000.
			sqlCmd = "Insert into TB_AWARD_PROG_RULE (PROG_ID,RULE_ID,RULE_DESC,MIN_CAL_UNIT_VAL,MAX_CAL_UNIT_VAL,MAX_AMOUNT,CAL_UNIT,AMOUNT_CNT_SINGLE,MIN_ALLOW_CNT_VAL,FIX_MULTIPLE_PERCENT,MULTIPLE_BASIS,MAX_MULTIPLE,PRIORITY,PRODUCT_RANGE,BONUS_CARRY_FLAG,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME)" +
			" values ('ST0000000002','0001',null,15000,9999999999,0,'T','A',0,'M',15000,1,'0','0','0','testp1','20100120','163455','testp2','20100120','163933')";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "Insert into TB_AWARD_PROG_QTY_LIMIT (PROG_ID,BONUS_ID,MAX_QTY,REACH_MAX_FLAG,CYCLE_MAX_QTY,WHO_MAX_QTY,CYCLE_WHO_MAX_QTY,EACH_MAX_QTY,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME)" +
			" values ('ST0000000002','0000000009',0,'0',0,0,0,0,'testp1','20100120','163455','testp2','20100120','163933')";
			DbUtil.sqlAction(sqlCmd, conn);
			// Nothing in this method commits before this point, so an insert that throws skips the
			// commit and goes straight to the catch, which rethrows.
			conn.commit();
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw e;
		}finally{
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}		
	}	
	
	/**
	 * Loads only program ST0000000001, with the same rule, content and quantity limit as
	 * initDataSIT but MAX_WHO_AWARD_CNT 1 instead of 2. Used by testDiscAwardCampaignAccuCancel2.
	 */
	public void initDataSIT2() throws Exception{
		//設定log訊息的路徑
		String file = "config/campaign/log4j.xml";	
		String cfgstr=System.getProperty("log4j.configuration");
		if(cfgstr==null || !cfgstr.equalsIgnoreCase(file)){			
			DOMConfigurator.configureAndWatch(file,60000);
			System.setProperty("log4j.configuration",file);
		}
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			// Apart from MAX_WHO_AWARD_CNT being 1, this row matches the first program row in
			// initDataSIT.
			String sqlCmd = "Insert into TB_AWARD_PROG (PROG_ID,HOST_CHIP,ONUS_FLAG,TXN_SRC,PRIORITY_OR_SYSTEM,PROG_FOR_WHO,VALID_SDATE,VALID_EDATE,VALID_STIME,VALID_ETIME,STATIC_SDATE,STATIC_EDATE,STATIC_STIME,STATIC_ETIME,AWARD_SDATE,AWARD_EDATE,AWARD_STIME,AWARD_ETIME,PROG_DESC,RULE_RELATION,PERIOD_TYPE,PERIOD_DTL,ISS_MEMBER_RANGE,LOCATION_RANGE,MERCH_WANTED,CUST_RANGE,CARD_RANGE,CARD_PRODUCT_RANGE,TXN_RANGE,LOTTERY_RANGE,MAX_WINNER_CNT,MAX_CYCLE_WINNER_CNT,PROBABILITY,APPOINT_LIST_RANGE,MAX_CYCLE_AWARD_CNT,CYCLE_AWARD_CNT_REACH_MAX,MAX_WHO_CYCLE_AWARD_CNT,MAX_WHO_AWARD_CNT,STATUS,ALL_ONLY,ONLY_PRIORITY,ISS_REGION_ID,MERCH_USER_DEFINE_RANGE,TERM_USER_DEFINE_RANGE,NORMAL_APPOINT,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME,PAR_GEN_DATE,PAR_GEN_TIME,PROMOTION_MSG,CAMPAIGN_TYPE,PROG_NAME,PRODUCT_RANGE)" +
			" values ('ST0000000001','H','N','O','S','C','20100120','20100210','000000','235959','20100120','20100210','000000','235959','20100120','20100210','000000','235959','滿10000打9折(交易日期+7個月)','A','S','01','0','0','0','0','0','0','0','0',0,0,0,'0',0,'0',0,1,'1','A',1,'88600000','0','0','N','testp1','20100120','163455','testp2','20100120','163932','20100121','030931','恭喜!獲9折回饋(交易日期+7個月)','15','滿10000打9折(交易日期+7個月)','0')";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "Insert into TB_AWARD_PROG_RULE_CONT (PROG_ID,RULE_ID,SERNO,BONUS_ID,BONUS_SDATE_DEFINE,BONUS_EDATE_DEFINE,BONUS_QTY,AMT_PERCENT,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME,CYCLE_MONTH)" +
			" values ('ST0000000001','0001','0','0000000009','TXNDATE1','7',1,90,'testp1','20100120','163455','testp2','20100120','163933',null)";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "Insert into TB_AWARD_PROG_RULE (PROG_ID,RULE_ID,RULE_DESC,MIN_CAL_UNIT_VAL,MAX_CAL_UNIT_VAL,MAX_AMOUNT,CAL_UNIT,AMOUNT_CNT_SINGLE,MIN_ALLOW_CNT_VAL,FIX_MULTIPLE_PERCENT,MULTIPLE_BASIS,MAX_MULTIPLE,PRIORITY,PRODUCT_RANGE,BONUS_CARRY_FLAG,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME)" +
			" values ('ST0000000001','0001',null,11000,9999999999,0,'T','A',0,'M',11000,1,'0','0','0','testp1','20100120','163455','testp2','20100120','163933')";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "Insert into TB_AWARD_PROG_QTY_LIMIT (PROG_ID,BONUS_ID,MAX_QTY,REACH_MAX_FLAG,CYCLE_MAX_QTY,WHO_MAX_QTY,CYCLE_WHO_MAX_QTY,EACH_MAX_QTY,UPT_USERID,UPT_DATE,UPT_TIME,APRV_USERID,APRV_DATE,APRV_TIME)" +
			" values ('ST0000000001','0000000009',0,'0',0,0,0,0,'testp1','20100120','163455','testp2','20100120','163933')";
			DbUtil.sqlAction(sqlCmd, conn);
			// One commit covers all four inserts.
			conn.commit();
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw e;
		}finally{
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}		
	}		
	
	/**
	 * 
	 * 將資料庫於RUN TEST產生的資料刪除
	 * @throws Exception
	 */
	public void cleanTestData() throws Exception {
		// Skips the log setup that the init helpers do. It runs at the start of every test, before
		// that test's init helper.
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			// Each program-related table is cleared by the ST prefix of PROG_ID, which covers both
			// the inline SIT programs and the invoice-style ids the tests build.
			String sqlCmd = "delete TB_AWARD_PROG where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "delete TB_AWARD_PROG_RULE where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "delete TB_AWARD_PROG_RULE_CONT where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "delete TB_AWARD_PROG_QTY_LIMIT where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);
			// These four tables are cleared by program id as well, so rows written by earlier
			// matching, refund or cancel calls on ST programs do not carry into the next run.
			sqlCmd = "delete TB_AWARD_PBNLD where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);				
			sqlCmd = "delete TB_AWARD_ACCPG where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);	
			sqlCmd = "delete TB_AWARD_CRDPG where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);			
			sqlCmd = "delete TB_AWARD_PBNLD_DISC where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);			
			sqlCmd = "delete TB_AWARD_DISC_HISTORY where PROG_ID like 'ST%'";
			DbUtil.sqlAction(sqlCmd, conn);
			// Test cards are removed by the 9991 prefix, which matches card 9991000000000001 used
			// by every test and by the TB_CARD_EXT inserts.
			sqlCmd = "delete TB_CARD where CARD_NO like '9991%'";
			DbUtil.sqlAction(sqlCmd, conn);
			sqlCmd = "delete TB_CARD_EXT where CARD_NO like '9991%'";
			DbUtil.sqlAction(sqlCmd, conn);			
			// Moves every program still at status 1 to X, so the status-1 programs the tests run
			// against are the ones loaded after this call. rollbackData reverses the change, but
			// it also turns back to 1 any row that was already at X.
			sqlCmd = "update TB_AWARD_PROG set STATUS = 'X' where STATUS = '1'";
			DbUtil.sqlAction(sqlCmd, conn);			
			// The deletes and the status update share this single commit.
			conn.commit();
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw e;
		}finally{
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}
	}

	
	/**
	 * 測試結束後資料庫回覆原狀
	 * @throws Exception
	 */
	public void rollbackData() throws Exception {
		// Called at the end of each test's try block, after the test's last commit. If an earlier
		// step throws, the catch skips it and the programs stay at X until a later call reaches
		// this method.
		dbService = DBService.getDBService();
		Connection conn = null;
		try{
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			
			// Turns every program at status X back to 1, undoing the update at the end of
			// cleanTestData.
			String sqlCmd = "update TB_AWARD_PROG set STATUS = '1' where STATUS = 'X'";
			DbUtil.sqlAction(sqlCmd, conn);	
			conn.commit();
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw e;
		}finally{
			if(conn != null){
				dbService.close(conn);
				dbService.destory();							
			}
		}
	}	
	
	
	/**
	 * One sale of 900 against the initData fixtures, matched once with the transaction date fixed
	 * at 20091212.
	 */
	public void testDiscAwardCampaignSingle() throws Exception{		
		cleanTestData();
		initData();
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			// initialAwardInput supplies the base fields; the lines below override the card,
			// codes, amounts, product and invoice number.
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			// Prefixes ST to the counter left-padded with '0' to length 10, so counter 1 becomes
			// ST0000000001.
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
						
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			//會用到交易日起迄的資料(TXNDATE1), TRANS_DATE一定為20091212
			awardInput.setTransDate("20091212"); 
			
			// Matching runs with TransDate 20091212: the second setter call above replaces the
			// current date the first one set. The TXNDATE1 content rows compute their bonus dates
			// from the transaction date.
			long startTime = Calendar.getInstance().getTimeInMillis();
			// Runs the campaign matching for this input on conn and writes the result into
			// awardOutput; the time it takes is measured around this single call.
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
						
			// Commits the match before rollbackData opens its own connection to restore program
			// status.
			conn.commit();
			rollbackData();
		}catch(Exception e){
			// The exception is printed and not rethrown, so a failure inside the matching shows
			// only in the console output, and rollbackData is skipped.
			e.printStackTrace(System.out);			
		}finally{	
			// Runs even when getConnection failed, in which case conn is still null when it is
			// passed to close.
			dbService.close(conn);
			dbService.destory();
		}
	}
	
	/**
	 * Same sale as testDiscAwardCampaignSingle, followed by a refund of that sale through the same
	 * AwardExtend instance.
	 */
	public void testDiscAwardCampaignSingleRefund() throws Exception{		
		cleanTestData();
		initData();
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			//會用到交易日起迄的資料(TXNDATE1), TRANS_DATE一定為20091212
			awardInput.setTransDate("20091212"); 
			
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			// Commits the match, so the refund below runs in its own transaction on the same
			// connection.
			conn.commit();
			
			//測試退貨
			OriginalTransactionInfo originalTransactionInfo = new OriginalTransactionInfo();
			// The refund identifies the original sale by card, expiry, invoice number and the
			// original date and time, all copied from the input that was just matched.
			originalTransactionInfo.setCardNo(awardInput.getCardInfo().getCardNo());
			originalTransactionInfo.setExpiryDate(awardInput.getCardInfo().getExpiryDate());
			originalTransactionInfo.setLmsInvoiceNo(lms_invoice_no);
			originalTransactionInfo.setOrigTransDate(awardInput.getTransDate());
			// TransTime is never set in this test, so the value passed here is whatever
			// initialAwardInput left in the input.
			originalTransactionInfo.setOrigTransTime(awardInput.getTransTime());
			// Refunds the sale by its original invoice number, ST0000000001.
			awardExtend.refund(conn, originalTransactionInfo);
			conn.commit();
			
			rollbackData();
		}catch(Exception e){
			e.printStackTrace(System.out);	
		}finally{	
			dbService.close(conn);
			dbService.destory();
		}
	}
	
	/**
	 * Two sales on the same card, 900 and then 3000, against the initData fixtures, using the
	 * current date and time rather than a fixed date.
	 */
	public void testDiscAwardCampaignAccu() throws Exception{		
		cleanTestData();
		initData();
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			// Both sales share this date and time, because awardInput is reused and only the
			// invoice and amount fields change.
			awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
			
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			// The second sale reuses awardInput, so the card, codes and timestamp stay as set for
			// the first sale; only the invoice number (ST0000000002) and the amounts change.
			lms_invoice_no = Integer.toString(2);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			awardInput.setTransAmt(3000);
			awardInput.setCreditAuthAmt(3000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");			
						
			conn.commit();
			rollbackData();
		}catch(Exception e){
			e.printStackTrace(System.out);		
		}finally{	
			dbService.close(conn);
			dbService.destory();
		}
	}		

	/**
	 * 測試 amt_cnt_acccumulate = A 的累加功能
	 * @throws Exception
	 */
	public void testDiscAwardCampaignAccu2() throws Exception{		
		// Runs against the two inline SIT programs, whose rules need 11000 and 15000.
		cleanTestData();
		initDataSIT();
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			// The three sales are 5000, 5000 and 1000 on invoices ST0000000001 to ST0000000003.
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
			
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			lms_invoice_no = Integer.toString(2);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			lms_invoice_no = Integer.toString(3);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			// The running total reaches 5000, 10000 and 11000 in turn. The third sale brings it to
			// 11000, equal to the MIN_CAL_UNIT_VAL loaded for ST0000000001, and still below the
			// 15000 of ST0000000002.
			awardInput.setTransAmt(1000);
			awardInput.setCreditAuthAmt(1000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			// Same AwardExtend and awardOutput objects as the two calls above, so the output holds
			// this third call's result when the test ends.
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");			
						
			conn.commit();
			rollbackData();
		}catch(Exception e){
			e.printStackTrace(System.out);		
		}finally{	
			dbService.close(conn);
			dbService.destory();
		}
	}
	
	/**
	 * 測試在累計上的退貨與取消功能
	 * @throws Exception
	 */
	public void testDiscAwardCampaignAccuCancel1() throws Exception{		
		// Mixes sales and cancels on the SIT fixtures: sales on invoices 1, 2, 3, 4, 7, 9 and 10,
		// and cancels of invoices 2, 4 and 10 under cancel invoice numbers 6, 8 and 12.
		cleanTestData();
		initDataSIT();
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());	
			
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			//第二次 5000, 累計金額 10000
			lms_invoice_no = Integer.toString(2);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			//第二次交易在日期和時間設定為以下
			String refundData = UsefulAPI.getCurrentDate();
			String refundTime = UsefulAPI.getCurrentTimeToSecond();
			// From here on, every later sale in this test keeps this date and time, because
			// awardInput is not given a new timestamp.
			awardInput.setTransDate(refundData);
			awardInput.setTransTime(refundTime);
			
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");		
			
			conn.commit();
			
			//第三次1000
			lms_invoice_no = Integer.toString(3);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			// Third sale, 1000, bringing the sale total to 11000.
			awardInput.setTransAmt(1000);
			awardInput.setCreditAuthAmt(1000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
		
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");			
						
			conn.commit();
			
			
			//第四次 5000
			lms_invoice_no = Integer.toString(4);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			// Fourth sale, 5000; sales before the first cancel add up to 5000 + 5000 + 1000 + 5000
			// = 16000.
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();			
			
			//第二次交易退貨
			OriginalTransactionInfo origTxnInfo = new OriginalTransactionInfo();
			origTxnInfo.setCardNo("9991000000000001");
			origTxnInfo.setExpiryDate("99991231");
			lms_invoice_no = Integer.toString(6);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			origTxnInfo.setRefundCancelLmsInvoiceNo(lms_invoice_no);
			lms_invoice_no = Integer.toString(2);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			origTxnInfo.setLmsInvoiceNo(lms_invoice_no);
			origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
			origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());	
			// Transaction source O matches the TXN_SRC of the inline program rows; PCode 7616 and
			// TxnCode 8206 mark the cancel side, against 7607 and 8207 used for the sales.
			origTxnInfo.setTxnSrc("O");
			origTxnInfo.setPCode("7616"); //退貨
			origTxnInfo.setTxnCode("8206");
			// Points back to the timestamp captured for the second sale, which is the sale being
			// cancelled here.
			origTxnInfo.setOrigTransDate(refundData);
			origTxnInfo.setOrigTransTime(refundTime);
			
			//接入input
			ReCalculateAccuInfo reCalAccuInfo = new ReCalculateAccuInfo();
			reCalAccuInfo.getInputParams().setMerchId("000000000000001");
			reCalAccuInfo.getInputParams().setTermId("00000001");
			reCalAccuInfo.getInputParams().setTransAmt(5000);
			reCalAccuInfo.getInputParams().setRedeemTxnCode("8206");
			reCalAccuInfo.getInputParams().setRewardTxnCode("8207");
			origTxnInfo.setReCalAccuInfo(reCalAccuInfo);
			
			startTime = Calendar.getInstance().getTimeInMillis();
			// Cancels the sale given in origTxnInfo and commits it before the next sale, so the
			// later matching runs after the cancel has been committed.
			awardExtend.cancel(conn, origTxnInfo);
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			//第五次交易15000
			lms_invoice_no = Integer.toString(7);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			// Fifth sale, 15000 on invoice ST0000000007, which equals the threshold loaded for
			// ST0000000002.
			awardInput.setTransAmt(15000);
			awardInput.setCreditAuthAmt(15000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();			
					
			//第四次交易退貨
			lms_invoice_no = Integer.toString(8);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			// origTxnInfo is reused, so only the invoice numbers and the current date and time are
			// set again. The attached reCalAccuInfo, still carrying TransAmt 5000, and the
			// original date and time captured for the second sale stay as they were.
			origTxnInfo.setRefundCancelLmsInvoiceNo(lms_invoice_no);		
			lms_invoice_no = Integer.toString(4);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			// The original here is the fourth sale, 5000 on invoice ST0000000004.
			origTxnInfo.setLmsInvoiceNo(lms_invoice_no);
			origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
			origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());	
			origTxnInfo.setTxnSrc("O");
			origTxnInfo.setPCode("7616"); //退貨
			origTxnInfo.setTxnCode("8206");
			origTxnInfo.setOrigTransDate(refundData);
			origTxnInfo.setOrigTransTime(refundTime);			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.cancel(conn, origTxnInfo);
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();

			//第六次交易5000
			lms_invoice_no = Integer.toString(9);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			// Sixth sale, 5000 on invoice ST0000000009.
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			//第七次交易10000
			lms_invoice_no = Integer.toString(10);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			// Seventh sale, 10000 on invoice ST0000000010, which the next block cancels.
			awardInput.setTransAmt(10000);
			awardInput.setCreditAuthAmt(10000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();		
			
			//第七次交易退貨
			lms_invoice_no = Integer.toString(12);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			// Cancels ST0000000010 under cancel number ST0000000012. The recalculation input is
			// the one attached for the first cancel, so its TransAmt stays 5000, not this sale's
			// 10000.
			origTxnInfo.setRefundCancelLmsInvoiceNo(lms_invoice_no);		
			lms_invoice_no = Integer.toString(10);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			origTxnInfo.setLmsInvoiceNo(lms_invoice_no);
			origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
			origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());	
			origTxnInfo.setTxnSrc("O");
			origTxnInfo.setPCode("7616"); //退貨
			origTxnInfo.setTxnCode("8206");
			origTxnInfo.setOrigTransDate(refundData);
			origTxnInfo.setOrigTransTime(refundTime);			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.cancel(conn, origTxnInfo);
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();					
			// Runs only if every sale and cancel above succeeded; otherwise the catch skips it.
			rollbackData();
		}catch(Exception e){
			e.printStackTrace(System.out);		
		}finally{	
			dbService.close(conn);
			dbService.destory();
		}
	}	

	/**
	 * 
	 * 測試在累計的取消功能
	 * @throws Exception
	 */
	public void testDiscAwardCampaignAccuCancel2() throws Exception{		
		// Uses initDataSIT2, a single program with MAX_WHO_AWARD_CNT 1. Sales of 5000, 5000 and
		// 1000 are followed by a cancel of the second sale and a further 5000 sale.
		cleanTestData();
		initDataSIT2();
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			awardInput.setTransTime(UsefulAPI.getCurrentTimeToSecond());
			
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			lms_invoice_no = Integer.toString(2);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			// Captured so the cancel below can name this sale's original date and time; awardInput
			// keeps them for the later sales.
			String refundData = UsefulAPI.getCurrentDate();
			String refundTime = UsefulAPI.getCurrentTimeToSecond();
			awardInput.setTransDate(refundData);
			awardInput.setTransTime(refundTime);
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			lms_invoice_no = Integer.toString(3);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			// Third sale, 1000, bringing the sale total to 11000, the rule's MIN_CAL_UNIT_VAL.
			awardInput.setTransAmt(1000);
			awardInput.setCreditAuthAmt(1000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");	
			
			conn.commit();
			
			//進行取消
			OriginalTransactionInfo origTxnInfo = new OriginalTransactionInfo();
			origTxnInfo.setCardNo("9991000000000001");
			origTxnInfo.setExpiryDate("99991231");
			// ST0000000004 numbers the cancel itself, and ST0000000002 is the original sale being
			// cancelled.
			lms_invoice_no = Integer.toString(4);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			origTxnInfo.setRefundCancelLmsInvoiceNo(lms_invoice_no);
			lms_invoice_no = Integer.toString(2);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			origTxnInfo.setLmsInvoiceNo(lms_invoice_no);
			origTxnInfo.setTransDate(UsefulAPI.getCurrentDate());
			origTxnInfo.setTransTime(UsefulAPI.getCurrentTimeToSecond());	
			origTxnInfo.setTxnSrc("O");
			origTxnInfo.setPCode("7616"); //退貨
			origTxnInfo.setTxnCode("8206");
			origTxnInfo.setOrigTransDate(refundData);
			origTxnInfo.setOrigTransTime(refundTime);
			
			//接入input
			ReCalculateAccuInfo reCalAccuInfo = new ReCalculateAccuInfo();
			// Recalculation input for the cancelled sale, with its 5000 amount and the same
			// merchant, terminal and code values as in testDiscAwardCampaignAccuCancel1.
			reCalAccuInfo.getInputParams().setMerchId("000000000000001");
			reCalAccuInfo.getInputParams().setTermId("00000001");
			reCalAccuInfo.getInputParams().setTransAmt(5000);
			reCalAccuInfo.getInputParams().setRedeemTxnCode("8206");
			reCalAccuInfo.getInputParams().setRewardTxnCode("8207");
			origTxnInfo.setReCalAccuInfo(reCalAccuInfo);
			
			startTime = Calendar.getInstance().getTimeInMillis();
			// Cancels the second sale; the commit that follows comes before the next sale is
			// matched.
			awardExtend.cancel(conn, origTxnInfo);
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
			
			conn.commit();
			
			//再進行交易
			lms_invoice_no = Integer.toString(5);
			// After the cancel, sale ST0000000005 adds 5000 more, so without the cancelled sale
			// the sales total 5000 + 1000 + 5000 = 11000.
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
			awardInput.setTransAmt(5000);
			awardInput.setCreditAuthAmt(5000);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
					
			startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");	
			
			conn.commit();
			
			rollbackData();
		}catch(Exception e){ 
			e.printStackTrace(System.out);		
		}finally{	
			dbService.close(conn);
			dbService.destory();
		}
	}	
	
	
	
	/**
	 * 測試交易日起訖的功能
	 * 會將日期修改為指定資料, 使交易日起訖在活動期間內
	 * @throws Exception
	 */
	public void testDiscAwardCampaign_TXNDATE1() throws Exception{
		// Matches one sale of 900 at transaction date 20091212 against rule content from the
		// txndate1 file. Per its Javadoc, the data puts the date range inside the campaign period.
		cleanTestData();
		initDataTxndate1(); 
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
						
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			//會用到交易日起迄的資料(TXNDATE1), TRANS_DATE一定為20091212
			awardInput.setTransDate("20091212"); 
			
			// The setter calls above leave TransDate at 20091212, as the comment there requires;
			// the first setter's current date is overwritten.
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");
						
			conn.commit();
			rollbackData();
		}catch(Exception e){
			e.printStackTrace(System.out);			
		}finally{	
			dbService.close(conn);
			dbService.destory();
		}
	} 
	
	
	/**
	 * 測試交易日起訖的功能
	 * 會將日期修改為指定資料, 使交易日起訖在活動期間外
	 * @throws Exception
	 */
	public void testDiscAwardCampaign_TXNDATE2() throws Exception{
		// Same sale and fixed date as the TXNDATE1 test, but initDataTxndate2 loads the txndate2
		// content and also inserts the TB_CARD_EXT row for the card.
		cleanTestData();
		initDataTxndate2(); 
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
						
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			//會用到交易日起迄的資料, TRANS_DATE一定為20091212
			awardInput.setTransDate("20091212"); 
			
			// The timestamp is taken just before matchHostCampaign, so the printed cost covers
			// only that call.
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");		
						
			conn.commit();
			rollbackData();
		}catch(Exception e){
			e.printStackTrace(System.out);			
		}finally{	
			dbService.close(conn);
			dbService.destory();
		}
	} 

	/**
	 * 測試FIXCUTDT的功能
	 * @throws Exception
	 */
	public void testDiscAwardCampaign_FIXCUTDT() throws Exception{
		// Same sale and fixed date again, against the fixed-cut rule content and the TB_CARD_EXT
		// row that initDataFixcut commits.
		cleanTestData();
		initDataFixcut(); 
		Connection conn = null;
		try {
			dbService = DBService.getDBService();
			conn = dbService.getConnection(LMSContext.DEFAULT_DB_USER);
			AwardExtend awardExtend = new AwardExtend();
			AwardOutput awardOutput = new AwardOutput();
			AwardInput awardInput = new AwardInput();
			TestUtility.initialAwardInput(awardInput);
			
			awardInput.getCardInfo().setCardNo("9991000000000001");
			awardInput.setPCode("7607");
			awardInput.setTxnCode("8207");
			awardInput.setTransAmt(900);
			awardInput.setCreditAuthAmt(900);
			awardInput.setProdQty(1d);
			awardInput.setProdCode("000000");
			
			String lms_invoice_no = Integer.toString(1);
			lms_invoice_no = "ST" + ISOUtil.padLeft(lms_invoice_no,10,'0');
			awardInput.setLmsInvoiceNo(lms_invoice_no);
						
			//產生請測試日期
			awardInput.setTransDate(UsefulAPI.getCurrentDate());  
			//TRANS_DATE一定為20091212
			awardInput.setTransDate("20091212"); 
			
			long startTime = Calendar.getInstance().getTimeInMillis();
			awardExtend.matchHostCampaign(conn, awardInput, awardOutput);
			
			long costTime = Calendar.getInstance().getTimeInMillis() - startTime;
			System.out.println("Cost : " + costTime + "ms");		
						
			conn.commit();
			rollbackData();
		}catch(Exception e){
			e.printStackTrace(System.out);			
		}finally{	
			// This test closes the JDBC connection directly instead of through dbService.close,
			// and only when a connection was obtained. It still calls destory on the field
			// afterwards.
			if (conn != null) {
				conn.close();
			}
			dbService.destory();
		}
	} 	
	
}
