/*
 * Checks how BerTLV packs, parses and edits tag-length-value data: the wire form of tags and
 * lengths, replacing versus appending a tag, copying and deleting by tag, and the null that
 * createInstance gives for malformed input.
 */
package tw.com.jaltetix.iso.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jpos.iso.ISOUtil;
import org.junit.Test;

public class BerTLVTest {

	@Test
	public void packAndParseTagsAndLengths() {
		BerTLV tlv = new BerTLV();
		tlv.addHexStr(0xFF21, "7607");
		// 200 is over 127, so its length takes the long form: 81 followed by C8, which is 200.
		tlv.add(0xC1, new byte[200]);
		byte[] raw = tlv.pack();
		// two-byte tag, one-byte length; one-byte tag, 0x81 and one length byte
		assertEquals("FF21027607C181C8", ISOUtil.hexString(raw, 0, 8));
		BerTLV back = BerTLV.createInstance(raw);
		assertEquals(2, back.size());
		assertEquals(7607, back.getNum(0xFF21));
		assertEquals(200, back.getValue(0xC1).length);
		assertArrayEquals(raw, back.pack());
	}

	@Test
	public void addReplacesAppendKeepsBoth() {
		BerTLV tlv = BerTLV.createInstance(ISOUtil.hex2byte("FF21027607FF2C023030"));
		tlv.addHexStr(0xFF21, "7608");
		// append keeps the earlier FF2C, and the bytes of "01" are 30 31.
		tlv.append(0xFF2C, "01".getBytes());
		assertEquals("BerTLV:FF21=7608,FF2C=3030,FF2C=3031", tlv.toString());
		// copyByTag gives null when no tag matches, not an empty copy.
		assertNull(tlv.copyByTag(new int[] { 0xFF22 }));
		assertEquals(1, tlv.copyByTag(new int[] { 0xFF21 }).size());
		tlv.delByTag(0xFF2C);
		assertEquals(-1, tlv.findIndex(0xFF2C));
	}

	@Test
	public void badDataGivesNull() {
		// the length says 3 bytes, only 2 follow
		assertNull(BerTLV.createInstance(ISOUtil.hex2byte("FF21037607")));
		// A lone tag byte with no length is also malformed.
		assertNull(BerTLV.createInstance(ISOUtil.hex2byte("FF")));
	}
}
