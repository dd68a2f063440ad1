/*
 * Runs Perso on its example and checks the three files it writes in different formats, together
 * with their TB_OUTCTL rows. The plain magnetic-stripe file must contain its track data, the
 * encrypted file must not contain its XML tag, and the chip file must contain the card's APDU and
 * key entries. After the run, the three cards, the perso detail and the perso batch must show
 * their new statuses.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.generic.GenericRun;
import tw.com.jaltetix.util.DbUtil;

/**
 * Perso on its example rows: a magnetic-stripe, an encrypted and a Hyloyal file (HSM stand-in), each
 * with its TB_OUTCTL row, and the cards, details and perso batch marked as made.
 */
public class PersoTest {

	/**
	 * A per-test folder that becomes batch.work.dir; Perso's files are read back from its perso/
	 * subfolder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = TestDb.open();
		System.setProperty("batch.work.dir", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
		System.clearProperty("batch.work.dir");
	}

	@Test
	public void filesInEachFormatWithTheirOutControl() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "Perso/example.sql", "Perso", "20240315"));
		// One TB_OUTCTL row per file, in SEQNO order, each holding 1 record with FILE_TYPE P and
		// WORK_FLAG 1.
		assertEquals("PERSO.00000001.0001.01.2024031501.XML|1|P|1,PERSO.00000001.0002.02.2024031502.XML|1|P|1,"
				+ "PERSO.00000001.0003.03.2024031503.XML|1|P|1", String.join(",", DbUtil.getColumn("select FULL_FILE_NAME || '|' || cast(TOT_REC as int)"
				+ " || '|' || FILE_TYPE || '|' || WORK_FLAG from TB_OUTCTL where FILE_DATE = '20240315' order by SEQNO", conn)));
		String ms = FileUtils.readFileToString(new File(tmp.getRoot(), "perso/PERSO.00000001.0001.01.2024031501.XML"), "UTF-8");
		assertTrue(ms, ms.contains("<MS-FILE>") && ms.contains("<T2>2000000000000001=202912310000000</T2>"));
		byte[] encrypted = FileUtils.readFileToByteArray(new File(tmp.getRoot(), "perso/PERSO.00000001.0002.02.2024031502.XML"));
		// The encrypted file's length is a whole number of 8-byte blocks, and read as ISO-8859-1
		// bytes it does not contain the MS-FILE tag the plain file has.
		assertEquals(0, encrypted.length % 8);
		assertFalse(new String(encrypted, "ISO-8859-1").contains("MS-FILE"));
		String chip = FileUtils.readFileToString(new File(tmp.getRoot(), "perso/PERSO.00000001.0003.03.2024031503.XML"), "UTF-8");
		assertTrue(chip, chip.contains("<CP-FILE>") && chip.contains("PAN=\"2000000000000003\"") && chip.contains("<APDU>80A600011C")
				&& chip.contains("<KEY Name=\"CDK\" Ver=\"00\"") && chip.contains("TOTAL=\"1\""));
		// Each of the three cards records its output file name and STATUS 1.
		assertEquals(3, DbUtil.getInteger("select count(*) from TB_CARD where OUTFILE like 'PERSO.00000001.000%' and STATUS = '1'", conn));
		// The chip card's perso detail and its batch setting both end at STATUS 2.
		assertEquals("2|2", GenericRun.value(conn, "select d.STATUS, s.STATUS from TB_PERSO_DTL d, TB_PERSO_SETTING s"
				+ " where d.CARD_NO = '2000000000000003' and s.PERSO_BATCH_NO = d.PERSO_BATCH_NO"));
	}

	@Test
	public void encryptedFileLeavesNoPlaintextCopy() throws Exception {
		assertEquals("0000", GenericRun.run(conn, "Perso/example.sql", "Perso", "20240315"));
		assertTrue(new File(tmp.getRoot(), "perso/PERSO.00000001.0002.02.2024031502.XML").exists());
		// After the run, a .TMP file with the encrypted file's name is not left next to it.
		assertFalse("plaintext copy left", new File(tmp.getRoot(), "perso/PERSO.00000001.0002.02.2024031502.XML.TMP").exists());
	}
}
