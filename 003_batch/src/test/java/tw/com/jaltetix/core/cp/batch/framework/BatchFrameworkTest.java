/*
 * Checks the batch framework through real runs against the test database. A failing TestBatch must
 * leave a 2999 row in TB_BATCH_RESULT and rethrow. The ExpDemo1-4 exports must write the TB_CARD
 * rows per member into numbered files under the work directory. setUp seeds three cards for two
 * members, empties TB_BATCH_RESULT and points batch.work.dir at a fresh temporary folder.
 */
package tw.com.jaltetix.core.cp.batch.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpDemo1;
import tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpDemo2;
import tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpDemo3;
import tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpDemo4;
import tw.com.jaltetix.core.cp.batch.framework.expfiles.ExpFileSetting;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.date.DateUtil;

/**
 * The run record in TB_BATCH_RESULT (TestBatch) and the TB_CARD exports ExpDemo1-4.
 */
public class BatchFrameworkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection conn;

	private String today = DateUtil.getTodayString().substring(0, 8);

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		DbUtil.sqlAction("delete from TB_BATCH_RESULT", conn);
		DbUtil.sqlAction("delete from TB_CARD", conn);
		// Cards 1 and 2 belong to member 99990002 and card 3 to member 99990003. Card 2's
		// RLD_MAX_AMT is inserted as SQL null, and the export writes it as null.
		String[][] cards = { { "1", "99990002", "100" }, { "2", "99990002", "null" }, { "3", "99990003", "7.5" } };
		for (String[] c : cards) {
			DbUtil.sqlAction("insert into TB_CARD (CARD_NO, EXPIRY_DATE, MEM_ID, REGION_ID, CARD_PRODUCT, RLD_MAX_AMT) values ('" + c[0]
					+ "', '20301231', '" + c[1] + "', 'R', 'P', " + c[2] + ")", conn);
		}
		conn.commit();
		// Export files go to this folder, so each test starts from an empty directory and the file
		// counts below hold.
		System.setProperty("batch.work.dir", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("batch.work.dir");
		conn.close();
	}

	private List<String> lines(String name) throws Exception {
		return FileUtils.readLines(new File(tmp.getRoot(), name), "UTF-8");
	}

	@Test
	public void failedRunIsRecordedAndThrown() throws Exception {
		try {
			new TestBatch().run(new String[0]);
			fail();
		} catch (RuntimeException e) {
			// The job's failure reaches the caller wrapped in a RuntimeException, and the original
			// message is on its cause.
			assertEquals("just test!", e.getCause().getMessage());
		}
		conn.commit();
		// The failed run is recorded with rcode 2999 and an END_DATE of today.
		assertEquals("[TestBatch, 2999, " + today + "]", Arrays.toString(DbUtil.getRow(
				"select PROGRAM_NAME, RCODE, END_DATE from TB_BATCH_RESULT where START_DATE = '" + today + "'", conn)));
	}

	@Test
	public void demosExportCardsOfEachMember() throws Exception {
		ExpDemo1.main(new String[0]);
		ExpDemo2.main(new String[0]);
		ExpDemo3.main(new String[0]);
		ExpDemo4.main(new String[0]);
		String header = "REGION_ID,MEM_ID,CARD_PRODUCT,CARD_NO,EXPIRY_DATE,RLD_MAX_AMT";
		// ExpDemo1 puts both cards of 99990002 in one file: a header line, one line per card and a
		// totalRecords trailer.
		assertEquals(Arrays.asList(header, "R,99990002,P,1,20301231,100", "R,99990002,P,2,20301231,null", "totalRecords:2"),
				lines("FICASE1." + today + "01"));
		// one file per member: the second takes the next sequence number
		assertEquals(Arrays.asList(header, "R,99990003,P,3,20301231,7.5", "totalRecords:1"), lines("FICASE2." + today + "02"));
		// ExpDemo3 writes the same content as ExpDemo2, and ExpDemo4 names each member's file by
		// the member id.
		assertEquals(lines("FICASE2." + today + "01"), lines("FICASE3." + today + "01"));
		assertEquals(lines("FICASE2." + today + "02"), lines("FICASE4.99990003." + today + "01"));
		assertEquals("[0000, 0000, 0000, 0000]", Arrays.toString(DbUtil.getColumn("select RCODE from TB_BATCH_RESULT", conn)));
	}

	@Test
	public void demoRerunForAnEarlierDateNamesItsFilesByThatDate() throws Exception {
		// With the date property at 20240101, the file names carry that date instead of today. The
		// property is cleared in finally so that later tests get today again.
		System.setProperty("date", "20240101");
		try {
			ExpDemo2.main(new String[0]);
		} finally {
			System.clearProperty("date");
		}
		assertEquals(Arrays.asList("FICASE2.2024010101", "FICASE2.2024010102"), Arrays.asList(tmp.getRoot().list()).stream().sorted().toList());
	}

	@Test
	public void recordsPerFileSplitsIntoNumberedFiles() throws Exception {
		// An anonymous ExpDemo4 caps each file at one record, so the two cards of member 99990002
		// go to files 01 and 02.
		new ExpDemo4() {
			public ExpFileSetting makeExpFileSetting() {
				ExpFileSetting efs = super.makeExpFileSetting();
				efs.setRecordsPerFile(1);
				return efs;
			}
		}.run(new String[0]);
		String name = "FICASE4.99990002." + today;
		// subList(1, 3) skips the header line and keeps the card line and the trailer.
		assertEquals("[R,99990002,P,1,20301231,100, totalRecords:1]", lines(name + "01").subList(1, 3).toString());
		assertEquals("[R,99990002,P,2,20301231,null, totalRecords:1]", lines(name + "02").subList(1, 3).toString());
		// Three files in all: two for 99990002 and one for 99990003.
		assertEquals(3, tmp.getRoot().list().length);
	}
}
