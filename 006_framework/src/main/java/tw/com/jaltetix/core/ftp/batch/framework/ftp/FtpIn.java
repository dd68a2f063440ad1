/*
 * Command-line entry for the inbound batch. It loads a Spring XML context from the file named by
 * the first argument, takes bean "ftpIn" as a FileTransferProcessor, sets its batch date and runs
 * it.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.util.date.DateUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * ftp_in batch process entrance
 */
public class FtpIn {

	/** The logger. */
	private static Logger log = Logger.getLogger(FtpIn.class);

	/**
	 * Main entrance.
	 * 
	 * @param args
	 *            the args
	 */
	public static void main(String[] args) {
		// args[0] is required, so running with no arguments throws ArrayIndexOutOfBoundsException.
		String springConfigPath = FilenameUtils.normalize(FilenameUtils
				.separatorsToSystem(args[0]));

		File f = new File(springConfigPath);
		if (f.exists() && f.isFile()) {
			// The system property "date" overrides the batch date; when it is absent or empty, the
			// first eight characters of today's date string are used.
			String batchDate = System.getProperty("date");
			if (StringUtil.isEmpty(batchDate)) {
				batchDate = DateUtil.getTodayString().substring(0, 8);
			}
			FileTransferProcessor process = (FileTransferProcessor) new FileSystemXmlApplicationContext(springConfigPath).getBean("ftpIn");
			process.setBatchDate(batchDate);
			process.run(null);
		} else {
			// A missing path or a directory only logs an error, so nothing runs and main returns
			// normally.
			log.error(springConfigPath + " is not exist. ");
		}
	}
}
