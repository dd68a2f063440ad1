/*
 * Writes one row to tb_txn_io for each message passing through, built from the ISO message, the
 * LMS TLV data and the host date and time. Messages whose LMS processing code (tag 0xFF21) is in
 * the configured exclude list are skipped before any connection is taken. Direction comes from the
 * third MTI digit, and outgoing rows also get a mapped processing code and response codes. Each
 * insert runs in its own connection and is committed. SQL and host-lookup failures are logged and
 * rolled back, and the connection is always closed.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.StringComparator;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IOLogger;
import tw.com.jaltetix.online.ISOMsg;
import tw.com.jaltetix.service.db.info.TbTxnIoInfo;
import tw.com.jaltetix.service.db.mgr.TbTxnIoMgr;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DisposeUtil;

/**
 * insert transaction into table tb_txn_io.
 * save msg into tb_txn_io
 * if message is request, mti = originaly, req/resp code = null
 * if message is response, mti = originaly, req/resp code = original req/resp code 
 */
public class CPCIOLogger extends IOLogger {

	private static final Logger logger = Logger.getLogger(CPCIOLogger.class);

	private DataSource dataSource;
	/**
	 * Maps an ISO field 3 processing code to the code stored for outgoing messages.
	 */
	private Properties processingCodeMap;

	/**
	 * Parsed from a single string by setExcludeLmsPCode and sorted in place on each insert.
	 */
	private String[] excludeLmsPCode;


