/*
 * Reads a whole file into memory as bytes and rethrows any IOException as UncheckedIOException, so
 * callers need no throws clause.
 */
package tw.com.jaltetix.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ReadUtil {

	public static byte[] readFile(String fileName) {
		try {
			return Files.readAllBytes(Paths.get(fileName));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
