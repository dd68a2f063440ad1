/*
 * Runs the award simulator, the campaign checker and the redeem simulator against a database
 * seeded by the example script, then checks both the CSV files they write and the rows they leave
 * behind. seed records whether each output file existed and how long each log was before any test
 * runs. cleanUp uses that to delete only outputs this class created and to cut each log back to
 * its old length. Index 0 of every array belongs to the award side and index 1 to the redeem side.
 */
package tw.com.jaltetix.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.sql.Connection;

import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.util.DbUtil;

/**
 * AwardSimulator, CampaignChecker and RedeemSimulator on the README example (config/campaign/example.sql, which also clears what an earlier
 * run wrote, and the EXAMPLE_I.csv inputs). The programs write to fixed paths: the outputs they
 * make and the log lines they add are removed afterwards.
 */
public class SimulatorsTest {

	/**
	 * OUTPUTS[i] and LOGS[i] are paired by index: 0 for award and 1 for redeem.
	 */
	static final File[] OUTPUTS = { new File("AwardTestCase/Output/EXAMPLE_O.csv"), new File("RedeemTestCase/Output/EXAMPLE_O.CSV") };
	static final File[] LOGS = { new File("log/campaign_log/Award/Award.log"), new File("log/campaign_log/Redeem/Redeem.log") };
	/**
	 * Both arrays are filled by seed and read by cleanUp. File.length() gives 0 for a missing
	 * file, so a log first created by this run is truncated to empty.
	 */
	static boolean[] outputExisted = new boolean[2];
	static long[] logLength = new long[2];
	/**
	 * One connection is shared by both tests for their database checks.
	 */
	static Connection conn;

	@BeforeClass
	public static void seed() throws Exception {
		for (int i = 0; i < 2; i++) {
			outputExisted[i] = OUTPUTS[i].exists();
			logLength[i] = LOGS[i].length();
		}
		conn = TestDb.open();
		// The commit makes the seeded rows visible to other connections, not only to this one.
		RunScript.execute(conn, new FileReader("config/campaign/example.sql"));
		conn.commit();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		for (int i = 0; i < 2; i++) {
			// An output file that existed before the class is left in place.
			if (!outputExisted[i])
				OUTPUTS[i].delete();
			// Truncating to the recorded length drops only the lines appended during this run and
			// keeps the earlier log content.
			if (LOGS[i].exists())
				new RandomAccessFile(LOGS[i], "rw").setLength(logLength[i]);
		}
	}

	@Test
	public void awardSimulatorThenCampaignChecker() throws Exception {
		// The output is compared whole and exactly, including the \n line endings, so any change
		// in column order or padding fails here.
		AwardSimulator.main(new String[0]);
		assertEquals("1,1,,0000,,\n"
				+ "000000000001,0001,P0000001,00010101,20261231,12\n"
				+ "000000000001,0001,C0000001,20250601,20250630,12\n"
				+ "2,0,,0000,,\n"
				+ "3,0,,,,\n", new String(Files.readAllBytes(OUTPUTS[0].toPath()), "UTF-8"));
		// row 1 gave 12 points and 12 coupons, row 3 cancelled them
		assertEquals("[[C0000001, 12, C], [P0000001, 12, C]]", DbUtil.select(
				"select BONUS_ID, BONUS_QTY, STATUS from TB_AWARD_PBNLD where LMS_INVOICE_NO = '000000000017' order by BONUS_ID", conn).toString());
		// The negative table for this P_CODE must hold two rows after the same run.
		assertEquals("[[2]]", DbUtil.select("select count(*) from TB_AWARD_PBNLD_NEG where P_CODE = '7648'", conn).toString());

		// The checker's printed text is captured as a string, and the assertion below uses it as
		// its failure message.
		String checked = TestDb.output("", () -> CampaignChecker.main(
				new String[] { "000000000001", "H", "N", "9991000000000002", "20301231", "000000000018" }));
		assertTrue(checked, checked.contains("IssuerId = '00000002', No campaign matched, if TB_AWARD_PROG.ISS_MEMBER_RANGE"));
	}

	@Test
	public void redeemSimulator() throws Exception {
		// Same capture as for the checker: the printed text becomes the failure message if the
		// card number is missing.
		String printed = TestDb.output("", () -> RedeemSimulator.main(new String[0]));
		assertTrue(printed, printed.contains("CardNo = 9991000000000001"));
		// String.split drops trailing empty strings, so a final newline does not add an empty last
		// element.
		String[] lines = new String(Files.readAllBytes(OUTPUTS[1].toPath()), "UTF-8").split("\n");
		assertEquals("#1,000000000002,0001,999100000000000120301231,Y,10,P,0,0,0,0,100.000000,0,1,,0000,1,P0000001,M,1,1,0", lines[0]);
		assertEquals("#2,,,,N,0,,0,0,0,0,0,,0,,,,,,0,0,0", lines[1]);
		// 10 percent of 1000 paid with 100 points, then cancelled by row 3
		assertEquals("[[P0000001, 100, C, 900]]", DbUtil.select(
				"select BONUS_ID, BONUS_QTY, STATUS, CREDIT_AUTH_AMT from TB_REDEEM_PBNLD where LMS_INVOICE_NO = '000000000021'", conn).toString());
		// The redeem negative table for this P_CODE must hold exactly one row.
		assertEquals("[[1]]", DbUtil.select("select count(*) from TB_REDEEM_PBNLD_NEG where P_CODE = '7228'", conn).toString());
	}
}
