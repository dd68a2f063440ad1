package tw.com.jaltetix.core.cp.batch.dailyjob;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

import tw.com.jaltetix.core.cp.batch.impfiles.ImpRun;

/**
 * DailyJob as its user starts it, in a folder holding config/ and runbatch.xml and a res whose
 * item FILESOUT is enabled and HOUSEKEEP is not: only the FILESOUT key's target (FilesOut) runs.
 */
public class DailyJobTest {

	@Test(timeout = 300000)
	public void runsTheTargetsOfTheEnabledItemsOnly() throws Exception {
		File dir = Files.createTempDirectory("dailyjob").toFile();
		Files.createSymbolicLink(new File(dir, "config").toPath(), new File("config").getAbsoluteFile().toPath());
		Files.createSymbolicLink(new File(dir, "runbatch.xml").toPath(), new File("runbatch.xml").getAbsoluteFile().toPath());
		Files.write(new File(dir, "res").toPath(), ("<resource><function>"
				+ "<item forWho=\"B\" name=\"FILESOUT\" isEnable=\"Y\" isLms=\"Y\" isSvc=\"N\"/>"
				+ "<item forWho=\"B\" name=\"HOUSEKEEP\" isEnable=\"N\" isLms=\"Y\" isSvc=\"N\"/>"
				+ "<item forWho=\"O\" name=\"IMPORT\" isEnable=\"Y\" isLms=\"Y\" isSvc=\"N\"/>"
				+ "</function></resource>").getBytes(StandardCharsets.UTF_8));
		String url = ImpRun.fileDb(dir);
		ImpRun.java(dir, new File(dir, "out.txt"), url, DailyJob.class.getName());
		try (Connection conn = DriverManager.getConnection(url, "sa", "")) {
			assertEquals("DailyJob|0000,FilesOut|0000", ImpRun.value(conn, "select PROGRAM_NAME, RCODE from TB_BATCH_RESULT order by 1"));
		}
	}
}
