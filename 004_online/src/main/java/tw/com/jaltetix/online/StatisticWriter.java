/*
 * Keeps a PrintWriter on a statistics file for subclasses to write records through. The Mediator
 * calls writeRecord only while the state is 2, so initService must open the file first. The file
 * is opened for appending, so each init writes the header again after the earlier contents.
 */
package tw.com.jaltetix.online;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

/**
 * Writes one line per processed transaction to fileName, after the header, from the Mediator.
 */
public abstract class StatisticWriter implements IService {

	private static final Logger logger = Logger.getLogger(StatisticWriter.class);

	private String header = "";
	private String fileName = "log/statistic.log";
	private PrintWriter printWriter;
	private volatile int state = -1;

	public abstract void writeRecord(Context ctx);

	/**
	 * Opens the file for appending and writes the header.
	 */
	public void initService() {
		try {
			File file = new File(fileName);
			// getParentFile is null for a bare file name such as statistic.log, which needs no
			// folder made.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			printWriter = new PrintWriter(new FileWriter(file, true));
			printWriter.print(header);
			printWriter.flush();
			// When the file cannot be opened, the state is not set to 1 and printWriter keeps its
			// earlier value, which is null on the first call.
			state = 1;
		} catch (IOException e) {
			logger.error("cannot open " + fileName, e);
		}
	}

	public void startService() {
		state = 2;
	}

	public void stopService() {
		state = 3;
		if (printWriter != null) {
			printWriter.flush();
		}
	}

	public void shutdownService() {
		state = 4;
		if (printWriter != null) {
			printWriter.close();
		}
	}

	public String getServiceName() {
		return "statistic";
	}

	public int getServiceState() {
		return state;
	}

	public void setServiceState(int state) {
		this.state = state;
	}

	public PrintWriter getPrintWriter() {
		return printWriter;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
