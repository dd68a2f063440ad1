/*
 * Writes to a file while stripping XML namespace declarations and tag prefixes from the bytes that
 * pass through. Each write decodes the bytes with the platform default charset, applies regex
 * replacements and re-encodes the text with the same charset. Two pieces of state carry over
 * between writes. Bytes of a character split across calls wait undecoded in pending. A flag notes
 * a chunk that ended right after '<' or '</', so that the prefix at the start of the next chunk is
 * removed.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * 在輸出到檔案時，去除多餘的namespace資訊
 */
public class NameSpaceFilterOutputStream extends FileOutputStream {
	
	private boolean lastLineEndWithTag = false;
	
	private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	
	/**
	 * Starts empty; after each write it holds only the undecoded tail left by the decoder.
	 */
	private ByteBuffer pending = ByteBuffer.allocate(0);
	
	protected NameSpaceFilterOutputStream(String name) throws FileNotFoundException {
		super(name);
	}

	@Override
	public void write(byte[] b) throws IOException {
		// Routes through the three-argument write so whole-array writes are filtered too.
		this.write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		ByteBuffer in = ByteBuffer.allocate(this.pending.remaining() + len);
		in.put(this.pending).put(b, off, len).flip();
		CharBuffer out = CharBuffer.allocate((int) (in.remaining() * this.decoder.maxCharsPerByte()) + 1);
		// With endOfInput false, the decoder stops before an incomplete multi-byte sequence at the
		// end and leaves it in 'in' instead of replacing it.
		this.decoder.decode(in, out, false);
		this.pending = in;
		out.flip();
		String temp = out.toString();
		if(this.lastLineEndWithTag){
			// Removes everything up to the first colon: after a chunk ending in '<', a chunk
			// starting 'ns2:Card>' becomes 'Card>'.
			temp = temp.replaceFirst("^.*?:", "");
			this.lastLineEndWithTag = false;
		}
		// Example: '<ns2:Card xmlns:ns2="urn:a">' becomes '<Card>', and '</ns2:Card>' becomes
		// '</Card>'.
		temp = temp.replaceAll(" xmlns:[^=\\s]*=\"[^\"]*\"", "").replaceAll("</[^<>:\\s]*:", "</").replaceAll("<[^<>:\\s]*:", "<");
		if(temp.endsWith("<") || temp.endsWith("</")){
			this.lastLineEndWithTag = true;
		}
		super.write(temp.getBytes());
	}

}
