package tw.com.jaltetix.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ReadUtil {

	public static byte[] readFile(String fileName) throws IOException {
		return Files.readAllBytes(Paths.get(fileName));
	}
}
