/*
 * Packs a directory tree into a zip file and unpacks a zip file into a directory, streaming each
 * file's bytes through IOUtils.copy. ZipFolder walks the tree recursively through addFolder, which
 * adds one entry per regular file. unzipFilesToDir reads the entries in archive order and writes
 * each one under the target directory.
 */
package tw.com.jaltetix.core.cp.common.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import tw.com.jaltetix.util.ReleaseResource;

/**
 * zip 壓縮與解壓縮
 */
public class ZipUtil {

	/**
	 * 將 srcFolder 下所有檔案 (含子目錄) 壓縮為 zipFile，項目名稱為 basePath 加上相對於 srcFolder 的路徑
	 */
	public static void ZipFolder(String zipFile, String srcFolder, String basePath) throws IOException {
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			// A null basePath becomes empty so top-level names get no leading slash: basePath
			// "out" and file a/b.txt give "out/a/b.txt", while null gives "a/b.txt".
			addFolder(zos, new File(srcFolder), basePath == null ? "" : basePath);
		} finally {
			ReleaseResource.releaseIO(zos);
		}
	}

	private static void addFolder(ZipOutputStream zos, File folder, String path) throws IOException {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Entry names use "/" whatever the platform separator is. Directories get no entry of
			// their own, so an empty directory is not kept.
			String name = path.length() == 0 ? files[i].getName() : path + "/" + files[i].getName();
			if (files[i].isDirectory()) {
				addFolder(zos, files[i], name);
			} else {
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(files[i].lastModified());
				zos.putNextEntry(entry);
				InputStream in = new FileInputStream(files[i]);
				try {
					IOUtils.copy(in, zos);
				} finally {
					ReleaseResource.releaseIO(in);
				}
				zos.closeEntry();
			}
		}
	}

	/**
	 * 將 zipFile 解壓縮到 dir (保留項目的相對路徑)
	 */
	public static void unzipFilesToDir(String zipFile, String dir) throws IOException {
		File destDir = new File(dir);
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				String destPath = destDir.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// Appending the separator stops a sibling such as /tmp/out2 from passing as
				// /tmp/out. An entry named ../x resolves outside the target and aborts the whole
				// unzip.
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					FileUtils.forceMkdir(file);
					continue;
				}
				FileUtils.forceMkdir(file.getParentFile());
				OutputStream out = new FileOutputStream(file);
				try {
					IOUtils.copy(zis, out);
				} finally {
					ReleaseResource.releaseIO(out);
				}
			}
		} finally {
			ReleaseResource.releaseIO(zis);
		}
	}
}
