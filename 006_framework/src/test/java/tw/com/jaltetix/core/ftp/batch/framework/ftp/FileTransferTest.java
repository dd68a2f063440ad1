/*
 * Runs the FtpIn, FtpOut and FilesOut batches end to end from their Spring files, against test
 * FTP, SFTP and FTPS servers and the local file system. Each test seeds TB_FILE_INFO, TB_FTP_INFO
 * and TB_OUTCTL, along with files under a temporary base folder. It then runs a batch and checks
 * which files arrived, which stayed, which were backed up and the WORK_FLAG left in TB_OUTCTL.
 * System properties set once per class point the batches' work and temp folders and date at that
 * base.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.TestDb;
import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.util.DbUtil;

/**
 * FtpIn, FtpOut, FilesOut (and 003's FilesOut) through their Spring files, against
 * the FTP, SFTP and FTPS servers of FtpTestServers and the local file system (protocol X).
 */
public class FileTransferTest {

	/**
	 * X is the local file system, 0 FTP, 1 SFTP and 2 FTPS, the protocol codes of TB_FTP_INFO.
	 */
	private static final String[] PROTOCOLS = { "X", "0", "1", "2" };

	/**
	 * Temporary folder holding root, keys, work and temp, and deleted after the class.
	 */
	private static File base;

	/**
	 * Folder served as the root of the test servers.
	 */
	private static File root;

	private static FtpTestServers servers = new FtpTestServers();

	@BeforeClass
	public static void startServers() throws Exception {
		// A fresh folder per class run, so files from earlier runs are never seen.
		base = Files.createTempDirectory("transfer").toFile();
		root = new File(base, "root");
		System.setProperty("cipherutil.key", "0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
		// relative to the working directory, as the default ./work and ./temp are
		String relative = new File("").getAbsoluteFile().toPath().relativize(base.toPath()).toString();
		// Work and temp fall under base, so the files the tests write to base/work and read from
		// base/temp are the ones the batches use.
		System.setProperty("batch.work.dir", relative + "/work");
		System.setProperty("batch.temp.dir", relative + "/temp");
		// The batch date. FtpOut sends the 20240102 outctl rows, not the 20240101 one.
		System.setProperty("date", "20240102");
		servers.start(root, new File(base, "keys"));
	}

	@AfterClass
	public static void stopServers() throws Exception {
		try {
			// The finally block deletes base even when stopping a server throws.
			servers.stop();
		} finally {
			FileUtils.deleteQuietly(base);
		}
	}

	@Before
	public void clean() throws Exception {
		Connection conn = TestDb.open();
		DbUtil.sqlAction("delete from TB_FILE_INFO", conn);
		DbUtil.sqlAction("delete from TB_FTP_INFO", conn);
		DbUtil.sqlAction("delete from TB_OUTCTL", conn);
		conn.commit();
		conn.close();
	}

	/** The folder name of a protocol, and the remote path of TB_FTP_INFO under the server root. */
	private static String dir(String protocol) {
		// "X" becomes "x", and digits stay as they are.
		return protocol.toLowerCase();
	}

	private static String remotePath(String protocol, String folder) {
		// A local path must be absolute, so X gets root in front, while the servers resolve it
		// under their own root. For example, ("1", "in") gives "/in/1/", and ("X", "in") gives
		// root + "/in/x/".
		return ("X".equals(protocol) ? root.getAbsolutePath() : "") + "/" + folder + "/" + dir(protocol) + "/";
	}

	private static void insert(String sql, Object... values) throws Exception {
		// Each insert uses its own connection and commits before closing, so the batch's own
		// connection sees it.
		Connection conn = TestDb.open();
		DbUtil.sqlAction(sql, new Vector<Object>(Arrays.asList(values)), conn);
		conn.commit();
		conn.close();
	}

	private static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	@Test
	public void ftpInFetchesTheMatchingFilesWithTheirOkFilesAndBacksUpOrDeletesThem() throws Exception {
		for (String p : PROTOCOLS) {
			File in = new File(root, "in/" + dir(p));
			// CARD_01 and CARD_02 have OK files, CARD_03 has none, and OTHER.TXT fails the
			// pattern.
			write(new File(in, "CARD_01.TXT"), "one " + p);
			write(new File(in, "CARD_01.TXT.OK"), "");
			write(new File(in, "CARD_02.TXT"), "two two " + p);
			write(new File(in, "CARD_02.TXT.OK"), "");
			write(new File(in, "CARD_03.TXT"), "no OK file");
			write(new File(in, "OTHER.TXT"), "other");
			new File(root, "in/bak" + dir(p)).mkdirs();
			// The Java "\\." becomes the SQL text \. and so a regex literal dot. OK_FLAG 1 with
			// SUB_FILE_NAME .OK pairs each data file with its OK file.
			insert("insert into TB_FILE_INFO (FILE_NAME, IN_OUT, FILE_NAME_PATTERN, LOCAL_PATH, OK_FLAG, SUB_FILE_NAME)"
					+ " values (?, 'I', 'CARD_.*\\.TXT', ?, '1', '.OK')", "IN" + p, "in/" + dir(p) + "/");
			// backed up (2) over X and SFTP, deleted (1) over FTP and FTPS
			insert("insert into TB_FTP_INFO (FILE_NAME, FTP_PROTOCOL, REMOTE_PATH, FTP_BACKUP_FLAG, FTP_BACKUP_PATH)"
					+ " values (?, ?, ?, ?, ?)", "IN" + p, p, remotePath(p, "in"), "X1".contains(p) ? "2" : "1", "bak" + dir(p));
		}
		// All four protocols are handled in one run, one TB_FTP_INFO row each.
		FtpIn.main(new String[] { "config/ftp/FtpIn/spring.xml" });
		for (String p : PROTOCOLS) {
			File local = new File(base, "temp/in/" + dir(p));
			// Only the two files with OK files, plus those OK files, are fetched.
			assertEquals(p, Arrays.asList("CARD_01.TXT", "CARD_01.TXT.OK", "CARD_02.TXT", "CARD_02.TXT.OK"),
					Arrays.asList(sorted(local.list())));
			assertEquals("two two " + p, FileUtils.readFileToString(new File(local, "CARD_02.TXT"), StandardCharsets.UTF_8));
			// The fetched files are gone from the remote folder, by backup or by deletion, and the
			// rest stay.
			assertEquals(p, Arrays.asList("CARD_03.TXT", "OTHER.TXT"), Arrays.asList(sorted(new File(root, "in/" + dir(p)).list())));
			String[] backup = sorted(new File(root, "in/bak" + dir(p)).list());
			// The backup folders hold the 4 fetched files for X and SFTP, and nothing for FTP and
			// FTPS.
			assertEquals(p, "X1".contains(p) ? 4 : 0, backup.length);
		}
	}

	/**
	 * Sorts in place, since File.list gives no fixed order. A missing folder yields null, and sort
	 * then throws NullPointerException.
	 */
	private static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}

