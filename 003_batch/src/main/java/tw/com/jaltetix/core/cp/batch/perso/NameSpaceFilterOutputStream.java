package tw.com.jaltetix.core.cp.batch.perso;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在輸出到檔案時，去除多餘的namespace資訊
 */
public class NameSpaceFilterOutputStream extends FileOutputStream {
	
	/**
	 * Set when a chunk ends in "<" or "</". The next chunk then loses everything up to its first
	 * colon, the rest of the split prefix.
	 */
	private boolean lastLineEndWithTag = false;
	
	protected NameSpaceFilterOutputStream(String name) throws FileNotFoundException {
		super(name);
	}

	@Override
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		String temp = new String(b, off, len);
		if(this.lastLineEndWithTag){
			temp = temp.replaceFirst("^.*?:", "");
			this.lastLineEndWithTag = false;
		}
		temp = temp.replaceFirst(" xmlns:.*=\".*\"", "").replaceAll("</.*:", "</").replaceAll("<.*?:", "<");
		if(temp.endsWith("<") || temp.endsWith("</")){
			this.lastLineEndWithTag = true;
		}
		// Bytes written can be fewer than len. The default charset is used for both decoding and
		// encoding.
		super.write(temp.getBytes());
	}

}