	/**
	 * insert into tb_txn_io, skipped if the lms processing code is in excludeLmsPCode
	 */
	public void insert(Context ctx) {
		logger.debug(ctx);

		// for exclude processingCode
		LMSContext cpcCtx = (LMSContext) ctx;

		BerTLV betTlv = (cpcCtx==null) ? null : cpcCtx.getLMSMsg();

		// Empty when there is no TLV message, which also disables the exclude check below.
		String lmsPcode = (betTlv==null) ? "" : betTlv.getHexStr(0xFF21);

		if(excludeLmsPCode!=null && excludeLmsPCode.length>0 && lmsPcode!=null && lmsPcode.length()>0) {

			// binarySearch needs a sorted array to find a match.
			Arrays.sort(excludeLmsPCode);

			if(Arrays.binarySearch(excludeLmsPCode, lmsPcode, new StringComparator())>=0) {
				logger.debug(new StringBuilder("Ignore ![").append(lmsPcode).append("]").toString());

				return;
			}
		}

		Connection conn = null;
		try {
			conn = dataSource.getConnection();

			ISOMsg isoMsg = (ctx==null) ? null : ctx.getIsoMsg();
			
			String mti = (isoMsg==null) ? "" : isoMsg.getMTI();
			
			String ioStatus = "I";
			
			// The third MTI digit sets direction. For "0210" it is 1, which is odd, so the row is
			// "O". For "0200" it is 0, so the row stays "I".
			if(mti!=null && mti.length()>3) {
				int mtiBit3 = Integer.parseInt(mti.substring(2, 3));
				
				if(mtiBit3!=0 && mtiBit3%2>0) ioStatus = "O";
			}
			
			// 17 characters: 8 for the date and 9 for time with milliseconds, split by the
			// substrings further down.
			SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	    	Calendar currCal = Calendar.getInstance();
	    	String currDateStr = dFormat.format(currCal.getTime());

			TbTxnIoInfo tbTxnIoInfo = new TbTxnIoInfo();

			tbTxnIoInfo.setMti(mti);

			String processingCode = (cpcCtx==null) ? "" : cpcCtx.getIsoMsg().getString(3);

			if("O".equals(ioStatus)) {
				// Replaces the code with its entry in processingCodeMap. When the map is not set,
				// the code is kept as it is.
				processingCode = getNewProcessingCode(processingCode);

				// request has no RC, so prepare the response code
				tbTxnIoInfo.setRespCode((cpcCtx==null) ? "00" : cpcCtx.getResponseCode(ctx.getRcode()));
				
				// original host online rcode
				tbTxnIoInfo.setOnlRcode(ctx.getRcode());
			}
			
			tbTxnIoInfo.setMerchId((isoMsg==null) ? "" : isoMsg.getString(42));

			// if response from lms, merchid is null, try to use merchId of mirror ctx
			if (tbTxnIoInfo.getMerchId() == null || tbTxnIoInfo.getMerchId().length() == 0) {

				// When the current message has no field 42, it falls back to the original request
				// context linked to this one.
				LMSContext origCpcCtx = (LMSContext) cpcCtx.getOrgCtx();

				ISOMsg origIsoMsg = (origCpcCtx == null) ? null : origCpcCtx.getIsoMsg();

				if(origIsoMsg!=null) {
					tbTxnIoInfo.setMerchId((origIsoMsg==null) ? "" : origIsoMsg.getString(42));
				}
			}

			tbTxnIoInfo.setTermId((isoMsg==null) ? "" : isoMsg.getString(41));

			tbTxnIoInfo.setCardNo((cpcCtx==null) ? "" : cpcCtx.getLMSCardNbr());
			tbTxnIoInfo.setExpiryDate((cpcCtx==null) ? "" : cpcCtx.getLMSCardExpirationDate());
			tbTxnIoInfo.setLmsInvoiceNo((betTlv==null) ? "" : betTlv.getHexStr(0xFF2F));
			tbTxnIoInfo.setTxnDate((cpcCtx==null) ? "" : cpcCtx.getHostDate());
			tbTxnIoInfo.setTxnTime((cpcCtx==null) ? "" : cpcCtx.getHostTime());
			// Stores the LMS code from 0xFF21, not the ISO field 3 code.
			tbTxnIoInfo.setPCode(lmsPcode);
			tbTxnIoInfo.setProcCode(processingCode);
			tbTxnIoInfo.setSysDate(currDateStr.substring(0, 8));
			tbTxnIoInfo.setSysTime(currDateStr.substring(8, 17));
			tbTxnIoInfo.setLmsRawData(ctx.getRawData());
			tbTxnIoInfo.setIoStatus(ioStatus);
			// Takes the partition month and day from the host date, assuming yyyyMMdd. For
			// example, "20070417" gives "04" and "17".
			tbTxnIoInfo.setParMon((cpcCtx==null) ? "" : cpcCtx.getHostDate().substring(4, 6));
			tbTxnIoInfo.setParDay((cpcCtx==null) ? "" : cpcCtx.getHostDate().substring(6, 8));
			// The getLocalHost lookup can throw UnknownHostException, which is handled below.
			tbTxnIoInfo.setServerIp(InetAddress.getLocalHost().getHostAddress());

			TbTxnIoMgr tbTxnIoMgr = new TbTxnIoMgr(conn);
			tbTxnIoMgr.insert(tbTxnIoInfo);

			// The row is stored only once this commit succeeds.
			conn.commit();
		}
		catch (SQLException e) {
			// Logs the error, rolls back and returns without rethrowing, so a logging failure
			// never reaches the caller.
			logger.error("", e);
			if (conn != null) {
				logger.error("rollback !");
				try {
					conn.rollback();
				}
				catch (Exception ex) {
					logger.error("", ex);
				}
			}
			return;
		}
		catch (UnknownHostException e) {
			logger.error("", e);
			if (conn != null) {
				logger.error("rollback !");
				try {
					conn.rollback();
				}
				catch (Exception ex) {
					logger.error("", ex);
				}
			}
			return;
		}
		finally {
			if (conn != null) {
				// Runs on every path, including success and both handled failures.
				DisposeUtil.close(conn);
			}
		}
	}

	/**
	 *
	 * @param processingCode
	 * @return String
	 */
	protected String getNewProcessingCode(String processingCode) {
		// The code is mapped only when both it and the map exist. Otherwise the input is returned
		// unchanged.
		if (processingCode != null && processingCodeMap != null) {
			return (String) processingCodeMap.get(processingCode);
		}
		return processingCode;
	}


	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Properties getProcessingCodeMap() {
		return processingCodeMap;
	}

	public void setProcessingCodeMap(Properties processingCodeMap) {
		this.processingCodeMap = processingCodeMap;
	}

	public void setExcludeLmsPCode(String excludeLmsPCode) {
		// Replaces any earlier list. The array is re-sorted before each lookup.
		this.excludeLmsPCode = ArraysUtil.toStrArray(excludeLmsPCode);
	}
}
