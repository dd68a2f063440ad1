/*
 * Packs an ISO 8583 0200 request with a BER-TLV field 48 through a pooled TCPPackager, then
 * unpacks the bytes again and checks each field. A second test checks that bytes that cannot be
 * unpacked come back as a Context carrying the unpack-error rcode rather than as an exception.
 */
package tw.com.jaltetix.online.packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.jpos.iso.ISOUtil;
import org.junit.Test;

import tw.com.jaltetix.core.cp.online.iso.field.TLVBinaryField;
import tw.com.jaltetix.iso.Bitmap2PackagerPoolableObjectFactory;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;

public class TCPPackagerTest {

	/**
	 * The pool is set before init is called.
	 */
	static TCPPackager packager() {
		TCPPackager p = new TCPPackager();
		p.setPool(new GenericObjectPool(new Bitmap2PackagerPoolableObjectFactory("config/loyalty/isoconfig.xml")));
		p.init();
		return p;
	}

	@Test
	public void roundTripWithTlv() {
		TCPPackager p = packager();
		Context ctx = new Context();
		ctx.getIsoMsg().setMTI("0200");
		ctx.getIsoMsg().set(3, "888888");
		ctx.getIsoMsg().set(41, "81000001");
		BerTLV tlv = new BerTLV();
		tlv.addHexStr(0xFF21, "7617");
		tlv.addHexStr(0xFF25, "168100000000000001");
		// Field 48 carries the packed bytes of two TLV tags, and getBerTlv reads each one back by
		// its tag.
		ctx.getIsoMsg().set(48, tlv.pack());
		byte[] raw = p.pack(ctx);
		// BCD MTI, bitmap, then field 3 in BCD
		assertEquals("0200", ISOUtil.hexString(raw, 0, 2));

		// The first argument is a five-byte prefix given as hex.
		Context back = p.unpack(ISOUtil.hex2byte("6000000000"), raw);
		assertEquals("0200", back.getIsoMsg().getMTI());
		assertEquals(888888, back.getIsoMsg().getInt(3));
		assertEquals("81000001", back.getIsoMsg().getString(41));
		BerTLV f48 = ((TLVBinaryField) back.getIsoMsg().getComponent(48)).getBerTlv();
		assertEquals("7617", f48.getHexStr(0xFF21));
		assertEquals("168100000000000001", f48.getHexStr(0xFF25));
	}

	@Test
	public void garbageGetsUnpackErrorRcode() {
		// Only three bytes, 02 00 FF, are given, with a null first argument.
		Context back = packager().unpack(null, ISOUtil.hex2byte("0200FF"));
		assertTrue(back.getRcodeUnpackError().equals(back.getRcode()));
	}
}
