/*
 * Sends one parameters download through the Mediator while the StatisticWriter bean writes to a
 * temporary file, then checks that file. The file is read only after the writer is stopped and
 * shut down.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import tw.com.jaltetix.core.cp.online.OnlineExample;
import tw.com.jaltetix.core.cp.online.TerminalExample;
import tw.com.jaltetix.online.DefMain;

/**
 * The server's StatisticWriter: after its header, a timing line for each transaction handled.
 */
public class LMSStatisticWriterTest {

	@Test
	public void timingLineForEachTransaction() throws Exception {
		TerminalExample.seed();
		LMSStatisticWriter writer = (LMSStatisticWriter) DefMain.getBean("StatisticWriter");
		File file = File.createTempFile("statistic", ".log");
		file.deleteOnExit();
		writer.setFileName(file.getPath());
		writer.initService();
		writer.startService();
		try {
			OnlineExample.send("ParametersDownload.xml");
		} finally {
			// The finally stops the writer even when the send throws, so it is never left running
			// on the temporary file.
			writer.stopService();
			writer.shutdownService();
		}
		List<String> lines = Files.readAllLines(file.toPath());
		// Four lines: the header lines, including the column titles checked at index 1, and one
		// timing line for the single transaction.
		assertEquals(4, lines.size());
		assertTrue(lines.get(1).startsWith("Queue    Txn      Exec"));
		// The line must have six eight-digit fields, each followed by a comma, then a fixed text;
		// the line itself is the failure message.
		assertTrue(lines.get(3), lines.get(3).matches("(\\d{8},){6}080010000001000301"));
	}
}
