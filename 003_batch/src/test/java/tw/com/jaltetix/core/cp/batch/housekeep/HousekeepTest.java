/*
 * Runs each housekeeping job against a fixed TB_ONL_TXN and TB_ONL_TXN_DTL data set, with one
 * TB_HOUSEKEEP_CONFIG row per table and the batch date 20240415 given through the date system
 * property. The tests check which rows are copied, moved, deleted, updated or truncated. The
 * delete, update and truncate reference dates lie TIME_VALUE days back, while the backup jobs'
 * 20240316 lies 30 days back. The conditions compare TXN_DATE with that reference date and PAR_MON
 * with its month. The file jobs are configured through setters and write under a temporary
 * housekeeping home.
 */
package tw.com.jaltetix.core.cp.batch.housekeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.util.DbUtil;

/**
 * The housekeeping jobs on TB_ONL_TXN (TXN_DATE conditions) and TB_ONL_TXN_DTL (PAR_MON
 * conditions), batch date 20240415: rows of 20240110/01, 20240220/02 and 20240410/04.
 */
public class HousekeepTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		// All eight tables the jobs read or write are emptied first, so the expectations below see
		// only the rows seeded here.
		for (String t : new String[] { "TB_ONL_TXN", "TB_ONL_TXN_H", "TB_ONL_TXN_O", "TB_ONL_TXN_DTL", "TB_ONL_TXN_DTL_H",
				"TB_HOUSEKEEP_CONFIG", "TB_HOUSEKEEP_INFO", "TB_BATCH_RESULT" }) {
			DbUtil.sqlAction("delete from " + t, conn);
		}
		// Each row holds an invoice, a TXN_DATE and a PAR_MON. The same three invoices go into
		// both TB_ONL_TXN and TB_ONL_TXN_DTL, so both tables can be checked against one reference
		// date.
		String[][] rows = { { "1", "20240110", "01" }, { "2", "20240220", "02" }, { "3", "20240410", "04" } };
		for (String[] r : rows) {
			DbUtil.sqlAction("insert into TB_ONL_TXN (CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, TXN_DATE, PAR_MON, TXN_AMT) values ('C1', '20301231', '"
					+ r[0] + "', '" + r[1] + "', '" + r[2] + "', 10.5)", conn);
			DbUtil.sqlAction("insert into TB_ONL_TXN_DTL (CARD_NO, LMS_INVOICE_NO, PAR_MON) values ('C1', '" + r[0] + "', '" + r[2] + "')", conn);
		}
		// With TIME_VALUE 60, the delete reference is 20240415 minus 60 days, which is 20240215.
		// The backup reference, 20240316, is 30 days back, the value config() gives to both
		// HISTORY_DAYS and BACKUP_DAYS.
		config("TB_ONL_TXN", "3", "D", 60, "TXN_DATE < #REFDATE#");
		config("TB_ONL_TXN_DTL", "3", "D", 60, "PAR_MON < #REFMM#");
		conn.commit();
		System.setProperty("date", "20240415");
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("date");
		System.clearProperty("table");
		conn.close();
	}

	/**
	 * Inserts one config row that uses the same condition for backup and for delete, with
	 * EXTNUM_PARMON 0 and both day counts at 30.
	 */
	private void config(String table, String function, String type, int timeValue, String condition) throws Exception {
		DbUtil.sqlAction("insert into TB_HOUSEKEEP_CONFIG (TABLE_NAME, FUNCTION, EXTNUM_PARMON, HOUSEKEEP_TYPE, TIME_VALUE, HISTORY_DAYS,"
				+ " BACKUP_DAYS, BACKUP_CONDITION, DELETE_CONDITION) values ('" + table + "', '" + function + "', 0, '" + type + "', "
				+ timeValue + ", 30, 30, '" + condition + "', '" + condition + "')", conn);
	}

	/**
	 * Commits before reading, then returns the column as a bracketed list such as [1, 2].
	 */
	private String column(String sql) throws Exception {
		conn.commit();
		return Arrays.toString(DbUtil.getColumn(sql, conn));
	}

	@Test
	public void backupToHistoryCopiesRowsBeforeRefDate() throws Exception {
		DbBackup2History.main(new String[0]);
		// refDate 20240316: TXN_DATE before it, PAR_MON before 03
		assertEquals("[1, 2]", column("select LMS_INVOICE_NO from TB_ONL_TXN_H order by 1"));
		assertEquals("[1, 2]", column("select LMS_INVOICE_NO from TB_ONL_TXN_DTL_H order by 1"));
		// The backup only copies, so TB_ONL_TXN keeps all three rows.
		assertEquals("[1, 2, 3]", column("select LMS_INVOICE_NO from TB_ONL_TXN order by 1"));
		assertEquals("[0000]", column("select RCODE from TB_BATCH_RESULT where PROGRAM_NAME = 'DbBackup2History'"));
	}

	@Test
	public void backupToHistoryCountsATableWhoseRowFailsToCopyAsFailed() throws Exception {
		// The history table's ID column is four characters wide, so B2345678 cannot be copied
		// while A1 can.
		DbUtil.sqlAction("create table TB_HK_NARROW (ID varchar(20), TXN_DATE varchar(8), ROWID varchar(36) default random_uuid())", conn);
		DbUtil.sqlAction("create table TB_HK_NARROW_H (ID varchar(4), TXN_DATE varchar(8), ROWID varchar(36))", conn);
		try {
			DbUtil.sqlAction("insert into TB_HK_NARROW (ID, TXN_DATE) values ('A1', '20240110'), ('B2345678', '20240111')", conn);
			config("TB_HK_NARROW", "3", "D", 60, "TXN_DATE < #REFDATE#");
			conn.commit();
			// The table property limits the run to this one table.
			System.setProperty("table", "TB_HK_NARROW");
			DbBackup2History.main(new String[0]);
			assertEquals("[A1]", column("select ID from TB_HK_NARROW_H"));
			// One row that fails to copy marks the run 2999, while the row that fits is still in
			// the history table.
			assertEquals("[2999]", column("select RCODE from TB_BATCH_RESULT where PROGRAM_NAME = 'DbBackup2History'"));
		} finally {
			// The tables are dropped in finally so that a failed assertion does not leave them
			// behind for other tests.
			DbUtil.sqlAction("drop table TB_HK_NARROW", conn);
			DbUtil.sqlAction("drop table TB_HK_NARROW_H", conn);
		}
	}

	@Test
	public void backupToHistoryAndDeleteMovesRows() throws Exception {
		DbBackup2HistoryAndDelete.main(new String[0]);
		// Rows 1 and 2 fall before 20240316 and before PAR_MON 03, so they move to history and
		// leave only row 3 in both live tables.
		assertEquals("[1, 2]", column("select LMS_INVOICE_NO from TB_ONL_TXN_H order by 1"));
		assertEquals("[3]", column("select LMS_INVOICE_NO from TB_ONL_TXN order by 1"));
		assertEquals("[3]", column("select LMS_INVOICE_NO from TB_ONL_TXN_DTL order by 1"));
	}

	@Test
	public void deleteRemovesRowsBeforeTimeValue() throws Exception {
		DbDelete.main(new String[0]);
		// refDate 20240215
		assertEquals("[2, 3]", column("select LMS_INVOICE_NO from TB_ONL_TXN order by 1"));
		// Only row 1 falls before the reference in both tables: TXN_DATE 20240110, and PAR_MON 01
		// before 02.
		assertEquals("[2, 3]", column("select LMS_INVOICE_NO from TB_ONL_TXN_DTL order by 1"));
	}

	@Test
	public void deleteByRowidOnAnyTable() throws Exception {
		// This config is on TB_BATCH_RESULT itself. Old (20240110) is before 20240215 and goes,
		// New stays, and DbDelete's own 0000 row survives.
		config("TB_BATCH_RESULT", "3", "D", 60, "START_DATE < #REFDATE#");
		DbUtil.sqlAction("insert into TB_BATCH_RESULT (PROGRAM_NAME, START_DATE) values ('Old', '20240110')", conn);
		DbUtil.sqlAction("insert into TB_BATCH_RESULT (PROGRAM_NAME, START_DATE) values ('New', '20240410')", conn);
		conn.commit();
		System.setProperty("table", "TB_BATCH_RESULT");
		DbDelete.main(new String[0]);
		assertEquals("[DbDelete0000, New]", column("select PROGRAM_NAME || RCODE from TB_BATCH_RESULT order by 1"));
	}

	@Test
	public void tableWithoutConfigIsLeftAlone() throws Exception {
		// TB_ONL_TXN_H has no config row, so a run limited to it deletes nothing and still records
		// 0000.
		System.setProperty("table", "TB_ONL_TXN_H");
		DbDelete.main(new String[0]);
		assertEquals("[1, 2, 3]", column("select LMS_INVOICE_NO from TB_ONL_TXN order by 1"));
		assertEquals("[0000]", column("select RCODE from TB_BATCH_RESULT"));
	}

	@Test
	public void updateMovesMonthToNextYear() throws Exception {
		DbUtil.sqlAction("delete from TB_HOUSEKEEP_CONFIG", conn);
		// This is the only config, an update with TIME_VALUE 60, so the reference month is 02. The
		// row with PAR_MON 02 becomes 14, the month plus twelve.
		config("TB_ONL_TXN", "0", "U", 60, "PAR_MON = #REFMM#");
		conn.commit();
		DbUpdate.main(new String[0]);
		assertEquals("[01, 04, 14]", column("select PAR_MON from TB_ONL_TXN order by 1"));
	}

	@Test
	public void truncateEmptiesThePartitionBeforeRefMonth() throws Exception {
		DbUtil.sqlAction("delete from TB_HOUSEKEEP_CONFIG", conn);
		// This is the only config, a truncate with TIME_VALUE 45, which puts the reference at
		// 20240301.
		config("TB_ONL_TXN_DTL", "0", "T", 45, "x");
		conn.commit();
		DbTruncate.main(new String[0]);
		// refDate 20240301: partition P03 holds it, P02 (PAR_MON 02) is truncated
		assertEquals("[01, 04]", column("select PAR_MON from TB_ONL_TXN_DTL order by 1"));
		assertEquals("13", DbUtil.getString("select count(*) from TB_HOUSEKEEP_INFO", null, conn));
	}

	@Test
	public void backupToFileThenImportIntoOfflineTableThenTruncateIt() throws Exception {
		// The backup reference is 20240316, so the zip lands in that month's folder, 202403, and
		// is named by that date.
		DbBackup2File backup = DbBackup2File.getInstance();
		backup.setHouseKeepingHome(tmp.getRoot().getPath());
		backup.setBatchDate("20240415");
		backup.run(new String[0]);
		File zip = new File(tmp.getRoot(), "backupdata/202403/TB_ONL_TXN_20240316_0000002.zip");
		assertEquals(4, new ZipFile(zip).size());

		DbImport imp = DbImport.getInstance();
		imp.setHouseKeepingHome(tmp.getRoot().getPath());
		// The import is given the reference date the backup used, and it loads the zipped rows
		// into TB_ONL_TXN_O.
		imp.setBatchDate("20240316");
		imp.setTableName("TB_ONL_TXN");
		imp.run(new String[0]);
		// ROWID is part of the compared text, so the import must keep each row's ROWID as well as
		// its values. NVL shows a null ATC as a dash.
		String columns = "LMS_INVOICE_NO || TXN_DATE || PAR_MON || TXN_AMT || NVL(ATC, '-') || ROWID";
		assertEquals(column("select " + columns + " from TB_ONL_TXN where LMS_INVOICE_NO < '3' order by 1"),
				column("select " + columns + " from TB_ONL_TXN_O order by 1"));

		// DbOffTruncate is pointed at the offline table through the table property.
		System.setProperty("table", "TB_ONL_TXN_O");
		DbOffTruncate.main(new String[0]);
		assertEquals("[0]", column("select count(*) from TB_ONL_TXN_O"));
	}

	/**
	 * LogBackup2File on 20240415 with one setting: the directory's files older than a day.
	 */
	private void runLogBackup(String directory) throws Exception {
		BackupFilesSetting setting = new BackupFilesSetting();
		setting.setName("batchlog");
		setting.setDirectory(directory);
		setting.setBeforeDays(1);
		LogBackup2File job = LogBackup2File.getInstance();
		job.setHouseKeepingHome(tmp.getRoot().getPath());
		job.setBackupFilesSettings(Arrays.asList(setting));
		job.setBatchDate("20240415");
		job.run(new String[0]);
	}

	@Test
	public void logBackupZipsTheDayAndDeletesOldFiles() throws Exception {
		File dir = tmp.newFolder("log");
		String[] names = { "batch.log.20240414", "batch.log.20240413", "batch.log.20240301" };
		for (String name : names) {
			File f = new File(dir, name);
			FileUtils.writeStringToFile(f, name, "UTF-8");
			// Each file's modified time is set to the date in its name plus one hour. The date is
			// read with substring(10), the part after batch.log., so each file's age follows that
			// date.
			f.setLastModified(new java.text.SimpleDateFormat("yyyyMMdd").parse(name.substring(10)).getTime() + 3600000);
		}
		runLogBackup(dir.getPath());
		// The previous day's file, 20240414, is zipped under month folder 202404. The 20240413
		// file stays and the 20240301 file is deleted.
		ZipFile zip = new ZipFile(new File(tmp.getRoot(), "backupfile/202404/batchlog_20240414.zip"));
		assertEquals(1, zip.size());
		assertTrue(zip.getEntry("batch.log.20240414") != null);
		assertFalse(new File(dir, names[2]).exists());
		assertTrue(new File(dir, names[1]).exists());
	}

	@Test
	public void logBackupTakesADirectoryGivenWithATrailingSeparator() throws Exception {
		File dir = tmp.newFolder("log");
		FileUtils.writeStringToFile(new File(dir, "batch.log.20240414"), "batch.log.20240414", "UTF-8");
		// The trailing separator must not change the outcome, so the day's file is still zipped.
		runLogBackup(dir.getPath() + File.separator);
		ZipFile zip = new ZipFile(new File(tmp.getRoot(), "backupfile/202404/batchlog_20240414.zip"));
		assertTrue(zip.getEntry("batch.log.20240414") != null);
	}

	@Test
	public void conditionMappingsGiveRefDateParts() {
		// Each form is mapped to a key from #T0# to #T6#. The form other is not a refDate form, so
		// #T6# stays unreplaced.
		Properties mappings = new Properties();
		String[] forms = { "$refDate", "$refDate.YYYYMM", "$refDate.YYYY", "$refDate.MMDD", "$refDate.MM", "$refDate.DD", "other" };
		for (int i = 0; i < forms.length; i++) {
			mappings.setProperty("#T" + i + "#", forms[i]);
		}
		String condition = "#T0# #T1# #T2# #T3# #T4# #T5# #T6#";
		// With offset 0 and quoting on, 20101012 gives itself, 201010, 2010, 1012, 10 and 12, each
		// one quoted.
		assertEquals("'20101012' '201010' '2010' '1012' '10' '12' #T6#",
				HouseKeepingUtil.convertCondition(condition, HouseKeepingUtil.convertConditionMappings(0, "20101012", mappings, true)));
		// EXTNUM_PARMON 12 moves the month into the next-year range; without quotes
		assertEquals("20101012 201010 2010 1012 22 12 #T6#",
				HouseKeepingUtil.convertCondition(condition, HouseKeepingUtil.convertConditionMappings(12, "20101012", mappings, false)));
	}
}
