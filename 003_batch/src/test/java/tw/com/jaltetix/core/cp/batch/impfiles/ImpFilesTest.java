/*
 * Runs each import job on its example data and checks what each one loads and rejects. Most tests
 * go through ImpRun.run, which executes testdata/batch/impfiles/<Job>.sql, empties
 * TB_BATCH_RESULT, copies the listed input files into a new temporary work folder's impfiles/
 * directory, sets the batch.work.dir and date system properties, calls the job's main and returns
 * the single recorded RCODE. Tests that first need extra rows load the example themselves and call
 * ImpRun.start instead, so the example is not loaded a second time over their changes. Loaded rows
 * are compared as ImpRun.value strings, and rejected lines as LINE_NO:RCODE pairs from
 * TB_INCTL_ERR.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.io.StringReader;
import java.sql.Connection;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.util.DbUtil;

/**
 * Each import on its example file (good lines loaded, bad ones recorded with their rcode); ProcAppointList on the
 * rows ImpAppointList loaded.
 */
public class ImpFilesTest {

	/**
	 * Connection for one test, opened in setUp and closed in tearDown; the example scripts and
	 * every assertion query use it.
	 */
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Columns come back joined by "|" and rows by ",", so two rows of (A, null) read
	 * "A|null,A|null"; a SQL null prints as "null" because StringBuilder.append(Object) writes
	 * that word for a null value.
	 */
	private String value(String sql) throws Exception {
		return ImpRun.value(conn, sql);
	}

	@Test
	public void impTerm() throws Exception {
		// The run records 2001 even though some lines are rejected; the good lines still reach
		// TB_TERM, as the next assertion shows.
		assertEquals("2001", ImpRun.run(conn, "ImpTerm", ImpTerm::main, "20240315", "TERM_20240315.txt"));
		assertEquals("T0000001|00000001|1|20240301,T0000002|00000001|2|20230101",
				value("select TERM_ID, MEM_ID, STATUS, EFFECTIVE_DATE from TB_TERM where MERCH_ID = '000000000000001' order by TERM_ID"));
		assertEquals("3:2710,4:2708,5:2709", ImpRun.errors(conn, "TERM_20240315.txt"));
		// The control row counts the file: TOT_REC 5 lines read and ERR_REC 3, matching the three
		// error lines. The casts make the numbers print as plain integers.
		assertEquals("3|5|3", value("select WORK_FLAG, cast(TOT_REC as int), cast(ERR_REC as int) from TB_INCTL where FILE_NAME = 'TERM'"));
	}

	@Test
	public void aLineWhoseInsertFailsOnADuplicateKeyIsRecordedWith2711() throws Exception {
		// The job is built directly instead of through main, so the file name that main would
		// otherwise provide has to be set by hand.
		ImpTerm job = new ImpTerm();
		job.setInsertOnly(true);
		job.setFileName("TERM");
		// ImpRun.run still loads the example and copies the file, but it calls job.run, so the
		// insert-only setting applies to this run.
		assertEquals("2001", ImpRun.run(conn, "ImpTerm", job::run, "20240315", "TERM_20240315.txt"));
		assertEquals("2:2711,3:2710,4:2708,5:2709", ImpRun.errors(conn, "TERM_20240315.txt"));
		assertEquals("T0000001|1,T0000002|1", value("select TERM_ID, STATUS from TB_TERM where MERCH_ID = '000000000000001' order by 1"));
	}

	@Test
	public void aMissingFileFailsTheRunAndGetsWorkFlag9() throws Exception {
		// The example is loaded by hand and start is given no files, so the work folder's
		// impfiles/ directory stays empty.
		RunScript.execute(conn, new FileReader(ImpRun.DIR + "ImpTerm.sql"));
		// The control row names TERM_20240316.txt, a file that is never copied, while the job runs
		// for 20240315.
		RunScript.execute(conn, new StringReader("INSERT INTO TB_INCTL (FILE_NAME, FULL_FILE_NAME, WORK_FLAG) VALUES ('TERM', 'TERM_20240316.txt', '1')"));
		// The job cannot read its file, so the whole run records 2999 and, on the next line, marks
		// its control row with WORK_FLAG 9.
		assertEquals("2999", ImpRun.start(conn, ImpTerm::main, "20240315"));
		assertEquals("9", value("select WORK_FLAG from TB_INCTL where FILE_NAME = 'TERM'"));
	}