	@Test
	public void ftpOutSendsTheOutctlFilesOfTheDayWithTheirOkFiles() throws Exception {
		for (String p : PROTOCOLS) {
			String name = "OUT" + p;
			insert("insert into TB_FILE_INFO (FILE_NAME, IN_OUT, FILE_NAME_PATTERN, LOCAL_PATH, OK_FLAG, SUB_FILE_NAME)"
					+ " values (?, 'O', 'OUT.*', ?, '1', '.OK')", name, "out/" + dir(p) + "/");
			insert("insert into TB_FTP_INFO (FILE_NAME, FTP_PROTOCOL, REMOTE_PATH, FTP_BACKUP_FLAG) values (?, ?, ?, '0')",
					name, p, remotePath(p, "out"));
			// _1 has WORK_FLAG 3 on the batch date, _2 has WORK_FLAG 1 on that date, and _3 has
			// WORK_FLAG 3 on the day before.
			for (String[] row : new String[][] { { "_1.TXT", "3", "20240102" }, { "_2.TXT", "1", "20240102" }, { "_3.TXT", "3", "20240101" } }) {
				write(new File(base, "temp/out/" + dir(p) + "/" + name + row[0]), "data of " + name + row[0]);
				write(new File(base, "temp/out/" + dir(p) + "/" + name + row[0] + ".OK"), "");
				insert("insert into TB_OUTCTL (FILE_NAME, FULL_FILE_NAME, MEM_ID, WORK_FLAG, SYS_DATE) values (?, ?, '12345678', ?, ?)",
						name, name + row[0], row[1], row[2]);
			}
		}
		FtpOut.main(new String[] { "config/ftp/FtpOut/spring.xml" });
		for (String p : PROTOCOLS) {
			File out = new File(root, "out/" + dir(p));
			// Only _1 and its OK file are sent, so both the flag and the date filter the rows.
			assertEquals(p, Arrays.asList("OUT" + p + "_1.TXT", "OUT" + p + "_1.TXT.OK"), Arrays.asList(sorted(out.list())));
			assertEquals("data of OUT" + p + "_1.TXT",
					FileUtils.readFileToString(new File(out, "OUT" + p + "_1.TXT"), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void filesOutCopiesTheOutctlFilesToTheOutgoingFolder() throws Exception {
		// Both Spring files run the same scenario through filesOut.
		filesOut("config/ftp/FilesOut/spring.xml");
	}

	@Test
	public void filesOutOf003CopiesTheOutctlFilesToTheOutgoingFolder() throws Exception {
		filesOut("config/batch/FilesOut/spring.xml");
	}

	@Test
	public void filesOutCopiesFromAWorkFolderWithBracketsInItsPath() throws Exception {
		String work = System.getProperty("batch.work.dir");
		// Adds a space and brackets to the work folder, and the finally block restores it for
		// later tests.
		System.setProperty("batch.work.dir", work + " (2)");
		try {
			insert("insert into TB_FILE_INFO (FILE_NAME, IN_OUT, FILE_NAME_PATTERN, LOCAL_PATH, OK_FLAG) values ('FOUT2', 'O', 'FOUT2.*', 'fout2/', '0')");
			write(new File(base, "work (2)/fout2/FOUT2_A.TXT"), "hello");
			// FILE_SIZE 5 matches the five bytes of "hello".
			insert("insert into TB_OUTCTL (FILE_NAME, FULL_FILE_NAME, MEM_ID, FILE_SIZE, WORK_FLAG) values ('FOUT2', 'FOUT2_A.TXT', '12345678', 5, '1')");
			FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("config/ftp/FilesOut/spring.xml");
			((AbstractBatchBasic) context.getBean("filesOut")).run(new String[] { "config/ftp/FilesOut/spring.xml" });
			context.close();
		} finally {
			System.setProperty("batch.work.dir", work);
		}
		assertEquals("hello", FileUtils.readFileToString(new File(base, "temp/fout2/FOUT2_A.TXT"), StandardCharsets.UTF_8));
		Connection conn = TestDb.open();
		// A copied file's row ends with WORK_FLAG 3.
		assertEquals("[[3]]", DbUtil.select("select WORK_FLAG from TB_OUTCTL", conn).toString());
		conn.close();
	}

	private void filesOut(String springXml) throws Exception {
		// Two tests share temp/fout, so it is cleared before each copy.
		FileUtils.deleteQuietly(new File(base, "temp/fout"));
		insert("insert into TB_FILE_INFO (FILE_NAME, IN_OUT, FILE_NAME_PATTERN, LOCAL_PATH, OK_FLAG, SUB_FILE_NAME)"
				+ " values ('FOUT', 'O', 'FOUT.*', 'fout/00000000/', '1', '.OK')");
		// The source and destination folders use MEM_ID 12345678 in place of LOCAL_PATH's 00000000
		// segment.
		write(new File(base, "work/fout/12345678/FOUT_A.TXT"), "hello");
		write(new File(base, "work/fout/12345678/FOUT_C.TXT"), "short");
		// A is there, B is missing, C is of another size than FILE_SIZE
		for (Object[] row : new Object[][] { { "FOUT_A.TXT", 5 }, { "FOUT_B.TXT", 5 }, { "FOUT_C.TXT", 9 } }) {
			insert("insert into TB_OUTCTL (FILE_NAME, FULL_FILE_NAME, MEM_ID, FILE_SIZE, WORK_FLAG) values ('FOUT', ?, '12345678', ?, '1')",
					row[0], row[1]);
		}
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(springXml);
		((AbstractBatchBasic) context.getBean("filesOut")).run(new String[] { springXml });
		context.close();
		File dest = new File(base, "temp/fout/12345678");
		// Only A, with its OK file, is copied.
		assertEquals(Arrays.asList("FOUT_A.TXT", "FOUT_A.TXT.OK"), Arrays.asList(sorted(dest.list())));
		Connection conn = TestDb.open();
		Vector rows = DbUtil.select("select FULL_FILE_NAME, WORK_FLAG from TB_OUTCTL order by FULL_FILE_NAME", conn);
		conn.close();
		// The copied A gets 3, while the missing B and the wrong-sized C both get 9.
		assertEquals("[[FOUT_A.TXT, 3], [FOUT_B.TXT, 9], [FOUT_C.TXT, 9]]", rows.toString());
	}
}
