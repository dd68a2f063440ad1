/*
 * Checks file-transfer rules on plain files in the JUnit temporary folder. One part is which
 * listed files FileFilterImpl keeps for each form of SUB_FILE_NAME. The other is how
 * OKFileTransport, LocalFileSizeValidator, RemoteFileNotExistValidator and RemoteFileSizeValidator
 * act when wrapped around UploadStrategy and DownloadStrategy. Transfers use protocol "X", with
 * the remote path pointing at a folder under the temporary root, and every outcome is checked on
 * the files there. A rejected transfer shows up as an exception, and the test matches part of its
 * message.
 */
package tw.com.jaltetix.core.ftp.batch.framework.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy.DownloadStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy.FileFilterImpl;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy.OKFileTransport;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.strategy.UploadStrategy;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.validation.LocalFileSizeValidator;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.validation.RemoteFileNotExistValidator;
import tw.com.jaltetix.core.ftp.batch.framework.ftp.validation.RemoteFileSizeValidator;
import tw.com.jaltetix.service.db.info.TbFileInfoInfo;
import tw.com.jaltetix.service.db.info.TbFtpInfoInfo;

/**
 * The OK-file filter's three SUB_FILE_NAME forms and the validators that reject a transfer.
 */
public class TransferRulesTest {

	/**
	 * Each test gets a fresh folder, which is deleted after the test, so remote files from one
	 * test never leak into another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds listing entries as the filter receives them: each has only a name and the shared
	 * SUB_FILE_NAME.
	 */
	private static List<TransferFileInfo> files(String subFileName, String... names) {
		List<TransferFileInfo> files = new ArrayList<TransferFileInfo>();
		for (String name : names) {
			TransferFileInfo info = new TransferFileInfo();
			info.setName(name);
			info.setSubFileName(subFileName);
			files.add(info);
		}
		return files;
	}

	/**
	 * Joins the kept names with single spaces in list order, so one assertEquals checks both which
	 * files survive and their order; an empty list gives "".
	 */
	private static String names(List<TransferFileInfo> files) {
		StringBuilder names = new StringBuilder();
		for (TransferFileInfo info : files) {
			names.append(info.getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void theFilterKeepsTheFilesThatHaveAnOkFile() {
		FileFilterImpl filter = new FileFilterImpl();
		// appended, extension swapped, inserted after the first part
		assertEquals("A.TXT", names(filter.filter(files(".OK", "A.TXT", "A.TXT.OK", "B.TXT"))));
		// With "/.OK", the OK file of A.TXT is A.OK.
		assertEquals("A.TXT", names(filter.filter(files("/.OK", "A.TXT", "A.OK", "B.TXT"))));
		// With "RPT/OK", OK goes right after RPT: RPT_01.TXT needs RPTOK_01.TXT, which is listed,
		// while RPTOK_02.TXT is missing for RPT_02.TXT.
		assertEquals("RPT_01.TXT", names(filter.filter(files("RPT/OK", "RPT_01.TXT", "RPTOK_01.TXT", "RPT_02.TXT"))));
	}

	@Test
	public void aFileWithoutExtensionIsSentAndFoundWithItsOkFile() throws Exception {
		File local = folder.newFolder("local");
		FileUtils.writeStringToFile(new File(local, "DATA"), "12345", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(local, "DATA.OK"), "", StandardCharsets.UTF_8);
		TbFtpInfoInfo ftpInfo = new TbFtpInfoInfo();
		ftpInfo.setFtpProtocol("X");
		TbFileInfoInfo fileInfo = new TbFileInfoInfo();
		fileInfo.setOkFlag("1");
		// Size 5 matches the five bytes written. The remote folder is not created beforehand, so
		// the upload itself must create it for the check below to pass.
		TransferFileInfo data = local(folder.getRoot() + "/remote/", local + "/", "DATA", 5);
		data.setSubFileName("/.OK");
		new OKFileTransport(new UploadStrategy()).transfer(ftpInfo, fileInfo, null, data);
		assertTrue(new File(folder.getRoot(), "remote/DATA.OK").isFile());
		// The same "/.OK" rule applied to a remote listing keeps DATA: a name without an extension
		// gets .OK appended.
		assertEquals("DATA", names(new FileFilterImpl().filter(files("/.OK", "DATA", "DATA.OK", "OTHER"))));
	}

	private TransferFileInfo local(String remote, String local, String name, long size) {
		TransferFileInfo info = new TransferFileInfo();
		info.setRemotePath(remote);
		info.setLocalPath(local);
		info.setName(name);
		info.setSize(size);
		return info;
	}

	@Test
	public void aDownloadOfAnotherSizeThanListedIsRejected() throws Exception {
		File remote = folder.newFolder("remote");
		FileUtils.writeStringToFile(new File(remote, "A.TXT"), "12345", StandardCharsets.UTF_8);
		TbFtpInfoInfo ftpInfo = new TbFtpInfoInfo();
		ftpInfo.setFtpProtocol("X");
		String local = folder.getRoot() + "/local/";
		LocalFileSizeValidator validator = new LocalFileSizeValidator(new DownloadStrategy());
		// The listed size of 5 equals the five bytes on the remote side, so this download passes
		// and writes into the local path.
		validator.transfer(ftpInfo, new TbFileInfoInfo(), null, local(remote + "/", local, "A.TXT", 5));
		try {
			// The same file listed as 4 bytes: the downloaded length differs from the listed size,
			// so the validator throws.
			validator.transfer(ftpInfo, new TbFileInfoInfo(), null, local(remote + "/", local, "A.TXT", 4));
			fail("a file of 5 bytes listed as 4 passed");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("size of downloaded file"));
		}
	}

	@Test
	public void anUploadOverAnExistingRemoteFileIsRejectedAndANewOneIsSizeChecked() throws Exception {
		File local = folder.newFolder("local");
		FileUtils.writeStringToFile(new File(local, "A.TXT"), "12345", StandardCharsets.UTF_8);
		TbFtpInfoInfo ftpInfo = new TbFtpInfoInfo();
		ftpInfo.setFtpProtocol("X");
		// The size check is outermost; it wraps the existence check, which wraps the plain upload.
		TransferStrategy upload = new RemoteFileSizeValidator(new RemoteFileNotExistValidator(new UploadStrategy()));
		String remote = folder.getRoot() + "/remote/";
		// First upload: A.TXT is not yet in the remote folder, so it goes through and arrives with
		// its five bytes.
		upload.transfer(ftpInfo, new TbFileInfoInfo(), null, local(remote, local + "/", "A.TXT", 5));
		assertEquals(5, new File(remote, "A.TXT").length());
		try {
			// Second upload of the same name: the existence check throws with "already exist" in
			// its message.
			upload.transfer(ftpInfo, new TbFileInfoInfo(), null, local(remote, local + "/", "A.TXT", 5));
			fail("an existing remote file was overwritten");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("already exist"));
		}
	}
}