	@Test
	public void impHolder() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpHolder", ImpHolder::main, "20240315", "HOLDER_20240315.txt"));
		// C0000002 has no birthday, so its BIRTHDAY column prints as "null" inside the joined row.
		assertEquals("C0000001|A|19800101|50000|C0000001,C0000002|B|null|80000|C0000002",
				value("select CUST_ID, CUST_LEVEL, BIRTHDAY, ANNUAL_INCOME, PERSON_ID from TB_CUST where REGION_ID = 'R0000001' order by CUST_ID"));
		assertEquals("3:2709,4:2708,5:2709", ImpRun.errors(conn, "HOLDER_20240315.txt"));
	}

	@Test
	public void impMerch() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpMerch", ImpMerch::main, "20240315", "MERCH_20240315.txt"));
		// Merchant 011 is stored with MCC 5411. Merchant 012 ends with the name "STORE 12 NEW
		// NAME" and a null MCC. Neither 013 nor 015 appears, consistent with their lines being
		// rejected.
		assertEquals("000000000000011|STORE 11|1|5411,000000000000012|STORE 12 NEW NAME|1|null", value("select MERCH_ID, MERCH_LOC_NAME, STATUS,"
				+ " MCC_CODE from TB_MERCH where MERCH_ID between '000000000000011' and '000000000000015' order by 1"));
		// Only merchant 011 gets a bank account row, stored under unit M with bank 004.
		assertEquals("M|000000000000011|004|1234567890", value("select CREDIT_DEBIT_UNIT, CREDIT_DEBIT_ID, BANK_NO, ACCOUNT_NO from TB_BANK_ACCT"
				+ " where CREDIT_DEBIT_ID between '000000000000011' and '000000000000015'"));
		assertEquals("3:2710,4:2708,5:2709", ImpRun.errors(conn, "MERCH_20240315.txt"));
	}

	@Test
	public void impMerchStoresTheReloadMaxAmountOnInsertAndUpdate() throws Exception {
		// The run's rcode and errors are already checked by impMerch; this test reads only
		// RLD_MAX_AMT.
		ImpRun.run(conn, "ImpMerch", ImpMerch::main, "20240315", "MERCH_20240315.txt");
		// The amounts are cast to int so that 5000 and 3000 print without a decimal part.
		assertEquals("000000000000011|5000,000000000000012|3000", value("select MERCH_ID, cast(RLD_MAX_AMT as int) from TB_MERCH"
				+ " where MERCH_ID between '000000000000011' and '000000000000015' order by 1"));
	}

	@Test
	public void impCrdSta() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpCrdSta", ImpCrdSta::main, "20240315", "CRDSTA_20240315.txt"));
		// All three cards get STATUS_UPDATE_DATE 20240315, the run date. Card 101 gains an
		// activation date, card 102 gains a new bill cut day of 05, and card 103 gets STATUS 9
		// with FAIL_CODE E1.
		assertEquals("1000000000000101|3|20240310|null|null|20240315,1000000000000102|3|null|05|null|20240315,1000000000000103|9|null|null|E1|20240315",
				value("select CARD_NO, STATUS, ACTIVE_DATE, NEW_BILL_CUT_DAY, FAIL_CODE, STATUS_UPDATE_DATE from TB_CARD"
						+ " where CARD_NO between '1000000000000101' and '1000000000000103' order by 1"));
		// Customer C0000102 in R0000002 carries the same cut day 05 together with a
		// BILL_VALID_DATE of 20240401.
		assertEquals("05|20240401", value("select NEW_BILL_CUT_DAY, BILL_VALID_DATE from TB_CUST where REGION_ID = 'R0000002' and CUST_ID = 'C0000102'"));
		assertEquals("4:2710,5:2709", ImpRun.errors(conn, "CRDSTA_20240315.txt"));
	}

	@Test
	public void impCardReplace() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpCardReplace", ImpCardReplace::main, "20240315", "CARDREPLACE_20240315.txt"));
		// Originals 201 and 203 end at STATUS 9 and 202 at 3. New cards 211 and 212 are stored
		// with STATUS 1 and no transfer flag. 203 alone gets flag 0.
		assertEquals("1000000000000201|1|9,1000000000000202|1|3,1000000000000203|0|9,1000000000000211|null|1,1000000000000212|null|1",
				value("select CARD_NO, BAL_TRANSFER_FLAG, STATUS from TB_CARD where CARD_NO between '1000000000000201' and '1000000000000219' order by 1"));
		// With the seeded settings, both transfer windows are 30 days long: 20240316 to 20240415
		// for 201 to 211, and 20240401 to 20240501 for 202 to 212.
		assertEquals("1000000000000201|1000000000000211|20240316|20240415,1000000000000202|1000000000000212|20240401|20240501",
				value("select ORIG_BALANCE_ID, NEW_BALANCE_ID, VALID_SDATE, VALID_EDATE from TB_BAL_TRANSFER"
						+ " where ORIG_BALANCE_ID between '1000000000000201' and '1000000000000219' order by 1"));
		// The appointed reload of card 201 is closed with STATUS 9, and a new one with STATUS 0 is
		// opened for its replacement 211. The next query shows 211's detail holding 40 points.
		assertEquals("1000000000000201|9,1000000000000211|0", value("select BALANCE_ID, STATUS from TB_APPOINT_RELOAD"
				+ " where BALANCE_ID between '1000000000000201' and '1000000000000219' order by 1"));
		assertEquals("1000000000000211|40", value("select d.BALANCE_ID, d.BONUS_QTY from TB_APPOINT_RELOAD_DTL d, TB_APPOINT_RELOAD r"
				+ " where d.AR_SERNO = r.AR_SERNO and r.BALANCE_ID = '1000000000000211'"));
		assertEquals("1000000000000212|19850505|F|1", value("select CARD_NO, BIRTHDAY, GENDER, STATUS from TB_PERSO_DTL"
				+ " where CARD_NO between '1000000000000201' and '1000000000000219'"));
		assertEquals("3:2711,4:2710", ImpRun.errors(conn, "CARDREPLACE_20240315.txt"));
	}

	@Test
	public void impCardReplaceGivesALostCardTheLostOrFailedTransferDays() throws Exception {
		RunScript.execute(conn, new FileReader(ImpRun.DIR + "ImpCardReplace.sql"));
		// The change is committed before the run so that the job sees the new 60-day setting.
		DbUtil.sqlAction("update TB_SYS_CONFIG set VALUE = '60' where PARM = 'LFC_BAL_TRANSFER_ALLOWDAY'", conn);
		conn.commit();
		assertEquals("2001", ImpRun.start(conn, ImpCardReplace::main, "20240315", "CARDREPLACE_20240315.txt"));
		// Only card 201's window grows: 20240316 plus 60 days is 20240515, against 20240415 with
		// the seeded value. Card 202 keeps 20240401 to 20240501, so the setting does not govern
		// its transfer.
		assertEquals("1000000000000201|20240316|20240515,1000000000000202|20240401|20240501", value("select ORIG_BALANCE_ID, VALID_SDATE,"
				+ " VALID_EDATE from TB_BAL_TRANSFER where ORIG_BALANCE_ID between '1000000000000201' and '1000000000000219' order by 1"));
	}

	@Test
	public void impAppload() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpAppload", ImpAppload::main, "20240315", "APPLOAD_20240315.txt"));
		assertEquals("C|C|1000000000000301|0|B001|20240101|20241231|100,H|U|C0000301|0|B002|20240101|20251231|50", value("select r.BONUS_BASE, r.BALANCE_TYPE,"
				+ " r.BALANCE_ID, r.STATUS, d.BONUS_ID, d.BONUS_SDATE, d.BONUS_EDATE, d.BONUS_QTY from TB_APPOINT_RELOAD r, TB_APPOINT_RELOAD_DTL d"
				+ " where r.REGION_ID = 'R0000003' and d.AR_SERNO = r.AR_SERNO order by 1"));
		assertEquals("3:2710,4:2708", ImpRun.errors(conn, "APPLOAD_20240315.txt"));
	}

	@Test
	public void impAppointList() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpAppointList", ImpAppointList::main, "20240315", "APPOINT_20240315.txt"));
		// Card 402's row carries a cancel date. The customer row is keyed R0000004C0000401 (region
		// followed by customer), with type U and BONUS_SDATE 00000000.
		assertEquals("1000000000000401|C|B001|20240101|100|false|true,1000000000000402|C|B001|20240101|20|true|true,R0000004C0000401|U|B002|00000000|30|false|true",
				value("select APPOINT_ID, APPOINT_TYPE, BONUS_ID, BONUS_SDATE, BONUS_QTY, CANCEL_DATE is not null, ADD_DATE is not null from TB_APPOINT_LIST"
						+ " where APPOINT_ID in ('1000000000000401', '1000000000000402', 'R0000004C0000401') order by 1"));
		assertEquals("4:2721,5:2710", ImpRun.errors(conn, "APPOINT_20240315.txt"));
	}

	@Test
	public void impAppointListPutsTheConfiguredRegionBeforeACustomerIdWithoutOne() throws Exception {
		RunScript.execute(conn, new FileReader(ImpRun.DIR + "ImpAppointList.sql"));
		// getInstance is configured here the way main would configure it, adding a region so the
		// job has one to place before a customer id that comes without one.
		ImpAppointList job = ImpAppointList.getInstance();
		job.setBatchDate("20240316");
		job.setFileName("APPOINT");
		job.setRegionId("R0000004");
		// This file loads with no rejected lines and records 0000, unlike the 2001 recorded by the
		// runs above.
		assertEquals("0000", ImpRun.start(conn, job::run, "20240316", "APPOINT_20240316.txt"));
		// The stored APPOINT_ID begins with the configured R0000004.
		assertEquals("U|R0000004C0000401|30", value("select APPOINT_TYPE, APPOINT_ID, BONUS_QTY from TB_APPOINT_LIST where INFILE = 'APPOINT_20240316.txt'"));
	}

	@Test
	public void impProgList() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpProgList", ImpProgList::main, "20240315", "PROGLIST_20240315.txt"));
		// LIST_ID is stored as found in the file: a card number with 20261231 directly after it
		// for AP000002, and a region-plus-customer id for AP000003.
		assertEquals("AP000002|100000000000040120261231,AP000003|R0000004C0000401",
				value("select PROG_ID, LIST_ID from TB_PROG_APPOINT_LIST where PROG_ID in ('AP000002', 'AP000003') order by 1"));
		assertEquals("3:2710,4:2708", ImpRun.errors(conn, "PROGLIST_20240315.txt"));
	}

	@Test
	public void aProgListLineAlreadyListedIsRecordedWith2711() throws Exception {
		RunScript.execute(conn, new FileReader(ImpRun.DIR + "ImpProgList.sql"));
		DbUtil.sqlAction("insert into TB_PROG_APPOINT_LIST (PROG_ID, LIST_ID) values ('AP000002', '100000000000040120261231')", conn);
		conn.commit();
		assertEquals("2001", ImpRun.start(conn, ImpProgList::main, "20240315", "PROGLIST_20240315.txt"));
		assertEquals("1:2711,3:2710,4:2708", ImpRun.errors(conn, "PROGLIST_20240315.txt"));
		// The count stays at 1, so the pre-inserted pair was not duplicated.
		assertEquals("1", value("select count(*) from TB_PROG_APPOINT_LIST where PROG_ID = 'AP000002'"));
	}

	@Test
	public void impTrans() throws Exception {
		assertEquals("2001", ImpRun.run(conn, "ImpTrans", ImpTrans::main, "20240315", "BATCH_20240315.txt"));
		// The file is recorded as one terminal batch with TXN_SRC B, tagged with the file name in
		// INFILE.
		assertEquals("B|BATCH_20240315.txt", value("select TXN_SRC, INFILE from TB_TERM_BATCH where INFILE = 'BATCH_20240315.txt'"));
		// Card 6600000000000001 has two transactions, ordered by amount: 500 earning 5 points and
		// 1200 earning 12 points of bonus 3000000001.
		assertEquals("7647|B|500|8807|3000000001|5,7647|B|1200|8807|3000000001|12", value("select t.P_CODE, t.TXN_SRC, t.TXN_AMT, d.TXN_CODE, d.BONUS_ID,"
				+ " d.BONUS_QTY from TB_TRANS t, TB_TRANS_DTL d where t.CARD_NO = '6600000000000001' and d.LMS_INVOICE_NO = t.LMS_INVOICE_NO order by 3"));
		// The card's credited balance totals 5 + 12 = 17, the sum of the two transaction details
		// above.
		assertEquals("17", value("select sum(CR_BONUS_QTY) from TB_CARD_BAL where CARD_NO = '6600000000000001'"));
		assertEquals("3:2710,4:2710,5:2708", ImpRun.errors(conn, "BATCH_20240315.txt"));
	}

	@Test
	public void procAppointListAwardsAndCancelsTheImportedRows() throws Exception {
		// ImpAppointList loads the rows that ProcAppointList then works through. The process's own
		// example is layered on top of them.
		ImpRun.run(conn, "ImpAppointList", ImpAppointList::main, "20240315", "APPOINT_20240315.txt");
		RunScript.execute(conn, new FileReader("testdata/batch/ProcAppointList.sql"));
		// The import's result row is removed and committed so that only ProcAppointList writes
		// into TB_BATCH_RESULT.
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		conn.commit();
		ProcAppointList.main(new String[0]);
		// All three rows are added with rcode 0000 and get an invoice number. Only 402, the row
		// imported with a cancel date, is batch-cancelled with 0000.
		assertEquals("1000000000000401|0000|true|false,1000000000000402|0000|true|true,R0000004C0000401|0000|true|false", value("select APPOINT_ID, BATCH_ADD_RCODE,"
				+ " LMS_INVOICE_NO is not null, BATCH_CANCEL_DATE is not null and BATCH_CANCEL_RCODE = '0000' from TB_APPOINT_LIST"
				+ " where APPOINT_ID like '10000000000004%' or APPOINT_ID = 'R0000004C0000401' order by 1"));
		// The customer row is awarded under card number 0000000000000000 with status 1, card 401
		// with status 0, and the cancelled 402 with status C.
		assertEquals("0000000000000000|B002|30|1,1000000000000401|B001|100|0,1000000000000402|B001|20|C", value("select CARD_NO, BONUS_ID, BONUS_QTY, STATUS"
				+ " from TB_AWARD_PBNLD where PROG_ID = 'AP000001' order by 1"));
		// The customer's 30 points of B002 are credited to TB_CUST_BAL with nothing debited.
		assertEquals("B002|30|0", value("select BONUS_ID, CR_BONUS_QTY, DB_BONUS_QTY from TB_CUST_BAL where REGION_ID = 'R0000004' and CUST_ID = 'C0000401'"));
		assertEquals("1000000000000402|20|1", value("select APPOINT_ID, BONUS_QTY, CANCEL_STATUS from TB_APPOINT_LIST_CANCEL where APPOINT_ID like '10000000000004%'"));
		// The run writes exactly one terminal batch with source L, dated 20240315.
		assertEquals("1", value("select count(*) from TB_TERM_BATCH where TXN_SRC = 'L' and TERM_SETTLE_DATE = '20240315'"));
	}

	@Test
	public void procAppointListAwardsACustomerRowOfAwardType2ThroughTheCampaign() throws Exception {
		RunScript.execute(conn, new FileReader(ImpRun.DIR + "ImpAppointList.sql"));
		RunScript.execute(conn, new FileReader("testdata/batch/ProcAppointList.sql"));
		// The row names only the campaign AP000005 and award type 2; it has no BONUS_ID or
		// BONUS_QTY, so the B005 and 25 checked below are not taken from the row itself.
		DbUtil.sqlAction("insert into TB_APPOINT_LIST (AL_SERNO, APPOINT_TYPE, APPOINT_ID, AWARD_TYPE, PROG_ID, CAL_BASE_DAY, ADD_DATE, ADD_TIME)"
				+ " values ('20240316000401', 'U', 'R0000004C0000401', '2', 'AP000005', '20240316', '20240316', '100000')", conn);
		// ProcAppointList runs for 20240316, the row's ADD_DATE and CAL_BASE_DAY.
		assertEquals("0000", ImpRun.start(conn, ProcAppointList::main, "20240316"));
		assertEquals("0000", value("select BATCH_ADD_RCODE from TB_APPOINT_LIST where PROG_ID = 'AP000005'"));
		assertEquals("0000000000000000|B005|25", value("select CARD_NO, BONUS_ID, BONUS_QTY from TB_AWARD_PBNLD where PROG_ID = 'AP000005'"));
		// The 25 points of B005 are credited to customer C0000401's balance in R0000004.
		assertEquals("25", value("select CR_BONUS_QTY from TB_CUST_BAL where REGION_ID = 'R0000004' and CUST_ID = 'C0000401' and BONUS_ID = 'B005'"));
	}

	@Test
	public void procAppointListLeavesACancelledRowWhoseAddFailed() throws Exception {
		RunScript.execute(conn, new FileReader(ImpRun.DIR + "ImpAppointList.sql"));
		RunScript.execute(conn, new FileReader("testdata/batch/ProcAppointList.sql"));
		// an earlier run stamped its add with an error, so it holds no points; then it was cancelled
		DbUtil.sqlAction("insert into TB_APPOINT_LIST (AL_SERNO, APPOINT_TYPE, APPOINT_ID, AWARD_TYPE, PROG_ID, CAL_BASE_DAY, BONUS_ID, BONUS_QTY,"
				+ " ADD_DATE, ADD_TIME, BATCH_ADD_DATE, BATCH_ADD_TIME, BATCH_ADD_RCODE, CANCEL_DATE, CANCEL_TIME) values ('20240314000401', 'U',"
				+ " 'R0000004C0000401', '1', 'AP000001', '20240314', 'B002', 30, '20240314', '100000', '20240314', '110000', '2791', '20240315', '090000')", conn);
		// The run is dated 20240315, the row's CANCEL_DATE.
		assertEquals("0000", ImpRun.start(conn, ProcAppointList::main, "20240315"));
		// The cancel is stamped 0000 but gets no BATCH_CANCEL_DATE.
		assertEquals("null|0000", value("select BATCH_CANCEL_DATE, BATCH_CANCEL_RCODE from TB_APPOINT_LIST where AL_SERNO = '20240314000401'"));
		// No TB_APPOINT_LIST_CANCEL row is written, since the failed add left nothing to take
		// back.
		assertEquals("0", value("select count(*) from TB_APPOINT_LIST_CANCEL where APPOINT_ID = 'R0000004C0000401'"));
	}
}
