/*
 * Builds test transaction contexts from XML files under testdata/<application name> or from TCP
 * hex strings, then fills trace field 11 and the TLV data in field 48. It also runs SQL through
 * the DataSource bean with one connection per call. It turns a finished LMS transaction into a
 * void, refund or reversal by clearing its state and refilling trace and invoice. Beans come from
 * DefMain, and trace numbers come from the shared "Simulator" sequence.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.sql.DataSource;

import org.jpos.iso.packager.XMLPackager;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.EmptyContextSender;
import tw.com.jaltetix.online.IContextSender;
import tw.com.jaltetix.online.packager.TCPPackager;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.DisposeUtil;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.ISOUtil;
import tw.com.jaltetix.util.ReadUtil;
import tw.com.jaltetix.util.Sequencer;

public class UnitTestUtil {

	public static String getTestDataDir() {
		return TestDataDir;
	}

	private static String TestDataDir = "testdata";

	public static void fillTrace(Context ctx) {
		// Draws the next 6-character value from the "Simulator" sequence, the same one autoFill
		// uses, and overwrites any field 11 already set.
		String f11 = Sequencer.getString("Simulator", 6);
		ctx.getIsoMsg().set(11, f11);
	}

	/**
	 * fill lms invoice number. (for testing)
	 * 
	 * @param ctx
	 */
	public static void fillLMSInvoiceNo(Context ctx) {
		// The invoice number is the current date-time followed by two random digits, added under
		// tag 0xff2f; the cast requires an LMSContext.
		String invNo = ISODate.getDateTime(new Date())
				+ ISOUtil.getRdmNum(2);

		((LMSContext) ctx).getLMSMsg().addHexStr(0xff2f, invNo);
	}

	/**
	 * auto fill field 48, field 11.
	 * 
	 * @param ctx
	 */
	public static void autoFill(Context ctx) {
		// Keeps an existing trace, unlike fillTrace, which always replaces it.
		if (!ctx.getIsoMsg().hasField(11)) {
			String f11 = Sequencer.getString("Simulator", 6);
			ctx.getIsoMsg().set(11, f11);
		}

		// Fields 48, 58, 61, 62 and 63 are read as hex text and joined in that order, with a
		// missing field adding nothing; the result must decode as one BER-TLV sequence. Only field
		// 48 is rewritten, so the other four fields keep their values.
		StringBuffer strb = new StringBuffer();
		String f48 = ctx.getIsoMsg().getString(48);
		strb.append(f48 != null ? f48 : "");
		String f58 = ctx.getIsoMsg().getString(58);
		strb.append(f58 != null ? f58 : "");
		String f61 = ctx.getIsoMsg().getString(61);
		strb.append(f61 != null ? f61 : "");
		String f62 = ctx.getIsoMsg().getString(62);
		strb.append(f62 != null ? f62 : "");
		String f63 = ctx.getIsoMsg().getString(63);
		strb.append(f63 != null ? f63 : "");

		// When all five fields are empty, field 48 stays unset and no tags are added.
		if (strb.length() > 0) {
			// 重新create f48
			BerTLV tlv = BerTLV.createInstance(ISOUtil.hex2byte(strb.toString()));

			// invoice number
			if (tlv.findIndex(0xff2f) == -1) {
				tlv.addHexStr(0xff2f, ISODate.getDateTime(new Date()) + ISOUtil.getRdmNum(2));
			}
			// 處理日期時間
			if (tlv.findIndex(0xFF29) == -1) {
				tlv.addHexStr(0xff29, ISODate.formatDate(new Date(), "yyyyMMddHHmmss"));
			}

			ctx.getIsoMsg().set(48, tlv.pack());
		}

	}

	/**
	 * Reads testdata/<application name>/<fname> into a clone of the given context, so the packager
	 * and fields are set on the clone. The raw data kept is the XML text, not a TCP hex dump.
	 */
	public static Context readToContext(String fname, Context ctx) throws Exception {
		String inputFile = UnitTestUtil.getTestDataDir() + File.separator + DefMain.getApName()
				+ File.separator + fname;
		byte[] b = ReadUtil.readFile(inputFile);

	
		XMLPackager pkger = new XMLPackager();
		Context retCtx = (Context) ctx.clone();
		retCtx.getIsoMsg().setPackager(pkger);
		retCtx.getIsoMsg().unpack(b);
		retCtx.setTimeTxInit(new Date());
		retCtx.setRawData(new String(b));

		autoFill(retCtx);

		return retCtx;
	}

	/**
	 * 讀取一個ISOMsg XML String, 傳回一個ISOContext物件。
	 * 
	 * @param name
	 *            ISOMsg切成字串檔名稱 ex. "0200.txt";
	 * @return Contex
	 */
	public static LMSContext readToContext(String name) throws Exception {
		
		String inputFile = UnitTestUtil.getTestDataDir() + File.separator + DefMain.getApName()
				+ File.separator + name;
		
		byte[] b = ReadUtil.readFile(inputFile);
		

		XMLPackager pkger = new XMLPackager();

		LMSContext ctx = (LMSContext) ((LMSContext) DefMain.getBean("Context")).clone();
		ctx.getIsoMsg().setPackager(pkger);
		ctx.getIsoMsg().unpack(b);
		ctx.setTimeTxInit(new Date());

		// The message is packed before autoFill, so the stored raw hex matches the file as read,
		// without the trace or tags that autoFill adds.
		TCPPackager tcpPkger = (TCPPackager) DefMain.getBean("TCPPackager");
		byte[] tcpRaw = tcpPkger.pack(ctx);
		String tcpRawHex = ISOUtil.hexString(tcpRaw);
		ctx.setRawData(tcpRawHex);

		autoFill(ctx);
		return ctx;
	}

	/**
	 * 讀取一個TCP ISOMsg HEX String, 傳回一個ISOContext物件。
	 * 
	 * @param hexRawData
	 *            TCP ISOMsg HEX String
	 * @return Context
	 */
	public static Context readHexRawToContext(String hexRawData) throws Exception {
		// The hex is decoded only for the packager; the original hex string is what gets stored as
		// raw data.
		byte[] raw = ISOUtil.hex2byte(hexRawData);

		TCPPackager pkger = (TCPPackager) DefMain.getBean("TCPPackager");
		Context ctx = pkger.unpack(null, raw);
		ctx.setTimeTxInit(new Date());
		ctx.setRawData(hexRawData);

		autoFill(ctx);
		return ctx;
	}

	/**
	 * 執行一個SQL sql、
	 * 
	 * @param sql
	 *            SQL String
	 * 
	 */
	public static SqlResult execSql(String sql) throws SQLException {
		// If getting the connection, running the SQL or committing fails, the exception propagates
		// without a commit, and the finally block still closes the connection.
		SqlResult sr = null;
		Connection conn = null;
		try {
			DataSource ds = (DataSource) DefMain.getBean("DataSource");
			conn = ds.getConnection();

			sr = DbUtil.sqlAction(sql, conn);
			conn.commit();

		} finally {
			DisposeUtil.close(conn);
		}

		return sr;
	}

	/**
	 * 執行一個SELECT sql、
	 * 
	 * @param sql
	 *            SQL String
	 * 
	 */
	public static Vector select(String sql) throws SQLException {
		// Same connection pattern as execSql: one connection per call, committed after the select
		// and closed in finally.
		Vector vec = null;
		Connection conn = null;
		try {
			DataSource ds = (DataSource) DefMain.getBean("DataSource");
			conn = ds.getConnection();

			vec = DbUtil.select(sql, conn);
			conn.commit();

		} finally {
			DisposeUtil.close(conn);
		}

		return vec;
	}

	/**
	 * 取得連線後續動作
	 * 
	 * @return 連線後續動作
	 */
	private static IContextSender ctxSender = new EmptyContextSender();

	/**
	 * Every caller gets the same EmptyContextSender instance, created when the class loads.
	 */
	public static IContextSender getContextSender() {
		return ctxSender;
	}

	/**
	 * 產生一個冲銷或取消冲銷交易的ctx物件, 會自動填入trace.
	 * 
	 * @param ctx
	 *            原交易context
	 * @param isVoid
	 *            true=沖銷交易(Void) false=取消沖銷交易(Refund)
	 * @return 沖銷或取消沖銷交易的ctx物件
	 */
	public static LMSContext makeVoidRefundCtx(LMSContext ctx, boolean isVoid) {
		// Changes and returns the given context rather than a copy. The 0xff2f and 0xff2b tags and
		// the pcode are read first, because cleanCtx later sets the pcode to null.
		BerTLV tlv = ctx.getLMSMsg();
		// 取得原交易資料
		String invoNo = tlv.getHexStr(0xff2f);
		String amt = tlv.getHexStr(0xff2b);
		// Void: pcode+1, Refund: pcode-1
		int pcode = Integer.parseInt(ctx.getLmsPcode());
		// Example: pcode "100" gives 0xff21 "101" for a void and "99" for a refund. Parsing drops
		// leading zeros, so "0100" also gives "101".
		tlv.addHexStr(0xff21, String.valueOf(isVoid ? (pcode + 1) : (pcode - 1)));

		// 產生原交易資料
		StringBuffer strb = new StringBuffer();
		// 0xff34 is built as MTI, original pcode, amount left-padded with '0' to 10 characters,
		// then the old invoice. For example, MTI "0200", pcode 100 and amount "500" begin it with
		// "0200100" + "0000000500".
		strb.append(ctx.getIsoMsg().getMTI());
		strb.append(String.valueOf(pcode));
		strb.append(ISOUtil.padLeft((amt == null ? "" : amt), 10, '0'));
		strb.append(invoNo);
		tlv.addHexStr(0xff34, strb.toString());

		// 刪除old invoice no.
		tlv.delByTag(0xff2f);

		// clean context
		cleanCtx(ctx);
		ctx.setTimeTxInit(new Date());

		// fill trace, invoice
		fillTrace(ctx);
		// The old 0xff2f was deleted first, so the new invoice number is the only one, and field
		// 11 gets a fresh trace.
		fillLMSInvoiceNo(ctx);

		return ctx;
	}
	/**
	 * 產生一個Reversal交易的ctx物件, 會將MTI 400
	 * 
	 * @param ctx
	 *            原交易context
	 * @return Reversal交易的ctx物件
	 */
	public static LMSContext makeReversalCtx(LMSContext ctx) {

		// clean context
		cleanCtx(ctx);
		// Field 11 and the LMS TLV are left as they were; only the state cleared by cleanCtx and
		// the MTI change.
		ctx.getIsoMsg().setMTI("0400");
		ctx.setTimeTxInit(new Date());

		return ctx;
	}

	/**
	 * 清除Context物件裡的所有屬性的值。
	 * 
	 * @param ctx
	 *            被清除的ISOContext物件
	 */
	public static void cleanCtx(LMSContext ctx) {
		// Nulls each listed attribute and zeroes both amounts. The ISO message, the LMS TLV and
		// the initiation time are left alone, so callers set the time themselves afterwards.
		ctx.setAcquireInfo(null);
		ctx.setBalCounterUpdate(null);
		ctx.setBalCouponUpdate(null);
		ctx.setBalPaperCouponUpdate(null);
		ctx.setBlacklistDtl(null);
		ctx.setCardInfo(null);
		ctx.setChipBalTransferInfo(null);
		ctx.setChipBonusId(null);
		ctx.setChipCampaignAward(null);
		ctx.setChipCounterAward(null);
		ctx.setChipCounterBal(null);
		ctx.setChipCounterRedeem(null);
		ctx.setChipCounterResponseList(null);
		ctx.setChipCouponAward(null);
		ctx.setChipCouponRedeem(null);
		ctx.setChipCouponResponseList(null);
		ctx.setChipMode(null);
		ctx.setChipPaperCouponAward(null);
		ctx.setEdcHostCounterRedeem(null);
		ctx.setEdcHostCouponRedeem(null);
		ctx.setHostBalTransferInfo(null);
		ctx.setHostBonusId(null);
		ctx.setHostCampaignAward(null);
		ctx.setHostCounterAward(null);
		ctx.setHostCounterBal(null);
		ctx.setHostCounterRedeem(null);
		ctx.setHostCouponAward(null);
		ctx.setHostCouponBal(null);
		ctx.setHostCouponRedeem(null);
		ctx.setHostMode(null);
		ctx.setHostPaperCouponAward(null);
		ctx.setIssuerInfo(null);
		ctx.setLmsAmt(0);
		ctx.setLmsPcode(null);
		ctx.setOfflineAwardCouponInfo(null);
		ctx.setOfflineAwardPointsInfo(null);
		ctx.setOnlTxnDtlInfo(null);
		ctx.setOnlTxnInfo(null);
		ctx.setOrgCtx(null);
		ctx.setOrigTxnInfo(null);
		ctx.setParametersDtl(null);
		ctx.setParametersInfo(null);
		ctx.setRedeemAmt(0);
		ctx.setTermBatchInfo(null);
		ctx.setTxnTraceInfo(null);
		ctx.setUploadTxnDtlInfo(null);
		ctx.setUploadTxnInfo(null);
	}
}
